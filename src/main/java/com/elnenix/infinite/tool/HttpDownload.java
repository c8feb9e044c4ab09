package com.elnenix.infinite.tool;

import android.os.Handler;

import com.elnenix.infinite.entity.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownload {

	/**
	 * Saves url as SD_PATH + path + fileName: -1 error, 0 done, 1 already there.
	 */
	public int downFile(String url, String path, String fileName) {
		// Any file already at the path counts as done, whatever its size.
		if (new FileUtils().isFileExist(path + fileName)) {
			return 1;
		}
		return save(url, new File(Contants.SD_PATH + path + fileName), null) ? 0 : -1;
	}

	/**
	 * Copies the body at url into file, making its folder. While it runs, handler (may be null)
	 * gets a message whose arg1 is the percentage done.
	 */
	public static boolean save(String url, File file, Handler handler) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			InputStream in = conn.getInputStream();
			// -1 when the server sends no length; then no progress is reported.
			long length = conn.getContentLength();
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long count = 0;
			int n, percent = -1;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				// Sends only when the whole percent changes, so at most 101 messages. Example:
				// 4096 of 10000 bytes gives 40.
				if (handler != null && length > 0 && count * 100 / length != percent) {
					percent = (int) (count * 100 / length);
					handler.sendMessage(handler.obtainMessage(0, percent, 0));
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy removes what was written, so a later downFile won't take a half file
			// as already there.
			file.delete();
			return false;
		}
	}
}
