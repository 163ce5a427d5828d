/*
 * Lets the user create a stored-value card scheme, or rename one and view its card items, with the
 * "index" extra choosing add or edit mode. onCreate reads the extras, builds the title bar, list
 * and footer, then loads the items with MyListAsyncTask. The top-bar button posts the scheme name
 * through MySubmitAsyncTask. Both tasks post form fields, read the first "string" element of the
 * XML reply and turn failures into "-1", "-2" or null. Tapping an item or the footer button opens
 * SH2_YXGL_ChuZhiKaContentAdd, and a result code of 1 from that screen reloads the list.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.SysSchemeCardItem;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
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

public class SH2_YXGL_ChuZhiKaManageAdd extends HLYActivity
{
	private ListView myListView;
	private MyListAdapter myListAdapter;
	private Button submitBtn;
	private EditText fanganMEditText;
	/**
	 * Mode flag taken from the launching intent: 0 means add and 1 means edit. With no extras it
	 * keeps its default of 0.
	 */
	private int index;
	/**
	 * Scheme id, filled only in edit mode and otherwise left empty. The footer button checks it
	 * before it allows content editing.
	 */
	private String id = "";
	private String schemeName="";
	/**
	 * Item list shared with the adapter. MyListAsyncTask replaces it with the parsed reply and
	 * passes the new list to the adapter, so item clicks read the same data the rows show.
	 */
	private ArrayList<SysSchemeCardItem> myArrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_chuzhikamanageadd);
		
		// The order matters. initData sets index and schemeName before initBar picks the title and
		// initView fills the name field. initView creates the adapter, list and footer button that
		// setData and setListener use.
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}

	private void initData()
	{
		// getExtras is null when the screen is started without a bundle. index then stays 0, so
		// the screen opens in add mode.
		if(this.getIntent().getExtras()!=null)
		{
			index = this.getIntent().getExtras().getInt("index");
			if(index==1)
			{
				id = this.getIntent().getExtras().getString("id");// 获取方案id
				schemeName=this.getIntent().getExtras().getString("schemeName");// 获取方案名称
			}
		}
	}
	
	private void initBar()
	{
		RelativeLayout mainTitle = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView topTitle = (TextView)mainTitle.findViewById(R.id.top_title);
		// Only index 0 gets the add title; any other value gets the edit title.
		if(index==0)
			topTitle.setText("添加自定义方案");
		else
			topTitle.setText("自定义方案修改");
		
		Button Back= (Button)findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SH2_YXGL_ChuZhiKaManageAdd.this.finish();
			}
		});
		
		Button add = (Button)findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		add.setBackgroundResource(R.drawable.sh2_yxgl_chuzhikaadd_submit);
		add.setText("提交");
		add.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name =fanganMEditText.getText().toString().trim();
				// The name is trimmed first, so a name of only spaces counts as empty and no
				// request is sent.
				if("".equals(name))
					Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this,"请输入方案名称！", Toast.LENGTH_SHORT).show();
				else
				{
					MySubmitAsyncTask asyncTask = new MySubmitAsyncTask();
					// The arguments are URL, key and name. In add mode the key is the current
					// user's org id, and in edit mode it is the scheme id. MySubmitAsyncTask sends
					// the key as "orgId" or "id" by the same index test.
					asyncTask.execute("http://service.example/appsrv.asmx/addScheme"
							,index==0?xmTools.shardTools().getUser().getOrgId():id,name);
				}
			}
		});
	}
	
	private void initView()
	{
		myListView = (ListView)findViewById(R.id.yxgl_chuzhikaadd_list);
		myArrayList = new ArrayList<SysSchemeCardItem>();
		myListAdapter = new MyListAdapter(SH2_YXGL_ChuZhiKaManageAdd.this,myArrayList);
		myListView.setAdapter(myListAdapter);
		
		// The footer is inflated with no parent and added as a list footer, so list positions past
		// the data rows belong to it.
		View view = LayoutInflater.from(SH2_YXGL_ChuZhiKaManageAdd.this).inflate(R.layout.sh2_yxgl_chuzhikaadd_list_bottom_item, null);
		submitBtn = (Button)view.findViewById(R.id.yxgl_chuzhikaadd_list_bottom_item_btn);
		myListView.addFooterView(view);
		
		fanganMEditText = (EditText)findViewById(R.id.yxgl_chuzhikaadd_name);
		fanganMEditText.setText(schemeName);
		
	}
	private void setData()
	{
		MyListAsyncTask task =new 	MyListAsyncTask();
		// Sends the scheme id as the group id, plus the user's org id. In add mode the group id is
		// the empty string.
		task.execute("http://service.example/appsrv.asmx/Get_cardCzByGroup"
				,id,xmTools.shardTools().getUser().getOrgId());
	}
	private void setListener()
	{
		myListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The footer row sits at the position equal to the item count, so a click on it
				// returns here. The footer's own button handles adding.
				if(position>=myArrayList.size())
					return;
				Intent intent = new Intent();
				intent.setClass(SH2_YXGL_ChuZhiKaManageAdd.this, SH2_YXGL_ChuZhiKaContentAdd.class);
				Bundle bundle = new Bundle();
				// index 1 opens the content screen in edit mode. Each field of the tapped item is
				// passed as a string, and request code 1 marks the return path.
				bundle.putInt("index", 1);
				bundle.putString("groundid",SH2_YXGL_ChuZhiKaManageAdd.this.id);
				bundle.putString("id",myArrayList.get(position).getId());
				bundle.putString("name",myArrayList.get(position).getCardName());
				bundle.putString("discount",myArrayList.get(position).getDiscount());
				bundle.putString("buy",myArrayList.get(position).getBuyPrice());
				bundle.putString("price",myArrayList.get(position).getUpgradPrice());
				bundle.putString("remark",myArrayList.get(position).getRemark());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
			
		});
		submitBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Content can only be added to a scheme that has an id, and id is set only in edit
				// mode.
				if(!"".equals(SH2_YXGL_ChuZhiKaManageAdd.this.id))
				{
				Intent intent = new Intent();
				intent.setClass(SH2_YXGL_ChuZhiKaManageAdd.this, SH2_YXGL_ChuZhiKaContentAdd.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				bundle.putString("groundid",SH2_YXGL_ChuZhiKaManageAdd.this.id);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				}
				else
					Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this,"请先提交方案名称再添加方案内容！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Either request code reloads the list only when the content screen returns result code 1.
		// Any other result, such as going back, leaves the list as it is.
		if(requestCode == 0 && resultCode == 1)
			setData();
		if(requestCode==1 && resultCode==1)
			setData();
		super.onActivityResult(requestCode, resultCode, data);
	}
	class MyListAdapter extends BaseAdapter
	{

		private Context mContext;
		private ArrayList<SysSchemeCardItem> mlist;
		
		public MyListAdapter(Context context,ArrayList<SysSchemeCardItem> list) {
			mContext=context;
			mlist=list;
		}
		/**
		 * Swaps only the backing list reference. Callers must call notifyDataSetChanged afterwards
		 * for the rows to redraw.
		 */
		public void setList(ArrayList<SysSchemeCardItem> list) {
			mlist=list;
		}
		@Override
		public int getCount()
		{
			return mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses recycled rows. The text is set on every call, and null or empty introductions
			// are set to blank, so a reused row never shows an earlier item's text.
			if(convertView==null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_chuzhikaadd_list_item, null);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.yxgl_chuzhikaadd_list_item_txt);
			if(mlist.get(position).getIntroduce()!=null&&!"".equals(mlist.get(position).getIntroduce()))
				textView.setText(mlist.get(position).getIntroduce());
			else
				textView.setText("");
			return convertView;
		}
		
	}
	class MySubmitAsyncTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg0)
		{
			// Expects three arguments in the order the submit button passes them. Fewer would
			// throw, and the generic catch would then return null.
			String url = arg0[0];
			String groundId = arg0[1];
			String schemeName=arg0[2];
			try
			{
				//服务器链接
				HttpPost httpPost = new HttpPost(url);
				//传递的参数
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// index 0 sends the key as "orgId" and index 1 sends it as "id". The scheme name
				// is added in both cases.
				if(index==0)
					param.add(new BasicNameValuePair("orgId", groundId));
				else if(index==1)
					param.add(new BasicNameValuePair("id", groundId));
				param.add(new BasicNameValuePair("schemeName", schemeName));
				httpPost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
				//http客户端
				HttpClient httpClient = new DefaultHttpClient();
				//超时设置
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// The connect and read timeouts are both 20000 ms, that is 20 seconds.
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				//请求httpClient，取得HttpResponse
			    HttpResponse response = httpClient.execute(httpPost);
				//请求成功
				if(response.getStatusLine().getStatusCode() != 404)
				{
					//string返回值
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputStream inputStream = response.getEntity().getContent();
					Document document = builder.parse(inputStream);
					// The service wraps its JSON text in a "string" element, and only the first
					// one is read. If there is none, item(0) returns null and getTextContent
					// throws, which the generic catch turns into null.
					NodeList nodeList = document.getElementsByTagName("string");
					Node node = nodeList.item(0);
					return node.getTextContent();
				}
				else
				{
					//服务器错误
					return "-1";
				}
			}
			catch (HttpHostConnectException e)
			{
				//网络错误
				return "-2";
			}
			catch (Exception e)
			{
				// Any other failure, such as XML parsing or a timeout, is logged and returns null.
				// onPostExecute shows that as a general access-error toast.
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result)
		{
			// pd was created in onPreExecute on the UI thread before the request, so it exists
			// here.
			pd.dismiss();
			if(result!=null)
			{
				// "-2" means the host could not be reached. Every other value goes to JSON
				// parsing. The "-1" returned for a 404 is not a JSON object, so it ends in the
				// JSONException branch.
				if(result.equals("-2"))
				{
					Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						// A code of "1" means success: the screen sets result code 1 for its
						// caller and closes. Otherwise the server's "msgbox" text is shown.
						if("1".equals(jsonObject.getString("code")))
						{
							Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "提交成功！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SH2_YXGL_ChuZhiKaManageAdd.this,SH2_YXGL_ChuZhiKaManage.class);
							SH2_YXGL_ChuZhiKaManageAdd.this.setResult(1,intent);
							SH2_YXGL_ChuZhiKaManageAdd.this.finish();
						}
						else
						{
							Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				//第三方错误
				Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute()
		{
			// The dialog is shown before the request starts and is dismissed in onPostExecute
			// whatever the outcome.
			pd = ProgressDialog.show(SH2_YXGL_ChuZhiKaManageAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
	class MyListAsyncTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg0)
		{
			String url = arg0[0];
			String groundId = arg0[1];
			String orgId=arg0[2];
			try
			{
				//服务器链接
				HttpPost httpPost = new HttpPost(url);
				//传递的参数
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// Sends the scheme id as "groupID" and the user's org id as "orgId".
				param.add(new BasicNameValuePair("groupID", groundId));
				param.add(new BasicNameValuePair("orgId", orgId));
				httpPost.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
				//http客户端
				HttpClient httpClient = new DefaultHttpClient();
				//超时设置
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
				//请求httpClient，取得HttpResponse
			    HttpResponse response = httpClient.execute(httpPost);
				//请求成功
				if(response.getStatusLine().getStatusCode() != 404)
				{
					//string返回值
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputStream inputStream = response.getEntity().getContent();
					Document document = builder.parse(inputStream);
					NodeList nodeList = document.getElementsByTagName("string");
					Node node = nodeList.item(0);
					return node.getTextContent();
				}
				else
				{
					//服务器错误
					return "-1";
				}
			}
			catch (HttpHostConnectException e)
			{
				//网络错误
				return "-2";
			}
			catch (Exception e)
			{
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result)
		{
			pd.dismiss();
			if(result!=null)
			{
				if(result.equals("-2"))
				{
					Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						// An empty reply leaves the list already on screen unchanged.
						if(!"".equals(result))
						{
							Type listType = new TypeToken<ArrayList<SysSchemeCardItem>>(){}.getType();
							Gson gson = new Gson();
							// Gson builds a new list from the JSON array. Reassigning the field
							// keeps the click handler and the adapter on the same list.
							myArrayList=gson.fromJson(result, listType);
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						// Parse failures, including the "-1" reply for a 404, show a data-error
						// toast and keep the previous list.
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				//第三方错误
				Toast.makeText(SH2_YXGL_ChuZhiKaManageAdd.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute()
		{
			// Same dialog pattern as the submit task. Each task creates its own dialog and
			// dismisses it.
			pd = ProgressDialog.show(SH2_YXGL_ChuZhiKaManageAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
}
