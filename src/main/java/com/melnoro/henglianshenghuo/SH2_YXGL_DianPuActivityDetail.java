/*
 * Shows one store activity's name, time and remark, passed as intent extras by the store activity
 * list. onCreate must call initData before initView, because initView copies the fields into the
 * three text views.
 */
package com.melnoro.henglianshenghuo;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.itools.ExitApp;

public class SH2_YXGL_DianPuActivityDetail extends HLYActivity {
	private TextView mingchengTextView;
	private TextView shijianTextView;
	private TextView remarkTextView;
	/**
	 * Empty defaults leave the views blank when the activity is started without extras.
	 */
	private String mingcheng = "";
	private String shijian = "";
	private String remark = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);        //加入退出程序管理栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题
		setContentView(R.layout.sh2_yxgl_dianpuactivitydetail);
		
		initData();
		initBar();
		initView();
		setListener();
	}

	private void initBar() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.TopBar);
		TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
		topTitle.setText("详情");
		// The back button is looked up on the whole window to make it visible, and again inside
		// the top bar to attach the finish listener; both lookups use the same id.
		Button ret = (Button) findViewById(R.id.btn_back);
		ret.setVisibility(View.VISIBLE);
		Button userCenter = (Button) layout.findViewById(R.id.btn_back);
		userCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();// 退出页
			}
		});

		// The top bar's add button is hidden on this screen.
		Button btnadd = (Button) findViewById(R.id.btn_add);
		btnadd.setVisibility(View.GONE);
	}

	private void initView() {
		mingchengTextView = (TextView)findViewById(R.id.dianpuactivitydetail_mingcheng);
		shijianTextView = (TextView)findViewById(R.id.dianpuactivitydetail_shijian);
		remarkTextView = (TextView)findViewById(R.id.dianpuactivitydetail_remark);
		
		mingchengTextView.setText(mingcheng);
		shijianTextView.setText(shijian);
		remarkTextView.setText(remark);
	}

	private void initData(){
		// If the bundle lacks one of the keys, getString yields null for that field, replacing its
		// empty default.
		if (getIntent().getExtras() != null) {
			mingcheng = getIntent().getExtras().getString("name");
			shijian = getIntent().getExtras().getString("shijian");
			remark = getIntent().getExtras().getString("remark");
		}
	}

	private void setListener() {
	}

}
