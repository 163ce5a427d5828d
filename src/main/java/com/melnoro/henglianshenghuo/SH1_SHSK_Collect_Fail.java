/*
 * Shows the failed-collection result screen: onCreate fills the bar and views, then reads the
 * result extras (message, date, amount, account) from the starting intent into the text views. The
 * submit button is the only way out, because the back key is swallowed; it returns to the main
 * screen, clearing the activities above it, with the tab index 0 and a type taken from the saved
 * role. Views must be looked up before the listener is attached and before the extras are shown.
 */
package com.melnoro.henglianshenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

/**
 * Fields keep their defaults when the intent carries no extras, so the layout's own text stays on
 * screen.
 */
public class SH1_SHSK_Collect_Fail extends HLYActivity {
	private TextView resultTextView = null;
	private TextView moneyTextView = null;
	private TextView csnTextView = null;
	private TextView shijianTextView = null;
	private TextView tipTextView = null;
	private Button submitbtn = null;
	private String shijian = "";
	private String amount = "0";
	private RelativeLayout view = null;
	private String banknum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入容器
		ExitApp.getInstance().addActivity(this);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, or the platform rejects the
		// window feature.
		setContentView(R.layout.sh1_shsk_collect_fail);
		initBar();
		initView();
		// setOnListener uses submitbtn, so it has to come after initView has looked the button up.
		setOnListener();
		Bundle bundle = this.getIntent().getExtras();
		String resultInfo = "";
		if (bundle != null) {
			resultInfo = bundle.getString("resultInfo");
			shijian = bundle.getString("dealDate");
			amount = bundle.getString("Amount");
			banknum = bundle.getString("pAccount");
			tipTextView.setText(resultInfo);
			resultTextView.setText("收款失败");

			// The Amount extra must be numeric text here, because Double.parseDouble throws on
			// anything else, including an empty string; the parsed value and 0.01 go through
			// xmTools.mul, and 元 is appended.
			if (amount != null) {
				double _amount = Double.parseDouble(amount);
				moneyTextView.setText(xmTools.mul(0.01, _amount) + "元");
			} else {
				moneyTextView.setText("0");
			}

			csnTextView.setText(banknum);
			shijianTextView.setText(shijian);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling the superclass keeps the back key from reaching the
		// default handling, so the back key does not leave this result screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initBar() {
		view = (RelativeLayout) findViewById(R.id.shsk_sendIntegralTopBar);
		view.setBackgroundResource(R.drawable.topbar_red_bg);
		TextView titleTextView = (TextView) view.findViewById(R.id.top_title);
		titleTextView.setText("收款失败");
		Button btn_back = (Button) view.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.GONE);
	}

	private void setOnListener() {
		// 完成，回到主界面
		submitbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH1_SHSK_Collect_Fail.this, SH_MainFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除它之上的activity
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);

				// The role-choice screen stores "0" for the cashier and "1" for the boss, so the
				// cashier gets type 0 and any other saved value gets type 1.
				if (ToolSharePerference.getStringData(SH1_SHSK_Collect_Fail.this, "xmHengLian_Life", "user").equals("0")) {
					bundle.putInt("type", 0);
				} else {
					bundle.putInt("type", 1);
				}

				// 这里添加传递数据
				intent.putExtras(bundle);

				SH1_SHSK_Collect_Fail.this.startActivity(intent);
				SH1_SHSK_Collect_Fail.this.finish();
			}
		});
	}

	private void initView() {
		resultTextView = (TextView) findViewById(R.id.result_txt);
		moneyTextView = (TextView) findViewById(R.id.result_money);
		csnTextView = (TextView) findViewById(R.id.result_csn);
		shijianTextView = (TextView) findViewById(R.id.result_shijian);
		tipTextView = (TextView) findViewById(R.id.result_tip);
		submitbtn = (Button) findViewById(R.id.result_submit_btn);
	}
}
