/*
 * Shows a map screen. onCreate sets up a Baidu map with continuous device-location tracking, then
 * starts MyListAsyncTask. The task posts the user's organization id to the server and takes the
 * JSON text held in the XML string element of the reply. When that JSON has code 1, the task
 * replaces myArrayList and calls drawOverlay to add markers. Tapping a marker opens an info window
 * just above it, and a later zoom change closes it. The location client, map view and task are
 * released in onDestroy.
 */
package com.melnoro.henglianshenghuo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.OthersPopularizeList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * 此module : Activity : 商家联盟地图
 */
public class SH5_SJLM_ShangJiaLianMengMap extends HLYActivity {

	
	private BaiduMap baiduMap;
	private MapView mapView;
	private LocationClient mLocClient;
	private LatLng mylaLatLng;
	private ArrayList<OthersPopularizeList> myArrayList;
	
	private boolean flag;
	private MyListAsyncTask myListAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The Baidu SDK is initialized with the application context before setContentView inflates
		// the layout holding the MapView, which needs the SDK ready.
		SDKInitializer.initialize(getApplicationContext());  
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);

		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.sh5_sjlm_shangjialianmengmap);

		initBar();
		initView();
		setData();
		getData();
		// Markers are added only in onPostExecute, which runs on the UI thread after onCreate
		// returns, so these listeners are registered before any marker exists.
		setListener();
	}

	@SuppressLint("ResourceAsColor")
	private void initBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		TextView topBarTextView = (TextView) topBar.findViewById(R.id.top_title);
		topBarTextView.setText("地图");
		((Button) findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		Button topBack = (Button) topBar.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		
		// 初始化地图
		mapView = (MapView) findViewById(R.id.map);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				Log.i("BDLocationListener", "正在定位");
				// Fixes arrive repeatedly, once per scan span, so each one updates the location
				// dot and mylaLatLng. The flag lets only the first fix move the camera, so later
				// user pans are not undone.
				if (location != null && mapView != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius()).direction(100)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					
					baiduMap.setMyLocationData(locData);
					Log.i("BDLocationListener",
							"lat:" + location.getLatitude() + "  lon:"
									+ location.getLongitude());
					mylaLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					baiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
							LocationMode.NORMAL, true, null));

					// 仅在第一次定位时把地图移到当前位置
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(mylaLatLng);
					if(!flag){
						baiduMap.animateMapStatus(u);
						flag = true;
					}

				}

			}
		});
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setPriority(2);

		// bd09ll gives coordinates in the Baidu system the map draws in, so fixes are used without
		// conversion. The scan span requests a new fix every 1000 ms.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start(); // 开启定位
		// start() begins periodic updates, and requestLocation asks for a fix right away instead
		// of waiting for the first interval.
		mLocClient.requestLocation(); // 发起定位

	}

	private void setData() {
		// Clears the one-time camera flag and gives myArrayList an empty list until the task's
		// reply replaces it.
		flag = false;
		myArrayList = new ArrayList<OthersPopularizeList>();
	}

	

	@SuppressLint("InflateParams")
	private void getData() {
		myListAsyncTask = new MyListAsyncTask();
		// Arguments are positional: the endpoint URL first and the organization id second,
		// matching arg0[0] and arg0[1] in doInBackground.
		myListAsyncTask.execute("http://" + xmTools.shardTools().SERVERADDRESS
				+ "/appsrv.asmx/othersPopularizeList_Get", xmTools
				.shardTools().getUser().getOrgId());
	}
	
	
	// 实现地图上的打点
	private void drawOverlay() {
		// Only the row count is used, not row content. The position is picked by index: row 0 gets
		// the first point, row 1 a point further east, and each later row the same third point.
		// For example, 4 rows give markers at points 1, 2, 3, 3.
		int arrayCount = myArrayList.size();
		for (int i = 0; i < arrayCount; i++) {
			LatLng latLng = null;
			if(i==0){
				latLng = new LatLng(31.820244, 117.243175);
			}else if(i==1){
				latLng = new LatLng(31.820244, 117.253175);
			}else{
				latLng = new LatLng(31.810244, 117.243175);
			}
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.map_mark);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(
					bitmap);
			mapView.getMap().addOverlay(option);
			// Zoom is set to level 17 on each pass. With an empty list the loop never runs and the
			// zoom is left unchanged.
			mapView.getMap().setMapStatus(
					MapStatusUpdateFactory.zoomTo(17.0f));
		}
	}

	// 对map控件进行监听
	private void setListener() {
		// 给地图添加Marker（标记）的点击监听
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@SuppressLint({ "InflateParams" })
			@Override
			public boolean onMarkerClick(Marker arg0) {
				View infoWindowLayout = LayoutInflater.from(
						SH5_SJLM_ShangJiaLianMengMap.this).inflate(
						R.layout.sh5_sjml_shangjialianmengmap_infowindow_item,
						null);
				
				LatLng ll = arg0.getPosition();
				// The marker position is converted to screen pixels, moved 47 pixels up (screen y
				// grows downward) and converted back. This anchors the info window above the
				// marker icon rather than over it.
				Point p = baiduMap.getProjection().toScreenLocation(ll);
				p.y -= 47;
				LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
				
				// The layout is shown as inflated; no row data is filled into it.
				InfoWindow mInfoWindow = new InfoWindow(infoWindowLayout, llInfo,null);
				baiduMap.showInfoWindow(mInfoWindow);
				return false;
			}
		});
		// 添加地图状态监听改变
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			// z keeps the zoom captured when a map change starts. Comparing it at the finish means
			// plain pans keep the window open and only zoom changes close it.
			float z = 0;
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				z=arg0.zoom;
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// 缩放级别变化时隐藏信息窗
				if(arg0.zoom!=z){
					baiduMap.hideInfoWindow();
				}
				
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		
		});
	}

	@Override
	protected void onDestroy() {
		// The task may still be running. cancel(true) keeps onPostExecute from running, and an
		// open progress dialog is dismissed so it does not outlive the activity.
		if (myListAsyncTask != null) {
			myListAsyncTask.cancel(true);
			if (myListAsyncTask.pd != null && myListAsyncTask.pd.isShowing()) {
				myListAsyncTask.pd.dismiss();
			}
		}
		// Location updates stop before the map view is destroyed, so no later callback writes into
		// a destroyed map.
		mLocClient.stop();
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs the activity's pause and resume forwarded to it.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	// 通过异步获取数据
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;
		
		// 在后台线程执行网络请求
		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String ordid = arg0[1];
			// Result codes: "-2" for a refused connection (and the starting value), "-1" for HTTP
			// 404, null for any other exception, otherwise the text of the first string element.
			String result = "-2";
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));

				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// 设置连接超时和 Socket 超时 
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Entity references in the server's XML are not expanded while parsing.
					factory.setExpandEntityReferences(false);
					// 解析xml文件
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(httpResponse.getEntity().getContent());
					// 取出所有 string 节点
					NodeList root = document.getElementsByTagName("string");
					// If the reply has no string element, item(0) returns null, getTextContent
					// throws, and the general catch sets the result to null.
					Node node_str = root.item(0);
					result = node_str.getTextContent();

				} else {
					result = "-1";
				}

			} catch (HttpHostConnectException e) {
				result = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				result = null;
			}
			return result;
		}

		// 当doInBackground(Params...)方法执行完后，系统会自动调用此方法，并将doInBackground(Params...)方法返回的值传入此方法
		@Override
		protected void onPostExecute(String result) {
			// pd was created in onPreExecute, so it is non-null here.
			pd.dismiss();
			if (result != null) {
				// "-1" has no branch of its own: new JSONObject("-1") throws JSONException, so a
				// 404 shows the data-error toast.
				if (result.equals("-2")) {
					Toast.makeText(SH5_SJLM_ShangJiaLianMengMap.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();

				} else {
					try {
						JSONObject js = new JSONObject(result);
						// Expected shape: code "1" plus a Table value that is read as a string and
						// parsed again. Its rows array is then deserialized by Gson into the list.
						if ("1".equals(js.getString("code"))) {
							Type listType = new TypeToken<ArrayList<OthersPopularizeList>>() {}.getType();
							Gson gson = new Gson();
							JSONObject json=new JSONObject(js.getString("Table")); 
							myArrayList = gson.fromJson(json.getString("rows"),listType);
							drawOverlay();
						} else {
							// For any code other than "1", the server's own message field is
							// shown.
							Toast.makeText(SH5_SJLM_ShangJiaLianMengMap.this,js.getString("message"),Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH5_SJLM_ShangJiaLianMengMap.this,
								"网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH5_SJLM_ShangJiaLianMengMap.this,
						"访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		// 在execute(Params...)被调用后立即执行
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH5_SJLM_ShangJiaLianMengMap.this, "加载","数据加载中");
			super.onPreExecute();
		}

	}
	
}
