/*
 * Shows a short toast from a fragment, and does nothing once the fragment is detached and has no
 * activity.
 */
package com.ralvelia.business.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected void showShortToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
