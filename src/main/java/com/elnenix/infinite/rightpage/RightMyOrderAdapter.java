/*
 * Builds one row per order, showing its number, the total paid and a nested non-scrolling list of
 * the order's items, each row with its own RightMyOrderAdapter2. Rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.elnenix.infinite.rightpage;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.R;
import com.elnenix.infinite.ui.NoScrollListView;

import java.util.List;

public class RightMyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<RightMyOrderInfo> list;
	private BitmapUtils bitmapUtils;
	
	public RightMyOrderAdapter(Context c,BitmapUtils u){
		this.mContext = c;
		bitmapUtils = u;
	}
	
	/**
	 * Must be called before the list is shown, since getCount reads the list directly; the list is
	 * kept by reference.
	 */
	public void setList(List<RightMyOrderInfo> lists){
		list = lists;
	}
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Always returns null, so orders cannot be fetched through getItem; getView reads them from
	 * the list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.right_myorder_item1, null);
			holder = new ViewHolder();
			holder.divider = convertView.findViewById(R.id.myorder_item1_divider);
			holder.orderNum = (TextView)convertView.findViewById(R.id.myorder_item1_ordernum);
			holder.listview = (NoScrollListView)convertView.findViewById(R.id.myorder_item1_listview);
			holder.totalPrice = (TextView)convertView.findViewById(R.id.myorder_item1_totalprice);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Only the first row hides the divider. Both states are set because reused views keep
		// whatever state they had before.
		if(position == 0){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		holder.orderNum.setText("订单号：" + list.get(position).getOut_trade_no());
		// Label and amount get different colors; for example, a price of 12.50 shows as the label
		// followed by ￥12.50.
		holder.totalPrice.setText(Html.fromHtml("<font color=#6f6f6f>实付：</font><font color=#df3031>￥"+list.get(position).getPrice()+"</font>"));
		// A new inner adapter is built on every bind, so a reused row always shows the items of
		// its current order.
		RightMyOrderAdapter2 adapter = new RightMyOrderAdapter2(mContext, list.get(position).getList(), bitmapUtils);
		holder.listview.setAdapter(adapter);
		return convertView;
	}

	private class ViewHolder{
		View divider;					//分隔
		TextView orderNum;				//订单号
		NoScrollListView listview;		//内部订单列表
		TextView totalPrice;			//总价
		
	}
}
