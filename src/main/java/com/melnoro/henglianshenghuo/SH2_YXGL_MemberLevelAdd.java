/*
 * Form for adding or renaming a member level. An index passed in the launching intent chooses add
 * (0) or update (1) mode; it also picks the title, and in update mode the name field starts
 * filled. On submit, a background task posts the trimmed, non-empty name to the add or update
 * endpoint, keyed by the org id or the level id. On ResultCode "1" the screen sets result code 1
 * and closes; otherwise it shows the server's msgbox text.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Intent;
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
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_MemberLevelAdd extends HLYActivity {
	private Button submit;
	private EditText mingchenEditText;
	private String zhekouStr = "";
	private String orgid = "";
	private String id;

	/**
	 * 0 means add and 1 means update. It stays 0 when the intent has no extras, so a bare launch
	 * opens in add mode.
	 */
	private int index;
	private String orgidStr = "";
	private String dengjiStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_memberleveladd);
		// initData must run first, because initBar reads index for the title and initView fills
		// the field from dengjiStr.
		initData();
		initBar();
		initView();
		setListener();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			index = getIntent().getExtras().getInt("index");
			if (index == 1) {
				id = getIntent().getExtras().getString("id");
				orgidStr = getIntent().getExtras().getString("orgid");
				dengjiStr = getIntent().getExtras().getString("dengji");
				orgid = orgidStr;
			}
		}
	}

	private void initBar() {
		RelativeLayout myBar = findViewById(R.id.yxgl_MainTopBar);
		TextView title = myBar.findViewById(R.id.top_title);
		if (index == 0) {
			title.setText("添加会员等级");
		} else {
			title.setText("会员等级修改");
		}
		Button Back = findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mingchenEditText = findViewById(R.id.yxgl_memberleveladd_edit);
		submit = findViewById(R.id.yxgl_memberleveladd_submit);
		// In add mode dengjiStr is still "", so the field starts empty.
		mingchenEditText.setText(dengjiStr);
	}

	private void setListener() {
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String zhestring = mingchenEditText.getText().toString().trim();
				// Input that is only whitespace trims to "" and is rejected before any request is
				// sent.
				if ("".equals(zhestring)) {
					Toast.makeText(SH2_YXGL_MemberLevelAdd.this, "请输入会员等级名称", Toast.LENGTH_SHORT).show();
				} else {
					// An index other than 0 or 1 starts no task, so the button then does nothing.
					if (index == 0) {
						MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
						mySubmitAsyncTask.execute("http://" + "vip.shop.example" + "/appsrv.asmx/MemberLevel_add",
								xmTools.shardTools().getUser().getOrgId(),zhestring);
						
					} else if (index == 1) {
						MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
						// Update sends the level id where add sends the org id, and doInBackground
						// uses index to choose the form key for that slot.
						mySubmitAsyncTask.execute("http://" + "vip.shop.example" + "/appsrv.asmx/MemberLevel_update",
								id,zhestring);
					}

				}
			}
		});
	}

	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;
		
		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			// org id when adding, level id when updating
			String ordid = args[1];
			String levelName = args[2];
			// "-2" stays when the host cannot be reached, "-1" means the service was not found
			String json = "-2";
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// index is read from the enclosing activity. Example: update mode with id "7" and
				// name "Gold" posts id=7&levelName=Gold, UTF-8 form-encoded.
				if (index == 0) {
					params.add(new BasicNameValuePair("orgId", ordid));
				}else if (index == 1) {
					params.add(new BasicNameValuePair("id", ordid));
				}
				params.add(new BasicNameValuePair("levelName", levelName));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				// Any status except 404 is parsed as XML, and the JSON is the text of the first
				// <string> element.
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(httpResponse.getEntity().getContent());
					NodeList nodeList = document.getElementsByTagName("string");
					Node result = nodeList.item(0);
					json = result.getTextContent();
				} else {
					json = "-1";
				}
			} catch (HttpHostConnectException ec) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				// A body that is not XML, or one without a <string> element, lands here, and the
				// user sees 访问异常.
				json = null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is set in onPreExecute, which always runs before this method.
			pd.dismiss();
			if (result != null) {
				// A 404 returns "-1", which is not a JSON object, so it reaches the JSONException
				// branch and the 网络数据错误 toast.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_MemberLevelAdd.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						// This reply uses ResultCode and msgbox as keys, not the code and message
						// keys of the list endpoint.
						if ("1".equals(jsonObject
								.getString("ResultCode"))) {
							Toast.makeText(SH2_YXGL_MemberLevelAdd.this, "提交成功！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SH2_YXGL_MemberLevelAdd.this, SH2_YXGL_MemeberLevel.class);
							// Result code 1 goes back to the screen that started this one for a
							// result. The intent carries no extras, so the code alone signals
							// success.
							setResult(1,intent);
							finish();
						}else {
							// On failure the form stays open with the entered text, so the user
							// can edit it and submit again.
							Toast.makeText(SH2_YXGL_MemberLevelAdd.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_MemberLevelAdd.this, "网络数据错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}else {
				Toast.makeText(SH2_YXGL_MemberLevelAdd.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog appears before the request starts, so the form cannot be used while the
			// request is in flight.
			pd = ProgressDialog.show(SH2_YXGL_MemberLevelAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
}
