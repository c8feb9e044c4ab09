/*
 * Binds each SettingAppInfo in the given list to a row showing its name, brief, hit count,
 * thumbnail and a download button. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, then rebinds every field and the click listener for the current position. getItem
 * and getItemId return null and 0, so callers read entries straight from the list, as the
 * activity's item click listener does.
 */
package com.elnenix.infinite.rightpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.DownAndInstallApk;

import java.util.ArrayList;

public class SettingAppAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SettingAppInfo> list;
	private BitmapUtils bitmapUtils;

	public SettingAppAdapter(Context context,
			ArrayList<SettingAppInfo> list, BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		// The list reference is stored, not copied; the activity creates a new adapter whenever it
		// replaces its list.
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A row is inflated only when no recycled view is offered, so the findViewById lookups run
		// once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.setting_app_item, parent, false);
			holder = new ViewHolder();

			holder.img_show = (ImageView) convertView
					.findViewById(R.id.setting_app_item_img);
			holder.img_download = (ImageView) convertView
					.findViewById(R.id.setting_app_item_download);
			holder.txt_appName = (TextView) convertView
					.findViewById(R.id.setting_app_item_appName);
			holder.txt_appBriefs = (TextView) convertView
					.findViewById(R.id.setting_app_item_appBriefs);
			holder.txt_likeNum = (TextView) convertView
					.findViewById(R.id.setting_app_item_likeNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_appName.setText(list.get(position).getAppName());
		holder.txt_appBriefs.setText(list.get(position).getBriefs());
		holder.txt_likeNum.setText(list.get(position).getHits());

		// The listener is replaced on every bind, so a recycled row downloads the app now shown at
		// this position, not the one it first held.
		holder.img_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownAndInstallApk downAndInstallApk = new DownAndInstallApk(context, list.get(position).getDownload_link());
				downAndInstallApk.showDownloadDialog();	
			}
		});

		// The thumbnail is a server-relative path joined to the host; BitmapUtils loads it into
		// the image view.
		bitmapUtils.display(holder.img_show,
				"http://app.example:8001" + list.get(position).getThumbnail());

		return convertView;
	}

	/**
	 * Holds a row's child views so rebinding skips the lookups.
	 */
	private class ViewHolder {
		ImageView img_show;
		ImageView img_download;
		TextView txt_appName;
		TextView txt_appBriefs;
		TextView txt_likeNum;
	}
}
