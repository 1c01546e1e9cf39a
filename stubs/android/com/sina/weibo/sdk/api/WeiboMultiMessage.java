// Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): text plus media of a Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public WebpageObject mediaObject;
}
