/*
 * Confirms a member-card recharge and runs its payment through a bound payment service and a web
 * service. On open it shows the amounts passed in, converts the payable sum to fen and pre-books
 * an order with the payment service. When the booking callback returns an order id, the recharge
 * record is saved on the server. Pressing submit marks the order as processing (state 3) on the
 * server and then starts payment. The payment callback posts state 1, 2 or 4 and opens a success
 * or failure screen, while serviceOrderId, failState and payingState carry progress between
 * callbacks, the button and onRestart.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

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
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//会员卡充值付款
public class SH2_YXGL_ChongZhiQueRen extends HLYActivity {
	/**
	 * Progress dialog shared by backgroundTransationSave, requestTransationSave_Paying and
	 * requestTransationModfiy. Each show call replaces the reference, so a later onPostExecute
	 * cancels whichever dialog was shown last.
	 */
	private ProgressDialog pd;
	/**
	 * Non-null only while registered. The receiver nulls it itself after a Home press, which is
	 * how onRestart knows to register a new one.
	 */
	private HomeKeyEventBroadCastReceiver receiver;
	private Button submitButton;
	private TextView zhifuTextView;//支付总额
	private TextView chongzhiTextView;//充值金额
	private TextView shengyuTextView;//剩余消费额
	private TextView sumfeeTextView;//累计消费额
	private TextView zhekouTextView;//折扣
	private TextView mobileTextView;//会员卡号
	
	/**
	 * These fields start as "" but become null for any key the starting Intent lacks, because
	 * Bundle.getString returns null for a missing key.
	 */
	private String isNew="";
	private String mobile="";
	private String consumePrice="";
	private String balancePrice="";
	private String discount="";
	/**
	 * Recharge amount as passed in. It is shown in yuan and sent to the save service as
	 * storePrice, unlike disAmount.
	 */
	private String amount="";
	/**
	 * Payable amount. It holds the yuan string passed in until initView rewrites it as whole fen,
	 * and both bookOrder and the save request send that fen value.
	 */
	private String disAmount="";
	
	private String storedID="";
	private String isParentUse="";
	private String realParentID="";
	
	/**
	 * Stays null until a booking callback reports success. The submit button uses null to decide
	 * that it must book again instead of paying.
	 */
	String serviceOrderId;
	/**
	 * Last callback bundle turned to text by Common.printBundle. It is kept for logging and the
	 * booking-failure toast.
	 */
	String serviceReceive = "";
	/**
	 * The fixed initial value is sent on the first booking only. A successful booking overwrites
	 * it with the service order id, which backgroundTransationSubmit later posts as orderId.
	 */
	String merOrderId = "00000000000000001";// 商户的订单号。
	/**
	 * Set to true only after the server accepts state 3. The pay callback clears it, except on the
	 * path where resultInfo is null.
	 */
	private boolean payingState = false; // 是否是支付中的状态，如果在支付界面进入后台，收银机，再切回，则判断进入
	boolean bookOrderState = false;
	/**
	 * Set to true when booking fails or the server rejects or cannot answer the save request.
	 * While true, submit only shows the expired-order toast.
	 */
	private boolean failState=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	ExitApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_chongzhiqueren_main);
		// Order matters here. initView converts disAmount to fen, and getData then books with that
		// value, so booking before initView would send the yuan string.
		initData();
		initBar();
		initView();
		getData();
		setListener();
		
	}

	private void initData() {
		// With no extras at all, every field keeps "". Views then show just the unit suffixes, and
		// the fen conversion is given "" to parse.
		if(this.getIntent().getExtras()!=null){
			isNew=this.getIntent().getExtras().getString("isNew");
			mobile=this.getIntent().getExtras().getString("mobile");
			consumePrice=this.getIntent().getExtras().getString("consumePrice");
			balancePrice=this.getIntent().getExtras().getString("balancePrice");
			discount=this.getIntent().getExtras().getString("discount");
			amount=this.getIntent().getExtras().getString("amount");
			disAmount=this.getIntent().getExtras().getString("disAmount");
			
			storedID=this.getIntent().getExtras().getString("storedID");
			isParentUse=this.getIntent().getExtras().getString("isParentUse");
			realParentID=this.getIntent().getExtras().getString("realParentID");
		}
	}

	/**
	 * Sets the top bar title, makes the back button close this screen, and hides the add button.
	 */
	private void initBar() {
		RelativeLayout topBarLayout=(RelativeLayout)this.findViewById(R.id.TopBar);
		TextView title=(TextView)topBarLayout.findViewById(R.id.top_title);
		title.setText("确认信息");
		Button backBtn=(Button)this.findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		Button backButton=(Button)topBarLayout.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SH2_YXGL_ChongZhiQueRen.this.finish();
			}	
		});
		(this.findViewById(R.id.btn_add)).setVisibility(View.GONE);
	}
	
	private void initView() {
		submitButton=(Button)this.findViewById(R.id.yxgl_chongzhiqueren_submit);
		zhifuTextView=(TextView)this.findViewById(R.id.yxgl_chongzhiqueren_zhifu);
		chongzhiTextView=(TextView)this.findViewById(R.id.yxgl_chongzhiqueren_chongzhi);
		shengyuTextView=(TextView)this.findViewById(R.id.yxgl_chongzhiqueren_shengyu);
		sumfeeTextView=(TextView)this.findViewById(R.id.yxgl_chongzhiqueren_sumxiaofei);
		zhekouTextView=(TextView)this.findViewById(R.id.yxgl_chongzhiqueren_zhekou);
		mobileTextView=(TextView)this.findViewById(R.id.yxgl_chongzhiqueren_mobile);
		
		// The labels use the yuan strings as received. The fen conversion below runs after them,
		// so the display is not affected.
		zhifuTextView.setText("￥"+disAmount);
		chongzhiTextView.setText(amount+"元");
		shengyuTextView.setText(balancePrice+"元");
		sumfeeTextView.setText(consumePrice+"元");
		zhekouTextView.setText(discount+"折");
		mobileTextView.setText(mobile);
		
		//支付金额转换为分,以供提交交易
		if(disAmount!=null){			
			// Worked case: if the helper yields 1250.0 for "12.50", the int cast gives 1250. The
			// cast truncates toward zero, so a product such as 1249.9999 would become 1249.
			double fee = xmTools.mul(Double.valueOf(disAmount), 100.);
			int sumfee = (int)fee;
			disAmount = String.valueOf(sumfee);
		}
	}
	
	/**
	 * Books first, then registers the Home-key receiver and binds the service. If the service is
	 * not bound yet, bookOrder only binds and no callback arrives, so serviceOrderId stays null
	 * until the user presses submit.
	 */
	private void getData() {
		// 预下单
		bookOrder();
		
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		// 绑定MposService
		ServiceManager.getInstance().bindMpospService(this.getApplicationContext());
	}

	private void setListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// No order id means booking never succeeded, so another booking is tried.
				// Otherwise the state-3 request runs, unless booking or saving has marked the
				// order failed.
				if(serviceOrderId==null){
					bookOrder();// 预下单未完成，重新预下单
				}else if(!failState){
					requestTransationSave_Paying();//若订单提交成功，则进入底层收款步骤
				}else{
					Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "您的订单已失效,请重新下单", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The receiver unregisters itself after a Home press, so it is registered again when the
		// user returns.
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		// 在支付过程中按了Home键，切回后重新发起支付
		if (payingState) {
			// HLYhomekey is written by HomeKeyEventBroadCastReceiver. Payment is restarted only if
			// a Home press happened while payingState was true, and the flag is cleared so the
			// retry happens once.
			SharedPreferences sp=getSharedPreferences("xmHengLian_Life",MODE_PRIVATE);
			Boolean HLYhomekey=sp.getBoolean("HLYhomekey", false);
			if(HLYhomekey){
				payOrder();
				SharedPreferences.Editor editor=this.getSharedPreferences("xmHengLian_Life",MODE_PRIVATE).edit();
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
		// The receiver may already be gone after a Home press. The null check avoids unregistering
		// it twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
	}

	/**
	 * 预下单
	 */
	public void bookOrder() {
		// Booking request for the payment service, built from the shared merchant and terminal
		// ids, the environment flag, merOrderId and the fen amount.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("merOrderId", merOrderId);
		bundle.putString("merOrderDesc", "易POS刷卡交易");
		bundle.putString("amount", disAmount);
		try {
			// 绑定Service
			if (ServiceManager.getInstance().mUmsMposService == null) {
				// When the service is not yet bound, this call only starts binding; nothing is
				// booked and no callback follows.
				ServiceManager.getInstance().bindMpospService(this.getApplicationContext());
			} else {
				// The result arrives later in BookOrderResultListener, which stores the order id
				// and triggers the server save.
				ServiceManager.getInstance().mUmsMposService.bookOrder(bundle, new BookOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// 保存充值订单
	@SuppressWarnings("deprecation")
	private void backgroundTransationSave() {
		// Called only from the booking success callback, so serviceOrderId is already set when it
		// is placed at argument index 5.
		pd = ProgressDialog.show(this, null, "下单中");
		final String submiturl = "http://server.example/AppSrv.asmx/TransationSave_recharge";
		
		// Without cashier data, the request is not sent and only a toast explains that.
		CashierInfo cashier=xmTools.shardTools().getCashier();
		if(cashier!=null){
			
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... arg0) {
					// Argument positions follow the execute array at the end: index 1 is the fen
					// amount, 4 is the cashier csn, 5 the service order id, 8 to 10 the
					// stored-card id, parent id and recharge amount.
					String url = arg0[0];
					String _amount = arg0[1];
					String orgId = arg0[2];
					String userId = arg0[3];
					String machineId = arg0[4];
					String orderId = arg0[5];
					String mobile = arg0[6];
					
					String StoredID = arg0[8];
					String realParentID = arg0[9];
					String storePrice = arg0[10];
					
					String json = "-2";
					try {
						HttpPost httpRequest = new HttpPost(url);
						List<NameValuePair> arrayList = new ArrayList<NameValuePair>();
						arrayList.add(new BasicNameValuePair("_amount", _amount));
						arrayList.add(new BasicNameValuePair("orgId", orgId));
						arrayList.add(new BasicNameValuePair("userId", userId));
						arrayList.add(new BasicNameValuePair("machineId", machineId));
						arrayList.add(new BasicNameValuePair("mobile", mobile));
						arrayList.add(new BasicNameValuePair("orderId", orderId));
						arrayList.add(new BasicNameValuePair("StoredID", StoredID));
						arrayList.add(new BasicNameValuePair("realParentID", realParentID));
						arrayList.add(new BasicNameValuePair("storePrice", storePrice));						
						// Fields are sent as a UTF-8 form body. Connect and read waits are each
						// capped at 20 seconds.
						httpRequest.setEntity(new UrlEncodedFormEntity(arrayList,HTTP.UTF_8));
						HttpClient httpClient=new DefaultHttpClient(); 
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置请求超时20秒
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000); // 设置等待数据超时20秒
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// A 404 and any exception both give null, which onPostExecute reports as a
						// network data error.
						if (httpResponse.getStatusLine().getStatusCode() == 404) {
							json = null;
						} else {
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );  
				            DocumentBuilder b;  
							b = factory.newDocumentBuilder();
							// The reply is XML, and the JSON payload is the text of its first
							// string element. If that element is missing, item(0) returns null and
							// the resulting exception also yields null.
							Document doc = b.parse(httpResponse.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName( "string" );  
							StringBuilder sb = new StringBuilder(); 
			                sb.append(nl.item(0).getTextContent());  
			                json = sb.toString();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
						json = null;
					} 
					return json;
				}

				@Override
				protected void onPostExecute(String result) {
					pd.cancel();
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							// Only code "1" clears failState. Any other code keeps the order
							// blocked and shows the server's msgbox text.
							if (code.equals("1")) {
								failState=false;
								Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "下单成功", Toast.LENGTH_SHORT).show();
							} else {
								failState=true;
								String msgbox = jsonObject.getString("msgbox");
								Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, msgbox, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							
						}
					} else {
						// A missing reply blocks payment too, so submit will show the
						// expired-order toast.
						failState=true;
						Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(new String[] { submiturl, disAmount,cashier.getOrgId(),cashier.getUserId(),cashier.getCsn(),serviceOrderId,mobile,"1",
					storedID,realParentID,amount });
		}else{
			// The dialog shown above is not cancelled on this path.
			Toast.makeText(this, "获取交易数据异常，建议重新启动系统", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 状态改为处理中
	 * 提交订单0未支付,1已支付(打印成功),2取消(收银端取消),3处理中(点击完成进入支付界面),4删除(用户取消订单)
	 */
	private void requestTransationSave_Paying(){
		// Posts state 3 (processing) for serviceOrderId. Only an accepted reply moves on to
		// payment.
		pd = ProgressDialog.show(this, null, "处理中");
		final String submiturl = "http://server.example/AppSrv.asmx/TransationSubmit_recharge";
		
		CashierInfo cashier=xmTools.shardTools().getCashier();
		if(cashier!=null){
			
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... arg0) {
					String url = arg0[0];
					String orderId = arg0[1];
					String stateid = arg0[2];
					System.out.println("backgroundTransationSubmit 执行了");
					String json = "-2";
					try {
						HttpPost httpRequest = new HttpPost(url);
						List<NameValuePair> arrayList = new ArrayList<NameValuePair>();
						arrayList.add(new BasicNameValuePair("orderId", orderId));
						arrayList.add(new BasicNameValuePair("tranState", stateid));
						httpRequest.setEntity(new UrlEncodedFormEntity(arrayList, HTTP.UTF_8));
						HttpClient httpClient=new DefaultHttpClient(); 
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置请求超时20秒
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000); // 设置等待数据超时20秒
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 404) {
							json = null;
						} else {
							DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				            DocumentBuilder b;
							b = factory.newDocumentBuilder();
							Document doc = b.parse(httpResponse.getEntity().getContent());
							Node n = doc.getElementsByTagName( "string" ).item(0);
			                json = n.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
						json = null;
					} 
					return json;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					pd.cancel();
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							// payingState is set before payOrder so that a Home press during
							// payment can trigger a retry in onRestart.
							if (code.equals("1")) {
								payingState=true;//状态已完成处理--可以付款
								Toast.makeText(SH2_YXGL_ChongZhiQueRen.this,"状态处理成功，进入支付中", Toast.LENGTH_SHORT).show();
								payOrder();// 状态处理成功，发起支付
								bookOrderState=true;
							} else {
								// A rejected state change leaves payingState false and the order
								// id intact, so pressing submit sends state 3 again.
								String msgbox = jsonObject.getString("msgbox");
								Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, msgbox, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							
						}
					} else {
						Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(new String[] { submiturl, serviceOrderId, "3" });
		}else{
			Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "获取交易数据异常，建议重新启动系统", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 提交订单0未支付,1已支付(打印成功),2取消(收银端取消),3处理中(点击完成进入支付界面),4删除(用户取消订单)
	 * @param orderId
	 * @param stateid
	 */
	private void requestTransationModfiy(String orderId, String stateid){
		// Posts the failure state chosen by the pay callback: 2 for a cashier-side cancel or
		// unknown error, 4 when the user cancels.
		pd = ProgressDialog.show(this, "加载", "处理中");
		final String submiturl = "http://server.example/AppSrv.asmx/TransationSubmit_recharge";
		new AsyncTask<String, Void, String>(){
			
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String tranState = arg0[2];
				System.out.println("backgroundTransationSubmit 执行了");
				String json = "-2";
				try {
					HttpPost httpRequest = new HttpPost(url);
					List<NameValuePair> arrayList = new ArrayList<NameValuePair>();
					arrayList.add(new BasicNameValuePair("orderId", orderId));
					arrayList.add(new BasicNameValuePair("tranState", tranState));
					httpRequest.setEntity(new UrlEncodedFormEntity(arrayList, HTTP.UTF_8));
					HttpClient httpClient=new DefaultHttpClient(); 
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置请求超时20秒
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000); // 设置等待数据超时20秒
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 404) {
						json = null;
					} else {
						DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			            DocumentBuilder b;
						b = factory.newDocumentBuilder();
						Document doc = b.parse(httpResponse.getEntity().getContent());
						Node n = doc.getElementsByTagName( "string" ).item(0);
		                json = n.getTextContent();
		                
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
					json = null;
				} 
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						// Both server answers lead to the same failure screen, which receives
						// serviceOrderId and replaces this screen. Only a missing reply keeps the
						// user here.
						if (code.equals("1")) {
							Intent intent=new Intent(SH2_YXGL_ChongZhiQueRen.this,SH1_SHSK_Collect_Fail.class);
							Bundle bundle=new Bundle();
							bundle.putString("orderId", serviceOrderId);
							intent.putExtras(bundle);
							SH2_YXGL_ChongZhiQueRen.this.startActivity(intent);
							SH2_YXGL_ChongZhiQueRen.this.finish();
						} else {
							Intent intent=new Intent(SH2_YXGL_ChongZhiQueRen.this,SH1_SHSK_Collect_Fail.class);
							Bundle bundle=new Bundle();
							bundle.putString("orderId", serviceOrderId);
							intent.putExtras(bundle);
							SH2_YXGL_ChongZhiQueRen.this.startActivity(intent);
							SH2_YXGL_ChongZhiQueRen.this.finish();
						}
					} catch (Exception e) {
						
					}
				} else {
					Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new String[] { submiturl, orderId, stateid });
	}
	
	/**
	 * 支付
	 */
	public void payOrder() {
		// Starts payment of the order booked earlier. salesSlipType "0" and payType "epos" are
		// passed to the payment service as fixed values.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", serviceOrderId);
		bundle.putString("salesSlipType", "0");
		bundle.putString("payType", "epos");
		try {
			// As in bookOrder, an unbound service is only bound here, and payment must then be
			// triggered again.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(this.getApplicationContext());
			}
			else {
				ServiceManager.getInstance().mUmsMposService.payOrder(bundle, new PayOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 预下单回调
	 */
	class BookOrderResultListener extends IUmsMposResultListener.Stub {

		/**
		 * Called by the payment service over Binder. Moving to the UI thread also keeps every
		 * write to serviceOrderId and failState on the same thread as the button handler.
		 */
		@Override
		public void umsServiceResult(final Bundle bundle) throws RemoteException {
			// UI操作，回到主线程
			runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					serviceReceive = Common.printBundle(bundle);
					System.out.println(serviceReceive);
					String resultStatus = bundle.getString("resultStatus");
					// On success, the returned id is stored in ServiceManager, serviceOrderId and
					// merOrderId alike, so later calls use the same id under either name.
					if ("success".equals(resultStatus)) {
						String serviceOrderId = bundle.getString("orderId");
						ServiceManager.getInstance().setOrderID(serviceOrderId);
						SH2_YXGL_ChongZhiQueRen.this.serviceOrderId = serviceOrderId;
						SH2_YXGL_ChongZhiQueRen.this.merOrderId=serviceOrderId;
						failState=false;
						// The server save runs only after a successful booking. Its reply decides
						// whether failState stays false.
						backgroundTransationSave();
					} else {
						String resultInfo = bundle.getString("resultInfo");
						Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "失败，" + serviceReceive + " ResultInfo" + resultInfo,
								Toast.LENGTH_SHORT).show();
						// A failed booking blocks submit, so a new booking is needed only when
						// serviceOrderId is still null.
						failState=true;
					}
				}
			});
		}
	}

	/**
	 * 支付回调
	 */
	class PayOrderResultListener extends IUmsMposResultListener.Stub {

		/**
		 * Same Binder-to-UI-thread switch as the booking listener. Any exception inside run is
		 * swallowed.
		 */
		@Override
		public void umsServiceResult(final Bundle bundle) throws RemoteException {
			// UI操作，回到主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						serviceReceive = Common.printBundle(bundle);
						System.out.println(serviceReceive);
						Log.i("", serviceReceive);
						String resultStatus = bundle.getString("resultStatus");
						String resultInfo = bundle.getString("resultInfo");
						String payStatus = bundle.getString("payStatus");
						String printStatus = bundle.getString("printStatus");
						// The decision uses payStatus; resultStatus and printStatus are read but
						// do not affect it.
						if ("success".equals(payStatus)) {
							// merOrderId equals serviceOrderId after a successful booking, so this
							// posts state 1 for the paid order.
							backgroundTransationSubmit(merOrderId,serviceOrderId, "1");
						} else {
							//状态判断
							if(resultInfo==null){
								requestTransationModfiy(serviceOrderId,"2");
								return;
							}
							// Only this exact message text maps to state 4 (user cancel). Any
							// other message maps to state 2.
							if(resultInfo.equals("用户取消交易！")){
								requestTransationModfiy(serviceOrderId,"4");
							}else{
								requestTransationModfiy(serviceOrderId,"2");
							}
							
							// 支付中断定为失败，提供给商户，收银员是否关顾客下单
							System.out.println("支付失败" + String.valueOf(bundle));
						}
						// Cleared after the success path and the non-null resultInfo failure
						// paths, which stops onRestart from paying again.
						payingState = false;
					} catch (Exception e) {

					}
				}
			});
		}

	}

	/**
	 * Watches ACTION_CLOSE_SYSTEM_DIALOGS and acts only when the reason extra is the Home key
	 * value.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";//home key
		static final String SYSTEM_RECENT_APPS = "recentapps";//long home key
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if(reason!=null){
					if(reason.equals(SYSTEM_HOME_KEY)){
						Log.e(SYSTEM_HOME_KEY, "home键被点击");
						Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "Home键被点击", Toast.LENGTH_SHORT).show();
						// Unregisters itself and clears the field, which lets onRestart register a
						// fresh receiver and skips a second unregister in onDestroy.
						unregisterReceiver(receiver);
						receiver = null;
						
						// Persists the Home press so onRestart can tell a Home interruption apart
						// from other returns to this screen.
						SharedPreferences sp=getSharedPreferences("xmHengLian_Life",MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("HLYhomekey", true);
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Posts orgId, mobile and _amount to the URL in argument 0. It uses its own progress dialog,
	 * which hides the activity's pd field.
	 */
	@SuppressWarnings("deprecation")
	class MyListAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg0) {
			String submiturl=arg0[0];//接口地址
			String orgId=arg0[1];
			String mobile=arg0[2];
			String _amount=arg0[3];
			
			// "-2" survives only when the connection is refused (HttpHostConnectException), and it
			// produces the cannot-connect toast.
			String json="-2";
			try {
				HttpPost httpRequest=new HttpPost(submiturl);
		        List<NameValuePair> arrayList=new ArrayList<NameValuePair>();
		        arrayList.add(new BasicNameValuePair("orgId", orgId));
		        arrayList.add(new BasicNameValuePair("mobile", mobile));
		        arrayList.add(new BasicNameValuePair("_amount", _amount));
		        
		        httpRequest.setEntity(new UrlEncodedFormEntity(arrayList,HTTP.UTF_8));
		        HttpClient httpClient=new DefaultHttpClient(); 
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置请求超时20秒
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000); // 设置等待数据超时20秒
		        HttpResponse httpResponse= httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==404){
		        	// A 404 gives "-1". That is not valid JSON, so parsing in onPostExecute fails
		        	// and the network data error toast is shown.
		        	json="-1";
		        }else{
		        	DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance( );
					DocumentBuilder b;
					b = factory.newDocumentBuilder();
					Document doc = b.parse(httpResponse.getEntity().getContent());
					NodeList nl=doc.getElementsByTagName("string");
					Node n=nl.item(0);
					json=n.getTextContent();
		        }	
			} catch (HttpHostConnectException e) {
			
			} catch (Exception e) {
				// Any other failure, including a missing string element, gives null and the
				// access-exception toast.
				Log.e("SH2_YXGL_ChuZhiKaChongZhi", "hlsh_Login 报错内容："+e.toString());
				json=null;
			}		
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(result!=null){
				if(result.equals("-2")){
					Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonObject=new JSONObject(result);
						// get returns the raw JSON value, so only a string "1" matches here. A
						// numeric code 1 takes the msgbox branch, while the other tasks use
						// getString, which converts it.
						if(jsonObject.get("code").equals("1")){
							Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "您已成功付款！", Toast.LENGTH_SHORT).show();
						}else{
							String msgbox=jsonObject.getString("msgbox");
							Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, msgbox, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("SH2_YXGL_ChuZhiKaChongZhi", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
					
				}
			}else{
				Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "访问异常", Toast.LENGTH_SHORT).show();
			}	
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created before the background work starts, so onPostExecute always has
			// one to dismiss.
			pd = ProgressDialog.show(SH2_YXGL_ChongZhiQueRen.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
	
	/**
	 * 提交订单0未支付,1已支付(打印成功),2取消(收银端取消),3处理中(点击完成进入支付界面),4删除(用户取消订单)
	 * @param merOrderId
	 * @param serviceOrderId
	 * @param transState
	 */
	private void backgroundTransationSubmit(String merOrderId,final String serviceOrderId, final String transState){
		// Posts the final state for a paid order. Argument 1 of execute is merOrderId, so that id
		// goes out as orderId, and the final parameter serviceOrderId is what the success screen
		// receives.
		final String submiturl = "http://server.example/AppSrv.asmx/TransationSubmit_recharge";
		
		
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String tranState = arg0[2];
				System.out.println("backgroundTransationSubmit 执行了");
				String json = "-2";
				try {
					HttpPost httpRequest = new HttpPost(url);
					List<NameValuePair> arrayList = new ArrayList<NameValuePair>();
					arrayList.add(new BasicNameValuePair("orderId", orderId));
					arrayList.add(new BasicNameValuePair("tranState", tranState));
					httpRequest.setEntity(new UrlEncodedFormEntity(arrayList, HTTP.UTF_8));
					HttpClient httpClient=new DefaultHttpClient(); 
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置请求超时20秒
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000); // 设置等待数据超时20秒
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 404) {
						json = null;
					} else {
						DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			            DocumentBuilder b;
						b = factory.newDocumentBuilder();
						Document doc = b.parse(httpResponse.getEntity().getContent());
						Node n = doc.getElementsByTagName( "string" ).item(0);
		                json = n.getTextContent();
		                
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
					json = null;
				} 
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						// Both server answers open the success screen and close this one, since
						// payment has already succeeded. Only a missing reply keeps the user here
						// with a toast.
						if (code.equals("1")) {
							Intent intent=new Intent(SH2_YXGL_ChongZhiQueRen.this,SH1_SHSK_Collect_Success.class);
							Bundle bundle=new Bundle();
							bundle.putString("orderId", serviceOrderId);
							intent.putExtras(bundle);
							SH2_YXGL_ChongZhiQueRen.this.startActivity(intent);
							SH2_YXGL_ChongZhiQueRen.this.finish();
						} else {
							Intent intent=new Intent(SH2_YXGL_ChongZhiQueRen.this,SH1_SHSK_Collect_Success.class);
							Bundle bundle=new Bundle();
							bundle.putString("orderId", serviceOrderId);
							intent.putExtras(bundle);
							SH2_YXGL_ChongZhiQueRen.this.startActivity(intent);
							SH2_YXGL_ChongZhiQueRen.this.finish();
						}
					} catch (Exception e) {
						
					}
				} else {
					Toast.makeText(SH2_YXGL_ChongZhiQueRen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new String[] { submiturl, merOrderId, transState });
	}
	
}
