/*
 * Shows a two-action popup for one group: open the group's details screen, or leave the group.
 * Leaving branches on groupInfo.isMaster. When it is 1, a further DismissGroupPW popup opens for
 * the group; otherwise a quit-group action goes out over the XMPP connection at once, with no
 * confirmation. Each action dismisses this popup before it acts.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import com.pelvano.palmwenzhou.activity.GroupInfoActivity;
import com.pelvano.palmwenzhou.model.GroupInfo;
import com.pelvano.palmwenzhou.utils.ViewHolder;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import org.jivesoftware.smack.packet.ApplyExt.ApplyStatus;

public class GroupPW extends PopupWindow
{
    @SuppressLint("ClickableViewAccessibility")
    public GroupPW(final Activity context, View parent, final GroupInfo groupInfo)
    {
        View view = View.inflate(context, R.layout.group_pws, null);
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

        ViewHolder.get(view, R.id.read_group_info).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                Intent intent = new Intent(context, GroupInfoActivity.class);
                // GroupInfoActivity reads the group's id as the long extra "groupInfoId".
                intent.putExtra("groupInfoId", groupInfo.groupId);
                context.startActivity(intent);
            }
        });
        ViewHolder.get(view, R.id.delete_group).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                // Only the value 1 routes to the dismiss-group popup; 0 or any other value takes
                // the quit path.
                if (groupInfo.isMaster == 1)
                {
                    // Here view is the clicked button, because the onClick parameter shadows the
                    // outer view, so the new popup is anchored to it; the group id is passed as a
                    // string.
                    new DismissGroupPW(context, view, groupInfo.groupId + "");
                }
                else
                {
                    // Sent with an empty third argument and ApplyStatus.quitgroup as soon as the
                    // popup is dismissed.
                    XmppConnection.getInstance().groupAction(context, groupInfo.groupId + "", "", ApplyStatus.quitgroup);
                }
            }
        });
    }
}
