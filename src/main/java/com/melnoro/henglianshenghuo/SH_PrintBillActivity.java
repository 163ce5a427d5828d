/*
 * Shows the receipt-printing screen, titled with the current cashier's trade name, and asks a
 * payment terminal service to print a bill. onCreate starts binding that service through
 * ServiceManager. printBill then sends the merchant id, terminal id and production flag from
 * xmTools in a Bundle, and the reply comes back through a PrintBillListener.
 */
package com.melnoro.henglianshenghuo;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

/**
 * 打印补小票，凭条界面
 */
public class SH_PrintBillActivity extends HLYActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh1_shsk_collect_success);
		initBar();
		initView();
		setOnListener();

		ServiceManager.getInstance().bindMpospService(getApplicationContext());
	}

	private void initView() {

	}

	private void setOnListener() {

	}

	private void initBar() {
		// 获取窗口顶布局信息

		RelativeLayout bar = (RelativeLayout) findViewById(R.id.shsk_sendIntegralTopBar);
		TextView topTitle = (TextView) bar.findViewById(R.id.top_title);

		topTitle.setText(xmTools.shardTools().getCashier().getTradeName());

		// Visibility is set on the first btn_back in the whole layout, while the click handler
		// goes on the btn_back found inside the top bar.
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Button topBack = (Button) bar.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void printBill() {
		Bundle reqParams = new Bundle();
		reqParams.putString("billsMID", xmTools.shardTools().merchant_id); 			// 商户号
		reqParams.putString("billsTID", xmTools.shardTools().terminal_id);				// 终端号
		reqParams.putBoolean("isProd", xmTools.shardTools().isProd); 			// 生产环境
		reqParams.putString("message", "");

		try {
			// If the service is not bound yet, this call only starts binding and prints nothing,
			// so printBill has to be called again once the connection is up.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.printBill(
						reqParams, new PrintBillListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}
	
	class PrintBillListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result)
				throws RemoteException {
			// The result arrives through a binder callback, so the handling is posted to the UI
			// thread with runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					Common.printBundle(result);
					String resultStatus = result.getString("resultStatus");
					String resultInfo = result.getString("resultInfo");
					if ("success".equals(resultStatus)) {
					}
				}
			});

		}
	}
}
