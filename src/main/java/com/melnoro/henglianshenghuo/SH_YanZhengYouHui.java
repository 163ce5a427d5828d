/*
 * Verifies a coupon code or a member card for the cashier's organization, then opens
 * SH_InputMoney; it can also submit a mobile number, whose success toast tells the customer to
 * check their SMS. Input is typed or comes from the QR scanner in CaptureActivity. A value
 * starting with "1" is looked up as a coupon code, and one starting with "2" (or any 10-character
 * entry in the card field) as a member card. Each lookup runs in its own AsyncTask, which posts
 * form fields and reads a JSON string from the first <string> element of the XML reply. Back on
 * the UI thread, the task shows a popup or opens SH_InputMoney, with the fields code and cardnum
 * carrying the verified value between these steps.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class SH_YanZhengYouHui extends HLYActivity {
	private EditText yanmaEditText, cardNumEditText, mobileEditText;
	private TextView sureTextView,cardsureTextView,sendTextView;
	private LinearLayout saosaoLayout,huiyuanLayout;// 扫描二维码按钮
	private RelativeLayout memberLayout;
	private Button skipButton;// 跳过按钮
	/**
	 * The verified coupon code and member card number forwarded to SH_InputMoney as the "code" and
	 * "cardnum" extras; the popup and the card path each blank the other one, so normally only one
	 * is non-empty when forwarded.
	 */
	private String code="",cardnum="";
	/**
	 * scheme and datePart are filled from a successful coupon reply and only displayed in the
	 * popup; yhID is only ever reset to empty and accountid only assigned from the reply.
	 */
	private String scheme,datePart,yhID = "",accountid;// 优惠券使用方式，使用时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_yanzhengyouhui);
		initBar();
		// initView must run before setOnLisenter, since the listeners are attached to the views it
		// stores in fields.
		initView();
		setOnLisenter();
	}

	private void initBar() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView tv = (TextView) relativeLayout.findViewById(R.id.top_title);
		tv.setText("验优惠券");
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		skipButton = (Button) findViewById(R.id.yanzheng_skip);
		saosaoLayout = (LinearLayout) findViewById(R.id.yanzheng_saosao);
		yanmaEditText = (EditText) findViewById(R.id.yanzheng_ma);
		sureTextView = (TextView) findViewById(R.id.yanzheng_sure);
		cardNumEditText = (EditText) findViewById(R.id.yanzheng_card);
		cardsureTextView = (TextView) findViewById(R.id.yanzheng_card_sure);
		huiyuanLayout = (LinearLayout) findViewById(R.id.yanzheng_huiyuan_layout);
		mobileEditText = (EditText) findViewById(R.id.yanzheng_mobile);
		sendTextView = (TextView) findViewById(R.id.yanzheng_fasong);
		memberLayout = (RelativeLayout) findViewById(R.id.yanzheng_member_layout);
	}
	
	private void setOnLisenter() {
		// Skipping forwards empty code and cardnum, so the next screen proceeds with neither a
		// coupon nor a member card.
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SH_YanZhengYouHui.this, SH_InputMoney.class);
				Bundle bundle=new Bundle();
				bundle.putString("code", "");
				bundle.putString("cardnum", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		saosaoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SH_YanZhengYouHui.this, CaptureActivity.class);
				// Request code 0 is what onActivityResult checks for when the scanner returns.
				intent.putExtra("type", 0);
				startActivityForResult(intent,0);
			}
		});
		sureTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String temp=yanmaEditText.getText().toString().trim();
				if (temp.equals("")) {
					Toast.makeText(SH_YanZhengYouHui.this, "请输入优惠码或会员卡！", Toast.LENGTH_SHORT).show();
				} else {
					// The first character picks the lookup: "123…" goes to the coupon service and
					// "234…" to the member card service; anything else only gets an error toast.
					// The card number is stored before the request so GetVipInfoAsyncTask can
					// forward it on success.
					if (temp.startsWith("1")) {
						GetCodeAsyncTask asyncTask=new GetCodeAsyncTask();
						asyncTask.execute("http://api.server.example/appsrv.asmx/getPreferentialByCode", temp,
								xmTools.shardTools().getCashier().getOrgId());
					} else if (temp.startsWith("2")) {
						cardnum=temp;
						GetVipInfoAsyncTask asyncTask=new GetVipInfoAsyncTask();
						asyncTask.execute(
								"http://api.server.example/appsrv.asmx/GetVipInfoByCardNo",
								temp, xmTools.shardTools().getCashier().getOrgId());
					} else {
						Toast.makeText(SH_YanZhengYouHui.this, "请输入正确的优惠码或会员卡！", Toast.LENGTH_SHORT).show();
					}
					// The input is cleared whether or not a request was started.
					yanmaEditText.setText("");
				}
			}
		});
		cardsureTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing code first keeps a previously verified coupon from travelling along
				// with this card.
				code="";
				String temp=cardNumEditText.getText().toString().trim();
				if (temp.equals("")) {
					Toast.makeText(SH_YanZhengYouHui.this, "请输入会员卡号", Toast.LENGTH_SHORT).show();
				} else {
					// Here the rule is length, not prefix: any 10-character entry is accepted,
					// e.g. "2012345678" goes through and "201234" gets the error toast.
					if(temp.length()==10){
						cardnum=temp;
						GetVipInfoAsyncTask asyncTask=new GetVipInfoAsyncTask();
						asyncTask.execute(
								"http://api.server.example/appsrv.asmx/GetVipInfoByCardNo",
								temp, xmTools.shardTools().getCashier().getOrgId());
					}else{
						Toast.makeText(SH_YanZhengYouHui.this, "请输入正确的会员卡号", Toast.LENGTH_SHORT).show();	
					}
					cardNumEditText.setText("");
				}
			}
		});
		huiyuanLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SH_YanZhengYouHui.this, SH_BeMember.class);
				startActivity(intent);				
			}
		});		
		sendTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other inputs this one is not trimmed, so a trailing space makes
				// isMobileNO fail.
				String temp=mobileEditText.getText().toString();
				if(temp.equals("")){
					Toast.makeText(SH_YanZhengYouHui.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					if (isMobileNO(temp)) {
						GetYouHuiQuanAsyncTask asyncTask=new GetYouHuiQuanAsyncTask();
						asyncTask.execute(
								"http://api.server.example/appsrv.asmx/GetValidCodeForTrans",
								temp, xmTools.shardTools().getCashier().getOrgId());
						// The field is cleared only when a request was actually sent; an invalid
						// number stays for correction.
						mobileEditText.setText("");
					} else {
						Toast.makeText(SH_YanZhengYouHui.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		memberLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SH_YanZhengYouHui.this, SH_BeMember.class);
				startActivity(intent);				
			}
		});	
	}
	
	/*** 正则验证 手机号 ***/
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 14, 17 or 18 plus any digit, or 15 plus any
		// digit except 4. For example "13912345678" matches, while "15412345678" and "1391234567"
		// (10 digits) do not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a scan from request 0 that returned result code 1 is handled. Its "result" extra is
		// routed by the same "1"/"2" prefix rule as typed input, and other prefixes are ignored
		// without a message.
		if(requestCode==0 && resultCode==1){	
			String temp=data.getExtras().getString("result");
			if (temp.startsWith("1")) {
				GetCodeAsyncTask asyncTask=new GetCodeAsyncTask();
				asyncTask.execute("http://api.server.example/appsrv.asmx/getPreferentialByCode", temp,
						xmTools.shardTools().getCashier().getOrgId());
				
			}else if (temp.startsWith("2")) {
				cardnum=temp;
				GetVipInfoAsyncTask asyncTask=new GetVipInfoAsyncTask();
				asyncTask.execute(
						"http://api.server.example/appsrv.asmx/GetVipInfoByCardNo",
						temp, xmTools.shardTools().getCashier().getOrgId());
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	/** 
     * 显示popupWindow  顶部出现的窗 
     */  
    private void showMessageView(int type) {  
        // 利用layoutInflater获得View  
        LayoutInflater inflater = LayoutInflater.from(SH_YanZhengYouHui.this);  
        View view = inflater.inflate(R.layout.sh_yanzhengyouhui_pop_item, null,true);  
        TextView title = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_title);
        TextView ma = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_ma);
        TextView matxt = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_ma_txt);
        TextView fangshi = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_fangshi);
        TextView time = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_time);
        TextView cancel = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_cancel);
        TextView shiyong = (TextView) view.findViewById(R.id.yanzhengyouhui_pop_item_shiyong);
        title.setText(xmTools.shardTools().getCashier().getTradeName());
        // Type 0 is the coupon case, called from GetCodeAsyncTask; it empties cardnum so the use
        // button forwards only the coupon. Any other type shows the card number and empties code
        // instead.
        if(type==0){
        	cardnum="";
        	yhID = "";
        	matxt.setText("    优惠码：");
            ma.setText(code);
        }else{
        	code="";
        	matxt.setText("  会员卡号：");
            ma.setText(cardnum);
        }
        fangshi.setText(scheme);
        time.setText(datePart);
        //显示PopupWindow  
        final PopupWindow downPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);  
        downPopupWindow.setContentView(view);  
        downPopupWindow.showAtLocation(skipButton, Gravity.NO_GRAVITY, 0, 0);  
        downPopupWindow.setBackgroundDrawable(new ColorDrawable(0));  
        downPopupWindow.setFocusable(true);  
        downPopupWindow.setTouchable(true);  
        downPopupWindow.setOutsideTouchable(true);  
        cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downPopupWindow.dismiss();
			}
		});
        // Using the coupon forwards the current code and cardnum to SH_InputMoney, then closes the
        // popup.
        shiyong.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SH_YanZhengYouHui.this, SH_InputMoney.class);
				Bundle bundle=new Bundle();
				bundle.putString("code", code);
				bundle.putString("cardnum", cardnum);
				intent.putExtras(bundle);
				startActivity(intent);
				downPopupWindow.dismiss();
			}
		});
        
    }
	/** 优惠码验证异步登录 */
	class GetCodeAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so it stays visible for the
		 * whole request.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			// Parameters are, in order, the service URL, the coupon code and the organization id.
			// "-2" is the default result and is kept when the host connection fails, because that
			// exception is caught without changing it.
			String httpPath, token, orgId, loginString = "-2";
			httpPath = params[0];
			token = params[1];
			orgId = params[2];
			try {
				HttpPost httpPost = new HttpPost(httpPath);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("code", token));
				nameValuePairs.add(new BasicNameValuePair("orgId", orgId));
				httpPost.setEntity(
						new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// Both the connect timeout and the socket read timeout are 20000 ms, so a stalled
				// server ends the request after about 20 seconds per phase.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any status except 404 is parsed as XML, even an error status; a 404 gives "-1".
				if (httpResponse.getStatusLine()
						.getStatusCode() != HttpStatus.SC_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references are not expanded while parsing the reply.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(httpResponse.getEntity().getContent());
					NodeList nodeList = document
							.getElementsByTagName("string");
					// The JSON payload is the text of the first <string> element. If there is
					// none, item(0) is null, the resulting exception is caught below and the
					// result becomes null.
					Node node = nodeList.item(0);
					loginString = node.getTextContent();
				} else {
					loginString = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				// A null result makes onPostExecute show the generic "访问异常" toast.
				loginString = null;
			}
			return loginString;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (null != result) {
				// "-2" means the connection failed. Every other string, including "-1" from a 404,
				// goes to the JSON parser, and "-1" is not a JSON object, so it ends in the
				// data-error toast.
				if (result.equals("-2")) {
					Toast.makeText(SH_YanZhengYouHui.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String loginState = jsonObject.getString("code");
						// A "code" of "1" means the coupon is valid; its code, usage scheme and
						// date range are stored before the popup reads them.
						if ("1".equals(loginState)) {
							code= jsonObject.getString("yh_code");
							scheme = jsonObject.getString("yh_scheme");
							datePart = jsonObject.getString("datePart");
							accountid = jsonObject.getString("userID");
							showMessageView(0);// 显示PopupWindow
						} else {
							// On failure the server's "msgbox" text is shown; if that key is
							// absent, getString throws and the data-error toast appears instead.
							Toast.makeText(SH_YanZhengYouHui.this,
									jsonObject.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH_YanZhengYouHui.this, "网络数据错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Toast.makeText(SH_YanZhengYouHui.this, "访问异常", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH_YanZhengYouHui.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}
	/** 会员卡验证异步登录 */
	class GetVipInfoAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			// Same request pipeline as GetCodeAsyncTask, except the second parameter is sent as
			// "cardNo".
			String httpPath, token, orgId, loginString = "-2";
			httpPath = params[0];
			token = params[1];
			orgId = params[2];
			try {
				HttpPost httpPost = new HttpPost(httpPath);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cardNo", token));
				nameValuePairs.add(new BasicNameValuePair("orgId", orgId));
				httpPost.setEntity(
						new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine()
						.getStatusCode() != HttpStatus.SC_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(httpResponse.getEntity().getContent());
					NodeList nodeList = document
							.getElementsByTagName("string");
					Node node = nodeList.item(0);
					loginString = node.getTextContent();
				} else {
					loginString = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				loginString = null;
			}
			return loginString;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so it can dismiss the dialog and start
			// activities directly.
			pd.dismiss();
			if (null != result) {
				if (result.equals("-2")) {
					Toast.makeText(SH_YanZhengYouHui.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String loginState = jsonObject.getString("code");
						// On success the card number stored by the caller before execute is
						// forwarded with an empty code. The member is passed straight to
						// SH_InputMoney without a confirmation popup.
						if ("1".equals(loginState)) {
							Toast.makeText(SH_YanZhengYouHui.this,"已通过会员验证！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(SH_YanZhengYouHui.this, SH_InputMoney.class);
							Bundle bundle=new Bundle();
							bundle.putString("code", "");
							bundle.putString("cardnum", cardnum);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// A rejected card is cleared so that a later coupon or skip path does
							// not forward it.
							cardnum="";
							Toast.makeText(SH_YanZhengYouHui.this,
									jsonObject.getString("msgbox"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH_YanZhengYouHui.this, "网络数据错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Toast.makeText(SH_YanZhengYouHui.this, "访问异常", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH_YanZhengYouHui.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}
	/** 获取优惠券异步登录 */
	class GetYouHuiQuanAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			// Same request pipeline, with the mobile number sent as "tel".
			String httpPath, token, orgId, loginString = "-2";
			httpPath = params[0];
			token = params[1];
			orgId = params[2];
			try {
				HttpPost httpPost = new HttpPost(httpPath);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("tel", token));
				nameValuePairs.add(new BasicNameValuePair("orgId", orgId));
				httpPost.setEntity(
						new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine()
						.getStatusCode() != HttpStatus.SC_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(httpResponse.getEntity().getContent());
					NodeList nodeList = document
							.getElementsByTagName("string");
					Node node = nodeList.item(0);
					loginString = node.getTextContent();
				} else {
					loginString = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				loginString = null;
			}
			return loginString;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (null != result) {
				if (result.equals("-2")) {
					Toast.makeText(SH_YanZhengYouHui.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String loginState = jsonObject.getString("code");
						// Compared with the other tasks this calls equals on loginState itself; it
						// cannot be null here because getString throws for a missing key.
						if (loginState.equals("1")) {
							// Clearing code on success means a coupon verified earlier is not
							// reused later.
							code="";
							Toast.makeText(SH_YanZhengYouHui.this,
									"您已经成功成为会员，请注意查收短信！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SH_YanZhengYouHui.this,
									jsonObject.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH_YanZhengYouHui.this, "网络数据错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				Toast.makeText(SH_YanZhengYouHui.this, "访问异常", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH_YanZhengYouHui.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}
}
