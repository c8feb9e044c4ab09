/*
 * Builds a settings screen: onCreate finds the views, loads both checkboxes from shared
 * preferences, then viewsClick attaches the listeners. Each option has a row and a checkbox, and
 * both lead to the same save method. That method writes the box's new state at once, so after any
 * click the stored flag matches what the box shows.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.baidu.android.pushservice.PushManager;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.BaiduUtils;

/**
 * Settings: push messages on/off (prefs "pushMessage"/"isPush", read at start and by the alarm)
 * and picture loading in news pages on/off (prefs "loadingImage"/"isLoading", read by
 * WebViewActivity); both default to on. Feedback opens its own screen.
 */
public class SettingActivity extends Activity {

	private ImageButton btn_return;
	private View layout_push, layout_loading, layout_feedback;
	private CheckBox check_push, check_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws when the
		// window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);

		btn_return = (ImageButton) findViewById(R.id.setting_layout_return);
		layout_push = findViewById(R.id.setting_push_message);
		check_push = (CheckBox) findViewById(R.id.setting_push_status);
		layout_loading = findViewById(R.id.setting_loading_image);
		check_loading = (CheckBox) findViewById(R.id.setting_loading_image_status);
		layout_feedback = findViewById(R.id.setting_feedback);

		// setChecked fires no OnClickListener, and the listeners are attached only afterwards
		// anyway, so showing the stored state neither starts nor stops the push service.
		check_push.setChecked(getSharedPreferences("pushMessage", MODE_PRIVATE).getBoolean("isPush", true));
		check_loading.setChecked(getSharedPreferences("loadingImage", MODE_PRIVATE).getBoolean("isLoading", true));
		viewsClick();
	}

	private void viewsClick() {
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row click must toggle the box itself before saving. A click on the box is
				// toggled by the CheckBox before its onClick runs, so that listener only saves.
				check_push.toggle();
				setPush();
			}
		});
		check_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPush();
			}
		});

		layout_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check_loading.toggle();
				setLoading();
			}
		});
		check_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading();
			}
		});

		layout_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, SettingFeedbackActivity.class));
			}
		});
	}

	// Starts or stops the push service at once, as LogoActivity does at start.
	private void setPush() {
		SharedPreferences.Editor editor = getSharedPreferences("pushMessage", MODE_PRIVATE).edit();
		// commit writes synchronously, so the flag is stored before the push service is started or
		// stopped below.
		editor.putBoolean("isPush", check_push.isChecked()).commit();
		if (check_push.isChecked()) {
			// The key comes from BaiduUtils.getMetaValue under the name "api_key"; the application
			// context is passed so the service holds no reference to this screen.
			PushManager.startWork(getApplicationContext(), 0,
					BaiduUtils.getMetaValue(this, "api_key"));
		} else {
			PushManager.stopWork(getApplicationContext());
		}
	}

	/**
	 * Only stores the flag; nothing on this screen reacts to the change.
	 */
	private void setLoading() {
		SharedPreferences.Editor editor = getSharedPreferences("loadingImage", MODE_PRIVATE).edit();
		editor.putBoolean("isLoading", check_loading.isChecked()).commit();
	}
}
