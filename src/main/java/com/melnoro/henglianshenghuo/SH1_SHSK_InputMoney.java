/*
 * Lets the user type a payment amount on an on-screen keypad and then choose how to collect it.
 * Digit keys go through checkLastTwoDecimal, which allows at most two digits after the point. The
 * point key adds a single point, and only after at least one digit. Next copies the text into
 * amount and opens a popup whose three buttons each start a collection screen with that amount.
 * getDiscountScheme instead posts the amount, orgId and userName to a web service in the
 * background and opens the discount screen with the JSON reply. The amount field is shared state:
 * Next writes it, and the popup and the request read it.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.CashierInfo;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH1_SHSK_InputMoney extends HLYActivity {

	private EditText inputMoney_EditText; 
	private PopupWindow popupWindow;
	private ProgressDialog pd;
	
	/**
	 * Set only when Next is pressed with non-empty text, and kept as the raw string with no
	 * parsing (for example "12.5" or "12."). The popup buttons and the request send whatever value
	 * was confirmed last.
	 */
	String amount;
	String DiscountScheme="0";
	String merOrderId="00000000000000001";
	String serviceOrderId;//业务订单号
	String amountService;//优惠后扣款金额
	String serviceReceive="";//优惠单位名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);//将此对象加入集合，使其可以被exit方法关闭
		
		// Has to run before setContentView, because Android rejects window features requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.sh1_shsk_inputmoney);
		
		// An exception from either init step passes the activity to ExitApp's exit, so the screen
		// is not left without its listeners.
		try {
			initBar();
			initView();
		} catch (Exception e) {
			ExitApp.getInstance().exit(this);
		}		
	}
	
	//返回此界面时清空输入
	@Override
	protected void onRestart() {		
		super.onRestart();		
		// Clears only the visible field; amount keeps the value sent to the screen the user just
		// left until Next is pressed again.
		inputMoney_EditText.setText("");
		System.out.println("子类 onRestart");
	}
	
	/**
	 * Every keypad key gets both listeners. The touch listener only swaps the background and
	 * returns false, so the click listener still receives the press.
	 */
	private void initView() {
		inputMoney_EditText = (EditText) findViewById(R.id.shsk_inputMoney_EditText);
		
		//数字键盘点击事件
		findViewById(R.id.shsk_ImageButton9).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton8).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton7).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton6).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton5).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton4).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton3).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton2).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton1).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton0).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton_d).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_ImageButton_x).setOnClickListener(btnOnClickListener);
		findViewById(R.id.shsk_MenberNext_btn).setOnClickListener(btnOnClickListener);
		
		//使数字键盘按下时背景变换颜色
		findViewById(R.id.shsk_ImageButton9).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton8).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton7).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton6).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton5).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton4).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton3).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton2).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton1).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton0).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton_d).setOnTouchListener(btnOnTouchListener);
		findViewById(R.id.shsk_ImageButton_x).setOnTouchListener(btnOnTouchListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Sets the bar title and makes the back button close this screen. The first lookup searches
	 * the whole layout and the second searches inside the bar, and both use the same id.
	 */
	private void initBar()
	{	RelativeLayout view = (RelativeLayout) findViewById(R.id.input_MoneyTopBar);	
		((TextView)view.findViewById(R.id.top_title)).setText("输入金额");
	
		Button tv_back=(Button)findViewById(R.id.btn_back);	
		tv_back.setVisibility(View.VISIBLE);
		
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			   finish();
			}
		});
	}
	
	//监听事件
	private OnClickListener btnOnClickListener = new OnClickListener() {
		// Each key case reads the current text, builds the new text and writes it back in full.
		// The code after the switch then puts the caret at the end.
		public void onClick(View v) {	
			String temp;
			switch(v.getId()){
				case R.id.shsk_ImageButton7:	//点击此按钮时对EditText的内容进行处理，设置EditText的内容
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"7");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton8:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"8");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton9:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"9");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton4:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"4");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton5:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"5");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton6:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"6");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton1:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"1");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton2:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"2");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton3:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"3");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton_d://点的情况要特殊处理，内容为空时不能输入点，否则先判断内容中是否已经有点，如果没有则在原内容基础上加上.
					temp=inputMoney_EditText.getText().toString();
					if(temp.equals("")) {
						Toast.makeText(SH1_SHSK_InputMoney.this, "不能先输入点",Toast.LENGTH_SHORT).show();
						return;
					}else if(temp.indexOf(".")==-1) {	
						temp=new StringBuilder(String.valueOf(inputMoney_EditText.getText().toString())).append(".").toString();
						inputMoney_EditText.setText(temp);
					}
					break;
				case R.id.shsk_ImageButton0:	
					temp=inputMoney_EditText.getText().toString();
					temp=checkLastTwoDecimal(temp,"0");
					inputMoney_EditText.setText(temp);
					break;
				case R.id.shsk_ImageButton_x:
					temp=inputMoney_EditText.getText().toString();
					// The length guard keeps substring(0, -1) from throwing when backspace is
					// pressed on an empty field.
					if(temp.length()>=1){
						temp=temp.substring(0, temp.length()-1);
					}
					inputMoney_EditText.setText(temp);
					break;					
				case R.id.shsk_MenberNext_btn:
					temp=inputMoney_EditText.getText().toString();
					// Only empty text is rejected here, so an entry ending in a point, such as
					// "12.", is accepted as it stands.
					if(temp.equals("")){
						Toast.makeText(SH1_SHSK_InputMoney.this, "请输入消费金额", Toast.LENGTH_SHORT).show();
						return;
					}else{
						amount=temp;						
						showListPopView();	
					} 
					break;
			}
					
			// Places the caret after the last character so the field shows where the next key
			// appends. The early returns for an empty-field point press and an empty Next skip
			// this step.
			CharSequence text = inputMoney_EditText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}			
		}		
	};
	
	private OnTouchListener btnOnTouchListener=new OnTouchListener(){
		// Key down shows the pressed background and key up restores the normal one. Other actions
		// leave the background as it is.
		public boolean onTouch(View v, MotionEvent e) { 
	    	switch (v.getId()) {
		    	case R.id.shsk_ImageButton7:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;
				case R.id.shsk_ImageButton8:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;		
				case R.id.shsk_ImageButton9:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton4:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton5:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton6:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton1:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton2:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton3:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton_d:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton0:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
				case R.id.shsk_ImageButton_x:
					if (e.getAction()==MotionEvent.ACTION_DOWN){
						v.setBackgroundResource(R.drawable.umspay_item_bg_2);
					}else if (e.getAction()==MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.umspay_item_bg);
					}
					break;	
	    	}
		return false; 
		}	 
	};	
	
	//追加数字，小数点后最多保留两位
	protected String checkLastTwoDecimal(String str,String addMoney){
		int count;
		String temp=str;
		
		 count=temp.indexOf(".");
		 if(count>=1){
			String tempNumber=temp.substring(count+1, temp.length());
			if(tempNumber.length()<2){
				temp=new StringBuilder(String.valueOf(temp)).append(addMoney).toString();
			}
		}else if(count==-1){
			temp=new StringBuilder(String.valueOf(temp)).append(addMoney).toString();
		}
		
		return temp;		
	}
	
	/**
	 * Builds a full-window popup with three collection options. Each option starts its activity
	 * with an "index" of 0, 1 or 2 and the confirmed amount under "xmAmount", then dismisses the
	 * popup. The popupWindow field always refers to the most recently shown popup.
	 */
	private void showListPopView() {							
      LayoutInflater inflater=LayoutInflater.from(SH1_SHSK_InputMoney.this);
	  View menuView = inflater.inflate(R.layout.sh1_shsk_inputmoney_pop_item, null, true);
	  Button putongBtn=(Button)menuView.findViewById(R.id.sh1_shsk_inputmoney_pop_item_putong);
	  Button youhuiBtn=(Button)menuView.findViewById(R.id.sh1_shsk_inputmoney_pop_item_youhui);
	  Button chuzhikaBtn=(Button)menuView.findViewById(R.id.sh1_shsk_inputmoney_pop_item_chuzhika);
	  LinearLayout layout=(LinearLayout)menuView.findViewById(R.id.sh1_shsk_inputmoney_pop_item_layout);
		
	  // Filling the whole window lets the background layout catch taps that miss the three
	  // buttons.
	  popupWindow = new PopupWindow(menuView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	  popupWindow.setContentView(menuView);	
	 
	  // Making the popup focusable lets it take touches and the back key while it is shown.
	  popupWindow.setFocusable(true);
	  popupWindow.setTouchable(true);
	  popupWindow.setOutsideTouchable(true);
	  popupWindow.showAtLocation(inputMoney_EditText, Gravity.NO_GRAVITY, 0, 0);
		
	  putongBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent(SH1_SHSK_InputMoney.this,SH1_SHSK_PuTongShouKuan.class);   //普通收款
			intent.putExtra("index", 0);
			intent.putExtra("xmAmount",amount);
			startActivity(intent);
			popupWindow.dismiss();
		}
	  });	
		
	  youhuiBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent(SH1_SHSK_InputMoney.this,SH1_SHSK_DiscountScheme.class);    //优惠收款
			intent.putExtra("index", 1);
			intent.putExtra("xmAmount",amount);
			startActivity(intent);
			popupWindow.dismiss();
		}
	});
	 
	 chuzhikaBtn.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent(SH1_SHSK_InputMoney.this,CaptureActivity.class);    //储值卡扫码收款
			intent.putExtra("index", 2);
			intent.putExtra("xmAmount",amount);
			startActivity(intent);
			popupWindow.dismiss();
		}
	 });
	 
	 // Tapping the popup background closes it without starting anything.
	 layout.setOnClickListener(new OnClickListener() {		
		public void onClick(View v) {
			popupWindow.dismiss();			
		}
	});
	}
	
	//获取优惠方案
	private void getDiscountScheme() {
		pd = ProgressDialog.show(this, "提示", "获取优惠方案");
		xmTools.shardTools().getUser();
		CashierInfo cashierInfo=xmTools.shardTools().getCashier();
		
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Stays null if the status is 404 or any step throws. onPostExecute then only
				// closes the dialog.
				String result = null;
			
				try {
					HttpPost request = new HttpPost(params[0]);
					// 添加请求参数
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("_amount",params[1]));//扣款金额
	 				nameValuePairs.add(new BasicNameValuePair("orgId",params[2]));//用户注册orgId
	 				nameValuePairs.add(new BasicNameValuePair("userName",params[3]));//业务员username
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					// Sets both the connection and socket timeouts to 20000 ms, so a stalled
					// request fails after about 20 seconds and result stays null.
					client.getParams().setParameter("http.connection.timeout", 20000);
					client.getParams().setParameter("http.socket.timeout", 20000);
					HttpResponse response = client.execute(request);
					// Only a 404 status skips parsing, so a body with any other status is parsed
					// as XML.
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(response.getEntity()
								.getContent());
						// The reply is an XML wrapper whose first "string" element carries the
						// JSON text. If that element is missing, item(0) is null, the call throws,
						// and the catch leaves result null.
						Node node = document.getElementsByTagName("string").item(
								0);
						result = node.getTextContent();	
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life","SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread and closes the dialog before result is checked, so it also
				// closes on failure.
				pd.dismiss();
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resCode = jsonObject.getString("code");
						// Either way the discount screen opens with the raw JSON. Only a code of
						// "0" also passes the amount under "xmAmount".
						if (resCode.equals("0")) {
							Intent intent=new Intent(SH1_SHSK_InputMoney.this,SH1_SHSK_DiscountScheme.class);
							intent.putExtra("result", result);
							intent.putExtra("xmAmount",amount);
							startActivity(intent);
						} else {
							Intent intent=new Intent(SH1_SHSK_InputMoney.this,SH1_SHSK_DiscountScheme.class);
							intent.putExtra("result", result);
							startActivity(intent);
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life","SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
					}

				}
			}

		};
		
		// The argument order must match doInBackground's params indexes: URL at 0, then amount,
		// orgId and userName at 1 to 3.
		task.execute("http://"+"service-host.example" + "/AppSrv.asmx/getCurrDiscountScheme",amount,cashierInfo.getOrgId(),cashierInfo.getUserName());	
	
	}
}
