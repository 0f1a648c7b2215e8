/*
 * A full-width popup menu with three image buttons that open the add-action, add-target and
 * add-group screens. The constructor builds everything through initPop, so the popup is ready to
 * show as soon as it is created; showing and dismissing it are left to the caller.
 */
package com.ralvelia.business.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AddActionActivity;
import com.ralvelia.business.activity.AddGroupActivity;
import com.ralvelia.business.activity.AddTargetActivity;

public class ActionMenuPop extends PopupWindow implements View.OnClickListener {

	private View v;
	private ImageButton action_ib_addaction, action_ib_addtarget,
			action_ib_addgroup;
	/**
	 * An Activity rather than a Context, because initPop reads the window manager for the screen
	 * width.
	 */
	private Activity mContext;

	/**
	 * 初始化一个构造函数
	 * 
	 * @param context
	 *            Context型值，需要从创建PopupWindow的Activity中传入
	 */
	public ActionMenuPop(Activity context) {
		super(context);
		this.mContext = context;
		initPop();
	}

	/**
	 * Inflates the menu, makes this popup the click listener for all three buttons, then sizes it.
	 */
	public void initPop() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = layoutInflater.inflate(R.layout.action_pop_menu, null);
		action_ib_addaction = (ImageButton) v
				.findViewById(R.id.action_ib_addaction);
		action_ib_addaction.setOnClickListener(this);
		action_ib_addtarget = (ImageButton) v
				.findViewById(R.id.action_ib_addtarget);
		action_ib_addtarget.setOnClickListener(this);
		action_ib_addgroup = (ImageButton) v
				.findViewById(R.id.action_ib_addgroup);
		action_ib_addgroup.setOnClickListener(this);
		// Screen width in pixels, for example 1080 on a 1080-wide display, so the popup spans the
		// screen while its height follows its content.
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕的宽
		this.setContentView(v);// 设置PopupWindow显示内容
		this.setWidth(w);// 设置PopupWindow的宽
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置PopupWindow的高
		// Focusable, so the popup takes key and touch input while it is open.
		this.setFocusable(true); // 设置这个PopupWindow是否获得焦点，这个看你的布局咯
		this.update();
		// Colour 0 is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);// 设置PopupWindow后面的背景
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Each button starts its screen from the hosting activity; the popup is not dismissed
		// here, and unknown ids do nothing.
		switch (v.getId()) {
		case R.id.action_ib_addgroup:
			intent = new Intent(mContext,
					AddGroupActivity.class);
			mContext.startActivity(
					 intent);
			break;
		case R.id.action_ib_addtarget:
			intent = new Intent(mContext,
					AddTargetActivity.class);
			mContext.startActivity(
					 intent);
			break;
		case R.id.action_ib_addaction:
			 intent = new Intent(mContext,
					AddActionActivity.class);
			mContext.startActivity(
					 intent);
			break;
		}
	}
}
