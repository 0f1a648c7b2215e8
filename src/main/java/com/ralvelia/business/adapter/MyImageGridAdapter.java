/*
 * Fills a grid with local images given as file paths. Picasso loads each one sized to its cell and
 * centre-cropped. A tap puts the tapped path in a result intent and closes the hosting activity,
 * so the grid works as a picker. Its answer reaches the screen that opened it through
 * onActivityResult. The context must be that hosting Activity.
 */
package com.ralvelia.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvelia.business.R;
import com.ralvelia.business.model.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 本地图片网格适配器：点击图片把路径返回给打开相册的界面（结果码1001，键image_url）并关闭相册
 */
public class MyImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Protected so AlbumAdapter can replace it. It may be null, which shows an empty grid.
	 */
	protected List<String> imagePaths;

	public MyImageGridAdapter(Context context, List<String> imagePaths) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths == null ? 0 : imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_album_grid, parent, false);
			holder = new ViewHolder();
			holder.album_item_image = (ImageView) convertView.findViewById(R.id.album_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = imagePaths.get(position);
		// fit() waits for the cell's size and decodes to it, so large photos are not held in
		// memory at full resolution.
		Picasso.with(mContext).load(new File(path)).fit().centerCrop().into(holder.album_item_image);
		// Attached on every bind so a recycled cell returns the path it currently shows.
		holder.album_item_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(Constants.Image.IMAGE_RESULT, path);
				((Activity) mContext).setResult(Constants.Image.PICK_IMAGE, intent);
				((Activity) mContext).finish();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView album_item_image;
	}
}
