/*
 * Shows a cashier's transaction list from a web service, lets the user filter it by state or
 * search by order number, and opens a detail screen for a tapped row. backgroundInitData posts the
 * org, state filter, order ID and user ID, reads the JSON text inside the XML reply, flattens the
 * grouped rows into transaction_items and recomputes the totals. A revoke starts from a row's
 * icon: the server is first set to state 5, then the card-reader service is asked to cancel, and
 * VoidOrderResultListener writes the final state through PaymentOrderResult, which reloads the
 * list. A Home-key receiver sets a shared-preference flag that onRestart reads to send a pending
 * cancel again.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.melnoro.entity.Transaction;
import com.melnoro.entity.TransactionCellData;
import com.melnoro.entity.Transcation_item;
import com.melnoro.itools.CustomListView;
import com.melnoro.itools.CustomListView.OnRefreshListener;
import com.melnoro.itools.ExitApp;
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
import org.w3c.dom.Element;

public class SH_TodayTransaction extends HLYActivity{
	
	private List<TransactionCellData> mList=new ArrayList<TransactionCellData>();
	private CustomListView listView;
	private CWGL_TodayTransaction_Adapter adapter;
	private RelativeLayout topLayout;
	private LinearLayout downLayout;
	private ImageView searchImageView;
	private PopupWindow downPopupWindow;
	private MyPopListAdapter myPopListAdapter;
	private PopupWindow searchPopupWindow;
	private HomeKeyEventBroadCastReceiver receiver;
	
	/**
	 * Pending order IDs, handled one at a time from the front: queryOrder is given index 0, and
	 * PaymentOrderResult's callback removes index 0 from oroderList, or from revokeList only when
	 * oroderList is empty.
	 */
	private List<String> oroderList = new ArrayList<String>();
	private List<String> revokeList = new ArrayList<String>();
	/**
	 * Set to true once the server accepts state 5 for a revoke, and cleared when the reader
	 * answers or cannot be reached; onRestart uses it with the HLYhomekey2 flag to send the cancel
	 * again.
	 */
	private boolean revokeState = false;
	/**
	 * Both are set from the row whose revoke was confirmed: serviceOrderId is the server order ID
	 * used for state write-backs, and ylorderId is the bank order ID given to the reader's cancel
	 * call.
	 */
	String serviceOrderId;
	String ylorderId;
	/**
	 * Shared by every load and write-back; each call to ProgressDialog.show replaces it.
	 */
	private ProgressDialog pd;
	
	/**
	 * transactions holds the groups from the last parsed reply; transaction_items holds their rows
	 * flattened in display order, the same list the adapter shows and the item click reads.
	 */
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	private ArrayList<Transcation_item> transaction_items = new ArrayList<Transcation_item>();
	
	TextView allCount_tv;
	TextView allAmount_tv;
	/**
	 * Recomputed from zero on every load; allCount counts all rows, allAmount only paid rows.
	 */
	int allCount;
	double allAmount;
	
	/**
	 * Filter parameters sent with each load: type is the tranState of the chosen menu entry, where
	 * "" is the All entry, and orderID is set by a search and cleared when a state filter is
	 * chosen.
	 */
	private String orderID = "";
	private String type = "";
	private String userId = "";
	
	/**
	 * "1" marks a manager entry; it picks the back-navigation type and turns on the T+0 labels in
	 * the list rows.
	 */
	private String bossStr = "0";
	
	/**
	 * Menu entries rebuilt on each opening; index keeps the selected position so setData can mark
	 * it again.
	 */
	private ArrayList<Map<String, String>> maplist = new ArrayList<Map<String,String>>();
	private int index = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// A window feature must be requested before setContentView, so this line has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh3_cwgl_today_transaction);
		// The caller's "type" extra replaces the default "0"; without extras the screen acts as a
		// non-manager entry.
		if (getIntent().getExtras()!=null) {
			bossStr = getIntent().getExtras().getString("type");
		}
		// Sent as userID on every load together with the cashier's org ID.
		userId = xmTools.shardTools().getCashier().getUserId();
		topLayout = (RelativeLayout)findViewById(R.id.top);
		downLayout = (LinearLayout)findViewById(R.id.top_layout);
		searchImageView = (ImageView)findViewById(R.id.top_search);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("交易记录");
		
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		// Looks up the same button as Back, so the listener goes on the visible back button.
		Button Back1 = (Button)findViewById(R.id.btn_back);
		Back1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// CLEAR_TOP goes back to an existing main activity instead of stacking a new one;
				// index 0 and a type of 1 or 0 tell it which page to select.
				Intent cIntent = new Intent(SH_TodayTransaction.this,SH_MainFragmentActivity.class);
				cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				/*选中框架分类*/
				Bundle cBundle = new Bundle();
				cBundle.putInt("index", 0);
				//当进来的为店长账号的时候 回退到相同的主页面
				if (bossStr.equals("1")) {
					cBundle.putInt("type", 1);
				}else{
					cBundle.putInt("type", 0);
				}
				
				cIntent.putExtras(cBundle);
				SH_TodayTransaction.this.startActivity(cIntent);
				finish();  
			}
		});
		listView = (CustomListView)findViewById(R.id.mylist);
		//初始化自定义滚动ListView
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);
		/*补充的ListView填充数据的方法*/
		listView.postDelayed(new Runnable() {
			public void run() 
			{
				backgroundInitData(SH_TodayTransaction.this);
			}
		}, 0);
		//.................................获取到view...............................................
		
		allCount_tv = (TextView)findViewById(R.id.cwgl_today_transaction_allCount);
		allAmount_tv = (TextView)findViewById(R.id.cwgl_today_transaction_allAmount);
		//.................................获取广播  监控按钮.............................................
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			// 注册广播接收者
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		//.................................其他初始化操作.................................................
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 maps the list position to transaction_items, so list position 1
				// opens item 0; every field the detail screen shows is passed as a string extra.
				Intent intent=new Intent();
				intent.setClass(SH_TodayTransaction.this, SH_TodayTransactionDetail.class);
				Bundle bundle=new Bundle();
				bundle.putString("index", "0");
				bundle.putString("money", transaction_items.get(position-1).getAmount());
				bundle.putString("ordid", transaction_items.get(position-1).getBankOrderId());
				bundle.putString("orderid", transaction_items.get(position-1).getOrderId());
				bundle.putString("type", transaction_items.get(position-1).getTransType());
				bundle.putString("state", transaction_items.get(position-1).getTranState());
				bundle.putString("fangshi", transaction_items.get(position-1).getDiscountStyle());
				bundle.putString("shijian", transaction_items.get(position-1).getTranDate());
				bundle.putString("isscore", transaction_items.get(position-1).getIsScore());
				bundle.putString("ptscore", transaction_items.get(position-1).getDeductScore());
				bundle.putString("remoney", transaction_items.get(position-1).getRealamount());
				bundle.putString("score", transaction_items.get(position-1).getUseScore());
				bundle.putString("code", transaction_items.get(position-1).getVerfyCode());
				bundle.putString("remark", transaction_items.get(position-1).getErrorMessage());
				bundle.putString("bankcard", transaction_items.get(position-1).getBankCard());
				bundle.putString("isTD", transaction_items.get(position-1).getIsTD());
				bundle.putString("picPath", transaction_items.get(position-1).getPicPath());
				bundle.putString("TDremark", transaction_items.get(position-1).getTDRemark());
				intent.putExtras(bundle);
		         // Request code 0 lets onActivityResult tell this screen's detail result apart.
		         startActivityForResult(intent, 0);
			}
		});
		
		listView.setOnRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
				backgroundInitData(SH_TodayTransaction.this);
			}
		});
		
		searchImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchView(v);
			}
		});
		downLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any open menu is closed and dropped first, so only one menu window exists at a
				// time.
				if (downPopupWindow!=null) {
					downPopupWindow.dismiss();
					downPopupWindow = null;
				}
				showDownView(v);
			}
		});
	    
	}
	
	/**
	 * The "type" values are the tranState codes sent to the server and do not follow list order:
	 * position 4 sends "5" and position 5 sends "4". Marking maplist.get(index) at the end keeps
	 * the last choice highlighted after a rebuild, e.g. after choosing position 4 the next opening
	 * shows that entry as selected.
	 */
	private void setData() {
		maplist = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("txt", "全部");
		map.put("type", "");
		map.put("selected", "0");
		maplist.add(map);
		
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("txt", "支付成功");
		map1.put("type", "1");
		map1.put("selected", "0");
		maplist.add(map1);
		
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("txt", "支付失败");
		map2.put("type", "2");
		map2.put("selected", "0");
		maplist.add(map2);
		
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("txt", "支付中");
		map5.put("type", "3");
		map5.put("selected", "0");
		maplist.add(map5);
		
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("txt", "撤销中");
		map3.put("type", "5");
		map3.put("selected", "0");
		maplist.add(map3);
		
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("txt", "撤销成功");
		map6.put("type", "4");
		map6.put("selected", "0");
		maplist.add(map6);
		
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("txt", "交易冲正");
		map4.put("type", "6");
		map4.put("selected", "0");
		maplist.add(map4);
		
		maplist.get(index).put("selected", "1");
	}
	
	/**
	 * Opens a full-screen, focusable popup holding the order-number box.
	 */
	private void showSearchView(View v){
		View menuView = LayoutInflater.from(this).inflate(R.layout.sh3_cwgl_today_transaction_search_item, null, true);
		TextView cancel = (TextView)menuView.findViewById(R.id.today_transaction_search_item_cancel);
		final EditText editText = (EditText)menuView.findViewById(R.id.today_transaction_search_item_edit);
		ImageView search = (ImageView)menuView.findViewById(R.id.today_transaction_search_item_search);
		searchPopupWindow = new PopupWindow(menuView,LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
		searchPopupWindow.setContentView(menuView);
		searchPopupWindow.showAtLocation(v,
						Gravity.NO_GRAVITY, 0, 0);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchPopupWindow.dismiss();
			}
		});
		
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or all-space input only shows a toast; otherwise the trimmed number is
				// searched together with the current state filter, because type is not reset here.
				if (editText.getText().toString().trim().equals("")) {
					Toast.makeText(SH_TodayTransaction.this, "请输入订单编号", Toast.LENGTH_SHORT).show();
				}else {
					orderID = editText.getText().toString().trim();
					backgroundInitData(SH_TodayTransaction.this);
					searchPopupWindow.dismiss();
					// The box is cleared after the search, so a later opening of the same popup
					// starts empty.
					editText.setText("");
				}
			}
		});
	}
	
	/**
	 * The menu drops below the top bar and lists the state filters built by setData.
	 */
	private void showDownView(View v){
		View menuView = LayoutInflater.from(this).inflate(R.layout.sh3_cwgl_today_transaction_pop_item, null, true);
		ListView listView = (ListView)menuView.findViewById(R.id.today_transaction_pop_list);
		downPopupWindow = new PopupWindow(menuView,LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
		downPopupWindow.setContentView(menuView);
		// A transparent background together with focusable lets a touch outside or the Back key
		// dismiss the popup.
		downPopupWindow.setBackgroundDrawable(new ColorDrawable(0));  
		downPopupWindow.setFocusable(true);
		downPopupWindow.showAsDropDown(topLayout);
		
		setData();
		myPopListAdapter = new MyPopListAdapter(this, maplist);
		listView.setAdapter(myPopListAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every selected flag before marking the tapped entry, so exactly one entry
				// is highlighted.
				int n = maplist.size();
				for (int i = 0; i < n; i++) {
					maplist.get(i).put("selected", "0");
				}
				maplist.get(position).put("selected", "1");
				index = position;
				myPopListAdapter.setList(maplist);
				myPopListAdapter.notifyDataSetChanged();
				type = maplist.get(position).get("type");
				// Clearing orderID stops an earlier search from narrowing the new state filter.
				orderID = "";
				backgroundInitData(SH_TodayTransaction.this);
				downPopupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the detail screen returns result code 1 for request 0; other results
		// keep the current list.
		if (requestCode==0&&resultCode==1) {
			backgroundInitData(SH_TodayTransaction.this);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The Home-key handler unregisters itself and nulls receiver, so it is registered again on
		// return.
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			// 注册广播接收者
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		
		// When a revoke was waiting and Home was pressed, the cancel for serviceOrderId is sent
		// again and the flag is reset to false, so it fires once per Home press.
		if (revokeState) {
			SharedPreferences sharedPre = getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
			Boolean HLYhomekey = sharedPre.getBoolean("HLYhomekey2", false);

			if (HLYhomekey) {
				revocatonOrder(serviceOrderId);
				SharedPreferences sharedPreference = getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
				Editor edit_state = sharedPreference.edit();
				edit_state.putBoolean("HLYhomekey2", false);
				edit_state.commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering only when receiver is non-null avoids a second unregister after the
		// Home-key handler already did it.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
	private void backgroundInitData(Context context)
	{
		// Failure to show the dialog is ignored and the load still runs.
		try {
			pd = ProgressDialog.show(this, "加载", "载入中");
		} catch (Exception e) {
		}
		// Captured in a local so this task closes its own dialog even if a later call replaces pd.
		final ProgressDialog progress = pd;
		AsyncTask<String, Void, String> asyncTask=new AsyncTask<String, Void, String>(){

			
			@Override
			protected String doInBackground(String... params) {
				String ret=null;
				// Parameter order is URL, orgId, tranState filter, orderId, userID; year is always
				// sent empty.
				String key = params[0];
				String key1 = params[1];
				String key2 = params[2];
				String key3 = params[3];
				String key4 = params[4];
				String URL =key;
				Log.i("xmHengLian_Life", URL);
				try {
					HttpPost request=new HttpPost(URL);

					List<NameValuePair>params1=new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("orgId",key1));
					params1.add(new BasicNameValuePair("tranState", key2));
					params1.add(new BasicNameValuePair("orderId", key3));
					params1.add(new BasicNameValuePair("userID", key4));
					params1.add(new BasicNameValuePair("year", ""));
					request.setEntity(new UrlEncodedFormEntity(params1,HTTP.UTF_8));
					HttpClient httpClient=new DefaultHttpClient();
					// Both connect and read time out after 20000 ms, 20 seconds.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse=httpClient.execute(request);
					// Any status except 404 is parsed; the payload is the text of the first
					// <string> element, and a reply without one fails in the catch and returns
					// null.
					if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND)
					{
						DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
						DocumentBuilder builder=factory.newDocumentBuilder();
						//解析返回的xml
						Document document=builder.parse(httpResponse.getEntity().getContent());
						Element elementString=(Element)document.getElementsByTagName("string").item(0);
						ret=elementString.getTextContent();
					}
				} catch (Exception e) {
					// Every failure returns null, which onPostExecute reports as a network error.
					ret=null;
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return ret;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					progress.cancel();
				} catch (Exception e) {
					
				}
				// Totals are reset before parsing, so a null or failed reply shows zero counts
				// instead of stale ones.
				transaction_items = new ArrayList<Transcation_item>();
				allCount = 0;
				allAmount = 0;
				if(result!=null)
				{
					try {
						// The payload is a JSON array of groups, each with a table of rows, a
						// group type and a title.
						Type key = new  TypeToken<ArrayList<Transaction>> (){}.getType();
						Gson gson = new Gson();
						transactions= gson.fromJson(result,key);
						if (transactions.size()>0) {
							int n = transactions.size();
							for (int i = 0; i < n; i++) {
								
								int m = transactions.get(i).getTable().size();
								for (int j = 0; j < m; j++) {
									Transcation_item t = transactions.get(i).getTable().get(j);
									// Only the first row of each group shows the group header, and
									// every row gets its group's type and title. Example: groups
									// of 3 and 2 rows give items 0 and 3 with headers and allCount
									// 5.
									if (j==0) {
										t.setShow(true);
									}else {
										t.setShow(false);
									}
									t.setGroupType(transactions.get(i).getGroupType());
									t.setTitle(transactions.get(i).getTitle());
									
									transaction_items.add(t);
									allCount++;
									// Only rows whose state contains 支付成功 add to the amount; a
									// non-numeric amount throws into the catch below, so rows
									// after it are left out of the list and totals.
									if (t.getTranState().contains("支付成功")) {
										allAmount = xmTools.add(allAmount, Double.valueOf(t.getAmount()));
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误："+e.toString());
					}
					// A new adapter over the new list is installed even when parsing failed, and
					// the refresh header is closed only for a non-null reply.
					adapter = new CWGL_TodayTransaction_Adapter(SH_TodayTransaction.this, transaction_items);
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
				}else {
					Toast.makeText(SH_TodayTransaction.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				// Totals are written in both branches, so a failed load shows 0.
				allCount_tv.setText("总交易笔数"+allCount+"笔");
				allAmount_tv.setText("总交易金额"+allAmount+"元");
				
			}
		};
		asyncTask.execute("http://api.merchant-portal.example/AppSrv.asmx/GetTranstionScreen_New",xmTools.shardTools().getCashier().getOrgId(),type,orderID,userId);
	}
	
	//根据状态请求 限制订单查询接口
	private void requestBankOrderIdState(){
		// Checks the head of oroderList; the list must not be empty because get(0) is used.
		queryOrder(oroderList.get(0));
	}
	
	//交易记录里调用撤销操作
	private void requestBankOrderIdStateByRevoke(){
		// Same as above for the head of revokeList.
		queryOrder(revokeList.get(0));
	}
	
	//交易记录撤销后调用修改流水状态
		private void requestTransationRevocationModfiy(final String orderId){
			// First step of a revoke: the server order is set to tranState 5, and only a reply
			// with code "1" goes on to the reader's cancel call.
			pd = ProgressDialog.show(SH_TodayTransaction.this, "加载", "撤销中");
			AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String ret = null;
					String key = params[0];
					String key1 = params[1];
					String key2 = params[2];
					System.out
							.println("backgroundTransationSubmit 执行了");
					try {
						HttpPost request = new HttpPost(key);
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("orderId",key1));
						params1.add(new BasicNameValuePair("tranState", key2));
						request.setEntity(new UrlEncodedFormEntity(params1,HTTP.UTF_8));
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
						HttpResponse httpResponse = httpClient.execute(request);
						if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							Document document = builder.parse(httpResponse.getEntity().getContent());
							Element elementString = (Element) document.getElementsByTagName("string").item(0);
							ret = elementString.getTextContent();
						}
					} catch (Exception e) {
						ret = null;
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："+ e.toString());
					}
					return ret;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Closes the dialog held in pd at callback time rather than a captured one.
					pd.cancel();
					if (result != null) {
						try {
							JSONObject jobject = new JSONObject(result);
							// code "1" marks the order as revoking and starts the reader cancel;
							// any other code shows the server's msgbox text.
							if (jobject.getString("code").equals("1")) {
								Toast.makeText(SH_TodayTransaction.this, "进入撤销中状态", Toast.LENGTH_SHORT).show();
								revokeState = true;
								revocatonOrder(orderId);
							} else {
								Toast.makeText(SH_TodayTransaction.this, jobject.getString("msgbox"), Toast.LENGTH_SHORT).show();
							}

						} catch (Exception ex) {
							Toast.makeText(SH_TodayTransaction.this, "您的网络不稳定，请稍候再试！", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(SH_TodayTransaction.this, "您的网络不稳定，请稍候再试！", Toast.LENGTH_SHORT).show();
					}
				}

			};
			
			asyncTask.execute("http://api.merchant-portal.example/AppSrv.asmx/orderPayment_2",orderId,"5");
		}
		
		//撤销操作
		public void revocatonOrder(String orderId) {
			// The reader cancel uses the bank order ID in ylorderId; the orderId argument is only
			// used for the state write-back when the reader is not bound.
			Bundle bundlex = new Bundle();
			bundlex.putString("billsMID", xmTools.shardTools().merchant_id);
			bundlex.putString("billsTID", xmTools.shardTools().terminal_id);

			bundlex.putBoolean("isProd", xmTools.shardTools().isProd);
			bundlex.putString("orderId", ylorderId);
			// salesSlipType 联数 填0
			bundlex.putString("salesSlipType", "0");
			try {
				// With no bound service, binding is started, no cancel is sent on this call, and
				// the order is written back as state 1 with revokeState cleared. A RemoteException
				// is only printed and leaves revokeState set.
				if (ServiceManager.getInstance().mUmsMposService == null) {
					ServiceManager.getInstance().bindMpospService(
							getApplicationContext());
					PaymentOrderResult(orderId, "1");// 刷卡器未连接，撤销未发出，流水恢复为支付成功
					revokeState = false;
				} else {
					ServiceManager.getInstance().mUmsMposService.cancelTransaction(bundlex, new VoidOrderResultListener());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Receives the reader's cancel result and hands it to the UI thread, since the callback
		 * can arrive off the main thread and updates views.
		 */
		class VoidOrderResultListener extends IUmsMposResultListener.Stub {
			@Override
			public void umsServiceResult(final Bundle result) throws RemoteException {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared before any branch so a later onRestart does not send the cancel
						// again.
						revokeState = false;
						String str = Common.printBundle(result);
						System.out.println(str);
						String resultStatus = result.getString("resultStatus");
						String resultInfo = result.getString("resultInfo");
						String voidStatus = result.getString("cancelStatus");
						String printStatus = result.getString("printStatus");
						
						// A cancelStatus of "success" writes state 4 for serviceOrderId, and
						// PaymentOrderResult's callback reloads the list.
						if ("success".equals(voidStatus)) {
							//撤销成功后调用修改流水状态接口
							PaymentOrderResult(serviceOrderId, "4");
						} else {
							
							// Only an exact match of this message writes state 6; any other
							// failure writes state 1, and the dialog's OK button reloads the list.
							if (resultInfo.equals("该笔订单已冲正，不能再进行撤销操作")) {
								PaymentOrderResult(serviceOrderId, "6");
							}else{
								PaymentOrderResult(serviceOrderId, "1");
							}
							
							Dialog alertDialog = new AlertDialog.Builder(SH_TodayTransaction.this).setCancelable(false).setTitle("刷卡提示").
									setMessage(resultInfo).setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											backgroundInitData(SH_TodayTransaction.this);
										}
									}).create();
							alertDialog.show();
							
						}
					}
				});
			}
		}
		
		/**
		 * Writes a state code for an order to the server and, on success, reloads the list; the
		 * reply is JSON inside the first <string> element.
		 */
		private void PaymentOrderResult(String orderId,String stateid){
			pd = ProgressDialog.show(this, "加载",
					"处理中");
			// Captured so this callback closes its own dialog even if pd is replaced meanwhile.
			final ProgressDialog progress = pd;
			AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String ret = null;
					String key = params[0];
					String key1 = params[1];
					String key2 = params[2];
					Log.i("xmHengLian_Life", key);
					try {
						HttpPost request = new HttpPost(key);
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("orderId",key1));
						params1.add(new BasicNameValuePair("tranState",key2));
						request.setEntity(new UrlEncodedFormEntity(params1,
								HTTP.UTF_8));
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20000);
						HttpResponse httpResponse = httpClient.execute(request);
						if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document document = builder.parse(httpResponse
									.getEntity().getContent());
							Element elementString = (Element) document
									.getElementsByTagName("string").item(0);
							ret = elementString.getTextContent();
						}
					} catch (Exception e) {
						ret = null;
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："
										+ e.toString());
					}
					return ret;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					progress.cancel();
					if (result != null) {
						try {
							JSONObject jobject = new JSONObject(result);
							// On code "1" the head of oroderList, or else of revokeList, is
							// removed and the list reloaded; all three branches reload. Example: a
							// revoke success with both lists empty only reloads.
							if (jobject.getString("code").equals("1")) {
								if (oroderList.size()>0) {
									oroderList.remove(0);
								
									backgroundInitData(SH_TodayTransaction.this);
								}else if (revokeList.size()>0) {
									revokeList.remove(0);

									backgroundInitData(SH_TodayTransaction.this);
								} else {
									backgroundInitData(SH_TodayTransaction.this);
								}
							} else {
								// On another code the head is removed without a reload, and the
								// failure toast shows only when both lists are empty.
								if (oroderList.size()>0) {
									oroderList.remove(0);
								}else if (revokeList.size()>0) {
									revokeList.remove(0);
								} else {
									Toast.makeText(SH_TodayTransaction.this, "异常处理失败", Toast.LENGTH_SHORT).show();
								}
							}

						} catch (Exception ex) {
							// A reply that fails to parse, or a failed request below, removes the
							// head silently with no toast and no reload.
							if (oroderList.size()>0) {
								oroderList.remove(0);
							
							}else if (revokeList.size()>0) {
								revokeList.remove(0);

							}
						}

					} else {
						if (oroderList.size()>0) {
							oroderList.remove(0);
						
						}else if (revokeList.size()>0) {
							revokeList.remove(0);

						}
					}
				}

			};
			asyncTask
					.execute(
							"http://api.merchant-portal.example/AppSrv.asmx/orderPayment_2",
							orderId, stateid);
		}
	
	//交易记录专用
	private void requestTransationRevokeModfiy(final String orderId,final String stateid){
		// Posts an order ID and state to a different endpoint whose reply is compared as plain
		// text, not JSON.
		pd = ProgressDialog.show(SH_TodayTransaction.this, "加载", "撤销中");
		
		AsyncTask<String, Void, String> asyncTask=new AsyncTask<String, Void, String>(){

			
			@Override
			protected String doInBackground(String... params) {
				String ret=null;
				String key = params[0];
				String key1 = params[1];
				String key2 = params[2];
				System.out.println("backgroundTransationSubmit 执行了");
				try {
					HttpPost request=new HttpPost(key);

					List<NameValuePair>params1=new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("orderId",key1));
					params1.add(new BasicNameValuePair("tranState", key2));
					request.setEntity(new UrlEncodedFormEntity(params1,HTTP.UTF_8));
					HttpClient httpClient=new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse=httpClient.execute(request);
					if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND)
					{
						DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
						DocumentBuilder builder=factory.newDocumentBuilder();
						//解析返回的xml
						Document document=builder.parse(httpResponse.getEntity().getContent());
						Element elementString=(Element)document.getElementsByTagName("string").item(0);
						ret=elementString.getTextContent();
					}
				} catch (Exception e) {
					ret=null;
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return ret;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.cancel();
				try {
					System.out.println("backgroundTransationSubmit 回调执行了");
					// Any reply other than "1" shows the failure toast; a null reply throws inside
					// the try, so nothing is shown.
					if (!result.equals("1")) {
						Toast.makeText(SH_TodayTransaction.this, "异常处理失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					
				}
			}
		};
		asyncTask.execute("http://api.merchant-portal.example/AppSrv.asmx/TransationSubmit_liu",orderId,stateid);
	}
	
	/**
	 * Draws transaction rows from the list it is given, keeping that reference, and sets the
	 * revoke icon and labels per row.
	 */
	public class CWGL_TodayTransaction_Adapter extends BaseAdapter {
		private Context mContext;
		private List<Transcation_item> mList = new ArrayList<Transcation_item>();

		public CWGL_TodayTransaction_Adapter(Context context) {
			mContext = context;
		}

		public CWGL_TodayTransaction_Adapter(Context context,List<Transcation_item> mList) {
			mContext = context;
			this.mList = mList;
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
			// The position doubles as the row ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused; their child views are still looked up on every call.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_today_transaction_list_item, null);
				
			}
			LinearLayout topLayout = (LinearLayout) convertView.findViewById(R.id.cwgl_today_transaction_list_item_top);
			TextView title = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_title);
			TextView content = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_content);
			TextView leixing = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_leixing);
			TextView shijian = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_shijian);
			TextView jine = (TextView) convertView.findViewById(R.id.cwgl_today_transaction_list_item_jine);
			TextView zhuangtai = (TextView)convertView.findViewById(R.id.cwgl_today_transaction_list_item_zhuangtai);
			ImageView chexiao = (ImageView)convertView.findViewById(R.id.cwgl_today_transaction_list_item_chexiao);
			TextView jifen = (TextView)convertView.findViewById(R.id.cwgl_today_transaction_list_item_jifen);
			// Only a group's first row shows the header block, as marked during parsing.
			if (mList.get(position).isShow()) {
				topLayout.setVisibility(View.VISIBLE);
			}else{
				topLayout.setVisibility(View.GONE);
			}
			// flag is true only for the 今日累计交易 group; the revoke icon needs this and a state
			// containing 成功.
			boolean flag = false;
			//填充title 
			if (mList.get(position).getGroupType()!=null&&!"".equals(mList.get(position).getGroupType())) {
				title.setText(mList.get(position).getGroupType());
				if (mList.get(position).getGroupType().equals("今日累计交易")) {
					flag = true;
				}else {
					flag = false;
				}
			}else {
				title.setText("");
			}
			
			//填充content 
			if (mList.get(position).getTitle()!=null&&!"".equals(mList.get(position).getTitle())) {
				content.setText(mList.get(position).getTitle());
			}else {
				content.setText("");
			}
			
			//填充交易方式
			String leixingStr = "";
			if(mList.get(position).getTDstate()!=null && !"".equals(mList.get(position).getTDstate())){
				if(!mList.get(position).getTDstate().equals("0")){
					leixingStr = "T+0";
				}
			}
			
			if (mList.get(position).getTransType()!=null&&!"".equals(mList.get(position).getTransType())) {
				leixingStr=leixingStr+mList.get(position).getTransType();
			}else {
				leixingStr=leixingStr;
			}
			
			if (mList.get(position).getDiscountStyle()!=null&&!"".equals(mList.get(position).getDiscountStyle())) {
				leixingStr=leixingStr+"("+mList.get(position).getDiscountStyle()+")";
			}else {
				leixingStr = leixingStr+"(无)";
			}
			
			leixing.setText(leixingStr);
			
			//填充支付时间 
			if (mList.get(position).getTranDate()!=null&&!"".equals(mList.get(position).getTranDate())) {
				shijian.setText(mList.get(position).getTranDate());
			}else {
				shijian.setText("");
			}
			//填充消费金额
			if (mList.get(position).getRealamount()!=null&&!"".equals(mList.get(position).getRealamount())) {
				// The real amount is parsed as a float, so "12.50" shows as "12.5元".
				float amount = Float.valueOf(mList.get(position).getRealamount());
				jine.setText(amount+"元");
			}else {
				jine.setText("");
			}
			//填充积分 0没有积分，1有积分
			if (mList.get(position).getIsScore().equals("1")) {
				jifen.setVisibility(View.VISIBLE);
			}else {
				jifen.setVisibility(View.GONE);
			}
			
			//填充订单状态
			if (mList.get(position).getTranState()!=null&&!"".equals(mList.get(position).getTranState())) {
				zhuangtai.setText("状态："+mList.get(position).getTranState());
				if (mList.get(position).getTranState().contains("成功")&&flag) {
					chexiao.setVisibility(View.VISIBLE);
				}else{
					chexiao.setVisibility(View.GONE);
				}
				
				// States containing 新下单, 交易中 or 撤销中 take the e color; all others, and rows with no
				// state, take the n color.
				if (mList.get(position).getTranState().contains("新下单")||mList.get(position).getTranState().contains("交易中")
						||mList.get(position).getTranState().contains("撤销中")
						) {
					zhuangtai.setTextColor(getResources().getColor(R.color.cwgl_today_e_color));
				}else{
					zhuangtai.setTextColor(getResources().getColor(R.color.cwgl_today_n_color));
				}
			}else {
				zhuangtai.setText("状态："+" -");
				zhuangtai.setTextColor(getResources().getColor(R.color.cwgl_today_n_color));
			}
			//填充撤销信息
			if (mList.get(position).getGroupType()!=null&&!"".equals(mList.get(position).getGroupType())) {
				title.setText(mList.get(position).getGroupType());
				if (!mList.get(position).getGroupType().equals("今日累计交易")) {
					chexiao.setVisibility(View.GONE);
				}
			}else {
				title.setText("");
			}
			
			// Rows with no state never offer a revoke.
			if (zhuangtai.getText().toString().trim().equals("状态："+" -")) {
				chexiao.setVisibility(View.GONE);
			}
			
			//店长和T+0
			if (bossStr.equals("1")&&xmTools.shardTools().getUser().getIsTD().equals("1")) {
				if (mList.get(position).getIsTD().equals("0")) {
					//不支持T+0
					if (mList.get(position).getIsScore().equals("1")) {
						jifen.setVisibility(View.VISIBLE);
					}else{
						jifen.setVisibility(View.GONE);
					}
					
				}else if (mList.get(position).getIsTD().equals("1")) {
					//支持T+0
					if (chexiao.getVisibility()==View.VISIBLE) {
						jifen.setText("支持T+0");
						jifen.setVisibility(View.VISIBLE);
					}
				}else if (mList.get(position).getIsTD().equals("2")) {
					//T+0处理中
					jifen.setText("T+0处理中");
					jifen.setVisibility(View.VISIBLE);
					chexiao.setVisibility(View.GONE);
				}else if (mList.get(position).getIsTD().equals("3")) {
					//T+0完成
					jifen.setText("T+0完成");
					jifen.setVisibility(View.VISIBLE);
					chexiao.setVisibility(View.GONE);
				}else if (mList.get(position).getIsTD().equals("4")) {
					//T+0未通过
					jifen.setText("T+0未通过");
					jifen.setVisibility(View.VISIBLE);
				}
			}
			
			
			// A new listener per bind ties the dialog to this row's position.
			chexiao.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog alertDialog = new AlertDialog.Builder(SH_TodayTransaction.this).setCancelable(false).setTitle("刷卡提示").
							setMessage("您确定要撤销该交易吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The row's IDs go into activity fields because the reader's
									// callback reads serviceOrderId when it arrives.
									serviceOrderId = mList.get(position).getOrderId();
									ylorderId = mList.get(position).getBankOrderId();
									requestTransationRevocationModfiy(serviceOrderId);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create();
					alertDialog.show();
				}
			});
			
			
			return convertView;
		}

	}
	
	/**
	 * Draws the filter menu entries, highlighting the one whose "selected" value is "1".
	 */
	class MyPopListAdapter extends BaseAdapter{

		private Context mContext;
		private ArrayList<Map<String, String>> mList = new ArrayList<Map<String,String>>();

		public MyPopListAdapter(Context context){
			mContext = context;
		}
		
		public MyPopListAdapter(Context context,ArrayList<Map<String, String>> m){
			mContext = context;
			this.mList = m;
		}
		/**
		 * Swaps the list reference; callers must call notifyDataSetChanged afterwards.
		 */
		public void setList(ArrayList<Map<String, String>> list){
			this.mList = list;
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh3_cwgl_today_transaction_pop_list_item, null);
			}
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.today_transcation_pop_item_layout);
			TextView txt = (TextView)convertView.findViewById(R.id.today_transcation_pop_item_txt);
			ImageView image1 = (ImageView)convertView.findViewById(R.id.today_transcation_pop_item_image);
			ImageView image2 = (ImageView)convertView.findViewById(R.id.today_transcation_pop_item_selected);
			
			// Every entry needs a "selected" value, as setData provides, or equals fails on null.
			if (mList.get(position).get("selected").equals("1")) {
				layout.setBackgroundColor(getResources().getColor(R.color.cwgl_pop_list_bg_color));
				image1.setVisibility(View.VISIBLE);
				image2.setVisibility(View.VISIBLE);
			}else {
				layout.setBackgroundColor(getResources().getColor(R.color.yxgl_background_color));
				image1.setVisibility(View.INVISIBLE);
				image2.setVisibility(View.GONE);
			}
			txt.setText(mList.get(position).get("txt"));
			return convertView;
		}
		
	}
	
	/**
	 * Maps the reader's query result to a server state write-back through PaymentOrderResult.
	 */
	class QueryOrderResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String str = Common.printBundle(result);
					System.out.println(str);

					String resultStatus = result.getString("resultStatus");
					if ("success".equals(resultStatus)) {
						String orderId = result.getString("orderId");
						String orderState = result.getString("orderState");
						String payState = result.getString("payState");

						// Either orderState or payState may match, and branches are tested in
						// order 1, 2, 3, 4, 5, 6, 0, then payState 15. Example: orderState "3"
						// with payState "1" matches the first branch and writes state 1.
						if (((orderState != null)&& orderState.equals("1"))|| ((payState != null) && payState.equals("1"))) {
							// 交易成功
							PaymentOrderResult(orderId, "1");
						} else if (((orderState != null)&& orderState.equals("2"))|| ((payState != null)&& payState.equals("2"))) {
							PaymentOrderResult(orderId, "2");
						} else if (((orderState != null)&& orderState.equals("3"))|| ((payState != null)&& payState.equals("3"))) {
							// 不更新流水状态
						} else if (((orderState != null)&& orderState.equals("4"))|| ((payState != null)&& payState.equals("4"))) {
							PaymentOrderResult(orderId, "4");
						} else if (((orderState != null)&& orderState.equals("5"))|| ((payState != null)&& payState.equals("5"))) {
							// 不更新流水状态
						} else if (((orderState != null)&& orderState.equals("6"))|| ((payState != null) && payState.equals("6"))) {
							PaymentOrderResult(orderId, "6");
						} else if (((orderState != null)&& orderState.equals("0"))|| ((payState != null)&& payState.equals("0"))) {
							// 令订单失败
							PaymentOrderResult(orderId, "2");
						} else if (((payState != null)&& payState.equals("15"))) {
							PaymentOrderResult(orderId, "4");
						}
					} else {

						// A failed query shows the service's resultInfo text and writes nothing.
						String resultInfo = result.getString("resultInfo");

						Toast.makeText(SH_TodayTransaction.this, resultInfo,Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	
	@Override
	public void queryOrder(String orderId) {
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", orderId);

		try {
			// With no bound service, binding is started and no query is sent on this call.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(
						bundle, new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Home键广播接收类
	 * 
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		// 系统Home键
		static final String SYSTEM_HOME_KEY = "homekey";
		// Home键长按
		static final String SYSTEM_RECENT_APPS = "recentapps";
		// 键信息
		static final String SYSTEM_REASON = "reason";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_CLOSE_SYSTEM_DIALOGS with a reason of homekey is acted on; other reasons
			// and a missing reason are ignored.
			String action = intent.getAction();
			// 回到Home键操作
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						Log.e("homekey", "home键被点击");
						// home键被点击
						Toast.makeText(SH_TodayTransaction.this, "Home键被点击",
								Toast.LENGTH_SHORT).show();
						// Unregistering here and nulling the field lets onRestart register a fresh
						// receiver and lets onDestroy skip the unregister.
						unregisterReceiver(receiver);
						receiver = null;

						// 更改标记状态
						SharedPreferences sharedPreference = getSharedPreferences(
								"xmHengLian_Life", Context.MODE_PRIVATE);
						Editor edit_state = sharedPreference.edit();
						// The flag is read and reset by onRestart, which sends a pending cancel
						// again when revokeState is set.
						edit_state.putBoolean("HLYhomekey2", true);
						edit_state.commit();

					}

				}

			}
		}

	}
	
}
