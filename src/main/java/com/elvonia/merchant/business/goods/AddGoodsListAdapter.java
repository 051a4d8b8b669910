/*
 * Backs a batch-add list. Each row shows a goods image, its name, price and stock fields and a
 * check box. Row state lives in the maps of listItems under the keys "image", "goodsName",
 * "price", "stockNum" and "check", while list holds the Goods objects at the same indices. Each
 * widget's listener writes into the map at the position stored in that widget's tag, and getView
 * re-tags recycled views, so edits land on the right row. getJson then turns the checked rows into
 * Goods, each with one spec holding price and stock.
 */
package com.elvonia.merchant.business.goods;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ListAdapter;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.Goods;
import com.elvonia.merchant.data.GoodsSpec;
import com.elvonia.merchant.widget.LKNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsListAdapter extends ListAdapter {
	/**
	 * Static, so all adapters share one toast. showToast replaces its text instead of queuing a
	 * new toast, and builds it from the application context.
	 */
	private static Toast mToast = null;
	private List<Map<String, Object>> listItems;
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * Scratch reference reused by the check listener and cacheData for the map being updated.
	 */
	Map<String, Object> map;
	/**
	 * Parallel to listItems by index: row i's map supplies the values written into list.get(i).
	 */
	List<Goods> list;
	JSONObject jsonObject;

	public AddGoodsListAdapter(Context context, List<Map<String, Object>> listToAdd,
			List<Goods> list) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = listToAdd;
		this.list = list;
	}

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public final class ListItemView {
		public LKNetworkImageView image;
		public TextView title;
		public EditText price;
		public EditText stockNum;
		public CheckBox check;
	}

	/**
	 * Returns null after a toast on the first checked row with an empty price, an empty stock or a
	 * stock of 0 or less, and also when no row is checked. Checked Goods are changed in place,
	 * spec and cvs id included, even if a later row then fails. For example, price "12.5" and
	 * stock "3" give one spec {规格, 单位, 12.5, 3}. A price such as "." or a non-numeric stock throws
	 * NumberFormatException.
	 */
	public List<Goods> getJson() throws Exception {
		List<Goods> checkedGoods = new ArrayList<Goods>();
		for (int i = 0; i < listItems.size(); i++) {
			// Every map must hold a Boolean under "check"; a missing value throws
			// NullPointerException when unboxed.
			if ((Boolean) listItems.get(i).get("check")) {
				Goods good = list.get(i);

				List<GoodsSpec> specs = new ArrayList<GoodsSpec>();
				GoodsSpec spec = new GoodsSpec();
				spec.mSpecName = "规格";
				spec.mUnit = "单位";
				specs.add(spec);
				good.mSpecs = specs;

				good.mCvsId = Integer.valueOf(UserInfoManager.instance().cvsId());

				if (listItems.get(i).get("price").equals("")) {
					showToast(context, "请填写" + listItems.get(i).get("goodsName")
							+ "的价格", Toast.LENGTH_SHORT);
					return null;
				}
				good.mSpecs.get(0).mPrice = Double.valueOf((String) listItems
						.get(i).get("price"));
				if (listItems.get(i).get("stockNum").equals("")) {
					showToast(context, "请填写" + listItems.get(i).get("goodsName")
							+ "的库存", Toast.LENGTH_SHORT);
					return null;
				}
				if (Integer.parseInt(String.valueOf(listItems.get(i).get(
						"stockNum"))) <= 0) {
					showToast(context, listItems.get(i).get("goodsName")
							+ "的库存不能为0", Toast.LENGTH_SHORT);
					return null;
				}
				good.mSpecs.get(0).mStockNum = Integer.valueOf((String) listItems
						.get(i).get("stockNum"));

				checkedGoods.add(good);
			}
		}
		if (checkedGoods.size() == 0) {
			showToast(context, "请选择需要添加的商品", Toast.LENGTH_SHORT);
			checkedGoods = null;
		}
		return checkedGoods;
	}

	// 为listview设置数据
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a row view is first inflated and are bound to its
		// holder. They read the row position from the widget tag at the moment they fire, so a
		// recycled view only needs new tags.
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.batch_add_view, null);

			listItemView.image = (LKNetworkImageView) convertView
					.findViewById(R.id.image);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.text_title);

			listItemView.price = (EditText) convertView
					.findViewById(R.id.edit_price);
			// 为价格所属编辑框设置Tag，也就是给编辑框做一个标记，以便重用

			listItemView.price.setTag(position);

			listItemView.stockNum = (EditText) convertView
					.findViewById(R.id.edit_tory);
			listItemView.stockNum.setTag(position);
			listItemView.check = (CheckBox) convertView.findViewById(R.id.chk);
			listItemView.check.setTag(position);
			// 库存的编辑框添加监听事件
			listItemView.stockNum.addTextChangedListener(new CustTextWatch(listItemView) {
				
				@Override
				public void afterTextChanged(Editable s, ListItemView mViewHolder) throws JSONException {
					int p = (Integer) mViewHolder.stockNum.getTag(); 
					cacheData(s.toString(), p, "stockNum");
				}
			});
			// 价格的编辑框添加监听事件
			listItemView.price.addTextChangedListener(new CustTextWatch(listItemView) {
				@Override
				public void afterTextChanged(Editable s, ListItemView mViewHolder) throws JSONException {
					int p = (Integer) mViewHolder.price.getTag(); // 设置记录编辑框的position
					// setPricePoint may call setText, which fires this watcher again with the
					// corrected text before the outer call stores its own value.
					setPricePoint(mViewHolder.price, s.toString(), p); // 控制可输入的金额
				}
			});


			convertView.setTag(listItemView);
			// 设置监听事件对象
			listItemView.check
					.setOnCheckedChangeListener(new MyCheckedChangeListener(listItemView) {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, ListItemView holder) throws JSONException {
							int p = (Integer) holder.check.getTag();
							if (p <= listItems.size()) {
								// 记录选中状态
							if (isChecked) {
								map = listItems.get(p);
								map.put("check", true);
								listItems.set(p, map);
							} else {
								map = listItems.get(p);
								map.put("check", false);
								listItems.set(p, map);
							}
						}
						}
					});
		} else {
			listItemView = (ListItemView) convertView.getTag();
			// 重新设置编辑框和复选框的position
			listItemView.stockNum.setTag(position);
			listItemView.price.setTag(position);
			listItemView.check.setTag(position);
		}
		
		listItemView.image.setUrl((String) listItems.get(position).get("image"));
		listItemView.title.setText((String) listItems.get(position).get(
				"goodsName"));
		// Setting the text fires the watcher, which writes the same value back into this row's
		// map.
		listItemView.price.setText((String) listItems.get(position)
				.get("price"));
		listItemView.stockNum.setText((String) listItems.get(position).get(
				"stockNum"));
	
		if ((Boolean) listItems.get(position).get("check")) {
			listItemView.check.setChecked(true);
		} else {
			listItemView.check.setChecked(false);
		}

		return convertView;
	}

	/**
	 * The third parameter is the map key to store, either "stockNum" or "price".
	 * A null value stores nothing, and an empty string is stored as "".
	 */
	void cacheData(String value, int p, String key) throws JSONException {

		// Updates the row's map in place; set stores the same map object back at index p.
		if (p <= listItems.size()) {
			// 添加是否为null
			if (value != null && !"".equals(value.toString())) {
				map = listItems.get(p);
				map.put(key, value.toString());
				listItems.set(p, map);
			} else if ("".equals(value.toString())) {
				map = listItems.get(p);
				map.put(key, "");
				listItems.set(p, map);
			}
		}

	}

	// 控制价格的编辑框
	public void setPricePoint(EditText editText, CharSequence s, int pos)
			throws JSONException {
		// Worked cases: "12.345" becomes "12.34"; "1234567.5" returns to the row's cached price;
		// "1234567" becomes "123456"; "." becomes "0."; "05" becomes "0". Whatever text remains is
		// then cached under "price".
		if (s.toString().contains(".")) {
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {// 保留小数点后两位数
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				editText.setText(s);
				editText.setSelection(s.length());
			}
			// An integer part longer than 6 digits with a decimal point restores the row's last
			// price. Without a point, the digits past the sixth are dropped instead.
			if (s.toString().indexOf(".") > 6) {
				// The cache still holds the value from before this edit, because cacheData only
				// runs at the end of this method.
				s = (String) listItems.get(pos).get("price");
				editText.setText(s);
				editText.setSelection(s.length());
			}
		} else if (s.toString().length() > 6) {
			s = s.toString().subSequence(0, 6);
			editText.setText(s);
			editText.setSelection(s.length());
		}
		if (s.toString().trim().substring(0).equals(".")) {// 第一个字符为“.”时前面补“0”
			s = "0" + s;
			editText.setText(s);
			editText.setSelection(2);
		}
		// A leading zero followed by anything but "." is cut back to the single "0".
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1
				&& !s.toString().substring(1, 2).equals(".")) {// 如果第一个字符为0，第二个不为“.”
			s = s.subSequence(0, 1);
			editText.setText(s);
			editText.setSelection(1);
		}
		cacheData(s.toString(), pos, "price");// 编辑框的记录金额于list中
	}

	/**
	 * The context is used only when the shared toast is first created; later calls just update its
	 * text and duration.
	 */
	public static void showToast(Context context, String text,
			int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	// 监听内部类
	private abstract class CustTextWatch implements TextWatcher {
		/**
		 * Holder bound when the row is inflated. The one-argument afterTextChanged passes it to
		 * the abstract overload and prints any JSONException instead of rethrowing it.
		 */
		private ListItemView mViewHolder;
		public CustTextWatch(ListItemView toBind) {
			mViewHolder = toBind;
		}

		public abstract void afterTextChanged(Editable s, ListItemView mViewHolder) throws JSONException;

		@Override
		public void afterTextChanged(Editable s) {
			try {
				this.afterTextChanged(s, mViewHolder);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
				
	
	private abstract class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		/**
		 * Holder bound when the row is inflated. The two-argument callback passes it to the
		 * abstract overload and prints any JSONException.
		 */
		private ListItemView mViewHolder;
		
		public MyCheckedChangeListener(ListItemView mViewHolder) {
			super();
			this.mViewHolder = mViewHolder;
		}

		public abstract void onCheckedChanged(CompoundButton buttonView, boolean isChecked, ListItemView mViewHolder) throws JSONException;
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				onCheckedChanged(buttonView, isChecked, mViewHolder);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
