/*
 * Looks up the stored-value card top-up details for a mobile number and amount, then opens
 * SH2_YXGL_ChongZhiQueRen with the server's answer. onCreate lays out the screen, and the submit
 * listener starts a MyListAsyncTask. That task's onPreExecute shows a progress dialog, and its
 * doInBackground posts the form with the cashier's org id and reads the text of the first "string"
 * element of the XML reply. onPostExecute dismisses the dialog and reads that text as JSON. The
 * background step reports failures as "-2" for a refused connection, "-1" for a 404, and null for
 * any other exception.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Intent;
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
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * 储值卡充值页面
 **/
public class SH2_YXGL_ChuZhiKaChongZhi extends HLYActivity {

	private String id = "";
	private String money = "";

	private EditText mobileEditText;
	private EditText feeEditText;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**************** 将Activity存入ExitApp管理类 ****************/
		ExitApp.getInstance().addActivity(this);

		// Window features must be requested before setContentView, or Android throws, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_chuzhikachongzhi_main);

		// setListener must run after initView, because it uses submitButton, which is null until
		// initView assigns it.
		initData();
		initBar();
		initView();
		setListener();
	}

	private void initBar() {
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.TopBar);

		TextView title = (TextView) bar.findViewById(R.id.top_title);
		title.setText("储值卡充值");

		Button back = (Button) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);

		// The back button closes this screen without setting a result.
		Button leftbtn = (Button) bar.findViewById(R.id.btn_back);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button add = (Button) findViewById(R.id.btn_add);
		add.setVisibility(View.GONE);
	}

	private void initView() {
		mobileEditText = (EditText) findViewById(R.id.yxgl_chuzhikachongzhi_mobile);
		feeEditText = (EditText) findViewById(R.id.yxgl_chuzhikachongzhi_fee);
		submitButton = (Button) findViewById(R.id.yxgl_chuzhikachongzhi_submit);
	}

	private void initData() {
	}

	private void setListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are only trimmed, not checked, so an empty field is posted as an
				// empty string and any rejection has to come from the server's reply.
				final String mobile = mobileEditText.getText().toString().trim();
				final String fee = feeEditText.getText().toString().trim();

				// A fresh task is made per click because an AsyncTask can execute only once; the
				// argument order (url, org id, mobile, amount) must match the indexes read in
				// doInBackground.
				MyListAsyncTask myMoneyAsyncTask = new MyListAsyncTask();
				myMoneyAsyncTask.execute("http://appserver.example/appsrv.asmx/getMyCard_mobile",
						xmTools.shardTools().getCashier().getOrgId(), mobile, fee);
			}
		});
	}

	/***************************************************************************
	 * 按手机号查询储值卡充值信息
	 **************************************************************************/
	class MyListAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;

		protected String doInBackground(String... args) {
			String url = args[0];
			String orgId = args[1];
			String mobile = args[2];
			String _amount = args[3];
			// "-2" is the default and survives only a HttpHostConnectException, which
			// onPostExecute turns into the no-network toast.
			String resultString = "-2";
			try {
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", orgId));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("_amount", _amount));
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpClient client = new DefaultHttpClient();
				// 20 * 1000 = 20000 ms, used both to open the connection and to wait for data.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				HttpResponse httpResPonse = client.execute(httppost);

				// Any status other than 404, including 500, is parsed as XML; a body that isn't
				// XML throws and ends as null.
				if (httpResPonse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					org.w3c.dom.Document doc = builder.parse(httpResPonse.getEntity().getContent());
					// If the reply has no "string" element, item(0) is null, the next call throws,
					// and the result becomes null.
					Node node = doc.getElementsByTagName("string").item(0);
					resultString = node.getTextContent();

				} else
					resultString = "-1";
			} catch (HttpHostConnectException e) {
				// 连接失败时保留 "-2"，提示无法连接网络
			} catch (Exception e) {
				resultString = null;
				Log.e("SH2_YXGL_ChuZhiKaChongZhi", "hlsh_Login 报错内容：" + e.toString());
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before branching, so it closes on every outcome.
			pd.dismiss();
			if (result != null) {
				// "-1" from a 404 has no branch of its own: new JSONObject("-1") throws because it
				// isn't an object, so the user sees the data-error toast.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ChuZhiKaChongZhi.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);

						// A code of "1" means success; a reply without "code" throws JSONException
						// and goes to the catch below.
						if (json.getString("code").equals("1")) {
							Intent in = new Intent();
							in.setClass(SH2_YXGL_ChuZhiKaChongZhi.this, SH2_YXGL_ChongZhiQueRen.class);
							Bundle b = new Bundle();

							// All ten keys are required. Any missing one throws before
							// startActivity, so the confirmation screen opens only with the full
							// set, each value copied as a string under the same key.
							b.putString("isNew", json.getString("isNew"));
							b.putString("mobile", json.getString("mobile"));
							b.putString("consumePrice", json.getString("consumePrice"));
							b.putString("balancePrice", json.getString("balancePrice"));
							b.putString("discount", json.getString("discount"));
							b.putString("amount", json.getString("amount"));
							b.putString("disAmount", json.getString("disAmount"));
							b.putString("storedID", json.getString("storedID"));
							b.putString("realParentID", json.getString("realParentID"));
							b.putString("isParentUse", json.getString("isParentUse"));

							in.putExtras(b);
							startActivity(in);
						} else
							Toast.makeText(SH2_YXGL_ChuZhiKaChongZhi.this, json.getString("msgbox"), Toast.LENGTH_SHORT)
									.show();
					} catch (Exception e) {
						Log.e("SH2_YXGL_ChuZhiKaChongZhi", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ChuZhiKaChongZhi.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Toast.makeText(SH2_YXGL_ChuZhiKaChongZhi.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts; pd is what onPostExecute
			// dismisses.
			pd = ProgressDialog.show(SH2_YXGL_ChuZhiKaChongZhi.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
}
