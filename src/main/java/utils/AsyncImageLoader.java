/*
 * Fetches images over HTTP on a new thread per request and delivers the result or the failure to
 * the callback on the main looper, tagged with the caller's position. Decoded drawables are kept
 * in a map of soft references keyed by URL. Repeat requests are answered from memory until the
 * garbage collector clears them.
 */
package utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片（BitmapDrawable），按列表位置在 UI 线程回调；只有内存缓存
 */
public class AsyncImageLoader {

	/**
	 * Written only from the main-thread runnable after a successful download; failures are never
	 * stored, so a later call retries the download.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	public void loadDrawable(final int position, final String imageUrl, final ImageCallback callback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		final Drawable cached = softReference == null ? null : softReference.get();
		if (cached != null) {
			// Even a cache hit is posted, so the callback always runs later on the main thread and
			// never inside loadDrawable itself.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onImageLoad(position, cached);
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable == null) {
							callback.onError(position);
						} else {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							callback.onImageLoad(position, drawable);
						}
					}
				});
			}
		}.start();
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 status, a decode failure or any exception all end as null, which
			// loadDrawable turns into onError.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(Resources.getSystem(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
