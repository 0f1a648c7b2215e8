/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): holds the
 * "my location" data and the map centre that its MapView draws.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private final MapView mView;
    boolean myLocationEnabled;
    MyLocationData myLocation;
    LatLng center;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mView.postInvalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        mView.postInvalidate();
    }

    /**
     * Sets the centre at once, with no animation; a null update is ignored.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) {
            center = update.target;
            mView.postInvalidate();
        }
    }
}
