/*
 * Lets the signed-in user change their password. The submit button checks that the old, new and
 * confirm fields are filled and that new equals confirm. backgroundInitData then posts the cached
 * user name with the old and new passwords to the ModifyPwd service on a background task. The XML
 * string element in the reply holds JSON whose msgbox text is shown as a toast, and the screen
 * closes when that text is the success message.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.UserInfo;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *  个人中心Activity界面
 *  
 *
 */


public class SH4_GLZX2_UserCenter extends HLYActivity{

	private Button update_btn;
	private EditText newPwdOK_btn,newPwd_btn,odlPwd_btn;
	/**
	 * Dialog created in backgroundInitData and dismissed in onPostExecute.
	 */
	private ProgressDialog pd;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature must come before setContentView, because Android throws once the
		// content has already been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh4_glzx_user_center);
		initBar();
		odlPwd_btn = (EditText)findViewById(R.id.pwd_old_editText);
		newPwd_btn = (EditText)findViewById(R.id.pwd_new_editText);
		newPwdOK_btn = (EditText)findViewById(R.id.pwd_sure_editText);
		update_btn=(Button) findViewById(R.id.pwd_submit_btn);
		
		update_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The checks run in order and stop at the first failure, so only one toast
				// appears; for example, empty old and new fields report only the old one.
				if(odlPwd_btn.getText().toString().equals("")){
					Toast.makeText(SH4_GLZX2_UserCenter.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(newPwd_btn.getText().toString().equals("")){
					Toast.makeText(SH4_GLZX2_UserCenter.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(newPwdOK_btn.getText().toString().equals("")){
					Toast.makeText(SH4_GLZX2_UserCenter.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(newPwd_btn.getText().toString().equals(newPwdOK_btn.getText().toString())){
					backgroundInitData();
				}else{
					Toast.makeText(SH4_GLZX2_UserCenter.this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	

	
	private void initBar(){
		
		RelativeLayout topbar=(RelativeLayout) findViewById(R.id.glzx_UserCenterTopBar);
		
		TextView top_title=(TextView) topbar.findViewById(R.id.top_title);
		top_title.setText("修改密码");
		
		// back_btn is looked up on the whole activity and exit_btn inside the top bar, both with
		// the same id; the close listener goes on the top bar's button.
		Button back_btn=(Button) findViewById(R.id.btn_back);
		back_btn.setVisibility(View.VISIBLE);
		Button exit_btn = (Button) topbar.findViewById(R.id.btn_back);

		
		exit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
	}
	
	/**
	 * 获取数据，更新数据。
	 */
	private void backgroundInitData() {
		// 显示加载框
		pd = ProgressDialog.show(SH4_GLZX2_UserCenter.this, "提示", "数据载入中");
		
		// The user is read on the UI thread here, and its name is passed to the task as a
		// parameter.
		UserInfo user=xmTools.shardTools().getUser();
		// 数据加载类
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// params follows the execute order: URL, user name, old password, then the confirm
				// field's text as the new password, which equals the new field after the check.
				String url = params[0];
				String userName = params[1];
				String oldpwd = params[2];
				String newpwd = params[3];
				Log.i("xmHengLian_Life",url);
				String result = null;
				try {
					HttpPost request = new HttpPost(url);

					// 参数设置
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userName", userName));
					param.add(new BasicNameValuePair("oldpwd", oldpwd));
					param.add(new BasicNameValuePair("newpwd",newpwd));
					// 请求数据编码
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							param, HTTP.UTF_8);
					request.setEntity(entity);
					
					// 设置超时
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);

					HttpResponse httpResponse = httpClient.execute(request);
					// 判断数据请求结果
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(httpResponse.getEntity()
								.getContent());
						Node node = doc.getElementsByTagName("string").item(0);
						result = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
							+ e.toString());
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				if (result != null) {

					try {
						JSONObject obj = new JSONObject(result);
						String s=obj.getString("msgbox");
						// The message is compared exactly with the server's success text. On any
						// other text the screen stays open so the user can retry, and the toast
						// shows the text either way.
						if(s.equals("操作成功!")){
							finish();
						}
						Toast.makeText(SH4_GLZX2_UserCenter.this, s, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误："
								+ e.toString());
					}
				} 
			}
		}.execute("http://" + xmTools.shardTools().AppIpAdd
				+ "/AppSrv.asmx/ModifyPwd",user.getUserName(),odlPwd_btn.getText().toString(),newPwdOK_btn.getText().toString());

	}



}
