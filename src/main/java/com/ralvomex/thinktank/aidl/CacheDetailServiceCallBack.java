/*
 * Callbacks from the offline-download service to the screen: progress reported per channel id, and
 * a final completion call.
 */
package com.ralvomex.thinktank.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 离线下载服务回调界面的接口
 */
public interface CacheDetailServiceCallBack extends IInterface {

	void onProgress(String channelId, int progress, int allCount) throws RemoteException;

	void onComplete() throws RemoteException;
}
