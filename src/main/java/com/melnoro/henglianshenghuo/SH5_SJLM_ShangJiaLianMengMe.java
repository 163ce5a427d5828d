/*
 * Shows a list of the current organisation's promotion entries loaded from a web service, and lets
 * the user claim one by entering a mobile number in a popup. onCreate wires the views, binds an
 * empty list to MyListAdapter, then getData starts MyListAsyncTask, which posts the orgId and
 * replaces the adapter's list with the parsed rows. Tapping a row's right-hand area opens
 * showListPopView when the row's remaining count is above zero. A valid submit runs
 * MySubmitAsyncTask, and a success reply calls getData again so the list is reloaded. Both tasks
 * read a JSON string wrapped in an XML string element and map failures to sentinel strings before
 * onPostExecute.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// 商家联盟管理
// 我的商家联盟页面
public class SH5_SJLM_ShangJiaLianMengMe extends HLYActivity {

	private ListView myListView;
	/**
	 * Rows shown in the list. Each successful load replaces this list, and the adapter is pointed
	 * at the same object. showListPopView reads the claimed row from here by position, so it must
	 * stay the list the adapter displays.
	 */
	private ArrayList<OthersPopularizeList> myArrayList;
	private MyListAdapter myListAdapter;
	/**
	 * Rebuilt on each showListPopView call. The submit and background listeners dismiss whichever
	 * popup this field holds at that moment.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the ExitApp singleton.
		ExitApp.getInstance().addActivity(this);
		// Android requires requestWindowFeature to be called before setContentView, so these two
		// calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.sh5_sjlm_shangjialianmengme);// 导入布局
		initBar();
		initView();
		// setData must run before getData, because the load task's onPostExecute calls setList and
		// notifyDataSetChanged on myListAdapter.
		setData();
		getData();
		setListener();
	}

	/***************************************************************************
	 * 初始化标题栏
	 **************************************************************************/
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		((TextView) view.findViewById(R.id.top_title)).setText("我的商家联盟");
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SH5_SJLM_ShangJiaLianMengMe.this.finish();
			}
		});
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.sjlm_shangjialianmengme_list);
	}

	// 初始化列表数据和适配器
	private void setData() {
		// Starts empty, so getCount returns 0 and the list shows no rows until the first load
		// finishes.
		myArrayList = new ArrayList<OthersPopularizeList>();
		myListAdapter = new MyListAdapter(this, myArrayList);
		myListView.setAdapter(myListAdapter);
	}

	private void getData() {
		MyListAsyncTask myListAsyncTask = new MyListAsyncTask();
		// The task takes its arguments by position: index 0 is the service URL built from the
		// shared host, and index 1 is the logged-in user's orgId.
		myListAsyncTask.execute("http://" + xmTools.shardTools().httpUrl
				+ "/appsrv.asmx/myOthersPopularizeList_Get", xmTools
				.shardTools().getUser().getOrgId());
	}

	private void setListener() {
		myListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}

	/**
	 * postion indexes myArrayList as it is when submit is tapped. A full-screen popup is shown
	 * with a mobile field; submit sends the claim and the surrounding layout closes the popup.
	 */
	private void showListPopView(final int postion) {
		// 得到LayoutInflater实例
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(SH5_SJLM_ShangJiaLianMengMe.this);
		// 将写好的布局文件实例化为view对象
		View menuView = mLayoutInflater.inflate(
				R.layout.sh5_sjlm_popview_fangshi_item, null, true);

		TextView text = (TextView) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_txt);
		final EditText mobile = (EditText) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_mobile);
		Button submit = (Button) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_submit);
		RelativeLayout popupWindow_view = (RelativeLayout) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_layout);
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// The view is also passed to the constructor; both give the same content.
		popupWindow.setContentView(menuView);
		// 使其聚焦
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setTouchable(true);
		// With focusable set, the EditText can receive keyboard input, and a touch outside the
		// popup's bounds closes it.
		popupWindow.setOutsideTouchable(true);

		// The popup's size is FILL_PARENT and it is placed at 0,0 with no gravity, so it covers
		// the window over myListView.
		popupWindow.showAtLocation(myListView, Gravity.NO_GRAVITY, 0, 0);

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ShowMsg = mobile.getText().toString().trim();
				// The trimmed input is first checked for empty and then for exactly 11 characters.
				// Only the length is checked, so "1380013800x" would pass and be sent.
				if ("".equals(ShowMsg)) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this, "请输入手机号", 0)
							.show();
				} else if (ShowMsg.length() != 11) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this, "请输入正确的手机号",
							0).show();
				} else {
					// The arguments are, in order, the URL, orgId, the row's pType, the row's id
					// and the mobile number, matching the indices read in
					// MySubmitAsyncTask.doInBackground.
					MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
					mySubmitAsyncTask
							.execute(
									"http://" + xmTools.shardTools().httpUrl
											+ "/appsrv.asmx/achievemyOthersPopularize",
									xmTools.shardTools().getUser().getOrgId(),
									myArrayList.get(postion).getpType(),
									myArrayList.get(postion).getId(), ShowMsg);
					// The popup closes as soon as the request starts; the result is reported by
					// toasts from the task.
					popupWindow.dismiss();

				}
			}
		});

		// Tapping the popup's root layout outside its inner controls closes it without submitting.
		popupWindow_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/*
	 * 自定义MyListAdapter表格对象
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * Shares the activity's list object until setList swaps it.
		 */
		private ArrayList<OthersPopularizeList> mlist;
		private Context mContext;

		public MyListAdapter(Context context,
				ArrayList<OthersPopularizeList> list) {
			mContext = context;
			mlist = list;
		}

		/**
		 * 设置数据
		 * 
		 * @param list
		 */
		public void setList(ArrayList<OthersPopularizeList> list) {
			// Only swaps the reference. The caller must call notifyDataSetChanged afterwards for
			// the ListView to redraw.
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
			// The row position doubles as its id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row view is reused, and only a null convertView causes a new inflate.
			if (convertView == null) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
				convertView = mLayoutInflater.inflate(
						R.layout.sh5_sjlm_shangjialianmengme_list_item, null);
			}

			/** 初始化UI组件 **/
			TextView tuiguang = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_tuiguang);
			TextView dianming = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_dianming);
			TextView pingtai = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_pingtai);
			TextView fangshi = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_fangshi);
			TextView shijian = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_shijian);
			TextView zhangshu = (TextView) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_zhangshu);
			LinearLayout rightlayout = (LinearLayout) convertView
					.findViewById(R.id.sjlm_shangjialianmengme_list_item_right_layout);

			// Every field is set in both branches, so a recycled row never keeps text from a
			// previous item; null and empty both show blank.
			if (mlist.get(position).getFullname() != null
					&& !"".equals(mlist.get(position).getFullname())) {
				dianming.setText(mlist.get(position).getFullname());
			} else {
				dianming.setText("");
			}
			if (mlist.get(position).getCommission() != null
					&& !"".equals(mlist.get(position).getCommission())) {
				// Commission is shown as a percent. For example, "5" is displayed as "5%", while
				// an empty value shows nothing rather than a lone "%".
				tuiguang.setText(mlist.get(position).getCommission() + "%");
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
			if (mlist.get(position).getSurplus() != null
					&& !"".equals(mlist.get(position).getSurplus())) {
				zhangshu.setText(mlist.get(position).getSurplus());
			} else {
				zhangshu.setText("");
			}

			// The listener is reattached on every getView call, so it always captures this call's
			// position, even when the view is recycled.
			rightlayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mlist.get(position).getSurplus() != null
							&& !"".equals(mlist.get(position).getSurplus())) {
						// A claim is only offered when the remaining count is a number above zero.
						// For example, "3" opens the popup, while "0", null or "" show the
						// insufficient-count toast.
						if (Integer.parseInt(mlist.get(position).getSurplus()) > 0) {
							showListPopView(position);
						} else {
							Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
									"剩余张数不足！", 0).show();
						}
					} else {
						Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
								"剩余张数不足！", 0).show();
					}

				}
			});

			return convertView;
		}

	}

	/****************************************************************************
	 * 自定义一个AsyncTask类,更新
	 ***************************************************************************/
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
		 */
		private ProgressDialog pd = null;

		// 后台执行
		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String ordid = arg0[1];

			// Result codes: "-2" stays if the host connection fails (the empty catch leaves it
			// unchanged), "-1" means HTTP 404, and null means any other exception.
			String str = "-2";
			try {
				HttpPost request = new HttpPost(url);
				// 设置表单数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The service takes one form field, orgId, sent UTF-8 URL-encoded.
				params.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 创建HttpClient
				HttpClient httpClient = new DefaultHttpClient();
				// 配置超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// Both the connect timeout and the read timeout are 20000 ms, so a stalled request
				// fails after 20 seconds at each stage.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse response = httpClient.execute(request);
				// 判断是否请求成功
				if (response.getStatusLine().getStatusCode() != 404) {
					// Any status other than 404 is parsed. The body is read as XML, and the text
					// of the first string element is taken as the JSON payload.
					DocumentBuilder builder = null;
					Document document = null;
					builder = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder();
					document = builder.parse(response.getEntity().getContent());
					Node element = document
							.getElementsByTagName("string").item(0);
					str = element.getTextContent();
				} else {
					// A 404 is not matched in onPostExecute. new JSONObject("-1") throws
					// JSONException there, so the user sees the network data error toast.
					str = "-1";
				}
			} catch (HttpHostConnectException e) {

			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				// null makes onPostExecute show the access error toast.
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed first so that every outcome below leaves no spinner behind.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this, "无法连接网络，请检查网络是否正常",
							0).show();
				} else {
					// Any payload other than "-2", including "-1", goes through JSON parsing.
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						// code "1" means success. Table is read as text and parsed again as an
						// object, and its rows text is handed to Gson as a list of
						// OthersPopularizeList.
						if ("1".equals(code)) {

							Type type = new TypeToken<ArrayList<OthersPopularizeList>>() {
							}.getType();
							Gson gson = new Gson();
							myArrayList = gson
									.fromJson(
											new JSONObject(
													jsonObject
															.getString("Table"))
													.getString("rows"), type);
							// myArrayList and the adapter now hold the same new list, so positions
							// used by showListPopView match the rows on screen.
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();

						} else {
							// On any other code, the server's message field is shown as-is.
							Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
									jsonObject.getString("message"), 0).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
						Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
								"网络数据错误", 0).show();
					}
				}
			} else {
				Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this, "访问异常", 0)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Shown before doInBackground starts. It stays until onPostExecute dismisses it.
			pd = ProgressDialog.show(SH5_SJLM_ShangJiaLianMengMe.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}

	/****************************************************************************
	 * 自定义一个AsyncTask类,提交
	 ***************************************************************************/
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		// 后台执行
		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String orgId = arg0[1];
			String ptype = arg0[2];
			String pid = arg0[3];
			String mobile = arg0[4];

			// Uses the same sentinels as the list task: "-2" for a host connection failure, "-1"
			// for 404 and null for other errors.
			String str = "-2";
			try {
				HttpPost request = new HttpPost(url);
				// 设置表单数据
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Form fields are taken from the execute arguments at indices 1 to 4, in the order
				// showListPopView passes them.
				params.add(new BasicNameValuePair("orgId", orgId));
				params.add(new BasicNameValuePair("ptype", ptype));
				params.add(new BasicNameValuePair("pid", pid));
				params.add(new BasicNameValuePair("mobile", mobile));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 创建HttpClient
				HttpClient httpClient = new DefaultHttpClient();
				// 配置超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse response = httpClient.execute(request);
				// 判断是否请求成功
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilder builder = null;
					Document document = null;
					builder = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder();
					document = builder.parse(response.getEntity().getContent());
					NodeList sList = document
							.getElementsByTagName("string");
					// Only the first string element is read; any later ones are ignored.
					Node e = sList.item(0);
					str = e.getTextContent();
				} else {
					str = "-1";
				}
			} catch (HttpHostConnectException e) {

			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this, "无法连接网络，请检查网络是否正常",
							0).show();
				} else {
					try {
						// This reply uses different keys from the list reply: count instead of
						// code, and msgbox instead of message.
						JSONObject jsonObject = new JSONObject(result);
						String count = jsonObject.getString("count");
						if ("1".equals(count)) {
							Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
									"获取成功！！", 0).show();
							// After a successful claim, the list is fetched again so the remaining
							// counts shown are refreshed from the server.
							getData();
						} else {
							Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
									jsonObject.getString("msgbox"), 0).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
						Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this,
								"网络数据错误", 0).show();
					}
				}
			} else {
				Toast.makeText(SH5_SJLM_ShangJiaLianMengMe.this, "访问异常", 0)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH5_SJLM_ShangJiaLianMengMe.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 for request code 0 or 1 reloads the list. Any other pair changes nothing
		// here before the superclass call.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		} else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
