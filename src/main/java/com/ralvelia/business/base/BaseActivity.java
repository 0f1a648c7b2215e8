/*
 * Adds to BaseOldActivity a way to start a screen for a result by its class, optionally copying a
 * bundle of extras into the intent.
 */
package com.ralvelia.business.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity基类：BaseOldActivity 的全部功能，另加带请求码的页面跳转
 */
public abstract class BaseActivity extends BaseOldActivity {

    /**
     * 携带数据并等待结果的页面跳转
     *
     * @param cls
     * @param bundle
     * @param requestCode
     */
    protected void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // With a null bundle the screen starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
