/*
 * Shows a popup with a single option; tapping it closes the popup and posts CheckGroupMember to
 * the Handler supplied by the caller, which does the actual work.
 */
package com.ralvelia.business.ui.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;
import com.ralvelia.business.model.Constants;

/**
 * 首页签到选择
 */
public class PopSignView extends PopupWindow{

	private Context mContext;
	private RelativeLayout group_member;
	private Handler mHandler;
	
	public PopSignView(Context context,Handler handler){
		this.mContext = context;
		this.mHandler = handler;
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.pop_sign_view,null);
		group_member = (RelativeLayout)v.findViewById(R.id.group_member);
		group_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() runs before the message is sent, so the popup is already closed
				// whatever the handler does; the handler must not be null.
				dismiss();
				mHandler.sendEmptyMessage(Constants.HandlerMsg.CheckGroupMember);
			}
		});
		setContentView(v);
		// Both dimensions wrap the content, so the inflated layout alone sets the popup's size.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		update();
		// An octal literal zero gives colour 0, a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0000000000);
		setBackgroundDrawable(dw);
	}
}
