/*
 * Gives a merchant an on-screen keypad to type a payment amount and pass it on to the order
 * confirmation screen. The field's text is the only state the listeners share: each digit press
 * runs it through checkLastTwoDecimal, the point button adds one point but never as the first
 * character, and the backspace and clear buttons shorten or empty it. The collect button first
 * rejects an empty field and a few zero forms. It then writes a log row through SqlHandler and,
 * only when the insert returns a positive value, starts SH_SureOrderActivity with the text as
 * "amount".
 */
package com.melnoro.henglianshenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;
import com.melnoro.itools.ExitApp;

public class SH_InputMoney extends HLYActivity 
{
	/**
	 * Read-only TextView, so the amount can only be built through the keypad listeners below.
	 */
	private TextView			inputMoney_EditText;
	private LinearLayout 		deleteLayout;
	private LinearLayout 		shoukuangLayout;
	
	/**
	 * code and cardnum are filled from the launching Intent's extras when any exist, and stay null
	 * otherwise.
	 */
	private String code;
	private String cardnum;
	private String yhid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_inputmoney);
		
		// initView must come before setOnLisenter, which uses the delete and collect layouts that
		// initView looks up.
		initData();
		initBar();
		initView();
		setOnLisenter();
	}
	
	private void initData()
	{
		if(this.getIntent().getExtras() != null)
		{
			code = this.getIntent().getExtras().getString("code");
			cardnum = this.getIntent().getExtras().getString("cardnum");
		}
	}
	
	private void initBar()
	{
		//header
		RelativeLayout view = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("商户收款");
		Button Back =(Button)findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
	}
	
	private void initView() 
	{
		inputMoney_EditText = (TextView) findViewById(R.id.inputmoney_txt);
		// Starts every new screen with an empty amount.
		inputMoney_EditText.setText("");
		
		deleteLayout = (LinearLayout) findViewById(R.id.inputmoney_delete);
		shoukuangLayout = (LinearLayout) findViewById(R.id.inputmoney_shoukuan);
		
		findViewById(R.id.inputmoney_0).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_1).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_2).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_3).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_4).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_5).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_6).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_7).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_8).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_9).setOnClickListener(txtonClickListener);
		// The point and clear-all buttons share the digit listener, which tells all of them apart
		// by view id.
		findViewById(R.id.inputmoney_point).setOnClickListener(txtonClickListener);
		findViewById(R.id.inputmoney_deleteall).setOnClickListener(txtonClickListener);
	}
	
	private void setOnLisenter()
	{
		this.deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String temp = inputMoney_EditText.getText().toString();
				// Guard so an empty field stays empty instead of calling substring(0, -1), which
				// would throw.
				if(temp.length()>=1)
				{
					temp = temp.substring(0, temp.length() - 1);
				}
				inputMoney_EditText.setText(temp);
				
			}
		});
		
		shoukuangLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String temp = inputMoney_EditText.getText().toString();
				if(temp.equals(""))
				{
					Toast.makeText(SH_InputMoney.this, "请输入消费金额", Toast.LENGTH_SHORT).show();
				}
				else if(temp.equals("0.0") || temp.equals("0.") || temp.equals("0.00"))
				{
					// These three strings are the zero amounts that can be typed with a point.
					Toast.makeText(SH_InputMoney.this, "请输入正确消费金额", Toast.LENGTH_SHORT).show();
				}
				else if(!temp.contains(".") && temp.matches("0+"))
					{
						// Point-free strings of zeros such as "0" or "000" are caught here by the
						// 0+ pattern.
						Toast.makeText(SH_InputMoney.this, "请输入正确消费金额", Toast.LENGTH_SHORT).show();
					}
				else
				{
					// A log row is written first; the next screen opens only if this insert
					// returns a positive value.
					MyLog log = new MyLog(SH_InputMoney.this,"点击收款","SH_InputMoney","R.id.inputmoney_txt");
					SqlHandler handler = new SqlHandler(SH_InputMoney.this);
					long n = handler.insertData(log);
					handler.closeDB();
					
					// When insertData returns zero or less nothing happens, and the typed amount
					// stays in the field.
					if(n > 0)
					{
						Intent intent = new Intent();
						intent.setClass(SH_InputMoney.this, SH_SureOrderActivity.class);
						intent.putExtra("amount", temp);
						startActivity(intent);
						// Cleared after starting the next screen, so going back shows an empty
						// field.
						inputMoney_EditText.setText("");
					}
				}
			}
		});
	}
	
	private OnClickListener txtonClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			String temp = "";
			
			switch(v.getId())
			{
			case R.id.inputmoney_7:
				temp = inputMoney_EditText.getText().toString();
				// For example, "12.5" plus 7 gives "12.57", but a further 7 on "12.57" leaves it
				// unchanged.
				temp = checkLastTwoDecimal(temp ,"7");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_8:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"8");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_9:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"9");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_deleteall:
				inputMoney_EditText.setText("");
				break;
			case R.id.inputmoney_4:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"4");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_5:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"5");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_6:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"6");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_1:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"1");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_2:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"2");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_3:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"3");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_0:
				temp = inputMoney_EditText.getText().toString();
				temp = checkLastTwoDecimal(temp ,"0");
				inputMoney_EditText.setText(temp);
				break;
			case R.id.inputmoney_point:
				
				temp = inputMoney_EditText.getText().toString();
				
				// Blocks a leading point, which also keeps checkLastTwoDecimal from ever seeing a
				// point at index 0.
				if(temp.equals(""))
				{
					Toast.makeText(SH_InputMoney.this, "不能先输入点", Toast.LENGTH_SHORT).show();
					break;
				}
				// A second point is ignored, so the text holds at most one.
				if(temp.indexOf(".") == -1)
				{
					inputMoney_EditText.setText(inputMoney_EditText.getText().toString() + ".");
				}
				break;
			}
		}
	};

	/**
	 * Appends addMoney unless two decimal digits already follow the point; with no point it always
	 * appends, so "12" plus "0" gives "120". A point at index 0 (count 0) matches neither branch
	 * and nothing is appended, but the point button never allows that text.
	 */
	protected String checkLastTwoDecimal(String amount ,String addMoney) 
	{
			
			if(amount.startsWith("0"))
			{
			}
			String temp = amount;
			int count = temp.indexOf(".");
			if(count >=1)
			{
				String tempNumber = temp.substring(count + 1 ,temp.length());
				if(tempNumber.length() < 2)
				{
					temp += addMoney;
				}
			}
			else if(count == -1)
			{
				temp += addMoney;
			}
			
			return temp;
	
	}
}
