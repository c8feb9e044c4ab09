/*
 * Binds LiveBCInfo items to list rows, each with a name, a logo loaded through BitmapUtils and a
 * watch button whose icon reflects the item's play state. Button taps go back through the
 * ListItemClickHelp given to the constructor, with the row view, the parent, the position and the
 * button's id, so the receiver can switch on that id. setList must be called before the list is
 * shown, because getCount and getView read the list directly.
 */
package com.elnenix.infinite.programlive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.ListItemClickHelp;

import java.util.ArrayList;

public class LiveBCAdapter extends BaseAdapter{
	
	private Context context;
	private BitmapUtils bitmapUtils;
	private ArrayList<LiveBCInfo> list;
	private ListItemClickHelp clickHelp;

	
	public LiveBCAdapter(Context context, BitmapUtils bitmapUtils,ListItemClickHelp clickHelp) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.clickHelp = clickHelp;
	}
	
	/**
	 * Keeps the reference it is given; callers must still call notifyDataSetChanged themselves.
	 */
	public void setList(ArrayList<LiveBCInfo> list){
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(final int  position, View convertView, final ViewGroup parent) {
		 ViewHolder holder;
		// Rows are recycled: each view is looked up once and cached in a ViewHolder stored as the
		// row's tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.programlive_listview_item2, null);
			holder=new ViewHolder();
			holder.name=(TextView)convertView.findViewById(R.id.eventlive_item_title);
			holder.logoImg=(ImageView)convertView.findViewById(R.id.eventlive_item_img);
			holder.btn_watch=(ImageView)convertView.findViewById(R.id.eventlive_item_btnwatch);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// Logo values are paths appended to a fixed host.
		bitmapUtils.display(holder.logoImg, "http://media.example:8001" + list.get(position).getLogo());
		
		if(list.get(position).isPlay()){
			holder.btn_watch.setImageResource(R.drawable.btn_program_live_broadcast_pause);
		}else{
			holder.btn_watch.setImageResource(R.drawable.btn_program_live_broadcast_watch);
		}
		final View view=convertView;
		final int p = position;
		// The button id is passed as `which`, and it matches the R.id case that
		// LiveBCActivity.onClick switches on.
		final int widget = holder.btn_watch.getId();
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was created for.
		holder.btn_watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickHelp.onClick(view, parent, p, widget);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private TextView name;
		private ImageView logoImg;
		private ImageView btn_watch;
	}
}
