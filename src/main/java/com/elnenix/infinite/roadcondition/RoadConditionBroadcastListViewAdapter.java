/*
 * Binds a list of road-condition broadcasts to an expandable list. Each group row shows a post's
 * author, time, text, theme badge and optional thumbnail, and its children show up to five
 * comments plus a trailing total-count row. The list arrives later through setList and is read on
 * every bind, so it must be set before the view asks for counts. Tapping a group opens
 * RoadConditionBroadcastCommentDetail with the whole item, and tapping the thumbnail opens a
 * near-full-screen dialog with the larger image. The comment button is forwarded to the
 * ListItemClickHelp callback, and all images load through the shared BitmapUtils instance.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.ListItemClickHelp;

import java.util.List;

public class RoadConditionBroadcastListViewAdapter extends
		BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Backing data, null until setList is called; group positions index into it directly, and each
	 * item's own getList() holds that group's comments.
	 */
	private List<RoadConditionBroadcastInfo> list;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	/**
	 * Scratch field overwritten on each group bind with the theme badge icon; nothing in it is
	 * read after that bind.
	 */
	private Drawable drawable;
	private ListItemClickHelp callback;
	/**
	 * Most recently opened enlarged-picture dialog; each thumbnail tap replaces it, and the close
	 * button dismisses whatever this field holds at that moment.
	 */
	private Dialog picDialog;

	public RoadConditionBroadcastListViewAdapter(Context mContext,
			Activity activity, BitmapUtils bitmapUtils,
			ListItemClickHelp callbak) {
		this.mContext = mContext;
		this.activity = activity;
		this.bitmapUtils = bitmapUtils;
		callback = callbak;
	}

	/**
	 * Only swaps the list reference; no change notification is sent from here.
	 */
	public void setList(List<RoadConditionBroadcastInfo> list) {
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
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {

		ChildHolder holder;

		// Inflates the row and caches its four views only for a fresh row; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandable_child_item, parent, false);

			holder = new ChildHolder();

			holder.child_layout1 = (LinearLayout) convertView
					.findViewById(R.id.road_broadcast_childitem_layout1);

			holder.child_commentContent = (TextView) convertView
					.findViewById(R.id.road_broadcast_childitem_commentComent);

			holder.child_layout2 = (LinearLayout) convertView
					.findViewById(R.id.road_broadcast_childitem_layout2);

			holder.child_commentCount = (TextView) convertView
					.findViewById(R.id.road_broadcast_childitem_commentCount);

			convertView.setTag(holder);
		} else {

			holder = (ChildHolder) convertView.getTag();
		}
		// The sixth row (index 5) shows the total comment count instead of a comment
		if (childPosition != 5) {
			// Both layouts are set on every bind because a recycled row may last have been the
			// count row.
			holder.child_layout1.setVisibility(View.VISIBLE);
			holder.child_layout2.setVisibility(View.GONE);

			String mUser = "";
			// A reply user that is blank or the literal text "null" marks a plain comment labelled
			// "user:". Otherwise the label is the reply user, then the original user in
			// parentheses, then a colon.
			if (list.get(groupPosition).getList().get(childPosition)
					.getReply_user().trim().equals("")
					|| list.get(groupPosition).getList().get(childPosition)
							.getReply_user().trim().equals("null")) {
				mUser = list.get(groupPosition).getList().get(childPosition)
						.getUser()
						+ ":";
			} else {
				mUser = list.get(groupPosition).getList().get(childPosition)
						.getReply_user()
						+ "(回复"
						+ list.get(groupPosition).getList().get(childPosition)
								.getUser() + "):";
			}

			String mComment = list.get(groupPosition).getList()
					.get(childPosition).getComment();

			if (holder.child_commentContent != null) {
				// The label and the comment are rendered in two different font colors by building
				// an HTML string.
				holder.child_commentContent.setText(Html
						.fromHtml("<font color=#01c0ff>"
								+ mUser
								+ "</font><font color=#343434>"
								+ mComment + "</font>"));
			}
		} else {
			holder.child_layout1.setVisibility(View.GONE);
			holder.child_layout2.setVisibility(View.VISIBLE);
			if(holder.child_commentCount!=null){
				// Counts every comment in the group, not just the rows shown: a group with 8
				// comments shows five comment rows and a count of 8.
				holder.child_commentCount.setText("共"
						+ list.get(groupPosition).getList()
								.size() + "条评论");
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Caps the rows at six. 3 comments give 3 rows and no count row, while 5 or more give 6
		// rows: the first five comments plus the count row at index 5.
		return list.get(groupPosition).getList().size() >= 5 ? 6 : list
				.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {

		GroupHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandable_group_item, parent, false);

			holder = new GroupHolder();

			holder.img_avatar = (ImageView) convertView
					.findViewById(R.id.expandable_groupitem_avatar);

			holder.txt_nickname = (TextView) convertView
					.findViewById(R.id.expandable_groupitem_nickname);

			holder.txt_datetime = (TextView) convertView
					.findViewById(R.id.expandable_groupitem_datetime);

			holder.txt_title = (TextView) convertView
					.findViewById(R.id.expandable_groupitem_title);

			holder.txt_themeName = (TextView) convertView
					.findViewById(R.id.expandable_groupitem_themeName);

			holder.img_pic = (ImageView) convertView
					.findViewById(R.id.expandable_groupitem_pic);

			holder.btn_comment = (ImageView) convertView
					.findViewById(R.id.expandable_groupitem_btn_comment);

			convertView.setTag(holder);
		} else {

			holder = (GroupHolder) convertView.getTag();
		}

		// The listener is reattached on every bind so that a recycled row opens the item at its
		// current group position, passed whole as a Serializable under "groupInfo".
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						RoadConditionBroadcastCommentDetail.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("groupInfo", list.get(groupPosition));

				intent.putExtras(bundle);

				mContext.startActivity(intent);

			}
		});

		// Cover, content and thumbnail all treat a blank value or the literal "null" as missing. A
		// missing cover falls back to a bundled avatar, and present paths are appended to a fixed
		// server base URL.
		if (list.get(groupPosition).getCover().trim().equals("")
				|| list.get(groupPosition).getCover().trim().equals("null")) {
			holder.img_avatar.setImageResource(R.drawable.wxyz_boy);
		} else {
			bitmapUtils.display(holder.img_avatar, "http://wxyz.example:8001"
					+ list.get(groupPosition).getCover());
		}

		if (list.get(groupPosition).getContent().trim().equals("")
				|| list.get(groupPosition).getContent().trim().equals("null")) {
			holder.txt_title.setVisibility(View.GONE);
		} else {
			holder.txt_title.setVisibility(View.VISIBLE);
			holder.txt_title.setText(list.get(groupPosition).getContent());
		}

		// Each of five known theme names selects its own badge drawable and text color, and any
		// other name gets the default drawable in black. Bounds are set first because
		// setCompoundDrawables draws nothing without them.
		if (list.get(groupPosition).getThemeName().equals("施工")) {
			drawable = activity.getResources().getDrawable(
					R.drawable.road_drawable_1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.txt_themeName.setCompoundDrawables(drawable, null, null,
					null);
			holder.txt_themeName.setTextColor(Color.rgb(254, 186, 1));
		} else if (list.get(groupPosition).getThemeName().equals("事故")) {
			drawable = activity.getResources().getDrawable(
					R.drawable.road_drawable_2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.txt_themeName.setCompoundDrawables(drawable, null, null,
					null);
			holder.txt_themeName.setTextColor(Color.rgb(254, 0, 0));
		} else if (list.get(groupPosition).getThemeName().equals("拥堵")) {
			drawable = activity.getResources().getDrawable(
					R.drawable.road_drawable_3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.txt_themeName.setCompoundDrawables(drawable, null, null,
					null);
			holder.txt_themeName.setTextColor(Color.rgb(235, 95, 1));
		} else if (list.get(groupPosition).getThemeName().equals("管制")) {
			drawable = activity.getResources().getDrawable(
					R.drawable.road_drawable_4);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.txt_themeName.setCompoundDrawables(drawable, null, null,
					null);
			holder.txt_themeName.setTextColor(Color.rgb(0, 102, 255));
		} else if (list.get(groupPosition).getThemeName().equals("提醒")) {
			drawable = activity.getResources().getDrawable(
					R.drawable.road_drawable_5);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.txt_themeName.setCompoundDrawables(drawable, null, null,
					null);
			holder.txt_themeName.setTextColor(Color.rgb(75, 176, 1));
		} else {
			drawable = activity.getResources().getDrawable(
					R.drawable.road_drawable_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.txt_themeName.setCompoundDrawables(drawable, null, null,
					null);
			holder.txt_themeName.setTextColor(Color.rgb(0, 0, 0));
		}

		holder.txt_themeName.setText(list.get(groupPosition).getThemeName());
		holder.txt_nickname.setText(list.get(groupPosition).getEditor());
		holder.txt_datetime.setText(list.get(groupPosition).getDatetime());

		if (list.get(groupPosition).getThumbnail().trim().equals("")
				|| list.get(groupPosition).getThumbnail().trim().equals("null")) {
			holder.img_pic.setVisibility(View.GONE);
		} else {
			holder.img_pic.setVisibility(View.VISIBLE);
			bitmapUtils.display(holder.img_pic, "http://wxyz.example:8001"
					+ list.get(groupPosition).getThumbnail());
			holder.img_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the full image from getImg rather than the thumbnail, with the window
					// sized by setParams before show.
					picDialog = new Dialog(mContext, R.style.RotationDialog);
					picDialog.setContentView(R.layout.pic_larger_dialog);
					WindowManager.LayoutParams lay = picDialog.getWindow().getAttributes();
					setParams(lay, activity);
					picDialog.show();
					ImageButton btn_close = (ImageButton) picDialog
							.findViewById(R.id.larger_close);
					btn_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							picDialog.dismiss();
						}
					});
					ImageView pic_img = (ImageView) picDialog
							.findViewById(R.id.larger_pic);
					bitmapUtils.display(pic_img, "http://wxyz.example:8001"
							+ list.get(groupPosition).getImg());
				}
			});
		}

		// Final copies let the listener report the row view, the parent, the group position and
		// the button's view id to the callback.
		final View view = convertView;
		final int p = groupPosition;
		final int commentButtonId = holder.btn_comment.getId();
		holder.btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, commentButtonId);
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Every id is 0, so stable ids are declared unavailable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a group row's views in its tag so that rebinding skips the findViewById lookups.
	 */
	private class GroupHolder {
		ImageView img_avatar;
		TextView txt_nickname;
		TextView txt_datetime;
		TextView txt_title;
		TextView txt_themeName;
		ImageView img_pic;
		ImageView btn_comment;
	}

	private class ChildHolder {
		LinearLayout child_layout1, child_layout2;
		TextView child_commentContent, child_commentCount;
	}

	/**
	 * Sizes the dialog window to the full screen width and to the screen height less the status
	 * bar. The status bar height is taken as the top of the activity's visible frame, falling back
	 * to 38 pixels when that top is 0. For example, a 1080x1920 display with a top of 75 gives a
	 * 1080x1845 window.
	 */
	private void setParams(WindowManager.LayoutParams lay, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		if (statusBarHeight == 0) {
			statusBarHeight = 38;
		}
		lay.height = dm.heightPixels - statusBarHeight;
		lay.width = dm.widthPixels;
	}
}
