// Stand-in for the xUtils library: loads the picture at a URL in the background and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService loader = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	/**
	 * The memory cache is always one eighth of the heap, counted in bitmap bytes, and
	 * memoryCachePercent is ignored, whereas xUtils sizes its memory cache from that percentage.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// the URL each view waits for, so a recycled row shows only its latest picture (main thread only)
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private Bitmap.Config config = Bitmap.Config.RGB_565;
	private BitmapSize maxSize;

	public BitmapUtils(Context context) {
	}

	// the picture cache is kept in memory only, so the disk cache settings are not used
	public BitmapUtils(Context context, String diskCachePath, int memoryCachePercent, int diskCacheSizeMB) {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		this.config = config;
	}

	public void configDefaultBitmapMaxSize(BitmapSize maxSize) {
		this.maxSize = maxSize;
	}

	public <T extends View> void display(T container, final String url) {
		// A view that is not an ImageView gets nothing here, whereas xUtils shows the picture as
		// that view's background.
		if (!(container instanceof ImageView) || url == null) {
			return;
		}
		final ImageView view = (ImageView) container;
		Bitmap cached = cache.get(url);
		if (cached != null) {
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		pending.put(view, url);
		loader.execute(() -> {
			final Bitmap bitmap = load(url);
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
			mainHandler.post(() -> {
				if (url.equals(pending.get(view))) {
					pending.remove(view);
					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					}
				}
			});
		});
	}

	private Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				while (opts.outWidth / (opts.inSampleSize * 2) >= maxSize.getWidth()
						|| opts.outHeight / (opts.inSampleSize * 2) >= maxSize.getHeight()) {
					opts.inSampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
			}
			opts.inPreferredConfig = config;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}
}
