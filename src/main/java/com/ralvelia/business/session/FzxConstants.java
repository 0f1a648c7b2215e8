package com.ralvelia.business.session;

public class FzxConstants {
  /**
   * Mutable and shared across the process. It starts as an empty string.
   */
  public static String myImei = "";
  public static final String[] WARNINGTIME = { "5", "10", "15", "30", "45", "60"};
  /**
   * The A/B/C prefixes mark three importance levels, from most to least.
   */
  public static final String[] IMPORTANT = { "A:非常重要，直接实现目标", "B:重要，对完成目标有帮助", "C:不重要，不能完成目标"};
  public static final String ALLIMAGE = "所有图片";
  public static class Login{

  }

  public static class User {

  }

  /**
   * These codes are matched by value in onActivityResult. A new code must not reuse one that the
   * same screen already handles.
   */
  public static class ActivityResult {
    public static final int INVITE_FRIEND = 1071;
    public static final int SYSTEM_EXIT = 1081;
    public static final int DELETE_GROUP = 1063;
    public static final int UPDATE_GROUP = 1062;
    public static final int ADD_GROUP = 1061;
    public static final int DELETE_ACTION = 1043;
    public static final int UPDATE_ACTION = 1042;
    public static final int ADD_ACTION = 1041;
    public static final int UPDATE_ACCOUNT = 10010;
    public static final int DELETE_TARGET = 1031;
    public static final int UPDATE_TARGET = 1032;
    // The result data of add target
    public static final int ADD_TARGET = 1002;

    // The result data of add friend
    public static final int ADD_FRIEND = 2001;

    // The result data of delete friend
    public static final int DELETE_FRIEND = 1012;

    // The result data of accept friend
    public static final int ACCEPT_FRIEND = 1013;

    // The result data of reject friend
    public static final int REJUEST_FRIEND = 1014;

    // The result data of user updated
    public static final int UPDATE_USER = 1007;

  }

  /**
   * IMAGE_RESULT is the key used to pass an image location. The int constants are request codes.
   */
  public static class Image {
    // Picture response values
    public static final String IMAGE_RESULT = "image_url";
    public static final int PICK_IMAGE = 1001;
    public static final int TAKE_PHOTO = 1002;
    public static final int CROP_PHOTO = 1003;
    public static final int START_PHOTO = 1004;

  }
}
