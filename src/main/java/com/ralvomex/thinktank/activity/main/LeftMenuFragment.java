/*
 * Drives the side drawer's account header and menu entries. onResume fills the header from the
 * cached login profile when the cover and nickname are both present, and always sends a
 * GetUserInfoRequest; onGetInfo then stores the reply in preferences and redraws the header.
 * onClick opens one activity per entry, and favourites, comments and guesses require a login
 * first. The back entry and onActivityResult close the drawer through MainActivity.mSideDrawer, so
 * this fragment only works when hosted by MainActivity.
 */
package com.ralvomex.thinktank.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseFragment;
import com.ralvomex.thinktank.activity.login.AccountActivity;
import com.ralvomex.thinktank.activity.login.LoginActivity;
import com.ralvomex.thinktank.activity.mine.BrowsingHistoryActivity;
import com.ralvomex.thinktank.activity.mine.MyCommentActivity;
import com.ralvomex.thinktank.activity.mine.MyFavoriteActivity;
import com.ralvomex.thinktank.activity.mine.MyGuessActivity;
import com.ralvomex.thinktank.activity.mine.MyMessageActivity;
import com.ralvomex.thinktank.activity.mine.OutLineDownloadActivity;
import com.ralvomex.thinktank.activity.setting.FeedbackActivity;
import com.ralvomex.thinktank.activity.setting.SettingActivity;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.users.GetUserInfoRequest;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.RoundImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class LeftMenuFragment extends BaseFragment implements View.OnClickListener,
		GetUserInfoRequest.OnGetInfoListener {

	/**
	 * Injected from the layout by xUtils; configureView and onResume dereference every one of
	 * these, so each id must exist in fragment_left_menu.
	 */
	@ViewInject(R.id.riv_lm_cover)
	private RoundImageView mRivCover;
	@ViewInject(R.id.tv_lm_back)
	private TextView mTvBack;
	@ViewInject(R.id.rl_lm_logo)
	private View mLogo;
	@ViewInject(R.id.tv_lm_login)
	private TextView mTvLogin;
	@ViewInject(R.id.rl_offline)
	private View mOffline;
	@ViewInject(R.id.rl_favourite)
	private View mFavourite;
	@ViewInject(R.id.rl_feedback)
	private View mFeedback;
	@ViewInject(R.id.rl_setting)
	private View mSetting;
	@ViewInject(R.id.tv_lm_history)
	private TextView mTvHistory;
	@ViewInject(R.id.tv_lm_guess)
	private TextView mTvGuess;
	@ViewInject(R.id.tv_lm_message)
	private TextView mTvMessage;
	@ViewInject(R.id.tv_lm_comment)
	private TextView mTvComment;
	@ViewInject(R.id.tv_phone)
	private TextView mTvPhone;

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_left_menu;
	}

	@Override
	protected void configureView(View rootView) {
		super.configureView(rootView);
		// Every entry funnels into onClick, which dispatches on the view id; a view registered
		// here but missing from that switch falls into its default branch and does nothing.
		mTvBack.setOnClickListener(this);
		mLogo.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mFavourite.setOnClickListener(this);
		mOffline.setOnClickListener(this);
		mTvMessage.setOnClickListener(this);
		mTvComment.setOnClickListener(this);
		mTvHistory.setOnClickListener(this);
		mTvGuess.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// An empty id means nobody is logged in; the getter must return non-null, because isEmpty
		// is called on it directly.
		String userId = TApplication.getLoginUserId();
		if (userId.isEmpty()) {
			mTvLogin.setText(R.string.l_m_login_now);
			mRivCover.setImageResource(R.drawable.header);
			mTvPhone.setVisibility(View.GONE);
		} else {
			String coverUrl = TApplication.getLoginUserCover();
			String nickname = TApplication.getLoginNickName();

			mTvPhone.setVisibility(View.VISIBLE);
			// If either cached value is empty, the header is left to onGetInfo, which fills it
			// once the profile request answers.
			if (coverUrl.isEmpty() || nickname.isEmpty()) {
				getUserCover();
			} else {
				ImageDownloadHelper downloadHelper = new ImageDownloadHelper(getActivity(), mRivCover, coverUrl, R.drawable.header);
				downloadHelper.run();
				mTvPhone.setText(TApplication.getLoginUserName());
				mTvLogin.setText(nickname);
				// A nickname of "0" counts as no nickname, so the username is shown instead; a
				// nickname such as "Lee" is kept.
				if (nickname.equals("0")) {
					mTvLogin.setText(TApplication.getLoginUserName());
				}
			}

			// A fresh profile request goes out on every resume while logged in, so onGetInfo
			// overwrites the cached values each time the drawer's host resumes.
			userId = TApplication.getLoginUserId();
			GetUserInfoRequest req = new GetUserInfoRequest(this);
			req.reqUserId = userId;
			sendRequest(req);
		}

		super.onResume();
	}

	/**
	 * Does nothing while logged out; the result arrives asynchronously in onGetInfo.
	 */
	public void getUserCover() {
		String userId = TApplication.getLoginUserId();
		if (!userId.isEmpty()) {
			GetUserInfoRequest req = new GetUserInfoRequest(this);
			req.reqUserId = userId;
			sendRequest(req);
		}
	}

	/**
	 * Failures are ignored, so the header keeps whatever onResume put there.
	 */
	@Override
	public void onRequestError(RequestBase request) {

	}

	@Override
	public void onGetInfo(GetUserInfoRequest request) {
		// The reply is persisted first because the header lines below read through TApplication
		// getters rather than from request.repUserInfo.
		Utils.setStringPreferences("login_user_cover", request.repUserInfo.image);
		Utils.setStringPreferences("login_username", request.repUserInfo.phone);
		Utils.setStringPreferences("login_nickname", request.repUserInfo.nickname);
		Utils.setIntPreferences("login_member", request.repUserInfo.member);
		Utils.setLongPreferences("login_endtime", request.repUserInfo.endtime);
		// 下载头像
		ImageDownloadHelper downloadHelper = new ImageDownloadHelper(getActivity(), mRivCover, request.repUserInfo.image, 0);
		downloadHelper.run();

		mTvPhone.setVisibility(View.VISIBLE);
		mTvPhone.setText(TApplication.getLoginUserName());
		mTvLogin.setText(TApplication.getLoginNickName());
		// An empty nickname or "0" shows the anonymity string instead of a blank or literal zero.
		if (TApplication.getLoginNickName().isEmpty() || TApplication.getLoginNickName().equals("0")) {
			mTvLogin.setText(R.string.anonymity);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_lm_back:
			((MainActivity) getActivity()).mSideDrawer.showContent();
			DataReportManager.saveDataReport(DataReportManager.Page.PageMain, DataReportManager.Action.ActionToMain, "");
			break;
		case R.id.rl_lm_logo:
		// The logo and the login text share one action: LoginActivity when logged out,
		// AccountActivity otherwise.
		case R.id.tv_lm_login:
			MobclickAgent.onEvent(getActivity(), "ev_menu_login");
			if (TApplication.getLoginUserId().isEmpty()) {
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), AccountActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.rl_offline:
			MobclickAgent.onEvent(getActivity(), "ev_menu_offline");
			intent = new Intent(getActivity(), OutLineDownloadActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_favourite:
			MobclickAgent.onEvent(getActivity(), "ev_menu_favourite");
			// Entries tied to the user's data show a need-login toast and open LoginActivity
			// instead of their own screen.
			if (TApplication.getLoginUserId().isEmpty()) {
				Toast.makeText(TApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), MyFavoriteActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_feedback:
			MobclickAgent.onEvent(getActivity(), "ev_menu_feedback");
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setting:
			MobclickAgent.onEvent(getActivity(), "ev_menu_setting");
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_lm_message:
			MobclickAgent.onEvent(getActivity(), "ev_menu_message");
			// Messages, offline, feedback, settings and history open with no login check.
			intent = new Intent(getActivity(), MyMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_lm_comment:
			MobclickAgent.onEvent(getActivity(), "ev_menu_comment");
			if (TApplication.getLoginUserId().isEmpty()) {
				Toast.makeText(TApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), MyCommentActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_lm_history:
			MobclickAgent.onEvent(getActivity(), "ev_menu_history");
			intent = new Intent(getActivity(), BrowsingHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_lm_guess:
			MobclickAgent.onEvent(getActivity(), "ev_menu_guess");
			if (TApplication.getLoginUserId().isEmpty()) {
				Toast.makeText(TApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), MyGuessActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is acted on: the drawer closes without animation and a
		// return-to-main report is saved.
		if (resultCode == 100) {
			((MainActivity) getActivity()).mSideDrawer.showContent(false);
			DataReportManager.saveDataReport(DataReportManager.Page.PageMain, DataReportManager.Action.ActionToMain, "");
		}
	}

}
