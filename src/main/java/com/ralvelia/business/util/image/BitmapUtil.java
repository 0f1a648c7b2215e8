package com.ralvelia.business.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享用的截屏与图片保存
 */
public class BitmapUtil {

	/**
	 * 保存Bitmap到文件，返回文件路径（分享图片固定写到 bangbang/target.jpg）
	 */
	public static String saveMyBitmap(String bitName, Bitmap mBitmap) {
		if (mBitmap == null) {
			return null;
		}
		File dirFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/bangbang");
		if (!dirFile.exists()) {
			dirFile.mkdirs(); // 建立文件夹
		}
		File f = new File(dirFile.getAbsolutePath() + "/target.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 微信缩略图：JPEG 超过 32KB 时按比例缩小
	 */
	public static Bitmap saveMyBitmapMini(String bitName, Bitmap mBitmap) {
		if (mBitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		double maxSize = 32.0;
		// 将字节换成KB
		double mid = b.length / 1024;
		// 判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		if (mid > maxSize) {
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// 宽和高各缩小为平方根分之一，比例不变
			mBitmap = zoomImage(mBitmap, mBitmap.getWidth() / Math.sqrt(i),
					mBitmap.getHeight() / Math.sqrt(i));
		}
		return mBitmap;
	}

	private static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height,
				matrix, true);
	}

	/**
	 * 截取屏幕：不能生成绘图缓存时返回null
	 */
	public static Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// 截取期间使用透明的缓存背景
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}

		// 先复制，destroyDrawingCache 会释放缓存
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}
}
