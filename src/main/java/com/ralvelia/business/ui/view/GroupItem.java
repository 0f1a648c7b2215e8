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
     * Only the three-argument constructor inflates item_group; the attributes are not passed to
     * the superclass.
     */
    public GroupItem(Context context, AttributeSet attrs) {
        super(context);
        mContext = context;
    }

    public GroupItem(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_group, this, true);
    }
}
