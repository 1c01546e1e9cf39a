/*
 * Runs the launch splash screen. It fetches a start ad, the server config and sensitive words,
 * refreshes the cached channel tables when the config reports newer update times, and then opens
 * MainActivity. Request callbacks and a content observer on the channel table add to mStep.
 * startToMain moves on only once mStep reaches 2 and 3 seconds have passed, but the 3-second wait
 * is skipped while an ad is pending. When an ad was returned, the first qualifying startToMain
 * call shows it instead, and a dwell message, the skip button or the ad detail result then leads
 * to MainActivity.
 */
package com.ralvomex.thinktank.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.channel.AdverDetailActivity;
import com.ralvomex.thinktank.bean.ChannelInfo;
import com.ralvomex.thinktank.database.ChannelTable;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.config.GetConfigRequest;
import com.ralvomex.thinktank.request.config.GetSensitiveWordsRequest;
import com.ralvomex.thinktank.request.config.GetStartAdverRequest;
import com.ralvomex.thinktank.request.news.GetAllChannelListRequest;
import com.ralvomex.thinktank.request.news.GetMyChannelListRequest;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.NetUtils;
import com.ralvomex.thinktank.utils.TLog;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity implements
        GetConfigRequest.OnGetConfigListener, GetSensitiveWordsRequest.OnGetSensitiveWordsListener,
        GetStartAdverRequest.OnGetStartAdverListener, GetAllChannelListRequest.OnGetAllChannelListListener, GetMyChannelListRequest.OnGetChannelListListener, ImageDownloadHelper.OnSuccessfulListener {

    @ViewInject(R.id.iv_adver_cover)
    private ImageView mIvAdverCover;
    @ViewInject(R.id.tv_skip)
    private TextView mTvSkip;
    @ViewInject(R.id.rl_adver)
    private View mVAdver;
    /**
     * Set by onGetConfig when the server's my-channel update time differs from the stored one; it
     * decides whether a channel-table change triggers a my-channel fetch or simply counts as a
     * step.
     */
    private boolean mNeedGetMineChannel = false;
    /**
     * Becomes true once the screen commits to leaving, by ad click, skip or the final launch, so
     * later startToMain calls do nothing.
     */
    private boolean mIsFinish = false;
    /**
     * Startup progress counter; startToMain proceeds once it is at least 2. Forcing it to 2 skips
     * loading and relies on the cached channel tables.
     */
    private int mStep = 0;
    private long mStartTime = 0;
    /**
     * True from a usable ad response until startToMain first shows the ad; while true the 3-second
     * minimum wait is not applied.
     */
    private boolean mIsShowAdver = false;
    /**
     * Only set when an ad with a non-empty cover URL arrives; the click handlers, startToMain and
     * onSuccessful read its fields.
     */
    private GetStartAdverRequest mAdRequest = null;
    /**
     * Every message, whatever its what value (0 for the minimum wait, 1 for the ad dwell), just
     * re-runs startToMain. The my-channel retry (what 2) carries a Runnable, which runs instead.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startToMain();
        }
    };

    ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        // The single-argument form does nothing; the work is in the overload that receives the
        // changed URI.
        @Override
        public void onChange(boolean selfChange) {

        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only a change reported for the channel table URI itself counts; other URIs delivered
            // because of the descendant registration are ignored.
            if (uri.equals(ChannelTable.CONTENT_URI)) {
                if (mNeedGetMineChannel) {
                    getMyChannelList();
                } else {
                    mStep++;
                    TLog.d("start", "mContentObserver; mStep:" + mStep);
                    startToMain();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before any request so startToMain can measure elapsed time against the 3-second
        // minimum.
        mStartTime = System.currentTimeMillis();
        // Registered before the requests go out; onGetChannelList and onDestroy unregister it.
        TApplication.getInst().getContentResolver()
                .registerContentObserver(ChannelTable.CONTENT_URI, true, mContentObserver);

        if (NetUtils.isNetworkAvailable(this)) {
            getStartAdver();
            getServerConfig();
            getSensitiveWords();
        } else {
            // Offline, startup continues only if both channel lists were fetched before, shown by
            // their stored update times differing from the -1 default. Otherwise nothing is
            // scheduled here.
            long mineChannelTime = Utils.getLongPreference(
                    "get_my_channel_time", -1);
            long channelTime = Utils.getLongPreference(
                    "get_all_channel_time", -1);
            if (mineChannelTime != -1 && channelTime != -1) {
                mStep = 2;
                startToMain();
            }
        }
    }

    //页面上点击按键的点击事件在这里响应
    @OnClick({R.id.iv_adver_cover, R.id.tv_skip})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_adver_cover: {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", mAdRequest.repId);
                MobclickAgent.onEvent(this, "ev_splash_ad_break", map);
                // Setting mIsFinish keeps the still-pending dwell message from launching
                // MainActivity through startToMain; the return from the detail page does that
                // instead, via request code 1001.
                mIsFinish = true;
                Intent adIntent = new Intent(StartActivity.this, AdverDetailActivity.class);
                adIntent.putExtra("adver_url", mAdRequest.repHtmlUrl);
                startActivityForResult(adIntent, 1001);
            }
            break;

            case R.id.tv_skip: {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", mAdRequest.repId);
                MobclickAgent.onEvent(this, "ev_splash_ad_click", map);
                // Drops the pending dwell message so it cannot call startToMain after this screen
                // has moved on.
                mHandler.removeMessages(1);
                mIsFinish = true;
                Intent mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the ad detail page, whatever its result code, continues to MainActivity.
        if (requestCode == 1001) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    public void getStartAdver() {
        TLog.d("start", "getad");
        GetStartAdverRequest request = new GetStartAdverRequest(this);
        sendRequest(request);
    }

    public void getServerConfig() {
        TLog.d("start", "getconfig");
        GetConfigRequest request = new GetConfigRequest(this);
        // Only the config request gets a 5-second connect timeout.
        request.setConnectTimeout(5000);
        sendRequest(request);
    }

    public void getSensitiveWords() {
        TLog.d("start", "getsensitivewords");
        GetSensitiveWordsRequest request = new GetSensitiveWordsRequest(this);
        sendRequest(request);
    }

    @Override
    public void onRequestError(RequestBase request) {
        TLog.d("start", "Request err");
        if (request instanceof GetConfigRequest) {
            // Error code -5 on the config request, with both cached update times present, lets
            // startup continue on cached channel data with mStep forced to 2, and no toast is
            // shown.
            if (request.errorCode == -5) {
                long mineChannelTime = Utils.getLongPreference(
                        "get_my_channel_time", -1);
                long channelTime = Utils.getLongPreference(
                        "get_all_channel_time", -1);
                if (mineChannelTime != -1 && channelTime != -1) {
                    mStep = 2;
                    startToMain();
                    return;
                }
            }
        }

        // Other config errors only show a toast; nothing here advances startup.
        if (request instanceof GetConfigRequest) {
            Toast.makeText(this, R.string.request_error_connect, Toast.LENGTH_SHORT).show();
        } else if (request instanceof GetMyChannelListRequest) {
            // Sends the request again after 3 s, for as long as this screen is open; onDestroy
            // drops a pending attempt. Its what value 2 keeps removeMessages(0) off it.
            Message retry = Message.obtain(mHandler, new Runnable() {
                @Override
                public void run() {
                    getMyChannelList();
                }
            });
            retry.what = 2;
            mHandler.sendMessageDelayed(retry, 3000);
        } else {
            RequestErrorHelper.requestErrorhandler(request, true);
        }
    }

    @Override
    public void onGetSensitiveWords(GetSensitiveWordsRequest request) {
        Utils.setStringSetPreferences(
                "sensitive_words", request.repWordsList);
    }

    @Override
    public void onGetStartAdver(GetStartAdverRequest request) {
        // An ad without a cover URL is ignored, so the splash behaves as if no ad arrived.
        if (request.repCoverUrl != null && !request.repCoverUrl.isEmpty()) {
            mIsShowAdver = true;
            mAdRequest = request;
        }
    }

    @Override
    public void onGetConfig(GetConfigRequest request) {
        long oldMineChannelTime = Utils.getLongPreference(
                "get_my_channel_time", -1);
        long oldChannelTime = Utils.getLongPreference(
                "get_all_channel_time", -1);
        long mineChannelTime = request.repMyChannelUpdateTime;
        long channelTime = request.repChannelUpdateTime;

        // A differing time flags a refetch, and the new time is stored right away, before that
        // fetch has succeeded.
        if (oldMineChannelTime != mineChannelTime) {
            mNeedGetMineChannel = true;
        }

        Utils.setLongPreferences("get_my_channel_time",
                mineChannelTime);

        // An unchanged all-channel time counts as one step without fetching. Example: stored 100
        // and server 100 add 1; stored 100 and server 120 start getAllChannel, whose callback adds
        // the step.
        if (oldChannelTime != channelTime) {
            getAllChannel();
        } else {
            mStep += 1;
        }

        // The my-channel list is fetched here only when no full fetch is pending. Otherwise the
        // full-fetch path requests and counts it.
        if (mNeedGetMineChannel && oldChannelTime == channelTime) {
            getMyChannelList();
        } else if (!mNeedGetMineChannel) {
            mStep += 1;

        }

        // Called even while requests are pending; startToMain waits or returns until mStep reaches
        // 2.
        startToMain();
    }

    public void getAllChannel() {
        GetAllChannelListRequest request = new GetAllChannelListRequest(this);
        request.reqUserId = TApplication.getLoginUserId();
        sendRequest(request);
    }

    @Override
    public void onGetAllChannelList(GetAllChannelListRequest request) {
        Utils.setLongPreferences("get_all_channel_time",
                request.repUpdatetime);
        ChannelTable table = new ChannelTable();

        // Without a my-channel refetch, each incoming channel keeps isMine and orderId from the
        // stored row with the same channelId, since deleteAll below would lose them. With a
        // refetch pending, onGetChannelList sets those fields instead.
        if (!mNeedGetMineChannel) {
            ChannelInfo preChannelInfo = null;
            for (ChannelInfo i : request.repCatalogList) {
                preChannelInfo = getMyChannel(i);
                if (preChannelInfo != null) {
                    i.isMine = preChannelInfo.isMine;
                    i.orderId = preChannelInfo.orderId;
                }
            }
        }
        table.deleteAll(false);
        table.insertAll(request.repCatalogList);

        // Counts the all-channel step and checks for completion before the branch below fetches
        // the my-channel list or adds another step.
        mStep += 1;
        startToMain();

        if (mNeedGetMineChannel) {
            getMyChannelList();
        } else {
            mStep += 1;
        }
    }


    /**
     * Reloads the mine channels from the table on every call and returns the one whose channelId
     * matches, or null; onGetAllChannelList calls it once per incoming channel.
     */
    private ChannelInfo getMyChannel(ChannelInfo info) {
        List<ChannelInfo> temList = new ArrayList<ChannelInfo>();
        ChannelTable table = new ChannelTable();
        temList = table.getChannels(true);
        for (ChannelInfo i : temList) {
            if (info.channelId.equals(i.channelId)) {
                return i;
            }
        }
        return null;
    }

    public void getMyChannelList() {
        TLog.d("start", "get my channel");
        GetMyChannelListRequest request = new GetMyChannelListRequest(this);
        request.reqUserId = TApplication.getLoginUserId();
        sendRequest(request);
    }

    @Override
    public void onGetChannelList(GetMyChannelListRequest request) {

        // Unregistered first so the updates below do not reach the observer, which would otherwise
        // count steps or fetch the list again.
        TApplication.getInst().getContentResolver()
                .unregisterContentObserver(mContentObserver);
        ChannelTable table = new ChannelTable();
        for (int i = 0; i < request.repCatalogList.size(); i++) {
            ChannelInfo info = request.repCatalogList.get(i);
            // Copying the stored recordId lets update target the existing row; a channel not yet
            // in the table keeps its own recordId.
            ChannelInfo infoInDb = table.getChannelInfo(request.repCatalogList
                    .get(i).channelId);
            if (infoInDb != null) {
                info.recordId = infoInDb.recordId;
            }
            info.isMine = 1;
            // The server's list order becomes the channel order: the third entry gets orderId 2.
            info.orderId = i;
            table.update(info);
        }

        mStep += 1;
        TLog.d("start", "onGetChannelList; mStep:" + mStep);
        startToMain();

    }

    public synchronized void startToMain() {
        TLog.d("start", "startToMain; mStep:" + mStep);
        long duration = System.currentTimeMillis() - mStartTime;
        // Before 3 seconds and with no ad, the call reschedules itself for the remainder; removing
        // message 0 first keeps a single pending wait. Example: 1200 ms in, message 0 fires after
        // 1800 ms and calls this again.
        if (duration < 3000 && !mIsShowAdver) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 3000 - duration);
        } else if (mStep >= 2 && !mIsFinish) {
            // The first call that finds mStep at least 2 shows the ad, then clears mIsShowAdver so
            // a later call, such as the dwell message, goes to MainActivity.
            if (mIsShowAdver) {
                mVAdver.setVisibility(View.VISIBLE);
                ImageDownloadHelper helper = new ImageDownloadHelper(this, mIvAdverCover,
                        mAdRequest.repCoverUrl, R.drawable.default_img);
                helper.setSuccessfulListener(this);
                helper.run();
                if (mAdRequest.repDwelltime > 0) {
                    // A dwell of 3 schedules message 1 after 3000 ms; with no positive dwell no
                    // timer is set.
                    mHandler.sendEmptyMessageDelayed(1, (int) (mAdRequest.repDwelltime * 1000));
                }
                if (mAdRequest.repAdtype == GetStartAdverRequest.SHOW_HALF) {
                    // Half-screen ads leave 400 pixels of padding below the cover image.
                    mIvAdverCover.setPadding(0, 0, 0, 400);
                }
                mIsShowAdver = false;
            } else {
                // Marked finished before launching so a later call cannot open MainActivity again;
                // the zero transition replaces the default window animation.
                mIsFinish = true;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /*
    根据参数确认动画效果类型
    @param type 动画类型 0 向右渐入 1 向左渐入 2 弹入 3 顶出 4.放大
     */
    public Animation getAdAnimation(int type) {
        // Unknown types fall back to this zero-distance translation, which shows no motion.
        Animation animation = new TranslateAnimation(0, 0, 0, 0);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        float windowWidth = point.x;
        float windowHeight = point.y;
        switch (type) {
            case GetStartAdverRequest.ANIM_TO_RIGHT: {
                // Starts one screen width to the left and slides into place; on a 1080-pixel-wide
                // screen it begins at x -1080.
                animation = new TranslateAnimation(-windowWidth, 0, 0, 0);
                animation.setDuration(800);
            }
            break;

            case GetStartAdverRequest.ANIM_TO_LEFT: {
                animation = new TranslateAnimation(windowWidth, 0, 0, 0);
                animation.setDuration(800);
            }
            break;

            case GetStartAdverRequest.ANIM_TO_BOTTOM: {
                animation = new TranslateAnimation(0, 0, -windowHeight, 0);
                Interpolator interpolator = AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator);
                animation.setInterpolator(interpolator);
                animation.setDuration(1500);
            }
            break;

            case GetStartAdverRequest.ANIM_TO_TOP: {
                animation = new TranslateAnimation(0, 0, windowHeight, 0);
                animation.setDuration(800);
            }
            break;

            case GetStartAdverRequest.ANIM_TO_BIG: {
                // Grows from nothing to full size around the screen centre, for example pivot
                // 540,960 on a 1080 by 1920 screen.
                animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, windowWidth / 2, windowHeight / 2);
                animation.setDuration(800);
            }
            break;
        }

        return animation;
    }

    @Override
    public void onSuccessful() {
        // The animation starts only after the cover image has loaded, using the type from the ad
        // response.
        mIvAdverCover.startAnimation(getAdAnimation(mAdRequest.repAnimationtype));
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed messages, the my-channel retry included, so nothing runs after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // onGetChannelList unregisters the observer only when it runs; without it the observer
        // would outlive the activity.
        TApplication.getInst().getContentResolver()
                .unregisterContentObserver(mContentObserver);
        super.onDestroy();
    }
}
