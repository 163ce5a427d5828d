/*
 * Shows a screen titled T+0 and fetches merchant data from the server in the background. onCreate
 * binds the views in initBar, then backgroundInitData sends the first request, and the submit
 * button calls backgroundWithdrawsCashSubmit. Both methods do the same steps: show a progress
 * dialog kept in pd, POST orgId and userName to GetMerchantInfo on an AsyncTask worker thread,
 * take the text of the first XML <string> element, then on the UI thread dismiss the dialog and
 * parse that text as JSON. The two requests differ only in their timeouts.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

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
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH3_CWGL5_T0_WithdrawsCash extends HLYActivity {

    /**
     * Bound in initBar, so any code that reads them must run after onCreate has called initBar.
     */
    TextView RegisterName,unbalace,SettlementAccountNo;
    EditText amount_et;	 // 提现金额
    Button submit_btn;
    /**
     * Shared by both request methods: each call replaces it with a new dialog, and each task's
     * onPostExecute dismisses whichever dialog pd holds at that moment.
     */
    private ProgressDialog pd;
    private List<String> mList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh3_cwgl_t0_withdraws_cash);
        initBar();//标题栏
        // initBar runs first, so the views and click listeners are bound before the first network
        // request starts.
        backgroundInitData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initBar() {
        RelativeLayout mTopBar = (RelativeLayout) findViewById(R.id.cwgl_T0TopBar);

        TextView top_title=(TextView)mTopBar.findViewById(R.id.top_title);
        top_title.setText("T+0");
        Button btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        Button btn = (Button) mTopBar.findViewById(R.id.btn_back);
        // The back button closes this activity with finish().
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RegisterName = (TextView) findViewById(R.id.cwgl_t0_withdraws_cash_RegisterName);
        unbalace = (TextView) findViewById(R.id.cwgl_t0_withdraws_cash_unbalace);
        SettlementAccountNo = (TextView) findViewById(R.id.cwgl_t0_withdraws_cash_SettlementAccountNo);
        amount_et = (EditText) findViewById(R.id.cwgl_t0_withdraws_cash_amount_et);
        submit_btn = (Button) findViewById(R.id.cwgl_t0_withdraws_cash_submit_btn);

        // Each click starts a new background request and shows a new progress dialog.
        submit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundWithdrawsCashSubmit();
            }
        });
    }

    //子线程加载网络数据
    private void backgroundInitData() {
        //弹窗
        pd = ProgressDialog.show(this, "提示", "载入基础数据");
        //子线程
        AsyncTask<String, Void, String> asyn = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String returnData = null;
                // The order of these three values matches the arguments passed to execute: URL,
                // then orgId, then userName.
                String uri = params[0];
                String orgId = params[1];
                String userName = params[2];

                Log.i("xmHengLian_Life", uri);
                try {
                    //将参数添加到Post请求中
                    HttpPost request = new HttpPost(uri);
                    List<NameValuePair> myParams = new ArrayList<NameValuePair>();
                    myParams.add(new BasicNameValuePair("orgId", orgId));
                    myParams.add(new BasicNameValuePair("userName", userName));
                    // Sends the two values as a UTF-8 form body, in the shape
                    // orgId=...&userName=....
                    request.setEntity(new UrlEncodedFormEntity(myParams, "UTF-8"));

                    //设置连接超时和请求超时
                    HttpClient httpClient = new DefaultHttpClient();
                    // 20000 ms, or 20 seconds, is the limit both for opening the connection and
                    // for waiting on response data.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

                    HttpResponse response = httpClient.execute(request);
                    // Only 404 is skipped. Any other status, 500 for example, still has its body
                    // parsed, and a body that isn't XML makes parse throw, which the catch turns
                    // into a null result.
                    if (response.getStatusLine().getStatusCode() != 404) {
                        //获取xml内容
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(response.getEntity().getContent());
                        // If the response has no <string> element, item(0) returns null and
                        // getTextContent throws a NullPointerException, which the catch below
                        // handles.
                        Node n = doc.getElementsByTagName("string").item(0);
                        returnData = n.getTextContent();
                    }
                } catch (Exception ex) {
                    // Any failure, whether network, timeout or parsing, leaves returnData null, so
                    // onPostExecute does no JSON work.
                    Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + ex.toString());
                }

                return returnData;
            }

            //OnPostExecute方法用于在执行完后台任务后更新UI,显示结果
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The dialog is dismissed before the null check, so it closes even when the
                // request failed.
                pd.dismiss();
                if(result != null ) {
                    try {
                        //分析json数据
                        JSONObject jsonObj = new JSONObject(result);
                        // Expects the unwrapped text to look like
                        // {"Table":{"rows":[{"ID":...,"RegisterName":...}]}}. A missing "Table" or
                        // "rows" key throws JSONException, which is logged.
                        JSONObject table_result = jsonObj.getJSONObject("Table");

                        //获取rows对象
                        JSONArray rowsArray = table_result.getJSONArray("rows");
                        // Only the first row is read. An empty rows array makes getJSONObject(0)
                        // throw JSONException.
                        JSONObject cell = rowsArray.getJSONObject(0);

                        //获取参数
                        cell.getString("ID");
                        // getString throws JSONException for a missing key, so once one key is
                        // absent none of the keys after it are read.
                        cell.getString("RegisterName");
                        cell.getString("SettlementAccountNo");
                        cell.getString("OpenBankName");
                        cell.getString("creditrank");
                        cell.getString("unbalace");
                        cell.getString("isDraw");
                        cell.getString("stars");

                    } catch (JSONException e) {
                        Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
                    }
                }
            }
        };

        //主线程post请求网络参数
        asyn.execute("http://" + xmTools.shardTools().shardDomain + "/AppSrv.asmx/GetMerchantInfo"
                , xmTools.shardTools().getUser().getOrgId(), xmTools.shardTools().getUser().getUserName()
        );

    }


    /**
     * Follows the same steps as backgroundInitData, with shorter timeouts, and overwrites pd with
     * its own dialog.
     */
    private void backgroundWithdrawsCashSubmit() {
        //弹窗
        pd = ProgressDialog.show(this, "提示", "载入基础数据");
        //子线程
        AsyncTask<String, Void, String> asyn = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String returnData = null;
                String uri = params[0];
                String orgId = params[1];
                String userName = params[2];

                Log.i("xmHengLian_Life", uri);
                try {
                    //将参数添加到Post请求中
                    HttpPost request = new HttpPost(uri);
                    List<NameValuePair> myParams = new ArrayList<NameValuePair>();
                    myParams.add(new BasicNameValuePair("orgId", orgId));
                    myParams.add(new BasicNameValuePair("userName", userName));
                    request.setEntity(new UrlEncodedFormEntity(myParams, "UTF-8"));

                    //设置连接超时和请求超时
                    HttpClient httpClient = new DefaultHttpClient();
                    // 5000 ms, or 5 seconds, for both the connect timeout and the read timeout, a
                    // quarter of the 20000 ms used when loading the initial data.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

                    HttpResponse response = httpClient.execute(request);
                    // As in the first request, any status except 404 has its body parsed as XML.
                    if (response.getStatusLine().getStatusCode() != 404) {
                        //获取xml内容
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(response.getEntity().getContent());
                        Node n = doc.getElementsByTagName("string").item(0);
                        // Throws a NullPointerException, caught below, when no <string> element is
                        // present.
                        returnData = n.getTextContent();
                    }
                } catch (Exception ex) {
                    Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + ex.toString());
                }

                // Null here means the request or the XML parse failed.
                return returnData;
            }

            //OnPostExecute方法用于在执行完后台任务后更新UI,显示结果
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Closes the dialog in pd whether or not a result arrived.
                pd.dismiss();
                if(result != null ) {
                    try {
                        //分析json数据
                        JSONObject jsonObj = new JSONObject(result);
                        // The same Table, rows and first-row JSON layout is required here as in
                        // the initial load.
                        JSONObject table_result = jsonObj.getJSONObject("Table");

                        //获取rows对象
                        JSONArray rowsArray = table_result.getJSONArray("rows");
                        JSONObject cell = rowsArray.getJSONObject(0);

                        //获取参数
                        cell.getString("ID");
                        // A missing key throws JSONException, so the remaining keys are not read
                        // and the error is logged.
                        cell.getString("RegisterName");
                        cell.getString("SettlementAccountNo");
                        cell.getString("OpenBankName");
                        cell.getString("creditrank");
                        cell.getString("unbalace");
                        cell.getString("isDraw");
                        cell.getString("stars");

                    } catch (JSONException e) {
                        Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
                    }
                }
            }
        };

        //主线程post请求网络参数
        asyn.execute("http://" + xmTools.shardTools().shardDomain + "/AppSrv.asmx/GetMerchantInfo"
                , xmTools.shardTools().getUser().getOrgId(), xmTools.shardTools().getUser().getUserName()
        );

    }
}
