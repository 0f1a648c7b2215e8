/*
 * Shows the user's sign-in records in a pull-to-refresh list and lets them sign in with their
 * current address. Pressing the locate button starts a location client whose fixes are reverse
 * geocoded into the address text. That text is posted as the position when signing, and signing is
 * refused while it is empty. The list is replaced by initData and extended by initLoadData, which
 * pages from the smallest loaded id. A request that gets code 101 sets one of isSign, isData or
 * isLoadData and calls relogin(), and the handler reruns the flagged request when ReLoginSuccess
 * arrives.
 */
package com.ralvelia.business.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralvelia.business.R;
import com.ralvelia.business.adapter.SignAddressAdapter;
import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.base.BaseNetActivity;
import com.ralvelia.business.model.Constants;
import com.ralvelia.business.model.net.Sign;
import com.ralvelia.business.ui.view.pop.PopSignView;
import com.ralvelia.business.util.net.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class SignActivity extends BaseNetActivity {
	/**
	 * Created by requestLocation on the first locate press, so it stays null until then; onDestroy
	 * stops it only when it exists.
	 */
	private LocationClient mLocClient;

	/**
	 * Turns each location fix into an address string that is written into address_content.
	 */
	private GeoCoder coder;

	/**
	 * Holds the geocoded address; its text is both the pos value sent by initSignData and the
	 * check that blocks signing before any address is known.
	 */
	private TextView address_content;

	private Button address_loc;

	private RelativeLayout common_iv_back_area;

	private TextView common_title_content;

	private RelativeLayout common_iv_edit_area;

	private ImageView common_iv_edit;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Records currently shown; initData replaces it, and initLoadData reads its ids and appends
	 * pages to it.
	 */
	private ArrayList<Sign> signList;

	private ImageView sign;

	private SignAddressAdapter signAddressAdapter;

	private PopSignView popSignView;

	/**
	 * Pending-retry flags: a request sets its flag when the server answers 101, and the
	 * ReLoginSuccess branch clears it and reruns that request. While a flag is set, that request's
	 * onFinish leaves its dialog or refresh indicator up.
	 */
	private boolean isSign = false;
	private boolean isData = false;
	private boolean isLoadData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		init();
	}

	@Override
	protected void init() {
		// Assigned before initView runs, because PopSignView is handed mHandler there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A failed relogin closes the loading dialog that a pending sign retry left open.
				case Constants.HandlerMsg.ReLoginFailed:
					dismissLoadingDialog();
					showShortToast("网络状态异常");
					break;
				case Constants.HandlerMsg.ReLoginSuccess:
					// Only one retry runs per ReLoginSuccess, checked in the order sign, refresh,
					// load more; a second flag set at the same time stays set until a later
					// success.
					if (isSign) {
						isSign = false;
						initSignData();
					} else if (isData) {
						isData = false;
						initData();
					} else if (isLoadData) {
						isLoadData = false;
						initLoadData();

					}
					break;
				case Constants.HandlerMsg.CheckGroupMember:
					startActivity(SignGroupActivity.class);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		initView();
	}

	/**
	 * Builds the location client and geocoder, chains each fix into reverseGeoCode and each result
	 * into address_content, then starts the client. It runs once, from requestLocation, while
	 * mLocClient is null.
	 */
	private void initLoaction() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// 初始化逆编码
		coder = GeoCoder.newInstance();
		// The geocoder listener is attached before the client starts, since every fix is passed
		// straight to reverseGeoCode.
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult result) {
				// The locating dialog shown by requestLocation closes here, and each new address
				// replaces the previous one.
				dismissLoadingDialog();
				address_content.setText(result.getAddress());
			}
		});

		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Coordinates go to the geocoder exactly as the client returns them, in the
				// coordinate type set on the option above.
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				coder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		});

		mLocClient.start();
	}

	@Override
	protected void initView() {
		popSignView = new PopSignView(this, mHandler);
		common_iv_back_area = (RelativeLayout)findViewById(R.id.common_iv_back_area);
		common_iv_back_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		common_title_content = (TextView)findViewById(R.id.common_title_content);
		common_title_content.setText("签到");
		common_iv_edit_area = (RelativeLayout)findViewById(R.id.common_iv_edit_area);
		common_iv_edit = (ImageView)findViewById(R.id.common_iv_edit);
		common_iv_edit.setImageResource(R.drawable.action_menu_edit);
		common_iv_edit_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popSignView.showAsDropDown(v);
			}
		});

		// initData comes last because it fills signAddressAdapter, which initMainView creates.
		initLocView();
		initMainView();
		initData();
	}

	private void initLocView() {
		sign = (ImageView)findViewById(R.id.sign);
		address_loc = (Button)findViewById(R.id.address_loc);
		address_content = (TextView)findViewById(R.id.address_content);
		sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty address means no reverse geocode has finished yet, so there would be no
				// position to send.
				if (address_content.getText().toString().equals("")) {
					showShortToast("请先定位");
				} else {
					initSignData();
				}
			}
		});
		address_loc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLocation();
			}
		});
	}

	private void initMainView() {
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		signAddressAdapter = new SignAddressAdapter(this);
		mPullRefreshListView.setAdapter(signAddressAdapter);
		// Only pulling down from the top refreshes; further records come from the last-item
		// listener rather than a pull-up.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						initData();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Reaching the end of the list requests the next page, keyed by the
						// smallest loaded id.
						initLoadData();
					}
				});
	}

	/**
	 * Fetches the first page and replaces signList and the adapter contents with it, so pages
	 * appended by initLoadData are dropped on each refresh.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		HttpUtil.post("user/listSign", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// onFinish runs after onSuccess, so when a 101 reply has just set isData the
				// refresh indicator stays up until the retried request finishes.
				if (!isData) {
					mPullRefreshListView.onRefreshComplete();
				}
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						JSONArray signListJsonArray = response
								.getJSONArray("data");
						Type signListType = new TypeToken<ArrayList<Sign>>() {
						}.getType();
						// The array is parsed through the TypeToken so Gson knows the elements are
						// Sign objects.
						signList = gson.fromJson(
								signListJsonArray.toString(), signListType);
						signAddressAdapter.setData(signList);
						signAddressAdapter.notifyDataSetChanged();
					} else if (response.getInt("code") == 101) {
						isData = true;
						relogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initLoadData() {
		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		// 以已加载记录中最小的 id 作为分页起点
		if (signList != null && !signList.isEmpty()) {
			// With loaded ids 12, 9 and 15, minId ends at 9 and is sent as maxId; with no records
			// loaded, no maxId is added and the request carries only sid, as in initData.
			int minId = signList.get(0).id;
			for (int i = 0; i < signList.size(); i++) {
				if (minId > signList.get(i).id) {
					minId = signList.get(i).id;
				}
			}
			params.put("maxId", minId);
		}
		HttpUtil.post("user/listSign", params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				if (!isLoadData) {
					mPullRefreshListView.onRefreshComplete();
				}
				super.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Gson gson = new Gson();
				try {
					if (response.getInt("code") == 200) {
						// isNull(0) is true both for an empty array and for a null first element,
						// so either ends paging with a toast.
						if (response.getJSONArray("data").isNull(0)) {
							showShortToast("没有更多了!");
						} else {
							JSONArray signListJsonArray = response
									.getJSONArray("data");
							Type signListType = new TypeToken<ArrayList<Sign>>() {
							}.getType();
							ArrayList<Sign> tempSignList = gson.fromJson(
									signListJsonArray.toString(), signListType);
							// New records go after those already shown, keeping the existing
							// order.
							signList.addAll(tempSignList);
							signAddressAdapter.setData(signList);
							signAddressAdapter.notifyDataSetChanged();
						}
					} else if (response.getInt("code") == 101) {
						isLoadData = true;
						relogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Handles three client states: a running client gets a fresh request, a missing one is built
	 * and started by initLoaction, and a stopped one is restarted. In each case the dialog shown
	 * first is closed by the reverse geocode callback.
	 */
	public void requestLocation() {

		showLoadingDialog("正在定位......");
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else if (mLocClient == null) {
			initLoaction();
		} else {
			mLocClient.start();
		}
	}

	/**
	 * Posts the shown address as pos. Code 200 reloads the list through initData so the new record
	 * shows, 101 flags a retry, and any other code is shown as the code, a colon and the server's
	 * msg.
	 */
	public void initSignData() {

		RequestParams params = new RequestParams();
		params.put("sid", BaseApplication.getUserSessionManager().getImei());
		params.put("pos", address_content.getText().toString());
		HttpUtil.post("user/sign", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				if (!isSign) {
					showLoadingDialog("正在签到 ...");
				}
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("code") == 200) {
						showShortToast("签到成功!");
						initData();
					} else if (response.getInt("code") == 101) {
						isSign = true;
						relogin();
					} else {
						showShortToast(response.getInt("code") + ":"
								+ response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// After a 101 reply isSign is already true here, so the dialog stays open through
				// the relogin; ReLoginFailed or the retried request closes it.
				if (!isSign) {
					dismissLoadingDialog();
				}
				super.onFinish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen stops the fixes, so no reverse geocode reaches its views afterwards.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

}
