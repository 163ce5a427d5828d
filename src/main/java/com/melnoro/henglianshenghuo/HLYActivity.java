/*
 * Base activity that keeps shared login state and an unfinished-payment record in step with the
 * `xmHengLian_Life` preferences file. On every onStart it reloads cashier and user records from
 * those preferences into the `xmTools` singleton. A receiver for Home and Recent Apps, together
 * with onPause and onResume, stops the `FxService` while the app is in the background and starts
 * it again on return. The flag `ishome` in the same preferences file carries that state between
 * the receiver and the lifecycle methods. `queryOrder` sends an order query to the
 * `mUmsMposService` held by `ServiceManager`, and the reply decides whether the saved
 * `serviceOrderId` is cleared or posted to the server by `checkSupplement`.
 */
package com.melnoro.henglianshenghuo;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.FxService;
import com.melnoro.itools.xmTools;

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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Subclasses inherit the background handling and the state reload, so they must call the super
 * lifecycle methods.
 */
public class HLYActivity extends InstrumentedActivity {
	/**
	 * Null means no receiver is registered. onReceive and onDestroy set it to null after
	 * unregistering, so the next onStart can register a fresh one.
	 */
	private MainHomeReceive homeReceive;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// onStart runs the same guarded registration, so on a first launch only one of the two
		// blocks registers and the other is skipped.
		if (homeReceive == null) {
			homeReceive = new MainHomeReceive();
			registerReceiver(homeReceive, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		}
		System.out.println("onCreate 启动");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		android.util.Log.i("HLYActivity", "进入后台");
		// The check uses the fully qualified class name because `isServiceRunning` compares it
		// with `ComponentName.getClassName()`.
		boolean isRuning = isServiceRunning(getApplicationContext(), "com.melnoro.itools.FxService");
		if (isRuning) {
			android.util.Log.i("FxService", "运行中");
			// The service is stopped here only when the receiver has already marked a Home or
			// Recent Apps press. Any other pause, such as opening another activity of the app,
			// leaves it running.
			boolean flag = ToolSharePerference.getBooleanData(getApplicationContext(), "xmHengLian_Life", "ishome");
			if (flag) {
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(this, FxService.class);
				this.stopService(serviceIntent);
			}
		} else {
			android.util.Log.i("FxService", "未运行");
		}
	}

	// 检查服务是否运行
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The system returns at most 30 running services, so a match beyond that count is reported
		// as not running.
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		// An empty list returns false before the loop; the loop would give the same result.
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

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume 父类");
		// The flag is set by MainHomeReceive when the user leaves with Home or Recent Apps, so
		// true here means the app has come back from the background.
		boolean flag = ToolSharePerference.getBooleanData(getApplicationContext(), "xmHengLian_Life", "ishome");
		if (flag) {
			android.util.Log.i("MainHomeReceive", "又回到程序");
			// 回复原值
			ToolSharePerference.putBooleanData(getApplicationContext(), "xmHengLian_Life", "ishome", false);
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(this, FxService.class);
			startService(serviceIntent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("onStart 父类");
		// The receiver unregisters itself and nulls this field on a Home press, so this is what
		// re-registers it when the activity becomes visible again.
		if (homeReceive == null) {
			homeReceive = new MainHomeReceive();
			registerReceiver(homeReceive, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		}
		// The reload runs on every start, not only on create, so changes another screen made to
		// the preferences reach the singleton before this screen runs.
		reLoadUserInfoAndCashierInfo();
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestory 父类");
		// The field is null if the receiver already unregistered itself, and calling
		// unregisterReceiver twice would throw.
		if (homeReceive != null) {
			unregisterReceiver(homeReceive);
		}
		homeReceive = null;
		super.onDestroy();
	}

	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a `reason` extra. Only the values
	 * `homekey` and `recentapps` act; any other reason is ignored.
	 */
	class MainHomeReceive extends BroadcastReceiver {
		/** 系统Home键 **/
		static final String SYSTEM_HOME_KEY = "homekey";

		/** 最近应用键 **/
		static final String SYSTEM_RECENT_APPS = "recentapps";

		/** 系统Home原因键名 **/
		static final String SYSTEM_REASON = "reason";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Some senders of this broadcast give no reason, and this check keeps the equals
				// calls from throwing.
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						android.util.Log.i("MainHomeReceive", "点击了home");
						ToolSharePerference.putBooleanData(context, "xmHengLian_Life", "ishome", true);
						// The receiver unregisters itself, so later broadcasts are not handled
						// until onStart registers a new one.
						unregisterReceiver(homeReceive);
						homeReceive = null;
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(HLYActivity.this, FxService.class);
						HLYActivity.this.stopService(serviceIntent);
					}
					// Recent Apps takes the same steps as Home: set the flag, unregister, stop the
					// service.
					if (reason.equals(SYSTEM_RECENT_APPS)) {
						android.util.Log.i("MainHomeReceive", "点击了home");
						ToolSharePerference.putBooleanData(context, "xmHengLian_Life", "ishome", true);
						unregisterReceiver(homeReceive);
						homeReceive = null;
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(HLYActivity.this, FxService.class);
						HLYActivity.this.stopService(serviceIntent);
					}
				}
			}
		}
	}

	private void reLoadUserInfoAndCashierInfo() {
		try {
			String CSN = null;
			String locaUserId = null;
			String locaOrgId = null;
			String locaUserName = null;
			String tradeName = null;
			String userId = null;
			String userName = null;
			String roleId = null;
			String roleName = null;
			String orgId = null;
			String orgType = null;
			String orgName = null;
			String ResultCode = null;
			String msgbox = null;
			String isTD = "0";
			String serviceOrderId = null;

			// All values come from the private `xmHengLian_Life` file that `checkSupplement` and
			// `setServiceOrderIdNull` also use.
			SharedPreferences perferences_user = HLYActivity.this.getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
			CSN = perferences_user.getString("CSN", null);
			locaUserId = perferences_user.getString("locaUserId", null);
			locaOrgId = perferences_user.getString("locaOrgId", null);
			locaUserName = perferences_user.getString("locaUserName", null);
			tradeName = perferences_user.getString("tradeName", null);

			// All five cashier keys must be present. If any one is missing, the cashier in the
			// singleton is set to null, so a partial record is never published.
			if (CSN != null && locaUserId != null && locaOrgId != null && locaUserName != null && tradeName != null) {
				CashierInfo cashierInfo = new CashierInfo(CSN, locaUserId, locaOrgId, locaUserName, tradeName);
				xmTools.shardTools().setCashier(cashierInfo);
			} else {
				xmTools.shardTools().setCashier(null);
			}
			userId = perferences_user.getString("userId", null);
			userName = perferences_user.getString("userName", null);
			roleId = perferences_user.getString("roleId", null);
			roleName = perferences_user.getString("roleName", null);
			orgId = perferences_user.getString("orgId", null);
			orgType = perferences_user.getString("orgType", null);
			orgName = perferences_user.getString("orgName", null);
			ResultCode = perferences_user.getString("ResultCode", null);
			msgbox = perferences_user.getString("msgbox", null);
			// `isTD` defaults to "0" and does not decide whether a user is loaded.
			isTD = perferences_user.getString("isTD", "0");

			// Nine keys must be present. `msgbox` is one of them, although only the other eight go
			// into UserInfo, together with `isTD`.
			if (userId != null && roleId != null && roleName != null
					&& orgId != null && orgType != null && userName != null
					&& orgName != null && msgbox != null && ResultCode != null) {
				UserInfo userInfo = new UserInfo(userId, userName, roleId,
						roleName, orgId, orgType, orgName, ResultCode, isTD);
				xmTools.shardTools().setUser(userInfo);
			} else {
				xmTools.shardTools().setUser(null);
			}

			serviceOrderId = perferences_user.getString("serviceOrderId", null);

			System.out.println("HLY父类执行了，已经将本地数据重新加载到内存当中");
		} catch (Exception e) {
			// Any exception during the reload exits the whole app through ExitApp, not just this
			// screen.
			ExitApp.getInstance().exit(this);
		}
	}

	/**
	 * Builds the query from the static merchant and terminal ids, the `isProd` flag and the given
	 * order id.
	 */
	public void queryOrder(String posId) {
		Bundle queryParam = new Bundle();
		queryParam.putString("billsMID", xmTools.merchant_id);
		queryParam.putString("billsTID", xmTools.terminal_id);
		queryParam.putBoolean("isProd", xmTools.shardTools().isProd);
		queryParam.putString("orderId", posId);

		try {
			// If the service is not bound yet, this call only starts the binding and sends no
			// query. The caller has to call queryOrder again once binding has finished.
			if (null == ServiceManager.getInstance().mUmsMposService) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.queryOrderInfo(
						queryParam, new QueryOrderResultListener());
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply arrives on a Binder thread.
	 */
	class QueryOrderResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result)
				throws RemoteException {

			// The reply is posted to the UI thread because it may show an AlertDialog and starts
			// an AsyncTask.
			HLYActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Common.printBundle(result);
						String resultStatus = result.getString("resultStatus");

						// 判断业务是否成功，如果success 0肯定成功；非success肯定失败
						if ("success".equals(resultStatus)) {

							// Only `orderState` affects the outcome; the order id and time are
							// read but not used.
							String billsOrderId = result.getString("orderId");
							String orderTime = result.getString("orderTime");
							String orderState = result.getString("orderState");

						// State "1" posts the saved order to the server. States "0", "2", "4" and
						// "5" clear it. State "3" only logs, so the record is kept. A null or
						// unknown state changes nothing.
						if (orderState != null && orderState.equals("1")) {
							checkSupplement();
						} else if (orderState != null && orderState.equals("2")) {
							setServiceOrderIdNull();
						} else if (orderState != null && orderState.equals("3")) {
							System.out.println("支付中");
						} else if (orderState != null && orderState.equals("4")) {
							setServiceOrderIdNull();
						} else if (orderState != null && orderState.equals("5")) {
							setServiceOrderIdNull();
						} else if (orderState != null && orderState.equals("0")) {
							setServiceOrderIdNull();
						}
						} else {
							//***这里失败就不需要提交异常信息
							String resultInfo = result.getString("resultInfo");
							// A failed query shows the service's `resultInfo` in a dialog and
							// leaves `serviceOrderId` as it is.
							AlertDialog dialog = new AlertDialog.Builder(
									HLYActivity.this).setTitle("刷卡提示").setMessage(resultInfo)
									.setPositiveButton("确定", null).create();
							dialog.show();
							System.out.println("失败");
						}
					} catch (Exception e1) {
						// Any exception while handling the reply is only printed, so the listener
						// never throws back into the service.
						System.out.println("父类请求订单查询出错" + e1.toString());
					}

				}
			});
		}
	}
	
	/**
	 * On SharedPreferences, putString with a null value removes the key, so later reads get the
	 * null default. commit writes synchronously on the calling thread.
	 */
	public void setServiceOrderIdNull(){
		SharedPreferences perferences = this.getSharedPreferences(
				"xmHengLian_Life", Context.MODE_PRIVATE);
		Editor editor = perferences.edit();
		editor.putString("serviceOrderId", null);
		editor.commit();
	}
	
	/**
	 * Does nothing unless a `serviceOrderId` is saved, so an empty key means nothing is posted.
	 */
	public void checkSupplement(){
		SharedPreferences perferences = this.getSharedPreferences(
				"xmHengLian_Life", Context.MODE_PRIVATE);
		String serviceOrderId = perferences.getString("serviceOrderId", null); 
		
	 if(serviceOrderId!=null){
		 System.out.println("异常交易查询执行了");
		 //***如果orderId不为空，刚执行完交易查询之后要执行此方法，在请求接口之前要将数据上送
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					// The three parameters come from the execute call below: the URL, then the
					// saved id twice, as both `orderId` and `bankOrder`.
					String webUrl = params[0];
					String orderId = params[1];
					String bankOrder = params[2];
					String result = null;
					try {
						HttpPost httpPost = new HttpPost(webUrl);
						List<NameValuePair> postPars = new ArrayList<NameValuePair>();
						postPars.add(new BasicNameValuePair("orderId", orderId));
						postPars.add(new BasicNameValuePair("bankOrder", bankOrder));
						httpPost.setEntity(new UrlEncodedFormEntity(postPars, HTTP.UTF_8));
						// Connect and read timeouts are both 20000 ms, so a stalled server fails
						// after about 20 seconds with an exception and a null result.
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20000);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						// Every status except 404 is parsed as XML, including other error codes. A
						// body that is not XML throws and ends with a null result.
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory
									.newInstance().newDocumentBuilder();
							Document document = builder.parse(httpResponse.getEntity()
									.getContent());
							org.w3c.dom.NodeList nodeList = document
									.getElementsByTagName("string");
							// The result is the text of the first `<string>` element. If there is
							// none, item(0) is null and the exception path returns null.
							Node node = nodeList.item(0);
							result = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法：" + e.toString());
						// A null result goes to the else branch in onPostExecute, which counts as
						// a failed submission.
						result = null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only the exact success text from the server clears the saved id. Any other
					// text, "-1" or null returns early.
					if("操作成功".equals(result)){
						Toast.makeText(HLYActivity.this, "异常交易数据上报成功", Toast.LENGTH_SHORT).show();
					}else if("-1".equals(result)){
						System.out.println("异常交易提交失败");
						return;
					}else{
						System.out.println("异常交易提交失败");
						return;
					}
					//***上报成功之后要将本地的orderId赋值为null
					SharedPreferences perferences = HLYActivity.this.getSharedPreferences(
							"xmHengLian_Life", Context.MODE_PRIVATE);
					// This clears the key just as setServiceOrderIdNull does, but from the UI
					// thread after the upload.
					Editor editor = perferences.edit();
					editor.putString("serviceOrderId", null);
					editor.commit();
				}
			};
			// The endpoint is fixed in code, and the parameter order must match the index reads in
			// doInBackground.
			task.execute("http://" + "service.example"
					+ "/AppSrv.asmx/TransationSubmit_Supplement", serviceOrderId,serviceOrderId);
	 }
	 
	}
}
