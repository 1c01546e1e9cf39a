// Plain stand-in for the QQ SDK (com.tencent.tauth.IUiListener): gets the answer to a login or share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
