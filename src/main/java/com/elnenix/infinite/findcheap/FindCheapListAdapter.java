/*
 * Shows one product per row with its thumbnail, title, sale price and struck-through normal price,
 * and lets the user add the product to a cart kept in a local database. getView reuses recycled
 * rows through a ViewHolder stored in the view's tag and binds each tap on the cart button to
 * save2Cart. setList must be called before the adapter is attached, because getCount reads the
 * list without a null check.
 */
package com.elnenix.infinite.findcheap;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.elnenix.infinite.R;

import java.util.List;

public class FindCheapListAdapter extends BaseAdapter{
	private Context context;
	private BitmapUtils bitmapUtils;
	private List<FindCheapMainListInfo> list;
	public FindCheapListAdapter(Context context,BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}
	public void setList(List<FindCheapMainListInfo> list){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in the tag so later binds skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.findcheap_main_footer_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.kaixingou_footer_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.kaixingou_footer_item_name);
			holder.salePrice = (TextView) convertView.findViewById(R.id.kaixingou_footer_item_saleprice);
			holder.markedPrice = (TextView) convertView.findViewById(R.id.kaixingou_footer_item_markedprice);
			holder.addCart = (ImageButton) convertView.findViewById(R.id.kaixingou_footer_item_addcart);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail is a server-relative path, joined to a fixed base address before
		// BitmapUtils loads it into the image view.
		bitmapUtils.display(holder.img,"http://shop.example:8001"+list.get(position).getThumbnail());
		holder.name.setText(list.get(position).getTitle());
		holder.salePrice.setText("￥ "+list.get(position).getPrice());
		holder.markedPrice.setText("￥ "+list.get(position).getPrice_normal());
		// setFlags replaces the paint's flags rather than adding to them, so strike-through and
		// anti-aliasing are set together on every bind.
		holder.markedPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置中划线并加清晰
		//加入购物车
		holder.addCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A fresh listener is set on each bind, so a recycled button always acts on the
				// position the row currently shows.
				save2Cart(list.get(position));
			}
		});
		return convertView;
	}

	/**
	 * Opens the local database and looks up cart rows whose id equals the product's id. A match
	 * has its quantity raised by one (2 becomes 3) and its price refreshed to the current sale
	 * price. A null or empty result inserts a new checked row with quantity 1. A DbException is
	 * printed and the toast still follows.
	 */
	private void save2Cart(FindCheapMainListInfo info){
		try {
			DbUtils db = DbUtils.create(context, "huiyin");
			db.configAllowTransaction(true);// 是否允许事务
			db.configDebug(true);// 输出调试日志
			List<FindCheapCartInfo> cartlist = db.findAll(Selector.from(FindCheapCartInfo.class).where("id","==",info.getId()));
			if(cartlist == null){
				FindCheapCartInfo cartInfo = new FindCheapCartInfo();
				cartInfo.setId(info.getId());
				cartInfo.setName(info.getTitle());
				cartInfo.setNumber(1);
				cartInfo.setImgurl(info.getThumbnail());
				cartInfo.setPrice(info.getPrice());
				cartInfo.setChecked(true);
				db.save(cartInfo);// 保存在本地购物车
			}else if(cartlist.size()>0){
				// Only the first matching row is changed; any further matches stay as they were.
				FindCheapCartInfo cartInfo = cartlist.get(0);
				int count = cartInfo.getNumber();
				cartInfo.setNumber(count+1);
				cartInfo.setPrice(info.getPrice());
				db.update(cartInfo);// 更新在本地购物车
			}else{
				FindCheapCartInfo cartInfo = new FindCheapCartInfo();
				cartInfo.setId(info.getId());
				cartInfo.setName(info.getTitle());
				cartInfo.setNumber(1);
				cartInfo.setImgurl(info.getThumbnail());
				cartInfo.setPrice(info.getPrice());
				cartInfo.setChecked(true);
				db.save(cartInfo);// 保存在本地购物车
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		Toast.makeText(context, "加入购物车", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Caches a row's child views so a recycled row can be rebound without searching the view tree.
	 */
	private class ViewHolder{
		ImageView img;
		TextView name;
		TextView salePrice;
		TextView markedPrice;
		ImageButton addCart;
	}

}
