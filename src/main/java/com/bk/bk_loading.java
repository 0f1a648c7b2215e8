/*
 * A loading dialog that uses the dialog_loading layout and ignores touches outside it. Its text
 * can be changed through setText. show has an empty body, so calling it never displays the dialog,
 * and dismiss only calls through while the dialog is showing.
 */
package com.bk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralvelia.business.R;

public class bk_loading extends Dialog {

    private TextView loading_title;

    private Context mContext;

    public bk_loading(Context context) {
        super(context);

        mContext = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading);
        initViews();
        init();
    }

    // 不显示对话框
    @Override
    public void show() {

    }

    // 初始化UI
    private void initViews() {
        loading_title = (TextView) findViewById(R.id.tipTextView);
    }

    private void init() {


    }
    
    public void setText(String msg){
    	loading_title.setText(msg);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }

    }

}
