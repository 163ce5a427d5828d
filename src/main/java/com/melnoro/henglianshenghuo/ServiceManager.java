/*
 * Binds to the card-reader plugin's service and keeps the resulting remote interface in a shared
 * singleton. bindMpospService starts the bind, the connection callback fills mUmsMposService, and
 * callers must check that field for null until the system reports the connection.
 * unbindMposService drops the binding and clears the interface.
 */
package com.melnoro.henglianshenghuo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.chinaums.mpos.service.IUmsMposService;

/*
 * 刷卡器插件服务管理：绑定银商插件(com.chinaums.mposplugin)的服务
 */
public class ServiceManager {

	private static ServiceManager instance = null;

	public IUmsMposService mUmsMposService = null;

	private String orderID;

	/**
	 * Callbacks arrive on the main thread; a disconnect clears the interface so callers see null
	 * rather than a dead binder proxy.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mUmsMposService = IUmsMposService.Stub.asInterface(service);
			Log.i("xmHengLian_Life", "插件服务已连接");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUmsMposService = null;
			Log.i("xmHengLian_Life", "插件服务已断开");
		}
	};

	public static ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	// 插件服务的Intent
	static Intent pluginIntent() {
		// The implicit action plus an explicit package limits the bind to that one plugin package.
		Intent intent = new Intent("com.chinaums.mpos.service.UmsMposService");
		intent.setPackage("com.chinaums.mposplugin");
		return intent;
	}

	// 绑定插件服务
	public void bindMpospService(Context context) {
		// Binding through the application context ties the binding to the process, not the calling
		// Activity; BIND_AUTO_CREATE starts the service if needed.
		context.getApplicationContext().bindService(pluginIntent(), mConnection, Context.BIND_AUTO_CREATE);
	}

	// 解除绑定
	public void unbindMposService(Context context) {
		// Unbinds only while the interface is non-null, so a second call does nothing.
		if (mUmsMposService != null) {
			context.getApplicationContext().unbindService(mConnection);
			mUmsMposService = null;
		}
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
