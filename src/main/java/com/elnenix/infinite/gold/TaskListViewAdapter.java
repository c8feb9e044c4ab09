/*
 * Adapter that shows tasks in a list, one row per InfoTask, with the task name, its reward in gold
 * coins and a done or not-done status. Rows are recycled: a ViewHolder stored in each row's tag
 * keeps its three text views, so they are looked up only when a row is first inflated.
 */
package com.elnenix.infinite.gold;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenix.infinite.R;

import java.util.ArrayList;

public class TaskListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InfoTask> list;
	/**
	 * The list is held by reference, so getCount and getView follow whatever the caller's list
	 * contains.
	 */
	public TaskListViewAdapter(Context context, ArrayList<InfoTask> list) {
		super();
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(
					R.layout.task_listview_item, parent,false);
			holder=new ViewHolder();
			holder.txt_name=(TextView)convertView.findViewById(R.id.task_listview_item_txt_name);
			holder.txt_reward=(TextView)convertView.findViewById(R.id.task_listview_item_txt_reward);
			holder.txt_statu=(TextView)convertView.findViewById(R.id.task_listview_item_txt_statu);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.txt_name.setText(list.get(position).getJob_name());
		// The score string gets the coin suffix appended, so a score of 20 reads 20金币.
		holder.txt_reward.setText(list.get(position).getScore()+"金币");
		// Both branches set all three colours because a recycled row may still carry the colours
		// of the other state.
		if(list.get(position).getDone().equals("true")){
			holder.txt_statu.setText("已完成");
			holder.txt_statu.setTextColor(Color.rgb(178, 178, 178));
			holder.txt_name.setTextColor(Color.rgb(178, 178, 178));
			holder.txt_reward.setTextColor(Color.rgb(178, 178, 178));
		}else if(list.get(position).getDone().equals("false")){
			holder.txt_statu.setText("未完成");
			holder.txt_statu.setTextColor(Color.rgb(255, 142, 21));
			holder.txt_name.setTextColor(Color.rgb(7, 7, 7));
			holder.txt_reward.setTextColor(Color.rgb(7, 7, 7));
		}
		return convertView;
	}
	class ViewHolder{
		TextView txt_name,txt_reward,txt_statu;
	}
}
