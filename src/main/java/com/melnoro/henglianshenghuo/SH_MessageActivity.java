/*
 * Shows the signed-in user's push messages as a paged list with pull-to-refresh and load-more, and
 * opens a detail screen for a tapped message. Both loaders run a background task that posts the
 * user id and a one-based page index to the getPushInfo endpoint. They take JSON from the first
 * <string> element of the XML reply and turn its "table" array into MessageList items with Gson. A
 * first load or a refresh replaces myArrayList and the adapter, while load-more appends to the
 * same list. The page and sumPage fields are shared by these paths: listeners change page before a
 * request, and each reply compares page with sumPage to decide whether load-more stays enabled.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.MessageList;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.CustomListView;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class SH_MessageActivity extends HLYActivity {
	
	private CustomListView listView;
	/**
	 * Backs both the adapter and the item-click lookup; a first load or refresh replaces it with
	 * the parsed list, while load-more appends to it.
	 */
	private ArrayList<MessageList> myArrayList;

	/**
	 * One-based index of the last page requested; refresh resets it to 1 and load-more increments
	 * it before the request is sent.
	 */
	private int page=1;
	/**
	 * Briefly holds the record count from the reply, then getPages overwrites it with the page
	 * count, which decides whether load-more stays enabled.
	 */
	private int sumPage;
	
	private MyAdapter adapter;
	
	private ProgressDialog pd; 
	private String type="";
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		ExitApp.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_message_main);

		initBar();
		initView();
		setOnLisenter();
		

	}
	
	private void initBar() {
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView topTitle = (TextView) bar.findViewById(R.id.top_title);
		topTitle.setText("消息");
		
		
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	

	
	// 初期化布局.
	private void initView() {

		// Stores false under the msg key in the xmHengLian_Life preferences each time this screen
		// opens, before any data is loaded.
		ToolSharePerference.putBooleanData(this, "xmHengLian_Life", "msg",false);
		// 列表
		listView = (CustomListView) this.findViewById(R.id.message_mylist);

		myArrayList = new ArrayList<MessageList>();

		
		adapter = new MyAdapter(this, myArrayList);
		listView.setAdapter(adapter);

		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setMoveToFirstItemAfterRefresh(true);
		listView.setFooterViewInVisible();

		// Posting with zero delay defers the first load to a later pass of the UI message loop,
		// after onCreate has finished building the screen.
		listView.postDelayed(new Runnable() {
			public void run() {
				backgroundInitData(SH_MessageActivity.this);
			}
		}, 0);

	}

	// 设置监听器.
	private void setOnLisenter() {


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				intent.setClass(SH_MessageActivity.this,SH_MessageDetailActivity.class);
				
				// 列表首项为下拉刷新头，故下标减一
				Bundle bundle = new Bundle();
				bundle.putString("title", myArrayList.get(position-1).getTy());
				bundle.putString("time", myArrayList.get(position-1).getCreateTime());
				bundle.putString("content", myArrayList.get(position-1).getCont());
				
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
			
		});
		
		
		// 下拉刷新
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// Refresh always restarts at page 1, so the reply replaces the whole list instead
				// of adding to it.
				page = 1;
				backgroundInitData(SH_MessageActivity.this);
			}
		});

		// 上啦加载更多
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// page is raised before the request is built; if no response text comes back, the
				// load-more callback lowers it again.
				page++;
				backgroundInitMoreData(SH_MessageActivity.this);
			}
		});

	}


	// 根据总条数计算总页数
	private void getPages(int sumPage) {

		// Rounds the record count up to whole pages of ten: for 23 records, 23 / 10 gives 2 and
		// the remainder 3 is above zero, so sumPage becomes 3; 20 records give exactly 2, and 0
		// records give 0.
		int pagesize = 10;

		this.sumPage = sumPage / pagesize;
		if (sumPage % pagesize > 0) {
			this.sumPage++;
		}

	}

	// 初期化数据.
	private void backgroundInitData(final Context context) {
		try {
			// The dialog is shown inside a try block so that a failure to show it does not stop
			// the request; onPostExecute cancels the same field.
			pd = ProgressDialog.show(this, "加载", "载入中");
		} catch (Exception e) {
		}

		// Takes three string parameters in this order: endpoint URL, user id, page index.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String resString = null;

				String urlString = params[0];
				String userString = params[1];
				String pageString = params[2];

				try {

					HttpPost request = new HttpPost(urlString);

					List<NameValuePair> pairList = new ArrayList<NameValuePair>();

					pairList.add(new BasicNameValuePair("signID", userString));
					pairList.add(new BasicNameValuePair("pageIndex", pageString));

					// Sends signID and pageIndex as a UTF-8 URL-encoded form body.
					request.setEntity(new UrlEncodedFormEntity(pairList, HTTP.UTF_8));

					HttpClient httpClient = new DefaultHttpClient();

					// 设置连接超时和 Socket 超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);

					HttpResponse response = httpClient.execute(request);
					// Only status 404 counts as no answer here; any other status has its body
					// parsed as XML, and the text of the first <string> element becomes the
					// result.
					if (response.getStatusLine().getStatusCode() != 404) {
						// 返回的 XML 中 <string> 节点内容为 JSON
						Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(response.getEntity().getContent()).getElementsByTagName("string").item(0);
						resString = node.getTextContent();
					}

				} catch (Exception e) {
					// Any failure in the request or in XML parsing is logged and leaves resString
					// null, which onPostExecute reports with a network-error toast.
					Log.e("xmHengLian_Life" , "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}

				return resString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch (Exception e) {
				}

				if (result != null) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						String codeString = jsonObject.getString("code");

						if (codeString.equals("1")) {
							Type type = new TypeToken<ArrayList<MessageList>>(){}.getType();

							Gson gson = new Gson();
							// recourdCount is the total number of records, not pages; getPages
							// converts it in place.
							sumPage =  Integer.parseInt(jsonObject.getString("recourdCount"));


							getPages(sumPage);

							// Replaces the list field, so later item clicks read the same list
							// that the new adapter shows.
							myArrayList = gson.fromJson(jsonObject.getString("table"), type);

							adapter = new MyAdapter(SH_MessageActivity.this, myArrayList);
							listView.setAdapter(adapter);
							listView.onRefreshComplete();

							// Example: with 23 records sumPage is 3, so after page 1 load-more
							// stays enabled with the footer shown, and after page 3 it is turned
							// off and the footer hidden.
							if (page >= SH_MessageActivity.this.sumPage) {

								listView.setCanLoadMore(false);
								listView.setFooterViewInVisible();
							}else{

								listView.setCanLoadMore(true);
								listView.setFooterViewVisible();
							}

						}

					} catch (Exception e) {
						Log.e("xmHengLian_Life" , "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
					}

					// Runs after every non-null reply, including one whose code is not "1" or that
					// fails to parse, rebinding whatever myArrayList holds and ending the refresh
					// state.
					adapter = new MyAdapter(SH_MessageActivity.this,myArrayList);
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
				} else {
					// With no response text the list stays as it was and only the refresh
					// indicator is stopped.
					listView.onRefreshComplete();

					Toast.makeText(SH_MessageActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		// page is turned into a string here, when the task starts, so later changes to the field
		// do not alter this request.
		task.execute(
				"http://"+xmTools.shardTools().mainServer+"/AppSrv.asmx/getPushInfo",
						ToolSharePerference.getStringData(SH_MessageActivity.this, "xmHengLian_Life", "userid"),
						page+""
		);
	}
	

	// 加载更多数据.
	private void backgroundInitMoreData(final Context context) {
		try {
			pd = ProgressDialog.show(this, "加载", "载入中");
		} catch (Exception e) {
		}

		// Same request and XML/JSON handling as backgroundInitData, but the parsed page is
		// appended to the existing list instead of replacing it.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String resString = null;

				String urlString = params[0];
				String userString = params[1];
				String pageString = params[2];

				try {

					HttpPost request = new HttpPost(urlString);

					List<NameValuePair> pairList = new ArrayList<NameValuePair>();

					pairList.add(new BasicNameValuePair("signID", userString));
					pairList.add(new BasicNameValuePair("pageIndex", pageString));

					request.setEntity(new UrlEncodedFormEntity(pairList, HTTP.UTF_8));

					HttpClient httpClient = new DefaultHttpClient();

					// 设置连接超时和 Socket 超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);

					HttpResponse response = httpClient.execute(request);
					if (response.getStatusLine().getStatusCode() != 404) {
						// 返回的 XML 中 <string> 节点内容为 JSON
						Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(response.getEntity().getContent()).getElementsByTagName("string").item(0);
						resString = node.getTextContent();
					}

				} catch (Exception e) {
					Log.e("xmHengLian_Life" , "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}

				return resString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch (Exception e) {
				}

				if (result != null) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						String codeString = jsonObject.getString("code");

						if (codeString.equals("1")) {
							Type type = new TypeToken<ArrayList<MessageList>>(){}.getType();
							Gson gson = new Gson();

							ArrayList<MessageList> templist = new ArrayList<MessageList>();
							templist = gson.fromJson(jsonObject.getString("table"), type);

							// Appends the new page's items to the list the adapter already holds;
							// setList gets the same reference, and notifyDataSetChanged redraws
							// the rows.
							for (MessageList temp : templist) {
								myArrayList.add(temp);
							}

							adapter.setList(myArrayList);
							adapter.notifyDataSetChanged();
							listView.onLoadMoreComplete();

							if (page >= sumPage) {
								listView.setCanLoadMore(false);
								listView.setFooterViewInVisible();
							} else {
								listView.setCanLoadMore(true);
								listView.setFooterViewVisible();
							}

						}

					} catch (Exception e) {
						Log.e("xmHengLian_Life" , "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
					}

					listView.onLoadMoreComplete();


				} else {
					// Lowers page again so that the next load-more asks for the same page.
					page--;
					listView.onLoadMoreComplete();

					Toast.makeText(SH_MessageActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}

			}

		};

		task.execute(
				"http://"+xmTools.shardTools().mainServer+"/AppSrv.asmx/getPushInfo",
						ToolSharePerference.getStringData(SH_MessageActivity.this, "xmHengLian_Life", "userid"),
						page+""
		);
	}

	// 列表设置值
	public class MyAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list, so an adapter built with the one-argument constructor reports
		 * zero rows until setList is called.
		 */
		private List<MessageList> mList = new ArrayList<MessageList>();
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
		}

		public MyAdapter(Context context, List<MessageList> list) {
			this.mContext = context;
			this.mList = list;
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
		 * redraw.
		 */
		public void setList(List<MessageList> list) {
			this.mList = list;
		}

		public Context getContext() {
			return this.mContext;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Inflates a row only when there is no recycled view to reuse.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh_message_list_item, null);
			}


			TextView useridTextView = (TextView)convertView.findViewById(R.id.message_list_item_title);
			TextView timeTextView = (TextView)convertView.findViewById(R.id.message_list_item_time);
			TextView contentTextView = (TextView)convertView.findViewById(R.id.message_list_item_content);

			
			// Each field falls back to an empty string, so a recycled row never keeps text from
			// the item it showed before.
			if (mList.get(position).getTy()!=null&&!"".equals(mList.get(position).getTy())) {
				useridTextView.setText(mList.get(position).getTy());
			}else {
				useridTextView.setText("");
			}

			if (mList.get(position).getCreateTime()!=null&&!"".equals(mList.get(position).getCreateTime())) {
				timeTextView.setText(mList.get(position).getCreateTime());
			}else {
				timeTextView.setText("");
			}

			if (mList.get(position).getCont()!=null&&!"".equals(mList.get(position).getCont())) {
				contentTextView.setText(mList.get(position).getCont());
			}else {
				contentTextView.setText("");
			}

			return convertView;
		}

	}

}
