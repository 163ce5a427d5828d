/*
 * ListActivity version of the state reload and order-query handling, without the Home receiver and
 * without the FxService start and stop. On every onStart it copies cashier and user records from
 * the `xmHengLian_Life` preferences into the `xmTools` singleton. `queryOrder` asks the service
 * held by `ServiceManager` about an order. The reply either posts the saved `serviceOrderId`
 * through `checkSupplement` or removes it.
 */
package com.melnoro.henglianshenghuo;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.ExitApp;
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
 * Subclasses must call super.onStart to get the reload.
 */
public class HLYListActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		System.out.println("onCreate 启动");
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart 父类");
		// The reload runs on every start, so preference changes made elsewhere are in memory
		// before the screen runs.
		reLoadUserInfoAndCashierInfo();
	}

	/**
	 * All five cashier keys, and the nine user keys including `msgbox`, must be present, or the
	 * matching singleton entry becomes null. Any exception exits the app.
	 */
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

			SharedPreferences perferences_user = HLYListActivity.this.getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
			CSN = perferences_user.getString("CSN", null);
			locaUserId = perferences_user.getString("locaUserId", null);
			locaOrgId = perferences_user.getString("locaOrgId", null);
			locaUserName = perferences_user.getString("locaUserName", null);
			tradeName = perferences_user.getString("tradeName", null);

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
			isTD = perferences_user.getString("isTD", "0");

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
			// The exit covers the whole application, not only this screen.
			ExitApp.getInstance().exit(this);
		}
	}

	/**
	 * When the service is not bound yet, the call only binds and sends no query, so it must be
	 * called again once binding has finished.
	 */
	public void queryOrder(String posId) {
		Bundle queryParam = new Bundle();
		queryParam.putString("billsMID", xmTools.merchant_id);
		queryParam.putString("billsTID", xmTools.terminal_id);
		queryParam.putBoolean("isProd", xmTools.shardTools().isProd);
		queryParam.putString("orderId", posId);

		try {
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

	class QueryOrderResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result)
				throws RemoteException {

			// The Binder callback is moved to the UI thread before the result is read and the
			// AsyncTask is started.
			HLYListActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
						// No try block surrounds this Runnable, so an exception here is thrown on
						// the UI thread.
						Common.printBundle(result);
						String resultStatus = result.getString("resultStatus");

						// 判断业务是否成功，如果success 0肯定成功；非success肯定失败
						if ("success".equals(resultStatus)) {

							String billsOrderId = result.getString("orderId");
							String orderTime = result.getString("orderTime");
							String orderState = result.getString("orderState");

							// Only state "1" keeps the saved id and posts it. States "0" and "2"
							// to "5", any other value and null all remove it.
							if (orderState != null && orderState.equals("1")) {
								checkSupplement();
							} else if (orderState != null && orderState.equals("2")) {
								setServiceOrderIdNull();
							} else if (orderState != null && orderState.equals("3")) {
								setServiceOrderIdNull();
							} else if (orderState != null && orderState.equals("4")) {
								setServiceOrderIdNull();
							} else if (orderState != null && orderState.equals("5")) {
								setServiceOrderIdNull();
							} else if (orderState != null && orderState.equals("0")) {
								setServiceOrderIdNull();
							}else{
								// The final else makes the branch cover every state, null
								// included.
								setServiceOrderIdNull();
							}
						} else {
							//***这里失败就不需要提交异常信息
							String resultInfo = result.getString("resultInfo");
							// A failed query removes the saved id and shows nothing to the user.
							setServiceOrderIdNull();
						}
				}
			});
		}
	}
	
	/**
	 * A null value removes the key. commit writes synchronously before returning.
	 */
	public void setServiceOrderIdNull(){
		SharedPreferences perferences = this.getSharedPreferences(
				"xmHengLian_Life", Context.MODE_PRIVATE);
		Editor editor = perferences.edit();
		editor.putString("serviceOrderId", null);
		editor.commit();
	}
	
	public void checkSupplement(){
		SharedPreferences perferences = this.getSharedPreferences(
				"xmHengLian_Life", Context.MODE_PRIVATE);
		String serviceOrderId = perferences.getString("serviceOrderId", null); 
		
	 // Without a saved id nothing is posted.
	 if(serviceOrderId!=null){
		 System.out.println("异常交易查询执行了");
		 //***如果orderId不为空，刚执行完交易查询之后要执行此方法，在请求接口之前要将数据上送
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					// The parameters come from execute: the URL, then the saved id as both
					// `orderId` and `bankOrder`.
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
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 20000);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						// Any status except 404 is parsed as XML, and a parse failure turns into a
						// null result.
						if (httpResponse.getStatusLine().getStatusCode() != 404) {
							DocumentBuilder builder = DocumentBuilderFactory
									.newInstance().newDocumentBuilder();
							Document document = builder.parse(httpResponse.getEntity()
									.getContent());
							org.w3c.dom.NodeList nodeList = document
									.getElementsByTagName("string");
							Node node = nodeList.item(0);
							// This throws when no `<string>` element exists, and the catch below
							// turns that into null.
							result = node.getTextContent();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类doInBackground方法：" + e.toString());
						// A null result counts as a failed submission in onPostExecute.
						result = null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only the exact success text clears the id. A failure returns early, so a
					// later `checkSupplement` call posts the same order again.
					if("操作成功".equals(result)){
						Toast.makeText(HLYListActivity.this, "异常交易数据上报成功", Toast.LENGTH_SHORT).show();
					}else if("-1".equals(result)){
						System.out.println("异常交易提交失败");
						return;
					}else{
						System.out.println("异常交易提交失败");
						return;
					}
					//***上报成功之后要将本地的orderId赋值为null
					SharedPreferences perferences = HLYListActivity.this.getSharedPreferences(
							"xmHengLian_Life", Context.MODE_PRIVATE);
					Editor editor = perferences.edit();
					editor.putString("serviceOrderId", null);
					editor.commit();
				}
			};
			// The URL is fixed and the order of the arguments must match the reads in
			// doInBackground.
			task.execute("http://" + "service.example"
					+ "/AppSrv.asmx/TransationSubmit_Supplement", serviceOrderId,serviceOrderId);
	 }
	 
	}
}
