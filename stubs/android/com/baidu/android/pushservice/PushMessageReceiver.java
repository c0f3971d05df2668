/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), not the real library: written
 * from this app's callers only. onReceive turns the push service's intents into the callbacks:
 * action ...action.MESSAGE -> onMessage(extras "message_string", "custom_content");
 * action ...action.RECEIVE with extra "method" = "method_bind" -> onBind(extras "error_msg" (int),
 * "appid", "userId", "channelId", "requestId");
 * action ...action.notification.CLICK -> onNotificationClicked(extras "title", "description",
 * "custom_content").
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("custom_content"));
		} else if (ACTION_RECEIVE.equals(action)) {
			// Only a bind reply reaches a callback here; onUnbind, onSetTags, onDelTags and
			// onListTags are never called by this stub, whereas the Baidu SDK reports unbind and
			// tag results through them.
			if ("method_bind".equals(intent.getStringExtra("method"))) {
				onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("appid"),
						intent.getStringExtra("userId"), intent.getStringExtra("channelId"),
						intent.getStringExtra("requestId"));
			}
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("custom_content"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description,
			String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
