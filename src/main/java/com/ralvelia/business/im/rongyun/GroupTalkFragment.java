package com.ralvelia.business.im.rongyun;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.session.UserSessionManager;

import io.rong.imkit.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the group the session marks as current, which GroupActivity sets before creating this
 * fragment.
 */
public class GroupTalkFragment extends BaseFragment {
    View rootView;
    private UserSessionManager userSessionManager;  
 	private UserGroupSessionManager userGroupSessionManager;
	private User currentUser;//当前用户
	private UserGroup userGroup;
	private List<User> userList;
    int currentUserId;
    ArrayList<String> userIds = new ArrayList<String>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grouptalk, container, false);
        return rootView;
    }

    /**
     * Returns false so the back press is left to the activity.
     */
    @Override
    public boolean onBackPressed() {
            return false;
    }

    @Override
    public void onRestoreUI() {
    }

    /**
     * Runs in onCreate, where getActivity() is available. A null session user throws at getId().
     */
    private void init() {
    	TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		 // Overwrites the same shared value that GroupActivity sets.
		 Constants.myImei = tm.getDeviceId();
		 
		 userGroupSessionManager = BaseApplication.getGroupSessionManager();
	    
	    userSessionManager=BaseApplication.getUserSessionManager();
	    
		 userGroup = userGroupSessionManager.getCurrentUserGroup();//当前正在点击的组
	    
	    currentUser = userSessionManager.getUser();//当前用户
	    
	    currentUserId =currentUser.getId();
    }
 
}
