/*
 * Shows a map at the device's position, turns each location fix into an address by reverse
 * geocoding, and lets the user send the latest result as a chat location message. onCreate runs
 * init, then initView, which wires both buttons before calling initData to set up the location
 * layer, a GPS location client in bd09ll coordinates with a scan span of 1000, and a geocoder.
 * Each fix updates the layer, pans the map on the first fix only, and starts a reverse geocode
 * whose result replaces mMsg, which the send button hands to the callback held by DemoContext.
 */
package com.ralvelia.business.map.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralvelia.business.R;
import com.ralvelia.business.base.BaseActivity;
import com.ralvelia.business.rongyun.context.DemoContext;

import io.rong.message.LocationMessage;

public class BaiduMapActivity extends BaseActivity {

	private MapView baidumap_main;
	private Button baidumap_location_send, baidumap_location_loc;

	/**
	 * Latest location message built from a geocode result; stays null until the first result that
	 * has a location arrives.
	 */
	private LocationMessage mMsg;

	private BaiduMap mBaiduMap;
	// 定位相关
	private LocationClient mLocClient;
	private BDLocation mLocation;
	private MyLocationData locData;

	private GeoCoder coder;

	/**
	 * Cleared on the first fix so the map pans to the user only once.
	 */
	private boolean isFirstLoc = true;// 是否首次定位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		init();
	}

	/**
	 * mBaiduMap came from baidumap_main, so the client is stopped and the layer turned off before
	 * the view itself is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		baidumap_main.onDestroy();
		baidumap_main = null;
		super.onDestroy();
	}

	/**
	 * MapView is forwarded the activity's resume and pause, as its lifecycle methods require.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		baidumap_main.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		baidumap_main.onPause();
	}

	@Override
	protected void init() {
		initView();
	}

	@Override
	protected void initView() {
		baidumap_main = (MapView) findViewById(R.id.baidumap_main);

		baidumap_location_send = (Button) findViewById(R.id.baidumap_location_send);
		baidumap_location_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expects a callback to have been set in DemoContext before this screen opened; it
				// is cleared after one use so the same callback is not called twice.
				if (mMsg != null) {
					DemoContext.getInstance().getLastLocationCallback()
							.onSuccess(mMsg);
					DemoContext.getInstance().setLastLocationCallback(null);
					finish();
				} else {
					showShortToast("发送失败");
				}
			}
		});

		baidumap_location_loc = (Button) findViewById(R.id.baidumap_location_loc);
		baidumap_location_loc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 初始化
		initData();
	}

	/**
	 * Runs after baidumap_main is found, since the map, the location layer and the client all
	 * depend on it; the client starts last so both listeners are registered before any fix.
	 */
	private void initData() {
		mBaiduMap = baidumap_main.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(this);
		// 设置定位的相关配置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);

		// Created before the location listener, which calls coder.reverseGeoCode on every fix.
		coder = GeoCoder.newInstance();

		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// 地理反编译结果
				// A failed geocode (no network, no result) has no location; the last address stays.
				if (result == null || result.getLocation() == null) {
					return;
				}

				Uri uri = Uri.parse("http://baidu.com");
				// Each result overwrites mMsg, so sending uses the most recent address; the fixed
				// Uri is the same in every message.
				mMsg = LocationMessage.obtain(result.getLocation().latitude,
						result.getLocation().longitude, result.getAddress(), uri);

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}
		});

		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null || mBaiduMap == null) {
					return;
				}

				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);

				// 第一次定位时，将地图位置移动到当前位置
				if (isFirstLoc) {
					// The flag is cleared before animating so later fixes update the layer without
					// moving the camera.
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

				}

				// A new reverse geocode is requested on every fix, first or not, keeping mMsg
				// current as the user moves.
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				coder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

			}

			public void onReceivePoi(BDLocation poiLocation) {
				showShortToast("POI");
			}
		});

		// 开始定位
		mLocClient.start();
	}

}
