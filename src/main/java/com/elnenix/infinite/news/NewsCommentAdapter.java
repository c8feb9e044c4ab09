/*
 * Renders discussion threads into a list. Each getView call builds one row from a CommentsInfo: it
 * joins the top comment's text with its replies into one text block and loads the author's avatar
 * through the shared BitmapUtils. Rows are recycled through a ViewHolder stored as the row's tag.
 */
package com.elnenix.infinite.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;

import java.util.List;

/**
 * One top-level comment per row: avatar, user, time and text, with its replies listed under the
 * text as "user：reply" lines. getCount is the number of top-level comments, which the callers
 * send as the paging offset.
 */
public class NewsCommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so getView sees whatever changes the caller makes to this
	 * list.
	 */
	private List<CommentsInfo> list;
	private BitmapUtils bitmapUtils;

	public NewsCommentAdapter(Context context, List<CommentsInfo> list, BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.comment_detail_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_detail_item_avatar);
			holder.user = (TextView) convertView.findViewById(R.id.comment_detail_item_user);
			holder.datetime = (TextView) convertView.findViewById(R.id.comment_detail_item_datetime);
			holder.content = (TextView) convertView.findViewById(R.id.comment_detail_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = list.get(position).getCommentInfo();
		holder.user.setText(info.getUser());
		holder.datetime.setText(info.getDatetime());
		String content = info.getComment();
		// A comment with no replies may carry a null reply list; the row then shows only the top
		// comment text.
		if (list.get(position).getList() != null) {
			for (CommentInfo reply : list.get(position).getList()) {
				// Each reply adds one line. For example, comment "ok" with one reply from u1
				// saying "yes" gives "ok\nu1：yes".
				content += "\n" + reply.getUser() + "：" + reply.getComment();
			}
		}
		holder.content.setText(content);
		// Reset first, because a recycled row still shows the previous comment's avatar; when
		// there is no avatar path, this default stays.
		holder.avatar.setImageResource(R.drawable.right_default_avatar);
		if (info.getAvatar() != null && !info.getAvatar().equals("")) {
			bitmapUtils.display(holder.avatar, "http://comments.example:8001" + info.getAvatar());
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView user, datetime, content;
	}

}
