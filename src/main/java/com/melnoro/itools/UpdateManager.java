/*
 * Compares the server version code stored in xmTools with the installed one, asks the user, then
 * downloads an APK on a worker thread into the external download folder while showing progress,
 * and launches the installer. The worker thread reaches the UI only through mHandler messages.
 * showDownloadDialog is also called directly with another URL and file name to fetch the plugin.
 * cancelUpdate is never reset, so a cancelled instance cannot download again.
 */
package com.melnoro.itools;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melnoro.henglianshenghuo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新<br>
 * 比较服务端版本号与本程序版本号，下载并安装新版本
 */
public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;
	/* 下载保存路径 */
	private String mSavePath;
	/* 下载地址 */
	private String mUrl;
	/* 安装包文件名 */
	private String mFileName;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;

	private Context mContext;
	/* 更新进度条 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the manager must be
	 * created on the main thread for these UI updates to work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 * 
	 * @param view 所在界面的视图
	 * @param info 新版本说明
	 */
	public void checkUpdate(View view, String info) {
		// When there is no update, only a toast is shown.
		if (isUpdate()) {
			showNoticeDialog(info);
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 服务端版本号是否大于本程序版本号
	 */
	public boolean isUpdate() {
		// An app not installed reports -1. Example: server 12 and installed 11 give true; with the
		// default server value 0, an installed version of 0 or higher never reports an update.
		int versionCode = xmTools.checkApkExistCode(mContext, mContext.getPackageName());
		return xmTools.shardTools().getVersionCode() > versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(String info) {
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mContext.getString(R.string.soft_update_info) + "\n" + info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The app's own APK file name; DownloadApp uses a different one for the plugin.
				showDownloadDialog(xmTools.shardTools().getVersionUrl(), "henglianshenghuo.apk");
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示下载对话框，下载完成后安装（本程序或银联商务收款插件）
	 */
	void showDownloadDialog(String url, String fileName) {
		// The URL and file name go into fields read by the worker thread and by installApk, so
		// they are set before the thread starts.
		mUrl = url;
		mFileName = fileName;
		AlertDialog.Builder builder = new Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.itools_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop stops at its next check; the partial file is kept and no
				// finish message is sent.
				cancelUpdate = true;
			}
		});
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Files are saved in a download folder under external storage, which is created if
				// missing.
				mSavePath = Environment.getExternalStorageDirectory() + "/download";
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The length is -1 when the server sends none, and progress then stays 0.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(mSavePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(mSavePath, mFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				// Stops when read returns -1 at end of stream, or when cancelled.
				while (!cancelUpdate) {
					int numread = is.read(buf);
					if (numread <= 0)
						break;
					fos.write(buf, 0, numread);
					count += numread;
					// Example: 512,000 of 2,048,000 bytes gives 25; a progress message is posted
					// for every chunk of up to 1 KB.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				// The finish message is sent only when the loop ended without a cancel.
				fos.close();
				is.close();
				// 下载完成
				if (!cancelUpdate)
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			} catch (Exception e) {
				// A bad URL, a network error or a storage error lands here; the dialog closes and
				// the failure toast is shown.
				Log.e("xmHengLian_Life", "UpdateManager 下载报错：" + e.toString());
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Rebuilds the path from the same fields the download thread wrote.
		File apkfile = new File(mSavePath, mFileName);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the file with the APK MIME type; NEW_TASK is needed when mContext is not an
		// Activity.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
