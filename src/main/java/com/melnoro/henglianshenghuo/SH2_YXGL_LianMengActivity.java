/*
 * Shows a pull-to-refresh list of promotion rows for the current user's organization. A load
 * starts once after onCreate, and again when the list is pulled or the no-record text is tapped.
 * Each load posts the org id on a background thread and takes the JSON text from the first string
 * element of the XML reply. Back on the main thread it flattens the Gson-parsed groups into one
 * row list. The flag field, set during that flattening, decides whether the list or the no-record
 * layout is shown, and MyAdapter shows a header only on the first row of each group.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.PopularizeActivities;
import com.melnoro.entity.PopularizeActivitiesItem;
import com.melnoro.itools.CustomListView;
import com.melnoro.itools.CustomListView.OnRefreshListener;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH2_YXGL_LianMengActivity extends HLYActivity {

	/**
	 * Groups from the most recent parse; replaced by every reply that parses.
	 */
	private ArrayList<PopularizeActivities> popularizeActivities = new ArrayList<PopularizeActivities>();
	/**
	 * Rows of all groups in group order, rebuilt from an empty list on each non-null reply and
	 * handed by reference to the adapter made for that load.
	 */
	private ArrayList<PopularizeActivitiesItem> popularizeActivities_items = new ArrayList<PopularizeActivitiesItem>();
	private String id;
	private CustomListView listView;
	private MyAdapter adapter;
	private ProgressDialog pd;
	/**
	 * Becomes true only when at least one group holds at least one row; read at the end of
	 * onPostExecute to choose which view is visible.
	 */
	private boolean flag;// 数据加载成功或失败标识
	private TextView norecord;// 无数据
	private RelativeLayout norecodeLayout;// 无数据layout

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must run before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_lianmengactivity);
		initBar();
		initView();
		setOnClickListener();
	}

	private void initBar() {
		RelativeLayout headlayout = (RelativeLayout) findViewById(R.id.login_TopBar);
		TextView title = (TextView) headlayout.findViewById(R.id.top_title);
		title.setText("联盟活动");
		Button btn_back = (Button) headlayout.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		listView = (CustomListView) findViewById(R.id.mylist);
		norecodeLayout = (RelativeLayout) findViewById(R.id.norecord_layout);
		norecord = (TextView) findViewById(R.id.norecord_update);
		norecodeLayout.setVisibility(View.GONE);
		listView.setCanRefresh(true);
		// Loading more at the bottom stays off because each load replaces the whole list rather
		// than appending to it.
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);
		// A zero delay still defers the first load until after onCreate has returned.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				backgroundInitData(SH2_YXGL_LianMengActivity.this);
			}
		}, 0);
	}

	private void setOnClickListener() {
		norecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backgroundInitData(SH2_YXGL_LianMengActivity.this);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				backgroundInitData(SH2_YXGL_LianMengActivity.this);
			}
		});
	}

	/**
	 * Shows a progress dialog, then runs the POST and the parse in an AsyncTask; execute passes
	 * the URL then the org id, which doInBackground reads by index.
	 */
	private void backgroundInitData(final Context context) {
		try {
			// A failure to show the dialog is swallowed so the load still runs; pd then keeps
			// whatever it held before, and its cancel is guarded the same way.
			pd = ProgressDialog.show(SH2_YXGL_LianMengActivity.this, "加载", "载入中");
		} catch (Exception e) {
		}
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String domObject = null;
				String httpUrl = params[0];
				String orgId = params[1];
				Log.i("xmHengLian_Life", httpUrl);
				try {
					// 获取HttpPost对象
					HttpPost httpPost = new HttpPost(httpUrl);
					// 设置HTTP POST请求参数必须用NameValuePair对象
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("orgId", orgId));
					formparams.add(new BasicNameValuePair("year", ""));
					// The body is a UTF-8 url-encoded form with orgId and an empty year.
					httpPost.setEntity(new UrlEncodedFormEntity(formparams,
							"UTF-8"));
					HttpClient httpclient = new DefaultHttpClient();
					// Connection and socket timeouts are each 20 * 1000 = 20000 ms, so a stalled
					// request ends in the catch block and returns null.
					httpclient.getParams().setParameter(
							"http.connection.timeout", 20 * 1000);
					httpclient.getParams().setParameter("http.socket.timeout",
							20 * 1000);
					HttpResponse httpResponse = httpclient.execute(httpPost);
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					// Only 404 is skipped; any other status, such as 500, still reaches the
					// parser, and a body that is not XML throws into the catch and leaves
					// domObject null.
					if (statusCode != 404) {
						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持该特性时忽略
						try {
							dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
						}
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(httpResponse.getEntity()
								.getContent());
						// If the reply has no string element, item(0) is null, getTextContent
						// throws, and the result stays null.
						Node user = doc.getElementsByTagName("string").item(0);
						domObject = user.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life",
							"SHSK_DiscountScheme类doInBackground方法："
									+ e.toString());
				}
				return domObject;
			};

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch (Exception e) {
				}
				// A null result means the request or the XML step failed; that path shows a toast
				// and the no-record layout.
				if (result != null) {
					// A fresh list on each reply keeps rows from earlier loads from piling up.
					popularizeActivities_items = new ArrayList<PopularizeActivitiesItem>();
					PopularizeActivitiesItem activitiesItem;
					try {
						Type typeOfT = new TypeToken<ArrayList<PopularizeActivities>>() {
						}.getType();
						// 实例化json格式转换库对象Gson
						Gson gson = new Gson();
						popularizeActivities = gson.fromJson(result, typeOfT);
						// An empty JSON array leaves the adapter unchanged and shows the no-record
						// layout.
						if (popularizeActivities.size() > 0) {
							int size1 = popularizeActivities.size();
							flag = false;
							for (int a = 0; a < size1; a++) {
								int size2 = popularizeActivities.get(a)
										.getTable().size();
								for (int b = 0; b < size2; b++) {
									flag = true;
									activitiesItem = popularizeActivities.get(a)
											.getTable().get(b);
									// Example: groups of 3 rows and 2 rows flatten into 5 items
									// with show true, false, false, true, false, so a header
									// appears once per group.
									if (b == 0) {
										activitiesItem.setShow(true);
									} else {
										activitiesItem.setShow(false);
									}
									// Each row takes its group's createTime, which getView shows
									// as the date.
									activitiesItem.setCreateTime(popularizeActivities.get(a)
											.getCreateTime());
									popularizeActivities_items
											.add(activitiesItem);
								}
							}
							adapter = new MyAdapter(
									SH2_YXGL_LianMengActivity.this,
									popularizeActivities_items);
							// A new adapter is set on each load instead of notifying the old one,
							// since the row list is a new object.
							listView.setAdapter(adapter);
							listView.onRefreshComplete();
						} else {
							flag = false;
						}
					} catch (Exception e) {
						flag = false;
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类onPostExecute方法 解析json错误："
										+ e.toString());
					}
				} else {
					flag = false;
					Toast.makeText(SH2_YXGL_LianMengActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
				// Null result, parse error, empty array and groups that all have empty tables all
				// leave flag false and hide the list.
				if (flag) {
					norecodeLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					norecodeLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}.execute(
				"http://service.example/AppSrv.asmx/myPopularizeActivities",
				xmTools.shardTools().getUser().getOrgId());
	}

	/**
	 * Adapts a list fixed at construction; the one-argument constructor leaves an empty list, so
	 * getCount returns 0.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<PopularizeActivitiesItem> mList = new ArrayList<PopularizeActivitiesItem>();
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		public MyAdapter(Context context,
				List<PopularizeActivitiesItem> arrayList) {
			mContext = context;
			mList = arrayList;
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
			// The position doubles as the id, so ids hold only within one list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when no recycled one is supplied, but the child views are
			// looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_lianmengactivity_list_item,
						null);
			}
			LinearLayout top;
			TextView title;
			TextView money;
			TextView date;
			TextView chengdu;
			top = (LinearLayout) convertView
					.findViewById(R.id.lianmengactivity_list_item_top);
			title = (TextView) convertView
					.findViewById(R.id.lianmengactivity_list_item_name);
			money = (TextView) convertView
					.findViewById(R.id.lianmengactivity_list_item_money);
			date = (TextView) convertView
					.findViewById(R.id.lianmengactivity_list_item_title);
			chengdu = (TextView) convertView
					.findViewById(R.id.lianmengactivity_list_item_shiyong);
			// The header part is shown only for rows flagged as first in their group during
			// flattening.
			if (mList.get(position).isShow()) {
				top.setVisibility(View.VISIBLE);
			} else {
				top.setVisibility(View.GONE);
			}
			// Every field is set in both branches so a recycled row never keeps text from an
			// earlier item; null and empty values both give blank text.
			if (mList.get(position).getIntroduce() != null
					&& !"".equals(mList.get(position).getIntroduce())) {
				title.setText(mList.get(position).getIntroduce());
			} else {
				title.setText("");
			}
			if (mList.get(position).getCreateTime() != null
					&& !"".equals(mList.get(position).getCreateTime())) {
				date.setText(mList.get(position).getCreateTime());
			} else {
				date.setText("");
			}
			if (mList.get(position).getCommission() != null
					&& !"".equals(mList.get(position).getCommission())) {
				money.setText(mList.get(position).getCommission());
			} else {
				money.setText("");
			}
			if (mList.get(position).getUseRate() != null
					&& !"".equals(mList.get(position).getUseRate())) {
				// A use rate of "12" ends in "12%"; with no value only the label is shown.
				chengdu.setText("使用率：" + mList.get(position).getUseRate() + "%");
			} else {
				chengdu.setText("使用率：");
			}
			return convertView;
		}
	}
}
