/*
 * Shows a list of promotion offers from other merchants, loaded from a web service, and lets the
 * user join one through a confirmation popup. onCreate binds the views, attaches an adapter to an
 * empty list, then starts MyListAsyncTask. That task POSTs the user's orgId, reads the first
 * "string" element of the XML reply and, when the JSON inside it has code "1", decodes its rows
 * with Gson into a new list for the adapter. Tapping a row opens a full-screen popup; confirming a
 * join runs MySubmitAsyncTask, and its success result reloads the list. The row list and the
 * popupWindow field are shared state that the handlers and both tasks read and overwrite.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.OthersPopularizeList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Screen for the SH5_SJLM list: the row list, three header layouts, a link to the "Me" screen and
 * two kinds of popup, all driven from fields set up in onCreate.
 */
public class SH5_SJLM_ShangJiaLianMeng extends HLYActivity {

	private ListView myListView;

	private TextView yongjinTextView;
	private TextView juliTextView;
	private TextView shangjiaTextView;

	private LinearLayout yongjinLayout;
	private LinearLayout juliLayout;
	private LinearLayout shangjiaLayout;
	private TextView meTextView;

	private EditText mySearchEditText;
	private Button myBtn;

	/**
	 * The list that row clicks index into; each successful load replaces it and hands the same
	 * reference to the adapter, so a clicked position always matches the displayed row.
	 */
	private ArrayList<OthersPopularizeList> myArrayList;

	private MyListAdapter myListAdapter;

	private String orderKey;
	private String searchKey;

	private LinearLayout searchLayout;

	/**
	 * Holds whichever popup was created last, since both show methods assign it; the row click
	 * dismisses it before a new one is built, so only one is reachable at a time.
	 */
	private PopupWindow popupWindow;

	/**
	 * Rebuilt as a new list by getPopviewData, which showPopView calls before handing it to a
	 * fresh adapter.
	 */
	private ArrayList<Map<String, String>> poplist = new ArrayList<Map<String, String>>();

	/**
	 * Order matters: requestWindowFeature must precede setContentView, views must be found before
	 * use, and setData must create the adapter before getData starts the task whose onPostExecute
	 * calls setList on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh5_sjlm_shangjialianmeng);

		initBar();
		initView();
		setData();
		getData();
		setListener();
	}

	/**
	 * 返回上一级的设置点击事件
	 */
	private void initBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this activity and returns to whichever screen started it.
				SH5_SJLM_ShangJiaLianMeng.this.finish();
			}
		});
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.sjlm_shangjialianmeng_list);
		yongjinTextView = (TextView) findViewById(R.id.sjlm_shangjialianmeng_yongjin_txt);
		juliTextView = (TextView) findViewById(R.id.sjlm_shangjialianmeng_short_txt);
		shangjiaTextView = (TextView) findViewById(R.id.sjlm_shangjialianmeng_all_txt);
		yongjinLayout = (LinearLayout) findViewById(R.id.sjlm_shangjialianmeng_yongjin_layout);
		juliLayout = (LinearLayout) findViewById(R.id.sjlm_shangjialianmeng_short_layout);
		shangjiaLayout = (LinearLayout) findViewById(R.id.sjlm_shangjialianmeng_all_layout);
		meTextView = (TextView) findViewById(R.id.sjlm_shangjialianmeng_me);
	}

	/**
	 * Starts with an empty list so the adapter reports zero rows until the first load finishes.
	 */
	private void setData() {
		myArrayList = new ArrayList<OthersPopularizeList>();
		myListAdapter = new MyListAdapter(this, myArrayList);
		myListView.setAdapter(myListAdapter);
	}

	/**
	 * Arguments are positional and must match doInBackground: URL, orgId, keyword and order, the
	 * last two sent as empty strings. Also called again after a successful join and from
	 * onActivityResult.
	 */
	private void getData() {
		MyListAsyncTask task = new MyListAsyncTask();
		task.execute("http://" + "merchant.example"
				+ "/appsrv.asmx/othersPopularizeList_Get", xmTools.shardTools()
				.getUser().getOrgId(), "", "");
	}

	private void setListener() {

		// Dismisses any open popup first, then opens the join popup with the row's isJoin value
		// and position, which the confirm button later uses to pick the offer's id and pType.
		myListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindow != null)
					popupWindow.dismiss();
				showListPopView(myArrayList.get(position).getIsJoin(),position);
			}
		});

		// Opens the "Me" screen with a plain startActivity, so no request code comes back from it.
		meTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH5_SJLM_ShangJiaLianMeng.this,
						SH5_SJLM_ShangJiaLianMengMe.class);
				startActivity(intent);
			}
		});
		yongjinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		juliLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		shangjiaLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for positive input; at density
	 * 2.0, 100 dp gives 200.5, which becomes 200.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dp2px with the same rounding; at density 3.0, 1080 px gives 360.5, which becomes
	 * 360 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Builds a drop-down below v that is one third of the screen wide. For example, a 1080 px
	 * screen at density 3.0 is 360 dp, a third is 120 dp, and dp2px turns that back into 360 px.
	 */
	private void showPopView(View v, int index) {

		View menuView = LayoutInflater.from(this).inflate(
				R.layout.sh5_sjlm_shangjialianmeng_popview_item, null, true);
		ListView listView = (ListView) menuView
				.findViewById(R.id.pop_item_list);

		int sw = getResources().getDisplayMetrics().widthPixels; // 取得屏幕宽度
		Log.i("SH5_SJLM_ShangJiaLianMeng",
				"dp2px:" + dp2px(this, sw) / 3 + "  px2dip:" + px2dip(this, sw)
						/ 3);
		int dpw = px2dip(this, sw) / 3;
		popupWindow = new PopupWindow(menuView, dp2px(this, dpw),
				LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(menuView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		// Anchors the popup directly under the view passed in, at its left edge.
		popupWindow.showAsDropDown(v);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		// Must run before the adapter is built, because getPopviewData replaces poplist with a new
		// list and the adapter keeps the reference it was given.
		getPopviewData(index);
		PopViewListAdapter adapter = new PopViewListAdapter(this, poplist);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing any entry only closes the popup; the selected position is not read.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * With isjoin "0" the popup asks for confirmation and "1" says the user has already joined.
	 * Any other value, null included, keeps the layout's own text, and the button then does
	 * nothing. The popup fills the window from the top-left corner over the list.
	 */
	private void showListPopView(final String isjoin, final int postion) {
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.sh5_sjlm_popview_join_item, null, true);
		TextView txt = (TextView) menuView
				.findViewById(R.id.sjlm_popview_join_item_txt);
		Button button = (Button) menuView
				.findViewById(R.id.sjlm_popview_join_item_sure);
        RelativeLayout layout=(RelativeLayout) menuView.findViewById(R.id.sjlm_popview_join_item_layout);
		if ("0".equals(isjoin)) {
			txt.setText("您确定加入该联盟吗？");
		} else if ("1".equals(isjoin)) {
			txt.setText("您已经加入该联盟了！");
		}
		int sw = getResources().getDisplayMetrics().widthPixels; // 取得屏幕宽度
		Log.i("SH5_SJLM_ShangJiaLianMeng",
				"dp2px:" + dp2px(this, sw) / 3 + "  px2dip:" + px2dip(this, sw)
						/ 3);
		double dw = px2dip(this, sw) * 0.75;
		int i1 = (int) dw;
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		popupWindow.setContentView(menuView);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(myListView, Gravity.NO_GRAVITY, 0, 0);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the offer id, the user's orgId and the offer's pType in the order
				// MySubmitAsyncTask reads them. The popup closes at once while the request runs in
				// the background.
				if ("0".equals(isjoin)) {
					MySubmitAsyncTask task = new MySubmitAsyncTask();
					task.execute("http://"
							+ "merchant.example"
							+ "/appsrv.asmx/joinOtherPopularize", myArrayList
							.get(postion).getId(), xmTools.shardTools()
							.getUser().getOrgId(),myArrayList
							.get(postion).getpType());
					popupWindow.dismiss();
				} else if ("1".equals(isjoin)) {
					popupWindow.dismiss();
				}
			}
		});
		
		// The popup covers the whole window, so tapping the backdrop layout is a way to close it
		// without the button.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Indexes 0, 1 and 2 produce the same four titles in the same order, and any other index
	 * leaves the new list empty. Each call allocates a fresh list, so adapters built earlier keep
	 * their old contents.
	 */
	private void getPopviewData(int index) {
		poplist = new ArrayList<Map<String, String>>();
		switch (index) {
		case 0:
			Map<String, String> map0 = new HashMap<String, String>();
			map0.put("title", "宝宝广场");
			poplist.add(map0);
			Map<String, String> map01 = new HashMap<String, String>();
			map01.put("title", "月排行榜");
			poplist.add(map01);
			Map<String, String> map02 = new HashMap<String, String>();
			map02.put("title", "季排行榜");
			poplist.add(map02);
			Map<String, String> map03 = new HashMap<String, String>();
			map03.put("title", "年排行榜");
			poplist.add(map03);
			break;

		case 1:
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "宝宝广场");
			poplist.add(map1);
			Map<String, String> map11 = new HashMap<String, String>();
			map11.put("title", "月排行榜");
			poplist.add(map11);
			Map<String, String> map12 = new HashMap<String, String>();
			map12.put("title", "季排行榜");
			poplist.add(map12);
			Map<String, String> map13 = new HashMap<String, String>();
			map13.put("title", "年排行榜");
			poplist.add(map13);
			break;
		case 2:
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "宝宝广场");
			poplist.add(map2);
			Map<String, String> map21 = new HashMap<String, String>();
			map21.put("title", "月排行榜");
			poplist.add(map21);
			Map<String, String> map22 = new HashMap<String, String>();
			map22.put("title", "季排行榜");
			poplist.add(map22);
			Map<String, String> map23 = new HashMap<String, String>();
			map23.put("title", "年排行榜");
			poplist.add(map23);
			break;
		default:
			break;
		}

	}

	/**
	 * Keeps a reference to the caller's list, not a copy; after setList swaps that reference the
	 * caller must call notifyDataSetChanged, as onPostExecute does.
	 */
	class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<OthersPopularizeList> mlist;

		public MyListAdapter(Context context,
				ArrayList<OthersPopularizeList> list) {
			mContext = context;
			mlist = list;
		}

		public void setList(ArrayList<OthersPopularizeList> list) {
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when no recycled view is offered, but still looks up every child
			// view on each call.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh5_sjlm_shangjialianmeng_list_item, null);

			TextView tuiguang = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_tuiguang);
			TextView dianming = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_dianming);
			TextView pingtai = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_pingtai);
			TextView fangshi = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_fangshi);
			TextView shijian = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_shijian);
			TextView zhangshu = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_zhangshu);
			TextView zhaungtai = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmeng_list_item_zhuangtai);

			// Every field falls back to an empty string when null or empty, so a recycled row
			// never keeps text from the row it showed before.
			if (mlist.get(position).getFullname() != null
					&& !"".equals(mlist.get(position).getFullname())) {
				dianming.setText(mlist.get(position).getFullname());
			} else {
				dianming.setText("");
			}

			if (mlist.get(position).getCommission() != null
					&& !"".equals(mlist.get(position).getCommission())) {
				// Appends a percent sign to the commission value, so "5" is shown as "5%".
				String t=mlist.get(position).getCommission()+"%";
				tuiguang.setText(t);
			} else {
				tuiguang.setText("");
			}
			if (mlist.get(position).getPlatformPopRate() != null
					&& !"".equals(mlist.get(position).getPlatformPopRate())) {
				pingtai.setText(mlist.get(position).getPlatformPopRate());
			} else {
				pingtai.setText("");
			}
			if (mlist.get(position).getIntroduce() != null
					&& !"".equals(mlist.get(position).getIntroduce())) {
				fangshi.setText(mlist.get(position).getIntroduce());
			} else {
				fangshi.setText("");
			}
			if (mlist.get(position).getPeriod() != null
					&& !"".equals(mlist.get(position).getPeriod())) {
				shijian.setText(mlist.get(position).getPeriod());
			} else {
				shijian.setText("");
			}

			if (mlist.get(position).getSellnumber() != null
					&& !"".equals(mlist.get(position).getSellnumber())) {
				zhangshu.setText(mlist.get(position).getSellnumber());
			} else {
				zhangshu.setText("");
			}
			// "0" and a null or empty value both show the not-joined label and "1" shows the
			// joined label. Any other non-empty value leaves whatever text the recycled view
			// already had.
			if (mlist.get(position).getIsJoin() != null
					&& !"".equals(mlist.get(position).getIsJoin())) {
				if ("0".equals(mlist.get(position).getIsJoin())) {
					zhaungtai.setText("未加入");
				} else if ("1".equals(mlist.get(position).getIsJoin())) {
					zhaungtai.setText("已加入");
				}
			} else {
				zhaungtai.setText("未加入");
			}
			return convertView;
		}

	}

	/**
	 * Reduces the list request to one string for onPostExecute: null after any exception, "-2"
	 * when the host cannot be reached, "-1" on HTTP 404, and otherwise the text of the first
	 * "string" element of the XML reply.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {

			String URL = params[0];
			String ordid = params[1];
			String search = params[2];
			String order = params[3];

			String content = null;

			try {
				HttpPost request = new HttpPost(URL);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("orgId", ordid));
				params1.add(new BasicNameValuePair("keyword", search));
				params1.add(new BasicNameValuePair("order", order));
				request.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are both 20000 ms, i.e. 20 seconds each.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				// Only 404 is singled out; any other status, errors included, is handed to the XML
				// parser.
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// the response is untrusted, so entities are not expanded
					factory.setExpandEntityReferences(false);
					Document d = factory.newDocumentBuilder().parse(
							httpResponse.getEntity().getContent());
					// The JSON payload is the text of the reply's first "string" element. If there
					// is no such element, n is null, and the resulting exception reaches the
					// generic catch, which returns null.
					Node n = d.getElementsByTagName("string").item(0);
					content = n.getTextContent();
				} else {
					content = "-1";
				}
			} catch (HttpHostConnectException e) {
				// This catch must stay above the generic one, because HttpHostConnectException is
				// a subclass of Exception and would otherwise never be reached.
				content = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				content = null;
			}

			return content;
		}

		@Override
		protected void onPostExecute(String result) {

			// Relies on onPreExecute having created pd, since this runs on the UI thread after
			// doInBackground returns.
			pd.dismiss();

			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {

					try {
						// A "-1" result from a 404 is not an object, so this constructor throws
						// and the user sees the network data error toast.
						JSONObject myObject = new JSONObject(result);
						if ("1".equals(myObject.getString("code"))) {
							Type listType = new TypeToken<ArrayList<OthersPopularizeList>>() {
							}.getType();
							Gson gson = new Gson();

							// "Table" is read as a string and parsed again to reach its "rows"
							// array, which Gson turns into a new list through the TypeToken.
							myArrayList = gson.fromJson((new JSONObject(myObject
									.getString("Table")).getString("rows")),
									listType);
							// Both the field and the adapter now point to the new list, so the row
							// click handler and the displayed rows stay in step.
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this,
									myObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this,
								"网络数据错误", Toast.LENGTH_SHORT).show();

					}
				}
			} else {
				Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog on the UI thread before the background work starts, and
			// assigns pd for onPostExecute to dismiss.
			pd = ProgressDialog.show(SH5_SJLM_ShangJiaLianMeng.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}

	/**
	 * Shows the "title" value of each map in poplist as one line of the drop-down menu.
	 */
	class PopViewListAdapter extends BaseAdapter {

		private ArrayList<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
		private Context mContext;

		public PopViewListAdapter(Context context,
				ArrayList<Map<String, String>> list) {
			mContext = context;
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.pop_list_item, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.pop_item_text);
			// Rows whose map has no "title" key get null text.
			textView.setText(mlist.get(position).get("title"));
			return convertView;
		}

	}

	/**
	 * A result code of 1 with request code 0 or 1 reloads the list; every other combination only
	 * reaches the superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 1)
			getData();
		else if (requestCode == 1 && resultCode == 1)
			getData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses the same transport and result codes as MyListAsyncTask, but posts popuID, orgId and
	 * ptype to the join endpoint. The reply text is used directly rather than parsed as JSON.
	 */
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {

			String URL = params[0];
			String popuID = params[1];
			String ordid = params[2];
			String ptype = params[3];

			String content = null;

			try {
				HttpPost request = new HttpPost(URL);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("popuID", popuID));
				params1.add(new BasicNameValuePair("orgId", ordid));
				params1.add(new BasicNameValuePair("ptype", ptype));
				request.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// the response is untrusted, so entities are not expanded
					factory.setExpandEntityReferences(false);
					Document d = factory.newDocumentBuilder().parse(
							httpResponse.getEntity().getContent());
					Node n = d.getElementsByTagName("string").item(0);
					content = n.getTextContent();
				} else {
					content = "-1";
				}
			} catch (HttpHostConnectException e) {
				content = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				content = null;
			}

			return content;
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();

			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					// A plain "1" means the join succeeded, and reloading the list updates that
					// row's joined state. Any other text, including "-1" from a 404, is shown to
					// the user as it came back.
					if("1".equals(result)){
						Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this,
								"恭喜您！成功加入我们！", Toast.LENGTH_SHORT).show();
						getData();
					} else{
						Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this,
								result, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH5_SJLM_ShangJiaLianMeng.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Creates the dialog before the request starts, so pd is set when onPostExecute
			// dismisses it.
			pd = ProgressDialog.show(SH5_SJLM_ShangJiaLianMeng.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}

}
