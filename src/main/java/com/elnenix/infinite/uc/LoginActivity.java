/*
 * Posts the typed name and password on a background thread through NetWorkTool.getContent2, then
 * hands the raw reply to a main-thread Handler that parses it as JSON. A result of "0" stores the
 * nickname through AccountKeeper and closes the screen. Any other result shows the server's
 * message, and a reply that is not valid JSON shows the network error string.
 */
package com.elnenix.infinite.uc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.NetWorkTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with name and password; on success the nickname is kept and the screen closes.
 */
public class LoginActivity extends Activity {

	private String login_url = "http://api.infinite.example:8001/infiniteYZ/interface_3.0/login_3.0.php";

	private EditText edit_name, edit_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		edit_name = (EditText) findViewById(R.id.edit_login_name);
		edit_password = (EditText) findViewById(R.id.edit_login_password);

		findViewById(R.id.btn_login_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_login_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is sent exactly as typed, with any leading
				// or trailing spaces.
				final String name = edit_name.getText().toString().trim();
				final String password = edit_password.getText().toString();
				// Stops before any thread starts; the toast asks the user to enter both username
				// and password.
				if (name.equals("") || password.equals("")) {
					Toast.makeText(LoginActivity.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("username", name);
						map.put("password", password);
						// obtainMessage ties the message to handler, so handleMessage runs on the
						// main thread, where Toast and finish are allowed.
						handler.obtainMessage(0, NetWorkTool.getContent2(map, login_url)).sendToTarget();
					}
				}).start();
			}
		});
	}

	/**
	 * Created on the main thread without a Looper argument, so it binds to the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// A reply that is not a JSON object, or that lacks result or, on success,
				// nickname, throws JSONException and lands in the catch.
				JSONObject obj = new JSONObject((String) msg.obj);
				if (obj.getString("result").equals("0")) {
					AccountKeeper.keepUser(LoginActivity.this, obj.getString("nickname"));
					finish();
				} else {
					// optString gives an empty string when message is missing, so the toast may be
					// blank.
					Toast.makeText(LoginActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
