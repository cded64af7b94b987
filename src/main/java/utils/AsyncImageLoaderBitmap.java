/*
 * Resolves an image URL in three tiers. First comes a per-instance map of soft references keyed by
 * URL. Next is a file under Constant.SDCARD_IMAGE_DIR named after the URL's last path segment.
 * Last is a download on a new thread that writes that file. The first two tiers answer
 * synchronously through the return value; the third returns null at once and later calls
 * imageLoaded on the main looper, only on success. The disk and download paths share decodeFile,
 * so isOpt controls the same downsampling in both.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mirerio.yuanhe.data.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片：先查内存，再查 SD 卡（Constant.SDCARD_IMAGE_DIR + 文件名），都没有时后台下载到 SD 卡，
 * 下载完在 UI 线程回调。每个实例有自己的内存缓存，换一个新实例即可重新读取 SD 卡上的文件。
 */
public class AsyncImageLoaderBitmap {

	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/**
	 * 返回已缓存的图片（内存或 SD 卡），没有时返回 null，并在后台下载，完成后在 UI 线程回调
	 * 
	 * @param isOpt true 时按文件大小缩小采样、用 RGB_565 解码（列表中的小图）
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, final boolean isOpt) {
		String imageName = FileUtil.getFileNameFromUrl(imageUrl);
		// A URL with no slash, or one ending in a slash, gives no file name; such a call returns
		// null and starts no download and no callback.
		if (imageName.equals("")) {
			return null;
		}
		// The cache key is the URL alone, so a bitmap decoded with one isOpt value is returned for
		// a later call with the other.
		SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		final File file = new File(Constant.SDCARD_IMAGE_DIR + imageName);
		if (file.exists()) {
			Bitmap bitmap = decodeFile(file, isOpt);
			if (bitmap != null) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl, file, isOpt);
				// A failed download is silent: no callback is posted.
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 下载图片保存到 file，返回解码后的图片；失败时返回 null，不留下残缺文件
	 */
	public static Bitmap loadImageFromUrl(String url, File file, boolean isOpt) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Creates the image directory on first use; the file is then overwritten from the
			// response stream.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			Bitmap bitmap = decodeFile(file, isOpt);
			if (bitmap == null) {
				// A body that does not decode is deleted, so later calls do not find an
				// undecodable file on disk.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decodeFile(File file, boolean isOpt) {
		if (!isOpt) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Samples by the file size in KB divided by 50: 260 KB gives 5, 120 KB gives 2, and
		// anything up to 50 KB gives 1. BitmapFactory rounds values down to a power of two.
		opt.inSampleSize = (int) (file.length() / 1024 > 50 ? (file.length() / 1024 / 50) : 1);
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
	}
}
