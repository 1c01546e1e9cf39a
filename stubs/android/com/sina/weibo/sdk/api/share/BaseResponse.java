// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): Weibo's answer (errCode 0 = OK).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String transaction;
}
