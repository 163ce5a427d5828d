/*
 * Runs the merchant home screen: it builds the title bar and user labels, binds the payment plugin
 * service, and routes seven feature buttons to other screens behind login, role or
 * terminal-binding checks. onCreate sets up views in a fixed order and then either checks for an
 * app update or offers to download the plugin. CheckUpdate fetches a version record on a
 * background thread and stores the version number and URL in the shared xmTools instance.
 * checkTitle reads the current user and bound cashier from that same shared instance, and runs
 * again on every restart so that a login or logout made elsewhere shows up here.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.UserInfo;
import com.melnoro.itools.DownloadApp;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH_Main extends HLYActivity {
    /**
     * The view fields stay null until initBar and initView assign them, so any code that touches
     * them must run after those two calls.
     */
    TextView topTitle;
	TextView login_tv;
	TextView logout_tv;
	TextView orgname_tv;
	TextView username_tv;
	TextView rolename_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or Android throws, so this
		// order has to stay.
		super.onCreate(savedInstanceState);

        ExitApp.getInstance().addActivity(this);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);//去除程序顶部标题栏
		setContentView(R.layout.sh_main2);
	
		// initBar must run before initView, because initView calls checkTitle, which writes to
		// topTitle.
		initBar();
		initView();
		// This needs logout_tv and login_tv, which initView has just assigned.
		setOnClickListener();
		
		xmTools.shardTools().insertMer_register(this);
		// This binding is released in onDestroy; the pair keeps the plugin connection tied to this
		// activity's life.
		ServiceManager.getInstance().bindMpospService(getApplicationContext());
		
		//判断程序中是否存在报单通讯控制装置
		if(xmTools.checkApkExist(this, "com.chinaums.mposplugin"))
			CheckUpdate();//检查更新
		else
			new DownloadApp(this).DownloadDialog(0);
		
		//打开或关闭模拟
		if(!xmTools.shardTools().isProd)
            new AlertDialog.Builder(this)  
            .setTitle("提示")  
            .setMessage("这个是测试环境")  
            .setNegativeButton("关闭", null).show();  

	}	
	
	@Override 
	protected void onRestart(){
		super.onRestart();

		// Refreshes the labels when returning from screens such as login, where the user or the
		// bound cashier may have changed.
		this.checkTitle();//检查登录情况
		System.out.println("商户主页 重新启动");
	
		// When the restart flag is set and the service is still missing, only the relaunch dialog
		// appears. When the flag is set and the service is present, nothing further happens and no
		// update check runs.
		if(xmTools.shardTools().isRestart()){
			if(ServiceManager.getInstance().mUmsMposService == null){
				new AlertDialog.Builder(this)
				.setTitle("插件使用提醒")
				.setMessage("插件需要重新启动才能正常运行")
				.setCancelable(false)
				.setPositiveButton("重启", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Relaunches the app through its own launch intent; CLEAR_TOP removes
						// activities above an existing instance of the target.
						Intent intent = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				})
				.create()
				.show();
			}
		} else {
			CheckUpdate();//检查更新
		}
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceManager.getInstance().unbindMposService(getApplicationContext());
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	//判断是否按下回退键
    	System.out.println("返回");
    	// Clearing the restart flag here changes which branch onRestart takes on the next return.
    	if(keyCode == KeyEvent.KEYCODE_HOME){
    		xmTools.shardTools().setRestart(false);
    	}
    	if(keyCode == KeyEvent.KEYCODE_BACK){
            // The event is still passed to super afterwards, so the default back handling also
            // runs after ExitApp.exit.
            ExitApp.getInstance().exit(this);
    	}
    	return super.onKeyDown(keyCode, event);
	}
    
    //*************************************************************************
	//检查更新
    //*************************************************************************	
    private void CheckUpdate(){	
 		// doInBackground runs off the UI thread and returns a string or null; onPostExecute then
 		// handles that value on the UI thread.
 		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){

 			@Override
 			protected String doInBackground(String... arg0) {	
 				DocumentBuilderFactory dbf=null;
 				DocumentBuilder db=null;
 				Document doc=null;
 				Node foo=null;

 				// The URL is the single argument given to execute at the end of CheckUpdate.
 				String Url= arg0[0];
 				String result = null;
 				int Status = 0;
 	            try {    
 	                HttpPost request = new HttpPost(Url);	                
 	                // The list is empty, so the POST carries an empty form body.
 	                List<NameValuePair> params = new ArrayList<NameValuePair>();	                
 	                request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));	                
 	                //如果连接不上会报 org.apache.http.conn.HttpHostConnectException
 	                //如果连接超时会报 java.net.SocketTimeoutException
 	                HttpParams httpParameters = new BasicHttpParams();
 	               HttpConnectionParams.setConnectionTimeout(httpParameters, 10*1000); //Timeout Limit
 	              HttpConnectionParams.setSoTimeout(httpParameters, 10*1000);
 	                HttpClient httpClient = new DefaultHttpClient(httpParameters);
 	                // These client-level values replace the 10-second ones set just above, so 20
 	                // seconds applies to both connecting and reading.
 	                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20*1000);
 	                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20*1000);
 	                HttpResponse httpResponse = httpClient.execute(request);	                
 	                Status = httpResponse.getStatusLine().getStatusCode();               
 	                // Only 404 is treated as a failure here; any other status, such as 500, still
 	                // goes on to be parsed as XML.
 	                if(Status != 404){
 	                	dbf=DocumentBuilderFactory.newInstance();
 	                	//禁止DOCTYPE声明，防止外部实体注入
 	                	try {
 	                		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
 	                	} catch (ParserConfigurationException ignored) {
 	                	}
 	                    db=dbf.newDocumentBuilder();
 	                    doc=db.parse(httpResponse.getEntity().getContent());
 	                    // Takes the text of the first string element. If that element is absent,
 	                    // item(0) is null, the next line throws, and the catch below returns null.
 	                    foo=doc.getElementsByTagName("string").item(0);
 	                    result = foo.getTextContent();
 	                } else {
 	                	// The text "-1" is not a JSON object, so onPostExecute fails to parse it
 	                	// and only logs the error; no toast appears.
 	                	result ="-1";
 	                }
 	            } catch (Exception e) {
 	                Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
 	                result = null;
 	            }
 				return result;
 			}
 			
 			protected void onPostExecute(String result) { 	
 				// A null result means a network or parse failure in doInBackground.
 				if(result != null){
	 				try { 
	 					JSONObject jsonobject = new JSONObject(result);
	 					// getString also accepts numbers and turns them into text. For example,
	 					// {"version":12,...} gives "12".
	 					String version = jsonobject.getString("version"); 
	 					String URL = jsonobject.getString("URL");		 								
	 					if(version.equals("") || URL.equals("")){
	 						String Status = "服务版本控制出现空异常";
	 						Toast.makeText(SH_Main.this, Status, Toast.LENGTH_SHORT).show();
	 					} else {	 
	 						// The version text must be a plain decimal integer; for example, "12"
	 						// is stored as version code 12.
	 						xmTools.shardTools().setVersionCode(Integer.valueOf(version));//设置版本号
	 						xmTools.shardTools().setVersionUrl(URL);
	 						System.out.println(xmTools.shardTools().getVersionUrl());
 						}
 						
 					} catch (JSONException e) {
 						 Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
					}
 				} else {
					String Status = "访问异常";	
					Toast.makeText(SH_Main.this, Status, Toast.LENGTH_SHORT).show();
 				}
 			}        
        };       
        // The host and path are joined into a single address that is passed to doInBackground as
        // its only argument.
        asyncTask.execute("http://" + "vip.merchant-service.example" + "/AppSrv.asmx/getAppVersion");
     }	
 
	private void initBar() {
		
	        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.MainTopBar);
	        topTitle = (TextView)topBar.findViewById(R.id.top_title);
	        // This default stays until checkTitle replaces it with the bound cashier's trade name.
	        topTitle.setText("收款商户:未绑定");

        Button topBack = (Button) topBar.findViewById(R.id.btn_back);
        topBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SH_Main.this.finish();
			}
		});
	      
	}	
	
	/**
	 * With no user, the labels are cleared and only the login link is shown; with a user, the
	 * logout link and the org, user and role names are shown instead. The title always reflects
	 * the current cashier binding.
	 */
	private void checkTitle(){
		//判断当前是否身份
		if(xmTools.shardTools().getUser() == null){
			logout_tv.setVisibility(View.GONE);

			orgname_tv.setText("");
			username_tv.setText("");
			rolename_tv.setText("");
			login_tv.setVisibility(View.VISIBLE);
		} else {
			logout_tv.setVisibility(View.VISIBLE);
			
			orgname_tv.setText(xmTools.shardTools().getUser().getOrgName());
			username_tv.setText(xmTools.shardTools().getUser().getUserName());
			rolename_tv.setText(xmTools.shardTools().getUser().getRoleName());
			login_tv.setVisibility(View.GONE);
		}
		
		//判断当前绑定的商户
		if(xmTools.shardTools().getCashier() != null){
			topTitle.setText("收款商户:" + xmTools.shardTools().getCashier().getTradeName());
		} else {
			topTitle.setText("收款商户:未绑定");
		}
	}
	
	private void initView() {
		
		// Once these are assigned, checkTitle can safely set text and visibility on them.
		logout_tv = (TextView) findViewById(R.id.main_logout_tv);
		login_tv = (TextView) findViewById(R.id.main_login_tv);
		orgname_tv = (TextView) findViewById(R.id.main_orgname_tv);
		username_tv = (TextView) findViewById(R.id.main_username_tv);
		rolename_tv = (TextView) findViewById(R.id.main_rolename_tv);

		//判断当前是否身份
		this.checkTitle();
	}
	
	/**
	 * All seven feature buttons share btnOnClickListener, which dispatches by view id.
	 */
	private void setOnClickListener(){
		findViewById(R.id.main_shsk_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.main_jrjy_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.main_yxgl_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.main_sjlm_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.main_cwgl_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.main_glzx_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.main_kfrx_btn).setOnClickListener(btnOnClickListener);
		
		logout_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				
				//存储当前状态
				SharedPreferences settings = getSharedPreferences("xmHengLian_Life", Context.MODE_PRIVATE);
				// The stored login state and profile fields are cleared. commit writes to disk at
				// once, before the in-memory user is cleared below.
				SharedPreferences.Editor editor = settings.edit();
			
				//保存最终结果
				editor.putBoolean("isLogin", false);
				editor.putString("phone", ""); 
				editor.putString("password", ""); 
				editor.putString("userId", null); 
				editor.putString("userName", null); 
				editor.putString("roleId", null); 
				editor.putString("roleName", null); 
				editor.putString("orgId", null); 
				editor.putString("orgType", null); 
				editor.putString("orgName", null);
				editor.putString("ResultCode", null); 
				editor.putString("msgbox", null); 	
								
				editor.commit();	
				
				// Clearing the shared user is what makes the checkTitle call below show the
				// logged-out state.
				xmTools.shardTools().setUser(null);
				//提示退出成功
				Toast.makeText(SH_Main.this, "退出成功", Toast.LENGTH_SHORT).show();
				//重新设置Title
				checkTitle();
			}

		});
		login_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//登录界面
				Intent intent = new Intent(SH_Main.this, SH_Login.class);	
				startActivity(intent);
			}
		});		
	}
		
	//检测是否绑定CSNCashier
	private void checkBondedDevicesCSN(){ 
		// Sends the user to the binding screen only when no cashier is bound; otherwise it does
		// nothing.
		if(xmTools.shardTools().getCashier() == null){
  		  Toast.makeText(this, "请绑定易POS机器CSN码，才能继续使用", Toast.LENGTH_SHORT).show();
		  Intent intent = new Intent(this, SH_BondedDeviceCSN.class);
		  startActivity(intent);
		}

	}
	//=========================================================================
    //	生活联盟请打开 SH5_SJLM_ShangJiaLianMeng.java
	//=========================================================================
	private void sjlmbtn(){
		
		//需要检测用户身份信息
		UserInfo user = xmTools.shardTools().getUser();
		// Without a user this opens the login screen instead of the feature.
		if(user == null){//没有登录，现在开始登录
			Toast.makeText(this, "此功能需要登录后才能使用", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SH_Main.this, SH_Login.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SH5_SJLM_ShangJiaLianMeng.class);
			startActivity(intent);
		}
		
		
	}
	
	//=========================================================================
    //	收款请打开 SH1_SHSK_InputMoney.java
	//=========================================================================	
	private void shskbtn(){
		
		UserInfo user = xmTools.shardTools().getUser();
		// Payment is gated only on a bound cashier, not on login.
		if(xmTools.shardTools().getCashier() == null){
		  Toast.makeText(this, "请绑定易POS机器CSN码，才能继续使用", Toast.LENGTH_SHORT).show();			
	 	  //跳转绑定设备界面
		  Intent intent = new Intent(this, SH_BondedDeviceCSN.class);
		  startActivity(intent);
		} else {
			Intent intent = new Intent(this, SH1_SHSK_InputMoney.class);
			startActivity(intent);
		}
	}
	
	//=========================================================================
    //	交易明细请打开SH_TodayTransaction.java
    // 	SH_TransactionSearching  SH_TransactionDetail
	//=========================================================================		
	private void jrjybtn(){
		
		UserInfo user = xmTools.shardTools().getUser();
		// Transaction details use the same cashier-binding gate as payment.
		if(xmTools.shardTools().getCashier() == null){
		  Toast.makeText(this, "请绑定易POS机器CSN码，才能继续使用", Toast.LENGTH_SHORT).show();			
	 	  //跳转绑定设备界面
		  Intent intent = new Intent(this, SH_BondedDeviceCSN.class);
		  startActivity(intent);
		} else {
			Intent intent = new Intent(this, SH_TodayTransaction.class);	
			startActivity(intent);
		}
	}
	
	//=========================================================================
    //	营销管理请打开SH2_YXGL_Main.java
	//=========================================================================	
	private void yxglbtn(){
		
		UserInfo user = xmTools.shardTools().getUser();
		// A user without a login is sent to the login screen.
		if(user == null){//没有登录，现在开始登录
			Toast.makeText(this, "此功能需要登录后才能使用", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SH_Main.this, SH_Login.class);
			startActivity(intent);
		} else {//根据不同身份，开启不同界面功能 

			// The checks run in order, and any match opens the marketing screen. The final else
			// only refuses roles that are outside every listed case; for example, a finance role
			// outside the main store gets the refusal toast.
			if(user.isBossAndCashier()){
				Intent intent = new Intent(this, SH2_YXGL_Main.class);
				startActivity(intent);			
			} else if(user.isMainStore()){//是否是总部
				Intent intent = new Intent(this, SH2_YXGL_Main.class);
				startActivity(intent);
			}else if(user.getRoleName().equals("营销")){//是否是营销
				Intent intent = new Intent(this, SH2_YXGL_Main.class);
				startActivity(intent);
			}else if(user.getRoleName().equals("收银员")){//是否是收银员
				Intent intent = new Intent(this, SH2_YXGL_Main.class);
				startActivity(intent);
			}else if(user.getRoleName().equals("店长")){//是否是店长
				Intent intent = new Intent(this, SH2_YXGL_Main.class);
				startActivity(intent);
			} else {//权限受限
				Toast.makeText(this, user.getRoleName()+"权限控制，功能无法启用", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	//拨打客服热线
	private void kfrxbtn() 
	{
		Intent intent=new Intent();
		// ACTION_CALL dials at once without showing the dialer, and Android requires the
		// CALL_PHONE permission for it.
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:4001234567"));
		startActivity(intent);
	}

	//=========================================================================
    //	财务管理请打开SH3_CWGL_Main.java
	//=========================================================================	
	private void cwglbtn(){
		
		UserInfo user = xmTools.shardTools().getUser();
		if(user == null){
			Toast.makeText(this, "此功能需要登录后才能使用", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SH_Main.this, SH_Login.class);
			startActivity(intent);
		} else {
			// A boss-and-cashier user always gets in. Main-store users get in only as finance or
			// boss, marketing and cashier roles are refused, and any other role, for example store
			// manager, gets in.
			if(user.isBossAndCashier()){
				Intent intent = new Intent(SH_Main.this, SH3_CWGL_Main.class);
				startActivity(intent);			
			} else if(user.isMainStore()){//是否是总部
				if(user.getRoleName().equals("财务") || user.getRoleName().equals("老板")){
					Intent intent = new Intent(SH_Main.this, SH3_CWGL_Main.class);
					startActivity(intent);	
				} else {
					Toast.makeText(this, "权限不够，此功能无法启用", Toast.LENGTH_SHORT).show();
				}
			}else if(user.getRoleName().equals("营销") || user.getRoleName().equals("收银员")){//营销或收银员没有权限
				Toast.makeText(this, "权限不够，此功能无法启用", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, SH3_CWGL_Main.class);	
				startActivity(intent);				
			}
			      
		}
	}
	
	
	//=========================================================================
    //	管理中心请打开SH4_GLZX_Main.java
	//=========================================================================	
	private void glzxbtn(){
		UserInfo user = xmTools.shardTools().getUser();
		// Any logged-in user reaches the management centre; both user branches open the same
		// screen.
		if(user == null){
			Toast.makeText(this, "此功能需要登录后才能使用", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SH_Main.this, SH_Login.class);
			startActivity(intent);
		} else if(user.isBossAndCashier()){
			Intent intent = new Intent(SH_Main.this, SH4_GLZX_Main.class);
			startActivity(intent);
			} else {
				Intent intent = new Intent(this, SH4_GLZX_Main.class);
				startActivity(intent);			
		}
	}	

	//=========================================================================
    //	按钮点击，进入相应方法
	//=========================================================================
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		// This field is set when the activity is constructed, before onCreate, so it already
		// exists when setOnClickListener attaches it. Ids that are not listed fall to the default
		// case and do nothing.
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.main_shsk_btn: //收款
				shskbtn();
				break;
			case R.id.main_glzx_btn: //管理中心
				glzxbtn();
				break;	
			case R.id.main_jrjy_btn: //交易明细
				jrjybtn();
				break;
			case R.id.main_cwgl_btn: //财务管理
				cwglbtn();
				break;
			case R.id.main_yxgl_btn: //营销管理
				yxglbtn();
				break;	
			case R.id.main_kfrx_btn: //客服热线
				kfrxbtn();
				break;
			case R.id.main_sjlm_btn: //生活联盟
				sjlmbtn();
				break;
		
			default:
				break;
			}
		}
	};
}
