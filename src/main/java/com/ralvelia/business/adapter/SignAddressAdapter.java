/*
 * Lists sign-in records, showing each one's address and record time. Each row is inflated fresh
 * from item_sign, and long addresses are wrapped onto two lines.
 */
package com.ralvelia.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseListAdapter;
import com.ralvelia.business.model.net.Sign;

import java.util.ArrayList;

/**
 * 签到地点适配器
 * 
 */
public class SignAddressAdapter extends BaseListAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Sign> signList;
	
	static class ViewHolder {
		TextView sign_time;
		TextView sign_address;
	}
	/**
	 * Kept as a field, but getView replaces it on every call and uses it only within that call.
	 */
	private ViewHolder holder;
	
	public SignAddressAdapter (Context context){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	
	public void setData (ArrayList<Sign> signList){
		this.signList = signList;
	}
	
	
	@Override
	public int getCount() {
		return(signList == null) ? 0 : (signList.size());
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null while no list has been set.
		return(signList == null) ? null : signList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		View v = inflater.inflate(R.layout.item_sign, parent, false);
		
		holder.sign_address = (TextView) v.findViewById(R.id.sign_address);
		holder.sign_time = (TextView) v.findViewById(R.id.sign_time);
		
		initView(holder, position);
		return v;
	}
	
	public void initView (ViewHolder holder, int position){
		// Addresses longer than 15 characters break after the 14th. A 20-character address becomes
		// 14 characters, a newline, then 6; one of exactly 15 stays on one line.
		if (signList.get(position).pos.length() > 15){
			holder.sign_address.setText(signList.get(position).pos.substring(0, 14) + "\n" + signList.get(position).pos.substring(14));
		} else {
			holder.sign_address.setText(signList.get(position).pos);
		}
		holder.sign_time.setText(signList.get(position).recordTime);
	}
}
