/*
 * Shows a full-screen confirmation popup for one chat-history entry and, when the user confirms,
 * removes that conversation from every store the app keeps it in. The constructor inflates the
 * layout, starts the entry animations, shows the window at once and wires the buttons, so creating
 * the object is all a caller has to do. Confirming deletes the history row, empties the cached
 * message list, and deletes the stored messages and their date records before calling the optional
 * OnItemBack.
 */
package com.pelvano.palmwenzhou.views;

import android.content.Context;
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
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.application.IMApplication;
import com.pelvano.palmwenzhou.model.HistoryMsg;
import com.pelvano.palmwenzhou.model.OneMessages;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class DeleteChatPW extends PopupWindow
{
    /**
     * Public, so it can be replaced after construction; the delete handler reads it at click time
     * and skips the call when it is null.
     */
    public OnItemBack onBack = null;
    private View view;

    public DeleteChatPW(final Context context, View parent, HistoryMsg historyMsg, OnItemBack onItemBack)
    {
        this.onBack = onItemBack;
        view = View.inflate(context, R.layout.delete_pws, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        setWidth(LayoutParams.MATCH_PARENT);// 设置PopupWindow的宽
        setHeight(LayoutParams.MATCH_PARENT);// 设置PopupWindow的高
        setBackgroundDrawable(new BitmapDrawable());// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        setFocusable(true);// 设置可以获取焦点
        setOutsideTouchable(true);// 设置可以触摸弹出框以外的区域
        setContentView(view);// 设置PopupWindow的内容view
        showAtLocation(parent, Gravity.RIGHT, 0, 0);// 相对父控件的位置（右侧），具体可参见：android.view.Gravity
        update();// 刷新状态
        // Touches that no clickable child consumes, such as taps on the background, reach this
        // listener and close the popup; returning false leaves the event unconsumed.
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

        TextView friendName = ViewHolder.get(view, R.id.friend_name);
        friendName.setText(historyMsg.name);
        // The id becomes a string because the stores below are keyed by text; for example, mainId
        // 42 with recordType "friend" gives the cache key "friend42".
        final String mainId = historyMsg.mainId + "";

        final String recordType = historyMsg.recordType;
        ViewHolder.get(view, R.id.delete).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
                IMApplication.historyDbManager.deleteChatItem(mainId, recordType);
                OneMessages mOneMessages = IMApplication.AllMessageMapData.get(recordType + mainId);
                if (mOneMessages != null)
                {
                    // The cached OneMessages is emptied in place rather than removed from the map,
                    // so any holder of it sees an empty list.
                    mOneMessages.chatMsgs.clear();
                }
                IMApplication.chatDbManager.deleteChatRecord(recordType, mainId);
                IMApplication.chatDateDbManager.deleteChatDateRecord(recordType, mainId);
                // Runs last, after every store has been cleared.
                if (onBack != null)
                {
                    onBack.back();
                }
            }
        });
        ViewHolder.get(view, R.id.cancle).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

    }

    public interface OnItemBack
    {
        public void back();
    }

}
