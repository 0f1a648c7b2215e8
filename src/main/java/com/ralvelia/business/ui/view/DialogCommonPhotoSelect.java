/*
 * A photo-source dialog that shows itself and offers camera capture or album selection; both
 * choices close it and leave the result to the hosting Activity. Construction inflates the layout,
 * wires up the two areas, shows the dialog and then sizes it to two thirds of the screen width, so
 * creating it is enough to display it.
 */
package com.ralvelia.business.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AlbumActivity;
import com.ralvelia.business.util.image.PhotoUtils;

public class DialogCommonPhotoSelect extends AlertDialog {
	
	private Context mContext;
	
	private RelativeLayout common_takephoto_area;
	private RelativeLayout common_album_area;

	/**
	 * The context must be an Activity; it is cast for the camera call, the album launch and the
	 * screen metrics.
	 */
	public DialogCommonPhotoSelect(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	
	private void initView(){
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				mContext).inflate(R.layout.common_dialog_photo_select, null);
		common_takephoto_area = (RelativeLayout) layout.findViewById(R.id.common_takephoto_area);
		common_album_area = (RelativeLayout) layout.findViewById(R.id.common_album_area);
		
		common_takephoto_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera is launched before the dialog is cancelled.
				PhotoUtils.takePicture((Activity) mContext);
				cancel();
			}
		});
		
		
		common_album_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog first, then opens AlbumActivity with request code 0, so the
				// chosen photo arrives in the hosting activity's onActivityResult under that code.
				cancel();
				Intent intent = new Intent(mContext, AlbumActivity.class);
				((Activity) mContext).startActivityForResult(intent, 0);
			}
		});
		
		 setCancelable(true);
	      // Must come before show(); the size and content view are applied afterwards so they take
	      // over the shown window.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
			show();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Same sizing as DayRemindDialog: a display 1080 pixels wide gives a width of 720.
			params.width = dm.widthPixels - (dm.widthPixels / 3);
			getWindow().setAttributes(params);
			getWindow().setContentView(layout);
	}

}
