/*
 * Shows one card transaction passed in through intent extras, colours a status banner from its
 * state text, and lets the merchant resume an unpaid payment, reprint a sales slip, reconcile an
 * order still in progress, or submit a request for the transaction. Every payment action goes
 * through the bound mPOS service held by ServiceManager. Each call sends a Bundle with merchant
 * id, terminal id and an order id, and gets its answer on a Binder thread through an
 * IUmsMposResultListener subclass that switches to the UI thread. Those handlers post the outcome
 * to web service endpoints with AsyncTask, read JSON out of an XML string element and navigate
 * away when the code is "1". The handlers share serviceOrderId, BankOrderId, CSN and infoPay, so
 * each order-id field must be set before the service method that reads it is called.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  SH_TodayTransactionDetail extends HLYActivity {
	/**
	 * Request code for the camera result; onActivityResult acts only on this value (0) and ignores
	 * all other request codes.
	 */
	private static final int CAMERA_WITH_DATA = 0;

	private TextView moneyTextView;
	private TextView ordidTextView;
	private TextView typeTextView;
	private TextView fangshiTextView;
	private TextView shijianTextView;
	private TextView stateTextView;
	private ImageView image;
	private LinearLayout layout;

	private TextView jifenTextView;
	private TextView yinlianTextView;
	private TextView remarkTextView;
	private TextView reMsgTextView;
	private TextView kamoneyTextView; 
	private TextView bankcardTextView;
	private TextView tDremarkTextView;
	
	private PopupWindow popupWindow;
	private PopupWindow downPopupWindow;
	
	private LinearLayout photoLayout;
	private LinearLayout photoLayout1,photoLayout2;
	private ImageView photoaddImageView,photookImageView;
	private TextView phototxtTextView;
	
	/**
	 * Display and order fields. getData fills them from the launching intent. They start as "" so
	 * that initView's equals calls work when the intent has no extras. Bundle.getString returns
	 * null for a missing key, though, so these defaults survive only when the whole extras bundle
	 * is absent.
	 */
	private String id = "";
	private String money = "";
	private String ordid = "";
	private String type = "";
	private String fangshi = "";
	private String shijian = "";
	private String state = "";
	/**
	 * orderid is the local order number and is shown as the order number. ordid is the number
	 * shown on the bank line; it is also used as the service-side order id for payment, reprint
	 * and query calls.
	 */
	private String orderid = "";
	private String isscore = "";
	private String score = "";
	private String code = "";
	private String remark = "";
	private String remoney = "";
	private String sendscore = "";
	private String bankcard = "";
	private String isTD = "";
	private String picPath = "";
	private String tdremark = "";
	/**
	 * "0" means the screen was opened from the SH_TodayTransaction list and closes by returning a
	 * result to it. Any other value restarts SH_MainFragmentActivity instead.
	 */
	private String index = "0";
	
	/**
	 * True only when the state contains "未支付" (unpaid). Only then does a tap on the status banner
	 * start a card payment.
	 */
	private boolean flag;
	/**
	 * True only for the success and revoked states. The print button in the top bar checks it
	 * before it asks the terminal for a sales slip.
	 */
	private boolean printbool;
	
	/**
	 * serviceOrderId is the order id read by queryOrder, queryOrder2, signOrder() and payOrder, so
	 * callers assign it right before calling them. serviceReceive keeps the text dump of the last
	 * bookOrder result for the failure toast.
	 */
	String serviceOrderId,serviceReceive = "";
	String merOrderId = "00000000000000001";

	/**
	 * One progress dialog shared by orderPayment_2, orderPayment_2_2 and
	 * step4_orderPayment_Paying_my. Each assigns it before its request and cancels it after, so
	 * only one of these should run at a time.
	 */
	private ProgressDialog pd;
	/**
	 * Created on the main thread in field initialisation, so delayed runnables posted to it run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Only its existence is tested when the camera returns; its path is logged and then the upload
	 * in sendImage starts.
	 */
	File photoFile = new File("");
	private String photoFilePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_todaytransctiondetail_main);
		getData();
		initBar();
		initView();
		setListener();
		ServiceManager.getInstance().bindMpospService(getApplicationContext());
	}
	/**
	 * Copies each extra into its field. "ptscore" goes into sendscore and "TDremark" goes into
	 * tdremark, so the key names differ from the field names there.
	 */
	private void getData() {
		if (this.getIntent().getExtras()!=null) {
			index = this.getIntent().getExtras().getString("index");
			money = this.getIntent().getExtras().getString("money");
			ordid = this.getIntent().getExtras().getString("ordid");
			orderid = this.getIntent().getExtras().getString("orderid");
			type = this.getIntent().getExtras().getString("type");
			fangshi = this.getIntent().getExtras().getString("fangshi");
			shijian = this.getIntent().getExtras().getString("shijian");
			state = this.getIntent().getExtras().getString("state");
			isscore = this.getIntent().getExtras().getString("isscore");
			score = this.getIntent().getExtras().getString("score");
			code = this.getIntent().getExtras().getString("code");
			remark = this.getIntent().getExtras().getString("remark");
			remoney = this.getIntent().getExtras().getString("remoney");
			sendscore = this.getIntent().getExtras().getString("ptscore");
			bankcard = this.getIntent().getExtras().getString("bankcard");
			isTD = this.getIntent().getExtras().getString("isTD");
			picPath = this.getIntent().getExtras().getString("picPath");
			tdremark = this.getIntent().getExtras().getString("TDremark");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (index.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(this, SH_TodayTransaction.class);
				setResult(1, intent);
			}else {
				Intent intent = new Intent(this,SH_MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 1);
				if (ToolSharePerference.getStringData(this, "xmHengLian_Life", "user").equals("0")) {
					bundle.putInt("type", 0);
				}else {
					bundle.putInt("type", 1);
				}
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			finish();
		}
		return false;
	}
	/**
	 * Sets up the top bar. The back button repeats the onKeyDown back logic exactly, so any change
	 * to that navigation has to be made in both places. The add button is reused as a reprint
	 * button.
	 */
	private void initBar() {
		RelativeLayout view = (RelativeLayout) this.findViewById(R.id.TopBar);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("详情");
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		// Looks up the same btn_back id as the line above, this time scoped to the top bar. The
		// click listener goes on this reference.
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (index.equals("0")) {
					Intent intent = new Intent();
					intent.setClass(SH_TodayTransactionDetail.this, SH_TodayTransaction.class);
					setResult(1, intent);
				}else {
					Intent intent = new Intent(SH_TodayTransactionDetail.this,SH_MainFragmentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 1);
					if (ToolSharePerference.getStringData(SH_TodayTransactionDetail.this, "xmHengLian_Life", "user").equals("0")) {
						bundle.putInt("type", 0);
					}else {
						bundle.putInt("type", 1);
					}
					intent.putExtras(bundle);
					SH_TodayTransactionDetail.this.startActivity(intent);
				}
				finish();			
			}
		});
		Button add = (Button) this.findViewById(R.id.btn_add);
		add.setBackgroundResource(R.drawable.todaytranstion_print);
		add.setText("补签购单");
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// signOrder() reads serviceOrderId rather than taking an argument, so the
				// displayed bank order id is copied into it first.
				serviceOrderId = ordid;
				merOrderId = ordid;
				// Reprinting is allowed only when initView set printbool, which happens for states
				// containing "成功" or "已撤销". Every other state only shows a toast.
				if (printbool) {
					signOrder();
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "此笔交易无法补签购单！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Binds views, fills the text fields from the extras, then picks colours, icon, banner text,
	 * flag and printbool from the state string.
	 */
	private void initView() {
		moneyTextView =(TextView) this.findViewById(R.id.today_detail_money); 
		ordidTextView =(TextView) this.findViewById(R.id.today_detail_num); 
		typeTextView =(TextView) this.findViewById(R.id.today_detail_type); 
		fangshiTextView =(TextView) this.findViewById(R.id.today_detail_fangshi); 
		shijianTextView =(TextView) this.findViewById(R.id.today_detail_shijian); 
		stateTextView =(TextView) this.findViewById(R.id.today_detail_state); 
		image =(ImageView) this.findViewById(R.id.today_detail_image);
		layout =(LinearLayout) this.findViewById(R.id.today_detail_bottom_layout);
		jifenTextView =(TextView) this.findViewById(R.id.today_detail_jifen); 
		yinlianTextView =(TextView) this.findViewById(R.id.today_detail_yinlian_num); 
		remarkTextView =(TextView) this.findViewById(R.id.today_detail_remark); 
		reMsgTextView =(TextView) this.findViewById(R.id.today_detail_money_msg); 
		kamoneyTextView =(TextView) this.findViewById(R.id.today_detail_money_ka); 
		bankcardTextView =(TextView) this.findViewById(R.id.today_detail_bankcard);
		photoLayout =(LinearLayout) this.findViewById(R.id.today_detail_layout);
		photoLayout1 =(LinearLayout) this.findViewById(R.id.today_detail_layout_1);
		photoLayout2 =(LinearLayout) this.findViewById(R.id.today_detail_layout_2);
		phototxtTextView =(TextView) this.findViewById(R.id.today_detail_txt);
		photoaddImageView =(ImageView) this.findViewById(R.id.today_detail_add);
		photookImageView =(ImageView) this.findViewById(R.id.today_detail_ok);
		tDremarkTextView =(TextView) this.findViewById(R.id.today_detail_tdremark);
		
		// The photo/request section stays hidden unless the success branch below shows it for a
		// qualifying user.
		photoLayout.setVisibility(View.GONE);
		// The card amount comes from money and the headline amount from remoney. Both get a yuan
		// sign prefixed, with the strings used as they came in.
		kamoneyTextView.setText("￥"+money);
		ordidTextView.setText(orderid);
		typeTextView.setText(type);
		fangshiTextView.setText(fangshi);
		shijianTextView.setText(shijian);
		yinlianTextView.setText(ordid);
		remarkTextView.setText(remark);
		moneyTextView.setText("￥"+remoney);
		bankcardTextView.setText(bankcard);
		tDremarkTextView.setText(tdremark);

		// Builds the breakdown line. For example, money "100.00", isscore "1", score "20",
		// sendscore "5" and remoney "90.00" give "(刷卡 ￥100.00  +  抵现20积分  -  送5积分  =  实收￥90.00)".
		// When isscore is anything but "1", the points part reads 0 and the points label is
		// cleared.
		String msg = "(刷卡 ￥"+money; 
		if (isscore.equals("1")) {
			msg +="  +  抵现"+score+"积分";
			jifenTextView.setText("(含"+score+"积分)");
		}else {
			msg +="  +  抵现0积分";
			jifenTextView.setText("");
		}

		// A zero bonus can arrive in any of these spellings, and each one is treated as no bonus,
		// so only a non-zero sendscore adds the "送…积分" term.
		if (sendscore.equals("")||sendscore.equals("0.00")||sendscore.equals("0")||sendscore.equals("0.0")) {
			msg +=" ";
		}else {
			msg +="  -  送"+sendscore+"积分";
		}
		msg +="  =  实收￥"+remoney+")";
		reMsgTextView.setText(msg);

		// The branches use contains and are checked in this order. A state containing "成功"
		// (success) is handled as success even if it also holds one of the later keywords, and an
		// unmatched text falls to the failure styling at the end.
		if (state!=null&&!state.equals("")) {
			if (state.contains("成功")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_wancheng_color));
				image.setBackgroundResource(R.drawable.today_detail_wancheng);
				stateTextView.setText(state);
				flag = false;
				printbool = true;
				// The request section is shown only when the stored "user" preference is not "0"
				// and the logged-in user's isTD is "1". The transaction's own isTD then picks the
				// text: "1" invites a request, "2" to "4" all show "已申请" (applied), and "0" or any
				// other value hides it.
				if (!ToolSharePerference.getStringData(this, "xmHengLian_Life", "user").equals("0")
						&& xmTools.shardTools().getUser().getIsTD().equals("1")) {
					if (isTD.equals("0")) {
						photoLayout.setVisibility(View.GONE);
					}else if (isTD.equals("1")) {
						photoLayout.setVisibility(View.VISIBLE);
						photoaddImageView.setVisibility(View.GONE);
						photookImageView.setVisibility(View.GONE);
						phototxtTextView.setText("点击申请");
						phototxtTextView.setTextColor(this.getResources().getColor(R.color.photo_up_no));
					}else if (isTD.equals("2")) {
						photoLayout.setVisibility(View.VISIBLE);
						photoaddImageView.setVisibility(View.GONE);
						photookImageView.setVisibility(View.GONE);
						phototxtTextView.setText("已申请");
						phototxtTextView.setTextColor(this.getResources().getColor(R.color.photo_up_ok));
					}else if (isTD.equals("3")) {
						photoLayout.setVisibility(View.VISIBLE);
						photoaddImageView.setVisibility(View.GONE);
						photookImageView.setVisibility(View.GONE);
						phototxtTextView.setText("已申请");
						phototxtTextView.setTextColor(this.getResources().getColor(R.color.photo_up_ok));
					}else if (isTD.equals("4")) {
						photoLayout.setVisibility(View.VISIBLE);
						photoaddImageView.setVisibility(View.GONE);
						photookImageView.setVisibility(View.GONE);
						phototxtTextView.setText("已申请");
						phototxtTextView.setTextColor(this.getResources().getColor(R.color.photo_up_ok));
					}else {
						photoLayout.setVisibility(View.GONE);
					}
				}
			}else if (state.contains("已撤销")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_wancheng_color));
				image.setBackgroundResource(R.drawable.today_detail_wancheng);
				stateTextView.setText(state);
				flag = false;
				// Revoked transactions get the completed styling and may be reprinted, but never
				// show the request section.
				printbool = true;
			}else if (state.contains("冲正")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_shibai_color));
				image.setBackgroundResource(R.drawable.today_detail_chongzheng);
				stateTextView.setText(state);
				flag = false;
				printbool = false;
			}else if (state.contains("失败")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_shibai_color));
				image.setBackgroundResource(R.drawable.today_detail_shibai);
				stateTextView.setText(state);
				flag = false;
				printbool = false;
			}else if (state.contains("未支付")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_juxu_color));
				image.setBackgroundResource(R.drawable.today_detail_jixujiaoyi);
				stateTextView.setText("继续支付");
				// This is the only branch that sets flag, so tapping the banner restarts card
				// payment; the banner text changes to "继续支付" (continue paying).
				flag = true;
				printbool = false;
			}else if (state.contains("支付中")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_juxu_color));
				image.setBackgroundResource(R.drawable.today_detail_jixujiaoyi);
				stateTextView.setText("支付中");
				flag = false;
				printbool = false;
				// The query popup is posted with a 500 ms delay. It is anchored to the activity
				// window with showAtLocation, and that window has no token yet while onCreate is
				// still running.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showMessageView();
					}
				}, 500);
			}else if (state.contains("撤销中")) {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_juxu_color));
				image.setBackgroundResource(R.drawable.today_detail_jixujiaoyi);
				stateTextView.setText("撤销中");
				flag = false;
				printbool = false;
				// A revocation still in progress gets the same delayed popup. Its button asks the
				// service for the final state.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showMessageView();
					}
				}, 500);
			}else {
				layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_shibai_color));
				image.setBackgroundResource(R.drawable.today_detail_shibai);
				stateTextView.setText(state);
				flag = false;
				printbool = false;
			}
		}else {
			// A missing or empty state is shown as success, but printbool stays false, so the
			// reprint button refuses.
			layout.setBackgroundColor(this.getResources().getColor(R.color.today_detail_wancheng_color));
			image.setBackgroundResource(R.drawable.today_detail_wancheng);
			stateTextView.setText("成功");
			flag = false;
			printbool = false;
		}
	}
	/**
	 * Wires the banner and the two photo sections. The banner acts only when flag is true, which
	 * means only for unpaid orders.
	 */
	private void setListener() {
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (flag) {
					if (ordid != null&&!ordid.equals("")) {
						serviceOrderId = ordid;
						merOrderId = ordid;
						// Turning off clickability stops a second tap from starting another
						// payment while the terminal is still busy. Nothing on this screen turns
						// it back on.
						layout.setClickable(false); 
						// In both branches the payment uses ordid as merOrderId. The non-empty
						// branch also copies it into the service order id fields first.
						step2_payOrder_bank();
					}else {
						layout.setClickable(false); 
						step2_payOrder_bank();
					}
				}
			}
		});
		photoLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		photoLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts the upload request immediately. The type argument is passed in, but the
				// request body is built from orderid and the execute arguments.
				sendImage(type);
			}
		});
	}
	
	/**
	 * Opens a full-screen focusable popup and fills its image from the given URL on a background
	 * thread. The popup is shown before the image loads, so the user sees it empty until
	 * onPostExecute runs.
	 */
	private void showZoomView(String picurl) {
		View menuView = LayoutInflater.from(this).inflate(R.layout.popview_zoom_item, null, true);
		final ImageView image = (ImageView) menuView.findViewById(R.id.pop_zoom_image);
		popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
				true);
		popupWindow.setContentView(menuView);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg_style));
		popupWindow.showAtLocation(photoLayout1, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		
		new AsyncTask<String, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(String... arg0) {
				String url = arg0[0];
				Bitmap bmp = null;
				try {
					URL imgUrl = new URL(url);
					// Redirects are followed, and connect and read each time out after 30 s. Any
					// failure, including a stream BitmapFactory cannot decode, leaves bmp null,
					// which onPostExecute reports with a toast.
					HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					bmp = BitmapFactory.decodeStream(is);
					conn.disconnect();
				} catch (Exception e){
				}
				return bmp;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(SH_TodayTransactionDetail.this, "获取照片失败！", Toast.LENGTH_SHORT).show();
				}else {
					image.setImageBitmap(zoomBitmap(result));
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute(picurl);
	}
	/**
	 * Stretches the bitmap to two thirds of the screen in each direction on its own, so the aspect
	 * ratio is not kept. On a 1080×1920 screen, sw = 1080/3*2 = 720 and sh = 1280; a 400×300 image
	 * is scaled by 1.8 and about 4.27, giving 720×1280. The integer division runs before the
	 * multiply.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {
		int sw,sh; 
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		sw = dm.widthPixels/3*2; 
		sh = dm.heightPixels/3*2; 
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float)sw/w);
		float scaleHeight = ((float)sh/h);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap , 0, 0, w, h, matrix, true);
		return newbmp;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_WITH_DATA) {
			try {
				if(photoFile.exists()){
					Log.i("OneBaseInfoActivity", "path:"+photoFile.getPath());
					Toast.makeText(SH_TodayTransactionDetail.this, "拍照成功！", Toast.LENGTH_SHORT).show();
					sendImage(type);
				}else{
					Toast.makeText(SH_TodayTransactionDetail.this, "拍照失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Points serviceOrderId at this order, then shows a full-screen overlay. Its only wired button
	 * closes the overlay and runs queryOrder2, which reconciles the order state with the server.
	 */
	private void showMessageView() {
		serviceOrderId = ordid;
		View menuView = LayoutInflater.from(this).inflate(R.layout.sh_todaytranscationdetail_pop_layout, null, true);
		TextView title = (TextView) menuView.findViewById(R.id.todaytranscationdetail_pop_item_title);
		TextView content = (TextView) menuView.findViewById(R.id.todaytranscationdetail_pop_item_content);
		TextView shiyong = (TextView) menuView.findViewById(R.id.todaytranscationdetail_pop_item_shiyong);
		
		downPopupWindow = new PopupWindow(menuView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		downPopupWindow.setContentView(menuView);
		downPopupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		// A fully transparent background drawable is set because PopupWindow needs a background
		// for outside touches to dismiss it.
		downPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		downPopupWindow.setFocusable(true);
		downPopupWindow.setTouchable(true);
		downPopupWindow.setOutsideTouchable(true);

		shiyong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downPopupWindow.dismiss();
				queryOrder2();
			}
		});
	}
	
	/**
	 * Re-queries the order after a state update. An exception thrown while the request is being
	 * prepared closes the screen. RemoteException is already handled inside queryOrder.
	 */
	private void setActicity() {
		try {
			queryOrder();
		} catch (Exception e) {
			finish();
		}
	}
	
	/**
	 * Asks the service for the current state of serviceOrderId, and QueryOrderResultListener
	 * handles the reply. When the service reference is null, this call only starts binding and
	 * sends no query, so the user has to trigger it again.
	 */
	public void queryOrder(){
		Bundle bundle = new Bundle();				
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", serviceOrderId);
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(bundle, new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the failure result screen. It carries the local orderid, not the service id, plus the
	 * terminal's time, amount, state and card number, and closes this screen.
	 */
	public void TranFail(String respInfo,String orderTime,String orderMoney,String orderState,String banknum) {
		Intent intent = new Intent(SH_TodayTransactionDetail.this, SH1_SHSK_Collect_Fail.class);
		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", respInfo);
		bundle.putString("orderId", orderid);
		bundle.putString("dealDate", orderTime);
		bundle.putString("Amount", orderMoney);
		bundle.putString("curPayState", orderState);
		bundle.putString("pAccount", banknum);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	/**
	 * Opens the success result screen with the local orderid, the code extra from the intent, and
	 * the bank order id and device serial from the terminal, then closes this screen.
	 */
	public void TranSuccess(String respInfo,String orderTime,String orderMoney,String orderState,String banknum,String bankorder,String csn) {
		Intent intent = new Intent(SH_TodayTransactionDetail.this, SH1_SHSK_Collect_Success.class);
		Bundle bundle = new Bundle();
		bundle.putString("resultInfo", respInfo);
		bundle.putString("orderId", orderid);     
		bundle.putString("dealDate", orderTime);
		bundle.putString("Amount", orderMoney);   
		bundle.putString("code", code);   
		bundle.putString("pAccount", banknum);
		bundle.putString("csn", csn);
		bundle.putString("bankorder", bankorder);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Asks the terminal to show and print the sales slip for serviceOrderId, so the caller must
	 * set that field first. SignOrderResultListener only shows a toast with the print result.
	 */
	public void signOrder(){
		Bundle bundle = new Bundle();				
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", serviceOrderId);

		bundle.putString("salesSlipType", "0");
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.showTransactionInfoAndSign(bundle, new SignOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pays an order the service already knows by serviceOrderId, as opposed to pay(), which books
	 * and pays in one step. The outcome goes to PayOrderResultListener.
	 */
	public void payOrder(){
		Bundle bundle = new Bundle();					
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", serviceOrderId);
		bundle.putString("salesSlipType", "0");
		bundle.putString("payType", "epos");  
		
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.payOrder(bundle, new PayOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same slip request as signOrder(), but with an explicit id. The reply goes to
	 * MySignOrderResultListener, which queries the order again after printing.
	 */
	public void signOrder(String id){
		Bundle bundle = new Bundle();				
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", id);
		bundle.putString("salesSlipType", "0");
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.showTransactionInfoAndSign(bundle, new MySignOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports the terminal outcome for an order to orderPayment_3_0. On code "1" it returns to the
	 * main screen on tab 0. The values travel through execute's varargs, so the arg0 indices in
	 * doInBackground must stay in step with the execute call at the end.
	 */
	private void orderPayment_2(final String orderId,final String state,final String banknum,final String resultInfo,final String bankorder,final String csn) {
		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String tranState = arg0[2];
				String banknum = arg0[3];
				String resultInfo = arg0[4];
				String bankorder = arg0[5];
				String csn = arg0[6];
				System.out.println("orderPayment_2 执行了");
				String json = null;
				// The local log row is written to the database before the request, so the attempt
				// is recorded even when the network call fails.
				MyLog myLog = new MyLog(SH_TodayTransactionDetail.this, "服务器交易完成", "SH1_SHSK_Collect_Fail", "", tranState);
				SqlHandler sqlh = new SqlHandler(SH_TodayTransactionDetail.this);
				sqlh.insertData(myLog);
				sqlh.closeDB();
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("orderId", orderId));
					params.add(new BasicNameValuePair("tranState", tranState));
					params.add(new BasicNameValuePair("bankCard", banknum));
					params.add(new BasicNameValuePair("error", resultInfo));
					params.add(new BasicNameValuePair("bankOrderId", bankorder));
					params.add(new BasicNameValuePair("CSN", csn));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
					HttpResponse response = httpClient.execute(request);
					// Every non-404 response is parsed as XML, and the first string element's text
					// is taken as the JSON reply. A 404, a parse error or a missing element leaves
					// json null, and onPostExecute reports that as a network data error.
					if(response.getStatusLine().getStatusCode() != 404){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream xml = response.getEntity().getContent();
						Document doc = builder.parse(xml);
						NodeList nodelist = doc.getElementsByTagName("string");
						Node node = nodelist.item(0);
						json = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return json;
			}
			@Override
			protected void onPreExecute() {
				try {
					// The dialog can't be cancelled, so the user waits for the request. Failures
					// to show it, and to cancel it later, are swallowed.
					pd = ProgressDialog.show(SH_TodayTransactionDetail.this, "交易结果", "提交中", false, false);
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
				if (result!=null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						// Any code other than "1" shows the server's message and leaves the user
						// on this screen to choose again.
						if (code.equals("1")) {
							Intent intent = new Intent(SH_TodayTransactionDetail.this,SH_MainFragmentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							if (ToolSharePerference.getStringData(SH_TodayTransactionDetail.this, "xmHengLian_Life", "user").equals("0")) {
								bundle.putInt("type", 0);
							}else {
								bundle.putInt("type", 1);
							}
							intent.putExtras(bundle);
							SH_TodayTransactionDetail.this.startActivity(intent);
							finish();
						}else {
							Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://api.merchant.example/AppSrv.asmx/orderPayment_3_0",orderId,state,banknum,resultInfo,bankorder,csn);
	}
	
	/**
	 * Sends the same report as orderPayment_2 to the same endpoint; the bank argument goes out as
	 * bankOrderId. On code "1" it closes this screen and also SH_SureOrderActivity through its
	 * static instance. If that instance is null, the resulting exception is caught and ignored.
	 */
	private void orderPayment_2_2(final String orderId,final String state,final String banknum,final String resultInfo,final String bank,final String csn) {
		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String tranState = arg0[2];
				String banknum = arg0[3];
				String resultInfo = arg0[4];
				String bankorder = arg0[5];
				String csn = arg0[6];
				System.out.println("orderPayment_2 执行了");
				String json = null;
				MyLog myLog = new MyLog(SH_TodayTransactionDetail.this, "服务器交易完成", "SH1_SHSK_Collect_Fail", "", tranState);
				SqlHandler sqlh = new SqlHandler(SH_TodayTransactionDetail.this);
				sqlh.insertData(myLog);
				sqlh.closeDB();
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("orderId", orderId));
					params.add(new BasicNameValuePair("tranState", tranState));
					params.add(new BasicNameValuePair("bankCard", banknum));
					params.add(new BasicNameValuePair("error", resultInfo));
					params.add(new BasicNameValuePair("bankOrderId", bankorder));
					params.add(new BasicNameValuePair("CSN", csn));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() != 404){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream xml = response.getEntity().getContent();
						Document doc = builder.parse(xml);
						NodeList nodelist = doc.getElementsByTagName("string");
						Node node = nodelist.item(0);
						json = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return json;
			}
			@Override
			protected void onPreExecute() {
				try {
					pd = ProgressDialog.show(SH_TodayTransactionDetail.this, "交易结果", "提交中...", false, false);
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
				if (result!=null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (code.equals("1")) {
							SH_TodayTransactionDetail.this.finish();
							SH_SureOrderActivity.instance.finish();
						}else {
							Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://api.merchant.example/AppSrv.asmx/orderPayment_3_0",orderId,state,banknum,resultInfo,bank,csn);
	}
	/**
	 * Posts serviceOrderId and stateid to orderPayment_2. A parsed reply re-queries the order
	 * through setActicity whatever the code; an unparseable reply does nothing.
	 */
	private void requestTransationModfiy(final String orderId,final String stateid) {
		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String stateid = arg0[2];
				System.out.println("backgroundTransationSubmit 执行了");
				String json = null;
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("orderId", orderId));
					params.add(new BasicNameValuePair("tranState", stateid));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() != 404){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream xml = response.getEntity().getContent();
						Document doc = builder.parse(xml);
						NodeList nodelist = doc.getElementsByTagName("string");
						Node node = nodelist.item(0);
						json = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return json;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result!=null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (code.equals("1")) {
							setActicity();
						}else {
							setActicity();
						}
					} catch (Exception e) {}
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://api.merchant.example/AppSrv.asmx/orderPayment_2",serviceOrderId,stateid);
	}
	/**
	 * Marks the order with tranState "1" on the server, then re-queries it through setActicity.
	 * Both the code "1" branch and the other branch lead to the same call.
	 */
	private void backgroundTransationSubmit(final String orderId,String serviceOrderId) {
		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String tranState = arg0[2];
				System.out.println("backgroundTransationSubmit 执行了");
				String json = null;
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("orderId", orderId));
					params.add(new BasicNameValuePair("tranState", tranState));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() != 404){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream xml = response.getEntity().getContent();
						Document doc = builder.parse(xml);
						NodeList nodelist = doc.getElementsByTagName("string");
						Node node = nodelist.item(0);
						json = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return json;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result!=null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (code.equals("1")) {
							setActicity();
						}else {
							setActicity();
						}
					} catch (Exception e) {}
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://api.merchant.example/AppSrv.asmx/orderPayment_2",orderId,"1");
	}
	
	/**
	 * Pushes the state found on the terminal to the server. Then, whether the code is "1" or not
	 * (the second case after showing msgbox), it returns result 1 with type "0" to the list screen
	 * and closes. Only a null reply keeps the screen open.
	 */
	private void background(final String orderId,String state) {
		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String orderId = arg0[1];
				String tranState = arg0[2];
				System.out.println("backgroundTransationSubmit 执行了");
				String json = null;
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("orderId", orderId));
					params.add(new BasicNameValuePair("tranState", tranState));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() != 404){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream xml = response.getEntity().getContent();
						Document doc = builder.parse(xml);
						NodeList nodelist = doc.getElementsByTagName("string");
						Node node = nodelist.item(0);
						json = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
				}
				return json;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result!=null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (code.equals("1")) {
							Intent intent = new Intent(SH_TodayTransactionDetail.this, SH_TodayTransaction.class);
							Bundle bundle = new Bundle();
							bundle.putString("type", "0");
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}else {
							Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SH_TodayTransactionDetail.this, SH_TodayTransaction.class);
							Bundle bundle = new Bundle();
							bundle.putString("type", "0");
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}
					} catch (Exception e) {}
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("http://api.merchant.example/AppSrv.asmx/orderPayment_2",orderId,state);
	}
	
	/**
	 * Posts orgId, mobile and _amount to the given URL. A 404 returns "-1", a refused connection
	 * returns "-2", and other errors return null. On code "1" it opens SH2_YXGL_ChongZhiQueRen
	 * with ten fields copied from the JSON. A "-1" fails JSON parsing and shows the data-error
	 * toast.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String>{
		/**
		 * This dialog field shadows the activity's pd, so this task opens and closes only its own
		 * dialog.
		 */
		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String orgId = arg0[1];
			String mobile = arg0[2];
			String _amount = arg0[3];
			String json = null;
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("orgId", orgId));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("_amount", _amount));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() != 404){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputStream xml = response.getEntity().getContent();
					Document doc = builder.parse(xml);
					NodeList nodelist = doc.getElementsByTagName("string");
					Node node = nodelist.item(0);
					json = node.getTextContent();
				}else{
					json = "-1";
				}
			} catch (HttpHostConnectException e) {
				return "-2";
			} catch (Exception e) {
				Log.e("SH2_YXGL_ChuZhiKaChongZhi", "hlsh_Login 报错内容："+e.toString());
				json = null;
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result!=null) {
				if (result.equals("-2")) {
					Toast.makeText(SH_TodayTransactionDetail.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();

				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if (code.equals("1")) { 
							Intent intent = new Intent();
							intent.setClass(SH_TodayTransactionDetail.this, SH2_YXGL_ChongZhiQueRen.class);
							Bundle bundle = new Bundle();
							bundle.putString("isNew", jsonObject.getString("isNew"));
							bundle.putString("mobile", jsonObject.getString("mobile"));
							bundle.putString("consumePrice", jsonObject.getString("consumePrice"));
							bundle.putString("balancePrice", jsonObject.getString("balancePrice"));
							bundle.putString("discount", jsonObject.getString("discount"));
							bundle.putString("amount", jsonObject.getString("amount"));
							bundle.putString("disAmount", jsonObject.getString("disAmount"));
							bundle.putString("storedID", jsonObject.getString("storedID"));
							bundle.putString("realParentID", jsonObject.getString("realParentID"));
							bundle.putString("isParentUse", jsonObject.getString("isParentUse"));
							intent.putExtras(bundle);
							startActivity(intent);
						}else {
							Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("SH2_YXGL_ChuZhiKaChongZhi", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				Toast.makeText(SH_TodayTransactionDetail.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH_TodayTransactionDetail.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
	
	/**
	 * Links the local orderid to the service order id at orderRelation_2. On code "1" it moves to
	 * step 4, which marks the order as paying and then pays. It does nothing but warn when no
	 * cashier is loaded.
	 */
	private void setp3_orderRelation_my(){
		CashierInfo cashier = xmTools.shardTools().getCashier();
		if (cashier!=null) {
			new AsyncTask<String, Void, String>(){
				@Override
				protected String doInBackground(String... arg0) {
					String url = arg0[0];
					String myOrderId = arg0[1];
					String bankOrderId = arg0[2];
					System.out.println("setp3_orderRelation_my 执行了");
					String json = null;
					try {
						HttpPost request = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>(); 
						params.add(new BasicNameValuePair("myOrderId", myOrderId));
						params.add(new BasicNameValuePair("bankOrderId", bankOrderId));
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
						HttpResponse response = httpClient.execute(request);
						if(response.getStatusLine().getStatusCode() != 404){
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							InputStream xml = response.getEntity().getContent();
							Document doc = builder.parse(xml);
							NodeList nodelist = doc.getElementsByTagName("string");
							Node node = nodelist.item(0);
							json = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
					}
					return json;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result!=null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								step4_orderPayment_Paying_my();
							}else {
								Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(SH_TodayTransactionDetail.this, "异常问题", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute("http://api.merchant.example/AppSrv.asmx/orderRelation_2",orderid,serviceOrderId);
		}else {
			Toast.makeText(SH_TodayTransactionDetail.this, "获取交易数据异常，建议重新启动系统", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Posts tranState "3" for the local orderid. Only when the reply code is "1" does it call
	 * payOrder, which needs serviceOrderId to be set already by the booking result.
	 */
	private void step4_orderPayment_Paying_my() {
		CashierInfo cashier = xmTools.shardTools().getCashier();
		if (cashier!=null) {
			pd = ProgressDialog.show(SH_TodayTransactionDetail.this, null, "进入支付中");
			new AsyncTask<String, Void, String>(){
				@Override
				protected String doInBackground(String... arg0) {
					String url = arg0[0];
					String orderId = arg0[1];
					System.out.println("step4_orderPayment_Paying_my 执行了");
					String json = null;
					try {
						HttpPost request = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>(); 
						params.add(new BasicNameValuePair("orderId", orderId));
						params.add(new BasicNameValuePair("tranState", "3"));
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
						HttpResponse response = httpClient.execute(request);
						if(response.getStatusLine().getStatusCode() != 404){
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = factory.newDocumentBuilder();
							InputStream xml = response.getEntity().getContent();
							Document doc = builder.parse(xml);
							NodeList nodelist = doc.getElementsByTagName("string");
							Node node = nodelist.item(0);
							json = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："+e.toString());
					}
					return json;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					pd.cancel();
					if (result!=null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							if (code.equals("1")) {
								Toast.makeText(SH_TodayTransactionDetail.this, "进入支付中", Toast.LENGTH_SHORT).show();
								payOrder();
							}else {
								Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}else {
						Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute("http://api.merchant.example/AppSrv.asmx/orderPayment_2",orderid);
		}else {
			Toast.makeText(SH_TodayTransactionDetail.this, "您还未绑定POS设备，请先绑定！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends the request for this transaction: orderid plus the second execute argument as pic. On
	 * code "1" it stores the returned picPath and shows the section as submitted.
	 */
	private void sendImage(final String type) {
		final Dialog  dialog = ProgressDialog.show(this, null, "提交中...", false, false);

		new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				String pic = arg0[1];
				// The "-2" default stays in place when the connection is refused, because that
				// catch leaves json alone. onPostExecute turns it into the cannot-connect toast,
				// while other failures set null and give the access-error toast.
				String json = "-2";
				try {
					BasicHttpContext httpContext = new BasicHttpContext();
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>(); 
					params.add(new BasicNameValuePair("orderId", orderid)); 
					params.add(new BasicNameValuePair("pic", pic)); 
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20000);
					HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() != 404){
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						InputStream xml = response.getEntity().getContent();
						Document doc = builder.parse(xml);
						NodeList nodelist = doc.getElementsByTagName("string");
						Node node = nodelist.item(0);
						json = node.getTextContent();
					} else {
						json = "-1";
					}
				} catch (HttpHostConnectException e) {
				} catch (Exception e) {
					Log.e("OneBaseInfoActivity", "报错内容："+e.toString());
					json = null;
				} 
				return json;
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				if (result!=null) {
					if (result.equals("-2")) {
						Toast.makeText(SH_TodayTransactionDetail.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					}else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only JSONException is caught here. The submitted state and picPath
							// are set only on code "1"; any other code shows msgbox and leaves the
							// section as it was.
							if (jsonObject.getString("code").equals("1")) {
								System.out.println(jsonObject.getString("picPath")); 
								Toast.makeText(SH_TodayTransactionDetail.this, "提交成功！款额将在最近的10、12、15、17点到账", Toast.LENGTH_LONG).show();
								SH_TodayTransactionDetail.this.photoFilePath = jsonObject.getString("picPath");
								SH_TodayTransactionDetail.this.picPath = jsonObject.getString("picPath");
								photoaddImageView.setVisibility(View.GONE);
								photookImageView.setVisibility(View.GONE);
								phototxtTextView.setText("已提交");
								phototxtTextView.setTextColor(SH_TodayTransactionDetail.this.getResources().getColor(R.color.photo_up_ok));
							}else {
								Toast.makeText(SH_TodayTransactionDetail.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("SH_TodayTransactionDetail", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
							Toast.makeText(SH_TodayTransactionDetail.this, "网络数据错误", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(SH_TodayTransactionDetail.this, "访问异常", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute("http://api.merchant.example/AppSrv.asmx/upTDService","");
	}
	
	/**
	 * Same query as queryOrder, but QueryOrderResultListener2 handles the reply and writes the
	 * terminal's state to the server instead of offering to continue.
	 */
	public void queryOrder2(){
		Bundle bundle = new Bundle();				
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("orderId", serviceOrderId);
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(bundle, new QueryOrderResultListener2());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared between the pay callbacks and their dialog buttons. BankOrderId holds the service
	 * order id and CSN the device id from the latest pay result. infoPay holds the message sent
	 * when the user picks "返回首页" (back to home).
	 */
	private String infoPay = "";
	private String BankOrderId = "";
	private String CSN="";

	
	/**
	 * Handles the result of pay() from step2_payOrder_bank. When both print and pay status are
	 * present, the combination picks success navigation, a reprint offer or a failure dialog. When
	 * either is missing, resultInfo picks between a generic error dialog and a cancel/timeout
	 * warning.
	 */
	class BookOrderAndPayResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Result data arrives on a Binder thread, so everything here runs inside
					// runOnUiThread, and the full result is logged locally first.
					String msg = Common.printBundle(result);
					MyLog myLog = new MyLog(SH_TodayTransactionDetail.this, "银商支付回调,result:"+msg, "SH_TodayTransactionDetail", "", "3");
					SqlHandler sqlh = new SqlHandler(SH_TodayTransactionDetail.this);
					sqlh.insertData(myLog);
					sqlh.closeDB();
					Log.i("银商支付回调，result:", msg);
					String payState = result.getString("payStatus");
					String printState = result.getString("printStatus");
					String resultInfo = result.getString("resultInfo");
					final String orderMoney = result.getString("Amount");
					final String orderTime = result.getString("dealDate");
					String orderState = result.getString("payState");
					BankOrderId = result.getString("orderId");
					final String banknum = result.getString("pAccount");
					CSN = result.getString("deviceId");
					// A missing resultInfo becomes "" so that the contains and equals checks below
					// can't throw.
					if (resultInfo==null) {
						resultInfo = "";
					}
					if (printState!=null&&payState!=null) {
						// Only this case counts as complete success. Any other printed/paid
						// combination either offers a reprint or ends up reporting the order.
						if(printState.equals("success")&&payState.equals("success")){
							TranSuccess("收款成功",orderTime,orderMoney,orderState,banknum,BankOrderId,CSN);
						}else if(printState.equals("fail")&&payState.equals("success")){
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(resultInfo) 
							.setMessage("打印失败")
							.setCancelable(false)
							.setPositiveButton("重新打印", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) {
									signOrder(BankOrderId);
								}}).create().show(); 
						}else if(printState.equals("fail")&&payState.equals("fail")){
							final String in = resultInfo;
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(resultInfo) 
							.setMessage("如果对此笔交易有疑问，请联系客服手工处理！")
							.setCancelable(false)
							.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									step2_payOrder_bank();
								}}).setNegativeButton("重新下单", new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog, int which) { 
										orderPayment_2(ordid,"2",banknum,in,BankOrderId,CSN);
									}
								}).setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_CALL);
										Uri data = Uri.parse("tel:" + "4001234567");
										intent.setData(data);
										startActivity(intent);
									}
								}).create().show();
						}else if(printState.equals("timeout")&&payState.equals("success")){
							final String in = resultInfo;
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(in) 
							.setMessage("打印失败")
							.setCancelable(false)
							.setPositiveButton("重新打印", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) {
									signOrder(BankOrderId);
								}}).create().show(); 
						}else if(printState.equals("timeout")&&payState.equals("fail")){
							final String in = resultInfo;
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(in) 
							.setMessage("支付失败")
							.setCancelable(false)
							.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderPayment_2_2(ordid,"2",banknum,in,BankOrderId,CSN);
								}}).create().show(); 
						}else if(printState.equals("cancel")&&payState.equals("success")){
							final String in = resultInfo;
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(in) 
							.setMessage("打印失败")
							.setCancelable(false)
							.setPositiveButton("重新打印", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) {
									signOrder(BankOrderId);
								}}).create().show(); 
						}else if(printState.equals("cancel")&&payState.equals("fail")){
							final String in = resultInfo;
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(in) 
							.setMessage("支付失败")
							.setCancelable(false)
							.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									orderPayment_2_2(ordid,"2",banknum,in,BankOrderId,CSN);
								}}).create().show(); 
						}
					}else if (!resultInfo.contains("取消")&&!resultInfo.contains("超时")){
						if (resultInfo.equals("")) {
							resultInfo = "刷卡异常，请确认POS机、网络是否正常！";
						}
						final String info = resultInfo;
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle(resultInfo) 
						.setMessage("如果对此笔交易有疑问，请联系客服手工处理！")
						.setCancelable(false)
						.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								step2_payOrder_bank();
							}}).setNegativeButton("重新下单", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) { 
									orderPayment_2(ordid,"3",banknum,info,BankOrderId,CSN);
								}
							}).setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_CALL);
									Uri data = Uri.parse("tel:" + "4001234567");
									intent.setData(data);
									startActivity(intent);
								}
							}).create().show();
					}else {
						// Cancel or timeout text goes here. infoPay is a field that the "返回首页"
						// button reads when clicked, and it is set to a fixed message when the
						// terminal gave no text.
						infoPay = resultInfo;
						if (resultInfo.equals("")) {
							infoPay = "银商返回状态为空";
						}else {
							infoPay = resultInfo;
						}
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle(resultInfo) 
						.setMessage("如果在交易的过程中您主动断开了蓝牙！！点击“取消”这会影响这笔交易结果！！请立即联系我们核实您的交易！客服热线400-123-4567")
						.setCancelable(false)
						.setPositiveButton("立即联系", new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) { 
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_CALL);
								Uri data = Uri.parse("tel:" + "4001234567");
								intent.setData(data);
								startActivity(intent);
							}
						}).setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								orderPayment_2(ordid,"3",banknum,infoPay,BankOrderId,CSN);
							}
						}).setNeutralButton("继续支付", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								step2_payOrder_bank();
							}
						}).create().show();
					}
				}
			});
		}
	}
	
	
	/**
	 * Converts money from yuan to cents and books an order with the service;
	 * BookOrderResultListener then links and pays it. The product from xmTools.mul is cast to int,
	 * so any fraction is dropped: "12.34" gives "1234" when the product is 1234.0. A money value
	 * that isn't numeric throws NumberFormatException, and nothing here catches it.
	 */
	public void setp2_bookOrder_bank(){
		String s ;
		if (money!=null) {
			s = String.valueOf((int) xmTools.mul(Double.valueOf(money), 100.00));
		}else {
			s = money;
		}
		// The cents value replaces money in the field, so money holds cents after this call and a
		// second call would multiply it again.
		this.money = s;
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putBoolean("isProd", xmTools.shardTools().isProd);
		bundle.putString("merOrderId", orderid);
		bundle.putString("merOrderDesc", "易POS刷卡交易");
		bundle.putString("amount", money);
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.bookOrder(bundle, new BookOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Books and pays in one service call using ordid as merOrderId. This method leaves money
	 * unchanged, so it can be called again for "继续支付" without the amount growing.
	 */
	public void step2_payOrder_bank(){
		// amount is sent in cents
		String s ;
		if (money!=null) {
			s = String.valueOf((int) xmTools.mul(Double.valueOf(money), 100.00));
		}else {
			s = money;
		}
		Bundle bundle = new Bundle();
		bundle.putString("billsMID", xmTools.shardTools().merchant_id);
		bundle.putString("billsTID", xmTools.shardTools().terminal_id);
		bundle.putString("merOrderId", ordid);
		bundle.putString("merOrderDesc", "易POS刷卡");
		bundle.putString("amount", s);
		bundle.putString("operator", xmTools.operator);
		bundle.putString("consumerPhone", "");             
		bundle.putString("memo", "");                    
		try {
			if(ServiceManager.getInstance().mUmsMposService == null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				ServiceManager.getInstance().mUmsMposService.pay(bundle, new BookOrderAndPayResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the bookOrder reply. On success the service order id is stored in serviceOrderId and
	 * merOrderId before setp3_orderRelation_my is called, because that method and the later
	 * payOrder read it. An empty id or a failed status only shows a toast.
	 */
	class BookOrderResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					serviceReceive = Common.printBundle(result);
					Log.i("jingjing", serviceReceive);
					System.out.println(serviceReceive);
					String resultStatus = result.getString("resultStatus");
					if("success".equals(resultStatus)){
						String temp_orderId = result.getString("orderId");
						serviceOrderId=temp_orderId;
						merOrderId = temp_orderId;
						if(temp_orderId != null && !temp_orderId.equals("")){
							setp3_orderRelation_my();
						}else{
							Toast.makeText(SH_TodayTransactionDetail.this, "订单号为空，请重新下单！", Toast.LENGTH_SHORT).show();
						}
					}else{
						String resultInfo = result.getString("resultInfo");
						Toast.makeText(SH_TodayTransactionDetail.this, "失败，"+serviceReceive+" ResultInfo"+resultInfo, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}


	/**
	 * Handles a state query. A paid state ("1") only writes a log line. Any other successful query
	 * shows a dialog: states 6, 8, 10 and 0 replace the text with a fixed label, other states keep
	 * respInfo, and "继续支付" calls payOrder. The other two buttons only close the dialog.
	 */
	class QueryOrderResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = Common.printBundle(result);
					String resultStatus = result.getString("resultStatus");
					MyLog myLog = new MyLog(SH_TodayTransactionDetail.this, "查询银商订单状态，result:"+msg, "SH_PayOrderActivity", "", "3");
					SqlHandler sqlh = new SqlHandler(SH_TodayTransactionDetail.this);
					sqlh.insertData(myLog);
					sqlh.closeDB();
					String orderState = result.getString("payState");
					String respInfo = result.getString("respInfo");
					if("success".equals(resultStatus)){    
						if (orderState!=null&&orderState.equals("1")) {
							Log.i("JJ", "支付成功");
						}else {
							if (orderState!=null&&orderState.equals("2")) {
								Log.i("JJ", "支付失败");
							}else if(orderState!=null&&orderState.equals("3")) {
								Log.i("JJ", "支付中");
							}else if(orderState!=null&&orderState.equals("6")) {
								Log.i("JJ", "冲正");
								respInfo = "支付冲正";
							}else if(orderState!=null&&orderState.equals("8")) {
								Log.i("JJ", "支付冲正失败");
								respInfo = "支付冲正失败";
							}else if(orderState!=null&&orderState.equals("10")) {
								Log.i("JJ", "支付冲正中");
								respInfo = "支付冲正中";
							}else if(orderState!=null&&orderState.equals("0")) {
								Log.i("JJ", "新订单");
								respInfo = "未支付";
							}
							final String info = respInfo;
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(info) 
							.setMessage(info)
							.setCancelable(false)
							.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									payOrder();
								}}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog, int which) { 
									}
								}).setNeutralButton("重新下单", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
							Log.i("JJ", "订单信息查询成功 "+msg);
						}
					}else{
						// A failed query offers to query again, or to go back to the main screen
						// on tab 0 and close this one.
						String resultInfo = result.getString("resultInfo");
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("网络异常") 
						.setMessage("检查网络是否通畅，在点击'继续交易'完成交易！ 错误原因:"+resultInfo)
						.setCancelable(false)
						.setPositiveButton("再次查询", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								queryOrder();
							}}).setNegativeButton("稍候查询", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) { 
									Intent intent = new Intent(SH_TodayTransactionDetail.this,SH_MainFragmentActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Bundle bundle = new Bundle();
									bundle.putInt("index", 0);
									if (ToolSharePerference.getStringData(SH_TodayTransactionDetail.this, "xmHengLian_Life", "user").equals("0")) {
										bundle.putInt("type", 0);
									}else {
										bundle.putInt("type", 1);
									}
									intent.putExtras(bundle);
									SH_TodayTransactionDetail.this.startActivity(intent);
									finish();
								}
							}).create().show(); 
						Log.i("JJ", "订单信息查询失败 "+msg);
					}
				}
			});
		}
	}

	class SignOrderResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = Common.printBundle(result);
					// The print outcome is read from printStatus, and anything other than
					// "success", including null, counts as a failed print.
					String resultStatus = result.getString("printStatus");
					if("success".equals(resultStatus)){
						Toast.makeText(SH_TodayTransactionDetail.this, "打印成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SH_TodayTransactionDetail.this, "打印失败！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * Handles payOrder results. When both statuses are null it shows the same two dialogs as the
	 * book-and-pay path, but "重新下单" and "返回首页" only close them. Of the combinations with both
	 * statuses present, only pay "fail" with print "success" opens the failure screen. A
	 * successful pay with a failed, timed-out or cancelled print offers a reprint. Many
	 * combinations, including both "success", do nothing, and so does a result where exactly one
	 * status is null.
	 */
	class PayOrderResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = Common.printBundle(result);
					MyLog myLog = new MyLog(SH_TodayTransactionDetail.this, "银商支付回调,result:"+msg, "SH_PayOrderActivity", "", "3");
					SqlHandler sqlh = new SqlHandler(SH_TodayTransactionDetail.this);
					sqlh.insertData(myLog);
					sqlh.closeDB();
					String payState = result.getString("payStatus");
					String printState = result.getString("printStatus");
					String resultInfo = result.getString("resultInfo");
					final String orderMoney = result.getString("Amount");
					final String orderTime = result.getString("dealDate");
					final String banknum = result.getString("pAccount");
					if (resultInfo==null) {
						resultInfo = "";
					}
					if(printState==null&&payState==null){
						if (!resultInfo.contains("取消")&&!resultInfo.contains("超时")){
							if (resultInfo.equals("")) {
								resultInfo = "刷卡异常，请确认POS机、网络是否正常！";
							}
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(resultInfo) 
							.setMessage("如果对此笔交易有疑问，请联系客服手工处理！")
							.setCancelable(false)
							.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									payOrder();
								}}).setNegativeButton("重新下单", new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog, int which) { 
									}
								}).setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_CALL);
										Uri data = Uri.parse("tel:" + "4001234567");
										intent.setData(data);
										startActivity(intent);
									}
								}).create().show();
						}else {
							infoPay = resultInfo;
							if (resultInfo.equals("")) {
								infoPay = "银商返回状态为空";
							}else {
								infoPay = resultInfo;
							}
							new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
							.setTitle(resultInfo) 
							.setMessage("如果在交易的过程中您主动断开了蓝牙！！点击“取消”这会影响这笔交易结果！！请立即联系我们核实您的交易！客服热线400-123-4567")
							.setCancelable(false)
							.setPositiveButton("立即拨打", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog, int which) { 
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_CALL);
									Uri data = Uri.parse("tel:" + "4001234567");
									intent.setData(data);
									startActivity(intent);
								}
							}).setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setNeutralButton("继续支付", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									payOrder();
								}
							}).create().show();
						}
					}else if("success".equals(printState)&&"success".equals(payState)){
					}else if("success".equals(printState)&&"fail".equals(payState)){
						// The failure screen receives "2" as the state here, not the terminal's
						// payState.
						TranFail("交易失败,支付失败",orderTime,orderMoney,"2",banknum);
					}else if("success".equals(printState)&&"timeout".equals(payState)){
					}else if("success".equals(printState)&&"cancel".equals(payState)){
					}else if("fail".equals(printState)&&"success".equals(payState)){
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("打印失败") 
						.setMessage("打印失败")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The reprint uses serviceOrderId here, because this path pays an
								// existing order rather than reading an id from the result.
								signOrder(serviceOrderId);
							}}).create().show(); 
					}else if("fail".equals(printState)&&"fail".equals(payState)){ 
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("支付失败") 
						.setMessage("支付失败")
						.setCancelable(false)
						.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}}).create().show(); 
					}else if("fail".equals(printState)&&"timeout".equals(payState)){
					}else if("fail".equals(printState)&&"cancel".equals(payState)){
					}else if("timeout".equals(printState)&&"success".equals(payState)){
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("打印失败") 
						.setMessage("打印失败")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								signOrder(serviceOrderId);
							}}).create().show(); 

					}else if("timeout".equals(printState)&&"fail".equals(payState)){
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("支付失败") 
						.setMessage("支付失败")
						.setCancelable(false)
						.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}}).create().show();
					}else if("timeout".equals(printState)&&"timeout".equals(payState)){
					}else if("timeout".equals(printState)&&"cancel".equals(payState)){
					}else if("cancel".equals(printState)&&"success".equals(payState)){
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("打印失败") 
						.setMessage("打印失败")
						.setCancelable(false)
						.setPositiveButton("重新打印", new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								signOrder(serviceOrderId);
							}}).create().show(); 

					}else if("cancel".equals(printState)&&"fail".equals(payState)){
						new AlertDialog.Builder(SH_TodayTransactionDetail.this) 
						.setTitle("支付失败") 
						.setMessage("支付失败")
						.setCancelable(false)
						.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}}).create().show(); 
					}else if("cancel".equals(printState)&&"timeout".equals(payState)){
					}else if("cancel".equals(printState)&&"cancel".equals(payState)){
					}
				}
			});
		}
	}


	/**
	 * Shows the print outcome, then always queries the order again so the dialogs in
	 * QueryOrderResultListener reflect its current state.
	 */
	class MySignOrderResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = Common.printBundle(result);
					String resultStatus = result.getString("printStatus");
					if("success".equals(resultStatus)){
						Toast.makeText(SH_TodayTransactionDetail.this, "打印成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SH_TodayTransactionDetail.this, "打印失败！", Toast.LENGTH_SHORT).show();
					}
					queryOrder();
				}
			});
		}
	}


	/**
	 * Reconciles the server with the terminal. The toast says the query succeeded before the
	 * status is checked. payState goes to background as follows: 1→"1", 2→"2", 6→"6", 11 and
	 * 12→"2", 14→"5", 15→"4", 16→"1", 0→"0". States 3, 4, 5, 8, 10, 13 and any unlisted value send
	 * nothing, and a failed query sends "2".
	 */
	class QueryOrderResultListener2 extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(Bundle result) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String msg = Common.printBundle(result);
					String resultStatus = result.getString("resultStatus");
					final String orderTime = result.getString("dealDate");
					final String orderMoney = result.getString("Amount");
					String orderState = result.getString("payState");
					
					Toast.makeText(SH_TodayTransactionDetail.this, "查询成功！", Toast.LENGTH_SHORT).show();
					if("success".equals(resultStatus)){    
						if (orderState!=null&&orderState.equals("1")) {
							background(orderid,"1");
						}else if (orderState!=null&&orderState.equals("2")) {
							background(orderid,"2");
						}else if(orderState!=null&&orderState.equals("3")) {       
						}else if(orderState!=null&&orderState.equals("4")) {      
						}else if(orderState!=null&&orderState.equals("5")) {      
						}else if(orderState!=null&&orderState.equals("6")) {       
							background(orderid,"6");
						}else if(orderState!=null&&orderState.equals("8")) {       
						}else if(orderState!=null&&orderState.equals("10")) {      
						}else if(orderState!=null&&orderState.equals("11")) {      
							background(orderid,"2");
						}else if(orderState!=null&&orderState.equals("12")) {      
							background(orderid,"2");
						}else if(orderState!=null&&orderState.equals("13")) {      
						}else if(orderState!=null&&orderState.equals("14")) {      
							background(orderid,"5");
						}else if(orderState!=null&&orderState.equals("15")) {      
							background(orderid,"4");
						}else if(orderState!=null&&orderState.equals("16")) {      
							background(orderid,"1");
						}else if(orderState!=null&&orderState.equals("0")) {       
							background(orderid,"0");
						}
					}else{ 
						background(orderid,"2");
					}
				}
			});
		}
	}
}
