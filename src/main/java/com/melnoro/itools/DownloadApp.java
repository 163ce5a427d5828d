package com.melnoro.itools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装银联商务收款插件
 */
public class DownloadApp {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private ProgressDialog pd;
	private String mSavePath;
	private String mFileName = "mposplugin.apk";
	private int progress;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				pd.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				pd.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				pd.dismiss();
				Toast.makeText(mContext, "插件下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public DownloadApp(Context context) {
		this.mContext = context;
	}

	/**
	 * 插件下载提示框
	 * 
	 * @param index 0 未安装插件，1 插件版本过低
	 */
	public void DownloadDialog(int index) {
		String title, message, button;
		if (index == 0) {
			title = "插件安装提醒";
			message = "您还没有安装银联商务收款插件，安装后才能刷卡收款，是否立即下载安装？";
			button = "下载安装";
		} else {
			title = "插件更新提醒";
			message = "银联商务收款插件有新版本，更新后才能正常收款，是否立即更新？";
			button = "立即更新";
		}
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				})
				.setNegativeButton("取消", null)
				.create()
				.show();
	}

	private void download() {
		pd = new ProgressDialog(mContext);
		pd.setTitle("插件下载中");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(100);
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					mSavePath = Environment.getExternalStorageDirectory() + "/download";
					URL url = new URL(xmTools.shardTools().getPluginDownloadURL());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(new File(mSavePath, mFileName));
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "DownloadApp 下载报错：" + e.toString());
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 安装插件，安装后程序需重启才能连接插件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, mFileName);
		if (!apkfile.exists()) {
			return;
		}
		xmTools.shardTools().setRestart(true);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
