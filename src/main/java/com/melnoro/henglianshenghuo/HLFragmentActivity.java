/*
 * Base activity that watches for Home and recent-apps presses, keeps FxService in step with them
 * and restores the logged-in state from shared preferences. A receiver for close-system-dialogs
 * broadcasts stores an "ishome" flag in the "xmHengLian_Life" preferences and stops FxService.
 * onResume clears that flag and starts the service again. onStart rebuilds the cashier and user
 * objects held by the xmTools singleton. queryOrder asks the bound mPOS service about an order,
 * and QueryOrderResultListener acts on the order state on the UI thread. Order state "1" leads to
 * checkSupplement, which posts the stored serviceOrderId to the server and clears it when the
 * reply reports success.
 */
package com.melnoro.henglianshenghuo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.FxService;
import com.melnoro.itools.xmTools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HLFragmentActivity extends FragmentActivity {

	/**
	 * Null means the receiver is not registered. It is set to null in onDestroy and when the
	 * receiver unregisters itself, so the null checks in onCreate and onStart never register it
	 * twice.
	 */
	private MainHomeReceive homeReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (homeReceive == null) {
			homeReceive = new MainHomeReceive();
			registerReceiver(homeReceive, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The guard matters because a Home press has already unregistered the receiver and cleared
		// this field; unregistering again would throw.
		if (homeReceive != null) {
			unregisterReceiver(homeReceive);
		}
		homeReceive = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("HLFragmentActivity", "进入后台");
		// Matches the full class name string exactly, so it must stay in line with FxService's
		// real package and name.
		if (isServiceRunning(getApplicationContext(),
				"com.melnoro.itools.FxService")) {
			Log.i("FxService", "运行中");
			boolean isHome = ToolSharePerference.getBooleanData(
					getApplicationContext(), "xmHengLian_Life", "ishome");
			// The flag is true only after the receiver saw a Home or recent-apps press that
			// onResume has not yet cleared.
			if (isHome) {
				Intent intent = new Intent();
				intent.setClass(HLFragmentActivity.this, FxService.class);
				stopService(intent);
			}

		} else {
			Log.i("FxService", "未运行");
		}

	}

	// 判断系统是否在运行某个服务，参数为服务的全类名。
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are checked, so a matching service beyond that limit
		// is reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		// An empty list returns false straight away.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	protected void onStart() {
		super.onStart();
		System.out.println("onStart 父类");
		// Runs on every start, so the singleton's cashier and user are rebuilt after the process
		// has been recreated.
		reLoadUserInfoAndCashierInfo();
		// Registers again because the receiver unregisters itself when Home is pressed.
		if (homeReceive == null) {
			homeReceive = new MainHomeReceive();
			registerReceiver(homeReceive, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean isHome = ToolSharePerference.getBooleanData(
				getApplicationContext(), "xmHengLian_Life", "ishome");
		if (isHome) {
			// The flag is cleared before the service starts, so a later resume without a Home
			// press does not start it again.
			ToolSharePerference.putBooleanData(getApplicationContext(),
					"xmHengLian_Life", "ishome", false);
			Log.i("MainHomeReceive", "又回到程序");
			Intent intent = new Intent();
			intent.setClass(HLFragmentActivity.this, FxService.class);
			startService(intent);
		}
	}

	/**
	 * 自启动后数据的重新加载
	 */
	private void reLoadUserInfoAndCashierInfo() {
		try {
			SharedPreferences sp = getSharedPreferences(
					"xmHengLian_Life", Context.MODE_PRIVATE);
			String CSN = sp.getString("CSN", null); // 查询用到 儲存 商户的牌照信息

			// 登录的收银员信息
			String locaUserId = sp.getString("locaUserId", null);
			String locaOrgId = sp.getString("locaOrgId", null);
			String locaUserName = sp.getString("locaUserName", null);
			String tradeName = sp.getString("tradeName", null);

			// 如果本地存在收银员信息，用来查询
			if (CSN == null || locaUserId == null || locaOrgId == null
					|| locaUserName == null || tradeName == null) {

				xmTools.shardTools().setCashier(null);
			} else {
				// 如果收银员信息齐全
				CashierInfo cashierInfo = new CashierInfo(CSN, locaUserId,
						locaOrgId, locaUserName, tradeName);
				xmTools.shardTools().setCashier(cashierInfo);
			}

			// 登录的用户信息,无论 录入或是 交易查询都会用到
			String userId = sp.getString("userId", null);
			String userName = sp.getString("userName", null);
			String roleId = sp.getString("roleId", null);
			String roleName = sp.getString("roleName", null);
			String orgId = sp.getString("orgId", null);
			String orgType = sp.getString("orgType", null);
			String orgName = sp.getString("orgName", null);
			String ResultCode = sp.getString("ResultCode", null);
			String msgbox = sp.getString("msgbox", null);
			// isTD defaults to "0" and is left out of the null check below. msgbox is checked but
			// is not passed to UserInfo.
			String isTD = sp.getString("isTD", "0");

			if (userId == null || roleId == null || roleName == null
					|| orgId == null || orgType == null || userName == null
					|| orgName == null || msgbox == null
					|| ResultCode == null) {
				// 将该结果设置到全局变量中
				xmTools.shardTools().setUser(null);
			} else {
				UserInfo userInfo = new UserInfo(userId, userName, roleId,
						roleName, orgId, orgType, orgName, ResultCode, isTD);
				xmTools.shardTools().setUser(userInfo);
			}
			sp.getString("serviceOrderId", null);

			System.out.println("HLY父类执行了，已经将本地数据重新加载到内存当中");


		} catch (Exception e) {
			// Any failure while reading or building the objects ends the app through ExitApp.
			ExitApp.getInstance().exit(this);
		}
	}

	class MainHomeReceive extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// A broadcast without a reason extra is ignored.
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// home key处理点
						Log.i("MainHomeReceive", "点击了home");
						ToolSharePerference.putBooleanData(context,
								"xmHengLian_Life", "ishome", true);
						// The receiver removes itself and clears the field, which lets onStart
						// register a fresh one later.
						unregisterReceiver(homeReceive);
						homeReceive = null;
						Intent intent2 = new Intent();
						intent2.setClass(HLFragmentActivity.this,
								FxService.class);
						stopService(intent2);
					}
					// Handled the same way as a Home press: set the flag, unregister and stop
					// FxService.
					if (reason.equals(SYSTEM_RECENT_APPS)) {
						// long home key处理点
						Log.i("MainHomeReceive", "长按home");
						ToolSharePerference.putBooleanData(context,
								"xmHengLian_Life", "ishome", true);
						unregisterReceiver(homeReceive);
						homeReceive = null;
						Intent intent2 = new Intent();
						intent2.setClass(HLFragmentActivity.this,
								FxService.class);
						stopService(intent2);
					}
				}
			}
		}
	}

	class QueryOrderResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result)
				throws RemoteException {
			// The callback runs on a binder thread, so the work is posted to the UI thread, where
			// the dialog below can be shown.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Common.printBundle(result);

						String resultStatus = result
								.getString("resultStatus");
						// 如果表明了success，即支付行为正确，包括正确查询到订单及其状态
						if ("success".equals(resultStatus)) {
							result.getString("orderId");
							result.getString("orderTime");
							String ret = result
									.getString("orderState");

							// Order state "1" starts the supplement upload. "3" only logs. "0",
							// "2", "4" and "5" clear the stored order id. Any other value, or
							// null, changes nothing.
							if (ret != null && ret.equals("1")) {

								checkSupplement();

							} else if (ret != null && ret.equals("2")) {
								setServiceOrderIdNull();
							} else if (ret != null && ret.equals("3")) {
								System.out.println("支付中");
							} else if (ret != null && ret.equals("4")) {
								setServiceOrderIdNull();

							} else if (ret != null && ret.equals("5")) {
								setServiceOrderIdNull();

							} else if (ret != null && ret.equals("0")) {
								setServiceOrderIdNull();
							}

						} else {
							// When the status is not "success", the service's resultInfo text is
							// shown in an alert dialog.
							String msg = result
									.getString("resultInfo");

							Dialog alertDialog = new AlertDialog.Builder(
									HLFragmentActivity.this).setTitle("刷卡提示")
									.setMessage(msg)
									.setPositiveButton("确定", null).create();
							alertDialog.show();
							System.out.println("失败");

						}
					} catch (Exception e) {
						// Any exception while handling the result is printed and then swallowed.
						System.out
								.println("父类请求订单查询出错" + e.toString());

					}
				}
			});

		}
	}

	/**
	 * Builds the query from the singleton's merchant id, terminal id and environment flag,
	 * together with the given order id.
	 */
	public void queryOrder(String serviceOrderId) {
		// 调用服务
		Bundle inoutParams = new Bundle();

		inoutParams.putString("billsMID",
				xmTools.shardTools().merchant_id);
		inoutParams.putString("billsTID",
				xmTools.shardTools().terminal_id);
		inoutParams.putBoolean("isProd",
				xmTools.shardTools().isProd);
		inoutParams.putString("orderId", serviceOrderId); // 此处传订单号，即查询该订单号的订单
		try {
			// If the service is not bound yet, this call only starts the binding and sends no
			// query, so the caller has to call queryOrder again later.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService
						.queryOrderInfo(inoutParams,
								new QueryOrderResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setServiceOrderIdNull() {
		SharedPreferences sp = getSharedPreferences(
				"xmHengLian_Life", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		// A null value removes the key, which is what makes checkSupplement's null check find
		// nothing on its next run.
		spe.putString("serviceOrderId", null);
		spe.commit();
	}

	public void checkSupplement() {

		SharedPreferences sp = getSharedPreferences(
				"xmHengLian_Life", Context.MODE_PRIVATE);
		String serviceOrderId = sp.getString("serviceOrderId", null);
		// With no stored order id there is nothing to upload, and the method returns without
		// starting a task.
		if (serviceOrderId == null) {
			return;
		} else {
			System.out.println("异常交易查询执行了");
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					// Arguments are positional: url, orderId, bankOrder. The execute call below
					// passes serviceOrderId for both ids.
					String url = params[0];
					String orderId = params[1];
					String bankOrder = params[2];
					String resultStr = null;
					try {
						HttpPost request = new HttpPost(url);
						// 表单参数
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();

						parameters.add(new BasicNameValuePair("orderId",
								orderId));

						parameters.add(new BasicNameValuePair("bankOrder",
								bankOrder));

						request.setEntity(new UrlEncodedFormEntity(parameters,
								HTTP.UTF_8));

						// 初始化Http请求
						HttpClient client = new DefaultHttpClient();

						// 设置超时时间
						client.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						client.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20000);

						// 发送请求
						HttpResponse response = client.execute(request);

						// 判断是否响应成功
						if (response.getStatusLine().getStatusCode() != 404) {
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							Document doc = factory.newDocumentBuilder().parse(
									response.getEntity().getContent());
							Node node = doc.getElementsByTagName("string")
									.item(0);
							resultStr = node.getTextContent();

						}

					} catch (Exception exception) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法："
										+ exception.toString());
					}
					return resultStr;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only an exact "操作成功" reply counts as success. "-1", null and any other text
					// print the same failure message.
					if ("操作成功".equals(result)) {
						Toast.makeText(HLFragmentActivity.this, "异常交易数据上报成功",
								Toast.LENGTH_SHORT).show();
					} else if ("-1".equals(result)) {
						System.out.println("异常交易提交失败");
					} else {
						System.out.println("异常交易提交失败");
					}
					// The stored order id is cleared only on success, so after a failure the next
					// state-"1" result retries the upload.
					if ("操作成功".equals(result)) {
						SharedPreferences sp = getSharedPreferences(
								"xmHengLian_Life",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor spe = sp.edit();
						spe.putString("serviceOrderId", null);
						spe.commit();
					}
				}

			};

			String urlAdd = "http://" + "pay.service.example"
					+ "/AppSrv.asmx/TransationSubmit_Supplement";
			task.execute(urlAdd, serviceOrderId, serviceOrderId);
		}
	}
}
