/*
 * Posts a praise by a user for a news item or one of its comments and passes the server's "result"
 * code to a typed listener. parseJsonObject always returns true, so no result value is treated as
 * a parse failure. Interpreting repResult is left to the listener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPraiseRequest extends JsonRequest
{
    /**
     * This field is static and non-final, so one value is shared by every instance and can be
     * reassigned.
     */
    public static int IS_PRAISE = 1;
    
    public String reqUserId;
    public String reqNewsId;
    public String reqCommentId;
    
    public int    repResult;
    
    public UserPraiseRequest(RequestBase.OnRequestListener listener)
    {
        super(listener);
    }

    @Override
    protected String getRequestUrl()
    {
        return "/api/v1/auth/praise";
    }
    
    @Override
    protected JSONObject generateRequestBodyObject()
    {
        JSONObject body = null;
        try
        {
            body = new JSONObject();
            // org.json removes a key whose value is null, so any id left unset, such as
            // reqCommentId for a news praise, is omitted from the body.
            body.put("userid", reqUserId);
            body.put("newsid", reqNewsId);
            body.put("commentid", reqCommentId);
        }
        catch (JSONException e)
        {
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode)
    {
        // A missing "result" gives 0.
        repResult = rootNode.optInt("result");

        return true;
    }

    @Override
    protected void handleResponse()
    {
        OnUserPraiseListener listener = (OnUserPraiseListener) getRequestListener();
        if (listener != null)
        {
            listener.onUserPraise(this);
        }
    }

    @Override
    protected String generateTestResponse()
    {
        return null;
    }
    
    /**
     * The listener passed to the constructor must implement this interface, or the cast in
     * handleResponse throws.
     */
    public interface OnUserPraiseListener extends RequestBase.OnRequestListener
    {
        public void onUserPraise(UserPraiseRequest request);
    }
}
