/*
 * Sends a user's channel list to the save-channel-list endpoint as JSON and returns the reply
 * through a typed listener. The caller sets reqChannelList and reqUserId before sending.
 * generateRequestBodyObject builds the body from them. parseJsonObject keeps only the reply's
 * timestamp in repTime. handleResponse passes the whole request object to
 * OnSaveChannelListListener.
 */
package com.ralvomex.thinktank.request.users;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveChannelListRequest extends JsonRequest
{
    public List<String> reqChannelList;
    public String reqUserId;
    /**
     * Filled from the reply's "timestamp". optLong leaves it 0 when the key is missing.
     */
    public long repTime;
    
    public SaveChannelListRequest(RequestBase.OnRequestListener listener)
    {
        super(listener);
    }

    @Override
    protected String getRequestUrl()
    {
        return "/api/v1/user/saveChannellist";
    }

    @Override
    protected JSONObject generateRequestBodyObject()
    {
        JSONObject body = null;
        try
        {
            body = new JSONObject();
            
            JSONArray array = new JSONArray();
            
            // reqChannelList must be non-null. An empty list sends "channellist" as an empty
            // array.
            for (int i = 0; i < reqChannelList.size(); i++) 
            {
                array.put(reqChannelList.get(i));
            }
            body.put("channellist", array);
            // With org.json, put with a null value removes the key, so an unset reqUserId leaves
            // "userid" out of the body.
            body.put("userid", reqUserId);
            
            return body;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached only when a put throws. The caller then gets a null body.
        return null;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode)
    {
        repTime = rootNode.optLong("timestamp");
        return true;
    }

    @Override
    protected void handleResponse()
    {
        // The cast throws ClassCastException if the constructor received a listener that does not
        // implement OnSaveChannelListListener.
        OnSaveChannelListListener listener = (OnSaveChannelListListener) getRequestListener();
        // 调用请求监听事件
        if (listener != null)
        {
            // 传递应答数据返回调用者
            listener.onSaveChannelList(this);
        }
    }

    @Override
    protected String generateTestResponse()
    {
        return null;
    }

    public interface OnSaveChannelListListener extends RequestBase.OnRequestListener
    {
        public void onSaveChannelList(SaveChannelListRequest request);
    }
}
