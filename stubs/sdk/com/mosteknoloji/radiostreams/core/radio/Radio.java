// Stand-in for the radiostreams library: opens the stream over HTTP in the background and reports its state (no sound).
package com.mosteknoloji.radiostreams.core.radio;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

public abstract class Radio {

	public interface RadioChangeListener {
		void radioStateChanged(Radio.RadioState state);

		void radioMetadataChanged(IcyMetadata icyMetadata);
	}

	public enum RadioState {
		RADIO_STATE_STOPPED, RADIO_STATE_CONNECTING, RADIO_STATE_PLAYING, RADIO_STATE_ERROR
	}

	public enum RadioError {
		NONE, RADIO_ERROR_FILE_STREAM_OPEN
	}

	private final URI uri;
	private RadioChangeListener listener;
	private volatile RadioError radioError = RadioError.NONE;
	private Thread player;
	private HttpURLConnection connection;

	protected Radio(URI uri, String... schemes) throws ProtocolException {
		if (uri.getScheme() == null || !Arrays.asList(schemes).contains(uri.getScheme().toLowerCase())) {
			throw new ProtocolException("Unsupported stream address: " + uri);
		}
		this.uri = uri;
	}

	public RadioError getRadioError() {
		return radioError;
	}

	public void setRadioChangeListener(RadioChangeListener listener) {
		this.listener = listener;
	}

	// the listener is called on the player thread, or on the caller's thread for pause()
	public synchronized void play() {
		if (player != null) {
			return;
		}
		radioError = RadioError.NONE;
		player = new Thread(this::stream, "Radio");
		player.setDaemon(true);
		player.start();
	}

	public void pause() {
		HttpURLConnection conn;
		synchronized (this) {
			if (player == null) {
				return;
			}
			player = null;
			conn = connection;
			connection = null;
		}
		if (conn != null) {
			conn.disconnect();
		}
		report(RadioState.RADIO_STATE_STOPPED);
	}

	private synchronized boolean isCurrent() {
		return player == Thread.currentThread();
	}

	private void stream() {
		report(RadioState.RADIO_STATE_CONNECTING);
		boolean playing = false;
		try {
			// mms streams are fetched over HTTP (MMSH)
			String address = uri.toString().replaceFirst("^(?i)mmsh?://", "http://");
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			synchronized (this) {
				if (!isCurrent()) {
					return;
				}
				connection = conn;
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			if (in.read(buf) <= 0) {
				throw new IOException("empty stream");
			}
			playing = true;
			if (isCurrent()) {
				report(RadioState.RADIO_STATE_PLAYING);
			}
			while (isCurrent() && in.read(buf) != -1) {
				// the sound is not played: the bytes are read and dropped
			}
			in.close();
		} catch (Exception e) {
			if (!playing) {
				if (finish()) {
					radioError = RadioError.RADIO_ERROR_FILE_STREAM_OPEN;
					report(RadioState.RADIO_STATE_ERROR);
				}
				return;
			}
		}
		// the stream ended by itself
		if (finish()) {
			report(RadioState.RADIO_STATE_STOPPED);
		}
	}

	// true if this thread was still the player; it no longer is
	private synchronized boolean finish() {
		if (!isCurrent()) {
			return false;
		}
		player = null;
		connection = null;
		return true;
	}

	private void report(RadioState state) {
		if (listener != null) {
			listener.radioStateChanged(state);
		}
	}
}
