/*
 * Plays the video whose address arrives in the starting intent's "url" extra, full screen with no
 * title bar, with system playback controls. A progress bar and a text stay visible until the
 * player is prepared, and on a playback error the bar goes and the text shows a failure message.
 */
package com.elnenix.infinite;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Full-screen player for the video at the "url" extra.
 */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview_layout);
		VideoView videoView = (VideoView) findViewById(R.id.video_video);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.video_bar);
		final TextView toast = (TextView) findViewById(R.id.video_toast);

		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				bar.setVisibility(View.GONE);
				toast.setVisibility(View.GONE);
			}
		});
		// Returning true marks the error handled, so VideoView shows no dialog of its own and the
		// completion listener is not called.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				bar.setVisibility(View.GONE);
				toast.setText("无法播放该视频");
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		// Called before preparation ends; VideoView starts playback once the media is prepared.
		videoView.start();
	}
}
