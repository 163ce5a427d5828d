/*
 * Screen for adding a discount-type promotion: the user enters a discount, start and end dates, a
 * promotion quantity and a per-unit commission, and for a main store also picks one or more
 * branches. onCreate wires the views, and for a main store it starts a background load of the
 * branch list into branchOrgIdsList. The branch dialog toggles selection flags on that list and
 * turns the confirmed choices into orgid. Submit checks every field in a fixed order, then posts
 * them through MySubmitAsyncTask. On a success code it returns result code 1 and closes.
 */
package com.melnoro.henglianshenghuo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.BranchOrgId;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class SH2_YXGL_ShangQuanTuiGuangAddZheKou extends HLYActivity {
	private Button submit;
	private EditText start;
	private EditText end;
	private EditText zhekou;
	private EditText num;
	private EditText yongjin;
	private TextView fee;
	
	private String startStr="";
	private String endStr="";
	private String zhekouStr="";
	/**
	 * Read from the "index" extra in initData; getInt gives 0 when the extra is absent.
	 * showChangeStartDate declares its own index parameter, which hides this field.
	 */
	private int index;
	
	//分点的Layout
	private RelativeLayout fendianlayout;
	//分点数据源
	private ArrayAdapter<String> fendianspinnerAdapter;
	//分点下拉框
	private EditText fendianEdit;
	
	/**
	 * The same pattern writes the picked dates into the start and end fields and parses them again
	 * on submit, so both sides always agree on the format.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormatymdhms=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	//分店实体类的链表
	private ArrayList<BranchOrgId> branchOrgIdsList=new ArrayList<BranchOrgId>();
	
	/**
	 * Holds the branch id or ids sent as orgId. A non-main store gets the user's own org id in
	 * initView. A main store starts with "" and gets a value only when the branch dialog is
	 * confirmed, so submit rejects an empty value with a prompt to choose a branch.
	 */
	private String orgid="";
	
	private String id;
	
	/**
	 * Formats the total fee with exactly two decimals, e.g. 300f becomes "300.00".
	 */
	private DecimalFormat df=new DecimalFormat("0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws. initView must
		// run before setListener because the listeners attach to the fields that initView looks
		// up.
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_shangquantuiguangaddzhekou);
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}
	private void initData(){
		// Guards against starting with no extras, where getExtras() returns null.
		if(getIntent().getExtras()!=null){
			index = getIntent().getExtras().getInt("index");
		}
	}
	private void initBar(){
		RelativeLayout topBar = (RelativeLayout) this.findViewById(R.id.yxgl_MainTopBar);
		TextView titleview = (TextView) topBar.findViewById(R.id.top_title);
		titleview.setText("添加");
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(Button.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SH2_YXGL_ShangQuanTuiGuangAddZheKou.this.finish();
			}
		});
		
	}
	private void initView(){
		submit=(Button) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_submit);
		start=(EditText) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_start);
		end=(EditText) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_end);
		zhekou=(EditText) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_zhekou);
		num=(EditText) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_num);
		yongjin=(EditText) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_yongjin);
		fee=(TextView) findViewById(R.id.yxgl_shangquantuiguangaddzhekou_fee);
		fee.setText("￥0");
		fendianlayout=(RelativeLayout) findViewById(R.id.yxgl_memberadd_layout);
		fendianEdit =(EditText) findViewById(R.id.yxgl_memberadd_edit_fendian);
		// Only a main store sees the branch row and loads branches. Other stores hide the row and
		// fix orgid to their own org id.
		if(xmTools.shardTools().getUser().isMainStore()){
			fendianlayout.setVisibility(View.VISIBLE);
			getFendianData();
		}else{
			fendianlayout.setVisibility(View.GONE);
			orgid=xmTools.shardTools().getUser().getOrgId();
		}
	}
	private void setData(){
		
	}
	private void getFendianData(){
		MyFendianListAsyncTask task = new MyFendianListAsyncTask() ;
		// The URL and the user's org id are passed positionally and become args[0] and args[1] in
		// MyFendianListAsyncTask.doInBackground.
		task.execute( "http://" + xmTools.shardTools().webUrl + "/appsrv.asmx/getBranchOrgId",xmTools.shardTools().getUser().getOrgId());
	}
	private void setListener(){
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String startString=start.getText().toString().trim();
				String endString=end.getText().toString().trim();
				String zheString=zhekou.getText().toString().trim();
				String numString=num.getText().toString().trim();
				String yongjinString=yongjin.getText().toString().trim();
				try {
					// Checks run top to bottom and stop at the first failure with one toast. Any
					// non-numeric discount, quantity or commission makes Float.parseFloat throw,
					// which reaches the NumberFormatException handler below.
					if("".equals(zheString)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入折扣", Toast.LENGTH_SHORT).show();
					}else if(Float.parseFloat(zheString)<=0||Float.parseFloat(zheString)>=10){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入小于10大于0的折扣", Toast.LENGTH_SHORT).show();
					}else if("".equals(startString)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入开始时间", Toast.LENGTH_SHORT).show();
					}else if("".equals(endString)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入结束时间", Toast.LENGTH_SHORT).show();
					}else if(dateFormat.parse(startString).getTime()>dateFormat.parse(endString).getTime()){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请选择开始时间的时间小于结束时间", Toast.LENGTH_SHORT).show();
					}else if("".equals(numString)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入推广数量", Toast.LENGTH_SHORT).show();
					}else if(Float.parseFloat(numString)<=0||Float.parseFloat(numString)>100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入小于100000 大于0的推广数量", Toast.LENGTH_SHORT).show();
					}else if("".equals(yongjinString)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入推广佣金", Toast.LENGTH_SHORT).show();
					}else if(Float.parseFloat(yongjinString)<=0||Float.parseFloat(yongjinString)>100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入小于100000 大于0的佣金金额", Toast.LENGTH_SHORT).show();
					}else if("".equals(orgid)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请选择分店", Toast.LENGTH_SHORT).show();
					}else{
						MySubmitAsyncTask task = new MySubmitAsyncTask() ;
						// The order here must match the args indexes in MySubmitAsyncTask: url,
						// discount, start, end, quantity, commission, orgId.
						task.execute("http://" + xmTools.shardTools().webUrl + "/appsrv.asmx/addPopularize_discount",zheString,startString,endString,numString,yongjinString,orgid);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入正确的数字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//佣金焦点变化.
		yongjin.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The total fee is recomputed only when the commission field loses focus. Editing
				// the quantity afterwards leaves the shown fee unchanged until the commission
				// field is focused and left again. The fee is display only and is not submitted.
				if(!hasFocus){
					String numString=num.getText().toString().trim();
					String yongjinString=yongjin.getText().toString().trim();
					try {
					if("".equals(numString)||"".equals(yongjinString)){
						fee.setText("￥0");
					}else if(Float.parseFloat(numString)<=0||Float.parseFloat(numString)>100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入小于100000 大于0的推广数量", Toast.LENGTH_SHORT).show();
						fee.setText("￥0");
					}else if(Float.parseFloat(yongjinString)<=0||Float.parseFloat(yongjinString)>100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "请输入小于100000 大于0的佣金金额", Toast.LENGTH_SHORT).show();
						fee.setText("￥0");
					}else{
						// Example: quantity "200" and commission "1.5" give 300.0, shown as
						// "￥300.00". Any empty, out-of-range or non-numeric input resets the
						// display to "￥0".
						float feeFloat=Float.parseFloat(numString)*Float.parseFloat(yongjinString);
						fee.setText("￥"+df.format(feeFloat));
					}
					} catch (NumberFormatException e) {
						fee.setText("￥0");
					}
				}
			}
		});
		fendianEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens while the branch list is still loading, failed to load or came
				// back empty.
				if(branchOrgIdsList.size()>0){
					showDialog();
				}
			}
		});
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeStartDate(0);
			}
		});
		end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeStartDate(1);
			}
		});
	}
	//弹出日期选择框，index为0时设置开始时间，否则设置结束时间
	private void showChangeStartDate(int index ){
		// The picker opens on today's date whatever the field already holds.
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar ca = Calendar.getInstance();
				// DatePicker months are 0-based just like Calendar's, so monthOfYear goes straight
				// in. The current time of day is kept, but dateFormat drops it.
				ca.set(year, monthOfYear, dayOfMonth);
				Date date = ca.getTime();
				String time=dateFormat.format(date);
				if(index==0){
					start.setText(time);
				}else{
					end.setText(time);
				}
			}
		}, year, month, day).show();
	}
	private void showDialog(){
		// The dialog is 50 px narrower than the screen, e.g. 1030 px on a 1080 px wide display.
		int w = (this.getResources().getDisplayMetrics().widthPixels-50);
		View dialogview = LayoutInflater.from(this).inflate(R.layout.sh2_yxgl_fendian_dialog_item, null);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);
		//数据适配器
		final MyArrayAdapter adapter=new MyArrayAdapter(this, branchOrgIdsList);
		listView.setAdapter(adapter);
		final Dialog mdialog = new Dialog(this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow(); 
       WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
       dialogWindow.setGravity(Gravity.CENTER);
       dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
       lp.width = (int) (w); //设置宽度 
       
       dialogWindow.setAttributes(lp);
		mdialog.show();
        // Tapping a row flips that branch's selected flag in the shared list, and
        // notifyDataSetChanged redraws the checkbox. setList passes the same list object, so it
        // swaps in nothing new.
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击item事件，就是点击listView的item事件，就是changebox.这只可以了
				if(branchOrgIdsList.get(position).isSelected()){
					branchOrgIdsList.get(position).setSelected(false);
				}else{
					branchOrgIdsList.get(position).setSelected(true);
				}
				adapter.setList(branchOrgIdsList);
				adapter.notifyDataSetChanged();
			}
		});
        sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds orgid from scratch from every selected branch. For example, selecting
				// ids 12 and 15 gives orgid "12,15," with a trailing comma, and their names joined
				// by spaces for display. With nothing selected orgid stays "", so submit rejects
				// it.
				String s="";
				orgid="";
				int n=branchOrgIdsList.size();
				for(int i=0;i<n;i++){
					if(branchOrgIdsList.get(i).isSelected()){
						s=s+branchOrgIdsList.get(i).getFullName()+" ";
						orgid=orgid+branchOrgIdsList.get(i).getOrgId()+",";
					}
				}
				if("".equals(s)){
					fendianEdit.setText("请选择分店");
				}else{
					fendianEdit.setText(s);
				}
				mdialog.dismiss();
			}
		});
	}
	/**
	 * Backs the branch dialog's list. It shows each branch's full name with a checkbox mirroring
	 * its selected flag. mlist is the same list object as branchOrgIdsList when showDialog builds
	 * it.
	 */
	class MyArrayAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<BranchOrgId> mlist;
		
		public MyArrayAdapter(Context context,ArrayList<BranchOrgId> list){
			mContext=context;
			mlist=list;
		}
		public void setList(ArrayList<BranchOrgId> list){
			mlist=list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; a new row is inflated only when none is offered.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_fendian_dialog_list_item, null);
			}
			TextView name=(TextView) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
			CheckBox checkbox=(CheckBox) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
			
			name.setText(mlist.get(position).getFullName());
			//复用的View上还挂着旧位置的监听，先移除
			checkbox.setOnCheckedChangeListener(null);
			if(mlist.get(position).isSelected()){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
			// The new listener captures this row's position and writes checkbox taps straight into
			// branchOrgIdsList. That is the same state the row tap toggles, so both ways of
			// selecting stay consistent.
			checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					branchOrgIdsList.get(position).setSelected(isChecked);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Loads the branch list. onPreExecute shows a progress dialog on the UI thread, doInBackground
	 * posts the org id and extracts the reply text, and onPostExecute dismisses the dialog and
	 * fills branchOrgIdsList.
	 */
	class MyFendianListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			String ordid = args[1];
			// Result codes: "-2" stays when the host cannot be connected, because that exception
			// is swallowed. "-1" means HTTP 404. null means any other failure. Anything else is
			// the JSON text.
			String json="-2";
			HttpResponse httpResponse;
			
			try {
				//新建HttpPost对象
				HttpPost request = new HttpPost(url);
				//设置网络接口参数 
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId",ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// 是HttpClient中的参数设置对象,设置连接超时和 Socket 超时 ,都为20秒
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				httpResponse = httpClient.execute(request);
				// Every status other than 404 is parsed as XML. The JSON payload is the text of
				// the first <string> element. If there is none, item(0) returns null and the
				// resulting NullPointerException ends up as a null result.
				if(httpResponse.getStatusLine().getStatusCode()!=404){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity().getContent());
			        NodeList nodeList=doc.getElementsByTagName("string");
			        Node theNode = nodeList.item(0);
			        json=theNode.getTextContent();
				}else{
					//网址不存在
					json="-1";
				}
			} catch (HttpHostConnectException e) {
			}catch (Exception e) {
				//捕获一些网络未完成的异常
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+ e.toString());
				// A null result is reported as "访问异常" in onPostExecute.
				json=null;
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			// A "-1" result is not handled separately. new JSONObject("-1") throws JSONException,
			// so the user sees "网络数据错误".
			pd.dismiss();
			if(result==null){
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "访问异常", Toast.LENGTH_SHORT).show();
			}else{
				if(result.equals("-2")){
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					try {
						//格式化返回的满足JSON数据,不能够解析XML的
						JSONObject jsonObject = new JSONObject(result);
						// On code "1", "Table" is read as text, parsed again as an object, and its
						// "rows" array is mapped by Gson into BranchOrgId objects. This replaces
						// branchOrgIdsList with a new list, which the next showDialog picks up.
						// Any other code shows the server's "message" field.
						if("1".equals(jsonObject.getString("code"))){
							Type listType = new TypeToken<ArrayList<BranchOrgId>>(){}.getType();
					        Gson gson = new Gson();
					        branchOrgIdsList=gson.fromJson(new JSONObject(jsonObject.getString("Table")).getString("rows"), listType);
					        int n=branchOrgIdsList.size();
					        if(n<=0){
					        	fendianEdit.setText("无数据");
					        }
						}else{
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+ e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
	/**
	 * Posts the new discount promotion, following the same progress-dialog and result-code pattern
	 * as MyFendianListAsyncTask.
	 */
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			String discount = args[1];
			String startTime = args[2];
			String endtime = args[3];
			String sellnumber = args[4];
			String commission = args[5];
			String orgId = args[6];
			// "-2", "-1" and null have the same meanings as in MyFendianListAsyncTask. "-1" again
			// shows as "网络数据错误".
			String json="-2";
			HttpResponse httpResponse;
			try {
				//新建HttpPost对象
				HttpPost request = new HttpPost(url);
				//设置网络接口参数 
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Values are sent exactly as typed and trimmed in the submit handler. orgId may be
				// a comma-separated list from the branch dialog.
				params.add(new BasicNameValuePair("orgId",orgId));
				params.add(new BasicNameValuePair("discount",discount));
				params.add(new BasicNameValuePair("startTime",startTime));
				params.add(new BasicNameValuePair("endtime",endtime));
				params.add(new BasicNameValuePair("sellnumber",sellnumber));
				params.add(new BasicNameValuePair("commission",commission));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// 是HttpClient中的参数设置对象,设置连接超时和 Socket 超时 ,都为20秒
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				httpResponse = httpClient.execute(request);
				if(httpResponse.getStatusLine().getStatusCode()!=404){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity().getContent());
					NodeList nodeList=doc.getElementsByTagName("string");
					Node theNode = nodeList.item(0);
					json=theNode.getTextContent();
				}else{
					//网址不存在
					json="-1";
				}
			} catch (HttpHostConnectException e) {
			}catch (Exception e) {
				//捕获一些网络未完成的异常
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+ e.toString());
				json=null;
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(result==null){
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "访问异常", Toast.LENGTH_SHORT).show();
			}else{
				if(result.equals("-2")){
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					try {
						//格式化返回的满足JSON数据,不能够解析XML的
						JSONObject jsonObject = new JSONObject(result);
						// On code "1" the activity returns result code 1 (the literal 01 is octal
						// one) to its caller and closes. On any other code the server's "msgbox"
						// text is shown and the screen stays open for corrections.
						if("1".equals(jsonObject.getString("code"))){
					    	Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "提交成功！", Toast.LENGTH_SHORT).show();
					    	Intent intent=new Intent(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this,SH2_YXGL_ShangQuanTuiGuangAdd.class);
					    	SH2_YXGL_ShangQuanTuiGuangAddZheKou.this.setResult(01, intent);
					    	SH2_YXGL_ShangQuanTuiGuangAddZheKou.this.finish();
						}else{
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+ e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		@Override
		protected void onPreExecute() {
			// The progress dialog is created here on the UI thread, so onPostExecute can always
			// dismiss it.
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAddZheKou.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
}
