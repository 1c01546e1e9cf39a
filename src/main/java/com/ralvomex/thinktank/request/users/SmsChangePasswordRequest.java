/*
 * Resets a password with an SMS verification code. The body carries the phone number, the new
 * password run through MD5.getMD5Str, and the code. The header sends empty userid and token
 * values. A non-zero "result" in the reply is copied into errorCode and makes parseJsonObject
 * return false. A zero result counts as success, and handleResponse gives the request to
 * OnSmsChangePasswordListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：短信重置密码
 */
public class SmsChangePasswordRequest extends JsonRequest
{
    /**
     * Known non-zero "result" values. parseJsonObject copies the result into errorCode, so callers
     * can compare errorCode with these constants.
     */
    public static final int ERROR_CODE_VERIFY = 1;
    public static final int ERROR_CODE_NO_USER = 2;
    
    public String reqPhone; //< phone
    public String reqNewpass; //< new password
    public String reqVerify; //< verification code
    
    public int   repResult;

    public SmsChangePasswordRequest(RequestBase.OnRequestListener listener)
    {
        super(listener);
    }

    @Override
    protected String getRequestUrl()
    {
        return "/api/v1/auth/findpass";
    }
    
    @Override
    protected JSONObject generateRequestHeaderObject()
    {
        JSONObject objHeader = null;
        try
        {
            objHeader = new JSONObject();
            // Both fields are present but empty, so the header keeps its keys even though no user
            // identity is given.
            objHeader.put("userid", "");
            objHeader.put("token", "");
        }
        catch (JSONException e)
        {
            objHeader = null;
            e.printStackTrace();
        }
        return objHeader;
    }

    @Override
    protected JSONObject generateRequestBodyObject()
    {
        JSONObject body = null;
        try
        {
            body = new JSONObject();
            body.put("phone", reqPhone);
            // The plain new password is never put in the body; only the MD5.getMD5Str string goes
            // under "passwd".
            body.put("passwd", MD5.getMD5Str(reqNewpass));
            body.put("yzm", reqVerify);
        }
        catch (JSONException e)
        {
            // On a JSON failure the caller gets null rather than a partly filled body.
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode)
    {
        // optInt yields 0 when "result" is absent, so a reply without the key counts as success.
        // Example: result 1 sets errorCode to ERROR_CODE_VERIFY and returns false.
        repResult = rootNode.optInt("result");
        if (repResult != 0)
        {
            errorCode = repResult;
            return false;
        }
        return true;
    }

    @Override
    protected void handleResponse()
    {
        OnSmsChangePasswordListener listener = (OnSmsChangePasswordListener) getRequestListener();
        if (listener != null)
        {
            listener.onSmsChangePassword(this);
        }
    }

    @Override
    protected String generateTestResponse()
    {
        // An empty string is returned here, unlike the null returned by the other requests.
        return "";
    }
    
    public interface OnSmsChangePasswordListener extends RequestBase.OnRequestListener
    {
        public void onSmsChangePassword(SmsChangePasswordRequest request);
    }
}
