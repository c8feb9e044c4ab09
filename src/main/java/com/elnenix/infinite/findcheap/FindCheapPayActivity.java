/*
 * Builds the order from the intent extras and shows one editable row per item, followed by a
 * totals footer and a contact-form footer. The form is prefilled from FindCheapSpUtil. PayAdapter
 * rows change quantities in place on the shared list, and each change calls showTotal, which
 * recomputes both totals and refreshes the rows. Confirm requires a logged-in user and all three
 * fields. It then saves the fields and starts PayWebViewActivity with the list as form-encoded
 * JSON.
 */
package com.elnenix.infinite.findcheap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.uc.LoginActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Confirms an order: the goods with -/+ and the total, then the contact details. The extra "info"
 * is one item bought directly, "list" the checked cart rows. Paying goes through
 * PayWebViewActivity with the goods as JSON.
 */
public class FindCheapPayActivity extends Activity {

	private ImageButton btn_back, btn_confirm;
	private ListView listView;
	private TextView txt_count, txt_price;
	private EditText edit_name, edit_phone, edit_address;
	private PayAdapter adapter;
	/**
	 * Shared by the adapter, showTotal and the confirm handler. The -/+ buttons edit its elements,
	 * so the JSON sent on confirm carries the edited numbers.
	 */
	private ArrayList<FindCheapCartInfo> list = new ArrayList<FindCheapCartInfo>();

	/**
	 * Server-relative path passed to PayWebViewActivity as the "url" extra.
	 */
	private String pay_url = "/infiniteYZ/interface_3.0/pay/pay_3.0.php";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findcheap_pay_layout);
		// "info" takes precedence: when it is present the list is just that one item, and "list"
		// is not read.
		FindCheapCartInfo info = (FindCheapCartInfo) getIntent().getSerializableExtra("info");
		if (info != null) {
			list.add(info);
		} else {
			// Replaces the field with the extra's list; the cast is unchecked, hence the
			// annotation on onCreate.
			list = (ArrayList<FindCheapCartInfo>) getIntent().getSerializableExtra("list");
		}

		btn_back = (ImageButton) findViewById(R.id.findcheap_pay_back);
		btn_confirm = (ImageButton) findViewById(R.id.findcheap_pay_confirmpay);
		listView = (ListView) findViewById(R.id.findcheap_pay_listview);
		// Both footers are added to the ListView, so the totals and the form scroll together with
		// the goods rows.
		View footer0 = LayoutInflater.from(this).inflate(R.layout.findcheap_pay_footer0, null);
		txt_count = (TextView) footer0.findViewById(R.id.pay_footer0_totalcount);
		txt_price = (TextView) footer0.findViewById(R.id.pay_footer0_totalprice);
		View footer1 = LayoutInflater.from(this).inflate(R.layout.findcheap_pay_footer1, null);
		edit_name = (EditText) footer1.findViewById(R.id.pay_footer1_name);
		edit_phone = (EditText) footer1.findViewById(R.id.pay_footer1_phone);
		edit_address = (EditText) footer1.findViewById(R.id.pay_footer1_address);
		// The values prefilled here were saved by an earlier confirm through keepUserInfo.
		edit_name.setText(FindCheapSpUtil.readName(this));
		edit_phone.setText(FindCheapSpUtil.readPhone(this));
		edit_address.setText(FindCheapSpUtil.readAddress(this));
		listView.addFooterView(footer0);
		listView.addFooterView(footer1);
		// The adapter must be set before showTotal, because showTotal calls notifyDataSetChanged
		// on it.
		adapter = new PayAdapter();
		listView.setAdapter(adapter);
		showTotal();
		viewsClick();
	}

	private void viewsClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a user this only opens the login screen; after logging in, the user must
				// tap confirm again.
				if (AccountKeeper.readUser(FindCheapPayActivity.this) == null) {
					startActivity(new Intent(FindCheapPayActivity.this, LoginActivity.class));
					return;
				}
				String name = edit_name.getText().toString().trim();
				String phone = edit_phone.getText().toString().trim();
				String address = edit_address.getText().toString().trim();
				// The fields are checked after trim, so input made only of spaces counts as empty.
				if (name.equals("") || phone.equals("") || address.equals("")) {
					Toast.makeText(FindCheapPayActivity.this, "请填写收货人、电话和地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// Saved before the Intent is built, so the phone and address read back below are
				// the ones just entered.
				FindCheapSpUtil.keepUserInfo(FindCheapPayActivity.this, name, phone, address);
				try {
					// PayWebViewActivity joins these into a form body as they are, so they go
					// in form-encoded.
					Intent intent = new Intent(FindCheapPayActivity.this, PayWebViewActivity.class);
					intent.putExtra("url", pay_url);
					intent.putExtra("flag", "1");
					// Gson writes every row with all its fields, including the edited number and
					// the checked flag.
					intent.putExtra("json", URLEncoder.encode(new Gson().toJson(list), "UTF-8"));
					intent.putExtra("phoneNum", URLEncoder.encode(FindCheapSpUtil.readPhone(FindCheapPayActivity.this), "UTF-8"));
					intent.putExtra("mailAddress", URLEncoder.encode(FindCheapSpUtil.readAddress(FindCheapPayActivity.this), "UTF-8"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sums number and price×number over the list. For example, rows of 2×12.5 and 1×3 give count 3
	 * and total 28.0, shown as "共3件" and "￥28.00". An empty list gives 0 and "￥0.00".
	 */
	private void showTotal() {
		int count = 0;
		double total = 0;
		for (FindCheapCartInfo info : list) {
			count += info.getNumber();
			total += info.getPrice() * info.getNumber();
		}
		txt_count.setText("共" + count + "件");
		// %.2f rounds to two decimals, using the default locale's number format.
		txt_price.setText("￥" + String.format("%.2f", total));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the activity's list field directly, so the rows show whatever that list currently
	 * holds after each notify.
	 */
	private class PayAdapter extends BaseAdapter {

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FindCheapPayActivity.this).inflate(
						R.layout.findcheap_pay_item1, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.pay_item1_name);
				holder.price = (TextView) convertView.findViewById(R.id.pay_item1_price);
				holder.minus = (ImageButton) convertView.findViewById(R.id.pay_item1_minus);
				holder.number = (TextView) convertView.findViewById(R.id.pay_item1_number);
				holder.plus = (ImageButton) convertView.findViewById(R.id.pay_item1_plus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listeners are set again on every getView, so a recycled row's buttons always act
			// on the item at its current position.
			final FindCheapCartInfo info = list.get(position);
			holder.name.setText(info.getName());
			// The unit price uses Double's default text, unformatted: 12.5 shows as "￥ 12.5".
			holder.price.setText("￥ " + info.getPrice());
			holder.number.setText(String.valueOf(info.getNumber()));
			holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Quantity stops at 1; a row cannot be taken down to zero or removed here.
					if (info.getNumber() > 1) {
						info.setNumber(info.getNumber() - 1);
						showTotal();
					}
				}
			});
			holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// There is no upper bound on the quantity.
					info.setNumber(info.getNumber() + 1);
					showTotal();
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView name, price, number;
		ImageButton minus, plus;
	}
}
