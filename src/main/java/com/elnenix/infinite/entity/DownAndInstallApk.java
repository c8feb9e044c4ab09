package com.elnenix.infinite.entity;

import android.content.Context;

/**
 * Downloads an APK with progress and opens the installer, through UpdateManager.
 */
public class DownAndInstallApk {

	private Context context;
	private String url;

	public DownAndInstallApk(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void showDownloadDialog() {
		new UpdateManager(context).confirm("确定下载并安装该应用吗？", url);
	}
}
