/*
 * Shows one message's title, time and content, read from the title, time and content extras that
 * the message list puts in its launch intent; the back button closes the screen.
 */
package com.melnoro.henglianshenghuo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.itools.ExitApp;

public class SH_MessageDetailActivity extends HLYActivity{
	
	private TextView titleTextView,timeTextView,contentTextView;
	private String title="",time="",content="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_messagedetail_main);
		initBar();
		initView();
		setOnLisenter();
	}

	private void initBar() {
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView topTitle = (TextView) bar.findViewById(R.id.top_title);
		topTitle.setText("详情");
		
		
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	private void initView(){

		// With no extras at all, the three fields keep their empty-string defaults and the screen
		// shows blank text.
		if(getIntent().getExtras()!=null){

			title = getIntent().getExtras().getString("title");
			time = getIntent().getExtras().getString("time");
			content = getIntent().getExtras().getString("content");
		}
		
		titleTextView=(TextView)findViewById(R.id.message_detail_title);
		timeTextView=(TextView)findViewById(R.id.message_detail_time);
		contentTextView=(TextView)findViewById(R.id.message_detail_content);
		
		titleTextView.setText(title);
		timeTextView.setText(time);
		contentTextView.setText(content);
	}

	
	private void setOnLisenter(){
		
	}
}
