/*
 * Handles callbacks from the push service. onBind stores the channel id. onMessage turns a
 * pass-through JSON payload into a custom system notification whose tap opens MainGroup with
 * PrivateChatActivity on top. onNotificationClicked reloads server settings from preferences, sets
 * up XMPP listeners and login when that branch applies, then routes by the notification's custom
 * content to the chat, the friend-apply list, a logout to the login screen, or the loading screen.
 * The fields context, userId and sessionId are filled at the start of onNotificationClicked and
 * read by every private helper and callback, so those helpers only work after it has run.
 * rosterPage and rosterApplays hold the state of the paged apply-list download.
 */
package com.pelvano.palmwenzhou.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.MainGroup;
import com.pelvano.palmwenzhou.activity.PrivateChatActivity;
import com.pelvano.palmwenzhou.api.response.RosterApplayListResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.listener.DateUtil;
import com.pelvano.palmwenzhou.listener.MessageInterceptor;
import com.pelvano.palmwenzhou.listener.MessageListener;
import com.pelvano.palmwenzhou.listener.PresenceListener;
import com.pelvano.palmwenzhou.listener.PrivateChatFilter;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.RosterApplay;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();
    /**
     * A 1-based page index for rosterApplayList, raised after each page that succeeds.
     */
    private int rosterPage=1;
    private Context context;
    /**
     * Collects the apply entries from every page until the server ends the paging.
     */
    private List<RosterApplay> rosterApplays=new ArrayList<RosterApplay>();
    private long userId;
    private String sessionId;
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        Log.d(TAG, errorCode + "");
        // An error code of 0 means the bind succeeded; a failed bind leaves any previously saved
        // channelId in place.
        if (errorCode == 0) {
            PreferenceUtil.saveStringValue(context,"channelId",channelId);
        }
    }

    /**
     * 接收到透传消息，使用系统通知栏显示
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "通知点击 message=\"" + message;
        Log.d(TAG, messageString);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            JSONObject js=new JSONObject(message);
            // A payload without custom_content or Activity throws JSONException here, caught below,
            // and posts nothing.
            int otherUserId=js.getJSONObject("custom_content").getJSONObject("Activity").optInt("otherUserId-Long");
            // optInt yields 0 when the key is absent, and 0 means "not this kind". The ids are
            // read as int because each one doubles as the notification id and the PendingIntent
            // request code, both of which are int.
            int groupId=js.getJSONObject("custom_content").getJSONObject("Activity").optInt("groupId-Long");
            long push_userId=js.getJSONObject("custom_content").optLong("userId");
            // Only payloads addressed to the user id saved in preferences are shown; others are
            // dropped without notice.
            if (push_userId==PreferenceUtil.readLongValue(context, "userId")) {
                String description=js.optString("description");
                int icon=R.drawable.ic_launcher;
                String title=js.optString("title");
                long when = System.currentTimeMillis();
                Notification mNotification = new Notification();
                mNotification.icon = R.drawable.ic_launcher;
                mNotification.tickerText = customContentString;
                // Sound and vibration each require their preference to equal exactly 1, while the
                // default lights are always on.
                if (PreferenceUtil.readIntValue(context,"sound_btn")==1){
                    mNotification.defaults|=Notification.DEFAULT_SOUND;
                }
                if (PreferenceUtil.readIntValue(context,"vibrate_btn")==1){
                    mNotification.defaults|=Notification.DEFAULT_VIBRATE;
                }
                mNotification.defaults|=Notification.DEFAULT_LIGHTS;
                // Tapping the notification removes it.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                rv.setImageViewResource(R.id.notification_large_icon, icon);
                rv.setTextViewText(R.id.notification_title, title);
                rv.setTextViewText(R.id.notification_text, description);
                // Calls a setTime(long) method on that view inside the remote layout, passing the
                // arrival time.
                rv.setLong(R.id.notification_time, "setTime", when);
                mNotification.contentView = rv;
                Intent[] mIntents=new Intent[2];
                // makeRestartActivityTask clears the task and roots it at MainGroup. The chat
                // intent sits on top, so Back from the chat lands on MainGroup.
                mIntents[0]= Intent.makeRestartActivityTask(new ComponentName(context, MainGroup.class));
                mIntents[1]=new Intent(context,PrivateChatActivity.class);
                // Tells the chat screen that it needs to log in again, since the app may not be
                // running.
                mIntents[1].putExtra("needRelogin", true);
                // A friend id wins over a group id; a payload where both are 0 posts nothing.
                if (otherUserId!=0) {
                    mIntents[1].putExtra("friendId", otherUserId+"");
                    // Clears any earlier notification from the same friend, so each friend shows
                    // at most one.
                    notificationManager.cancel(otherUserId);
                    // The id is also the request code, so each notification still shown keeps
                    // its own PendingIntent and extras.
                    PendingIntent pend = PendingIntent.getActivities(context, otherUserId, mIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotification.contentIntent=pend;
                    notificationManager.notify(otherUserId, mNotification);
                }else if (groupId!=0) {
                    // The preference keyed by the group id acts as a per-group switch. For
                    // example, group 42 with stored value 1 posts nothing, while a missing key
                    // reads as 0 and posts.
                    if (PreferenceUtil.readIntValue(context, groupId+"", 0)==0) {
                        notificationManager.cancel(groupId);
                        mIntents[1].putExtra("groupId", groupId+"");
                        PendingIntent pend = PendingIntent.getActivities(context, groupId, mIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                        mNotification.contentIntent=pend;
                        notificationManager.notify(groupId, mNotification);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        String notifyString = "通知点击 message=\"" + title + "\" " + "customContent="
                + customContentString;
        Log.d(TAG, notifyString);
    }
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        this.context=context;
        userId=PreferenceUtil.readLongValue(context,"userId");
        sessionId=PreferenceUtil.readStringValue(context,"sessionId");
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
        GlobalConfig.SERVER_URL=PreferenceUtil.readStringValue(context, "SERVER_URL");
        GlobalConfig.SERVER_IMAGE=PreferenceUtil.readStringValue(context, "SERVER_IMAGE");
        GlobalConfig.SERVER_CHAT_RES=PreferenceUtil.readStringValue(context, "SERVER_CHAT_RES");
        GlobalConfig.SERVER_HOST=PreferenceUtil.readStringValue(context, "SERVER_HOST");
        GlobalConfig.SERVER_PORT=PreferenceUtil.readIntValue(context, "SERVER_PORT");
        // Runs after the settings above are restored, because the login and routing that follow
        // use them.
        initInterceptorAndListener(customContentString);
    }
    public void initInterceptorAndListener(String customContentString) {
        // The listeners are added before login, so packets that arrive once logged in are already
        // intercepted and handled.
        if (XmppConnection.getInstance().connection == null
                && XmppConnection.getInstance().getConnection() != null) {
            XmppConnection.getInstance().getConnection().addPacketInterceptor(new MessageInterceptor(),new PrivateChatFilter());
            XmppConnection.getInstance().getConnection().addPacketListener(new MessageListener(), new PrivateChatFilter());
            XmppConnection.getInstance().getConnection().addPacketListener(new PresenceListener(), new PacketTypeFilter(Packet.class));
            XmppConnection.getInstance().login(userId+"", sessionId,context.getApplicationContext());
        }
        try {
            // Null or empty custom content opens the loading screen instead of a specific page.
            if (customContentString!=null && !customContentString.equals("")) {
                JSONObject customJson = new JSONObject(customContentString);
                // getString also returns the text of a nested JSON object, so Activity works both
                // as an object and as an already-encoded string.
                String activityJson =customJson.getString("Activity");
                JSONObject activityObject = new JSONObject(activityJson);
                String intentActivityName=activityObject.getString("ActivityName");
                if (intentActivityName.equals("com.pelvano.palmwenzhou.activity.PrivateChatActivity")) {
                    String otherUserId=activityObject.getString("otherUserId-Long");
                    String userId=customJson.getString("userId");
                    // Compares the pushed user id with the one stored in preferences. On a
                    // mismatch the user is told which account has news and is logged out.
                    if (userId.equals(this.userId+"")) {
                        intentPrivateChat(intentActivityName,otherUserId);
                    }else {
                        SCToastUtil.showToast(context, "微商号【"+userId+"】有您最新消息！");
                        intentLogin();
                    }
                }else if(intentActivityName.equals("com.pelvano.palmwenzhou.activity.ApplyActivity")){
                    intentApplyFriend(intentActivityName);
                }
            }else {
                intentIMApplication("com.pelvano.palmwenzhou.activity.LoadingActivity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an activity by its fully qualified class name; an unknown name is only logged.
     */
    private void intentIMApplication(String activityName){
        try {
            Intent intent = new Intent(context.getApplicationContext(),Class.forName(activityName));
            // NEW_TASK is needed because the start goes through the application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void intentLogin() {
        // On code 1 the XMPP connection is closed, the stored password is cleared and every open
        // activity is finished before the login screen opens. Any other code leaves the session as
        // it is.
        CollectionHelper.getInstance().getUserDao().loginOut(userId, sessionId,new CallBackHandler(context.getApplicationContext()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        XmppConnection.getInstance().closeConnection();
                        PreferenceUtil.saveStringValue(context,"password","") ;
                        IMApplication.finishAll();
                        try {
                            Intent intent = new Intent(context.getApplicationContext(),Class.forName("com.pelvano.palmwenzhou.activity.LoginActivity"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.getApplicationContext().startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    private void intentPrivateChat(String intentActivityName, String otherUserId) {
        // The history row is written first, so the conversation list already holds this friend
        // when the chat opens.
        saveFriendTalking(otherUserId);
        try {
            Intent intent = new Intent(context.getApplicationContext(),Class.forName(intentActivityName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("friendId", otherUserId);
            context.getApplicationContext().startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存入好友会话记录，聊天页面据此打开（通知点击时）
     */
    public static void saveFriendTalking(String otherUserId) {
        FriendInfo friendInfo =IMApplication.friendDbManager.getFriendInfo(otherUserId);
        String name=otherUserId;
        // The display name falls back from remark to nick to the raw id. For example, an empty
        // remark with a nick set gives the nick.
        if (!friendInfo.remark.equals("")) {
            name=friendInfo.remark;
        }else if(!friendInfo.nick.equals("")){
            name=friendInfo.nick;
        }
        // The row takes the current time as its timestamp and "friend" as its conversation type.
        HistoryMsg historyMsg=new HistoryMsg(friendInfo.userId, name, friendInfo.image,
                DateUtil.now_yyyy_MM_dd_HH_mm_ss(),"", "", 0, 1, "friend");
        IMApplication.historyDbManager.saveTalking(historyMsg);
    }

    /**
     * 存入群会话记录，取登录时保存的群（通知点击时）
     */
    public static void saveGroupTalking(String groupId) {
        // A group the user hasn't joined isn't saved and gets no row.
        GroupInfo groupInfo = IMApplication.groupDbManager.getGroupInfo(groupId);
        if (groupInfo != null) {
            // Uses the stored group name and image, with "group" as the conversation type.
            HistoryMsg historyMsg = new HistoryMsg(groupInfo.groupId, groupInfo.groupName, groupInfo.groupImage,
                    DateUtil.now_yyyy_MM_dd_HH_mm_ss(), "", "", 0, 1, "group");
            IMApplication.historyDbManager.saveTalking(historyMsg);
        }
    }

    private void intentApplyFriend(String intentActivityName) {
        // Resetting the page and the list keeps a repeated click from appending to an earlier
        // download.
        rosterPage=1;
        rosterApplays.clear();
        getRosterApplayList(intentActivityName);
    }

    private void getRosterApplayList(final String intentActivityName) {
        // Each success (code 1) appends its page and requests the next one, and code -1 ends the
        // chain. For example, pages 1 and 2 return 1 and page 3 returns -1, so both pages are
        // saved and the screen opens. Any other code stops the chain without saving or opening
        // anything.
        CollectionHelper.getInstance().getContactDao().rosterApplayList(userId+"",sessionId,rosterPage,new CallBackHandler(context.getApplicationContext()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        RosterApplayListResponse obj=(RosterApplayListResponse)msg.obj;
                        rosterApplays.addAll(obj.result);
                        rosterPage++;
                        getRosterApplayList(intentActivityName);
                        break;
                    case -1:
                        if (rosterApplays.size()>0) {
                            for (RosterApplay rosterApplay : rosterApplays) {
                                // Every collected entry is saved with state 0.
                                rosterApplay.state=0;
                                IMApplication.applayDbManager.saveApplyFriend(rosterApplay);
                            }
                        }
                        try {
                            Intent intent = new Intent(context.getApplicationContext(),Class.forName(intentActivityName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Tells the apply screen that it was opened from a notification after
                            // the data was loaded here.
                            intent.putExtra("isLogin", true);
                            context.getApplicationContext().startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
}
