/*
 * Shows the result of a completed card collection and drives the follow-up actions from it.
 * onCreate reads the transaction extras, fills the result views, starts the coupon list request
 * and reports the finished transaction to the server, so two requests run at once. The coupon list
 * fills up to three fixed slots. Each slot opens a popup that claims its coupon for an 11-digit
 * mobile number. The submit button either returns to the main screen or first registers the code
 * extra, and the photo row submits an application for the order. The form-post requests share one
 * pattern: encode the fields as UTF-8, wait up to 20 seconds, take the text of the first "string"
 * element of the XML reply, then read that text on the UI thread, mostly as JSON whose "code" of
 * "1" means success.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.GetRandomPopularize;
import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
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
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Screen state lives in fields. Views are bound once in initView, transaction values are copied
 * from the intent in onCreate, and the coupon list is stored by the list task and read back when a
 * coupon is claimed.
 */
public class SH1_SHSK_Collect_Success extends HLYActivity {
	private TextView resultTextView = null;
	private TextView moneyTextView = null;
	private TextView csnTextView = null;
	private TextView shijianTextView = null;
	private TextView tipTextView = null;
	private ImageView imageView = null;
	private Button submitbtn = null;
	private ProgressDialog pd = null;
	/**
	 * Set from the orderId extra; reported by orderPayment_2 and posted as orderId by sendImage.
	 * The default "" stays when the activity starts without extras.
	 */
	private String orderid = "";
	private String shijian = "";
	/**
	 * Raw Amount extra. onCreate scales it by 0.01 before display, so it arrives in hundredths of
	 * the shown unit; "0" holds only until the extra is read.
	 */
	private String amount = "0";
	private LinearLayout topLayout = null;
	private RelativeLayout view = null;
	private String curPayState = "0";

	private LinearLayout photoLayout = null;
	private LinearLayout photoLayout1 = null;
	private LinearLayout photoLayout2 = null;
	private TextView phototxtTextView = null;
	private ImageView photoaddImageView = null;
	private ImageView photookImageView = null;
	private String bankorderid = "";

	/**
	 * Empty means no code was passed, and the submit button branches on exactly that. onCreate
	 * reads it with a "" default, so code.equals never sees null here.
	 */
	private String code = "";

	private LinearLayout lianmengLayout = null;
	private LinearLayout result1Layout = null;
	private LinearLayout result2Layout = null;
	private LinearLayout result3Layout = null;
	private LinearLayout lingqu1Layout = null;
	private LinearLayout lingqu2Layout = null;
	private LinearLayout lingqu3Layout = null;
	private TextView txt1TextView = null;
	private TextView txt2TextView = null;
	private TextView txt3TextView = null;
	private TextView title1TextView = null;
	private TextView title2TextView = null;
	private TextView title3TextView = null;
	private TextView content1TextView = null;
	private TextView content2TextView = null;
	private TextView content3TextView = null;
	private TextView fullname1TextView = null;
	private TextView fullname2TextView = null;
	private TextView fullname3TextView = null;
	private PopupWindow popupWindow = null;
	/**
	 * Null until MyListAsyncTask parses the coupon list. setData indexes into it by slot number,
	 * so slot i always refers to list entry i.
	 */
	private ArrayList<GetRandomPopularize> myArrayList = null;
	private String csn="";
	/**
	 * Copied from the yyCode extra; orderPayment_2 posts it as yyCode.
	 */
	private String yyCode="";
	/**
	 * Card number from the pAccount extra; it is shown in the csn view and posted as bankCard by
	 * orderPayment_2.
	 */
	private String banknum="";
	
	/**
	 * Request code that onActivityResult matches before it checks photoFile.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	File photoFile = new File("");
	private String photoFilePath = "";
	/**
	 * Both photoFilePath and picPath receive the picPath value returned by a successful sendImage
	 * reply.
	 */
	private String picPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入容器
		ExitApp.getInstance().addActivity(this);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature because Android requires window features
		// to be requested before content is added.
		setContentView(R.layout.sh1_shsk_collect_success);
		initBar();
		// initView must run before setOnListener and before the bundle handling, since both use
		// the view fields it assigns; getLianmeng does not depend on the extras, so it can start
		// first.
		initView();
		setOnListener();
		getLianmeng();
		Bundle bundle = this.getIntent().getExtras();
		String resultInfo = "";
		// Without extras the views keep their layout text and the fields keep their defaults, yet
		// the report below still runs with an empty order id.
		if (bundle != null) {
			resultInfo = bundle.getString("resultInfo");
			orderid=bundle.getString("orderId");
			bankorderid=bundle.getString("bankorder");
			shijian=bundle.getString("dealDate");
			amount=bundle.getString("Amount");
			curPayState = bundle.getString("curPayState");
			code=bundle.getString("code", "");
			tipTextView.setText(resultInfo);
			resultTextView.setText("收款成功");
			banknum = bundle.getString("pAccount");
			csn=bundle.getString("csn");
			yyCode=bundle.getString("yyCode");
			
			// With an Amount extra of "1234" the view shows the product of 0.01 and 1234 followed
			// by 元. A non-numeric amount makes parseDouble throw NumberFormatException out of
			// onCreate.
			if (amount!=null) {
				double _amount=Double.parseDouble(amount);
				moneyTextView.setText(xmTools.mul(0.01, _amount)+"元");
			}else {
				// A missing amount shows a bare "0" without the 元 suffix.
				moneyTextView.setText("0");
			}
				
			csnTextView.setText(banknum);
			shijianTextView.setText(shijian);
		}

		// Reports the transaction with state "1" each time the screen is created, passing yyCode,
		// not the csn field, as the last argument.
		orderPayment_2(orderid,bankorderid, "1",yyCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not handed to the superclass, so the default back handling does not run
		// and this screen is left through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the finished transaction and blocks the screen with a progress dialog until the reply
	 * arrives. doInBackground reads the five execute arguments back by position (url, order id,
	 * bank order id, state, yyCode), so their order must match; the card number comes from the
	 * banknum field instead.
	 */
	private void orderPayment_2(final String orderId,final String bankorderid,
			final String state,String csn2) {
		final String csn = csn2;
		pd = ProgressDialog.show(SH1_SHSK_Collect_Success.this, "交易结果", "结果查询中");
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				String url = params[0];
				String orderId = params[1];
				String bankOrderId=params[2];
				String tranState = params[3];
				String csn = params[4];

				// A local log row is written before the request, so it is stored even when the
				// post fails; the database is closed right after the insert.
				MyLog my_log = new MyLog(SH1_SHSK_Collect_Success.this, "服务器交易完成", "SH1_SHSK_Collect_Success", "", tranState);
				SqlHandler sh = new SqlHandler(SH1_SHSK_Collect_Success.this);
				sh.insertData(my_log);
				sh.closeDB();

				System.out.println("orderPayment_2 执行了");

				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> posts = new ArrayList<NameValuePair>();
					posts.add(new BasicNameValuePair("orderId", orderId));
					posts.add(new BasicNameValuePair("bankOrderId",bankOrderId));
					posts.add(new BasicNameValuePair("tranState", tranState));
					// banknum is read from the field on the background thread; onCreate set it
					// before this task started.
					posts.add(new BasicNameValuePair("bankCard", banknum));	
					posts.add(new BasicNameValuePair("error", ""));
					posts.add(new BasicNameValuePair("yyCode", csn));
					request.setEntity(new UrlEncodedFormEntity(posts, HTTP.UTF_8));

					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse response = client.execute(request);
					// Any status other than 404 is parsed as XML; a 404 leaves result null.
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						Document doc = builder.parse(response.getEntity()
								.getContent());

						NodeList nodeList = doc
								.getElementsByTagName("string");
						// If the reply has no string element, item(0) returns null and
						// getTextContent throws, and the catch below turns that into a null
						// result.
						Node node = nodeList.item(0);
						result = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
							+ e.toString());
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// pd is the activity field assigned just before this task was built, so it is
				// non-null by the time the reply arrives.
				pd.cancel();

				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						// A code of "1" needs no feedback; any other code shows the server's
						// msgbox text.
						if (jsonObject.getString("code").equals("1")) {
						} else {
							Toast.makeText(SH1_SHSK_Collect_Success.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life", "orderPayment_2 onPostExecute 解析json错误：" + e.toString());
						Toast.makeText(SH1_SHSK_Collect_Success.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
					;
				} else {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "网络数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		String url = "http://api.merchant-portal.example/AppSrv.asmx/orderPayment_3_0_yuYue";
		asyncTask.execute(url, orderId, bankorderid,state,csn);
	}

	/**
	 * Styles the green top bar, titles it 收款成功 and hides its back button.
	 */
	private void initBar() {
		view = (RelativeLayout) findViewById(R.id.shsk_sendIntegralTopBar);
		view.setBackgroundResource(R.drawable.topbar_green_bg);
		TextView titleTextView = (TextView) view.findViewById(R.id.top_title);
		titleTextView.setText("收款成功");
		// This lookup searches the whole activity, while the finish listener below is attached to
		// the btn_back found inside the top bar.
		Button back_button = (Button) findViewById(R.id.btn_back);
		back_button.setVisibility(View.GONE);
		Button btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SH1_SHSK_Collect_Success.this.finish();
			}
		});
	}

	/**
	 * Wires the submit button, the three coupon claim slots and the photo apply rows to their
	 * handlers.
	 */
	private void setOnListener() {
		submitbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no code, the submit button goes straight back to the main screen. With a
				// code, it first registers the code through MySendAsyncTask, whose success path
				// performs the same navigation.
				if (code.equals("")) {
					Intent intent = new Intent(SH1_SHSK_Collect_Success.this, SH_MainFragmentActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
					// SH_MainFragmentActivity instead of stacking a new one, and the finish()
					// below removes this screen too.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除它之上的activity
					Bundle bundle = new Bundle();
					bundle.putInt("index", 0);

					// type is 0 when the stored "user" preference is "0" and 1 otherwise; the same
					// preference decides whether initView hides the photo row.
					if (ToolSharePerference.getStringData(SH1_SHSK_Collect_Success.this, "xmHengLian_Life", "user").equals("0")) {
						bundle.putInt("type", 0);
					} else {
						bundle.putInt("type", 1);
					}

					// 这里添加传递数据
					intent.putExtras(bundle);

					SH1_SHSK_Collect_Success.this.startActivity(intent);
					SH1_SHSK_Collect_Success.this.finish();
				} else {
					if (!code.equals("")) {
						MySendAsyncTask myGetAsyncTask = new MySendAsyncTask();
						// Posts the cashier's org id and the code from the intent; the reply
						// decides whether to navigate or show the server's message.
						myGetAsyncTask.execute(new StringBuilder("http://")
								.append("api.merchant-portal.example").append("/appsrv.asmx/randomJoinPopularize").toString(),
								xmTools.shardTools().getCashier().getOrgId(), code);
					} else {
						Intent intent = new Intent(SH1_SHSK_Collect_Success.this, SH_MainFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除它之上的activity
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);

						if (ToolSharePerference.getStringData(SH1_SHSK_Collect_Success.this, "xmHengLian_Life", "user").equals("0")) {
							bundle.putInt("type", 0);
						} else {
							bundle.putInt("type", 1);
						}

						// 这里添加传递数据
						intent.putExtras(bundle);

						SH1_SHSK_Collect_Success.this.startActivity(intent);
						SH1_SHSK_Collect_Success.this.finish();
					}

				}

			}
		});

		// The slots pass indexes 0, 1 and 2, which setData uses as positions in myArrayList, in
		// the same order the list task filled the slots.
		lingqu1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showListPopView(v, 0);
			}
		});

		lingqu2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showListPopView(v, 1);
			}
		});

		lingqu3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showListPopView(v, 2);
			}
		});

		photoLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Tapping the second photo layout submits the order's photo application straight through
		// sendImage.
		photoLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage();
			}
		});
	}

	/**
	 * Binds every view field and sets the initial visibility; the listeners and tasks assume these
	 * fields are non-null afterwards.
	 */
	private void initView() {
		topLayout = (LinearLayout) findViewById(R.id.result_top_layout);
		resultTextView = (TextView) findViewById(R.id.result_txt);
		moneyTextView = (TextView) findViewById(R.id.result_money);
		csnTextView = (TextView) findViewById(R.id.result_csn);
		shijianTextView = (TextView) findViewById(R.id.result_shijian);
		tipTextView = (TextView) findViewById(R.id.result_tip);
		imageView = (ImageView) findViewById(R.id.result_image);
		submitbtn = (Button) findViewById(R.id.result_submit_btn);

		photoLayout = (LinearLayout) findViewById(R.id.result_layout);
		photoLayout1 = (LinearLayout) findViewById(R.id.result_image_layout_1);
		photoLayout2 = (LinearLayout) findViewById(R.id.result_image_layout_2);
		phototxtTextView = (TextView) findViewById(R.id.result_image_txt);
		photoaddImageView = (ImageView) findViewById(R.id.result_add);
		photookImageView = (ImageView) findViewById(R.id.result_ok);
		// Both photo status icons start hidden and sendImage keeps them hidden; the label starts
		// as 点击申请 in the not-uploaded colour.
		photoaddImageView.setVisibility(View.GONE);
		photookImageView.setVisibility(View.GONE);

		phototxtTextView.setText("点击申请");
		phototxtTextView.setTextColor(getResources().getColor(R.color.photo_up_no));

		// The photo row is shown only when the "user" preference is not "0" and the current user's
		// isTD is "1"; for example, user "1" with isTD "0" keeps it hidden.
		String data = ToolSharePerference.getStringData(SH1_SHSK_Collect_Success.this, "xmHengLian_Life", "user");
		if (data.equals("0")) {
			photoLayout.setVisibility(View.GONE);
		} else {
			if (xmTools.shardTools().getUser().getIsTD().equals("1")) {
				photoLayout.setVisibility(View.VISIBLE);
			} else {
				photoLayout.setVisibility(View.GONE);
			}
		}

		// The coupon area and each of its three slots stay hidden until MyListAsyncTask reveals
		// the ones it has entries for.
		lianmengLayout = (LinearLayout) findViewById(R.id.result_lianmeng_layout);
		lianmengLayout.setVisibility(View.GONE);

		result1Layout = (LinearLayout) findViewById(R.id.result_layout_1);
		result2Layout = (LinearLayout) findViewById(R.id.result_layout_2);
		result3Layout = (LinearLayout) findViewById(R.id.result_layout_3);
		result1Layout.setVisibility(View.GONE);
		result2Layout.setVisibility(View.GONE);
		result3Layout.setVisibility(View.GONE);

		lingqu1Layout = (LinearLayout) findViewById(R.id.result_layout_1_lingqu);
		lingqu2Layout = (LinearLayout) findViewById(R.id.result_layout_2_lingqu);
		lingqu3Layout = (LinearLayout) findViewById(R.id.result_layout_3_lingqu);

		txt1TextView = (TextView) findViewById(R.id.result_layout_1_txt);
		txt2TextView = (TextView) findViewById(R.id.result_layout_2_txt);
		txt3TextView = (TextView) findViewById(R.id.result_layout_3_txt);
		title1TextView = (TextView) findViewById(R.id.result_layout_1_danwei);
		title2TextView = (TextView) findViewById(R.id.result_layout_2_danwei);
		title3TextView = (TextView) findViewById(R.id.result_layout_3_danwei);
		content1TextView = (TextView) findViewById(R.id.result_layout_1_content);
		content2TextView = (TextView) findViewById(R.id.result_layout_2_content);
		content3TextView = (TextView) findViewById(R.id.result_layout_3_content);
		fullname1TextView = (TextView) findViewById(R.id.result_layout_1_fullname);
		fullname2TextView = (TextView) findViewById(R.id.result_layout_2_fullname);
		fullname3TextView = (TextView) findViewById(R.id.result_layout_3_fullname);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success is judged by whether photoFile exists, not by resultCode. An existing file
		// triggers the same sendImage submission as the photo row. Other request codes only reach
		// the superclass.
		if (requestCode == CAMERA_WITH_DATA) {
			try {
				if (photoFile.exists()) {
					Log.i("OneBaseInfoActivity", "path:" + photoFile.getPath());
					Toast.makeText(SH1_SHSK_Collect_Success.this, "拍照成功！", Toast.LENGTH_SHORT).show();
					sendImage();
				}
				else
				{
					Toast.makeText(SH1_SHSK_Collect_Success.this, "拍照失败！", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens a full-screen focusable popup first, then downloads the bitmap at filePath, treated as
	 * a URL, and sets it scaled by zoomBitmap. The popupWindow field is replaced on each call.
	 */
	private void showZoomView(String filePath) {
		LayoutInflater inflater1 = LayoutInflater.from(SH1_SHSK_Collect_Success.this);
		View menuView = inflater1.inflate(R.layout.popview_zoom_item, null, true);
		final ImageView image = (ImageView) menuView.findViewById(R.id.pop_zoom_image);
		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setContentView(menuView);
		// 设置一个背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg_style));
		// photoLayout1 serves as the anchor whose window hosts the popup; Gravity.CENTER with zero
		// offsets centres it.
		popupWindow.showAtLocation(photoLayout1, Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);

		// 设置允许在外点击消失
		popupWindow.setTouchable(true);// 这个属性一旦设为false，会屏蔽popWindow里面的所有可触控组件点击事件
		// 这个因该是设置触摸在PopUpWindow外面是否有效
		popupWindow.setOutsideTouchable(true);

		AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap result = null;
				try {
					String url = params[0];
					URL aURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					// Redirects are followed. Any exception, as well as a stream that
					// BitmapFactory cannot decode, ends with a null bitmap.
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					result = BitmapFactory.decodeStream(is);
					conn.disconnect();
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// On a null bitmap the popup stays open without an image and only a toast reports
				// the failure.
				if (result == null) {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "获取照片失败！", Toast.LENGTH_SHORT).show();
				} else {
					image.setImageBitmap(zoomBitmap(result));
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		asyncTask.execute(filePath);

	}

	/**
	 * Stretches the bitmap to two thirds of the screen in each direction, ignoring its aspect
	 * ratio. The integer division happens first, so a 1080x1920 screen gives a 720x1280 target,
	 * and a 400x300 bitmap is scaled by 1.8 horizontally and about 4.27 vertically.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {
		int screenWidthPix = getResources().getDisplayMetrics().widthPixels
				/ (3) * 2;
		int screenHeightPix = getResources().getDisplayMetrics().heightPixels
				/ (3) * 2;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) screenWidthPix / width);
		float scaleHeight = ((float) screenHeightPix / height);
		matrix.postScale(scaleWidth, scaleHeight);
		// createBitmap applies the matrix to the full source area, with filtering turned on, and
		// returns a new bitmap of the target size.
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	private void changeView() {
	}

	/**
	 * Requests the coupon list for the cashier's org; MyListAsyncTask.onPostExecute fills the
	 * slots from the reply.
	 */
	private void getLianmeng() {
		MyListAsyncTask myListAsyncTask = new MyListAsyncTask();
		myListAsyncTask.execute(new StringBuilder("http://")
				.append("api.merchant-portal.example").append("/appsrv.asmx/getRandomPopularize").toString(), xmTools
				.shardTools().getCashier().getOrgId());
	}

	/**
	 * Claims the coupon at index for the given mobile. The arguments go by position: url, org id,
	 * mobile, coupon ID, pType. index must be within myArrayList, so a call made before the list
	 * has loaded throws.
	 */
	private void setData(String mobile, int index) {
		MyGetAsyncTask myGetAsyncTask = new MyGetAsyncTask();
		myGetAsyncTask.execute(new StringBuilder("http://")
				.append("api.merchant-portal.example").append("/appsrv.asmx/joinPopularizeSetCode").toString(), xmTools
				.shardTools().getCashier().getOrgId(), mobile, myArrayList
				.get(index).getID(), myArrayList.get(index).getpType());
	}

	/**
	 * Builds a full-screen popup holding a mobile field and a submit button for the coupon at
	 * index.
	 */
	private void showListPopView(View v, final int index) {
		LayoutInflater inflater1 = LayoutInflater.from(SH1_SHSK_Collect_Success.this);
		View menuView = inflater1.inflate(R.layout.sh5_sjlm_popview_fangshi_item, null, true);
		TextView title_textView = (TextView) menuView.findViewById(R.id.sjlm_popview_fangshi_item_txt);
		final EditText editText = (EditText) menuView.findViewById(R.id.sjlm_popview_fangshi_item_mobile);
		Button btn = (Button) menuView.findViewById(R.id.sjlm_popview_fangshi_item_submit);

		RelativeLayout layout = (RelativeLayout) menuView.findViewById(R.id.sjlm_popview_fangshi_item_layout);
		final PopupWindow popupWindow = new PopupWindow(menuView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(menuView);

		// 设置允许在外点击消失
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);// 这个属性一旦设为false，会屏蔽popWindow里面的所有可触控组件点击事件
		// 这个因该是设置触摸在PopUpWindow外面是否有效
		popupWindow.setOutsideTouchable(true);

		// Gravity 0 is no gravity, so with zero offsets the full-size popup is placed at the
		// top-left of the anchor's window and covers it.
		popupWindow.showAtLocation(v, 0, 0, 0);

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, then checked for emptiness and then for exactly 11
				// characters. "12345" gets the second warning, and since only the length is
				// checked, any 11 characters pass.
				String mobile = editText.getText().toString().trim();
				if ("".equals(mobile)) {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (mobile.length() != 11) {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else {
					setData(mobile, index);
					// The popup closes as soon as the claim starts; MyGetAsyncTask reports the
					// outcome.
					popupWindow.dismiss();
				}
			}
		});
		// Tapping the backdrop layout dismisses the popup without claiming.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void SendNext() {
		pd = ProgressDialog.show(SH1_SHSK_Collect_Success.this, "提示", "获取会员号码");
		CashierInfo cashier = xmTools.shardTools().getCashier();
		if (cashier != null) {
			final String vipMobile = cashier.getOrgId();
			final String userName = cashier.getUserName();

			AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					String url = params[0];
					String vipmoblie = params[1];
					String orgId = params[2];
					String score = params[3];
					try {
						HttpPost request = new HttpPost(url);
						List<NameValuePair> posts = new ArrayList<NameValuePair>();
						posts.add(new BasicNameValuePair("vipmoblie", vipmoblie));
						posts.add(new BasicNameValuePair("orgId", orgId));
						posts.add(new BasicNameValuePair("score", score));
						request.setEntity(new UrlEncodedFormEntity(posts, HTTP.UTF_8));

						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
						client.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() != 404) {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							Document doc = builder.parse(response
									.getEntity().getContent());

							NodeList nodeList = doc
									.getElementsByTagName("string");
							Node node = nodeList.item(0);
							result = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："
										+ e.toString());
					}
					return result;
				}

				protected void onPostExecute(String result) {
					pd.dismiss();
					if (result != null) {
						try {
							if (result.equals("1")) {
								new AlertDialog.Builder(
										SH1_SHSK_Collect_Success.this)
										.setTitle("提示")
										.setMessage("赠送成功")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														SH1_SHSK_Collect_Success.this
																.finish();
													}
												}).show();
							} else if (result.equals("2")) {
								new AlertDialog.Builder(
										SH1_SHSK_Collect_Success.this)
										.setTitle("提示")
										.setMessage("赠送成功,短信已发送")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														SH1_SHSK_Collect_Success.this
																.finish();
													}
												}).show();
							} else if (result.equals("-2")) {
								new AlertDialog.Builder(
										SH1_SHSK_Collect_Success.this)
										.setTitle("提示")
										.setMessage("您已享受过积分赠送")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							} else {
								new AlertDialog.Builder(
										SH1_SHSK_Collect_Success.this)
										.setTitle("提示")
										.setMessage("赠送失败")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							}
						} catch (Exception e) {
							Log.e("xmHengLian_Life",
									"SHSK_DiscountScheme类onPostExecute方法 解析json错误："
											+ e.toString());
						}
						;
					}
				}
			};
			String url = "http://api.merchant-portal.example/AppSrv.asmx/addvipMember_Score";
			asyncTask.execute(url, "", vipMobile, "-1");
		}
	}

	/**
	 * Claims one coupon for a mobile number and returns to the main screen on success. The result
	 * strings work as sentinels. "-2" means a host connection failure and shows the no-network
	 * toast. "-1" marks a 404, fails JSON parsing and shows 网络数据错误. null comes from any other
	 * exception and shows 访问异常. Anything else is parsed as JSON.
	 */
	class MyGetAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Each task has its own dialog, hiding the activity field. It is created in onPreExecute
		 * and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			String ordid = args[1];
			String mobile = args[2];
			String yh_ID = args[3];
			String pType = args[4];

			// Returned unchanged when HttpHostConnectException is caught, which onPostExecute
			// reports as no network.
			String json = "-2";

			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("orgId", ordid));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("yh_ID", yh_ID));
				params.add(new BasicNameValuePair("pType", pType));

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						20 * 1000);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(response.getEntity()
							.getContent());

					NodeList nodeList = doc.getElementsByTagName("string");
					Node node = nodeList.item(0);
					json = node.getTextContent();
				} else {
					json = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				json = null;
			}

			return json;
		}

		protected void onPostExecute(String result) {
			pd.dismiss();

			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On code "1" a toast confirms the coupon and the screen returns to the
						// main activity, as the submit button does.
						if (jsonObject.getString("code").equals("1")) {
							Toast.makeText(SH1_SHSK_Collect_Success.this, "您已成功获取一张优惠券！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SH1_SHSK_Collect_Success.this, SH_MainFragmentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除它之上的activity
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);

							if (ToolSharePerference.getStringData(SH1_SHSK_Collect_Success.this, "xmHengLian_Life", "user").equals("0")) {
								bundle.putInt("type", 0);
							} else {
								bundle.putInt("type", 1);
							}

							// 这里添加传递数据
							intent.putExtras(bundle);

							SH1_SHSK_Collect_Success.this.startActivity(intent);
							SH1_SHSK_Collect_Success.this.finish();
						} else {
							Toast.makeText(SH1_SHSK_Collect_Success.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH1_SHSK_Collect_Success.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
					;
				}
			} else {
				Toast.makeText(SH1_SHSK_Collect_Success.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH1_SHSK_Collect_Success.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Loads the coupon list and fills up to three fixed slots. Entries past the third fall into
	 * the default branch and are ignored.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			String ordid = args[1];

			String json = "-2";

			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("orgId", ordid));

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						20 * 1000);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(response.getEntity()
							.getContent());

					NodeList nodeList = doc.getElementsByTagName("string");
					Node node = nodeList.item(0);
					json = node.getTextContent();
				} else {
					json = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				json = null;
			}

			return json;
		}

		protected void onPostExecute(String result) {
			pd.dismiss();

			if (result != null) {
				// A "-1" from a 404 reaches Gson, which cannot read it as a list, so the catch
				// below shows 网络数据错误.
				if (result.equals("-2")) {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						myArrayList = new ArrayList<GetRandomPopularize>();
						Type type = new TypeToken<ArrayList<GetRandomPopularize>>() {
						}.getType();
						Gson gson = new Gson();
						// Gson replaces the list wholesale; setData reads this field later when a
						// slot is claimed.
						myArrayList = gson.fromJson(result, type);
						int mlen = myArrayList.size();
						// An empty list leaves the whole coupon area hidden.
						if (mlen > 0) {
							lianmengLayout.setVisibility(View.VISIBLE);
							for (int i = 0; i < mlen; i++) {

								switch (i) {
								case 0:
									result1Layout.setVisibility(View.VISIBLE);
									txt1TextView.setText(myArrayList.get(i)
											.getStrShow());
									fullname1TextView.setText("("+myArrayList.get(i)
											.getFullname()+")");
									// pType "1" uses fixed text. "2" and "3" append 即可使用 to the
									// coupon's introduce text. Any other pType leaves the title
									// and content at their layout defaults. The same mapping
									// repeats for slots 2 and 3.
									String pType1 = myArrayList.get(i).getpType();
									if (pType1.equals("1")) {// 折扣优惠券
										title1TextView.setText("折活动优惠券");
										content1TextView.setText("此优惠券全场均可使用");
									} else if (pType1.equals("2")) {// 满减金额优惠券
										title1TextView.setText("元活动优惠券");
										content1TextView.setText(myArrayList
												.get(i).getIntroduce()
												+ "即可使用");
									} else if (pType1.equals("3")) {// 积分优惠
										title1TextView.setText("积分活动优惠券");
										content1TextView.setText(myArrayList
												.get(i).getIntroduce()
												+ "即可使用");
									}
									break;
								case 1:
									result2Layout.setVisibility(View.VISIBLE);
									txt2TextView.setText(myArrayList.get(i)
											.getStrShow());
									fullname2TextView.setText("("+myArrayList.get(i)
											.getFullname()+")");
									String pType2 = myArrayList.get(i).getpType();
									if (pType2.equals("1")) {// 折扣优惠券
										title2TextView.setText("折活动优惠券");
										content2TextView.setText("此优惠券全场均可使用");
									} else if (pType2.equals("2")) {// 满减金额优惠券
										title2TextView.setText("元活动优惠券");
										content2TextView.setText(myArrayList
												.get(i).getIntroduce()
												+ "即可使用");
									} else if (pType2.equals("3")) {// 积分优惠
										title2TextView.setText("积分活动优惠券");
										content2TextView.setText(myArrayList
												.get(i).getIntroduce()
												+ "即可使用");
									}
									break;
								case 2:
									result3Layout.setVisibility(View.VISIBLE);
									txt3TextView.setText(myArrayList.get(i)
											.getStrShow());
									fullname3TextView.setText("("+myArrayList.get(i)
											.getFullname()+")");
									String pType3 = myArrayList.get(i).getpType();
									if (pType3.equals("1")) {// 折扣优惠券
										title3TextView.setText("折活动优惠券");
										content3TextView.setText("此优惠券全场均可使用");
									} else if (pType3.equals("2")) {// 满减金额优惠券
										title3TextView.setText("元活动优惠券");
										content3TextView.setText(myArrayList
												.get(i).getIntroduce()
												+ "即可使用");
									} else if (pType3.equals("3")) {// 积分优惠
										title3TextView.setText("积分活动优惠券");
										content3TextView.setText(myArrayList
												.get(i).getIntroduce()
												+ "即可使用");
									}
									break;
								default:
									break;
								}
							}
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH1_SHSK_Collect_Success.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH1_SHSK_Collect_Success.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH1_SHSK_Collect_Success.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Registers the code passed to this screen for the cashier's org. On "1" it navigates exactly
	 * like the submit button's no-code path; otherwise it shows the server's msgbox.
	 */
	class MySendAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			String ordid = args[1];
			String code = args[2];

			// Same sentinel scheme as MyGetAsyncTask: "-2" for a host connection failure, "-1" for
			// a 404 and null for any other exception.
			String json = "-2";

			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("orgId", ordid));
				params.add(new BasicNameValuePair("code", code));

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						20 * 1000);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(response.getEntity()
							.getContent());

					NodeList nodeList = doc.getElementsByTagName("string");
					Node node = nodeList.item(0);
					json = node.getTextContent();
				} else {
					json = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				json = null;
			}

			return json;
		}

		protected void onPostExecute(String result) {
			pd.dismiss();

			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("code").equals("1")) {
							Intent intent = new Intent(SH1_SHSK_Collect_Success.this, SH_MainFragmentActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除它之上的activity
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);

							if (ToolSharePerference.getStringData(SH1_SHSK_Collect_Success.this, "xmHengLian_Life", "user").equals("0")) {
								bundle.putInt("type", 0);
							} else {
								bundle.putInt("type", 1);
							}

							// 这里添加传递数据
							intent.putExtras(bundle);

							SH1_SHSK_Collect_Success.this.startActivity(intent);
							SH1_SHSK_Collect_Success.this.finish();
						} else {
							Toast.makeText(SH1_SHSK_Collect_Success.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH1_SHSK_Collect_Success.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
					;
				}
			} else {
				Toast.makeText(SH1_SHSK_Collect_Success.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH1_SHSK_Collect_Success.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Submits the photo application for orderid and updates the apply row with the outcome. The
	 * progress dialog is a final local captured by the task, so it does not touch the activity's
	 * pd field.
	 */
	private void sendImage() {
		final ProgressDialog pd = ProgressDialog.show(
				SH1_SHSK_Collect_Success.this, null, "提交中...");
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) {
				String url = args[0];
				String pic = args[1];
				String json = "-2";
				try {

					// 生成一个请求对象
					HttpContext httpContext = new BasicHttpContext();
					HttpPost request = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// orderid is read from the field on the background thread, after onCreate has
					// filled it from the extras.
					params.add(new BasicNameValuePair("orderId",orderid));
					params.add(new BasicNameValuePair("pic", pic));
					request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));

					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(response.getEntity().getContent());
						NodeList nodeList = doc.getElementsByTagName("string");
						Node node = nodeList.item(0);
						json = node.getTextContent();
					} else {
						json = "-1";
					}
				} catch (HttpHostConnectException e) {
				} catch (Exception e) {
					Log.e("OneBaseInfoActivity", "报错内容：" + e.toString());
					json = null;
				}

				return json;
			}

			protected void onPostExecute(String result) {
				// Failures while dismissing the dialog are ignored so the result handling below
				// still runs.
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
				;

				if (result != null) {
					if (result.equals("-2")) {
						Toast.makeText(SH1_SHSK_Collect_Success.this,
								"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					} else {
						try {
							
							JSONObject jsonObject = new JSONObject(result);
							// On success the returned picPath goes into both path fields and the
							// label becomes 已提交 in the uploaded colour. A missing key makes
							// getString throw JSONException, which the only catch here handles.
							if (jsonObject.getString("code").equals("1")) {
								System.out.println(jsonObject.getString("picPath"));
								Toast.makeText(SH1_SHSK_Collect_Success.this,
										"提交成功！款额将在最近的10、12、15、17点到账", Toast.LENGTH_LONG).show();
								photoFilePath = jsonObject.getString("picPath");
								picPath = jsonObject.getString("picPath");

								photoaddImageView.setVisibility(View.GONE);
								photookImageView.setVisibility(View.GONE);
								phototxtTextView.setText("已提交");
								phototxtTextView.setTextColor(getResources()
										.getColor(R.color.photo_up_ok));
							} else {
								Toast.makeText(SH1_SHSK_Collect_Success.this,
										jsonObject.getString("msgbox"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("SH_TodayTransactionDetail",
									"hlsh_Login类onPostExecute方法 解析json错误："
											+ e.toString());
							Toast.makeText(SH1_SHSK_Collect_Success.this,
									"网络数据错误", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SH1_SHSK_Collect_Success.this, "访问异常",
							Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		asyncTask.execute("http://api.merchant-portal.example/AppSrv.asmx/upTDService", "");
	}
}
