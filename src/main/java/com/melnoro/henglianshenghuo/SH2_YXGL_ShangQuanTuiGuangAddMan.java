/*
 * Collects a spend-threshold promotion (threshold, reduction, start and end date, promotion
 * quantity and per-unit commission), validates it and posts it over HTTP to the
 * addPopularize_FullSetminus service. Main-store users first download their branch list through
 * getBranchOrgId and tick branches in a checkbox dialog, which builds a comma-terminated orgid;
 * other users submit under their own org id. Both network tasks run the request on a background
 * thread, unwrap the JSON text from the first XML string element and handle the reply on the UI
 * thread behind a progress dialog. The orgid and branchOrgIdsList fields are shared: the download
 * and the dialog write them, and the submit button reads them. A successful submit returns result
 * code 1 and closes the screen.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import java.io.InputStream;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_ShangQuanTuiGuangAddMan extends HLYActivity
{
	private Button submit;
	private EditText start;
	private EditText end;
	private EditText man;
	private EditText jian;
	private EditText num;
	private EditText yongjin;
	
	/**
	 * Shows the estimated total commission (quantity times per-unit commission, formatted with
	 * df), and is reset to ￥0 whenever either input is empty or out of range.
	 */
	private TextView fee;
	
	private String startStr="";
	private String endStr="";
	private String zhekouStr="";
	
	/**
	 * The date pickers write dates in this pattern and the submit check parses them back with it,
	 * so the two must stay the same; the same yyyy-MM-dd strings are posted as startTime and
	 * endtime.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormatymdhms=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	private RelativeLayout fendianlayout;
	private EditText fendianEdit;
	private ArrayAdapter<String> fendianspinnerAdapter;
	/**
	 * Each BranchOrgId carries its own selected flag, which the dialog toggles and the sure button
	 * reads, so ticks survive closing and reopening the dialog; the whole list is replaced by the
	 * Gson result of the branch download.
	 */
	private ArrayList<BranchOrgId> branchOrgIdsList=new ArrayList<BranchOrgId>();
	/**
	 * Sent as the orgId parameter on submit; for branch users it is their own org id, for
	 * main-store users the comma-terminated list built in showDialog, and an empty value blocks
	 * submission.
	 */
	private String orgid="";                   //分店id  
	
	/**
	 * Two decimal places for the fee label, e.g. 25 becomes 25.00.
	 */
	private DecimalFormat df=new DecimalFormat("0.00");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_shangquantuiguangaddman);
	
		
		// initView must run before setListener because the listeners are attached to the views it
		// looks up; initView may also start the branch download, which shows a progress dialog as
		// the screen opens.
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}
	
	private int index;
	private String id;
	private void initData()
	{
		// The launching intent may carry no extras; index is read only when they exist and
		// otherwise stays 0.
		if(getIntent().getExtras()!=null)
		{
			index=getIntent().getExtras().getInt("index");
			
		}
	}
	private void initBar()
	{
		RelativeLayout MainTopBar=(RelativeLayout)this.findViewById(R.id.yxgl_MainTopBar);
		TextView MainBarCenter=(TextView)MainTopBar.findViewById(R.id.top_title);
		MainBarCenter.setText("添加");		
		Button Back=(Button)this.findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE); 
		Back.setOnClickListener(new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v)
			{
				finish();
			} 
        });
	}
	
	
	private void initView()
	{
		submit=(Button)this.findViewById(R.id.yxgl_shangquantuiguangaddman_submit);
		start=(EditText)this.findViewById(R.id.yxgl_shangquantuiguangaddman_start);
		end=(EditText)this.findViewById(R.id.yxgl_shangquantuiguangaddman_end);
		man=(EditText)this.findViewById(R.id.yxgl_shangquantuiguangaddman_man);
		jian=(EditText)this.findViewById(R.id.yxgl_shangquantuiguangaddman_jian);
		num=(EditText)this.findViewById(R.id.yxgl_shangquantuiguangaddman_num);
		yongjin=(EditText)this.findViewById(R.id.yxgl_shangquantuiguangaddman_yongjin);
		fee=(TextView)this.findViewById(R.id.yxgl_shangquantuiguangaddman_fee);
		fee.setText("￥0");
		fendianlayout=(RelativeLayout)this.findViewById(R.id.yxgl_memberadd_layout);
        fendianEdit=(EditText)this.findViewById(R.id.yxgl_memberadd_edit_fendian);
        // Only main-store users choose branches: they see the branch row and start the download,
        // while other users get their own org id and the row is hidden.
        if(xmTools.shardTools().getUser().isMainStore())
        {
            fendianlayout.setVisibility(View.VISIBLE);
            getFendianData();
        }
        else
        {
            fendianlayout.setVisibility(View.GONE);
            orgid=xmTools.shardTools().getUser().getOrgId();
        }
		
		
		
	}
	private void setData()
	{
		
	}


    private void getFendianData()
    {
        //  获取分店列表
        MyFendianListAsyncTask fendianListAsyncTask=new MyFendianListAsyncTask();    //  对象的创建，初始化
        // The user's own org id is sent so the service can return the branches under it; the host
        // comes from vpn_IP and the request is plain HTTP.
        String url="http://"+xmTools.shardTools().vpn_IP+"/appsrv.asmx/getBranchOrgId";
        fendianListAsyncTask.execute(new String[] { url,xmTools.shardTools().getUser().getOrgId() });
    }
	private void setListener()
	{
		submit.setOnClickListener(new View.OnClickListener()
        {
        	@Override
            public void onClick(View v)
            {
        		// Values are trimmed so that input made only of spaces counts as empty in the
        		// checks below.
        		String startString=start.getText().toString().trim();
        		String endString=end.getText().toString().trim();
        		String manString=man.getText().toString().trim();
        		String jianString=jian.getText().toString().trim();
        		String numString=num.getText().toString().trim();
        		String yongjinString=yongjin.getText().toString().trim();
        		// The checks form one else-if chain: the first failing rule shows its toast and
        		// nothing is sent, and any failed number parse jumps to the NumberFormatException
        		// handler.
        		try{
        		if("".equals(manString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入消费满多少", Toast.LENGTH_SHORT).show();
        		}else if(Float.parseFloat(manString)<=0||Float.parseFloat(manString)>100000.00)
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入小于100000 大于0的消费金额满", Toast.LENGTH_SHORT).show();            			
        		}
        		else if("".equals(jianString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入减多少", Toast.LENGTH_SHORT).show();
        		}else if(Float.parseFloat(jianString)<=0||Float.parseFloat(jianString)>Float.parseFloat(manString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入小于消费满金额大于0的优惠券金额", Toast.LENGTH_SHORT).show();
        		}
        		
        		else if("".equals(startString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入开始时间", Toast.LENGTH_SHORT).show();
        		}
        		else if("".equals(endString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入结束时间", Toast.LENGTH_SHORT).show();
        		}
        		else if(dateFormat.parse(startString).getTime()>dateFormat.parse(endString).getTime())
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请选择开始时间的时间小于结束时间", Toast.LENGTH_SHORT).show();
        		}
        		else if("".equals(numString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入推广数量", Toast.LENGTH_SHORT).show();
        		}else if(Integer.parseInt(numString)<=0||Integer.parseInt(numString)>100000)
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入小于100000 大于0的推广数量", Toast.LENGTH_SHORT).show();
        		}else if("".equals(yongjinString))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入推广佣金", Toast.LENGTH_SHORT).show();
        		}else if(Float.parseFloat(yongjinString)<=0||Float.parseFloat(yongjinString)>100000.00)
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入小于100000 大于0的佣金金额", Toast.LENGTH_SHORT).show();
        		}
        		else if("".equals(orgid))
        		{
        			Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请选择分店", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{

        			//  订单提交
                    MySubmitAsyncTask submitAsyncTask=new MySubmitAsyncTask();    //  对象的创建，初始化
                    String url="http://"+xmTools.shardTools().vpn_IP+"/appsrv.asmx/addPopularize_FullSetminus";
                    // The argument order must match the indexes read in
                    // MySubmitAsyncTask.doInBackground: url, threshold, reduction, start, end,
                    // quantity, commission, org id.
                    submitAsyncTask.execute(new String[] { url,manString,jianString,startString,endString,numString,yongjinString,orgid });
        		}} catch (NumberFormatException e) {
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入正确的数字", Toast.LENGTH_SHORT).show();
				} catch (ParseException e) {
					e.printStackTrace();
				}
        		
            }
        });
		
		
	
		// The estimate is refreshed only when the commission field loses focus; editing the
		// quantity alone does not update it until then.
		yongjin.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v,boolean hasfocus)
            {
                 if(!hasfocus)
                 {
                	 
                	 String numString=num.getText().toString().trim();
                	 String yongjinString=yongjin.getText().toString().trim();
                	 if("".equals(numString)||"".equals(yongjinString))
                	 {
                		 fee.setText("￥0");
                	 }
                	 else
                	 {
                		 try{
                		 // Repeats the submit limits so that an out-of-range value resets the
                		 // estimate to ￥0 instead of showing a product.
                		 if(Integer.parseInt(numString)<=0||Integer.parseInt(numString)>100000)
                		 {
                			 Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入小于100000 大于0的推广数量", Toast.LENGTH_SHORT).show();
                			 fee.setText("￥0");
                		 }else if(Float.parseFloat(yongjinString)<=0||Float.parseFloat(yongjinString)>100000.00)
                		 {
                			 Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入小于100000 大于0的佣金金额", Toast.LENGTH_SHORT).show();
                			 fee.setText("￥0");
                		 }
                		 else
                		 {
                			 // Example: quantity 10 and commission 2.5 give 25.0, shown as ￥25.00.
                			 float f=Float.parseFloat(numString)*Float.parseFloat(yongjinString);
                    		 fee.setText("￥"+df.format(f));
                		 }
                		 }catch(NumberFormatException e)
                		 {
                			 Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "请输入正确的数字", Toast.LENGTH_SHORT).show();
                			 fee.setText("￥0");
                		 }
                	 }              	
                 }
            }
        });
		
        fendianEdit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog opens only after the branch list has arrived and is non-empty; before
                // that, or after an empty or failed load, a tap does nothing.
                if(branchOrgIdsList.size()>0)
                {
                    showDialog();
                }
                
            }
        });
        
        
		start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// 0 routes the picked date into the start field and 1 into the end field.
            	showChangeStartDate(0);
            }
            
        });
		end.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	
            	showChangeStartDate(1);
            }
            
        });
	}
	
	
	/**
     * 显示开始结束时间
     */
    private void showChangeStartDate(final int index)
    {
        // The picker opens on today's date each time, not on the date already in the field.
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        int mMonth = ca.get(Calendar.MONTH);
        int mDay = ca.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth)
                    {
                        // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is
                        // passed to Calendar.set unchanged.
                        Calendar ca = Calendar.getInstance();
                        ca.set(year, monthOfYear, dayOfMonth);
                        Date date = ca.getTime();
                        String time = dateFormat.format(date);
                        // This index is the method parameter, not the field read from the intent.
                        if(index==0)
                        {
                        	start.setText(time);
                        }else
                        {
                        	end.setText(time);
                        }

                    }
                }, mYear, mMonth, mDay).show();

    }
	
    private void showDialog()
    {
        // The dialog width is the screen width in pixels minus 50, applied through the window
        // attributes after setContentView.
        int w=this.getResources().getDisplayMetrics().widthPixels-50;
        View dialogview=LayoutInflater.from(this).inflate(R.layout.sh2_yxgl_fendian_dialog_item, null);
        ListView listView=(ListView)dialogview.findViewById(R.id.dialog_list);
        Button sure=(Button)dialogview.findViewById(R.id.dialog_sure);
        
        // The adapter gets the same list object the activity holds, so a flag toggled through
        // either one is seen by both.
        final MyArrayAdapter adapter=new MyArrayAdapter(this, branchOrgIdsList);
        listView.setAdapter(adapter);
        
        final Dialog mdialog=new Dialog(this);
        mdialog.setContentView(dialogview);
        Window dialogWindow=mdialog.getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width=w;
        dialogWindow.setAttributes(lp);
        mdialog.show();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id)
            {
                // Tapping a row flips its selected flag and rebinds the rows so the checkbox
                // follows; ticking the checkbox itself writes the flag through the adapter's
                // listener instead.
                if(branchOrgIdsList.get(position).isSelected())
                {
                    branchOrgIdsList.get(position).setSelected(false);
                }
                else
                {
                    branchOrgIdsList.get(position).setSelected(true);
                }
                adapter.setList(branchOrgIdsList);
                adapter.notifyDataSetChanged();
                
            }
        });
        
        sure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //  拼接字符串
                String orgname="";
                // orgid is rebuilt from scratch on each confirm, so unticked branches drop out;
                // with branches of ids 3 and 7 ticked it becomes "3,7," with a trailing comma, and
                // the names are joined with spaces.
                orgid="";
                int n=branchOrgIdsList.size();
                for(int i=0;i<n;i++)
                {
                    if(branchOrgIdsList.get(i).isSelected())
                    {
                        orgname+=branchOrgIdsList.get(i).getFullName()+" ";
                        orgid+=branchOrgIdsList.get(i).getOrgId()+",";
                    }
                }
                // When nothing is ticked, orgid stays empty and the field asks the user to choose,
                // so the submit check refuses the form.
                if("".equals(orgname))
                {
                    fendianEdit.setText("请选择分店");
                }
                else
                {
                    fendianEdit.setText(orgname);
                }
                mdialog.dismiss();
            }
        });      
    }
    
    
	/**
	 * Binds BranchOrgId rows to a name and a checkbox for the branch dialog; setList only swaps
	 * the backing list, so callers call notifyDataSetChanged after it.
	 */
	class MyArrayAdapter extends BaseAdapter
	{
		
		private Context mContext;
		private  ArrayList<BranchOrgId> mlist=null;
		public MyArrayAdapter(Context context,ArrayList<BranchOrgId> list) 
		{
            mContext = context;
            mlist=list;
		 }
		 public void setList(ArrayList<BranchOrgId> list)
		 {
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
	            // Row ids are simply the positions.
	            return position;
	        }
		 @Override
	        public View getView(final int position, View convertView, ViewGroup parent) 
		 {
			 // Rows are recycled: a new view is inflated only when none is passed in, so every
			 // bound value must be reset below.
			 if(convertView==null)
             {
                 convertView=LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_fendian_dialog_list_item, null);
             }
             TextView name=(TextView)convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
             CheckBox checkbox=(CheckBox)convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
             name.setText(mlist.get(position).getFullName());
             // 先清除复用视图上的旧监听，避免setChecked改动其他条目
             checkbox.setOnCheckedChangeListener(null);
             if(mlist.get(position).isSelected())
                 checkbox.setChecked(true);
             else 
            	 checkbox.setChecked(false);
                 
        // This code should be placed after setChecked(...). 这是重点
             checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
             {
                 @Override
                 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
                 { 
                	 // Writes into the activity's branchOrgIdsList rather than mlist; both refer
                	 // to the same list for the adapter built in showDialog.
                	 branchOrgIdsList.get(position).setSelected(isChecked);
                 }
             });
             return convertView;
	     }
	 }
	
    /**
     * Downloads the branch list on a background thread and loads it into branchOrgIdsList on the
     * UI thread, with a progress dialog shown from onPreExecute to onPostExecute.
     */
    class MyFendianListAsyncTask extends AsyncTask<String,Void,String>
    {
        private ProgressDialog pd=null;
        
        @Override
        protected String doInBackground(String... args)
        {

            InputStream ins;
            String url=args[0];
            String ordid=args[1];
            // Result codes for onPostExecute: "-2" stays when connecting to the host fails, "-1"
            // means HTTP 404, null means any other exception, and otherwise the result is the
            // payload text.
            String json="-2";        
            try
            {
                // 建立一个新的POST请求，里面放着                 server 的url
                HttpPost request=new HttpPost(url);
                
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                
                params.add(new BasicNameValuePair("orgId",ordid));
                request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                
                // 新建一个默认的客户端，这个好像是对应HttpClient来回发送数据。
                HttpClient httpClient=new DefaultHttpClient();
                
                // 设定连接超时和数据超时
                String httpConnectionTimeout="http.connection.timeout";
                String httpSocketTimeout="http.socket.timeout";
                // 20*1000 milliseconds gives 20 seconds each for connecting and for socket reads.
                int HttpConnectionTimeOut=20*1000;
                int HttpSocketTimeOut=20*1000; 
                httpClient.getParams().setParameter(httpConnectionTimeout,HttpConnectionTimeOut);
                httpClient.getParams().setParameter(httpSocketTimeout,HttpSocketTimeOut);

                // 请求完成之后返回的消息实体。
                HttpResponse httpResponse=httpClient.execute(request);
                // 响应代码不是404时解析返回的XML。
                if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND)
                {
                    
                    DocumentBuilderFactory fact=DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder=fact.newDocumentBuilder();
                    ins=httpResponse.getEntity().getContent();

                    Document doc=builder.parse(ins);
                    // The service wraps its JSON in an XML element named string; the text of the
                    // first such element is the JSON payload.
                    NodeList nodeList=doc.getElementsByTagName("string");
                    Node node=nodeList.item(0);
                    json=node.getTextContent();
                }
                else
                {
                    json="-1";
                }
            }
            catch(HttpHostConnectException e)
            {
                // 请求超时。
                // 即使网络正常，但是访问连接打不开，或者电信网络中断

                
            }
            catch(Exception e)
            {
                Log.e("xmHengLian_Life","hlsh_Login 报错内容："+e.toString());
                json=null;
            }
            // An HttpHostConnectException leaves json at its initial "-2", which onPostExecute
            // reports as a network problem.
            return json;
        
        }
        
        
        @Override
        protected void onPostExecute(String result)
        {
            // 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户
            
            pd.dismiss();
            if(result!=null)
            {
                // A "-1" result is not matched here and goes on to the JSON parser, which throws
                // and shows the network data error toast.
                if(result.equals("-2"))
                {
                    // onPostExecute 这个地方显示在屏幕上的，所以请求超时只能在这个时候弄
                    Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "无法连接网络，请检查网络是否正常",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // 将返回的内容转换为json格式的
                    try
                    {
                        JSONObject jsonObject=new JSONObject(result);
                        if("1".equals(jsonObject.getString("code")))
                        {
                            // Table holds a JSON string, not an object, so it is parsed a second
                            // time before its rows array is read.
                            String string=jsonObject.getString("Table");
                            JSONObject jsonObject2=new JSONObject(string);
                            // TypeToken keeps the generic element type, so Gson builds BranchOrgId
                            // objects rather than maps.
                            Type listType=new TypeToken<ArrayList<BranchOrgId>>()
                            {}.getType();
                            Gson gson=new Gson();
                            // This replaces the list object itself; showDialog builds a fresh
                            // adapter on every opening, so each dialog sees the current list.
                            branchOrgIdsList=(ArrayList<BranchOrgId>)gson.fromJson(jsonObject2.getString("rows"),listType);

                            int n=branchOrgIdsList.size();
                            // An empty list leaves the field reading 无数据 and keeps the dialog from
                            // opening.
                            if(n<=0)
                            {
                                fendianEdit.setText("无数据");
                            }
                        }
                        else
                        {
                            // On failure the service's message field is shown.
                            Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(JSONException e)
                    {
                        Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
                        Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "访问异常", Toast.LENGTH_SHORT).show();
            }
        }
        
        
        @Override
        protected void onPreExecute()
        {
            // 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
            pd=ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAddMan.this,"加载","数据加载中");
            super.onPreExecute();
        }
        
        
    }
	
	
	
	
    /**
     * Posts the validated promotion on a background thread; on success it returns result code 1 to
     * the caller and closes the screen.
     */
    class MySubmitAsyncTask extends AsyncTask<String,Void,String>
    {
        private ProgressDialog pd=null;
        
        @Override
        protected String doInBackground(String... args)
        {

            InputStream ins;
            String url=args[0];
            String fullamount=args[1];
            String reduce=args[2];
            String startTime=args[3];
            String endtime=args[4];
            String sellnumber=args[5];
            String commission=args[6];
            String orgId=args[7];
            String json="-2";        
            try
            {
                // 建立一个新的POST请求，里面放着                 server 的url
                HttpPost request=new HttpPost(url);
                
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                // Parameter names are those the service reads; the values are the trimmed strings
                // the user typed, not converted numbers.
                params.add(new BasicNameValuePair("orgId",orgId));	
                params.add(new BasicNameValuePair("fullamount",fullamount));	
                params.add(new BasicNameValuePair("reduce",reduce));	
                params.add(new BasicNameValuePair("startTime",startTime));	
                params.add(new BasicNameValuePair("endtime",endtime));	
                params.add(new BasicNameValuePair("sellnumber",sellnumber));	
                params.add(new BasicNameValuePair("commission",commission));	
                request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                
                // 新建一个默认的客户端，这个好像是对应HttpClient来回发送数据。
                HttpClient httpClient=new DefaultHttpClient();
                
                // 设定连接超时和数据超时
                String httpConnectionTimeout="http.connection.timeout";
                String httpSocketTimeout="http.socket.timeout";
                int HttpConnectionTimeOut=20*1000;
                int HttpSocketTimeOut=20*1000; 
                httpClient.getParams().setParameter(httpConnectionTimeout,HttpConnectionTimeOut);
                httpClient.getParams().setParameter(httpSocketTimeout,HttpSocketTimeOut);

                // 请求完成之后返回的消息实体。
                HttpResponse httpResponse=httpClient.execute(request);
                // 响应代码不是404时解析返回的XML。
                if(httpResponse.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND)
                {
                    
                    DocumentBuilderFactory fact=DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder=fact.newDocumentBuilder();
                    ins=httpResponse.getEntity().getContent();

                    Document doc=builder.parse(ins);
                    NodeList nodeList=doc.getElementsByTagName("string");
                    Node node=nodeList.item(0);
                    // Same unwrapping as the branch download: the text of the first string element
                    // is the JSON reply.
                    json=node.getTextContent();
                }
                else
                {
                    json="-1";
                }
            }
            catch(HttpHostConnectException e)
            {
                // 请求超时。
                // 即使网络正常，但是访问连接打不开，或者电信网络中断

                
            }
            catch(Exception e)
            {
                Log.e("xmHengLian_Life","hlsh_Login 报错内容："+e.toString());
                json=null;
            }
            return json;
        
        }
        
        
        @Override
        protected void onPostExecute(String result)
        {
            // 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户
            
            pd.dismiss();
            if(result!=null)
            {
                if(result.equals("-2"))
                {
                    // onPostExecute 这个地方显示在屏幕上的，所以请求超时只能在这个时候弄
                    Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "无法连接网络，请检查网络是否正常",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // 将返回的内容转换为json格式的
                    try
                    {
                        JSONObject jsonObject=new JSONObject(result);
                        // Success is code "1"; on failure the text is read from msgbox, not from
                        // the message field that the branch download uses.
                        if("1".equals(jsonObject.getString("code")))
                        {
                            
                            Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "提交成功！", Toast.LENGTH_SHORT).show();
                            // The intent carries no extras, so only result code 1 is passed back.
                            Intent data=new Intent(SH2_YXGL_ShangQuanTuiGuangAddMan.this,SH2_YXGL_ShangQuanTuiGuangAdd.class);
                            setResult(1,data);
                            finish();          
                        }
                        else
                        {
                            // If msgbox is missing, getString throws and the catch shows the
                            // network data error toast instead.
                            Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(JSONException e)
                    {
                        Log.e("xmHengLian_Life","hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
                        Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "网络数据错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAddMan.this, "访问异常", Toast.LENGTH_SHORT).show();
            }
        }
        
        
        @Override
        protected void onPreExecute()
        {
            // 该方法运行在UI线程当中,并且运行在UI线程当中 可以对UI空间进行设置
            pd=ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAddMan.this,"加载","数据加载中");
            super.onPreExecute();
        }
        

    }

}
