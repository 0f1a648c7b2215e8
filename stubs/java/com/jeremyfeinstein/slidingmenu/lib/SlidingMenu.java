/*
 * Stand-in for the SlidingMenu library's menu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a
 * small working left menu. attachToActivity lays it over the activity's content (the content stays
 * where it is, before it in the view tree); setMenu inflates the menu layout inside it; showMenu
 * slides the menu in from the left over the content, leaving behindOffset px of the content visible
 * under a shade. A tap on the shade or a swipe to the left closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;

    private static final long DURATION = 250;

    private final View mShade;
    private final FrameLayout mMenu;
    private final int mTouchSlop;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private float mFadeDegree = 0.35f;
    private boolean mShowing;
    private float mDownX;
    private float mDownY;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mShade = new View(context);
        mShade.setBackgroundColor(Color.BLACK);
        mShade.setAlpha(0f);
        mShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenu = new FrameLayout(context);
        mMenu.setBackgroundColor(Color.WHITE);
        mMenu.setClickable(true);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setVisibility(GONE);
    }

    /**
     * The mode is stored and never read, so the menu always comes from the left; the library's
     * setMode also offers a right or two-sided menu.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Stored and never read, so no drag opens the menu here, whereas the library's
     * TOUCHMODE_MARGIN lets a drag from the screen's edge open it.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /**
     * slideStyle is ignored; the library's SLIDING_CONTENT moves the activity's content aside,
     * while here the menu only covers it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setMenu(int layoutResId) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
    }

    public void showMenu() {
        if (!mShowing) {
            mShowing = true;
            setVisibility(VISIBLE);
            mMenu.setTranslationX(-menuWidth());
        }
        mMenu.animate().cancel();
        mShade.animate().cancel();
        mMenu.animate().translationX(0).setDuration(DURATION).start();
        mShade.animate().alpha(mFadeDegree).setDuration(DURATION).start();
    }

    private void hideMenu() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        mMenu.animate().cancel();
        mShade.animate().cancel();
        mShade.animate().alpha(0f).setDuration(DURATION).start();
        mMenu.animate().translationX(-menuWidth()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!mShowing) {
                    setVisibility(GONE);
                }
            }
        }).start();
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mMenu.getLayoutParams().width = width > mBehindOffset ? width - mBehindOffset : LayoutParams.MATCH_PARENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mShowing && dx < -2 * mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            hideMenu();
        }
        return true;
    }
}
