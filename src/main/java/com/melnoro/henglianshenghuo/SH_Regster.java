/*
 * Collects a merchant's contact name, phone and city, checks that none of them is empty, then
 * posts them as a form to the MerchantRegister endpoint on a background AsyncTask. The server's
 * reply is XML whose first <string> element holds JSON text; onPostExecute reads ResultCode and
 * msgbox from that JSON. A progress dialog is shown before the task starts and dismissed when it
 * finishes. On a success code the screen closes itself.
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

import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.util.ArrayList;
import java.util.List;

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
import org.w3c.dom.NodeList;

public class SH_Regster extends HLYActivity {
	private EditText fullName;
	private EditText phone;
	private EditText yinhangka;
	private EditText city;
	private EditText address;
	private Button regster;
	/**
	 * Created in registerCheck just before the task starts and dismissed in onPostExecute; it
	 * stays null until a submit passes the empty-field checks.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// The window feature must be requested before setContentView adds content, or Android
		// throws at this call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.shanghu_regster);
		initBar();
		initView();
		setOnClickListener();
	}

	// ------------------标题栏控制-----------------
	private void initBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.shanghu_regsterTopBar);
		TextView title = (TextView) topBar.findViewById(R.id.top_title);
		title.setText("注册");
		Button shengshixian = (Button) findViewById(R.id.btn_back);
		shengshixian.setVisibility(View.VISIBLE);
		Button back_btn = (Button) topBar.findViewById(R.id.btn_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		fullName = (EditText) findViewById(R.id.regster_fullName_editText);
		phone = (EditText) findViewById(R.id.regster_phone_editText);
		yinhangka = (EditText) findViewById(R.id.regster_yinhangka_editText);
		city = (EditText) findViewById(R.id.regster_city_editText);
		address = (EditText) findViewById(R.id.regster_address_editText);
		regster = (Button) findViewById(R.id.regster_submit_btn);
	}

	private void setOnClickListener() {
		regster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerCheck();
			}
		});
	}

	/**
	 * Fields are checked in the order name, phone, city, and only the first empty one gets a
	 * toast; the request starts only when all three have text.
	 */
	private void registerCheck() {
		if (this.fullName.getText().toString().equals(""))
			Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
		else if (this.phone.getText().toString().equals(""))
			Toast.makeText(this, "联系电话", Toast.LENGTH_SHORT).show();
		else if (this.city.getText().toString().equals(""))
			Toast.makeText(this, "城市", Toast.LENGTH_SHORT).show();
		else {
			// Shown before the task starts; onPostExecute dismisses it on every path, including a
			// failed request or an unparsable reply.
			pd = ProgressDialog.show(this, "加载", "申请中");
			// Argument order matters: index 0 is the URL, and indexes 1 to 3 become fullName,
			// mobile and region in doInBackground.
			AsyncTask(
					"http://" + xmTools.shardTools().ServerName
							+ "/AppSrv.asmx/MerchantRegister",
					this.fullName.getText().toString().trim(), phone.getText()
							.toString(), this.city.getText().toString());
		}
	}

	/**
	 * The varargs are passed straight to doInBackground, so the caller's argument positions decide
	 * which form field gets which value.
	 */
	private void AsyncTask(String... params) {
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					HttpPost request = new HttpPost(params[0]); // 网络请求方式
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair
							.add(new BasicNameValuePair("fullName", params[1]));
					nameValuePair
							.add(new BasicNameValuePair("mobile", params[2]));
					nameValuePair
							.add(new BasicNameValuePair("region", params[3]));
					// UrlEncodedFormEntity sends the pairs as a form-encoded body in UTF-8, so
					// Chinese input reaches the server intact.
					request.setEntity(new UrlEncodedFormEntity(nameValuePair,
							HTTP.UTF_8));
					HttpClient httpClient = new DefaultHttpClient();
					//设置连接超时时间
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					//设置读取数据超时时间
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);
					// Blocks this worker thread until the server replies or one of the 20-second
					// timeouts fires; a timeout throws and ends in the catch with a null result.
					HttpResponse httpResponse = httpClient.execute(request);
					// 判断是否请求成功
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						// The JSON reply is carried as the text of a <string> element.
						String docRootString = "string";
						Document doc = DocumentBuilderFactory.newInstance()
								.newDocumentBuilder()
								.parse(httpResponse.getEntity().getContent());
						NodeList items = doc.getElementsByTagName(docRootString);
						Node node = items.item(0); // 获取第一个子节点的值
						// If the document has no <string> element, item(0) is null, this line
						// throws, and the catch turns that into a null result.
						result = node.getTextContent();
					} else {
						result = "-1";
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
							+ e.toString());
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after doInBackground returns.
				pd.dismiss();
				String ResultCode;
				String msgbox;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						ResultCode = jsonObject.getString("ResultCode");
						msgbox = jsonObject.getString("msgbox");
						// ResultCode "0" means the request was refused: the server's msgbox text
						// is shown and the form stays open. Any other code, such as "1", counts as
						// success and closes the screen.
						if (ResultCode.equals("0"))
							Toast.makeText(SH_Regster.this, msgbox, Toast.LENGTH_SHORT).show();
						else {
							Toast.makeText(SH_Regster.this, "申请成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						// A reply without ResultCode or msgbox lands here and is only logged.
						Log.e("xmHengLian_Life", "onPostExecute方法 解析json错误："+ e.toString());
					}
				} else 
					Toast.makeText(SH_Regster.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		};
		// execute runs doInBackground on a worker thread, then onPostExecute on the UI thread with
		// its return value.
		asyncTask.execute(params);
	}
}
