/*
 * Runs a phone-and-password login screen that posts the credentials as a UTF-8 form on a
 * background AsyncTask and turns the reply into a saved session. The background step returns the
 * text of the first "string" element of the XML response, or a sentinel: "-2" when the host
 * refuses the connection, "-1" on a 404, null on any other failure. onPostExecute parses that text
 * as JSON. If the user and role fields are accepted, it registers a JPush alias, stores the fields
 * in private preferences and the shared user holder, and leaves the screen. The index extra read
 * in onCreate decides whether leaving means opening the main activity or just finishing.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melnoro.entity.ToolSharePerference;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH_Login extends HLYActivity {
	// 手机
	private EditText phone;
	private EditText password;
	private Button login;
	/**
	 * Chooses what happens after a successful login: 0 opens the main fragment activity and
	 * finishes the intro screen, while any other value just finishes this screen. It defaults to 1
	 * when the screen is started without extras.
	 */
	private int index = 1;
	/**
	 * Shown by loginCheck before the task starts and dismissed first in onPostExecute, so every
	 * result path closes it.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_login);

		if (this.getIntent().getExtras() != null) {
			// When extras exist but hold no "index" key, getInt returns 0, so the success path
			// opens the main activity instead of only finishing.
			index = this.getIntent().getExtras().getInt("index");
		}

		initBar();
		// initView has to run before setOnClickListener, which attaches to the login button that
		// initView looks up.
		initView();
		setOnClickListener();
	}

	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.login_TopBar);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("登录");
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		// 手机
		phone = (EditText) findViewById(R.id.login_fullName_editText);
		// 密码
		password = (EditText) findViewById(R.id.login_pwd_editText);
		login = (Button) findViewById(R.id.login_submit_btn);
	}

	private void setOnClickListener() {
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginCheck();
			}
		});
	}

	/**
	 * Checks the phone field first, so when both fields are empty only the phone toast appears and
	 * no request is sent.
	 */
	private void loginCheck() {
		// 电话号码不能为空
		if (phone.getText().toString().equals("")) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			// 密码不能为空
		} else if (password.getText().toString().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			pd = ProgressDialog.show(this, "加载", "登录中");
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = "";
					String url = params[0];
					String userNmae = params[1];
					String pwd = params[2];
					// Starts as the connection-failure sentinel; each branch below overwrites it
					// with the reply text, "-1" or null.
					result = "-2";
					try {
						HttpPost request = new HttpPost(url);
						// 向请求里面插入参数
						List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
						requestParams.add(new BasicNameValuePair("userName",
								userNmae));
						requestParams.add(new BasicNameValuePair("pwd", pwd));

						// 设置post请求编码
						request.setEntity(new UrlEncodedFormEntity(
								requestParams, HTTP.UTF_8));

						HttpClient httpClient = new DefaultHttpClient();
						// 加入连接，socket超时时间，防止长时间等待
						httpClient.getParams().setParameter(
								"http.connection.timeout", 20000);
						httpClient.getParams().setParameter(
								"http.socket.timeout", 20000);
						HttpResponse httpResponse = httpClient.execute(request);
						// Only a 404 is treated as a failure here; any other status, including
						// server errors, has its body parsed as XML.
						if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
							DocumentBuilderFactory domfac = DocumentBuilderFactory
									.newInstance();
							// 禁止DOCTYPE声明，防止XML外部实体注入
							try {
								// A parser that does not support this feature throws, and the
								// empty catch lets parsing continue with the parser's default
								// settings.
								domfac.setFeature(
										"http://apache.org/xml/features/disallow-doctype-decl",
										true);
							} catch (ParserConfigurationException e) {
							}
							DocumentBuilder dombuilder = domfac
									.newDocumentBuilder();
							InputStream input = httpResponse.getEntity()
									.getContent();
							Document doc = dombuilder.parse(input);

							NodeList sds = doc.getElementsByTagName("string");

							// If the reply has no "string" element, item(0) is null and the next
							// call throws, which the generic catch turns into a null result.
							Node hms = sds.item(0);
							result = hms.getTextContent();
						} else {
							result = "-1";
						}
					} catch (HttpHostConnectException e) {
						result = "-2";
					} catch (Exception e) {
						result = null;
						Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
								+ e.toString());
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					pd.dismiss();
					// A null result, from any exception other than a refused connection, ends in
					// the generic access-error toast.
					if (result != null) {
						if (result.equals("-2")) {
							Toast.makeText(SH_Login.this, "无法连接网络，请检查网络是否正常",
									Toast.LENGTH_SHORT).show();
						} else {
							// 成功
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(result);
								// 获取json数据

								String userId = jsonObj.getString("userId");
								String roleId = jsonObj.getString("roleId");
								String roleName = jsonObj
										.getString("roleName");
								String orgId = jsonObj.getString("orgId");
								String orgType = jsonObj.getString("orgType");
								String userName = jsonObj
										.getString("userName");
								String orgName = jsonObj.getString("orgName");
								String msgbox = jsonObj.getString("msgbox");
								String ResultCode = jsonObj
										.getString("ResultCode");
								String isTD = jsonObj.getString("isTD");

								// For example, userId "15", roleId "3", a non-empty roleName and
								// ResultCode "1" are accepted. ResultCode "0" or any empty id
								// instead shows the server's msgbox text.
								if (!roleId.equals("") && !userId.equals("")
										&& !roleName.equals("")
										&& !ResultCode.equals("0")) {
									// The alias is the server's userId; the callback only prints
									// the result code, alias and tag set.
									JPushInterface.setAlias(
											getApplicationContext(), userId,
											new TagAliasCallback() {
												@Override
												public void gotResult(int arg0,
														String arg1,
														Set<String> arg2) {
													System.out.println("arg0:"
															+ arg0);
													System.out.println("arg1:"
															+ arg1);
													System.out.println("arg2:"
															+ arg2
																	.toArray()
																	.toString());
												}
											});
									// 保存登录信息
									SharedPreferences preferences = getSharedPreferences(
											"xmHengLian_Life", MODE_PRIVATE);
									Editor editor = preferences.edit();
									editor.putBoolean("isLogin", true);
									// The phone saved is the text typed into the field, not a
									// value from the reply, and any earlier stored password is
									// removed.
									editor.putString("phone", phone.getText()
											.toString());
									editor.remove("password");

									editor.putString("userId", userId);
									editor.putString("userName", userName);
									editor.putString("roleId", roleId);
									editor.putString("roleName", roleName);

									editor.putString("orgId", orgId);
									editor.putString("orgType", orgType);
									editor.putString("orgName", orgName);
									editor.putString("msgbox", msgbox);
									editor.putString("isTD", isTD);
									editor.putString("ResultCode", ResultCode);
									// commit writes synchronously, so the session flags are on
									// disk before the screen finishes below.
									editor.commit();
									xmTools.shardTools().setUser(
											new UserInfo(userId, userName,
													roleId, roleName, orgId,
													orgType, orgName,
													ResultCode, isTD));
									Toast.makeText(SH_Login.this,
											"登陆成功 当前角色:" + roleName,
											Toast.LENGTH_SHORT).show();
									// Also stores the userId under the lowercase key "userid" in
									// the same preferences name used above.
									ToolSharePerference
											.putStringData(SH_Login.this,
													"xmHengLian_Life", "userid",
													userId);
									if (index == 0) {
										Intent intent = new Intent();
										intent.setClass(SH_Login.this,
												SH_MainFragmentActivity.class);
										Bundle bundle = new Bundle();

										bundle.putInt("index", 0);
										// The main activity receives index 0 and type 1 in its
										// extras.
										bundle.putInt("type", 1);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
										// The static instance is checked for null because the
										// intro screen may already be gone.
										if (IntroActivity.instance != null) IntroActivity.instance.finish();
									} else {
										finish();
									}
								} else {
									Toast.makeText(SH_Login.this, msgbox,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								Log.e("xmHengLian_Life",
										"hlsh_Login类onPostExecute方法 解析json错误："
												+ e.toString());
								Toast.makeText(SH_Login.this, "网络数据错误",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(SH_Login.this, "访问异常",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute("http://" + "shop.payservice.example"
					+ "/AppSrv.asmx/LoginNew", phone.getText().toString(),
					password.getText().toString());
		}
	}

}
