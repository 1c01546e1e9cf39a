/*
 * Fetches the sensitive-word list. The request body is empty, parseJsonObject collects the words
 * array into a set, and handleResponse passes the request to the listener, which reads
 * repWordsList.
 */
package com.ralvomex.thinktank.request.config;

import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取敏感词
 */
public class GetSensitiveWordsRequest extends JsonRequest{
    /*******************请求参数列表*******************/

    /*******************返回参数列表*******************/
    public Set<String> repWordsList;

    public GetSensitiveWordsRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    public interface OnGetSensitiveWordsListener extends RequestBase.OnRequestListener{
        void onGetSensitiveWords(GetSensitiveWordsRequest request);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/init/sensitive_word";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // A fresh set is made on every parse, so a missing or non-array words value leaves it
        // empty rather than null. Duplicate words collapse into one, and server order is not kept.
        repWordsList = new HashSet<>();
        JSONArray data = rootNode.optJSONArray("words");
        if (data != null) {
            for (int j = 0; j < data.length(); j++) {
                repWordsList.add(data.optString(j));
            }
        }
        return true;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetSensitiveWordsListener for this cast to
        // succeed.
        OnGetSensitiveWordsListener listener = (OnGetSensitiveWordsListener) getRequestListener();
        if(listener != null){
            listener.onGetSensitiveWords(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }
}
