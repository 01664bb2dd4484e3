/*
 * Shows a two-column picker over a tree of Industry items: the left list holds the top level and
 * the right list the children of the chosen entry. The caller must run setup first, then setData
 * and setOnSelectListener, then show, since those read the window, the right list and the adapters
 * that setup creates. Selection lives in each Industry's selected flag. Choosing a child reports
 * it through OnSelectListener and closes the popup; dismiss clears the window, so setup has to run
 * again before the next show.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.BaseListAdapter;
import com.norreza.kubeijie.android.model.Industry;

import java.util.List;

public class OccupyPopup {
	private PopupWindow popupWindow;
	private View contentView;
	private ListView rightList;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private OnSelectListener selectListener;
	private View anchorView;
	/**
	 * Position of the top-level entry whose children are shown; starts at 0 and survives later
	 * setup and setData calls.
	 */
	private int leftIndex;
	private int rightIndex;

	public OccupyPopup() {

	}

	public void show() {
		// Fails if setup has not run since the last dismiss, as popupWindow is then null.
		popupWindow.showAtLocation((View) anchorView.getParent(), Gravity.BOTTOM, 0, 0);
	}

	public void setup(View anchorView, Activity context) {
		this.anchorView = anchorView;
		if (this.popupWindow == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.layout_lib_pop_ocupy, null);
			popupWindow = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		ListView leftList = (ListView) contentView.findViewById(R.id.list);
		rightList = (ListView) contentView.findViewById(R.id.list_1);

		// New adapters on every setup drop earlier data, so setData must follow.
		leftAdapter = new LeftAdapter(anchorView.getContext());
		leftList.setAdapter(leftAdapter);
		rightAdapter = new RightAdapter(anchorView.getContext());
		rightList.setAdapter(rightAdapter);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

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
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});
	}

	public void setOnSelectListener(final OnSelectListener listener) {
		selectListener = listener;
		// The listener is also kept in selectListener, which the right rows' own button handler
		// uses.
		rightList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long arg3) {
				listener.onSelect((Industry) rightAdapter.getItem(pos));
				dismiss();
			}
		});
	}

	/**
	 * Requires a non-empty list with leftIndex inside it; the right column opens on the children
	 * at leftIndex, 0 at first.
	 */
	public void setData(List<Industry> data) {
		leftAdapter.replaceItems(data);
		rightAdapter.replaceItems(data.get(leftIndex).getChildren());

	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 左边的ListView的Adapter
	 * 
	 *
	 */
	class LeftAdapter extends BaseListAdapter<Industry> {

		/**
		 * 创建一个新LeftAdapter
		 * 
		 * @param context
		 *            上下文
		 */
		public LeftAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final LeftHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_ocupy_item, null);
				holder = new LeftHolder(convertView);
			} else {
				holder = (LeftHolder) convertView.getTag();
			}
			
			// Rows bind straight from each Industry's selected flag, so notifyDataSetChanged after
			// a flag change redraws the marks.
			holder.radio.setChecked(((Industry) getItem(position)).isSelected());
			holder.radio.setText(((Industry) getItem(position)).getIndName());
			holder.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Choosing a top-level entry clears the selected flag on every entry and every
					// child, so a new choice starts with no child marked anywhere in the tree.
					leftIndex = position;
					for(Industry industry : leftAdapter.getItems()){
						industry.setSelected(false);
						for(Industry industry2 : industry.getChildren()){
							industry2.setSelected(false);
						}
					}
					((Industry)leftAdapter.getItem(position)).setSelected(true);
					notifyDataSetChanged();
					// The right column then switches to the children of the tapped entry.
					rightAdapter.replaceItems(((Industry) getItem(position)).getChildren());
				}
			});

			return convertView;
		}
	}

	class RightAdapter extends BaseListAdapter<Industry> {

		/**
		 * 创建一个新RightAdapter
		 * 
		 * @param context
		 *            上下文
		 */
		public RightAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final RightHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_ocupy_item, null);
				holder = new RightHolder(convertView);
			} else {
				holder = (RightHolder) convertView.getTag();
			}
			
			holder.radio.setChecked(((Industry) getItem(position)).isSelected());
			holder.radio.setText(((Industry) getItem(position)).getIndName());
			holder.button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rightIndex = position;
					// Only the siblings in the right list are cleared, and the listener call and
					// dismiss run only when a listener was set; otherwise the popup stays open
					// showing the mark.
					for(Industry industry : rightAdapter.getItems()){
						industry.setSelected(false);
					}
					((Industry)rightAdapter.getItem(position)).setSelected(true);
					notifyDataSetChanged();
					if (selectListener != null) {
						selectListener.onSelect(((Industry)getItem(position)));
						dismiss();
					}
				}
			});

			return convertView;
		}
	}

	class LeftHolder {
		RadioButton radio;
		View button;

		public LeftHolder(View convertView) {
			radio = (RadioButton) convertView.findViewById(R.id.rbb_item);
			button = convertView.findViewById(R.id.btn_item);
			// Both holders read the same row layout and store themselves as the view's tag for
			// reuse.
			convertView.setTag(this);
		}
	}
	
	class RightHolder {
		RadioButton radio;
		View button;

		public RightHolder(View convertView) {
			radio = (RadioButton) convertView.findViewById(R.id.rbb_item);
			button = convertView.findViewById(R.id.btn_item);
			convertView.setTag(this);
		}
	}

	public interface OnSelectListener {
		void onSelect(Industry industry);
	}
}
