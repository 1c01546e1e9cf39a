/*
 * Fetches the carousel banners of one channel. The body carries reqChannelId, parseJsonObject
 * turns the bannerlist array into BannerInfo objects through generateBannerList, and
 * handleResponse passes the request to the listener, which reads repBannerList. After a parse
 * repBannerList is never null, because a missing array gives an empty list.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.BannerInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图列表请求
 */
public class ChannelBannerRequest extends JsonRequest {

    /**********需要传递的参数************/
    public String reqChannelId; //频道id

    /**********返回的参数。 repBannerList是请求获得的轮播图列表。**************/
    public List<BannerInfo> repBannerList;

    /**
     * handleResponse casts the constructor's listener to this interface, so that listener must
     * implement it.
     */
    public interface StockBannerRequestListener extends RequestBase.OnRequestListener{
        void OnStockBannerFetched(ChannelBannerRequest result);
    }

    public ChannelBannerRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/banner"; //url 接口地址。
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null reqChannelId removes the key and leaves the body empty. A JSONException is
            // only logged, and the object is still returned.
            jsonObject.put("channelid", reqChannelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optJSONArray gives null for a missing or non-array value. generateBannerList treats that
        // as empty, so this parse always reports success.
        JSONArray array = rootNode.optJSONArray("bannerlist");
        repBannerList = generateBannerList(array);
        return true;
    }

    /**
     * Keeps server order. Elements that are not JSON objects are skipped, as are banners with a
     * null or empty imageUrl, so the result can be shorter than the array or empty. A missing
     * array gives an empty list.
     */
    private List<BannerInfo> generateBannerList(JSONArray array){
        List<BannerInfo> retVal = new ArrayList<BannerInfo>();
        // The null check sits in the loop condition, so a null array ends the loop before length()
        // is ever called on it.
        for (int i = 0; array != null && i < array.length(); i++){
            JSONObject o;
            try {
                o = array.getJSONObject(i);
                BannerInfo bInfo = BannerInfo.createFromJson(o);
                if (bInfo.imageUrl!=null && !bInfo.imageUrl.isEmpty()) {
                    retVal.add(bInfo);
                }
            } catch (JSONException e) {
                // A failure on one element is logged, and the loop goes on with the next index
                // instead of failing the parse.
                e.printStackTrace();
            }
        }
        return retVal;
    }

    @Override
    protected void handleResponse() {
        // A listener of another type makes this cast throw ClassCastException.
        StockBannerRequestListener listener = (StockBannerRequestListener) getRequestListener();
        if(listener != null){
            listener.OnStockBannerFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }
}
