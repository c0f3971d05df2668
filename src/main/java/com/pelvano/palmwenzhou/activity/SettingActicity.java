/*
 * A settings screen with two tabs. The basic tab has sound and vibrate toggles, stored as int
 * preferences (1 for on, 0 for off), and shows the saved username. The password tab checks the
 * entries locally against the stored password, then calls the member DAO's modifyPass and saves
 * the new password when the reply has code 1. The tab handlers switch the selected state and
 * visibility together, and the about entry opens WebActivity with a page address and a title.
 */
package com.pelvano.palmwenzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

@ContentView(R.layout.ac_setting)
public class SettingActicity extends BaseActivity {
    @ViewInject(R.id.title_name)
    TextView title;

    @ViewInject(R.id.base_setting)
    TextView baseSetting;

    @ViewInject(R.id.sound_btn)
    ImageView soundBtn;

    @ViewInject(R.id.vibrate_btn)
    ImageView vibrateBtn;

    @ViewInject(R.id.username)
    EditText username;

    @ViewInject(R.id.base_layout)
    ScrollView baseLayout;

    @ViewInject(R.id.password_setting)
    TextView passwordSetting;

    @ViewInject(R.id.old_password)
    EditText oldPassword;

    @ViewInject(R.id.new_password)
    EditText newPassword;

    @ViewInject(R.id.sure_password)
    EditText surePassword;

    @ViewInject(R.id.password_layout)
    ScrollView passwordLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 友盟统计
        MobclickAgent.onPageStart("SettingActicity");
        // 引入控件
        ViewUtils.inject(this);

        title.setText("设置");
        // The basic tab is selected and visible when the screen opens.
        baseSetting.setSelected(true);
        baseLayout.setVisibility(View.VISIBLE);

        // Only a stored value of 1 turns the toggle on; any other stored value leaves it off.
        if (PreferenceUtil.readIntValue(context, "sound_btn") == 1) {
            soundBtn.setSelected(true);
        }
        if (PreferenceUtil.readIntValue(context, "vibrate_btn") == 1) {
            vibrateBtn.setSelected(true);
        }
        username.setText(PreferenceUtil.readStringValue(context, "username"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("SettingActicity");
    }

    @OnClick(R.id.back)
    void back(View v) {
        finish();
    }

    @OnClick(R.id.base_setting)
    void baseBtn(View v) {
        // The selection and the visibility are switched in pairs, so one tab is highlighted and
        // its layout is the only one visible.
        baseSetting.setSelected(true);
        passwordSetting.setSelected(false);
        baseLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.password_setting)
    void passwordBtn(View v) {
        baseSetting.setSelected(false);
        passwordSetting.setSelected(true);
        baseLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layout_sound)
    void sound(View v) {
        // The button's selected state decides the toggle, and the preference is written to match:
        // on becomes 0, off becomes 1.
        if (soundBtn.isSelected()) {
            soundBtn.setSelected(false);
            PreferenceUtil.saveIntValue(context, "sound_btn", 0);
        } else {
            soundBtn.setSelected(true);
            PreferenceUtil.saveIntValue(context, "sound_btn", 1);
        }
    }

    @OnClick(R.id.layout_vibrate)
    void vibrate(View v) {
        if (vibrateBtn.isSelected()) {
            vibrateBtn.setSelected(false);
            PreferenceUtil.saveIntValue(context, "vibrate_btn", 0);
        } else {
            vibrateBtn.setSelected(true);
            PreferenceUtil.saveIntValue(context, "vibrate_btn", 1);
        }
    }

    @OnClick(R.id.layout_about)
    void about(View v) {
        // The page address and title go to WebActivity as the "shopUrl" and "title" extras.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("shopUrl", "http://www.company.example/mobile/about_us.html");
        intent.putExtra("title", "关于我们");
        startActivity(intent);
    }

    @OnClick(R.id.setting_submit_btn)
    void modifyPassword(View v) {
        // The old-password entry is compared with the password last saved in preferences, not
        // checked with the server.
        String password = PreferenceUtil.readStringValue(context, "password");
        final String oldStr = oldPassword.getText().toString();
        final String newStr = newPassword.getText().toString();
        String sureStr = surePassword.getText().toString();
        // The checks run in order: old password matches, new password is non-empty, at least 6
        // characters, and confirmed. The first failure shows a toast and stops. For example, a new
        // password "abc12" has length 5 and stops at the length check.
        if (!oldStr.equals(password)) {
            SCToastUtil.showToast(context, "原密码填写错误！");
        } else if (newStr.equals("")) {
            SCToastUtil.showToast(context, "请填写新密码！");
        } else if (newStr.length() < 6) {
            SCToastUtil.showToast(context, "请填写6-20位密码！");
        } else if (!sureStr.equals(newStr)) {
            SCToastUtil.showToast(context, "两次填写的新密码不一致！");
        } else {
            // The progress indicator shown here is dismissed by cancleProgress in the handler,
            // whatever code the reply carries.
            startProgress(this);
            CollectionHelper.getInstance().getMemberDao().modifyPass(userId, sessionId,
                    oldStr, newStr, new CallBackHandler(this) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            cancleProgress();
                            switch (msg.what) {
                                case 1:
                                    // Saving the new password keeps the next local old-password
                                    // check in line with the change. This is done only on code 1;
                                    // any other code just dismisses the progress.
                                    PreferenceUtil.saveStringValue(context, "password",
                                            newStr);
                                    SCToastUtil.showToast(context, "新密码已生效...");
                                    break;
                            }
                        }
                    });
        }
    }
}
