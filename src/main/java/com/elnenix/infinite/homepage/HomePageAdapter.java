/*
 * Binds the parsed home-page sections to a two-level expandable list. Each group row shows a
 * section name, a tag strip and an optional image gallery fed by that section's group list. Each
 * child row shows one item's title and thumbnail. The sections come in through setList and are
 * read directly on every bind, so this adapter and each gallery adapter it creates index into the
 * same HomePageInfo objects. Tapping a child row opens one of three screens, chosen from the
 * item's type and goods flag by the same routing HomePageTopAdapter uses for gallery items.
 */
package com.elnenix.infinite.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;
import com.elnenix.infinite.findcheap.FindCheapDetailActivity;
import com.elnenix.infinite.news.NewsSubjectDetail;
import com.elnenix.infinite.news.WebViewActivity;

import java.util.ArrayList;

public class HomePageAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	/**
	 * Starts empty rather than null, so the group count is zero until setList is called.
	 */
	private ArrayList<HomePageInfo> list = new ArrayList<HomePageInfo>();
	/**
	 * Shared image loader, passed unchanged to every gallery adapter this class creates.
	 */
	private BitmapUtils bitmapUtils = null;
	
	public HomePageAdapter(Context context, BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.bitmapUtils = bitmapUtils;
	}
	
	/**
	 * Stores the reference without copying, so later changes to the passed list show up on the
	 * next bind.
	 */
	public void setList(ArrayList<HomePageInfo> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Relies on every section having a non-null child list; ParseHomePage always sets one,
		// possibly empty.
		return list.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		// Holder pattern: views are inflated and looked up once per new row, then reused from the
		// tag when a row is recycled.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.homepage_group_item2, null);
			holder = new GroupHolder();
			holder.mGroupGallery = (GalleryFlow) convertView.findViewById(R.id.homepage_group_item2_gallery);
			holder.mGroupLinearLayoutTag = (LinearLayout) convertView.findViewById(R.id.homepage_group_item2_taglayout);
			holder.mGroupName = (TextView) convertView.findViewById(R.id.homepage_group_item2_name);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		
		holder.mGroupName.setText(list.get(groupPosition).getName());
		holder.mGroupLinearLayoutTag.setBackgroundColor(Color.rgb(235, 4, 14));
		ArrayList<HomepageListInfo> groupList = list.get(groupPosition).getGroupList();
		// A null or empty gallery list hides the gallery.
		if(groupList != null && groupList.size() > 0)
		{
			holder.mGroupGallery.setVisibility(View.VISIBLE);
			// The gallery spans the window width at half that height with integer division; a
			// width of 1080 gives 1080 x 540, and an odd width such as 1081 also gives a height of
			// 540.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
					(Contants.getWindowWidth(mContext), (Contants.getWindowWidth(mContext) * 1 / 2));
			holder.mGroupGallery.setLayoutParams(lp);

			// A new gallery adapter is built on every bind, so a recycled row never keeps another
			// section's images.
			HomePageTopAdapter adapter = new HomePageTopAdapter(mContext, bitmapUtils);
			adapter.setList(groupList);
			holder.mGroupGallery.setAdapter(adapter);
		}else{
			holder.mGroupGallery.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	private class GroupHolder{
		private TextView mGroupName;
		private GalleryFlow mGroupGallery;
		private LinearLayout mGroupLinearLayoutTag; 
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.homepage_child_item2, null);
			holder = new ChildHolder();
			holder.mChildNewsTitle = (TextView) convertView.findViewById(R.id.homepage_child_item2_title);
			holder.mChildNewsImg = (ImageView) convertView.findViewById(R.id.homepage_child_item2_img);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		 
		// The click listener below captures this list and the position, so it is set again on each
		// bind to make a recycled row open its current item.
		final ArrayList<HomepageListInfo> childList = list.get(groupPosition).getChildList();
		final String typeID = childList.get(childPosition).getTypeID();
		//本地
		if(typeID.equals("1")){
			holder.mChildNewsTitle.setText(Html.fromHtml("<font color=#e35757>本地   </font><font color=#1a1a1a>"
					+ childList.get(childPosition).getTitle()+"</font>"));	
		} else if (typeID.equals("2")) {	//时事
			holder.mChildNewsTitle.setText(Html.fromHtml("<font color=#e35757>时事   </font><font color=#1a1a1a>"
					+ childList.get(childPosition).getTitle()+"</font>"));
		}  else if (typeID.equals("3")) {	//专题
			holder.mChildNewsTitle.setText(Html.fromHtml("<font color=#e35757>专题   </font><font color=#1a1a1a>"
					+ childList.get(childPosition).getTitle()+"</font>"));
		} else if (typeID.equals("4")) {	//谈资
			holder.mChildNewsTitle.setText(Html.fromHtml("<font color=#e35757>谈资   </font><font color=#1a1a1a>"
					+ childList.get(childPosition).getTitle()+"</font>"));
		} else{
			holder.mChildNewsTitle.setText(childList.get(childPosition).getTitle());
		}
		// The thumbnail field holds a path that is appended to a fixed server prefix; FIT_XY then
		// stretches the image to fill the view whatever its aspect ratio.
		bitmapUtils.display(holder.mChildNewsImg, "http://app-server.example:8001"+childList.get(childPosition).getThumbnail()); 
		holder.mChildNewsImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Order matters: type "3" always opens the subject screen, even for an item also marked as
		// goods. Only after that does an is_goods of "1" open the goods detail, and everything
		// else opens the web view with five string extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					if(typeID.equals("3")){		//专题
						Intent intent = new Intent(mContext,NewsSubjectDetail.class);
						Bundle bundle = new Bundle();
						// The subject screen is keyed by themeID, not by the item's own id.
						bundle.putString("id", childList.get(childPosition).getThemeID());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else if (childList.get(childPosition).getIsGoods().equals("1")){
						//特卖
						Intent intent = new Intent(mContext,FindCheapDetailActivity.class);
						intent.putExtra("id", childList.get(childPosition).getId());
						intent.putExtra("imgurl", childList.get(childPosition).getThumbnail());
						mContext.startActivity(intent);
					} else {	//新闻
						Intent intent = new Intent(mContext,WebViewActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("typeID", childList.get(childPosition).getTypeID());
						bundle.putString("url", childList.get(childPosition).getHtml());
						bundle.putString("news_id", childList.get(childPosition).getId());
						bundle.putString("title", childList.get(childPosition).getTitle());
						bundle.putString("responseCount", childList.get(childPosition).getResponseCount());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
			}
		});
		return convertView;
	}

	private class ChildHolder{
		private TextView mChildNewsTitle;
		private ImageView mChildNewsImg;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report selectable, while navigation itself comes from each row's own click
		// listener.
		return true;
	}

}
