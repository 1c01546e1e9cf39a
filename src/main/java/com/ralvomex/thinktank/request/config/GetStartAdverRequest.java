/*
 * Fetches the launch advertisement. An empty body is sent, and parseJsonObject copies the ad's
 * image, title, id, link, display time, display type and animation type into the rep fields.
 * handleResponse then gives the request to the listener to read them. The ANIM_TO_* and SHOW_*
 * constants name the values that repAnimationtype and repAdtype can carry.
 */
package com.ralvomex.thinktank.request.config;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取启动广告
 */
public class GetStartAdverRequest extends JsonRequest{
    /*******************请求参数列表*******************/

    /*******************返回参数列表*******************/
    public static final int ANIM_TO_LEFT = 1;
    /**
     * The values do not follow declaration order: ANIM_TO_RIGHT is 0 and ANIM_TO_LEFT is 1, so
     * compare against the constants rather than against positions.
     */
    public static final int ANIM_TO_RIGHT = 0;
    public static final int ANIM_TO_BOTTOM = 2;
    public static final int ANIM_TO_TOP = 3;
    public static final int ANIM_TO_BIG = 4;

    /**
     * These are the two repAdtype values listed in the field comment below. They share the numbers
     * 0 and 1 with the animation constants but form a separate set of values.
     */
    public static final int SHOW_TO_FILL = 0;
    public static final int SHOW_HALF = 1;

    public String repCoverUrl;  //封面url
    public String repHtmlUrl;   //详情页url
    public String repName;      //广告名字
    public String repId;      //广告id
    /**
     * This is parsed with optDouble, so a missing dwelltime arrives as NaN rather than 0, and
     * every numeric comparison with NaN is false.
     */
    public double repDwelltime;   //展示时长
    public int    repAdtype;  //展示类型	0-全屏 1-半屏
    public int    repAnimationtype;  //动画类型，取值见ANIM_TO_*

    public interface OnGetStartAdverListener extends RequestBase.OnRequestListener{
        void onGetStartAdver(GetStartAdverRequest request);
    }

    public GetStartAdverRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/init/ad";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optString gives an empty string for a missing key, so these string fields are non-null
        // after parsing.
        repCoverUrl = rootNode.optString("img");
        repName = rootNode.optString("title");
        repId = rootNode.optString("newsid");
        repHtmlUrl = rootNode.optString("url");
        repDwelltime = rootNode.optDouble("dwelltime");
        // A missing adtype or animationtype reads as 0, which is SHOW_TO_FILL and ANIM_TO_RIGHT
        // respectively.
        repAdtype = rootNode.optInt("adtype");
        repAnimationtype = rootNode.optInt("animationtype");
        return true;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetStartAdverListener or this cast throws
        // ClassCastException. A null listener is skipped.
        OnGetStartAdverListener listener = (OnGetStartAdverListener) getRequestListener();
        if(listener != null){
            listener.onGetStartAdver(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Canned success envelope whose body holds the same three timestamp keys as the config
     * request's canned data, each set to 100. A JSONException gives an empty string.
     */
    protected String getTextData() {
        JSONObject rootObject = new JSONObject();
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            rootObject.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            bodyObject.put("stockupdatetime", 100);
            bodyObject.put("channelupldatetime", 100);
            bodyObject.put("mychannelupdatetime", 100);
            rootObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return rootObject.toString();
    }
}
