/*
 * Shows a settings popup for one friend with actions to delete or report the friend, clear the
 * chat history, and flip the top and shield toggles. The constructor shows the window immediately
 * and sets the initial toggle states from the local history and shield stores; one shared listener
 * then dispatches every row by view id. Delete and report close the popup and ask for confirmation
 * through showAlertDialog first, whereas the two toggles change their image state and write the
 * local store straight away. Clearing history asks the server first and cleans local data only
 * when the reply reports success.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.InformActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.FriendInfo;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.utils.DialogCallback;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

public class FriendSettingsPW extends PopupWindow
{
    /**
     * Kept because the dialog, the report Intent and the server callback all run later from
     * listeners and need the hosting Activity.
     */
    private Activity context;
    private ImageView top, shield;
    private FriendInfo info;
    /**
     * Display name taken from the anchor view; both confirmation messages use it.
     */
    private String name;

    @SuppressLint("ClickableViewAccessibility")
    public FriendSettingsPW(Activity context, View parent, FriendInfo friendInfo)
    {
        this.context = context;
        this.info = friendInfo;
        View view = View.inflate(context, R.layout.friend_pws, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        setWidth(LayoutParams.MATCH_PARENT);// 设置PopupWindow的宽
        setHeight(LayoutParams.MATCH_PARENT);// 设置PopupWindow的高
        setBackgroundDrawable(new BitmapDrawable());// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        setFocusable(true);// 设置可以获取焦点
        setOutsideTouchable(true);// 设置可以触摸弹出框以外的区域
        setContentView(view);// 设置PopupWindow的内容view
        showAtLocation(parent, Gravity.CENTER, 0, 0);// 相对父控件的位置（正中央），具体可参见：android.view.Gravity
        update();// 刷新状态
        view.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (isShowing())
                {
                    dismiss();
                }
                return false;
            }
        });
        top = ViewHolder.get(view, R.id.top_btn);
        shield = ViewHolder.get(view, R.id.shield_btn);
        // The anchor must be a TextView, because its text becomes the friend's name and any other
        // view type makes this cast throw.
        name = ((TextView) parent).getText().toString();
        ViewHolder.get(view, R.id.join_blacklist).setOnClickListener(onClickListener);
        ViewHolder.get(view, R.id.report_friend).setOnClickListener(onClickListener);
        RelativeLayout topBtnLayout = ViewHolder.get(view, R.id.top_btn_layout);
        // The top row is shown only when a history entry exists for this friend; a null lookup
        // hides it.
        HistoryMsg historyMsg = IMApplication.historyDbManager.getHistoryMsg(friendInfo.userId + "", "friend");
        if (historyMsg == null)
        {
            topBtnLayout.setVisibility(View.GONE);
        }
        else
        {
            topBtnLayout.setVisibility(View.VISIBLE);
            // orderNum 0 is shown as selected, which matches the toggle handler below.
            if (historyMsg.orderNum == 0)
            {
                top.setSelected(true);
            }
        }
        topBtnLayout.setOnClickListener(onClickListener);
        // Any non-zero result from isShield counts as shielded; 0 leaves the toggle unselected.
        if (IMApplication.shieldDbManager.isShield(friendInfo.userId + "", "friend") != 0)
        {
            shield.setSelected(true);
        }
        ViewHolder.get(view, R.id.shield_btn_layout).setOnClickListener(onClickListener);
        ViewHolder.get(view, R.id.clear_chat_history).setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all five clickable rows; ids with no case fall through to default and do
     * nothing.
     */
    private OnClickListener onClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.join_blacklist:
                    // Dismissed before the dialog opens, so cancelling the dialog leaves no popup
                    // showing.
                    dismiss();
                    showAlertDialog("您将删除好友【" + name + "】，是否继续？", "是", "否", new DialogCallback()
                    {
                        @Override
                        public void callback()
                        {
                            // The roster removal runs only from the positive button; the negative
                            // button gets a null callback and only closes the dialog.
                            XmppConnection.getInstance().rosterDelete(context, info.userId + "");
                        }
                    }, null);
                    break;
                case R.id.report_friend:
                    dismiss();
                    showAlertDialog("您正在举报好友【" + name + "】，真的要这么做吗？", "继续", "考虑下", new DialogCallback()
                    {
                        @Override
                        public void callback()
                        {
                            Intent intent = new Intent(context, InformActivity.class);
                            intent.putExtra("otherId", info.userId);
                            // The report screen receives the friend's id as "otherId" together
                            // with type 0.
                            intent.putExtra("type", 0);
                            context.startActivity(intent);
                        }
                    }, null);
                    break;
                case R.id.clear_chat_history:
                    clearChatHistory();
                    break;
                case R.id.top_btn_layout:
                    // A selected top image stands for orderNum 0, so deselecting writes 1 and
                    // selecting writes 0.
                    if (top.isSelected())
                    {
                        top.setSelected(false);
                        IMApplication.historyDbManager.updateTop(1, info.userId, "friend");
                    }
                    else
                    {
                        top.setSelected(true);
                        IMApplication.historyDbManager.updateTop(0, info.userId, "friend");
                    }
                    break;
                case R.id.shield_btn_layout:
                    // The shield state is backed by whether a record exists: deselecting deletes
                    // it and selecting inserts it, each keyed by the friend's id and "friend".
                    if (shield.isSelected())
                    {
                        shield.setSelected(false);
                        IMApplication.shieldDbManager.deleteRecord(info.userId + "", "friend");
                    }
                    else
                    {
                        shield.setSelected(true);
                        IMApplication.shieldDbManager.insertRecord(info.userId + "", "friend");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and shows a titled two-button dialog; either callback may be null, in which case that
     * button only closes the dialog, as AlertDialog buttons do by default.
     */
    private void showAlertDialog(String message, String sure, String cancle, final DialogCallback sureCallback, final DialogCallback cancelCallback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示").setMessage(message).setPositiveButton(sure, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (sureCallback != null)
                {
                    sureCallback.callback();
                }
            }
        }).setNegativeButton(cancle, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (cancelCallback != null)
                {
                    cancelCallback.callback();
                }
            }
        });
        builder.show();
    }

    /**
     * 清空聊天记录
     */
    private void clearChatHistory()
    {
        // The server request goes first and local data is changed only in the handler below, so a
        // failed request leaves the local history as it was.
        CollectionHelper.getInstance().getContactDao().clearHistoryMsg(BaseActivity.userId, BaseActivity.sessionId, info.userId, new CallBackHandler(context)
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The base handler runs for every message before the switch, whatever its what
                // value.
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // what 1 is the only value handled; any other reply leaves local data
                    // unchanged and the popup open.
                    case 1:
                        // Uses the same key scheme as the stores; for example, userId 42 gives
                        // "friend42". The cached list is emptied in place.
                        OneMessages mOneMessages = IMApplication.AllMessageMapData.get("friend" + info.userId);
                        if (mOneMessages != null)
                        {
                            mOneMessages.chatMsgs.clear();
                        }
                        IMApplication.chatDbManager.deleteChatRecord("friend", info.userId + "");
                        IMApplication.chatDateDbManager.deleteChatDateRecord("friend", info.userId + "");
                        // Unlike in DeleteChatPW, the history entry is not deleted here;
                        // clearLastChat is called on it instead.
                        IMApplication.historyDbManager.clearLastChat(info.userId + "", "friend");
                        SCToastUtil.showToast(context, "清除成功");
                        // The popup stays open until the server confirms, and it closes after the
                        // toast.
                        dismiss();
                        break;
                }
            }
        });
    }
}
