/*
 * Android screen that lists the members of the signed-in user's organization and opens
 * SH2_YXGL_MemberAdd to add or edit one. onCreate builds the bar and an empty list with its
 * adapter, then getData posts the orgId to a web service in an AsyncTask. The XML reply's first
 * "string" element holds JSON; when its code is "1", Gson turns "Table.rows" into MemberList
 * objects that replace both myArrayList and the adapter's list. A result code of 1 from either add
 * (request 0) or edit (request 1) triggers another fetch.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.MemberList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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

public class SH2_YXGL_MemberManage extends HLYActivity {
	private ProgressDialog pd = null;
	private ListView myListView;
	private MyMemberManageListAdapter myAdapter;
	private ArrayList<MemberList> myArrayList;
	/**
	 * Holds "rowcount" from the Table object of the last successful response.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除窗口标题
		setContentView(R.layout.sh2_yxgl_member_manage);

		initBar();
		initView();
		// initData has to run before getData, because onPostExecute calls setList on the adapter
		// created here.
		initData();

		// 获取网络数据
		getData();

		setListener();
	}

	private void initBar() {
		RelativeLayout view = (RelativeLayout) this
				.findViewById(R.id.yxgl_MemberManageTopBar);

		// 标题
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("会员管理");

		// 返回
		Button Back = (Button) this.findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SH2_YXGL_MemberManage.this.finish();
			}
		});

		// 添加
		Button add = (Button) this.findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_MemberManage.this,
						SH2_YXGL_MemberAdd.class);
				Bundle bundle = new Bundle();
				// Index 0 with no member fields marks the add case; item clicks send index 1 plus
				// the member's details.
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				// Request code 0 tells onActivityResult this came from add, and 1 from an item
				// edit.
				SH2_YXGL_MemberManage.this.startActivityForResult(intent, 0);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches refresh only on resultCode 1; a back press returns RESULT_CANCELED (0) and
		// leaves the list as it is.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		} else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.yxgl_membermanage_list);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything shows an empty options menu.
		return true;
	}

	private void initData() {

		myArrayList = new ArrayList<MemberList>();
		myAdapter = new MyMemberManageListAdapter(this, myArrayList);
		// The adapter holds the same list object as myArrayList, which is empty until the first
		// fetch completes.
		myListView.setAdapter(myAdapter);
	}

	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(SH2_YXGL_MemberManage.this,
						SH2_YXGL_MemberAdd.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 1);
				// Position indexes myArrayList directly; this is valid because the adapter is
				// always given that same list.
				bundle.putString("id", myArrayList.get(position).getId());
				bundle.putString("name", myArrayList.get(position).getVipName());
				bundle.putString("mobile", myArrayList.get(position).getTel());
				bundle.putString("orgid", myArrayList.get(position).getMerchantID());
				bundle.putString("level", myArrayList.get(position).getLevelName());
				intent.putExtras(bundle);
				SH2_YXGL_MemberManage.this.startActivityForResult(intent, 1);
			}
		});
	}

	/* 获取网络数据 */
	private void getData() {
		// A new dialog is assigned on each call and is dismissed in onPostExecute.
		pd = ProgressDialog.show(SH2_YXGL_MemberManage.this, "加载", "获取数据中");
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... urls) {
				String urlString = urls[0];
				String orgId = urls[1];
				// A sentinel for onPostExecute: "-2" survives a caught HttpHostConnectException
				// and shows the connection toast, "-1" marks a 404, and null marks any other
				// exception.
				String xml = "-2";

				try {
					HttpPost request = new HttpPost(urlString);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("orgId", orgId));

					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpClient client = new DefaultHttpClient();
					// 20 s connect and read timeouts; a timeout is not an
					// HttpHostConnectException, so it reaches the generic catch and yields null.
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							20 * 1000);

					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// 禁止解析外部实体
						try {
							// This feature rejects any DOCTYPE and so blocks external entities; if
							// the parser doesn't support it, the exception is swallowed and only
							// the entity-expansion setting below applies.
							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
						}
						dbf.setExpandEntityReferences(false);
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db
								.parse(response.getEntity().getContent());
						// Only the first "string" element's text is used; if there is none,
						// item(0) is null, and the resulting exception is caught, giving null.
						Node node = doc
								.getElementsByTagName("string").item(0);
						xml = node.getTextContent();

					} else {
						xml = "-1";
					}

				} catch (HttpHostConnectException e) {
					// 连接失败

				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());

					xml = null;
				}

				return xml;
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed before any branching, so the dialog closes on every outcome.
				pd.dismiss();
				if (result != null) {
					if (result.equals("-2")) {
						// 连接失败

						Toast.makeText(SH2_YXGL_MemberManage.this, "无法连接网络，请检查网络是否正常",
								Toast.LENGTH_SHORT).show();
					} else {
						// 获取成功后
						try {
							// A "-1" from a 404 is not a JSON object, so it throws JSONException
							// here and shows the data-error toast.
							JSONObject json = new JSONObject(result);
							if ("1".equals(json.getString("code"))) {
								Type type = new TypeToken<ArrayList<MemberList>>() {
								}.getType();
								Gson gson = new Gson();
								// Table is read as a string and parsed again, so this works
								// whether the server sends a nested object or escaped JSON text,
								// e.g. {"code":"1","Table":"{\"rowcount\":2,\"rows\":[...]}"}.
								total = new JSONObject(json.getString("Table"))
										.getInt("rowcount");
								// The parsed list replaces myArrayList and is passed to setList,
								// so item clicks and the displayed rows read the same data.
								myArrayList = gson.fromJson(new JSONObject(json
										.getString("Table")).getString("rows"), type);
								myAdapter.setList(myArrayList);
								myAdapter.notifyDataSetChanged();
							} else {
								// Any code other than "1" shows the server's own message.
								Toast.makeText(SH2_YXGL_MemberManage.this,
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("xmHengLian_Life",
									"hlsh_Login类onPostExecute方法 解析json错误："
											+ e.toString());
							Toast.makeText(SH2_YXGL_MemberManage.this, "网络数据错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {

					Toast.makeText(SH2_YXGL_MemberManage.this, "访问异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		// The argument order matches doInBackground: URL as urls[0], orgId as urls[1].
		task.execute(
				"http://" + "appserver.example"
						+ "/appsrv.asmx/MemberList_Get",
				xmTools.shardTools().getUser().getOrgId());

	}

	/* 自定义适配器 */
	class MyMemberManageListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<MemberList> mArrayList;

		/**
		 * Keeps the caller's list reference, so the activity and adapter share one list.
		 */
		public MyMemberManageListAdapter(Context ctx, ArrayList<MemberList> val) {
			mContext = ctx;
			mArrayList = val;
		}

		public void setList(ArrayList<MemberList> orderList) {
			// Only swaps the reference; the caller must then call notifyDataSetChanged, as
			// onPostExecute does.
			mArrayList = orderList;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, not a member id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 创建显示的物件
			if (convertView == null) {
				// Inflates only when no recycled view is given; the child views are looked up
				// again on every call.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_membermanage_list_item, null);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.yxgl_membermanage_list_item_name);
			TextView mobile = (TextView) convertView
					.findViewById(R.id.yxgl_membermanage_list_item_mobile);
			TextView dengji = (TextView) convertView
					.findViewById(R.id.yxgl_membermanage_list_item_dengji);
			TextView xiaofei = (TextView) convertView
					.findViewById(R.id.yxgl_membermanage_list_item_xiaofei);
			TextView point = (TextView) convertView
					.findViewById(R.id.yxgl_membermanage_list_item_point);

			// A null or empty name shows as blank rather than the text "null".
			if (mArrayList.get(position).getVipName() == null
					|| "".equals(mArrayList.get(position).getVipName())) {
				name.setText("");
			} else {
				name.setText(mArrayList.get(position).getVipName());
			}

			if (mArrayList.get(position).getTel() == null
					|| "".equals(mArrayList.get(position).getTel())) {
				mobile.setText("");
			} else {
				// The phone number is shown in parentheses, e.g. "(13800000000)", or left blank
				// when missing.
				mobile.setText("(" + mArrayList.get(position).getTel() + ")");
			}

			// Joins level and regulars: level "Gold" with regulars "5" gives "Gold / 5", level
			// only gives "Gold / ", and regulars only gives "5".
			String dj = "";
			if (mArrayList.get(position).getLevelName() == null
					|| "".equals(mArrayList.get(position).getLevelName())) {
				dj = "";
			} else {
				dj = mArrayList.get(position).getLevelName() + " / ";
			}

			if (mArrayList.get(position).getRegulars() == null
					|| "".equals(mArrayList.get(position).getRegulars())) {
				dj = "" + dj;
			} else {
				dj = dj + mArrayList.get(position).getRegulars();
			}

			dengji.setText(dj);

			// A missing spend amount shows "0" (with a space after the colon) instead of staying
			// empty.
			if (mArrayList.get(position).getSpendAmount() == null
					|| "".equals(mArrayList.get(position).getSpendAmount())) {
				xiaofei.setText("累计消费： 0");
			} else {
				xiaofei.setText("累计消费："
						+ mArrayList.get(position).getSpendAmount());
			}

			// A missing score shows as "0分".
			if (mArrayList.get(position).getScoreAmount() == null
					|| "".equals(mArrayList.get(position).getScoreAmount())) {
				point.setText("0分");
			} else {
				point.setText(mArrayList.get(position).getScoreAmount() + "分");
			}

			return convertView;
		}
	}
}
