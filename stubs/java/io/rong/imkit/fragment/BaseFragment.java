/*
 * Stand-in for the RongCloud IM kit's fragment base (io.rong.imkit.fragment.BaseFragment): a
 * support-library Fragment with the two hooks the app's GroupTalkFragment overrides.
 */
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract boolean onBackPressed();

    public abstract void onRestoreUI();
}
