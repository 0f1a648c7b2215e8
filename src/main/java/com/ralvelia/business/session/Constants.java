/*
 * Gathers app-wide constants: a shared device identifier string, option lists for display, and
 * nested classes of int request and result codes grouped by feature.
 */
package com.ralvelia.business.session;

/**
 * 定义常量
 */
public class Constants {
	/**
	 * Not final, so any code may reassign it, and every reader of this static field sees the
	 * latest value.
	 */
	public static String myImei = "";
	public static final String ALLIMAGE="所有图片";
	/**
	 * The values are strings, not ints, so code must parse them before doing arithmetic.
	 */
	public static final String[] WARNINGTIME = new String[]{"5", "10","15", "30", "45","60"};
	/**
	 * Each entry begins with a letter grade and a colon, so the grade is its first character.
	 */
	public static final String[] IMPORTANT = new String[] { "A:非常重要，直接实现目标", "B:重要，对完成目标有帮助","C:不重要，不能完成目标" };
	/**
	 * 登陆
	 *
	 */
	public static class Login {

	}
	
	/**
	 * 用户
	 *
	 */
	public static class User {

	}

	/**
	 * 图片
	 * 
	 */
	public static class Image {
		/**
		 * Four consecutive codes, 1001 to 1004, one for each image step.
		 */
		public static final int PICK_IMAGE = 1001;
		public static final int TAKE_PHOTO = 1002;
		public static final int CROP_PHOTO = 1003;
		public static final int START_PHOTO = 1004;
		public static final String IMAGE_RESULT = "image_url";
		
	}
	

	/**
	 * 请求引导页返回的code
	 * 
	 */
	public static class ActivityResult {
		//好友相关
		public static final int ACCEPT_FRIEND =1013;                 //同意好友申请的返回
		public static final int REJUEST_FRIEND =1014;              //拒绝好友申请的返回
		public static final int DELETE_FRIEND =1012;               //删除好友的返回
		public static final int ADD_FRIEND = 2001;                     //添加好友的返回
		
		//用户相关
		public static final int UPDATE_USER = 1007;                //修改单个字段的返回
		public static final int UPDATE_ACCOUNT = 10010;             //修改用户信息的返回

		//目标相关
		public static final int ADD_TARGET = 1002;               //添加目标的返回

		public static final int DELETE_TARGET = 1031;               //删除目标的返回
		public static final int UPDATE_TARGET = 1032;               //修改目标的返回

		//行动相关
		public static final int ADD_ACTION = 1041;                   //添加行动的返回
		/**
		 * Action codes run add 1041, update 1042, delete 1043, the same order as groups 1061 to
		 * 1063.
		 */
		public static final int DELETE_ACTION = 1043;               //删除行动的返回
		public static final int UPDATE_ACTION = 1042;               //修改行动的返回
		
		//行动分组相关
		public static final int ADD_GROUP = 1061;                    //添加分组的返回
		public static final int DELETE_GROUP = 1063;                 //删除分组的返回
		public static final int UPDATE_GROUP = 1062;                 //修改分组的返回

		//邀请好友相关
		public static final int INVITE_FRIEND = 1071;               //去邀请好友的返回

		//编辑相关
		public static final int SYSTEM_EXIT = 1081;                 //去编辑页的返回

	}

	
}
