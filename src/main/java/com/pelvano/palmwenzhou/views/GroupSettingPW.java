/*
 * Shows a popup for one group member that switches them between manager and ordinary member. Each
 * button first checks the member's isManager flag and shows a toast if the change would do
 * nothing; otherwise it sends the change to the server through the group DAO. Only a reply with
 * what 1 closes the popup, writes the new flag to the local group-member store and runs the
 * matching caller callback. On any other reply the popup stays open.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.model.GroupMember;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class GroupSettingPW extends PopupWindow
{
    /**
     * Stored in fields, along with the two callbacks, because the server replies arrive in
     * handlers that run after the constructor has returned.
     */
    private Activity context;
    private SetManagerCall setManagerCall;
    private CancleManagerCall cancleManagerCall;

    /**
     * Notified after a member has been made a manager and the local store has been updated.
     */
    public interface SetManagerCall
    {
        public void callBack();
    }

    /**
     * Notified after a manager has been made an ordinary member and the local store has been
     * updated.
     */
    public interface CancleManagerCall
    {
        public void callBack();
    }

    @SuppressLint("ClickableViewAccessibility")
    public GroupSettingPW(Activity context, View parent, final GroupMember groupMember, SetManagerCall setManagerCall, CancleManagerCall cancleManagerCall)
    {
        this.context = context;
        this.setManagerCall = setManagerCall;
        this.cancleManagerCall = cancleManagerCall;
        View view = View.inflate(context, R.layout.group_setting_pws, null);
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
        ViewHolder.get(view, R.id.group_set_manager).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // isManager 1 means the member is already a manager; 0 or any other value lets the
                // promotion request go out.
                if (groupMember.isManager == 1)
                {
                    SCToastUtil.showToast(context, "已是管理员");
                }
                else
                {
                    userChangeManager(groupMember.groupId, groupMember.userId);
                }
            }
        });
        ViewHolder.get(view, R.id.group_set_member).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The demotion is blocked only for 0, so a member with isManager 1, or any other
                // value, gets the request.
                if (groupMember.isManager == 0)
                {
                    SCToastUtil.showToast(context, "已是成员");
                }
                else
                {
                    managerChangeUser(groupMember.groupId, groupMember.userId);
                }
            }
        });
    }

    /**
     * 群主将用户变为管理员
     */
    private void userChangeManager(final long groupId, final long otherUserId)
    {
        // Sends the current session's userId and sessionId along with the group and the target
        // user; the handler below runs when the DAO delivers its reply.
        CollectionHelper.getInstance().getGroupDao().userChangeManager(BaseActivity.userId, BaseActivity.sessionId, groupId, otherUserId, new CallBackHandler(context)
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        dismiss();
                        // The local flag is written only after the server has agreed, so a failed
                        // request leaves it unchanged.
                        IMApplication.groupMemberDbManager.setGroupManager(groupId, otherUserId, 1);
                        if (setManagerCall != null)
                        {
                            // Called last, after the popup has closed and the store holds flag 1.
                            setManagerCall.callBack();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 群主将管理员变为普通用户
     */
    private void managerChangeUser(final long groupId, final long otherUserId)
    {
        // Works like userChangeManager: the same arguments go to the DAO's managerChangeUser, and
        // on what 1 the handler writes flag 0 and notifies cancleManagerCall.
        CollectionHelper.getInstance().getGroupDao().managerChangeUser(BaseActivity.userId, BaseActivity.sessionId, groupId, otherUserId, new CallBackHandler(context)
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        dismiss();
                        IMApplication.groupMemberDbManager.setGroupManager(groupId, otherUserId, 0);
                        if (cancleManagerCall != null)
                        {
                            cancleManagerCall.callBack();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
