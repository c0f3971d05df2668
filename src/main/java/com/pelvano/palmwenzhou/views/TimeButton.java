package com.pelvano.palmwenzhou.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码倒计时按钮。The caller starts a countdown itself: initTimer(), shows
 * time / 1000 + textafter, disables the button and schedules tt on t every second. Each tick takes
 * one second off and shows the rest; at zero the button is enabled again with textbefore.
 * A countdown still running when the screen is destroyed goes on when the same screen is created
 * again (onDestroy / onCreate).
 */
public class TimeButton extends Button {

	/** Remaining milliseconds and the moment they were saved, per screen class. */
	private static final Map<String, long[]> saved = new HashMap<String, long[]>();

	private long lenght = 60 * 1000;
	public long time;
	public String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	public Timer t;
	public TimerTask tt;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			time -= 1000;
			if (time <= 0) {
				clearTimer();
				setEnabled(true);
				setText(textbefore);
			} else {
				setText(time / 1000 + textafter);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButton setTextAfter(String textafter) {
		this.textafter = textafter;
		return this;
	}

	public TimeButton setTextBefore(String textbefore) {
		this.textbefore = textbefore;
		if (t == null) {
			setText(textbefore);
		}
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	public void initTimer() {
		clearTimer();
		time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
	}

	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null) {
			t.cancel();
			t = null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		long[] left = saved.remove(getContext().getClass().getName());
		if (left == null) {
			return;
		}
		long remain = left[0] - (System.currentTimeMillis() - left[1]);
		if (remain > 1000) {
			initTimer();
			time = remain;
			setText(time / 1000 + textafter);
			setEnabled(false);
			// The first tick takes a second off, so it comes one second from now.
			t.schedule(tt, 1000, 1000);
		}
	}

	public void onDestroy() {
		if (t != null) {
			saved.put(getContext().getClass().getName(), new long[] { time, System.currentTimeMillis() });
		}
		clearTimer();
	}
}
