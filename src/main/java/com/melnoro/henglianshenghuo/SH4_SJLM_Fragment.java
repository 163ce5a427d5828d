/*
 * Shows a list of promotion entries fetched from a web service and lets the user join one through
 * a full-screen confirmation popup. Loading runs getData, then MyListAsyncTask posts a form, pulls
 * a JSON string out of an XML reply, turns its rows into OthersPopularizeList objects with Gson,
 * and hands them to MyListAdapter. Tapping a row opens showListPopView; confirming a
 * not-yet-joined entry starts MySubmitAsyncTask, which on success calls getData again so the join
 * flags refresh. The list in myArrayList and the single popupWindow field are shared by the
 * adapter, the click handlers and both tasks.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.OthersPopularizeList;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class SH4_SJLM_Fragment extends Fragment {

	private ListView myListView ;
	/**
	 * Holds whichever popup was shown last; the row click listener dismisses it before a new one
	 * replaces it, so only one stays on screen.
	 */
	private PopupWindow popupWindow ;
	private TextView yongjinTextView ;
	private TextView juliTextView ;
	private TextView shangjiaTextView ;
	private TextView meTextView ;
	private LinearLayout searchLayout ;
	private EditText mySearchEditText ;
	private Button myBtn ;
	private LinearLayout yongjinLayout ;
	private LinearLayout juliLayout ;
	private LinearLayout shangjiaLayout ;
	
	private MyListAdapter myListAdapter ;
	/**
	 * Same object the list adapter holds after each load, so a row position from a click indexes
	 * the entry that row shows.
	 */
	private ArrayList<OthersPopularizeList> myArrayList ;
	/**
	 * Replaced, not cleared, by getPopviewData; an adapter built from it keeps the list object
	 * that existed when it was built.
	 */
	private ArrayList<Map<String, String>> poplist = new ArrayList<Map<String,String>>() ;
	private String searchKey ;
	private String orderKey ;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sh5_sjlm_shangjialianmeng, container, false) ;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order below matters: views must be found before setData attaches the adapter, and
		// the adapter must exist before getData's task finishes and calls setList on it.
		super.onActivityCreated(savedInstanceState);
		initBar() ;
		initView() ;
		setData() ;
		getData() ;
		setListener() ;
	}
	
	private void initBar(){
		// Looks up the activity's top bar; the result is not used further here.
		RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.yxgl_MainTopBar) ;
		
	}
	
	private void initView(){
		// Views are found through the host activity rather than the inflated fragment view, so
		// they must be reachable from the activity's view tree by the time onActivityCreated runs.
		myListView = (ListView)getActivity().findViewById(R.id.sjlm_shangjialianmeng_list) ;
		yongjinTextView = (TextView)getActivity().findViewById(R.id.sjlm_shangjialianmeng_yongjin_txt) ;
		juliTextView = (TextView)getActivity().findViewById(R.id.sjlm_shangjialianmeng_short_txt) ;
		shangjiaTextView = (TextView)getActivity().findViewById(R.id.sjlm_shangjialianmeng_all_txt) ;
		yongjinLayout = (LinearLayout)getActivity().findViewById(R.id.sjlm_shangjialianmeng_yongjin_layout) ;
		juliLayout = (LinearLayout)getActivity().findViewById(R.id.sjlm_shangjialianmeng_short_layout) ;
		shangjiaLayout = (LinearLayout)getActivity().findViewById(R.id.sjlm_shangjialianmeng_all_layout) ;
		meTextView = (TextView)getActivity().findViewById(R.id.sjlm_shangjialianmeng_me) ;
	}
	
	private void setData(){
		// Starts with an empty list so the ListView has a valid adapter with a count of zero until
		// the network reply arrives.
		myArrayList = new ArrayList<OthersPopularizeList>() ;
		myListAdapter = new MyListAdapter(getActivity(), myArrayList)  ;
		myListView.setAdapter(myListAdapter);
	}
	
	private void getData(){
		MyListAsyncTask myls = new MyListAsyncTask() ;
		// Parameters follow the order doInBackground reads them: URL, orgId, keyword, order;
		// keyword and order are sent as empty strings here.
		myls.execute(new String[]{"http://service.example"+"/appsrv.asmx/othersPopularizeList_Get",xmTools.shardTools().getUser().getOrgId(),"",""}) ;
	}
	
	private void setListener(){
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The popup field is shared, so an open one is closed before showListPopView
				// overwrites the reference.
				if(popupWindow!=null){
					popupWindow.dismiss() ;
				}
				// Passes the entry's isJoin flag so the popup text and button action match its
				// state; arg2 is the row position, also used later to fetch the entry's id and
				// pType.
				showListPopView(myArrayList.get(arg2).getIsJoin(),arg2);				
			}
		}) ;
		
		meTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(getActivity(), SH5_SJLM_ShangJiaLianMengMe.class) ;
				startActivity(intents);
			}
		}) ;
		
		yongjinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}) ;
		
		juliLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}) ;
		
		shangjiaLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}) ;
		
	}
	
	// 适配器 列表数据
	class MyListAdapter extends BaseAdapter{		
		
		private ArrayList<OthersPopularizeList> mlist ;
		private Context mContext ;
		
		public MyListAdapter (Context context,ArrayList<OthersPopularizeList> list){
			mContext=context ;
			mlist=list ;
		}
		/**
		 * Only swaps the reference; callers must call notifyDataSetChanged afterwards for the
		 * ListView to redraw.
		 */
		public void setList(ArrayList<OthersPopularizeList> list){
			mlist=list ;
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one, so every field below is set on each call to
			// avoid showing a previous entry's text.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.sh5_sjlm_shangjialianmeng_list_item, null) ;
			}
			
			TextView tuiguang = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_tuiguang) ;
			TextView dianming = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_dianming) ;
			TextView pingtai = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_pingtai) ;
			TextView fangshi = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_fangshi) ;
			TextView shijian = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_shijian) ;
			TextView zhangshu = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_zhangshu) ;
			TextView zhaungtai = (TextView)convertView.findViewById(R.id.sjlm_shangjialianmeng_list_item_zhuangtai) ;

				// Each field falls back to an empty string when null or empty so a recycled row
				// never keeps old text.
				if(mlist.get(position).getFullname()!=null && !"".equals(mlist.get(position).getFullname())){
					dianming.setText(mlist.get(position).getFullname()) ;
				}else{
					dianming.setText("") ;
				}
			
				if(mlist.get(position).getCommission()!=null && !"".equals(mlist.get(position).getCommission())){
					// Commission is shown with a percent sign appended, e.g. "5" becomes "5%".
					tuiguang.setText(mlist.get(position).getCommission()+"%") ;
				}else{
					tuiguang.setText("") ;
				}
				
				if(mlist.get(position).getPlatformPopRate()!=null && !"".equals(mlist.get(position).getPlatformPopRate())){
					pingtai.setText(mlist.get(position).getPlatformPopRate()) ;
				}else{
					pingtai.setText("") ;
				}
				
				if(mlist.get(position).getIntroduce()!=null && !"".equals(mlist.get(position).getIntroduce())){
					fangshi.setText(mlist.get(position).getIntroduce()) ;
				}else{
					fangshi.setText("") ;
				}
				
				if(mlist.get(position).getPeriod()!=null && !"".equals(mlist.get(position).getPeriod())){
					shijian.setText(mlist.get(position).getPeriod()) ;
				}else{
					shijian.setText("") ;
				}
				
				if(mlist.get(position).getSellnumber()!=null && !"".equals(mlist.get(position).getSellnumber())){
					zhangshu.setText(mlist.get(position).getSellnumber()) ;
				}else{
					zhangshu.setText("") ;
				}
				
				// "0" and null or empty all show the not-joined label and "1" shows joined; any
				// other non-empty value leaves the label as the recycled row had it.
				if(mlist.get(position).getIsJoin()!=null && !"".equals(mlist.get(position).getIsJoin())){
					if("0".equals(mlist.get(position).getIsJoin())){
						zhaungtai.setText("未加入") ;
					}else if("1".equals(mlist.get(position).getIsJoin())){
						zhaungtai.setText("已加入") ; 
					}					
				}else{
					zhaungtai.setText("未加入") ;
				}
			
			return convertView;
		}
		
	}
	
	// 异步方法
	class MyListAsyncTask extends AsyncTask<String, Void, String>{

		private ProgressDialog pd = null ;
		
		@Override
		protected String doInBackground(String... params) {
			String urlpath = params[0] ;
			String ordid = params[1] ;
			String search = params[2] ;
			String order = params[3] ;
			
			// Starts as "-2"; a connection failure caught by HttpHostConnectException leaves it
			// unchanged, which onPostExecute reports as no network.
			String jsonlist = "-2" ;
			
			try{
				HttpPost post = new HttpPost(urlpath) ;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
				nameValuePairs.add(new BasicNameValuePair("orgId",ordid)) ;
				nameValuePairs.add(new BasicNameValuePair("keyword",search)) ;
				nameValuePairs.add(new BasicNameValuePair("order",order)) ;
				// Form fields are URL-encoded as UTF-8 so Chinese keywords survive the POST body.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8)) ;
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpResponse httpResponse ;
				
				// Both the connect and read timeouts are 20 seconds; a timeout throws and lands in
				// the generic catch, giving null.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000) ;
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000) ;
				httpResponse = httpClient.execute(post) ;
				// Only a 404 is treated as failure here; any other status, including other errors,
				// has its body parsed as XML.
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND){
					HttpEntity httpEntity = httpResponse.getEntity() ;
					InputStream inputStream = httpEntity.getContent() ;
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance() ;
					// Entity references are left unexpanded while parsing the server's XML.
					factory.setExpandEntityReferences(false) ;
					DocumentBuilder builder = factory.newDocumentBuilder() ;
					Document document = builder.parse(inputStream) ;
					// The reply wraps the JSON payload as the text of the first string element; if
					// there is none, item(0) is null, the call below throws, and the result
					// becomes null.
					Node node = document.getElementsByTagName("string").item(0) ;
					jsonlist=node.getTextContent() ;
					
				}else{
					// A 404 yields "-1"; onPostExecute does not special-case it, so it reaches the
					// JSON parse, fails, and shows the data-error toast.
					jsonlist = "-1" ;
				}
			}catch(HttpHostConnectException e){
				
			}catch(Exception e){
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+e.toString()) ;
				jsonlist = null ;
			}
			return jsonlist;
		}

		@Override
		protected void onPostExecute(String result) {
			// Returns early when the fragment is no longer attached, since the toasts and dialog
			// below need the activity context.
			if(getActivity()==null){
				return ;
			}
			pd.dismiss() ;
			if(result!=null){
				// Result codes map as: null means an exception (access error toast), "-2" means
				// the host could not be reached, anything else is parsed as JSON.
				if(result.equals("-2")){
					Toast.makeText(getActivity(), "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show() ;
				}else{
					try{
						JSONObject jObject = new JSONObject(result) ;
						// Only code "1" counts as success; otherwise the server's message field is
						// shown as the toast text.
						if("1".equals(jObject.getString("code"))){
							
							Type listType = new TypeToken<ArrayList<OthersPopularizeList>>(){}.getType() ;
							Gson gson = new Gson() ;
							// Table arrives as a JSON string rather than a nested object, so it is
							// parsed a second time before its rows string is handed to Gson.
							JSONObject tableJsob = new JSONObject(jObject.getString("Table")) ;
							// Replaces the shared list; setList below points the adapter at the
							// same new object so clicks and rows stay in step.
							myArrayList = gson.fromJson(tableJsob.getString("rows"), listType) ;
							
							myListAdapter.setList(myArrayList) ;
							myListAdapter.notifyDataSetChanged() ;
							
						}else{
							// A duration of 0 equals Toast.LENGTH_SHORT.
							Toast.makeText(getActivity(), jObject.getString("message"), 0).show() ;
						}
					}catch(JSONException e){
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString()) ;
						Toast.makeText(getActivity(), "网络数据错误", 0).show() ;
					}
					
				}
			}else{
				Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT).show() ;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request starts; the dialog is dismissed in
			// onPostExecute.
			pd = ProgressDialog.show(getActivity(), "加载", "数据加载中") ;
			super.onPreExecute();
		}
		
	}
	
	// 提交加入申请异步
	class MySubmitAsyncTask extends AsyncTask<String, Void, String>{

		private ProgressDialog pd = null ;
		
		@Override
		protected String doInBackground(String... params) {
			String urlpath = params[0] ;
			// Parameters arrive as URL, entry id, orgId, pType, the order used by the join button
			// in showListPopView.
			String popuID = params[1] ;
			String ordid = params[2] ;
			String ptype = params[3] ;
			
			// Same result conventions as the list task: "-2" for an unreachable host, "-1" for
			// 404, null for any other exception.
			String jsonlist = "-2" ;
			
			try{
				HttpPost post = new HttpPost(urlpath) ;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
				nameValuePairs.add(new BasicNameValuePair("popuID",popuID)) ;
				nameValuePairs.add(new BasicNameValuePair("orgId",ordid)) ;
				nameValuePairs.add(new BasicNameValuePair("ptype",ptype)) ;
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8)) ;
				HttpClient httpClient = new DefaultHttpClient() ;
				HttpResponse httpResponse ;
				
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000) ;
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000) ;
				httpResponse = httpClient.execute(post) ;
				if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND){
					HttpEntity httpEntity = httpResponse.getEntity() ;
					InputStream inputStream = httpEntity.getContent() ;
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance() ;
					factory.setExpandEntityReferences(false) ;
					DocumentBuilder builder = factory.newDocumentBuilder() ;
					Document document = builder.parse(inputStream) ;
					Node node = document.getElementsByTagName("string").item(0) ;
					jsonlist=node.getTextContent() ;
					
				}else{
					jsonlist = "-1" ;
				}
			}catch(HttpHostConnectException e){
				
			}catch(Exception e){
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+e.toString()) ;
				jsonlist = null ;
			}
			return jsonlist;
		}

		@Override
		protected void onPostExecute(String result) {
			if(getActivity()==null){
				return ;
			}
			pd.dismiss() ;
			if(result!=null){
				if(result.equals("-2")){
					Toast.makeText(getActivity(), "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show() ;
				}else if("1".equals(result)){
					Toast.makeText(getActivity(), "恭喜您！成功加入我们！", Toast.LENGTH_SHORT).show() ;
					getData() ;
				}else{
					// Any other reply text, including "-1" from a 404, is shown to the user as is.
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show() ;
				}
			}else{
				Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT).show() ;
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(getActivity(), "加载", "数据加载中") ;
			super.onPreExecute();
		}
		
	}
	
	
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dp2px(Context context, float dpValue) {  
        // Density is the scale from dp to px, e.g. 3.0 on a 480 dpi screen; adding 0.5 before
        // truncating rounds to the nearest pixel, so 10 dp at 2.0 gives 20.5 and then 20.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // The inverse of dp2px with the same rounding, e.g. 1080 px at density 3.0 gives 360.5,
        // truncated to 360 dp.
        return (int) (pxValue / scale + 0.5f);  
    }
	
	// 点击层显示窗口
	private void showPopView(View view,int pos){
		
		View menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sh5_sjlm_shangjialianmeng_popview_item, null, true) ;
		ListView listView = (ListView)menuView.findViewById(R.id.pop_item_list) ;
		DisplayMetrics dm = getResources().getDisplayMetrics() ;
		int w = dm.widthPixels ;
		
		Log.i("SH5_SJLM_ShangJiaLianMeng", "dp2px:"+dp2px(getActivity(), w)/3+"  px2dip:"+px2dip(getActivity(), w)/3) ;
		// Converts the screen width to dp and takes a third, e.g. 1080 px at density 3.0 gives 360
		// dp and then 120 dp; dp2px turns that back into 360 px, one third of the width.
		int dpw = px2dip(getActivity(), w)/3 ;
		
		popupWindow = new PopupWindow(menuView, dp2px(getActivity(), dpw), LayoutParams.WRAP_CONTENT) ;
		popupWindow.setContentView(menuView);
		// A background drawable is set, here fully transparent, alongside outside touch so taps
		// outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0)) ;
		popupWindow.showAsDropDown(view) ;
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// 获取数据
		getPopviewData(pos) ;
		// 设置数据
		PopViewListAdapter adapter = new PopViewListAdapter(getActivity(), poplist) ;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any choice in the menu just closes it; nothing reads the chosen row.
				popupWindow.dismiss() ;
			}
		}) ;
		
	}
	
	private void showListPopView(String isjoin,int postion){
		View menuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sh5_sjlm_popview_join_item, null, true) ;
		TextView txt = (TextView)menuView.findViewById(R.id.sjlm_popview_join_item_txt) ;
		Button button = (Button)menuView.findViewById(R.id.sjlm_popview_join_item_sure) ;
		RelativeLayout layout = (RelativeLayout)menuView.findViewById(R.id.sjlm_popview_join_item_layout) ;
		
		// Text depends on the isJoin flag; a value other than "0" or "1" leaves the layout's own
		// default text.
		if("0".equals(isjoin)){
			txt.setText("您确定加入该联盟吗？") ;			
		}else if("1".equals(isjoin)){
			txt.setText("您已经加入该联盟了！") ;
		}

		DisplayMetrics dm = getResources().getDisplayMetrics() ;
		int w = dm.widthPixels ;
		
		Log.i("SH5_SJLM_ShangJiaLianMeng", "dp2px:"+dp2px(getActivity(), w)/3+"  px2dip:"+px2dip(getActivity(), w)/3) ;
		int dpw = (int)(px2dip(getActivity(), w)*0.75) ;
		// The popup fills the whole window so its root layout acts as a backdrop; tapping that
		// layout dismisses the popup.
		popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) ;
		popupWindow.setContentView(menuView);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Anchored to the list view only to obtain a window token; position 0,0 with MATCH_PARENT
		// covers the screen.
		popupWindow.showAtLocation(myListView, Gravity.NO_GRAVITY, 0, 0);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a not-joined entry sends a join request; for a joined one the button just
				// closes the popup.
				if("0".equals(isjoin)){
					MySubmitAsyncTask ms = new MySubmitAsyncTask() ;
					// Reads the entry by position from myArrayList at click time, so it relies on
					// the list not having been reloaded with a different order while the popup was
					// open.
					ms.execute(new String[]{"http://service.example"+"/appsrv.asmx/joinOtherPopularize",myArrayList.get(postion).getId(),xmTools.shardTools().getUser().getOrgId(),myArrayList.get(postion).getpType()}) ;
					popupWindow.dismiss() ;
				}else if("1".equals(isjoin)){
					popupWindow.dismiss() ;
				}			
			}
		}) ;
		

		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss() ;
			}
		}) ;
		
	}
	
	// 设置点击层数据
	private void getPopviewData(int pos){
		// A fresh list is built on every call, so entries from an earlier popup never accumulate.
		poplist = new ArrayList<Map<String,String>>() ;
		
		// Positions 0, 1 and 2 each give the same four titled entries; any other position leaves
		// the list empty and the popup shows no rows.
		switch(pos){
		
			case 0:
				
				Map<String, String> jljlmap1 = new HashMap<String, String>() ;
				jljlmap1.put("title","宝宝广场") ;
				poplist.add(jljlmap1) ;
				
				Map<String, String> jljlmap2 = new HashMap<String, String>() ;
				jljlmap2.put("title","月排行榜") ;
				poplist.add(jljlmap2) ;
				
				Map<String, String> jljlmap3 = new HashMap<String, String>() ;
				jljlmap3.put("title","季排行榜") ;
				poplist.add(jljlmap3) ;
				
				Map<String, String> jljlmap4 = new HashMap<String, String>() ;
				jljlmap4.put("title","年排行榜") ;
				poplist.add(jljlmap4) ;
				
				break ;
				
			case 1:
				
				Map<String, String> jlmap1 = new HashMap<String, String>() ;
				jlmap1.put("title","宝宝广场") ;
				poplist.add(jlmap1) ;
				
				Map<String, String> jlmap2 = new HashMap<String, String>() ;
				jlmap2.put("title","月排行榜") ;
				poplist.add(jlmap2) ;
				
				Map<String, String> jlmap3 = new HashMap<String, String>() ;
				jlmap3.put("title","季排行榜") ;
				poplist.add(jlmap3) ;
				
				Map<String, String> jlmap4 = new HashMap<String, String>() ;
				jlmap4.put("title","年排行榜") ;
				poplist.add(jlmap4) ;
				
				break ;
				
			case 2:
				
				Map<String, String> shmap1 = new HashMap<String, String>() ;
				shmap1.put("title","宝宝广场") ;
				poplist.add(shmap1) ;
				
				Map<String, String> shmap2 = new HashMap<String, String>() ;
				shmap2.put("title","月排行榜") ;
				poplist.add(shmap2) ;
				
				Map<String, String> shmap3 = new HashMap<String, String>() ;
				shmap3.put("title","季排行榜") ;
				poplist.add(shmap3) ;
				
				Map<String, String> shmap4 = new HashMap<String, String>() ;
				shmap4.put("title","年排行榜") ;
				poplist.add(shmap4) ;
				
				break ;
		
		}
		
	
	}
	
	
	// popviewlist 适配器 列表数据
	class PopViewListAdapter extends BaseAdapter{		
		
		/**
		 * Overwritten by the constructor, so the list passed in, not this initial one, is what the
		 * popup shows.
		 */
		private ArrayList<Map<String, String>> mlist = new ArrayList<Map<String, String>>() ;
		private Context mContext ;
		
		public PopViewListAdapter (Context context,ArrayList<Map<String, String>> list){
			mContext=context ;
			mlist=list ;
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.pop_list_item, null) ;
			}
			
			TextView textView = (TextView)convertView.findViewById(R.id.pop_item_text) ;
			// Each row map is read only under the key "title", the key getPopviewData fills.
			textView.setText(mlist.get(position).get("title")) ;

			return convertView;
		}
	}

}
