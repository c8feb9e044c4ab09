/*
 * Shows one product per row with thumbnail, title, sale price and a struck-through normal price,
 * and offers a button that puts the product into a locally stored cart. getView recycles rows
 * using a ViewHolder held in the view's tag, and each bind points the cart button at save2Cart for
 * that row's product. setList must supply the ArrayList before the adapter is attached, since
 * getCount dereferences it directly.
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

import java.util.ArrayList;
import java.util.List;

public class FindCheapMainFooterAdapter extends BaseAdapter{
	private Context context;
	private BitmapUtils bitmapUtils;
	private ArrayList<FindCheapMainListInfo> list;
	public FindCheapMainFooterAdapter(Context context,BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.bitmapUtils = bitmapUtils;
	}
	public void setList(ArrayList<FindCheapMainListInfo> list){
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
		// Inflation and the findViewById lookups happen only for new rows; a recycled row gets its
		// views back from the tag.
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
		// The relative thumbnail path is prefixed with a fixed server base address before the
		// asynchronous image load.
		bitmapUtils.display(holder.img,"http://shop.example:8001"+list.get(position).getThumbnail());
		holder.name.setText(list.get(position).getTitle());
		holder.salePrice.setText("￥ "+list.get(position).getPrice());
		holder.markedPrice.setText("￥ "+list.get(position).getPrice_normal());
		// Because setFlags overwrites the whole flag set, both strike-through and anti-aliasing
		// are given at once.
		holder.markedPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置中划线并加清晰
		//加入购物车
		holder.addCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is rebuilt on each bind, so a recycled button acts on its current
				// position.
				save2Cart(list.get(position));
			}
		});
		return convertView;
	}
	
	/**
	 * Looks up cart rows in the local database by the product's id. A found row gains one unit
	 * (quantity 1 becomes 2) and takes the current sale price. A null or empty result saves a new
	 * checked row with quantity 1. A DbException is only printed, and the confirmation toast is
	 * shown afterwards.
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
				// Only the first match is updated; any other rows with the same id are untouched.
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
	 * Keeps a row's child views so rebinding needs no view-tree search.
	 */
	private class ViewHolder{
		ImageView img;
		TextView name;
		TextView salePrice;
		TextView markedPrice;
		ImageButton addCart;
	}
}
