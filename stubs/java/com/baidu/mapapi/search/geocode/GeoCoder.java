/*
 * Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), a server
 * service: a reverse geocode answers, on the main thread, with the coordinates it was given and an
 * address made from them.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng ll = option.location;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(ll, address(ll)));
                }
            }
        });
        return true;
    }

    private static String address(LatLng ll) {
        return String.format(Locale.US, "%s%.5f°，%s%.5f°",
                ll.latitude >= 0 ? "北纬" : "南纬", Math.abs(ll.latitude),
                ll.longitude >= 0 ? "东经" : "西经", Math.abs(ll.longitude));
    }
}
