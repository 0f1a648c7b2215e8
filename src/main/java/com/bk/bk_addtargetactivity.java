/*
 * Screen for creating a target: the user types a name, picks start and end dates through date
 * dialogs, optionally ticks groups in a list dialog, and the form is posted to the server. A 101
 * reply triggers a re-login that re-runs the same post when it succeeds. On a 200 reply the new
 * target is stored in the target session manager and the user is asked whether to share it.
 * Sharing screenshots the window and sends it to QQ, WeChat Moments or Weibo. The boolean share
 * flag decides whether onActivityResult hands results to the QQ SDK or treats them as a return
 * from the add-group screen.
 */
package com.bk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.activity.AddGroupActivity;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.TargetGroupSessionManager;
import com.ralvelia.business.model.UserGroupSessionManager;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.ui.view.dialog.DateSelect;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//添加目标
public class bk_addtargetactivity extends BaseNetActivity implements
		View.OnClickListener,IWeiboHandler.Response  {
	private ImageButton common_ib_back;
	private EditText action_et_target_name;
	private RelativeLayout action_re_addbegintime, action_re_addendtime,
			action_re_group;
	private TextView action_tv_addbegintime_value, action_tv_addendtime_value,
			action_tv_group_value;
	private Button action_bt_add_target;
	
	private TextView comment_title_content;
	private UserSessionManager userSessionManager;
	private UserGroupSessionManager userGroupSessionManager;
	private TargetGroupSessionManager targetGroupSessionManager;



	/**
	 * Groups loaded from the group session manager in init(); the adapter reads this field
	 * directly, so reassigning it in init() changes what the list shows.
	 */
	private List<UserGroup> grouplist;

	/**
	 * Selector values passed to showDateDialog: begin (0) chooses the start-date text view, and
	 * any other value chooses the end-date one.
	 */
	private int begin = 0, end = 1;
	private AlertDialog ad;


	private GroupSelectListAdapter groupSelectListAdapter;


	/**
	 * Ids of the groups ticked in the group dialog, in click order; addTarget sends this list as
	 * userGroupId.
	 */
	private List<Integer> grouplistSelectId;
	/**
	 * Per-row tick flags kept in parallel with grouplist. ShowGroupDialog refills it with one
	 * false per group before the adapter runs, because getView calls intList.get(position) and
	 * would fail if the sizes differed.
	 */
	private List<Boolean> intList = new ArrayList<Boolean>();

	
	Calendar calendar;
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private TextView dialog_date_title;
	private RelativeLayout ok;
	private RelativeLayout cancel;

	private ListView list;
	private LinearLayout add;
	ActionTargetGroup actionTargetGroup;
	
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity instance;
	
	AlertDialog.Builder builder;
	AlertDialog isAlertDialog;
	
	/**
	 * Set to true only when the QQ share button is pressed. From then on onActivityResult passes
	 * every result to the QQ SDK instead of the add-group handling.
	 */
	private boolean share = false;
	
	private TextView content;
	private Button query_ll;
	private Button cancel_ll;
	
	RelativeLayout share_qq;
	RelativeLayout share_weixin;
	RelativeLayout share_weibo;
	AlertDialog shareSelect;
	
    public static final int SHARE_ALL_IN_ONE = 2;
    
        /** 分享菜单标识key */
    public static final String KEY_SHARE_TYPE = "key_share_type";
    
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = BaseApplication.mWeiboShareAPI;
    
    /**
     * Created only when a Weibo share starts without a token; onActivityResult forwards results to
     * it so the login flow can complete.
     */
    private SsoHandler mSsoHandler;
    AuthInfo authInfo;//微博授权验证
    private Oauth2AccessToken accessToken = BaseApplication.mAccessToken;
    
    /**
     * QQ SDK handle created with the application context when the screen is built; its resources
     * are released in onDestroy.
     */
    private Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.getAppContext());
    
	// 分享QQ
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While a QQ share is in progress, results go to the QQ listener, which finishes the
		// screen on completion. Otherwise a return with resultCode ADD_GROUP reloads the group
		// list through init().
		if(share == true){
			  Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
		        if (requestCode == 10103) {
		        	if (resultCode == RESULT_OK) {
		                Tencent.handleResultData(data, qqShareListener);
		            }
		        }
		} else{
			super.onActivityResult(requestCode, resultCode, data);
			switch (resultCode) {
			case Constants.ActivityResult.ADD_GROUP:
				groupSelectListAdapter.notifyDataSetChanged();
				init();
				break;
			}
		}
		
	    // Checked outside the share branch so a Weibo login result is forwarded whichever branch
	    // ran above.
	    if (mSsoHandler != null) {
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
    /**
     * Path of the last JPEG written by saveMyBitmap; it is overwritten on each save.
     */
    String trueUrl=null;

	// 保存Bitmap到文件
	public  String saveMyBitmap(String bitName , Bitmap mBitmap  ){
		// Writes to a fixed folder and fixed file name on external storage, so every call
		// overwrites the previous image and bitName has no effect. The returned path is handed to
		// QQ as the share image.
		File dirFile = new File(Environment.getExternalStorageDirectory()
			      .getAbsolutePath()+"/bangbang");
			if (!dirFile.exists()) {
				dirFile.mkdir(); // 建立文件夹
			}
			// A write failure is only printed, and the path is still returned even if no file was
			// written.
			File f = new File(dirFile.getAbsolutePath()+"/target.jpg");
		    try {
		    	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
		    	mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		    	bos.flush();
		        bos.close();
		    	} catch (Exception e) {
		            e.printStackTrace();
		        }
		    trueUrl = dirFile.getAbsolutePath()+"/target.jpg";
	      return trueUrl;
	  }
	
	/**
	 * Shrinks a bitmap so its JPEG size drops toward 32 KB. The size in KB comes from an integer
	 * division, so 33 500 bytes gives 32 and no scaling. For 98 304 bytes, mid is 96 and i is 3,
	 * so each side is divided by sqrt(3): a 1080x1920 screenshot becomes about 623x1108, which
	 * cuts the pixel count by three.
	 */
	public Bitmap saveMyBitmapMini(String bitName , Bitmap mBitmap  ){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 byte[] b = baos.toByteArray();
		 // The limit in KB; a bitmap whose full-quality JPEG is at or under this size is returned
		 // unchanged.
		 double maxSize = 32.0;
		 //将字节换成KB
		 double mid = b.length / 1024;
		 //判断bitmap占用空间是否大于允许最大空间 如果大于则压缩 小于则不压缩
		 if (mid > maxSize) {
		     //获取bitmap大小 是允许最大大小的多少倍
		     double i = mid / maxSize;
		     //开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）  
		     mBitmap = zoomImage(mBitmap, mBitmap.getWidth() / Math.sqrt(i),  
		             mBitmap.getHeight() / Math.sqrt(i));  
		 }
		// Returns either the original bitmap or the scaled copy made by zoomImage.
		return mBitmap;
	}

	public  Bitmap zoomImage(Bitmap bgimage, double newWidth,  
		        double newHeight) {  
		    // 获取这个图片的宽和高  
		    float width = bgimage.getWidth();  
		    float height = bgimage.getHeight();  
		    // 创建操作图片用的matrix对象  
		    Matrix matrix = new Matrix();  
		    // 计算宽高缩放率  
		    float scaleWidth = ((float) newWidth) / width;  
		    // Scale factors are target size over current size per axis. Passing both sides divided
		    // by the same root keeps the aspect ratio.
		    float scaleHeight = ((float) newHeight) / height;  
		    // 缩放图片动作  
		    matrix.postScale(scaleWidth, scaleHeight);  
		    // Scales the whole source area with filtering. The result is also written to the
		    // shared target.jpg, so a thumbnail made here replaces any full-size screenshot saved
		    // earlier.
		    Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,  
		            (int) height, matrix, true); 
		    saveMyBitmap(null , bitmap);
		    return bitmap;  
	 }  
	
	/**
	 * Listener for QQ share results; only a completed share closes the screen, while cancel and
	 * error leave it open.
	 */
	IUiListener qqShareListener = new IUiListener() {  
	    @Override  
	    public void onCancel() {  
	       
	    }  
	    @Override  
	    public void onComplete(Object response) {  
	    	finish();
	    }  
	    @Override  
	    public void onError(UiError e) {  
	    }
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The QQ handle is created as a field initializer, so this check only guards against a
		// failed creation.
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static field so code outside this instance can reach the open screen.
		instance = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_add_target);
		// Builds the "share?" yes/no prompt once. Its buttons get listeners only after a target
		// has been created, so pressing them earlier does nothing.
		View view = getLayoutInflater().inflate(R.layout.dialog_commonselect, null);
		builder = new AlertDialog.Builder(this);
        isAlertDialog = builder.create();
        isAlertDialog.setView(view);
        
        content = (TextView) view.findViewById(R.id.content);
        content.setText("是否分享?");

        query_ll = (Button) view.findViewById(R.id.query);
        query_ll.setText("是");
        cancel_ll = (Button) view.findViewById(R.id.cancel);
        cancel_ll.setText("否");
        
		// init() runs before initView() so the session managers and grouplist already exist when
		// the adapter is built.
		init();
		initView();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("添加目标");

		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);
		
		action_re_addbegintime = (RelativeLayout) findViewById(R.id.action_re_addbegintime);
		action_re_addendtime = (RelativeLayout) findViewById(R.id.action_re_addendtime);
		action_re_group = (RelativeLayout) findViewById(R.id.action_re_group);
		action_re_addbegintime.setOnClickListener(this);
		action_re_addendtime.setOnClickListener(this);
		action_re_group.setOnClickListener(this);
		
		action_et_target_name = (EditText) findViewById(R.id.action_et_target_name);
		action_tv_addbegintime_value = (TextView) findViewById(R.id.action_tv_addbegintime_value);
		action_tv_addendtime_value = (TextView) findViewById(R.id.action_tv_addendtime_value);
		action_tv_group_value = (TextView) findViewById(R.id.action_tv_group_value);
		
		action_bt_add_target = (Button) findViewById(R.id.action_bt_add_target);
		action_bt_add_target.setOnClickListener(this);
		
		// The adapter ignores the list passed here and always reads the grouplist field.
		groupSelectListAdapter = new GroupSelectListAdapter(this, grouplist);

	}

	@Override
	protected void init() {
		//获取设备号IMEI
		Constants.myImei = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		// Also called again after returning from the add-group screen. That call replaces
		// grouplistSelectId with a new empty list and reloads grouplist.
		calendar = Calendar.getInstance();
		userSessionManager = BaseApplication.getUserSessionManager();

		//群
		userGroupSessionManager = BaseApplication.getGroupSessionManager();
		targetGroupSessionManager = BaseApplication.getTargetGroupSessionManager();
		// May be null when no groups exist; onClick checks this before opening the group dialog.
		grouplist = userGroupSessionManager.getGroupList();
		grouplistSelectId = new ArrayList<Integer>();

	}

	@Override
	public void onClick(View v) {
		// The query and cancel ids belong to the group dialog buttons, which use this activity as
		// listener. The share prompt reuses the same ids but gets its own listeners.
		switch (v.getId()) {
		case R.id.action_re_addbegintime:
			showDateDialog(begin);
			break;
		case R.id.action_re_addendtime:
			showDateDialog(end);
			break;
		case R.id.action_re_group:
			// A null list shows a toast instead of the dialog. An empty, non-null list still opens
			// the dialog with only the add footer.
			if (grouplist == null) {
				showShortToast("还没添加组");
			} else {
				ShowGroupDialog();
			}
			break;
		case R.id.action_bt_add_target:
			addTarget();
			break;
		// Cancelling drops the ticked ids. The group label was already cleared when the dialog
		// opened.
		case R.id.cancel:
			grouplistSelectId.clear();
			ad.cancel();
			break;
		case R.id.common_ib_back:
			finish();
			break;
		case R.id.query:
			if(grouplistSelectId != null){
				String temp = "";
				for(Integer i:grouplistSelectId){
					// Joins the chosen group names with a trailing semicolon each, e.g. ids 3 and
					// 7 named A and B give "A;B;". Each id is looked up again in the group session
					// manager.
					temp += userGroupSessionManager.getUserGroupById(i.intValue()).getName() + ";";
				}
				this.action_tv_group_value.setText(temp);
			}
			ad.cancel();
			break;
			default:
		}
	}

	/**
	 * Both branches open the same date picker; only the text view that receives the chosen date
	 * differs.
	 */
	private void showDateDialog(int select) {
		if(select == begin){
			DateSelect dateTimePicKDialog=new DateSelect(this);
			dateTimePicKDialog.dateTimePicKDialog(action_tv_addbegintime_value);
		} else{
			DateSelect dateTimePicKDialog=new DateSelect(this);
			dateTimePicKDialog.dateTimePicKDialog(action_tv_addendtime_value);
		}
	
	}



	/**
	 * Builds a fresh group dialog on each call and resets all earlier selections, so ticks never
	 * carry over between openings.
	 */
	private void ShowGroupDialog() {
		// intList is never null, so it is always refilled with one false per group.
		if(intList != null){
			intList.clear();
				for(int i = 0 ; i < grouplist.size() ; i ++){
					intList.add(false);
				}
		}
		
		if (grouplistSelectId != null) {
			grouplistSelectId.clear();
			action_tv_group_value.setText("");
		}

		RelativeLayout groupSelectLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_all_select, null);

		// The dialog is shown before its window is sized and given content, because its window
		// attributes are set up when it is shown.
		ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		ad.setCancelable(true);
		ad.show();
		WindowManager.LayoutParams params = ad.getWindow().getAttributes();
		// Width is three quarters of the display, e.g. 1080 px gives 1080 - 270 = 810 px.
		params.width = getWindowManager().getDefaultDisplay().getWidth() -
				getWindowManager().getDefaultDisplay().getWidth() / 4;
		ad.getWindow().setAttributes(params);

		ad.getWindow().setContentView(groupSelectLayout);
		
		dialog_date_title = (TextView) groupSelectLayout.findViewById(R.id.dialog_date_title);
		dialog_date_title.setText("选择小组");
		ok = (RelativeLayout) groupSelectLayout.findViewById(R.id.query);
		ok.setOnClickListener(this);
		cancel = (RelativeLayout) groupSelectLayout.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		list = (ListView) groupSelectLayout.findViewById(R.id.list);
		
		//设置item间距
		list.setDividerHeight(1);
		// Footer row that opens the add-group screen with request code 0 and closes this dialog.
		// On return, onActivityResult reloads the groups.
		View footView = LayoutInflater.from(this).inflate(R.layout.dialog_listvew_add_view, null);
		this.add = (LinearLayout) footView.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//在这里跳转到添加组界面,有返回值显示在界面上
				Intent i = new Intent(bk_addtargetactivity.this , AddGroupActivity.class);
				startActivityForResult(i, 0);
				ad.cancel();
			}
		});
		// The footer must be added before setAdapter, because ListView wraps the adapter when
		// footers are present.
		list.addFooterView(footView, null, true);
		list.setAdapter(groupSelectListAdapter);
		// With four or more groups the list is held at a fixed 600 px and scrolls; shorter lists
		// keep the layout's height.
		if (groupSelectListAdapter.getCount() >= 4) {
			android.view.ViewGroup.LayoutParams reparams = list.getLayoutParams();
			reparams.height = 600;
			list.setLayoutParams(reparams);
		}
	}


	private ListView getListView() {
		return null;
	}

	



	/**
	 * 
	 * Description 添加目标
	 */
	private void addTarget() {
		// The date fields are plain text views filled by the date picker, so their text is
		// validated and parsed here.
		String action_et_target_name_value = action_et_target_name.getText().toString();		
		String action_addbegintime_value = action_tv_addbegintime_value.getText().toString();
		String action_addendtime_value = action_tv_addendtime_value.getText().toString();

		// All three fields must be non-empty; otherwise only a toast is shown.
		if (!action_et_target_name_value.equals("") && !action_addbegintime_value.equals("") && !action_addendtime_value.equals("")) {
			try {
				// Only start-after-end is rejected, so a one-day target with equal dates is
				// allowed. A date that does not parse as yyyy-MM-dd lands in the ParseException
				// catch and is only printed.
				if(sdf.parse(action_addbegintime_value).getTime() > sdf.parse(action_addendtime_value).getTime()){
					showShortToast("日期设置有误，请重新设置！");
				} else{
					RequestParams params = new RequestParams();
					params.put("sid", userSessionManager.getImei());
					params.put("name", action_et_target_name_value);
					// The times pad each date to the whole day, e.g. 2020-01-01 to 2020-01-02
					// becomes 00:00:00 of the first through 23:59:59 of the second.
					params.put("startTime", action_addbegintime_value + " 00:00:00");
					params.put("endTime", action_addendtime_value + " 23:59:59");
					// The list is never null after init(), so userGroupId is always sent, possibly
					// empty.
					if (grouplistSelectId != null) {
						params.put("userGroupId", grouplistSelectId);
					}
					// The reply is handled by newAddTargetCallback, which calls reLogin on code
					// 101.
					HttpUtil.post("user/createTargetGroup", params, newAddTargetCallback());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			showShortToast("请填写完整信息！");
		}

	}




	/**
	 * 
	 * Description 重新登录接口
	 */
	private void reLogin() {
		// Logs in again with the stored device id; on success the login callback calls addTarget,
		// which re-reads the form and posts again.
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}
	
	/**
	 * 
	 * Description重新登录回调
	 */
	private JsonHttpResponseHandler newLoginCallback() {
		// Used only for the re-login request. A 200 reply re-runs addTarget, and any other code is
		// shown as a toast.
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}
			@Override
			public void onStart() {
				showLoadingDialog("正在添加小组...");
				super.onStart();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					// A failure without a JSON body is dropped silently, and the loading dialog is
					// still closed in onFinish.
					return;
				}
				try {
					Log.i("TAG", response.getInt("code")+":"+response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				Log.i("TAG", response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				

				try {
					// If the retried addTarget also gets 101, it calls reLogin again, so the two
					// requests repeat until one gives another code.
					if (response.getInt("code") == 200) {
						addTarget();
					} else {
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Handles the create-target reply by its code field: 200 stores the target and asks about
	 * sharing, 101 re-logs in, and any other code is shown as a toast.
	 */
	private JsonHttpResponseHandler newAddTargetCallback() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				super.onFinish();
			}
			@Override
			public void onStart() {
				showLoadingDialog("正在添加...");
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				
				try {
					if (response.getInt("code") == 200) {
						// The new target is read from data.targetInfo and mapped with Gson onto
						// ActionTargetGroup. The share texts later read its name, so sharing
						// depends on this field being set here.
						JSONObject targetJsonObject = response.getJSONObject("data").getJSONObject("targetInfo");
						actionTargetGroup = gson.fromJson(targetJsonObject.toString(),  ActionTargetGroup.class);
						targetGroupSessionManager.addTargetItem(actionTargetGroup);
						// The value is not used, but a missing userInfo throws JSONException here,
						// and then the result is not set and no prompt appears.
						response.getJSONObject("data").getJSONObject("userInfo");
						// Sets the result before asking about sharing, so the caller gets
						// ADD_TARGET whichever way the screen closes.
						setResult(Constants.ActivityResult.ADD_TARGET);
						// Choosing yes opens the share picker; choosing no closes the prompt and
						// the screen.
						query_ll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showShareDialog();
								isAlertDialog.cancel();
							}
						});
						cancel_ll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isAlertDialog.cancel();
								finish();
							}
						});
						
						isAlertDialog.show();
					} else if (response.getInt("code") == 101) {
						// Code 101 starts a re-login, and the add is retried from its success
						// callback.
						reLogin();
					} else {
						showShortToast(response.getInt("code")+":"+response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Picker for the three share targets. Cancelling it finishes the screen, and each button
	 * builds its own message from the new target's name and a screenshot of the window.
	 */
	private void showShareDialog(){
		LinearLayout shareSelectLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
		shareSelect = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		shareSelect.setCancelable(true);
		shareSelect.show();
		WindowManager.LayoutParams params = shareSelect.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth() -
				getWindowManager().getDefaultDisplay().getWidth() / 4;
		// Height is a third of the width, e.g. 810 px wide gives 270 px high.
		params.height = params.width / 3;
		shareSelect.getWindow().setAttributes(params);

		shareSelect.getWindow().setContentView(shareSelectLayout);
		shareSelect.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
			
		});
		
		//qq分享
		share_qq = (RelativeLayout) shareSelectLayout.findViewById(R.id.qq);
		share_qq.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Raised before sharing so the QQ result in onActivityResult reaches the QQ SDK.
				share = true;
				final Bundle params = new Bundle();  
		        params.putInt("req_type", 1);  
		        params.putString("title", "邦邦团队");//分享的标题
		        params.putString("summary",  "我创建了一个名为"+actionTargetGroup.name+
		        		"的目标，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！");//分享内容
		        params.putString("targetUrl",  "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvelia.business");//这条分享消息被好友点击后的跳转URL
		        // The screenshot is written to target.jpg and its path is passed as the image. If
		        // no cache could be built the bitmap is null, and the compress failure is caught
		        // inside saveMyBitmap.
		        Bitmap bitmap = getViewBitmap(bk_addtargetactivity.this.getWindow().getDecorView());
				String path = saveMyBitmap(null,bitmap);
		        params.putString("imageUrl", path);  
		        params.putString("appName", "邦邦团队");//手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
		        // Posted to the main looper because the QQ share call must run on the UI thread.
		        new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						// 请确保代码已经在主线程中执行
						mTencent.shareToQQ(bk_addtargetactivity.this, params,
								qqShareListener);
					}
				});
			}
			
		});
		
		//weixin分享
		share_weixin = (RelativeLayout) shareSelectLayout.findViewById(R.id.weixin);
		share_weixin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without the WeChat app only a toast appears and nothing is sent.
				boolean isInstallWeiXin = BaseApplication.api.isWXAppInstalled();
				if(!isInstallWeiXin){
					showShortToast("您还未安装微信客户端");
				} else{
					
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvelia.business";
					
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title ="我在创建了一个"+actionTargetGroup.name+"目标，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					// The thumbnail is scaled down by saveMyBitmapMini, which also overwrites
					// target.jpg when it shrinks the image.
					Bitmap bitmap = getViewBitmap(bk_addtargetactivity.this.getWindow().getDecorView());
					msg.setThumbImage(saveMyBitmapMini(null,bitmap)); //设置图片的缩略图，大小不能超过32kb
					
					SendMessageToWX.Req req = new SendMessageToWX.Req(); 
					req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
					req.message = msg;
					// Posts to WeChat Moments rather than a single chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;//设置朋友圈
					BaseApplication.api.sendReq(req);
				}
			}
			
		});
		
		//weibo分享
		share_weibo = (RelativeLayout) shareSelectLayout.findViewById(R.id.weibo);
		
		//授权
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Reuses the application-wide Weibo API when it exists; otherwise creates and registers
		// one for this screen.
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		}
		
		share_weibo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no stored token the user logs in first, and AuthListener.onComplete then
				// shares. Otherwise the share goes out at once.
				if(accessToken == null){
					mSsoHandler = new SsoHandler(bk_addtargetactivity.this, authInfo);
                    mSsoHandler.authorize(new AuthListener());
				} else{
					shareWeibo();
				}
			}
			
		});
	}
	
	  /**
	   * Receives the Weibo login result. On success it builds a token from the returned bundle,
	   * stores it both here and application-wide so later shares skip the login, and then shares.
	   */
	  class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // Built from the access_token and expires_in strings of the login result bundle.
            accessToken = new Oauth2AccessToken(token, expires_in);
            BaseApplication.mAccessToken = accessToken;
            shareWeibo();
        }

        @Override
        public void onCancel() {
            showLongToast("" + cancel);
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            showLongToast("" + arg0);
        }
	  }
        
	  @Override  
	  public void onResponse(BaseResponse baseResp) {
	      // Weibo share replies: error code 0 closes the screen, and other codes leave it open.
	      switch (baseResp.errCode) {
	      case 0:
	    	  finish();
      		break;
	      default:
	          break;
	      }  
	  }  
	  
	  /**
	   * Builds a Weibo message with text, image and a web page from one screenshot, then closes
	   * the screen right after sending.
	   */
	  private void shareWeibo(){
		// 1. 初始化微博的分享消息
	      WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
	      //添加文字
	      TextObject textObject = new TextObject();
	      textObject.text = "我创建了一个名为"+actionTargetGroup.name+"的目标，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
	      weiboMessage.textObject = textObject;
	      //添加图片
	      ImageObject imageObject = new ImageObject();
	      // saveMyBitmapMini is called twice on this bitmap below, once for the image and once for
	      // the page thumbnail; each call scales from the same source.
	      Bitmap bitmap = getViewBitmap(getWindow().getDecorView());
		  imageObject.setImageObject(saveMyBitmapMini(null,bitmap));
	      weiboMessage.imageObject = imageObject;
	      //分享网页 
		  WebpageObject mediaObject = new WebpageObject();
		  mediaObject.identify = Utility.generateGUID();
		  mediaObject.title = "";
		  mediaObject.description = "";
		  mediaObject.setThumbImage(saveMyBitmapMini(null,bitmap));
		  mediaObject.actionUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvelia.business";
		  mediaObject.defaultText = "";
		  weiboMessage.mediaObject = mediaObject;
		  
	      // 2. 初始化从第三方到微博的消息请求
	      SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	      request.transaction = String.valueOf(System.currentTimeMillis());
	      request.multiMessage = weiboMessage;
	      // An empty token is sent when none is stored, and the SDK is given authInfo as well.
	      String token = "";
	      if(accessToken != null){
	    	  token = accessToken.getToken();
	      }
	      mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
	          @Override
	          public void onWeiboException( WeiboException arg0 ) {	        	  
	          }
	          
	          @Override
	          public void onComplete( Bundle bundle ) {
	          }
	          
	          @Override
	          public void onCancel() {
	          }          
	      });
	      // Runs right after sendRequest returns, so the screen closes whatever the share outcome.
	      finish();
	      
	  }
	  
	   // 截取屏幕  
	    public static Bitmap getViewBitmap(View v) {  
		  // Clears focus and pressed state so the capture does not show highlight drawing.
		  v.clearFocus();  
		  v.setPressed(false);  
		  
		  // Saved so the view's caching setting can be restored after the capture.
		  boolean willNotCache = v.willNotCacheDrawing();  
		  v.setWillNotCacheDrawing(false);  
		  
		  // Reset the drawing cache background color to fully transparent  
		  // for the duration of this operation  
		  int color = v.getDrawingCacheBackgroundColor();  
		  // A transparent background is used for this capture only. A cache built with another
		  // color is discarded so it gets rebuilt.
		  v.setDrawingCacheBackgroundColor(0);  
		  
		  if (color != 0) {  
		      v.destroyDrawingCache();  
		  }  
		  v.buildDrawingCache();  
		  Bitmap cacheBitmap = v.getDrawingCache();  
		  // With no cache the method returns early, without restoring the caching flag or
		  // background color.
		  if (cacheBitmap == null) {  
		      return null;  
		  }  
		  
		  // Copies the cache because destroyDrawingCache below frees the cached bitmap.
		  Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
		  
		  v.destroyDrawingCache();  
		  v.setWillNotCacheDrawing(willNotCache);  
		  v.setDrawingCacheBackgroundColor(color);  
		  
		  return bitmap;  
	  }  
	
	/**
	 * 
	 * 所在小组适配器
	 *
	 */
	public class GroupSelectListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Activity mContext;

		/**
		 * Keeps only the context for inflating rows and loading photos. The list argument is
		 * ignored, and every method reads the outer grouplist and intList.
		 */
		public GroupSelectListAdapter(Activity context, List<UserGroup> list) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts 0 while no groups are loaded, so the dialog shows only the footer.
			return grouplist == null ? 0 : grouplist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return grouplist.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;
			// Recycles the row view but builds a new holder and finds its children again on every
			// call.
			if (view == null) {
				view = inflater.inflate(R.layout.item_select_group, parent,
						false);
			}
			holder = new ViewHolder();
			holder.group_re_item = (RelativeLayout) view.findViewById(R.id.group_re_item);
			holder.imageView = (CircleImageView) view.findViewById(R.id.imageView);
			holder.textView = (TextView) view.findViewById(R.id.textView);
			holder.radioButton = (ImageView) view.findViewById(R.id.radioButton);
			// The tick icon comes from intList so a recycled row shows the state of its own
			// position.
			if(intList.get(position)){
					holder.radioButton.setImageResource(R.drawable.item_action_active);
			} else{
					holder.radioButton.setImageResource(R.drawable.item_action_normal);
			}
			
			holder.group_re_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles both the flag and the id list, keeping grouplistSelectId in step
					// with the ticks shown.
					if(!intList.get(position)){
						holder.radioButton.setImageResource(R.drawable.item_action_active);
						// The id is boxed so the list stores Integer values that the remove call
						// below can match.
						grouplistSelectId.add(Integer.valueOf(grouplist.get(position).getId()));
						intList.set(position, true);
					} else{
						holder.radioButton.setImageResource(R.drawable.item_action_normal);
						Integer i = grouplist.get(position).getId();
						// Passing the boxed Integer picks List.remove(Object), which deletes the
						// matching id value instead of removing by index.
						grouplistSelectId.remove(i);
						intList.set(position, false);
					}
				}
			});
			// Fills the photo and name after the click wiring; this is the adapter's initView, not
			// the activity's.
			initView(holder, position);
			return view;
		}

		public void initView(ViewHolder holder, final int position) {
			// A null, empty or placeholder photo name shows the default member photo; any other
			// name is appended to the group photo base URL and loaded with Picasso.
			if(grouplist.get(position).getPhoto() == null || grouplist.get(position).getPhoto().equals("") || grouplist.get(position).getPhoto().equals("未命名")){
				holder.imageView.setImageResource(R.drawable.common_member_photo);
			} else{
				Picasso.with(mContext)
						.load(BaseApplication.userGroupPhotoUrl + grouplist.get(position).getPhoto())
						.fit()
						.centerCrop()
						.into(holder.imageView);
			}
			
			holder.textView.setText(grouplist.get(position).getName());
		}

	}

	/**
	 * Holds the four views of one group row for getView and the adapter's initView.
	 */
	static class ViewHolder {
		RelativeLayout group_re_item;
		CircleImageView imageView;
		TextView textView;
		ImageView radioButton;
	}


}
