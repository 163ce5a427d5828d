/*
 * Shows a merchant's transactions in a pull-to-refresh list, filtered by a state code picked from
 * a dropdown popup and optionally by an order number typed into a search popup. backgroundInitData
 * posts orgId, state code, order number and user id to a web service, takes the JSON text from the
 * first <string> element of the XML reply, and Gson turns it into groups that are flattened into
 * one row list for CWGL_TodayTransaction_Adapter. A revoke runs in stages: the server is first
 * told the order is in state "5", then the card-reader service is asked to cancel, and its
 * callback posts the final state through PaymentOrderResult, which refreshes the list. The fields
 * type, orderID, pd and the two order queues are shared by these steps, and a broadcast receiver
 * records a home-key press in shared preferences.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.entity.Transaction;
import com.melnoro.entity.Transcation_item;
import com.melnoro.itools.CustomListView;
import com.melnoro.itools.CustomListView.OnRefreshListener;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_CWGL_Fragment extends Fragment {

	private RelativeLayout topLayout;
	private LinearLayout downLayout;
	private ImageView serachImageView;
	private PopupWindow searchPopupWindow;
	private PopupWindow downPopupWindow;
	private CustomListView listView;
	/**
	 * One dialog field is shared by every request: each request method assigns a new dialog here,
	 * and each onPostExecute cancels whichever dialog the field holds when it runs. Only
	 * backgroundInitData dismisses a showing dialog before replacing it.
	 */
	private ProgressDialog pd; // 等待进度条对话框
	
	private CWGL_TodayTransaction_Adapter adapter;
	private MyPopListAdapter myPopListAdapter;
	
	/**
	 * Replaced wholesale by the Gson result on each successful list fetch; each element is a group
	 * that carries its own table of rows.
	 */
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>(); //交易信息集合
	/**
	 * Flat row list read by the adapter and by the item click handler; onPostExecute builds a
	 * fresh list on every fetch, so an adapter built afterwards never sees rows from an earlier
	 * query.
	 */
	private ArrayList<Transcation_item> transaction_items = new ArrayList<Transcation_item>(); //具体交易信息集合
	
	/**
	 * Order numbers still waiting for a state report; PaymentOrderResult removes index 0 after
	 * each report, and this queue is drained before revokeList.
	 */
	private List<String> oroderList = new ArrayList<String>();	//刷新列表的订单集合 ---- 进行查询的订单集合
	/**
	 * Second queue, drained by PaymentOrderResult only once oroderList is empty;
	 * requestBankOrderIdStateByRevoke queries its first entry.
	 */
	private List<String> revokeList = new ArrayList<String>();	//刷新列表的订单集合 ---- 进行撤销的订单集合
	
	private HomeKeyEventBroadCastReceiver receiver;
	/**
	 * Sent as the orderId form field; set by the search popup and reset to "" whenever a filter
	 * row is picked, so a new filter drops the previous search.
	 */
	private String orderID = ""; //搜索时的订单编号
	/**
	 * Sent as the tranState form field; "" comes from the first filter row, otherwise it is the
	 * picked row's "type" code, e.g. "4" for the 撤销成功 row.
	 */
	private String type = ""; //交易状态
	private String userId = ""; //用户id
	
	/**
	 * One map per filter row with keys "txt" (label), "type" (state code sent to the server) and
	 * "selected" ("1" for the highlighted row, else "0").
	 */
	private ArrayList<Map<String, String>> maplist = new ArrayList<Map<String,String>>(); //下拉显示的集合
	/**
	 * Position of the chosen filter row; it outlives setData, which rebuilds the rows each time
	 * the popup opens and uses this index to restore the highlight.
	 */
	private int index = 0;
	/**
	 * Server order number of the row whose revoke was confirmed; VoidOrderResultListener reports
	 * the cancel outcome against this value rather than anything in its callback bundle.
	 */
	String serviceOrderId;
	/**
	 * Bank-side order number of the same row; revocatonOrder sends this, not its own parameter, to
	 * the card-reader service as the order to cancel.
	 */
	String ylorderId;
	
	private boolean revokeState = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.sh3_cwgl_today_transaction, container, false);
	}

	/**
	 * The call order matters: setData loads userId before initView posts the first fetch that
	 * sends it, and initView must find listView and the header views before setListener attaches
	 * listeners to them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        //初始化头部布局
        initBar();
		//设置数据
		setData();
        //找到控件
        initView();
		//绑定监听器
        setListener();

		// Registered only while the field is null; the home-key path unregisters and clears it,
		// and it is not registered again until onActivityCreated runs once more.
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			getActivity().registerReceiver(receiver,
					new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			
		}
		
	}

	@Override
	public void onDestroy() {
		// The null check matters because the receiver may already have unregistered itself on a
		// home-key press, and unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

    //初始化头部布局
	private void initBar() {
		// The title and back button belong to the activity's layout, so they are looked up through
		// the activity; the back button is hidden on this screen.
		TextView top_title = (TextView) getActivity().findViewById(
				R.id.top_title);
		top_title.setText("财务管理");
		Button btn = (Button) getActivity().findViewById(R.id.btn_back);
		btn.setVisibility(View.GONE);
	}
	
	//找到控件
	private void initView() {
		
		// The list and header views are found through the activity, which works because the
		// fragment's inflated view is already attached when onActivityCreated calls this.
		listView = (CustomListView) getActivity().findViewById(R.id.mylist);
		topLayout = (RelativeLayout) getActivity().findViewById(R.id.top);
		downLayout = (LinearLayout) getActivity().findViewById(R.id.top_layout);
		serachImageView = (ImageView) getActivity().findViewById(R.id.top_search);
		
		/** 配置listView */
		listView.setCanRefresh(true);
		// Pull-to-refresh is on and load-more is off, so each fetch returns the whole list for the
		// current filter and replaces the old one.
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);
		// With a zero delay the first fetch still runs on a later pass of the UI message loop,
		// after onActivityCreated, including setListener, has returned.
		listView.postDelayed(new Runnable() {
			
			public void run() {
				backgroundInitData(getActivity()); // 异步获取数据
			}
		}, 0);
	}

    //设置数据
	private void setData() {
		// Builds seven filter rows; list order differs from code order, so position 4 is 撤销中 with
		// code "5" and position 5 is 撤销成功 with code "4". Each call creates new maps, so earlier
		// "selected" flags are lost and only index decides which row ends up marked.
		userId = ToolSharePerference.getStringData(getActivity(), "xmHengLian_Life", "userid");
		maplist = new ArrayList<Map<String,String>>();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("txt", "全部");
		map.put("type", "");
		map.put("selected", "0");
		maplist.add(map);
		
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("txt", "支付成功");
		map2.put("type", "1");
		map2.put("selected", "0");
		maplist.add(map2);
		
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("txt", "支付失败");
		map3.put("type", "2");
		map3.put("selected", "0");
		maplist.add(map3);
		
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("txt", "支付中");
		map6.put("type", "3");
		map6.put("selected", "0");
		maplist.add(map6);
		
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("txt", "撤销中");
		map4.put("type", "5");
		map4.put("selected", "0");
		maplist.add(map4);
		
		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("txt", "撤销成功");
		map7.put("type", "4");
		map7.put("selected", "0");
		maplist.add(map7);
		
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("txt", "交易冲正");
		map5.put("type", "6");
		map5.put("selected", "0");
		maplist.add(map5);
		
		maplist.get(index).put("selected", "1");
	}
	
	//绑定监听器
	private void setListener() {
		// Opens the detail screen with every field of the tapped row copied into string extras;
		// list positions are one ahead of transaction_items, so position 1 reads element 0.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SH_TodayTransactionDetail.class);

				Bundle bundle = new Bundle();
				bundle.putString("index", "1");
				bundle.putString("money", transaction_items.get(position -1).getAmount()); //交易金额
				bundle.putString("ordid", transaction_items.get(position -1).getBankOrderId()); //金融凭证号
				bundle.putString("orderid", transaction_items.get(position -1).getOrderId()); //订单号
				bundle.putString("type", transaction_items.get(position -1).getTransType()); //交易类型
				bundle.putString("state", transaction_items.get(position -1).getTranState()); //交易状态
				bundle.putString("fangshi", transaction_items.get(position -1).getDiscountStyle()); //优惠方式
				bundle.putString("shijian", transaction_items.get(position -1).getTranDate()); //交易是时间
				bundle.putString("isscore", transaction_items.get(position -1).getIsScore()); //是否积分
				bundle.putString("score", transaction_items.get(position -1).getUseScore()); //积分
				bundle.putString("code", transaction_items.get(position -1).getVerfyCode()); //验证码
				bundle.putString("remark", transaction_items.get(position -1).getErrorMessage()); //备注
				bundle.putString("ptscore", transaction_items.get(position -1).getDeductScore()); //抵扣积分
				bundle.putString("remoney", transaction_items.get(position -1).getRealamount()); //实结金额
				bundle.putString("bankcard", transaction_items.get(position -1).getBankCard()); //银行卡号信息
				bundle.putString("isTD", transaction_items.get(position -1).getIsTD()); //是否T+0
				bundle.putString("picPath", transaction_items.get(position -1).getPicPath());
				bundle.putString("TDremark", transaction_items.get(position -1).getTDRemark()); //T+0备注
				
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		// 绑定刷新监听器
		listView.setOnRefreshListener(new OnRefreshListener() {

			// A pull refetches with the current type and orderID, so an active search or filter
			// stays applied.
			public void onRefresh() {
				
				backgroundInitData(getActivity()); // 异步获取数据
			}
		});
		
		serachImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchView(v);
			}
		});
		
		// Dismisses and clears any popup still open before building a new one, so taps never stack
		// two filter popups.
		downLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (downPopupWindow != null) {
					downPopupWindow.dismiss();
					downPopupWindow = null;
				}
				showDownView(v);
			}
		});
		
	}

	/**
	 * Shows a full-screen, focusable search popup over the fragment's view. An empty or
	 * whitespace-only entry only shows a toast and leaves the popup open; otherwise the trimmed
	 * text becomes orderID and a fetch starts with type unchanged, so the search runs inside the
	 * active filter.
	 */
	private void showSearchView(View v) {
		View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.sh3_cwgl_today_transaction_search_item, null, true);
		TextView cancel = (TextView) menuView.findViewById(R.id.today_transaction_search_item_cancel);
		final EditText editText = (EditText) menuView.findViewById(R.id.today_transaction_search_item_edit);
		ImageView search = (ImageView) menuView.findViewById(R.id.today_transaction_search_item_search);
		
		searchPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT,true);
		searchPopupWindow.setContentView(menuView);
		searchPopupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchPopupWindow.dismiss();
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (editText.getText().toString().trim().equals("")) {
					Toast.makeText(getActivity(), "请输入订单编号", Toast.LENGTH_SHORT).show();
				}else {
					orderID = editText.getText().toString().trim();
					backgroundInitData(getActivity()); // 异步获取数据
					searchPopupWindow.dismiss();
					editText.setText("");
				}
			}
		});
	}
	
	/**
	 * Drops a full-size popup below topLayout listing the filter rows; -1 is the value of
	 * LayoutParams.MATCH_PARENT, used for both width and height, and setFocusable lets the popup
	 * take key events such as back.
	 */
	private void showDownView(View v) {
		
		View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.sh3_cwgl_today_transaction_pop_item, null, true);
		ListView listView = (ListView) menuView.findViewById(R.id.today_transaction_pop_list);
		
		downPopupWindow = new PopupWindow(menuView, -1, -1);
		downPopupWindow.setContentView(menuView);
		downPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		downPopupWindow.setFocusable(true);
		downPopupWindow.showAsDropDown(topLayout);

		// Rebuilding the rows here resets every "selected" flag and re-marks the row at index, so
		// the highlight matches the last pick.
		setData();
		
		myPopListAdapter = new MyPopListAdapter(getActivity(), maplist);
		listView.setAdapter(myPopListAdapter);
		
		// Picking row p clears every flag, marks p, stores p in index and copies its code into
		// type; for p = 6 the fetch runs with type "6" and an emptied orderID.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int count = maplist.size();
				for (int i = 0; i < count; i++) {
					maplist.get(i).put("selected", "0");
				}
				
				maplist.get(position).put("selected", "1");
				index = position;
				// setList hands back the same list instance the adapter already holds;
				// notifyDataSetChanged is what redraws the new highlight.
				myPopListAdapter.setList(maplist);
				myPopListAdapter.notifyDataSetChanged();
				
				type = maplist.get(position).get("type");
				orderID = "";
				backgroundInitData(getActivity()); // 异步获取数据
				downPopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Fetches the list for the current filter. Any dialog still showing is dismissed first so
	 * repeated refreshes don't stack dialogs. The task receives the URL, orgId, type, orderID and
	 * userId in that order and reads them back as arg0[0] to arg0[4].
	 */
	private void backgroundInitData(Context context )
	{
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = ProgressDialog.show(getActivity(), "加载", "载入中");
		
		/** 创建AsyncTask对象，并执行 */
		/** xmAppSrv 方法 */
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
				{
					@Override
					protected String doInBackground(String... arg0) {
						
						/** 读取传入参数 */
						String URL = arg0[0];
						String orgID = arg0[1];
						String tranState = arg0[2];
						String orderId = arg0[3];
						String userID = arg0[4];
						
						Log.i("xmHengLian_Life", URL);
						
						/** 初始化输出值 */
						String result = null;

						/** 创建HttpPost对象request，以URL对其初始化 */
						try {
							HttpPost request = new HttpPost(URL);
							
							/** 放入webservice参数 */
							/** 有参数 */
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("orgId",orgID));  //机构编号
							params.add(new BasicNameValuePair("tranState",tranState));  //交易状态
							params.add(new BasicNameValuePair("orderId",orderId)); //订单号
							params.add(new BasicNameValuePair("userID",userID)); //用户id
							// The year field is always sent empty.
							params.add(new BasicNameValuePair("year", "")); //年份
							
							request.setEntity(new UrlEncodedFormEntity(params,
									HTTP.UTF_8));

							/** 创建HttpClient对象client */
							HttpClient client = new DefaultHttpClient();
							// Both the connect and read timeouts are 20000 ms, i.e. 20 seconds
							// each.
							client.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT,
									20000);
							client.getParams().setParameter(
									CoreConnectionPNames.SO_TIMEOUT, 20000);
							
							/** 执行并返回数据 */
							HttpResponse response = client.execute(request);

							// Any status other than 404 is parsed as XML, and only the first
							// <string> element's text is used. A reply without such an element
							// makes item(0) null, the next call throws, the catch logs it and
							// result stays null, which ends in the network toast.
							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {

								/** Dom方法解析返回值 */
								DocumentBuilderFactory dbf = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								Document doc = db.parse(response.getEntity()
										.getContent());

								NodeList nl = doc
										.getElementsByTagName("string");

								Node n = nl.item(0);
								result = n.getTextContent();
							}
							
						} catch (Exception ex) {
							
							Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
									+ ex.toString());
						}

						/** 返回HttpPost对象的内容 */
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						// If the fragment was detached while the request ran, nothing is updated,
						// since the adapter and toasts below need getActivity().
						if (getActivity() == null) {
							return;
						}
						
						super.onPostExecute(result);
						pd.cancel();
						
						// Starting a fresh list before parsing means a parse failure still shows
						// an empty or partly filled list rather than the previous results.
						transaction_items = new ArrayList<Transcation_item>();
						/** 判断网络交互错误(result为Response响应值) */
						if (result != null) {
							
							try {
								/** 使用Gson返回值解析json */
								Type type = new TypeToken<ArrayList<Transaction>>(){}.getType();
								// The anonymous TypeToken subclass keeps the generic
								// ArrayList<Transaction> type at runtime, so Gson builds
								// Transaction objects for each element.
								Gson gson = new Gson();
								transactions = gson.fromJson(result, type);
								
								if (transactions.size() > 0) {
									
									int size = transactions.size(); //获取数据的个数
									
									// Flattens groups into rows: only the first row of each group
									// gets show=true, and every row copies its group's groupType
									// and title. Groups A with two rows and B with one give [A0
									// shown, A1 hidden, B0 shown], so the adapter draws one header
									// per group.
									for (int i = 0; i < size; i++) { //循环遍历数据
										
										int size2 = transactions.get(i).getTable().size(); //获取小条目的个数
										
										for (int j = 0; j < size2; j++) { //循环遍历小条目的数据
											
											Transcation_item item = transactions.get(i).getTable().get(j);
											if (j == 0) {
												item.setShow(true);
											}else {
												item.setShow(false);
											}
											item.setGroupType(transactions.get(i).getGroupType());
											item.setTitle(transactions.get(i).getTitle());
											transaction_items.add(item);
										}
									}
								}
								
							} catch (Exception e) {
								
								Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误："
										+ e.toString());
							}
							
							// 获取adapter并设置adapter
							adapter = new CWGL_TodayTransaction_Adapter(getActivity(),transaction_items);
							
							// A new adapter is set on every non-null reply, and onRefreshComplete
							// ends the pull indicator; on the null path below only the toast
							// appears.
							listView.setAdapter(adapter);

							// 通知刷新完成
							listView.onRefreshComplete();

						} else {

							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();

						}
					}

				};
		// Arguments follow the arg0 order read in doInBackground; orgId is read from xmTools at
		// the time of each call.
		task.execute(
				"http://vip.service.example/AppSrv.asmx/GetTranstionScreen_New",
				xmTools.shardTools().getUser().getOrgId(), type ,orderID,userId);
	}
	
	/*****************************当前类 数据整理的 adapter********************************/
	public class CWGL_TodayTransaction_Adapter extends BaseAdapter {

		/**
		 * Holds the list passed to the constructor by reference, not a copy; the fragment builds a
		 * new adapter for each fetch.
		 */
		private List<Transcation_item> mList = new ArrayList<Transcation_item>();

		private Context mContext;

		public CWGL_TodayTransaction_Adapter(Context context) {

			mContext = context;
		}

		public CWGL_TodayTransaction_Adapter(Context context,
				List<Transcation_item> list) {

			mContext = context;
			mList = list;
		}

		public Context getContext() {
			return this.mContext;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call recomputes the header, group title, type text, time, amount, status and labels
		 * from its item; the revoke image's visibility is worked out step by step and read back
		 * later in the method.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_today_transaction_list_item, null);
			}
			
			LinearLayout topLayout = (LinearLayout) convertView.findViewById(R.id.cwgl_today_transaction_list_item_top);
			TextView title = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_title);
			TextView content = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_content);
			TextView leixing = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_leixing);
			TextView shijian = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_shijian);
			TextView jine = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_jine);
			TextView zhuangtai = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_zhuangtai);
			ImageView chexiao = (ImageView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_chexiao);
			TextView jifen = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_jifen);

			if (mList.get(position).isShow()) {
				topLayout.setVisibility(View.VISIBLE);
			}else {
				topLayout.setVisibility(View.GONE);
			}
			
			// flag is true only for rows whose groupType is exactly "今日累计交易"; it gates the revoke
			// image below.
			boolean flag = false;
			
			if (mList.get(position).getGroupType() != null && !"".equals(mList.get(position).getGroupType())) {
				title.setText(mList.get(position).getGroupType());
				
				if (mList.get(position).getGroupType().equals("今日累计交易")) {
					flag = true;
				}else {
					flag = false;
				}
				
			}else {
				title.setText("");
			}
			
			if (mList.get(position).getTitle() != null && !"".equals(mList.get(position).getTitle())) {
				content.setText(mList.get(position).getTitle());
			}else {
				content.setText("");
			}
			
			// Builds the type text from three parts: "T+0" when TDstate is non-empty and not "0",
			// then transType, then discountStyle in parentheses or "(无)" when empty. TDstate "2",
			// transType "A" and discountStyle "B" give "T+0A(B)"; TDstate "0", transType "A" and
			// no discount give "A(无)".
			String leixingString = "";
			
			if (mList.get(position).getTDstate() != null && !"".equals(mList.get(position).getTDstate())) {
				if (!mList.get(position).getTDstate().equals("0")) {
					leixingString = "T+0";
				}
			}
			if (mList.get(position).getTransType() != null && !"".equals(mList.get(position).getTransType())) {
				leixingString += mList.get(position).getTransType();
			}
			if (mList.get(position).getDiscountStyle() != null && !"".equals(mList.get(position).getDiscountStyle())) {
				leixingString += "(" + mList.get(position).getDiscountStyle() + ")";
			}else {
				leixingString += "(无)";
			}
			leixing.setText(leixingString);
			
			if (mList.get(position).getTranDate() != null && !"".equals(mList.get(position).getTranDate())) {
				shijian.setText(mList.get(position).getTranDate());
			}else {
				shijian.setText("");
			}
			
			if (mList.get(position).getRealamount() != null && !"".equals(mList.get(position).getRealamount())) {
				// The amount passes through Double, so "12.50" shows as "12.5元" and "100" as
				// "100.0元"; a non-numeric string throws NumberFormatException here.
				Double f = Double.valueOf(mList.get(position).getRealamount());
				jine.setText(f + "元");
			}else {
				jine.setText("");
			}
			
			// getIsScore() is called without a null check, so every row needs a non-null isScore.
			if (mList.get(position).getIsScore().equals("1")) {
				jifen.setVisibility(View.VISIBLE);
			}else {
				jifen.setVisibility(View.GONE);
			}
			
			if (mList.get(position).getTranState() != null && !"".equals(mList.get(position).getTranState())) {
				zhuangtai.setText("状态：" + mList.get(position).getTranState());
				// The revoke image is revealed only for rows in the "今日累计交易" group whose state
				// text contains 成功.
				if (mList.get(position).getTranState().contains("成功") && flag) {
					chexiao.setVisibility(View.VISIBLE);
				}else {
					chexiao.setVisibility(View.GONE);
				}
				
				// States containing 新下单, 交易中 or 撤销中 use cwgl_today_e_color; all others use
				// cwgl_today_n_color, as does the missing-state placeholder.
				if (mList.get(position).getTranState().contains("新下单") || mList.get(position).getTranState().contains("交易中")
						|| mList.get(position).getTranState().contains("撤销中")) {
					zhuangtai.setTextColor(getResources().getColor(R.color.cwgl_today_e_color));
				}else {
					zhuangtai.setTextColor(getResources().getColor(R.color.cwgl_today_n_color));
				}
			}else {
				zhuangtai.setText("状态：" + " -");
				zhuangtai.setTextColor(getResources().getColor(R.color.cwgl_today_n_color));
			}
			
			// Repeats the group check so that rows of any other group end with the revoke image
			// hidden.
			if (mList.get(position).getGroupType() != null && !"".equals(mList.get(position).getGroupType())) {
				title.setText(mList.get(position).getGroupType());
				
				if (!mList.get(position).getGroupType().equals("今日累计交易")) {
					chexiao.setVisibility(View.GONE);
				}
				
			}else {
				title.setText("");
			}
			
			// Rows with no state show the "状态： -" placeholder and never get the revoke image.
			if (zhuangtai.getText().toString().trim().equals("状态：" + " -")) {
				chexiao.setVisibility(View.GONE);
			}
			
			// T+0 labels apply only when the signed-in user's isTD is "1"; the row's isTD then
			// picks the label. "0" keeps the score label rule, "1" shows "支持T+0" only if the
			// revoke image is still visible at this point, and "2", "3" and "4" each show their
			// label and hide the image. Row isTD must be non-null here.
			if (xmTools.shardTools().getUser().getIsTD().equals("1")) {
				if (mList.get(position).getIsTD().equals("0")) {
					if (mList.get(position).getIsScore().equals("1")) {
						jifen.setVisibility(View.VISIBLE);
					}else {
						jifen.setVisibility(View.GONE);
					}
				}else if (mList.get(position).getIsTD().equals("1")) {
					if (chexiao.getVisibility() == View.VISIBLE) {
						jifen.setText("支持T+0");
						jifen.setVisibility(View.VISIBLE);
					}
				}else if (mList.get(position).getIsTD().equals("2")) {
					jifen.setText("T+0处理中");
					jifen.setVisibility(View.VISIBLE);
					chexiao.setVisibility(View.GONE);
				}else if (mList.get(position).getIsTD().equals("3")) {
					jifen.setText("T+0完成");
					jifen.setVisibility(View.VISIBLE);
					chexiao.setVisibility(View.GONE);
				}else if (mList.get(position).getIsTD().equals("4")) {
					jifen.setText("T+0未通过");
					jifen.setVisibility(View.VISIBLE);
					chexiao.setVisibility(View.GONE);
				}
			}
			
			
			// Because the image's visibility is read above before this line hides it, the earlier
			// checks still decide whether the "支持T+0" label appears.
			chexiao.setVisibility(View.GONE);//撤销按钮始终隐藏
			// The confirm dialog cannot be cancelled by back or outside touch; confirming copies
			// this row's two order numbers into the fragment fields, which revocatonOrder and
			// VoidOrderResultListener later read, and then starts the revoke.
			chexiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity())
							.setCancelable(false)
							.setTitle("刷卡提示")
							.setMessage("您确定要撤销该交易吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1)
										{
											serviceOrderId = mList.get(position).getOrderId();
											ylorderId = mList.get(position).getBankOrderId();
											requestTransationRevocationModfiy(serviceOrderId);
											
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1)
										{

										}
									}).create();
					alertDialog.show();
				}
			});

			return convertView;
		}
	}
	
	/**************************************Pop布局中的List的适配**********************************************/
	class MyPopListAdapter extends BaseAdapter {

		/**
		 * Rows whose "selected" value is "1" get the highlight background, the line and the tick
		 * image. Every map must carry a "selected" key, which setData always provides.
		 */
		private ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();

		private Context mContext;

		public MyPopListAdapter(Context context) {

			mContext = context;
		}

		public MyPopListAdapter(Context context,
				ArrayList<Map<String, String>> list) {

			mContext = context;
			mList = list;
		}

		/**
		 * Replaces the list reference only; callers still need notifyDataSetChanged to redraw.
		 */
		public void setList(ArrayList<Map<String, String>> list) {
			mList = list;
		}

		public Context getContext() {
			return this.mContext;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_today_transaction_pop_list_item, null);
			}
			
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.today_transcation_pop_item_layout);
			TextView title = (TextView) convertView.findViewById(R.id.today_transcation_pop_item_txt);
			ImageView line = (ImageView) convertView.findViewById(R.id.today_transcation_pop_item_image);
			ImageView selected = (ImageView) convertView.findViewById(R.id.today_transcation_pop_item_selected);
			
			if (mList.get(position).get("selected").equals("1")) {
				layout.setBackgroundColor(getResources().getColor(R.color.cwgl_pop_list_bg_color));
				line.setVisibility(View.VISIBLE);
				selected.setVisibility(View.VISIBLE);
			}else {
				layout.setBackgroundColor(getResources().getColor(R.color.yxgl_background_color));
				line.setVisibility(View.INVISIBLE);
				selected.setVisibility(View.GONE);
			}
			
			title.setText(mList.get(position).get("txt"));
			
			return convertView;
		}
	}
	/******************************以下为向第三方发送撤销业务请求************************************/
	
	//下次查询金融机构的时候，进行的订单集合的遍历请求订单号
	private void requestBankOrderIdState() {
		
		//遍历搜集的订单
		queryOrder(oroderList.get(0));
		
	}
	
	//下次查询金融机构的时候，进行的订单集合的遍历请求订单号
	private void requestBankOrderIdStateByRevoke() {
		// Queries the card reader for the head of revokeList; the list must be non-empty or get(0)
		// throws IndexOutOfBoundsException.
		queryOrder(revokeList.get(0));
	}
	
	/********************************金融机构撤销接口******************************************/

	//提交撤销中状态
	private void requestTransationRevocationModfiy(final String orderId) {
		
		// Marks the order as being revoked by posting tranState "5", the 撤销中 code in setData. A
		// JSON reply with code "1" starts the card-reader cancel and sets revokeState; any other
		// code shows the reply's msgbox text, and a null or unparsable reply shows the network
		// toast. pd is replaced without dismissing a dialog that may still be showing.
		pd = ProgressDialog.show(getActivity(), "加载", "撤销中");
		
		/** 创建AsyncTask对象，并执行 */
		/** xmAppSrv 方法 */
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
				{
					@Override
					protected String doInBackground(String... arg0) {
						
						/** 读取传入参数 */
						String URL = arg0[0];
						String orderId = arg0[1];
						String stateid = arg0[2];
					
						
						System.out.println("backgroundTransationSubmit 执行了");

						/** 初始化输出值 */
						String result = null;

						/** 创建HttpPost对象request，以URL对其初始化 */
						try {
							HttpPost request = new HttpPost(URL);
							
							/** 放入webservice参数 */
							/** 有参数 */
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("orderId",orderId));  //订单编号
							params.add(new BasicNameValuePair("tranState",stateid));  //交易状态
							
							request.setEntity(new UrlEncodedFormEntity(params,
									HTTP.UTF_8));

							/** 创建HttpClient对象client */
							HttpClient client = new DefaultHttpClient();
							client.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT,
									20000);
							client.getParams().setParameter(
									CoreConnectionPNames.SO_TIMEOUT, 20000);
							
							/** 执行并返回数据 */
							HttpResponse response = client.execute(request);

							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {

								/** Dom方法解析返回值 */
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								Document doc = db.parse(response.getEntity().getContent());
								NodeList nl = doc.getElementsByTagName("string");

								Node n = nl.item(0);
								result = n.getTextContent();
							}
							
							
							
						} catch (Exception ex) {
							
							Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
									+ ex.toString());
						}

						/** 返回HttpPost对象的内容 */
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if (getActivity() == null) {
							return;
						}
						
						super.onPostExecute(result);
						pd.cancel();
						
						/** 判断网络交互错误(result为Response响应值) */
						if (result != null) {
						
							try {
								
								// The reply must be a JSON object with a "code" key; getString
								// throws JSONException when it is missing, which lands in the
								// catch below.
								JSONObject obj = new JSONObject(result);
								if (obj.getString("code").equals("1")) {
									Toast.makeText(getActivity(), "进入撤销中状态", Toast.LENGTH_SHORT).show();
									revocatonOrder(orderId);
									revokeState = true;
								} else {
									
									Toast.makeText(getActivity(), obj.getString("msgbox"), Toast.LENGTH_SHORT).show();
									
								}
								
								
							} catch (Exception e) {
								Toast.makeText(getActivity(), "您的网络不稳定，请稍候再试！", Toast.LENGTH_SHORT).show();
							}
						
						}else {
							
							Toast.makeText(getActivity(), "您的网络不稳定，请稍候再试！", Toast.LENGTH_SHORT).show();
						}
						
					}

				};
		
		/**
		 功能：回调刷新界面数据
		 参数：提交方式
		 参数：提交订单
		 参数：提交状态5（撤销中）
		 */
		task.execute("http://vip.service.example/AppSrv.asmx/orderPayment_2",
				orderId,"5");
		
	}

	//调取刷卡器的撤销订单的方法
	public void revocatonOrder(String orderId) {
		
		// Builds the cancel request from merchant and terminal ids and the environment flag,
		// sending ylorderId as the order to cancel; the orderId parameter is used only to report
		// state "1" when the service is not bound. When bound, the outcome arrives later in
		// VoidOrderResultListener. A RemoteException is only printed, and no state is posted
		// afterwards.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.merchant_id);
		bundle.putString("billsTID", xmTools.terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", ylorderId); // 撤销订单
		bundle.putString("salesSlipType", "0");
		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getActivity().getApplicationContext());
				PaymentOrderResult(orderId, "1");// 刷卡器未连接，撤销未发出，流水恢复为支付成功
			} else {
				ServiceManager.getInstance().mUmsMposService.cancelTransaction(bundle, new VoidOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	//处理刷卡器点击撤销或查询之后的返回类
	class VoidOrderResultListener extends IUmsMposResultListener.Stub {
		/**
		 * The service calls back on a binder thread, so all handling, including dialogs and
		 * toasts, is moved to the UI thread. A cancelStatus of "success" posts "4" for
		 * serviceOrderId, and PaymentOrderResult then refreshes the list. Otherwise the order is
		 * posted as "6" when resultInfo equals the fixed 已冲正 message, or "1" for any other
		 * failure, and a dialog shows resultInfo with an OK that refetches. resultInfo must be
		 * non-null on that path.
		 */
		@Override
		public void umsServiceResult(final Bundle bundle) throws RemoteException {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String rs = Common.printBundle(bundle);
					System.out.println(rs);
					String resultStatus = bundle.getString("resultStatus");
					String resultInfo = bundle.getString("resultInfo");
					String voidStatus = bundle.getString("cancelStatus");
					String printStatus = bundle.getString("printStatus");
					
					if ("success".equals(voidStatus)) {
						
						PaymentOrderResult(serviceOrderId, "4");
						
						
					}else {
						if (resultInfo.equals("该笔订单已冲正，不能再进行撤销操作")) {
							PaymentOrderResult(serviceOrderId, "6");
						}else {
							PaymentOrderResult(serviceOrderId, "1");
						}
						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity())
								.setCancelable(false)
								.setTitle("刷卡提示")
								.setMessage(resultInfo)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1)
											{
												backgroundInitData(getActivity()); // 异步获取数据
												
											}
										}).create();
						alertDialog.show();
					}
				}
			});
		}
	}
	
	//处理刷卡器点击查询之后的返回类
	class QueryOrderResultListener extends IUmsMposResultListener.Stub {
		/**
		 * Reports the card reader's view of an order to the server, using the orderId from the
		 * callback bundle. The first matching test wins, and each test accepts either orderState
		 * or payState: orderState "3" with payState "1" posts "1", because the first branch
		 * matches on payState. Codes "1", "2", "4" and "6" are posted unchanged, "0" is posted as
		 * "2", and "3" and "5" post nothing. Any other resultStatus only shows resultInfo in a
		 * long toast.
		 */
		@Override
		public void umsServiceResult(final Bundle bundle) throws RemoteException {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String rs = Common.printBundle(bundle);
					System.out.println(rs);
					String resultStatus = bundle.getString("resultStatus");
					
					
					if ("success".equals(resultStatus)) {
						String orderId = bundle.getString("orderId"); // 订单号
						String orderState = bundle.getString("orderState"); // 当前订单状态
						String payState = bundle.getString("payState"); // 当前支付结果
						
						if ((orderState != null && orderState.equals("1")) || (payState != null && payState.equals("1"))) {
							PaymentOrderResult(orderId ,"1");
							
						}else if ((orderState != null && orderState.equals("2")) || (payState != null && payState.equals("2"))) {
							PaymentOrderResult(orderId ,"2");
							
						}else if ((orderState != null && orderState.equals("3")) || payState != null && payState.equals("3")) {
							// 状态3不提交
							
						}else if ((orderState != null && orderState.equals("4")) || (payState != null && payState.equals("4"))) {
							PaymentOrderResult(orderId ,"4");
							
						}else if ((orderState != null && orderState.equals("5")) || (payState != null && payState.equals("5"))) {
							// 状态5不提交
							
						}else if ((orderState != null && orderState.equals("6")) || (payState != null && payState.equals("6"))) {
							
							PaymentOrderResult(orderId ,"6");
							
						}else if ((orderState != null && orderState.equals("0")) || (payState != null && payState.equals("0"))) {
							
							PaymentOrderResult(orderId ,"2");
						}
						
						
						
					}else {
						String resultInfo = bundle.getString("resultInfo");
						Toast.makeText(getActivity(), resultInfo, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Posts an order's new state to the same endpoint as the revoking step, then consumes one
	 * queued order: the head of oroderList if it has any, otherwise the head of revokeList. On
	 * code "1" every branch also refetches the list. On any other code, a parse error or a null
	 * reply it only removes the head, and the "异常处理失败" toast appears only when code is not "1" and
	 * both queues are empty.
	 */
	private void PaymentOrderResult(final String orderId, final String stateid)	{
		
		pd = ProgressDialog.show(getActivity(), "加载", "处理中");
		/** 创建AsyncTask对象，并执行 */
		/** xmAppSrv 方法 */
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
				{
					@Override
					protected String doInBackground(String... arg0) {
						
						/** 读取传入参数 */
						String URL = arg0[0];
						String orderId = arg0[1];
						String stateid = arg0[2];
						
						Log.i("xmHengLian_Life", URL);
						
						/** 初始化输出值 */
						String result = null;

						/** 创建HttpPost对象request，以URL对其初始化 */
						try {
							HttpPost request = new HttpPost(URL);
							
							/** 放入webservice参数 */
							/** 有参数 */
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("orderId",orderId));  //订单编号
							params.add(new BasicNameValuePair("tranState",stateid));  //订单状态
							
							request.setEntity(new UrlEncodedFormEntity(params,
									HTTP.UTF_8));

							/** 创建HttpClient对象client */
							HttpClient client = new DefaultHttpClient();
							client.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT,
									20000);
							client.getParams().setParameter(
									CoreConnectionPNames.SO_TIMEOUT, 20000);
							
							/** 执行并返回数据 */
							HttpResponse response = client.execute(request);

							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {

								/** Dom方法解析返回值 */
								DocumentBuilderFactory dbf = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								Document doc = db.parse(response.getEntity()
										.getContent());

								NodeList nl = doc
										.getElementsByTagName("string");

								Node n = nl.item(0);
								result = n.getTextContent();
							}
							
						} catch (Exception ex) {
							
							Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
									+ ex.toString());
						}

						/** 返回HttpPost对象的内容 */
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if (getActivity() == null) {
							return;
						}
						
						super.onPostExecute(result);
						pd.cancel();
						
						/** 判断网络交互错误(result为Response响应值) */
						if (result != null) {
							
							try {
								JSONObject obj = new JSONObject(result);
								if (obj.getString("code").equals("1")) {
									
									if (oroderList.size() > 0) {
										oroderList.remove(0);
										backgroundInitData(getActivity()); // 异步获取数据
									}else if (revokeList.size() > 0) {
										revokeList.remove(0);
										backgroundInitData(getActivity()); // 异步获取数据
									}else {
										backgroundInitData(getActivity()); // 异步获取数据
									}
									
									
								}else {
									
									if (oroderList.size() > 0) {
										oroderList.remove(0);
									}else if (revokeList.size() > 0) {
										revokeList.remove(0);
									}else {
										Toast.makeText(getActivity(), "异常处理失败", Toast.LENGTH_SHORT).show();
									}
									
								}
								
							} catch (Exception e) {
								if (oroderList.size() > 0) {
									oroderList.remove(0);
								}else if (revokeList.size() > 0) {
									revokeList.remove(0);
								}
							}
						}else {
							
							if (oroderList.size() > 0) {
								oroderList.remove(0);
							}else if (revokeList.size() > 0) {
								revokeList.remove(0);
							}
						}
						
					}

				};
		
		/**
		 功能：回调刷新界面数据
		 参数：提交方式
		 参数：提交订单
		 参数：提交状态
		 */
		task.execute("http://vip.service.example/AppSrv.asmx/orderPayment_2",
				orderId,stateid);
	}
	
	
	
	/********************************撤销金融机构订单接口操作*******************************************/
	private void requestTransationRevokeModfiy(final String orderId,final String stateid) {
		
		// Posts an order and state to a separate endpoint; here the reply text itself is compared
		// with "1", and any other value shows the failure toast. A null reply makes equals throw,
		// which the empty catch swallows, so no toast appears then.
		pd = ProgressDialog.show(getActivity(), "加载", "撤销中");
		
		/** 创建AsyncTask对象，并执行 */
		/** xmAppSrv 方法 */
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
				{
					@Override
					protected String doInBackground(String... arg0) {
						
						/** 读取传入参数 */
						String URL = arg0[0];
						String orderId = arg0[1];
						String stateid = arg0[2];
						
						
						System.out.println("backgroundTransationSubmit 执行了");

						/** 初始化输出值 */
						String result = null;

						/** 创建HttpPost对象request，以URL对其初始化 */
						try {
							HttpPost request = new HttpPost(URL);
							
							/** 放入webservice参数 */
							/** 有参数 */
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("orderId",orderId));  //订单编号
							params.add(new BasicNameValuePair("tranState",stateid));  //交易状态
							
							request.setEntity(new UrlEncodedFormEntity(params,
									HTTP.UTF_8));
							
							/** 创建HttpClient对象client */
							HttpClient client = new DefaultHttpClient();
							client.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT,
									20000);
							client.getParams().setParameter(
									CoreConnectionPNames.SO_TIMEOUT, 20000);
							
							/** 执行并返回数据 */
							HttpResponse response = client.execute(request);
							
							if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
								
								/** Dom方法解析返回值 */
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								DocumentBuilder db = dbf.newDocumentBuilder();
								Document doc = db.parse(response.getEntity().getContent());
								NodeList nl = doc.getElementsByTagName("string");
								
								Node n = nl.item(0);
								result = n.getTextContent();
							}
							
							
							
						} catch (Exception ex) {
							
							Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
									+ ex.toString());
						}
						
						/** 返回HttpPost对象的内容 */
						return result;
					}
					
					@Override
					protected void onPostExecute(String result) {
						if (getActivity() == null) {
							return;
						}
						
						super.onPostExecute(result);
						pd.cancel();
						try {
							System.out.println("backgroundTransationSubmit 回调执行了");
							if (!result.equals("1")) {
								
								Toast.makeText(getActivity(), "异常处理失败", Toast.LENGTH_SHORT).show();
								
							}
						} catch (Exception e) {
						}
						
						
					}
					
				};
				
		task.execute("http://vip.service.example/AppSrv.asmx/TransationSubmit_liu",
				orderId,stateid);
		
	}
	
	//查询
	public void queryOrder(String serviceOrderId) {
		
		// Asks the card reader for an order's state, with QueryOrderResultListener receiving the
		// answer. If the service is not bound yet, this only starts binding and returns without
		// querying, so the caller has to ask again later. The parameter shadows the serviceOrderId
		// field.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.merchant_id);
		bundle.putString("billsTID", xmTools.terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", serviceOrderId);
		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getActivity().getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(bundle, new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Watches ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, whose "reason" extra names what closed the
	 * dialogs; only the "homekey" reason is acted on.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";
		
		/**
		 * Listens for the home key event
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				
				String reason = intent.getStringExtra(SYSTEM_REASON);
				
				if (reason != null) {
					
					if (reason.equals(SYSTEM_HOME_KEY)) {
						
						Log.e("homekey", "home键被点击");
						
						Toast.makeText(getActivity(), "Home键被点击", Toast.LENGTH_SHORT)
						.show();
						
						// The receiver unregisters itself and clears the field, so onDestroy skips
						// a second unregister, then writes HLYhomekey2 = true to the
						// "xmHengLian_Life" preferences with a synchronous commit.
						getActivity().unregisterReceiver(receiver);
						receiver = null;
						
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putBoolean("HLYhomekey2", true);
						editor.commit();
						
						
					}
				}
			}
		}
	}
}
