/*
 * Stand-in for the pull-to-refresh list com.surfing.view.ListViewFrame: a ListView with a header
 * that a pull down from the top opens; released past the mark it shows "正在刷新..." and calls
 * onRefresh until stopRefresh. With load-more enabled, a footer appears; a tap on it, or a pull up at
 * the end of the list, calls onLoadMore until stopLoadMore.
 */
package com.surfing.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListViewFrame extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final int mMark;
    private final TextView mHeaderText;
    private final TextView mFooterText;
    private IXListViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mLastY = -1;
    private float mPullUp;

    public ListViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMark = (int) (56 * density);

        LinearLayout header = new LinearLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setText("下拉刷新");
        header.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(Color.GRAY);
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mMark));
        addFooterView(footer, null, false);
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("查看更多");
    }

    private int headerHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderText.setText("正在刷新...");
        setHeaderHeight(mMark);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || headerHeight() > 0)) {
                    setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
                    mHeaderText.setText(headerHeight() >= mMark ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                if (mPullLoadEnable && !mLoading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
                    mPullUp -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && headerHeight() > 0) {
                    if (headerHeight() >= mMark && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        mHeaderText.setText("下拉刷新");
                    }
                }
                if (mPullUp >= mMark && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
