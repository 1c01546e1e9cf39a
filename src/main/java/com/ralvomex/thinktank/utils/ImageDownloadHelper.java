/*
 * Loads one remote image into an ImageView. run() shows the cached bitmap at once when there is
 * one; otherwise it shows a placeholder and sends an ImageDownloadRequest, whose callbacks later
 * set the bitmap. The view is held weakly and can be detached with clearImageView, so a late
 * download has nowhere to draw.
 */
package com.ralvomex.thinktank.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.base.RequestManager;
import com.ralvomex.thinktank.request.news.ImageDownloadRequest;

import java.lang.ref.WeakReference;

public class ImageDownloadHelper implements ImageDownloadRequest.OnImageDownloadListener {
	private static String TAG = "ImageDownloadHelper";
	
	private Context mContext;
	private String mImageUrl;
	/**
	 * A weak reference lets the view be collected while a download is still pending.
	 */
	private WeakReference<ImageView> mImageViewRef;	
	private ImageDownloadRequest mRequest;
	private int mDefaultImageId;
	private OnSuccessfulListener mListener;
	

	public interface OnSuccessfulListener {
		public void onSuccessful();
	}

	public ImageDownloadHelper(Context context, ImageView target, String imageUrl, int defaultImageId) {
		mContext = context;
		mImageViewRef = new WeakReference<ImageView>(target);
		mImageUrl = imageUrl;
		if (mImageUrl != null && !mImageUrl.startsWith("http"))
			mImageUrl = "http://news.example" + mImageUrl;
		mDefaultImageId = defaultImageId;
	}
	
	public void setSuccessfulListener(OnSuccessfulListener listener) {
		mListener = listener;
	}
	
	/**
	 * Locks the same monitor as onImageDownloaded, so a finishing download sees either the view or
	 * null, never a half-cleared state.
	 */
	public void clearImageView() {
		synchronized(this) {
			mImageViewRef = null;
			mImageUrl = null;
			if (mRequest != null)
				mRequest.cancel();
		}
	}

	public void run() {
		TLog.d(TAG, mImageUrl);
		if (TextUtils.isEmpty(mImageUrl))
			return;

		// This check is stricter than the constructor's, which accepts any URL starting with
		// "http".
		if (!mImageUrl.startsWith("http://") && !mImageUrl.startsWith("https://"))
			mImageUrl = "http://news.example/ThinkTank" + mImageUrl;

		mRequest = new ImageDownloadRequest(this);
		mRequest.imageUrl = mImageUrl;
		if (mRequest.tryLoadFromCache() && mRequest.imageBitmap != null && mImageViewRef != null) {
			ImageView imageView = mImageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(mRequest.imageBitmap);
				if (mListener != null)
					mListener.onSuccessful();
			}
		} else {
			if (mImageViewRef != null && mDefaultImageId != 0) {
				ImageView imageView = mImageViewRef.get();
				if (imageView != null)
					imageView.setImageResource(mDefaultImageId);
			}
			
			if (mContext != null) {
				RequestManager.getInstance().sendRequest(mRequest);
				// Clearing mContext means the request is sent at most once, even if run() is
				// called again.
				mContext = null;
			}
		}
	}

	@Override
	public void onRequestError(RequestBase request) {
		// Clearing the URL makes a later run() return at once. On error the listener still gets
		// onSuccessful.
		mImageUrl = null;
		if (mListener != null)
			mListener.onSuccessful();
	}

	@Override
	public void onImageDownloaded(ImageDownloadRequest request) {
		synchronized(this) {
			if (request.imageBitmap != null && mImageViewRef != null) {
				ImageView imageView = mImageViewRef.get();
				if (imageView != null) {
					imageView.setImageBitmap(mRequest.imageBitmap);
					if (mListener != null)
						mListener.onSuccessful();
				}
			}
		}
	}
}
