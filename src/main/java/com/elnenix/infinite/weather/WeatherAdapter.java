/*
 * Gallery adapter that shows the first three forecast days side by side in one item view. getCount
 * is fixed at 1, so getView fills three day slots from list indices 0, 1 and 2, and a list with
 * fewer than three entries makes list.get throw. Icons come from the img-code table the activity
 * passes in, with the text "null" mapped to the default icon. A ViewHolder kept in the view's tag
 * saves the fifteen lookups when a view is reused.
 */
package com.elnenix.infinite.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.util.List;

public class WeatherAdapter extends BaseAdapter {

	private Context context;
	private List<FWeatherInfo> list;
	private int[] weatherImg;

	/**
	 * Stores the references as given; list is the same object the activity passed, not a copy.
	 */
	public WeatherAdapter(Context context, List<FWeatherInfo> list, int[] weatherImg) {
		super();
		this.context = context;
		this.list = list;
		this.weatherImg = weatherImg;
	}

	@Override
	public int getCount() {
		// A single item holds all three days.
		return 1;
	}

	@Override
	public Object getItem(int arg0) {
		// No item object or id is exposed; the gallery only needs the view.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder;

		// Inflates only when there is no view to reuse; attachToRoot false lets parent supply
		// layout params while the gallery adds the view itself.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(R.layout.weather_gallery_weatheritem, parent, false);
			holder = new ViewHolder();

			holder.first_week = (TextView) convertview.findViewById(R.id.firstday_week);
			holder.first_date = (TextView) convertview.findViewById(R.id.firstday_date);
			holder.first_img = (ImageView) convertview.findViewById(R.id.firstday_img);
			holder.first_weather = (TextView) convertview.findViewById(R.id.firstday_weather);
			holder.first_temp = (TextView) convertview.findViewById(R.id.firstday_temp);

			holder.second_week = (TextView) convertview.findViewById(R.id.secondday_week);
			holder.second_date = (TextView) convertview.findViewById(R.id.secondday_date);
			holder.second_img = (ImageView) convertview.findViewById(R.id.secondday_img);
			holder.second_weather = (TextView) convertview.findViewById(R.id.secondday_weather);
			holder.second_temp = (TextView) convertview.findViewById(R.id.secondday_temp);

			holder.third_week = (TextView) convertview.findViewById(R.id.thirdday_week);
			holder.third_date = (TextView) convertview.findViewById(R.id.thirdday_date);
			holder.third_img = (ImageView) convertview.findViewById(R.id.thirdday_img);
			holder.third_weather = (TextView) convertview.findViewById(R.id.thirdday_weather);
			holder.third_temp = (TextView) convertview.findViewById(R.id.thirdday_temp);


			
			convertview.setTag(holder);
		} else {
			// A reused view already carries the holder set on it when it was inflated.
			holder = (ViewHolder) convertview.getTag();
		}

		// Shortens week names, e.g. 星期一 becomes 周一.
		holder.first_week.setText(list.get(0).getWeek().replace("星期", "周"));
		holder.first_date.setText(list.get(0).getDate());
		// The text "null" gets the default icon; any other img value is parsed as an index into
		// weatherImg, as in the activity.
		if (list.get(0).getImg().equals("null")) {
			holder.first_img.setImageResource(R.drawable.w_default);
		} else {
			holder.first_img.setImageResource(weatherImg[Integer.parseInt(list.get(0).getImg())]);
		}
		holder.first_weather.setText(list.get(0).getWeather());
		holder.first_temp.setText(list.get(0).getTemp());

		holder.second_week.setText(list.get(1).getWeek().replace("星期", "周"));
		holder.second_date.setText(list.get(1).getDate());
		if (list.get(1).getImg().equals("null")) {
			holder.second_img.setImageResource(R.drawable.w_default);
		} else {
			holder.second_img.setImageResource(weatherImg[Integer.parseInt(list.get(1).getImg())]);
		}
		holder.second_weather.setText(list.get(1).getWeather());
		holder.second_temp.setText(list.get(1).getTemp());

		holder.third_week.setText(list.get(2).getWeek().replace("星期", "周"));
		holder.third_date.setText(list.get(2).getDate());
		if (list.get(2).getImg().equals("null")) {
			holder.third_img.setImageResource(R.drawable.w_default);
		} else {
			holder.third_img.setImageResource(weatherImg[Integer.parseInt(list.get(2).getImg())]);
		}
		holder.third_weather.setText(list.get(2).getWeather());
		holder.third_temp.setText(list.get(2).getTemp());
		
		
		return convertview;
	}

	/**
	 * Holds the child views of one inflated item so that rebinding skips findViewById.
	 */
	class ViewHolder {
		TextView first_week, second_week, third_week;
		ImageView first_img, second_img, third_img;
		TextView first_date, second_date, third_date;
		TextView first_weather, second_weather, third_weather;
		TextView first_temp, second_temp, third_temp;
		TextView calitem_solar, calitem_lunar, calitem_yi, calitem_ji;
	}

}
