/*
 * Adapts a list of posts to an expandable list. Each post is a group row with avatar, nickname,
 * time, text and an optional picture, and tapping the picture opens it in a dialog that fills the
 * screen below the status bar. Group and child views are recycled through holder objects kept in
 * the view tags. Image URLs are built by prefixing the server address to the relative paths in
 * each post, and loading is handed to the shared BitmapUtils. Children are counted from each
 * post's nested list, but their content is hidden.
 */
package com.elnenix.infinite.gossip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;

import java.util.List;

public class GossipMyAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	private Activity activity;
	private List<RoadConditionBroadcastInfo> list;
	private  BitmapUtils bitmapUtils;
	/** 大图所需 */
	private Dialog picDialog;

	/**
	 * The list is kept by reference, not copied. A caller that appends to it must call
	 * notifyDataSetChanged for the rows to appear.
	 */
	public GossipMyAdapter(Context mContext,Activity activity,BitmapUtils bitmapUtils,List<RoadConditionBroadcastInfo> list) {
		this.mContext = mContext;
		this.activity = activity;
		this.bitmapUtils = bitmapUtils;
		this.list = list;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int grouPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		/** 节省内置的显示资源 **/
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandable_child_item, parent, false);			
			holder = new ChildHolder();
			holder.child_layout=(LinearLayout)convertView.findViewById(R.id.road_broadcast_childitem);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder)convertView.getTag();
		}			
		// The child content is hidden on every bind, for new and recycled rows alike, so expanded
		// groups show no child content.
		holder.child_layout.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Caps the child count: 5 or more nested items report 6, and fewer report their own size.
		// Example: 7 gives 6, 5 gives 6 and 3 gives 3.
		if (list.get(groupPosition).getList().size()>=5){
			return 6;
		}else{
			return list.get(groupPosition).getList().size();
		} 
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One group per post. GossipMy reads this count to expand every group and as the load-more
		// offset.
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		/** 节省内置的显示资源 **/
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandable_group_item, parent, false);				
			
			holder = new GroupHolder();			
			holder.img_avatar=(ImageView)convertView.findViewById(R.id.expandable_groupitem_avatar);
			holder.txt_nickname=(TextView)convertView.findViewById(R.id.expandable_groupitem_nickname);
			holder.txt_datetime=(TextView)convertView.findViewById(R.id.expandable_groupitem_datetime);
			holder.txt_title=(TextView)convertView.findViewById(R.id.expandable_groupitem_title);
			holder.layout_bottom=(RelativeLayout)convertView.findViewById(R.id.expandable_groupitem_bottom);
			holder.img_pic=(ImageView)convertView.findViewById(R.id.expandable_groupitem_pic);	
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder)convertView.getTag();
		}
		
		
		// 头像
		if(list.get(groupPosition).getCover().trim().equals("") || list.get(groupPosition).getCover().trim().equals("null")){
			// An empty cover or the literal text "null" falls back to the bundled avatar.
			// Otherwise the relative path is appended to the server address.
			holder.img_avatar.setImageResource(R.drawable.wxyz_boy);
		}else{
			bitmapUtils.display(holder.img_avatar, "http://app-server.example:8001"+list.get(groupPosition).getCover());
		}
		
		// 话题
		if(list.get(groupPosition).getContent().trim().equals("") || list.get(groupPosition).getContent().trim().equals("null")){
			holder.txt_title.setVisibility(View.GONE);
		}else{
			// Visibility is set in both branches because a recycled row may still carry the state
			// of a different post.
			holder.txt_title.setVisibility(View.VISIBLE);
			holder.txt_title.setText(list.get(groupPosition).getContent());
		}
		
		// 昵称和时间
		holder.txt_nickname.setText(list.get(groupPosition).getEditor());
		holder.txt_datetime.setText(list.get(groupPosition).getDatetime());
		
		// The bottom bar is hidden on every row.
		holder.layout_bottom.setVisibility(View.GONE);
		
		// 图片
		if(list.get(groupPosition).getThumbnail().trim().equals("") || list.get(groupPosition).getThumbnail().trim().equals("null")){
			holder.img_pic.setVisibility(View.GONE);
		}else{
			holder.img_pic.setVisibility(View.VISIBLE);
			// A new listener is attached on each bind so the click reads this row's groupPosition.
			// A row whose picture is hidden may keep an older listener, but a GONE view cannot be
			// tapped.
			bitmapUtils.display(holder.img_pic, "http://app-server.example:8001"+list.get(groupPosition).getThumbnail());
			// 给图片设置点击监听器
			holder.img_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is rebuilt on every tap and the field holds the latest one, which
					// its close button dismisses.
					picDialog =new Dialog(mContext,R.style.RotationDialog);
				    picDialog.setContentView(R.layout.pic_larger_dialog);
				    WindowManager.LayoutParams lay =picDialog.getWindow().getAttributes();
				    // Sizes the window before show, so the dialog opens at full width below the
				    // status bar.
				    setParams(lay, activity);
				    picDialog.show();
				
					ImageButton btn_close = (ImageButton)picDialog.findViewById(R.id.larger_close);
					btn_close.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							picDialog.dismiss();
						}
					});	
						
					ImageView pic_img = (ImageView)picDialog.findViewById(R.id.larger_pic);
					// The large view loads the same thumbnail URL as the row.
					bitmapUtils.display(pic_img,"http://app-server.example:8001"+ list.get(groupPosition).getThumbnail());
				}
			});
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 设置对话框的大小
	 * 
	 * @param lay
	 * @param activity
	 */
	private void setParams(WindowManager.LayoutParams lay, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		// The top of the visible frame is the height taken by the status bar; when it reads 0, a
		// fixed 38 pixels is used instead. Example: a screen 1920 pixels high with a top of 50
		// gives a dialog height of 1870.
		int top = rect.top;
		if (top == 0) {
			top = 38;
		}

		lay.height = dm.heightPixels - top;
		lay.width = dm.widthPixels;
	}
	
	
	/**
	 * Views looked up once per inflated group row and reused when the row is recycled.
	 */
	private class GroupHolder{
		ImageView img_avatar;
		TextView txt_nickname;
		TextView txt_datetime;
		TextView txt_title;
		RelativeLayout layout_bottom;	
		ImageView img_pic;
	}
	
	private class ChildHolder{
		LinearLayout child_layout;
	}

}
