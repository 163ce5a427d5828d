/*
 * Lets a store user create a discount activity or edit an existing one: a discount value, a start
 * date, an end date and, for a main store, one or more branches. onCreate reads the intent extras,
 * where index 0 means add and 1 means edit with prefilled values. It then builds the title bar and
 * the form; for a main store it also starts MySubmitAsyncTask's sibling MyFendianListAsyncTask,
 * which fills branchOrgIdsList for the branch picker dialog. The submit button validates the
 * fields and posts them to Discount_New or Discount_Update. Both tasks read the first <string>
 * element of an XML reply and parse its text as JSON. The shared orgid comes from the edit extras,
 * from the user's own org or from the branch dialog, and it must be non-empty before anything is
 * sent.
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
import java.net.HttpURLConnection;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_ZheKouActivityAdd extends HLYActivity {
	private Button submit;
	private ArrayAdapter<String> fendianspinnerAdapter;//选择分店的适配器	
	private EditText start,end,fendianEdit,zhekou;
	/**
	 * These stay empty in add mode, so the form opens blank.
	 */
	private String startStr="",endStr="",zhekouStr="";
	/**
	 * 0 means add and 1 means edit. MySubmitAsyncTask also reads it to choose which request field
	 * it sends.
	 */
	private int index;
	private String id;
	private RelativeLayout fendianlayout;
	/**
	 * dateFormat is the format of the form fields and of the dates sent to the server.
	 * dateFormatymdhms parses the date strings passed in the edit extras.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormatymdhms = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private ArrayList<BranchOrgId> branchOrgIdsList = new ArrayList<BranchOrgId>();//分店数据
	/**
	 * The value checked before submit and sent as orgId when adding. When set from the dialog it
	 * is a list of ids, each followed by a comma.
	 */
	private String orgid="";
	/**
	 * The branch of the activity being edited. The branch list uses it to preselect the matching
	 * entry.
	 */
	private String orgidStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将本activity添加到容器中
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_zhekouactivityadd);
		// initData must run first, because initBar and initView read index and the prefilled
		// strings that it sets.
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}
	private void initData() {
		if(getIntent().getExtras()!=null){
			// getInt returns 0 for a missing key, so a caller that passes extras without index
			// gets add mode.
			index = getIntent().getExtras().getInt("index");
			if(index==1){
				id = getIntent().getExtras().getString("id");
				startStr=getIntent().getExtras().getString("start");
				endStr=getIntent().getExtras().getString("end");
				zhekouStr=getIntent().getExtras().getString("zhekou");
				orgidStr=getIntent().getExtras().getString("orgid");
				orgid=orgidStr;
			}
		}
	}
	private void initBar() {
		RelativeLayout rentopbar = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView top_title = (TextView) rentopbar.findViewById(R.id.top_title);
		if(index==0){
			top_title.setText("添加折扣活动");
		}else{
			top_title.setText("折扣活动修改");
		}
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);  
		Back.setOnClickListener(new OnClickListener(){ 
			public void onClick(View v){    
				finish(); 
				}      
			}); 	
	}
	private void initView() {
		submit = (Button) findViewById(R.id.yxgl_zhekouactivityadd_submit);
		start = (EditText) findViewById(R.id.yxgl_zhekouactivityadd_start);
		end = (EditText) findViewById(R.id.yxgl_zhekouactivityadd_end);
		zhekou = (EditText) findViewById(R.id.yxgl_zhekouactivityadd_edit);
		// In add mode startStr is "", so parse throws ParseException and both date fields stay
		// empty. If only endStr fails to parse, the start field is still filled.
		try {
			start.setText(dateFormat.format(dateFormatymdhms.parse(startStr)));
			end.setText(dateFormat.format(dateFormatymdhms.parse(endStr)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		zhekou.setText(zhekouStr);
		fendianlayout = (RelativeLayout) findViewById(R.id.yxgl_memberadd_layout);
		fendianEdit = (EditText) findViewById(R.id.yxgl_memberadd_edit_fendian);
		//如果是主店就获取分店数据
		if(xmTools.shardTools().getUser().isMainStore()){
			fendianlayout.setVisibility(View.VISIBLE);
			getFendianData();
		}else{
			fendianlayout.setVisibility(View.GONE);
			// Any other store submits for its own org, which sets orgid so validation passes
			// without the dialog.
			orgid=xmTools.shardTools().getUser().getOrgId();
		}
	
	}
	private void setData() {
		
		
	}
	private void getFendianData() {
		MyFendianListAsyncTask task=new MyFendianListAsyncTask();
		// params[0] is the service URL and params[1] is the logged-in user's org id, sent as
		// orgId.
		task.execute("http://"+ "service.example"+ "/appsrv.asmx/" + "getBranchOrgId",xmTools.shardTools().getUser().getOrgId());
	}

	private void setListener() {
		submit.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				String startString=start.getText().toString().trim();
				String endString=end.getText().toString().trim();
				String zheString = zhekou.getText().toString().trim();
				try {
					// The checks run in order and the first failure shows a toast and sends
					// nothing.
					if("".equals(zheString)){
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请输入会员折扣", Toast.LENGTH_SHORT).show();
					}else if(Float.parseFloat(zheString)<=0||Float.parseFloat(zheString)>=10){
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请输入大于0小于10的折扣", Toast.LENGTH_SHORT).show();
					}else  if("".equals(startString)){
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请输入开始时间", Toast.LENGTH_SHORT).show();
					}else  if("".equals(endString)){
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请输入结束时间", Toast.LENGTH_SHORT).show();
					}else if(dateFormat.parse(startString).getTime()>dateFormat.parse(endString).getTime()){
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请选择开始时间的时间小于结束时间", Toast.LENGTH_SHORT).show();
					} else if (("".equals(orgid))){
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请选择分店", Toast.LENGTH_SHORT).show();
					}else {
						//进入提交逻辑
						if(index==0){
							//添加
							MySubmitAsyncTask task=new MySubmitAsyncTask();
							task.execute("http://"+ "service.example"+ "/appsrv.asmx/" + "Discount_New",orgid,zheString,startString,endString);
						}else if(index==1){
							//修改
							MySubmitAsyncTask task=new MySubmitAsyncTask();
							// Edit sends the activity id in the slot that add uses for orgid. The
							// branch check above still applies, and orgid was seeded from the
							// extras in initData.
							task.execute("http://"+ "service.example"+ "/appsrv.asmx/" + "Discount_Update",id,zheString,startString,endString);
						}
						
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "请输入大于0小于10的折扣", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		fendianEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens only once the branch list has loaded with at least one entry.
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
	/**
	 * The parameter shadows the field index: 0 fills the start field and any other value fills the
	 * end field.
	 */
	private void showChangeStartDate(final int index) {
		
		// The picker always opens on today's date, not on the date already in the field.
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DATE);

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar ca = Calendar.getInstance();
						// monthOfYear is zero-based, as Calendar.set expects. The current time of
						// day is kept, but the yyyy-MM-dd format drops it.
						ca.set(year, monthOfYear, dayOfMonth);

						Date sendDate = ca.getTime();
						String time = dateFormat.format(sendDate);
						if(index==0){
							start.setText(time);
						}else {
							end.setText(time);
						}
					}
				}, year, month, day);
		dialog.show();
	}
	private void showDialog() {
		// The dialog is the screen width minus 50 pixels wide, centered, with a transparent window
		// background.
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogview = inflater.inflate(R.layout.sh2_yxgl_fendian_dialog_item, null);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);
		
		// The adapter wraps the same list object, so toggling a row changes branchOrgIdsList
		// directly.
		final MyArrayAdapter adapter = new MyArrayAdapter(this, branchOrgIdsList);
		listView.setAdapter(adapter);
		
		final Dialog mdialog = new Dialog(this);
		mdialog.setContentView(dialogview);

		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow
				.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mdialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					// A row tap flips the flag, and the redraw below then updates that row's
					// checkbox.
					if(branchOrgIdsList.get(arg2).isSelected()){
						branchOrgIdsList.get(arg2).setSelected(false);
					}else{
						branchOrgIdsList.get(arg2).setSelected(true);
					}
					adapter.setList(branchOrgIdsList);
					adapter.notifyDataSetChanged();
			}
		});
		
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s="";
				// orgid is rebuilt from scratch on each confirm. For example, selecting branches
				// with ids X and Y gives "X,Y," and the label "NameX NameY ". Confirming with
				// nothing selected leaves orgid empty, which blocks submit.
				orgid="";
				for(int i=0,n=branchOrgIdsList.size();i<n;i++){
					if(branchOrgIdsList.get(i).isSelected()){
						s+=branchOrgIdsList.get(i).getFullName()+" ";
						orgid+=branchOrgIdsList.get(i).getOrgId()+",";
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
	 * List adapter for the branch dialog, with one title and one checkbox per BranchOrgId, checked
	 * by its selected flag.
	 */
	class MyArrayAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<BranchOrgId> mlist;
		public MyArrayAdapter(Context c,ArrayList<BranchOrgId> list) {
			mContext=c;
			mlist=list;
		}
		/**
		 * Swaps the reference only; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setList(ArrayList<BranchOrgId> list) {
			mlist=list;
		}
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mlist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_fendian_dialog_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
			name.setText(mlist.get(position).getFullName());
			// The listener is cleared before setChecked, so a recycled row's old listener, bound
			// to an earlier position, does not write the new state into the wrong branch.
			checkbox.setOnCheckedChangeListener(null);
			
			if(mlist.get(position).isSelected()){
				checkbox.setChecked(true);
			}else
			{
				checkbox.setChecked(false);
			}
			
			
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// Writes to the activity's list, which is the same object the adapter was
					// built from in showDialog.
					branchOrgIdsList.get(position).setSelected(arg1);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * 分店信息异步任务
	 * 
	 */
	class MyFendianListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid= params[1];
			// "-2" survives only when HttpHostConnectException is caught, and onPostExecute shows
			// it as a network failure.
			String responseText = "-2";
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("orgId", ordid));
				
				request.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				// Any status other than 404 is parsed as XML. A 404 gives "-1", which is not JSON,
				// so onPostExecute ends in JSONException and shows the network data error.
				if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					// The JSON payload is the text of the first <string> element. If there is
					// none, item is null, the NullPointerException is caught below, null is
					// returned and the access error toast appears.
					NodeList nodeList = doc.getElementsByTagName("string");
					Node item = nodeList.item(0);
					responseText = item.getTextContent();
				} else
					responseText = "-1";
			} catch (HttpHostConnectException e) {

			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				responseText = null;
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is always set by onPreExecute on the UI thread before the background work starts.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "无法连接网络，请检查网络是否正常",Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.getString("code"))) {
							Type listType = new TypeToken<ArrayList<BranchOrgId>>(){}.getType();
							Gson gson = new Gson();
							// Table holds a JSON string that must be parsed again to reach its
							// rows array. Gson returns a new list, which replaces the field, so
							// later dialogs use the loaded data.
							branchOrgIdsList=gson.fromJson(new JSONObject(jsonObject.getString("Table")).getString("rows"), listType);
							int n=branchOrgIdsList.size();
							for(int i=0;i<n;i++){
								// In edit mode this preselects the activity's branch and shows its
								// name. If several entries matched, the last name would be shown.
								if (orgidStr.equals(branchOrgIdsList.get(i).getOrgId())) {
									branchOrgIdsList.get(i).setSelected(true);
									fendianEdit.setText(branchOrgIdsList.get(i).getFullName());
								}
							}
							
							// An empty list shows a placeholder, and the field's click handler
							// will not open the dialog.
							if(n<=0){
								fendianEdit.setText("无数据");
							}
							
						}else
							Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "网络数据错误",Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "访问异常",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_ZheKouActivityAdd.this, "加载","数据加载中");
			super.onPreExecute();
		}

	}
	/**
	 * 提交信息异步任务
	 * 
	 */
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid= params[1];
			String discount= params[2];
			String beginDate= params[3];
			String endDate= params[4];
			String responseText = "-2";
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				
				// The outer index decides whether params[1] is sent as orgId (add) or as id
				// (edit).
				if(index==0){
					param.add(new BasicNameValuePair("orgId", ordid));// 分店ID
		
				}else if(index==1){
					param.add(new BasicNameValuePair("id", ordid));//折扣活动ID   index=1的时候发过来的是id
				}
				param.add(new BasicNameValuePair("discount", discount)); 
				param.add(new BasicNameValuePair("beginDate", beginDate)); 
				param.add(new BasicNameValuePair("endDate", endDate)); 
				request.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					NodeList nodeList = doc.getElementsByTagName("string");
					Node item = nodeList.item(0);
					responseText = item.getTextContent();
				} else
					responseText = "-1";
			} catch (HttpHostConnectException e) {

			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				responseText = null;
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "无法连接网络，请检查网络是否正常",Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// This service replies with ResultCode and msgbox, not the code and
						// message fields of the branch list reply.
						if ("1".equals(jsonObject.getString("ResultCode"))) {
							Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "提交成功！",Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(SH2_YXGL_ZheKouActivityAdd.this, SH2_YXGL_ZheKouActivity.class);
							// Result code 1 tells the calling screen that an activity was saved;
							// the intent carries no extras.
							setResult(1, intent);
							finish();
						}else
							Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, jsonObject.getString("msgbox"),Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "网络数据错误",Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_ZheKouActivityAdd.this, "访问异常",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_ZheKouActivityAdd.this, "加载","数据加载中");
			super.onPreExecute();
		}

	}
}
