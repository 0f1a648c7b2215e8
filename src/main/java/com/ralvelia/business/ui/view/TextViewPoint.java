/*
 * Shows at most four characters of its text, cutting anything longer and adding an ellipsis. The
 * cut applies both to text given in the layout and to text set later through setText.
 */
package com.ralvelia.business.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPoint extends TextView {
	/**
	 * Characters kept before the ellipsis. Text of exactly four characters is left as is, while
	 * "abcdef" becomes "abcd...".
	 */
	private final int MAX_LENGTH = 4;
	public TextViewPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TextViewPoint(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextViewPoint(Context context) {
		this(context, null);
	}
	
	/**
	 * Cuts the text already held once construction is done. The cut repeats in setText and is
	 * stable: "abcd..." is longer than four, so it is cut again, but it yields "abcd..."
	 * unchanged.
	 */
	private void initView(){
		String text = this.getText().toString();
		int textLength = text.length();
		if(textLength > MAX_LENGTH){
			text = text.substring(0, MAX_LENGTH) + "...";
		}
		this.setText(text);
	}

	/**
	 * The setText(CharSequence) overloads end here, so text set later is cut as well. Null
	 * clears the text, as in TextView.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		String tempText = text == null ? "" : text.toString();
		int textLength = tempText.length();
		if(textLength > MAX_LENGTH){
			tempText = tempText.substring(0, MAX_LENGTH) + "...";
		}
		super.setText(tempText, type);
	}

	
}
