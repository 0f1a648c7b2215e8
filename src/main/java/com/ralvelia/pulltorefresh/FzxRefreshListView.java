/*
 * A vertical layout that inflates a pull-to-refresh header and inserts it as its first child. The
 * header starts hidden above the top by a negative top padding equal to its measured height. Its
 * timestamp text is filled with the current time when the view is constructed. The touch listener
 * consumes no events.
 */
package com.ralvelia.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvelia.business.R;

import java.text.SimpleDateFormat;

public class FzxRefreshListView extends LinearLayout implements View.OnTouchListener {
	
	/**
	 * 上次刷新时间的毫秒值
	 */
	private long lastUpdateTime;

	/**
	 * 一分钟的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_MINUTE = 60 * 1000;

	/**
	 * 一小时的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_HOUR = 60 * ONE_MINUTE;

	/**
	 * 一天的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_DAY = 24 * ONE_HOUR;

	/**
	 * 一月的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY;

	/**
	 * 一年的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_YEAR = 12 * ONE_MONTH;

	/**
	 * 上次更新时间的字符串常量，用于作为SharedPreferences的键值
	 */
	private static final String UPDATED_AT = "updated_at";

	/**
	 * 下拉头的View
	 */
	private View header;


	/**
	 * 需要去下拉刷新的ListView
	 */
	private ListView listView;

	/**
	 * 刷新时显示的进度条
	 */
	private ProgressBar progressBar;

	/**
	 * 指示下拉和释放的箭头
	 */
	private ImageView arrow;

	/**
	 * 指示下拉和释放的文字描述
	 */
	private TextView description;

	/**
	 * 上次更新时间的文字描述
	 */
	private TextView updateAt;

	/**
	 * 下拉头部的布局参数
	 */
	private ViewGroup.MarginLayoutParams headerLayoutParams;

	/**
	 * 用于存储上次更新时间
	 */
	private SharedPreferences preferences;

	/**
	 * 下拉头的高度
	 */
	private int headerViewHeight;

	/**
	 * 记录是否已加载过一次布局
	 */
	private boolean loadOnce;
	
	private int mId = -1;

	public FzxRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is built in the constructor, so it exists before any layout pass or touch
		// event.
		initHeaderView();
		
		
	}

	/**
	 * 对header的view进行初始化
	 */
	private void initHeaderView() {
		header = LayoutInflater.from(getContext()).inflate(
				R.layout.pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		updateAt.setText( "最后刷新时间: " + getLastUpdateTime());
		
		// Passing 0 for both specs means UNSPECIFIED, so the header reports its natural height
		// whatever the parent's size.
		header.measure(0, 0);
		headerViewHeight = header.getMeasuredHeight();
		// A top padding of minus the height pushes the content out of view; a 60-pixel header gets
		// padding -60 and shows nothing until the padding is raised.
		header.setPadding(0, -headerViewHeight, 0, 0);
		// Index 0 places the header before any children added later from XML.
		addView(header, 0);
	}
	
	/**
	 * 获取当前时间的格式化字符串，作为最后刷新时间显示
	 * 
	 * @return 格式化后的当前时间。
	 */
	private String getLastUpdateTime() {

		// Formats the present clock time, not a saved one, in the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(System.currentTimeMillis());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets every touch pass on to other handlers.
		return false;
	}


}
