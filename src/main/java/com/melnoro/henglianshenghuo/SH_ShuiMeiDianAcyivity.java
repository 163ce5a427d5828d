/*
 * Shows a utilities payment page inside a WebView and logs the user in by POSTing a form body
 * built from a channel id, a customize id and a mobile number. onCreate registers the activity
 * with ExitApp, drops the title bar, inflates the layout, then sets up the top bar and the
 * WebView. The nested client posts the same body again for every link on the start page's host and
 * lets other hosts load normally. A progress dialog is shown from each page start until that page
 * finishes.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

/**
 * @Description: 能源Activity
 */
public class SH_ShuiMeiDianAcyivity extends HLYActivity {

    /**
     * Also used by the client, which posts through this view for same-host links.
     */
    private WebView webView;// WebView对象
    /**
     * Replaced in initView before the first load; the client compares link hosts against this
     * field.
     */
    private String url = "http://wap.baidu.com";
    /**
     * Null until the first page starts, then replaced by a new dialog on each page start.
     */
    private ProgressDialog pd = null;
    /**
     * Built once in initView and sent unchanged with every same-host navigation.
     */
    String postData;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh_shuimeidian_main);
        initBar();
        initView();
        setOnLisenter();
    }


    private void initBar() {

        TextView txView = (TextView) ((RelativeLayout) findViewById(R.id.glzx_aboutTopBar)).findViewById(R.id.top_title);
        txView.setText("水煤电");
        Button Back = (Button) findViewById(R.id.btn_back);
        Back.setVisibility(View.VISIBLE);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setOnLisenter() {

    }

    private void initView() {
        webView = (WebView) findViewById(R.id.mywebview);
        String mobile = "13800000000";
        url="https://mpos.quanminfu.com/QmfWeb/";
        String customize="1101";

        // The signature is the channel id, customize id and mobile joined, e.g.
        // "100001"+"1101"+"13800000000" gives "100001110113800000000".
        postData="channelId=100001&customizeId="+customize+"&mobileNum="+mobile+"&bizName=''&signature=100001"+customize+mobile;

        webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
        webView.setWebViewClient(new myWebViewClient());// 设置WebView
        webView.getSettings().setJavaScriptEnabled(true);// /启用WebView客户端js支持

    }

    /**
     * @Description: 判断网路
     */
    private int getRespStatus(String url) {
        // Stays -1 when the HEAD request throws IOException; otherwise holds the HTTP status code.
        int code = -1;
        try {
            HttpHead head = new HttpHead(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(head);
            code = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            return code;
        }
        return code;
    }

    /**
     * @Description: 构造WebViewClient，进行自动跳转
     */
    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.i("WebActivity", "12   url:" + url);

            // 登录信息只发往本页的站点，其他站点的链接由WebView直接打开
            if (!Uri.parse(SH_ShuiMeiDianAcyivity.this.url).getHost().equals(Uri.parse(url).getHost())) return false;
            // Returning true tells WebView the app handled this load, so only the POST with the
            // login fields is made.
            webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("WebActivity", "13");
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismisses the dialog opened in onPageStarted.
            pd.cancel();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("WebActivity", "14");
            // Cancels any earlier dialog so redirects do not stack dialogs.
            if (pd != null) {
                pd.cancel();
            }
            pd = ProgressDialog.show(SH_ShuiMeiDianAcyivity.this, "加载", "登录中");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are only logged; the dialog stays open until onPageFinished runs.
            Log.i("WebActivity", "1");
        }
    }
}
