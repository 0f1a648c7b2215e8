/*
 * Feeds three tabs to a ViewPager: index 0 shows actions, 1 shows groups and 2 shows messages.
 * Each fragment is kept in a field and created on first need. The refresh methods reuse that same
 * cached instance.
 */
package com.ralvelia.business.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvelia.business.fragment.ActionFragment;
import com.ralvelia.business.fragment.GroupFragment;
import com.ralvelia.business.fragment.MessageFragment;

/**
 * 首页适配器
 * 
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

	private ActionFragment mActionFragment;
	private GroupFragment mGroupFragment;
	private MessageFragment mMessageFragment;

	public MainViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 刷新指定pager
	 */
	public void refreshActionFragment() {
		// A missing fragment is only created here, and refresh() runs only on an instance that
		// already exists.
		if (mActionFragment == null) {
			mActionFragment = new ActionFragment();
		} else {
			mActionFragment.refresh();
		}
	}

	public void refreshGroupFragment() {
		if (mGroupFragment == null) {
			mGroupFragment = new GroupFragment();
		} else {
			mGroupFragment.refresh();
		}
	}

	/**
	 * 获取 输入索引对应的Fragment
	 */
	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		switch (i) {
		case 0:
			if (mActionFragment == null) {
				mActionFragment = new ActionFragment();
			}
			fragment = mActionFragment;
			break;
		case 1:
			if (mGroupFragment == null) {
				mGroupFragment = new GroupFragment();
			}
			fragment = mGroupFragment;
			break;
		// Case 2 has no break and falls into default, which only breaks. Any index outside 0 to 2
		// returns null.
		case 2:
			if (mMessageFragment == null) {
				mMessageFragment = new MessageFragment();
			}
			fragment = mMessageFragment;
		default:
			break;
		}
		return fragment;

	}

	@Override
	public int getCount() {
		return 3;
	}

}
