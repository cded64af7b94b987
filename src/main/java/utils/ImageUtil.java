/*
 * Static helpers for bitmaps: rounding corners by masking with PorterDuff SRC_IN, decoding an
 * image picked through a content URI, and encoding a bitmap as Base64 JPEG for upload. The
 * constructor only stores the activity, the avatar size and two file names.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kobjects.base64.Base64;

/**
 * 图片工具（头像的尺寸和文件名，圆角）
 */
public class ImageUtil {

	private Activity activity;
	private int width;
	private int height;
	private String picName;
	private String picNameTemp;

	/**
	 * @param width 头像宽
	 * @param height 头像高
	 * @param picName 头像文件名
	 * @param picNameTemp 头像临时文件名
	 */
	public ImageUtil(Activity activity, int width, int height, String picName, String picNameTemp) {
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.picName = picName;
		this.picNameTemp = picNameTemp;
	}

	/**
	 * 圆角图片
	 * 
	 * @param pixels 圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// The canvas starts fully transparent, and the rounded rectangle drawn next becomes the
		// opaque mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
		// rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取选中的图片（相册返回的Uri）
	 */
	public static Bitmap readPicked(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			// decodeStream returns null for data it cannot decode, and the stream is closed either
			// way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 图片压成JPEG后的base64，发表时上传用
	 */
	public static String toBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 80 has no alpha channel, so any transparency in the bitmap is lost in
		// the upload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return Base64.encode(baos.toByteArray());
	}
}
