/*
 * Shows the user's actions on two tabs, in progress and completed, each backed by its own fragment
 * in one container. setSelect updates the tab highlight and underline, then asks switchFragment to
 * move from the fragment at index to the one at position. index is updated only after the switch,
 * so the old fragment can still be found. Fragments are hidden and shown rather than replaced
 * after the first one, so both keep their state.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.fragment.MyActionedFragment;
import com.ralvelia.business.fragment.MyActioningFragment;

/**
 * 我的行动
 *
 */
public class MyActionActivity extends BaseNetActivity {
	
	// 头部开始
	private RelativeLayout common_iv_back_area, common_iv_edit_area; // 添加行动
	private ImageView common_iv_edit; // 编辑行动图标
	
	// 进行中和已完成
	private TextView common_title_content;
	private Button my_action_header_progress; // 进行中
	private Button my_action_header_completed; // 已完成
	private ImageView my_action_header_progress_line; // 进行中 行动线
	private ImageView my_action_header_completed_line; // 已完成 行动线
	private RelativeLayout my_action_header_completed_area, my_action_header_progress_area;

	// 底部的Fragment
	private FragmentManager fragmentManager;  
	private MyActioningFragment mMyActioningFragment;
	private MyActionedFragment mMyActionedFragment;
	/**
	 * index is the tab currently shown; it is always 0 or 1 and is the key into fragments, mButton
	 * and mImageView.
	 */
	private int index = 0;
	private Fragment[] fragments = new Fragment[2];
	
	// 行动切换
	private Button[] mButton = new Button[2];
	private ImageView[] mImageView = new ImageView[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_action);
		init();
	}

	@Override
	protected void init() {
		fragmentManager = getSupportFragmentManager(); 
		initView();
	}

	@Override
	protected void initView() {
		common_iv_back_area = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		common_title_content = (TextView) findViewById(R.id.common_title_content);
		common_title_content.setText("我的行动");
		
		common_iv_edit_area = (RelativeLayout) findViewById(R.id.common_iv_edit_area);                         
		common_iv_edit_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This opens the add-action screen with request code 0; this activity defines no
				// result handling.
				startActivityForResult(AddActionActivity.class, null, 0);
            }
        });
		
		common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
		common_iv_edit.setImageResource(R.drawable.my_action_add);

		my_action_header_progress = (Button) findViewById(R.id.my_action_header_progress);
		my_action_header_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch is requested only when the other tab is active, so tapping the
				// current tab never hides and re-shows the same fragment.
				if(index == 1) {
					setSelect(0);
				}
            }
        });
		   
		my_action_header_completed = (Button) findViewById(R.id.my_action_header_completed);
		my_action_header_completed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(index == 0) {
					setSelect(1);
				}
            }
        });
		   
		my_action_header_progress_line = (ImageView) findViewById(R.id.my_action_header_progress_line);
		my_action_header_completed_line = (ImageView) findViewById(R.id.my_action_header_completed_line);
		   
		mButton[0] = my_action_header_progress;
		mButton[1] = my_action_header_completed;
		mImageView[0] = my_action_header_progress_line;
		mImageView[1] = my_action_header_completed_line;
		// The fragments are created once per activity instance and stored in fragments, so
		// switching between tabs reuses the same objects.
		if(mMyActioningFragment == null) {
			mMyActioningFragment = new MyActioningFragment();
		}
		if(mMyActionedFragment == null) {
			mMyActionedFragment = new MyActionedFragment();
		}
		fragments[0] = mMyActioningFragment;
		fragments[1] = mMyActionedFragment;
		// 默认选中0
		setSelect(0);
	}
	
	/**
	 * With index 0 and position 1, both tabs update their selection and underline, then
	 * switchFragment runs from fragments[0] to fragments[1], and index becomes 1.
	 */
	private void setSelect(int position) {
		for(int i = 0; i < 2; i ++) {
			if(i == position) {
				mButton[i].setSelected(true);
				mImageView[i].setVisibility(View.VISIBLE);
			} else {
				mButton[i].setSelected(false);
				mImageView[i].setVisibility(View.INVISIBLE);
			}
		}
		switchFragment(fragments[index], fragments[position]);
		index = position;
	}
	
	private void switchFragment(Fragment from, Fragment to) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
		// The from fragment is not added only on the first call, setSelect(0) from initView, where
		// from and to are both fragments[0]; replace puts it into the container. Afterwards the
		// current fragment is hidden, and the target is added the first time it is needed and
		// merely shown after that.
		if (!from.isAdded()) { 
			fragmentTransaction.replace(R.id.main_fragment_container, from).commit(); 
        } else { 
        	if (!to.isAdded()) { 
        		fragmentTransaction.hide(from).add(R.id.main_fragment_container, to).commit();  
        	} else { 
        		fragmentTransaction.hide(from).show(to).commit();  
            }
        }// 隐藏当前的fragment，显示下一个  
	}
}
