/*
 * Builds and sends multipart/form-data POSTs over HttpURLConnection. Both uploadFiles overloads
 * end in post. It first collects every part as an in-memory byte array or a File reference and
 * sums their sizes so the request can use fixed-length streaming. Then it writes the parts in
 * order and reads the reply. The Context overload runs post on a new thread and reports through a
 * Handler, which also carries progress updates to a dialog TextView. The other three methods are
 * independent helpers.
 */
package com.elnenix.infinite.tool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.elnenix.infinite.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Multipart uploads and the picture helpers they need.
 */
public class Upload {

	/**
	 * The name has one-second resolution, so two names made within the same second are equal and a
	 * later file can overwrite an earlier one.
	 */
	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** Writes the bitmap as a JPEG at path and returns the path. */
	public static String bitmap2File(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			// Makes missing parent folders so FileOutputStream can open the file.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			// 100 is the highest JPEG quality; any transparency is lost because JPEG has no alpha
			// channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned, not copied, so recycling the result also
		// affects the drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size. A
		// drawable with no intrinsic size reports -1, and createBitmap throws for sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		// draw paints within the drawable's bounds, so without setBounds nothing would appear in
		// the bitmap.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Multipart POST of texts, files and bitmaps (as JPEG files), each part named by its key.
	 * Returns the reply, or "error".
	 */
	public static String uploadFiles(String url, Map<String, String> texts, Map<String, File> files,
			Map<String, Bitmap> bitmaps) {
		// Runs on the calling thread and blocks until the reply is read. Android rejects network
		// access on the main thread, so call this from a worker thread.
		return post(url, texts, files, bitmaps, null, null);
	}

	/**
	 * Uploads the params in a thread, shows the percentage sent in the dialog's
	 * uploading_dialog_rate, then sends handler a message whose data holds "result": the reply,
	 * or "error".
	 */
	public static void uploadFiles(Context context, Dialog dialog, final RequestParams params, final String url,
			final Handler handler) {
		// Looked up on the caller's thread; the worker thread only posts text updates for it
		// through handler.
		final TextView rate = (TextView) dialog.findViewById(R.id.uploading_dialog_rate);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				// The same handler receives the progress runnables and then this result message.
				// Both go through its queue in the order sent, so the final result arrives after
				// the last percentage.
				bundle.putString("result", post(url, params.getTextParams(), params.getFileParams(), null, rate, handler));
				Message msg = handler.obtainMessage();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Header of one part, ending with the blank line that comes before its body. For example, name
	 * "a" with no file gives the boundary line, Content-Disposition: form-data; name="a", and the
	 * Content-Type line, each ending in CRLF.
	 */
	private static byte[] partHeader(String boundary, String name, String fileName, String type) throws Exception {
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\nContent-Type: " + type
				+ "\r\n\r\n").getBytes("UTF-8");
	}

	/** The one multipart writer; rate (may be null) is updated through handler. */
	private static String post(String url, Map<String, String> texts, Map<String, File> files,
			Map<String, Bitmap> bitmaps, final TextView rate, Handler handler) {
		// Time-based boundary; it must not occur inside any part body or the server would split
		// the body there.
		String boundary = "----infinite" + System.currentTimeMillis();
		// CRLF that closes each part body, before the next boundary line starts.
		byte[] end = "\r\n".getBytes();
		// Each part is a byte[] or a File, sent in this order.
		List<Object> parts = new ArrayList<Object>();
		try {
			if (texts != null) {
				for (Map.Entry<String, String> entry : texts.entrySet()) {
					parts.add(partHeader(boundary, entry.getKey(), null, "text/plain; charset=UTF-8"));
					// A null value is sent as an empty part rather than failing.
					parts.add((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
					parts.add(end);
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					// Only the File reference is kept here and its bytes are streamed later. Its
					// length must not change between sizing and sending, because the request
					// length is fixed from it.
					parts.add(partHeader(boundary, entry.getKey(), entry.getValue().getName(), "application/octet-stream"));
					parts.add(entry.getValue());
					parts.add(end);
				}
			}
			if (bitmaps != null) {
				for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					// Bitmaps are compressed now, so their full JPEG bytes stay in memory until
					// the request ends; the part's file name is the key plus ".jpg".
					entry.getValue().compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
					parts.add(partHeader(boundary, entry.getKey(), entry.getKey() + ".jpg", "image/jpeg"));
					parts.add(jpeg.toByteArray());
					parts.add(end);
				}
			}
			// Closing delimiter; it has a trailing "--" and marks the end of the body.
			parts.add(("--" + boundary + "--\r\n").getBytes());
			// The total is exact because every byte written comes from these parts. For example,
			// text "id"="7" adds its header length plus 1 body byte plus 2 CRLF bytes. It is never
			// zero, since the closing line is always counted.
			long total = 0;
			for (Object part : parts) {
				total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(8000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Streams bytes as they are written instead of buffering the whole body, which lets
			// the percentage follow real sending; the bytes written must match total exactly.
			conn.setFixedLengthStreamingMode(total);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			long sent = 0;
			int n, percent = -1;
			for (Object part : parts) {
				InputStream in = part instanceof File ? new FileInputStream((File) part)
						: new ByteArrayInputStream((byte[]) part);
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					// Posts an update only when the whole-number percentage changes, so the
					// TextView gets at most 101 updates however many buffers are written. Whenever
					// rate is non-null, handler must be non-null too.
					if (rate != null && sent * 100 / total != percent) {
						percent = (int) (sent * 100 / total);
						// Copied into a final local for the runnable, because percent keeps
						// changing.
						final String text = percent + "%";
						handler.post(new Runnable() {
							@Override
							public void run() {
								rate.setText(text);
							}
						});
					}
				}
				in.close();
			}
			out.close();

			// Any status other than 200 falls through to "error", as an exception does; the reply
			// body is decoded as UTF-8.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
				return body.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}
}
