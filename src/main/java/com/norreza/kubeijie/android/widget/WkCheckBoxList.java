/*
 * Lays out CheckBoxes in a grid inside a RelativeLayout, one per LinkItem, showing the item's url
 * as text. The boxes are built during onMeasure once a width is known, and only while the view has
 * no children. Divider, column, color and background setters therefore only affect boxes built
 * after they are called. Box i gets id i + 1, which onCheckedChanged uses to find the LinkItem
 * reported to the listener.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.norreza.kubeijie.android.model.LinkItem;

import java.util.ArrayList;

public class WkCheckBoxList extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
	private Context context;

	/**
	 * Width from the last measure pass; the box width is derived from it.
	 */
	private int measuredWidth = 0;

	private ArrayList<LinkItem> items;
	private int columns = 2;

	private int itemBackgroundRes = 0;

	/**
	 * ARGB value applied to every box's text.
	 */
	private int textColor = 0xffce3c0b;

	private int dividerWidth = 0;

	private int dividerHeight = 0;
	private float density;

	public WkCheckBoxList(Context context) {
		this(context, null);
	}

	public WkCheckBoxList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WkCheckBoxList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private int dpToPx(float l) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px.
		return (int) (l * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private int resolveSize(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		// With an UNSPECIFIED spec there is no width limit, so the grid assumes 500 px.
		int sizeWanted = 500;
		int sizeAllowed = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			sizeWanted = sizeAllowed;
		}
		return sizeWanted;
	}

	private void init() {
		density = context.getResources().getDisplayMetrics().density;
	}

	private void layoutItems() {
		// Each measure pass calls this, so the boxes are built only while none exist.
		if (null == items || getChildCount() > 0) {
			return;
		}
		int count = items.size();
		int itemWidth = 0;
		if (dividerWidth >= 0) {
			// One divider is taken out before splitting: 1000 px wide, a 20 px divider and 2
			// columns gives 490 px per box.
			itemWidth = (measuredWidth - dividerWidth) / columns;
		} else {
			itemWidth = measuredWidth / columns;
		}

		for (int i = 0; i < count; i++) {
			CheckBox item = new CheckBox(context);
			item.setId(i + 1);
			item.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

			item.setGravity(Gravity.CENTER);
			item.setTextColor(textColor);
			item.setText(items.get(i).getUrl());
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item.setOnCheckedChangeListener(this);
			if (itemBackgroundRes != 0) {
				item.setBackgroundResource(itemBackgroundRes);
			}
			addView(item, itemWidth, dpToPx(40));
			if (i > 0) {
				LayoutParams layoutParam = (LayoutParams) item.getLayoutParams();
				int id = item.getId();
				// Every box from index 2 on gets the row gap as its top margin.
				if (i > 1) {
					layoutParam.topMargin = dividerHeight;
				}

				// A box starting a row is placed below the box just before it (id - 1). With 2
				// columns, index 2 (id 3) goes below id 2.
				if (i % columns == 0) {
					id--;
					layoutParam.addRule(BELOW, id);
				} else {
					layoutParam.leftMargin = dividerWidth;
					// Items in the other columns sit right of the item before them and under the
					// item one row up.
					layoutParam.addRule(RIGHT_OF, id - 1);
					if (i > 1) {
						layoutParam.addRule(BELOW, id - columns);
					}

				}
				item.setLayoutParams(layoutParam);
			}
		}
	}

	public void setItems(ArrayList<LinkItem> items) {
		// Clearing the children lets layoutItems build boxes for the new list on a later measure.
		removeAllViews();
		if (items == null) {
			Log.e("WkRadioGroupList", "数据为空");
			return;
		}
		this.items = items;
		invalidate();
	}

	public interface OnItemCheckedListener {
		void onItemChecked(LinkItem item, boolean isChecked);
	}

	private OnItemCheckedListener listener;

	@Override
	public void onCheckedChanged(CompoundButton v, boolean i) {
		if (null != listener) {
			// Box ids are 1-based, so id - 1 indexes into items.
			listener.onItemChecked(items.get(v.getId() - 1), i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = resolveSize(widthMeasureSpec);
		if (measuredWidth > 0) {
			// layoutItems needs a positive width, since box widths are derived from it.
			layoutItems();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Unlike setItems this keeps existing boxes, so the new list is shown only if none have been
	 * built yet.
	 */
	public void setData(ArrayList<LinkItem> items) {
		if (items != null) {
			this.items = items;
		} else {
			Log.e("WkRadioGroupList", "数据为空");
		}
	}

	public void setDividerHeight(float height) {
		// Converted from dp to px with rounding, like dpToPx.
		dividerHeight = (int) (height * density + 0.5f);
	}

	public void setDividerWidth(float width) {
		dividerWidth = (int) (width * density + 0.5f);
	}

	public void setItemBackgroundResource(int resid) {
		itemBackgroundRes = resid;
	}

	public void setLine(int line) {
		// Values below 1 are ignored, which keeps the column count a usable divisor.
		if (line >= 1) {
			columns = line;
		}
	}

	public void setOnWkRadioButtonListListener(OnItemCheckedListener listener) {
		this.listener = listener;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
