/*
 * Subclasses DatePicker without adding behaviour; each of the three constructors only passes its
 * arguments on to the matching DatePicker constructor.
 */
package com.ralvelia.business.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class MyCustomDatePicker extends DatePicker{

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
