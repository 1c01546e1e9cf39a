package com.ralvomex.thinktank.datareport;

public class DataReportManager {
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
    public static void saveDataReport(Page eventId, Action actionId, String desc) {

    }
}
