/*
 * Runs the checkout screen for a plain card collection. It loads the merchant's discount scheme
 * for the passed-in amount, lets the cashier apply a customer's score code by typing or scanning
 * it, then pays through a bound mpos service. Payment is a strict chain: the server bookOrder
 * gives orderId, the service bookOrder gives BankOrderId, the server links the two and marks the
 * order as paying, then the service pays and is queried until a result screen replaces this one.
 * Each step starts the next only from its own success callback. Activity fields such as orderId,
 * BankOrderId, amount, score and scoreCode carry state between the steps. A home-key receiver and
 * onRestart resume the pay step when the app returns from the background.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.DiscountSchemeCellData;
import com.melnoro.entity.GetOnSale_Scheme;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;
import com.zxing.activity.CaptureActivity;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Screen state lives in activity fields rather than being passed between steps. The nested tasks
 * and listeners read and write these fields from onPostExecute or runOnUiThread, so all updates
 * happen on the UI thread.
 */
public class SH1_SHSK_PuTongShouKuan extends HLYActivity{
	private RelativeLayout schemeLayout, shuziLayout, erweimaLayout;
	private TextView xiaofeiMoneyTextView, shishouMoneyTextView, youhuiMoneyTextView,jifenTextView;
	private ImageView jifenImageView;
	private Button fukuanButton;
	
	String DiscountScheme = "0";
	/**
	 * orderId comes from the server bookOrder reply and BankOrderId from the service booking
	 * reply, and setp3 needs both. amount holds the cents string built in setp2 and is reused by
	 * the query listener's network-error fallback. serviceReceive keeps the printed bundle of the
	 * last booking reply for the failure toast.
	 */
	String orderId = "", amountService, amount, amountMember, BankOrderId = "", serviceReceive = "";
	/**
	 * Set true right after step4 succeeds and step5 has been called.
	 */
	boolean bookOrderState = false;
	
	private Spinner scheme_spinner;
	private ArrayAdapter<String> spinnerAdapter;
	private ProgressDialog pd;
	
	/**
	 * Filled by MyListAsyncTask from a JSON array of schemes.
	 */
	private List<GetOnSale_Scheme> membserList = new ArrayList<GetOnSale_Scheme>();
	private String mobileStr = "";
	//选择的商户优惠方案类型，0为无优惠方案
	private String DiscountSchemeType = "0";
	/**
	 * Scheme id from the latest scheme reply, sent to bookOrder as yh_ID; empty until a reply
	 * arrives.
	 */
	private String yh_ID = "";
	/**
	 * Becomes true only after the server accepts the paying state in step4. onRestart resumes the
	 * pay step only when this is set.
	 */
	private boolean payingState = false;
	/**
	 * Records whether the last server or service booking failed; set by step1 and
	 * BookOrderResultListener.
	 */
	private boolean failState = false;
	private String code = "";
	private boolean jifenFlag = false;

	/**
	 * All four are decimal strings in whole currency units and are parsed with Double each time
	 * they are used. step1 and setp2 turn the paid amount into integer cents.
	 */
	private String xiaofeiFee = "0";//消费金额
	private String shishouFee = "0";//实收金额
	private String youhuiFee = "0";//优惠金额
	private String score = "0";//积分
	/**
	 * Set when a score code is submitted, whether typed or scanned. From then on onStart skips
	 * setData, whose reply would reset score to 0 and reload the paid amount.
	 */
	private boolean erweimaFlag = false;
	private String scoreCode = "";//积分返回订单号
	/**
	 * Card number from the starting intent, sent as cardNo to both the scheme lookup and
	 * bookOrder.
	 */
	private String cardnum =""; 
	
	private HomeKeyEventBroadCastReceiver receiver;
	/**
	 * Set to 3 once step4 succeeds and to 0 after a successful service booking. The home-key
	 * receiver saves it to preferences.
	 */
	public int paystate =0;
	/**
	 * Views and the adapter must exist before the intent amounts and the placeholder spinner entry
	 * are applied, so initBar, initView and setOnListener run first. The spinner starts with the
	 * single no-scheme entry until MyGetSechmeAsyncTask replaces it. The service is bound here so
	 * it can be ready by the time setp2 calls it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.sh1_shsk_discount_scheme);
		initBar();
		initView();
		setOnListener();
		Intent intent = this.getIntent();
		xiaofeiFee = intent.getStringExtra("xmAmount");
		code = intent.getStringExtra("code");
		cardnum = intent.getStringExtra("cardnum");
		//计算实收、优惠、积分
		shishouFee = xiaofeiFee;
		youhuiFee = "0";
		score = "0";

		xiaofeiMoneyTextView.setText(xiaofeiFee);
		shishouMoneyTextView.setText(shishouFee);
		jifenTextView.setText(score);
		youhuiMoneyTextView.setText(youhuiFee);
		
		spinnerAdapter.add("无优惠方案");
		scheme_spinner.setAdapter(spinnerAdapter);
		scheme_spinner.setSelection(0);
		//注册广播接收者
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		//绑定银联的服务 
		ServiceManager.getInstance().bindMpospService(getApplicationContext());

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		if(payingState)
		{
			SharedPreferences sharedPreferences= getSharedPreferences("xmHengLian_Life", MODE_PRIVATE); 
            Boolean HLYhomekey= sharedPreferences.getBoolean("HLYhomekey", false); 
	        int HLYpaystate = sharedPreferences.getInt("paystate", 0); 
            if(HLYhomekey)
            {
            	step5_payOrder_bank();
            	SharedPreferences.Editor editor = getSharedPreferences("xmHengLian_Life", MODE_PRIVATE).edit();
                editor.putBoolean("HLYhomekey", false);
                editor.commit();
            }
		}
		System.out.println("子类 onRestart");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestory 收款");
		// 注销广播接收者
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// 释放资源
		receiver = null;
	}
	/**
	 * Posts the org id, consumed amount, score code and card number to the scheme web method; the
	 * reply replaces the spinner entry and the paid and discount totals. It is called from
	 * onStart, so it runs on each return to the screen until erweimaFlag is set.
	 */
	private void setData()
	{
		xmTools.shardTools().getCashier().getOrgId();
		Log.i("SH1_SHSK_DiscountScheme", "xiaofeiFee :"+xiaofeiFee+"     code: "+code+"     cardnum: "+cardnum);
		new MyGetSechmeAsyncTask().execute("http://server.example/appsrv.asmx/getOnSale_2", xmTools.shardTools().getCashier().getOrgId(), xiaofeiFee, code, cardnum);
	}
	/**
	 * Sets the title bar text and makes the back button finish this screen.
	 */
	private void initBar(){
		RelativeLayout view = (RelativeLayout) this.findViewById(R.id.shsk_discountSchemeTopBar);
		TextView textview = (TextView) view.findViewById(R.id.top_title);
		textview.setText("优惠结果");
		Button myButton = (Button) this.findViewById(R.id.btn_back);
		myButton.setVisibility(View.VISIBLE);// VISIBLE为可见，INVISIBLE为不可见且占位
		Button btnOK = (Button) view.findViewById(R.id.btn_back);
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SH1_SHSK_PuTongShouKuan.this.finish();
			}
		});
		
	}
	/**
	 * Wires the pay button, the numeric-code popup and the scanner launch.
	 */
	private void setOnListener(){
		this.fukuanButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot start another order while step1 runs. Only
				// step1's failure paths enable it again; on success it stays disabled through the
				// rest of the chain.
				fukuanButton.setEnabled(false);
				
					try {
						// With a score applied, the paid part (consumed minus discount) must be at
						// least 1. For example, consumed 10 and discount 9.5 gives 0.5, which only
						// shows the toast. Without a score the order is placed with no check. A
						// parse failure lands in the empty catch and the button stays disabled.
						if (Double.valueOf(score)>0) {
							if (xmTools.add(Double.valueOf(xiaofeiFee), xmTools.mul(Double.valueOf(youhuiFee),-1)) >= 1) {
								step1_bookOrder_my();
							}else
							{
								Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "实收金额大于或者等于1", Toast.LENGTH_LONG).show();
								fukuanButton.setEnabled(true);
							}
						}else
						{
							step1_bookOrder_my(); 
						}
					} catch (Exception e) {
					}
					
				
			}
		});
		this.shuziLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showListPopView(v);
				
			}
		});
		this.erweimaLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the scanner with request code 0 and type 1; onActivityResult reads its
				// reply.
				Intent intent = new Intent();
				intent.setClass(SH1_SHSK_PuTongShouKuan.this, CaptureActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 0);
				
			}
		});
	}
	private void initView(){
		this.xiaofeiMoneyTextView = (TextView) this.findViewById(R.id.shsk_discount_scheme_xiaofei);
		this.shishouMoneyTextView = (TextView) this.findViewById(R.id.shsk_discount_scheme_shishou);
		this.youhuiMoneyTextView = (TextView) this.findViewById(R.id.shsk_discount_scheme_youhui);
		this.jifenTextView = (TextView) this.findViewById(R.id.shsk_discount_scheme_jifen);
		this.scheme_spinner =(Spinner) this.findViewById(R.id.shsk_discount_scheme_fangan_spinner);
		this.schemeLayout = (RelativeLayout) this.findViewById(R.id.shsk_discount_scheme_fangan_layout);
		this.shuziLayout = (RelativeLayout) this.findViewById(R.id.shsk_discount_scheme_shuzi_layout);
		this.erweimaLayout = (RelativeLayout) this.findViewById(R.id.shsk_discount_scheme_erweima_layout);
		this.fukuanButton = (Button) this.findViewById(R.id.shsk_discount_scheme_fukuan);	
		fukuanButton.setEnabled(true); 
		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	/**
	 * Only request code 0 with result code 1 counts as a scan. The scanned text in the result
	 * extra is then handled exactly like a typed code. Any other result code leaves the screen
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == 1) {
				erweimaFlag = true;
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				step0_getCardInfo(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens a full-screen popup for typing the numeric code. Submitting a non-blank value sets
	 * erweimaFlag, starts step0 and closes the popup. A tap on the outer layout closes the popup
	 * without a lookup.
	 */
	private void showListPopView(View v){
		View menuView = LayoutInflater.from(SH1_SHSK_PuTongShouKuan.this).inflate(R.layout.sh5_sjlm_popview_fangshi_item, null, true); 	
		TextView fangshi = (TextView)menuView.findViewById(R.id.sjlm_popview_fangshi_item_txt);
		fangshi.setText("数字码");
		final EditText editText = (EditText) menuView.findViewById(R.id.sjlm_popview_fangshi_item_mobile);
		editText.setHint("请输入数字码");
		Button submitBtn = (Button) menuView.findViewById(R.id.sjlm_popview_fangshi_item_submit);
		RelativeLayout popView_layout = (RelativeLayout) menuView.findViewById(R.id.sjlm_popview_fangshi_item_layout);
		
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT); 
		popupWindow.setContentView(menuView);
		// Focusable so the EditText inside the popup can take keyboard input.
		popupWindow.setFocusable(true); 
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		
		submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mobile = editText.getText().toString().trim();
				// The input is trimmed first, so input made only of spaces counts as empty and the
				// popup stays open.
				if("".equals(mobile))
				{
					Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
				else {
					erweimaFlag = true;
					step0_getCardInfo(mobile);
					popupWindow.dismiss();
				}
			}
		});
		popView_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		
	}


	
	/**
	 * First link of the payment chain. It computes the order amount in cents and posts it with the
	 * cashier's org, user and machine ids, the scheme type and id, the code, score, score code and
	 * card number. On code 1 it stores orderId and moves to setp2; otherwise it shows the server
	 * message and re-enables the pay button.
	 */
	private void step1_bookOrder_my(){
		this.pd = ProgressDialog.show(this, null, "创建新订单");
		CashierInfo obj =  xmTools.shardTools().getCashier();

		// The paid amount is read back from the text view, not from shishouFee, because step0
		// updates only the view.
		String _amount = shishouMoneyTextView.getText().toString().trim();

		if(_amount != null){
			// Converts to integer cents by truncation: 12.34 becomes 1234. The int cast drops any
			// fraction left after the multiply.
			double temp = xmTools.mul(Double.valueOf(_amount), 100);
			int _amountint = (int)temp;
			_amount = String.valueOf(_amountint);
		}
		
		// When a score was applied, the score is added back in cents, so the server order covers
		// the pre-score amount. Example: paid 6.00 (600) with score 3 gives 900. The service
		// booking in setp2 uses only the 600.
		if (!score.equals("0")) {
			double temp = Double.parseDouble(_amount) + xmTools.mul(Double.parseDouble(score), 100);
			_amount = (int)temp + "";
		}
		if(obj != null){
			new AsyncTask<String, Void, String>(){

				@Override
				protected String doInBackground(String... params) {

					// These positional arguments must stay in the same order as the execute call
					// below.
					String url = params[0]; // webservice接口地址
					String _amount = params[1];// 收款金额，整数，单位为分
					String orgId = params[2];// 商户号
					String userId = params[3];// 柜员号 
					String csn = params[4];// 机身号

					String DiscountSchemeType = params[5];
					String yh_ID = params[6];
					String Code = params[7];
					String _score = params[8];
					String scoreCode = params[9];
					String cardNo = params[10];

					
					String newString = null;
					try {
						HttpPost post = new HttpPost(url);
						List<NameValuePair> params1 = new ArrayList<NameValuePair>(); 
						params1.add(new BasicNameValuePair("_amount", _amount));
						params1.add(new BasicNameValuePair("orgId", orgId));
						params1.add(new BasicNameValuePair("userId", userId));
						params1.add(new BasicNameValuePair("machineId", csn));

						params1.add(new BasicNameValuePair("DiscountSchemeType", DiscountSchemeType));
						params1.add(new BasicNameValuePair("yh_ID", yh_ID));
						params1.add(new BasicNameValuePair("verfyCode", Code));
						params1.add(new BasicNameValuePair("_score", _score));
						params1.add(new BasicNameValuePair("appType", "android"));
						params1.add(new BasicNameValuePair("scoreCode", scoreCode));
						params1.add(new BasicNameValuePair("cardNo", cardNo));

						post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
						HttpClient client = new DefaultHttpClient();
						//设置网络连接时间，把运行结果交给response处理
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

						HttpResponse response = client.execute(post);
						// Any status other than 404 is parsed as XML, and the text of the first
						// string element is the JSON payload. A parse error, a missing element or
						// an I/O failure is logged and leaves the result null.
						if (response.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.parse(response.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName("string");	
							newString = nl.item(0).getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
					}
					return newString; //返回的结果是字符串
				}

				@Override
				protected void onPostExecute(String result) {
					// Cancelled before any branch so the dialog also closes on failure.
					pd.cancel();
					if(result!=null){
						try {
							JSONObject	json = new JSONObject(result);	
							// Code 1 means the order was accepted; failState records the outcome.
							if(json.getString("code").equals("1")){
								failState = false;
								Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "下单成功，准备进入银联下单系统", Toast.LENGTH_SHORT).show();
								orderId = json.getString("orderId");
								setp2_bookOrder_bank();
							}else {
								failState = true;
								Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "下单失败，"+json.getString("msgbox"), Toast.LENGTH_LONG).show();
								fukuanButton.setEnabled(true);
								}
							} catch (JSONException e) {
							// An unreadable reply re-enables the button so the cashier can try
							// again.
							e.printStackTrace();
							fukuanButton.setEnabled(true);
						}
					}else {
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
						fukuanButton.setEnabled(true);
					}
				}	
			}.execute("http://server.example/AppSrv.asmx/bookOrder_2", _amount, obj.getOrgId(), obj.getUserId(), obj.getCsn(), DiscountSchemeType, yh_ID, code, score, scoreCode, cardnum);	
		}
		else 
		{
			// Without cashier info no request is sent.
			Toast.makeText(this, "获取交易数据异常，建议重新启动系统", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Second link: books the same order with the bound service, using the paid amount in cents and
	 * orderId as the merchant order id. The reply arrives in BookOrderResultListener. If the
	 * service is not bound yet, this call only binds it and nothing is booked.
	 */
	public void setp2_bookOrder_bank() {
		String _amount = shishouMoneyTextView.getText().toString().trim();
		if(_amount != null){
			double temp = xmTools.mul(Double.valueOf(_amount), 100);
			int _amountint = (int)temp;
			_amount = String.valueOf(_amountint);
		}
		
		// Kept in the field because the query listener's error fallback passes it to the failure
		// screen.
		amount = _amount;
		Bundle bUmsinfo = new Bundle();
		bUmsinfo.putString("billsMID", xmTools.shardTools().merchant_id);
		bUmsinfo.putString("billsTID", xmTools.shardTools().terminal_id);
		bUmsinfo.putBoolean("isProd", xmTools.shardTools().isProd);
		bUmsinfo.putString("merOrderId", orderId);
		bUmsinfo.putString("merOrderDesc", "易POS刷卡交易");
		bUmsinfo.putString("amount", amount);

		try {
			if(ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.bookOrder(bUmsinfo, 
						new BookOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Third link: posts orderId and BankOrderId so the server can relate its order to the service
	 * order. Code 1 moves on to step4. Any other reply, a parse error or a null result only shows
	 * a toast, and the chain stops there.
	 */
	private void setp3_orderRelation_my() {
		CashierInfo obj =  xmTools.shardTools().getCashier();
		if(obj != null){
			new AsyncTask<String, Void, String>(){

				@Override
				protected String doInBackground(String... params) {
					
					String url = params[0];
					String myOrderid = params[1];
					String bankOrderid = params[2];
					System.out.println("setp3_orderRelation_my 执行了");
					String newString = null;
					try {
						HttpPost post = new HttpPost(url);
						List<NameValuePair> params1 = new ArrayList<NameValuePair>(); 
						params1.add(new BasicNameValuePair("myOrderId", myOrderid));
						params1.add(new BasicNameValuePair("bankOrderId", bankOrderid));

						post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
						HttpClient client = new DefaultHttpClient();
						//设置网络连接时间，把运行结果交给response处理
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

						HttpResponse response = client.execute(post);
						if (response.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.parse(response.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName("string");	
							Node amdinnode = nl.item(0);
							newString = amdinnode.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
					}
					return  newString;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					if (result !=null) {
					JSONObject	json;
					try {
						json = new JSONObject(result);
					
					if(json.getString("code").equals("1")){
						step4_orderPayment_Paying_my();
					}else {
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, json.getString("msgbox"), Toast.LENGTH_SHORT).show();}
					} catch (Exception e1) {
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "异常问题", Toast.LENGTH_SHORT).show(); 
					}
				}else {
					Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
				}	
			}.execute("http://server.example/AppSrv.asmx/orderRelation_2", orderId, BankOrderId);
		}
		else 
		{
			Toast.makeText(this, "获取交易数据异常，建议重新启动系统", Toast.LENGTH_LONG).show();
		}
	} 
	
	/**
	 * Fourth link: posts orderId with tranState 3 to mark the order as paying. On code 1 it sets
	 * paystate to 3 and payingState to true before calling step5. This lets onRestart resume
	 * payment after a home-key exit.
	 */
	private void step4_orderPayment_Paying_my(){
		pd = ProgressDialog.show(this, null, "进入支付中");
		CashierInfo obj =  xmTools.shardTools().getCashier();
		if(obj != null){
			new AsyncTask<String, Void, String>(){
				
				@Override
				protected String doInBackground(String... params) {
					
					String newString = null;
					String url = params[0];
					String orderid = params[1];
					System.out.println("step4_orderPayment_Paying_my 执行了");
					try {
						HttpPost post = new HttpPost(url);
						List<NameValuePair> params1 = new ArrayList<NameValuePair>(); 
						params1.add(new BasicNameValuePair("orderId", orderid));
						params1.add(new BasicNameValuePair("tranState", "3"));

						post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
						HttpClient client = new DefaultHttpClient();
						//设置网络连接时间，把运行结果交给response处理
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

						HttpResponse response = client.execute(post);
						if (response.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.parse(response.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName("string");	
							newString = nl.item(0).getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
					}
					return  newString;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Cancelled first so the dialog closes on every outcome.
					pd.cancel(); 
				if (result !=null) {
					JSONObject	json;
					try {
						json = new JSONObject(result);
					if(json.getString("code").equals("1")){
						paystate =3;
						payingState = true;
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "进入支付中", Toast.LENGTH_SHORT).show(); 
						step5_payOrder_bank();
						bookOrderState = true;
					}else {
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, json.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e1) {
					}
				}else {
					Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
				}	
			}.execute("http://server.example/AppSrv.asmx/orderPayment_2", orderId);
		}
		else 
		{
			Toast.makeText(this, "您还未绑定POS设备，请先绑定", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Looks up a typed or scanned code. On code 1 it stores score and scoreCode and, if enough
	 * remains, lowers the paid total by the score. Any other reply clears scoreCode, so bookOrder
	 * does not send an earlier code, and shows the server message.
	 */
	private void step0_getCardInfo(String code)
	{
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
 
				String newString = null;
				String url = params[0];
				// This parameter is the code passed in, not the intent's code field that bookOrder
				// sends.
				String code = params[1];
				System.out.println("step4_orderPayment_Paying_my 执行了");
				try {
					HttpPost post = new HttpPost(url);
					List<NameValuePair> params1 = new ArrayList<NameValuePair>(); 
					params1.add(new BasicNameValuePair("code", code));

					post.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					//设置网络连接时间，把运行结果交给response处理
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = builder.parse(response.getEntity().getContent());
						NodeList nl = doc.getElementsByTagName("string");	
						newString = nl.item(0).getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}
				return  newString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			if (result !=null) {
				JSONObject	json;
				try {
					json = new JSONObject(result);
				if(json.getString("code").equals("1")){
					score = json.getString("score");
					scoreCode = json.getString("scoreCode");
					try {
						// The score is accepted only if consumed minus score is at least 1.
						// Example: consumed 10, paid 9 after the scheme, score 3. Then 10-3=7
						// passes, paid becomes 9-3=6 and discount 10-6=4. The shishouFee field
						// stays 9, so a second code is again subtracted from 9, not from 6.
						if (Double.valueOf(score)>0) {
							if (xmTools.add(Double.valueOf(xiaofeiFee), xmTools.mul(Double.valueOf(score),-1)) >= 1) {
								jifenTextView.setText(score);
								//计算实收、优惠、积分
								String shishouFee2 = String.valueOf(xmTools.add(Double.valueOf(shishouFee), xmTools.mul(Double.valueOf(score), -1)));
								youhuiFee = String.valueOf(xmTools.add(Double.valueOf(xiaofeiFee), xmTools.mul(Double.valueOf(shishouFee2), -1)));
								shishouMoneyTextView.setText(shishouFee2);
								youhuiMoneyTextView.setText(youhuiFee);
									
							}else {
								// Otherwise the dialog suggests a score equal to the consumed
								// amount's integer part minus 1; consumed 10.8 gives (int)10.8-1 =
								// 9. The totals stay unchanged, while score and scoreCode keep the
								// values just read.
								int jifenSBS = (int)Double.parseDouble(xiaofeiFee)-1;
								new AlertDialog.Builder(SH1_SHSK_PuTongShouKuan.this).setTitle("友情提示")
									.setMessage("建议消费者生成"+jifenSBS+"面值的积分").setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
												
										}
									}).create().show();
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}else {
					scoreCode = ""; 
					Toast.makeText(SH1_SHSK_PuTongShouKuan.this, json.getString("msgbox"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
				}
			}else {
				Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
			}
			}	
		}.execute("http://server.example/AppSrv.asmx/getScoreNumber", code);
	}
	
	/**
	 * Asks the service to run the card payment for BankOrderId. PayOrderResultListener then
	 * queries the order to learn the real state. Also called from onRestart after a home-key exit.
	 */
	public void step5_payOrder_bank() {
		Bundle bUmsinfo = new Bundle();
		bUmsinfo.putString("billsMID", xmTools.shardTools().merchant_id);
		bUmsinfo.putString("billsTID", xmTools.shardTools().terminal_id);
		bUmsinfo.putBoolean("isProd", xmTools.shardTools().isProd);
		bUmsinfo.putString("orderId", BankOrderId);
		bUmsinfo.putString("salesSlipType", "0");
		bUmsinfo.putString("payType","epos");
		try {
			//服务未绑定时先重新绑定
			if(ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.payOrder(bUmsinfo,
						new PayOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks the service for the state of BankOrderId. QueryOrderResultListener decides the outcome,
	 * and its retry buttons call this method again. If the service is unbound, this call only
	 * rebinds and sends no query.
	 */
	public void queryOrder() {
		Bundle bUmsinfo = new Bundle();
		bUmsinfo.putString("billsMID", xmTools.shardTools().merchant_id);
		bUmsinfo.putString("billsTID", xmTools.shardTools().terminal_id);
		bUmsinfo.putBoolean("isProd", xmTools.shardTools().isProd);
		bUmsinfo.putString("orderId", BankOrderId);
		try {
			//服务未绑定时先重新绑定
			if(ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(bUmsinfo, 
						new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	} 
	/**
	 * Service callbacks arrive on a binder thread, so each listener moves to runOnUiThread before
	 * touching views or fields.
	 */
	class BookOrderResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String received = Common.printBundle(result);
					serviceReceive = received;
					Log.i("jingjing", serviceReceive);
					System.out.println(serviceReceive);
					String resultStatus = result.getString("resultStatus");
					// Only a success status with a non-empty orderId continues to setp3. An empty
					// id asks the cashier to place the order again.
					if ("success".equals(resultStatus)) {
						String orderId = result.getString("orderId");
						BankOrderId = orderId;
						failState = false;
						
						paystate =0;
						if (BankOrderId == null || BankOrderId.equals("")) {
							Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "订单号为空，请重新下单！", Toast.LENGTH_SHORT).show();
						}else {
							setp3_orderRelation_my();}
					}else {
						failState = true;
						String resultInfo = result.getString("resultInfo");
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "失败，"+serviceReceive+" ResultInfo"+resultInfo, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
	/**
	 * The pay reply bundle itself is never inspected; the order is always queried afterwards, so
	 * the outcome is decided in one place.
	 */
	class PayOrderResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					queryOrder();
				}
			});
		}
	}
	class QueryOrderResultListener extends IUmsMposResultListener.Stub {
		
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String received = Common.printBundle(result);
					
					String resultStatus = result.getString("resultStatus");
					// A success status only means the query ran; payState then gives the order's
					// state.
					if ("success".equals(resultStatus)) {
						String respInfo = result.getString("respInfo");
						String Amount = result.getString("Amount");
						String orderTime = result.getString("dealDate");
						String orderState =result.getString("payState");
						String banknum = result.getString("pAccount");
						
						// Mapping: 1 opens the success screen; 2 and 6 open the failure screen
						// with respInfo; 0 opens it with a fixed not-paid message; 3 shows a
						// dialog that queries again. Anything else, including null, offers a new
						// query or leaving through the failure screen with state 3.
						if (orderState !=null && orderState.equals("1")) {//付款成功
							Log.i("JJ", "支付成功");
							TranSuccess("收款成功", orderTime, Amount,orderState,banknum);
						}
						else if (orderState != null && orderState.equals("2")) {
							Log.i("JJ", "支付失败");
							TranFail(respInfo, orderTime, Amount,orderState,banknum);
						}
						else if (orderState != null && orderState.equals("3")) {
							Log.i("JJ", "支付中");
							new AlertDialog.Builder(SH1_SHSK_PuTongShouKuan.this).setTitle("支付中")
							.setMessage("支付中 请稍等！ 错误原因:"+respInfo).setCancelable(false)
							.setPositiveButton("重新查询支付状态", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									queryOrder();													
								}
							}).create().show();		
						}
						else if (orderState != null && orderState.equals("6")) {
							Log.i("JJ", "冲正");
							TranFail(respInfo, orderTime, Amount,orderState,banknum);
						} 
						else if (orderState != null && orderState.equals("0")) {
							Log.i("JJ", "新订单");
							TranFail("交易失败,未支付(新订单)",orderTime, Amount,orderState,banknum);
						}
						else
						{new AlertDialog.Builder(SH1_SHSK_PuTongShouKuan.this).setTitle("异常交易")
							.setMessage(respInfo).setCancelable(false)
							.setPositiveButton("再次查询", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									queryOrder();													
								}
							}).setNegativeButton("稍候查询", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This Amount comes from the query reply. The network-error
									// branch below has no reply amount, so it passes the cents
									// string stored by setp2 instead.
									TranFail("交易异常,"+ respInfo+", 请进入交易列表中再次查询！", orderTime,Amount, "3", "");
								}
							}).create().show();
							
						}
						Log.i("JJ", "订单信息查询成功 " + received);
					}else {
						// The query itself failed. The cashier can query again or leave through
						// the failure screen, which then gets state 3, an empty date and the
						// stored amount.
						String resultInfo = result.getString("resultInfo");
						new AlertDialog.Builder(SH1_SHSK_PuTongShouKuan.this)
						.setTitle("收款网络异常")
						.setMessage(
								"检查网络是否通畅，在点击'继续交易'完成交易！ 错误原因:"
										+ resultInfo).setCancelable(false)
						.setPositiveButton("再次查询",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										queryOrder();
									}
								})
						.setNegativeButton("稍候查询",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										TranFail("交易异常,"
												+ resultInfo
												+ ", 请进入交易列表中再次查询！",
												"", amount, "3", "");
									}
								}).create().show();
						Log.i("JJ", "订单信息查询失败 " + received);
					}
				}
			});
		}
	} 

	/**
	 * Opens the failure screen with the server orderId, the given state and the card account, then
	 * finishes this screen so back does not return into the payment chain.
	 */
	public void TranFail(String result, String dealDate, String amount,String orderState,String banknum){
		Intent intent = new Intent(SH1_SHSK_PuTongShouKuan.this,SH1_SHSK_Collect_Fail.class);	
		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", result);
		bundle.putString("orderId", orderId);
		bundle.putString("dealDate", dealDate);
		bundle.putString("Amount", amount);
		bundle.putString("curPayState", orderState);
		bundle.putString("pAccount", banknum);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Works like TranFail but opens the success screen, and it passes the score code instead of a
	 * state.
	 */
	public void TranSuccess(String result,String dealDate,String amount,String orderState,String banknum){
		Intent intent = new Intent(SH1_SHSK_PuTongShouKuan.this,	SH1_SHSK_Collect_Success.class);	
		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", result);
		bundle.putString("orderId", orderId);
		bundle.putString("dealDate", dealDate);
		bundle.putString("Amount", amount);
		bundle.putString("code", code);
		bundle.putString("pAccount", banknum);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Fetches the single discount scheme for the amount. doInBackground returns -2 when the
	 * connection is refused, because the HttpHostConnectException catch keeps the initial value.
	 * It returns -1 on HTTP 404, null on any other exception, and the payload otherwise.
	 */
	class MyGetSechmeAsyncTask extends AsyncTask<String, Void, String>{
		private ProgressDialog pd = null;
		
		@Override
		protected String doInBackground(String... arg0) {
			
			String newString;
			String requestUrl = arg0[0];
			String ordid = arg0[1];
			String amountstr = arg0[2];
			String code = arg0[3];
			String cardNo = arg0[4];
			
			newString = "-2";
			try {
				HttpPost post = new HttpPost(requestUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));
				params.add(new BasicNameValuePair("_amount", amountstr));
				params.add(new BasicNameValuePair("Code", code));
				params.add(new BasicNameValuePair("cardNo", cardNo));

				
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				//设置网络连接时间，把运行结果交给response处理
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = builder.parse(response.getEntity().getContent());
					NodeList nl = doc.getElementsByTagName("string");	
					newString = nl.item(0).getTextContent();
				}else {
					newString = "-1";
				}
			}catch (HttpHostConnectException e) {
				
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				newString = null;
			}
			return newString;
		}
		@Override
		protected void onPostExecute(String result) {
			
			pd.dismiss();
			if (result != null) {
				// -1 is not special-cased: it reaches the JSON parser, fails, and shows the
				// data-error toast.
				if (result.equals("-2")) {
					Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else {				
					try {
						// Cleared before parsing, so a reply that fails to parse leaves the
						// spinner with no entries.
						spinnerAdapter.clear();
						JSONObject resultJSONObject = new JSONObject(result);
						DiscountSchemeType = resultJSONObject.getString("yh_type");
						// Type 0 shows the placeholder; any other type shows the scheme text.
						if (DiscountSchemeType.equals("0")) {
							spinnerAdapter.add("无优惠方案");
						}else {
							spinnerAdapter.add(resultJSONObject.getString("yh_scheme"));
						}
						yh_ID = resultJSONObject.getString("yh_ID");
						//计算实收、优惠、积分
						shishouFee = resultJSONObject.getString("yh_amount");
						youhuiFee = String.valueOf(xmTools.add(Double.valueOf(xiaofeiFee), xmTools.mul(Double.valueOf(shishouFee), -1)));
						// Score resets to 0 because the new paid amount has no score subtracted.
						// Once a code has been applied, onStart skips this reload.
						score = "0";
						shishouMoneyTextView.setText(shishouFee);
						jifenTextView.setText(score);
						youhuiMoneyTextView.setText(youhuiFee);
						
						scheme_spinner.setAdapter(spinnerAdapter);
						scheme_spinner.setSelection(0);
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}					
				
				}
			}else {
				Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			// Shown here and dismissed in onPostExecute, both on the UI thread.
			pd = ProgressDialog.show(SH1_SHSK_PuTongShouKuan.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
	/**
	 * Same request pattern as MyGetSechmeAsyncTask, but it posts a mobile number and a type and
	 * expects a JSON array of schemes.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String>{
		private ProgressDialog pd = null;
		
		@Override
		protected String doInBackground(String... arg0) {
			
			String newString;
			String requestUrl = arg0[0];
			String ordid = arg0[1];
			String amountstr = arg0[2];
			String mobile = arg0[3];
			String type = arg0[4];
			
			newString = "-2";
			try {
				HttpPost post = new HttpPost(requestUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));
				params.add(new BasicNameValuePair("_amount", amountstr));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("type", type));
				
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				//设置网络连接时间，把运行结果交给response处理
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = builder.parse(response.getEntity().getContent());
					NodeList nl = doc.getElementsByTagName("string");	
					newString = nl.item(0).getTextContent();
				}else {
					newString = "-1";
				}
			}catch (HttpHostConnectException e) {
				
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				newString = null;
			}
			return newString;
		}
		@Override
		protected void onPostExecute(String result) {
			
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else {				
					try {
						membserList = new ArrayList<GetOnSale_Scheme>();
						spinnerAdapter.clear();
						Type listType = new TypeToken<ArrayList<GetOnSale_Scheme>>(){}.getType();
						Gson gson = new Gson();
						membserList = gson.fromJson(result, listType);
						int number = membserList.size();
						// If the first scheme's type is not 0, all scheme texts are listed and the
						// first one's amount, type and id are applied. Otherwise the placeholder
						// is shown, and a type-0 first entry still sets the type and id. An empty
						// array reaches get(0) in the else branch, throws, and shows the
						// data-error toast.
						if (number > 0 && !"0".equals(membserList.get(0).getYh_type())) {
							for (int i = 0; i < number; i++) {
								spinnerAdapter.add(membserList.get(i).getYh_scheme());
							}
							shishouMoneyTextView.setText(membserList.get(0).getYh_amount());
							xiaofeiMoneyTextView.setText(xiaofeiFee);
							DiscountSchemeType = membserList.get(0).getYh_type();
							yh_ID = membserList.get(0).getYh_ID();
						}else {
							spinnerAdapter.add("无优惠方案");
							if ("0".equals(membserList.get(0).getYh_type())) {
								DiscountSchemeType = membserList.get(0).getYh_type();
								yh_ID = membserList.get(0).getYh_ID();
							}
						} 
						scheme_spinner.setAdapter(spinnerAdapter);
						scheme_spinner.setSelection(0);
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}					
				
				}
			}else {
				Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH1_SHSK_PuTongShouKuan.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * List adapter that shows each DiscountSchemeCellData's scheme text in one TextView. The
	 * one-argument constructor leaves an empty list, so getCount returns 0.
	 */
	public class SHSK_DiscountScheme_Adapter extends BaseAdapter {

		private Context mContext;
		
		private List<DiscountSchemeCellData> mList = new ArrayList<DiscountSchemeCellData>();
		
		public Context getContext() {
			return mContext;
		}
		
		public SHSK_DiscountScheme_Adapter(Context context) {
			this.mContext = context;
		}
		
		public SHSK_DiscountScheme_Adapter(Context context, List<DiscountSchemeCellData> list){
			this.mContext = context;
			this.mList = list;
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
			// The position doubles as the id because items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list supplies one and inflates only when none is
			// given.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh1_shsk_discount_scheme_cell, null);
			}
			TextView mTextView = (TextView) convertView.findViewById(R.id.shsk_discount_scheme_cell_tv);
			DiscountSchemeCellData cellData = mList.get(position);
			mTextView.setText(cellData.getScheme());
			return convertView;
		}
		
	}
	/**
	 * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra is the home-key value.
	 * It unregisters itself and clears the field, so onDestroy skips a second unregister and
	 * onRestart registers a new receiver. It then saves HLYhomekey as true, plus the current
	 * paystate, to the preferences that onRestart reads.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	    static final String SYSTEM_REASON = "reason";
	    static final String SYSTEM_HOME_KEY = "homekey";
	    static final String SYSTEM_RECENT_APPS = "recentapps";
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            // Some close-dialog broadcasts carry no reason extra; those are ignored.
	            if (reason != null) {
	                if (reason.equals(SYSTEM_HOME_KEY)) {
	                    //表示按了home键,程序到了后台
	                	Log.e(SYSTEM_HOME_KEY, "home键被点击");
	                	Toast.makeText(SH1_SHSK_PuTongShouKuan.this, "Home键被点击", Toast.LENGTH_SHORT).show();
	                	unregisterReceiver(receiver);
	                	receiver=null;
	                	SharedPreferences sharedPreferences= getSharedPreferences("xmHengLian_Life", MODE_PRIVATE); 
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("HLYhomekey", true);
                        editor.putInt("paystate", paystate);
                        editor.commit();
	                }
	            }
	        }
	    }
	}
	/**
	 * Reloads the scheme on each start, including the first one after onCreate, until erweimaFlag
	 * is set.
	 */
	public void onStart() {
		super.onStart(); 
		if (!erweimaFlag) {
			setData();
		}
		Log.e("", "start onStart~~~");
	} 
	protected void onResume() { 
		super.onResume();
		Log.e("", "start onResume~~~");
	}
	protected void onPause() { 
		super.onPause();
		Log.e("", "start onPause~~~");
	} 
	public void onStop() {
		super.onStop();
		Log.e("", "start onStop~~~");
	}  
}
