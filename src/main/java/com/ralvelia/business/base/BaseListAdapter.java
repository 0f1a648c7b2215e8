/*
 * Gives adapters a toast and a loading dialog, both bound to the context passed to initContext.
 * Until that call every helper does nothing, because each one checks its field for null.
 */
package com.ralvelia.business.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ralvelia.business.ui.view.dialog.Loading;

/**
 * Adapter基类：保存上下文，提供提示和加载对话框
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private Context baseContext;

    private Loading loadingDialog;

    /**
     * 保存上下文并创建加载对话框（需为Activity）
     *
     * @param context
     */
    protected void initContext(Context context) {
        baseContext = context;
        // One dialog is made per initContext call and is reused by every show and dismiss after
        // it.
        loadingDialog = new Loading(context);
    }

    protected void showShortToast(String text) {
        if (baseContext != null) {
            Toast.makeText(baseContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            return;
        }
        // A null text keeps whatever text the dialog showed last time.
        if (text != null) {
            loadingDialog.setText(text);
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
