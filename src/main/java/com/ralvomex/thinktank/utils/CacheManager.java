/*
 * Keeps two caches for the app: parsed request results in memory, keyed by request URL, and
 * downloaded images both as files under an imagecache/ folder and as soft-referenced bitmaps in
 * memory. createCacheManager must run first, since instance() returns the single shared object and
 * every disk path comes from its context. Image files are named by MD5.getMD5Str of the URL, so
 * writeImageCache, getCacheImage, getImage and clearImageCacheFile find the same file for a URL.
 * Each image read refreshes the file's modification time on a background task.
 */
package com.ralvomex.thinktank.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.ralvomex.thinktank.request.base.RequestBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheManager {
	// Private Constants
	final private static long CACHE_TIME = 10 * 60 * 1000;
	
	private Context mContext;
	private Map<String, RequestCache> mRequestCache = new HashMap<String, RequestCache>();
	/**
	 * Keyed by the MD5.getMD5Str name also used for the image file. Soft references let the
	 * runtime reclaim bitmaps, so reads must check for a cleared or recycled one. Its monitor also
	 * guards mImageDownloadingList.
	 */
	private HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Keys of image files writeImageCache is writing now, so two writes of the same URL never
	 * share one file.
	 */
	private List<String> mImageDownloadingList = new ArrayList<String>();
	
	/**
	 * Stays null until createCacheManager runs, and until then instance() returns null.
	 */
	private static CacheManager gCacheManager;
	
	/**
	 * Longest-side limit for decoded images, shrunk in createCacheManager for small screens and
	 * low memory classes.
	 */
	public static int MAX_IMAGE_SIZE = 480;
	
	public static synchronized void createCacheManager(Context context) {
		if (gCacheManager == null)
			gCacheManager = new CacheManager();
		
		// Later calls keep the same instance and only replace its context.
		gCacheManager.mContext = context;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int maxMemory = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		
		int screenWidth= wm.getDefaultDisplay().getWidth();
		// Integer math multiplies before dividing: a 540-pixel screen gives 480*540/720 = 360,
		// then a 64 MB memory class gives 360*64/96 = 240.
		if (screenWidth < 720)
			MAX_IMAGE_SIZE = MAX_IMAGE_SIZE * screenWidth / 720;
		
		if (maxMemory < 96)
			MAX_IMAGE_SIZE = MAX_IMAGE_SIZE * maxMemory / 96;
	}
	
	public static CacheManager instance() {
		return gCacheManager;
	}
	
	public static interface AbstractCacheConfig {
		public String getCacheUrl();
	}
	
	public static class RequestCache {
		RequestBase.CacheLevel mCacheLevel;
		Map<String, Object> mData;
		long mLastUpdateTime = 0;
		
		public RequestCache(RequestBase.CacheLevel level) {
			mCacheLevel = level;
		}
		
		public RequestBase.CacheLevel getCacheLevel() {
			return mCacheLevel;
		}
		
		/**
		 * Expiry is checked only here: data set at time t and read at t+600001 ms is cleared and
		 * null is returned.
		 */
		public Map<String, Object> getCacheData() {
			Map<String, Object> ret = null;
			if (mData != null) {
				long thisTime = System.currentTimeMillis();
				if (thisTime - mLastUpdateTime > CACHE_TIME)
					mData = null;
				
				ret = mData;
			}
			
			return ret;
		}
		
		public void setCacheData(Map<String, Object> cacheData) {
			mData = cacheData;
			mLastUpdateTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Empties the in-memory image map and deletes the cached image files. The count it returns is
	 * a rough mix of the folder's length, cleared data entries and removed requests.
	 */
	public int clearCache(boolean force) {
		int cacheLen = 0;
		
		// clear image cache.
		synchronized (mImageCache) {
			mImageCache.clear();
		}
		
		File cachePath = mContext.getExternalCacheDir();
		if (cachePath == null)
			cachePath = mContext.getCacheDir();
		
		if (cachePath != null) {
			String cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
			File imageCachePath = new File(cacheImagePath);
			if (imageCachePath.exists()) {
				cacheLen += imageCachePath.length();
				if (imageCachePath.isDirectory()) {
					File[] filelist = imageCachePath.listFiles();
					for (int i=0; i<filelist.length; i++) {
						File file = filelist[i];
						if (file.exists())
							file.delete();
					}
				}
			}
		}
		
		// clear request cache.
		if (!force) {
			Iterator<Map.Entry<String, RequestCache>> iter = mRequestCache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, RequestCache> entry = iter.next();
				RequestCache requestCache = entry.getValue();
				
				if (requestCache.getCacheLevel() != RequestBase.CacheLevel.CacheLevelFull) {
					Map<String, Object> data = requestCache.getCacheData();
					if (data != null)
						cacheLen += data.size();
					requestCache.setCacheData(null);
				}
			}
			
			return cacheLen;
		}
		
		// Force removes every request entry and adds their number to the count.
		cacheLen += mRequestCache.size();
		mRequestCache.clear();
		return cacheLen;
	}
	
	public RequestCache getRequestCache(String requestUrl) {
		synchronized(mRequestCache) {
			return mRequestCache.containsKey(requestUrl) ? mRequestCache.get(requestUrl) : null;
		}
	}
	
	public Set<String> getRequestCacheUrls() {
		synchronized(mRequestCache) {
			// This is the map's live key view: later changes show through it, and the lock is not
			// held while the caller iterates.
			return mRequestCache.keySet();
		}
	}
	
	public void setRequestCache(String requestUrl, RequestCache cache) {
		synchronized(mRequestCache) {
			mRequestCache.put(requestUrl, cache);
		}
	}
	
	/**
	 * Checks the soft-reference map first, then decodes the disk file scaled to MAX_IMAGE_SIZE and
	 * remembers it. Returns null when neither exists or memory runs out.
	 */
	public Bitmap getCacheImage(String imageUrl) {
		synchronized(mImageCache) {
			String localPath = MD5.getMD5Str(imageUrl);
			
			if (mImageCache.containsKey(localPath)) {
				SoftReference<Bitmap> ref = mImageCache.get(localPath);
				Bitmap retBitmap = ref == null ? null : ref.get();
				if (retBitmap != null && !retBitmap.isRecycled()) {
					updateImageLastTime(localPath);
					return retBitmap;
				}
			}
			
			File cachePath = mContext.getExternalCacheDir();
			if (cachePath == null)
				cachePath = mContext.getCacheDir();
			
			if (cachePath == null)
				return null;
			
			String cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
			File imageCachePath = new File(cacheImagePath);
			if (!imageCachePath.exists())
				imageCachePath.mkdir();
			
			String fullPath = cacheImagePath + localPath;
			File imageFile = new File(fullPath);
			if (!imageFile.exists())
				return null;
			
			Bitmap retBitmap = null;
			try {
				retBitmap = Utils.loadImageWithMaxSize(fullPath,  MAX_IMAGE_SIZE);
			} catch (OutOfMemoryError e) {
				TLog.i("CacheManager", "Image for " + imageUrl);
				return null;
			} catch (Exception e){
				e.printStackTrace();
			}
	
			if (retBitmap != null) {
				SoftReference<Bitmap> ref = new SoftReference<Bitmap>(retBitmap);
				mImageCache.put(localPath, ref);
			}
			
			updateImageLastTime(localPath);
			
			return retBitmap;
		}
	}
	
	/**
	 * Unlike getCacheImage, decodes the file at full size, skips the memory map and never creates
	 * the folder.
	 */
	public Bitmap getImage(String imageUrl) {
		String localPath = MD5.getMD5Str(imageUrl);

		File cachePath = mContext.getExternalCacheDir();
		if (cachePath == null)
			cachePath = mContext.getCacheDir();
		
		if (cachePath == null)
			return null;
		
		String cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
		File imageCachePath = new File(cacheImagePath);
		if (!imageCachePath.exists())
			return null;
		
		String fullPath = cacheImagePath + localPath;
		File imageFile = new File(fullPath);
		if (!imageFile.exists())
			return null;
		
		Bitmap retBitmap = null;
		try {
			retBitmap = BitmapFactory.decodeFile(fullPath);
		} catch (OutOfMemoryError e) {
			TLog.i("CacheManager", "Image for " + imageUrl);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		updateImageLastTime(localPath);
		
		return retBitmap;
	}
	
	/**
	 * Refreshes an image file's modification time off the calling thread. The argument is the
	 * file's MD5 key, not the URL.
	 */
	class UpdateTimeTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... args) {
			String localPath = args[0];
			
			File cachePath = mContext.getExternalCacheDir();
			if (cachePath == null)
				cachePath = mContext.getCacheDir();
			
			if (cachePath == null)
				return false;
			
			String cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
			File imageCachePath = new File(cacheImagePath);
			if (!imageCachePath.exists())
				return false;
			
			String fullPath = cacheImagePath + localPath;
			File imageFile = new File(fullPath);
			if (!imageFile.exists())
				return false;

			boolean setOk = imageFile.setLastModified(System.currentTimeMillis());

			// Touch the file by changing its length when setLastModified fails.
			if (!setOk) {
				RandomAccessFile raf;
				try {
					raf = new RandomAccessFile(imageFile,"rw");
					long len = raf.length();
					
					// Growing the file by one byte and cutting it back leaves its bytes unchanged,
					// but the filesystem records a write.
					raf.setLength(len + 1);
					raf.setLength(len);
					
					raf.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
	
	private void updateImageLastTime(String localPath) {
		// Each call starts a new AsyncTask, so the file update never blocks the caller.
		new UpdateTimeTask().execute(localPath);
	}
	
	/**
	 * Returns false if the same image is already being written, no cache folder exists, the copy
	 * fails or decoding runs out of memory. The caller keeps ownership of input, which is not
	 * closed here.
	 */
	public boolean writeImageCache(String imageUrl, InputStream input) {
		String localPath = MD5.getMD5Str(imageUrl);
		HashMap<String, SoftReference<Bitmap>> mImageCache = this.mImageCache;
		
		synchronized (mImageCache) {
			// Check and insert happen under one lock, so only one thread can claim a key.
			Iterator<String> iterator = mImageDownloadingList.iterator();
			while (iterator.hasNext()) {
				String next = iterator.next();
				if (next.equals(localPath))
					return false;
			}
			mImageDownloadingList.add(localPath);
		}
		
		File cachePath = mContext.getExternalCacheDir();
		if (cachePath == null)
			cachePath = mContext.getCacheDir();
		
		if (cachePath == null) {
			synchronized (mImageCache) {
				mImageDownloadingList.remove(localPath);
			}
			return false;
		}
		
		String cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
		File imageCachePath = new File(cacheImagePath);
		if (!imageCachePath.exists())
			imageCachePath.mkdir();
		
		String fullPath = cacheImagePath + localPath;
		File imageFile = new File(fullPath);
		// Removing the old file first means the stream replaces it rather than being appended to
		// it.
		if (imageFile.exists())
			imageFile.delete();
		
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(fullPath);
			
			final byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while (true) {
				int readCount = input.read(buf);
				if (readCount == -1)
					break;
				
				output.write(buf, 0, readCount);
			}
		
			// Closing before decoding makes sure every byte is on disk when the file is read back.
			output.close();

			Bitmap retBitmap;
			try {
				if (!new File(fullPath).exists())
					return false;
				
				// The bitmap is decoded back from the file, so the memory cache holds the same
				// scaled image that getCacheImage would produce.
				retBitmap = Utils.loadImageWithMaxSize(fullPath,  MAX_IMAGE_SIZE);
			} catch (OutOfMemoryError e) {
				TLog.i("CacheManager", "Image for " + imageUrl);
				return false;
			}
			
			synchronized (mImageCache) {
				if (retBitmap != null) {
					SoftReference<Bitmap> ref = new SoftReference<Bitmap>(retBitmap);
					mImageCache.put(localPath, ref);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every exit, including the early returns, so a key never stays marked as
			// being written.
			synchronized (mImageCache) {
				mImageDownloadingList.remove(localPath);
			}
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the memory entry first, so a bitmap cached in memory is not returned after its file
	 * is gone.
	 */
	public void clearImageCacheFile(String imageUrl) {
		String localPath = MD5.getMD5Str(imageUrl);
		
		synchronized(mImageCache) {
			if (mImageCache != null && mImageCache.containsKey(localPath))
				mImageCache.remove(localPath);
		}
		
		File cachePath = mContext.getExternalCacheDir();
		if (cachePath == null)
			cachePath = mContext.getCacheDir();
		
		if (cachePath == null)
			return;
		
		String cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
		File imageCachePath = new File(cacheImagePath);
		if (!imageCachePath.exists())
			return;
		
		String fullPath = cacheImagePath + localPath;
		File imageFile = new File(fullPath);
		if (!imageFile.exists())
			return;
		
		imageFile.delete();
	}
}
