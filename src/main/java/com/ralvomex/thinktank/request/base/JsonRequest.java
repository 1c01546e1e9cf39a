/*
 * Carries out the HTTP exchange for every request that speaks the server's JSON envelope.
 * doRequest runs on a background thread: it builds {"header": {userid, token}, "body": ...}, POSTs
 * it as UTF-8 JSON, and passes the reply to parseResponse. parseResponse reads the reply header's
 * "code" and gives the "body" to the subclass's parseJsonObject only when that code is 0.
 * Subclasses supply getRequestUrl, generateRequestBodyObject and parseJsonObject. Every failure is
 * recorded in the inherited errorCode and errorString for RequestBase.handleRequestError: -2 when
 * the request cannot be built, -3 for unreadable JSON, -5 for timeouts, -1 for other network
 * failures, otherwise the HTTP status or the server's code.
 */
package com.ralvomex.thinktank.request.base;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.utils.TLog;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends RequestBase {
    /**
     * Value of the reply header's "code" that means success; any other value is copied into
     * errorCode by parseResponse.
     */
    public static final int REQUEST_SUCCESS = 0;
    private boolean mLoadFromCache = false;
    /**
     * Milliseconds; zero leaves the client's own timeouts in place, and any other value is applied
     * to both connect and read timeouts in doRequest.
     */
    private int mConnectTimeout = 0;

    public JsonRequest(OnRequestListener listener) {
        super(listener);
    }

    /**
     * Default cache hooks read nothing and produce nothing; subclasses may override them.
     */
    protected boolean tryLoadCacheData(Map<String, Object> cacheData) {
        return false;
    }

    protected Map<String, Object> generateCacheData(final Map<String, Object> oldCacheData) {
        return null;
    }

    public boolean isLoadFromCache() {
        return mLoadFromCache;
    }

    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    /**
     * 用于生成测试数据.
     */
    protected String generateTestResponse() {
        return "";
    }

    /**
     * org.json's isNull is true both for a missing key and for an explicit JSON null, so callers
     * get "" instead of an exception or the text "null".
     */
    protected static String getString(JSONObject j, String key) throws JSONException {
        return j.isNull(key) ? "" : j.getString(key);
    }

    protected abstract String getRequestUrl();

    protected abstract JSONObject generateRequestBodyObject();

    protected abstract boolean parseJsonObject(JSONObject object);

    /**
     * A login URL has no session yet, so it sends empty credentials. Any JSONException makes this
     * return null, which doRequest turns into errorCode -2 without touching the network.
     */
    protected JSONObject generateRequestHeaderObject() {
        JSONObject object = new JSONObject();

        try {
            if (getRequestUrl().endsWith("login")) {
                object.put("userid", "");
                object.put("token", "");
            } else {
                object.put("userid", TApplication.getLoginUserId());
                object.put("token", TApplication.getToken());
            }
        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }

        return object;
    }

    @Override
    protected boolean doRequest() {
        String url = getRequestUrl();
        // Absolute URLs pass through unchanged; a relative one such as "/api/v1/news/list" becomes
        // BASE_URL plus that path.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = BaseUrl.BASE_URL + url;
        }

        JSONObject request = new JSONObject();
        try {
            JSONObject headerObject = generateRequestHeaderObject();
            JSONObject bodyObject = generateRequestBodyObject();
            // Returns before errorString is preset below; if it is still empty, handleRequestError
            // later fills in the generic data-error text.
            if (headerObject == null) {
                errorCode = -2;
                return false;
            }
            request.put("header", headerObject);
            // A null body is sent as an empty object, so the server always receives both envelope
            // keys.
            if (bodyObject == null) {
                bodyObject = new JSONObject();
            }
            request.put("body", bodyObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = request.toString();
        HttpUriRequest httpRequest = null;
        // Preset so that a failure to build the HTTP request leaves a message; it is cleared only
        // on full success.
        errorString = "Can not create request.";
        if (requestData == null || requestData.equals("")) {
            httpRequest = new HttpGet(url);
        } else {
            HttpPost httpPost = new HttpPost(url);
            try {
                StringEntity se;
                se = new StringEntity(requestData, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
                httpRequest = httpPost;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (httpRequest == null) {
            errorCode = -2;
        } else {
            HttpClient httpclient = HttpClientHelper.getHttpClient();
            // Both values are milliseconds; the read timeout is given the same value as the
            // connect timeout.
            if (mConnectTimeout != 0) {
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mConnectTimeout);
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, mConnectTimeout);
            }
            try {
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                // The HTTP status doubles as errorCode, e.g. a 404 reply leaves errorCode 404 and
                // the status line's reason phrase as errorString.
                errorCode = httpResponse.getStatusLine().getStatusCode();
                if (errorCode == 200) {
                    String responseData = EntityUtils.toString(httpResponse.getEntity());
                    // If the server code is 0 but parseJsonObject rejects the body, parseResponse
                    // sets nothing, leaving errorCode 200 and the preset errorString.
                    if (parseResponse(responseData)) {
                        errorString = "";
                        return true;
                    }
                    return false;
                } else {
                    errorString = httpResponse.getStatusLine().getReasonPhrase();
                    return false;
                }
            } catch (ConnectTimeoutException e) {
                errorCode = -5;
                errorString = TApplication.getInst().getResources().getString(R.string.request_error_timeout);
                e.printStackTrace();
            } catch (HttpHostConnectException e) {
                errorCode = RequestErrorHelper.SYSTEM_ERROR;
                errorString = TApplication.getInst().getResources().getString(R.string.request_error_connect);
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                errorCode = -5;
                errorString = TApplication.getInst().getResources().getString(R.string.request_error_timeout);
                e.printStackTrace();
            } catch (Exception e) {
                errorCode = RequestErrorHelper.SYSTEM_ERROR;
                errorString = TApplication.getInst().getResources().getString(R.string.request_error_net);
                e.printStackTrace();
            }
            // Reached only when execute or reading the reply threw; the success and HTTP-status
            // paths have already returned.
            TLog.i(getClass().getSimpleName() + " log", "request errorCode" + errorCode + "errorString:" + errorString);
        }
        return false;
    }

    /**
     * The local errorCode and errorString shadow the fields, which change only through this. For
     * example, {"code":-100} yields the relogin message whatever "msg" says, and
     * {"code":7,"msg":""} yields 7 with the generic data-error text. A missing "header" or "code"
     * raises JSONException and gives -3. A header that is not an object throws ClassCastException,
     * which the catch of Exception in doRequest turns into SYSTEM_ERROR.
     */
    protected boolean parseResponse(final String responseData) {
        try {
            JSONObject responseObject = new JSONObject(responseData);
            final JSONObject header = (JSONObject) responseObject.get("header");
            final int errorCode = header.getInt("code");
            String errorString = "";
            if (header.has("msg")) {
                errorString = header.getString("msg");
            }
            if (errorCode == REQUEST_SUCCESS) {
                final JSONObject body = (JSONObject) responseObject.get("body");
                if (parseJsonObject(body)) {
                    return true;
                }
            }
            // 帐号在其他地方登录
            if (errorCode == RequestErrorHelper.OTHER_LOGIN) {
                this.errorCode = errorCode;
                this.errorString = TApplication.getInst().getResources().getString(R.string.message_error_relogin);
            } else if (errorCode != REQUEST_SUCCESS) {
                this.errorCode = errorCode;
                this.errorString = errorString;
                if (this.errorString.isEmpty()) {
                    this.errorString = TApplication.getInst().getResources().getString(R.string.message_error_data);
                }
            }
        } catch (JSONException e) {
            errorCode = -3;
            errorString = e.getLocalizedMessage();
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The cache key defaults to the URL as the subclass returns it, before BASE_URL is joined on.
     */
    public String getCacheUrl() {
        return getRequestUrl();
    }
}
