/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView), a renderer: a plain view
 * with no tiles that shows the map centre's coordinates and, when enabled, a "my location" dot.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(232, 236, 226));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 236, 226));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * These lifecycle calls are empty here; the SDK's MapView needs them to follow the activity's
     * lifecycle for its rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        MyLocationData me = mMap.myLocation;
        if (mMap.myLocationEnabled && me != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(60, 30, 120, 230));
            canvas.drawCircle(cx, cy, 24 * density, mPaint);
            mPaint.setColor(Color.rgb(30, 120, 230));
            canvas.drawCircle(cx, cy, 7 * density, mPaint);
        }
        double lat = mMap.center != null ? mMap.center.latitude : (me != null ? me.latitude : Double.NaN);
        double lng = mMap.center != null ? mMap.center.longitude : (me != null ? me.longitude : Double.NaN);
        if (!Double.isNaN(lat)) {
            mPaint.setColor(Color.DKGRAY);
            mPaint.setTextSize(13 * density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.format(Locale.US, "%.5f, %.5f", lat, lng), cx, cy + 44 * density, mPaint);
        }
    }
}
