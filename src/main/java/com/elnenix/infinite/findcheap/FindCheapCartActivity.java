/*
 * Loads every FindCheapCartInfo row from the "huiyin" xUtils database on each resume into list,
 * which the inner adapter shows and every click handler changes. Each change to a row is written
 * with update at once, a delete removes the row from both database and list, and showTotal then
 * recomputes the total and select-all state and redraws. Paying passes only the checked rows to
 * FindCheapPayActivity under the "list" extra.
 */
package com.elnenix.infinite.findcheap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart kept in the local "huiyin" database: check, change the number or delete each row,
 * select all, and pay for the checked rows. Every change is written back at once.
 */
public class FindCheapCartActivity extends Activity {

	private ImageButton btn_return, btn_2pay;
	private ListView listView;
	private CheckBox check_all;
	private TextView txt_total;
	private BitmapUtils bitmapUtils;
	private DbUtils db;
	private CartAdapter adapter;
	/**
	 * Replaced, not cleared, on each resume; the adapter reads this field, so it sees the new
	 * list.
	 */
	private List<FindCheapCartInfo> list = new ArrayList<FindCheapCartInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findcheap_cart_layout);
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		db = DbUtils.create(this, "huiyin");
		// Transactions are allowed and debug output is on for this database handle.
		db.configAllowTransaction(true);
		db.configDebug(true);

		btn_return = (ImageButton) findViewById(R.id.findcheap_cart_return);
		btn_2pay = (ImageButton) findViewById(R.id.findcheap_cart_2pay);
		listView = (ListView) findViewById(R.id.findcheap_cart_listview);
		check_all = (CheckBox) findViewById(R.id.findcheap_cart_allselect);
		txt_total = (TextView) findViewById(R.id.findcheap_cart_total);
		adapter = new CartAdapter();
		listView.setAdapter(adapter);
		viewsClick();
	}

	// Reloaded on every return, since the other shop screens add to the cart.
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers findAll returning null instead of an empty list; a read failure
		// leaves the cart empty.
		list = new ArrayList<FindCheapCartInfo>();
		try {
			List<FindCheapCartInfo> rows = db.findAll(Selector.from(FindCheapCartInfo.class));
			if (rows != null) {
				list.addAll(rows);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Also notifies the adapter, which would otherwise keep drawing rows from the old list.
		showTotal();
	}

	private void viewsClick() {
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every row takes the box's new state and is written one by one; a failed write is
				// only logged, so screen and database can differ.
				for (FindCheapCartInfo info : list) {
					info.setChecked(check_all.isChecked());
					update(info);
				}
				showTotal();
			}
		});

		btn_2pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<FindCheapCartInfo> checked = new ArrayList<FindCheapCartInfo>();
				for (FindCheapCartInfo info : list) {
					if (info.isChecked()) {
						checked.add(info);
					}
				}
				if (checked.size() == 0) {
					Toast.makeText(FindCheapCartActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(FindCheapCartActivity.this, FindCheapPayActivity.class);
				// The checked rows go to the pay screen; the cart rows stay in the database.
				intent.putExtra("list", checked);
				startActivity(intent);
			}
		});
	}

	/**
	 * Write failures are logged and swallowed; callers go on as if saved.
	 */
	private void update(FindCheapCartInfo info) {
		try {
			db.update(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the rows, the total of the checked rows and the select-all box.
	 */
	private void showTotal() {
		double total = 0;
		// Starts true only for a non-empty cart, so an empty cart leaves select-all unchecked.
		boolean all = list.size() > 0;
		for (FindCheapCartInfo info : list) {
			if (info.isChecked()) {
				// Example: 12.5 × 2 checked and 3.0 × 1 unchecked give 25.00, with select-all off.
				total += info.getPrice() * info.getNumber();
			} else {
				all = false;
			}
		}
		// String.format uses the default locale, so the decimal separator may be a comma on some
		// devices.
		txt_total.setText("合计：￥" + String.format("%.2f", total));
		check_all.setChecked(all);
		adapter.notifyDataSetChanged();
	}

	private class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; every view value and listener is set again below for the row's
			// current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(FindCheapCartActivity.this).inflate(
						R.layout.findcheap_cart_item, parent, false);
				holder = new ViewHolder();
				holder.check = (CheckBox) convertView.findViewById(R.id.findcheap_cart_item_select);
				holder.img = (ImageView) convertView.findViewById(R.id.findcheap_cart_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.findcheap_cart_item_name);
				holder.price = (TextView) convertView.findViewById(R.id.findcheap_cart_item_price);
				holder.minus = (ImageButton) convertView.findViewById(R.id.findcheap_cart_item_minus);
				holder.number = (TextView) convertView.findViewById(R.id.findcheap_cart_item_number);
				holder.plus = (ImageButton) convertView.findViewById(R.id.findcheap_cart_item_plus);
				holder.delete = (ImageButton) convertView.findViewById(R.id.findcheap_cart_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Captured as final, so each listener acts on the item the row showed when it was
			// bound.
			final FindCheapCartInfo info = list.get(position);
			// The stored image path is appended to a fixed shop host.
			bitmapUtils.display(holder.img, "http://shop.example:8001" + info.getImgurl());
			holder.name.setText(info.getName());
			holder.price.setText("￥ " + info.getPrice());
			holder.number.setText(String.valueOf(info.getNumber()));
			holder.check.setChecked(info.isChecked());
			// Listeners are replaced on every bind, so a recycled row never acts on its earlier
			// item.
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled when onClick runs, so its state is the new
					// value.
					info.setChecked(((CheckBox) v).isChecked());
					update(info);
					showTotal();
				}
			});
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number never drops below 1; a row leaves only through delete.
					if (info.getNumber() > 1) {
						info.setNumber(info.getNumber() - 1);
						update(info);
						showTotal();
					}
				}
			});
			holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper limit is checked.
					info.setNumber(info.getNumber() + 1);
					update(info);
					showTotal();
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The row leaves the list even when the database delete fails, so it can
						// reappear on the next resume.
						db.delete(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
					list.remove(info);
					showTotal();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's views in its tag so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		CheckBox check;
		ImageView img;
		TextView name, price, number;
		ImageButton minus, plus, delete;
	}
}
