/*
 * Shows the current organization's promotion earnings, one row per entry, with a total at the top.
 * onCreate sets up the bar and views, binds an empty adapter, then runs MyListAsyncTask. The task
 * POSTs the organization id and takes the JSON text from the first <string> element of the XML
 * reply. On code "1" it decodes the rows, sums their amounts into shouyiTextView and refreshes the
 * adapter. The withdraw button is shown only when the logged-in account is a main store.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.MyPopProfitList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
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

public class SH2_YXGL_ShangQuanShouYi extends HLYActivity {
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ListView myListView;
	private MyShangQuanShouYiListAdapter myAdapter;
	/**
	 * Replaced by the decoded list on success; the total is computed from it before the adapter
	 * receives it.
	 */
	private ArrayList<MyPopProfitList> myArrayList;
	private Button shouyiButton;
	private TextView shouyiTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must precede setContentView, or Android rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_shangquanshouyi);

		// initView must run before initData attaches the adapter to myListView, and the adapter
		// must exist before the task delivers rows.
		initBar();
		initView();
		initData();
		getData();
		setListener();
	}

	/**
	 * 初始化顶部操作
	 */
	private void initBar() {
		// 通过 findViewById()方法实例R.java中的每个对象
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("我的商圈收入");

		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView(){
		myListView=(ListView) findViewById(R.id.yxgl_shangquanshouyi_list);
		shouyiTextView=(TextView) findViewById(R.id.yxgl_shangquanlianmeng_shouyi_sum);
		shouyiButton=(Button) findViewById(R.id.yxgl_shangquanlianmeng_shouyi_tixian);
		// Visibility is decided once, from the logged-in user, when the screen is built.
		if (xmTools.shardTools().getUser().isMainStore()) {
			shouyiButton.setVisibility(View.VISIBLE);
		}else {
			shouyiButton.setVisibility(View.GONE);
		}
	}
	/**
	 * No items are added, so the options menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initData(){
		myArrayList=new ArrayList<MyPopProfitList>();
		myAdapter=new MyShangQuanShouYiListAdapter(this, myArrayList);
		myListView.setAdapter(myAdapter);
	}
	private void getData(){
		MyListAsyncTask myListAsyncTask=new MyListAsyncTask();
		// The endpoint URL and the user's organization id become params[0] and params[1] in
		// doInBackground.
		myListAsyncTask.execute("http://"
				+ xmTools.shardTools().DomainName
				+ "/appsrv.asmx/MyPopProfitList_Get",
				xmTools.shardTools().getUser().getOrgId());
	}
	private void setListener(){
		myListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}


	/**
	 * Adapter over MyPopProfitList rows. setList only swaps the reference, so it must be followed
	 * by notifyDataSetChanged.
	 */
	class MyShangQuanShouYiListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<MyPopProfitList> mArrayList;

		public MyShangQuanShouYiListAdapter(Context context,
				ArrayList<MyPopProfitList> arrayList) {
			this.mContext = context;
			this.mArrayList = arrayList;
		}

		public void setList(ArrayList<MyPopProfitList> arrayList) {
			this.mArrayList = arrayList;
		}

		@Override
		public int getCount() {
			return this.mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when no recycled view is available.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_shangquanshouyi_list_item, null);
			}
			TextView dianming = (TextView) convertView.findViewById(R.id.yxgl_shangquanshouyi_list_item_dianming);
			TextView num = (TextView) convertView.findViewById(R.id.yxgl_shangquanshouyi_list_item_num);
			TextView shouyi = (TextView) convertView.findViewById(R.id.yxgl_shangquanshouyi_list_item_shouyi);
			TextView fangshi = (TextView) convertView.findViewById(R.id.yxgl_shangquanshouyi_list_item_fangshi);
			TextView yongjin = (TextView) convertView.findViewById(R.id.yxgl_shangquanshouyi_list_item_yongjin);
			// Each field is written in both branches so a recycled row never keeps the previous
			// entry's values.
			if (mArrayList.get(position).getFullname() != null&&!"".equals(mArrayList.get(position).getFullname())) {
				dianming.setText(mArrayList.get(position).getFullname());
			}else {
				dianming.setText("");
			}
			if (mArrayList.get(position).getSellnumber() != null&&!"".equals(mArrayList.get(position).getSellnumber())) {
				// The quantity gets a "张" suffix, e.g. "3" shows as "3张".
				num.setText(mArrayList.get(position).getSellnumber()+"张");
			}else {
				num.setText("");
			}
			if (mArrayList.get(position).getMyAmount() != null&&!"".equals(mArrayList.get(position).getMyAmount())) {
				// The amount is shown exactly as sent, with a "￥" prefix and no rounding, unlike
				// the two-decimal total.
				shouyi.setText("￥"+mArrayList.get(position).getMyAmount());
			} else {
				shouyi.setText("");
			}
			if (mArrayList.get(position).getIntroduce() != null&&!"".equals(mArrayList.get(position).getIntroduce())) {
				fangshi.setText(mArrayList.get(position).getIntroduce());
			}else {
				fangshi.setText("");
			}
			if (mArrayList.get(position).getPlatformPopRate() != null&&!"".equals(mArrayList.get(position).getPlatformPopRate())) {
				// The rate is shown as sent, with no "%" added.
				yongjin.setText(mArrayList.get(position).getPlatformPopRate());
			}else {
				yongjin.setText("");
			}
			
			return convertView;
		}

	}
	/**
	 * Same flow as the promotion list screen, against the profit-list endpoint. The marker strings
	 * and the success path also compute a total.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid = params[1];
			// Markers: "-2" for a refused connection, "-1" for HTTP 404, null for other
			// exceptions. Otherwise the result is the JSON text.
			String result = "-2";
			try {
				HttpPost httpRequest = new HttpPost(url);
				// 使用NameValuePair来保存要传递的Post参数
				List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
				paramslist.add(new BasicNameValuePair("orgId", ordid));
				// 设置字符集
				HttpEntity httpentity = new UrlEncodedFormEntity(paramslist,
						HTTP.UTF_8);
				// 请求httpRequest
				httpRequest.setEntity(httpentity);
				// 使用httpDefaultClient取得HTTPReponse
				HttpClient httpclient = new DefaultHttpClient();
				// Allows 20 seconds each for connecting and for read inactivity; timeouts reach
				// the generic catch and yield null.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpclient.getParams()
						.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode != 404) {
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					// Takes the first <string> element of the XML reply; if there is none, the
					// null node's exception is caught below and yields null.
					Node node = doc.getElementsByTagName("string").item(0);
					result = node.getTextContent();
				} else {
					result = "-1";
				}
			} catch (HttpHostConnectException e) {
				result = "-2";

			} catch (Exception e) {
				Log.e("xmHengLian_Life", ("hlsh_Login 报错内容：" + e.toString()));
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 关闭ProgressDialog对话框
			pd.dismiss();
			if (result != null) {
				// A "-1" from a 404 falls through to JSON parsing, fails there, and shows the
				// data-error toast.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ShangQuanShouYi.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject json = null;
					try {
						json = new JSONObject(result);
						String code = json.getString("code");
						if ("1".equals(code)) {
							Type listType = new TypeToken<ArrayList<MyPopProfitList>>(){}.getType();
							Gson gson = new Gson();
							// "Table" is parsed a second time from its text, and its "rows" array
							// is decoded into MyPopProfitList objects.
							json = new JSONObject(json.getString("Table"));
							myArrayList = gson.fromJson(
									json.getString("rows"),
									listType);
							// Sums the amounts as BigDecimal, skipping null or empty ones, so
							// decimal strings add without floating-point error. For example,
							// "12.345" and "0.5" give 12.845.
							int n = myArrayList.size();
							BigDecimal sum=BigDecimal.ZERO;
							for (int i = 0; i < n; i++) {
								if (myArrayList.get(i).getMyAmount() != null&&!"".equals(myArrayList.get(i).getMyAmount())) {
									sum=sum.add(new BigDecimal(myArrayList.get(i).getMyAmount()));
								}
							}
							// 保留两位小数（截断）
							sum = sum.setScale(2, BigDecimal.ROUND_DOWN);
							// After ROUND_DOWN to two places, that 12.845 shows as "￥12.84". An
							// empty list shows "￥0.00".
							shouyiTextView.setText("￥"+sum);
							// The adapter is switched to the new list only after the total is set,
							// then redrawn.
							myAdapter.setList(myArrayList);
							myAdapter.notifyDataSetChanged();
						} else {
							// Any code other than "1" shows the server's "message" text and leaves
							// the list and total unchanged.
							Toast.makeText(SH2_YXGL_ShangQuanShouYi.this,
									json.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", ("hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString()));
						Toast.makeText(SH2_YXGL_ShangQuanShouYi.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Reached when doInBackground caught an exception other than a refused connection.
				Toast.makeText(SH2_YXGL_ShangQuanShouYi.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// A modal loading dialog shown on the main thread before the request; onPostExecute
			// dismisses it.
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanShouYi.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}
}
