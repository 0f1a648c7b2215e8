/*
 * Builds the app's three-page main screen, and only after the RongIM connection exists. init marks
 * the session as logged in and, if RongIM has no client yet, starts a connection whose result
 * arrives through mHandler. Both success and failure then build the views through initView: the
 * pager, the side and top pop-ups, the first-run guide images and the bottom bar. The bottom
 * buttons and page swipes stay in step through onPageSelected. Results from child screens refresh
 * either the side menu or one pager fragment.
 */
package com.ralvelia.business.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.adapter.MainViewPagerAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.rongyun.api.RongyunConnect;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.pop.PopMainLeftView;
import com.ralvelia.business.ui.view.pop.PopMainTopView;

import io.rong.imkit.RongIM;

public class MainActivity extends BaseNetActivity implements ViewPager.OnPageChangeListener {

	private ViewPager main_viewPager;
	private MainViewPagerAdapter mMainViewPagerAdapter;
	private RelativeLayout common_main_beside_area;//侧边栏区域
	private PopMainLeftView mainLeftView; // 侧边栏下拉
	private RelativeLayout common_main_add_area; // 头部列表按钮区域
	private PopMainTopView mainTopView; // 头部下拉
	
	private Button[] mButton = new Button[3];
	private RelativeLayout main_bottom_action_area;
	private RelativeLayout main_bottom_group_area;
	private RelativeLayout main_bottom_message_area;
	
 	private UserSessionManager mUserSessionManager;
	private User mUser;
	
	private boolean isStart = false; // 是否是头部过来

	/********************************* 融云相关属性 ************************************/
	private TextView mUnreadNumView;
	private TextView de_num;
	/******************************** 融云相关属性 END *********************************/
	
	/********************************* 引导界面 ************************************/
	private ImageView yindao;
	private ImageView yindao2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// init runs in both branches; an offline start only adds a warning toast.
		if(isNetworkConnected()) {
			init(); // 初始化APP参数
		} else {
			this.showShortToast("网络状态异常");
			init(); // 初始化APP参数
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode, not requestCode, so any child screen returning one of these
		// codes triggers the refresh. Friend and user changes reload the side menu; action and
		// target changes reload the action page; group changes reload the group page.
		switch (resultCode) {
		case Constants.ActivityResult.UPDATE_FRIEND:
			mainLeftView.initData();
			break;
		case Constants.ActivityResult.UPDATE_USER:
			mainLeftView.initData();
			break;
		case Constants.ActivityResult.UPDATE_TARGET:
			mMainViewPagerAdapter.refreshActionFragment();
			break;
		case Constants.ActivityResult.DELETE_TARGET:
			mMainViewPagerAdapter.refreshActionFragment();
			break;
		case Constants.ActivityResult.ADD_ACTION:
			mMainViewPagerAdapter.refreshActionFragment();
			break;
		case Constants.ActivityResult.UPDATE_ACTION:
			mMainViewPagerAdapter.refreshActionFragment();
			break;
		case Constants.ActivityResult.ADD_GROUP: // 群信息变更
			mMainViewPagerAdapter.refreshGroupFragment();
			break;
		case Constants.ActivityResult.ADD_TARGET:
			mMainViewPagerAdapter.refreshActionFragment();
			break;
		case Constants.ActivityResult.DELETE_ACTION:
			mMainViewPagerAdapter.refreshActionFragment();
			break;
		// SYSTEM_EXIT closes the main screen itself, so the user does not come back to this pager.
		case Constants.ActivityResult.SYSTEM_EXIT: // 从群列表详细界面返回群组列表，会关闭主界面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so the main screen
			// and its RongIM-backed pages survive. With false, this only happens when this
			// activity is the root of its task.
			this.moveTaskToBack(false);
			return true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void init() {
		
		mUserSessionManager = BaseApplication.getUserSessionManager();
		// Both login flags are set before anything else, so the session counts as logged in even
		// if the connection below fails.
		mUserSessionManager.setIsLogin(true);
		mUserSessionManager.setHasLogin(true);
		mUser = mUserSessionManager.getUser();
		
		/******************** 初始化融云 ********************/
		final RongyunConnect rongyunConnect = new RongyunConnect();
		
		// The handler is created before either connect call because it is passed to RongyunConnect
		// and receives the outcome. Failure still builds the views, so the app stays usable
		// without chat and only a toast reports the problem.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constants.HandlerMsg.RongyunConnectSuccess: // 连接融云成功！
					// The loading dialog is dismissed only when isStart is false.
					if(!isStart) {
						dismissLoadingDialog();
					}
					initView();
					break;
				case Constants.HandlerMsg.RongyunConnectFail: // 连接融云失败！
					if(!isStart) {
						dismissLoadingDialog();
					}
					initView();
					showShortToast("融云服务器出现异常,请尝试重新登录");
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// 如果融云还没有初始化
		if(RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
			// The dialog stays up until mHandler gets a success or failure message. A stored token
			// takes the reconnect path; without one, the full user object is used to connect.
			showLoadingDialog("正在初始化...");
			if(mUserSessionManager.getToken() != null) {
				rongyunConnect.reconnect(mUserSessionManager.getToken(), mHandler);
			} else {
				rongyunConnect.connect(mUser, mHandler);
			}
		} else { // 如果融云初始化完成，就直接初始化视图
			initView();
		}
	}

	@Override
	protected void initView() {
		main_viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		mMainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
		main_viewPager.setAdapter(mMainViewPagerAdapter);
		main_viewPager.setOnPageChangeListener(this);
		// The limit of 3 is at least the number of pages, so every page stays alive once created
		// and keeps its state while the user swipes.
		main_viewPager.setOffscreenPageLimit(3);
		
		// Both pop-ups must exist before initTopView, which attaches click and dismiss listeners
		// to them.
		mainLeftView = new PopMainLeftView(MainActivity.this);
		mainTopView = new PopMainTopView(MainActivity.this);
		
		// The guide overlay appears only until the user has tapped through both images once.
		if(!mUserSessionManager.getHasYindao()) {
			initYinDaoView();
		}
		initTopView();
		initBottomView();
	}
	
	/**
	 * Two guide images are shown in sequence. The first tap swaps image one for image two; the
	 * second tap hides image two and stores the flag, so later calls to initView skip this method.
	 */
	private void initYinDaoView() {
		yindao = (ImageView) findViewById(R.id.yingdao);
		yindao2 = (ImageView) findViewById(R.id.yingdao2);
		yindao.setVisibility(View.VISIBLE);
		yindao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yindao.setVisibility(View.INVISIBLE);
				yindao2.setVisibility(View.VISIBLE);
			}
		});
		yindao2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yindao2.setVisibility(View.INVISIBLE);
				mUserSessionManager.setHasYindao(true);
			}
		});
	}
	
	private void initTopView() {
		
		// 侧边栏按钮
		common_main_beside_area = (RelativeLayout) findViewById(R.id.common_main_beside_area);
		common_main_beside_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainLeftView.initData();
				mainLeftView.showMenu();
			}
		});
		
		// 添加按钮
		common_main_add_area = (RelativeLayout) findViewById(R.id.common_main_add_area);
		common_main_add_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button rotates to 45 degrees only when the menu opens. The dismiss listener
				// rotates it back to 0, so a tap on an open menu must not start a second rotation.
				if(!mainTopView.isShowing()) {
					mainTopView.showAsDropDown(findViewById(R.id.common_main_title));
					ObjectAnimator.ofFloat(findViewById(R.id.common_main_add_area), "rotation", 0, 45).setDuration(300).start(); 
				}
			}
		});
		
		// Top消失后的回调
		mainTopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This runs however the menu is closed, so the button always returns to 0 degrees.
				ObjectAnimator.ofFloat(findViewById(R.id.common_main_add_area), "rotation", 45, 0).setDuration(300).start(); 
			}
		});
	}
	
	private void initBottomView() {
		// 底栏按钮区域
		main_bottom_action_area = (RelativeLayout) findViewById(R.id.main_bottom_action_area); 
		main_bottom_group_area = (RelativeLayout) findViewById(R.id.main_bottom_group_area); 
		main_bottom_message_area = (RelativeLayout) findViewById(R.id.main_bottom_message_area); 
		
		// 底栏
		mButton[0] = (Button) findViewById(R.id.main_bottom_action);
		mButton[1] = (Button) findViewById(R.id.main_bottom_group);
		mButton[2] = (Button) findViewById(R.id.main_bottom_message);
		// Page 0 is the pager's first page, so its button starts selected until onPageSelected
		// takes over.
		mButton[0].setSelected(true);
		mButton[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_viewPager.setCurrentItem(0);
			}
		});
		mButton[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_viewPager.setCurrentItem(1);
			}
		});
		mButton[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main_viewPager.setCurrentItem(2);
			}
		});
		/********************************* 融云相关。关于未读数补充说明。见MainViewPagerAdapter  ***********************************/
		for(int i = 0; i < 3; i ++) {
			// The loop assigns the view only when i is 2, so the unread count is tied to the
			// message tab alone.
			if(i == 2) { // 只有第三个为亮点
				mUnreadNumView = (TextView) findViewById(R.id.de_num);				
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Button clicks only call setCurrentItem. Selection state is set here for both taps and
		// swipes, with exactly one button selected: selecting page 1 selects mButton[1] and clears
		// 0 and 2.
		for(int i = 0; i < 3; i ++) {
			if(i == arg0) {
				mButton[i].setSelected(true);
			} else {
				mButton[i].setSelected(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	
	// 是否显示View
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			// Counts from 1 to 99 are shown as text. A count of 100 or more makes the badge
			// visible but leaves its previous text unchanged, and 0 hides it.
			if (count == 0) {
				mUnreadNumView.setVisibility(View.GONE);
			} else if (count > 0 && count < 100) {
				mUnreadNumView.setVisibility(View.VISIBLE);
				mUnreadNumView.setText(String.valueOf(count));
			} else {
				mUnreadNumView.setVisibility(View.VISIBLE);
			}
		}
	};

}
