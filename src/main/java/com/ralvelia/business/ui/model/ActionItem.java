/*
 * Holds one menu entry: an icon, a title, and either an owning Activity or a string tag.
 */
package com.ralvelia.business.ui.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;
	public String tag;
	public Activity mActivity;

	/**
	 * Leaves tag null.
	 */
	public ActionItem(Drawable drawable, CharSequence title, Activity activity) {
		mDrawable = drawable;
		mTitle = title;
		mActivity = activity;
	}
	
	/**
	 * Resolves the title and icon from resource ids; mActivity stays null.
	 */
	public ActionItem(Context context, int titleId, int drawableId, String tag) {
		mTitle = context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
		this.tag = tag;
	}

    /**
     * Same as above, but takes the title text directly.
     */
    public ActionItem(Context context, CharSequence title, int drawableId, String tag) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(drawableId);
        this.tag = tag;
    }
}
