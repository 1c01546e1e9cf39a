/*
 * Shows one video news item: it loads the item's details from the local NewsDetailTable or, on a
 * miss, from the server, fills the header views, and plays the video in a VideoView with its own
 * play button, seek bar, mute and full-screen controls. mHandler drives playback UI through three
 * message codes: a 500 ms tick that moves the seek bar, a reset to zero, and a hide-controls
 * message sent 5 seconds after playback starts. Once details exist, recommended news and comments
 * are requested, and the results are passed to VideoDetailAdapter inside a pull-to-refresh list
 * that pages older comments from the bottom. The favourite, comment and report actions send the
 * user to LoginActivity when the logged-in user id is empty. mNewsDetailInfo must be loaded before
 * the play button is shown, because playVideo reads its videoUrl.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.bean.CommentInfo;
import com.ralvomex.thinktank.bean.NewsDetailInfo;
import com.ralvomex.thinktank.bean.NewsSimpleInfo;
import com.ralvomex.thinktank.database.NewsDetailTable;
import com.ralvomex.thinktank.database.NewsSimpleTable;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.news.GetAllCommentListRequest;
import com.ralvomex.thinktank.request.news.GetAllCommentListRequest.OnGetAllCommentListener;
import com.ralvomex.thinktank.request.news.GetBaseCommentListRequest;
import com.ralvomex.thinktank.request.news.GetBaseCommentListRequest.OnGetHotCommentListener;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest;
import com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener;
import com.ralvomex.thinktank.request.news.GetRecommendNewsListRequest;
import com.ralvomex.thinktank.request.news.GetRecommendNewsListRequest.OnGetRecommendNewsListener;
import com.ralvomex.thinktank.request.users.ChangeFavouriteRequest;
import com.ralvomex.thinktank.request.users.ChangeFavouriteRequest.OnChangeFavouriteListener;
import com.ralvomex.thinktank.request.users.IsMyFavouriteRequest;
import com.ralvomex.thinktank.request.users.IsMyFavouriteRequest.OnIsMyFavouriteListener;
import com.ralvomex.thinktank.utils.CommonDialog;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.NetUtils;
import com.ralvomex.thinktank.utils.TLog;
import com.ralvomex.thinktank.utils.Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request built here is passed to sendRequest, and its result comes back in the matching
 * on... callback below; any failed request ends in onRequestError.
 */
@ContentView(R.layout.activity_video_detail)
public class VideoDetailActivity extends BaseActivity implements
		OnClickListener, OnGetAllCommentListener, OnGetHotCommentListener,
		OnGetNewsDetailInfoListener, OnGetRecommendNewsListener,
		OnChangeFavouriteListener, OnIsMyFavouriteListener {
	/**
	 * Intent extra key for the news id; onCreate finishes the activity when it is absent.
	 */
	public static final String NEWS_ID = "news_id";

	private String mNewsId;
	/**
	 * Set together from one recommend-news response and handed to the adapter as a pair.
	 */
	private List<NewsSimpleInfo> mRecommendNewsInfos;
	private List<NewsSimpleInfo> mRelatedNewsInfos;
	private List<CommentInfo> mHotCommentInfos;
	/**
	 * Replaced by onGetHotComment, appended by onGetAllComment, and given a freshly posted comment
	 * at index 0 in onActivityResult; the last entry's commentId is the paging cursor for loading
	 * more.
	 */
	private List<CommentInfo> mNewCommentInfos;
	/**
	 * Null until it is read from NewsDetailTable or received from the server.
	 */
	private NewsDetailInfo mNewsDetailInfo;
	private VideoDetailAdapter mAdapter;

	/**
	 * Server-reported total, refreshed by both comment responses; a locally posted comment does
	 * not change it.
	 */
	private int mTotalCommentCount;

	@ViewInject(R.id.listview)
	private PullToRefreshListView mLvContent;
	@ViewInject(R.id.ib_back)
	private ImageButton mIbBack;
	@ViewInject(R.id.ib_favorite)
	private ImageButton mIbFavorite;
	@ViewInject(R.id.ib_comment)
	private ImageButton mIbComment;
	@ViewInject(R.id.ib_share)
	private ImageButton mIbShare;
	@ViewInject(R.id.ib_inform)
	private ImageButton mIbInform;
	@ViewInject(R.id.tv_describe)
	private TextView mTvDescribe;
	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.tv_time)
	private TextView mTvTime;
	@ViewInject(R.id.tv_accessory)
	private TextView mTvAccessory;

	@ViewInject(R.id.vv_video)
	private VideoView mVideoView;
	@ViewInject(R.id.iv_cover)
	private ImageView mIvCover;
	@ViewInject(R.id.ib_play)
	private ImageButton mIbPlay;
	/**
	 * Shown and hidden together with mIbPlay by showProgress.
	 */
	@ViewInject(R.id.pross_layout)
	private View mProgressLayout;
	@ViewInject(R.id.ib_silence)
	private ImageButton mIbSilence;
	@ViewInject(R.id.ib_scaling)
	private ImageButton mIbScaling;
	@ViewInject(R.id.pb_loading)
	private ProgressBar mPbLoading;
	/**
	 * Max is the video duration and progress the current position, both in the milliseconds
	 * VideoView reports.
	 */
	@ViewInject(R.id.progresssvideo)
	private SeekBar mSeekbar;
	@ViewInject(R.id.tv_video_time_len)
	private TextView mTvTimeLen;
	@ViewInject(R.id.tv_video_time_curr)
	private TextView mTvTimeCurr;
	/**
	 * These title, menu and list views are hidden in landscape so that mVVideo can fill the
	 * screen.
	 */
	@ViewInject(R.id.underline)
	private View mUnderline;
	@ViewInject(R.id.rl_menu)
	private View mVMenu;
	@ViewInject(R.id.rl_title)
	private View mVTitle;
	@ViewInject(R.id.rl_video)
	private View mVVideo;
	/**
	 * Mirrors the selected state of mIbFavorite; it changes only after the server confirms a
	 * change or answers the favourite query.
	 */
	private boolean mIsFavourite = false;
	/**
	 * Kept across prepares, so onPrepared re-applies mute to each new MediaPlayer.
	 */
	private boolean mIsSilence = false;
	/**
	 * True while the play button and progress bar are visible; the touch listener reads it to
	 * decide whether to hide or show them.
	 */
	private boolean isShow = true;
	/**
	 * Captured in onPrepared and null before the first prepare, so a mute toggle made earlier only
	 * flips mIsSilence and takes effect on prepare.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Seeks only when the thumb is released and the video is playing; a drag made while paused is
	 * not applied, and the next 500 ms tick puts the bar back at the real position.
	 */
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			TLog.d("seek", "start seek to " + progress);
			if (mVideoView != null && mVideoView.isPlaying()) {
				mVideoView.seekTo(progress);
				mSeekbar.setProgress(progress);
				TLog.d("seek", "seek to end" + progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	/**
	 * Message 0 is a self-repeating progress tick, message 1 resets the time text and bar to zero,
	 * and message 2 hides the controls.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The next tick is queued before any work, so the loop keeps running until
				// removeMessages(0) or onDestroy clears it, including while paused.
				mHandler.sendEmptyMessageDelayed(0, 500);
				int current = mVideoView.getCurrentPosition();
				TLog.i("isPlaying", "current=" + current);
				// The duration can still be 0 before the player is prepared, so the max is filled
				// in on the first tick that sees it unset; onPrepared also sets it.
				if (mSeekbar.getMax() == 0) {
					mSeekbar.setMax(mVideoView.getDuration());
				}
				if (mVideoView.getDuration() != 0) {
					mTvTimeLen.setText(dealTime(mVideoView.getDuration()));
				}
				mSeekbar.setProgress(current);
				mTvTimeCurr.setText(dealTime(current));
			} else if (msg.what == 1) {
				// Sent from onCompletion after the tick loop is cancelled, so no later tick
				// overwrites the zero.
				mTvTimeCurr.setText(dealTime(0));
				mSeekbar.setProgress(0);
			} else if (msg.what == 2) {
				// Queued 5000 ms after playback starts or after a touch shows the controls while
				// playing.
				isShow = false;
				showProgress(false);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNewsId = getIntent().getStringExtra(NEWS_ID);

		// Without an id nothing is initialised, so no view or request code runs before finish.
		if (mNewsId == null) {
			finish();
		} else {
			// initView must run first: it creates mAdapter, which initData's initList attaches to
			// the list.
			initView();
			initData();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the repeating tick and any pending hide, which would otherwise keep touching
		// mVideoView after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * On a cache hit it fills the views and requests recommendations and hot comments directly; on
	 * a miss onGetNewsDetailInfo does the same after the server replies. The favourite query is
	 * sent in both cases, even when the user id is empty.
	 */
	public void initData() {
		initList();
		NewsDetailTable table = new NewsDetailTable();
		mNewsDetailInfo = table.getNewsDetailInfo(mNewsId);
		if (mNewsDetailInfo == null) {
			getNewsDetailInfo();
		} else {
			initDetailInfoView();
			// The play button becomes visible only once details, and with them videoUrl, exist.
			mIbPlay.setVisibility(View.VISIBLE);
			new ImageDownloadHelper(this, mIvCover,
					mNewsDetailInfo.videoCover, R.drawable.default_img).run();
			getRecommendNews();
			getHotCommentList();

		}

		isFavourite();
	}

	/**
	 * Only a non-null empty description hides the text view; a null one falls to the visible
	 * branch. videoDuration is treated as seconds here, while the player's durations are formatted
	 * from milliseconds by dealTime.
	 */
	private void initDetailInfoView() {
		if (mNewsDetailInfo != null) {
			mTvTitle.setText(mNewsDetailInfo.title);
			mTvTime.setText(Utils.getNewsDate(mNewsDetailInfo.time));
			mTvAccessory.setText(mNewsDetailInfo.source);
			if (mNewsDetailInfo.description != null
					&& mNewsDetailInfo.description.isEmpty()) {
				mTvDescribe.setVisibility(View.GONE);
			} else {
				mTvDescribe.setVisibility(View.VISIBLE);
				mTvDescribe.setText(mNewsDetailInfo.description);
			}
			mTvTimeLen.setText(dealSecondTime(mNewsDetailInfo.videoDuration));
		}
	}

	public void initView() {
		mAdapter = new VideoDetailAdapter(this, mNewsId);
		// Always false at this point; the real state arrives later in onIsMyFavourite.
		mIbFavorite.setSelected(mIsFavourite);

		// Pulling from the end only, so a refresh always means loading older comments.
		mLvContent.setMode(Mode.PULL_FROM_END);
		mLvContent
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The oldest loaded comment's id is the cursor for the next page.
						if (mNewCommentInfos != null
								&& mNewCommentInfos.size() > 0) {
							CommentInfo info = mNewCommentInfos
									.get(mNewCommentInfos.size() - 1);
							getMoreComment(info.commentId);
						} else {
							// With no comments loaded, no request is sent; the refresh is
							// completed and a toast shown 100 ms later.
							Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									mLvContent.onRefreshComplete();
									Toast.makeText(VideoDetailActivity.this,
											R.string.no_more_comment,
											Toast.LENGTH_SHORT).show();
								}
							};
							handler.sendEmptyMessageDelayed(0, 100);
						}
					}
				});

		mIbBack.setOnClickListener(this);
		mIbComment.setOnClickListener(this);
		mIbShare.setOnClickListener(this);
		mIbFavorite.setOnClickListener(this);
		mIbInform.setOnClickListener(this);
		// While playing, a touch toggles the controls and queues an auto-hide when showing them;
		// when not playing, it only shows them. It returns false so the touch is not consumed.
		mVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mVideoView.isPlaying()) {
						if (isShow) {// 消失
							showProgress(false);
						} else {
							showProgress(true);

							mHandler.sendEmptyMessageDelayed(2, 5000);
						}
					} else {
						showProgress(true);
					}

				}
				return false;
			}
		});
		mIbPlay.setOnClickListener(this);
		mIbSilence.setOnClickListener(this);
		mIbScaling.setOnClickListener(this);
		// Stops the tick loop, then uses message 1 to zero the bar and time, and brings back the
		// cover and controls.
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mIbPlay.setVisibility(View.VISIBLE);
				mIvCover.setVisibility(View.VISIBLE);
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessage(1);
				isShow = true;
				showProgress(isShow);

			}
		});
		// Restores the play button and controls and hides the spinner; it returns false, so this
		// listener does not mark the error as handled.
		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mIbPlay.setVisibility(View.VISIBLE);
				mPbLoading.setVisibility(View.GONE);
				isShow = true;
				showProgress(isShow);
				return false;
			}
		});
		// Each prepare gives a new MediaPlayer, so mute is re-applied and the reference refreshed
		// before the bar's max is set to the duration.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mIsSilence) {
					mp.setVolume(0, 0);
				}
				mMediaPlayer = mp;
				mPbLoading.setVisibility(View.GONE);
				mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
				mSeekbar.setMax(mVideoView.getDuration());
			}
		});
		mSeekbar.setOnSeekBarChangeListener(change);
	}

	/**
	 * 显示或隐藏播放按钮与进度栏
	 */
	private void showProgress(boolean isShowProgress) {
		isShow = isShowProgress;
		if (isShowProgress) {
			mIbPlay.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.VISIBLE);
		} else {
			mIbPlay.setVisibility(View.INVISIBLE);
			mProgressLayout.setVisibility(View.INVISIBLE);
		}

		if (mVideoView.isPlaying()) {
			mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
		} else {
			mIbPlay.setBackgroundResource(R.drawable.btn_play_bg);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_comment:
			sendComment();
			break;
		case R.id.ib_play:
			// For an http URL off Wi-Fi, starting playback goes to showNoWifiDialog and returns;
			// playVideo and the play event run once the dialog is confirmed. Pausing a video that
			// is already playing is not blocked.
			if (mNewsDetailInfo.videoUrl.startsWith("http") && !NetUtils.isWifi()) {
				if (!mVideoView.isPlaying() && !mNewsDetailInfo.videoUrl.isEmpty()) {
					showNoWifiDialog(true);
					return;
				}
			}
			// 友盟统计事件
			playVideo();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", mNewsId);
			MobclickAgent.onEvent(this, "ev_video_play", map);
			break;
		case R.id.ib_scaling:
			// 切换全屏
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.ib_silence:
			// Muting sets both channels to 0 on the player; unmuting copies the system
			// music-stream level and also calls start, so a paused video resumes.
			mIsSilence = !mIsSilence;
			if (mIsSilence) {
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(0, 0);
				}
				mIbSilence.setBackgroundResource(R.drawable.icon_silence_c);
			} else {
				// 获得当前我的音量
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (mMediaPlayer != null) {
					// The unmuted volume is the media stream's current level divided by its max,
					// which lands in the 0..1 range setVolume takes. For example, 5 of 7 gives
					// about 0.71.
					mMediaPlayer.setVolume((float) currentVolume
							/ (float) maxVolume, (float) currentVolume
							/ (float) maxVolume);
					mMediaPlayer.start();
				}
				mIbSilence.setBackgroundResource(R.drawable.icon_silence_n);
			}
			break;
		case R.id.ib_favorite:
			// An empty login user id means no user is logged in.
			if (TApplication.getLoginUserId().isEmpty()) {
				Toast.makeText(TApplication.getInst(), R.string.need_login,
						Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// Asks the server for the opposite state; mIsFavourite and the button are updated
				// only in onChangeFavourite.
				setFavourite(!mIsFavourite);
			}
			break;
		case R.id.ib_share:
			// The share is reported even when details are not loaded yet and no share view opens.
			DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
					DataReportManager.Action.ActionShareNews, mNewsId);
			if (mNewsDetailInfo != null) {
				showShareView(mNewsDetailInfo);
			}
			break;
		case R.id.ib_inform:
			if (TApplication.getLoginUserId().isEmpty()) {
				Toast.makeText(TApplication.getInst(), R.string.need_login,
						Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				MobclickAgent.onEvent(this, "ev_inform");
				Intent informIntent = new Intent(this,
						NewsAccusationActivity.class);
				informIntent.putExtra("news_id", mNewsId);
				startActivity(informIntent);
			}
			break;
		}
	}

	/**
	 * 发布评论
	 */
	public void sendComment() {
		// 友盟统计事件
		MobclickAgent.onEvent(this, "ev_comment");
		if (TApplication.getLoginUserId().isEmpty()) {
			Toast.makeText(TApplication.getInst(), R.string.need_login,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, NewsCommentActivity.class);
			intent.putExtra("news_id", mNewsId);
			startActivityForResult(intent, 5);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Plays when the video is stopped and a URL exists; otherwise it pauses. The URI is set and
	 * the spinner shown only at position 0, so a resume from pause keeps the loaded source.
	 */
	private void playVideo() {
		if (!mVideoView.isPlaying() && !mNewsDetailInfo.videoUrl.isEmpty()) {
			if (mVideoView.getCurrentPosition() == 0) {
				try {
					mVideoView.setVideoURI(Uri.parse(mNewsDetailInfo.videoUrl));
				} catch (Exception e) {
					e.printStackTrace();
					
				}

				mPbLoading.setVisibility(View.VISIBLE);
			}
			mIvCover.setVisibility(View.GONE);
			mVideoView.start();
			// seekBarRun restarts the 500 ms ticks after start so the bar follows playback.
			seekBarRun();
			showProgress(true);

			// Auto-hides the controls 5 seconds after playback begins.
			mHandler.sendEmptyMessageDelayed(2, 5000);
		} else {
			// Also reached when videoUrl is empty and nothing is playing; the controls are shown
			// in either case.
			mIvCover.setVisibility(View.GONE);
			mVideoView.pause();
			isShow = true;
			showProgress(true);
			// Cancels a pending auto-hide so the controls stay visible while paused.
			mHandler.removeMessages(2);
		}
	}

	/**
	 * The only caller passes true; a confirm plays and logs the play event, and either button
	 * dismisses the dialog.
	 */
	private void showNoWifiDialog(final boolean isPlay) {
		final CommonDialog dialog = new CommonDialog(this, getString(R.string.tip), getString(R.string.detail_no_wifi_play));
		dialog.setOnButtonClickListener(new CommonDialog.onButtonClickListener() {
			@Override
			public void onClick(View v, boolean isOkBtn) {
				if (isOkBtn && isPlay) {
					playVideo();
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", mNewsId);
					MobclickAgent.onEvent(VideoDetailActivity.this, "ev_video_play", map);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void seekBarRun() {
		// Removing queued ticks before sending a new one keeps a single loop running; otherwise
		// each play would add another 500 ms loop.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Input is in seconds. For example, 125 gives h=0, min=2, s=5, shown as "0:02:05".
	 */
	private String dealSecondTime(long m) {
		int h = (int) ((m / 60) / 60);
		int min = (int) ((m / 60) % 60);
		int s = (int) (m % 60);
		return h + ":" + (min > 9 ? min : "0" + min) + ":"
				+ ((s > 9 ? s : "0" + s));
	}

	/**
	 * Input is in milliseconds. For example, 3725000 gives 3725 s, which is h=1, min=2, s=5, shown
	 * as "1:02:05". Minutes and seconds are padded to two digits; hours are not.
	 */
	private String dealTime(long m) {
		int h = (int) ((m / 1000 / 60) / 60);
		int min = (int) ((m / 1000 / 60) % 60);
		int s = (int) ((m / 1000) % 60);
		return h + ":" + (min > 9 ? min : "0" + min) + ":"
				+ ((s > 9 ? s : "0" + s));
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */ 
	@Override
	public void onBackPressed() {
		// 切换全屏
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The orientation is read from the current resources rather than from newConfig; landscape
		// hides everything but the video and makes the window full screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 变成横屏了
			mVTitle.setVisibility(View.GONE);
			mTvDescribe.setVisibility(View.GONE);
			mUnderline.setVisibility(View.GONE);
			mLvContent.setVisibility(View.GONE);
			mVMenu.setVisibility(View.GONE);
			mIbScaling.setBackgroundResource(R.drawable.icon_to_small);
			setVideoViewMatchParent();

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 变成竖屏了
			mVTitle.setVisibility(View.VISIBLE);
			// An empty description stays hidden, as initDetailInfoView leaves it.
			mTvDescribe.setVisibility(mNewsDetailInfo != null && mNewsDetailInfo.description != null
					&& mNewsDetailInfo.description.isEmpty() ? View.GONE : View.VISIBLE);
			mUnderline.setVisibility(View.VISIBLE);
			mLvContent.setVisibility(View.VISIBLE);
			mVMenu.setVisibility(View.VISIBLE);
			mIbScaling.setBackgroundResource(R.drawable.icon_to_big);
			setVideoViewHeight();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 竖屏时播放区域恢复固定高度
	 */
	private void setVideoViewHeight() {
		// Clears the full-screen flag and restores the fixed 230 dp height, converted with
		// Utils.dip2px.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.dip2px(VideoDetailActivity.this, 230f));
		mVVideo.setLayoutParams(mLayoutParams);
	}

	/**
	 * 横屏时播放区域全屏
	 */
	private void setVideoViewMatchParent() {
		// Sets the full-screen window flag and lets the video area fill its parent.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout.LayoutParams mLayoutParamsFill = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mVVideo.setLayoutParams(mLayoutParamsFill);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 matches sendComment. Any returned comment goes to the top of the new list
		// whatever the result code, and the list is created first if comments never loaded.
		super.onActivityResult(requestCode, resultCode, data);
		// 发布评论
		if (requestCode == 5) {
			if (mNewCommentInfos == null) {
				mNewCommentInfos = new ArrayList<CommentInfo>();
			}

			if (data != null) {
				CommentInfo info = (CommentInfo) data
						.getSerializableExtra("comment_info");
				if (info != null) {
					mNewCommentInfos.add(0, info);
					mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos,
							mTotalCommentCount);
				}
			}
		}
	}

	/**
	 * 获取新闻
	 */
	public void getNewsDetailInfo() {
		// The reply arrives in onGetNewsDetailInfo.
		GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(this);
		request.reqNewsId = mNewsId;
		sendRequest(request);
	}

	/**
	 * 获取推荐新闻
	 */
	public void getRecommendNews() {
		// The reply arrives in onGetRecommendNews.
		GetRecommendNewsListRequest request = new GetRecommendNewsListRequest(
				this);
		request.reqNewsId = mNewsId;
		sendRequest(request);
	}

	/**
	 * 获取评论列表
	 */
	public void getHotCommentList() {
		// The reply arrives in onGetHotComment, which replaces both comment lists.
		GetBaseCommentListRequest request = new GetBaseCommentListRequest(this);
		request.reqNewsId = mNewsId;
		sendRequest(request);
	}

	/**
	 * 加载更多评论
	 */
	public void getMoreComment(String commentId) {
		// Pages from the given comment id; the reply arrives in onGetAllComment, and a failure
		// ends the refresh in onRequestError.
		GetAllCommentListRequest request = new GetAllCommentListRequest(this);
		request.reqCommentId = commentId;
		request.reqNewsId = mNewsId;
		request.reqMaxCount = -15;
		sendRequest(request);
	}

	/**
	 * 收藏文章
	 */
	public void setFavourite(boolean isFavourite) {
		// 友盟统计事件
		Map<String, String> map = new HashMap<String, String>();
		// Logs the analytics event keyed by the user id with the news id as its value.
		map.put(TApplication.getLoginUserId(), mNewsId);
		MobclickAgent.onEvent(this, "ev_favourite", map);

		ChangeFavouriteRequest request = new ChangeFavouriteRequest(this);
		request.reqNewsId = mNewsId;
		request.reqUserId = TApplication.getLoginUserId();
		// 1 asks to add and 0 to remove; onChangeFavourite reads reqOpt back to tell which one
		// succeeded.
		request.reqOpt = isFavourite ? 1 : 0;
		sendRequest(request);

		// 数据上报
		DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
				DataReportManager.Action.ActionFav, isFavourite ? "add" : "delete");
	}

	/**
	 * 判断是否收藏
	 */
	public void isFavourite() {
		// Sent with whatever user id is stored, including an empty one.
		IsMyFavouriteRequest request = new IsMyFavouriteRequest(this);
		request.reqNewsId = mNewsId;
		request.reqUserId = TApplication.getLoginUserId();
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Ends the pull-to-refresh spinner for any failed request, not only comment paging.
		mLvContent.onRefreshComplete();
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ralvomex.thinktank.request.news.GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener#onGetNewsDetailInfo(com.ralvomex
	 *      .thinktank.request.news.GetNewsDetailInfoRequest)
	 */
	@Override
	public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request) {
		// Repeats the cache-hit steps from initData and writes the details to NewsDetailTable, so
		// the next open of this id skips the network.
		mNewsDetailInfo = request.repDetailInfo;
		initDetailInfoView();

		NewsDetailTable table = new NewsDetailTable();
		table.insert(mNewsDetailInfo);
		mIbPlay.setVisibility(View.VISIBLE);
		new ImageDownloadHelper(this, mIvCover, mNewsDetailInfo.videoCover,
				R.drawable.default_img).run();
		getRecommendNews();
		getHotCommentList();

	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		// mAdapter must already exist from initView.
		mLvContent.setAdapter(mAdapter);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ralvomex.thinktank.request.news.GetRecommendNewsListRequest.OnGetRecommendNewsListener#onGetRecommendNews(com.ralvomex
	 *      .thinktank.request.news.GetRecommendNewsListRequest)
	 */
	@Override
	public void onGetRecommendNews(GetRecommendNewsListRequest request) {
		mRecommendNewsInfos = request.repRecommendNewsList;
		mRelatedNewsInfos = request.repRelateNewsList;
		mAdapter.setNewsData(mRecommendNewsInfos, mRelatedNewsInfos);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ralvomex.thinktank.request.news.GetBaseCommentListRequest.OnGetHotCommentListener#onGetHotComment(com.ralvomex
	 *      .thinktank.request.news.GetBaseCommentListRequest)
	 */
	@Override
	public void onGetHotComment(GetBaseCommentListRequest request) {
		// Replaces both comment lists and the total, and writes the total to NewsSimpleTable as
		// the stored comment count for this news.
		mHotCommentInfos = request.repHotCommentList;
		mNewCommentInfos = request.repNewCommentList;
		mTotalCommentCount = request.repTotal;
		NewsSimpleTable table = new NewsSimpleTable();
		table.updateNewsCommentNum(mNewsId, request.repTotal);
		mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos,
				mTotalCommentCount);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ralvomex.thinktank.request.news.GetAllCommentListRequest.OnGetAllCommentListener#onGetAllComment(com.ralvomex
	 *      .thinktank.request.news.GetAllCommentListRequest)
	 */
	@Override
	public void onGetAllComment(GetAllCommentListRequest request) {
		// Reached only through paging, which the refresh listener starts only when
		// mNewCommentInfos is non-empty, so the list exists. When a page arrives, the list is
		// re-bound and the view moves to the first visible row plus one, for example 10 to 11.
		mTotalCommentCount = request.repTotal;
		NewsSimpleTable table = new NewsSimpleTable();
		table.updateNewsCommentNum(mNewsId, request.repTotal);
		mLvContent.onRefreshComplete();
		mNewCommentInfos.addAll(request.repNewCommentList);
		int index = mLvContent.getRefreshableView().getFirstVisiblePosition();
		if (request.repNewCommentList.size() > 0) {
			mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos,
					mTotalCommentCount);
			mLvContent.getRefreshableView().setSelection(index + 1);
		} else {
			Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ralvomex.thinktank.request.users.ChangeFavouriteRequest.OnChangeFavouriteListener#onChangeFavourite(com.ralvomex
	 *      .thinktank.request.users.ChangeFavouriteRequest)
	 */
	@Override
	public void onChangeFavourite(ChangeFavouriteRequest request) {
		// Only repResult 0 counts as success; any other result leaves the flag and button
		// unchanged and shows no toast.
		if (request.repResult == 0 && request.reqOpt == 0) {
			mIsFavourite = false;
			mIbFavorite.setSelected(false);
			Toast.makeText(this, R.string.cancel_favorite, Toast.LENGTH_SHORT)
					.show();
		} else if (request.repResult == 0 && request.reqOpt == 1) {
			mIsFavourite = true;
			mIbFavorite.setSelected(true);
			Toast.makeText(this, R.string.favorite_success, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.ralvomex.thinktank.request.users.IsMyFavouriteRequest.OnIsMyFavouriteListener#onIsMyFavourite(com.ralvomex
	 *      .thinktank.request.users.IsMyFavouriteRequest)
	 */
	@Override
	public void onIsMyFavourite(IsMyFavouriteRequest request) {
		// Any value other than IS_FAVOURITE, including a failure code, shows the item as not
		// favourited.
		if (request.repResult == IsMyFavouriteRequest.IS_FAVOURITE) {
			// 已收藏
			mIsFavourite = true;
			mIbFavorite.setSelected(true);
		} else {
			// 未收藏
			mIsFavourite = false;
			mIbFavorite.setSelected(false);
		}
	}
}
