/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), backed by the
 * device's android.location.LocationManager. While started it delivers the newest device fix about
 * every scanSpan ms (once, for a span under 1000 ms); requestLocation delivers one promptly. No fix
 * is made up: with no device fix known, nothing is delivered. Listeners hear on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private Location mLatest;

    private final LocationListener mDeviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            newer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            deliver();
            if (mOption.scanSpan >= 1000) {
                mMain.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        long span = Math.max(mOption.scanSpan, 1000);
        if (mManager != null) {
            for (String provider : providers()) {
                try {
                    if (mManager.isProviderEnabled(provider)) {
                        mManager.requestLocationUpdates(provider, span, 0f, mDeviceListener, Looper.getMainLooper());
                    }
                } catch (RuntimeException e) {
                    // provider missing or permission not granted: that provider gives no fixes
                }
            }
        }
        mMain.post(mTick);
    }

    public void stop() {
        mStarted = false;
        mMain.removeCallbacks(mTick);
        if (mManager != null) {
            try {
                mManager.removeUpdates(mDeviceListener);
            } catch (RuntimeException e) {
                // nothing was registered
            }
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public int requestLocation() {
        if (!mStarted) {
            // Only codes 0 and 1 come back from this stub, while the SDK's requestLocation also
            // returns other codes, such as one for requests made too often.
            return 1;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    deliver();
                }
            }
        });
        return 0;
    }

    private List<String> providers() {
        List<String> list = new ArrayList<String>();
        if (mOption.openGps) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        list.add(LocationManager.NETWORK_PROVIDER);
        list.add(LocationManager.PASSIVE_PROVIDER);
        return list;
    }

    private void newer(Location location) {
        if (location != null && (mLatest == null || location.getTime() >= mLatest.getTime())) {
            mLatest = location;
        }
    }

    private void deliver() {
        if (mManager != null) {
            for (String provider : providers()) {
                try {
                    newer(mManager.getLastKnownLocation(provider));
                } catch (RuntimeException e) {
                    // provider missing or permission not granted
                }
            }
        }
        // With no fix, listeners hear nothing here, unlike the SDK, which still calls
        // onReceiveLocation with a BDLocation whose location type reports the failure.
        if (mLatest == null) {
            return;
        }
        BDLocation fix = new BDLocation(mLatest.getLatitude(), mLatest.getLongitude(), mLatest.getAccuracy());
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
