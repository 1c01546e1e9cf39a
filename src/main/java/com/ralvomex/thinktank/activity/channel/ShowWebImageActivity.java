/*
 * Shows one web image full screen and lets the user save it to the public Pictures folder.
 * onCreate takes the URL from the image extra and sends a download request. The download callback
 * keeps the bitmap in mBitmap and shows it in the zoomable view. The save button writes mBitmap as
 * a JPEG and asks the media scanner to index the new file.
 */
package com.ralvomex.thinktank.activity.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralvomex.thinktank.R;
import com.ralvomex.thinktank.activity.BaseActivity;
import com.ralvomex.thinktank.request.base.RequestBase;
import com.ralvomex.thinktank.request.news.ImageDownloadRequest;
import com.ralvomex.thinktank.utils.MD5;
import com.ralvomex.thinktank.view.ZoomableImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@ContentView(R.layout.activity_show_webimage)
public class ShowWebImageActivity extends BaseActivity {

	private String imagePath = null;
	private Bitmap mBitmap;
	@ViewInject(R.id.ziv_image)
	private ZoomableImageView imageView;
	@ViewInject(R.id.ib_back)
	private ImageButton mIbBack;
	@ViewInject(R.id.ib_save)
	private ImageButton mIbSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imagePath = getIntent().getStringExtra("image");
		loadImageFromUrl(imagePath);
	}
	
	@OnClick({ R.id.ib_back, R.id.ib_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// Passing 0 and 0 closes the screen without a transition animation.
			overridePendingTransition(0, 0);
			break;
		case R.id.ib_save:
			try {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				// The file name is imagePath run through MD5.getMD5Str plus .jpg. When a file with
				// that name already exists, the save stops with the already-saved toast instead of
				// overwriting it.
				File file = new File(dir.getPath() + "/" + MD5.getMD5Str(imagePath) + ".jpg");
				if(mBitmap == null) {
					break;
				} else if(!file.exists()) {
					file.createNewFile();
				} else {
					Toast.makeText(this, R.string.image_is_saved, Toast.LENGTH_SHORT).show();
					break;
				}
				if (mBitmap != null) {
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					OutputStream stream = new FileOutputStream(file.getPath());
					// Writes JPEG at quality 100 into the newly created file; the toast then shows
					// its path.
					mBitmap.compress(format, 100, stream);
					stream.close();
					Toast.makeText(this, String.format(getString(R.string.image_is_save), file.getPath()), Toast.LENGTH_LONG).show();
					// The scan broadcast lets gallery apps list the new file.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					sendBroadcast(intent);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * onRequestError does nothing, so a failed download leaves mBitmap null and the save button
	 * without effect.
	 */
	public void loadImageFromUrl(String url) {
		ImageDownloadRequest request = new ImageDownloadRequest(
				new ImageDownloadRequest.OnImageDownloadListener() {
					@Override
					public void onRequestError(RequestBase request) {
					}

					@Override
					public void onImageDownloaded(ImageDownloadRequest request) {
						// Until this runs, mBitmap is null and saving does nothing.
						mBitmap = request.imageBitmap;
						imageView.setImageBitmap(request.imageBitmap);
					}
				});
		request.imageUrl = url;
		sendRequest(request);
	}

}
