/*
 * Adds to MessageActionFragment a public reload hook that posts a message to its handler. The hook
 * is skipped while the handler or the view does not exist yet.
 */
package com.ralvelia.business.fragment;

import com.ralvelia.business.model.Constants;

/**
 * 首页第三页：消息。内容即 MessageActionFragment（行动提醒 + 点赞通知）
 */
public class MessageFragment extends MessageActionFragment {

	/**
	 * 重新加载行动提醒与点赞通知。界面尚未创建时不做处理，创建时会自行加载。
	 */
	public void actionRefreshMessage() {
		// 1001 使 MessageActionFragment 的 handler 重新执行 initData()
		if (mHandler != null && getView() != null) {
			mHandler.sendEmptyMessage(Constants.HandlerMsg.ReLoginSuccess);
		}
	}
}
