/*
 * Lists the paths of JPEG and PNG images in the device's shared image store and shows them in a
 * grid. onCreate binds the views, then init runs initData on a worker thread, which fills
 * imageUrls and posts SCAN_OK. mHandler is created with the activity on the main thread, so it
 * receives that message there, wraps the finished list in a MyImageGridAdapter and sets it on the
 * grid. The back button finishes the activity.
 */
package com.ralvelia.business.activity;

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

	private static final int SCAN_OK = 1;

	private GridView gridView;
	private MyImageGridAdapter adapter;
	List<String> imageUrls = new ArrayList<String>();
	private TextView comment_title_content;
	private ImageButton common_ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_imagegrid);

		// initView must run before init, because the handler later sets the adapter on gridView.
		initView();
		init();
	}

	@Override
	protected void init() {
		//耗时操作，利用线程处理
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
				// The message is sent only after the query loop ends, so the adapter gets the
				// complete list and the worker no longer touches it.
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.grid);
		
		comment_title_content = (TextView)findViewById(R.id.comment_title_content);
		comment_title_content.setText("照片");
		common_ib_back = (ImageButton)findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				adapter = new MyImageGridAdapter(CommonAlbumActivity.this,imageUrls);
				gridView.setAdapter(adapter);
				break;
			}
		}
	};
	ContentResolver mContentResolver;

	private void initData() {
		// 扫描图片
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		mContentResolver = getContentResolver();

		// With no projection, every column is read. Rows are sorted by modification date in SQL's
		// default ascending order, oldest first.
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);

		// A null cursor leaves imageUrls empty, and the grid then shows no items.
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// 保存图片的路径
				imageUrls.add(path);
			}
			mCursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_ib_back:
			finish();
			break;
		}
	}
}
