/*
 * A form for adding a points promotion: a minimum spend, the points given, a date range, a
 * promotion quantity and a per-item commission, tied to one or more branch org ids. onCreate sets
 * up the views and listeners. For a main-store user it also fetches the branch list in the
 * background into branchOrgIdsList, which the picker dialog toggles and then folds into orgid;
 * other users get their own org id in orgid at once. The submit button checks the fields in a
 * fixed order and, only if every check passes, posts them with orgid through MySubmitAsyncTask,
 * which closes the screen with result 1 when the reply's code is "1". Both background tasks take
 * the JSON reply from the text of the first string element of an XML response.
 */
package com.melnoro.henglianshenghuo;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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

public class SH2_YXGL_ShangQuanTuiGuangAddJiFen extends HLYActivity {

	private Button submit;
	private EditText start,end,man,jifen,num,yongjin,fendianEdit;
	private TextView fee;
	private String startStr = "";
	private String endStr = "";
	private String zhekouStr = "";
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormatymdhms;
    /**
     * Replaced wholesale when the branch fetch succeeds. The selected flags on its BranchOrgId
     * items are the picker's state, shared by the dialog's row clicks, the adapter's checkboxes
     * and the confirm button.
     */
    private ArrayList<BranchOrgId> branchOrgIdsList;
    private RelativeLayout fendianlayout;

	/**
	 * Read from the launching intent's "index" extra; stays 0 when the intent has no extras.
	 */
	private int index;
	private String id;
	/**
	 * Branch org ids sent with the submit; empty means no branch is chosen and blocks the submit.
	 * The picker writes it comma-terminated, so ids 12 and 15 give "12,15,".
	 */
	private String orgid = "";
	/**
	 * Two-decimal pattern for the fee preview, so 7.5 shows as "7.50".
	 */
	private DecimalFormat df;
    private ArrayAdapter<String> fendianspinnerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh2_yxgl_shangquantuiguangaddjifen);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormatymdhms = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		df =  new DecimalFormat("0.00");
		branchOrgIdsList = new ArrayList<BranchOrgId>();
		// initView must run before setListener, because the listeners attach to the views it looks
		// up. For a main-store user it also starts the branch fetch.
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}
	private void initData(){
		if(this.getIntent().getExtras() != null){
			index = this.getIntent().getExtras().getInt("index");
		}
	}
	private void initBar(){

		RelativeLayout topbar = (RelativeLayout)findViewById(R.id.yxgl_MainTopBar);
        TextView title = (TextView)topbar.findViewById(R.id.top_title);

		title.setText("添加");
		
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView(){
		submit = (Button)findViewById(R.id.yxgl_shangquantuiguangaddjifen_submit);
		start = (EditText)findViewById(R.id.yxgl_shangquantuiguangaddjifen_start);
		end = (EditText)findViewById(R.id.yxgl_shangquantuiguangaddjifen_end);
		man = (EditText)findViewById(R.id.yxgl_shangquantuiguangaddjifen_man);
		jifen = (EditText)findViewById(R.id.yxgl_shangquantuiguangaddjifen_fen);
		num = (EditText)findViewById(R.id.yxgl_shangquantuiguangaddjifen_num);
		yongjin = (EditText)findViewById(R.id.yxgl_shangquantuiguangaddjifen_yongjin);
		fee = (TextView)findViewById(R.id.yxgl_shangquantuiguangaddman_fee);
		fee.setText("￥0");
		fendianlayout = (RelativeLayout)findViewById(R.id.yxgl_memberadd_layout);
		fendianEdit = (EditText)findViewById(R.id.yxgl_memberadd_edit_fendian);
		// Only main-store users see the branch row and fetch branches; anyone else submits under
		// their own org id, which fills orgid and so passes the branch check on submit.
		if(xmTools.shardTools().getUser().isMainStore()){
			fendianlayout.setVisibility(View.VISIBLE);
			getFendianData();
		}else{
			fendianlayout.setVisibility(View.GONE);
			orgid = xmTools.shardTools().getUser().getOrgId();
		}
	}
	private void setData(){

	}
    /**
     * Sends the current user's org id as the orgId form field; the result is handled in
     * MyFendianListAsyncTask.onPostExecute.
     */
    private void getFendianData(){
    	MyFendianListAsyncTask asyncTask = new MyFendianListAsyncTask();
    	asyncTask.execute("http://"+"vip.shop.example"+"/appsrv.asmx/getBranchOrgId",xmTools.shardTools().getUser().getOrgId());
    }

	private void setListener(){
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String start_str = start.getText().toString().trim();
				String end_str = end.getText().toString().trim();
				String man_str = man.getText().toString().trim();
				String jifen_str = jifen.getText().toString().trim();
				String num_str = num.getText().toString().trim();
				String yongjin_str = yongjin.getText().toString().trim();
				// Checks run in this order and stop at the first failure, each with its own toast:
				// spend present and in (0, 100000]; points present; both dates present; start not
				// after end; quantity an integer in (0, 100000]; commission in (0, 100000]; then a
				// non-empty orgid.
				try {
					if("".equals(man_str)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入消费满多少",Toast.LENGTH_SHORT).show();
					}else if(Float.parseFloat(man_str) <=0 || Float.parseFloat(man_str) > 100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入小于100000 大于0的消费金额满", Toast.LENGTH_SHORT).show();
					}else if("".equals(jifen_str)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入送多少积分", Toast.LENGTH_SHORT).show();
					}else if("".equals(start_str)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入开始时间", Toast.LENGTH_SHORT).show();
					}else if("".equals(end_str)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入结束时间", Toast.LENGTH_SHORT).show();
					}else if(dateFormat.parse(start_str).getTime() > dateFormat.parse(end_str).getTime()){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请选择开始时间的时间小于结束时间", Toast.LENGTH_SHORT).show();
					}else if("".equals(num_str)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入推广数量", Toast.LENGTH_SHORT).show();
					}else if(Integer.parseInt(num_str) <=0 || Integer.parseInt(num_str) > 100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入小于100000 大于0的推广数量", Toast.LENGTH_SHORT).show();
					}else if("".equals(yongjin_str)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入推广佣金", Toast.LENGTH_SHORT).show();
					}else if(Float.parseFloat(yongjin_str) <=0 || Float.parseFloat(yongjin_str) > 100000){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入小于100000 大于0的佣金金额", Toast.LENGTH_SHORT).show();
					}else if("".equals(orgid)){
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请选择分店", Toast.LENGTH_SHORT).show();
					}else{
				    	// Argument order here must match the arg indexes read in
				    	// MySubmitAsyncTask.doInBackground.
				    	MySubmitAsyncTask asyncTask = new MySubmitAsyncTask();
				    	asyncTask.execute("http://"+"vip.shop.example"+"/appsrv.asmx/addPopularize_populScore",
				    			man_str,
				    			jifen_str,
				    			start_str,
				    			end_str,
				    			num_str,
				    			yongjin_str,
				    			orgid);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入正确的数字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Recomputes the fee preview when the commission field loses focus. Empty or out-of-range
		// input shows "￥0".
		yongjin.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String num_str = num.getText().toString().trim();
		            String yongjin_str = yongjin.getText().toString().trim();
					try {
					if(!("".equals(num_str)) && !("".equals(yongjin_str))){
						if(Integer.parseInt(num_str) <=0 || Integer.parseInt(num_str) > 100000){
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入小于100000 大于0的推广数量", Toast.LENGTH_SHORT).show();
							fee.setText("￥0");
						}else if(Float.parseFloat(yongjin_str) <=0 || Float.parseFloat(yongjin_str) > 100000){
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "请输入小于100000 大于0的佣金金额", Toast.LENGTH_SHORT).show();
							fee.setText("￥0");
						}else{
							// The quantity is already known to be an integer here and is read as a
							// float only for the product. For example, 3 items at 2.5 gives 7.5,
							// shown as "￥7.50".
							float numx = Float.parseFloat(num_str);
							float sumx = Float.parseFloat(yongjin_str);
							float af = numx * sumx;
							fee.setText("￥"+df.format(af));
						}
					}else{
						fee.setText("￥0");
					}
					} catch (NumberFormatException e) {
						fee.setText("￥0");
					}
				}
				
			}
		});
		// Opens the picker only once the fetch has filled the list, so before the reply arrives,
		// or when it is empty, a tap does nothing.
		fendianEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
     * index 0 writes the start field and any other value writes the end field. The dialog opens on
     * today's date.
     */
    private void showChangeStartDate(final int index) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DATE);
        new DatePickerDialog(this, new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar ca = Calendar.getInstance();
                // Calendar months are zero-based like monthOfYear, so it is passed through
                // unchanged. Only the date part reaches the text, through yyyy-MM-dd.
                ca.set(year, monthOfYear, dayOfMonth);
                Date date = ca.getTime();
                String time = dateFormat.format(date);
                if(index == 0){
                	start.setText(time);
                }else{
                	end.setText(time);
                }

            }
        }, year, month, day).show();
    }
    private void showDialog(){
    	// Sets the dialog width to the screen width minus 50 pixels, centred on a transparent
    	// background.
    	int w = getResources().getDisplayMetrics().widthPixels - 50;

    	View dialogview = LayoutInflater.from(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this).inflate(R.layout.sh2_yxgl_fendian_dialog_item, null);
    	ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
    	Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);
    	final MyArrayAdapter adapter = new MyArrayAdapter(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, branchOrgIdsList);
    	listView.setAdapter(adapter);
        
        final Dialog mdialog = new Dialog(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this);
        mdialog.setContentView(dialogview);
        Window dialogWindow = mdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width = w; // 宽度   
        dialogWindow.setAttributes(lp);
        mdialog.show();
        // A row tap flips the item's flag. Re-setting the list and notifying the adapter redraws
        // the row so its checkbox matches.
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(branchOrgIdsList.get(position).isSelected()){
					branchOrgIdsList.get(position).setSelected(false);
				}else{
					branchOrgIdsList.get(position).setSelected(true);
				}
				
				adapter.setList(branchOrgIdsList);
				adapter.notifyDataSetChanged();
			}
		});
        // Confirm rebuilds orgid and the shown names from scratch out of every selected item. With
        // nothing selected, orgid ends up empty, so the submit is blocked.
        sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String org_name = "";
				orgid = "";
				for(int i=0;i<branchOrgIdsList.size();i++){
					if(branchOrgIdsList.get(i).isSelected()){
						org_name += branchOrgIdsList.get(i).getFullName()+" ";
						orgid += branchOrgIdsList.get(i).getOrgId()+",";
					}
				}
				if("".equals(org_name)){
					fendianEdit.setText("请选择分店");
				}else{
				    fendianEdit.setText(org_name);
				}

				mdialog.dismiss();
				
			}
		});
    }
    /**
     * Adapter for the picker rows. Each row shows an item's full name and a checkbox that mirrors
     * its selected flag.
     */
    class MyArrayAdapter extends BaseAdapter{
        private Context mContext;
        private ArrayList<BranchOrgId> mlist;

        public MyArrayAdapter(Context context, ArrayList<BranchOrgId> list) {
            mContext = context;
            mlist = list;
        }
        public void setList(ArrayList<BranchOrgId> list){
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_fendian_dialog_list_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
            name.setText(mlist.get(position).getFullName());
            // a recycled row still carries the listener of its previous position
            checkbox.setOnCheckedChangeListener(null);
            if(mlist.get(position).isSelected()){
            	checkbox.setChecked(true);
            }else{
            	checkbox.setChecked(false);
            }
            // Writes to the activity's branchOrgIdsList by position rather than to mlist. Both
            // name the same list as long as setList is given that list, as the row-click handler
            // does.
            checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					branchOrgIdsList.get(position).setSelected(isChecked);
				}
			});
            return convertView;
        }
        
    }
    /**
     * Fetches the branch list. arg[0] is the URL and arg[1] the org id posted as orgId.
     */
    class MyFendianListAsyncTask extends AsyncTask<String, Void, String>{

		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg) {
			String url = arg[0];
			String ordid = arg[1];
			// Result codes for onPostExecute: "-2" stays when the connection is refused, since
			// that exception is caught without changes; "-1" means HTTP 404; null means any other
			// exception; otherwise it is the reply's JSON text.
			String result = "-2";
			try{
				HttpPost request = new HttpPost(url);       
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				//请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				//读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				// Any status other than 404 is parsed as XML, and the first string element's text
				// becomes the result.
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
					DocumentBuilder builder=factory.newDocumentBuilder(); 
					Document doc=builder.parse(httpResponse.getEntity().getContent());  
					NodeList nodeList = doc.getElementsByTagName("string");
					Node arraynode = nodeList.item(0);
					result = arraynode.getTextContent();
				}else{
					result = "-1";
				}  
			}catch(HttpHostConnectException hhce){
			}catch(Exception e){
				result = null;
				Log.e("xmHengLian_Life","hlsh_Login 报错内容："+e.toString());
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// pd is set in onPreExecute, which runs on the UI thread before doInBackground, so it
			// is there to dismiss.
			pd.dismiss();
			if(result != null){
				if(result.equals("-2")){
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if("1".equals(jsonObject.getString("code"))){
		                    Type listType = new TypeToken<ArrayList<BranchOrgId>>() {
		                    }.getType();
		                    Gson gson = new Gson();

		                    // "Table" holds a JSON object stored as a string, and its "rows" array
		                    // is mapped by Gson into BranchOrgId items. The new list replaces the
		                    // field, so the adapter built later in showDialog gets it.
		                    branchOrgIdsList = gson.fromJson(new JSONObject(jsonObject.getString("Table")).getString("rows"), listType);
		                    int count = branchOrgIdsList.size();
		                    // An empty list shows "无数据", and the branch field's tap handler then
		                    // never opens the picker.
		                    if(count <= 0){
		                    	fendianEdit.setText("无数据");
		                    }
							
						}else{
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "访问异常", Toast.LENGTH_SHORT).show();
				
			}
		}
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this,"加载","数据加载中");
			super.onPreExecute();
		}

    }
	
    /**
     * Posts the new promotion. The args come in the order execute gives them: URL, spend, points,
     * start, end, quantity, commission, org ids.
     */
    class MySubmitAsyncTask extends AsyncTask<String, Void, String>{

		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg) {
			String url = arg[0];
			String fullamount = arg[1];
			String score = arg[2];
			String startTime = arg[3];
			String endtime = arg[4];
			String sellnumber = arg[5];
			String commission = arg[6];
			String orgId = arg[7];
			String result = "-2";
			try{
				HttpPost request = new HttpPost(url);       
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// These form field names are what the service reads; orgId may hold several
				// comma-terminated ids from the picker.
				params.add(new BasicNameValuePair("orgId", orgId));
				params.add(new BasicNameValuePair("fullamount", fullamount));
				params.add(new BasicNameValuePair("score", score));
				params.add(new BasicNameValuePair("startTime", startTime));
				params.add(new BasicNameValuePair("endtime", endtime));
				params.add(new BasicNameValuePair("sellnumber", sellnumber));
				params.add(new BasicNameValuePair("commission", commission));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				//请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				//读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				// The reply is read the same way as in the branch fetch, with the same "-2", "-1"
				// and null result codes.
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();  
					DocumentBuilder builder=factory.newDocumentBuilder(); 
					Document doc=builder.parse(httpResponse.getEntity().getContent());  
					NodeList nodeList = doc.getElementsByTagName("string");
					Node arraynode = nodeList.item(0);
					result = arraynode.getTextContent();
				}else{
					result = "-1";
				}  
			}catch(HttpHostConnectException hhce){
			}catch(Exception e){
				result = null;
				Log.e("xmHengLian_Life","hlsh_Login 报错内容："+e.toString());
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(result != null){
				if(result.equals("-2")){
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// Only a code of "1" counts as success. The caller then gets result code 1
						// and this screen finishes.
						if("1".equals(jsonObject.getString("code"))){
					    	Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "提交成功！", Toast.LENGTH_SHORT).show();
							
					    	Intent intent = new Intent(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, SH2_YXGL_ShangQuanTuiGuangAdd.class);
					    	SH2_YXGL_ShangQuanTuiGuangAddJiFen.this.setResult(1, intent);
					    	SH2_YXGL_ShangQuanTuiGuangAddJiFen.this.finish();
							
						}else{
							// Failure text is read from the "msgbox" key here, while the branch
							// fetch reads "message".
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this,jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this, "访问异常", Toast.LENGTH_SHORT).show();
				
			}
		}
		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it.
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAddJiFen.this,"加载","数据加载中");
			super.onPreExecute();
		}

    }

}
