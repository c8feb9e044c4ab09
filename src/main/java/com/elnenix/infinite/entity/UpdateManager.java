/*
 * Compares the installed versionCode with the server's JSON reply and, when the server's is
 * higher, asks the user; on consent it downloads the APK into infiniteYZ under the storage root
 * with a progress dialog and opens the system installer. The network work runs on plain threads
 * and reports back through Handlers made on the calling thread, so the calls need a thread with a
 * Looper, normally the UI thread, and mContext must be able to show dialogs.
 */
package com.elnenix.infinite.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.tool.HttpDownload;

import org.json.JSONObject;

import java.io.File;

/**
 * Checks for a newer version and downloads and installs an APK with a progress dialog.
 */
public class UpdateManager {

	private static final String VERSION_URL = "http://app.example:8001/infiniteYZ/interface_3.0/version_3.0.php";

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Uses its context argument, not mContext, and returns "" when the package lookup throws.
	 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Asks the server for the latest version in a thread and offers it only when it is newer.
	 */
	public void isUpdate(String mode) {
		// Created on the calling thread so handleMessage, and the dialog it opens, runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String[] version = (String[]) msg.obj;
				confirm("发现新版本" + version[0] + "，是否更新？", version[1]);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure, such as an "error" body that is not JSON, a missing key or a
					// non-numeric versionCode, is caught below and offers nothing.
					JSONObject obj = new JSONObject(NetWorkTool.getContent(VERSION_URL));
					int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					if (Integer.parseInt(obj.getString("versionCode")) > versionCode) {
						// The reply's url is a path appended to the server host; msg.obj carries
						// the version name and the full url.
						handler.obtainMessage(0, new String[] { obj.getString("versionName"),
								"http://app.example:8001" + obj.getString("url") }).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Asks with message, then downloads and installs the APK at url. */
	void confirm(String message, final String url) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void download(String url) {
		View view = View.inflate(mContext, R.layout.update_dialog, null);
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.update_bar);
		final TextView percent = (TextView) view.findViewById(R.id.update_percent);
		// Not cancelable, so it stays until the handler dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.download).setView(view)
				.setCancelable(false).show();
		// Named after the last path segment, e.g. ".../dl/x.apk" gives infiniteYZ/x.apk under
		// SD_PATH; a url without "/" keeps its whole text.
		final File apkFile = new File(Contants.SD_PATH + "infiniteYZ/" + url.substring(url.lastIndexOf("/") + 1));
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 is a progress update with the percent in arg1; 1 and 2 end the download
				// and close the dialog first.
				if (msg.what == 0) {
					bar.setProgress(msg.arg1);
					percent.setText(msg.arg1 + "%");
					return;
				}
				dialog.dismiss();
				if (msg.what == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// save's result selects 1, which opens the installer, or 2, which shows the
				// failure toast.
				handler.sendEmptyMessage(HttpDownload.save(url, apkFile, handler) ? 1 : 2);
			}
		}).start();
	}
}
