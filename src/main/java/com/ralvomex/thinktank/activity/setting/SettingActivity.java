/*
 * Hosts the settings list: every row, the back button and the push checkbox route through one
 * onClick switch that opens another screen, toggles news push, clears caches, starts sharing or
 * sends an upgrade check. The upgrade check is asynchronous; its result arrives in onUpgrade,
 * which may show a dialog whose confirm button calls startDownload and stores the download id in
 * preferences. The push checkbox mirrors the open_news_push preference, and several actions also
 * log analytics events and data reports.
 */
package com.ralvomex.thinktank.activity.setting;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.AgreementActivity;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.database.DBUtils;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.other.GetUpgradeRequest;
import com.ralvomex.thinktank.utils.CacheManager;
import com.ralvomex.thinktank.utils.CommonDialog;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 * 
 * 
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        GetUpgradeRequest.OnUpgradeListener {

    @ViewInject(R.id.header_title)
    private TextView mTvTitle;

    @ViewInject(R.id.left_btn)
    private TextView mTvLeft;

    @ViewInject(R.id.cb_news_push)
    private CheckBox mCbNewsPush;

    @ViewInject(R.id.tv_clear_cache)
    private TextView mTvClearCache;

    @ViewInject(R.id.tv_share_friend)
    private TextView mTvShareFriend;

    @ViewInject(R.id.tv_check_version)
    private TextView mTvCheckVersion;

    @ViewInject(R.id.tv_about_us)
    private TextView mTvAboutUs;

    @ViewInject(R.id.tv_main_textsize)
    private TextView mTvTextSize;

    @ViewInject(R.id.tv_disclaimer)
    private TextView mTvDisclaimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTvTitle.setText(R.string.l_m_setting);
        mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left,
                0, 0, 0);

        // The checkbox starts from the stored preference and defaults to on when nothing is saved.
        mCbNewsPush.setChecked(Utils.getBooleanPreference("open_news_push", true));

        // The back button is wired here rather than by an annotation, so its case lives in
        // onClick.
        mTvLeft.setOnClickListener(this);
        mCbNewsPush.setOnClickListener(this);
        mTvClearCache.setOnClickListener(this);
        mTvCheckVersion.setOnClickListener(this);
        mTvAboutUs.setOnClickListener(this);
        mTvShareFriend.setOnClickListener(this);
        mTvDisclaimer.setOnClickListener(this);
        mTvTextSize.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.cb_news_push:
                // By the time this listener runs, the CheckBox has already toggled itself, so the
                // analytics status reflects the new state.
                Map<String, String> map = new HashMap<>();
                map.put("statu", mCbNewsPush.isChecked() ? "open" : "close");
                MobclickAgent.onEvent(this, "ev_push_btn", map);
                // The checked state is then forced to the inverse of the stored preference, so it
                // follows the preference rather than the widget; e.g. a stored true gives false,
                // which is saved, reported as OFF, and push is stopped.
                mCbNewsPush.setChecked(!Utils.getBooleanPreference(
                        "open_news_push", true));
                Utils.setBooleanPreferences("open_news_push",
                        mCbNewsPush.isChecked());
                if (mCbNewsPush.isChecked()) {
                    JPushInterface.resumePush(getApplicationContext());
                    DataReportManager.saveDataReport(DataReportManager.Page.PageAccount,
                            DataReportManager.Action.ActionNewsPush, "ON");
                } else {
                    DataReportManager.saveDataReport(DataReportManager.Page.PageAccount,
                            DataReportManager.Action.ActionNewsPush, "OFF");
                    JPushInterface.stopPush(getApplicationContext());
                }
                break;
            case R.id.tv_main_textsize:
                Intent intent = new Intent(this, SetTextSizeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_clear_cache:
                MobclickAgent.onEvent(this, "ev_clear_cache");
                // Each clear call returns an int that is summed here; the toast shows the total
                // divided by 1024 with integer division, so 5000 shows as 4 and anything under
                // 1024 shows as 0.
                int totalSize = 0;
                DataReportManager.saveDataReport(DataReportManager.Page.PageSetting,
                        DataReportManager.Action.ActionClearCache, "");
                totalSize += Utils.clearWebCacheFolder(getCacheDir());
                totalSize += CacheManager.instance().clearCache(true);
                // A fresh DBUtils is created just for this clear.
                DBUtils dbUtils = new DBUtils();
                totalSize += dbUtils.clearCache();
                Toast.makeText(this,
                        String.format(getString(R.string.cache_is_clear), totalSize / 1024),
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_check_version:
                // Passing this makes the activity the listener, so the reply arrives in onUpgrade
                // or onRequestError.
                GetUpgradeRequest request = new GetUpgradeRequest(this);
                sendRequest(request);
                break;
            case R.id.tv_about_us:
                Intent about = new Intent(this, AboutUsActivity.class);
                startActivity(about);
                break;
            case R.id.tv_share_friend:
                DataReportManager.saveDataReport(DataReportManager.Page.PageSetting,
                        DataReportManager.Action.ActionShareNews, "");
                showShareView(null);
                break;
            case R.id.tv_disclaimer:
                Intent it = new Intent(this, AgreementActivity.class);
                // The agreement screen receives the page address and its title as the url and
                // title extras.
                it.putExtra("url", "http://203.0.113.10/info/225.jspx");
                it.putExtra("title", "免责声明");
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Any request failure, which here can only be the upgrade check, is shown as the request's
        // own error text.
        Toast.makeText(this, request.errorString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpgrade(final GetUpgradeRequest request) {
        // A repNeedUpdate of 0 leads to the update dialog; any other value shows the isnews toast
        // instead.
        if (request.repNeedUpdate == 0) {
            final CommonDialog dialog = new CommonDialog(this, getString(R.string.vesion_update),
                    request.repExplain, getString(R.string.update));
            dialog.setOnButtonClickListener(new CommonDialog.onButtonClickListener() {
                @Override
                public void onClick(View v, boolean isOkBtn) {
                    // The confirm button starts the download and dismisses the dialog; the other
                    // button cancels it.
                    if (isOkBtn) {
                        long downloadId = startDownload(request.repUpdateUrl,
                                getString(R.string.app_name), request.repExplain);
                        // The enqueue id is stored under the download preference, overwriting any
                        // earlier id.
                        Utils.setLongPreferences("download", downloadId);
                        dialog.dismiss();
                    } else {
                        dialog.cancel();
                    }
                }
            });
            dialog.show();
        } else {
            Toast.makeText(this, R.string.isnews, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the update package with the system DownloadManager and returns the id from enqueue.
     * The download runs on Wi-Fi only, shows a notification while running and after completion,
     * and is written to the app's external files Downloads folder under a fixed name, so every
     * later download uses the same name.
     */
    public long startDownload(String uri, String title, String description) {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(uri));
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        req.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS,
                "thinktank_update.apk");
        req.setTitle(title);
        req.setDescription(description);
        req.setMimeType("application/vnd.android.package-archive");

        DownloadManager dm = (DownloadManager) this
                .getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(req);
    }
}
