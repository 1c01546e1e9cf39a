/*
 * Downloads one image over HTTP, outside the JSON request path. doRequest opens a connection for
 * imageUrl and writes the stream into the disk cache through CacheManager, then reads the Bitmap
 * back from it. If the cache write fails, it decodes straight from the stream instead.
 * tryLoadFromCache lets a caller check the disk cache first. handleResponse passes the request to
 * an OnImageDownloadListener, which reads imageBitmap.
 */
package com.ralvomex.thinktank.request.news;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvomex.thinktank.request.base.HttpClientHelper;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.utils.CacheManager;
import com.ralvomex.thinktank.utils.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadRequest extends RequestBase {

	public ImageDownloadRequest(OnImageDownloadListener listener) {
		super(listener);
	}

	/**
	 * Used both as the download address and as the key for writing and reading the cache.
	 */
	public String imageUrl;
	
	public interface OnImageDownloadListener extends OnRequestListener {
		void onImageDownloaded(ImageDownloadRequest request);
	}

	/**
	 * Set by doRequest or by a cache lookup; a cache miss sets it to null.
	 */
	public Bitmap imageBitmap;

	/**
	 * 尝试从磁盘缓存中加载图片.
	 * @return 缓存中是否有图片
	 */
	public boolean tryLoadFromCache() {
		return tryGetDataFromCache(CacheManager.instance());
	}

	@Override
	protected void handleResponse() {
		OnImageDownloadListener listener = (OnImageDownloadListener)getRequestListener();
		if (listener != null) {
			listener.onImageDownloaded(this);
		}
	}

	@Override
	public boolean doRequest() {
		try {
			// HttpClientHelper.toServer turns imageUrl into the URL that is actually fetched,
			// while the cache still keys on the raw imageUrl.
			URL url = HttpClientHelper.toServer(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			CacheManager cache = CacheManager.instance();
			if (cache.writeImageCache(imageUrl, is))
				imageBitmap = cache.getCacheImage(imageUrl);
			// 如果写入磁盘缓存失败, 就在内存中解码图片; 如果内存不够用, 就返回失败
			else
				try {
					imageBitmap = BitmapFactory.decodeStream(is);
				} catch (OutOfMemoryError ee) {
					// This path returns false without setting errorCode or errorString.
					TLog.e("outofmemoryerror", "" + imageUrl);
					return false;
				}
			return true;
		} catch (MalformedURLException e) {
			errorCode = -3;
			errorString = e.getLocalizedMessage();
			e.printStackTrace();
		} catch (IOException e) {
			errorCode = -3;
			errorString = e.getLocalizedMessage();
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected boolean tryGetDataFromCache(CacheManager cache) {
		// A null bitmap means the image is not in the cache, which is reported as false.
		imageBitmap = cache.getCacheImage(imageUrl);
		return imageBitmap != null;
	}

}
