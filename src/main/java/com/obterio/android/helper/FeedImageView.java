package com.obterio.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.obterio.android.volley.LruBitmapCache;

import java.io.File;

/**
 * An ImageView that shows an image kept on disk under <external>/zoomcy/images/<folder>/<fileName>
 * (when asked to) or else loads it from its URL through Volley's ImageLoader.
 */
public class FeedImageView extends ImageView {

	private static final String TAG = "FeedImageView";
	private String mUrl;
	private com.android.volley.toolbox.ImageLoader.ImageContainer mImageContainer;

	public FeedImageView(Context context) {
		super(context);
	}

	public FeedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, String fileName, com.android.volley.toolbox.ImageLoader imageLoader,
			LruBitmapCache lruBitmapCache, String folder, boolean fromDisk) {
		setImageUrl(url, fileName, imageLoader, lruBitmapCache, folder, fromDisk, 0);
	}

	/**
	 * keepAspect 1 lets the view's height follow the image's aspect ratio at the view's width.
	 */
	public void setImageUrl(String url, String fileName, com.android.volley.toolbox.ImageLoader imageLoader,
			LruBitmapCache lruBitmapCache, String folder, boolean fromDisk, int keepAspect) {
		mUrl = url;
		if (keepAspect == 1) {
			setAdjustViewBounds(true);
		}
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		if (fromDisk && !TextUtils.isEmpty(fileName)) {
			String key = folder + "/" + fileName;
			Bitmap bitmap = lruBitmapCache.getBitmap(key);
			if (bitmap == null) {
				File file = new File(Environment.getExternalStorageDirectory() + "/zoomcy/images/" + key);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						lruBitmapCache.putBitmap(key, bitmap);
					}
				}
			}
			if (bitmap != null) {
				setImageBitmap(bitmap);
				return;
			}
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mImageContainer = imageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
				// A recycled view may have been given another URL meanwhile.
				if (response.getBitmap() != null && response.getRequestUrl().equals(mUrl)) {
					setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "image not loaded: " + mUrl);
			}
		});
	}
}
