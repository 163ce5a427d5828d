/*
 * Runs the merchant home screen, a five-tab FragmentTabHost whose tab bar shows only when the
 * launch type is non-zero, and binds a card reader to the phone. bindDevice checks the user and
 * cashier held by xmTools and prompts after 500 ms; accepting calls setupDevice on the mPOS
 * service, whose callback passes the device id to getCSNInfo, which fetches the merchant record
 * and, once confirmed, stores it and sets the cashier. CheckUpdate chains into CheckYLCJUpdate,
 * which ends in a download dialog or in bindDevice. Each request posts a form, reads the first
 * <string> element of the XML reply and parses its text as JSON.
 */
package com.melnoro.henglianshenghuo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.CashierInfo;
import com.melnoro.itools.DownloadApp;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.FxService;
import com.melnoro.itools.UpdateManager;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("HandlerLeak")
public class SH_MainFragmentActivity extends HLFragmentActivity {
	/**
	 * Assigned in onCreate to the newest instance and never cleared in this class.
	 */
	public static SH_MainFragmentActivity instance = null;
	/**
	 * Tab opened at start and again after a successful binding; read from the "index" extra and
	 * used as a position 0–4 in the order setTabhost adds tabs.
	 */
	private int index;
	private FragmentTabHost tabHost;
	/**
	 * 0 hides every tab indicator, and binding then needs only a cashier; any other value shows
	 * the indicators and requires a logged-in user before the cashier check.
	 */
	private int type;
	/**
	 * Created along with the activity, so the delayed runnables in bindDevice run on the main
	 * thread, where the dialogs are built.
	 */
	private Handler mHandler = new Handler();
	/**
	 * These four strings are filled from the merchant lookup reply in getCSNInfo. They are fields
	 * so that the confirm listener can later write them to preferences and into CashierInfo.
	 */
	String userId = "";
	String orgId = "";
	String userName = "";
	String tradeName = "";
	/**
	 * Set by the first back press and never reset, so every later back press ends the process.
	 */
	private Boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework rejects it;
		// initData must precede initView because setTabhost reads index and type, and initView
		// must precede setLinstener because it assigns tabHost.
		ExitApp.getInstance().addActivity(this); // 加入退出类
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_main_fragment);
		instance = this;
		initData();
		initView();
		setLinstener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A zero repeat count keeps a held-down back key from counting as the second press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(flag){
				// The floating service is stopped explicitly before killProcess ends the process.
				Intent stopService = new Intent();
				stopService.setClass(this, FxService.class);
				stopService(stopService);
				android.os.Process.killProcess(android.os.Process.myPid());	
			}else{
				Toast.makeText(SH_MainFragmentActivity.this, "再按一次将退出程序", Toast.LENGTH_SHORT).show(); 
				flag = true;
			}
		}
		// Every key, back included, is reported as not handled here, and super.onKeyDown is not
		// called.
		return false;
	}
	
	
	/**
	 * Asks ActivityManager for at most 30 running services and compares each one's component class
	 * name exactly with className. An empty list, or a service outside the 30 returned, gives
	 * false. For example, passing FxService's full class name returns true only while that service
	 * is among the listed entries.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);	
		if (!(serviceList.size()>0)) {
			return false;
		}
		for (int i=0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	
	/**
	 * Returns true whenever myPid is positive.
	 */
	public static boolean isPossRunning() {
		boolean isRunning = false;
		int pid=android.os.Process.myPid();
		if(pid>0){
			isRunning = true;
		}
		return isRunning;
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the tab index and the launch type from the intent extras, defaulting each to 0 when
	 * its key is absent.
	 */
	private void initData() {
		if(this.getIntent()!=null){
			index = this.getIntent().getExtras().getInt("index", 0);
			type = this.getIntent().getExtras().getInt("type",0);
		}else{
			index = 0;
			type = 0;
		}
	}
	
	/**
	 * Decides which prompt to show. With type 0: no cashier leads to showPopView, and a set
	 * cashier does nothing. With any other type: no user leads to showUserView; a user but no
	 * cashier leads to showPopView; both set does nothing. Each prompt is posted 500 ms later
	 * through mHandler. Cancel paths and failed bindings call this again, so the prompt returns
	 * until binding succeeds or the user leaves.
	 */
	private void bindDevice(){
		if(type==0){
			if(xmTools.shardTools().getCashier()==null){	
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						showPopView();
					}
				}, 500);
			}
		}else{
			if(xmTools.shardTools().getUser()==null){
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						showUserView();
					}
				}, 500);	
			}else{
				if(xmTools.shardTools().getCashier()==null){	
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							showPopView();
						}
					}, 500);
				}
			}	
		}
	}
	
	
	/**
	 * The dialog can't be dismissed without a choice. The confirm label sits on the negative
	 * button and starts setupDevice; the cancel label sits on the positive button, opens
	 * User1_Choose and finishes this activity.
	 */
	private void showPopView(){
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setCancelable(false)
				.setMessage("您还没有绑定任何POS设备请先绑定！")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				       @Override public void onClick(DialogInterface dialog, int which){
				    	  setupDevice();
				      }
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				      @Override public void onClick(DialogInterface dialog, int which){
				    	  Intent intent = new Intent(SH_MainFragmentActivity.this, User1_Choose.class);
						  startActivity(intent);
						  finish();
				    }
				}).show();
	}
	
	/**
	 * Confirm opens SH_Login with index 0 while this activity stays open; cancel opens
	 * User1_Choose and finishes this activity, as in showPopView.
	 */
	private void showUserView(){
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("您还没有登录,请先登录！")
				.setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				 	 @Override 
				 	 public void onClick(DialogInterface dialog, int which){
				     Intent intent = new Intent(SH_MainFragmentActivity.this,SH_Login.class);
				     Bundle bundle = new Bundle();
					 bundle.putInt("index", 0);
					 intent.putExtras(bundle);
					 startActivity(intent);
				 	}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				      @Override public void onClick(DialogInterface dialog, int which){
				    	  Intent intent = new Intent(SH_MainFragmentActivity.this, User1_Choose.class);
						  startActivity(intent);
						  finish();
  				    }
				}).show();
	}
	
	/**
	 * Sends the merchant id, terminal id and isProd flag held in xmTools. When the service is not
	 * yet bound, this call only requests the binding and does not send setDevice. A
	 * RemoteException is only printed.
	 */
	public void setupDevice(){
		Bundle param = new Bundle();
		param.putString("billsMID", xmTools.shardTools().merchant_id); //商户号
		param.putString("billsTID", xmTools.shardTools().terminal_id); //终端号
		param.putBoolean("isProd", xmTools.shardTools().isProd);
		try {
			if(ServiceManager.getInstance().mUmsMposService ==null){
				ServiceManager.getInstance().bindMpospService(this);
			}else{
				ServiceManager.getInstance().mUmsMposService.setDevice(param, new SetupDeviceResultListener());
			}
		} catch (RemoteException e) {	
			e.printStackTrace();
		}
	}
	
	/**
	 * Binder callback stub: umsServiceResult arrives on a binder thread, so all Toast and dialog
	 * work is moved onto the UI thread with runOnUiThread.
	 */
	class SetupDeviceResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			SH_MainFragmentActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					String receive = Common.printBundle(result);
					System.out.println(receive);
					try{
						String resultStatus = result.getString("resultStatus");
						String resultInfo = result.getString("resultInfo");
						String deviceId = result.getString("deviceId");
						// Only the exact status "success" continues to the merchant lookup with
						// the returned device id. Any other status shows resultInfo and re-runs
						// bindDevice, which prompts again after 500 ms while no cashier is set. An
						// exception shows a binding-error toast without prompting again.
						if("success".equals(resultStatus)) {
							getCSNInfo(deviceId);
						}else{
							Toast.makeText(SH_MainFragmentActivity.this, resultInfo, Toast.LENGTH_LONG).show();
							bindDevice();
						}
					}catch(Exception e){
						Toast.makeText(SH_MainFragmentActivity.this, "绑定异常", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Looks up the merchant bound to device id as csn, then asks the user to confirm before
	 * saving. onPostExecute maps the background result: "-2" means the host could not be reached,
	 * null means any other failure, and any other text is parsed as the JSON record.
	 */
	private void getCSNInfo(final String id){
		AsyncTask<String, Void, String> getjosn = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... params) {
				String URL = params[0];
				String csn = params[1];
				// "-2" survives only when HttpHostConnectException is thrown, because that catch
				// leaves json untouched.
				String json = "-2";
				try {
					HttpPost request = new HttpPost(URL);
					List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					postValues.add(new BasicNameValuePair("csn",csn));
					request.setEntity(new UrlEncodedFormEntity(postValues,HTTP.UTF_8));
					HttpClient httpClient = new DefaultHttpClient();
					// Connect and read timeouts are both 20 seconds.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse response = httpClient.execute(request);
					// Only 404 counts as a failure here; the body of any other status, such as
					// 500, is still parsed as XML.
					if (response.getStatusLine().getStatusCode() != 404) {
						InputStream inputStream = response.getEntity().getContent();
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					    DocumentBuilder dombuilder = factory.newDocumentBuilder();
					    Document doc = dombuilder.parse(inputStream);
					    // item(0) is the first <string> element. With no such element, node is
					    // null, getTextContent throws, and the general catch turns the result into
					    // null.
					    NodeList stringnode = doc.getElementsByTagName("string");
					    Node node = stringnode.item(0);	
					    json = node.getTextContent();
					}else{
						// "-1" is not a JSON object, so onPostExecute reaches the JSONException
						// branch and only logs it.
						json = "-1";
					}
				}catch(HttpHostConnectException e){				
				}catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+e.toString());
					// Null makes onPostExecute show the service-network-error toast.
					json = null;
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					if (result.equals("-2")) {
						Toast.makeText(SH_MainFragmentActivity.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					}else {
						try {
							// All nine keys must be present, because getString throws
							// JSONException for a missing one. The four fields are overwritten
							// before ResultCode is checked.
							JSONObject jsonObject = new JSONObject(result);
							String ResultCode = jsonObject.getString("ResultCode");
							String msgbox = jsonObject.getString("msgbox");
							tradeName = jsonObject.getString("tradeName");
							String openBank = jsonObject.getString("openBank");
							String openAccount = jsonObject.getString("openAccount");
							String openAccountName = jsonObject.getString("openAccountName");
							userId = jsonObject.getString("userID");
							orgId = jsonObject.getString("orgID");
							userName = jsonObject.getString("username");
							// Only ResultCode "1" opens the confirmation dialog; any other code
							// shows msgbox as a long toast.
							if (ResultCode.equals("1")) {
								//绑定			
								LayoutInflater locaAlter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
								// The altert_info layout shows the trade name, bank, account and
								// account name taken from the reply, so the user can check them
								// before binding.
								LinearLayout locaLayout = (LinearLayout) locaAlter.inflate(R.layout.altert_info, null);
								TextView alter_info_tradeName_tv = (TextView)locaLayout.findViewById(R.id.alter_info_tradeName_tv);
								TextView alter_info_openBank_tv = (TextView)locaLayout.findViewById(R.id.alter_info_openBank_tv);
								TextView alter_info_openAccount_tv = (TextView)locaLayout.findViewById(R.id.alter_info_openAccount_tv);
								TextView alter_info_openAccountName_tv = (TextView)locaLayout.findViewById(R.id.alter_info_openAccountName_tv);
								
								alter_info_tradeName_tv.setText(tradeName);
								alter_info_openBank_tv.setText(openBank);
								alter_info_openAccount_tv.setText(openAccount);
								alter_info_openAccountName_tv.setText(openAccountName);
								
								Builder newDialog = new AlertDialog.Builder(SH_MainFragmentActivity.this);
								newDialog.setCancelable(false);
								newDialog.setTitle("请确认此商户信息是否正确，确定进行设备绑定吗?");
								newDialog.setView(locaLayout);
								newDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									 @Override
									 public void onClick(DialogInterface dialoginterface, int i) {
										 // The device id and merchant fields go into the
										 // "xmHengLian_Life" preference file. commit() writes
										 // synchronously, before the cashier is set in memory.
										 SharedPreferences pfs = getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
									     SharedPreferences.Editor editor = pfs.edit();
									     editor.putString("CSN", id);
									     editor.putString("locaUserId",userId);
									     editor.putString("locaOrgId",orgId);
									     editor.putString("locaUserName",userName);
									     editor.putString("tradeName",tradeName);
									     editor.commit();
									     
									     // With a cashier set, later bindDevice calls no longer
									     // show the device prompt.
									     xmTools.shardTools().setCashier(new CashierInfo(id, userId, orgId, userName, tradeName));
										 Builder newDialog = new AlertDialog.Builder(SH_MainFragmentActivity.this);
										 newDialog.setCancelable(false);
										 newDialog.setTitle("绑定提示");
										 newDialog.setMessage("绑定成功，当前易POS设备已经与手机连接!");
										 newDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											  @Override
											  public void onClick(DialogInterface dialog, int which) {
												  // Switches to the tab requested by the "index"
												  // extra.
												  tabHost.setCurrentTab(index); 
											  }
										 }).show();
									 }
								})
								.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								      @Override public void onClick(DialogInterface dialogInterface, int i){
								    	// Declining re-runs bindDevice, which prompts again after
								    	// 500 ms while no cashier is set.
								    	bindDevice();
								    }
								}).show();															
							}else{
								Toast.makeText(SH_MainFragmentActivity.this, msgbox, Toast.LENGTH_LONG).show();
							}
						 }catch (JSONException e) {
							Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						 }
					}	
			    } else {
					Toast.makeText(SH_MainFragmentActivity.this, "服务网络错误", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		// The device id becomes params[1] and is posted as the csn form field.
		getjosn.execute(new String[] {"http://service.example/AppSrv.asmx/getMerBaseInfoByCSN",id});
	}
	
	
	/**
	 * type 0 builds the tabs with hidden indicators; any other type shows them.
	 */
	private void initView(){
		if(type==0){
			setTabhost(index,false);
		}else{
			setTabhost(index,true);
		}
	}
	
	/**
	 * Tabs are added in a fixed order: 恒联生活, 财务中心, 商家联盟 (view4, SH4), 管理中心 (view3, SH3), 设置. The
	 * last argument to getIndicatorView must equal each tab's position, because resetTab repaints
	 * by TabWidget child position. When flag is false, each indicator is set to GONE, but tab
	 * content still follows setCurrentTab.
	 */
	private void setTabhost(int c,boolean flag){
		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),R.id.main_realtabcontent);
		
		
		// c==0 marks this indicator selected. For example, c = 2 highlights only 商家联盟.
		View view1 = getIndicatorView("恒联生活",R.layout.tabhost_head_main,c==0,0);
		tabHost.addTab(tabHost.newTabSpec("恒联生活").setIndicator(view1), SH1_HLSH_Fragment.class, null);
		if(flag)
			view1.setVisibility(View.VISIBLE);
		else
			view1.setVisibility(View.GONE);
		
		View view2 = getIndicatorView("财务中心",R.layout.tabhost_head_main,c==1,1);
		tabHost.addTab(tabHost.newTabSpec("财务中心").setIndicator(view2), SH2_CWGL_Fragment.class, null);
		if(flag)
			view2.setVisibility(View.VISIBLE);
		else 
			view2.setVisibility(View.GONE);
		
		View view4 = getIndicatorView("商家联盟",R.layout.tabhost_head_main,c==2,2);
		tabHost.addTab(tabHost.newTabSpec("商家联盟").setIndicator(view4), SH4_SJLM_Fragment.class, null);
		if(flag)
			view4.setVisibility(View.VISIBLE);
		else
			view4.setVisibility(View.GONE);
		
		View view3 = getIndicatorView("管理中心",R.layout.tabhost_head_main,c==3,3);
		tabHost.addTab(tabHost.newTabSpec("管理中心").setIndicator(view3), SH3_YXGL_Fragment.class, null);	
		if(flag)
			view3.setVisibility(View.VISIBLE);
		else
			view3.setVisibility(View.GONE);
	
	
		View view5 = getIndicatorView("设置",R.layout.tabhost_head_main,c==4,4);
		tabHost.addTab(tabHost.newTabSpec("设置").setIndicator(view5), SH5_GLZX_Fragment.class, null);
		if(flag)
			view5.setVisibility(View.VISIBLE);
		else
			view5.setVisibility(View.GONE);
		// The change listener is not yet registered, so resetTab does not run for this first
		// selection; the initial colours come from the flags given to getIndicatorView.
		tabHost.setCurrentTab(c);
	}
	
	
	/**
	 * Inflates one tab indicator. flag picks the selected or default text colour and image. index
	 * picks which of the five image pairs to use; an index outside 0–4 still sets the text but
	 * leaves the image without a background.
	 */
	private View getIndicatorView(String txt, int layoutId,boolean flag,int index) {
		View view = getLayoutInflater().inflate(layoutId, null);
		TextView tx = (TextView) view.findViewById(R.id.tabhost_head_title);
		ImageView image = (ImageView)view.findViewById(R.id.tabhost_head_image);
		tx.setText(txt);
		if(flag){
			tx.setTextColor(getResources().getColor(R.color.sh_fragment_select_color));
		}else{
			tx.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
		}
		
		switch (index) {
		case 0:
			if(flag)
				image.setBackgroundResource(R.drawable.sh_mainfragment_hlsh_blue_selected);
			else
				image.setBackgroundResource(R.drawable.sh_mainfragment_hlsh);
			break;
		case 1:
			if(flag)
				image.setBackgroundResource(R.drawable.sh_mainfragment_cwgl_blue_selected);
			else
				image.setBackgroundResource(R.drawable.sh_mainfragment_cwgl);
			break;
		case 2:
			if(flag)
				image.setBackgroundResource(R.drawable.sh_mainfragment_sjlm_blue_selected);
			else
				image.setBackgroundResource(R.drawable.sh_mainfragment_sjlm);
			break;
		case 3:
			if(flag)
				image.setBackgroundResource(R.drawable.sh_mainfragment_yxgl_blue_selected);
			else
				image.setBackgroundResource(R.drawable.sh_mainfragment_yxgl);
			break;
		case 4:
			if(flag)
				image.setBackgroundResource(R.drawable.sh_mainfragment_glzx_blue_selected);
			else
				image.setBackgroundResource(R.drawable.sh_mainfragment_glzx);
			break;
		default:
			break;
		}
		
		
		return view;
	}
	
	/**
	 * Every tab change, including the one after a successful binding, goes through resetTab.
	 */
	private void setLinstener(){
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				 resetTab( );
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void resetTab(){
		int count = tabHost.getCurrentTab();
		// The loops visit every child; positions above 4 fall through to default and are left as
		// they are.
		int size = tabHost.getTabWidget().getChildCount();
		switch (count) {
		case 0:
			for(int i = 0; i < size; i++){                   
                View view = tabHost.getTabWidget().getChildAt(i);
                TextView tabText = (TextView)view.findViewById(R.id.tabhost_head_title);
                ImageView tabimage = (ImageView)view.findViewById(R.id.tabhost_head_image);
                switch (i) {
				case 0:
					tabText.setTextColor(getResources().getColor(R.color.sh_fragment_select_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_hlsh_blue_selected);
					break;
				case 1:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_cwgl);
					break;
				case 2:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_sjlm);
					break;
				case 3:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_yxgl);
					break;
				case 4:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_glzx);
					break;
				default:
					break;
				}
			}
			break;
		case 1:
			for(int i = 0; i < size; i++){                   
                View view = tabHost.getTabWidget().getChildAt(i);
                TextView tabText = (TextView)view.findViewById(R.id.tabhost_head_title);
                ImageView tabimage = (ImageView)view.findViewById(R.id.tabhost_head_image);
                switch (i) {
				case 0:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_hlsh);
					break;
				case 1:
					tabText.setTextColor(getResources().getColor(R.color.sh_fragment_select_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_cwgl_blue_selected);
					break;
				case 2:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_sjlm);
					break;
				case 3:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_yxgl);
					break;
				case 4:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_glzx);
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			for(int i = 0; i < size; i++){                   
                View view = tabHost.getTabWidget().getChildAt(i);
                TextView tabText = (TextView)view.findViewById(R.id.tabhost_head_title);
                ImageView tabimage = (ImageView)view.findViewById(R.id.tabhost_head_image);
                switch (i) {
				case 0:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_hlsh);
					break;
				case 1:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_cwgl);
					break;
				case 2:
					tabText.setTextColor(getResources().getColor(R.color.sh_fragment_select_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_sjlm_blue_selected);
					break;
				case 3:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_yxgl);break;
				case 4:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_glzx);break;
				default:
					break;
				}
			}
			break;
		case 3:
			for(int i = 0; i < size; i++){                   
                View view = tabHost.getTabWidget().getChildAt(i);
                TextView tabText = (TextView)view.findViewById(R.id.tabhost_head_title);
                ImageView tabimage = (ImageView)view.findViewById(R.id.tabhost_head_image);
                switch (i) {
				case 0:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_hlsh);
					break;
				case 1:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_cwgl);
					break;
				case 2:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_sjlm);
					break;
				case 3:
					tabText.setTextColor(getResources().getColor(R.color.sh_fragment_select_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_yxgl_blue_selected);
					break;
				case 4:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_glzx);break;
				default:break;
				}
			}
			break;
		case 4:
			for(int i = 0; i < size; i++){                   
                View view = tabHost.getTabWidget().getChildAt(i);
                TextView tabText = (TextView)view.findViewById(R.id.tabhost_head_title);
                ImageView tabimage = (ImageView)view.findViewById(R.id.tabhost_head_image);
                switch (i) {
                case 0:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_hlsh);
					break;
				case 1:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_cwgl);
					break;
				case 2:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_sjlm);
					break;
				case 3:
					tabText.setTextColor(getResources().getColor(R.color.tabhost_txt_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_yxgl);break;
				case 4:
					tabText.setTextColor(getResources().getColor(R.color.sh_fragment_select_color));
					tabimage.setBackgroundResource(R.drawable.sh_mainfragment_glzx_blue_selected);break;
				default:break;
				}
			}
			break;
		default:
			break;
		}
		// Requests a redraw after the indicator changes.
		tabHost.invalidate();
	}
	
	/**
	 * Forwards the result to the superclass and does nothing more.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//检查更新
	private void CheckUpdate() {				
		// Fetches the app's version record, then starts the plugin check in every outcome. That
		// check eventually reaches bindDevice or a download dialog.
		AsyncTask<String, Void, String> getjosn = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... params) {
				String URL = params[0];
				// On a 404 the result becomes "-1", which the JSON parse rejects, so onPostExecute
				// only logs it.
				String json = "-1";
				try {
					HttpPost request = new HttpPost(URL);
					List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					request.setEntity(new UrlEncodedFormEntity(postValues, HTTP.UTF_8));
					HttpParams httpParam = new BasicHttpParams();
					// DefaultHttpClient keeps this same params object, so the 20000 ms values set
					// below replace these 10000 ms ones; both effective timeouts are 20 seconds.
					HttpConnectionParams.setConnectionTimeout(httpParam, 10000);// 连接时间
					HttpConnectionParams.setSoTimeout(httpParam, 10000);// 响应时间
					HttpClient httpClient = new DefaultHttpClient(httpParam);
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse response = httpClient.execute(request);
					 if(response.getStatusLine().getStatusCode() != 404) {
						InputStream inputStream = response.getEntity().getContent();
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder dombuilder = factory.newDocumentBuilder();
						Document doc = dombuilder.parse(inputStream);
						NodeList stringnode = doc.getElementsByTagName("string");
						Node node = stringnode.item(0);
						json = node.getTextContent();
					}else{
						json = "-1";
					}
				}catch (Exception e) {	
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+e.toString());		
					json = null;
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Expects the keys "version" and "URL". If either value is empty, a toast
						// is shown and nothing is stored.
						String versionCode = jsonObject.getString("version");
						String versionURL = jsonObject.getString("URL");				
						if (versionCode.equals("") || versionURL.equals("")) {
							Toast.makeText(SH_MainFragmentActivity.this, "服务版本控制出现空异常", Toast.LENGTH_SHORT).show();
						}else{
							// The version is stored as an integer and the URL as a string in
							// xmTools before UpdateManager.isUpdate runs.
							xmTools.shardTools().setVersionCode(Integer.valueOf(versionCode));
							xmTools.shardTools().setVersionUrl(versionURL);
							//检查更新
							System.out.println(xmTools.shardTools().getVersionUrl());
							UpdateManager appUtil = new UpdateManager(SH_MainFragmentActivity.this);
							appUtil.isUpdate();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
					}
				} else {
					Toast.makeText(SH_MainFragmentActivity.this, "访问异常", Toast.LENGTH_SHORT).show();
				}
				
				// Runs whatever the version check produced, including null and JSON errors. It
				// passes 0 when the plugin package is not installed and 1 when it is, and
				// CheckYLCJUpdate forwards that value to DownloadDialog.
				if(!xmTools.checkApkExist(SH_MainFragmentActivity.this, "com.chinaums.mposplugin")){
					CheckYLCJUpdate(0);
				}else{
					CheckYLCJUpdate(1);
				}
			}
		};

		getjosn.execute(new String[] {"http://service.example/AppSrv.asmx/getAppVersion" });	
	}

	//检查插件更新
	private void CheckYLCJUpdate(final int index) {				
		// Fetches the plugin's version record the same way as CheckUpdate, with both timeouts
		// effectively 20 seconds, and then decides between a download dialog and the binding
		// prompt.
		AsyncTask<String, Void, String> getjosn = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... params) {
				String URL = params[0];
				String json = "-1";
				try {
					HttpPost request = new HttpPost(URL);
					List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					request.setEntity(new UrlEncodedFormEntity(postValues, HTTP.UTF_8));
					HttpParams httpParam = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParam, 10000);// 连接时间
					HttpConnectionParams.setSoTimeout(httpParam, 10000);// 响应时间
					HttpClient httpClient = new DefaultHttpClient(httpParam);
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse response = httpClient.execute(request);
					 if(response.getStatusLine().getStatusCode() != 404) {
						InputStream inputStream = response.getEntity().getContent();
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder dombuilder = factory.newDocumentBuilder();
						Document doc = dombuilder.parse(inputStream);
						NodeList stringnode = doc.getElementsByTagName("string");
						Node node = stringnode.item(0);
						json = node.getTextContent();
					}else{
						json = "-1";
					}
				}catch (Exception e) {	
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+e.toString());		
					json = null;
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Here the key is "versionCode", not "version". It is stored as a string,
						// and the URL is stored as the plugin download address.
						String versionCode = jsonObject.getString("versionCode");
						String versionURL = jsonObject.getString("URL");				
						if (versionCode.equals("") || versionURL.equals("")) {
							Toast.makeText(SH_MainFragmentActivity.this, "服务版本控制出现空异常", Toast.LENGTH_SHORT).show();
						}else{
							xmTools.shardTools().setYlcjVersionCode(versionCode);
							xmTools.shardTools().setPluginDownloadURL(versionURL);			
							System.out.println(xmTools.checkApkExistCode(SH_MainFragmentActivity.this, "com.chinaums.mposplugin"));						
							// If the plugin is missing, the download dialog opens. If the
							// installed version code is lower than the server's, the dialog opens
							// too; for example, installed 3 against server "4". Otherwise
							// (installed 4 against "4") bindDevice runs. The binding prompt is
							// therefore reached from here only when the plugin is current.
							if(!xmTools.checkApkExist(SH_MainFragmentActivity.this, "com.chinaums.mposplugin")){
								DownloadApp downloadApp = new DownloadApp(SH_MainFragmentActivity.this);
								downloadApp.DownloadDialog(index);
							}else if(xmTools.checkApkExistCode(SH_MainFragmentActivity.this, "com.chinaums.mposplugin")<Integer.valueOf(versionCode)){
								DownloadApp downloadApp = new DownloadApp(SH_MainFragmentActivity.this);
								downloadApp.DownloadDialog(index);
							}else{
								bindDevice();
							}
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
					}
				}else {
					// A null result shows only a toast; neither a download dialog nor bindDevice
					// follows.
					Toast.makeText(SH_MainFragmentActivity.this, "访问异常", Toast.LENGTH_SHORT).show();
				}
			}
		};

		getjosn.execute(new String[] {"http://service.example/AppSrv.asmx/getINVersion" });	
	}
	
}
