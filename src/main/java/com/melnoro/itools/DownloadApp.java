/*
 * Shows a non-cancelable prompt to install or update the card-payment plugin. Confirming sets the
 * restart flag in xmTools and hands the stored plugin URL to UpdateManager, which downloads and
 * installs the file.
 */
package com.melnoro.itools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 下载安装银联商务收款插件
 */
public class DownloadApp {

	private Context mContext;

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
		// Any index other than 0 gets the update wording.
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
						// 安装插件后程序需重启才能连接插件
						xmTools.shardTools().setRestart(true);
						// The URL is read from xmTools when the button is pressed; if it is still
						// empty, constructing the URL in the download thread fails and the failure
						// toast is shown.
						new UpdateManager(mContext).showDownloadDialog(
								xmTools.shardTools().getPluginDownloadURL(), "mposplugin.apk");
					}
				})
				.setNegativeButton("取消", null)
				.create()
				.show();
	}
}
