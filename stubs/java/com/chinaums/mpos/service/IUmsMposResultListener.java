// Stand-in for the ChinaUMS mpos plugin's AIDL callback IUmsMposResultListener (the real plugin SDK is
// not available); AIDL shape (interface + Stub), local binder only, no remote transact plumbing.
package com.chinaums.mpos.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUmsMposResultListener extends IInterface {

	public static abstract class Stub extends Binder implements IUmsMposResultListener {
		private static final String DESCRIPTOR = "com.chinaums.mpos.service.IUmsMposResultListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void umsServiceResult(Bundle result) throws RemoteException;
}
