/*
 * Shows a store's activities as a pull-to-refresh list and opens a detail screen for a tapped row.
 * onCreate reads the "id" extra, and initView then schedules backgroundInitData, which the refresh
 * gesture and the empty-state text also call. backgroundInitData posts that id as orgId to the
 * myStoreActivities service on a worker thread and takes the text of the first "string" XML
 * element as JSON. Back on the UI thread it flattens the returned groups into
 * storeActivities_items. The adapter and the item click handler both read that flat list, and flag
 * decides whether the list or the no-record layout is visible.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.StoreActivities;
import com.melnoro.entity.StoreActivitiesItem;
import com.melnoro.itools.CustomListView;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_DianPuActivity extends HLYActivity {
	/**
	 * Store id taken from the launching intent, or "" when there are no extras; every load sends
	 * it as the orgId form field.
	 */
	private String id;
	private CustomListView listView;
	private RelativeLayout norecodeLayout;
	private TextView norecord;
	private ProgressDialog pd;
	private MyAdapter adapter;
	/**
	 * Groups parsed from the last response; each holds a table of items plus an Etype shared by
	 * those items.
	 */
	private ArrayList<StoreActivities> storeActivities = new ArrayList<StoreActivities>();
	/**
	 * Flat list rendered by MyAdapter and indexed by the item click handler; each non-null
	 * response replaces it with a new list.
	 */
	private ArrayList<StoreActivitiesItem> storeActivities_items = new ArrayList<StoreActivitiesItem>();
	/**
	 * True only when the last parsed response held at least one item; it chooses between the list
	 * and the no-record layout.
	 */
	private boolean flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);        //加入退出程序管理栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题
		setContentView(R.layout.sh2_yxgl_dianpuactivity);
		
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
		}else{
			id = "";
		}
		initBar();
		initView();
		setOnClickListener();
	}
	private void initBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.login_TopBar);
		TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
		topTitle.setText("店铺活动");
		Button userCenter = (Button) layout.findViewById(R.id.btn_back);
		userCenter.setVisibility(View.VISIBLE);
		userCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		listView=(CustomListView) findViewById(R.id.mylist);
		
		norecodeLayout = (RelativeLayout) findViewById(R.id.norecord_layout);
		norecord = (TextView)findViewById(R.id.norecord_update);
		// Stays hidden until a load ends with no items or fails.
		norecodeLayout.setVisibility(View.GONE);
		//设置样式
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);
		// Posting with zero delay defers the first load until the current UI work, including the
		// rest of onCreate, has finished.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				backgroundInitData(SH2_YXGL_DianPuActivity.this);
			}
		}, 0);
	}

	private void setOnClickListener() {
		// Tapping the no-record text retries the same load.
		norecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backgroundInitData(SH2_YXGL_DianPuActivity.this);
			}
		});
		
		//下拉刷新时调用后台方法更新界面
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				backgroundInitData(SH2_YXGL_DianPuActivity.this);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SH2_YXGL_DianPuActivity.this, SH2_YXGL_DianPuActivityDetail.class);
				Bundle bundle = new Bundle();
				// The list position is reduced by one before indexing, so a tap reported at
				// position 1 opens storeActivities_items[0]. The item's introduce, time part and
				// group Etype become the detail screen's name, shijian and remark.
				bundle.putString("name", storeActivities_items.get(position-1).getIntroduce());
				bundle.putString("shijian", storeActivities_items.get(position-1).getTimepart());
				bundle.putString("remark", storeActivities_items.get(position-1).getEtype());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void backgroundInitData(final Context context) {
		// The empty catch lets the load go ahead even if the dialog cannot be shown; onPostExecute
		// likewise ignores a failed cancel.
		try {
			pd = ProgressDialog.show(SH2_YXGL_DianPuActivity.this, "加载", "载入中");
		} catch (Exception e) {
		}
		AsyncTask<String, Void, String> at = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Stays null on a 404 status or any exception, and onPostExecute reports null as a
				// network error.
				String data = null;
				String urlStr = params[0];
				String orgId = params[1];
				Log.i("xmHengLian_Life", urlStr);
				try {
					HttpPost req=new HttpPost(urlStr);
					List<NameValuePair> reParam=new ArrayList<NameValuePair>();     //注意请求的参数必须都是NameValuePair类型的List
					reParam.add(new BasicNameValuePair("orgId", orgId));
					req.setEntity(new UrlEncodedFormEntity(reParam, HTTP.UTF_8));   //设置post请求中参数的编码
					
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);    //连接超时
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);    //数据请求超时
					
					HttpResponse res=client.execute(req);                                   //得Response
			        // Only 404 is rejected; the body of any other status is parsed as XML.
			        if(res.getStatusLine().getStatusCode()!= HttpStatus.SC_NOT_FOUND){          //判断连接 找到该网页
			        	DocumentBuilder docBuild = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputStream in = res.getEntity().getContent();
						Document doc = docBuild.parse(in);
						// The JSON payload is the text of the first "string" element in the XML
						// reply.
						NodeList nodeList = doc.getElementsByTagName("string");
						Node item = nodeList.item(0);
						data = item.getTextContent();
			        }
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch (Exception e) {
				}
				if (result != null) {
					storeActivities_items = new ArrayList<StoreActivitiesItem>();
					try {
						Type listType = new TypeToken<ArrayList<StoreActivities>>() {}.getType();	    //指定返回类型，必须是数组list
						Gson gson = new Gson();                                                         //定义json对象
						storeActivities = gson.fromJson(result, listType);
						if(storeActivities.size() > 0){
						
							int j=storeActivities.size();
							// flag starts false and only the inner loop sets it, so groups whose
							// tables are all empty still count as no records.
							flag=false;
							for (int i = 0; i < j; i++) {
								int k=storeActivities.get(i).getTable().size();
								for (int m = 0; m < k; m++) {
									flag=true;
									StoreActivitiesItem item = storeActivities.get(i).getTable().get(m);
									// Only the first item of each group shows the header row
									// holding the group's Etype. For example, groups of 3 and 2
									// items give five rows, with headers on rows 0 and 3.
									if (m ==0) {
										item.setShow(true);
									}else{
										item.setShow(false);
									}
									// Each item copies its group's Etype, which becomes the header
									// text and the detail screen's remark.
									item.setEtype(storeActivities.get(i).getEtype());
									storeActivities_items.add(item);
								}
							}
							adapter = new MyAdapter(SH2_YXGL_DianPuActivity.this, storeActivities_items);
							listView.setAdapter(adapter);
							
							// Ends the pull-to-refresh state; this call is reached only when the
							// response held at least one group.
							listView.onRefreshComplete();
						}else {
							flag=false;
						}
					} catch (Exception e) {
						flag=false;
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误："+ e.toString());
					}
				} else {
					flag=false;
					Toast.makeText(SH2_YXGL_DianPuActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				if (flag) {
					norecodeLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else {
					norecodeLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		};
		// The URL is built from the shared host name, and the store id travels with it as
		// params[1].
		at.execute(new String[] { "http://" + xmTools.shardTools().hostName + "/AppSrv.asmx/myStoreActivities", id });
	}
	/**
	 * Lists StoreActivitiesItem rows; the list passed in is held by reference, not copied.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<StoreActivitiesItem> mList = new ArrayList<StoreActivitiesItem>();

		/**
		 * Leaves mList empty, so an adapter built this way shows no rows.
		 */
		public MyAdapter(Context context) {
			mContext = context;
		}

		public MyAdapter(Context context,List<StoreActivitiesItem> list) {
			mContext = context;
			mList = list;
		}
		
		public Context getContext() {
			return mContext;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every field is set below, so no stale text or
			// header visibility carries over.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_dianpuactivity_list_item, null);
			
			LinearLayout dianpuactivity_list_item_top = (LinearLayout) convertView.findViewById(R.id.dianpuactivity_list_item_top);
			TextView dianpuactivity_list_item_title = (TextView) convertView.findViewById(R.id.dianpuactivity_list_item_title);
			TextView dianpuactivity_list_item_name = (TextView) convertView.findViewById(R.id.dianpuactivity_list_item_name);
			TextView dianpuactivity_list_item_shijian = (TextView) convertView.findViewById(R.id.dianpuactivity_list_item_shijian);
			if (mList.get(position).isShow()) {
				dianpuactivity_list_item_top.setVisibility(View.VISIBLE);
			}else{
				dianpuactivity_list_item_top.setVisibility(View.GONE);
			}
			// A null or empty value shows as blank text.
			if (mList.get(position).getIntroduce() != null && !"".equals(mList.get(position).getIntroduce())) {
				dianpuactivity_list_item_name.setText(mList.get(position).getIntroduce());
			}else {
				dianpuactivity_list_item_name.setText("");
			}
			if (mList.get(position).getTimepart() != null && !"".equals(mList.get(position).getTimepart())) {
				dianpuactivity_list_item_shijian.setText(mList.get(position).getTimepart());
			}else {
				dianpuactivity_list_item_shijian.setText("");
			}
			if (mList.get(position).getEtype() != null && !"".equals(mList.get(position).getEtype())) {
				dianpuactivity_list_item_title.setText(mList.get(position).getEtype());
			}else {
				dianpuactivity_list_item_title.setText("");
			}
			return convertView;
		}
	}
}
