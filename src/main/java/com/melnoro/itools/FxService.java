/*
 * Started service that shows a small floating view over other apps at the right edge for as long
 * as it runs; tapping the view brings this app's task to the front. The view is added in onCreate
 * and removed in onDestroy, so stopping the service hides it. It offers no binding.
 */
package com.melnoro.itools;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoro.henglianshenghuo.R;

/**
 * 悬浮窗服务<br>
 * 在屏幕上显示悬浮窗，点击回到程序
 */
public class FxService extends Service {

	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;
	private TextView mFloatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("FxService", "oncreate");
		createFloatView();
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(
				WINDOW_SERVICE);
		// TYPE_PHONE draws over other apps and needs the overlay permission, without which addView
		// throws; FLAG_NOT_FOCUSABLE passes key input to the windows below, and the zero x and y
		// keep it flush at the right edge, vertically centred.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// Inflated without a parent because the window manager becomes its parent.
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.sh_float_layout, null);
		mFloatView = (TextView) mFloatLayout.findViewById(R.id.float_txt);
		mFloatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到程序
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						getPackageName());
				// NEW_TASK is required when starting an Activity from a Service context, and
				// RESET_TASK_IF_NEEDED brings the existing task forward.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
		});
		mWindowManager.addView(mFloatLayout, wmParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the addView in createFloatView; without it the view would stay on screen
		// after the service ends.
		mWindowManager.removeView(mFloatLayout);
	}
}
