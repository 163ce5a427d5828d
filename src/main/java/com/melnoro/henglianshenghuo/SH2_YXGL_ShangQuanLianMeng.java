/*
 * Shows the current organization's promotions with their method, quantity and commission, and
 * links to screens for adding a promotion, promoting, and earnings. onCreate sets up the top bar,
 * finds the views and binds an empty adapter before starting MyListAsyncTask. The task POSTs the
 * organization id and takes the JSON text from the XML reply. On code "1" it hands the decoded
 * rows to the adapter. Its progress dialog opens in onPreExecute and closes in onPostExecute, or
 * in onDestroy if the activity goes away first.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.MyPopularizeList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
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

/**
 * 商圈联盟：查看推广活动列表
 */
public class SH2_YXGL_ShangQuanLianMeng extends HLYActivity {
	/**
	 * List with one row per promotion; its adapter is attached in initData.
	 */
	private ListView myListView;
	/**
	 * Tapping this block opens the promotion screen; its touch listener swaps the tgImage and
	 * tgText styling while it is pressed.
	 */
	private LinearLayout tuiguangLayout;
	private LinearLayout shouyiLayout;
	private ImageView tgImage;
	private ImageView syImage;
	private TextView tgText;
	private TextView syText;
	private MyListAdapter myListAdapter;
	/**
	 * Starts empty; on success onPostExecute replaces it with the list Gson decodes.
	 */
	private ArrayList<MyPopularizeList> myArrayList;
	/**
	 * Kept in a field so onDestroy can cancel the request and close its dialog.
	 */
	private MyListAsyncTask myListAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_shangquanlianmeng);

		// Order matters: initView must find myListView before initData attaches the adapter, and
		// the adapter must exist before the task started by getData delivers rows to it.
		initBar();
		initView();
		initData();
		getData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the progress dialog
		// would otherwise stay open after the activity is gone. Dismissing it here covers leaving
		// mid-load.
		if (myListAsyncTask != null) {
			// Passing true interrupts the background thread if the request is still running.
			myListAsyncTask.cancel(true);
			if (myListAsyncTask.pd != null && myListAsyncTask.pd.isShowing()) {
				myListAsyncTask.pd.dismiss();
			}
		}
		super.onDestroy();
	}

	/**
	 * 初始化顶部Bar
	 */
	private void initBar() {
		// 通过 findViewById()方法实例R.java中的每个对象
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("商圈联盟管理");

		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button add = (Button) view.findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		// Opens the screen for creating a promotion. This list is fetched only from onCreate, so
		// it is not reloaded when that screen returns.
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_ShangQuanLianMeng.this,
						SH2_YXGL_ShangQuanTuiGuangAdd.class);
				startActivity(intent);
			}
		});
	}
	private void initView(){
		myListView=(ListView) findViewById(R.id.yxgl_shangquanlianmeng_list);
		tuiguangLayout = (LinearLayout) findViewById(R.id.yxgl_shangquanlianmeng_tuiguang_layout);
		shouyiLayout = (LinearLayout) findViewById(R.id.yxgl_shangquanlianmeng_shouyi_layout);
		tgImage = (ImageView) findViewById(R.id.yxgl_shangquanlianmeng_tuiguang_image);
		syImage = (ImageView) findViewById(R.id.yxgl_shangquanlianmeng_shouyi_image);
		tgText = (TextView) findViewById(R.id.yxgl_shangquanlianmeng_tuiguang_txt);
		syText = (TextView) findViewById(R.id.yxgl_shangquanlianmeng_shouyi_txt);

	}
	private void initData(){
		myArrayList = new ArrayList<MyPopularizeList>();
		myListAdapter = new MyListAdapter(this, myArrayList);
		myListView.setAdapter(myListAdapter);
	}
	private void getData(){
		myListAsyncTask=new MyListAsyncTask();
		// The two arguments arrive in doInBackground as params[0], the endpoint URL, and
		// params[1], the logged-in user's organization id.
		myListAsyncTask.execute("http://"
				+ xmTools.shardTools().DomainName
				+ "/appsrv.asmx/MyPopularizeList_Get",
				xmTools.shardTools().getUser().getOrgId());
	}
	private void setListener(){
		tuiguangLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_ShangQuanLianMeng.this,SH2_YXGL_ShangQuanTuiGuang.class);
				startActivity(intent);
			}
		});
		shouyiLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_ShangQuanLianMeng.this,SH2_YXGL_ShangQuanShouYi.class);
				startActivity(intent);
			}
		});
		// Shows the pressed look on ACTION_DOWN and restores it on ACTION_UP. Returning false
		// leaves the event unconsumed, so the click listener above still fires.
		tuiguangLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tgImage.setBackgroundResource(R.drawable.yxgl_shangquanlianmeng_tuiguang_clicked);
					tgText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tgImage.setBackgroundResource(R.drawable.yxgl_shangquanlianmeng_tuiguang_bg);
					tgText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				}
				return false;
			}
		});
		// Same pressed-look handling for the earnings block, using syImage and syText.
		shouyiLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					syImage.setBackgroundResource(R.drawable.yxgl_shangquanlianmeng_shouyi_clicked);
					syText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					syImage.setBackgroundResource(R.drawable.yxgl_shangquanlianmeng_shouyi_bg);
					syText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				}
				return false;
			}
		});
	}

	/**
	 * Binds MyPopularizeList rows to item views. It reads mlist by reference, so callers must call
	 * notifyDataSetChanged after setList.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<MyPopularizeList> mlist;
		public MyListAdapter(Context context,ArrayList<MyPopularizeList> list) {
			this.mContext = context;
			this.mlist = list;
		}
		public void setList(ArrayList<MyPopularizeList> list) {
			this.mlist = list;
		}
		@Override
		public int getCount() {
			return this.mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_shangquanlianmeng_list_item, null);
			}
			TextView fangshi = (TextView) convertView.findViewById(R.id.yxgl_shangquanlianmeng_list_item_fangshi);
			TextView shuliang = (TextView) convertView.findViewById(R.id.yxgl_shangquanlianmeng_list_item_shuliang);
			TextView yongjin = (TextView) convertView.findViewById(R.id.yxgl_shangquanlianmeng_list_item_yongjin);
			// Every field is written in both branches because a recycled row still holds the
			// previous row's text; a null or empty value blanks it.
			if (mlist.get(position).getIntroduce() != null && !"".equals(mlist.get(position).getIntroduce())) {
				fangshi.setText(mlist.get(position).getIntroduce());
			} else {
				fangshi.setText("");
			}
			if (mlist.get(position).getSellnumber() != null&&!"".equals(mlist.get(position).getSellnumber())) {
				shuliang.setText(mlist.get(position).getSellnumber());
			}else {
				shuliang.setText("");
			}
			// The commission gets a percent sign, e.g. "5" shows as "5%". An empty value shows
			// nothing rather than a bare "%".
			if (mlist.get(position).getCommission() != null&&!"".equals(mlist.get(position).getCommission())) {
				yongjin.setText(mlist.get(position).getCommission()+"%");
			}else {
				yongjin.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Does the request off the main thread. doInBackground returns raw JSON text or a marker, and
	 * onPostExecute, on the main thread, turns that into a toast or list rows.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and also read by onDestroy.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid = params[1];
			// Markers: "-2" when the host refuses the connection, "-1" for HTTP 404, and null for
			// any other exception. Otherwise the result is the JSON text from the reply.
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
				// Allows 20 seconds to connect and 20 seconds of read inactivity. A timeout is not
				// an HttpHostConnectException, so it reaches the generic catch and yields null.
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpclient.getParams()
						.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Every status except 404 is parsed as XML, including other error codes.
				if (statusCode != 404) {
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					// The reply is XML whose first <string> element holds the JSON payload. If
					// there is no such element, item(0) is null and the resulting exception ends
					// in the generic catch.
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
				// A "-1" from a 404 does not match here and goes on to JSON parsing. new
				// JSONObject("-1") throws there, so the network-data-error toast appears.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ShangQuanLianMeng.this, "无法连接网络，请检查网络是否正常",Toast.LENGTH_SHORT).show();
				} else {
						JSONObject json = null;
						try {
							json = new JSONObject(result);
							String code = json.getString("code");
							// Only code "1" counts as success; any other code shows the server's
							// "message" text.
							if ("1".equals(code)) {
								Type listType=new TypeToken<ArrayList<MyPopularizeList>>() {}.getType();
								 Gson gson=new Gson();
								// "Table" is read as text and parsed again, so this works whether
								// it arrives as a nested object or as a string holding one. Its
								// "rows" array is then decoded by Gson.
								json = new JSONObject(json.getString("Table"));
								 myArrayList = (ArrayList<MyPopularizeList>) gson.fromJson(
										 json.getString("rows"), listType);
								 // The field and the adapter now share the decoded list, and
								 // notifyDataSetChanged redraws the rows.
								 myListAdapter.setList(myArrayList);
								 myListAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(SH2_YXGL_ShangQuanLianMeng.this, json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("xmHengLian_Life",("hlsh_Login类onPostExecute方法 解析json错误：" + e.toString()));
							Toast.makeText(SH2_YXGL_ShangQuanLianMeng.this, "网络数据错误", Toast.LENGTH_SHORT).show();
						}
					}
			} else {
				
				// Reached when doInBackground hit an exception other than a refused connection,
				// such as a timeout or unparseable XML.
				Toast.makeText(SH2_YXGL_ShangQuanLianMeng.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// A modal dialog shown on the main thread before the request starts; onPostExecute or
			// onDestroy closes it.
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanLianMeng.this, "加载","数据加载中");
			super.onPreExecute();
		}
	}
}
