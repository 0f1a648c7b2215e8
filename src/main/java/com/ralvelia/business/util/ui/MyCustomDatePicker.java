/*
 * Subclasses DatePicker without adding behavior; its three constructors forward to the matching
 * DatePicker ones so it can be built in code or inflated from XML.
 */
package com.ralvelia.business.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class MyCustomDatePicker extends DatePicker {

	public MyCustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCustomDatePicker(Context context) {
		super(context);
	}

}
