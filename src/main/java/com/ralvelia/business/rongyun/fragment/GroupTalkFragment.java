/*
 * Fragment that inflates the fragment_grouptalk layout and, when created, loads session state: it
 * writes the device id into Constants.myImei and reads the current user group and the current user
 * from the application's session managers. Because init runs from onCreate, this state is read
 * before onCreateView inflates the view, and getActivity() is already attached for the
 * system-service lookup. onBackPressed returns false and onRestoreUI does nothing.
 */
package com.ralvelia.business.rongyun.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;

import io.rong.imkit.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupTalkFragment  extends BaseFragment{
	View rootView;
	ArrayList<String> userIds=new ArrayList<String>();
	int currentUserId;
	private User currentUser;
	private UserGroup userGroup;
	private UserGroupSessionManager userGroupSessionManager;
	private UserSessionManager userSessionManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 init();
	}
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 	// Passing false for attachToRoot returns the inflated layout without adding it to
		 	// container, as onCreateView must; the fragment framework attaches the returned view
		 	// itself.
		 	rootView = inflater.inflate(R.layout.fragment_grouptalk, container,
	             false);
		 	return rootView;
		 	
	}
	 
	 private List<User> userList ;
	 
	  /**
	   * Reads the current user from UserSessionManager, which deserializes the stored JSON on each
	   * call, so currentUser is a snapshot taken at creation and does not follow later changes to
	   * the stored user.
	   */
	  private void init() {
		  	// Uses the telephony service of the hosting activity; the id is kept in a static field
		  	// on Constants, so it is shared by any code that reads Constants.myImei.
		  	Constants.myImei=((TelephonyManager) getActivity()
			.getSystemService(FragmentActivity.TELEPHONY_SERVICE)).
			getDeviceId();
	        userGroupSessionManager=BaseApplication.getGroupSessionManager();
	        userSessionManager = BaseApplication.getUserSessionManager();
	        userGroup=userGroupSessionManager.getCurrentUserGroup();
	        currentUser=userSessionManager.getUser();
	        currentUserId=currentUser.getId();
	 }
	    
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRestoreUI() {		
	}
	
    
 
}
