/*
 * Builds a popup menu as wide as the display, holding three image buttons; each button starts a
 * different creation activity from the hosting Activity. The constructor inflates and wires
 * everything, so a caller only needs to show the popup, and onClick routes each tap by view id.
 */
package com.ralvelia.business.util.ui;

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

/**
 * 菜单的pop窗口类
 */
public class ActionMenuPop extends PopupWindow implements View.OnClickListener {
	/** 整个popWindow的view */
	private View v;
	private Activity mContext;
	/** pop中控件 */
	private ImageButton action_ib_addaction, action_ib_addtarget, action_ib_addgroup;

	/**
	 * Needs an Activity rather than a plain Context, because initPop reads the display width
	 * through its WindowManager.
	 */
	public ActionMenuPop(Activity context) {
		super(context);
		this.mContext = context;
		initPop();
	}

	/**
	 * Public and not guarded, so calling it again inflates a fresh view and replaces the content
	 * and button listeners.
	 */
	public void initPop() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a null parent drops the root layout's params, which is why width and
		// height are set on the popup below.
		v = inflater.inflate(R.layout.action_pop_menu, null);

		// 初始化控件
		// 创建工作
		action_ib_addaction = (ImageButton) v.findViewById(R.id.action_ib_addaction);
		action_ib_addaction.setOnClickListener(this);
		// 创建目标
		action_ib_addtarget = (ImageButton) v.findViewById(R.id.action_ib_addtarget);
		action_ib_addtarget.setOnClickListener(this);
		// 创建团队
		action_ib_addgroup = (ImageButton) v.findViewById(R.id.action_ib_addgroup);
		action_ib_addgroup.setOnClickListener(this);

		// Display.getWidth is deprecated; it gives the full screen width in pixels.
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();

		// 设置弹出窗体的View
		this.setContentView(v);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	/**
	 * The popup does not dismiss itself here, so it stays open when an activity is started.
	 */
	@Override
	public void onClick(View v) {
		// A view id not listed below falls through with no effect.
		switch (v.getId()) {
		case R.id.action_ib_addgroup:
			Intent intent1 = new Intent(mContext, AddGroupActivity.class);
			mContext.startActivity(intent1);
			break;
		case R.id.action_ib_addtarget:
			Intent intent2 = new Intent(mContext, AddTargetActivity.class);
			mContext.startActivity(intent2);
			break;
		case R.id.action_ib_addaction:
			Intent intent3 = new Intent(mContext, AddActionActivity.class);
			mContext.startActivity(intent3);
			break;

		}

	}


}
