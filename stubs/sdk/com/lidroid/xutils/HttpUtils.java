// Stand-in for the xUtils library: downloads a URL to exactly the target file, reporting on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	// the file is always written afresh to target: autoResume and autoRename are not used
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		mainHandler.post(() -> callBack.onStart());
		new Thread(() -> {
			final File file = new File(target);
			boolean writing = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					throw new HttpException("HTTP " + code);
				}
				final long total = conn.getContentLengthLong();
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = conn.getInputStream();
				writing = true;
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long current = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					final long done = current;
					// onLoading is posted after every read of up to 8192 bytes, whereas xUtils
					// limits these updates to the callback's rate.
					mainHandler.post(() -> callBack.onLoading(total, done, false));
				}
				out.close();
				in.close();
				conn.disconnect();
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (Exception e) {
				if (writing) {
					file.delete();
				}
				final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
				mainHandler.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		}, "HttpUtils").start();
	}
}
