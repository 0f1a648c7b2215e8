package com.ralvelia.business.util.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralvelia.business.activity.CropPhotoActivity;
import com.ralvelia.business.model.Constants;

import java.io.File;

/**
 * 拍照与裁剪
 */
public class PhotoUtils {

	/**
	 * 最近一次拍照的输出路径
	 */
	public static String path;

	/**
	 * 超过此边长（像素）的图片需要裁剪
	 */
	private static final int LARGE_SIZE = 640;

	/**
	 * 拍照：照片写到新的jpg文件，请求码 1002，返回该文件路径
	 */
	public static String takePicture(Activity activity) {
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/bangbangteam/photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		path = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, Constants.Image.TAKE_PHOTO);
		return path;
	}

	/**
	 * 是否超过一定大小（需要裁剪）；取消拍照时 bitmap 为 null
	 */
	public static boolean bitmapIsLarge(Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		return bitmap.getWidth() > LARGE_SIZE || bitmap.getHeight() > LARGE_SIZE;
	}

	/**
	 * 打开裁剪页面，裁剪完成后以结果码 1003 返回，"path" 为裁剪后的文件
	 */
	public static void cropPhoto(Activity activity, Context context, String path) {
		Intent intent = new Intent(context, CropPhotoActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent,
				Constants.ActivityResult.REQUEST_CODE_CROP);
	}
}
