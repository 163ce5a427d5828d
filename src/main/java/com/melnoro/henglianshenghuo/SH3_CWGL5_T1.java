/*
 * Shows a merchant's T+1 withdrawal account: its balance figures, a withdrawal form and a list of
 * pending withdrawal requests. onCreate fetches the balance figures when a user is logged in. When
 * that load returns, the request list is loaded unless the server reports no merchant info. The
 * withdraw button checks the amount, posts it, and reloads the list after the user closes the
 * result dialog. Every request posts form fields on a background AsyncTask and takes the JSON text
 * from the first "string" element of an XML reply. The three loaders share the pd dialog field,
 * and the list shares mList with the adapter.
 */
package com.melnoro.henglianshenghuo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.T1CellData;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH3_CWGL5_T1 extends HLYActivity {
	/**
	 * Passed to the adapter by reference; initT1ListviewData clears and refills this same list, so
	 * the adapter sees the new rows.
	 */
	private List<T1CellData> mList = new ArrayList<T1CellData>();
	
	TextView currMoney_tv;
	TextView  realityMoney_tv;
	TextView  state_tv;
	TextView  frozenMoney_tv;
	EditText  tixian_edt;
	ListView listView;
	
	/**
	 * Set once in onCreate; null means no logged-in user, and both the initial load and submit
	 * check for it.
	 */
	UserInfo user=null;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
	// Must come before setContentView, which Android requires for window features.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh3_cwgl_t1);
        System.out.println("进入财务管理——T1提现");
        user=xmTools.shardTools().getUser();
        // Order matters: setOnClickListener uses tixian_edt, so initView has to run first or
        // adding the text watcher would fail on a null field.
        initBar();
        initView();
        setOnClickListener();
        if(user==null){
        	System.out.println("进入财务管理——T1提现--用户登陆数据为空");
        }else{
        	// Loads the balance figures, and that load then goes on to load the request list.
        	this.backgroundInitData();//加载网络数据
        }
    }
     /**选项事件*/
    private void setOnClickListener(){
    	findViewById(R.id.cwgl_t1_tixian_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is caught here; blank or non-numeric text reaches
				// the parse below and ends in the catch.
				if(tixian_edt.getText().toString().equals("")){
					Toast.makeText(SH3_CWGL5_T1.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			
				}else{
					try {
						// The parsed value is used only for this check; submit sends the raw text
						// of the field, not this number.
						double double_tixian=Double.valueOf(tixian_edt.getText().toString());
						// Converts to cents and truncates, so "0.004" gives 0.4, cast to 0, and is
						// rejected, while "0.5" gives 50 and passes.
						int int_tixian=(int)(double_tixian*100);
						if(int_tixian==0){
							Toast.makeText(SH3_CWGL5_T1.this, "金额不能为0元", Toast.LENGTH_SHORT).show();
							return;
						}	
					} catch (Exception e) {
						Toast.makeText(SH3_CWGL5_T1.this, "输入非法字符", Toast.LENGTH_SHORT).show();
						return;
					}
					submit();
				}
				 
			}
		});
    	tixian_edt.addTextChangedListener(new TextWatcher() {         
            // Applies three input rules in turn; each setText here fires this watcher again with
            // the corrected text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {     
            	System.out.println("onTextChanged");
            	if(s.toString().contains(".")) {      
            	// Cuts the text to two decimals: "12.345" has length 6 and the dot at 2, so
            	// 6-1-2=3>2 and it becomes "12.34".
            	if(s.length() - 1 - s.toString().indexOf(".") > 2) {      
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);      
                tixian_edt.setText(s);      
                tixian_edt.setSelection(s.length());      
            	}      
            	}      
            	// A lone "." becomes "0." with the cursor after it, at position 2.
            	if(s.toString().trim().substring(0).equals(".")) {      
            	s = "0" + s;      
            	tixian_edt.setText(s);      
            	tixian_edt.setSelection(2);      
            	} 
            	// Blocks leading zeros: "05" has '5' at index 1, so the field is reset to "0",
            	// while "0.5" is left alone.
            	if(s.toString().startsWith("0")&&      
            	s.toString().trim().length() > 1) {      
            	if(!s.toString().substring(1, 2).equals(".")) {      
            		tixian_edt.setText(s.subSequence(0, 1));      
            		tixian_edt.setSelection(1);      
            	return;      
            	}}      
            	}      
            public void beforeTextChanged(CharSequence s, int start,      
            	int count, int after) {      
            	System.out.println("beforeTextChanged");
            }      

            public void afterTextChanged(Editable s) {   
            }
        });
    	
		
	}
	/**对用数据实例化*/
  private void initView() {
	  
	  	currMoney_tv=(TextView) findViewById(R.id.cwgl_t1_currMoney_tv);
	  	realityMoney_tv=(TextView) findViewById(R.id.cwgl_t1_realityMoney_tv);
	  	state_tv=(TextView) findViewById(R.id.cwgl_t1_state_tv);
	  	frozenMoney_tv=(TextView) findViewById(R.id.cwgl_t1_frozenMoney_tv);
	  	tixian_edt=(EditText) findViewById(R.id.cwgl_t1_tixian_edt);
	  	listView=(ListView) findViewById(R.id.cwgl_t1_lv);
	  	
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**标题域*/
    private void initBar(){
    	// The title text and back button are looked up inside the top bar layout.
    	RelativeLayout view = (RelativeLayout)findViewById(R.id.cwgl_T1TopBar);
    	((TextView)view.findViewById(R.id.top_title)).setText("T+1账户提现");
    	((Button)this.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
    	Button topBack = (Button)  view.findViewById(R.id.btn_back);
    	topBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SH3_CWGL5_T1.this.finish();
			}
    	});
    }
    /**
     * Shared by all three loaders; each one overwrites it when it shows its dialog and dismisses
     * whichever dialog it refers to on completion.
     */
    private ProgressDialog pd;
    /**加載網絡數據*/
    private void backgroundInitData(){
        // Shown on the UI thread before the task starts, and dismissed first thing in
        // onPostExecute.
        pd = ProgressDialog.show(this, "提示", "数据载入中");
        String orgId=xmTools.shardTools().getUser().getOrgId();
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... args) {
				// Stays null on any exception or a 404 reply; onPostExecute treats null as "no
				// data" and skips the view updates.
				String result = null;
				String url = args[0];
				String orgId = args[1];
				 Log.i( "xmHengLian_Life" , url );
				 try {
				        HttpPost request = new  HttpPost(url); 
				       List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add( new BasicNameValuePair("orgId", orgId));

				        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8" ));

				        HttpClient httpClient = new DefaultHttpClient();
				        // Both the connect and the read timeout are 20000 ms.
				        httpClient.getParams().setParameter("http.connection.timeout", 20000);
				        httpClient.getParams().setParameter("http.socket.timeout", 20000);

				        HttpResponse httpResponse = httpClient.execute(request);
				          
				        // Only 404 skips parsing; any other status still has its body parsed as
				        // XML.
				        if( httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND ) {

				            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				            DocumentBuilder db = dbf.newDocumentBuilder();
				            Document doc = db.parse(httpResponse.getEntity().getContent());

				            // If the reply has no "string" element, item(0) is null, so the call
				            // below throws, the catch logs it, and null is returned.
				            Node elem = doc.getElementsByTagName("string" ).item(0);
				            result = elem.getTextContent();
				         }
				    } catch(Exception e ) {
				        Log.e( "xmHengLian_Life" , "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				    }

				    return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				if(result!=null){	
					try {
						JSONObject jsonObject = new JSONObject(result);
						// All five keys are read before ResultCode is checked, so a missing key
						// throws JSONException and no field is updated.
						String ResultCode = jsonObject.getString("ResultCode");
						String currMoney = jsonObject.getString("currMoney");//当前资金
						String realityMoney = jsonObject.getString("realityMoney");//可提现
						String state = jsonObject.getString("state");//T+1提现状态
						String frozenMoney = jsonObject.getString("frozenMoney");//冻结金额
						// On "0" the return also skips the request-list load at the end of this
						// method.
						if(ResultCode.equals("0")){
							Toast.makeText(SH3_CWGL5_T1.this, "无此商户信息", Toast.LENGTH_SHORT).show();
							return;
						}else{

							currMoney_tv.setText(currMoney);
							realityMoney_tv.setText(realityMoney);
							// Maps state codes: "1", "0" and "-1" each get their own label, and
							// any other value shows an unknown label.
							if(state.equals("1")){
								state_tv.setText("未还");
							}else if(state.equals("0")){
								state_tv.setText("已还");
							}else if(state.equals("-1")){
								state_tv.setText("无");
							}else{
								state_tv.setText("未知");
							}
							frozenMoney_tv.setText(frozenMoney);
						}
						
					} catch (JSONException e) {
						Log.e( "xmHengLian_Life" , "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
					}
				
				}
				// Reached after a null result, a JSON error or a successful update; only the
				// ResultCode "0" branch skips it.
				initT1ListviewData();
			}
 
        };

        task.execute( new String[] {"http://api.merchant-portal.example/AppSrv.asmx/getPriceInfo" , orgId});
    }
    
  /**提交表单*/
    private void submit() {
        // Guards the user.get... calls used to build the request arguments below.
        if(user==null){
        	Toast.makeText(SH3_CWGL5_T1.this, "用户登陆数据为空", Toast.LENGTH_SHORT).show();
        	return;
        }
        pd = ProgressDialog.show(this, "提示", "申请中");
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... args) {
				String result = null;
				String url = args[0];
				// Argument positions must match the array passed to execute in submit: url,
				// amount, orgId, userName, userId.
				String _amount = args[1];
				String orgId = args[2];
				String userName = args[3];
				String userId = args[4];
				 Log.i( "xmHengLian_Life" , url );
				 try {
				        HttpPost request = new  HttpPost(url); 
				       List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add( new BasicNameValuePair("_amount", _amount));
				        params.add( new BasicNameValuePair("orgId", orgId));
				        params.add( new BasicNameValuePair("userName", userName));
				        params.add( new BasicNameValuePair("userId", userId));

				        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8" ));

				        HttpClient httpClient = new DefaultHttpClient();
				        httpClient.getParams().setParameter("http.connection.timeout", 20000);
				        httpClient.getParams().setParameter("http.socket.timeout", 20000);

				        HttpResponse httpResponse = httpClient.execute(request);
				        
				            
				        if( httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND ) {

				            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				            DocumentBuilder db = dbf.newDocumentBuilder();
				            Document doc = db.parse(httpResponse.getEntity().getContent());

				            Node elem = doc.getElementsByTagName("string" ).item(0);
				            result = elem.getTextContent();
				        }
				    } catch(Exception e ) {
				        Log.e( "xmHengLian_Life" , "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				    }

				    return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				if(result!=null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msgbox = jsonObject.getString("msgbox");
						 // Whatever msgbox text the server sends is shown in a dialog that can't
						 // be cancelled; the list reloads only after the user taps its button.
						 new AlertDialog.Builder(SH3_CWGL5_T1.this)
								 .setCancelable(false).setMessage(msgbox).setPositiveButton("知道了",new DialogInterface.OnClickListener(){
								 @Override
								 public void onClick(DialogInterface dialog, int which) {
									 initT1ListviewData();
								 }
								 }).show();
					} catch (JSONException e) {
						Log.e( "xmHengLian_Life" , "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
						// A malformed reply and a null reply both give the same long toast telling
						// the user the result is unknown.
						Toast.makeText(SH3_CWGL5_T1.this, "提现结果未知，请稍后查看提现记录", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(SH3_CWGL5_T1.this, "提现结果未知，请稍后查看提现记录", Toast.LENGTH_LONG).show();
				}
			}
 
        };

        // Sends the edit text exactly as typed, for example "12.34", not the cents value computed
        // in the click handler.
        task.execute( new String[] {"http://api.merchant-portal.example/AppSrv.asmx/WithDrawT1_NEW" , tixian_edt.getText().toString(),user.getOrgId(),user.getUserName(),user.getUserId()});
    }
  
    
    /**加載網絡數據*/
    private void initT1ListviewData(){
        // Called after the balance load finishes and after a withdrawal result dialog is closed,
        // so the list is reloaded on each of those paths.
        pd = ProgressDialog.show(this, "提示", "数据载入中");
        String orgId=xmTools.shardTools().getUser().getOrgId();
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... args) {
				String result = null;
				String url = args[0];
				String orgId = args[1];
				 Log.i( "xmHengLian_Life" , url );
				 try {
				        HttpPost request = new  HttpPost(url); 
				       List<NameValuePair> params = new ArrayList<NameValuePair>();
				        params.add( new BasicNameValuePair("orgId", orgId));

				        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8" ));

				        HttpClient httpClient = new DefaultHttpClient();
				        httpClient.getParams().setParameter("http.connection.timeout", 20000);
				        httpClient.getParams().setParameter("http.socket.timeout", 20000);

				        HttpResponse httpResponse = httpClient.execute(request);
				          
				        if( httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND ) {

				            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				            DocumentBuilder db = dbf.newDocumentBuilder();
				            Document doc = db.parse(httpResponse.getEntity().getContent());

				            Node elem = doc.getElementsByTagName("string" ).item(0);
				            result = elem.getTextContent();
				         }
				    } catch(Exception e ) {
				        Log.e( "xmHengLian_Life" , "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				    }

				    return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				try {
				if(result!=null){	
					
					// Empties the shared list and refreshes any existing adapter before parsing,
					// so old rows are gone even if the JSON below fails.
					mList.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					
						JSONObject jsonObject = new JSONObject(result);

						    JSONObject Table = jsonObject.getJSONObject("Table");
							
							JSONArray rows = Table.getJSONArray("rows");
							
							// rowcount decides whether rows is read at all; when it is non-zero,
							// the loop runs over rows.length().
							int rowcount = Table.getInt("rowcount");
							
							if(rowcount!=0){
								for (int i = 0; i < rows.length(); i++) {
									JSONObject rowsObject = rows.getJSONObject(i);
									String state = rowsObject.getString("state");
									// The price is read as a double and stored as text through
									// Double.toString, so 100 is shown as "100.0".
									Double price= rowsObject.getDouble("price");
									String create_Time= rowsObject.getString("create_Time");
									mList.add(new T1CellData(state, price.toString(), create_Time));
								}
								// A new adapter is built on each non-empty load, still wrapping
								// the same mList.
								adapter = new CWGL5_T1_Adapter(SH3_CWGL5_T1.this,mList);
								listView.setAdapter(adapter);
						}else{
							// With rowcount 0 the list stays empty, since it was already cleared
							// above.
							Toast.makeText(SH3_CWGL5_T1.this, "没有记录", Toast.LENGTH_SHORT).show();
						}
						

				}
				} catch (JSONException e) {
					Log.e( "xmHengLian_Life" , "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
				}
				
			}
		
 
        };

        task.execute( new String[] {"http://api.merchant-portal.example/AppSrv.asmx/GetExceptT1Apply" , orgId});
    }
   /**Listview数据填充器*/
    private CWGL5_T1_Adapter adapter;
 /**
  * Adapter for the request list; each row shows the amount, the create time and an expected
  * arrival text worked out from the create time.
  */
 public class CWGL5_T1_Adapter extends BaseAdapter{
	 private Context mContext; 
	 /**
	  * Shadows the activity's mList; the one-argument constructor leaves this as a new empty list,
	  * so that adapter shows no rows.
	  */
	 private List<T1CellData> mList = new ArrayList<T1CellData>(); 


	    public CWGL5_T1_Adapter(Context c) {
	        mContext = c;
	    }
	    /**
	     * 
	     * @param context 上下文
	     * @param mList  数据集合
	     */
	    public CWGL5_T1_Adapter(Context context,List<T1CellData> mList){
	    	mContext = context;
	    	this.mList=mList;
	    }
	    public Context getContext(){
	    	return mContext;
	    }
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when one is given; the child views are still looked up on
		// every call.
		if(convertView==null){
			convertView= LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_t1_cell, null);
		}
		T1CellData data=mList.get(position);
		TextView state_tv=(TextView) convertView.findViewById(R.id.cwgl_t1_cell_state_tv);
		TextView Moeny_tv=(TextView) convertView.findViewById(R.id.cwgl_t1_cell_transaction_Moeny_tv);
		TextView time_tv=(TextView) convertView.findViewById(R.id.cwgl_t1_cell_transaction_time_tv);

		Moeny_tv.setText(data.getPrice());
		time_tv.setText(data.getCreateTime());
		
		Calendar MyDate = Calendar.getInstance();
		MyDate.setTime(new java.util.Date());
		java.util.Date date =MyDate.getTime();
		SimpleDateFormat  lFormat = new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");    
		// Builds today's midnight as text in the same pattern as lFormat, so compare_date can
		// parse both strings the same way.
		String gRtnStr = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(date);// 今日零点：今日前的申请今日到账，今日的申请次日到账
		 
		try {
			// Parsing and then formatting again puts the create time in the exact pattern
			// compare_date expects; if parsing fails, the state text is never set for this row.
			java.util.Date serviceDate = lFormat.parse(data.getCreateTime());
			String serviceDateStr = lFormat.format(serviceDate);
			 // true when the request was created before today's midnight, giving the "today around
			 // 15:00" text; a request made today gets the "next day, later on holidays" text.
			 if(compare_date(gRtnStr,serviceDateStr)){
				 state_tv.setText("今日下午15左右");
			 }else{
				 state_tv.setText("次日下午15左右(节假日顺延)");
			 }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	 
 }   
 /**
  * Returns true only when DATE1 is strictly later than DATE2; equal times or a parse failure in
  * either string return false.
  */
 public static boolean  compare_date(String DATE1, String DATE2) {
     boolean flag=false;
	// Both strings must match this pattern, or parse throws and the method falls through to false.
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       try {
          java.util.Date dt1 = df.parse(DATE1);
          java.util.Date dt2 = df.parse(DATE2);
          if (dt1.getTime() > dt2.getTime()) {
           System.out.println("dt1 在dt2前");
           flag=true;
          } else if (dt1.getTime() < dt2.getTime()) {
              System.out.println("dt1在dt2后");
              
              flag=false;
          }
       } catch (Exception exception) {
        exception.printStackTrace();
        
       }
       return flag;
      }
    
}
