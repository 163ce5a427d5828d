/*
 * Loads the discount schemes for the current user's organisation and shows them as a tappable
 * list. onCreate builds the screen and starts backgroundInitData. That method posts the orgId on a
 * background thread and pulls a JSON string out of the first <string> element of the XML reply.
 * Back on the UI thread, it turns each row into a DiscountSchemeCellData in mList. The inner
 * adapter is given that same mList object, so a list position indexes both the row shown and the
 * item onListItemClick reads.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.DiscountSchemeCellData;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/*
 * 返回结果
 */
public class SHSK_ReturnResult extends HLYListActivity {
	
	private SHSK_DiscountScheme_Adapter adapter;
	/**
	 * Filled only in onPostExecute and shared by reference with the adapter, so its order is both
	 * the display order and the order of the server's rows array.
	 */
	private List<DiscountSchemeCellData> mList = new ArrayList<DiscountSchemeCellData>();
	/**
	 * Shown when loading starts and dismissed either when the result arrives or in onDestroy,
	 * whichever comes first.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(SHSK_ReturnResult.this);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.sh1_shsk_discount_scheme);
		RelativeLayout topBar = (RelativeLayout)findViewById(R.id.shsk_discountSchemeTopBar);
		TextView topBarTitle = (TextView)topBar.findViewById(R.id.top_title);
		topBarTitle.setText("优惠选择");
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		this.backgroundInitData(SHSK_ReturnResult.this);
	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog if the activity goes away while the request is still running.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position maps straight into mList because the adapter renders that same list in the
		// same order; confirming the dialog repeats the scheme text in a toast.
		final DiscountSchemeCellData data = mList.get(position);
		AlertDialog.Builder ad=new AlertDialog.Builder(this).setTitle("选中内容").setMessage(data.getScheme()).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Toast.makeText(SHSK_ReturnResult.this, data.getScheme(), Toast.LENGTH_SHORT).show();
					}
				});
		ad.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	
	/*
	 * 新开线程去获取优惠方案数据
	 */
	private void backgroundInitData(final Context context) {
		pd = ProgressDialog.show(SHSK_ReturnResult.this, "加载", "登录中");
		
		// Runs with two parameters, the service URL built from the server name and the current
		// user's orgId, which are read as params[0] and params[1].
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String json = null;
				String result = null;

				String url = params[0];
				String orgId = params[1];
				try {
					// 初始化httppost,并设置参数
					HttpPost request = new HttpPost(url);
					List<NameValuePair> ps = new ArrayList<NameValuePair>();
					ps.add(new BasicNameValuePair("orgId", orgId));
					request.setEntity(new UrlEncodedFormEntity(ps, HTTP.UTF_8));

					// 初始化httppclient
					HttpClient httpClient = new DefaultHttpClient();
					// 设置网络超时参数
					HttpParams httpParameters = httpClient.getParams();
					// The connect and read timeouts are both 20000 ms, so a silent server ends the
					// call after 20 seconds with an exception that the catch below logs.
					HttpConnectionParams.setConnectionTimeout(httpParameters,20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					
					HttpResponse httpResponse = httpClient.execute(request);
					// Only 404 is treated as failure; any other status goes on to XML parsing.
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						InputStream inputStream = httpResponse.getEntity().getContent();

						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document xmlDoc = builder.parse(inputStream);
						// The reply is an XML wrapper whose first <string> element carries the
						// JSON text; if there is no such element, the exception leaves json null.
						Node rtnNode = (Node) xmlDoc.getElementsByTagName("string").item(0);
						json = rtnNode.getTextContent();
					}
				}catch (Exception e) {
					Log.e("xmHengLian_Life","SHSK_DiscountScheme类doInBackground方法："+ e.toString());
				}
				// On any failure json is still null, so onPostExecute skips parsing and the list
				// stays empty.
				result = json;
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pd.isShowing()) {
					pd.dismiss();
				}
				try {
					if (result != null) {
						// The expected shape is Table.rows, an array whose items each hold id,
						// orgId, discountStyle and Scheme strings. A missing key throws, and any
						// rows already added stay in mList with no adapter set.
						JSONObject xmJson = new JSONObject(result);
						JSONObject tabJson = xmJson.getJSONObject("Table");
						JSONArray jsonArray = tabJson.getJSONArray("rows");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject childJson = jsonArray.getJSONObject(i);
							String id = childJson.getString("id");
							String _orgId = childJson.getString("orgId");
							String discountStyle = childJson.getString("discountStyle");
							String scheme = childJson.getString("Scheme");
							mList.add(new DiscountSchemeCellData(id, _orgId, discountStyle, scheme, 0,0,0));
						}
						// The adapter is created only after every row has been added, and it keeps
						// this mList reference rather than its own list.
						adapter = new SHSK_DiscountScheme_Adapter(SHSK_ReturnResult.this,mList);
						setListAdapter(adapter);
					}
				} catch (JSONException e) {
					Log.e("xmHengLian_Life","SHSK_DiscountScheme类onPostExecute方法 解析json错误："+ e.toString());
				}
			}
		}.execute("http://" + xmTools.shardTools().ServerName + "/AppSrv.asmx/GetDiscountScheme",xmTools.shardTools().getUser().getOrgId());
	
	}
	
	public class SHSK_DiscountScheme_Adapter extends BaseAdapter{
		private Context mContext;
		/**
		 * Empty by default. The two-argument constructor replaces it with the caller's list
		 * object, while the one-argument constructor leaves it empty, so getCount returns 0.
		 */
		private List<DiscountSchemeCellData> mList = new ArrayList<DiscountSchemeCellData>();
		
		public  SHSK_DiscountScheme_Adapter(Context context) {
			mContext = context;
		}
		
		
		public SHSK_DiscountScheme_Adapter(Context context,List<DiscountSchemeCellData> list) {
			mContext = context;
			mList = list;
		}

		public Context getContext() {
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
			// The id is simply the position.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the ListView passes one; only the text is reset, so
			// every field a row shows must be set here.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh1_shsk_discount_scheme_cell, null);
			}
			
			TextView titleTextView = (TextView)convertView.findViewById(R.id.shsk_discount_scheme_cell_tv);
			DiscountSchemeCellData cellData = mList.get(position);
			titleTextView.setText(cellData.getScheme());
			
			return convertView;
		}



	}
}
