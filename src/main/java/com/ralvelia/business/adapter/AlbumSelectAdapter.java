/*
 * Feeds a list widget with photo albums, one row per album showing a micro-kind MediaStore
 * thumbnail and the label "name (count)". Rows are recycled: the first inflation stores a
 * ViewHolder in the view's tag and later calls reuse it, so the findViewById lookups run once per
 * row view.
 */
package com.ralvelia.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.model.PhotoAlbum;

import java.util.List;

public class AlbumSelectAdapter extends BaseAdapter {

	private List<PhotoAlbum> albumList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Shared holder field, reassigned on every getView call to the holder of the row being bound;
	 * it carries no state from one call to the next.
	 */
	private ViewHolder viewHolder;
	
	public AlbumSelectAdapter(List<PhotoAlbum> albumList,Context context){
		this.albumList=albumList;
		this.mContext=context;
		this.inflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return albumList == null ? 0 : albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_albumselect, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.common_photo_select_cover=(ImageView) convertView.findViewById(R.id.common_photo_select_cover);
			viewHolder.common_photo_select_content=(TextView) convertView.findViewById(R.id.common_photo_select_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// getBitmap() supplies the original image id that MediaStore looks up, and the thumbnail
		// is fetched again on every bind, recycled rows included.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
				albumList.get(position).getBitmap(), 
				MediaStore.Images.Thumbnails.MICRO_KIND, null); // 生成预览缩略图   
		viewHolder.common_photo_select_cover.setImageBitmap(bitmap);
		// For an album named Camera with a count of 12 this shows "Camera (12)".
		viewHolder.common_photo_select_content.setText(albumList.get(position).getName()+" ("+albumList.get(position).getCount()+")");
		return convertView;
	}

	static class ViewHolder{
		ImageView common_photo_select_cover;
		TextView common_photo_select_content;
	}
}
