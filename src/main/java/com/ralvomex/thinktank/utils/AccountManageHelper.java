/*
 * Keeps the WeChat, QQ and Weibo SDK handles in static fields and offers login and web-page
 * sharing through them. registerAccounts must run before any share or login call. It creates
 * mWxApi, mTencent, mAuthInfo and mWeiboShareAPI, which the other methods use without null checks.
 * getInstance lazily creates one helper, but since the SDK state is static, every instance sees
 * the same handles. Weibo sharing also rebuilds its API, reads a saved access token, and saves any
 * new token the SDK returns.
 */
package com.ralvomex.thinktank.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 描述：授权信息管理器
 */
public class AccountManageHelper
{
    private static AccountManageHelper gManageHelper;
    
    private static IWXAPI mWxApi;
    /**
     * Used both to create the WeChat API and to register the app with it.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";  
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET"; 
    
    public static IWeiboShareAPI mWeiboShareAPI;
    public static final String WB_APP_KEY      = "YOUR_WB_APP_KEY";
    /**
     * Passed with WB_APP_KEY and SCOPE to AuthInfo when the Weibo handles are built.
     */
    public static final String REDIRECT_URL    = "https://api.weibo.com/oauth2/default.html";
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog";
    public static Oauth2AccessToken mAccessToken;
    public static AuthInfo mAuthInfo;
    /**
     * Replaced on every getWBSsoHandler call, so it holds the handler of the most recent activity.
     */
    public static SsoHandler mSsoHandler;
    
    private static Tencent mTencent;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    
    public static AccountManageHelper getInstance()
    {
        if (gManageHelper == null)
        {
            gManageHelper = new AccountManageHelper();
        }
        return gManageHelper;
    }
    
    /**
     * 方法：registerAccounts <br>
     * 描述：注册账号授权 <br>
     * @param context
     */
    public void registerAccounts(Context context)
    {
        // All three must finish before the share and login methods run, because those methods
        // dereference these static fields directly.
        registerToWx(context);
        createQQ(context);
        authWeiBo(context);
    }
    
    private void registerToWx(Context context)
    {
        // The third argument, true, is the SDK's signature-check flag.
        mWxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID); 
    }
    
    public IWXAPI getWxApi()
    {
        return mWxApi;
    }
    
    public void shareWebPageToWeiXin(
            String url,
            String picPath,
            String title,
            String description,
            boolean isSendToTimeline)
    {
        // The toast is only a hint. The request is still built and sent when WeChat is not
        // installed.
        if (!mWxApi.isWXAppInstalled())
        {
            Toast.makeText(TApplication.getInst(), TApplication.getInst().getString(R.string.please_install_wx), Toast.LENGTH_SHORT).show();
        }
        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Falls back to the launcher icon when the cache has no image for picPath.
        Bitmap bmp = CacheManager.instance().getImage(picPath);
        if (bmp == null)
        {
            bmp = BitmapFactory.decodeResource(TApplication.getInst().getResources(), R.drawable.ic_launcher);
        }
        // decodeResource can return null, which is why this second check exists. Without any
        // bitmap, the message is sent with no thumbData.
        if (bmp != null)
        {
            // The thumbnail is fixed at 150 by 150 pixels regardless of the source's aspect ratio.
            // The source bitmap is recycled right after scaling, so it must not be used later.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
                    150, true);
            bmp.recycle();
            msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneTimeline posts to the user's moments feed, and WXSceneSession sends the page to a
        // chat.
        req.scene = isSendToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        mWxApi.sendReq(req);
    }
    
    private String buildTransaction(final String type) {
        // Example: type "webpage" at time 12345 gives "webpage12345". A null type gives just
        // "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    public void SendWxAuthRequest()
    {
        final SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope. WeChat returns the state value with the auth response so
        // the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "caijie_login";
        mWxApi.sendReq(req);
    }
    
    private void createQQ(Context context)
    {
        mTencent = Tencent.createInstance(QQ_APP_ID, context);
    }
    
    public void qqLogin(Activity activity,String scope, IUiListener listener)
    {
        // scope is passed through unchanged, and the QQ SDK reports the outcome to listener.
        mTencent.login(activity, scope,listener);
    }
    
    public Tencent getTencent()
    {
        return mTencent;
    }
    
    public void shareToQQ(Activity activity,Bundle params, IUiListener listener)
    {
        mTencent.shareToQQ(activity, params, listener);
    }
    
    public void shareToQzone(Activity activity,Bundle params, IUiListener listener)
    {
        mTencent.shareToQzone(activity, params, listener);
    }
    
    /**
     * Builds the Bundle for shareToQQ and shareToQzone. req_type is fixed at 1, the title serves
     * as both app name and title, message becomes the summary, and url is the link target. The
     * imageUrl list is always empty.
     */
    public static Bundle createQQShareBundle(String title, String message, String url)
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("appName", title);
        params.putString("title", title);
        params.putString("summary",  message);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<String>();
        params.putStringArrayList("imageUrl", imageUrls);
        return params;
    }
    
    private void authWeiBo(Context context)
    {
        
        // Stored statically so getWBSsoHandler and the share request can both use it.
        mAuthInfo = new AuthInfo(context, WB_APP_KEY, REDIRECT_URL, SCOPE);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WB_APP_KEY);
        // registerApp must follow createWeiboAPI before sendRequest can be used.
        mWeiboShareAPI.registerApp();
    }
    
    public SsoHandler getWBSsoHandler(Activity activity)
    {
        // Creates a new handler bound to this activity on each call. It needs mAuthInfo, so
        // registerAccounts must have run first.
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
        return mSsoHandler;
    }
    
    public IWeiboShareAPI getWeiBoApi()
    {
        return mWeiboShareAPI;
    }
    
    public void shareWebPageToWeiBo(Activity activity, String url, String title, String message)
    {  
        // Rebuilds AuthInfo and the share API from the application context on every share,
        // replacing the ones made by registerAccounts.
        authWeiBo(TApplication.getInst().getApplicationContext());
        TextObject textObject = new TextObject();
        textObject.text = message;
        
        // 初始化从第三方到微博的消息请求  
        WebpageObject webObject = new WebpageObject();  
        // 用唯一标识生成分享消息的 Object, 这个id不能重复.  
        webObject.identify = Utility.generateGUID();  
        webObject.title = title;  
        webObject.description = message;  
        // The Weibo thumbnail is always the launcher icon, unlike the WeChat share, which tries
        // the cache first.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);  
        webObject.setThumbImage(bitmap);      
        webObject.actionUrl = url;  
        webObject.defaultText = "Webpage 默认文案";  
      
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.mediaObject = webObject;

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
            // 调用sendRequest()将请求发出去
            Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(TApplication.getInst().getApplicationContext());
            // An empty string is passed when no token has been saved.
            String tokenstr = "";
            if (token != null)
            {
                tokenstr = token.getToken();
            }
            mWeiboShareAPI.sendRequest(activity, request, mAuthInfo, tokenstr, new WeiboAuthListener()
            {
                // Errors and cancellation are ignored, so the caller learns nothing of a failed
                // share.
                @Override
                public void onWeiboException(WeiboException arg0)
                {
                    
                }
                
                @Override
                public void onComplete(Bundle bundle)
                {
                    // A token returned by the SDK is saved, so the next share reads it through
                    // AccessTokenKeeper.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle); 
                    AccessTokenKeeper.writeAccessToken(TApplication.getInst().getApplicationContext(), newToken);
                }
                
                @Override
                public void onCancel()
                {
                    
                }
            });
    }
}
