/*
 * Fetches the full channel list. The body sent is empty, and parseJsonObject reads the update time
 * and builds one ChannelInfo per entry of the channellist array. handleResponse then passes the
 * request to the listener. Unlike the banner request, a malformed entry or a missing array fails
 * the whole parse with false. getTextData builds a canned response of sixteen channel entries.
 */
package com.ralvomex.thinktank.request.news;

import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取全部频道列表
 */
public class GetAllChannelListRequest extends JsonRequest {
    /*******************请求参数列表*******************/
    public String reqUserId;

    /*******************返回参数列表*******************/
    public long repUpdatetime;   //更新时间

    /**
     * This is set only by a parse that reaches the channellist array. If that key is missing, the
     * field keeps its previous value, which is null on a fresh request.
     */
    public List<ChannelInfo> repCatalogList;

    public interface OnGetAllChannelListListener extends RequestBase.OnRequestListener{
        void onGetAllChannelList(GetAllChannelListRequest request);
    }

    public GetAllChannelListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/allChannel";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try{
            // optLong yields 0 for a missing updatetime, while getJSONArray on the next line
            // throws if channellist is missing or not an array.
            repUpdatetime = rootNode.optLong("updatetime");
            JSONArray array = rootNode.getJSONArray("channellist");
            // The list is created only after the array is found. A failing parse can therefore
            // leave repUpdatetime set with repCatalogList unchanged, or with repCatalogList
            // holding only the entries read before a bad one.
            repCatalogList = new ArrayList<ChannelInfo>();
            for (int i=0;i<array.length();i++) {
                // getJSONObject throws on an element that is not an object, which aborts the loop
                // and makes the method return false.
                JSONObject object = array.getJSONObject(i);
                ChannelInfo channel = ChannelInfo.createFromJson(object, false);
                repCatalogList.add(channel);
            }
            return true;
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // This line is reached only through the catch, so false always means a JSONException
        // occurred during parsing.
        return false;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetAllChannelListListener for this cast to
        // succeed.
        OnGetAllChannelListListener listener = (OnGetAllChannelListListener) getRequestListener();
        if(listener != null){
            listener.onGetAllChannelList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Builds a canned success response whose body holds the channel array under cataloglist. Item
     * ids are built by appending a loop index to a prefix string, and names come from the names
     * array.
     */
    protected String getTextData(){
        String[] names = new String[]{"推荐", "热点", "时尚", "科技", "体育", "军事", "娱乐"};

        JSONObject rootObject = new JSONObject();
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            rootObject.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            {
                JSONArray channelArray = new JSONArray();
                // First three entries: itemids 1000, 1001 and 1002 for names[0] to names[2], all
                // with fixed 1 and type 1.
                for(int i=0;i<3;i++){
                    {
                        JSONObject object3 = new JSONObject();
                        object3.put("itemid", "100" + i);
                        object3.put("item", names[i]);
                        object3.put("fixed", 1);
                        object3.put("type", 1);
                        channelArray.put(object3);
                    }
                }
                {
                    JSONObject object3 = new JSONObject();
                    // This is string concatenation, not addition, so the itemid is 1000123, not
                    // 1123.
                    object3.put("itemid", "1000" + 123);
                    object3.put("item", "新三板");
                    object3.put("fixed", 0);
                    channelArray.put(object3);
                }
                {
                    // This entry alone carries type 2. The fixed-0 entry just above it has no type
                    // key at all.
                    JSONObject object3 = new JSONObject();
                    object3.put("itemid", "1000" + 124);
                    object3.put("item", "视频");
                    object3.put("type", 2);
                    object3.put("fixed", 0);
                    channelArray.put(object3);
                }

                // names[i+3] covers indices 3 to 6, so this loop uses the last four names, with
                // itemids 1010 to 1013.
                for(int i=0;i<4;i++){
                    {
                        JSONObject object3 = new JSONObject();
                        object3.put("itemid", "101" + i);
                        object3.put("item", names[i+3]);
                        object3.put("fixed", 0);
                        object3.put("type", 1);
                        channelArray.put(object3);
                    }
                }

                // All seven names appear again, each with its index appended to both name and
                // itemid, for example names[2]+2 with itemid 1022. These entries have no type key.
                for(int i=0;i<7;i++){
                    {
                        JSONObject object3 = new JSONObject();
                        object3.put("itemid", "102" + i);
                        object3.put("item", names[i]+i);
                        object3.put("fixed", 0);
                        channelArray.put(object3);
                    }
                }
                bodyObject.put("cataloglist", channelArray);
            }
            rootObject.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException while building the response gives an empty string rather than a
            // partial document.
            return "";
        }
        return rootObject.toString();
    }
}
