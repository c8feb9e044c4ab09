/*
 * Downloads one picture in the background: the start intent carries a server-relative path, a file
 * name and a size string, and a worker thread fetches the file into "infiniteYZ/". On success it
 * records the name and size in the "LogoActivity" prefs, then it broadcasts.
 */
package com.elnenix.infinite;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.elnenix.infinite.tool.HttpDownload;

import java.io.File;
import java.io.IOException;

public class LogoDownLoadService extends Service {

	private SharedPreferences preferences;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	private String imgUrl = "";
	private String fileName = "";
	private String imgSizeNetS ="";
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart of the sticky service after the system killed it brings no intent and no work.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The extras are held in fields because the download thread reads them after this method
		// returns.
		imgUrl = intent.getStringExtra("imgUrl");
		fileName = intent.getStringExtra("fileName");
		imgSizeNetS = intent.getStringExtra("imgSize");
		new Thread(downloadRun).start();
		return super.onStartCommand(intent, flags, startId);
	}
	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			// Rejects names that resolve outside the folder, e.g. "a.png" maps to
			// ".../infiniteYZ/a.png" and passes, while "../a.png" climbs out and fails.
			if (!isInsideFolder("infiniteYZ/", fileName)) {
				return;
			}
			HttpDownload downloader = new HttpDownload();
			String fullImgUrl = "http://app.example:8001"+imgUrl;
			// The prefs record the picture only when it is on the card.
			if (downloader.downFile(fullImgUrl, "infiniteYZ/", fileName) != -1) {
				preferences = LogoDownLoadService.this.getSharedPreferences("LogoActivity",	LogoDownLoadService.this.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("imgUrl", fileName);
				editor.putString("imgSize", imgSizeNetS).commit();
			}
			
			// Sent after every download attempt, successful or not; only a rejected file name
			// returns before this point.
			Intent i = new Intent("elnenix.wxyz.broadcast");
			// Receivers of "elnenix.wxyz.broadcast" use 1024 to learn a new picture is ready.
			i.putExtra("broadcast", 1024);
			sendBroadcast(i);
		}
	};

	private static boolean isInsideFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
