/*
 * Collects feedback text and an optional email, checks them, and posts them with the stored user
 * name to a feedback endpoint. A submit click requires non-empty content and a well-formed email
 * when one is given. It then shows a progress dialog and runs getFeedbackInfo on a worker thread.
 * A server reply of "0" becomes message 0; any other reply, including the "-1" default or an
 * exception, becomes 1. mHandler, on the main thread, dismisses the shared mDialog and either
 * finishes with a thank-you toast or shows a network error toast.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnenix.infinite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingFeedbackActivity extends Activity {

	private ImageButton btn_back;
	private ImageButton btn_submit;

	private EditText edit_content;
	private EditText edit_email;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_feedback_layout);
		// Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initViews();
		viewsOnclick();
	}

	private void initViews() {
		btn_back = (ImageButton) findViewById(R.id.btn_return);
		btn_submit = (ImageButton) findViewById(R.id.btn_submit);

		edit_content = (EditText) findViewById(R.id.setting_feedback_layout_edit);
		edit_email = (EditText) findViewById(R.id.setting_feedback_layout_email);
	}

	private void viewsOnclick() {

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String content = edit_content.getText().toString();
				final String email = edit_email.getText().toString();
				// Empty content stops submission with a prompt toast, before any dialog or thread
				// is started.
				if (content.equals("")) {
					Toast.makeText(SettingFeedbackActivity.this, "请输入您的反馈意见",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The email is optional: an empty field skips the check, while non-empty text must
				// fully match EmailFormat.
				if (!email.equals("") && !EmailFormat(email)) {
					Toast.makeText(SettingFeedbackActivity.this, "请输入正确的邮箱",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The two false flags make the dialog indeterminate and not cancelable, so it
				// stays up until mHandler dismisses it.
				mDialog = ProgressDialog.show(SettingFeedbackActivity.this, null,
						"意见提交中...", false, false);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// getUserName returns null when no "user" is stored, and that value is
							// sent as the cellphone field.
							String result = getFeedbackInfo(getUserName(), content, email, "http://app.example:8001/feedback.php");

							if (result.equals("0")) {

								mHandler.sendEmptyMessage(0);

							} else {
								mHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							// An exception is reported the same way as a non-"0" reply, so the
							// dialog is still dismissed.
							mHandler.sendEmptyMessage(1);
						}

					}
				});
				thread.start();
			}

		});
	}

	private Handler	mHandler	= new Handler() {

									@Override
									public void handleMessage(Message msg) {
										if (msg.what == 0) {
											mDialog.dismiss();
											// The activity finishes before the toast is shown; the
											// toast is still displayed because it does not belong
											// to the activity's window.
											finish();
											Toast.makeText(SettingFeedbackActivity.this,
													"无限扬州已收到您的反馈，感谢您对无限扬州的支持!",
													Toast.LENGTH_SHORT).show();
										} else {
											// This guards the dismiss with a null check before
											// ending the dialog.
											if (mDialog != null) {
												mDialog.dismiss();
											}
											Toast.makeText(SettingFeedbackActivity.this,
													R.string.net_error, Toast.LENGTH_SHORT)
													.show();
										}
									}

								};

	private boolean EmailFormat(String emailAdress) {
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(emailAdress);
		return mc.matches();
	}

	private String getUserName() {
		SharedPreferences spUtil = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Returns null when no user has been saved under "userInfo".
		String user = spUtil.getString("user", null);

		return user;
	}

	// 向服务端提交反馈，返回提交状态
	private String getFeedbackInfo(String cellphone, String content, String email,
			String validateUrl) {
		// "-1" is returned whenever the request throws or the status is not 200, and the caller
		// treats it as failure.
		String strResult = "-1";
		HttpPost httpRequest = new HttpPost(validateUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cellphone", cellphone));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("handshake", "HANDSHAKE_PLACEHOLDER"));

		try {
			//设置连接超时等待时间为8秒
			DefaultHttpClient httpClient=new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),8000);
			
			// The form fields are URL-encoded as UTF-8 so non-ASCII feedback text reaches the
			// server intact.
			httpRequest.setEntity(new UrlEncodedFormEntity(params,
					HTTP.UTF_8));

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is read only on HTTP 200, and its exact text is what the caller
				// compares with "0".
				strResult = EntityUtils.toString(httpResponse
						.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

}
