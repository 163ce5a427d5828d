/*
 * Form for a card plan entry that either creates a new entry or edits an existing one. The mode
 * comes from the "index" extra: 0 adds, and 1 edits with the fields pre-filled from the same
 * extras. The submit listener checks the fields in a fixed order and then starts MySubmitAsyncTask
 * against one of two endpoints. That task uses the same protocol as the top-up screen: the JSON is
 * wrapped in the first XML "string" element, "-2" means a refused connection, "-1" a 404, and null
 * any other exception. On code "1" it returns result code 1 to the caller and finishes. index is
 * shared state read by initBar, the click listener and doInBackground.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 会员卡内容添加或修改
 **/
public class SH2_YXGL_ChuZhiKaContentAdd extends HLYActivity {

	/**
	 * 0 is add mode and 1 is edit mode. It stays 0 when there are no extras, and Bundle.getInt
	 * also returns 0 for a missing key. For any other value the title reads as edit, but a click
	 * on submit sends nothing.
	 */
	private int index;

	private String id = "";
	/**
	 * Read from the "groundid" extra and sent as groupID in both modes.
	 */
	private String goundid = "";

	/**
	 * These stay "" in add mode, so initView fills the fields with blanks.
	 */
	private String nameStr = "";
	private String buyStr = "";
	private String zhekouStr = "";
	private String upStr = "";
	private String remark = "";

	private EditText nameEditText;
	private EditText buyEditText;
	private EditText zhekouEditText;
	private EditText upEditText;
	private EditText remarkEditText;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**************** 将Activity存入ExitApp管理类 ****************/
		ExitApp.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_chuzhikacontentadd_main);

		// initData must come first, because initBar reads index and initView reads the pre-fill
		// strings it sets.
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			index = getIntent().getExtras().getInt("index");
			goundid = getIntent().getExtras().getString("groundid");
			// Only edit mode carries the record id and current values; add mode keeps id as "".
			if (index == 1) {
				id = getIntent().getExtras().getString("id");
				nameStr = getIntent().getExtras().getString("name");
				buyStr = getIntent().getExtras().getString("buy");
				zhekouStr = getIntent().getExtras().getString("discount");
				upStr = getIntent().getExtras().getString("price");
				remark = getIntent().getExtras().getString("remark");
			}
		}

	}

	private void initBar() {
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);

		TextView title = (TextView) bar.findViewById(R.id.top_title);

		// Only 0 gets the add title; every other index gets the edit title.
		if (index == 0)
			title.setText("添加方案内容");
		else
			title.setText("方案内容修改");

		View find = findViewById(R.id.btn_back);
		find.setVisibility(View.VISIBLE);
		Button leftbtn = (Button) find;
		leftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		submit = (Button) findViewById(R.id.yxgl_chuzhikacontentadd_submit);
		nameEditText = (EditText) findViewById(R.id.yxgl_chuzhikacontentadd_mingchen);
		buyEditText = (EditText) findViewById(R.id.yxgl_chuzhikacontentadd_qigou);
		zhekouEditText = (EditText) findViewById(R.id.yxgl_chuzhikacontentadd_zhekou);
		upEditText = (EditText) findViewById(R.id.yxgl_chuzhikacontentadd_shengji);
		remarkEditText = (EditText) findViewById(R.id.yxgl_chuzhikacontentadd_remark);

		nameEditText.setText(nameStr);
		buyEditText.setText(buyStr);
		zhekouEditText.setText(zhekouStr);
		upEditText.setText(upStr);
		remarkEditText.setText(remark);

	}

	private void setData() {

	}

	/**
	 * Text that isn't a number becomes -1, which fails every range check below since each requires
	 * a value above 0. For example, "abc" gives -1, so "<= 0" is true and the range toast appears.
	 */
	private float parseAmount(String s) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nameEditText.getText().toString().trim();
				final String buy = buyEditText.getText().toString().trim();
				final String zhekou = zhekouEditText.getText().toString().trim();
				final String up = upEditText.getText().toString().trim();
				final String remark = remarkEditText.getText().toString().trim();

				// The checks stop at the first failure, so only one toast is shown: name,
				// discount, start amount, upgrade amount, remark. The ranges are open: a discount
				// of "9.5" passes and "10" fails, and an amount of "99999.9" passes while "100000"
				// fails.
				if ("".equals(name))
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入储值卡名称", Toast.LENGTH_SHORT).show();
				else if ("".equals(zhekou))
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入会员折扣", Toast.LENGTH_SHORT).show();
				else if (parseAmount(zhekou) <= 0 || parseAmount(zhekou) >= 10)
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入大于0小于10的折扣", Toast.LENGTH_SHORT).show();
				else if ("".equals(buy))
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入起购金额", Toast.LENGTH_SHORT).show();
				else if (parseAmount(buy) <= 0 || parseAmount(buy) >= 100000)
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入大于0小于100000的起购金额", Toast.LENGTH_SHORT).show();
				else if ("".equals(up))
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入升级金额", Toast.LENGTH_SHORT).show();
				else if (parseAmount(up) <= 0 || parseAmount(up) >= 100000)
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入大于0小于100000的升级金额", Toast.LENGTH_SHORT).show();
				else if ("".equals(remark))
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "请输入规则说明", Toast.LENGTH_SHORT).show();
				else if (index == 0) {
					// In add mode slot 1 holds the user's org id; in edit mode the same slot holds
					// the record id. The order (url, id, name, remark, buy, discount, up, group)
					// must match the indexes read in doInBackground.
					MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
					mySubmitAsyncTask.execute("http://appserver.example/appsrv.asmx/add_cardCz",
							xmTools.shardTools().getUser().getOrgId(), name, remark, buy, zhekou, up, goundid);

				} else if (index == 1) {
					MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
					mySubmitAsyncTask.execute("http://appserver.example/appsrv.asmx/Discount_Update", id, name, remark,
							buy, zhekou, up, goundid);
				}

			}
		});
	}

	/***************************************************************************
	 * 提交方案内容
	 **************************************************************************/
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;

		protected String doInBackground(String... args) {
			String url = args[0];
			String ordid = args[1];
			String cardName = args[2];
			String shopRemark = args[3];
			String buyPrice = args[4];
			String discount = args[5];
			String upgradPrice = args[6];
			String groupID = args[7];
			String resultString = "-2";
			try {
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// index is read from the activity so that slot 1 is posted as "orgId" when adding
				// and as "id" when editing; for any other index neither is sent.
				if (index == 0)
					params.add(new BasicNameValuePair("orgId", ordid));
				else if (index == 1)
					params.add(new BasicNameValuePair("id", ordid));

				params.add(new BasicNameValuePair("cardName", cardName)); // 卡名称
				params.add(new BasicNameValuePair("shopRemark", shopRemark)); // 商家备注
				params.add(new BasicNameValuePair("buyPrice", buyPrice)); // 起购金额
				params.add(new BasicNameValuePair("discount", discount)); // 折扣
				params.add(new BasicNameValuePair("upgradPrice", upgradPrice)); // 升级金额
				params.add(new BasicNameValuePair("groupID", groupID)); // 方案组id
				// pic and logo are always posted as empty strings.
				params.add(new BasicNameValuePair("pic", ""));
				params.add(new BasicNameValuePair("logo", ""));

				// HTTP.UTF_8 is the constant "UTF-8", the same encoding used by the top-up screen.
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				// 20000 ms for both the connection and the socket read.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);

				HttpResponse httpResPonse = client.execute(httppost);

				// Any non-404 status is parsed as XML; a body that isn't XML, or one without a
				// "string" element, throws and ends as null.
				if (httpResPonse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					org.w3c.dom.Document doc = builder.parse(httpResPonse.getEntity().getContent());
					NodeList nl = doc.getElementsByTagName("string");
					Node n = nl.item(0); // 取得第1个标签值
					resultString = n.getTextContent();

				} else
					resultString = "-1";
			} catch (HttpHostConnectException e) {
				// 连接失败时保留 "-2"，提示无法连接网络
			} catch (Exception e) {
				// null is shown as the generic access-error toast in onPostExecute.
				resultString = null;
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismissed first so the dialog closes whatever the outcome.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// "-1" from a 404 fails here with JSONException because it isn't a JSON
						// object, so the data-error toast is shown.
						JSONObject json = new JSONObject(result);
						if ("1".equals(json.getString("code"))) {

							Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "提交成功！", Toast.LENGTH_SHORT).show();
							Intent in = new Intent(SH2_YXGL_ChuZhiKaContentAdd.this,
									SH2_YXGL_ChuZhiKaManageAdd.class);
							// The intent only carries result code 1 back to the caller; it has no
							// extras. setResult must come before finish so the result is
							// delivered.
							SH2_YXGL_ChuZhiKaContentAdd.this.setResult(1, in);
							finish();
						} else
							Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, json.getString("msgbox"), Toast.LENGTH_SHORT)
									.show();
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				Toast.makeText(SH2_YXGL_ChuZhiKaContentAdd.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created here on the UI thread and kept in pd, so onPostExecute can
			// dismiss it.
			pd = ProgressDialog.show(SH2_YXGL_ChuZhiKaContentAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
}
