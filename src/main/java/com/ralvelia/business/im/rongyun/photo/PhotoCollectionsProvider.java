/*
 * Adds an image button to the chat input bar. onPluginClick opens the system picker with multiple
 * selection allowed and a private request code. onActivityResult accepts only that code with an OK
 * result, collects the chosen URIs, and sends each one to the conversation the bar currently
 * belongs to.
 */
package com.ralvelia.business.im.rongyun.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.message.ImageMessage;

/**
 * 聊天输入扩展栏“图片”：可一次选择多张图片，逐张作为图片消息发送到当前会话
 */
public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {

	/**
	 * Lets onActivityResult ignore results that belong to other requests.
	 */
	private static final int REQUEST_PHOTOS = 1201;

	public PhotoCollectionsProvider(RongContext context) {
		super(context);
	}

	public Drawable getPluginDrawable(Context context) {
		return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
	}

	public CharSequence getTitle(Context context) {
		return "图片";
	}

	public void onPluginClick(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, REQUEST_PHOTOS);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PHOTOS || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// 多选时图片在 ClipData 中，单选时在 getData()
		List<Uri> uris = new ArrayList<Uri>();
		ClipData clipData = data.getClipData();
		if (clipData != null) {
			for (int i = 0; i < clipData.getItemCount(); i++) {
				uris.add(clipData.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		// Sends one message per image, in picker order. The same URI is passed as both the
		// thumbnail and the local image.
		for (Uri uri : uris) {
			// 发送到聊天界面交给本扩展的当前会话
			RongIM.getInstance().getRongIMClient().sendMessage(getCurrentConversationType(), getCurrentTargetId(),
					ImageMessage.obtain(uri, uri));
		}
	}
}
