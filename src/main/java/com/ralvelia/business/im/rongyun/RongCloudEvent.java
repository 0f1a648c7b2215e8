/*
 * Registers one process-wide object as the RongIM location provider and, on request, sets the chat
 * input extension panel for private and group conversations. init builds the object once under a
 * class lock, and its constructor registers the location provider at once. getInstance returns
 * null until init has run. setOtherListener is a separate call that replaces both panels with a
 * photo provider and a location provider. When the SDK asks for a location, onStartLocation parks
 * the SDK callback in DemoContext and opens the map screen.
 */
package com.ralvelia.business.im.rongyun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.ralvelia.business.im.rongyun.photo.PhotoCollectionsProvider;
import com.ralvelia.business.map.activity.BaiduMapActivity;
import com.ralvelia.business.rongyun.context.DemoContext;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.model.Conversation;

/**
 *
 * RongCloud 事件设置部分，负责位置提供者和输入扩展栏的设置。
 */
public final class RongCloudEvent implements RongIM.LocationProvider {

    /**
     * Holds the only instance; it stays null until init succeeds.
     */
    private static RongCloudEvent mRongCloudInstance;
    private static final String TAG = RongCloudEvent.class.getSimpleName();
	/**
	 * 上下文
	 */
    private Context mContext;
    
    private Handler mHandler;

    /**
     * Double-checked locking: only the first call creates the instance and keeps its context, and
     * later calls ignore their argument.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }
    
    /**
     * Creating the instance registers it with RongIM straight away, so init alone is enough for
     * location requests to reach onStartLocation.
     */
    private RongCloudEvent(Context context) {
        mContext = context;
        initDefaultListener();
    }
    /**
     * rongyun 设置监听事件
     */
    private void initDefaultListener() {

        //设置位置提供者
        RongIM.setLocationProvider(this);
    }
    
    /**
     * 其他设置监听事件
     */
    public void setOtherListener() {

        // One array is passed to both conversation types, so private and group chats get the same
        // providers in the same order.
        InputProvider.ExtendProvider[] provider = {
                new PhotoCollectionsProvider(RongContext.getInstance()),//自定义图片地址，可显示多张图片
                new LocationInputProvider(RongContext.getInstance()),//地理位置
        };
        // Reset replaces whatever providers were set earlier for this conversation type; it does
        // not add to them.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.GROUP, provider);

    }

    /**
     * 获取icon
     */
    private Bitmap getAppIcon() {
        // Loads the app's own icon through the RongContext package manager.
        ApplicationInfo appInfo = RongContext.getInstance().getApplicationInfo();
        Drawable drawable = appInfo.loadIcon(RongContext.getInstance().getPackageManager());
        // The cast needs the icon to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * Returns null when init has not been called yet.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {
        // BaiduMapActivity hands the chosen location back through this callback.
        DemoContext.getInstance().setLastLocationCallback(locationCallback);
        // The callback is stored before the activity starts, so it is already in place when the
        // map screen runs.
        context.startActivity(new Intent(context, BaiduMapActivity.class));
    }

}
