/*
 * Shows a feedback screen with a text box and a submit button. A non-blank entry starts a
 * background HTTP POST, and when a reply comes back the screen shows a thank-you toast and closes.
 * onCreate registers the activity with the app-wide exit manager and marks the window untitled
 * before setting the layout, then wires the title bar and the button. submit stores the progress
 * dialog in pd, and the task's onPostExecute dismisses it on the UI thread after doInBackground
 * finishes.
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

import com.melnoro.itools.ExitApp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 意见反馈 界面
 */
public class SH4_GLZX4_Feedback extends HLYActivity {
	/**
	 * Stays null until the first submit; onPostExecute dismisses whatever dialog this field holds
	 * when the request ends.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);//添加至应用程序管理
		// Window features must be requested before setContentView, because Android refuses feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sh4_glzx_feedback);

		// 初始化标题栏
		this.initBar();

		// 添加监听
		this.setOnLisenter();
	}

	private void setOnLisenter() {
		// 提交按钮事件相应
		this.findViewById(R.id.feedback_submit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取编辑框内容
				String content = ((EditText) (findViewById(R.id.feedback_edit))).getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(SH4_GLZX4_Feedback.this, "请您留下宝贵意见！", Toast.LENGTH_SHORT).show();
				} else {
					submit(content);
				}
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar() {
		RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.glzx_aboutTopBar);
		((TextView) titleBar.findViewById(R.id.top_title)).setText("意见反馈");

		Button Back = (Button) this.findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SH4_GLZX4_Feedback.this.finish();
			}
		});
	}

	/**
	 * 提交信息
	 */
	private void submit(String string) {
		// The three-argument show creates a non-cancelable dialog, so it stays on screen until
		// onPostExecute dismisses it.
		pd = ProgressDialog.show(this, "", "数据提交中！");

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];

				String returnText = null;
				try {
					// 获取服务器返回数据
					HttpPost httpRequest = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					BasicHttpParams httpParams = new BasicHttpParams();
					// These 10-second limits are set on httpParams, which the client then holds;
					// the two setParameter calls below overwrite the same keys, so 20 seconds
					// applies.
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					HttpClient hc = new DefaultHttpClient(httpParams);
					hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = hc.execute(httpRequest);
					// 读取html字符串信息
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setExpandEntityReferences(false);
						Document doc = factory
								.newDocumentBuilder()
								.parse(httpResponse.getEntity()
										.getContent());
						// If the reply has no <string> element, item(0) gives null and
						// getTextContent throws; the catch below logs it and returnText stays
						// null.
						Node node = doc.getElementsByTagName("string").item(0);// 获取元素内容
						returnText = node.getTextContent();
					} else {
						returnText = "-1";
					}
				} catch (Exception e)
				{
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				}
				return returnText;
			}

			@Override
			protected void onPostExecute(String str) {
				pd.dismiss();

				// Any non-null reply counts as success, including the "-1" produced for a 404, so
				// the user is thanked and the screen closes.
				if (str != null)
				{
					try {
						Toast.makeText(SH4_GLZX4_Feedback.this, "感谢您留下宝贵意见！", Toast.LENGTH_SHORT).show();
						SH4_GLZX4_Feedback.this.finish();
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
					}
				}
				else
					Toast.makeText(SH4_GLZX4_Feedback.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}.execute("http://" + "app-server.example" + "/AppSrv.asmx/getAppVersion");
	}
}
