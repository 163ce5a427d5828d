/*
 * Menu screen for marketing management that opens a separate activity for each of nine tappable
 * layouts. onCreate sets a title-less window and the content layout, then initBar sets up the top
 * bar, initView looks up the nine layouts, and setListener attaches a click listener to each.
 * Every listener starts its target activity with a plain Intent that carries no extras. initView
 * must run before setListener, since the listeners are attached to the fields it fills.
 */
package com.melnoro.henglianshenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.itools.ExitApp;

public class SH2_YXGL_Main extends HLYActivity {
	/**
	 * Each layout field stays null until initView binds it.
	 */
	private RelativeLayout huiyuandengjilayout;
	private RelativeLayout huiyuanguanlilayout;
	private RelativeLayout youhuilayout;
	private RelativeLayout jifenlayout;
	private RelativeLayout shangjialayout;
	private RelativeLayout zhekoulayout;
	private RelativeLayout huiyuanlayout;
	private RelativeLayout chuzhikalayout;
	private RelativeLayout chuzhikachongzhiLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_main);
		initBar();
		initView();
		setListener();
	}

	/**
	 * Each lookup uses an id from the sh2_yxgl_main layout; an id missing there leaves its field
	 * null, and setListener then throws a NullPointerException.
	 */
	private void initView() {
		huiyuandengjilayout = (RelativeLayout) findViewById(R.id.yxgl_dengji_layout);
		huiyuanguanlilayout = (RelativeLayout) findViewById(R.id.yxgl_huiyuangl_layout);
		youhuilayout = (RelativeLayout) findViewById(R.id.yxgl_youhui_layout);
		jifenlayout = (RelativeLayout) findViewById(R.id.yxgl_jifen_layout);
		shangjialayout = (RelativeLayout) findViewById(R.id.yxgl_shangjia_layout);
		zhekoulayout = (RelativeLayout) findViewById(R.id.yxgl_zhehou_layout);
		huiyuanlayout = (RelativeLayout) findViewById(R.id.yxgl_huiyuan_layout);
		chuzhikalayout = (RelativeLayout) findViewById(R.id.yxgl_chuzhika_layout);
		chuzhikachongzhiLayout=(RelativeLayout) findViewById(R.id.yxgl_chuzhikachongzhi_layout);

	}

	/**
	 * 为各功能RelativeLayout设置监听
	 * */
	private void setListener() {
		// The target activities start on top of this one without finishing it, so pressing back
		// returns to this menu.
		huiyuanguanlilayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_MemberManage.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		shangjialayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_ShangQuanLianMeng.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		jifenlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_JiFenActivity.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		youhuilayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_YouHuiQuan.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		zhekoulayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_ZheKouActivity.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		huiyuanlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_MemberActivity.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		chuzhikalayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_ChuZhiKaManage.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		huiyuandengjilayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_MemeberLevel.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
		
		chuzhikachongzhiLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_Main.this,
						SH2_YXGL_ChuZhiKaChongZhi.class);
				SH2_YXGL_Main.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu holds nothing.
		return true;
	}

	private void initBar() {
		RelativeLayout headlayout = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView title = (TextView) headlayout.findViewById(R.id.top_title);
		title.setText("营销管理");
		// Visibility is set on the first btn_back found in the whole content view, while the
		// listener goes on the one found inside the top bar; both lines act on the same button
		// when the top bar holds that first match.
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back = (Button) headlayout.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever activity is below this one in the back stack.
				SH2_YXGL_Main.this.finish();
			}
		});
	}
}
