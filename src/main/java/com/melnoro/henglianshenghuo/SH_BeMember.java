/*
 * Signs a phone number up as a member in two server round trips. Tapping the code text checks the
 * number; SendCodeAsyncTask then posts it and, on success, stores the returned smsCode in the code
 * field and hands the text view to YzmDjs. The submit button checks the number again and compares
 * the typed code with the stored one on the device. Only a match starts BeMemberAsyncTask, which
 * posts the number with the cashier's orgId and closes the screen when the server answers code 1.
 * Both tasks return the JSON from the first <string> element, "-1" for a 404, "-2" when the host
 * cannot be reached, and null for any other failure.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.YzmDjs;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH_BeMember extends HLYActivity {

	private EditText mobileEditText,codeEditText;
	private TextView codeTextView;
	private Button submitbtn;
	/**
	 * Holds the code from the last successful send. It is null until then and is reset to an empty
	 * string after joining succeeds.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(SH_BeMember.this);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.sh_bemember);

		initBar();
		initView();
		// Must run after initView, because the listeners it attaches use the views initView looks
		// up.
		setOnLisenter();
	}
	
	private void initBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView title = (TextView) topBar.findViewById(R.id.top_title);
		title.setText("成为会员");
		Button Back = (Button) findViewById(R.id.btn_back); // 返回
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initView() {
		mobileEditText = (EditText) findViewById(R.id.bemember_mobile);
		codeEditText = (EditText) findViewById(R.id.bemember_code);
		codeTextView = (TextView) findViewById(R.id.bemember_code_btn);
		submitbtn = (Button) findViewById(R.id.bemember_submit_btn);
		
	}
	
	private void setOnLisenter(){
		codeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Not trimmed here, unlike the submit path, so a leading or trailing space makes
				// isMobileNO fail.
				String mobile = mobileEditText.getText().toString();
				if(mobile.equals("")){
					Toast.makeText(SH_BeMember.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(!isMobileNO(mobile)){
					Toast.makeText(SH_BeMember.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}else{
					//发送验证码
					SendCodeAsyncTask task = new SendCodeAsyncTask();
					// The params are the URL and then the mobile number, read as arg0[0] and
					// arg0[1].
					task.execute("http://vip.member-service.example/appsrv.asmx/sentSMSCode",mobile);
				}
			}
		});
		
		submitbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mobile = mobileEditText.getText().toString().trim();
				String ccode = codeEditText.getText().toString().trim();
				if(mobile.equals("")){
					Toast.makeText(SH_BeMember.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if(!isMobileNO(mobile)){
					Toast.makeText(SH_BeMember.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}else if(ccode.equals("")){
					Toast.makeText(SH_BeMember.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if(!ccode.equals(code)){
					Toast.makeText(SH_BeMember.this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
				}else{
					//验证码正确，提交成为会员请求
					BeMemberAsyncTask task = new BeMemberAsyncTask();
					// Three params in order: the URL, the trimmed mobile number and the cashier's
					// orgId.
					task.execute("http://vip.member-service.example/appsrv.asmx/GetValidCodeForTrans",mobile
							,xmTools.shardTools().getCashier().getOrgId());
				}
			}
		});
	}
	
	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. A
		// number starting with 16, or one with 10 or 12 digits, is rejected.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();

	}
	
	/**
	 * Posts tel and orgId to the membership service. pd is created in onPreExecute on the UI
	 * thread before doInBackground runs, and onPostExecute dismisses it.
	 */
	class BeMemberAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... arg0) {
			String json = null;
			String result = null;
			String url = arg0[0];
			String mobile = arg0[1];
			String orgID = arg0[2];

			try {
				// 初始化httppost,并设置参数
				HttpPost request = new HttpPost(url);
				List<NameValuePair> ps = new ArrayList<NameValuePair>();
				ps.add(new BasicNameValuePair("tel", mobile));
				ps.add(new BasicNameValuePair("orgId", orgID));
				request.setEntity(new UrlEncodedFormEntity(ps, HTTP.UTF_8));
				
				// 初始化httppclient
				HttpClient httpClient = new DefaultHttpClient();
				// 设置网络超时参数
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				
				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					InputStream inputStream = httpResponse.getEntity().getContent();

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document xmlDoc = builder.parse(inputStream);
					Node rtnNode = (Node) xmlDoc.getElementsByTagName("string").item(0);
					json = rtnNode.getTextContent();
				} else {
					// onPostExecute has no branch for "-1", so it reaches JSON parsing, fails as
					// not being a JSON object, and shows the network data error toast.
					json = "-1";
				}
				
			} catch (HttpHostConnectException e) {
				// "-2" marks a refused or unreachable host and leads to the check-network toast.
				json = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				// null covers every other failure, including a timeout or an XML reply without a
				// <string> element, and leads to the access error toast.
				json = null;
			}
			
			result = json;

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH_BeMember.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A code of "1" means the number has joined: the stored code is cleared
						// and the screen closes. Any other code shows the server's msgbox text,
						// and a missing key falls through to the data error toast.
						if (jsonObject.getString("code").equals("1")) {
							code = "";
							Toast.makeText(SH_BeMember.this, "您已经成功成为会员，请注意查收短信！", Toast.LENGTH_SHORT).show();
							SH_BeMember.this.finish();
						} else {
							Toast.makeText(SH_BeMember.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH_BeMember.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH_BeMember.this, "访问异常", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH_BeMember.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
	
	
	/**
	 * Asks the service to send a code to the number and keeps the returned code for the local
	 * comparison on submit.
	 */
	class SendCodeAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... arg0) {
			String json = null;
			String result = null;
			String url = arg0[0];
			String mobile = arg0[1];

			try {
				// 初始化httppost,并设置参数
				HttpPost request = new HttpPost(url);
				List<NameValuePair> ps = new ArrayList<NameValuePair>();
				// The field is named mobile here but tel in the join request.
				ps.add(new BasicNameValuePair("mobile", mobile));
				request.setEntity(new UrlEncodedFormEntity(ps, HTTP.UTF_8));
				
				// 初始化httppclient
				HttpClient httpClient = new DefaultHttpClient();
				// 设置网络超时参数
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,20000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
				
				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					InputStream inputStream = httpResponse.getEntity().getContent();

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document xmlDoc = builder.parse(inputStream);
					Node rtnNode = (Node) xmlDoc.getElementsByTagName("string")
							.item(0);
					json = rtnNode.getTextContent();
				} else {
					json = "-1";
				}
			} catch (HttpHostConnectException e) {
				json = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				json = null;
			}
			
			result = json;

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH_BeMember.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("code").equals("1")) {
							// The server returns the code itself, and each successful send
							// overwrites the earlier one, so only the latest code passes the
							// submit check.
							code = jsonObject.getString("smsCode");
							// After a successful send, the code text view is passed to YzmDjs,
							// with 60 as the argument to start.
							new YzmDjs(codeTextView).start(60);
							Toast.makeText(SH_BeMember.this, "发送成功！请注意查收", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SH_BeMember.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+ e.toString());
						Toast.makeText(SH_BeMember.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH_BeMember.this, "访问异常", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH_BeMember.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

}
