// Stand-in for the ChinaUMS mpos plugin's AIDL service IUmsMposService (the real plugin SDK is not
// available); AIDL shape (interface + Stub), local binder only, just the calls the app makes.
package com.chinaums.mpos.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUmsMposService extends IInterface {

	public static abstract class Stub extends Binder implements IUmsMposService {
		private static final String DESCRIPTOR = "com.chinaums.mpos.service.IUmsMposService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Generated AIDL code wraps a binder from another process in a proxy; this stub only
		 * returns the local interface, so such a binder gives null here.
		 */
		public static IUmsMposService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IUmsMposService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void setDevice(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void getDeviceId(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void bookOrder(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void payOrder(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void pay(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void queryOrderInfo(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void cancelTransaction(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void showTransactionInfoAndSign(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void printBill(Bundle args, IUmsMposResultListener listener) throws RemoteException;

	public void checkVersionUpdate(Bundle args, IUmsMposResultListener listener) throws RemoteException;
}
