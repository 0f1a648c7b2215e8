/*
 * Shows one action fetched by its id. A detail request fills the action, its linked target, its
 * groups, the user map and the discussion list, and three render steps then draw the header, the
 * like avatars and the comment list. Liking, commenting and deleting each post to the server and,
 * on success, re-run the detail request so the screen is redrawn from fresh data. A reply code of
 * 101 sets a per-operation flag and calls relogin(); the handler's ReLoginSuccess branch then
 * repeats that one call. The edit popup sends delete, edit and share choices back through the same
 * handler.
 */
package com.ralvelia.business.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.ActionTarget;
import com.ralvelia.business.model.ActionTargetGroup;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.DiscussList;
import com.ralvelia.business.model.net.SimpleUserAction;
import com.ralvelia.business.model.net.UserGroup;
import com.ralvelia.business.receiver.ActionReceiver;
import com.ralvelia.business.share.api.ShareQQ;
import com.ralvelia.business.share.api.ShareWeibo;
import com.ralvelia.business.share.api.ShareWeixin;
import com.ralvelia.business.ui.view.pop.PopTargetActionTopView;
import com.ralvelia.business.util.helper.DateUtil;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 行动 **/
public class ActionActivity extends BaseNetActivity {
	private RelativeLayout common_ib_back;
	
	private TextView comment_title_content;
	/** 目前是编辑弹窗 **/
	private RelativeLayout common_iv_edit_area;
	private ImageView common_iv_edit;
	/** 行动目标 子项目 **/
	private RelativeLayout re_list;
	private ImageView arrow;

	/** 行动时间段 **/
	private TextView action_tv_name_value;
	private TextView action_tv_begintime;
	private TextView action_juede;
	/** 目标状态 **/
	private TextView action_tv_warningtime;
	private TextView action_tv_important_2;

	private ListView rListView;
	private LinearLayout dianzan_people_ll;
	private ImageButton bt_dianzan, action_comment, action_gift;
	private LinearLayout edit_comment;
	private TextView send_comment;
	private EditText comment_edit_text;
	/** item和主部分 **/
	private RelativeLayout action_re_main_2, list_content;
	
	/**
	 * isHide starts false, so initActionView shows the detail section with the down arrow until
	 * the header row is tapped.
	 */
	private boolean isHide = false;
	/**
	 * isAction, isDianZan, isComment and isDelete mark which request got code 101. ReLoginSuccess
	 * checks them in this order and retries only the first one set.
	 */
	private boolean isAction;
	private boolean isDianZan = false;
	private boolean isComment = false;
	private boolean isDelete = false;
	
	/**
	 * Maps a user id to that user's display data; like avatars and comment names look up each
	 * discussion's userId here.
	 */
	private Map<Integer, SimpleUserAction> userInfo;
	private SimpleUserAction userInfoSimple;
	/**
	 * Raw discussion entries from the last detail reply; initData splits them by type into the two
	 * lists below.
	 */
	private List<DiscussList> discussLists;
	private int id;
	/**
	 * Rebuilt on every detail reply: each list is cleared, then refilled with type 1 entries
	 * (likes) and type 3 entries (comments) respectively.
	 */
	private List<DiscussList> dianzanDiscussList = new ArrayList<DiscussList>();
	private List<DiscussList> commentDiscussList = new ArrayList<DiscussList>();
	
	/** 用户组信息 **/
	private ArrayList<UserGroup> groupList;
	
	/**
	 * Set by the last successful detail reply and also handed to the session managers. The title
	 * and share code read its name, so they need a completed load.
	 */
	private ActionTarget currentAction;
	/**
	 * Null when the reply has no targetInfo; the header then shows 无 in its place.
	 */
	private ActionTargetGroup currentTarget;
	
	/** 目标弹窗**/
	private PopTargetActionTopView popTargetActionTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		init();
	}

	/**
	 * Branches on resultCode, not requestCode. An UPDATE_ACTION result is passed on to this
	 * screen's caller, and the details are reloaded so the edits appear.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// 成功编辑
		case Constants.ActivityResult.UPDATE_ACTION:
			this.setResult(Constants.ActivityResult.UPDATE_ACTION);
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the handler and reads the id before initView, since initView creates the popup with
	 * mHandler and ends by calling initData.
	 */
	@Override
	protected void init() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Retries whichever call got code 101. Each flag is cleared before its retry, so a
				// second 101 can set it again.
				case Constants.HandlerMsg.ReLoginSuccess:
					if (isAction) {
						isAction = false;
						initData();
					} else if (isDianZan) {
						isDianZan = false;
						dianZan();
					} else if (isComment) {
						isComment = false;
						comment();
					} else if (isDelete) {
						isDelete = false;
						deleteAction();
					}
					break;
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;
					// 删除
				case Constants.HandlerMsg.ChooseYes:
					deleteAction();
					break;
					// 编辑
				case Constants.HandlerMsg.TargetUpdate:
					// Opens the edit screen with the first group's id only when at least one group
					// was loaded; otherwise no groupId extra is sent.
					Intent intent = new Intent(ActionActivity.this, ActionUpdateActivity.class);
					if (groupList != null && groupList.size() >= 1) {
						intent.putExtra("groupId", groupList.get(0).id);
					}
					startActivityForResult(intent, 0);
					break;
					// 分享QQ
				case Constants.HandlerMsg.ShareQQ:
					// The three share branches build the same message around the action name. The
					// Weixin share passes null as its third argument, where QQ passes the name.
					String qqContent = "我有个行动叫" + currentAction.name + "，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					new ShareQQ().qqShare(ActionActivity.this, qqContent, currentAction.name);
					break;
					// 分享weixin
				case Constants.HandlerMsg.ShareWeixin:
					String weixinContent = "我有个行动叫" + currentAction.name + "，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					new ShareWeixin().weixinShare(ActionActivity.this, weixinContent, null);
					break;
					// 分享weibo
				case Constants.HandlerMsg.ShareWeibo:
					String weiboContent = "我有个行动叫" + currentAction.name + "，我一定要实现它，现在需要你的协助。你可以下载\"邦邦团队\"来和我组成战队吧！";
					new ShareWeibo().weiboShare(ActionActivity.this, weiboContent);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		// The action id comes from the actionId extra. When the extra is absent the id stays -999,
		// and that value is sent in every request.
		Intent i = getIntent();
		// 接受该行动的id
		id = i.getIntExtra("actionId", -999);
		initView();
	}

	@Override
	protected void initView() {
		this.popTargetActionTopView = new PopTargetActionTopView(this, mHandler);
		comment_title_content = (TextView) findViewById(R.id.common_title_content);
		common_ib_back = (RelativeLayout) findViewById(R.id.common_iv_back_area);
		common_ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_iv_edit_area = (RelativeLayout) findViewById(R.id.common_iv_edit_area);
		common_iv_edit = (ImageView) findViewById(R.id.common_iv_edit);
		// Views are bound before initData(), whose callbacks write into them.
		initActionView();
		initDianZanView();
		initCommentView();
		initData();
	}

	/** 第一部分关于行动目标 **/
	private void initActionView() {
		action_tv_name_value = (TextView) findViewById(R.id.action_tv_name_value);
		action_tv_begintime = (TextView) findViewById(R.id.action_tv_begintime);
		action_tv_warningtime = (TextView) findViewById(R.id.action_tv_warningtime);
		action_tv_important_2 = (TextView) findViewById(R.id.action_tv_important_2);
		re_list = (RelativeLayout) findViewById(R.id.re_list);
		action_re_main_2 = (RelativeLayout) findViewById(R.id.action_re_main_2);
		arrow = (ImageView) findViewById(R.id.arrow);

		if (isHide) {
			action_re_main_2.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.arrow_up);
		} else {
			action_re_main_2.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.arrow_down);
		}

		// 行动目标的展开
		re_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips isHide and sets visibility and arrow together, so the two stay
				// matched.
				if (isHide) {
					isHide = false;
					action_re_main_2.setVisibility(View.VISIBLE);
					arrow.setImageResource(R.drawable.arrow_down);
				} else {
					isHide = true;
					action_re_main_2.setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.arrow_up);
				}
			}
		});
	}

	/** 第二部分关于行动点赞和评论 **/
	private void initDianZanView() {
		list_content = (RelativeLayout) findViewById(R.id.list_content);
		dianzan_people_ll = (LinearLayout) findViewById(R.id.action_ll_target_list);
		action_juede = (TextView) findViewById(R.id.action_juede);

		action_comment = (ImageButton) findViewById(R.id.action_comment);
		edit_comment = (LinearLayout) findViewById(R.id.edit_comment);
		comment_edit_text = (EditText) findViewById(R.id.comment_edit_text);
		send_comment = (TextView) findViewById(R.id.send_comment);
		action_gift = (ImageButton) findViewById(R.id.action_gift);

		rListView = (ListView) findViewById(R.id.refreshlistview);

		bt_dianzan = (ImageButton) findViewById(R.id.bt_dianzan);

		bt_dianzan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dianZan();
			}
		});

	}

	/** 第三部分 关于评论 **/
	private void initCommentView() {

	}

	/**
	 * Posts the session id and action id to user/detailAction. On code 200 it parses the reply,
	 * stores action and target in the session managers, splits the discussions and redraws all
	 * three sections. Code 101 starts relogin; any other code shows code and data as a toast. A
	 * JSONException is only printed, and the old view stays in place.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		params.put("id", id);
		HttpUtil.post("user/detailAction", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				if(!isAction){
					dismissLoadingDialog();
				}
				super.onFinish();
			}

			@Override
			public void onStart() {
				// The dialog is gated on isAction being false. A retry after relogin clears
				// isAction before calling initData, so the retried load shows its own dialog.
				if(!isAction){
					showLoadingDialog("正在加载...");
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// 赋值
						JSONObject actionJsonObject = response.getJSONObject("data").getJSONObject("actionInfo");
						// 用户行动目标
						currentAction = gson.fromJson(actionJsonObject.toString(), ActionTarget.class);
						BaseApplication.getActionGroupSessionManager().setCurrentActionTarget(currentAction);
						// A null or absent targetInfo clears both the field and the session copy,
						// so a stale target is not kept after a refresh.
						if (!response.getJSONObject("data").isNull("targetInfo")) {
							JSONObject targetJsonObject = response.getJSONObject("data").getJSONObject("targetInfo");
							currentTarget = gson.fromJson(targetJsonObject.toString(), ActionTargetGroup.class);
							BaseApplication.getTargetGroupSessionManager().setCurrentActionTargetGroup(currentTarget);
						} else {
							currentTarget = null;
							BaseApplication.getTargetGroupSessionManager().setCurrentActionTargetGroup(null);
						}

						// 用户组行动目标
						if (!response.getJSONObject("data").isNull("groupInfo")) {
							// groupList is only replaced when groupInfo is present; a null
							// groupInfo keeps the list from the previous load.
							JSONArray groupArray = response.getJSONObject("data").getJSONArray("groupInfo");
							Type userGroupListType = new TypeToken<ArrayList<UserGroup>>() {
							}.getType();
							groupList = gson.fromJson(groupArray.toString(), userGroupListType);
						}

						// 用户信息
						JSONObject userInfoObject = response.getJSONObject("data").getJSONObject("userInfo");
						// Gson parses the JSON object's string keys into Integer map keys, so
						// lookups by numeric user id can match.
						userInfo = gson.fromJson(userInfoObject.toString(), new TypeToken<Map<Integer, SimpleUserAction>>() {
						}.getType());
						// 讨论型
						JSONArray disussListJsonArray = response.getJSONObject("data").getJSONArray("discussList");
						Type disussListType = new TypeToken<ArrayList<DiscussList>>() {
						}.getType();
						discussLists = gson.fromJson(disussListJsonArray.toString(), disussListType);
						// 刷新点赞和评论时，清空之前缓冲集合
						if (commentDiscussList.size() > 0) {
							commentDiscussList.clear();
						}

						if (dianzanDiscussList.size() > 0) {
							dianzanDiscussList.clear();
						}

						// Entries with any type other than 1 or 3 go into neither list.
						if (discussLists != null && discussLists.size() > 0) {
							for (int i = 0; i < discussLists.size(); i++) {
								// 评论
								if (discussLists.get(i).type == 3) {
									commentDiscussList.add(discussLists.get(i));
								}
								// 点赞
								if (discussLists.get(i).type == 1) {
									dianzanDiscussList.add(discussLists.get(i));
								}
							}
						}

						// All three render steps read the fields just filled. The comment adapter
						// reads commentDiscussList and userInfo later, when its rows are drawn.
						initActionData();
						initDianZanData();
						initCommentData();

					} else if(response.getInt("code") == 101){
						isAction = true;
						relogin();
					} else {
						showShortToast(response.get("code") + ":" + response.get("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Fills the header: edit access, title, date range, target name and group names.
	 */
	private void initActionData() {
		// 非本人禁止修改
		if (BaseApplication.getUserSessionManager().getUser().getId() != currentAction.userId) {
			// The whole area, so the icon's word goes with it.
			common_iv_edit_area.setVisibility(View.INVISIBLE);
		} else {
			common_iv_edit_area.setVisibility(View.VISIBLE);
			common_iv_edit.setImageResource(R.drawable.action_menu_edit);
			// 显示弹窗
			common_iv_edit_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popTargetActionTopView.showAsDropDown(v);
				}
			});
		}
		// Long names are cut for the title: a 15-character name becomes its first 10 characters
		// plus ... before the 的资料 suffix. Names of 13 or fewer characters are shown whole.
		if (currentAction.name.length() > 13) {
			comment_title_content.setText(currentAction.name.substring(0, 10) + "..." + "的资料");
		} else {
			comment_title_content.setText(currentAction.name + "的资料");
		}
		action_tv_name_value.setText(currentAction.name);
		// Start and end times are parsed from strings by DateUtil, reformatted, and joined as
		// start/end.
		action_tv_begintime.setText(DateUtil.dateToStrM(DateUtil.strToDateLong(currentAction.startTime)) + "/" + DateUtil.dateToStrM(DateUtil.strToDateLong(currentAction.endTime)));

		if (currentTarget != null) {
			// Target names over 10 characters keep only their first 5, so a 12-character name
			// shows 5 characters followed by ....
			if (currentTarget.name.length() > 10) {
				action_tv_warningtime.setText(currentTarget.name.substring(0, 5) + "...");
			} else {
				action_tv_warningtime.setText(currentTarget.name);
			}
		} else {
			action_tv_warningtime.setText("无");
		}
		String temp = "";

		// Group names are joined with a ; after each. For groups Sales and Ops the text is
		// Sales;Ops;, which is 10 characters and shown whole; 11 or more characters would show
		// just the first five plus ....
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				temp = temp + groupList.get(i).name + ";";
			}
			if (temp.length() > 10) {
				action_tv_important_2.setText(temp.substring(0, 5) + "...");
			} else {
				action_tv_important_2.setText(temp);
			}
			// An empty list leaves temp empty, so this replaces the empty text with 无.
			if (groupList.size() == 0) {
				action_tv_important_2.setText("无");
			}
		} else {
			action_tv_important_2.setText("无");
		}
	}

	/**
	 * Rebuilds the like avatar row from scratch and re-binds the comment, send and gift buttons.
	 * The listeners are set again on every refresh, each replacing the last.
	 */
	private void initDianZanData() {
		dianzan_people_ll.removeAllViews();

		if (dianzanDiscussList != null) {

			for (DiscussList discussList : dianzanDiscussList) {
				// Each liker's userId is looked up in userInfo, and the photo check below reads a
				// field of the entry found.
				userInfoSimple = userInfo.get(discussList.userId);
				View target_view = getLayoutInflater().inflate(R.layout.item_group_member, dianzan_people_ll, false);

				CircleImageView member_photo = (CircleImageView) target_view.findViewById(R.id.group_photo);
				// A null photo falls back to the bundled picture. Otherwise Picasso loads
				// userPhotoUrl joined with the photo path, fitted and center-cropped into the
				// circle.
				if (userInfoSimple.photo == null) {
					member_photo.setImageResource(R.drawable.common_photo);
				} else {
					Picasso.with(this)//
							.load(BaseApplication.userPhotoUrl + userInfoSimple.photo)//
							.fit()//
							.centerCrop()//
							.into(member_photo);
				}

				dianzan_people_ll.addView(target_view);

			}

			// The label beside the avatars is hidden when nobody has liked the action.
			if (dianzanDiscussList.size() == 0) {
				action_juede.setVisibility(View.INVISIBLE);
			} else {
				action_juede.setVisibility(View.VISIBLE);
			}
		}else{
			action_juede.setVisibility(View.INVISIBLE);
		}

		action_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping toggles the input row: INVISIBLE becomes VISIBLE, and any other state
				// becomes INVISIBLE.
				if (edit_comment.getVisibility() == View.INVISIBLE) {
					edit_comment.setVisibility(View.VISIBLE);
				} else {
					edit_comment.setVisibility(View.INVISIBLE);
				}
			}
		});

		send_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 传输评论并更新数据
				comment();
			}
		});

		action_gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShortToast("该功能暂时未开放");
			}
		});
	}

	/**
	 * Shows the comment area only when there are comments. A fresh adapter is set on each refresh,
	 * and the list is then resized so all rows show at once.
	 */
	private void initCommentData() {
		if (commentDiscussList.size() > 0) {
			list_content.setVisibility(View.VISIBLE);
			CommentAdapter adapter = new CommentAdapter(ActionActivity.this);
			rListView.setDividerHeight(1);
			rListView.setAdapter(adapter);
			// Must run after setAdapter, because the height method returns early when the list has
			// no adapter.
			setListViewHeightBasedOnChildren(rListView);
		} else {
			list_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the current user's like. It searches for the user's own type 1 entry: if none exists
	 * a new like is created, otherwise that entry is deleted by its id. Either success reloads the
	 * details so the avatar row changes.
	 */
	private void dianZan() {
		int discussId = 0;
		boolean dianzan = true;
		if (dianzanDiscussList != null) {
			for (DiscussList discussList : dianzanDiscussList) {
				if (discussList.userId == BaseApplication.getUserSessionManager().getUser().getId()) {
					dianzan = false;
					discussId = discussList.id;
					break;
				}
			}
		}
		// 新增点赞
		if (dianzan) {
			RequestParams params = new RequestParams();
			params.put("sid", BaseApplication.getUserSessionManager().getImei());
			params.put("actTarId", id);
			// type 1 marks a like, matching the filter used in initData.
			params.put("type", 1);
			HttpUtil.post("user/createActionDiscuss", params, new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					try {
						if (response.getInt("code") == 200) {
							initData();
						} else if(response.getInt("code") == 101){
							isDianZan = true;
							relogin();
						} else {
							showShortToast(response.get("code") + ":" + response.get("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			// 取消点赞
			RequestParams params = new RequestParams();
			params.put("sid", BaseApplication.getUserSessionManager().getImei());
			// discussId holds the id found in the loop. It stays 0 only on the create branch,
			// which does not send it.
			params.put("discussId", discussId);
			HttpUtil.post("user/deleteActionDiscuss", params, new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					try {
						if (response.getInt("code") == 200) {
							initData();
						} else if(response.getInt("code") == 101){
							// Both branches set isDianZan, so after relogin dianZan() runs again
							// and re-decides between create and delete from the current list.
							isDianZan = true;
							relogin();
						}  else {
							showShortToast(response.get("code") + ":" + response.get("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * Posts the typed text as a type 3 discussion. Only an exactly empty string is refused, so
	 * whitespace-only text is sent. On success the input is cleared and the details reloaded,
	 * which rebuilds the comment list.
	 */
	private void comment() {
		String content = comment_edit_text.getText().toString();
		if (content.equals("")) {
			showShortToast("内容不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("sid", BaseApplication.getUserSessionManager().getImei());
			params.put("actTarId", id);
			params.put("type", 3);
			params.put("msg", content);
			HttpUtil.post("user/createActionDiscuss", params, new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					try {
						if (response.getInt("code") == 200) {
							comment_edit_text.setText("");
							initData();
						} else if(response.getInt("code") == 101){
							isComment = true;
							relogin();
						}  else {
							showShortToast(response.get("code") + ":" + response.get("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/** 删除单个行动 **/
	private void deleteAction() {
		// Deletes this action by id. On success it cancels the action's alarm, reports
		// DELETE_ACTION to the caller and closes the screen.
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		params.put("id", id);
		HttpUtil.post("user/deleteAction", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						showShortToast("删除成功");
						// 取消该行动的提醒
						Intent intent = new Intent(ActionActivity.this, ActionReceiver.class);
						AlarmManager am = (AlarmManager) ActionActivity.this.getSystemService(Context.ALARM_SERVICE);
						// AlarmManager.cancel removes alarms whose PendingIntent matches this one:
						// the same request code (the action id) and an equal Intent to
						// ActionReceiver.
						PendingIntent pi = PendingIntent.getBroadcast(ActionActivity.this, id, intent, 0);
						am.cancel(pi);
						setResult(Constants.ActivityResult.DELETE_ACTION);
						ActionActivity.this.finish();
					} else if(response.getInt("code") == 101){
						isDelete = true;
						relogin();
					} else {
						// This error toast reads the msg field, where the other handlers read
						// data.
						showShortToast(response.getInt("code") + ":" + response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures produce no toast, and the screen stays open.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	// 此方法用来重新定义ListView的高度
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sets the ListView's height to the sum of all row heights plus the dividers, so every row
		// is laid out at once.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows: 3 rows of 40 px with a 1 px divider give 120 + 1 × 2 =
		// 122 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);

	}

	/** 评论列表 **/
	class CommentAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public CommentAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's commentDiscussList directly, so the count follows the list that
			// initData rebuilds.
			return commentDiscussList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentDiscussList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A new holder is made on each call, and the views are looked up again even when
			// convertView is reused; the holder is never stored on the view.
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = inflater.inflate(R.layout.item_comment, parent, false);
			}

			holder.item_comment_content = (TextView) view.findViewById(R.id.item_comment_content);
			holder.item_comment_name = (TextView) view.findViewById(R.id.item_comment_name);

			initView(holder, position);
			return view;
		}

		public void initView(ViewHolder holder, int position) {
			holder.item_comment_content.setText(commentDiscussList.get(position).msg);
			// The name shown comes from userInfo by the comment's userId, followed by a colon.
			holder.item_comment_name.setText(userInfo.get(commentDiscussList.get(position).userId).name + ":");
		}
	}

	/**
	 * Holds the two text views of one comment row for CommentAdapter.initView.
	 */
	static class ViewHolder {
		TextView item_comment_content;
		TextView item_comment_name;
	}

}
