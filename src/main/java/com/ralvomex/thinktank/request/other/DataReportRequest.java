/*
 * Uploads a batch of recorded usage events as a JSON request. The caller fills the req fields, and
 * generateRequestBodyObject turns them into the body. parseJsonObject stores the server's result
 * code in repResult. handleResponse hands the whole request to a DataReportListener, which reads
 * that code from it.
 */
package com.ralvomex.thinktank.request.other;

import com.ralvomex.thinktank.bean.ReportData;
import com.ralvomex.thinktank.request.base.JsonRequest;
import com.ralvomex.thinktank.request.base.RequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataReportRequest extends JsonRequest {

	public String reqDeviceId;
	public String reqClientName;
	public String reqClientOS;
	/**
	 * Must be non-null when the body is built, since the loop calls size() on it; an empty list
	 * sends an empty data array.
	 */
	public List<ReportData> reqDataList;

	// resp
	public int repResult;

	public DataReportRequest(DataReportListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.example/ThinkTank/base/reportdata";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("deviceid", reqDeviceId);
			jObject.put("client_name", reqClientName);
			jObject.put("client_os", reqClientOS);

			JSONArray jData = new JSONArray();
			jObject.put("data", jData);

			JSONObject pData = null;
			ReportData reportData;
			// Events keep list order, and each ReportData becomes one object with page, action,
			// detail and time, where time is taken from operationTime.
			for (int i = 0; i < reqDataList.size(); i++) {
				reportData = reqDataList.get(i);

				pData = new JSONObject();
				pData.put("page", reportData.page);
				pData.put("action", reportData.action);
				pData.put("detail", reportData.detail);
				pData.put("time", reportData.operationTime);

				jData.put(pData);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// On JSONException the partly built body is dropped and null is returned instead.
			jObject = null;
		}
		return jObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject jBodyObject) {
		// optInt gives 0 when result is absent, so a reply without that field reads the same as
		// result 0.
		repResult = jBodyObject.optInt("result");
		return true;
	}

	@Override
	protected void handleResponse() {
		DataReportListener listener = (DataReportListener) getRequestListener();
		if (listener != null) {
			listener.onDataReported(DataReportRequest.this);
		}
	}

	@Override
	protected String generateTestResponse() {
		// Canned reply with header code 0, msg OK and an empty body object.
		JSONObject jResp = new JSONObject();
		try {
			JSONObject jHeader = new JSONObject();
			jHeader.put("msg", "OK");
			jHeader.put("code", 0);
			jResp.put("header", jHeader);

			JSONObject jBody = new JSONObject();
			jResp.put("body", jBody);

			return jResp.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static interface DataReportListener extends RequestBase.OnRequestListener {

		void onDataReported(DataReportRequest request);
	}
}
