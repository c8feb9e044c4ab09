/*
 * Screen that shows today's weather, a three-day forecast and the day's almanac entries. onCreate
 * binds the views, then getWeatherFromNet shows a progress dialog, hides the refresh button and
 * fetches JSON on a worker thread. That thread parses the JSON into the listWeather and
 * tWeatherInfo fields and posts INIT or NETERROR to the handler. On the main thread, the handler
 * closes the dialog, shows refresh again and, on INIT, fills every view from those fields,
 * including the jstemp value drawn as digit images and a new gallery adapter. The buttons send a
 * summary by SMS, toggle the suggestion panel, refresh or finish.
 */
package com.elnenix.infinite.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends Activity {

	/**
	 * Message codes posted by the fetch thread to handler; they only need to differ from each
	 * other.
	 */
	private static final int INIT = 1010;
	private static final int NETERROR = 1030;

	private ImageButton btn_refresh;
	private ImageButton btn_return;
	private Button btn_message;
	private List<FWeatherInfo> listWeather = new ArrayList<FWeatherInfo>();
	private TWeatherInfo tWeatherInfo = new TWeatherInfo();
	private GalleryFlow gallery;
	ImageView img;
	TextView weather, temp, humidity, wind, pm25, ttime;
	ProgressDialog dialog;
	LinearLayout jsTemp_nagetive;
	ImageView jsTemp_num1, jsTemp_num2, jsTemp_du;
	RelativeLayout layout_suggest;
	Button btn_tip_down, btn_tip_up;
	TextView calitem_solar, calitem_lunar, calitem_yi, calitem_ji;
	/**
	 * Indexed by the img code from the JSON, covering codes 0 to 31, with several codes sharing an
	 * icon; a code outside that range throws ArrayIndexOutOfBoundsException.
	 */
	private int[] weatherImages = { R.drawable.w0, R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4,
			R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.w10, R.drawable.w10,
			R.drawable.w10, R.drawable.w13, R.drawable.w14, R.drawable.w15, R.drawable.w16, R.drawable.w17,
			R.drawable.w18, R.drawable.w19, R.drawable.w20, R.drawable.w8, R.drawable.w9, R.drawable.w10,
			R.drawable.w10, R.drawable.w10, R.drawable.w15, R.drawable.w16, R.drawable.w17, R.drawable.w20,
			R.drawable.w20, R.drawable.w20 };
	/**
	 * Digit images for 0 to 9, each indexed by one character of the jstemp string.
	 */
	private int[] tempNum = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
			R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };

	/**
	 * Whether layout_suggest is showing; both tip buttons read or reset it.
	 */
	boolean isExpand = false;

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Runs for both codes, undoing the hide that getWeatherFromNet does when a fetch
			// starts.
			btn_refresh.setVisibility(View.VISIBLE);
			if (msg.what == INIT) {
				if (dialog != null) {
					dialog.dismiss();
				}


				// Three characters are read as a minus sign plus two digits: "-12" shows the
				// minus, then 1 and 2. The first character is not checked.
				if (tWeatherInfo.getJstemp().length() == 3) {
					jsTemp_nagetive.setVisibility(View.VISIBLE);
					jsTemp_num1.setVisibility(View.VISIBLE);
					jsTemp_num2.setVisibility(View.VISIBLE);
					jsTemp_du.setVisibility(View.VISIBLE);
					int num1 = Integer.parseInt(tWeatherInfo.getJstemp().substring(1, 2));
					int num2 = Integer.parseInt(tWeatherInfo.getJstemp().substring(2, 3));
					jsTemp_num1.setImageResource(tempNum[num1]);
					jsTemp_num2.setImageResource(tempNum[num2]);
				} else if (tWeatherInfo.getJstemp().length() == 2) {
					if (tWeatherInfo.getJstemp().substring(0, 1).equals("-")) {
						jsTemp_nagetive.setVisibility(View.VISIBLE);
						jsTemp_num1.setVisibility(View.VISIBLE);
						jsTemp_num2.setVisibility(View.GONE);
						jsTemp_du.setVisibility(View.VISIBLE);
						int num1 = Integer.parseInt(tWeatherInfo.getJstemp().substring(1, 2));
						jsTemp_num1.setImageResource(tempNum[num1]);
					} else {
						jsTemp_nagetive.setVisibility(View.GONE);
						jsTemp_num1.setVisibility(View.VISIBLE);
						jsTemp_num2.setVisibility(View.VISIBLE);
						jsTemp_du.setVisibility(View.VISIBLE);
						int num1 = Integer.parseInt(tWeatherInfo.getJstemp().substring(0, 1));
						int num2 = Integer.parseInt(tWeatherInfo.getJstemp().substring(1, 2));
						jsTemp_num1.setImageResource(tempNum[num1]);
						jsTemp_num2.setImageResource(tempNum[num2]);
					}
				} else if (tWeatherInfo.getJstemp().length() == 1) {
					jsTemp_nagetive.setVisibility(View.GONE);
					jsTemp_num1.setVisibility(View.VISIBLE);
					jsTemp_num2.setVisibility(View.GONE);
					jsTemp_du.setVisibility(View.VISIBLE);
					int num1 = Integer.parseInt(tWeatherInfo.getJstemp().substring(0, 1));
					jsTemp_num1.setImageResource(tempNum[num1]);
				}

				// The server may send the text "null" as img, which gets the default icon; any
				// other value is parsed as an index into weatherImages.
				if (tWeatherInfo.getImg().equals("null")) {
					img.setImageResource(R.drawable.w_default);
				} else {
					img.setImageResource(weatherImages[Integer.parseInt(tWeatherInfo.getImg())]);
				}
				weather.setText(tWeatherInfo.getWeather());
				temp.setText(tWeatherInfo.getTemp());
				humidity.setText("湿度" + tWeatherInfo.getHumidity());


				wind.setText(tWeatherInfo.getWD() + tWeatherInfo.getWS());
				ttime.setText(tWeatherInfo.getTime() + " 发布");

				if (tWeatherInfo.getPm().equals("") || tWeatherInfo.getPm().equals("null")) {
					// A missing or "null" PM value is shown as 无, as an empty 忌 list is.
					pm25.setText("无");
				} else {

					pm25.setText(tWeatherInfo.getPm());
				}
				calitem_solar.setText(tWeatherInfo.getDate() + "  " + tWeatherInfo.getWeek());
				calitem_lunar.setText(tWeatherInfo.getLunar());
				// An empty YI string shows 诸事不宜 instead of a list.
				if (tWeatherInfo.getYi().equals("")) {
					calitem_yi.setText("诸事不宜");
				} else {
					String yiString = tWeatherInfo.getYi();
					String yi = "";
					
					// 最多显示前9项
					String[] yiStr = yiString.split("、");
					// Items are separated by 、; with 12 items, the first nine are rejoined with 、
					// and no trailing separator, while eight or fewer keep the original string.
					if (yiStr.length >= 9) {
						for (int i = 0; i < 9; i++) {
							if (i == 8) {
								yi = yi + yiStr[i];
							} else {
								yi = yi + yiStr[i] + "、";
							}
						}
					}else {
						yi = yiString;
					}
					calitem_yi.setText(yi);
				}
				// JI follows the same rules as YI, except that an empty value shows 无.
				if (tWeatherInfo.getJi().equals("")) {
					calitem_ji.setText("无");
				} else {
					String jiString = tWeatherInfo.getJi();
					String ji = "";
					String[] jiStr = jiString.split("、");
					if (jiStr.length >= 9) {
						for (int i = 0; i < 9; i++) {
							if (i == 8) {
								ji = ji + jiStr[i];
							} else {
								ji = ji + jiStr[i] + "、";
							}
						}
					}else {
						ji = jiString;
					}
					calitem_ji.setText(ji);
				}

				// A new adapter is set on each INIT so the gallery binds the freshly parsed list.
				gallery.setAdapter(new WeatherAdapter(WeatherActivity.this, listWeather, weatherImages));
			} else if (msg.what == NETERROR) {
				// On failure only the dialog closes; the views keep what the last successful fetch
				// put there.
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_main);
		initWidgets();
		// Starts the first fetch only after initWidgets, because the handler and the click
		// listeners below use those views.
		getWeatherFromNet();
		btn_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_SENDTO);
				// smsto: with no number opens a messaging app with the body filled in and leaves
				// the recipient to the user.
				intent.setData(Uri.parse("smsto:"));
				// Built from tWeatherInfo at click time, so before any successful fetch it uses
				// the values of the initial TWeatherInfo.
				intent.putExtra("sms_body",
						"扬州 " + tWeatherInfo.getDate() + " " + tWeatherInfo.getWeek() + " " + tWeatherInfo.getTemp()
								+ " " + tWeatherInfo.getWeather() + " pm2.5值:" + tWeatherInfo.getPm()+"\n来自无限扬州Android客户端");
				startActivity(intent);

			}
		});

		btn_tip_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press flips the panel between shown and hidden and swaps the button
				// background to match.
				if (!isExpand) {
					isExpand = true;
					layout_suggest.setVisibility(View.VISIBLE);
					btn_tip_down.setBackgroundResource(R.drawable.tip_button_press);
				} else {
					isExpand = false;
					btn_tip_down.setBackgroundResource(R.drawable.tip_button_normal);
					layout_suggest.setVisibility(View.GONE);
				}

			}
		});

		btn_tip_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the panel and resets isExpand, so the next tip-down press opens it again.
				isExpand = false;
				btn_tip_down.setBackgroundResource(R.drawable.tip_button_normal);
				layout_suggest.setVisibility(View.GONE);

			}
		});

		btn_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getWeatherFromNet();
			}
		});

		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWidgets() {
		btn_refresh = (ImageButton) findViewById(R.id.weather_main_refresh);
		btn_return = (ImageButton) findViewById(R.id.menuBtn);
		gallery = (GalleryFlow) findViewById(R.id.weatherlayout_gallery);
		img = (ImageView) findViewById(R.id.weatherlayout_img);
		weather = (TextView) findViewById(R.id.weatherlayout_weather);
		temp = (TextView) findViewById(R.id.weatherlayout_temp);
		humidity = (TextView) findViewById(R.id.weatherlayout_humidity);
		wind = (TextView) findViewById(R.id.weatherlayout_wind);
		pm25 = (TextView) findViewById(R.id.weatherlayout_pm25);
		ttime = (TextView) findViewById(R.id.weatherlayout_time);
		btn_message = (Button) findViewById(R.id.weatherlayout_message);
		jsTemp_nagetive = (LinearLayout) findViewById(R.id.temp_pic_negative);
		jsTemp_num1 = (ImageView) findViewById(R.id.temp_pic_n1);
		jsTemp_num2 = (ImageView) findViewById(R.id.temp_pic_n2);
		jsTemp_du = (ImageView) findViewById(R.id.temp_pic_nd);
		btn_tip_down = (Button) findViewById(R.id.btn_tip_down);
		layout_suggest = (RelativeLayout) findViewById(R.id.layout_suggest);
		btn_tip_up = (Button) findViewById(R.id.btn_suggest_up);
		calitem_solar = (TextView) findViewById(R.id.calitem_solar);
		calitem_lunar = (TextView) findViewById(R.id.calitem_lunar);
		calitem_yi = (TextView) findViewById(R.id.calitem_yi);
		calitem_ji = (TextView) findViewById(R.id.calitem_ji);

	}

	private void getWeatherFromNet() {
		// An indeterminate, cancelable dialog with no title, kept in the field so the handler can
		// dismiss it; each refresh replaces it.
		dialog = ProgressDialog.show(WeatherActivity.this, null, "正在获取天气...", true, true);
		// Hidden so that no second fetch can start meanwhile; the handler makes it visible again
		// on either result.
		btn_refresh.setVisibility(View.GONE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String content = Contants.getContent("http://weather.example:8001/weather_json.php");
					// A failed fetch comes back as "error" and ends in NETERROR as well.
					if (content.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
						return;
					}
					// Both fields are written on this worker thread and read by the handler once
					// INIT arrives. The parsers swallow JSON errors, so partly parsed data can
					// still reach INIT.
					listWeather = ParseWeather.PareseFWeather(content);
					tWeatherInfo = ParseWeather.PareseTWeather(content);
					handler.sendEmptyMessage(INIT);
				} catch (Exception e) {
					// Any exception from fetching or parsing is reported as NETERROR as well.
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

}
