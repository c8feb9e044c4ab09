/*
 * Records microphone audio into an AMR file under a Sounds folder on external storage and hands
 * the file path back to the calling activity. Start builds a fresh MediaRecorder and output file,
 * then prepares and starts it. Stop, or onStop when the screen is left mid-recording, stops and
 * releases the recorder and clears the field. Return finishes with RESULT_OK and a RESULT extra
 * that holds the last file's path, or the text "null" if no file was ever created.
 */
package com.elnenix.infinite.gossip;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecorderActivity extends Activity {

	private Button btnReturn, btnStart, btnStop;
	private MediaRecorder recorder;
	private String path;
	private File SDPathDir;
	private File outputFile;
	private TextView textInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_page);

		path = Environment.getExternalStorageDirectory() + "/Sounds";
		if (!isFileExist(path)) {
			// 判断path路径是否存在
			creatSDDir(path);
			// 如果不存在，创建路径
		}
		SDPathDir = new File(path);

		btnReturn = (Button) findViewById(R.id.recoder_page_return);
		btnStart = (Button) findViewById(R.id.recorder_page_start);
		btnStop = (Button) findViewById(R.id.recorder_page_stop);
		textInfo = (TextView) findViewById(R.id.recorder_page_text);

		buttonListener();
	}

	private void buttonListener() {
		btnReturn.setOnClickListener(new View.OnClickListener() {

			// outputFile keeps only the most recently created file across several recordings, so
			// only the latest path is returned.
			public void onClick(View v) {
				if (null == outputFile) {
					Intent intent = new Intent(RecorderActivity.this,
							InteractGossip.class);
					intent.putExtra("RESULT", "null");
					RecorderActivity.this.setResult(RESULT_OK, intent);
					RecorderActivity.this.finish();
				} else {
					Intent intent = new Intent(RecorderActivity.this,
							InteractGossip.class);
					intent.putExtra("RESULT", outputFile.toString());
					RecorderActivity.this.setResult(RESULT_OK, intent);
					RecorderActivity.this.finish();
				}
			}
		});
		// Start hides itself and shows Stop, so only one of the two can be pressed. The screen
		// switches to the recording state even when prepare or start failed, because those errors
		// are only logged.
		btnStart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				initRecorder();
				startRecorder();
				textInfo.setText("录音中...");
				btnStart.setVisibility(View.GONE);
				btnStop.setVisibility(View.VISIBLE);
			}
		});
		btnStop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				stopRecorder();
				textInfo.setText("点击录音按钮开始录音");
				btnStart.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);
			}
		});
	}

	private void initRecorder() {
		recorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder, then the
		// output file, all before prepare; calling them in another order throws
		// IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			// The name is the date plus a unique suffix, e.g. 2000-01-31-12345.amr, so several
			// recordings a day don't collide. If creation fails, nothing is recorded and
			// outputFile stays null or keeps the previous recording, which is not written over.
			outputFile = File.createTempFile(formatTime() + "-", ".amr",
					SDPathDir);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		recorder.setOutputFile(outputFile.getAbsolutePath());
	}

	private String formatTime() {
		// Uses the default time zone. The resulting prefix plus "-" is 11 characters, above the
		// 3-character minimum that createTempFile requires.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	private void startRecorder() {
		try {
			// prepare must come before start.
			recorder.prepare();
			recorder.start();// 开始录
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears recorder so onStop won't stop or release it a second time. stop throws when the
	 * recorder never started or caught no audio; it is then only logged.
	 */
	private void stopRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();// 停止录
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();// 释放资源
			recorder = null;
		}
	}

	@Override
	protected void onStop() {
		// Does the same cleanup as stopRecorder, so leaving the screen mid-recording frees the
		// microphone. The null check covers a recorder that was never created or was already
		// stopped.
		if (recorder != null) {
			try {
				recorder.stop();// 停止录
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();// 释放资源
			recorder = null;
		}
		super.onStop();
	}

	/**
	 * 在SD卡上创建文件夹
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(dirName);
		// mkdirs also creates any missing parent folders. The File is returned whatever mkdirs
		// returns.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
}
