/*
 * Runs the merchant app's management-center screen. It builds a titled header with a back button
 * and routes five image buttons through one shared click listener that switches on the view id.
 * Two buttons open other screens and one only shows a notice. The CSN button either confirms and
 * clears the stored device binding, or goes straight to the binding screen. The location button
 * confirms, reads the device's last known position and posts it to the server in an AsyncTask. The
 * shared progress dialog field is shown before that task starts and dismissed when its result
 * arrives. setupDevice separately sends merchant and terminal numbers to a bound payment service.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SH4_GLZX_Main extends HLYActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(SH4_GLZX_Main.this);
		// Window features must be requested before setContentView, or Android throws when the
		// content is already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sh4_glzx_main);
		//设置页头
		initBar();
		// Both init calls come after setContentView because findViewById only finds views once the
		// layout is inflated.
		initView();
	}

	/**
	 * 定义响应按钮实例
	 */
	private View.OnClickListener btnOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids without a matching case fall through the switch and do nothing.
			switch (v.getId()) {
			//商户管理模块（暂未开放）
			case R.id.glzx_main_shanghu_imgbtn:{
				Toast.makeText(SH4_GLZX_Main.this, "商户管理功能暂无开放", Toast.LENGTH_SHORT).show();
				break;
			}
				
			//跳转至员工管理模块
			case R.id.glzx_main_users_imgbtn:{
				Intent intent = new Intent(SH4_GLZX_Main.this, SH4_GLZX2_UserCenter.class);
				startActivity(intent);
				break;
			}
			
			case R.id.glzx_main_posBinding_imgbtn:{
				
				// A non-null cashier in the shared tool object counts as bound; null means no CSN
				// has been bound yet.
				if(xmTools.shardTools().getCashier()!=null)
				{
					//弹出询问框，是否解绑CSN
					AlertDialog.Builder builder = new AlertDialog.Builder(SH4_GLZX_Main.this);
			        builder.setTitle("CSN解绑");
			        builder.setMessage("确定将CSN与本机解绑吗？");
			        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	try{
			            		// Storing null through the editor removes each key, so the CSN,
			            		// user, org and trade name entries are all cleared in one commit.
			            		SharedPreferences preferences = getSharedPreferences("xmHengLian_Life",MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("CSN", null);
								editor.putString("locaUserId", null);
								editor.putString("locaOrgId", null);
								editor.putString("locaUserName", null);
								editor.putString("tradeName", null);
								editor.commit();
								
								//清空xmTools.shardTools()中的cashier
								xmTools.shardTools().setCashier(null);
								Toast.makeText(SH4_GLZX_Main.this, "解绑成功,请重新绑定CSN", Toast.LENGTH_LONG).show();
								// This screen is not finished, so returning from the binding
								// screen lands back here.
								Intent intent = new Intent(SH4_GLZX_Main.this, SH_BondedDeviceCSN.class);
								startActivity(intent);
			            	}catch(Exception e){
			            		
			            	}
			            	
			            }
			        });
			        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            }
			        });
			        Dialog noticeDialog = builder.create();
			        noticeDialog.show();
				}else{
					Toast.makeText(SH4_GLZX_Main.this, "还没有进行绑定，将自动跳转到绑定界面", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(SH4_GLZX_Main.this, SH_BondedDeviceCSN.class);
					startActivity(intent);
				}
				break;
			}
			//点击跳转至关于
			case R.id.glzx_main_about_imgbtn:{
				Intent intent = new Intent(SH4_GLZX_Main.this, SH4_GLZX4_about.class);
				startActivity(intent);
				break;
			}
			//定位
			case R.id.glzx_main_location_imgbtn:{
				//弹出对话框，确认后进行位置定位并上传
				 AlertDialog.Builder builder = new AlertDialog.Builder(SH4_GLZX_Main.this);
			        builder.setTitle("位置定位");
			        builder.setMessage("确认定位商户位置信息吗？");
			        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
							// Location lookup and upload start only after the user confirms;
							// cancel just closes the dialog.
							location();
			            }
			        });
			        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            }
			        });
			        Dialog noticeDialog = builder.create();
			        noticeDialog.show();
				break;
			}
					
			}
		}
	};
	
	/**
	 * 获取控件
	 */
	private void initView(){
		ImageButton cszb_shanghu = (ImageButton)findViewById(R.id.glzx_main_shanghu_imgbtn);
		ImageButton cszb_users = (ImageButton)findViewById(R.id.glzx_main_users_imgbtn);
		ImageButton about = (ImageButton)findViewById(R.id.glzx_main_about_imgbtn);
		ImageButton location = (ImageButton)findViewById(R.id.glzx_main_location_imgbtn);
		//绑定银联机CSN码
		ImageButton posBinding = (ImageButton)findViewById(R.id.glzx_main_posBinding_imgbtn);
		cszb_shanghu.setOnClickListener(btnOnclickListener);
		cszb_users.setOnClickListener(btnOnclickListener);
		about.setOnClickListener(btnOnclickListener);
		location.setOnClickListener(btnOnclickListener);
		posBinding.setOnClickListener(btnOnclickListener);
	}
	
	/**
	 * 初始化页头
	 */
	private void initBar() {
		RelativeLayout topBar = (RelativeLayout)findViewById(R.id.glzx_MainTopBar);
		TextView tv_top = (TextView)topBar.findViewById(R.id.top_title);
		tv_top.setText("管理中心");
		Button topButton = (Button)findViewById(R.id.btn_back);
		topButton.setVisibility(View.VISIBLE);
		Button topBack = (Button)topBar.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SH4_GLZX_Main.this.finish();
			}
		});
	}
	/**
	 * Shared between RegisterLocation, which shows it, and the task's onPostExecute, which
	 * dismisses it.
	 */
	private ProgressDialog pd = null;
	/**
	 * 设置设备
	 */
	public void setupDevice() {
		// The Bundle keys billsMID, billsTID and isProd are the names the payment service reads,
		// so they must stay as written.
		Bundle arg = new Bundle();
		arg.putString("billsMID", xmTools.shardTools().merchant_id);// 商户号
		arg.putString("billsTID", xmTools.shardTools().terminal_id);// 终端号
		// 是否生产环境
		 arg.putBoolean("isProd", xmTools.shardTools().isProd);
		try {
			// When the service is not bound yet, this call only starts binding and the device is
			// not configured; a later call, once the service reference is set, reaches setDevice.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(
						getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.setDevice(arg,
						new SetupDeviceResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	class SetupDeviceResultListener extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result)
				throws RemoteException {
			// The service reports its result on a binder thread, so the Toast is posted to the UI
			// thread.
			SH4_GLZX_Main.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 添加打印日志。打印日志有助于接口接入问题的查找。
					String receive = Common.printBundle(result);
					System.out.println(receive);

					// Both outcomes show resultInfo as it arrives; resultStatus only selects the
					// branch.
					String resultStatus = result.getString("resultStatus");
					String resultInfo = result.getString("resultInfo");
					if ("success".equals(resultStatus)) {
						Toast.makeText(SH4_GLZX_Main.this, resultInfo,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(SH4_GLZX_Main.this, resultInfo,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * 位置定位信息
	 */
	private void location(){
		LocationManager locationManager;    
        String serviceName = Context.LOCATION_SERVICE;    
        locationManager = (LocationManager) getSystemService(serviceName);    
  
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getAllProviders();
        for(String s : providers)
        {
        	Log.i("8023","可用位置服务："+s);
        }
        
        // Asks for a low-power provider with no cost, altitude or bearing, so getBestProvider can
        // pick any enabled one that meets these limits.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        
        int minAccuracy =2;       // 精度要求，覆盖上面的设置
        criteria.setAccuracy(minAccuracy);

        // With enabledOnly set to true, a disabled GPS or network provider is skipped, and null
        // comes back when none is enabled, which leads to the else-branch toast.
        String provider = locationManager.getBestProvider(criteria, true);  
        Log.i("8023", "------位置服务："+provider);
        
        try{

        if (provider!=null) {    
            // The last known fix can be null when the provider has never reported one; getLatitude
            // then throws, and the catch below shows the "no position" toast.
            Location location = locationManager.getLastKnownLocation(provider); 
            Log.i("8023", "-------"+location);
            double latitude = location.getLatitude(); //纬度

            double longitude = location.getLongitude(); //经度

            Toast.makeText(SH4_GLZX_Main.this, "定位成功", Toast.LENGTH_LONG).show();
            // Coordinates are passed as decimal strings, for example 24.48 and 118.08, and become
            // the form values of the upload.
            RegisterLocation(String.valueOf(latitude),String.valueOf(longitude));
        }else{
        	Toast.makeText(SH4_GLZX_Main.this, "1.请检查网络连接 \n2.请打开我的位置", Toast.LENGTH_SHORT).show();
        }
        
        }catch(Exception e){
        	Toast.makeText(SH4_GLZX_Main.this, "没有获取到位置，请检查是否开启网络或者为打开GPS", Toast.LENGTH_SHORT).show();
        }
                
	}
	
	/**
	 * 
	 * 异步上传定位信息至主服务器
	 * 
	 */
	private void RegisterLocation(String lttd,String lgtd) {
		// The progress dialog is modal and stays up until onPostExecute runs, on success or
		// failure.
		pd = ProgressDialog.show(this, "提示", "正在上传位置信息！");
		// 把定位信息上传至主服务器中
		final AsyncTask<String, Void, String> checkUpdateTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				// The argument order is URL, org id, latitude, longitude, matching the execute
				// call at the end of RegisterLocation.
				String postUrl = arg0[0];
				String OrgId = arg0[1];
				String xlttd =arg0[2];
				String xlgtd =arg0[3];
				//定义Json数据方便解析
				String jsonString;
				try {
					// 用Post请求webservice网页
					HttpPost request = new HttpPost(postUrl);
					//与webService请求时传递参数名称一致！！！
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("orgId", OrgId));
					// Latitude is sent as xPoint and longitude as yPoint; the server reads these
					// form names.
					params.add(new BasicNameValuePair("xPoint", xlttd));
					params.add(new BasicNameValuePair("yPoint", xlgtd));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					// 客户端http
					HttpClient httpClient = new DefaultHttpClient();
					// 设置超时 连接与接收
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);
					// 连接访问
					HttpResponse httpResponse = httpClient.execute(request);
					// Any status except 404 is parsed as the web service's XML reply; a 404 yields
					// the marker "-1".
					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
						// 解析XML获得数据
						DocumentBuilder builder = DocumentBuilderFactory.newInstance()
								.newDocumentBuilder();
						// 不加载外部实体
						builder.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						org.w3c.dom.Document doc = builder
								.parse(httpResponse.getEntity().getContent());
						// The JSON payload is the text of the first string element; if the reply
						// has none, item(0) is null and the exception path returns null.
						Node nl = doc.getElementsByTagName("string").item(0);
						jsonString = nl.getTextContent();
					} else {
						// "-1" is not a JSON object, so onPostExecute's parse throws
						// JSONException, which is only logged and shows no toast.
						jsonString = "-1";
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
					jsonString = null;
				}

				return jsonString;
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed first so the dialog closes on every outcome, including a null result.
				pd.dismiss();
				if (result != null) {
					try {
						// 得到获取到的json数据
						JSONObject contact = new JSONObject(result);
						// ResultCode "1" marks success; any other code shows the failure toast
						// with the server's msgbox text appended.
						String ResultCode = contact.getString("ResultCode");   //1为成功
						String msgbox = contact.getString("msgbox");
						if(ResultCode.equals("1")){
							Toast.makeText(SH4_GLZX_Main.this, "上传成功"+msgbox, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(SH4_GLZX_Main.this, "上传失败"+msgbox, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
					}
				} else {
					Toast.makeText(SH4_GLZX_Main.this, "访问异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The URL is built from the shared HostIP plus the AppSrv.asmx/RegisterLocation path, and
		// the org id comes from the current user.
		checkUpdateTask.execute("http://" + xmTools.shardTools().HostIP  + "/"  + "AppSrv.asmx/RegisterLocation",xmTools.shardTools().getUser().getOrgId(),lttd,lgtd);
	}
}
