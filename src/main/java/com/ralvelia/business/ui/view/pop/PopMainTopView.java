/*
 * Shows a drop-down as wide as the screen with three create actions. Each button starts its add
 * screen for result with request code 0 on the hosting Activity. The Context must be an Activity,
 * because it is cast both to launch screens and to read the screen width.
 */
package com.ralvelia.business.ui.view.pop;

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

public class PopMainTopView extends PopupWindow{

	private Context mContext;
	private ImageButton action_ib_addaction,action_ib_addtarget,action_ib_addgroup;
	
	public PopMainTopView(Context context){
		this.mContext = context;
		initView();
	}
	
	
	@SuppressWarnings("deprecation")
	private void initView(){
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The layout is inflated with a null parent, so its size comes from the setWidth and
		// setHeight calls below.
		View v = inflater.inflate(R.layout.action_pop_menu,null);
		action_ib_addaction = (ImageButton)v.findViewById(R.id.action_ib_addaction);
		action_ib_addaction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No dismiss() is called in these handlers, so the popup remains unless the caller
				// closes it.
				Intent intent = new Intent(mContext, AddActionActivity.class);
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		});
		action_ib_addtarget = (ImageButton)v.findViewById(R.id.action_ib_addtarget);
		action_ib_addtarget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddTargetActivity.class);
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		});
		action_ib_addgroup = (ImageButton)v.findViewById(R.id.action_ib_addgroup);
		action_ib_addgroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddGroupActivity.class);
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		});
		
		// Display.getWidth is deprecated, hence the @SuppressWarnings; it gives the width in
		// pixels, for example 1080 on a 1080-wide screen.
		int w = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		setContentView(v);
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives key events while it is shown.
		setFocusable(true);
		update();
		// 0000000000 is an octal literal equal to 0, so the background colour is 0, which is fully
		// transparent in ARGB.
		ColorDrawable dw = new ColorDrawable(0000000000);
		setBackgroundDrawable(dw);
	}
}
