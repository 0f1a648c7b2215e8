/*
 * Shows a log of EventTarget entries, with each row giving its record time and a percentage read
 * from the entry's JSON params. The owner calls setData with a list, and getCount and getItem then
 * read it; a null list means no rows. getView reuses recycled rows through a ViewHolder kept in
 * the view tag, then fills the row in initView.
 */
package com.ralvelia.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseListAdapter;
import com.ralvelia.business.model.EventTarget;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetLogListAdapter extends BaseListAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Shared across calls; it always holds the holder of the row most recently passed through
	 * getView.
	 */
	private ViewHolder holder;
	private ArrayList<EventTarget> eventTargetList;

	public TargetLogListAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only replaces the list reference; nothing here tells the list view to redraw.
	 */
	public void setData(ArrayList<EventTarget> eventTargetList) {
		
		this.eventTargetList = eventTargetList;
	}

	@Override
	public int getCount() {
		return eventTargetList == null ? 0 : eventTargetList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return eventTargetList == null ? null : eventTargetList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets its holder attached with setTag, so a recycled convertView can later be
		// filled without looking its views up again.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_targetlog, parent, false);
			holder = new ViewHolder();
			holder.targetlog_recordtime = (TextView) convertView
					.findViewById(R.id.targetlog_recordtime);
			holder.targetlog_percent = (TextView) convertView
					.findViewById(R.id.targetlog_percent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initView(holder, position);
		return convertView;

	}

	public void initView(ViewHolder holder, int position) {
		holder.targetlog_recordtime.setText(eventTargetList.get(position).recordTime);
		try {
			// A null params string shows "0%". Otherwise params must be a JSON object with a
			// toPercent key; for example {"toPercent":"45"} shows "45%".
			if(eventTargetList.get(position).params ==null){
				 holder.targetlog_percent.setText("0%");
			}else{
				JSONObject param = new JSONObject(eventTargetList.get(position).params);
				holder.targetlog_percent.setText(param.getString("toPercent") + "%");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 缓存，使listView的滑动更加流畅
	 */
	static class ViewHolder {
		TextView targetlog_recordtime;
		TextView targetlog_percent;
	}

}
