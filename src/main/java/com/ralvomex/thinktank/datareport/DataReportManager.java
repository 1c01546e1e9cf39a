/*
 * Builds and sends one usage event per call. saveDataReport wraps a page name, an action name,
 * free detail text and the current time in a ReportData record. It attaches the device id, device
 * type and an OS string, then hands a DataReportRequest to the shared RequestManager queue. The
 * singleton instance is the listener for every such request, and both of its callbacks are empty,
 * so a report is never confirmed, retried or surfaced to the user.
 */
package com.ralvomex.thinktank.datareport;

import android.os.Build;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.bean.ReportData;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.other.DataReportRequest;

import java.util.Collections;

public class DataReportManager implements DataReportRequest.DataReportListener {
    /**
     * Created on the first instance() call and then reused as the listener for every report
     * request.
     */
    private static DataReportManager gInstance = null;

    public static DataReportManager instance() {
        if (gInstance == null) {
            gInstance = new DataReportManager();
        }
        return gInstance;
    }

    public enum Page {
        PageStart, Page, PageSearch, PageNewsDetail, PageCommentDetail, PageMain, PageMenu, PageAccount,
        PageSetting, PageMember
    }

    public enum Action {
        ActionAppStart, ActionEnterPage, ActionSearch, ActionComment, ActionPraise,
        ActionShareNews, ActionShareAPP, ActionDownload, ActionFav, ActionOpenMine, ActionToMain, ActionNightMode,
        ActionChangeUser, ActionLogout, ActionModifyHeadImg, ActionClearCache, ActionNewsPush, ActionNightSilentPush,
        ActionNoImageMode, ActionWifiAutoOffline, ActionMember
    }
    /**
     * The enum constant names, not their ordinals, are what gets sent, so renaming a Page or
     * Action constant changes the reported string, e.g. Page.PageMain is sent as "PageMain".
     */
    public static void saveDataReport(Page eventId, Action actionId, String desc) {
        ReportData data = new ReportData();
        data.page = eventId.name();
        data.action = actionId.name();
        data.detail = desc;
        data.operationTime = System.currentTimeMillis();
        DataReportRequest request = new DataReportRequest(instance());
        request.reqDeviceId = TApplication.getImei();
        request.reqClientName = TApplication.getDeviceType();
        request.reqClientOS = "android " + Build.VERSION.RELEASE;
        // Each request carries exactly one record; separate calls are never batched together.
        request.reqDataList = Collections.singletonList(data);
        RequestManager.getInstance().sendRequest(request);
    }

    /**
     * Both callbacks are empty, so the outcome of a report is dropped and the shared queue only
     * removes the finished request.
     */
    @Override
    public void onDataReported(DataReportRequest request) {
    }

    @Override
    public void onRequestError(RequestBase request) {
    }
}
