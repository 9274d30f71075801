/*
 * Shows the connected car's video in a full-screen window that keeps the screen on, with the
 * action bar hidden. After recreation it reuses the video fragment found under its tag. It tracks
 * the last page shown and a local mute flag, and on Back reports both to the caller through the
 * result code and the currentpager extra.
 */
package com.symetia.ceibaii;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;

import com.symetia.ceibaii.fragment.FragmentOptions;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.listener.OnVideoPageChangeListener;
import com.veltec.vplayer.R;

/**
 * The connected car's video full screen. Result 27 (extra "currentpager") when the page was
 * changed here, else 26 when the sound was toggled here, else 25.
 */
public class VideoFullScreenActivity extends ActionBarActivity implements OnVideoPageChangeListener {

	private static final String TAG = "VideoFullScreenActivity";

	private FragmentVideoView mVideo;
	/**
	 * Starts from the shared live-video mute state, so toggling twice returns to it.
	 */
	private boolean mMute = FragmentOptions.isMute();
	/**
	 * Stays -1 until the video view reports a page change, then holds the channel it reported.
	 */
	private int mPager = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_fullscreen);
		mVideo = (FragmentVideoView) getSupportFragmentManager().findFragmentByTag("fvv");
		if (mVideo == null) {
			mVideo = FragmentOptions.newVideo();
			getSupportFragmentManager().beginTransaction().add(R.id.fullscreen_container, mVideo, "fvv").commit();
		}
		mVideo.setOnVideoPageChangeListener(this);
		findViewById(R.id.fullscreen_mute).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMute = !mMute;
				mVideo.setMute(mMute);
			}
		});
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType frameType, int channel) {
		mPager = channel;
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// A page change wins over sound: with mPager 2 the code is 27 whatever the mute state.
		// With no page change, mute flipped once gives 26 and flipped twice gives 25.
		int code = mPager >= 0 ? 27 : mMute != FragmentOptions.isMute() ? 26 : 25;
		data.putExtra("currentpager", mPager);
		LogManager.d(TAG, "result " + code);
		setResult(code, data);
		super.onBackPressed();
	}
}
