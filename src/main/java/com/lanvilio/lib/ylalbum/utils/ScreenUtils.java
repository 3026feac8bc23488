package com.lanvilio.lib.ylalbum.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * Cached on first use. Zero means not yet read, so the value is fetched again if the display
	 * reported zero.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;

	private static final String TAG = ScreenUtils.class.getSimpleName();

	public static final int DEFAULT_ICON_HEIGHT = 280;

	public static final int DEFAULT_ICON_WIDTH = 280;
	public static final int DEFAULT_CHAT_ICON_HEIGHT = 380;

	public static final int DEFAULT_CHAT_ICON_WIDTH = 280;

	private ScreenUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 获取屏幕宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * 获取屏幕宽度
	 * @return
	 */
	public static int getScreenWidth() {

		// Measured once from the system display metrics and never refreshed, so a later rotation
		// keeps the first value.
		if(mScreenWidth == 0)
		{
			mScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		}

		return mScreenWidth;
	}

	/**
	 * 获取屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}


	/**
	 * 获取屏幕高度
	 * @return
	 */
	public static int getScreenHeight() {

		if(mScreenHeight == 0)
		{
			mScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
		}

		return mScreenHeight;
	}



	public static Bitmap resizeImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// Decodes at full size when the image already fits the box or any dimension is zero, which
		// also avoids a division by zero.
		if (opts.outWidth <= width && opts.outHeight <= height || opts.outWidth == 0 || opts.outHeight == 0 || width == 0 || height == 0)
			scale = 1;
		else
			scale = opts.outWidth > opts.outHeight ? opts.outWidth / width : opts.outHeight / height;
		opts.inDither = false;
		// Null lets the decoder choose the pixel config.
		opts.inPreferredConfig = null;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = scale;
		// The same options object is reused, so the bounds-only flag must be cleared before the
		// real decode.
		opts.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

		if (bitmap == null) {
			Log.e(TAG, "resizeImage fail and null bitmap will be return");
		}
		return bitmap;
	}

	public static Bitmap resizeImageDefault(String path) {

		return  resizeImage(path,DEFAULT_ICON_WIDTH,DEFAULT_ICON_HEIGHT);

	}

	/**
	 *  @Description:图片缩放方法
	 * @param bitmapOrg 源图片资源
	 * @param newWidth  缩放后宽度
	 * @param newHeight 缩放后高度
	 * @return 新的bitmap
	 */
	public static Bitmap zoomImage(Bitmap bitmapOrg, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bitmapOrg.getWidth();
		float height = bitmapOrg.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleX = (float) newWidth / width;
		float scaleY = (float) newHeight / height;
		// 缩放图片动作
		matrix.postScale(scaleX, scaleY);
		// Each axis is scaled independently, so a different aspect ratio distorts the image. For
		// example, 200x100 to 100x100 gives scaleX 0.5 and scaleY 1.0.
		Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}

	/**
	 * Returns the bitmap turned clockwise by {@code degrees}, for example the orientation the media
	 * store records for a photo. 0 (or a multiple of 360) returns {@code bitmap} itself; otherwise
	 * the source is recycled once the rotated copy exists.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = null;
		try {
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "rotateBitmapByDegree out of memory", e);
		}
		if (rotated == null) {
			return bitmap;
		}
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
