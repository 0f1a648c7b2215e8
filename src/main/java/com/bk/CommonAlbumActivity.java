/*
 * Shows the device's JPEG and PNG images in a grid. onCreate binds the title and back button, then
 * init starts a worker thread that reads file paths from MediaStore into imageUrls. When the
 * thread is done it sends SCAN_OK to mHandler, which builds the adapter on the main thread. The
 * back button finishes the activity.
 */
package com.bk;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.MyImageGridAdapter;
import com.ralvelia.business.base.BaseOldActivity;

import java.util.ArrayList;
import java.util.List;

public class CommonAlbumActivity extends BaseOldActivity implements View.OnClickListener {
	private TextView comment_title_content; // 标题栏
	private ImageButton common_ib_back; // 标题栏返回
	private GridView gridView;
	private static final int SCAN_OK = 1;
	private MyImageGridAdapter adapter;
	ContentResolver mContentResolver;
	/**
	 * Filled on the worker thread and handed to the adapter only after SCAN_OK arrives, so the
	 * grid is built from the finished list.
	 */
	List<String> imageUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_imagegrid);
		initView();
		init();

	}

	@Override
	protected void init() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				initData();// 获取图片地址
				mHandler.sendEmptyMessage(SCAN_OK);// 扫描完成

			}
		}).start();
	}

	@Override
	protected void initView() {

		gridView = (GridView) findViewById(R.id.grid);

		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("照片");

		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch gridView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// 适配适配器
				adapter = new MyImageGridAdapter(CommonAlbumActivity.this, imageUrls);
				gridView.setAdapter(adapter);
				break;

			}
		}
	};

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中
	 */
	private void initData() {

		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		mContentResolver = getContentResolver();
		// Matches either MIME type and sorts by DATE_MODIFIED in the default ascending order,
		// oldest first.
		Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
				+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);
		// A null cursor leaves the list empty, and the grid still gets an adapter over that empty
		// list.
		if (mCursor != null) {

			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				// DATA holds the image's file path, which is what the adapter receives.
				imageUrls.add(path);

			}
			mCursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_ib_back:
			this.finish();
			break;
		}

	}
}
