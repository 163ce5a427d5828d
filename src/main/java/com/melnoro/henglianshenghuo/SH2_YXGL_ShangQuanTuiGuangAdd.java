/*
 * Shows the promotion entries of the current user's organization in one of three tabs, lets the
 * user pick at most one row to see its fee, and opens a form screen to add an entry for the active
 * tab. Each tab layout sets the index field and calls getData, which starts MyListAsyncTask to
 * post the organization id and a type code. The task parses the reply and swaps the shared list
 * into MyShangQuanShouYiListAdapter. The adapter and the item-click handler read the same list and
 * the same index, so row layout and fee follow the tab last chosen. A form screen that returns
 * result code 1 makes its tab's list reload.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.MyPopProfitList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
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

public class SH2_YXGL_ShangQuanTuiGuangAdd extends HLYActivity{
	
	/**
	 * Rows currently shown. Each successful load replaces the whole list and hands it to the
	 * adapter through setList, so the click handler reads the same objects the adapter draws.
	 */
	private ArrayList<MyPopProfitList> myArrayList;
	private SimpleDateFormat dateFormat =new SimpleDateFormat ("yyyy-MM-dd"); 
	private ListView myListView;
	private LinearLayout manLayout;
	private LinearLayout zhekouLayout;
	private LinearLayout jifenLayout;
	private ImageView mImage;
	
	private ImageView zImage;
	private ImageView jImage;
	private TextView mText;
	private TextView zText;
	private TextView jText;
	private ImageView mbottom;
	private ImageView zbottom;
	private ImageView jbottom;
	
	/**
	 * Active tab: 0 for the zhekou layout (type code "1"), 1 for the man layout ("2"), 2 for the
	 * jifen layout ("3"). It picks the request type, the form screen the add button opens and the
	 * row layout getView uses.
	 */
	private int index=0;
	
	private MyShangQuanShouYiListAdapter myAdapter;
	/**
	 * Position of the selected row, or -1 when none is selected; only the item-click handler sets
	 * it.
	 */
	private int selected=-1;
	private TextView feeText;
	/**
	 * Formats the fee with exactly two decimals, e.g. 25 becomes "25.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00"); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_shangquantuiguangadd);
		
		// initView must run before initData, which attaches the adapter to the list view that
		// initView looks up. initData must run before getData, whose task updates that adapter
		// when it finishes. The first load uses tab 0, which matches the tab initView highlights.
		initBar();
		initView();
		initData();
		getData(0);
		
		setListener();
	}
	
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		((TextView)view.findViewById(R.id.top_title)).setText("添加推广");
		Button Back = (Button)findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Button topBack =(Button)view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SH2_YXGL_ShangQuanTuiGuangAdd.this.finish();
			}
		});
		
		// The add button opens the form screen for the active tab and uses the tab index as the
		// request code, so onActivityResult knows which list to reload.
		Button add = (Button)view.findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if(index==0){
					intent.setClass(SH2_YXGL_ShangQuanTuiGuangAdd.this, SH2_YXGL_ShangQuanTuiGuangAddZheKou.class);
					startActivityForResult(intent, 0);
				}else if(index==1){
					intent.setClass(SH2_YXGL_ShangQuanTuiGuangAdd.this, SH2_YXGL_ShangQuanTuiGuangAddMan.class);
					startActivityForResult(intent, 1);
				}else if(index==2){
					intent.setClass(SH2_YXGL_ShangQuanTuiGuangAdd.this, SH2_YXGL_ShangQuanTuiGuangAddJiFen.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		
	}
	
	private void initView() {
		
		myListView=(ListView) findViewById(R.id.yxgl_shangquantuiguangadd_list);
		manLayout=(LinearLayout) findViewById(R.id.yxgl_shangquantuiguangadd_man_layout);
		zhekouLayout=(LinearLayout) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_layout);
		jifenLayout=(LinearLayout) findViewById(R.id.yxgl_shangquantuiguangadd_jifen_layout);
		
		mImage=(ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_man_image);
		zImage=(ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_image);
		jImage=(ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_jifen_image);
		
		mText=(TextView) findViewById(R.id.yxgl_shangquantuiguangadd_man_txt);
		zText=(TextView) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_txt);
		jText=(TextView) findViewById(R.id.yxgl_shangquantuiguangadd_jifen_txt);
		
		mbottom=(ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_man_bottom);
		zbottom=(ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_bottom);
		jbottom=(ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_jifen_bottom);
		
		feeText=(TextView) findViewById(R.id.yxgl_shangquantuiguangadd_fee);
		feeText.setText("￥0");
		
		// The zhekou tab starts highlighted because index starts at 0.
		zImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_zhekou_selected);
		zText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
		zbottom.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void initData(){
		myArrayList = new ArrayList<MyPopProfitList>();
		myAdapter = new MyShangQuanShouYiListAdapter(SH2_YXGL_ShangQuanTuiGuangAdd.this,myArrayList);
		myListView.setAdapter(myAdapter);
	}
	
	/**
	 * The parameter, not the index field, picks the type code sent to the server: 0 sends "1", 1
	 * sends "2" and 2 sends "3"; any other value starts no request. Each call starts a new task
	 * with its own progress dialog.
	 */
	private void getData(int index){
		if(index==0){
			MyListAsyncTask task = new MyListAsyncTask();
			task.execute("http://vip.service.example"+"/appsrv.asmx/MyPopularizeList_type_Get",xmTools.shardTools().getUser().getOrgId(),"1");
		}else if(index==1){
			MyListAsyncTask task = new MyListAsyncTask();
			task.execute("http://vip.service.example"+"/appsrv.asmx/MyPopularizeList_type_Get",xmTools.shardTools().getUser().getOrgId(),"2");
		}else if(index==2){
			MyListAsyncTask task = new MyListAsyncTask();
			task.execute("http://vip.service.example"+"/appsrv.asmx/MyPopularizeList_type_Get",xmTools.shardTools().getUser().getOrgId(),"3");
		}
	}


	
	private void setListener() {
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				int n = myArrayList.size();
				for(int i=0;i<n;i++){
					if(i!=position){
						myArrayList.get(i).setSelected(false);
					}
				}
				myArrayList.get(position).setSelected(!myArrayList.get(position).isSelected());
				myAdapter.notifyDataSetChanged();
				if(myArrayList.get(position).isSelected()){
					selected=position;
				}else{
					selected=-1;
				}
				String sn = myArrayList.get(position).getSellnumber();
				String cm = myArrayList.get(position).getCommission();
				// The fee is sell number times commission, both parsed from text: "10" and "2.5"
				// give 25.0, shown as "￥25.00". With no selection, or either value null or empty,
				// it shows "￥0". Text that is not a number makes parseFloat throw
				// NumberFormatException.
				if(selected!=-1 && sn!=null && !"".equals(sn) && cm!=null && !"".equals(cm)){
					float f = Float.parseFloat(sn)*Float.parseFloat(cm);
					feeText.setText("￥"+df.format(f));
				}else{
					feeText.setText("￥0");
				}
				
			}
		});
		
		// Each tab handler highlights its own image, text and underline, resets the other two
		// tabs, sets index, clears the fee and reloads that tab's list.
		manLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_man_selected);
				mText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
				mbottom.setVisibility(View.VISIBLE);
				
				zImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_zhekou);
				zText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				zbottom.setVisibility(View.INVISIBLE);
				
				jImage.setBackgroundResource(R.drawable.sh2_yxgl_shangjialianmengaddjifen);
				jText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				jbottom.setVisibility(View.INVISIBLE);
				
				index=1;
				feeText.setText("￥0");
				getData(index);
			}
		});
		
		zhekouLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_man);
				mText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				mbottom.setVisibility(View.INVISIBLE);
				
				zImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_zhekou_selected);
				zText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
				zbottom.setVisibility(View.VISIBLE);
				
				jImage.setBackgroundResource(R.drawable.sh2_yxgl_shangjialianmengaddjifen);
				jText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				jbottom.setVisibility(View.INVISIBLE);
				
				index=0;
				feeText.setText("￥0");
				getData(index);
			}
		});
		
		jifenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_man);
				mText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				mbottom.setVisibility(View.INVISIBLE);
				
				zImage.setBackgroundResource(R.drawable.yxgl_shangquantuiguangadd_zhekou);
				zText.setTextColor(getResources().getColor(R.color.yxgl_background_font_color));
				zbottom.setVisibility(View.INVISIBLE);
				
				jImage.setBackgroundResource(R.drawable.sh2_yxgl_shangjialianmengaddjifen_selected);
				jText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
				jbottom.setVisibility(View.VISIBLE);
				
				index=2;
				feeText.setText("￥0");
				getData(index);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only the tab whose form returned result code 1; any other result leaves the list
		// unchanged.
		if(requestCode==0 && resultCode==1){
			getData(0);
		}
		if(requestCode==1 && resultCode==1){
			getData(1);
		}
		if(requestCode==2 && resultCode==1){
			getData(2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取推广列表
	 * 异步 HTTP POST方式
	 * 
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
		 * thread.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... arg0) {
			String result =null;
			String url = arg0[0];
			String ordid = arg0[1];
			String ptype=arg0[2];
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> map = new ArrayList<NameValuePair>();
				map.add(new BasicNameValuePair("orgId", ordid));
				map.add(new BasicNameValuePair("ptype", ptype));
				request.setEntity(new UrlEncodedFormEntity(map, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				// The connect timeout and the read timeout are both 20000 ms.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);

				int code = httpResponse.getStatusLine().getStatusCode();
				// Only 404 counts as failure here; any other status code still has its body parsed
				// as XML.
				if (code != 404) {
					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder = domfac.newDocumentBuilder();

					Document doc = dombuilder.parse(is);
					NodeList nodeList = doc.getElementsByTagName("string");
					Node node = nodeList.item(0);
					result = node.getTextContent();
				} else {
					result = "-1";
				}
			} catch (HttpHostConnectException e) {
				result = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if(result.equals("-2")){
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAdd.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.getString("code"))) {
							
							Type listType = new TypeToken<ArrayList<MyPopProfitList>>() {}.getType();
							Gson gson = new Gson();
							// Table is read as text and parsed again as an object. Gson turns the
							// rows array in that object into MyPopProfitList objects.
							myArrayList = gson.fromJson((new JSONObject(jsonObject.getString("Table"))).getString("rows"), listType);

							// The adapter is pointed at the new list rather than given a copy, so
							// the field and the adapter keep the same instance.
							myAdapter.setList(myArrayList);
							myAdapter.notifyDataSetChanged();
							

						}else{
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAdd.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}catch(JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAdd.this, "网络数据错误",Toast.LENGTH_SHORT).show();
					}
				}
				
			} else {
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangAdd.this, "访问异常",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangAdd.this,
					"加载", "数据加载中");
			super.onPreExecute();
		}
	}
	
	/**
	 * Draws rows from the list it holds. It reads the activity's index field at draw time to
	 * choose between layout1 and layout2.
	 */
	class MyShangQuanShouYiListAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<MyPopProfitList> mArrayList;
		public MyShangQuanShouYiListAdapter(Context context,ArrayList<MyPopProfitList> arrayList){
			this.mContext=context;
			this.mArrayList=arrayList;
		}
		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setList(ArrayList<MyPopProfitList> arrayList){
			this.mArrayList=arrayList;
		}
		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so each branch below sets every text it shows, which keeps text
			// from another row from lingering.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_shangquantuiguangadd_list_item, null);
			}
			
			LinearLayout layout1=(LinearLayout) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_layout1);
			LinearLayout layout2=(LinearLayout) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_layout2);
			TextView zhekou=(TextView) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_zhekou);
			TextView yongjin=(TextView) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_yongjin);
			
			TextView fangshi=(TextView) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_fangshi);
			TextView num=(TextView) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_num);
			ImageView imageView=(ImageView) convertView.findViewById(R.id.yxgl_shangquantuiguangadd_list_item_select);
			
			if(index==0){
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				if(mArrayList.get(position).getIntroduce()!=null &&!"".equals(mArrayList.get(position).getIntroduce())){
					zhekou.setText(mArrayList.get(position).getIntroduce());
				}else{
					zhekou.setText("");
				}
				
				// Tab 0 builds e.g. "( 10张 / 2.5)" from sell number 10 and commission 2.5. With an
				// empty sell number it gives "(  / 2.5)", and with no commission it gives "(
				// 10张)".
				String s ="( ";
				if(mArrayList.get(position).getSellnumber()!=null &&!"".equals(mArrayList.get(position).getSellnumber())){
					s=s+mArrayList.get(position).getSellnumber()+"张";
				}
				if(mArrayList.get(position).getCommission()!=null &&!"".equals(mArrayList.get(position).getCommission())){
					s=s+" / "+mArrayList.get(position).getCommission()+")";
				}else{
					s=s+")";
				}
				
				yongjin.setText(s);
			}else if(index==1){
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				
				if(mArrayList.get(position).getIntroduce()!=null &&!"".equals(mArrayList.get(position).getIntroduce())){
					fangshi.setText(mArrayList.get(position).getIntroduce());
				}else{
					fangshi.setText("");
				}
				
				// Tab 1 shows the same values without brackets, e.g. "10张 / 2.5"; when both values
				// are empty the text is empty.
				String s = "";
				if(mArrayList.get(position).getSellnumber()!=null &&!"".equals(mArrayList.get(position).getSellnumber())){
					s=s+mArrayList.get(position).getSellnumber()+"张";
				}
				if(mArrayList.get(position).getCommission()!=null &&!"".equals(mArrayList.get(position).getCommission())){
					s=s+" / "+mArrayList.get(position).getCommission();
				}
				num.setText(s);
			}else if(index==2){
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				
				if(mArrayList.get(position).getIntroduce()!=null &&!"".equals(mArrayList.get(position).getIntroduce())){
					fangshi.setText(mArrayList.get(position).getIntroduce());
				}else{
					fangshi.setText("");
				}
				
				// Tab 2 builds its text exactly as tab 1 does.
				String s = "";
				if(mArrayList.get(position).getSellnumber()!=null &&!"".equals(mArrayList.get(position).getSellnumber())){
					s=s+mArrayList.get(position).getSellnumber()+"张";
				}
				if(mArrayList.get(position).getCommission()!=null &&!"".equals(mArrayList.get(position).getCommission())){
					s=s+" / "+mArrayList.get(position).getCommission();
				}
				num.setText(s);
			}
			
			// The check image follows the selected flag that the click handler keeps on each item.
			if(mArrayList.get(position).isSelected()){
				imageView.setBackgroundResource(R.drawable.yxgl_chuzhikamanage_list_selected);
			}else{
				imageView.setBackgroundResource(R.drawable.yxgl_chuzhikamanage_list_select);
			}
			
			return convertView;
		}
	}

}
