package com.ralvelia.business.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：从 TextView 中已有的日期开始，确定后把所选日期以 yyyy-MM-dd 写回该 TextView
 */
public class DateSelect {
	private Activity activity;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	public DateSelect(Activity activity) {
		this.activity = activity;
	}

	public void dateTimePicKDialog(final TextView target) {
		Calendar calendar = Calendar.getInstance();
		// 文本能解析为日期时从该日期开始，否则从今天开始
		try {
			calendar.setTime(df.parse(target.getText().toString()));
		} catch (ParseException e) {
		}
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(activity)
				.setTitle("选择日期")
				.setView(datePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						Calendar selected = Calendar.getInstance();
						selected.clear();
						selected.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						target.setText(df.format(selected.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
