/*
 * Shows a popup with one text field for entering a group's name, topic or description, which tag
 * 1, 2 or 3 selects. The tag sets the hint in the constructor and decides the validation rule when
 * the confirm button is pressed. Text that passes validation is handed to CallBack.back after the
 * popup closes. Cancel, or a tap on the background, closes the popup without calling back.
 */
package com.pelvano.palmwenzhou.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.utils.SCToastUtil;
import com.pelvano.palmwenzhou.utils.ViewHolder;

public class GroupContentPW extends PopupWindow
{
    @SuppressLint("ClickableViewAccessibility")
    public GroupContentPW(final Activity context, View parent, final int tag, final CallBack callBack)
    {
        View view = View.inflate(context, R.layout.group_content_pws, null);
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
        final EditText groupContent = ViewHolder.get(view, R.id.group_content_edit);
        if (tag == 1)
        {
            groupContent.setHint("群名称");
        }
        else if (tag == 2)
        {
            groupContent.setHint("群主题");
        }
        else if (tag == 3)
        {
            groupContent.setHint("群描述");
        }
        ViewHolder.get(view, R.id.sure).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (tag == 1)
                {
                    // Name and topic must hold 1 to 10 characters as counted by String.length; for
                    // example, an 11-character name shows a toast, and the popup stays open for
                    // editing.
                    if (groupContent.getText().toString().length() == 0)
                    {
                        SCToastUtil.showToast(context, "请输入群名称！");
                        return;
                    }
                    else if (groupContent.getText().toString().length() > 10)
                    {
                        SCToastUtil.showToast(context, "群名称不能多于10个字！");
                        return;
                    }
                }
                else if (tag == 2)
                {
                    if (groupContent.getText().toString().length() == 0)
                    {
                        SCToastUtil.showToast(context, "请输入群主题！");
                        return;
                    }
                    else if (groupContent.getText().toString().length() > 10)
                    {
                        SCToastUtil.showToast(context, "群主题不能多于10个字！");
                        return;
                    }
                }
                else if (tag == 3)
                {
                    // The description only has to be non-empty; there is no upper length limit
                    // here.
                    if (groupContent.getText().toString().length() == 0)
                    {
                        SCToastUtil.showToast(context, "请输入群描述！");
                        return;
                    }
                }
                // Reached only after validation passes; the popup closes before the callback,
                // which receives the text read again from the field.
                dismiss();
                if (callBack != null)
                {
                    callBack.back(groupContent.getText().toString());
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

    /**
     * Receives the accepted text. Only the string is passed back, not the tag, so the caller
     * decides which group property it applies to.
     */
    public interface CallBack
    {
        void back(String content);
    }
}
