/*
 * Screen for creating a coupon (index 0) or editing one (index 1). The mode and, when editing, the
 * prefilled values come from the launching Intent's extras. onCreate runs initData before initBar
 * and initView because both read index and the prefilled strings. Main-store users get a branch
 * selector: MyFendianListAsyncTask loads branchOrgIdsList, and the showDialog checkboxes toggle
 * each entry's selected flag, which is then folded into orgid. The submit button checks each field
 * in turn and hands the values to MySubmitAsyncTask. That task posts form parameters and unwraps
 * JSON text from the first "string" element of the XML reply.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
import org.w3c.dom.NodeList;

/**
 * The activity holds the form state, and both inner AsyncTasks and the adapter read and write its
 * fields directly.
 */
public class SH2_YXGL_YouHuiQuanAdd extends HLYActivity {
	private EditText start , end , manfee , fee , nums;
	private Button submit;
	/**
	 * MySubmitAsyncTask also reads this when it builds the request, to choose between the orgId
	 * and id parameter names.
	 */
	private int index;//0-新增操作     1-修改操作
	private String id;
	/**
	 * Left as empty strings in add mode, so the form starts blank; in edit mode they hold the
	 * Intent extras.
	 */
	private String startStr = "" , endStr = "" , manfeeStr = "" , feeStr = "" , numStr = "" , nameStr = "";
	/**
	 * Format shown in the date fields and sent to the server; the submit check also parses with
	 * it.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Only used to parse the start and end strings passed in for editing, which are converted to
	 * the shorter dateFormat form.
	 */
	private SimpleDateFormat dateFormatymdhms = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Replaced wholesale when the branch list arrives; each entry's selected flag is the only
	 * record of which branches the user picked.
	 */
	private ArrayList<BranchOrgId> branchOrgIdsList = new ArrayList<BranchOrgId>();
	private EditText fendianEdit;
	private ArrayAdapter<String> fendianspinnerAdapter;
	/**
	 * Branch target for a new coupon: the user's own org id for non-main stores, or the
	 * comma-joined ids chosen in the dialog; an empty value blocks submission.
	 */
	private String orgid = "";
	/**
	 * Org id of the coupon being edited; used once the branch list loads to pre-check the matching
	 * entry.
	 */
	private String orgidStr = "";
	private RelativeLayout fendianlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_youhuiquanadd);
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}

	private void initData() {
		// With no extras, index keeps its default 0, so the screen behaves as an add form.
		if(getIntent().getExtras() != null){
			index = getIntent().getExtras().getInt("index");
			if(index == 1){
				id = getIntent().getExtras().getString("id");
				startStr = getIntent().getExtras().getString("start");
				endStr = getIntent().getExtras().getString("end");
				manfeeStr = getIntent().getExtras().getString("manfee");
				feeStr = getIntent().getExtras().getString("fee");
				numStr = getIntent().getExtras().getString("nums");
				nameStr = getIntent().getExtras().getString("name");
				orgidStr = getIntent().getExtras().getString("orgid");

				// Seeding orgid lets an edit pass the empty-branch check without reopening the
				// dialog.
				orgid = orgidStr;
			}
		}
	}
	private void initBar() {
		RelativeLayout mainTopbar = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView topTitle = (TextView) mainTopbar.findViewById(R.id.top_title);
		if(index == 0){
			topTitle.setText("添加优惠券");
		}else {
			topTitle.setText("优惠券修改");
		}
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		start = (EditText) findViewById(R.id.yxgl_youhuiquanadd_start);
		end = (EditText) findViewById(R.id.yxgl_youhuiquanadd_end);
		manfee = (EditText) findViewById(R.id.yxgl_youhuiquanadd_manfee);
		fee = (EditText) findViewById(R.id.yxgl_youhuiquanadd_fee);
		nums = (EditText) findViewById(R.id.yxgl_youhuiquanadd_num);
		submit = (Button) findViewById(R.id.yxgl_youhuiquanadd_submit);
		if(index != 0){
			try {
				// Converts the stored slash-separated date-time to yyyy-MM-dd; on a ParseException
				// the field is left as it was.
				start.setText(dateFormat.format(dateFormatymdhms.parse(startStr)));
				end.setText(dateFormat.format(dateFormatymdhms.parse(endStr)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		manfee.setText(manfeeStr);
		fee.setText(feeStr);
		nums.setText(numStr);
		/**
		 * 店铺设置
		 */
		fendianlayout = (RelativeLayout) findViewById(R.id.yxgl_memberadd_layout);
		fendianEdit = (EditText) findViewById(R.id.yxgl_memberadd_edit_fendian);
		// Only a main store picks branches; any other user is bound to its own org id and never
		// sees the selector or loads the list.
		if(xmTools.shardTools().getUser().isMainStore()){
			fendianlayout.setVisibility(View.VISIBLE);
			fendianEdit.setText(nameStr);
			getFendianData();
		}else {
			fendianlayout.setVisibility(View.GONE);
			orgid = xmTools.shardTools().getUser().getOrgId();
		}
	}
	private void setData() {

	}

	private void getFendianData() {//分店列表
		MyFendianListAsyncTask myAsyncTask = new MyFendianListAsyncTask();
		// Sends the current user's org id, and the server answers with the branch list under that
		// org.
		myAsyncTask.execute("http://" + xmTools.shardTools().BasicUrl + "/appsrv.asmx/getBranchOrgId", xmTools.shardTools().getUser().getOrgId());
	}

	private void setListener() {
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String startString = start.getText().toString().trim();
				String endString = end.getText().toString().trim();
				String manfeeString = manfee.getText().toString().trim();
				String feeString = fee.getText().toString().trim();
				String numString = nums.getText().toString().trim();
				// The checks run in this order, and only the first failing one shows its message;
				// parse errors end the click silently after logging.
				try {
					if("".equals(startString)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入开始时间", Toast.LENGTH_SHORT).show();
					}
					else if("".equals(endString)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入结束时间", Toast.LENGTH_SHORT).show();
					}
					else if(dateFormat.parse(startString).getTime() > dateFormat.parse(endString).getTime()){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请选择开始时间的时间小于结束时间", Toast.LENGTH_SHORT).show();
					}	
					else if("".equals(manfeeString)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入消费金额满", Toast.LENGTH_SHORT).show();
					}
					else if(Integer.parseInt(manfeeString) <= 0 || Integer.parseInt(manfeeString) > 100000){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入小于100000 大于0的消费金额满", Toast.LENGTH_SHORT).show();
					}
					else if("".equals(feeString)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入优惠券金额", Toast.LENGTH_SHORT).show();
					}
					else if(Integer.parseInt(feeString) <= 0 || Integer.parseInt(feeString) > Integer.parseInt(manfeeString)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入小于消费满金额大于0的优惠券金额", Toast.LENGTH_SHORT).show();
					}
					else if("".equals(numString)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入张数", Toast.LENGTH_SHORT).show();
					}
					else if(Integer.parseInt(numString) <= 0 || Integer.parseInt(numString) > 100000 ){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请输入小于100000大于0的优惠券数量", Toast.LENGTH_SHORT).show();
					}
					else if("".equals(orgid)){
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "请选择分店", Toast.LENGTH_SHORT).show();
					}
					else {//所有条件满足
						// Both calls put the key in the second slot: orgid when adding, id when
						// editing; the task names that parameter by reading index.
						if(index == 0){
							MySubmitAsyncTask myAsyncTask = new MySubmitAsyncTask();
							myAsyncTask.execute("http://" + xmTools.shardTools().BasicUrl + "/appsrv.asmx/Coupon_New",orgid,manfeeString,feeString,startString,endString,numString);
						}
						else if(index == 1){
							MySubmitAsyncTask myAsyncTask = new MySubmitAsyncTask();
							myAsyncTask.execute("http://" + xmTools.shardTools().BasicUrl + "/appsrv.asmx/Coupon_Update",id,manfeeString,feeString,startString,endString,numString);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		fendianEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only after the branch list has loaded with at least one entry;
				// until then a tap does nothing.
				if(branchOrgIdsList.size() > 0){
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
	 * The index parameter shadows the field: 0 writes the start field, anything else writes the
	 * end field.
	 */
	private void showChangeStartDate(final int index){
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		// The picker always opens on today's date, not on the date already in the field.
		int day = ca.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(SH2_YXGL_YouHuiQuanAdd.this, new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				Calendar ca = Calendar.getInstance();
				// Calendar months are zero-based, the same as monthOfYear, so the value passes
				// straight through; the time of day is dropped by the format.
				ca.set(year, monthOfYear, dayOfMonth);
				Date date = ca.getTime();
				String time = dateFormat.format(date);
				if(index == 0){
					start.setText(time);
				}
				else {
					end.setText(time);
				}
			}
		}, year, month, day).show();
	}
	private void showDialog(){
		// The dialog is made 50 pixels narrower than the screen.
		int w = getResources().getDisplayMetrics().widthPixels - 50;//得到窗口宽度，其-50为间距
		View dialogview = LayoutInflater.from(SH2_YXGL_YouHuiQuanAdd.this).inflate(R.layout.sh2_yxgl_fendian_dialog_item, null);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);
		final MyArrayAdapter adapter = new MyArrayAdapter(this, branchOrgIdsList);
		listView.setAdapter(adapter);
		final Dialog mdialog = new Dialog(SH2_YXGL_YouHuiQuanAdd.this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);//设置背景为ｔｒａｎｓｐａｒｅｎｔ
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mdialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Flips the tapped branch's flag, then refreshes the adapter so its checkbox shows
				// the new state.
				if(branchOrgIdsList.get(position).isSelected()){
					branchOrgIdsList.get(position).setSelected(false);
				}else {
					branchOrgIdsList.get(position).setSelected(true);
				}
				adapter.setList(branchOrgIdsList);
				adapter.notifyDataSetChanged();
			}
		});
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = "";
				// orgid is rebuilt from scratch from every checked entry, so cancelling all checks
				// leaves it empty and submission is refused.
				orgid = "";
				int n = branchOrgIdsList.size();
				for (int i = 0; i < n; i++) {
					if(branchOrgIdsList.get(i).isSelected()){
						s += branchOrgIdsList.get(i).getFullName() + " ";
						// Checked ids 3 and 7 give orgid "3,7,", always with a trailing comma, and
						// the names are joined with spaces for display.
						orgid += branchOrgIdsList.get(i).getOrgId() + ",";
					}
				}
				if("".equals(s)){
					fendianEdit.setText("请选择分店");
				}else {
					fendianEdit.setText(s);
				}
				mdialog.dismiss();
			}
		});
	}

	/**
	 * 通过异步线程获取分店列表，转存到branchOrgIdsList中
	 * 进行界面的跟新操作
	 *
	 */
	class MyFendianListAsyncTask extends AsyncTask<String,Void,String>{
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			//向服务器请求数据
			String Url = params[0];
			String ordid = params[1];
			// Result codes: "-2" when the host refuses the connection, "-1" on HTTP 404, null on
			// any other exception, and otherwise the text of the reply.
			String strResult = "-2";
			// 获取HttpPost对象
			try {
				HttpPost request = new HttpPost(Url);
				// 设置请求参数
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// 第一个变量
				params2.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
				// 发送请求
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				// 获取返回
				HttpResponse res = httpClient.execute(request);
				// 从返回中获取状态，不是404时解析返回的XML
				int statusCode = res.getStatusLine().getStatusCode();
				// Any status other than 404, including server errors, is parsed as XML.
				if (statusCode != HttpStatus.SC_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  //取得DocumentBuilderFactory实例  
					DocumentBuilder builder = factory.newDocumentBuilder();  //从factory获取DocumentBuilder实例  
					Document doc = builder.parse(res.getEntity().getContent());   //解析输入流 得到Document实例  
					NodeList nodeList = doc.getElementsByTagName("string");
					Node node = nodeList.item(0);
					// If no "string" element exists, item(0) is null and the resulting exception
					// is caught below, making the result null.
					strResult = node.getTextContent();
				} else {
					strResult = "-1";
				}
			} catch (HttpHostConnectException e) {
				strResult = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				strResult = null;
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result) {
			//刷新主界面
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this,"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					// A "-1" result reaches this branch; it is not a JSON object, so it ends in
					// the parse-error toast.
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.getString("code"))) {
							Type listType = new TypeToken<ArrayList<BranchOrgId>>(){}.getType();
							Gson gson = new Gson();
							// "Table" holds a JSON string whose "rows" array Gson maps to
							// BranchOrgId entries, replacing the list reference.
							branchOrgIdsList = gson.fromJson(new JSONObject(jsonObject.getString("Table")).getString("rows"), listType);
							int n = branchOrgIdsList.size();
							for (int i = 0; i < n; i++) {
								// In edit mode this pre-checks the branch the coupon already
								// belongs to and shows its name.
								if(orgidStr.equals(branchOrgIdsList.get(i).getOrgId())){
									branchOrgIdsList.get(i).setSelected(true);
									fendianEdit.setText(branchOrgIdsList.get(i).getFullName());
								}
							}
							// With an empty list the field shows a placeholder, and the click
							// guard keeps the dialog closed.
							if(n <= 0){
								fendianEdit.setText("无数据");
							}
						}else {
							Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_YouHuiQuanAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * 添加或者修改优惠券
	 *
	 */
	class MySubmitAsyncTask extends AsyncTask<String,Void,String>{
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			//向服务器请求数据
			String Url = params[0];
			// Holds orgid or the coupon id, depending on which mode submitted it.
			String ordid = params[1];
			String sum = params[2];
			String substract = params[3];
			String beginDate = params[4];
			String endDate = params[5];
			String nums = params[6];
			String strResult = "-2";
			// 获取HttpPost对象
			try {
				HttpPost request = new HttpPost(Url);
				// 设置请求参数
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// 第一个变量
				if(index == 0){
					params2.add(new BasicNameValuePair("orgId", ordid));					
				}
				else if(index == 1){
					params2.add(new BasicNameValuePair("id", ordid));
				}
				params2.add(new BasicNameValuePair("sum", sum));
				params2.add(new BasicNameValuePair("substract", substract));
				params2.add(new BasicNameValuePair("beginDate", beginDate));
				params2.add(new BasicNameValuePair("endDate", endDate));
				params2.add(new BasicNameValuePair("nums", nums));

				request.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
				// 发送请求
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				// 获取返回
				HttpResponse res = httpClient.execute(request);
				// 从返回中获取状态，不是404时解析返回的XML
				int statusCode = res.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_NOT_FOUND) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  //取得DocumentBuilderFactory实例  
					DocumentBuilder builder = factory.newDocumentBuilder();  //从factory获取DocumentBuilder实例  
					Document doc = builder.parse(res.getEntity().getContent());   //解析输入流 得到Document实例  
					NodeList nodeList = doc.getElementsByTagName("string");
					Node node = nodeList.item(0);
					strResult = node.getTextContent();
				} else {
					strResult = "-1";
				}
			} catch (HttpHostConnectException e) {
				strResult = "-2";	
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				strResult = null;
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result) {
			//刷新主界面
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this,"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// This reply uses "ResultCode" and "msgbox", unlike the branch list's
						// "code" and "message".
						if ("1".equals(jsonObject.getString("ResultCode"))) {
							Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "提交成功！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SH2_YXGL_YouHuiQuanAdd.this,SH2_YXGL_YouHuiQuan.class);
							// Result code 1 tells the calling screen that a coupon was saved; the
							// Intent carries no extras.
							setResult(1, intent);
							SH2_YXGL_YouHuiQuanAdd.this.finish();
						}else {
							Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_YouHuiQuanAdd.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_YouHuiQuanAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Lists branches with a checkbox each, and the checkboxes write straight into the activity's
	 * branchOrgIdsList.
	 */
	class MyArrayAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<BranchOrgId> mlist;
		public MyArrayAdapter(Context context , ArrayList<BranchOrgId> list) {
			mContext = context;
			mlist = list;
		}
		public void setList(ArrayList<BranchOrgId> list){
			// Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
			mlist = list;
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
			// Row position doubles as the item id.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Rows are inflated only when no recycled view is supplied; recycled rows are
				// rebound below.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_fendian_dialog_list_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
			textView.setText(mlist.get(position).getFullName());
			// 复用的视图还带着旧位置的监听，先移除再设置选中状态
			checkBox.setOnCheckedChangeListener(null);
			// Restores the checkbox from the model with no listener attached, so binding does not
			// write back into the list.
			if(mlist.get(position).isSelected()){
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Writes to the activity's list by position, which matches mlist because
					// showDialog builds the adapter on that same list.
					branchOrgIdsList.get(position).setSelected(isChecked);
				}
			});
			return convertView;
		}	
	}
}
