/*
 * Runs one chat screen, either with a friend or with a group, depending on which of the friendId
 * and groupId intent extras is present, and lets the user read and send text, emoji, voice, image,
 * video, location and shop-link messages. onCreate reads the extras, may re-register XMPP
 * listeners and log in again, and loads the cached conversation from the local chat database;
 * unless the conversation is shielded, it then pulls server history page by page into that
 * database. onResume checks that the conversation row still exists, builds the adapter and
 * listeners once and posts a refresh to mHandler. mOneMessages.chatMsgs is the list shared by the
 * adapter, the history sync, scroll paging and the update broadcast, and each of them re-binds it
 * before the list is redrawn. Outgoing media is first uploaded through the upload DAO, and the
 * returned URL is sent with XmppConnection.sendMsgByType, using message codes 1 text, 2 image, 3
 * voice, 4 video and 5 location.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.adapter.ExpressionAdapter;
import com.pelvano.palmwenzhou.adapter.FunctionAdapter;
import com.pelvano.palmwenzhou.adapter.MyFramePagerAdapter;
import com.pelvano.palmwenzhou.adapter.PrivateChatAdapter;
import com.pelvano.palmwenzhou.api.response.GroupMemberResponse;
import com.pelvano.palmwenzhou.api.response.GroupMsgResponse;
import com.pelvano.palmwenzhou.api.response.OfflineMsgResponse;
import com.pelvano.palmwenzhou.api.response.ResourcesUrlResponse;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.emoji.EmojiEditText;
import com.pelvano.palmwenzhou.emoji.EmojiHandler;
import com.pelvano.palmwenzhou.listener.MessageInterceptor;
import com.pelvano.palmwenzhou.listener.MessageListener;
import com.pelvano.palmwenzhou.listener.PresenceListener;
import com.pelvano.palmwenzhou.model.ChatMsg;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.Function;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.model.GroupMsg;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.model.PrivateMsg;
import com.pelvano.palmwenzhou.model.UserInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.views.CopyOrDeletePW;
import com.pelvano.palmwenzhou.views.MyPushMessageReceiver;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_private_chat)
public class PrivateChatActivity extends BaseActivity {

    @ViewInject(R.id.btn_speak)
    TextView btnSpeak;// 开始说话按钮
    /**
     * Voice-message recorder; it is non-null only between a successful start() and the following
     * stop(), and both methods use that null check to avoid a double start or a double stop.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Path of the clip being recorded, set in start() and handed to sendSound by stop().
     */
    private String audioPath;
    /**
     * Created for each recording in start() to tick once a second, and cancelled in stop().
     */
    private Timer timer;
    @ViewInject(R.id.audio_btn)
    ImageView audioBtn;
    /**
     * Frame animation taken from audioBtn when the speak button is pressed; stop() stops it and
     * puts a still frame back.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Upper bound in seconds checked by handler; reaching it ends the recording as if the button
     * had been released.
     */
    public static final int MAX_DURATION = 60;// 最长录音时间
    /**
     * Set from each timer tick, so it counts whole seconds since the press, starting at 0; it is
     * also the duration sent with a voice message and is cleared after each send attempt or
     * rejected clip.
     */
    private int resTime = 0;// 录音时间(秒)
    /**
     * Receives the recording timer's ticks on the main thread, because TimerTask runs on the
     * Timer's own thread and must not touch views or show a toast. msg.what is the tick count: the
     * first tick arrives at once with 0, so it reaches 60 about sixty seconds after the press, and
     * stop() then finishes and sends the clip.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            resTime = msg.what;
            // Equivalent to >= 60; a tick still queued after the timer was cancelled reaches
            // stop() again, which returns at once because mediaRecorder is already null.
            if (msg.what == MAX_DURATION || msg.what > MAX_DURATION) {
                SCToastUtil.showToast(context, "最长时间为60秒");
                stop();
                return;
            }
        }
    };

    @ViewInject(R.id.head_info)
    ImageView head_info;
    @ViewInject(R.id.title_name)
    TextView title;
    @ViewInject(R.id.chat_msg_list)
    ListView chatList;
    @ViewInject(R.id.pro_bar_layout)
    LinearLayout barLayout;
    @ViewInject(R.id.layout_edit)
    RelativeLayout layoutEdit;
    @ViewInject(R.id.chat_more)
    ImageView more;
    @ViewInject(R.id.chat_send)
    TextView send;
    @ViewInject(R.id.chat_expression)
    ImageView chatExpression;
    @ViewInject(R.id.chat_edit)
    EmojiEditText chatET;
    @ViewInject(R.id.chat_function_grid)
    GridView functionGV;
    @ViewInject(R.id.chat_expression_view)
    LinearLayout chatExpressionView;
    @ViewInject(R.id.click_tv)
    TextView click_tv;

    /**
     * Feeds functionGV with the entries built from iconIds and names in onCreate.
     */
    private FunctionAdapter functionAdapter;
    private List<Function> gvItems = new ArrayList<Function>();
    private Integer[] iconIds = {R.drawable.function_image_selector,
            R.drawable.function_photo_selector, R.drawable.function_video_selector,
            R.drawable.function_location_selector, R.drawable.function_addr_selector};
    private String[] names = {"图片", "拍照", "视频", "位置", "店铺"};
    /**
     * Created once, on the first onResume that finds the conversation; mHandler, the scroll
     * listener and the update receiver all dereference it.
     */
    private PrivateChatAdapter adapter;

    /**
     * Cached conversation from chatDbManager. Its chatMsgs list is what the adapter shows; history
     * sync replaces the whole object, scroll paging prepends to the list, and back() clears it.
     */
    private OneMessages mOneMessages;

    @ViewInject(R.id.surface_create_layout)
    LinearLayout surfaceLayout;
    @ViewInject(R.id.surface_show)
    SurfaceView surfaceView;

    /**
     * Created fresh by soundPlayer for each clip, and released and nulled by stopPlayer.
     */
    private MediaPlayer mediaPlayer;// 播放语音

    /**
     * Number of older pages pulled from the local database by scrolling to the top; case 1 of
     * mHandler multiplies it by 20 to keep the scroll position.
     */
    private int dbPageNo = 0;
    private boolean hasMore = true;// 是否有更多数据
    /**
     * onCreate overwrites these empty defaults with getStringExtra, which gives null for a missing
     * extra; the code then tests friendId != null first and groupId != null second to choose
     * private or group behaviour.
     */
    private String friendId = "";
    /**
     * Built from friendId with getJID in onCreate and passed as the recipient to every
     * sendMsgByType call in both modes, alongside groupId.
     */
    private String friendJid = "";
    private String groupId = "";

    /**
     * Both receivers are registered once, in initListener. Each field is nulled after
     * unregistering, so back(), the finish path in onResume and onDestroy never unregister the
     * same receiver twice, which would throw IllegalArgumentException.
     */
    private UpMessageReceiver mUpMessageReceiver;
    private DeletedGroupReceiver deletedGroupReceiver;
    private InputMethodManager imm;
    /**
     * Read from the intent; when true, onCreate creates a missing conversation row, adds the XMPP
     * interceptor and listeners, and logs in again.
     */
    private boolean needRelogin = false;
    /**
     * Logged-in user's profile from preferences; its image is used for the user's own history
     * messages, and its shopUrl by the shop entry of the function grid.
     */
    private UserInfo userInfo;
    /**
     * Conversation row, reloaded on every onResume; null means the conversation no longer exists
     * and the screen finishes. Scroll paging, back() and the update receiver read mainId and
     * recordType from it.
     */
    private HistoryMsg historyMsg;
    /**
     * Target file chosen before the camera is launched; the camera result is read from here, not
     * from the returned intent.
     */
    private String imagePath;
    /**
     * Holder of the video preview surface, set by createSurface and used by initRecorder for both
     * the camera preview and the recorder.
     */
    private SurfaceHolder mHolder;

    /**
     * Next server page of private history; the chain in getOfflineMsg starts at 1 and adds one
     * after every page received.
     */
    private int pageNo = 1;
    /**
     * All server pages received for the private chat, kept so that the end of the chain can place
     * time separators over them.
     */
    private List<PrivateMsg> privateMsgs = new ArrayList<PrivateMsg>();
    /**
     * Group counterparts of pageNo and privateMsgs, used the same way by getGroupHistory.
     */
    private int groupPageNo = 1;
    private List<GroupMsg> groupMsgs = new ArrayList<GroupMsg>();
    /**
     * Group messages whose sender was missing from the local member table; if any are collected,
     * the member list is fetched before the list is refreshed.
     */
    private List<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    /**
     * Next page of the group member list requested by getGroupMember.
     */
    private int gmPageNo = 1;

    /**
     * Video recorder, separate from the voice mediaRecorder; created by initRecorder and released
     * by the stop branch of videoCreate or by shutdown.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Opened by initRecorder once per video panel, unlocked so that mMediaRecorder can use it, and
     * released in shutdown.
     */
    private Camera camera;
    /**
     * Output file of the most recent initRecorder call; videoSend uploads this path.
     */
    private String videoPath;

    /**
     * One page view per emoji page, handed to the ViewPager in expressionView; the dots in
     * pageCircleLayout are added in the same loop, so page i and dot i match.
     */
    private List<View> lists = new ArrayList<View>();
    // 表情资源列表
    @ViewInject(R.id.expression_type_1)
    ImageView expressionType_1;
    @ViewInject(R.id.page_circle_layout)
    LinearLayout pageCircleLayout;
    @ViewInject(R.id.expression_viewpager)
    ViewPager expressionViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onPageEnd in onDestroy for page-level analytics.
        MobclickAgent.onPageStart("PrivateChatActivity");
        // Must run before any view field below is used.
        ViewUtils.inject(this);

        friendId = getIntent().getStringExtra("friendId");
        groupId = getIntent().getStringExtra("groupId");
        needRelogin = getIntent().getBooleanExtra("needRelogin", false);
        // From a push notification: a friend or a group with no conversation yet gets its row
        // first, as a notification click does, so that onResume keeps the chat open.
        if (needRelogin && friendId != null
                && IMApplication.historyDbManager.getHistoryMsg(friendId, "friend") == null) {
            MyPushMessageReceiver.saveFriendTalking(friendId);
        } else if (needRelogin && groupId != null
                && IMApplication.historyDbManager.getHistoryMsg(groupId, "group") == null) {
            MyPushMessageReceiver.saveGroupTalking(groupId);
        }
        // readObject returns a map of stored objects; the cast expects the entry under userInfo to
        // be a UserInfo.
        userInfo = (UserInfo) PreferenceUtil.readObject(context, "userInfo")
                .get("userInfo");

        friendJid = getJID(friendId);

        // Without a connection only a toast is shown; the cached conversation below still loads
        // from the local database.
        if (XmppConnection.getInstance().getConnection() != null) {
            // The interceptor and listeners are added before login, so packets arriving right
            // after login reach them; PacketTypeFilter on Packet.class lets every packet through.
            if (needRelogin) {
                XmppConnection
                        .getInstance()
                        .getConnection()
                        .addPacketInterceptor(new MessageInterceptor(),
                                new PacketTypeFilter(Packet.class));
                XmppConnection
                        .getInstance()
                        .getConnection()
                        .addPacketListener(new MessageListener(),
                                new PacketTypeFilter(Packet.class));
                XmppConnection
                        .getInstance()
                        .getConnection()
                        .addPacketListener(new PresenceListener(),
                                new PacketTypeFilter(Packet.class));
                // userId and sessionId are inherited fields; the same pair authenticates every
                // server call made by this class.
                XmppConnection.getInstance().login(userId + "", sessionId,
                        context);
            }
        } else {
            SCToastUtil.showToast(context, "网络连接异常，请检查您的网络状况！");
        }

        // Private-chat setup; the group branch below repeats it with the group DAOs and the
        // group's unread row.
        if (friendId != null) {
            mOneMessages = IMApplication.chatDbManager.getChatMsg("friend",
                    friendId);

            // The value 0 starts the progress dialog and the server history chain, which ends by
            // marking the newest message read. Any other value skips the server and only reports
            // the newest cached message as read.
            int isShield = IMApplication.shieldDbManager.isShield(friendId,
                    "friend");

            // 判断是否拒绝接收消息
            if (isShield == 0) {
                startProgress(this);

                getOfflineMsg();
            } else {
                // The count check avoids get(-1) on an empty conversation.
                int count = mOneMessages.chatMsgs.size();
                if (count > 0) {
                    readOver(mOneMessages.chatMsgs.get(count - 1).historyId + "");
                }
            }

            // The unread count is reset both in memory and in the history table as soon as the
            // chat opens.
            mOneMessages.NewMessageCount = 0;

            IMApplication.historyDbManager.clearNoReadNum(friendId, "friend");

            head_info.setBackgroundResource(R.drawable.friend_info_ico);
        } else if (groupId != null) {
            mOneMessages = IMApplication.chatDbManager.getChatMsg("group",
                    groupId);

            int isShield = IMApplication.shieldDbManager.isShield(groupId,
                    "group");

            // 判断是否拒绝接收消息
            if (isShield == 0) {
                startProgress(this);

                // For groups, this chain may continue into getGroupMember before the list is first
                // shown.
                getGroupHistory();
            } else {
                int count = mOneMessages.chatMsgs.size();
                if (count > 0) {
                    readOverForGroup(mOneMessages.chatMsgs.get(count - 1).historyId
                            + "");
                }
            }

            mOneMessages.NewMessageCount = 0;

            IMApplication.historyDbManager.clearNoReadNum(groupId, "group");

            head_info.setBackgroundResource(R.drawable.group_info_ico);
        }

        // iconIds and names are parallel arrays. Entry i gives the icon and label for grid position
        // i, and the click switch in initListener uses the same order.
        for (int i = 0; i < iconIds.length; i++) {
            // setIndex receives the drawable resource id, not a position.
            Function item = new Function();
            item.setIndex(iconIds[i]);
            item.setName(names[i]);
            gvItems.add(item);
        }
        functionAdapter = new FunctionAdapter(this);
        functionAdapter.setListData(gvItems);
        functionGV.setAdapter(functionAdapter);

        // A press starts recording, and the release stops it and sends it. Returning true on
        // ACTION_DOWN is what makes the view receive the matching ACTION_UP; other actions return
        // false.
        btnSpeak.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnSpeak.setPressed(true);
                        audioBtn.setVisibility(View.VISIBLE);
                        // Setting the animation resource on each press gives a fresh
                        // AnimationDrawable to start; stop() swaps the image back to a still
                        // frame.
                        audioBtn.setImageResource(R.drawable.voice_record_anim);
                        animationDrawable = (AnimationDrawable) audioBtn
                                .getDrawable();
                        animationDrawable.start();
                        PrivateChatActivity.this.start();
                        ret = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        audioBtn.setVisibility(View.GONE);
                        PrivateChatActivity.this.stop();
                        break;
                }
                return ret;
            }
        });

        // Builds the emoji pages once; the ViewPager and the dots are not rebuilt on resume.
        expressionView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Reloaded on each resume, so a conversation deleted while this screen was in the
        // background is noticed.
        if (friendId != null) {
            historyMsg = IMApplication.historyDbManager.getHistoryMsg(friendId,
                    "friend");
        } else if (groupId != null) {
            historyMsg = IMApplication.historyDbManager.getHistoryMsg(groupId,
                    "group");
        }

        // Conversation gone: the unread count and the list are cleared, both receivers
        // unregistered and the screen closed.
        if (historyMsg == null) {
            mOneMessages.NewMessageCount = 0;
            if (friendId != null) {
                IMApplication.historyDbManager
                        .clearNoReadNum(friendId, "friend");
            } else if (groupId != null) {
                IMApplication.historyDbManager.clearNoReadNum(groupId, "group");
            }
            mOneMessages.chatMsgs.clear();
            if (mUpMessageReceiver != null) {
                unregisterReceiver(mUpMessageReceiver);
                mUpMessageReceiver = null;
            }
            if (deletedGroupReceiver != null) {
                unregisterReceiver(deletedGroupReceiver);
                deletedGroupReceiver = null;
            }
            finish();
        } else {

            title.setText(historyMsg.name);

            // The adapter, the listeners and both receivers are created only on the first resume
            // that finds the conversation, so returning to the screen does not register the
            // receivers again.
            if (adapter == null) {
                adapter = new PrivateChatAdapter(this);
                chatList.setAdapter(adapter);
                if (groupId != null) {
                    // Group mode passes the numeric group id; Long.valueOf throws
                    // NumberFormatException if groupId is not a number.
                    adapter.setIsGroup(true, Long.valueOf(groupId));
                }
                initListener();
            }

            // The refresh goes through case 0 of mHandler, which binds mOneMessages.chatMsgs and
            // jumps to the end of the list.
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs list refreshes on the main thread. what 0 rebinds the cached conversation and moves to
     * its end; what 1 rebinds after older messages were prepended and keeps the previous top
     * message in view. Both cases dereference adapter, which exists only after a successful
     * onResume.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Selecting index size, one past the last item, places the list at its end.
                    chatList.setSelection(mOneMessages.chatMsgs.size());
                    adapter.setListData(mOneMessages.chatMsgs);
                    // An empty conversation shows click_tv, whose click only closes the input
                    // panels.
                    if (mOneMessages.chatMsgs.size() == 0) {
                        click_tv.setVisibility(View.VISIBLE);
                        click_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                close();
                            }
                        });
                    } else {
                        click_tv.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Normal transcript mode keeps this data change from jumping to the bottom,
                    // which ALWAYS_SCROLL, set elsewhere, would do.
                    chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

                    adapter.setListData(mOneMessages.chatMsgs);
                    adapter.notifyDataSetChanged();

                    // With 20 messages cached at first and one page of 20 prepended, size 40 minus
                    // dbPageNo 1 times 20 gives 20, the message that was on top before loading.
                    chatList.setSelection(mOneMessages.chatMsgs.size()
                            - dbPageNo * 20);

                    // Hides the loading bar that the scroll listener showed just before posting
                    // this message.
                    barLayout.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("PrivateChatActivity");
        // Only receivers still registered are unregistered. back() may already have removed
        // mUpMessageReceiver, while deletedGroupReceiver stays registered until here unless the
        // finish path in onResume removed it.
        if (mUpMessageReceiver != null) {
            unregisterReceiver(mUpMessageReceiver);
            mUpMessageReceiver = null;
        }
        if (deletedGroupReceiver != null) {
            unregisterReceiver(deletedGroupReceiver);
            deletedGroupReceiver = null;
        }
    }

    /**
     * Creates, configures and starts the AMR voice recorder, then starts a one-second Timer whose
     * ticks drive handler; the null check makes a second press during recording do nothing.
     */
    public void start() {
        try {
            if (this.mediaRecorder == null) {
                this.mediaRecorder = new MediaRecorder();
                // MediaRecorder accepts only this order: audio source, output format, encoder,
                // output file, prepare, start; calling them out of order throws
                // IllegalStateException.
                this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                this.mediaRecorder
                        .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                this.mediaRecorder
                        .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // The path is kept in audioPath for stop(), which passes it to sendSound.
                this.audioPath = getAudioFile().getAbsolutePath();
                this.mediaRecorder.setOutputFile(this.audioPath);
                this.mediaRecorder.prepare();
                this.mediaRecorder.start();

                // A new Timer for each recording, since a cancelled Timer cannot schedule again.
                timer = new Timer();
                // Runs on the Timer's thread, so it only posts the count to handler.
                TimerTask timerTask = new TimerTask() {
                    int i = 0;

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = i++;
                        handler.sendMessage(msg);
                    }
                };
                // A delay of 0 makes the first tick, with value 0, arrive immediately.
                timer.scheduleAtFixedRate(timerTask, 0, 1000);// 每隔一秒运行一次

            }
        } catch (Exception e) {
            // 准备或开始失败时释放录音器，下次按下重新创建
            if (this.mediaRecorder != null) {
                // Releasing and nulling lets the next press pass the null check and build a new
                // recorder; no timer is created in this case.
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
        }
    }

    public void stop() {
        // 已因超时停止录音时不再重复停止
        if (this.mediaRecorder == null) {
            return;
        }
        // timer is set whenever mediaRecorder is non-null, because both are assigned on the same
        // successful path of start().
        timer.cancel();
        btnSpeak.setPressed(false);
        animationDrawable.stop();
        try {
            this.mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 按下即松开时没有录到声音，stop 抛出异常；按不足1秒处理
            resTime = 0;
        }
        // The recorder is released and nulled before the length check, so it is freed whether the
        // clip is sent or dropped.
        this.mediaRecorder.release();
        this.mediaRecorder = null;
        // 重置
        audioBtn.setVisibility(View.GONE);
        audioBtn.setImageResource(R.drawable.voice_anim_1);
        animationDrawable.stop();

        // Ticks arrive at 0 s, 1 s and 2 s after the press, so resTime is below 2 when the button
        // is released before the third tick, or when stop threw. Such clips are dropped with a
        // toast and resTime is cleared; any other clip goes to sendSound.
        if (resTime < 2) {
            SCToastUtil.showToast(context, "语音录制不能少于1秒");
            resTime = 0;
        } else {
            sendSound(this.audioPath);
        }
    }

    /**
     * Uploads the clip as type 1 and, on success (what 1), sends its URL with message code 3 and
     * the duration in seconds. resTime is read when the upload answers, and it is cleared
     * afterwards for any result.
     */
    private void sendSound(String path) {
        File file = new File(path);

        CollectionHelper.getInstance().getUploadDao()
                .upload(file, 1, new CallBackHandler(context) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                                // chat for a friend, groupchat for a group; the same choice is
                                // made before every send in this class.
                                Type type = null;
                                if (friendId != null) {
                                    type = Type.chat;
                                } else if (groupId != null) {
                                    type = Type.groupchat;
                                }
                                XmppConnection.getInstance().sendMsgByType(
                                        context, friendJid,
                                        response.result.url, "3", resTime + "",
                                        type, groupId);

                                break;
                        }
                        resTime = 0;
                    }
                });
    }

    /**
     * Hides the keyboard and both panels and deselects their buttons; it runs on every scroll
     * state change and from the empty-conversation hint.
     */
    public void close() {
        this.closeImplicit(chatET);
        more.setSelected(false);
        functionGV.setVisibility(View.GONE);
        chatExpression.setSelected(false);
        chatExpressionView.setVisibility(View.GONE);
    }

    /**
     * Registers the function-grid, text, long-press and scroll listeners and both broadcast
     * receivers. onResume calls it once, after the adapter exists, because the scroll listener and
     * the update receiver use the adapter.
     */
    private void initListener() {
        functionGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions follow the names array: 0 picks from the gallery (request 2), 1 takes
                // a photo (request 1), 2 opens the video panel, 3 opens the map for a location,
                // and 4 inserts the shop link.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 2);

                        break;
                    case 1:
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // File named by the current time in milliseconds under DCIM/Camera on
                        // external storage. EXTRA_OUTPUT makes the camera write there, and
                        // onActivityResult reads imagePath instead of the data intent.
                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                + "/DCIM/Camera/", String.valueOf(System
                                .currentTimeMillis())
                                + ".png");

                        imagePath = file.getPath();
                        Uri imageUri = Uri.fromFile(file);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                imageUri);
                        startActivityForResult(openCameraIntent, 1);

                        break;
                    case 2:
                        more.setSelected(false);
                        functionGV.setVisibility(View.GONE);

                        // The grid is hidden first so that the video panel replaces it;
                        // preparation starts from surfaceCreated, and recording from the record
                        // button.
                        createSurface();

                        break;
                    case 3:
                        Intent intent1 = new Intent(PrivateChatActivity.this,
                                BaiduMapActivity.class);
                        // mode 1 is an extra for BaiduMapActivity; its result comes back under
                        // LOCATION_REQUEST_CODE.
                        intent1.putExtra("mode", 1);

                        startActivityForResult(intent1, LOCATION_REQUEST_CODE);
                        break;
                    case 4:

                        String shopUrl = userInfo.shopUrl;
                        // An empty link stops here with a toast; otherwise the link and a space
                        // are appended to the current text and the cursor is moved to the end.
                        if (shopUrl.equals("")) {
                            SCToastUtil.showToast(context, "您还未设置店铺链接地址");
                            return;
                        }

                        String etText = chatET.getText().toString() + shopUrl
                                + " ";

                        chatET.setText(etText);

                        chatET.setSelection(etText.length());

                        break;
                    default:
                        break;
                }
            }
        });

        chatET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text shows the more button and any text shows send; the setText("") in
                // sendMsg fires this too, so the more button comes back after each send.
                if (s.toString().equals("")) {
                    send.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);

                } else {
                    send.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                // Returning true consumes the long press, so no item click follows; the popup gets
                // the pressed view, the adapter and the position.
                new CopyOrDeletePW(PrivateChatActivity.this,
                        v, adapter, position);
                return true;
            }
        });

        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Last first-visible position seen by onScroll, read when scrolling stops.
            private int firstItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                close();

                // Older messages load only when scrolling comes to rest with the first item at the
                // top and earlier pages have not run out.
                if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE
                        && hasMore) {
                    // Incremented before the query, so the first load asks for page 1, and left
                    // incremented even when that page turns out empty.
                    dbPageNo++;

                    // The query uses the recordType and mainId of historyMsg, the same row
                    // onResume checked.
                    OneMessages nextMessages = IMApplication.chatDbManager
                            .getMoreChatMsg(historyMsg.recordType,
                                    historyMsg.mainId + "", dbPageNo);

                    // hasMore is set false once a fetched page is empty. After that, scrolling
                    // to the top never queries the database again.
                    if (nextMessages.chatMsgs.size() > 0) {
                        barLayout.setVisibility(View.VISIBLE);
                        // Index 0 puts the older page above the messages already shown, in the
                        // same list object the adapter holds.
                        mOneMessages.chatMsgs.addAll(0, nextMessages.chatMsgs);

                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        hasMore = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only stored here; the loading decision waits for the scroll to stop.
                this.firstItem = firstVisibleItem;

                // When the index the adapter tracks as current is above the first visible row or
                // below the last visible one, adapter.isPlaying() is called.
                int currentIndex = adapter.getCurrentIndex();
                if (currentIndex < firstVisibleItem
                        || currentIndex > chatList.getLastVisiblePosition()) {
                    adapter.isPlaying();
                }
            }
        });

        // Any deleteGroup broadcast closes this screen, in private chats as well as group chats;
        // the intent is not inspected.
        deletedGroupReceiver = new DeletedGroupReceiver();
        registerReceiver(deletedGroupReceiver, new IntentFilter("deleteGroup"));

        // 跟新消息显示
        mUpMessageReceiver = new UpMessageReceiver();
        // The action names this conversation, so only its broadcasts arrive: friend 42 listens on
        // upMessage/friend=42, and group 7 on upMessage/group=7.
        IntentFilter messageIntentFilter = null;
        if (friendId != null) {
            messageIntentFilter = new IntentFilter("upMessage/friend="
                    + friendId);
        } else if (groupId != null) {
            messageIntentFilter = new IntentFilter("upMessage/group=" + groupId);
        }
        registerReceiver(mUpMessageReceiver, messageIntentFilter);
    }

    /**
     * Fetches server history page by page. Each success (what 1) saves the page into the local
     * chat database, collects it in privateMsgs, adds one to pageNo and asks for the next page;
     * the chain ends when the callback reports -1. Trace: page 1 arrives with pageNo 1, is saved,
     * and page 2 is requested; page 2 arrives, hides the progress, reloads mOneMessages, posts
     * what 0, and page 3 is requested. If -1 comes before page 2, the end branch does the first
     * refresh.
     */
    private void getOfflineMsg() {
        CollectionHelper
                .getInstance()
                .getContactDao()
                .historyMsgList(userId, sessionId, Long.valueOf(friendId),
                        pageNo, new CallBackHandler(context) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {

                                    case 1:
                                        OfflineMsgResponse response = (OfflineMsgResponse) msg.obj;

                                        for (PrivateMsg privateMsg : response.result) {
                                            ChatMsg chatMsg;
                                            // The user's own messages get the user's image; others
                                            // get the friend's image from the local friend table.
                                            if (privateMsg.fromId == userId) {
                                                chatMsg = new ChatMsg(
                                                        privateMsg.id,
                                                        privateMsg.fromId,
                                                        privateMsg.creationDate,
                                                        privateMsg.stanza,
                                                        privateMsg.msgType,
                                                        privateMsg.title,
                                                        privateMsg.resLink,
                                                        privateMsg.resTime,
                                                        Long.valueOf(friendId),
                                                        "friend", userInfo.image);
                                            } else {
                                                FriendInfo friendInfo = IMApplication.friendDbManager
                                                        .getFriendInfo(friendId);
                                                chatMsg = new ChatMsg(
                                                        privateMsg.id,
                                                        privateMsg.fromId,
                                                        privateMsg.creationDate,
                                                        privateMsg.stanza,
                                                        privateMsg.msgType,
                                                        privateMsg.title,
                                                        privateMsg.resLink,
                                                        privateMsg.resTime,
                                                        Long.valueOf(friendId),
                                                        "friend",
                                                        friendInfo.image);
                                            }
                                            // Each message is stored locally, so the reload from
                                            // chatDbManager is what actually reaches the screen.
                                            IMApplication.chatDbManager
                                                    .saveChatMsg(chatMsg,
                                                            friendId, "friend");
                                        }
                                        privateMsgs.addAll(response.result);

                                        // Checked before pageNo is increased, so it is true
                                        // exactly when the second page has just been saved.
                                        if (pageNo == 2) {
                                            cancleProgress();

                                            mOneMessages = IMApplication.chatDbManager
                                                    .getChatMsg("friend",
                                                            PrivateChatActivity.this.friendId);

                                            Message msg1 = new Message();
                                            msg1.what = 0;
                                            mHandler.sendMessage(msg1);
                                        }
                                        pageNo++;
                                        getOfflineMsg();

                                        break;
                                    // End of the chain: the progress is hidden, the cache
                                    // reloaded, the newest message reported as read, separator
                                    // times stored and the list refreshed.
                                    case -1:
                                        cancleProgress();

                                        mOneMessages = IMApplication.chatDbManager
                                                .getChatMsg("friend",
                                                        PrivateChatActivity.this.friendId);

                                        int count = mOneMessages.chatMsgs.size();
                                        if (count > 0) {
                                            readOver(mOneMessages.chatMsgs.get(
                                                    count - 1).historyId
                                                    + "");
                                        }

                                        // Separator times: the loop walks privateMsgs from the
                                        // last element to the first. It starts from the last
                                        // stored separator for this friend or, if none exists,
                                        // from the last element, which is stored as the first
                                        // separator. Each message at least 10 minutes after the
                                        // current base is stored and becomes the new base; earlier
                                        // or closer ones are skipped. Times of 0, +5, +12 and +20
                                        // minutes store 0 and +12, since +20 is only 8 minutes
                                        // after +12.
                                        int msgCount = privateMsgs.size();
                                        if (msgCount > 0) {
                                            long firstTime;
                                            String firstDate = IMApplication.chatDateDbManager
                                                    .getLastChatDate("friend",
                                                            friendId);
                                            // An empty string from getLastChatDate means that no
                                            // separator is stored yet for this friend.
                                            if (firstDate.equals("")) {
                                                firstTime = getDateToTime(privateMsgs
                                                        .get(msgCount - 1).creationDate);
                                                IMApplication.chatDateDbManager
                                                        .saveChatDate(
                                                                "friend",
                                                                friendId,
                                                                privateMsgs
                                                                        .get(msgCount - 1).id
                                                                        + "",
                                                                privateMsgs
                                                                        .get(msgCount - 1).creationDate);
                                            } else {
                                                firstTime = getDateToTime(firstDate);
                                            }
                                            for (int i = msgCount - 1; i >= 0; i--) {
                                                long secondTime = getDateToTime(privateMsgs
                                                        .get(i).creationDate);
                                                // 10 * 60 * 1000 is 600,000 milliseconds, ten
                                                // minutes, compared against the parsed times.
                                                if (secondTime - firstTime >= 10 * 60 * 1000l) {
                                                    IMApplication.chatDateDbManager
                                                            .saveChatDate(
                                                                    "friend",
                                                                    friendId,
                                                                    privateMsgs
                                                                            .get(i).id
                                                                            + "",
                                                                    privateMsgs
                                                                            .get(i).creationDate);
                                                    firstTime = secondTime;
                                                }
                                            }
                                        }

                                        Message msg1 = new Message();
                                        msg1.what = 0;
                                        mHandler.sendMessage(msg1);

                                        break;
                                }
                            }
                        });
    }

    /**
     * The same page-by-page chain as getOfflineMsg, for a group, using groupPageNo and groupMsgs.
     * It differs in where sender images come from and in ending with getGroupMember when unknown
     * senders were seen.
     */
    private void getGroupHistory() {
        CollectionHelper
                .getInstance()
                .getGroupDao()
                .historyMsgList(userId + "", sessionId, groupId, groupPageNo,
                        new CallBackHandler(context) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {

                                    case 1:
                                        GroupMsgResponse response = (GroupMsgResponse) msg.obj;

                                        for (GroupMsg groupMsg : response.result) {
                                            ChatMsg chatMsg;
                                            if (groupMsg.fromId == userId) {
                                                chatMsg = new ChatMsg(
                                                        groupMsg.id,
                                                        groupMsg.fromId,
                                                        groupMsg.creationDate,
                                                        groupMsg.stanza,
                                                        groupMsg.msgType,
                                                        groupMsg.title,
                                                        groupMsg.resLink,
                                                        groupMsg.resTime,
                                                        Long.valueOf(groupId),
                                                        "group", userInfo.image);
                                            } else {
                                                // The sender's image comes from the local member
                                                // table; an unknown sender gets an empty image and
                                                // is remembered in chatMsgs.
                                                GroupMember member = IMApplication.groupMemberDbManager
                                                        .getGroupMember(
                                                                Long.valueOf(groupId),
                                                                groupMsg.fromId);
                                                if (member != null) {
                                                    chatMsg = new ChatMsg(
                                                            groupMsg.id,
                                                            groupMsg.fromId,
                                                            groupMsg.creationDate,
                                                            groupMsg.stanza,
                                                            groupMsg.msgType,
                                                            groupMsg.title,
                                                            groupMsg.resLink,
                                                            groupMsg.resTime,
                                                            Long.valueOf(groupId),
                                                            "group",
                                                            member.image);
                                                } else {
                                                    chatMsg = new ChatMsg(
                                                            groupMsg.id,
                                                            groupMsg.fromId,
                                                            groupMsg.creationDate,
                                                            groupMsg.stanza,
                                                            groupMsg.msgType,
                                                            groupMsg.title,
                                                            groupMsg.resLink,
                                                            groupMsg.resTime,
                                                            Long.valueOf(groupId),
                                                            "group", "");
                                                    chatMsgs.add(chatMsg);

                                                }

                                                // For other people's messages of msgType 100, fromId
                                                // is replaced with 10000 before saving.
                                                if (chatMsg.msgType == 100) {
                                                    chatMsg.fromId = 10000;
                                                }
                                            }
                                            IMApplication.chatDbManager
                                                    .saveChatMsg(chatMsg,
                                                            groupId, "group");
                                        }

                                        groupMsgs.addAll(response.result);

                                        // As in the private chain, true exactly when the second
                                        // page has just been saved.
                                        if (groupPageNo == 2) {
                                            cancleProgress();

                                            mOneMessages = IMApplication.chatDbManager
                                                    .getChatMsg("group",
                                                            PrivateChatActivity.this.groupId);

                                            Message msg1 = new Message();
                                            msg1.what = 0;
                                            mHandler.sendMessage(msg1);
                                        }
                                        groupPageNo++;
                                        getGroupHistory();
                                        break;
                                    case -1:
                                        cancleProgress();

                                        mOneMessages = IMApplication.chatDbManager
                                                .getChatMsg("group",
                                                        PrivateChatActivity.this.groupId);

                                        int count = mOneMessages.chatMsgs.size();
                                        if (count > 0) {
                                            readOverForGroup(mOneMessages.chatMsgs
                                                    .get(count - 1).historyId
                                                    + "");
                                        }

                                        // The same separator walk as in the private chain, stored
                                        // under the group's id.
                                        int msgCount = groupMsgs.size();
                                        if (msgCount > 0) {
                                            long firstTime;
                                            String firstDate = IMApplication.chatDateDbManager
                                                    .getLastChatDate("group",
                                                            groupId);
                                            if (firstDate.equals("")) {
                                                firstTime = getDateToTime(groupMsgs
                                                        .get(msgCount - 1).creationDate);
                                                IMApplication.chatDateDbManager
                                                        .saveChatDate(
                                                                "group",
                                                                groupId,
                                                                groupMsgs
                                                                        .get(msgCount - 1).id
                                                                        + "",
                                                                groupMsgs
                                                                        .get(msgCount - 1).creationDate);
                                            } else {
                                                firstTime = getDateToTime(firstDate);
                                            }
                                            for (int i = msgCount - 1; i >= 0; i--) {
                                                long secondTime = getDateToTime(groupMsgs
                                                        .get(i).creationDate);
                                                if (secondTime - firstTime >= 10 * 60 * 1000l) {
                                                    IMApplication.chatDateDbManager
                                                            .saveChatDate(
                                                                    "group",
                                                                    groupId,
                                                                    groupMsgs
                                                                            .get(i).id
                                                                            + "",
                                                                    groupMsgs
                                                                            .get(i).creationDate);
                                                    firstTime = secondTime;
                                                }
                                            }
                                        }

                                        // If unknown senders were seen, the refresh is left to the
                                        // end branch of getGroupMember, after the member list has
                                        // been saved; otherwise the list is refreshed now.
                                        if (chatMsgs.size() > 0) {
                                            getGroupMember();
                                        } else {
                                            Message msg1 = new Message();
                                            msg1.what = 0;
                                            mHandler.sendMessage(msg1);
                                        }

                                        break;
                                }
                            }
                        });
    }

    /**
     * Pages through the group's members, storing each one with groupId set and calling
     * ApplyActivity.getOtherUser with its user id, until the callback reports -1. It then reloads
     * the cache and refreshes the list; the progress was already hidden by the end branch of
     * getGroupHistory.
     */
    private void getGroupMember() {
        CollectionHelper
                .getInstance()
                .getGroupDao()
                .groupUserList(userId + "", sessionId, groupId, gmPageNo,
                        new CallBackHandler(context) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {

                                    case 1:
                                        GroupMemberResponse response = (GroupMemberResponse) msg.obj;
                                        for (GroupMember member : response.result) {
                                            // Members are stored under this group's numeric id.
                                            member.groupId = Long.valueOf(groupId);
                                            ApplyActivity.getOtherUser(member.userId);
                                            IMApplication.groupMemberDbManager
                                                    .saveGroupMember(member);
                                        }
                                        gmPageNo++;
                                        getGroupMember();
                                        break;
                                    case -1:

                                        mOneMessages = IMApplication.chatDbManager
                                                .getChatMsg("group",
                                                        PrivateChatActivity.this.groupId);

                                        Message msg1 = new Message();
                                        msg1.what = 0;
                                        mHandler.sendMessage(msg1);

                                        break;
                                }
                            }
                        });
    }

    /**
     * Parses a server time in the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone
     * and returns epoch milliseconds, as used by the separator walks.
     */
    private long getDateToTime(String dateStr) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Tells the server that the private conversation has been read up to messageId, the historyId
     * of the newest cached message; the reply is not used.
     */
    private void readOver(final String messageId) {
        CollectionHelper
                .getInstance()
                .getContactDao()
                .readOverHistoryMsg(userId, sessionId, friendId,
                        messageId, new CallBackHandler(this) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);

                                switch (msg.what) {

                                    case 1:

                                        break;
                                }
                            }
                        });
    }

    /**
     * Group version of readOver, using the group DAO and groupId.
     */
    private void readOverForGroup(final String messageId) {
        CollectionHelper
                .getInstance()
                .getGroupDao()
                .readOverHistoryMsg(userId + "", sessionId, groupId,
                        messageId, new CallBackHandler(this) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                super.handleMessage(msg);

                                switch (msg.what) {

                                    case 1:

                                        break;
                                }
                            }
                        });
    }

    /**
     * Clears the unread count and the in-memory list, unregisters the update receiver, stops any
     * voice playback and closes. It is also reached through the back key with a null view, which
     * this method does not use.
     */
    @OnClick(R.id.back_btn)
    void back(View v) {
        if (historyMsg != null) {
            mOneMessages.NewMessageCount = 0;

            IMApplication.historyDbManager.clearNoReadNum(
                    historyMsg.mainId + "", historyMsg.recordType);

            mOneMessages.chatMsgs.clear();
        }
        if (mUpMessageReceiver != null) {
            unregisterReceiver(mUpMessageReceiver);
            mUpMessageReceiver = null;
        }
        this.stopPlayer();
        finish();
    }

    /**
     * The back key goes through back() and is consumed; every other key returns false without
     * calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            ret = true;
        }
        return ret;
    }

    /**
     * For a friend, opens FriendInfoActivity with exist 1; for a group, looks up the group row
     * locally and opens GroupInfoActivity with its groupId.
     */
    @OnClick(R.id.head_info)
    void friendInfo(View v) {
        if (friendId != null) {
            Intent intent = new Intent(context, FriendInfoActivity.class);
            intent.putExtra("friendId", friendId);
            intent.putExtra("exist", 1);
            startActivity(intent);
        } else if (groupId != null) {
            GroupInfo groupInfo = IMApplication.groupDbManager
                    .getGroupInfo(groupId);

            Intent intent = new Intent(context, GroupInfoActivity.class);
            intent.putExtra("groupInfoId", groupInfo.groupId);
            startActivity(intent);
        }
    }

    /**
     * Opens a user's profile; exist is 1 in a private chat and 2 in a group chat, told apart by
     * whether groupId is null.
     */
    public void showFriendInfo(String friendId) {
        Intent intent = new Intent(context, FriendInfoActivity.class);
        intent.putExtra("friendId", friendId);
        if (groupId == null) {
            intent.putExtra("exist", 1);
        } else {
            intent.putExtra("exist", 2);
        }
        startActivity(intent);
    }

    /**
     * Toggles the function grid, using the button's selected state as the open flag; the keyboard
     * and the emoji panel are closed first, so only one panel shows.
     */
    @OnClick(R.id.chat_more)
    void moreFun(View v) {
        closeImplicit(chatET);

        chatExpression.setSelected(false);
        chatExpressionView.setVisibility(View.GONE);
        if (v.isSelected()) {
            v.setSelected(false);
            functionGV.setVisibility(View.GONE);
        } else {
            v.setSelected(true);
            functionGV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the input hides both panels and switches the list back to scrolling to its end on
     * data changes.
     */
    @OnClick(R.id.chat_edit)
    void chatEdit(View v) {
        chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);// 默认滑动到ListView的底部
        more.setSelected(false);
        functionGV.setVisibility(View.GONE);
        chatExpression.setSelected(false);
        chatExpressionView.setVisibility(View.GONE);

    }

    /**
     * Switches between the text input row and the hold-to-speak button, with the button's selected
     * state meaning voice mode; the keyboard and both panels are closed either way.
     */
    @OnClick(R.id.chat_speech)
    void speechBtn(View v) {
        closeImplicit(chatET);
        more.setSelected(false);
        functionGV.setVisibility(View.GONE);
        if (v.isSelected()) {
            layoutEdit.setVisibility(View.VISIBLE);
            btnSpeak.setVisibility(View.GONE);
            v.setSelected(false);
        } else {
            layoutEdit.setVisibility(View.GONE);
            btnSpeak.setVisibility(View.VISIBLE);
            v.setSelected(true);
        }

        chatExpression.setSelected(false);
        chatExpressionView.setVisibility(View.GONE);
    }

    // 播放声音
    public void soundPlayer(String path, final View v) {
        // Plays the clip at path with a new MediaPlayer, prepared synchronously. When it finishes,
        // the player is released and the adapter is told about view v; any failure is swallowed
        // and nothing plays.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Within this class, stopPlayer runs from this completion listener and from back().
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            stopPlayer();
                            adapter.onVoicePlayEnd(v);
                        }
                    });
        } catch (Exception e) {

        }
    }

    // 停止播放声音
    public void stopPlayer() {
        // Nulling after release lets later calls see that no player is active.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds one grid page for every 18 emojis from EmojiHandler.sCustomizeEmojisMap, plus one dot
     * per page, and wires the pager to highlight the dot of the current page.
     */
    private void expressionView() {
        expressionType_1.setSelected(true);
        // Keys 1 to count are read below, so the map is expected to use consecutive keys starting
        // at 1.
        int count = EmojiHandler.sCustomizeEmojisMap.size();

        // 总页数=总数/每页数量，并取整
        int pageCount = (int) Math.ceil(count / 18.0);

        // With 40 emojis, pageCount is ceil(40 / 18.0) = 3, and the pages read keys 1–18, 19–36
        // and 37–40; the last page is handled separately so that it stops at count.
        for (int i = 0; i < pageCount; i++) {

            View view = LayoutInflater.from(context).inflate(
                    R.layout.expression_grid_view, null);
            final GridView expression_grid = ViewHolder.get(view,
                    R.id.expression_grid);

            // This local adapter shadows the chat adapter field; the click listener below reads
            // from this page's ExpressionAdapter.
            final ExpressionAdapter adapter = new ExpressionAdapter(
                    PrivateChatActivity.this);
            List<Integer> imageIndexs = new ArrayList<Integer>();

            if (i < pageCount - 1) {
                for (int j = i * 18 + 1; j <= (i + 1) * 18; j++) {
                    imageIndexs
                            .add(EmojiHandler.sCustomizeEmojisMap.get(j));
                }
            } else if (i == (pageCount - 1)) {
                for (int j = i * 18 + 1; j <= count; j++) {
                    imageIndexs
                            .add(EmojiHandler.sCustomizeEmojisMap.get(j));
                }
            }

            adapter.setListData(imageIndexs);
            expression_grid.setAdapter(adapter);

            // Page index kept on the grid view.
            expression_grid.setTag(i);

            expression_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The item is a drawable id. getCusEmojisResource maps it to the emoji's
                    // number, which is appended as a text token such as {f:7} for number 7, and
                    // the cursor is moved to the end.
                    int emojiResource = (Integer) adapter
                            .getItem(position);
                    int emojiNumber = EmojiHandler
                            .getCusEmojisResource(emojiResource);
                    String etText = chatET.getText().toString()
                            + String.format("{f:%d}", emojiNumber);

                    chatET.setText(etText);

                    chatET.setSelection(etText.length());
                }
            });

            lists.add(view);

            // One dot per page, with 10 px margins on each side, all starting unpressed.
            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(R.drawable.expression_circle_unpressed);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            iv.setLayoutParams(params);
            pageCircleLayout.addView(iv);
        }

        // At least one page must exist here, because child 0 is the first page's dot, which starts
        // highlighted.
        expressionViewPager.setAdapter(new MyFramePagerAdapter(lists));
        pageCircleLayout.getChildAt(0).setBackgroundResource(
                R.drawable.expression_circle_pressed);

        expressionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then highlights the one for the new page.
                if (pageCircleLayout.getChildCount() > 0) {
                    for (int i = 0; i < pageCircleLayout.getChildCount(); i++) {
                        pageCircleLayout.getChildAt(i).setBackgroundResource(
                                R.drawable.expression_circle_unpressed);
                    }
                    // position is the selected page index. It is a valid dot index because exactly one
                    // dot was added per page.
                    pageCircleLayout.getChildAt(position).setBackgroundResource(
                            R.drawable.expression_circle_pressed);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Toggles the emoji panel. Closing it gives focus back to the input and forces the keyboard
     * up; opening it leaves the keyboard hidden.
     */
    @OnClick(R.id.chat_expression)
    void expression(View v) {
        closeImplicit(chatET);
        more.setSelected(false);
        functionGV.setVisibility(View.GONE);
        if (v.isSelected()) {
            v.setSelected(false);
            chatExpressionView.setVisibility(View.GONE);

            chatET.requestFocus();

            // imm is fetched on each close of the panel.
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(chatET, InputMethodManager.SHOW_FORCED);

        } else {
            v.setSelected(true);
            chatExpressionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rejects empty text and text over 500 characters, counted on the raw string with emoji
     * tokens, so {f:7} counts as 5. Otherwise it sends the text with message code 1 and duration 0
     * and clears the input.
     */
    @OnClick(R.id.chat_send)
    void sendMsg(View v) {
        if (chatET.getText().toString().length() == 0) {
            SCToastUtil.showToast(context, "请输入聊天内容！");
        } else if (chatET.getText().toString().length() > 500) {
            SCToastUtil.showToast(context, "聊天信息不能多于500字，请重新发送！");
        } else {
            Type type = null;
            if (friendId != null) {
                type = Type.chat;
            } else if (groupId != null) {
                type = Type.groupchat;
            }
            XmppConnection.getInstance().sendMsgByType(context, friendJid,
                    chatET.getText().toString(), "1", "0", type, groupId);
            chatET.setText("");
        }
    }

    /**
     * Shows the video panel and registers a surface callback: creation prepares the camera and
     * recorder, and destruction releases them.
     */
    private void createSurface() {
        surfaceLayout.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Opening the video panel again adds a new callback, so this one goes with its surface.
                holder.removeCallback(this);
                // Runs on every surface destruction, including after cancel or send already ran
                // shutdown.
                shutdown();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // An IOException from the camera preview setup is only logged, leaving the
                    // panel without a prepared recorder.
                    initRecorder(mHolder.getSurface());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

            }
        });
        // The push-buffer type is a deprecated setting that old Android versions need for camera
        // preview; newer versions set it themselves.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Closes the panel without sending; shutdown releases the recorder and the camera.
     */
    @OnClick(R.id.video_create_cancle)
    void videoCancle(View v) {
        shutdown();
    }

    /**
     * The record button's selected state marks a running recording. The first tap prepares a
     * recorder if the previous one was released and starts it; the second tap stops it and
     * releases it. A failure while starting is swallowed, and the button stays selected.
     */
    @OnClick(R.id.video_create)
    void videoCreate(View v) {
        if (!v.isSelected()) {
            v.setSelected(true);
            try {
                if (mMediaRecorder == null)
                    initRecorder(mHolder.getSurface());
                mMediaRecorder.start();

            } catch (Exception e) {
            }

        } else {
            v.setSelected(false);
            mMediaRecorder.stop();
            // reset returns the recorder to idle. It is released and set to null so that recording
            // again goes through initRecorder, which configures a new one for a new file.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * shutdown runs first, so the recorder and the camera are released before the file at
     * videoPath is uploaded and sent.
     */
    @OnClick(R.id.video_send)
    void videoSend(View v) {
        this.shutdown();

        sendVideo(videoPath);
    }

    /**
     * Opens and configures the camera once per panel, then builds and prepares mMediaRecorder
     * writing to a new file. The camera part is skipped while camera is non-null, so a second
     * recording in the same panel reuses the camera already unlocked.
     */
    private void initRecorder(Surface surface) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera.
            camera = Camera.open();
            camera.setPreviewDisplay(mHolder);
            // The preview is rotated 90 degrees, matched by the recorder's orientation hint below.
            camera.setDisplayOrientation(90);

            List<Camera.Size> resolutionList = camera.getParameters()
                    .getSupportedPreviewSizes();
            if (resolutionList != null && resolutionList.size() > 0) {
                // Sorted ascending by height, then by width.
                Collections.sort(resolutionList, new ResolutionComparator());
                Camera.Size previewSize = null;
                boolean hasSize = false;

                for (int i = 0; i < resolutionList.size(); i++) {
                    Camera.Size size = resolutionList.get(i);
                    // 640x480 is taken whenever the camera offers it.
                    if (size != null && size.width == 640 && size.height == 480) {
                        previewSize = size;
                        // The chosen size is kept for setVideoSize; if the camera lists no preview
                        // sizes, the 480x800 defaults stay.
                        videoWidth = previewSize.width;
                        videoHeight = previewSize.height;
                        hasSize = true;
                        break;
                    }
                }

                if (!hasSize) {
                    // Otherwise the middle of the sorted list is used: with 5 sizes, index 5 / 2 =
                    // 2.
                    int mediumResolution = resolutionList.size() / 2;
                    if (mediumResolution >= resolutionList.size())
                        mediumResolution = resolutionList.size() - 1;
                    previewSize = resolutionList.get(mediumResolution);
                    videoWidth = previewSize.width;
                    videoHeight = previewSize.height;
                }
            }

            // Focus modes are only logged.
            Camera.Parameters parameters = camera.getParameters();
            List<String> strings = parameters.getSupportedFocusModes();
            for (String string : strings) {
                Log.d(string, string);
            }

            // 实现自动对焦
            camera.startPreview();
            // The preview is started before autoFocus, which the Camera API accepts only while a
            // preview is running.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        Log.d("onAutoFocus", "success");
                        camera.setOneShotPreviewCallback(null);
                    }
                }
            });

            // unlock must come before mMediaRecorder.setCamera, so that the recorder can access
            // the camera.
            camera.unlock();
        }

        // A recorder left non-null is reused and configured again.
        if (mMediaRecorder == null)
            mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setPreviewDisplay(surface);
        // setCamera comes before the sources, and the sources come before the output format,
        // encoders, size and file, which is the order MediaRecorder accepts before prepare.
        mMediaRecorder.setCamera(camera);
        // On a recorder error, the recorder is reset to idle; it must then be configured again
        // before it can start.
        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (mr != null) {
                    try {
                        mr.reset();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        // 视频源
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 视频输出格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 音频格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 视频录制格式
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 1 * 1024 * 1024 = 1,048,576 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);

        mMediaRecorder.setVideoSize(videoWidth, videoHeight);

        mMediaRecorder.setOrientationHint(90);

        // Each call writes to a new file from getSurfaceFile, and videoPath follows the latest
        // one.
        videoPath = getSurfaceFile().getAbsolutePath();
        mMediaRecorder.setOutputFile(videoPath);

        // Only IllegalStateException is caught here; an IOException from prepare reaches the
        // caller.
        try {
            // 准备
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the panel and releases the recorder and the camera; the null checks let it run more
     * than once, for example from the cancel button and then from surfaceDestroyed.
     */
    private void shutdown() {
        surfaceLayout.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Uploads the file as type 2 behind the progress dialog, which is hidden for any result, and
     * on success (what 1) sends the URL with message code 4.
     */
    private void sendVideo(String path) {
        startProgress(this);
        File file = new File(path);

        CollectionHelper.getInstance().getUploadDao()
                .upload(file, 2, new CallBackHandler(context) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);

                        cancleProgress();

                        switch (msg.what) {
                            case 1:
                                ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                                Type type = null;
                                if (friendId != null) {
                                    type = Type.chat;
                                } else if (groupId != null) {
                                    type = Type.groupchat;
                                }
                                XmppConnection.getInstance().sendMsgByType(
                                        context, friendJid,
                                        response.result.url, "4", "0", type,
                                        groupId);
                                break;
                        }
                    }
                });
    }

    /**
     * Distinct from request 1 (camera) and 2 (gallery); onActivityResult checks it first.
     */
    private int LOCATION_REQUEST_CODE = 101;
    /**
     * Video size used only when the camera reports no preview sizes; otherwise initRecorder
     * overwrites both.
     */
    int videoWidth = 480;
    int videoHeight = 800;

    /**
     * A location result sends a location message. Other successful results are images from the
     * camera (request 1, path in imagePath) or the gallery (request 2, path from MediaStore),
     * which are shrunk if needed and uploaded; cancelled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File file = null;
        if (requestCode == LOCATION_REQUEST_CODE && resultCode == RESULT_OK) {

            // Coordinates default to 0 when missing; an empty or absent address blocks the send
            // with a toast instead.
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            String locationAddress = data.getStringExtra("address");
            if (locationAddress != null && !locationAddress.equals("")) {
                sendLocationMsg(latitude, longitude, locationAddress);
            } else {
                Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    file = new File(imagePath);
                    break;
                case 2:

                    // The picked content URI is turned into a file path through the MediaStore
                    // DATA column.
                    Uri uri = data.getData();

                    if (uri != null) {
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DATA},
                                null, null, null);
                        if (cursor == null) {
                            SCToastUtil.showToast(context, "获取图片失败");
                            return;
                        }
                        int column_index = cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        // No row, no such column or no path: the pick fails like a missing cursor.
                        if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
                            cursor.close();
                            SCToastUtil.showToast(context, "获取图片失败");
                            return;
                        }
                        file = new File(cursor.getString(column_index));
                        cursor.close();

                    } else {
                        SCToastUtil.showToast(context, "获取图片失败");
                        return;
                    }
            }

            int maxSize = 100;
            // The size is in KB, and j works out equal to it because maxSize is 100. For example,
            // a 250 KB image gives j = 250, so it is re-encoded as JPEG at quality 50 into a new
            // cache file, which is sent (the picked file stays as it is), while a 90 KB image is
            // sent as it is.
            long length = file.length() / 1024;
            int j = Math.round(length * 100 / maxSize);
            if (j > maxSize) {
                Bitmap bit;
                try {
                    bit = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Re-encoded into a temporary cache file; the try-with-resources closes the
                    // stream before the bitmap is recycled.
                    File jpeg = File.createTempFile("image", ".jpg", getCacheDir());
                    try (FileOutputStream out = new FileOutputStream(jpeg)) {
                        bit.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    }
                    bit.recycle();
                    file = jpeg;
                } catch (Exception e) {
                    return;
                }
            }

            uploadImage(file);
        }
    }

    /**
     * Handles this conversation's upMessage broadcast by clearing the unread count, switching to
     * always-scroll and redrawing mOneMessages.chatMsgs as it stands; it adds no messages itself.
     */
    private class UpMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (historyMsg != null) {
                mOneMessages.NewMessageCount = 0;

                IMApplication.historyDbManager.clearNoReadNum(
                        historyMsg.mainId + "", historyMsg.recordType);
            }
            chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);// 默认滑动到ListView的底部
            adapter.setListData(mOneMessages.chatMsgs);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Orders camera sizes by height, then by width, both ascending: 640x480 comes before 720x480,
     * and both come before 1280x720.
     */
    public static class ResolutionComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.height != size2.height)
                return size1.height - size2.height;
            else
                return size1.width - size2.width;
        }

    }

    // 定义一个删除群广播接收者
    private class DeletedGroupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes without unregistering; onDestroy unregisters this receiver.
            finish();
        }
    }

    /**
     * Uploads the image with uploadChatImage(file, 1, 1) behind the progress dialog, which is
     * hidden for any result, and on success sends the URL with message code 2.
     */
    private void uploadImage(File file) {
        startProgress(this);

        CollectionHelper.getInstance().getUploadDao()
                .uploadChatImage(file, 1, 1, new CallBackHandler(this) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);

                        cancleProgress();

                        switch (msg.what) {
                            case 1:
                                ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;

                                Type type = null;
                                if (friendId != null) {
                                    type = Type.chat;
                                } else if (groupId != null) {
                                    type = Type.groupchat;
                                }
                                XmppConnection.getInstance().sendMsgByType(
                                        context, friendJid,
                                        response.result.url, "2", "0", type,
                                        groupId);

                                break;
                        }
                    }
                });
    }

    /**
     * Sends latitude, longitude and address as a JSON string with message code 5; the address goes
     * under the key locationAddress.
     */
    private void sendLocationMsg(double latitude, double longitude, String locationAddress) {

        Type type = null;
        if (friendId != null) {
            type = Type.chat;
        } else if (groupId != null) {
            type = Type.groupchat;
        }
        JSONObject locationObject = new JSONObject();
        try {
            locationObject.put("latitude", latitude);
            locationObject.put("longitude", longitude);
            locationObject.put("locationAddress", locationAddress);
        } catch (JSONException e) {
            // put throws JSONException only for non-finite doubles such as NaN; the send is then
            // dropped with a toast.
            Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("location", locationObject.toString());
        Log.d("type", type.toString());
        XmppConnection.getInstance().sendMsgByType(context, friendJid,
                locationObject.toString(), "5", "0", type, groupId);

    }
}
