/*
 * A RelativeLayout that fills itself from header_action_list when it is constructed.
 */
package com.ralvelia.business.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;

public class ActionListHeaderView extends RelativeLayout {
	
	private Context mContext;
	public ActionListHeaderView(Context context)
	{
		super(context);
		mContext = context;
		// attachToRoot true makes the layout's views children of this view.
		LayoutInflater.from(context).inflate(R.layout.header_action_list,
		this, true);
	}
}
