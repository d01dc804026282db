package com.quanerio.unionpay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, keeps them in a memory cache and sets each on its ImageView
 * on the main thread, unless the view has asked for another image since. URLs follow the
 * quanerio.server setting as requests do.
 */
public class AsyncImageLoaderUtil {
	private static final String TAG = "AsyncImageLoaderUtil";
	private static AsyncImageLoaderUtil instance;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoaderUtil();
		}
		return instance;
	}

	/** Whether the image was in the cache and is shown already. */
	public boolean display(final ImageView imageView, final String url) {
		synchronized (wanted) {
			wanted.put(imageView, url);
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return true;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (wanted) {
							if (url.equals(wanted.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
		return false;
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RequestServerUtils.serverUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				byte[] bytes = RequestServerUtils.readAll(in);
				in.close();
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "image " + url + ": " + e);
			return null;
		}
	}
}
