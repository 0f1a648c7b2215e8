/*
 * Grid of device image paths that starts with every JPEG and PNG on external storage and can be
 * switched to a single album. initView installs the adapter over the shared imageUrls list, then a
 * background thread runs initData and hands its own path list to mHandler, which fills the grid on
 * the main thread. The title's edit area opens AlbumSelectActivity, and its reply lands in
 * onActivityResult, which replaces imageUrls with the chosen album's paths.
 */
package com.ralvelia.business.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.AlbumAdapter;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

	private GridView album_gridView;
	private AlbumAdapter albumAdapter;
	private RelativeLayout common_ib_back_area, common_title_album_select;
	private ImageView common_ib_back;
    private PhotoAlbum photoAlbum;
	private TextView common_title_content;
	/**
	 * Shared with the adapter; both the scan result and a chosen album are written here before
	 * setData and notifyDataSetChanged.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update the
	 * adapter, which the scanning thread must not touch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.ActivityResult.SCAN_OK:
				// The paths the query found; an album picked meanwhile keeps its own list.
				if (photoAlbum == null) {
					imageUrls.addAll((List<String>) msg.obj);
				}
				albumAdapter.setData(imageUrls);
				albumAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_album);
        init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. AlbumSelectActivity reports a pick by setting
		// SELECT_PHOTO as its result code, while a back press matches no case and leaves the grid
		// unchanged.
		switch (resultCode) {
		case Constants.ActivityResult.SELECT_PHOTO:
			photoAlbum = (PhotoAlbum)data.getExtras().get("album");
            // Clearing first drops the full scan, so the grid shows only the album's paths, in the
            // order the album stored them.
            imageUrls.clear();
            for (int i = 0; i < photoAlbum.getPhotoItemList().size(); i++) {
                imageUrls.add(photoAlbum.getPhotoItemList().get(i));
            }
            albumAdapter.setData(imageUrls);
            albumAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		initView();
	}

	@Override
	protected void initView() {
		common_title_content = (TextView) findViewById(R.id.common_title_content);
		common_title_content.setText("相册");
		common_ib_back = (ImageView) findViewById(R.id.common_ib_back);
		common_ib_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_ib_back_area.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                finish();
			}
		});
		common_title_album_select = (RelativeLayout) findViewById(R.id.common_iv_edit_area);
		common_title_album_select.setVisibility(View.VISIBLE);
		common_title_album_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                startActivityForResult(AlbumSelectActivity.class, null, 0);
			}
		});
		albumAdapter = new AlbumAdapter(AlbumActivity.this, imageUrls);
		album_gridView = (GridView) findViewById(R.id.album_gridView);
        album_gridView.setAdapter(albumAdapter);
    
		// The MediaStore query runs off the main thread into its own list, and the grid takes it
		// through message 1201.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}).start();
		
	}

	private void initData() {
        List<String> paths = new ArrayList<String>();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = AlbumActivity.this
				.getContentResolver();
		// Selects rows whose MIME type is image/jpeg or image/png, sorted by DATE_MODIFIED with no
		// direction given, which SQL treats as ascending, so older images come first.
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
						"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		// A null cursor sends no message, and the grid stays empty.
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				paths.add(path);

			}
			mCursor.close();
			mHandler.obtainMessage(Constants.ActivityResult.SCAN_OK, paths).sendToTarget();
		}
	}
}
