// Stand-in for the Vitamio player: plays the "url" extra full screen with android.widget.VideoView.
package io.vov.vitamio;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VitamioVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		String url = getIntent().getStringExtra("url");
		if (url == null) {
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(mp -> finish());
		videoView.setOnErrorListener((mp, what, extra) -> {
			finish();
			return true;
		});
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}
}
