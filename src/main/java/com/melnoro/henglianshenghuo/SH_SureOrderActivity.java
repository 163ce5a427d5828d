/*
 * Runs the order-confirmation screen of a cashier app. It shows the incoming amount and lets the
 * cashier apply one discount by a scanned or typed code. It then books the order on the app server
 * and pays the cash part through a bound mPOS service. The discount lookups write shared fields
 * such as shishouFee, score, DiscountSchemeType, yh_ID, youhuiCode and cardNum, and the booking
 * request reads them. Control runs from step1_bookOrder_my to step2_payOrder_bank to
 * BookOrderAndPayResultListener, which opens the success screen or offers reprint, query, retry or
 * a status report via orderPayment_2 or orderPayment_2_2.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.zxing.activity.CaptureActivity;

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

public class SH_SureOrderActivity extends HLYActivity {
	/**
	 * Static handle to the most recently created instance, set in onCreate; orderPayment_2_2
	 * finishes through it as well as through this.
	 */
	public static SH_SureOrderActivity instance;

	// intent传来的数据
	private String amount = "0";
	// 支付金额(消费金额),就是intent得到的amount
	private String xiaofeiFee = "0";
	// 实际扣款金额,如果没有积分抵扣的话,就是消费金额
	private String shishouFee = "0";
	// 积分金额,默认0
	private String score = "0";
	// 优惠方式，默认为空
	private String youhuiString = "";

	// 订单号
	private String orderId = "";
	/**
	 * Order number assigned by the mPOS service. The pay and bookOrder callbacks write it, and
	 * signOrder, queryOrder, the order-relation request and the status updates reuse it.
	 */
	private String BankOrderId = "";

	// 银商下单回调返回
	private String serviceReceive = "";
	private String BankName = "";
	private String BankNum = "";

	/**
	 * Order time reported by the bookOrder callback, forwarded as "date" to SH_PayOrderActivity.
	 */
	private String dateStr = "";

	// 优惠码
	private String youhuiCode = "";
	// 会员卡号
	private String cardNum = "";
	// 积分码
	private String scoreCode = "";

	// 优惠方式
	private String DiscountSchemeType = "";
	/**
	 * Discount identifier returned with a coupon or member-card lookup. It is sent with
	 * DiscountSchemeType when booking and cleared when a points lookup succeeds.
	 */
	private String yh_ID = "";

	// 下单标志
	private boolean flag = false;

	/**
	 * Keeps the cancel or timeout text so the "返回首页" button can report it later; falls back to a
	 * fixed message when the service sent an empty text.
	 */
	private String infoPay = "";
	/**
	 * Device id reported by the pay callback; the success screen and every order-status update
	 * read it from here.
	 */
	private String CSN = "";

	/**
	 * Holds the last code entered or scanned, whatever its prefix, and travels to the success
	 * screen as "yyCode".
	 */
	private String yyCode = "";

	public int paystate = 0;

	/**
	 * Setup order matters: the layout must be set before initView looks up views, initData must
	 * fill amount before initView prints it, and listeners are attached last because they
	 * reference those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_sureorder_main);

		// Published before the service binding so that code holding the static reference sees this
		// screen.
		instance = this;

		initData();
		initBar();
		initView();
		setOnLisenter();

		// Binds the mPOS service early. Each later mPOS call checks mUmsMposService, and if the
		// binding has not completed it only starts binding again instead of sending its request.
		ServiceManager.getInstance().bindMpospService(getApplicationContext());
	}

	// 界面控件
	private LinearLayout erweimaLayout;
	private LinearLayout shuziLayout;
	private TextView jifenTextView;
	private TextView youhuiTextView;
	private TextView shishouTextView;
	private TextView xiaofeiTextView;

	private Button submitButton;

	private ProgressDialog pd;

	private SH_PayOrderActivity.HomeKeyEventBroadCastReceiver receiver;

	/**
	 * Reads the amount in yuan as a decimal string; getStringExtra yields null when the extra is
	 * absent, and that null then flows into the labels and fee fields.
	 */
	private void initData() {
		if (getIntent() != null) {
			amount = getIntent().getStringExtra("amount");
		}
	}

	private void initBar() {

		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView topTitle = (TextView) topBar.findViewById(R.id.top_title);
		topTitle.setText("订单确认");

		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		// Leaving by the back button just finishes; no order has been booked until submit is
		// pressed.
		Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Binds the widgets and sets both fees to the incoming amount, so with no discount the payable
	 * amount equals the consumption amount.
	 */
	private void initView() {
		erweimaLayout = (LinearLayout) findViewById(R.id.sureorder_erweima_layout);
		shuziLayout = (LinearLayout) findViewById(R.id.sureorder_shuzi_layout);

		jifenTextView = (TextView) findViewById(R.id.sureorder_jifen);
		youhuiTextView = (TextView) findViewById(R.id.sureorder_fangshi);
		shishouTextView = (TextView) findViewById(R.id.sureorder_shishou);
		xiaofeiTextView = (TextView) findViewById(R.id.sureorder_xiaofei);

		submitButton = (Button) findViewById(R.id.sureorder_btn);
		submitButton.setEnabled(true);
		// The button starts clickable but with the inactive background; only a successful
		// reservation lookup swaps in the active drawable.
		submitButton.setBackgroundResource(R.drawable.register_btn_submit_no);

		// 初始化金额
		xiaofeiTextView.setText("￥" + amount);
		// The consumption amount is drawn struck through so the payable amount below reads as the
		// price after discount.
		xiaofeiTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		shishouTextView.setText("￥" + amount);
		jifenTextView.setText("0元");
		youhuiTextView.setText("无优惠");

		// xiaofeiFee becomes the baseline that every discount lookup resets shishouFee to.
		xiaofeiFee = amount;
		shishouFee = amount;
	}

	private void setOnLisenter() {
		// Tapping the QR area opens the scanner with request code 0, which onActivityResult
		// expects; the digit area opens a popup for typing the same kinds of code.
		erweimaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SH_SureOrderActivity.this,
						CaptureActivity.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, 0);
			}
		});

		shuziLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showListPopView(v);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag blocks a second booking while one is in flight. step1's callback clears it
				// only when the server rejects the order or the request returns null, so after a
				// successful booking further taps do nothing.
				if (!flag) {
					flag = !flag;
					step1_bookOrder_my();

				}
			}
		});

	}

	/**
	 * Builds a full-screen popup with one text field and routes the typed code by its first digit
	 * to the same lookups as a scanned code.
	 */
	private void showListPopView(View v) {

		View menuView = LayoutInflater.from(this).inflate(
				R.layout.sh5_sjlm_popview_fangshi_item, null, true);
		TextView txt = (TextView) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_txt);
		txt.setText("数字码");

		final EditText editText = (EditText) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_mobile);
		editText.setHint("请输入数字码");

		Button btnSubmit = (Button) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_submit);

		RelativeLayout ll_all = (RelativeLayout) menuView
				.findViewById(R.id.sjlm_popview_fangshi_item_layout);

		// The popup fills the screen so the outer layout can act as a tap-to-dismiss backdrop;
		// setting it focusable lets the EditText receive keyboard input.
		final PopupWindow popupWindow = new PopupWindow(menuView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setContentView(menuView);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = editText.getText().toString().trim();
				// 为了优惠时后台统计时用
				yyCode = code;

				// An empty code only shows a toast and keeps the popup open so the cashier can
				// retry.
				if ("".equals(code)) {
					Toast.makeText(SH_SureOrderActivity.this, "请输入数字验证码",
							Toast.LENGTH_SHORT).show();
				} else {
					// The first digit selects the lookup: 1 coupon, 2 member card, 3 points, 9
					// reservation. For example "2001234" goes to GetVipInfoAsyncTask with the
					// cashier's org id and the original amount, and any other leading digit only
					// shows a toast.
					if (code.startsWith("1")) {// 领券
						GetCodeAsyncTask getCode_task = new GetCodeAsyncTask();
						getCode_task
								.execute(new String[] {
										"http://api.shop.example/appsrv.asmx/getPreferentialByCode",
										code,
										xmTools.shardTools().getCashier()
												.getOrgId(), amount });
					} else if (code.startsWith("2")) {// 会员卡
						GetVipInfoAsyncTask getVipInfo_task = new GetVipInfoAsyncTask();
						getVipInfo_task.execute(new String[] {
								"http://api.shop.example/appsrv.asmx/GetVipInfoByCardNo",
								code,
								xmTools.shardTools().getCashier().getOrgId(),
								amount });
					} else if (code.startsWith("3")) {// 积分兑换
						step0_getCardInfo(code);
					} else if (code.startsWith("9")) {// 预约
						GetYuYueCodeAsyncTask getYuYueCode_task = new GetYuYueCodeAsyncTask();
						getYuYueCode_task
								.execute(new String[] {
										"http://api.shop.example/appsrv.asmx/checkYuYue",
										code,
										xmTools.shardTools().getCashier()
												.getOrgId() });
					} else {
						Toast.makeText(SH_SureOrderActivity.this, "请输入正确的数字验证码",
								Toast.LENGTH_SHORT).show();
					}

					// The popup is dismissed after any non-empty code, including an unrecognised
					// prefix, so a mistyped code needs the popup reopened.
					popupWindow.dismiss();

				}

			}
		});

		// ll_all is the backdrop layout; tapping it closes the popup without a lookup.
		ll_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Handles the scanner launched from erweimaLayout. Only request code 0 with result code 1
	 * counts as a scan; other results go to the superclass untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == 1) {
				// 扫描返回
				Bundle extras = data.getExtras();
				// The scanned text arrives in the "result" extra and is dispatched by first digit
				// exactly as in the popup, so a change to the prefix rules has to be made in both
				// places.
				String code = extras.getString("result");
				yyCode = code;

				if (code.startsWith("1")) {// 领券
					GetCodeAsyncTask getCode_task = new GetCodeAsyncTask();
					getCode_task.execute(new String[] {
							"http://api.shop.example/appsrv.asmx/getPreferentialByCode",
							code,
							xmTools.shardTools().getCashier().getOrgId(),
							amount });
				} else if (code.startsWith("2")) {// 会员卡
					GetVipInfoAsyncTask getVipInfo_task = new GetVipInfoAsyncTask();
					getVipInfo_task
							.execute(new String[] {
									"http://api.shop.example/appsrv.asmx/GetVipInfoByCardNo",
									code,
									xmTools.shardTools().getCashier()
											.getOrgId(), amount });
				} else if (code.startsWith("3")) {// 积分兑换
					step0_getCardInfo(code);
				} else if (code.startsWith("9")) {// 预约
					GetYuYueCodeAsyncTask getYuYueCode_task = new GetYuYueCodeAsyncTask();
					getYuYueCode_task.execute(new String[] {
							"http://api.shop.example/appsrv.asmx/checkYuYue",
							code,
							xmTools.shardTools().getCashier().getOrgId() });
				} else {
					Toast.makeText(SH_SureOrderActivity.this, "请输入正确的数字验证码",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up a points code on the server and, if it is accepted, deducts the points value from
	 * the payable amount. The request runs off the UI thread. onPostExecute updates the shared fee
	 * fields and clears any coupon or member-card selection, so only one discount reaches the
	 * booking.
	 */
	private void step0_getCardInfo(String code) {
		AsyncTask<String, Void, String> task_getScore = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Writes a local log row through SqlHandler before the network call; the handler
				// is closed right away.
				MyLog log = new MyLog(SH_SureOrderActivity.this, "验证抵现积分",
						"SH_SureOrderActivity", "button");
				SqlHandler handler = new SqlHandler(SH_SureOrderActivity.this);
				handler.insertData(log);
				handler.closeDB();

				// params are url, code and amount, in the order given at the execute call below;
				// the local score shadows the field only within doInBackground.
				String httpUrl_getScore = params[0];
				String score = params[1];
				String amount = params[2];

				String response_getScore = null;
				System.out.println("step4_orderPayment_Paying_my 执行了");
				// Request pattern shared by every server call here: POST a UTF-8 form with 20 s
				// connect and read timeouts. Any non-404 body is parsed as XML, and the text of
				// its first <string> element carries a JSON object.
				try {
					HttpPost request_getScore = new HttpPost(httpUrl_getScore);

					List<NameValuePair> list_getScore = new ArrayList<NameValuePair>();
					list_getScore.add(new BasicNameValuePair("code", score));
					list_getScore.add(new BasicNameValuePair("amount", amount));

					request_getScore.setEntity(new UrlEncodedFormEntity(
							list_getScore, "UTF-8"));

					HttpClient httpClient = new DefaultHttpClient();

					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);

					HttpResponse httpResponse = httpClient
							.execute(request_getScore);
					// Only 404 counts as failure here; any other status is parsed, and a body that
					// is not XML throws and is caught below as null.
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						Document document_getScore = builder
								.parse(httpResponse.getEntity()
										.getContent());
						NodeList nodeList_getScore = document_getScore
								.getElementsByTagName("string");
						Node node_getScore = nodeList_getScore
								.item(0);
						response_getScore = node_getScore.getTextContent();
					} else {
						response_getScore = null;
					}

				} catch (Exception e) {
					// Any failure, whether connection, parse or a missing <string> element,
					// collapses to null, which onPostExecute shows as a network data error.
					Log.e("xmHengLian_Life",
							"SHSK_DiscountScheme类doInBackground方法："
									+ e.toString());
					response_getScore = null;
				}

				return response_getScore;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// null means the request or parse failed; a JSON problem inside the else branch is
				// caught by the outer catch and shows nothing.
				if (result == null) {
					Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json_result = new JSONObject(result);
						// The server signals acceptance with code "1"; the points value and its
						// code are then stored in the fields that step1_bookOrder_my sends.
						if (json_result.getString("code").equals("1")) {// success

							Toast.makeText(SH_SureOrderActivity.this,
									"查询成功！", Toast.LENGTH_SHORT).show();

							// 积分,积分码
							score = json_result.getString("score");
							scoreCode = json_result.getString("scoreCode");

							// 清除优惠 避免优惠重复
							DiscountSchemeType = "";
							yh_ID = "";
							youhuiCode = "";
							cardNum = "";

							// The deduction applies only when at least 1 yuan remains. With
							// xiaofeiFee 50 and score 10, 50 + (10 × -1) = 40, so shishouFee
							// becomes "40.0". With xiaofeiFee 5 and score 4.5 only 0.5 would
							// remain, so the dialog branch runs. A score of 0 or less changes
							// nothing more.
							try {
								// 判断积分
								if (Double.valueOf(score) > 0) {
									// 如果抵扣积分后剩余金额不少于一元
									if (xmTools.add(Double.valueOf(xiaofeiFee),
											xmTools.mul(
													Double.valueOf(score), -1)) >= 1) {
										// 实收是消费金额减去积分
										shishouFee = String
												.valueOf(xmTools
														.add(Double
																.valueOf(xiaofeiFee),
																xmTools.mul(
																		Double.valueOf(score),
																		-1)));

										// 实收，优惠，积分
										shishouTextView.setText(shishouFee);
										youhuiTextView.setText("无优惠");
										jifenTextView
												.setText(score + "元");

									} else {
										// The cast applies to the parsed amount before the
										// subtraction, so 5.8 becomes 5 and the suggested points
										// value is 4.
										int temp = (int) Double
												.parseDouble(xiaofeiFee) - 1;

										// The dialog cannot be cancelled; its only button drops
										// the points so the order goes ahead at the full amount.
										AlertDialog.Builder builder = new AlertDialog.Builder(
												SH_SureOrderActivity.this);
										builder.setTitle("友情提示")
												.setMessage(
														"建议消费者生成"
																+ temp + "面值的积分")
												.setCancelable(false)
												.setPositiveButton(
														"确定",
														new OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Resetting score to "0" also matters for
																// step1_bookOrder_my, which adds points into the
																// booked amount only when score differs from "0".
																score = "0";
																scoreCode = "";
																shishouFee = xiaofeiFee;

																// 实收，优惠，积分
																shishouTextView
																		.setText(shishouFee);
																youhuiTextView
																		.setText("无优惠");
																jifenTextView
																		.setText(score
																				+ "元");
															}
														}).create().show();

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// 消除所有优惠
							DiscountSchemeType = "";
							yh_ID = "";

							// On rejection the points and payable amount are reset; cardNum and
							// youhuiCode keep whatever value they had.
							score = "0";
							scoreCode = "";
							shishouFee = xiaofeiFee;

							shishouTextView.setText(shishouFee);
							youhuiTextView.setText("无优惠");
							jifenTextView.setText("0元");

							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}

				}

			}
		};
		// Sends the original amount field, not shishouFee, so the server checks the points against
		// the full consumption.
		task_getScore.execute(new String[] {
				"http://api.shop.example/AppSrv.asmx/getScoreNumber", code,
				amount });
	}

	/**
	 * Books the order on the app server with the amount in fen and the chosen discount, then on
	 * success starts the card payment through step2_payOrder_bank.
	 */
	private void step1_bookOrder_my() {

		// 获取交易数据
		CashierInfo cashier = xmTools.shardTools().getCashier();

		// Converts yuan to fen by multiplying by 100 and truncating, so "12.5" becomes 1250; the
		// int cast drops any fraction that the multiplication leaves.
		String money = shishouFee;
		if (money != null) {
			// 元转换为分
			double amountDouble = xmTools.mul(Double.valueOf(money), 100);
			int amountInt = (int) amountDouble;
			money = String.valueOf(amountInt);
		}

		// 如果使用积分,实际支付的金额是（现金+积分）
		if (!score.equals("0")) {
			// 100为分的转换
			double total = Double.parseDouble(money) + xmTools.mul(Double.parseDouble(score), 100);
			int totalInt = (int) total;
			money = String.valueOf(totalInt);
		}

		// Without a stored cashier nothing is sent and only a toast appears; the flag set by the
		// submit click stays true.
		if (cashier != null) {
			// 执行下单操作
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Records a log row with status "0" before the network call.
					MyLog log = new MyLog(SH_SureOrderActivity.this, "服务器下单",
							"SH_SureOrderActivity", "", "0");
					SqlHandler handler = new SqlHandler(
							SH_SureOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();

					// params follow the execute call order: url, amount in fen, org id, user id,
					// device serial, scheme type, discount id, coupon code, score in yuan, points
					// code and card number.
					String httpUrl = params[0];
					String myOrderAmount = params[1];
					String myOrgId = params[2];
					String myUserId = params[3];
					String myDeviceNum = params[4];

					// 打折参数
					String DiscountScheme = params[5];
					String yhid = params[6];
					String code = params[7];
					// 积分参数
					String score = params[8];
					String scoreCode = params[9];
					String cardNo = params[10];

					String response = null;

					try {
						HttpPost request = new HttpPost(httpUrl);

						List<NameValuePair> list = new ArrayList<NameValuePair>();
						// 传递的参数，使用list集合传递
						list.add(new BasicNameValuePair("_amount",
								myOrderAmount));
						list.add(new BasicNameValuePair("orgId", myOrgId));
						list.add(new BasicNameValuePair("userId", myUserId));
						list.add(new BasicNameValuePair("machineId",
								myDeviceNum));
						// 打折方式
						list.add(new BasicNameValuePair("DiscountSchemeType",
								DiscountScheme));
						// 优惠参数
						list.add(new BasicNameValuePair("yh_ID", yhid));
						list.add(new BasicNameValuePair("verfyCode", code));
						// 积分参数
						list.add(new BasicNameValuePair("_score", score));
						// appType is fixed to "android"; the other values come from params by
						// position, so reordering the execute array shifts values into the wrong
						// form fields.
						list.add(new BasicNameValuePair("appType", "android"));
						// 积分码
						list.add(new BasicNameValuePair("scoreCode", scoreCode));
						// 会员卡
						list.add(new BasicNameValuePair("cardNo", cardNo));

						request.setEntity(new UrlEncodedFormEntity(list,
								"UTF-8"));

						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams()
								.setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT,
										20000);
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20000);

						HttpResponse httpResponse = httpClient.execute(request);

						// Same response handling as the points lookup: a non-404 body is parsed as
						// XML and its first <string> element holds the JSON.
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document document = builder
									.parse(httpResponse.getEntity().getContent());
							NodeList nodeList = document
									.getElementsByTagName("string");
							Node node = nodeList.item(0);
							response = node.getTextContent();
						} else {
							response = null;
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："
										+ e.toString());
						response = null;
					}

					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject json_result = new JSONObject(result);
							// On code "1" the server's orderId is kept and the mPOS payment starts
							// at once; flag stays set so the order cannot be booked twice.
							if (json_result.getString("code").equals("1")) {// success

								Toast.makeText(SH_SureOrderActivity.this,
										"下单成功，准备进入银联下单系统", Toast.LENGTH_SHORT).show();

								orderId = json_result.getString("orderId");

								// Marks that the server order exists before the card payment
								// starts.
								payingState = true;

								// 向银联下单
								step2_payOrder_bank();

							} else {
								// A rejected booking shows the server's msgbox text and clears
								// flag so the cashier can submit again.
								Toast.makeText(
										SH_SureOrderActivity.this,
										"下单失败，" + json_result.getString("msgbox"),
										Toast.LENGTH_LONG).show();
								flag = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
						flag = false;
					}
				}
			};
			// Discount fields are passed as they stand at click time; with no successful lookup
			// they are empty strings and score is "0".
			task.execute(new String[] {
					"http://api.shop.example/AppSrv.asmx/bookOrder_2_1",
					money,
					cashier.getOrgId(),
					cashier.getUserId(),
					cashier.getCsn(),
					DiscountSchemeType,
					yh_ID,
					youhuiCode,
					// 积分参数
					score, scoreCode, cardNum });
		} else {
			Toast.makeText(this, "您还未绑定设备，请先绑定！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// step2下单
	public void step2_payOrder_bank() {

		// Starts the card payment for shishouFee through the bound mPOS service, and
		// BookOrderAndPayResultListener receives the outcome. It runs on the first booking and
		// again from every "继续支付" button, always with the same orderId.
		String money = shishouFee;

		if (money != null) {
			// Same yuan-to-fen truncation as step1, but points are not added here, so the card is
			// charged only the cash part.
			double amountDouble = xmTools.mul(Double.valueOf(money), 100);
			int amountInt = (int) amountDouble;
			money = String.valueOf(amountInt);
		}

		// Merchant id, terminal id and operator come from xmTools statics; consumer phone and memo
		// are sent empty.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.merchant_id);
		bundle.putString("billsTID", xmTools.terminal_id);
		bundle.putString("merOrderId", orderId);
		bundle.putString("merOrderDesc", "易POS刷卡");
		bundle.putString("amount", money);// 订单金额
		bundle.putString("operator", xmTools.operator);
		bundle.putString("consumerPhone", "");// 消费者手机号
		bundle.putString("memo", "");// 备注信息
		try {
			// If the service is not bound yet the call only rebinds and returns. The payment is
			// not retried automatically, so the cashier must trigger it again.
			if (null == ServiceManager.getInstance().mUmsMposService) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.pay(bundle,
						new BookOrderAndPayResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 交易成功跳转
	public void TranSuccess(String result, String date, String Amount,
			String orderState, String banknum, String bankorder, String csn) {

		// Opens the success screen with the payment details and finishes this activity, so back
		// does not return to a paid order.
		Intent intent = new Intent(this, SH1_SHSK_Collect_Success.class);

		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", result);
		bundle.putString("orderId", orderId);
		bundle.putString("bankorder", bankorder);

		bundle.putString("dealDate", date);
		bundle.putString("Amount", Amount);

		// youhuiCode and yyCode are read from fields, so they reflect the last lookup rather than
		// anything in the callback.
		bundle.putString("code", youhuiCode);

		bundle.putString("pAccount", banknum);
		bundle.putString("csn", csn);

		bundle.putString("yyCode", yyCode);

		intent.putExtras(bundle);
		startActivity(intent);

		finish();

	}

	/** 打印凭条 */
	public void signOrder(String BankOrderId) {
		// Asks the mPOS service to show and sign or print the slip for BankOrderId.
		// SignOrderResultListener receives the outcome and queries the order after a successful
		// print.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.merchant_id);
		bundle.putString("billsTID", xmTools.terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", BankOrderId);
		bundle.putString("salesSlipType", "0");
		try {
			// Same binding check as the payment call: an unbound service triggers binding and the
			// print request is not sent.
			if (null == ServiceManager.getInstance().mUmsMposService) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService
						.showTransactionInfoAndSign(bundle,
								new SignOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向银联下单
	 */
	public void setp2_bookOrder_bank() {

		// Reserves the order with the mPOS service without paying. BookOrderResultListener then
		// links the returned bank order id to orderId on the server. The amount is shishouFee in
		// fen, truncated as in step1.
		String temp = shishouFee;

		if (temp != null) {
			double amountDouble = xmTools.mul(Double.valueOf(temp), 100);
			int amountInt = (int) amountDouble;
			temp = String.valueOf(amountInt);
		}

		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.merchant_id);
		bundle.putString("billsTID", xmTools.terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("merOrderId", orderId);
		bundle.putString("merOrderDesc", "易POS刷卡交易");
		bundle.putString("amount", temp);

		try {
			if (null == ServiceManager.getInstance().mUmsMposService) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.bookOrder(bundle,
						new BookOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从银联查询订单
	 */
	public void queryOrder() {
		// Queries the mPOS service for the payment state of BankOrderId and orderId;
		// QueryOrderResultListener then chooses between success, retry and a status report.
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.merchant_id);
		bundle.putString("billsTID", xmTools.terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", BankOrderId);
		bundle.putString("merOrderId", orderId);
		try {
			if (null == ServiceManager.getInstance().mUmsMposService) {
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

	private boolean payingState = false;

	/**
	 * 向服务器更新订单流水号
	 */
	private void setp3_orderRelation_my() {

		// Sends orderId and BankOrderId to the server so the two order numbers are linked; on
		// success it opens SH_PayOrderActivity with the amounts and the discount.
		CashierInfo cashier = xmTools.shardTools().getCashier();

		// The cashier is checked only to gate the request; none of its fields are sent.
		if (cashier != null) {
			// 执行改订单操作
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					MyLog log = new MyLog(SH_SureOrderActivity.this,
							"服务器绑定订单号", "SH_SureOrderActivity", "", "0");
					SqlHandler handler = new SqlHandler(
							SH_SureOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();

					String httpUrl = params[0];
					String myOrderId = params[1];
					String banOrderId = params[2];

					String response = null;
					System.out.println("setp3_orderRelation_my 执行了");
					try {
						HttpPost request = new HttpPost(httpUrl);

						List<NameValuePair> list = new ArrayList<NameValuePair>();
						// 传递的参数，使用list集合传递
						list.add(new BasicNameValuePair("myOrderId", myOrderId));
						list.add(new BasicNameValuePair("bankOrderId",
								banOrderId));

						request.setEntity(new UrlEncodedFormEntity(list,
								"UTF-8"));
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams()
								.setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT,
										20000);
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20000);

						HttpResponse httpResponse = httpClient.execute(request);
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document document = builder
									.parse(httpResponse.getEntity().getContent());
							NodeList nodeList = document
									.getElementsByTagName("string");
							Node node = nodeList.item(0);
							response = node.getTextContent();
						} else {
							response = null;
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："
										+ e.toString());
						response = null;
					}

					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					if (result != null) {
						try {
							JSONObject json_result = new JSONObject(result);
							if (json_result.getString("code").equals("1")) {// success

								Toast.makeText(SH_SureOrderActivity.this,
										"订单确认完毕！进入支付页面", Toast.LENGTH_SHORT)
										.show();

								// intent跳转到另一个页面
								Intent intent = new Intent();
								// This activity stays open underneath. SH_PayOrderActivity
								// receives the card amount, score, original amount, order time and
								// the discount label as shown.
								intent.setClass(SH_SureOrderActivity.this,
										SH_PayOrderActivity.class);

								Bundle bundle = new Bundle();
								// 传递的参数
								bundle.putString("orderid", orderId);
								bundle.putString("bankorderid", BankOrderId);
								bundle.putString("shuaka", shishouFee);
								bundle.putString("score", score);
								bundle.putString("amount", xiaofeiFee);
								bundle.putString("date", dateStr);
								// The discount text is taken from the label, so it is whatever the
								// last lookup displayed, for example "无优惠".
								bundle.putString("youhui", youhuiTextView
										.getText().toString().trim());
								bundle.putString("youhuicode", youhuiCode);

								intent.putExtras(bundle);
								// 跳转
								startActivity(intent);

							} else {
								Toast.makeText(SH_SureOrderActivity.this,
										json_result.getString("msgbox"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(SH_SureOrderActivity.this, "异常问题",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}

				}
			};
			task.execute(new String[] {
					"http://api.shop.example/AppSrv.asmx/orderRelation_2",
					orderId, BankOrderId });
		} else {
			Toast.makeText(this, "获取交易数据异常，建议重新启动系统",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 更新订单交易状态
	 */
	private void orderPayment_2(String orderId, String stat, String banknum,
			String info, String bankOrderId, String csn) {

		// Reports a transaction state to the server, then returns to the main screen on success.
		// Callers pass "2" or "3" from the pay callback, or the raw payState from a query, with
		// the card, error text, bank order id and device id.
		String payState = stat;

		String pAccount = banknum;
		String error = info;

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String httpUrl = params[0];
				String myOrderId = params[1];
				String payState = params[2];
				String pAccount = params[3];
				String error = params[4];
				String banOrderId = params[5];
				String banCSN = params[6];

				String response = null;
				System.out.println("orderPayment_2 执行了");
				// The local log row records the passed state as its status.
				MyLog log = new MyLog(SH_SureOrderActivity.this, "服务器交易完成",
						"SH1_SHSK_Collect_Fail", "", payState);
				SqlHandler handler = new SqlHandler(SH_SureOrderActivity.this);
				handler.insertData(log);
				handler.closeDB();

				try {

					HttpPost request = new HttpPost(httpUrl);

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// 传递的参数，使用list集合传递
					list.add(new BasicNameValuePair("orderId", myOrderId));
					list.add(new BasicNameValuePair("bankOrderId", banOrderId));
					list.add(new BasicNameValuePair("tranState", payState));
					list.add(new BasicNameValuePair("bankCard", pAccount));
					list.add(new BasicNameValuePair("error", error));
					list.add(new BasicNameValuePair("CSN", banCSN));

					request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

					// 设置超时时间
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					// 设置访问延迟
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);

					// 提交数据过去并返回数据到这个变量
					HttpResponse httpResponse = httpClient.execute(request);

					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();

						DocumentBuilder builder = factory.newDocumentBuilder();

						Document document = builder.parse(httpResponse
								.getEntity().getContent());

						NodeList nodeList = document
								.getElementsByTagName("string");

						Node node = nodeList.item(0);

						response = node.getTextContent();
					} else {
						response = null;
					}
					// 对链接异常进行抓取，避免运行的时候，程序崩溃
				} catch (Exception e) {
					Log.e("xmHengLian_Life",
							"SHSK_DiscountScheme类doInBackground方法："
									+ e.toString());
					response = null;
				}

				return response;
			}

			@Override
			protected void onPreExecute() {
				// 显示提交中的进度框

				try {
					// The dialog is stored in the activity field pd; if showing it fails the
					// request still runs.
					pd = ProgressDialog.show(SH_SureOrderActivity.this,
							"交易结果", "提交中");
				} catch (Exception e) {

				}
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					// cancel is wrapped because pd may be absent if showing it failed.
					pd.cancel();
				} catch (Exception e) {

				}

				if (result != null) {
					try {
						JSONObject json_result = new JSONObject(result);

						// On code "1" the main screen opens on index 0 with CLEAR_TOP, which
						// removes activities above it if it is already in the task; this one also
						// finishes itself.
						if (json_result.getString("code").equals("1")) {// success

							// 界面跳转至母版，刷新订单信息
							Intent intent = new Intent(
									SH_SureOrderActivity.this,
									SH_MainFragmentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							// The "user" preference chooses the main screen mode: "0" gives type
							// 0, anything else type 1. equals is called on the returned value, so
							// getStringData must return a non-null string.
							if (ToolSharePerference
									.getStringData(SH_SureOrderActivity.this,
											"xmHengLian_Life", "user").equals(
											"0")) {
								bundle.putInt("type", 0);
							} else {
								bundle.putInt("type", 1);
							}
							intent.putExtras(bundle);
							startActivity(intent);

							finish();

						} else {
							// This endpoint's failure text is read from "message", unlike the
							// booking and lookup responses, which use "msgbox".
							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {

					}
				} else {
					Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		task.execute(new String[] {
				"http://api.shop.example/AppSrv.asmx/orderPayment_3_0", orderId,
				payState, pAccount, error, bankOrderId, csn });
	}

	/**
	 * 更新订单交易状态____重新下单
	 */
	private void orderPayment_2_2(String orderId, String stat, String banknum,
			String info, String bankOrderId, String csn) {

		// Sends the same request to the same endpoint as orderPayment_2. It differs only on
		// success, where it closes this screen instead of jumping to the main screen, returning to
		// the activity that opened it.
		String payState = stat;
		String pAccount = banknum;
		String error = info;

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String httpUrl = params[0];
				String myOrderId = params[1];
				String payState = params[2];
				String pAccount = params[3];
				String error = params[4];
				String banOrderId = params[5];
				String banCSN = params[6];

				String response = null;
				System.out.println("orderPayment_2 执行了");
				MyLog log = new MyLog(SH_SureOrderActivity.this, "服务器交易完成",
						"SH1_SHSK_Collect_Fail", "", payState);
				SqlHandler handler = new SqlHandler(SH_SureOrderActivity.this);
				handler.insertData(log);
				handler.closeDB();

				try {

					HttpPost request = new HttpPost(httpUrl);

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// 传递的参数，使用list集合传递
					list.add(new BasicNameValuePair("orderId", myOrderId));
					list.add(new BasicNameValuePair("bankOrderId", banOrderId));
					list.add(new BasicNameValuePair("tranState", payState));
					list.add(new BasicNameValuePair("bankCard", pAccount));
					list.add(new BasicNameValuePair("error", error));
					list.add(new BasicNameValuePair("CSN", banCSN));

					request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

					// 设置超时时间
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					// 设置访问延迟
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);

					// 提交数据过去并返回数据到这个变量
					HttpResponse httpResponse = httpClient.execute(request);

					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();

						DocumentBuilder builder = factory.newDocumentBuilder();

						Document document = builder.parse(httpResponse
								.getEntity().getContent());

						NodeList nodeList = document
								.getElementsByTagName("string");

						Node node = nodeList.item(0);

						response = node.getTextContent();
					} else {
						response = null;
					}
					// 对链接异常进行抓取，避免运行的时候，程序崩溃
				} catch (Exception e) {
					Log.e("xmHengLian_Life",
							"SHSK_DiscountScheme类doInBackground方法："
									+ e.toString());
					response = null;
				}

				return response;
			}

			@Override
			protected void onPreExecute() {
				// 显示提交中的进度框

				try {
					pd = ProgressDialog.show(SH_SureOrderActivity.this,
							"交易结果", "提交中...");
				} catch (Exception e) {

				}
				super.onPreExecute();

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
						JSONObject json_result = new JSONObject(result);

						if (json_result.getString("code").equals("1")) {// success

							// 关闭当前页面
							finish();
							// instance is the most recently created SH_SureOrderActivity; when it
							// is this one, the second finish has no further effect.
							instance.finish();

						} else {
							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {

					}
				} else {
					Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute(new String[] {
				"http://api.shop.example/AppSrv.asmx/orderPayment_3_0", orderId,
				payState, pAccount, error, bankOrderId, csn });
	}

	/**
	 * Receives the mPOS pay result on a binder thread and handles it on the UI thread. It combines
	 * printStatus and payStatus to choose success, reprint, retry or a status report.
	 */
	class BookOrderAndPayResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {

			// The callback arrives off the main thread, so all view, dialog and field work is
			// posted with runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					String receive = Common.printBundle(result);

					// The whole result bundle, flattened by Common.printBundle, is logged with
					// status "3" before any decision.
					MyLog log = new MyLog(SH_SureOrderActivity.this, "银商支付回调,result:"
							+ receive, "SH_SureOrderActivity", "", "3");
					SqlHandler handler = new SqlHandler(
							SH_SureOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();

					Log.i("银商支付回调，result:", receive);
					String payStatus = result.getString("payStatus");// 支付交易状态---fail_支付失败

					String printStatus = result.getString("printStatus");// 打印结果--success_成功；fail_失败；timeout_超时；cancel_用户取消
					String resultInfo = result.getString("resultInfo");
					String Amount = result.getString("Amount");
					String date = result.getString("dealDate");
					String stat = result.getString("payState");

					// BankOrderId and CSN are overwritten by each callback, so later reprints and
					// reports use the latest order number and device.
					BankOrderId = result.getString("orderId");
					String banknum = result.getString("pAccount");

					CSN = result.getString("deviceId");

					// resultInfo is set to "" when missing so the contains and equals checks below
					// never meet null.
					if (resultInfo == null) {
						resultInfo = "";
					}

					// When both statuses are present the pair decides; if either is missing, the
					// else branch decides from resultInfo alone.
					if (printStatus != null && payStatus != null) {

						// Only success/success opens the success screen. A paid order whose print
						// failed, timed out or was cancelled offers reprint. fail/fail offers
						// continue, re-order or a call, and a failed payment after a timed-out or
						// cancelled print offers re-order only. Any other pair leaves the screen
						// unchanged.
						if (printStatus.equals("success")
								&& payStatus.equals("success")) {

							TranSuccess("收款成功", date, Amount, stat, banknum,
									BankOrderId, CSN);

						} else if (printStatus.equals("success")
								&& payStatus.equals("fail")) {

						} else if (printStatus.equals("success")
								&& payStatus.equals("timeout")) {

						} else if (printStatus.equals("success")
								&& payStatus.equals("cancel")) {

						} else if (printStatus.equals("fail")
								&& payStatus.equals("success")) {
							// 打印失败 界面显示
							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(resultInfo)
									.setMessage("打印失败")
									.setCancelable(false)
									.setPositiveButton("重新打印",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Reprint uses BankOrderId from this callback; a
													// successful print then triggers queryOrder to
													// confirm the payment.
													signOrder(BankOrderId);
												}
											}).create().show();

						} else if (printStatus.equals("fail")
								&& payStatus.equals("fail")) {

							// resultInfo is copied to a final local so the button listeners can
							// capture it.
							final String in = resultInfo;

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(resultInfo)
									.setMessage("如果对此笔交易有疑问，请联系客服手工处理！")
									.setCancelable(false)
									.setPositiveButton("继续支付",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Continuing pays the same orderId again through
													// step2_payOrder_bank.
													step2_payOrder_bank();
												}
											})
									.setNegativeButton("重新下单",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Reports state "2" with the service's error text,
													// then goes to the main screen if the server accepts
													// it.
													orderPayment_2(orderId,
															"2", banknum, in,
															BankOrderId, CSN);
												}
											})
									.setNeutralButton("联系客服",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Starts a phone call to the support number;
													// ACTION_CALL needs the call-phone permission
													// granted to the app.
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_CALL);
													intent.setData(Uri
															.parse("tel:4001234567"));
													startActivity(intent);
												}
											}).create().show();

						} else if (printStatus.equals("fail")
								&& payStatus.equals("timeout")) {

						} else if (printStatus.equals("fail")
								&& payStatus.equals("cancel")) {

						} else if (printStatus.equals("timeout")
								&& payStatus.equals("success")) {
							// 打印失败 界面显示

							final String in = resultInfo;

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(in)
									.setMessage("打印失败")
									.setCancelable(false)
									.setPositiveButton("重新打印",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													signOrder(BankOrderId);
												}
											}).create().show();

						} else if (printStatus.equals("timeout")
								&& payStatus.equals("fail")) {
							// 支付失败 界面显示

							final String in = resultInfo;

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(in)
									.setMessage("支付失败")
									.setCancelable(false)
									.setPositiveButton("重新下单",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Reports state "2" and, on success, closes this
													// screen instead of going to the main screen.
													orderPayment_2_2(orderId,
															"2", banknum, in,
															BankOrderId, CSN);
												}
											}).create().show();

						} else if (printStatus.equals("timeout")
								&& payStatus.equals("timeout")) {

						} else if (printStatus.equals("timeout")
								&& payStatus.equals("cancel")) {

						} else if (printStatus.equals("cancel")
								&& payStatus.equals("success")) {
							// 打印失败 界面显示

							final String in = resultInfo;

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(in)
									.setMessage("打印失败")
									.setCancelable(false)
									.setPositiveButton("重新打印",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													signOrder(BankOrderId);
												}
											}).create().show();

						} else if (printStatus.equals("cancel")
								&& payStatus.equals("fail")) {
							// 支付失败 界面显示

							final String in = resultInfo;

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(in)
									.setMessage("支付失败")
									.setCancelable(false)
									.setPositiveButton("重新下单",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													orderPayment_2_2(orderId,
															"2", banknum, in,
															BankOrderId, CSN);
												}
											}).create().show();

						} else if (printStatus.equals("cancel")
								&& payStatus.equals("timeout")) {

						} else if (printStatus.equals("cancel")
								&& payStatus.equals("cancel")) {

						}

					} else {

						// Without both statuses the text decides. A cancel or timeout message,
						// containing "取消" or "超时", gets the Bluetooth warning dialog; anything
						// else gets the generic error dialog.
						if (resultInfo.contains("取消")
								|| resultInfo.contains("超时")) {

							// infoPay is set before the dialog because the "返回首页" listener reads
							// the field, not a local.
							SH_SureOrderActivity.this.infoPay = resultInfo;

							// 银商返回的状态信息为空

							if (resultInfo.equals("")) {
								SH_SureOrderActivity.this.infoPay = "银商返回状态为空";
							} else {
								SH_SureOrderActivity.this.infoPay = resultInfo;
							}

							// The dialog offers three choices: call support, report state "3" and
							// go to the main screen, or retry the payment.
							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(resultInfo)
									.setMessage(
											"如果在交易的过程中您主动断开了蓝牙！！点击“取消”这会影响这笔交易结果！！请立即联系我们核实您的交易！客服热线400-123-4567")
									.setCancelable(false)
									.setPositiveButton("立即联系",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 立即联系
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_CALL);
													intent.setData(Uri
															.parse("tel:4001234567"));
													startActivity(intent);
												}
											})
									.setNegativeButton("返回首页",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 返回首页
													orderPayment_2(orderId,
															"3", banknum,
															infoPay, BankOrderId, CSN);
												}
											})
									.setNeutralButton("继续支付",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Retry reuses the booked orderId; nothing is booked
													// again on the server.
													step2_payOrder_bank();
												}
											}).create().show();

						} else {
							final String info;

							// An empty text is replaced by a message asking to check the POS and
							// the network, and that text is also what orderPayment_2 reports.
							if (resultInfo.equals("")) {

								info = "刷卡异常，请确认POS机、网络是否正常！";

							} else {

								info = resultInfo;

							}

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle(info)
									.setMessage("如果对此笔交易有疑问，请联系客服手工处理！")
									.setCancelable(false)
									.setPositiveButton("继续支付",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													step2_payOrder_bank();
												}
											})
									.setNegativeButton("重新下单",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Reports state "3" with the shown text, while the
													// fail/fail path reports "2".
													orderPayment_2(orderId,
															"3", banknum,
															info, BankOrderId, CSN);
												}
											})
									.setNeutralButton("联系客服",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_CALL);
													intent.setData(Uri
															.parse("tel:4001234567"));
													startActivity(intent);
												}
											}).create().show();
						}
					}
				}
			});

		}

	}

	/**
	 * 向银联下单,接口回调
	 */
	class BookOrderResultListener extends IUmsMposResultListener.Stub {

		/**
		 * Receives the bookOrder reply from the mPOS service. On success it stores the bank order
		 * number and order time and links them on the server via setp3_orderRelation_my.
		 */
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					// serviceReceive keeps the flattened bundle so it can be logged and shown in
					// the failure toast.
					serviceReceive = Common.printBundle(result);

					MyLog log = new MyLog(SH_SureOrderActivity.this, "银商下单回调，result:"
							+ serviceReceive, "SH_SureOrderActivity", "", "0");
					SqlHandler handler = new SqlHandler(
							SH_SureOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();

					Log.i("jingjing", serviceReceive);
					System.out.println(serviceReceive);

					String resultStatus = result.getString("resultStatus");

					// Only "success" counts; any other value, null included, shows the toast with
					// resultInfo.
					if ("success".equals(resultStatus)) {
						// 成功
						String temp_orderId = result.getString("orderId");
						dateStr = result.getString("orderTime");
						BankOrderId = temp_orderId;

						// 更新服务器二级订单号
						if (BankOrderId == null || BankOrderId.equals("")) {

							// An empty or missing order number stops the chain here, because
							// setp3_orderRelation_my would send it as the bank order id.
							Toast.makeText(SH_SureOrderActivity.this,
									"订单号为空，请重新下单！", Toast.LENGTH_SHORT)
									.show();

						} else {
							setp3_orderRelation_my();
						}

					} else {
						String resultInfo = result.getString("resultInfo");
						Toast.makeText(SH_SureOrderActivity.this,
								"失败，" + serviceReceive + " ResultInfo"
										+ resultInfo, Toast.LENGTH_SHORT)
								.show();
					}

				}
			});
		}

	}

	/**
	 * Looks up a coupon code with the cashier's org id and the amount. When the coupon is
	 * accepted, the task stores its scheme so the booking request applies it. A progress dialog
	 * covers the request.
	 */
	class GetCodeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			MyLog log = new MyLog(SH_SureOrderActivity.this, "验证优惠",
					"SH_SureOrderActivity", "button");
			SqlHandler handler = new SqlHandler(SH_SureOrderActivity.this);
			handler.insertData(log);
			handler.closeDB();

			String httpUrl = params[0];
			String code = params[1];
			String orgId = params[2];
			String amount = params[3];

			// The response starts as "-2" and keeps that value when the host cannot be reached; a
			// 404 gives "-1" and other exceptions give null. onPostExecute maps "-2" to a
			// connectivity toast and null to an access error.
			String response = "-2";

			try {
				// 先提交post数据到service
				HttpPost request = new HttpPost(httpUrl);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// 传递的参数，使用list集合传递
				list.add(new BasicNameValuePair("code", code));
				list.add(new BasicNameValuePair("orgId", orgId));
				list.add(new BasicNameValuePair("amount", amount));
				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				// 设置超时时间
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// 设置访问延迟
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				// 提交数据过去并返回数据到这个变量
				HttpResponse httpResponse = httpClient.execute(request);

				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document = builder.parse(httpResponse.getEntity()
							.getContent());

					NodeList nodeList = document
							.getElementsByTagName("string");

					Node node = nodeList.item(0);

					// For an accepted coupon the JSON carries yh_scheme, yh_code, yhType and yhID.
					response = node.getTextContent();
				} else {
					// 服务器返回404
					response = "-1";
				}

				// 对链接异常进行抓取，避免运行的时候，程序崩溃
			} catch (HttpHostConnectException e) {
				// 无法连接时保持 -2
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				// null reaches onPostExecute as the "访问异常" toast.
				response = null;
			}

			return response;

		}

		/**
		 * Each task has its own pd, shadowing the activity's pd, so the dialogs of different tasks
		 * stay separate.
		 */
		private ProgressDialog pd = null;

		@Override
		protected void onPostExecute(String result) {
			// pd is set in onPreExecute, which AsyncTask runs before doInBackground, so it is
			// present here.
			pd.dismiss();
			// 数据加载完成后 后续动作执行完毕
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH_SureOrderActivity.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// A "-1" from a 404 is not a JSON object, so the constructor throws
						// JSONException and the catch shows "网络数据错误".
						JSONObject json_result = new JSONObject(result);
						if ("1".equals(json_result.getString("code"))) {
							Toast.makeText(SH_SureOrderActivity.this, "查询成功！",
									Toast.LENGTH_SHORT).show();

							// The payable amount resets to the original; the server applies the
							// coupon at booking from DiscountSchemeType, yh_ID and youhuiCode, not
							// here.
							shishouFee = xiaofeiFee;
							youhuiString = json_result.getString("yh_scheme");
							youhuiCode = json_result.getString("yh_code");

							DiscountSchemeType = json_result
									.getString("yhType");
							yh_ID = json_result.getString("yhID");

							shishouTextView.setText(shishouFee);

							youhuiTextView.setText(youhuiString);
							jifenTextView.setText("0元");

							// Card and points are cleared so only the coupon reaches bookOrder.
							cardNum = "";
							scoreCode = "";
							score = "0";
						} else {
							// On rejection only the coupon fields and labels are reset; score,
							// scoreCode, cardNum and shishouFee keep their previous values.
							DiscountSchemeType = "";
							yh_ID = "";

							youhuiCode = "";

							youhuiTextView.setText("无优惠");
							jifenTextView.setText("0元");

							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH_SureOrderActivity.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(SH_SureOrderActivity.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

	// 会员卡验证
	class GetVipInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			MyLog log = new MyLog(SH_SureOrderActivity.this, "验证会员",
					"SH_SureOrderActivity", "button");
			SqlHandler handler = new SqlHandler(SH_SureOrderActivity.this);
			handler.insertData(log);
			handler.closeDB();

			String httpUrl = params[0];
			// The card number goes into the task's own field so onPostExecute can copy it to
			// cardNum once the server accepts it; AsyncTask makes values written in doInBackground
			// visible in onPostExecute.
			code = params[1];
			String orgId = params[2];
			String amount = params[3];

			String response = "-2";

			try {
				// 先提交post数据到service
				HttpPost request = new HttpPost(httpUrl);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// 传递的参数，使用list集合传递
				list.add(new BasicNameValuePair("cardNo", code));
				list.add(new BasicNameValuePair("orgId", orgId));
				list.add(new BasicNameValuePair("amount", amount));
				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				// 设置超时时间
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// 设置访问延迟
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				// 提交数据过去并返回数据到这个变量
				HttpResponse httpResponse = httpClient.execute(request);

				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document = builder.parse(httpResponse.getEntity()
							.getContent());

					NodeList nodeList = document
							.getElementsByTagName("string");

					Node node = nodeList.item(0);

					response = node.getTextContent();
				} else {
					response = "-1";
				}

				// 对链接异常进行抓取，避免运行的时候，程序崩溃
			} catch (HttpHostConnectException e) {
				// 无法连接时保持 -2
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				response = null;
			}

			return response;

		}

		private ProgressDialog pd = null;
		private String code;

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();

			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH_SureOrderActivity.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json_result = new JSONObject(result);
						if ("1".equals(json_result.getString("code"))) {

							// An accepted card sets the scheme and card number, clears the coupon
							// code and points, and restores the full amount; the server applies
							// the member discount at booking.
							shishouFee = xiaofeiFee;

							DiscountSchemeType = json_result
									.getString("yhType");
							yh_ID = json_result.getString("yhID");

							cardNum = code;

							youhuiCode = "";
							scoreCode = "";
							score = "0";

							// The label shows the server's "introduce" text after a fixed prefix.
							youhuiTextView.setText("会员优惠  "
									+ json_result.getString("introduce"));
							jifenTextView.setText("0元");

							shishouTextView.setText(shishouFee);

							Toast.makeText(SH_SureOrderActivity.this,
									"已通过会员验证！", Toast.LENGTH_SHORT).show();

						} else {
							// A rejected card clears the card and scheme fields but leaves
							// youhuiCode and the points as they were.
							cardNum = "";

							DiscountSchemeType = "";
							yh_ID = "";

							youhuiTextView.setText("无优惠");
							jifenTextView.setText("0元");

							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("msgbox"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH_SureOrderActivity.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(SH_SureOrderActivity.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

	/**
	 * Checks a reservation code for this org. Unlike the other lookups it sends no amount, and
	 * success gives the submit button its active background.
	 */
	class GetYuYueCodeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			MyLog log = new MyLog(SH_SureOrderActivity.this, "验证优惠",
					"SH_SureOrderActivity", "button");
			SqlHandler handler = new SqlHandler(SH_SureOrderActivity.this);
			handler.insertData(log);
			handler.closeDB();

			String httpUrl = params[0];
			String code = params[1];
			String orgId = params[2];

			String response = "-2";

			try {
				// 先提交post数据到service
				HttpPost request = new HttpPost(httpUrl);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// 传递的参数，使用list集合传递
				list.add(new BasicNameValuePair("orgId", orgId));
				// The reservation code is sent as yyCode, the same value kept in the activity's
				// yyCode field.
				list.add(new BasicNameValuePair("yyCode", code));

				request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				// 设置超时时间
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// 设置访问延迟
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				// 提交数据过去并返回数据到这个变量
				HttpResponse httpResponse = httpClient.execute(request);

				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					DocumentBuilder builder = factory.newDocumentBuilder();

					Document document = builder.parse(httpResponse.getEntity()
							.getContent());

					NodeList nodeList = document
							.getElementsByTagName("string");

					Node node = nodeList.item(0);

					response = node.getTextContent();
				} else {
					response = "-1";
				}

				// 对链接异常进行抓取，避免运行的时候，程序崩溃
			} catch (HttpHostConnectException e) {
				// 无法连接时保持 -2
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				response = null;
			}

			return response;

		}

		private ProgressDialog pd = null;

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// 数据加载完成后 后续动作执行完毕
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH_SureOrderActivity.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json_result = new JSONObject(result);
						if ("1".equals(json_result.getString("code"))) {

							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("msgbox"),
									Toast.LENGTH_LONG).show();

							// Success resets the payable amount and clears card and points;
							// DiscountSchemeType, yh_ID and youhuiCode are left unchanged.
							shishouFee = xiaofeiFee;

							youhuiString = "无";

							shishouTextView.setText(shishouFee);

							youhuiTextView.setText(youhuiString);
							jifenTextView.setText("0元");

							cardNum = "";
							scoreCode = "";
							score = "0";

							// This is the one place the submit button gets its active background.
							submitButton.setEnabled(true);
							submitButton
									.setBackgroundResource(R.drawable.register_btn_submit);

						} else {
							DiscountSchemeType = "";
							yh_ID = "";

							youhuiCode = "";

							youhuiTextView.setText("无优惠");
							jifenTextView.setText("0元");

							Toast.makeText(SH_SureOrderActivity.this,
									json_result.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH_SureOrderActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH_SureOrderActivity.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(SH_SureOrderActivity.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

	/**
	 * Receives the mPOS order query result. On a successful query, payState "1" opens the success
	 * screen, and any other state is shown with choices to retry, report it or re-order. A failed
	 * query offers to query again or return to the main screen.
	 */
	class QueryOrderResultListener extends
			IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result)
				throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {

					String receive = Common.printBundle(result);
					// resultStatus tells whether the query itself worked, while payState inside
					// the bundle is the transaction's state.
					String resultStatus = result.getString("resultStatus");

					MyLog log = new MyLog(SH_SureOrderActivity.this,
							"查询银商订单状态，result:" + receive,
							"SH_SureOrderActivity", "", "3");
					SqlHandler handler = new SqlHandler(
							SH_SureOrderActivity.this);
					handler.insertData(log);
					handler.closeDB();

					Log.i("查询银商订单状态，result:", receive);
					String stat = result.getString("payState");
					String Amount = result.getString("Amount");
					String date = result.getString("dealDate");
					String banknum = result.getString("pAccount");

					String respInfo = result.getString("respInfo");

					if ("success".equals(resultStatus)) {

						// payState "1" is paid, so TranSuccess runs with this callback's amount,
						// date and card, while BankOrderId and CSN come from the earlier pay
						// callback.
						if (stat != null && stat.equals("1")) {
							// 支付成功
							Log.i("JJ", "支付成功");

							TranSuccess("收款成功", date, Amount, stat, banknum,
									BankOrderId, CSN);
						} else {
							// States 2 and 3 keep the service's respInfo as the message, and 6, 8,
							// 10 and 0 replace it with fixed text. Any other state, null included,
							// keeps respInfo.
							if (stat != null && stat.equals("2")) {
								// 支付失败
								Log.i("JJ", "支付失败");

							} else if (stat != null && stat.equals("3")) {
								// 支付中
								Log.i("JJ", "支付中");

							} else if (stat != null && stat.equals("6")) {
								// 冲正
								Log.i("JJ", "冲正");
								respInfo = "支付冲正";
							} else if (stat != null && stat.equals("8")) {
								// 支付冲正失败
								Log.i("JJ", "支付冲正失败");
								respInfo = "支付冲正失败";
							} else if (stat != null && stat.equals("10")) {
								// 支付冲正中
								Log.i("JJ", "支付冲正中");
								respInfo = "支付冲正中";
							} else if (stat != null && stat.equals("0")) {
								// 新订单
								Log.i("JJ", "新订单");
								respInfo = "未支付";
							}

							// info is final so the listeners can capture it; it is both shown and
							// sent to the server as the error text.
							final String info = respInfo;

							new AlertDialog.Builder(SH_SureOrderActivity.this)
									.setTitle("交易异常")
									.setMessage(info)
									.setCancelable(false)
									.setPositiveButton("继续支付",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 继续支付
													step2_payOrder_bank();
												}
											})
									.setNegativeButton("取消",
											new OnClickListener() {

												// "取消" reports the raw payState and goes to the main
												// screen on success.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 交易失败
													orderPayment_2(orderId, stat,
															banknum, info,
															BankOrderId, CSN);
												}
											})
									.setNeutralButton("重新下单",
											new OnClickListener() {

												// "重新下单" reports the same state through
												// orderPayment_2_2, which closes this screen on
												// success.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 交易失败 重新下单
													orderPayment_2_2(orderId, stat,
															banknum, info,
															BankOrderId, CSN);
												}
											}).create().show();

							Log.i("JJ", "订单信息查询成功 " + receive);
						}

					} else {

						// A failed query is treated as a network problem and its resultInfo is
						// shown.
						String resultInfo = result.getString("resultInfo");

						new AlertDialog.Builder(SH_SureOrderActivity.this)
								.setTitle("网络异常")
								.setMessage(
										"检查网络是否通畅，在点击'继续交易'完成交易！ 错误原因:"
												+ resultInfo)
								.setCancelable(false)
								.setPositiveButton("再次查询",
										new OnClickListener() {

											// Querying again reuses the same BankOrderId and
											// orderId.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 再次查询
												queryOrder();
											}
										})
								.setNegativeButton("稍候查询",
										new OnClickListener() {

											// "稍候查询" leaves without reporting anything, returning
											// to the main screen with the same index and type
											// rules as orderPayment_2.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 稍候查询,界面跳转至母版，刷新订单信息
												Intent intent = new Intent(
														SH_SureOrderActivity.this,
														SH_MainFragmentActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												Bundle bundle = new Bundle();
												bundle.putInt("index", 0);
												if (ToolSharePerference
														.getStringData(
																SH_SureOrderActivity.this,
																"xmHengLian_Life",
																"user")
														.equals("0")) {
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
	 * 打印凭条
	 */
	class SignOrderResultListener extends IUmsMposResultListener.Stub {

		/**
		 * Receives the print or sign result. A successful print leads to queryOrder to confirm the
		 * payment; a failure shows a reprint dialog that cannot be cancelled.
		 */
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {

					Common.printBundle(result);
					// The outcome is read from "printStatus", not "resultStatus" as in the other
					// callbacks.
					String resultStatus = result.getString("printStatus");
					if ("success".equals(resultStatus)) {
						Toast.makeText(SH_SureOrderActivity.this, "打印成功！",
								Toast.LENGTH_SHORT).show();

						queryOrder();

					} else {
						// The toast and the dialog both appear; the dialog's only button calls
						// signOrder again.
						Toast.makeText(SH_SureOrderActivity.this,
								"打印失败，请重新打印！", Toast.LENGTH_SHORT).show();

						// 打印失败 界面显示
						new AlertDialog.Builder(SH_SureOrderActivity.this)
								.setTitle("交易异常")
								.setMessage("打印失败，请重新打印！")
								.setCancelable(false)
								.setPositiveButton("重新打印",
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												signOrder(BankOrderId);
											}
										}).create().show();
					}
				}
			});
		}
	}

}
