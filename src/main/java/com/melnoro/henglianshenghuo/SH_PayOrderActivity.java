/*
 * Shows an order's amounts from the launching intent and, on submit, drives a card payment through
 * the bound mPOS service. The flow is: post the order to the app server as paying (tranState 3),
 * then call payOrder; the result goes either to a success screen, to a reprint through signOrder,
 * or to an order query, and failures are reported back to the server. Each mPOS call is
 * asynchronous and takes a listener whose callback switches to the UI thread and may start the
 * next call. The fields flag and payingState, plus an "HLYhomekey" preference that the Home-key
 * receiver sets, block double submits and resume a payment that the Home key interrupted.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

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
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH_PayOrderActivity extends HLYActivity{

	/**
	 * Created only when null and set back to null after it unregisters itself on Home and in
	 * onDestroy. The null checks stop a second registration and stop a second unregister, which
	 * would throw IllegalArgumentException.
	 */
	private HomeKeyEventBroadCastReceiver receiver; //广播接受者实例
	private TextView shuakaTextView, jifenTextView, xiaofeiTextView, youhuiTextView, dateTextView;
	private Button submitButton;
	private ProgressDialog pd;
	
	/**
	 * Amounts stay strings exactly as they arrive in the extras and are only displayed with "元"
	 * appended; nothing here does arithmetic on them. bankOrderId is the id given to the mPOS
	 * service, while orderId is the id posted to the app server.
	 */
	private String xiaofeiFee = "0", shishouFee = "0", scoreFee = "0", youhui = "", dateStr = "",  bankOrderId, orderId, youhuiCode = "";
	/**
	 * Set to true only after the server accepts the paying state. onRestart reads it to decide
	 * whether to relaunch the card payment.
	 */
	private boolean payingState = false;
	/**
	 * Becomes 3 once the server accepts the paying state. The Home-key receiver copies it into the
	 * "paystate" preference.
	 */
	public int paystate = 0;
	/**
	 * Sent as the bankCard form field by step4_orderPayment_Paying_my; no method in this class
	 * assigns it, so it is posted as "".
	 */
	private String bankCard = "";
	/**
	 * Blocks a second step4 request while one is in flight. Every failure path in step4's
	 * onPostExecute sets it back to false.
	 */
	private boolean flag = false;
	/**
	 * Holds the text that the "返回首页" button of the cancel/timeout dialog reports to the server as
	 * the error.
	 */
	private String infoPay = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_payorder_main);
		initData();
		initBar();
		initView();
		setOnLisenter();		
		// 注册广播接受者，接受Home键
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));	
		}	
		
		ServiceManager.getInstance().bindMpospService(getApplicationContext());
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));	
		}
		// 支付中按了Home键后回到页面，重新调起银商支付
		if (payingState) {				
			SharedPreferences settings = getSharedPreferences("xmHengLian_Life", MODE_PRIVATE);
			Boolean s = settings.getBoolean("HLYhomekey", false);
			settings.getInt("paystate", 0);
			if (s) {
				step5_payOrder_bank();
				SharedPreferences settinghomekey = getSharedPreferences("xmHengLian_Life", MODE_PRIVATE);
				SharedPreferences.Editor editor = settinghomekey.edit();
				editor.putBoolean("HLYhomekey", false);
				editor.commit();
			}
		}
		System.out.println("子类 onRestart");
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 页面销毁时，取消注册广播接受者
		if (receiver != null) {
			unregisterReceiver(receiver);
		}	
				
		receiver = null;		
	}
	
	/**
	 * When the intent has no extras, the defaults "0" and "" remain. A key missing from a bundle
	 * that does exist makes getString return null, which replaces the default.
	 */
	private void initData(){
		if (getIntent().getExtras() != null) {
			orderId = getIntent().getExtras().getString("orderid");
			bankOrderId = getIntent().getExtras().getString("bankorderid");
			xiaofeiFee = getIntent().getExtras().getString("amount");
			shishouFee = getIntent().getExtras().getString("shuaka");
			scoreFee = getIntent().getExtras().getString("score");
			dateStr = getIntent().getExtras().getString("date");
			youhui = getIntent().getExtras().getString("youhui");
			youhuiCode = getIntent().getExtras().getString("youhuicode");
		}
	}
	
	/**
	 * Back only finishes this screen; nothing is reported to the server.
	 */
	private void initBar(){
		RelativeLayout top_Bar = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView titleTextView = (TextView) top_Bar.findViewById(R.id.top_title);
		titleTextView.setText("订单支付");
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});		
	}
	
	/**
	 * Must run after initData, because it shows the amount fields and appends "元" to each fee.
	 */
	private void initView(){
		shuakaTextView = (TextView) findViewById(R.id.payorder_shuaka);
		jifenTextView = (TextView) findViewById(R.id.payorder_score);
		xiaofeiTextView = (TextView) findViewById(R.id.payorder_shishou);
		youhuiTextView = (TextView) findViewById(R.id.payorder_youhui);
		dateTextView = (TextView) findViewById(R.id.payorder_date);
		submitButton = (Button) findViewById(R.id.payorder_btn);
		submitButton.setEnabled(true);
		
		shuakaTextView.setText(shishouFee + "元");
		jifenTextView.setText(scoreFee + "元");
		xiaofeiTextView.setText(xiaofeiFee + "元");
		youhuiTextView.setText(youhui);
		dateTextView.setText(dateStr);
	}
	
	/**
	 * The button is disabled and its background swapped at once so that repeated taps are blocked.
	 * flag also stops step4 from running twice if a click still gets through before the disable
	 * takes effect.
	 */
	private void setOnLisenter(){
		submitButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				submitButton.setEnabled(false);
				submitButton.setBackgroundResource(R.drawable.register_btn_submit_no);
				if (!flag) {
					flag = true;					
					step4_orderPayment_Paying_my();
				}				
			}
		});
	}

	
	/**
	 * Asks the service which POS device is connected, passing the shared merchant and terminal
	 * ids. The answer arrives in GetDeviceIdResultListener. This reads mUmsMposService directly
	 * and does not check it for null first.
	 */
	public void getDeviceId_2() {
		Bundle mapParam = new Bundle();

		mapParam.putString("billsMID", xmTools.shardTools().merchant_id);
		mapParam.putString("billsTID", xmTools.shardTools().terminal_id);
		try {
			ServiceManager.getInstance().mUmsMposService.getDeviceId(mapParam, new GetDeviceIdResultListener());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a successful reply, the reported deviceId is compared with the bound cashier's CSN. A
	 * match continues to step4, the server paying step. A mismatch or a failed query shows a
	 * dialog whose only button runs setupDevice, so the user loops through setup and device check
	 * until the right device answers.
	 */
	class GetDeviceIdResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			// Binder callbacks do not run on the main thread, so the dialogs and toasts are posted
			// through runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String resultStatus = result.getString("resultStatus");
					String deviceId = result.getString("deviceId");
					if ("success".equals(resultStatus)) {
						if (xmTools.shardTools().getCashier().getCsn().equals(deviceId)) {
							step4_orderPayment_Paying_my();
						} else {
							new AlertDialog.Builder(SH_PayOrderActivity.this)
							.setTitle("POS机连接异常")
							.setMessage("您连接的 " + deviceId + " POS设备不是 " + xmTools.shardTools().getCashier().getTradeName() + " 名下的设备，请重新选择！")
							.setCancelable(false)
							.setNegativeButton("重新选择", new  DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setupDevice();
								}
							})
							.create().show();	
						}
					} else {
						String resultInfo = result.getString("resultInfo");
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("POS机连接异常")
						.setMessage(resultInfo)
						.setCancelable(false)
						.setNegativeButton("再次连接", new  DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setupDevice();
							}
						})
						.create().show();		
					}
				}
			});
		}
	}

	/**
	 * If the service is not bound yet, this only starts binding and returns without calling
	 * setDevice, so setup has to be triggered again afterwards. Otherwise the merchant id,
	 * terminal id and environment flag go to setDevice.
	 */
	public void setupDevice() {
		Bundle mapParam = new Bundle();

		mapParam.putString("billsMID", xmTools.shardTools().merchant_id);
		mapParam.putString("billsTID", xmTools.shardTools().terminal_id);
		mapParam.putBoolean("isProd", xmTools.shardTools().isProd);

		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(SH_PayOrderActivity.this);
			} else {
				ServiceManager.getInstance().mUmsMposService.setDevice(mapParam, new SetupDeviceResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A successful setup moves on to the device-id check. A failure shows the service's message
	 * and calls setupDevice again immediately. An exception while reading the bundle only shows a
	 * toast, and the loop stops there.
	 */
	class SetupDeviceResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String receive = Common.printBundle(result);
					System.out.println(receive);
					try {
						String resultStatus = result.getString("resultStatus");
						String resultInfo = result.getString("resultInfo");
						String deviceId = result.getString("deviceId");
						if ("success".equals(resultStatus)) {
							getDeviceId_2();
						} else {
							Toast.makeText(SH_PayOrderActivity.this, resultInfo, Toast.LENGTH_LONG).show();
							setupDevice();
						}

					} catch (Exception e) {
						Toast.makeText(SH_PayOrderActivity.this, "绑定异常", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Catches ACTION_CLOSE_SYSTEM_DIALOGS and acts only when the "reason" extra equals "homekey".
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
				if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
					Log.e(SYSTEM_HOME_KEY, "home键被点击");
					// Unregisters itself and clears the field so that onRestart registers a fresh
					// receiver and onDestroy skips the unregister.
					unregisterReceiver(receiver);
					receiver = null;

					// Saves the Home flag and the current paystate; onRestart reads HLYhomekey to
					// relaunch step5.
					SharedPreferences settings = SH_PayOrderActivity.this
							.getSharedPreferences("xmHengLian_Life", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("HLYhomekey", true);
					editor.putInt("paystate", paystate);					
					editor.commit();
				}
			}
		}
	}

	/**
	 * Runs only when a cashier is bound; otherwise it shows a toast. Note that flag and the
	 * disabled button are not reset in that case. The strings passed to execute (url, orderId,
	 * bankCard) must stay in the order that doInBackground reads from params[0..2].
	 */
	private void step4_orderPayment_Paying_my() {
		CashierInfo cashier = xmTools.shardTools().getCashier();
		if (cashier != null) {		
			new AsyncTask<String, Void, String>() {
				@Override 
				protected String doInBackground(String... params) {
					// A local log entry is stored before the request, so the attempt is recorded
					// even if the network call fails.
					MyLog log = new MyLog(SH_PayOrderActivity.this, "服务器支付中",	"SH_PayOrderActivity", "", "3");
					SqlHandler handler = new SqlHandler(SH_PayOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();
					
					String url = params[0];
					String orderId = params[1];
					String bankCard = params[2];
				
					System.out.println("step4_orderPayment_Paying_my 执行了");
					String s = null;
					try {
						HttpPost request = new HttpPost(url);
						List<NameValuePair> list2 = new ArrayList<NameValuePair>();
						list2.add(new BasicNameValuePair("orderId", orderId));
						list2.add(new BasicNameValuePair("tranState", "3"));
						list2.add(new BasicNameValuePair("bankCard", bankCard));
						list2.add(new BasicNameValuePair("error", ""));
						request.setEntity(new UrlEncodedFormEntity(list2,"UTF-8"));
						HttpClient client = new DefaultHttpClient();
						// Connecting and reading each time out after 20 seconds (20 * 1000 ms).
						client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
						client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
						HttpResponse responseData = client.execute(request);
						// Every status except 404 is parsed as XML. A parse or network exception
						// is caught and leaves s null, which onPostExecute reports as "网络数据错误".
						if (responseData.getStatusLine().getStatusCode() != 404) {
							Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(responseData.getEntity().getContent());
							// The reply wraps JSON text in its first <string> element. For
							// example, <string>{"code":"1"}</string> yields s = {"code":"1"}.
							NodeList nodes = doc.getElementsByTagName("string");
							Node result = nodes.item(0);
							s = result.getTextContent();
						}								
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
					}					
					return s;

				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only code "1" moves on. paystate and payingState are set before step5 so
					// that a Home press during card reading can resume. Any other code shows
					// "msgbox", and a JSON error quietly re-enables the button.
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("code").equals("1")) {
								Toast.makeText(SH_PayOrderActivity.this, "进入支付中", Toast.LENGTH_SHORT).show();
								paystate = 3;
								payingState = true;
								step5_payOrder_bank();
							} else {
								Toast.makeText(SH_PayOrderActivity.this, json.getString("msgbox"), Toast.LENGTH_SHORT).show();
								flag = false;
								submitButton.setEnabled(true);
							}
						} catch (Exception e) {
							flag = false;
							submitButton.setEnabled(true);
						}
					} else {
						Toast.makeText(SH_PayOrderActivity.this, "网络数据错误",Toast.LENGTH_SHORT).show();
						flag = false;
						submitButton.setEnabled(true);
					}
				}
			}.execute("http://vip.example/AppSrv.asmx/orderPayment_2_1",orderId, bankCard);
		} else {
			Toast.makeText(SH_PayOrderActivity.this, "您还未绑定POS设备，请先绑定", Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Asks the service to show the transaction and capture the sales slip for id2, which is always
	 * bankOrderId in this class. The result goes to SignOrderResultListener. If the service is
	 * unbound, it only binds.
	 */
	public void signOrder(String id2) {
		Bundle mapParam = new Bundle();
		mapParam.putString("billsMID", xmTools.shardTools().merchant_id);
		mapParam.putString("billsTID", xmTools.shardTools().terminal_id);
		mapParam.putBoolean("isProd", xmTools.shardTools().isProd);
		mapParam.putString("orderId", id2);
		mapParam.putString("salesSlipType", "0");	
		
		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.showTransactionInfoAndSign(mapParam, new SignOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}		

	}

	/**
	 * Reads "printStatus". On success it calls queryOrder, so the payment state is still confirmed
	 * with the service. Any other value shows a dialog whose only button calls signOrder again.
	 */
	class SignOrderResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Common.printBundle(result);
					String resultStatus = result.getString("printStatus");
					if ("success".equals(resultStatus)) {
						Toast.makeText(SH_PayOrderActivity.this, "打印成功！", Toast.LENGTH_SHORT).show();
						queryOrder();
					} else {
						Toast.makeText(SH_PayOrderActivity.this, "打印失败，请重新打印！", Toast.LENGTH_SHORT).show();
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("交易异常")
						.setMessage("打印失败，请重新打印！")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								signOrder(bankOrderId);
							}
						})
						.create().show();	
					}
				}
			});
		}
	}

	/**
	 * Launches the card payment for bankOrderId with payType "epos". It is called on first
	 * payment, on resume after Home, and from each "继续支付" button. If the service is unbound, it
	 * only binds and does not pay.
	 */
	public void step5_payOrder_bank() {
	
		Bundle mapParam2 = new Bundle();
		mapParam2.putString("billsMID", xmTools.shardTools().merchant_id);
		mapParam2.putString("billsTID", xmTools.shardTools().terminal_id);
		mapParam2.putBoolean("isProd", xmTools.shardTools().isProd);
		mapParam2.putString("orderId", bankOrderId);
		mapParam2.putString("salesSlipType", "0");
		mapParam2.putString("payType", "epos");
			
		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.payOrder(mapParam2, new PayOrderResultListener());		
			
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The raw result is logged locally before anything is decided. When payStatus or printStatus
	 * is missing, a dialog is shown and the method returns. When both are present, the pair of
	 * values picks the outcome.
	 */
	class PayOrderResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String resultP = Common.printBundle(result);
					MyLog log = new MyLog(SH_PayOrderActivity.this, "银商支付回调,result:" + resultP, "SH_PayOrderActivity", "", "3");
					SqlHandler handler = new SqlHandler(SH_PayOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();
					
					Log.i("银商支付回调，result:", resultP);
					
					String payState = result.getString("payStatus");// 刷卡状态
					String printState = result.getString("printStatus");// 打印状态
					String result_p = result.getString("resultInfo");// 返回信息---包括错误信息
					String Amount = result.getString("Amount");//交易金额
					String orderTime = result.getString("dealDate");//交易时间
					String orderState = result.getString("payState");//支付状态
					String banknum = result.getString("pAccount");//银行卡卡号信息
					// Null resultInfo is turned into "" so that the contains and equals checks
					// below cannot throw.
					if (result_p == null) {
						result_p = "";
					}		
					
					if (printState == null || payState == null) {
						// Text containing "取消" or "超时" gets a three-way dialog: call support,
						// report state "3" through orderPayment_2 and go home, or retry step5.
						if (result_p.contains("取消") || result_p.contains("超时")) {
							infoPay = result_p;
							if (result_p.equals("")) {
								infoPay = "银商返回状态为空";
							} else {
								infoPay = result_p;
							}
							new AlertDialog.Builder(SH_PayOrderActivity.this)
							.setTitle(result_p)
							.setMessage("如果在交易的过程中您主动断开了蓝牙！！点击“取消”这会影响这笔交易结果！！请立即联系我们核实您的交易！客服热线400-000-0000")
							.setCancelable(false)
							.setPositiveButton("立即联系", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									   Intent intent = new Intent();   
			                    	   intent.setAction("android.intent.action.CALL");   
			                    	   intent.setData(Uri.parse("tel:4000000000"));
			                    	   startActivity(intent);
								}
							}).setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderPayment_2(orderId, "3", banknum, infoPay);
								}
							}).setNeutralButton("继续支付", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									step5_payOrder_bank();
								}
							}).create().show();
							return;
						} else if (result_p.equals("")) {
							result_p = "刷卡异常，请确认POS机、网络是否正常！";
						}
						// result_p is reassigned above, so Java cannot capture it in the anonymous
						// listener; this final copy is used instead.
						final String info = result_p;
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle(result_p)
						.setMessage("如果对此笔交易有疑问，请联系客服手工处理！")
						.setCancelable(false)
						.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								step5_payOrder_bank();
							}
						}).setNegativeButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reports tranState "3" with the message through orderPayment_2,
								// which on server success returns to the main screen.
								orderPayment_2(orderId, "3", banknum, info);
							}
						})
						.setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();   
		                    	   intent.setAction("android.intent.action.CALL");   
		                    	   intent.setData(Uri.parse("tel:4000000000"));
		                    	   startActivity(intent);
							}
						})
						.create().show();
						return;
					}
					// Paid and printed goes straight to success. Paid with print fail, timeout or
					// cancel offers a reprint through signOrder. Pay fail with print fail, timeout
					// or cancel offers re-ordering through orderPayment_2_2 with state "2". Print
					// success with pay fail, every pay timeout or cancel, and any unlisted value
					// fall through to queryOrder.
					if (printState.equals("success") && payState.equals("success")) {
						TranSuccess("收款成功", orderTime, Amount, orderState, banknum);
						return;
					} else if (printState.equals("success") && payState.equals("fail")) {
					
					} else if (printState.equals("success") && payState.equals("timeout")) {
						
					} else if (printState.equals("success") && payState.equals("cancel")) {

					} else if (printState.equals("fail") && payState.equals("success")) {
						// Reprinting runs through SignOrderResultListener, which calls queryOrder
						// on success, so the payment is re-checked before the success screen.
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("打印失败")
						.setMessage("打印失败")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								signOrder(bankOrderId);
							}
						})
						.create().show();	
						return;
					} else if (printState.equals("fail") && payState.equals("fail")) {
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("支付失败")
						.setMessage("支付失败")
						.setCancelable(false)
						.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// State "2" is sent. On server success, orderPayment_2_2 closes
								// this screen and the order-confirmation screen.
								orderPayment_2_2(orderId, "2", banknum, "打印取消 支付失败");
							}
						})
						.create().show();	
						return;
					} else if (printState.equals("fail") && payState.equals("timeout")) {
	
					} else if (printState.equals("fail") && payState.equals("cancel")) {
						
					} else if (printState.equals("timeout") && payState.equals("success")) {						
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("打印失败")
						.setMessage("打印失败")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								signOrder(bankOrderId);
							}
						})
						.create().show();	
						return;
					} else if (printState.equals("timeout") && payState.equals("fail")) {
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("支付失败")
						.setMessage("支付失败")
						.setCancelable(false)
						.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderPayment_2_2(orderId, "2", banknum, "打印取消 支付失败");
							}
						})
						.create().show();	
						return;
					} else if (printState.equals("timeout") && payState.equals("timeout")) {
	
					} else if (printState.equals("timeout") && payState.equals("cancel")) {
						
					} else if (printState.equals("cancel") && payState.equals("success")) {
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("打印失败")
						.setMessage("打印失败")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								signOrder(bankOrderId);
							}
						})
						.create().show();	
						return;
					} else if (printState.equals("cancel") && payState.equals("fail")) {
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("支付失败")
						.setMessage("支付失败")
						.setCancelable(false)
						.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderPayment_2_2(orderId, "2", banknum, "打印取消 支付失败");
							}
						})
						.create().show();	
						return;
					} else if (printState.equals("cancel") && payState.equals("timeout")) {
	
					} else if (printState.equals("cancel") && payState.equals("cancel")) {
	
					}
					// Reached only by the empty branches above; the service's query result then
					// decides the outcome.
					queryOrder();
				}
			});
		}
	}
	
	/**
	 * resultStatus tells whether the query itself worked; payState is the order's state. "1" opens
	 * the success screen. Codes 6, 8, 10 and 0 replace respInfo with a local label, while 2, 3 and
	 * other values keep the service's respInfo. All of these then show a dialog to retry payment,
	 * report through orderPayment_2, or re-order through orderPayment_2_2. A failed query offers
	 * to query again or to go home without reporting.
	 */
	class QueryOrderResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String receive = Common.printBundle(result);
					String resultStatus = result.getString("resultStatus");
					MyLog log = new MyLog(SH_PayOrderActivity.this, "查询银商订单状态，result:" + receive, "SH_PayOrderActivity", "", "3");
					SqlHandler handler = new SqlHandler(SH_PayOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();
					
					Log.i("查询银商订单状态，result:", receive);
					
					String orderState = result.getString("payState");//支付状态
					String Amount = result.getString("Amount");//交易金额
					String orderTime = result.getString("dealDate");//交易时间
					String banknum = result.getString("pAccount");//银行卡卡号信息
					String respInfo = result.getString("respInfo");

					if ("success".equals(resultStatus)) {
						// For example, payState "6" shows "支付冲正" in the dialog, while "2" shows
						// whatever respInfo the service sent.
						if (orderState != null && orderState.equals("1")) {
							Log.i("JJ", "支付成功");
							TranSuccess("收款成功", orderTime, Amount, orderState, banknum);
							return;
						} else if (orderState != null && orderState.equals("2")) {
							Log.i("JJ", "支付失败");
						} else if (orderState != null && orderState.equals("3")) {
							 Log.i("JJ", "支付中"); 
						} else if (orderState != null && orderState.equals("6")) {
							Log.i("JJ", "冲正");
							respInfo = "支付冲正";
						} else if (orderState != null && orderState.equals("8")) {
							Log.i("JJ", "支付冲正失败");	
							respInfo = "支付冲正失败";
						} else if(orderState != null && orderState.equals("10")) {
							Log.i("JJ", "支付冲正中");
							respInfo = "支付冲正中";
						} else if(orderState != null && orderState.equals("0")) {
							Log.i("JJ", "新订单");
							respInfo = "未支付";
						}
						
						// respInfo may be reassigned above, so the listeners capture this final
						// copy.
						final String info = respInfo;
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("交易异常")
						.setMessage(info)
						.setCancelable(false)
						.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								step5_payOrder_bank();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Passes the queried payState through unchanged as tranState, so
								// the server receives the state code the service reported.
								orderPayment_2(orderId, orderState, banknum, info);
							}
						}).setNeutralButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderPayment_2_2(orderId, orderState, banknum, info);
							}
						}).create().show();
						Log.i("JJ", "订单信息查询成功 " + receive);
						return;
					} else {
						String resultInfo = result.getString("resultInfo");
						new AlertDialog.Builder(SH_PayOrderActivity.this)
						.setTitle("网络异常")
						.setMessage("检查网络是否通畅，在点击'继续交易'完成交易！ 错误原因:" + resultInfo)
						.setCancelable(false)
						.setPositiveButton("再次查询", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								queryOrder();
							}
						}).setNegativeButton("稍候查询", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Returns to the main screen with CLEAR_TOP and tab index 0. The
								// type is 0 when the "user" preference is "0" and 1 otherwise.
								Intent intent = new Intent(SH_PayOrderActivity.this, SH_MainFragmentActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle bundle = new Bundle();
								bundle.putInt("index", 0);
								if (ToolSharePerference.getStringData(SH_PayOrderActivity.this, "xmHengLian_Life", "user").equals("0")) {
									bundle.putInt("type", 0);
								} else {
									bundle.putInt("type", 1);
								} 																	
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						}).create().show();
						Log.i("JJ", "订单信息查询失败 " + receive);
					}
				}
			});
		}
	}

	/**
	 * Queries the service by bankOrderId, not the server orderId. The answer goes to
	 * QueryOrderResultListener. If the service is unbound, it only binds.
	 */
	public void queryOrder() {
		Bundle mapParam = new Bundle();
		mapParam.putString("billsMID", xmTools.shardTools().merchant_id);
		mapParam.putString("billsTID", xmTools.shardTools().terminal_id);
		mapParam.putBoolean("isProd", xmTools.shardTools().isProd);
		mapParam.putString("orderId", bankOrderId);
		
		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(mapParam, new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// 查询银商订单状态方法
	}
	
	/**
	 * Opens the failure screen with the server orderId, the deal details and the payment state as
	 * "curPayState", then finishes this screen.
	 */
	public void TranFail(String result, String date, String Amount, String orderState, String banknum) {
		Intent intent = new Intent(SH_PayOrderActivity.this, SH1_SHSK_Collect_Fail.class);
		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", result);
		bundle.putString("orderId", orderId);
		bundle.putString("dealDate", date);
		bundle.putString("Amount", Amount);
		bundle.putString("curPayState", orderState);
		bundle.putString("pAccount", banknum);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens the success screen with the server orderId, the deal details and the discount code as
	 * "code", then finishes this screen. The orderState argument is not put into the bundle.
	 */
	public void TranSuccess(String result, String date, String Amount, String orderState, String banknum) {
		Intent intent = new Intent(SH_PayOrderActivity.this, SH1_SHSK_Collect_Success.class);
		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", result);
		bundle.putString("orderId", orderId);
		bundle.putString("dealDate", date);
		bundle.putString("Amount", Amount);
		bundle.putString("code", youhuiCode);
		bundle.putString("pAccount", banknum);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Reports a final transaction state to the same endpoint as step4, with the error text in the
	 * "error" field. On code "1" it returns to the main screen. Otherwise it shows the reply's
	 * "message".
	 */
	private void orderPayment_2(final String orderId, final String state, final String banknum, final String resultInfo) {		
		new AsyncTask<String, Void, String>() {					
			@Override 
			protected String doInBackground(String... params) {
				// These indices must match the argument order given to execute below: url,
				// orderId, state, banknum, resultInfo.
				String url = params[0];
				String orderId = params[1];
				String tranState = params[2];
				String banknum = params[3];
				String resultInfo = params[4];
				System.out.println("orderPayment_2 执行了");
				String s = null;
				MyLog log = new MyLog(SH_PayOrderActivity.this, "服务器交易完成", "SH1_SHSK_Collect_Fail",	"", tranState);
				SqlHandler handler = new SqlHandler(SH_PayOrderActivity.this);
				handler.insertData(log);
				handler.closeDB();
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> list2 = new ArrayList<NameValuePair>();
					list2.add(new BasicNameValuePair("orderId", orderId));
					list2.add(new BasicNameValuePair("tranState", tranState));
					list2.add(new BasicNameValuePair("bankCard", banknum));
					list2.add(new BasicNameValuePair("error", resultInfo));
					request.setEntity(new UrlEncodedFormEntity(list2,"UTF-8"));
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse responseData = client.execute(request);
					if (responseData.getStatusLine().getStatusCode() != 404) {
						Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(responseData.getEntity().getContent());
						NodeList nodes = doc.getElementsByTagName("string");
						Node result = nodes.item(0);
						s = result.getTextContent();
					}								
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}						
				return s;
			}
			@Override
			protected void onPreExecute() {
				try {
					// Showing and cancelling the progress dialog are both wrapped in try, so a
					// dialog error does not stop the request or its result handling.
					pd = ProgressDialog.show(SH_PayOrderActivity.this, "交易结果", "提交中");
				} catch(Exception e) {
					
				}
				
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch(Exception e) {
					
				}
				
				// A reply that is not valid JSON is silently ignored, and the user stays on this
				// screen with the last dialog already dismissed.
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getString("code").equals("1")) {
							Intent intent = new Intent(SH_PayOrderActivity.this, SH_MainFragmentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							if (ToolSharePerference.getStringData(SH_PayOrderActivity.this, "xmHengLian_Life", "user").equals("0")) {
								bundle.putInt("type", 0);
							} else {
								bundle.putInt("type", 1);
							} 																	
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							return;
						} else {
							Toast.makeText(SH_PayOrderActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(SH_PayOrderActivity.this, "网络数据错误",Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://vip.example/AppSrv.asmx/orderPayment_2_1", orderId, state, banknum, resultInfo);
	}

	/**
	 * Sends the same request as orderPayment_2. The difference is on code "1": this screen is
	 * finished, and so is the activity held in SH_SureOrderActivity.instance, instead of opening
	 * the main screen.
	 */
	private void orderPayment_2_2(final String orderId, final String state, final String banknum, final String resultInfo) {		
		new AsyncTask<String, Void, String>() {					
			@Override 
			protected String doInBackground(String... params) {
				String url = params[0];
				String orderId = params[1];
				String tranState = params[2];
				String banknum = params[3];
				String resultInfo = params[4];
				System.out.println("orderPayment_2 执行了");
				String s = null;
				MyLog log = new MyLog(SH_PayOrderActivity.this, "服务器交易完成", "SH1_SHSK_Collect_Fail",	"", tranState);
				SqlHandler handler = new SqlHandler(SH_PayOrderActivity.this);
				handler.insertData(log);
				handler.closeDB();
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> list2 = new ArrayList<NameValuePair>();
					list2.add(new BasicNameValuePair("orderId", orderId));
					list2.add(new BasicNameValuePair("tranState", tranState));
					list2.add(new BasicNameValuePair("bankCard", banknum));
					list2.add(new BasicNameValuePair("error", resultInfo));
					request.setEntity(new UrlEncodedFormEntity(list2,"UTF-8"));
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse responseData = client.execute(request);
					if (responseData.getStatusLine().getStatusCode() != 404) {
						Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(responseData.getEntity().getContent());
						NodeList nodes = doc.getElementsByTagName("string");
						Node result = nodes.item(0);
						s = result.getTextContent();
					}								
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}						
				return s;
			}
			@Override
			protected void onPreExecute() {
				try {
					pd = ProgressDialog.show(SH_PayOrderActivity.this, "交易结果", "提交中...");
				} catch(Exception e) {
					
				}
				
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch(Exception e) {
					
				}
				
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// Only code "1" closes the screens. Any other code shows the reply's
						// "message", and a JSON error is ignored.
						if (json.getString("code").equals("1")) {
							finish();
							SH_SureOrderActivity.instance.finish();
							return;
						} else {
							Toast.makeText(SH_PayOrderActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(SH_PayOrderActivity.this, "网络数据错误",Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://vip.example/AppSrv.asmx/orderPayment_2_1", orderId, state, banknum, resultInfo);
	}
}
