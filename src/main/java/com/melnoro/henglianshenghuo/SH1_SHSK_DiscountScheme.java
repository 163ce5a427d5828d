/*
 * Runs a card-payment checkout screen: it shows the purchase amount from the Intent, can look up
 * member discount schemes by phone, and lets the cashier pick a scheme and deduct points. It then
 * pays through a bound mPOS service and reports each step to a web service. On the pay button,
 * bookOrder asks the mPOS service for an order; BookOrderResultListener stores its id and calls
 * backgroundTransationSave, whose success calls payOrder. PayOrderResultListener then reports
 * through backgroundTransationSubmit or requestTransationModfiy, which open the success or fail
 * screen. Amounts stay as yuan text in minamount_tv until they are sent as fen, and a Home-key
 * receiver with onRestart lets a payment resume.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Screen state lives in fields shared by the UI handlers, the AsyncTask callbacks and the mPOS
 * listeners; the listeners move to the main thread with runOnUiThread before they read or write
 * these fields.
 */
public class SH1_SHSK_DiscountScheme extends HLYActivity{
	private ArrayAdapter<String> spinnerAdapter;// 下拉列表的数据
	/**
	 * minamount_tv's text is the charge that bookOrder and backgroundTransationSave parse as yuan
	 * and convert to fen, so anything written there must stay numeric.
	 */
	TextView amount_tv, cutamount_tv, minamount_tv, scheme_tv,jifen_tv;
	private Spinner scheme_spinner;// 下拉列表
	private List<DiscountSchemeCellData> mList=new ArrayList<DiscountSchemeCellData>();
	private SHSK_DiscountScheme_Adapter adapter;
	/**
	 * 优惠方案
	 */
	String DiscountScheme ="0";
	/**
	 * Holds this placeholder until BookOrderResultListener replaces it with the mPOS order id;
	 * bookOrder sends whatever value it holds at that moment.
	 */
	String merOrderId="00000000000000001";//商户流水号，例如：00000000000000001
	String serviceOrderId;
	/**
	 * Set by bookOrder to the charge in fen as a digit string, e.g. "1234" for 12.34 yuan.
	 */
	String amount;//总金额，单位为分
	/**
	 * 服务端返回的信息
	 */
	String serviceReceive="" ;
	/**
	 * From the "index" extra: 0 is normal collection, 1 is discount collection with the phone
	 * popup, and any other value only changes the title in initBar.
	 */
	private int index;
	/**
	 * Purchase amount in yuan from the "xmAmount" extra; it is shown as both amounts at start and
	 * posted to getOnSale_Scheme.
	 */
	private String xiaofeiFee;
	EditText memberPhone_edt;
	String amountMember,amountService;
	private RelativeLayout schemeLayout;//优惠方案layout
	private LinearLayout mainLayout;
	String cur_minamount;
	/**
	 * 是否已下单
	 */
	boolean bookOrderState=false;
	private ImageView jifenImageView;
	private RelativeLayout jifenLayout;
	/**
	 * Replaced by each scheme lookup; when schemes are listed, its positions match the spinner's,
	 * which onItemSelected relies on.
	 */
	private List<GetOnSale_Scheme> membserList=new ArrayList<GetOnSale_Scheme>();
	/**
	 * Member phone entered in the popup, empty until submitted; posted to both getOnSale_Scheme
	 * and bookOrder_2.
	 */
	private String mobileStr = "";
	/**
	 * DiscountSchemeType, yh_ID and score describe the scheme currently applied and are posted by
	 * backgroundTransationSave; score is the member's point balance, which the points toggle also
	 * uses as a one-for-one yuan deduction.
	 */
	private String DiscountSchemeType = "0";
	private String yh_ID = "";
	private String score = "0";
	/**
	 * 取会员优惠价
	 */
	String member_minamount = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh1_shsk_discount_scheme);
		// Order matters: initData must set index and xiaofeiFee before initBar picks the title,
		// and initView must create the views and spinnerAdapter before setOnListener and the lines
		// below use them.
		initData();
		initBar();
		initView();
		setOnListener();
		amount_tv.setText(xiaofeiFee);// 规定此值为消费总额度【不变】
		minamount_tv.setText(xiaofeiFee);// 规定此值为实收金额【会变动】
		jifen_tv.setText("0");
		// Seeds the spinner with one no-scheme entry, so the first selection takes the branch that
		// does not index membserList, which is still empty.
		spinnerAdapter.add("无优惠方案");
		scheme_spinner.setAdapter(spinnerAdapter);
		scheme_spinner.setSelection(0);
		if (index==0) {
			type = "1";
		}else if(index==1){
			type = "2";
			// Deferred 500 ms so the popup is shown after the activity window exists;
			// showAtLocation anchors on mainLayout.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showListPopView();
				}
			}, 500);
		}
		//注册广播接收者    
		if (receiver == null) {
			// Registered only when no receiver exists; this also lets onRestart register again
			// after the Home-key handler has unregistered and nulled it.
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		// Starts binding early; bookOrder, payOrder and queryOrder issue their calls only once
		// mUmsMposService is non-null.
		ServiceManager.getInstance().bindMpospService(getApplicationContext());
	}
	
	private void initData() {
		Intent intent = getIntent();
		// index defaults to 0, so a missing extra gives normal collection; xiaofeiFee is null when
		// "xmAmount" is absent.
		index = intent.getIntExtra("index", 0);
		xiaofeiFee = intent.getStringExtra("xmAmount");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("子类 onRestart");
		//注册广播接收者    
		if (receiver == null) {
			receiver = new HomeKeyEventBroadCastReceiver();
			registerReceiver(receiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		// Resumes a payment only if backgroundTransationSave had succeeded (payingState) and the
		// receiver recorded a Home-key press; the flag is then cleared so a later restart does not
		// pay again.
		if (payingState) {
			SharedPreferences sp = this.getSharedPreferences("xmHengLian_Life", 0);
			Boolean HLYhomekey = sp.getBoolean("HLYhomekey", false);
			if (HLYhomekey) {
				payOrder();
				SharedPreferences mSharePreferences = this.getSharedPreferences(
						"xmHengLian_Life", 0);
				SharedPreferences.Editor editor = mSharePreferences.edit();
				editor.putBoolean("HLYhomekey", false);
				editor.commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver may already have unregistered itself on a Home press, so the null check
		// keeps it from being unregistered twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("子类 onStart");
	}

	/**
	 * 查询交易
	 * 
	 * @param serviceOrderId
	 *            订单号
	 */
	@Override
	public void queryOrder(String serviceOrderId) {
		Bundle parameters = new Bundle();
		parameters.putString("billsMID", xmTools.shardTools().merchant_id);
		parameters.putString("billsTID", xmTools.shardTools().terminal_id);
		parameters.putBoolean("isProd", xmTools.shardTools().isProd);
		parameters.putString("orderId", serviceOrderId);

		try {
			// Asks for the state of serviceOrderId, answered on QueryOrderResultListener; if the
			// service is not bound yet, this only starts binding and the query has to be issued
			// again.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(parameters,
						new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	private PopupWindow popupWindow;
	/**
	 * Progress dialog shared by requestTransationSave_Paying and requestTransationModfiy and
	 * cancelled in their onPostExecute; MyListAsyncTask keeps its own.
	 */
	private ProgressDialog pd;
	private HomeKeyEventBroadCastReceiver receiver;
	private Handler mHandler = new Handler();
	/**
	 * True while the points deduction is applied to minamount_tv; any spinner selection clears it.
	 */
	private boolean jifenFlag = false;
	private String type = "1"; //1 普通收款，2 优惠收款
	
	
	private void initBar() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.shsk_discountSchemeTopBar);
		TextView top_title = (TextView) relativeLayout
				.findViewById(R.id.top_title);
		// Title follows index: 0 is normal collection, 1 is discount collection, and anything else
		// is stored-value card collection.
		if (index==0) {
			top_title.setText("普通收款");
		}else if(index==1){
			top_title.setText("优惠收款");
		}else{
			top_title.setText("储值卡收款");
		}
		Button back = (Button) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		Button top_back_btn = (Button) relativeLayout
				.findViewById(R.id.btn_back);
		// The back button only finishes the screen; it sends nothing to the mPOS service or the
		// server.
		top_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SH1_SHSK_DiscountScheme.this.finish();
			}
		});
	
	}
	
	private void setOnListener() {
		// The pay button starts the whole order chain; each tap books a new mPOS order for the
		// current minamount_tv.
		findViewById(R.id.shsk_discount_scheme_fukuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookOrder();
			}
		});
		
		scheme_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Every selection drops the points deduction, because minamount_tv is rewritten
				// below from the scheme amount and the earlier deduction goes with it.
				jifenFlag = false;
				jifenImageView.setBackgroundResource(R.drawable.shsk_discountscheme_jifen_select);
				if ("无优惠方案".equals(spinnerAdapter.getItem(arg2))) {
					minamount_tv.setText(xiaofeiFee);
					amount_tv.setText(xiaofeiFee);
				}else {
					// The spinner position doubles as the membserList index, which holds only when
					// MyListAsyncTask filled the spinner from that list; e.g. position 2 reads the
					// third scheme's score, amount, type and id.
					jifen_tv.setText(membserList.get(arg2).getMyscore());
					minamount_tv.setText(membserList.get(arg2).getYh_amount());
					amount_tv.setText(xiaofeiFee);
					DiscountSchemeType = membserList.get(arg2).getYh_type();
					yh_ID = membserList.get(arg2).getYh_ID();
					score = membserList.get(arg2).getMyscore();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		jifenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the points deduction on the shown yuan amount: with 100.0 shown and
				// score "5", selecting shows 95.0 and deselecting adds 5 back to show 100.0. Both
				// the shown text and score must parse as doubles.
				String amount = minamount_tv.getText().toString().trim();
				if (jifenFlag) {
					jifenFlag = false;
					jifenImageView.setBackgroundResource(R.drawable.shsk_discountscheme_jifen_select);
					double dAmount = xmTools.add(Double.parseDouble(amount),Double.parseDouble(score));
					minamount_tv.setText(dAmount+"");
				}else {
					jifenFlag = true;
					jifenImageView.setBackgroundResource(R.drawable.shsk_discountscheme_jifen_selected);
					double dAmount1 = Double.parseDouble(amount);
					double dAmount2 = Double.parseDouble(score);
					double dAmount = xmTools.add(dAmount1, xmTools.mul(-1.0,dAmount2));
					minamount_tv.setText(dAmount+"");
				}
			}
		});
	}
	
	private void initView() {
		amount_tv = (TextView) findViewById(R.id.shsk_discount_scheme_xiaofei);// 消费金额（购买产品前输入的金额）
		minamount_tv = (TextView) findViewById(R.id.shsk_discount_scheme_shishou);// 实收金额（实际需要付款的金额）
		scheme_spinner = (Spinner) findViewById(R.id.shsk_discount_scheme_fangan_spinner);
		schemeLayout = (RelativeLayout) findViewById(R.id.shsk_discount_scheme_fangan_layout);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		jifen_tv = (TextView) findViewById(R.id.shsk_discount_scheme_jifen);
		jifenLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		jifenImageView = (ImageView) findViewById(R.id.imageView1);
		// Starts empty; onCreate adds the no-scheme entry and MyListAsyncTask rebuilds the list
		// after each lookup.
		spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	}
	
	private void setData() {
		Log.i("SH1_SHSK_DiscountScheme", "xiaofeiFee :"+xiaofeiFee+"     mobileStr: "+mobileStr);
		MyListAsyncTask task = new MyListAsyncTask();
		// Posts orgId, the purchase amount, the member phone and type "2" to getOnSale_Scheme;
		// MyListAsyncTask shows a progress dialog and rebuilds the spinner from the reply.
		task.execute("http://" + "mpos-service.example" + "/appsrv.asmx/" + "getOnSale_Scheme", xmTools.shardTools().getCashier().getOrgId(), xiaofeiFee, mobileStr,"2");
	}
	
	private void showListPopView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.sh5_sjlm_popview_fangshi_item, null,true);
		TextView textView = (TextView) view.findViewById(R.id.sjlm_popview_fangshi_item_txt);
		final EditText mobileEdt = (EditText) view.findViewById(R.id.sjlm_popview_fangshi_item_mobile);
		Button submitBtn = (Button) view.findViewById(R.id.sjlm_popview_fangshi_item_submit);
		RelativeLayout popLayout = (RelativeLayout) view.findViewById(R.id.sjlm_popview_fangshi_item_layout);
		
		// A full-size focusable popup collects the member phone; a tap on popLayout closes the
		// whole screen, not just the popup.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(mainLayout, Gravity.NO_GRAVITY,0 ,0);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = mobileEdt.getText().toString().trim();
				// Only the length is checked (11 characters); on success the lookup starts before
				// the popup is dismissed.
				if ("".equals(mobile)) {
					Toast.makeText(SH1_SHSK_DiscountScheme.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (mobile.length() != 11) {
					Toast.makeText(SH1_SHSK_DiscountScheme.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else {
					mobileStr = mobile;
					setData();
					popupWindow.dismiss();
				}
			}
		});
		
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SH1_SHSK_DiscountScheme.this.finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}

	/**
	 * BaseAdapter over DiscountSchemeCellData rows that shows each row's getScheme text; the
	 * one-argument constructor leaves the list empty.
	 */
	public class SHSK_DiscountScheme_Adapter extends BaseAdapter {
		private List<DiscountSchemeCellData> mList = new ArrayList<DiscountSchemeCellData>();
		private Context mContext;

		public SHSK_DiscountScheme_Adapter(Context context) {
			this.mContext = context;
		}

		public SHSK_DiscountScheme_Adapter(Context context,List<DiscountSchemeCellData> list) {
			this.mContext = context;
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
			// Reuses convertView when one is given and inflates a new cell only otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh1_shsk_discount_scheme_cell,null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.shsk_discount_scheme_cell_tv);
			
			final DiscountSchemeCellData data = mList.get(position);
			tv.setText(data.getScheme());
			
			return convertView;
		}

	}

	/**
	 * 下单
	 */
	public void bookOrder() {
		// Converts the shown charge from yuan to fen: the text is multiplied by 100 with
		// xmTools.mul and cast to int, which drops any fraction, so a product of 1234.5 becomes
		// "1234". A non-numeric text makes Double.valueOf throw.
		String amount = minamount_tv.getText().toString().trim();
		if (amount != null) {
			double dAmount = xmTools.mul((Double.valueOf(amount)),100f);
			int amountInt = (int) dAmount;
			amount = String.valueOf(amountInt);
		}
		this.amount = amount;
		Bundle parameters = new Bundle();
		parameters.putString("billsMID", xmTools.shardTools().merchant_id);
		parameters.putString("billsTID", xmTools.shardTools().terminal_id);
		parameters.putBoolean("isProd", xmTools.shardTools().isProd);
		parameters.putString("merOrderId", merOrderId);
		parameters.putString("merOrderDesc", "易POS刷卡交易");
		parameters.putString("amount", amount);

		try {
			// If the mPOS service is not bound yet, this tap only starts binding and books
			// nothing, so the cashier must tap again; on success BookOrderResultListener carries
			// the flow on.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.bookOrder(parameters,new BookOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// 易pos处理完成后，后台服务器处理
		private void backgroundTransationSave_old() {
			// Posts the fen amount, cashier ids, DiscountScheme and serviceOrderId to
			// TransationSave_201410. The server must echo serviceOrderId for payment to start;
			// "-1" means failure, and any other text is treated as an order mismatch.
			String amount = minamount_tv.getText().toString().trim();// 实收金额
			if (amount != null) {
				double dAmount = xmTools.mul((Double.valueOf(amount)),100f);
				int amountInt = (int) dAmount;
				amount = String.valueOf(amountInt);
			}
			CashierInfo loginCashier = xmTools.shardTools().getCashier();
			if (loginCashier != null) {
				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						String url = params[0];
						String amount = params[1];
						String orgId = params[2];
						String userId = params[3];
						String machineId = params[4];
						String DiscountScheme = params[5];
						String orderId = params[6];
						String result = null;
						try {
							// Every request in this screen has the same shape: a UTF-8 form POST
							// with 20-second connect and read timeouts, the reply parsed as XML,
							// and the text of the first <string> element used as the result; a 404
							// or any logged exception leaves the result null.
							HttpPost httpPost = new HttpPost(url);
							List<NameValuePair> parameters = new ArrayList<NameValuePair>();
							parameters.add(new BasicNameValuePair("_amount",amount));
							parameters.add(new BasicNameValuePair("orgId",orgId));
							parameters.add(new BasicNameValuePair("userId",userId));
							parameters.add(new BasicNameValuePair("machineId",machineId));
							parameters.add(new BasicNameValuePair("DiscountScheme",DiscountScheme));
							parameters.add(new BasicNameValuePair("orderId",orderId));
							httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
							HttpClient httpClient = new DefaultHttpClient();
							httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
							httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
							HttpResponse httpResponse = httpClient.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() != 404) {
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								Document doc = builder.parse(httpResponse.getEntity().getContent());
								NodeList nl = doc.getElementsByTagName("string");
								Node node = nl.item(0);
								result = node.getTextContent();
							}
						} catch (Exception e) {
							Log.e("xmHengLian_Life",
									"SHSK_DiscountScheme类doInBackground方法："
											+ e.toString());
						}
						return result;
					}
					@Override
					protected void onPostExecute(String result) {
						if (result.equals("-1")) {
							Toast.makeText(SH1_SHSK_DiscountScheme.this,"下单失败，请检查网络或重新开启软件", Toast.LENGTH_LONG).show();
						} else if (result.equals(serviceOrderId)) {
							payOrder();
							bookOrderState = true;
							Toast.makeText(SH1_SHSK_DiscountScheme.this,"下单成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SH1_SHSK_DiscountScheme.this,"下单失败，支付订单不一致请重新下单", Toast.LENGTH_LONG).show();
						}
					}
				};
				task.execute("http://" + "mpos-service.example"
								+ "/AppSrv.asmx/"
								+ "TransationSave_201410", amount, loginCashier.getOrgId(),
						loginCashier.getUserId(), loginCashier.getCsn(),
						DiscountScheme, serviceOrderId);
			} else {
				Toast.makeText(this, "获取交易数据异常，建议重新启动系统",
						Toast.LENGTH_LONG).show();
			}
		}
		
		// 易pos处理完成后，后台服务器处理
		private void backgroundTransationSave() {
			CashierInfo loginCashier = xmTools.shardTools().getCashier();
			// Charge in fen from minamount_tv, by the same multiply-and-truncate as bookOrder.
			String amount = minamount_tv.getText().toString().trim();// 实收金额
			if (amount != null) {
				double dAmount = xmTools.mul((Double.valueOf(amount)),100f);
				int amountInt = (int) dAmount;
				amount = String.valueOf(amountInt);
			}
			// In discount mode with points applied, the deducted points are added back in fen, so
			// the server gets the pre-deduction amount and the points separately in _score: a
			// shown 95.00 with score 5 gives 9500 + 500 = 10000.
			if (index==1) {
				if (jifenFlag) {
					double dAmount1 = Double.parseDouble(amount);
					double dAmount2 = xmTools.mul(Double.parseDouble(score), 100f);
					double dAmount = dAmount1+dAmount2;
					amount = (int)dAmount+"";
				}
			}
			// _score carries the member's score only while the deduction is on, otherwise "0".
			String _score = "";
			if (jifenFlag) {
				_score = score;
			}else {
				_score = "0";
			}
			
			if (loginCashier != null) {
				// Posts to bookOrder_2; the reply is a JSON object in which code "1" means the
				// server accepted the booking.
				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						String url = params[0];
						String amount = params[1];
						String orgId = params[2];
						String userId = params[3];
						String machineId = params[4];
						String orderId = params[5];
						String DiscountScheme = params[6];
						String yh_IDstr = params[7];
						String mobile = params[8];
						String scoreStr = params[9];
						String type = params[10];
						String result = null;
						try {
							HttpPost httpPost = new HttpPost(url);
							List<NameValuePair> parameters = new ArrayList<NameValuePair>();
							parameters.add(new BasicNameValuePair("_amount",amount));
							parameters.add(new BasicNameValuePair("orgId",orgId));
							parameters.add(new BasicNameValuePair("userId",userId));
							parameters.add(new BasicNameValuePair("machineId",machineId));
							parameters.add(new BasicNameValuePair("orderId",orderId));
							parameters.add(new BasicNameValuePair("DiscountSchemeType",DiscountScheme));
							parameters.add(new BasicNameValuePair("yh_ID",yh_IDstr));
							parameters.add(new BasicNameValuePair("mobile",mobile));
							parameters.add(new BasicNameValuePair("_score",scoreStr));
							
							httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
							HttpClient httpClient = new DefaultHttpClient();
							httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
							httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
							HttpResponse httpResponse = httpClient.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() != 404) {
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								Document doc = builder.parse(httpResponse.getEntity().getContent());
								NodeList nl = doc.getElementsByTagName("string");
								Node node = nl.item(0);
								result = node.getTextContent();
							}
						} catch (Exception e) {
							Log.e("xmHengLian_Life","SHSK_DiscountScheme类doInBackground方法："+ e.toString());
						}
						return result;
					}
					@Override
					protected void onPostExecute(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj.getString("code").equals("1")) {
									// On code "1" the payment goes ahead: payingState lets
									// onRestart resume it after a Home press, and since failState
									// is cleared just before, payOrder always runs in this branch.
									failState = false;
									payingState = true;
									Toast.makeText(SH1_SHSK_DiscountScheme.this, "状态处理成功，进入支付中", Toast.LENGTH_SHORT).show();
									if (!failState) {
										payOrder();
									}
									bookOrderState = true;
								} else {
									// Any other code marks failure and shows the server's msgbox
									// text; JSON errors are dropped silently.
									failState = true;
									Toast.makeText(SH1_SHSK_DiscountScheme.this, obj.getString("msgbox"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								
							}
						}else {
							Toast.makeText(SH1_SHSK_DiscountScheme.this, "网络数据错误", Toast.LENGTH_SHORT).show();
						}
					}
				};
				// Arguments line up with params[0..10] read above; serviceOrderId must already be
				// set by BookOrderResultListener.
				task.execute("http://" + "mpos-service.example" + "/AppSrv.asmx/" + "bookOrder_2", 
						amount, loginCashier.getOrgId(), loginCashier.getUserId(), loginCashier.getCsn(), 
						serviceOrderId,DiscountSchemeType,yh_ID,mobileStr,_score,"0");
			} else {
				Toast.makeText(this, "获取交易数据异常，建议重新启动系统",Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * 状态处理中
		 */
		private void requestTransationSave_Paying() {
			// Shows a progress dialog, then posts the order to TransationSave_liu with tranState
			// "3"; an echo of serviceOrderId marks the order as paying and starts payOrder, and
			// "-1" reports failure.
			pd = ProgressDialog.show(SH1_SHSK_DiscountScheme.this, null, "处理中");
			CashierInfo loginCashier = xmTools.shardTools().getCashier();
			if (loginCashier!=null) {
				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						String url = params[0];
						String amount = params[1];
						String orgId = params[2];
						String userId = params[3];
						String machineId = params[4];
						String DiscountScheme = params[5];
						String orderId = params[6];
						String tranState = params[7];
						String result = null;
						try {
							HttpPost httpPost = new HttpPost(url);
							List<NameValuePair> parameters = new ArrayList<NameValuePair>();
							parameters.add(new BasicNameValuePair("_amount",amount));
							parameters.add(new BasicNameValuePair("orgId",orgId));
							parameters.add(new BasicNameValuePair("userId",userId));
							parameters.add(new BasicNameValuePair("machineId",machineId));
							parameters.add(new BasicNameValuePair("DiscountScheme",DiscountScheme));
							parameters.add(new BasicNameValuePair("orderId",orderId));
							parameters.add(new BasicNameValuePair("tranState",tranState));
							httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
							HttpClient httpClient = new DefaultHttpClient();
							httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
							httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
							HttpResponse httpResponse = httpClient.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() != 404) {
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								Document doc = builder.parse(httpResponse.getEntity().getContent());
								NodeList nl = doc.getElementsByTagName("string");
								Node node = nl.item(0);
								result = node.getTextContent();
							}
						} catch (Exception e) {
							Log.e("xmHengLian_Life",
									"SHSK_DiscountScheme类doInBackground方法："+ e.toString());
						}
						return result;
					}
					@Override
					protected void onPostExecute(String result) {
						// The dialog is cancelled before the result is checked, so it closes on
						// every outcome that reaches this line.
						pd.cancel();
						if (result.equals("-1")) {
							Toast.makeText(SH1_SHSK_DiscountScheme.this,"状态处理失败", Toast.LENGTH_SHORT).show();
						} else if (result.equals(serviceOrderId)) {
							payingState = true;
							Toast.makeText(SH1_SHSK_DiscountScheme.this,"状态处理成功，进入支付中", Toast.LENGTH_SHORT).show();
							payOrder();
							bookOrderState = true;
						} else {
							Toast.makeText(SH1_SHSK_DiscountScheme.this,"下单失败，支付订单不一致请重新下单", Toast.LENGTH_SHORT).show();
						}
					}
				};
				task.execute("http://" + "mpos-service.example" + "/AppSrv.asmx/" + "TransationSave_liu",
						amount, loginCashier.getOrgId(),loginCashier.getUserId(), loginCashier.getCsn(), DiscountScheme,serviceOrderId,"3");
			}else {
				Toast.makeText(SH1_SHSK_DiscountScheme.this, "获取交易数据异常，建议重新启动系统",Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * 更新订单交易状态
		 */
		private void requestTransationModfiy(String orderId,String stateid) {
			// Reports a failed payment state to orderPayment_2: "2" for a failure and "4" for a
			// user cancel, as chosen by PayOrderResultListener. The order id posted is the
			// serviceOrderId field, not the orderId argument.
			pd = ProgressDialog.show(SH1_SHSK_DiscountScheme.this, "加载", "处理中");
			AsyncTask<String, Void, String> async = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = params[0];
					String orderId = params[1];
					String stateid = params[2];
					System.out.println("backgroundTransationSubmit 执行了");
					String result = null;
					try {
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("orderId",orderId));
						parameters.add(new BasicNameValuePair("tranState",stateid));
						httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.parse(httpResponse.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName("string");
							Node node = nl.item(0);
							result = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："
										+ e.toString());
					}
					return result;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					pd.cancel();
					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							// Both code branches open SH1_SHSK_Collect_Fail with serviceOrderId
							// and finish; only a null reply, shown as a toast, keeps this screen
							// open, and a reply that is not JSON is swallowed with no visible
							// effect.
							if (obj.getString("code").equals("1")) {
								Intent intent = new Intent(SH1_SHSK_DiscountScheme.this,SH1_SHSK_Collect_Fail.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", serviceOrderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(SH1_SHSK_DiscountScheme.this,SH1_SHSK_Collect_Fail.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", serviceOrderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {
						}
					} else {
						Toast.makeText(SH1_SHSK_DiscountScheme.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			async.execute("http://" + "mpos-service.example"
							+ "/AppSrv.asmx/" + "orderPayment_2", serviceOrderId,stateid);
		}

		/**
		 * Starts card payment on the mPOS service for serviceOrderId, with salesSlipType "0" and
		 * payType "epos"; the outcome arrives on PayOrderResultListener. If the service is
		 * unbound, only binding starts and no payment is sent.
		 */
		public void payOrder() {
			Bundle parameters = new Bundle();
			parameters.putString("billsMID", xmTools.shardTools().merchant_id);
			parameters.putString("billsTID", xmTools.shardTools().terminal_id);
			parameters.putBoolean("isProd", xmTools.shardTools().isProd);
			parameters.putString("orderId", serviceOrderId);
			parameters.putString("salesSlipType", "0");
			parameters.putString("payType", "epos");

			try {
				if (ServiceManager.getInstance().mUmsMposService == null) {
					ServiceManager.getInstance().bindMpospService(getApplicationContext());
				} else {
					ServiceManager.getInstance().mUmsMposService.payOrder(parameters, new PayOrderResultListener());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * True once the server accepted the booking and payment is under way; it is cleared only
		 * when PayOrderResultListener gets a failure that carries resultInfo.
		 */
		private boolean payingState = false;
		/**
		 * Set on booking failure and cleared on success; it is read in backgroundTransationSave's
		 * success branch.
		 */
		private boolean failState = false;
		// 易pos处理完成后，后台服务器处理
		private void backgroundTransationSubmit_old(String orderId, String serviceOrderId) {
			// Used for normal collection (index 0) by QueryOrderResultListener: posts orderId and
			// bankOrder to TransationSubmit. The literal reply "操作成功" clears the stored
			// serviceOrderId and offers the success screen; any other text shows a failure dialog
			// that finishes this screen.
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = params[0];
					String orderId = params[1];
					String bankOrder = params[2];
					System.out.println("backgroundTransationSubmit 执行了");
					String result = null;
					try {
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("orderId",orderId));
						parameters.add(new BasicNameValuePair("bankOrder",bankOrder));
						httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.parse(httpResponse.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName("string");
							Node node = nl.item(0);
							result = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life","SHSK_DiscountScheme类doInBackground方法："+ e.toString());
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						System.out.println("backgroundTransationSubmit 回调执行了");
						// A null result throws on this line and is swallowed by the catch, so no
						// dialog appears.
						if (result.equals("操作成功")) {
							SharedPreferences mSharePreferences = SH1_SHSK_DiscountScheme.this
									.getSharedPreferences("xmHengLian_Life",
											0);
							SharedPreferences.Editor editor = mSharePreferences
									.edit();
							// Clears the order id that BookOrderResultListener persisted for this
							// payment.
							editor.putString("serviceOrderId", null);
							editor.commit();
							Dialog alertDialog = new AlertDialog.Builder(
									SH1_SHSK_DiscountScheme.this)
									.setTitle("刷卡提示")
									.setMessage("交易成功")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
													Intent intent = new Intent(
															SH1_SHSK_DiscountScheme.this,
															SH1_SHSK_Collect_Success.class);
													startActivity(intent);
												}
											}).create();
							alertDialog.show();
						} else {
							Dialog alertDialog = new AlertDialog.Builder(
									SH1_SHSK_DiscountScheme.this)
									.setTitle("刷卡提示")
									.setMessage("交易失败")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).create();
							alertDialog.show();
						}
					} catch (Exception e) {

					}
				}
			};
			task.execute("http://" + "mpos-service.example"
							+ "/AppSrv.asmx/" + "TransationSubmit", orderId,
					serviceOrderId);
		}
		
		/**
		 * 通知服务器订单支付结果
		 */
		private void backgroundTransationSubmit(String orderId, String serviceOrderId,String state) {
			// Reports paid state "1" for orderId to orderPayment_2; callers pass merOrderId, which
			// BookOrderResultListener set equal to serviceOrderId.
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = params[0];
					String orderId = params[1];
					String tranState = params[2];
					System.out.println("backgroundTransationSubmit 执行了");
					String result = null;
					try {
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("orderId",orderId));
						parameters.add(new BasicNameValuePair("tranState",tranState));
						httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc = builder.parse(httpResponse.getEntity().getContent());
							NodeList nl = doc.getElementsByTagName("string");
							Node node = nl.item(0);
							result = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life","SHSK_DiscountScheme类doInBackground方法："+ e.toString());
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							// Only code "1" also clears the persisted serviceOrderId; any other
							// code still opens SH1_SHSK_Collect_Success with serviceOrderId and
							// finishes.
							if (obj.getString("code").equals("1")) {
								SharedPreferences mSharePreferences = SH1_SHSK_DiscountScheme.this.getSharedPreferences("xmHengLian_Life", 0);
								SharedPreferences.Editor editor = mSharePreferences.edit();
								editor.putString("serviceOrderId", null);
								editor.commit();
								Intent intent = new Intent(SH1_SHSK_DiscountScheme.this,SH1_SHSK_Collect_Success.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", serviceOrderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(SH1_SHSK_DiscountScheme.this,SH1_SHSK_Collect_Success.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", serviceOrderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {

						}
					}else {
						Toast.makeText(SH1_SHSK_DiscountScheme.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			};
			task.execute(
					"http://" + "mpos-service.example" + "/AppSrv.asmx/" + "orderPayment_2", orderId,state);
		}

		private void memberNext() {
			CashierInfo loginCashier = xmTools.shardTools().getCashier();
			// Looks up a member discount through getCurrDiscountSchemeByMobile, posting
			// amountMember and memberPhone_edt's text with the cashier's orgId and userName;
			// nothing happens without a logged-in cashier.
			if (loginCashier != null) {
				String orgName = loginCashier.getOrgId();
				String userName = loginCashier.getUserName();
				AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						String url = params[0];
						String amount = params[1];
						String mobile = params[2];
						String orgName = params[3];
						String userName = params[4];
						String result = null;
						try {
							HttpPost httpPost = new HttpPost(url);
							List<NameValuePair> parameters = new ArrayList<NameValuePair>();
							parameters.add(new BasicNameValuePair("_amount",amount));
							parameters.add(new BasicNameValuePair("mobile",mobile));
							parameters.add(new BasicNameValuePair("orgId",orgName));
							parameters.add(new BasicNameValuePair("userName",userName));
							httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
							HttpClient httpClient = new DefaultHttpClient();
							httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20 * 1000);
							httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20 * 1000);
							HttpResponse httpResponse = httpClient.execute(httpPost);
							if (httpResponse.getStatusLine().getStatusCode() != 404) {
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								Document doc = builder.parse(httpResponse.getEntity().getContent());
								NodeList nl = doc.getElementsByTagName("string");
								Node node = nl.item(0);
								result = node.getTextContent();
							}
						} catch (Exception e) {
							Log.e("xmHengLian_Life",
									"SHSK_DiscountScheme类doInBackground方法："
											+ e.toString());
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								// Code "0" means the number is not a member; otherwise scheme
								// titles the dialog, disType goes to DiscountScheme and minamount
								// to member_minamount.
								if (obj.getString("code").equals("0")) {
									Toast.makeText(SH1_SHSK_DiscountScheme.this,"此号码不是会员，暂无无优惠！", Toast.LENGTH_SHORT).show();
								} else {
									String scheme = obj.getString("scheme");
									DiscountScheme = obj.getString("disType");
									System.out.println(DiscountScheme);
									member_minamount = obj.getString("minamount");
									new AlertDialog.Builder(SH1_SHSK_DiscountScheme.this)
											.setTitle(scheme)
											.setMessage("会员优惠后金额为："+ member_minamount+ "元")
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													//元转换为分
													double dAmount = Double.valueOf(member_minamount);
													// Converts yuan to fen with a plain multiply by 100
													// and an int cast, e.g. 88.5 gives 8850; bookOrder
													// then derives the amount it sends from
													// minamount_tv.
													int amountInt = (int) (dAmount*100);
													amount = String.valueOf(amountInt);
													bookOrder();
												}
											})
											.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
												}
											})
											.show();
								}

							} catch (JSONException e) {
								Log.e("xmHengLian_Life",
										"SHSK_DiscountScheme类onPostExecute方法 解析json错误："
												+ e.toString());
							}
						}
					}
				};
				task.execute("http://" + "mpos-service.example"
								+ "/AppSrv.asmx/"
								+ "getCurrDiscountSchemeByMobile", amountMember,
						memberPhone_edt.getText().toString(), orgName, userName);
			}
		}
		
		/**
		 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS; only the "homekey" reason counts, and other
		 * reasons such as recentapps are ignored.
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
						Log.e("homekey", "home键被点击");
						Toast.makeText(SH1_SHSK_DiscountScheme.this,
								"Home键被点击", Toast.LENGTH_SHORT).show();
						// Home按键
						unregisterReceiver(receiver);
						receiver = null;
						SharedPreferences mSharePreferences = SH1_SHSK_DiscountScheme.this
								.getSharedPreferences("xmHengLian_Life",
										0);
						SharedPreferences.Editor editor = mSharePreferences
								.edit();
						editor.putBoolean("HLYhomekey", true);
						editor.commit();
					}
				}
			}

		}
		
		// 查询订单
		class QueryOrderResultListener extends IUmsMposResultListener.Stub {
			/**
			 * 获取查询订单结果
			 * 
			 * @param result
			 *            resultStatus=success表示接口调用成功
			 *            [orderId 订单id][orderState 订单状态][orderTime 订单时间]
			 *            否则[resultInfo 失败信息]
			 */
			@Override
			public void umsServiceResult(final Bundle result)
					throws RemoteException {
				// queryOrder's result arrives on a binder thread and is moved to the UI thread
				// here. Paid state "1" reports success through the variant chosen by index; failed
				// state "2" clears the stored id and shows a dialog that finishes the screen;
				// states 0, 3, 4, 5 and any other value do nothing.
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("回调执行了");
						Common.printBundle(result);
						String resultStatus = result.getString("resultStatus");
						if ("success".equals(resultStatus)) {
							String orderId = result.getString("orderId");
							String orderTime = result.getString("orderTime");
							String orderState = result.getString("orderState");
							System.out.println("回调执行了" + " orderState "+ orderState);
							if (orderState != null && orderState.equals("1")) {// 订单已经支付
								// An index other than 0 or 1 reports nothing to the server.
								if (index==0) {
									// 交易处理
									backgroundTransationSubmit_old(merOrderId, serviceOrderId);
								}else if(index==1){
									backgroundTransationSubmit(merOrderId, serviceOrderId,"1");
								}
							} else if (orderState != null
									&& orderState.equals("2")) {// 订单支付失败
								SharedPreferences mSharePreferences = SH1_SHSK_DiscountScheme.this
										.getSharedPreferences("xmHengLian_Life",
												0);
								SharedPreferences.Editor editor = mSharePreferences
										.edit();
								editor.putString("serviceOrderId", null);
								editor.commit();
								Dialog alertDialog = new AlertDialog.Builder(
										SH1_SHSK_DiscountScheme.this)
										.setTitle("刷卡提示")
										.setMessage("交易失败")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														finish();
													}
												}).create();
								alertDialog.show();
							} else if (orderState != null
									&& orderState.equals("3")) {
							} else if (orderState != null
									&& orderState.equals("4")) {
							} else if (orderState != null
									&& orderState.equals("5")) {
							} else if (orderState != null
									&& orderState.equals("0")) {
							} else {
							}
						} else {
							// When the query call itself failed, resultInfo is shown in a dialog
							// that leaves this screen open.
							String resultInfo = result.getString("resultInfo");
							Dialog alertDialog = new AlertDialog.Builder(
									SH1_SHSK_DiscountScheme.this)
									.setTitle("刷卡提示").setMessage(resultInfo)
									.setPositiveButton("确定", null).create();
							alertDialog.show();
							System.out.println("失败");
						}
					}
				});
			}
		}

		// 获取易Pos服务端返回信息
		class PayOrderResultListener extends IUmsMposResultListener.Stub {
			@Override
			public void umsServiceResult(final Bundle result)
					throws RemoteException {
				// The payment result is moved to the UI thread. payStatus "success" reports paid
				// state "1"; any other status is reported as "4" when resultInfo is exactly
				// "用户取消交易！" and as "2" otherwise, including when resultInfo is null.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Any exception in this block is swallowed, so an unexpected bundle leaves
						// the screen without a report.
						try {
							serviceReceive = Common.printBundle(result);
							System.out.println(serviceReceive);
							String resultStatus = result.getString("resultStatus");
							String payStatus = result.getString("payStatus");
							String printStatus = result.getString("printStatus");
							
							String resultInfo = result.getString("resultInfo");
							if ("success".equals(payStatus)) {
								// 支付成功
								backgroundTransationSubmit(merOrderId, serviceOrderId,"1");
							} else {
								if (resultInfo == null) {// 无失败信息时直接认为支付失败
									requestTransationModfiy(serviceOrderId,"2");
								}else {
									// 用户取消与其他失败分别上报【返回的结果错误是中文】
									if (resultInfo.equals("用户取消交易！")) {
										requestTransationModfiy(serviceOrderId,"4");	
									}else {
										requestTransationModfiy(serviceOrderId,"2");
									}
									System.out.println("支付失败" + String.valueOf(result));
									// payingState is cleared only when resultInfo is present;
									// after a failure without it, payingState stays true.
									payingState = false;
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
		
		/**
		 * Fetches the discount scheme list for setData and rebuilds the spinner. doInBackground
		 * returns "-2" when the host cannot be reached, "-1" on HTTP 404, null on other errors,
		 * and otherwise the first <string> text, which is read as a JSON array.
		 */
		class MyListAsyncTask extends AsyncTask<String, Void, String> {
			/**
			 * Has its own progress dialog, shown in onPreExecute before the request starts and
			 * dismissed first in onPostExecute.
			 */
			private ProgressDialog pd = null;
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String ordid = arg0[1];
				String amountstr = arg0[2];
				String mobile = arg0[3];
				String type = arg0[4];
				String json = "-2";// -2表示无法连接，-1表示404
				
				try {
					HttpPost httpPost = new HttpPost(url);
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("orgId",ordid)); // 机构号
					parameters.add(new BasicNameValuePair("_amount", amountstr));
					parameters.add(new BasicNameValuePair("mobile", mobile));
					parameters.add(new BasicNameValuePair("type", type));
				
					httpPost.setEntity(new UrlEncodedFormEntity(parameters,"UTF-8"));
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilder builder = DocumentBuilderFactory
								.newInstance().newDocumentBuilder();
						Document doc = builder.parse(httpResponse.getEntity()
								.getContent());
						NodeList nl = doc.getElementsByTagName("string");
						Node node = nl.item(0);
						json = node.getTextContent();
					} else {
						json = "-1";
					}
				} catch (HttpHostConnectException httpe) {
		
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
					json = null;
				}
				return json;
			}
		
			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				if (result != null) { // 网络OK
					// Only "-2" gets the connection message; "-1" and any other text go to Gson,
					// and a body it cannot read as a list falls into the catch and shows 网络数据错误.
					if (result.equals("-2")) {
						Toast.makeText(SH1_SHSK_DiscountScheme.this,
								"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					} else {
						try {
							membserList = new ArrayList<GetOnSale_Scheme>();
							spinnerAdapter.clear();
							Type listType = new TypeToken<ArrayList<GetOnSale_Scheme>>(){}.getType();
							Gson gson = new Gson();
							membserList = gson.fromJson(result, listType);
							
							int count = membserList.size();
							// Schemes are listed only when the list is non-empty and the first
							// entry's yh_type is not "0"; the first scheme is then applied up
							// front so the amounts match spinner position 0.
							if (count>0 && !"0".equals(membserList.get(0).getYh_type())) {
								for (int i = 0; i < count; i++) {
									spinnerAdapter.add(membserList.get(i).getYh_scheme());
								}
								jifen_tv.setText(membserList.get(0).getMyscore());
								minamount_tv.setText(membserList.get(0).getYh_amount());
								amount_tv.setText(xiaofeiFee);
								
								DiscountSchemeType = membserList.get(0).getYh_type();
								yh_ID = membserList.get(0).getYh_ID();
								score = membserList.get(0).getMyscore();
							}else {
								// Otherwise the single no-scheme entry is shown, but a first entry
								// of yh_type "0" still supplies the member's score and yh_ID for
								// the points toggle and the booking.
								spinnerAdapter.add("无优惠方案");
								if (count>0 && "0".equals(membserList.get(0).getYh_type())) {
									jifen_tv.setText(membserList.get(0).getMyscore());
									score = membserList.get(0).getMyscore();
									yh_ID = membserList.get(0).getYh_ID();
									score = membserList.get(0).getMyscore();
								}
							}
							// Setting the adapter again and selecting 0 leaves the spinner showing
							// the entry whose values were applied above.
							scheme_spinner.setAdapter(spinnerAdapter);
							scheme_spinner.setSelection(0);
						} catch (Exception e) {
							Log.e("xmHengLian_Life",
									"hlsh_Login类onPostExecute方法 解析json错误："
											+ e.toString());
							Toast.makeText(SH1_SHSK_DiscountScheme.this,
									"网络数据错误", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SH1_SHSK_DiscountScheme.this, "访问异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(SH1_SHSK_DiscountScheme.this,"加载", "数据加载中");
				super.onPreExecute();
			}
		
		}

		/**
		 * Booking result from bookOrder, moved to the UI thread. On success the returned order id
		 * becomes serviceOrderId and merOrderId, is passed to ServiceManager and saved as
		 * serviceOrderId in xmHengLian_Life, and then backgroundTransationSave registers it with
		 * the server; every later step reads serviceOrderId, so this must happen first. On failure
		 * a toast shows the raw bundle text and resultInfo.
		 */
		class BookOrderResultListener extends IUmsMposResultListener.Stub {
			@Override
			public void umsServiceResult(final Bundle result) throws RemoteException {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						serviceReceive = Common.printBundle(result);
						System.out.println(serviceReceive);
						String resultStatus = result.getString("resultStatus");
						if ("success".equals(resultStatus)) {
							String orderId = result.getString("orderId");
							ServiceManager.getInstance().setOrderID(orderId);
							serviceOrderId = orderId;
							merOrderId = orderId;
							SharedPreferences mSharePreferences = SH1_SHSK_DiscountScheme.this
									.getSharedPreferences("xmHengLian_Life", 0);
							SharedPreferences.Editor editor = mSharePreferences.edit();
							editor.putString("serviceOrderId", serviceOrderId);
							editor.commit();
							failState = false;
							backgroundTransationSave();
						} else {
							failState = true;
							String resultInfo = result.getString("resultInfo");
							Toast.makeText(SH1_SHSK_DiscountScheme.this,
									"失败，" + serviceReceive + " ResultInfo" + resultInfo,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
}
