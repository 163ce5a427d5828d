/*
 * Shows a two-tab screen where the user picks one stored-value card scheme for their organization
 * and submits that choice to a web service. The field index picks the tab: 0 loads from
 * sysSchemeCard, and 1 loads from cardCzList, shows the add button and opens the edit screen on
 * row taps. Each load or submit runs in an AsyncTask that posts a form and reads the JSON text
 * inside the first XML string element. Back on the UI thread, the task either refills myArrayList
 * through the outer adapter or reports the result by toast. The outer adapter and the activity
 * share one list object, so the isEnable flags flipped by row taps are what the submit button
 * later reads.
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
import com.melnoro.entity.SysSchemeCard;
import com.melnoro.entity.SysSchemeCardItem;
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
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 储值卡管理页面
 */
public class SH2_YXGL_ChuZhiKaManage extends HLYActivity {

	private LinearLayout manLayout;
	private LinearLayout zhekouLayout;
	private ImageView mImage;
	private ImageView zImage;
	private TextView mText;
	private TextView zText;
	private ImageView mbottom;
	private ImageView zbottom;

	private Button add;

	private ListView myListView;
	private ArrayList<SysSchemeCard> myArrayList;
	private MyChuZhiKaListAdapter myAdapter;

	private Button submitBtn;
	
	/**
	 * 0 for the tab set up in initView (zhekouLayout highlighted), 1 after manLayout is tapped;
	 * getData, the list task, row clicks and submit all branch on it.
	 */
	private int index=0;//判断是哪个页面
	
	/**
	 * Holds the scheme to submit; the submit handler resets it and recomputes it from the list, so
	 * the value set by a row-image tap is overwritten there.
	 */
	private String schemeID="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView starts the first load before initData builds the list and
		// adapter. This works because onPostExecute runs later on the UI thread, after onCreate
		// has returned.
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_chuzhikamanage);
		initBar();
		initView();
		initData();
		setListener();
	}

	private void initBar() {
		// 头部title
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		TextView bar_text = (TextView) view.findViewById(R.id.top_title);
		bar_text.setText("会员储值卡管理");

		Button btn = (Button) findViewById(R.id.btn_back);
		btn.setVisibility(View.VISIBLE);
		Button topBack = (Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		add = (Button) findViewById(R.id.btn_add);
		// Hidden at start because tab 0 is the default; only the manLayout tab shows it. Its click
		// opens the add screen with index 0 under request code 0, and onActivityResult reloads tab
		// 1 when that screen returns result code 1.
		add.setVisibility(View.GONE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转
				Intent intent = new Intent(SH2_YXGL_ChuZhiKaManage.this,
						SH2_YXGL_ChuZhiKaManageAdd.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.yxgl_chuzhikamanage_list);
		manLayout = (LinearLayout) findViewById(R.id.yxgl_shangquantuiguangadd_man_layout);
		zhekouLayout = (LinearLayout) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_layout);
		mImage = (ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_man_image);
		zImage = (ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_image);

		mText = (TextView) findViewById(R.id.yxgl_shangquantuiguangadd_man_txt);
		zText = (TextView) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_txt);

		mbottom = (ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_man_bottom);
		zbottom = (ImageView) findViewById(R.id.yxgl_shangquantuiguangadd_zhekou_bottom);
		
		// Gives the zhekouLayout tab its selected look to match index starting at 0; the manLayout
		// pieces keep their layout defaults.
		zImage.setBackgroundResource(R.drawable.sh2_yxgl_chuzhikaxitong_selected);
		zText.setTextColor(getResources().getColor(R.color.yxgl_shangquanlianmeng_btn_color));
		zbottom.setVisibility(View.VISIBLE);
		
		submitBtn=(Button) findViewById(R.id.yxgl_memberadd_submit);
		
		// Starts the first load of tab 0 before initData has run; see onCreate.
		this.getData(index);

	}
	
	/**
	 * Only 0 and 1 start a request; any other value does nothing. Both pass orgId and "0", but
	 * MyListAsyncTask adds isSys only when the field index is nonzero, reading the field when it
	 * runs rather than n.
	 */
	private void getData(int n){
		if(n==0){
			MyListAsyncTask asyncTask=new MyListAsyncTask();
			asyncTask.execute("http://"+"app.membercard.example"
					+ "/appsrv.asmx/sysSchemeCard",
					xmTools.shardTools().getUser().getOrgId(),"0");
		}
		else if(n==1){
			MyListAsyncTask asyncTask=new MyListAsyncTask();
			asyncTask.execute("http://"+"app.membercard.example"
					+ "/appsrv.asmx/cardCzList",
					xmTools.shardTools().getUser().getOrgId(),"0");
		}
	}

	/**
	 * Returns true with no items added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Also called on each tab switch, so a new empty list and adapter replace the old ones at
	 * once, before the new request answers; an answer of "[]" then leaves the list empty.
	 */
	private void initData() {
		myArrayList = new ArrayList<SysSchemeCard>();
		myAdapter = new MyChuZhiKaListAdapter(SH2_YXGL_ChuZhiKaManage.this,
				myArrayList);
		myListView.setAdapter(myAdapter);
	}

	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows open the edit screen only in tab 1; in tab 0 a tap does nothing. arg2 is
				// the row position in myArrayList.
				if(SH2_YXGL_ChuZhiKaManage.this.index!=0){
					Intent intent = new Intent(SH2_YXGL_ChuZhiKaManage.this,
							SH2_YXGL_ChuZhiKaManageAdd.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 1);
					bundle.putString("schemeName", myArrayList.get(arg2).getSchemeName());
					bundle.putString("id", myArrayList.get(arg2).getSchemeID());
					intent.putExtras(bundle);
					// Request code 1; onActivityResult reloads tab 1 when the result code is 1.
					startActivityForResult(intent, 1);
				}
			}
		});
		
		// Switches to tab 1: restyles both tabs, shows the add button, clears the list and loads
		// cardCzList.
		manLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage.setBackgroundResource(R.drawable.sh2_yxgl_chuzhikazidingyi_selected);
				mText.setTextColor(getResources().getColor(
						R.color.yxgl_shangquanlianmeng_btn_color));
				mbottom.setVisibility(View.VISIBLE);
				zImage.setBackgroundResource(R.drawable.sh2_yxgl_chuzhikaxitong);
				zText.setTextColor(getResources().getColor(
						R.color.yxgl_background_font_color));
				zbottom.setVisibility(View.INVISIBLE);
				
				add.setVisibility(View.VISIBLE);
				
				// Set before initData and getData so the request, the row taps and submit all act
				// for tab 1.
				index=1;
				initData();
				getData(index);
			}
		});

		// Switches back to tab 0, the reverse of the handler above: hides the add button and loads
		// sysSchemeCard.
		zhekouLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zImage.setBackgroundResource(R.drawable.sh2_yxgl_chuzhikaxitong_selected);
				zText.setTextColor(getResources().getColor(
						R.color.yxgl_shangquanlianmeng_btn_color));
				zbottom.setVisibility(View.VISIBLE);
				mImage.setBackgroundResource(R.drawable.sh2_yxgl_chuzhikazidingyi);
				mText.setTextColor(getResources().getColor(
						R.color.yxgl_background_font_color));
				mbottom.setVisibility(View.INVISIBLE);
				
				add.setVisibility(View.GONE);
				
				index=0;
				initData();
				getData(index);
			}
		});
		
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last row whose isEnable is "0" wins; for rows flagged "1","0","1" the second
				// row's id is sent. With no such row, schemeID stays "" and only the toast
				// appears.
				int n=myArrayList.size();
				schemeID="";
				for(int i=0;i<n;i++){
					if("0".equals(myArrayList.get(i).getIsEnable()))
					{
						schemeID=myArrayList.get(i).getSchemeID();
					}
				}
				
				if("".equals(schemeID)){
					Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "请选择方案！", Toast.LENGTH_SHORT).show();
				}
				else{
					// The isSys value sent is the reverse of the tab: "1" from tab 0, "0" from tab
					// 1. Both send the same orgId and schemeID.
					if(index==0){
						SH2_YXGL_ChuZhiKaManage.MySubmitAsyncTask asyncTask=new SH2_YXGL_ChuZhiKaManage.MySubmitAsyncTask();
						asyncTask.execute("http://"+"app.membercard.example"
							+ "/appsrv.asmx/add_cardCzByGroup",
							xmTools.shardTools().getUser().getOrgId(),schemeID,"1");
					}else{
						SH2_YXGL_ChuZhiKaManage.MySubmitAsyncTask asyncTask=new SH2_YXGL_ChuZhiKaManage.MySubmitAsyncTask();
						asyncTask.execute("http://"+"app.membercard.example"
								+ "/appsrv.asmx/add_cardCzByGroup",
								xmTools.shardTools().getUser().getOrgId(),schemeID,"0");
					}
					
				}
				
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 1 from the add screen (request 0) or the edit screen (request 1) reloads tab
		// 1 directly; other results change nothing.
		if(requestCode==0 && resultCode==1)
		{
			this.getData(1);
		}
		
		if(requestCode==1 && resultCode==1)
		{
			this.getData(1);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ListView适配器
	class MyChuZhiKaListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<SysSchemeCard> mArrayList;

		/**
		 * Keeps the given list object itself, so changes made through myArrayList show after
		 * notifyDataSetChanged.
		 */
		public MyChuZhiKaListAdapter(Context context, ArrayList<SysSchemeCard> arrayList) {
			this.mContext = context;
			this.mArrayList = arrayList;
		}

		/**
		 * The list task swaps in a newly parsed list; without this call the adapter would keep
		 * drawing the old one.
		 */
		public void setList(ArrayList<SysSchemeCard> list) {
			this.mArrayList = list;
		}

		public int getCount() {
			return mArrayList.size();
		}

		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused by the ListView, so each view and listener
			// below is set again for the new position on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_chuzhikamanage_list_item, null);
			}
			
			TextView title=(TextView) convertView.findViewById(R.id.yxgl_chuzhikamanage_list_item_title);
			ListView listView=(ListView) convertView.findViewById(R.id.yxgl_chuzhikamanage_list_item_list);
			final ImageView image=(ImageView) convertView.findViewById(R.id.yxgl_chuzhikamanage_list_item_image);

			// isEnable "0" marks the chosen scheme and gets the selected image; any other value,
			// null included, gets the unselected one.
			if("0".equals(mArrayList.get(position).getIsEnable()))
			{
				image.setBackgroundResource(R.drawable.yxgl_chuzhikamanage_list_selected);
			}
			else{
				image.setBackgroundResource(R.drawable.yxgl_chuzhikamanage_list_select);
			}
			
			if (mArrayList.get(position).getSchemeName() != null && !"".equals(mArrayList.get(position).getSchemeName())) {
				title.setText(mArrayList.get(position).getSchemeName());
			} else {
				title.setText("");
			}
			
			// A new inner adapter is made on every call, built on the scheme's getTable() items.
			MyChuZhiKaListListAdapter adapter=new MyChuZhiKaListListAdapter(mContext, mArrayList.get(position).getTable());
			listView.setAdapter(adapter);

			// 内部列表每项50dp，按条数设置高度
            int n=mArrayList.get(position).getTable().size();
			ViewGroup.LayoutParams params=listView.getLayoutParams();
			// For example, 3 items give 150 dp, which is 300 px at density 2.0.
			params.height=dp2px(mContext, (n*50));
			listView.setLayoutParams(params);
			
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the flag on every row and then sets only the tapped one, leaving
					// exactly one "0" for the submit loop to find.
					int n=myArrayList.size();
					for(int i=0;i<n;i++){
						myArrayList.get(i).setIsEnable("1");
					}
					myArrayList.get(position).setIsEnable("0");
					
					schemeID=myArrayList.get(position).getSchemeID();
					
					// setList gets the same list object the adapter already holds;
					// notifyDataSetChanged redraws the images.
					myAdapter.setList(myArrayList);
					myAdapter.notifyDataSetChanged();
				}
			});
			
			// Taps on inner rows do what a tap on the outer row does. They use the outer position
			// captured above, not the inner row's arg2.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					if(SH2_YXGL_ChuZhiKaManage.this.index!=0){
						Intent intent = new Intent(SH2_YXGL_ChuZhiKaManage.this,
								SH2_YXGL_ChuZhiKaManageAdd.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 1);
						bundle.putString("schemeName", myArrayList.get(position).getSchemeName());
						bundle.putString("id", myArrayList.get(position).getSchemeID());
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				}
			});
			
			return convertView;
		}

	}
	
	//ListView适配器
    class MyChuZhiKaListListAdapter extends BaseAdapter {
    	private Context mContext;
		private ArrayList<SysSchemeCardItem> mArrayList;

    	public MyChuZhiKaListListAdapter(Context context, ArrayList<SysSchemeCardItem> arrayList) {
    		this.mContext = context;
    		this.mArrayList = arrayList;
    	}
    	
    	public void setList(ArrayList<SysSchemeCardItem> list){
    		this.mArrayList=list;
    	}
    	
    	public int getCount() {
    		return mArrayList.size();
    	}

    	public Object getItem(int position) {
    		return mArrayList.get(position);
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		if (convertView == null) {
    			convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_chuzhikamanage_list_list_item, null);
    		}

    		// Shows each item's introduce text, blank when it is null or empty.
    		TextView title = (TextView) convertView.findViewById(R.id.yxgl_chuzhikamanage_list_list_txt);

    		if (mArrayList.get(position).getIntroduce() != null && !"".equals(mArrayList.get(position).getIntroduce())) {
    			title.setText(mArrayList.get(position).getIntroduce());
    		} else {
    			title.setText("");
    		}

    		return convertView;
    	}

    }
    
	//加载网络
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute, which AsyncTask runs on the UI thread before doInBackground, so
		 * it is set by the time onPostExecute dismisses it.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			// url, orgId, isSys
			String strUrl = params[0];
			String orgId = params[1];
			String isSys = params[2];
			// Result codes: "-2" stays when the host can't be reached, "-1" is set on a 404, null
			// comes from any other exception, and otherwise the server's text is returned.
			String strInfo = "-2";
			try {
				HttpPost request = new HttpPost(strUrl);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("orgId", orgId));
				
				// Reads the activity's index when the task runs, so isSys is sent only for tab 1.
				if(index!=0){
					paramList.add(new BasicNameValuePair("isSys", isSys));
				}
				
				request.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				// Connecting and reading each time out after 20000 ms, that is 20 seconds.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				// 发送POST请求
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 404) {
					strInfo = "-1";
				} else {
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					// The reply is XML; the payload is the text of its first string element, a
					// JSON array for this task.
					Document doc = builder.parse(response.getEntity()
							.getContent());
					strInfo = doc.getElementsByTagName("string").item(0)
							.getTextContent();
				}
			} catch (HttpHostConnectException e) {
				// 无法连接服务器
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
						+ e.toString());
				return null;
			}
			return strInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				// A "-1" from a 404 is not checked here; it goes to the JSON parse like any other
				// text.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Replacing myArrayList and handing it to the adapter keeps the activity
						// and the adapter on one list object, which the row taps and the submit
						// loop rely on. An empty array keeps the current list.
						if (!"[]".equals(result)) {
							Type listType = new TypeToken<ArrayList<SysSchemeCard>>() {
							}.getType();
							Gson gson = new Gson();
							myArrayList = gson.fromJson(result, listType);
							myAdapter.setList(myArrayList);
							myAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "无数据",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// null means doInBackground caught an exception other than the connect failure.
				Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// 弹出提示信息
			pd = ProgressDialog.show(SH2_YXGL_ChuZhiKaManage.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}
	
	//提交网络
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			// url, orgId, groupID, isSys
			String strUrl = params[0];
			String orgId = params[1];
			String groupID = params[2];
			String isSys = params[3];
			String strInfo = "-2";
			try {
				HttpPost request = new HttpPost(strUrl);
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("orgId", orgId));
				paramList.add(new BasicNameValuePair("groupID", groupID));
				// groupID is the chosen schemeID. isSys comes from the submit handler: "1" from
				// tab 0, "0" from tab 1.
				paramList.add(new BasicNameValuePair("isSys", isSys));

				request.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				// 发送POST请求
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 404) {
					strInfo = "-1";
				} else {
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(response.getEntity()
							.getContent());
					// Here the payload is read as a JSON object with code and, on failure, msgbox.
					strInfo = doc.getElementsByTagName("string").item(0)
							.getTextContent();
				}
			} catch (HttpHostConnectException e) {
				// 无法连接服务器
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
						+ e.toString());
				return null;
			}
			return strInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json=new JSONObject(result);
						// code "1" means success, after which the current tab reloads so the list
						// shows the server's new flags. Any other code shows the server's msgbox
						// text; a missing key throws and lands in the catch below.
						if("1".equals(json.getString("code"))){
							Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "提交成功！",
									Toast.LENGTH_SHORT).show();
							getData(index);
						}
						else{
							Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, json.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_ChuZhiKaManage.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// 弹出提示信息
			pd = ProgressDialog.show(SH2_YXGL_ChuZhiKaManage.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Adds 0.5 before the int cast to round to the nearest pixel: 150 dp at density 2.0 gives
	 * 300.5, cast to 300.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The reverse conversion with the same rounding: 300 px at density 2.0 gives 150.5, cast to
	 * 150.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
