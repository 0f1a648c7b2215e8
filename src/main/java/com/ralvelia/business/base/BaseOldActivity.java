/*
 * Base for FragmentActivity screens that provides class-based navigation, toast shortcuts and a
 * shared Loading dialog. Subclasses supply initView and init. The dialog is created in onCreate,
 * so showLoadingDialog and dismissLoadingDialog work only after super.onCreate has run.
 */
package com.ralvelia.business.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralvelia.business.ui.view.dialog.Loading;

/**
 * Activity基类
 */
public abstract class BaseOldActivity extends FragmentActivity {

    Loading myLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLoadingDialog = new Loading(this);
    }

    /**
     * 初始化视图控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void init();


    /**
     * 跳转页面
     *
     * @param cls
     */
    protected void startActivity(Class<?> cls) {
        // Passes a null bundle, which the two-argument version treats as no extras.
        startActivity(cls, null);
    }

    /**
     * 携带数据的页面跳转
     *
     * @param cls
     * @param bundle
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // Extras are copied only when a bundle is given, so a null bundle starts the target with a
        // bare explicit intent.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    protected void showShortToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    protected void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
    }

    protected void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    protected void showLoadingDialog(String text) {
        // A null text keeps whatever text the dialog last showed, so the dialog can be shown again
        // without resetting its text.
        if (text != null) {
            myLoadingDialog.setText(text);
        }
        myLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        myLoadingDialog.dismiss();
    }
}
