/*
 * Hosts two child fragments, the target list and the action list, under two title buttons that act
 * as tabs. initView creates both, shows the target fragment first and styles the buttons. onClick
 * restyles the buttons and, when the tab changes, hides the current child and adds or shows the
 * other in the same container. refreshUserTarget passes a member id to both children so each
 * narrows its list.
 */
package com.ralvelia.business.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseFragment;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupProFragment extends BaseFragment implements View.OnClickListener {

	private Button title_target, title_action;
	private ImageView title_target_line, title_action_line;
	/**
	 * Index 0 holds the target fragment and index 1 the action fragment. index and currentTabIndex
	 * refer to these slots.
	 */
	private Fragment []fragments;
	private GroupProTargetFragment groupProTargetFragment;
	private GroupProActionFragment groupProActionFragment;
	/**
	 * Slot of the child now shown; after initView, only onClick changes it.
	 */
	private int currentTabIndex;
	private Button mTabs[];
	private ViewPager viewPager;
	/** The index. */
	int index;
	View rootView;
	List<String> groupData = new ArrayList<String>();
	List<ActionTarget> childActionData = new ArrayList<ActionTarget>();
	List<ActionTargetGroup> childTargetData = new ArrayList<ActionTargetGroup>();
	FragmentManager fragmentManager;
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	}

	/**
	 * A click on any other view leaves index as it was, so no switch happens.
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		switch (v.getId()) {
		case R.id.title_target:
			index = 0;
			title_target.setSelected(true);
			title_action.setSelected(false);
			title_target.setTextColor(Color.rgb(24, 168, 71));
			title_action.setTextColor(Color.BLACK);
			title_target_line.setVisibility(View.VISIBLE);
			title_action_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.title_action:
			index = 1;
			title_target.setSelected(false);
			title_action.setSelected(true);
			title_action.setTextColor(Color.rgb(24, 168, 71));
			title_target.setTextColor(Color.BLACK);
			title_target_line.setVisibility(View.INVISIBLE);
			title_action_line.setVisibility(View.VISIBLE);
			break;
			default:
			break;
		}
		
		// Switches only on a real change, so the fragment already shown is not hidden and shown
		// again.
		if (currentTabIndex != index) {
			switchFragment(fragments[currentTabIndex], fragments[index], transaction);
			currentTabIndex = index;
		}
		
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_groupprofragment,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {

		groupProTargetFragment = new GroupProTargetFragment();
		groupProActionFragment = new GroupProActionFragment();

		fragments = new Fragment[2];
		fragments[0] = groupProTargetFragment;
		fragments[1] = groupProActionFragment;

		// Child fragments go through the child manager, so they live and end with this fragment.
		fragmentManager = getChildFragmentManager();
		Fragment baseFragment = groupProTargetFragment;
	
		// replace puts the target fragment in first; the action fragment is added only on its
		// first tab switch.
		FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.main_fragment_container_son, baseFragment);
		transaction.commit();
			
		index = 0;
		currentTabIndex = index;
		title_target = (Button) v.findViewById(R.id.title_target);
		title_target.setOnClickListener(this);
		title_target_line = (ImageView) v.findViewById(R.id.title_target_line);
		title_action = (Button) v.findViewById(R.id.title_action);
		title_action.setOnClickListener(this);
		title_action_line = (ImageView) v.findViewById(R.id.title_action_line);
		
		title_target.setSelected(true);
		title_target.setTextColor(Color.rgb(24, 168, 71));
		title_action.setTextColor(Color.BLACK);
		title_target_line.setVisibility(View.VISIBLE);
		title_action_line.setVisibility(View.INVISIBLE);

	}


	public void refreshTarget() {

		

	}

	public void refreshAction() {

		

	}
	
	/**
	 * Forwards the member id to both children. The casts rely on the slot order set in initView.
	 * The action child does nothing until its list has loaded once.
	 */
	public void refreshUserTarget(int userId) {

		((GroupProTargetFragment)fragments[0]).refreshTargetSelected(userId);
		((GroupProActionFragment)fragments[1]).refreshActionSelected(userId);
		
	}

	/**
	 * Adds each fragment once and only shows it afterwards, so a child keeps its views and loaded
	 * list across switches instead of being rebuilt.
	 */
	private void switchFragment(Fragment from, Fragment to,
			FragmentTransaction transaction) {
		if (!to.isAdded()) { // 先判断是否被add过
			transaction.hide(from).add(R.id.main_fragment_container_son, to)
					.commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}


}
