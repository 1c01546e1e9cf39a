// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboHandler): gets Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	public interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
