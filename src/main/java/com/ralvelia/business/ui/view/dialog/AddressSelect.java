/*
 * Shows a cancelable Holo light AlertDialog holding the dialog_select_address layout, sized to
 * three quarters of the screen width with a third of that as its height. The handler passed in is
 * kept in a field.
 */
package com.ralvelia.business.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;

public class AddressSelect {

	private AlertDialog addressSelect;
	private Handler mHandler;

	public void initView(final Context mContext, Handler tempHandler) {

		mHandler = tempHandler;

		final RelativeLayout addressSelectLayout = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(R.layout.dialog_select_address, null);

		addressSelect = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT).create();

		addressSelect.setCancelable(true);
		addressSelect.show();

		WindowManager.LayoutParams params = addressSelect.getWindow()
				.getAttributes();
		// mContext must be an Activity for this cast. On a 1080 px wide screen the width is 1080 -
		// 270 = 810.
		params.width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth()
				- ((Activity) mContext).getWindowManager().getDefaultDisplay()
						.getWidth() / 4;
		// Continuing the example, the height is 810 / 3 = 270.
		params.height = params.width / 3;

		addressSelect.getWindow().setAttributes(params);

		addressSelect.getWindow().setContentView(addressSelectLayout);
	}
}
