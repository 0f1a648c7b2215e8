package com.ralvelia.business.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;

public class GroupItem extends RelativeLayout {
    private Context mContext;

    public GroupItem(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The constructors with attributes (the two-argument one is used by layouts) inflate
     * item_group and pass the attributes to the superclass.
     */
    public GroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_group, this, true);
    }

    public GroupItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_group, this, true);
    }
}
