/*
 * Shows the user's actions under two tabs, in-progress and finished fragments sharing one
 * container, with back and add buttons in the title bar. onCreate loads the layout, splits the
 * shared action list by status, then wires the views and shows the first tab. A tab button sets
 * index, and onClick compares it with currentTabIndex to hide the old fragment and add or show the
 * new one. Each fragment is therefore created once and kept alive across switches.
 */
package com.bk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AddActionActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.fragment.MyActionedFragment;
import com.ralvelia.business.fragment.MyActioningFragment;
import com.ralvelia.business.model.ActionGroupSessionManager;
import com.ralvelia.business.model.ActionTarget;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class bk_myactionactivity extends BaseOldActivity implements View.OnClickListener, OnWheelChangedListener {

	private TextView comment_title_content;
	private ImageButton common_ib_back;
	private Button title_my_friend, title_my_request;
	private ImageView  my_action_iv_add;
	/**
	 * Indexed by tab: 0 is in-progress, 1 is finished, matching the values onClick gives index.
	 */
	private Fragment[] fragments;
	private ImageView title_target_line, title_action_line;
	private MyActioningFragment actioningFragment;
	private MyActionedFragment actionedFragment;
	/**
	 * Target tab chosen by the latest click; currentTabIndex is the tab on screen.
	 */
	int index;
	// 当前fragment的index
	private int currentTabIndex;
	
	
	FragmentManager fragmentManager;
	private int groupId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_action);
		
		init();
	    initView();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:
			break;
		}
	}

	@Override
	protected void initView() {
		comment_title_content=(TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("我的行动");
		common_ib_back=(ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		my_action_iv_add=(ImageView) findViewById(R.id.my_action_iv_add);
		my_action_iv_add.setOnClickListener(this);
		title_target_line=(ImageView) findViewById(R.id.title_target_line);
		title_action_line=(ImageView) findViewById(R.id.title_action_line);
		
	    title_my_friend = (Button)findViewById(R.id.title_my_friend);
	    title_my_friend.setOnClickListener(this);
	    title_my_request = (Button)findViewById(R.id.title_my_request);
	    title_my_request.setOnClickListener(this);
	    actioningFragment=new MyActioningFragment();
	    
	    actionedFragment=new MyActionedFragment();
	    
	    fragments = new Fragment[] {actioningFragment,actionedFragment};
	    // 添加显示第一个fragment
	    fragmentManager = getSupportFragmentManager();
	      // The first tab goes in with replace rather than switchFragment, so isAdded is already
	      // true when the user later switches back to it.
	      FragmentTransaction transaction = fragmentManager.beginTransaction()
	              .replace(R.id.main_fragment_container,
	                      actioningFragment);
	      transaction.commit();
	    
		title_my_friend.setSelected(true);
		// The selected tab gets green text and a visible underline; the other gets black text and
		// a hidden underline.
		title_my_friend.setTextColor(Color.rgb(24, 168, 71));
		title_my_request.setTextColor(Color.BLACK);
	    index=0;
	    // 设置当前tab的index
	    currentTabIndex = index;
	    title_target_line.setVisibility(View.VISIBLE);
	    title_action_line.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void init() {
		actionGroupSessionManager=BaseApplication.getActionGroupSessionManager();
		// The list comes from the shared session manager.
		actionList=actionGroupSessionManager.getActionList();
		actioningList=new ArrayList<ActionTarget>();
		actioncomList=new ArrayList<ActionTarget>();
		for(ActionTarget aciontTarget:actionList){
			// Status 0 goes to the in-progress list; any other status goes to the finished list.
			if(aciontTarget.status==0){
				actioningList.add(aciontTarget);
			}else{
				actioncomList.add(aciontTarget);
			}
		}
	}

	@Override
	public void onClick(View v) {
	    // Begun on every click, but committed only when the tab actually changes.
	    FragmentTransaction transaction = fragmentManager.beginTransaction();
				
		switch (v.getId()) {
		case R.id.title_my_friend:
		    index=0;
			title_my_friend.setSelected(true);
			title_my_request.setSelected(false);
			title_my_friend.setTextColor(Color.rgb(24, 168, 71));
			title_my_request.setTextColor(Color.BLACK);
			title_target_line.setVisibility(View.VISIBLE);
		    title_action_line.setVisibility(View.INVISIBLE);

			break;
		case R.id.title_my_request:
		    index=1;
			title_my_friend.setSelected(false);
			title_my_request.setSelected(true);
			title_my_request.setTextColor(Color.rgb(24, 168, 71));
			title_my_friend.setTextColor(Color.BLACK);
			title_target_line.setVisibility(View.INVISIBLE);
		    title_action_line.setVisibility(View.VISIBLE);

			break;
		case R.id.common_ib_back:
			finish();
			break;
		case R.id.my_action_iv_add:
			Intent intent = new Intent(this,
					AddActionActivity.class);
			// Request code 0; no result code leads to any work in onActivityResult.
			startActivityForResult(intent, 0);
			
			break;
		default:
			break;
		}
		// Clicking the tab already shown, or a non-tab button, leaves index equal to
		// currentTabIndex, so no switch happens.
		if (currentTabIndex != index) {
		    switchFragment(fragments[currentTabIndex],fragments[index], transaction);
		    currentTabIndex = index;
		}
	    
	}

      /**
       * The old fragment is hidden rather than removed, so it keeps its state; the new one is
       * added on its first visit and shown after that.
       */
      private void switchFragment(Fragment from, Fragment to, FragmentTransaction transaction) {
          if (!to.isAdded()) {
            transaction.hide(from).add(R.id.main_fragment_container, to).commit();
          } else {
            transaction.hide(from).show(to).commit();
          }
      }

	/**
	 * Required by the wheel listener interface; no wheel change triggers any work here.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
	}

	private List<ActionTarget> actionList;
    private ActionGroupSessionManager actionGroupSessionManager;
	private ListView list_ing;
	/**
	 * Filled by init with actions of status 0; actioncomList holds all the rest.
	 */
	private List<ActionTarget> actioningList;
	private ListView list_com;
	private List<ActionTarget> actioncomList;
  
}
