/*
 * Shows a popup of actions on a target: update, share and delete. Each option first closes the
 * popup. Update posts TargetUpdate to the caller's Handler, while share and delete open a dialog
 * and pass it the same Context and Handler, so this class itself changes no data.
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
import com.ralvelia.business.ui.view.dialog.CommonSelect;
import com.ralvelia.business.ui.view.dialog.ShareDialog;

/**
 * 目标列表操作弹出框
 */
public class PopTargetActionTopView extends PopupWindow {

	private Context mContext;
	private Handler mHandler;
	private RelativeLayout target_update,target_share,target_delete;
	
	public PopTargetActionTopView(Context context,Handler handler){
		this.mContext = context;
		this.mHandler = handler;
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.pop_target_view,null);
		target_update = (RelativeLayout)v.findViewById(R.id.target_update);
		target_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(Constants.HandlerMsg.TargetUpdate);
			}
		});
		target_share = (RelativeLayout)v.findViewById(R.id.target_share);
		target_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// A new ShareDialog is built on each tap and no reference to it is kept here.
				ShareDialog mShareDialog = new ShareDialog();
				mShareDialog.initView(mContext,mHandler);				
			}
		});
		target_delete = (RelativeLayout)v.findViewById(R.id.target_delete);
		target_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Delete only opens a confirmation prompt titled "确定删除吗"; whatever follows depends
				// on CommonSelect and the shared Handler.
				CommonSelect dialogCommonSelect = new CommonSelect(mContext,mHandler);
				dialogCommonSelect.setTitle("确定删除吗");
				dialogCommonSelect.toShow();
			}
		});
		setContentView(v);
		// Both dimensions wrap the content, unlike the full-width top menu.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		update();
		// The octal literal is 0, so the background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0000000000);
		setBackgroundDrawable(dw);
	}
}
