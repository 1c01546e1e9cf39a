/*
 * Declares the offline-download service calls and a minimal Stub that works only inside one
 * process. asInterface finds the local object by its descriptor, and no proxy exists for a binder
 * from another process.
 */
package com.ralvomex.thinktank.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * 离线下载服务的接口. 服务与界面在同一进程, asInterface直接取回服务里的Stub对象.
 */
public interface CacheDetailServiceBinder extends IInterface {

	public static abstract class Stub extends Binder implements CacheDetailServiceBinder {
		private static final String DESCRIPTOR = "com.ralvomex.thinktank.aidl.CacheDetailServiceBinder";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
			// object itself.
			attachInterface(this, DESCRIPTOR);
		}

		public static CacheDetailServiceBinder asInterface(IBinder obj) {
			if (obj == null)
				return null;
			// queryLocalInterface gives null for a binder that is not local, and asInterface then
			// returns null.
			return (CacheDetailServiceBinder) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	void startDownload(List<String> channelIds) throws RemoteException;

	List<String> getChannelIds() throws RemoteException;

	void removeServerCallback(int callBackIdx) throws RemoteException;

	/**
	 * The returned index is what removeServerCallback later takes to drop that callback.
	 */
	int addServerCallback(CacheDetailServiceCallBack callBack) throws RemoteException;
}
