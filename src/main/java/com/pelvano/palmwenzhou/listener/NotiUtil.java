package com.pelvano.palmwenzhou.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvano.palmwenzhou.utils.PreferenceUtil;

public class NotiUtil {
	public static void notiFriend(Context context, int icoId, String friendId, String note) {
        // 通知
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon id is also used as the notification id, so each new friend message replaces the
        // previous notification instead of stacking.
        Notification notification = new Notification(icoId, note, System.currentTimeMillis());
        // 点击通知后的动作，这里是转到 Activity
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The chat screen is named by a hard-coded class name; a tap opens it with the friend id.
        intent.setClassName(context, "com.pelvano.palmwenzhou.activity.PrivateChatActivity");
        intent.putExtra("friendId", friendId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        
        //默认通知效果：Notification.DEFAULT_LIGHTS（呼吸灯）,Notification.DEFAULT_SOUND（声音）,Notification.DEFAULT_VIBRATE（震动）
        //注意：要在Manifest中申请 <uses-permission android:name="android.permission.VIBRATE"/> 权限
        notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动清除
        // Sound and vibration are on when "sound_btn" and "vibrate_btn" are 1, as the settings store them.
        if (PreferenceUtil.readIntValue(context, "sound_btn")==1) {
        	notification.defaults |= notification.DEFAULT_SOUND;
        }
        if (PreferenceUtil.readIntValue(context, "vibrate_btn")==1) {
        	notification.defaults |= notification.DEFAULT_VIBRATE;
        }
        
        notification.defaults |= notification.DEFAULT_LIGHTS;
        // Extras are not part of a PendingIntent's match: the one of the notification this one
        // replaces is cancelled, so a tap opens this notification's own chat.
        PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, "好友消息", note, contextIntent);
        notificationManager.notify(icoId, notification); 
   }
	
	public static void notiGroup(Context context, int icoId, String groupId, String note) {
        // 通知
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id as notiFriend when given the same icon, so group and friend notifications
        // overwrite each other.
        Notification notification = new Notification(icoId, note, System.currentTimeMillis());
        // 点击通知后的动作，这里是转到 Activity
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(context, "com.pelvano.palmwenzhou.activity.PrivateChatActivity");
        intent.putExtra("groupId", groupId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        
        //默认通知效果：Notification.DEFAULT_LIGHTS（呼吸灯）,Notification.DEFAULT_SOUND（声音）,Notification.DEFAULT_VIBRATE（震动）
        //注意：要在Manifest中申请 <uses-permission android:name="android.permission.VIBRATE"/> 权限
        notification.flags = Notification.FLAG_AUTO_CANCEL;//点击后自动清除
        if (PreferenceUtil.readIntValue(context, "sound_btn")==1) {
        	notification.defaults |= notification.DEFAULT_SOUND;
        }
        if (PreferenceUtil.readIntValue(context, "vibrate_btn")==1) {
        	notification.defaults |= notification.DEFAULT_VIBRATE;
        }
        
        notification.defaults |= notification.DEFAULT_LIGHTS;
        PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, "群消息", note, contextIntent);
        notificationManager.notify(icoId, notification); 
   }
}
