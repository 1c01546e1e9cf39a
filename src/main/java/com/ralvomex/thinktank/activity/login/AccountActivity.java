/*
 * Shows the logged-in account screen and lets the user replace their avatar by camera or album.
 * Each onResume refreshes the name fields from TApplication and loads the avatar from the cached
 * "login_user_cover" preference. When no URL is cached, it sends a GetUserInfoRequest, and
 * onGetInfo writes the reply into the preferences. A new photo goes through the camera or album,
 * then a crop step, and onActivityResult uploads the cropped file as Base64 through
 * ChangeUserHeaderRequest. The capture and crop File fields carry their paths across those outside
 * activities and are kept in the saved instance state.
 */
package com.ralvomex.thinktank.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.config.TConfig;
import com.ralvomex.thinktank.datareport.DataReportManager;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestErrorHelper;
import com.ralvomex.thinktank.request.users.ChangeUserHeaderRequest;
import com.ralvomex.thinktank.request.users.GetUserInfoRequest;
import com.ralvomex.thinktank.utils.ImageDownloadHelper;
import com.ralvomex.thinktank.utils.Utils;
import com.ralvomex.thinktank.view.RoundImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

/**
 * Acts as its own click listener and as the callback for both request types, since each request is
 * built with this.
 */
@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity implements
		View.OnClickListener, ChangeUserHeaderRequest.OnChangeHeaderListener, GetUserInfoRequest.OnGetInfoListener {
	/** 标题 */
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	/** 后退 */
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	/** 头像*/
	@ViewInject(R.id.riv_cover)
	private RoundImageView mRivCover;
	
	/** 选择图片*/
	@ViewInject(R.id.rl_select_picture)
	private View mRlSelectPicView;
	
	/** 选项*/
	@ViewInject(R.id.ll_item)
	private View mLlSelectItemView;
	
	/** 选择拍照按钮*/
	@ViewInject(R.id.tv_photograph)
	private TextView mTvPhotoGraph;
	
	/** 选择相册按钮*/
	@ViewInject(R.id.tv_photo_album)
	private TextView mTvPhotoAlbum;
	
	/** 取消按钮*/
	@ViewInject(R.id.tv_cancel)
	private TextView mTvCancel;
	
	/**昵称*/
	@ViewInject(R.id.tv_user_name)
	private TextView mTvUserName;
	
	/**用户名*/
	@ViewInject(R.id.tv_user_id)
	private TextView mTvUserId;
	
	/**切换账号*/
	@ViewInject(R.id.tv_switch_account)
	private TextView mTvSwitchAccount;
	
	/**修改密码*/
	@ViewInject(R.id.tv_modify_psw)
	private TextView mTvModifyPsw;
	
	/**会员*/
	@ViewInject(R.id.tv_member)
	private TextView mTvMember;
	
	/**退出*/
	@ViewInject(R.id.tv_logout)
	private TextView mTvLogout;
	/*裁剪后文件，拍照文件*/
	private File mCropImageFile = null;
	/**
	 * Target the camera writes the raw photo to; onActivityResult later uses it as the crop input,
	 * so it must still be set when the camera result arrives.
	 */
	private File mCaptureFile = null;

	/**
	 * Copied from mCropImageFile just before upload; sendModifyUserCoverRequest reads its bytes.
	 */
	private File mImageFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTvTitle.setText(R.string.account_manage);

		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		
		mTvLeft.setOnClickListener(this);

		// The system may recreate this screen while the camera or crop app is open.
		if (savedInstanceState != null) {
			mCaptureFile = (File) savedInstanceState.getSerializable("capture_file");
			mCropImageFile = (File) savedInstanceState.getSerializable("crop_image_file");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in onCreate, or a recreated screen loses the pending
		// file paths.
		outState.putSerializable("capture_file", mCaptureFile);
		outState.putSerializable("crop_image_file", mCropImageFile);
	}

	@Override
	protected void onResume() {
		// Called on every resume, so a nickname changed in ModifyNameActivity shows when the user
		// comes back.
		initView();
		super.onResume();
	}

	public void initView() {
		//判断是否登录
		if(TApplication.getLoginUserId().isEmpty()){
			// Without a logged-in user id the screen closes instead of filling its fields.
			finish();
		}else{
			mTvUserId.setText(TApplication.getLoginUserName());
			
			//昵称
			mTvUserName.setText(TApplication.getLoginNickName());
			// A nickname of "0" is treated like an empty one, so both show the anonymity string.
			if(TApplication.getLoginNickName().isEmpty() || TApplication.getLoginNickName().equals("0")){
				mTvUserName.setText(R.string.anonymity);
			}
			
			mRivCover.setOnClickListener(this);
			mTvUserName.setOnClickListener(this);
			mTvSwitchAccount.setOnClickListener(this);
			mTvMember.setOnClickListener(this);
			mTvModifyPsw.setOnClickListener(this);
			mTvLogout.setOnClickListener(this);
			
			//选择图片
			mRlSelectPicView.setOnClickListener(this);
			mTvPhotoGraph.setOnClickListener(this);
			mTvPhotoAlbum.setOnClickListener(this);
			mTvCancel.setOnClickListener(this);
			mTvUserName.setOnClickListener(this);
			//头像：有缓存地址则直接加载，否则请求用户信息
			String cover = Utils.getStringPreference("login_user_cover", "");
			if (!cover.isEmpty()) {
				new ImageDownloadHelper(this, mRivCover, cover, R.drawable.header).run();
			}else{
				// No cached URL, so the server is asked; onGetInfo caches the URL, and later
				// resumes load the image directly.
				getUserCover();
			}

		}
	}
	
	public void getUserCover(){
		String userid = TApplication.getLoginUserId();
		// Sends nothing when no user is logged in.
		if(!userid.isEmpty()){
			GetUserInfoRequest request = new GetUserInfoRequest(this);
			request.reqUserId = userid;
			sendRequest(request);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
			
		case R.id.riv_cover:
			showSelectPictureView();
			DataReportManager.saveDataReport(DataReportManager.Page.PageAccount, DataReportManager.Action.ActionModifyHeadImg, TApplication.getLoginUserId());
			break;
			
		case R.id.tv_user_name:
			Intent intent = new Intent(this,ModifyNameActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_switch_account:
			DataReportManager.saveDataReport(DataReportManager.Page.PageAccount, DataReportManager.Action.ActionChangeUser, TApplication.getLoginUserId());
			// Login data is cleared before LoginActivity opens, and this screen finishes so back
			// does not return to a stale account.
			Utils.clearLoginData();
			Intent intent1 = new Intent(this,LoginActivity.class);
			startActivity(intent1);
			finish();
			break;
		
		case R.id.tv_member:
			DataReportManager.saveDataReport(DataReportManager.Page.PageMember, DataReportManager.Action.ActionMember, TApplication.getLoginUserId());
			Intent intent5 = new Intent(this,MemberActivity.class);
			startActivity(intent5);
			break;
		
		case R.id.tv_modify_psw:
			Intent intent2 = new Intent(this, ResetPasswordActivity.class);
			intent2.putExtra("is_modify_psw", true);
			startActivity(intent2);
			break;
		
		case R.id.tv_logout:
			showLogoutDialog();
			DataReportManager.saveDataReport(DataReportManager.Page.PageAccount, DataReportManager.Action.ActionLogout, TApplication.getLoginUserId());
			
			//清空用户数据
			Utils.clearLoginData();
			// Login data is already cleared, so the screen closes rather than showing an account
			// that no longer exists.
			finish();
			break;
			
		// A tap on the backdrop falls through to the cancel case, so both close the picker.
		case R.id.rl_select_picture:
			//取消选择图片
		case R.id.tv_cancel:
			hideSelectPictureView();
			break;
		
		case R.id.tv_photograph:
			// 拍照
			if (makePictureDir()) {
				// The random .png under FILE_PICTURE is kept in mCaptureFile so the crop step can
				// find the photo after the camera returns.
				mCaptureFile = Utils.randomFile(
						TConfig.FILE_PICTURE, ".png");
				Utils.getImageFromCamera(this, mCaptureFile);
			}
			// The picker closes whether or not storage could be prepared.
			hideSelectPictureView();
			break;
		case R.id.tv_photo_album:
			if (makePictureDir()) {
				// The album result goes straight to cropping, so only the crop target is needed
				// here.
				mCropImageFile = Utils.randomFile(
						TConfig.FILE_PICTURE, ".png");
				Utils.getCropImageFromAlbum(this, mCropImageFile);
			}
			hideSelectPictureView();
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
	}
	
	@Override
	public void onRequestError(RequestBase request) {		
		RequestErrorHelper.requestErrorhandler(request, false);
	
	}

	@Override
	public void onGetInfo(GetUserInfoRequest request) {
		Utils.setStringPreferences("login_user_cover", request.repUserInfo.image); 
		Utils.setStringPreferences("login_username", request.repUserInfo.phone); 
		Utils.setStringPreferences("login_nickname", request.repUserInfo.nickname); 
		Utils.setIntPreferences("login_member", request.repUserInfo.member); 
		Utils.setLongPreferences("login_endtime", request.repUserInfo.endtime); 
		// The newly returned image URL is loaded into the avatar view right after the profile
		// fields are cached.
		new ImageDownloadHelper(this, mRivCover, request.repUserInfo.image, 0).run();
	}
	
	/** 显示选择图片的View */
	private void showSelectPictureView() {
		/** 延时50毫秒后显示,并做一个由底向上滑出的动画 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mRlSelectPicView.setVisibility(View.VISIBLE);
				mLlSelectItemView.setVisibility(View.VISIBLE);
				// The sheet starts one own height below its place and slides up to 0 over 400 ms,
				// giving the bottom-up slide.
				Animation animation = new TranslateAnimation(0.0f, 0.0f,
						mLlSelectItemView.getHeight(), 0.0f);
				animation.setDuration(400);
				mLlSelectItemView.startAnimation(animation);
			}
		};
		// The handler shows the picker 50 ms after the tap.
		handler.sendEmptyMessageDelayed(0, 50);
	}
	
	/** 隐藏选择图片的View带有动画效果 */
	private void hideSelectPictureView() {
		/** 向下滑出的一个动画 */
		Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				mLlSelectItemView.getHeight());
		/** 持续300毫秒 */
		animation.setDuration(300);
		// This slides the sheet down by its own height over 300 ms; the listener below then hides
		// the whole backdrop.
		mLlSelectItemView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				/** 动画完事隐藏整个View */
				mRlSelectPicView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Returns false and shows a toast when Utils.ExistSDCard reports no card. Otherwise it creates
	 * FILE_ROOT before FILE_PICTURE, because mkdir makes only one level. The mkdir results are not
	 * checked, so true means only that a card was reported.
	 */
	private boolean makePictureDir() {
		boolean result = true;
		if (!Utils.ExistSDCard()) {
			Toast.makeText(this, R.string.message_sd_unmount, Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			if (!TConfig.FILE_ROOT.exists()) {
				TConfig.FILE_ROOT.mkdir();
			}
			if (!TConfig.FILE_PICTURE.exists()) {
				TConfig.FILE_PICTURE.mkdir();
			}
		}
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed steps end the flow here, and no upload is sent.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case TConfig.REQUEST_CODE_CAPTURE_CAMERA: // 从相机获取照片成功 裁剪图片
			// Camera succeeded; a fresh crop target is made and the crop reads from mCaptureFile.
			mCropImageFile = Utils.randomFile(TConfig.FILE_PICTURE, ".png");
			Utils.getCropImageFromCamera(this, mCaptureFile, mCropImageFile);
			break;

		// Both crop request codes fall through to the same upload of mCropImageFile.
		case TConfig.REQUEST_CODE_CROP_IMAGE_CAMERA:
			
		case TConfig.REQUEST_CODE_CROP_IMAGE_ALBUM: // 获取裁剪后的图片成功,上传头像
			mImageFile = mCropImageFile;
			sendModifyUserCoverRequest();
		default:
			break;
		}
	}

	private void sendModifyUserCoverRequest(){
		ChangeUserHeaderRequest request = new ChangeUserHeaderRequest(this);

		// The whole file is read into memory and Base64-encoded with DEFAULT flags, which insert
		// line breaks into the output.
		request.reqImage = Base64.encodeToString(Utils.fileToByte(mImageFile),
				Base64.DEFAULT);

		request.reqUserId = TApplication.getLoginUserId();
		sendRequest(request);
	
	}
	@Override
	public void onChangeHeader(ChangeUserHeaderRequest request) {
		Toast.makeText(AccountActivity.this, R.string.modify_success,
				Toast.LENGTH_SHORT).show();
		
		// Caching the returned URL lets the next initView load the avatar without a
		// GetUserInfoRequest.
		Utils.setStringPreferences("login_user_cover", request.repImageUrl);
		new ImageDownloadHelper(this, mRivCover, request.repImageUrl, 0).run();
	}
}
