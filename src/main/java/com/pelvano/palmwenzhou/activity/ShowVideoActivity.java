/*
 * Plays one local video as soon as the activity is created and stops it in onDestroy. It also
 * reports the page and session to Umeng analytics, pairing onPageStart with onPageEnd and onResume
 * with onPause.
 */
package com.pelvano.palmwenzhou.activity;

import android.os.Bundle;
import android.widget.VideoView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.palmwenzhou.R;

/**
 * 播放视频消息
 * Plays the local video file given as "videoPath" (cached by the chat adapter).
 */
@ContentView(R.layout.ac_show_video)
public class ShowVideoActivity extends BaseActivity {

	@ViewInject(R.id.video)
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("ShowVideoActivity");
		// This must run after super.onCreate and before videoView is touched, because videoView
		// stays null until injection.
		ViewUtils.inject(this);
		String videoPath = getIntent().getStringExtra("videoPath");
		videoView.setVideoPath(videoPath);
		videoView.start();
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
		// Stops playback and frees the player before the activity is torn down.
		videoView.stopPlayback();
		super.onDestroy();
		MobclickAgent.onPageEnd("ShowVideoActivity");
	}
}
