/*
 * Lists the coupons of the organization whose id comes from the user held by xmTools, and opens an
 * add/edit screen for them. onCreate builds the title bar and an empty list bound to the adapter,
 * then starts MyListAsyncTask. That task POSTs the org id, takes the JSON text out of the XML
 * reply, and hands the parsed rows to the adapter. Tapping a row, or the add button, starts
 * SH2_YXGL_YouHuiQuanAdd for a result. A result code of 1 from that screen triggers a fresh load.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.CouponList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_YouHuiQuan extends HLYActivity {

	/**
	 * Rows currently shown. After a load it is the same list object the adapter holds, so the item
	 * click index matches the row drawn at that position.
	 */
	private ArrayList<CouponList> myArrayList;
	private ListView myListView;
	private MyYouHuiQuanListAdapter myAdapter;
	/**
	 * Output format for the dates shown on a list row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Format the server's begin and end dates are expected in. A row's date is parsed with this
	 * and reformatted with dateFormat, which keeps only year, month and day.
	 */
	private SimpleDateFormat dateFormatnew = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen with ExitApp, which keeps a list of open activities.
		ExitApp.getInstance().addActivity(this);

		// Must come before setContentView: the window feature can only be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_youhuiquan);
		initBar();
		initView();
		initData();
		// initData must run first, because the task's onPostExecute calls setList on myAdapter.
		getData();
		setListener();
	}

	private void initBar() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		TextView titlebarName = (TextView) title.findViewById(R.id.top_title);
		titlebarName.setText("优惠券");
		Button main = (Button) findViewById(R.id.btn_back);
		main.setVisibility(View.VISIBLE);
		Button back = (Button) title.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SH2_YXGL_YouHuiQuan.this.finish();
			}
		});
		Button add = (Button) findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_YouHuiQuan.this, SH2_YXGL_YouHuiQuanAdd.class);
				Bundle bundle = new Bundle();
				// index 0 tells the add/edit screen to create a new coupon. Request code 0 lets
				// onActivityResult tell this case apart from an edit.
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.yxgl_youhuiquan_list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initData() {
		myArrayList = new ArrayList<CouponList>();
		myAdapter = new MyYouHuiQuanListAdapter(this, myArrayList);
		myListView.setAdapter(myAdapter);
	}

	private void getData() {
		MyListAsyncTask bean = new MyListAsyncTask();
		// The task reads params[0] as the service URL and params[1] as the org id.
		bean.execute("http://" + "vip.merchant-host.example" + "/appsrv.asmx/CouponList_Get", xmTools.shardTools().getUser().getOrgId());
	}

	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SH2_YXGL_YouHuiQuan.this, SH2_YXGL_YouHuiQuanAdd.class);
				Bundle bundle = new Bundle();
				// index 1 marks an edit. Every field of the tapped coupon is passed as a string
				// extra, so the edit screen does not fetch it again.
				bundle.putInt("index", 1);
				bundle.putString("id", myArrayList.get(position).getId());
				bundle.putString("start", myArrayList.get(position).getBeginDate());
				bundle.putString("end", myArrayList.get(position).getEndDate());
				bundle.putString("manfee", myArrayList.get(position).getFullAmount());
				bundle.putString("fee", myArrayList.get(position).getDiscountMount());
				bundle.putString("nums", myArrayList.get(position).getDisNember());
				bundle.putString("name", myArrayList.get(position).getFullName());
				bundle.putString("orgid", myArrayList.get(position).getOrgId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Loads the coupon list off the UI thread. The dialog from onPreExecute is closed in
	 * onPostExecute. doInBackground returns the JSON text, "-1" on a 404, "-2" when the host
	 * cannot be reached, and null on any other failure.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String return_Value = null;
			String req_URL = params[0];
			String ordid = params[1];
			try {
				HttpPost request = new HttpPost(req_URL);
				// 将提交的关键字 封装进一个 Name/value list 集合中。
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// 设置 超时属性
				// 连接超时
				httpClient.getParams().setParameter("http.connection.timeout", 20000);
				// 响应超时
				httpClient.getParams().setParameter("http.socket.timeout", 20000);
				// 执行请求 得到响应
				HttpResponse response = httpClient.execute(request);

				// Only 404 is singled out. Any other status has its body parsed as XML, and a
				// parse error ends in the generic catch.
				if (response.getStatusLine().getStatusCode() != 404) {

					InputStream in = response.getEntity().getContent();
					DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
					Document doc = documentBuilder.parse(in);

					// 返回的 JSON 文本位于第一个 <string> 节点中
					NodeList nodeList = doc.getElementsByTagName("string");
					// Assumes at least one string element. If there is none, item(0) is null and
					// the generic catch returns null.
					Node node_string = nodeList.item(0);
					return_Value = node_string.getTextContent();

				} else {
					// onPostExecute has no case for "-1". new JSONObject("-1") throws
					// JSONException, so the "网络数据错误" toast is shown.
					return_Value = "-1";
				}
			} catch (HttpHostConnectException e) {
				// 无法连接服务器
				return_Value = "-2";
			} catch (Exception e) {
				// A null result makes onPostExecute show the "访问异常" toast.
				return_Value = null;
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
			}
			return return_Value;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog was created in onPreExecute, which always runs before this method.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_YouHuiQuan.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The reply is expected as {"code":"1","Table":"{\"rows\":[...]}"}. Table
						// holds a JSON string that is parsed a second time, and rows is mapped by
						// Gson onto CouponList objects.
						if ("1".equals(jsonObject.getString("code"))) {
							Type listType = new TypeToken<ArrayList<CouponList>>() {
							}.getType();

							Gson gson = new Gson();
							JSONObject jsonobj = new JSONObject(jsonObject.getString("Table"));
							// Replaces the list rather than filling the old one. setList below
							// points the adapter at the same new object.
							myArrayList = (gson.fromJson(jsonobj.getString("rows"), listType));
							myAdapter.setList(myArrayList);
							myAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SH2_YXGL_YouHuiQuan.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_YouHuiQuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_YouHuiQuan.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_YouHuiQuan.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the add screen and request 1 is the edit screen. Either one triggers a
		// reload only when it returns result code 1. Any other code leaves the list as it is.
		if (requestCode == 0 && resultCode == 1) {
			getData();

		} else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyYouHuiQuanListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CouponList> mArrayList;

		public MyYouHuiQuanListAdapter(Context context, ArrayList<CouponList> arrayList) {
			mContext = context;
			mArrayList = arrayList;
		}

		/**
		 * Swaps the backing list. The caller must then call notifyDataSetChanged for the ListView
		 * to redraw.
		 */
		public void setList(ArrayList<CouponList> mlist) {
			mArrayList = mlist;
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
			// The row position doubles as the id. Coupon ids are read from the list in the click
			// handler instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered. A recycled view keeps its old
			// texts until they are overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_youhuiquan_list_item, null);
			}

			TextView company = (TextView) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_company);
			TextView fee = (TextView) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_fee);
			TextView remark = (TextView) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_remark);
			TextView start = (TextView) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_start);
			TextView end = (TextView) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_end);
			TextView num = (TextView) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_num);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.yxgl_youhuiquan_list_item_layout);

			// Background rotates through three drawables by position. For example, position 4
			// gives 4 % 3 = 1, so it uses the second one.
			if (position % 3 == 0) {
				layout.setBackgroundResource(R.drawable.yxgl_youhuiquan_list_one);
			} else if (position % 3 == 1) {
				layout.setBackgroundResource(R.drawable.yxgl_youhuiquan_list_two);
			} else if (position % 3 == 2) {
				layout.setBackgroundResource(R.drawable.yxgl_youhuiquan_list_three);
			}

			if (mArrayList.get(position).getFullName() != null && !"".equals(mArrayList.get(position).getFullName())) {
				company.setText(mArrayList.get(position).getFullName());
			} else {
				company.setText("");
			}

			// Builds the remark from the threshold and the discount. For example, FullAmount "100"
			// and DiscountMount "10" give "订单满100元减10元". If only the discount is set, the result
			// is "减10元".
			String temp = "";
			if (mArrayList.get(position).getFullAmount() != null && !"".equals(mArrayList.get(position).getFullAmount())) {
				temp = "订单满" + mArrayList.get(position).getFullAmount() + "元";
			}

			if (mArrayList.get(position).getDiscountMount() != null && !"".equals(mArrayList.get(position).getDiscountMount())) {
				temp = temp + "减" + mArrayList.get(position).getDiscountMount() + "元";

				fee.setText(mArrayList.get(position).getDiscountMount());
			} else {
				fee.setText("");
			}
			remark.setText(temp);

			if (mArrayList.get(position).getBeginDate() != null && !"".equals(mArrayList.get(position).getBeginDate())) {
				try {
					// A date such as yyyy/MM/dd HH:mm:ss in the server format is shown as
					// yyyy-MM-dd. If parsing fails, only the stack trace is printed and setText is
					// not called.
					start.setText(dateFormat.format(dateFormatnew.parse(mArrayList.get(position).getBeginDate())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				start.setText("");
			}

			if (mArrayList.get(position).getEndDate() != null && !"".equals(mArrayList.get(position).getEndDate())) {
				try {
					end.setText(dateFormat.format(dateFormatnew.parse(mArrayList.get(position).getEndDate())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				end.setText("");
			}

			// Count gets the "张" unit appended, so "5" is shown as "5张". An empty or null count
			// shows nothing.
			if (mArrayList.get(position).getDisNember() != null && !"".equals(mArrayList.get(position).getDisNember())) {
				num.setText(mArrayList.get(position).getDisNember() + "张");
			} else {
				num.setText("");
			}

			return convertView;
		}
	}

}
