/*
 * Behaves like MyImageGridAdapter. setData only replaces the list, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.ralvelia.business.adapter;

import android.content.Context;

import java.util.List;

/**
 * 相册图片网格适配器：同 MyImageGridAdapter，可换数据
 */
public class AlbumAdapter extends MyImageGridAdapter {

	public AlbumAdapter(Context context, List<String> imagePaths) {
		super(context, imagePaths);
	}

	public void setData(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}
}
