/*
 * Shows a full-screen bottom popup listing strings with check boxes. When the confirm button is
 * tapped, it reports the checked ones to a SelectionCallback as comma-joined names and 1-based
 * positions. Each show rebuilds the item list unchecked, and the overload taking a selection
 * string then checks the listed positions. The confirm handler, the preselection step and the
 * adapter's toggle all share the popup's items list; dismissing clears popupWindow, so the next
 * show inflates the layout again.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiChoicePopup {
	private PopupWindow popupWindow;
	private View contentView;
	private int[] arr_selectedIndex;
	private ItemAdapter adapter;
	/**
	 * Current rows, replaced on every show; the confirm handler reads it at tap time.
	 */
	private List<Item> items;
	private SelectionCallback callback;

	class Item {// listview 一个项目
		String name;
		boolean checked;

		public Item(String name, boolean checked) {
			this.name = name;
			this.checked = checked;
		}

		public String getName() {
			return name;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public void show(View anchorView, Activity context, String[] txts) {

		// The layout is inflated only while no window exists; after dismiss or the back key a
		// fresh one is built.
		if (this.popupWindow == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.layout_lib_pop, null);
			popupWindow = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		arr_selectedIndex = new int[txts.length];
		ListView listView = (ListView) contentView.findViewById(R.id.list);
		adapter = new ItemAdapter(anchorView.getContext());
		listView.setAdapter(adapter);

		contentView.findViewById(R.id.view_qd).setVisibility(View.VISIBLE);
		((View) contentView.findViewById(R.id.confirmbtn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (callback != null) {
							StringBuffer sBuffer = new StringBuffer();
							StringBuffer indexBuffer = new StringBuffer();
							// Example: rows A, B, C with A and C checked give "A,C" and "1,3"
							// after the trailing comma is cut.
							for (int i = 0; i < items.size(); i++) {
								Item item = (Item) items.get(i);
								if (item.checked) {
									sBuffer.append(item.getName() + ",");
									indexBuffer.append((i + 1) + ",");
								}
							}
							if (!TextUtils.isEmpty(sBuffer)) {
								callback.onSelected(
										sBuffer.toString().substring(0,
												sBuffer.length() - 1),
										indexBuffer.toString().substring(0,
												indexBuffer.length() - 1));
							} else {
								// Nothing checked still calls back, with two empty strings.
								callback.onSelected("", "");
							}

						}
						dismiss();
					}
				});
		items = new ArrayList<Item>();
		for (int i = 0; i < txts.length; i++) {
			items.add(new Item(txts[i], false));

		}
		adapter.replaceItems(items);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) anchorView.getParent(),
				Gravity.BOTTOM, 0, 0);
		((View) contentView.findViewById(R.id.out_layout))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		popupWindow.update();

		contentView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key closes the window directly and clears popupWindow, the same end
				// state as dismiss.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;

					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * 显示弹窗并预先选中指定项
	 * @param selectedItems 选中项的序号, 从1开始, 以逗号分隔
	 */
	public void show(View anchorView, Activity context, String[] txts,
			String selectedItems) {
		// Order matters: show builds the unchecked items that checkPreselected then marks.
		show(anchorView, context, txts);
		checkPreselected(selectedItems);
	}

	/**
	 * Entries are compared as strings with each 1-based position, so "2,4" checks the second and
	 * fourth rows, while "0", " 2" or numbers past the end match nothing and are ignored.
	 */
	private void checkPreselected(String selectedItems) {
		if (!TextUtils.isEmpty(selectedItems)) {
			String[] items;
			if (selectedItems.contains(",")) {
				items = selectedItems.split(",");
			} else {
				items = new String[] { selectedItems };
			}
			for (int i = 0; i < items.length; i++) { // 选中的索引
				for (int j = 0; j < this.items.size(); j++) { // 第j条
					Item item = this.items.get(j);
					if (items[i].equals(String.valueOf(j + 1))) {
						item.setChecked(true);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	class ItemAdapter extends BaseListAdapter {

		public ItemAdapter(Context context) {
			super(context);
		}

		/**
		 * 设置指定位置项的选中状态
		 */
		private void setItemChecked(boolean checked, int pos) {
			((Item) items.get(pos)).setChecked(checked);
			// The flag was changed in the popup's items list, so this refresh relies on the
			// adapter showing that same list, as set by replaceItems in show.
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_mult_choice_item, null);
				holder = new ItemViewHolder(convertView);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			final Item item = (Item) getItem(position);
			holder.checkBox.setText(item.getName());
			// Recycled rows may carry an old state, so the box is cleared before the item's flag
			// is applied.
			holder.checkBox.setChecked(false);
			if (item.checked) {
				holder.checkBox.setChecked(true);
			}
			// Taps on the row button flip the model flag; the checkbox picks it up again on the
			// refresh that follows.
			holder.button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setItemChecked(!item.checked, position);
				}
			});
			return convertView;
		}

		class ItemViewHolder {
			CheckBox checkBox;
			View button;

			public ItemViewHolder(View convertView) {
				checkBox = (CheckBox) convertView.findViewById(R.id.cb_item);
				button = convertView.findViewById(R.id.btn_item);
				// The holder stores itself as the view's tag so recycled rows are rebound without
				// new lookups.
				convertView.setTag(this);
			}
		}

	}

	public void setCallback(SelectionCallback callback) {
		this.callback = callback;
	}

	public interface SelectionCallback {
		/**
		 * 
		 * @param arrays
		 *            选中的字符串
		 * @param args
		 *            选中的索引
		 */
		void onSelected(String arrays, String args);
	}
}
