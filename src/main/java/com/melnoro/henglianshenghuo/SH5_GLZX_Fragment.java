/*
 * Builds a settings screen inside a fragment. One shared click listener, chosen by view id, opens
 * a phone call, the feedback screen or the about screen, or logs the user out. The location button
 * asks for confirmation, then reads the device's last known position and posts it with the user's
 * org id to a web service on an AsyncTask. The reply is XML that wraps a JSON result. The pd field
 * ties the two halves of the upload together: RegisterLocation shows it and the task's
 * onPostExecute dismisses it.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.xmTools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH5_GLZX_Fragment extends Fragment{

	private TextView versionTextView;

	/**
	 * Holds the progress dialog from the latest upload, so onPostExecute can dismiss it after the
	 * background request returns.
	 */
	private ProgressDialog pd = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.sh4_glzx_main, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through getActivity().findViewById, so the fragment layout must
		// already be attached; that is why setup waits for onActivityCreated instead of running in
		// onCreateView.
		super.onActivityCreated(savedInstanceState);
		initBar();
		initView();
	}

	private void initView(){
		ImageButton shanghuButton=(ImageButton) getActivity().findViewById(R.id.glzx_main_shanghu_imgbtn);
		ImageButton usersButton=(ImageButton) getActivity().findViewById(R.id.glzx_main_users_imgbtn);
		ImageButton aboutButton=(ImageButton) getActivity().findViewById(R.id.glzx_main_about_imgbtn);
		ImageButton locationButton=(ImageButton) getActivity().findViewById(R.id.glzx_main_location_imgbtn);
		ImageButton posBindingButton=(ImageButton) getActivity().findViewById(R.id.glzx_main_posBinding_imgbtn);

		RelativeLayout kefuLayout=(RelativeLayout) getActivity().findViewById(R.id.glzx_kefu_layout);
		RelativeLayout yijianLayout=(RelativeLayout) getActivity().findViewById(R.id.glzx_yijian_layout);
		RelativeLayout dingdanLayout=(RelativeLayout) getActivity().findViewById(R.id.glzx_dingdan_layout);
		RelativeLayout aboutLayout=(RelativeLayout) getActivity().findViewById(R.id.glzx_about_layout);

		Button exitbtn=(Button) getActivity().findViewById(R.id.glzx_exit_btn);

		kefuLayout.setOnClickListener(btnOnclickListener);
		yijianLayout.setOnClickListener(btnOnclickListener);
		dingdanLayout.setOnClickListener(btnOnclickListener);
		exitbtn.setOnClickListener(btnOnclickListener);
		aboutLayout.setOnClickListener(btnOnclickListener);
		shanghuButton.setOnClickListener(btnOnclickListener);
		locationButton.setOnClickListener(btnOnclickListener);

		versionTextView=(TextView) getActivity().findViewById(R.id.glzx_version);
		// Shows the version name with a "v " prefix, so a version name of "1.2" is displayed as "v
		// 1.2".
		versionTextView.setText("v "+xmTools.shardTools().getVersionName(getActivity()));
	}

	private void initBar(){
		RelativeLayout view= (RelativeLayout) getActivity().findViewById(R.id.glzx_MainTopBar);
		TextView text=(TextView) view.findViewById(R.id.top_title);
		text.setText("设置");

		Button btn=(Button) view.findViewById(R.id.btn_back);
		btn.setVisibility(View.GONE);
		Button topBack=(Button) view.findViewById(R.id.btn_back);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}



	private View.OnClickListener btnOnclickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each registered view is matched by its id; a view id not listed here falls through
			// and does nothing.
			switch (v.getId()) {
				case R.id.glzx_kefu_layout:
					Intent intent1 = new Intent();
					// ACTION_CALL places the call directly without showing the dialer, which needs
					// the CALL_PHONE permission.
					intent1.setAction("android.intent.action.CALL");
					intent1.setData(Uri.parse("tel:4001234567"));
					startActivity(intent1);
					break;
				case R.id.glzx_yijian_layout:
					Intent feedbackintent = new Intent(getActivity(), SH4_GLZX4_Feedback.class);
					startActivity(feedbackintent);
					break;
				case R.id.glzx_about_layout:
					Intent aboutIntent = new Intent(getActivity(), SH4_GLZX4_about.class);
					startActivity(aboutIntent);
					break;
				case R.id.glzx_exit_btn:
					// Logout writes null for each session key, which SharedPreferences treats as
					// removing it. isTD is instead reset to "0", and commit writes the changes
					// synchronously before the next screen starts.
					SharedPreferences preferences=getActivity().getSharedPreferences("xmHengLian_Life", getActivity().MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("CSN", null);
					editor.putString("locaUserId", null);
					editor.putString("locaOrgId", null);
					editor.putString("locaUserName", null);
					editor.putString("tradeName", null);
					editor.putString("isTD", "0");
					editor.commit();

					// The in-memory cashier and user held by xmTools are cleared as well, so stale
					// session objects do not outlive the stored ones.
					xmTools.shardTools().setCashier(null);
					xmTools.shardTools().setUser(null);

					ToolSharePerference.putStringData(getActivity(), "xmHengLian_Life", "userid", "");
					ToolSharePerference.putStringData(getActivity(), "xmHengLian_Life", "user", "");

					// Finishing the host activity after starting IntroActivity means pressing back
					// cannot return to this logged-in screen.
					Intent intent = new Intent(getActivity(), IntroActivity.class);
					startActivity(intent);
					getActivity().finish();

					break;
				// The order entry opens the same about screen as the about entry.
				case R.id.glzx_dingdan_layout:
					Intent aboutIntent2 = new Intent(getActivity(), SH4_GLZX4_about.class);
					startActivity(aboutIntent2);
					break;
				case R.id.glzx_main_shanghu_imgbtn:
					Toast.makeText(getActivity(), "商户管理功能暂无开放", Toast.LENGTH_SHORT).show();
					break;
				case R.id.glzx_main_location_imgbtn:

					// location() runs only from the positive button; the negative button's empty
					// handler just lets the dialog close.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("位置定位");
					builder.setMessage("确认定位商户位置信息吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							location();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
					break;
			}
		}
	};



	private void location() {
		LocationManager lm= (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Every provider the system knows is logged under the tag 8023, whether it is enabled or
		// not.
		List<String> lp=lm.getAllProviders();
		for(String item:lp){
			Log.i("8023","可用位置服务："+item);
		}

		Criteria criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// This second setAccuracy call replaces the earlier ACCURACY_FINE, so the criteria end up
		// asking for medium accuracy at low power and no cost.
		criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
		// Passing true limits the choice to enabled providers; if none fits, the result is null
		// and the else branch shows a hint.
		String providerName =lm.getBestProvider(criteria, true);
		Log.i("8023","------位置服务："+providerName);

		try {
			if(providerName!=null) {
				// Only the cached last fix is read and no new update is requested, so the position
				// can be old.
				Location location = lm.getLastKnownLocation(providerName);
				Log.i("8023","-------"+location);
				double lttd = location.getLatitude();
				double lgtd = location.getLongitude();

				Toast.makeText(getActivity(), "定位成功", Toast.LENGTH_LONG).show();


				// Coordinates go out as decimal strings; for example, a latitude of 31.2304 is
				// sent as "31.2304".
				RegisterLocation(String.valueOf(lttd),String.valueOf(lgtd));
			}else{
				Toast.makeText(getActivity(), "1.请检查网络连接 \n2.请打开我的位置" ,
						Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			Toast.makeText(getActivity(),"没有获取到位置，请检查是否开启网络或者为打开GPS",Toast.LENGTH_SHORT).show();
		}
	}

	private void RegisterLocation(String lttd, String lgtd){

		// The dialog is shown on the UI thread before the task starts and stays up until
		// onPostExecute dismisses it.
		pd = ProgressDialog.show(getActivity(), "提示", "正在上传位置信息！");

		AsyncTask<String, Void, String> task=new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				// The argument order must match task.execute below: URL, orgId, latitude,
				// longitude.
				String URL=arg0[0];
				String orgId=arg0[1];
				String xlttd=arg0[2];
				String xlgtd=arg0[3];

				String json=null;
				try {
					HttpPost request=new HttpPost(URL);
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("orgId",orgId));
					// Latitude is sent as xPoint and longitude as yPoint.
					params.add(new BasicNameValuePair("xPoint",xlttd));
					params.add(new BasicNameValuePair("yPoint",xlgtd));
					request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					HttpClient httpClient=new DefaultHttpClient();
					// Connect and read timeouts are both 20000 ms; when one expires, the exception
					// is caught below and the result becomes null.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse=httpClient.execute(request);
					// Only a 404 status is handled apart; any other status is parsed as XML.
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// the response is untrusted, do not expand entities in it
						factory.setExpandEntityReferences(false);
						Document doc = factory
								.newDocumentBuilder().parse(httpResponse.getEntity().getContent());
						// The service wraps its JSON in the text of the first string element.
						Node node = doc.getElementsByTagName("string").item(0);
						json=node.getTextContent();
					}else {
						// "-1" is not a JSON object, so in onPostExecute new JSONObject("-1")
						// throws JSONException; the error is logged and no toast is shown.
						json="-1";
					}

				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："+e.toString());
					// A null result makes onPostExecute show the "访问异常" toast.
					json=null;
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				// If the fragment is no longer attached, getActivity() is null and the toasts
				// below would have no context, so the method returns first.
				if (getActivity() == null) {
					return;
				}

				pd.dismiss();
				if(result!=null){
					try {
						JSONObject jsonObject=new JSONObject(result);
						// getString throws JSONException when ResultCode or msgbox is missing, and
						// that lands in the catch below.
						String ResultCode=jsonObject.getString("ResultCode");
						String msgbox=jsonObject.getString("msgbox");

						// Only a ResultCode of "1" counts as success; in both outcomes the
						// server's msgbox text is appended to the toast.
						if(ResultCode.equals("1")){
							Toast.makeText(getActivity(), "上传成功"+msgbox, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getActivity(), "上传失败"+msgbox, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+e.toString());
					}
				}else {
					Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// orgId is read from the current user when the upload starts, so a user must be set in
		// xmTools at this point.
		task.execute("http://"+"service.example"+"/AppSrv.asmx/RegisterLocation"
				,xmTools.shardTools().getUser().getOrgId(),lttd,lgtd);
	}
}
