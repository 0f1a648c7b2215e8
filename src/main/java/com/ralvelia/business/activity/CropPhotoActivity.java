/*
 * Reads the image at the path extra, cuts out its centred square, shrinks it, and shows it above a
 * cancel and a confirm button. init decodes first and builds the views second, so initView already
 * knows whether a bitmap exists. The cropped bitmap is kept in a field that both the image view
 * and the confirm handler use. It is written to disk only when the user confirms, and the new
 * file's path goes back in the result.
 */
package com.ralvelia.business.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.model.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片裁剪页面：PhotoUtils.cropPhoto 打开，把 "path" 指向的图片裁成居中的正方形并缩小，
 * 确定后以结果码 1003 返回，"path" 为裁剪后的文件。页面在代码中构建，不用布局文件。
 */
public class CropPhotoActivity extends BaseActivity {

	/**
	 * 裁剪后的边长（像素）
	 */
	private static final int CROP_SIZE = 480;

	private String path;
	/**
	 * Set once in init and read by the confirm handler. It is null when the path extra is missing
	 * or the file cannot be decoded, which is why initView checks it.
	 */
	private Bitmap cropBitmap;

	private ImageView crop_iv_photo;
	private Button crop_bt_cancel;
	private Button crop_bt_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void init() {
		path = getIntent().getStringExtra("path");
		cropBitmap = cropSquare(path);
		initView();
		// initView has already run, so a layout exists while the toast shows. finish then closes
		// the screen without calling setResult, so the caller receives a cancelled result.
		if (cropBitmap == null) {
			showShortToast("图片读取失败");
			finish();
		}
	}

	@Override
	protected void initView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		crop_iv_photo = new ImageView(this);
		crop_iv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (cropBitmap != null) {
			crop_iv_photo.setImageBitmap(cropBitmap);
		}
		// A height of 0 with weight 1 lets the image take all the height the button row leaves
		// free.
		layout.addView(crop_iv_photo, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		crop_bt_cancel = new Button(this);
		crop_bt_cancel.setText("取消");
		crop_bt_ok = new Button(this);
		crop_bt_ok.setText("确定");
		// Zero width with equal weights splits the row evenly between the two buttons.
		buttons.addView(crop_bt_cancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(crop_bt_ok, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		crop_bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set here, so the caller receives a cancelled result.
				finish();
			}
		});
		crop_bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save returns null on any write failure. The screen then stays open so the user
				// can try again.
				String cropPath = save(cropBitmap);
				if (cropPath == null) {
					showShortToast("图片保存失败");
					return;
				}
				Intent data = new Intent();
				data.putExtra("path", cropPath);
				// The path extra now names the new cropped file, not the source image.
				setResult(Constants.Image.CROP_PHOTO, data);
				finish();
			}
		});
	}

	/**
	 * 读取图片（按比例缩小读入），取居中的正方形并缩放到 CROP_SIZE
	 */
	private Bitmap cropSquare(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while both sides would still be at least CROP_SIZE after halving
		// again. Example: 2000x1500 passes at 1 (1000x750), then stops at 2 because 2000/4 and
		// 1500/4 give 500x375 and 375 < 480. The image is then decoded at about 1000x750. An image
		// whose shorter side is under 960 stays at 1.
		while (options.outWidth / (sample * 2) >= CROP_SIZE
				&& options.outHeight / (sample * 2) >= CROP_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		// The shorter side sets the square and the offsets centre it. Example: 1000x750 gives size
		// 750 with origin (125, 0).
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source,
				(source.getWidth() - size) / 2, (source.getHeight() - size) / 2,
				size, size);
		// This only ever shrinks. A square already smaller than CROP_SIZE keeps its size, so the
		// output is never larger than CROP_SIZE on a side.
		if (size > CROP_SIZE) {
			square = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
		}
		return square;
	}

	private String save(Bitmap bitmap) {
		// Files go into a fixed folder in external storage, which is created on first use.
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/bangbangteam/photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A millisecond timestamp names each file, so repeated confirms do not overwrite earlier
		// crops.
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// The crop is written as JPEG at quality 90. Any exception returns null, which keeps
			// the screen open.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
