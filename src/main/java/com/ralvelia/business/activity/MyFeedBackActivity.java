/*
 * Lets the user type feedback and post it to user/addSuggestion, showing their photo from the
 * session's user when one is present. onCreate runs init before initView because initView reads
 * userSessionManager. Submitting is blocked while the text is empty; a 200 reply shows a toast and
 * closes the screen, and a 101 reply calls reLogin, which posts the IMEI to site/loginByUUID. The
 * feedback is not resent after reLogin, so it is only sent again if submit is tapped again.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseOldActivity;
import com.ralvelia.business.model.net.User;
import com.ralvelia.business.session.UserSessionManager;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedBackActivity extends BaseOldActivity implements
		OnClickListener {
	/** 用户意见输入框 */
	private EditText suggest_content;
	/** 提交按钮 */
	private Button my_feedback_bt_commit;

	/** 标题栏返回 */
	private ImageButton common_ib_back;
	private TextView comment_title_content;
	/** 用户头像 */
	private CircleImageView my_feedback_iv_photo;

	private UserSessionManager userSessionManager;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
		init();
		// This must follow init because initView calls userSessionManager.getUser().
		initView();
	}

	@Override
	protected void initView() {
		comment_title_content = (TextView) findViewById(R.id.comment_title_content);
		comment_title_content.setText("意见反馈");
		common_ib_back = (ImageButton) findViewById(R.id.common_ib_back);
		common_ib_back.setOnClickListener(this);

		my_feedback_iv_photo = (CircleImageView) findViewById(R.id.my_feedback_iv_photo);
		if (userSessionManager.getUser() != null) {
			// The image URL is the app-wide photo base plus the user's photo path; fit and
			// centerCrop scale it to the view's size.
			Picasso.with(this)
					.load(BaseApplication.userPhotoUrl
							+ userSessionManager.getUser().getPhoto()).fit()
					.centerCrop().into(my_feedback_iv_photo);
		} else {
			// With no logged-in user the default photo drawable is shown instead.
			my_feedback_iv_photo.setImageResource(R.drawable.common_photo);
		}

		my_feedback_bt_commit = (Button) findViewById(R.id.my_feedback_bt_commit);
		my_feedback_bt_commit.setOnClickListener(this);

		suggest_content = (EditText) findViewById(R.id.suggest_content);
	}

	@Override
	protected void init() {
		userSessionManager = BaseApplication.getUserSessionManager();
		currentUser = userSessionManager.getUser();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_ib_back: {
			finish();
			break;
		}
		// 提交
		case R.id.my_feedback_bt_commit: {
			// Only an empty field is rejected; any other text is sent as typed.
			if (suggest_content.getText().toString().length() > 0)
				suggest();
			else
				showShortToast("请填写体积内容");
			break;
		}
		default:
			break;
		}
	}

	// 请求登陆 (重新自动登陆) [内部使用]
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		// Uses the same session id as the feedback request, so a successful login here renews that
		// session.
		HttpUtil.post("site/loginByUUID", params, newLoginCallback());
	}

	// 意见反馈提交
	private void suggest() {
		RequestParams params = new RequestParams();
		params.put("sid", userSessionManager.getImei());
		params.put("content", suggest_content.getText().toString());
		HttpUtil.post("user/addSuggestion", params, newSuggestCallback());
	}

	// 自动登陆回调接口
	private JsonHttpResponseHandler newLoginCallback() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				// 网络错误时没有响应体
				if (response == null) {
					return;
				}
				try {
					// Logs the server's code and message from a JSON error body.
					Log.i("TAG", response.getInt("code") + ":"
							+ response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				// Called when the error body is plain text rather than JSON; the raw body is
				// logged.
				Log.i("TAG", response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					// Success needs no action here; any other code is shown as "code:msg".
					if (response.getInt("code") == 200) {// 登陆成功
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

	// 意见反馈回调接口
	private JsonHttpResponseHandler newSuggestCallback() {

		return new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Dismissing in onFinish closes the dialog after both success and failure.
				dismissLoadingDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在提交...");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				Log.i("TAG", response + "");
				try {
					if (response.getInt("code") == 200) {// 提交成功
						showShortToast("提交成功");
						// The screen closes only after the server confirms with 200.
						finish();
					} else if (response.getInt("code") == 101) {
						// Codes other than 200 and 101 give no message and leave the screen open.
						reLogin(); // 重新自动登陆
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	}

}
