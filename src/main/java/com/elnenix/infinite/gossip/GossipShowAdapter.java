/*
 * Binds a list of road-condition broadcast posts to an expandable list, with one group row per
 * post and child rows for that post's comments. setList must supply the data before the list asks
 * for counts, because every count and binding reads the list field directly. Group rows load the
 * avatar and thumbnail through the shared BitmapUtils by prefixing stored paths with a fixed image
 * host. They open a detail screen on tap, enlarge the thumbnail in a dialog sized by setParams,
 * and pass comment-button taps to the ListItemClickHelp callback. Child rows show up to five
 * comments, followed by a total-count row.
 */
package com.elnenix.infinite.gossip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;

import java.util.List;

public class GossipShowAdapter extends BaseExpandableListAdapter {

	/**
	 * Used to inflate rows, start the detail activity and build dialogs; the separate activity
	 * field serves only the window measurements in setParams.
	 */
	private Context mContext;
	private List<RoadConditionBroadcastInfo> list;
	private ListItemClickHelp callback;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	/**
	 * Holds the most recently opened enlarged-image dialog; each thumbnail tap replaces it, and a
	 * close button dismisses whatever dialog the field holds at that moment.
	 */
	private Dialog picDialog;

	public GossipShowAdapter(Context mContext, Activity activity,
			BitmapUtils bitmapUtils, ListItemClickHelp callbak) {
		this.mContext = mContext;
		this.activity = activity;
		this.bitmapUtils = bitmapUtils;
		this.callback = callbak;
	}

	/**
	 * Keeps the given reference, so later bindings read whatever that list contains at the time
	 * they run.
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
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			final ViewGroup parent) {
		// Reuses the holder stored in the view's tag when a row is recycled, so findViewById runs
		// only when the row is first inflated.
		final ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandable_child_item, parent, false);
			holder = new ChildHolder();
			/** 评论内容 **/
			holder.child_layout1 = (LinearLayout) convertView
					.findViewById(R.id.road_broadcast_childitem_layout1);
			holder.child_commentContent = (TextView) convertView
					.findViewById(R.id.road_broadcast_childitem_commentComent);
			/** 查看更多 **/
			holder.child_layout2 = (LinearLayout) convertView
					.findViewById(R.id.road_broadcast_childitem_layout2);
			holder.child_commentCount = (TextView) convertView
					.findViewById(R.id.road_broadcast_childitem_commentCount);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// 编辑回复内容
		if (childPosition != 5) {// 前5项
			holder.child_layout1.setVisibility(View.VISIBLE);
			holder.child_layout2.setVisibility(View.GONE);
			String mUser;
			// An empty or literal "null" reply_user is treated as a plain comment shown as
			// "user:". Otherwise the row reads "reply_user(回复user):", for example "Li(回复Wang):".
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
			// Builds two font spans, so the speaker prefix appears blue and the comment text dark
			// grey in a single TextView.
			if (holder.child_commentContent != null)
				holder.child_commentContent.setText(Html.fromHtml("<font color=#01c0ff>"
						+ mUser
						+ "</font><font color=#343434>"
						+ mComment
						+ "</font>"));
		} else {
			holder.child_layout1.setVisibility(View.GONE);
			holder.child_layout2.setVisibility(View.VISIBLE);
			// 查看更多评论
			if (holder.child_commentCount != null)
				holder.child_commentCount.setText("共"
						+ list.get(groupPosition).getList().size() + "条评论");
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Caps the rows at six. A post with 8 comments gets 6 children (five comments plus the
		// count row), and one with exactly 5 also gets 6. One with 3 gets 3 and no count row.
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
	public View getGroupView(final int groupPosition,
			boolean isExpanded, View convertView, final ViewGroup parent) {
		final GroupHolder holder;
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

		/** groupView的设置 **/
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GossipShowDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupInfo", list
						.get(groupPosition));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}

		});

		// 头像
		if (list.get(groupPosition).getCover().trim().equals("")
				|| list.get(groupPosition).getCover().trim().equals("null"))
			holder.img_avatar.setImageResource(R.drawable.wxyz_boy);
		else
			bitmapUtils
					.display(holder.img_avatar,
							"http://img.example:8001"
									+ list.get(groupPosition).getCover());
		// 资讯内容
		if (list.get(groupPosition).getContent().trim().equals("")
				|| list.get(groupPosition).getContent().trim().equals("null"))
			holder.txt_title.setVisibility(View.GONE);
		else {
			holder.txt_title.setVisibility(View.VISIBLE);
			holder.txt_title.setText(list.get(groupPosition).getContent());
		}
		holder.txt_nickname.setText(list.get(groupPosition).getEditor());// 昵称
		holder.txt_datetime.setText(list.get(groupPosition).getDatetime());// 时间
		holder.txt_themeName.setVisibility(View.GONE);
		// 资讯图片
		if (list.get(groupPosition).getThumbnail().trim().equals("")
				|| list.get(groupPosition).getThumbnail().trim().equals("null"))
			holder.img_pic.setVisibility(View.GONE);
		else {
			holder.img_pic.setVisibility(View.VISIBLE);
			bitmapUtils.display(holder.img_pic, "http://img.example:8001"
					+ list.get(groupPosition).getThumbnail());
			holder.img_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 弹出全屏观察图片
					picDialog = new Dialog(mContext, R.style.RotationDialog);
					picDialog.setContentView(R.layout.pic_larger_dialog);
					WindowManager.LayoutParams lay = picDialog.getWindow()
							.getAttributes();
					// Stretches the dialog's window attributes to the screen size minus the status
					// bar before the dialog is shown.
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
					bitmapUtils.display(pic_img, "http://img.example:8001" + list.get(groupPosition).getThumbnail());
				}
			});
		}

		// Captures the row view, position and button id as final values, so the callback can tell
		// which post and which control was tapped.
		final View rootView = convertView;
		final int groupIndex = groupPosition;
		final int commentButtonId = holder.btn_comment.getId();
		holder.btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(rootView, parent, groupIndex, commentButtonId);
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Every id is 0, so ids cannot identify items across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 子条目 **/
	private class ChildHolder {
		/** 评论内容 **/
		LinearLayout child_layout1;
		TextView child_commentContent;
		/** 查看更多 **/
		LinearLayout child_layout2;
		TextView child_commentCount;
	}

	/** 父条目 **/
	private class GroupHolder {
		ImageView img_avatar;
		TextView txt_nickname;
		TextView txt_datetime;
		TextView txt_title;
		TextView txt_themeName;
		ImageView img_pic;
		ImageView btn_comment;
	}

	/**
	 * Computes the full display size, then subtracts the top of the decor view's visible frame,
	 * which is the status bar height. For example, a 1080×1920 display with the frame top at 72
	 * gives a 1080×1848 dialog.
	 */
	private void setParams(WindowManager.LayoutParams lay, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		// The visible frame top can read 0, for example before layout has completed, so a fixed 38
		// pixels is used as the status bar height instead.
		if (statusBarHeight == 0) {
			statusBarHeight = 38;
		}
		lay.height = dm.heightPixels - statusBarHeight;
		lay.width = dm.widthPixels;
	}

}
