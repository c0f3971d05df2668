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
 * time / 1000 + textAfter, disables the button and schedules timerTask on timer every second.
 * Each tick takes one second off and shows the rest; at zero the button is enabled again with
 * textBefore.
 * A countdown still running when the screen is destroyed goes on when the same screen is created
 * again (onDestroy / onCreate).
 */
public class TimeButton extends Button {

	/** Remaining milliseconds and the moment they were saved, per screen class. */
	private static final Map<String, long[]> saved = new HashMap<String, long[]>();

	private long length = 60 * 1000;
	public long time;
	public String textAfter = "秒后重新获取";
	private String textBefore = "点击获取验证码";
	public Timer timer;
	public TimerTask timerTask;

	/**
	 * Timer ticks run on the Timer's own thread. This Handler carries each tick to the thread that
	 * built the button, where the text can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick removes one second. Example: 60000 ms shows 59 after the first tick.
			time -= 1000;
			if (time <= 0) {
				clearTimer();
				setEnabled(true);
				setText(textBefore);
			} else {
				setText(time / 1000 + textAfter);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		// A running countdown keeps its own text. The new idle text appears when it ends.
		if (timer == null) {
			setText(textBefore);
		}
		return this;
	}

	public TimeButton setLength(long length) {
		this.length = length;
		return this;
	}

	public void initTimer() {
		// A cancelled Timer cannot be rescheduled, so a fresh Timer and task are made each time.
		clearTimer();
		time = length;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
	}

	private void clearTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// Removed so a saved countdown is resumed only once. Entries are keyed by screen class, so
		// buttons on one screen share one entry.
		long[] left = saved.remove(getContext().getClass().getName());
		if (left == null) {
			return;
		}
		// Example: 30000 ms saved and 12000 ms elapsed leave 18000 ms, shown as 18.
		long remain = left[0] - (System.currentTimeMillis() - left[1]);
		// One second or less left is dropped, and the button keeps its idle state.
		if (remain > 1000) {
			initTimer();
			time = remain;
			setText(time / 1000 + textAfter);
			setEnabled(false);
			// The first tick takes a second off, so it comes one second from now.
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	public void onDestroy() {
		if (timer != null) {
			// Saved only while a countdown is running.
			saved.put(getContext().getClass().getName(), new long[] { time, System.currentTimeMillis() });
		}
		clearTimer();
	}
}
