/*
 * Builds a two-column picker: parent items on the left and child items on the right. Each column
 * is a ScrollView wrapping a vertical RadioGroup. setFaterView and setChildView rebuild a column
 * from a TreeItem list, giving button i the id i + 1 and the item's code as its tag, and check the
 * first button. A check change maps the id back to a child index and reports the tag through
 * OnChoiceListener. The view's background follows whichever column holds more items.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.TreeItem;

import java.util.ArrayList;

/**
 * 任务分类选择view
 */
public class TaskChoiceView extends LinearLayout {
	/**
	 * Kept so setFaterView and setChildView can create buttons long after construction.
	 */
	private Context context;

	private RadioGroup fatherGroup;
	private RadioGroup childGroup;

	private ScrollView fatherScrollView;
	private ScrollView childScrollView;

	/**
	 * 每个RadioButton的高度(dp值);
	 */
	private int itemHeight = 45;

	/**
	 * 用来记录父菜单和子菜单item的数量,用于动态设置背景;
	 */
	private int fatherCount = 0;
	private int childCount = 0;
	/**
	 * 子菜单点击监听事件;
	 */
	private View.OnClickListener childClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fires on every click of a child button that is checked once the click is handled, on
			// top of any onChildSelected from the check change.
			if (((RadioButton) v).isChecked() && null != listener) {
				listener.onReselected();
			}
		}
	};
	/**
	 * 父菜单选择监听事件;
	 */
	private RadioGroup.OnCheckedChangeListener fatherCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 监听事件的回调;
			if (null != listener) {
				// Button ids are 1-based (i + 1 in setFaterView), so checkedId - 1 is the child
				// index; the third button has id 3 and sits at index 2.
				RadioButton button = (RadioButton) group.getChildAt(checkedId - 1);
				// The 0-based index is what the listener receives as count.
				listener.onFatherSelected((String) button.getTag(), checkedId - 1);
			}
		}
	};
	/**
	 * 子菜单选择监听事件;
	 */
	private RadioGroup.OnCheckedChangeListener childCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final RadioGroup group, final int checkedId) {

			// 监听事件的回调;
			if (null != listener) {
				RadioButton button = (RadioButton) group.getChildAt(checkedId - 1);
				// The group can report a check before the button is in it: setChildView checks
				// button 0 before adding it. The lookup is then retried 20 ms later on the group's
				// message queue, by which time addView has run.
				if (null == button) {
					group.postDelayed(new Runnable() {
						@Override
						public void run() {
							RadioButton b = (RadioButton) group.getChildAt(checkedId - 1);
							listener.onChildSelected((String) b.getTag());
						}
					}, 20);
				} else {
					listener.onChildSelected((String) button.getTag());
				}
			}
		}
	};

	public TaskChoiceView(Context context) {
		this(context, null);
	}

	public TaskChoiceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public TaskChoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 根据不同设备的分辨率将dp值转换成px值
	 *
	 * @param l
	 *            想要转换成px的dp值
	 */
	private int dpToPx(int l) {
		// applyDimension scales by display density and the cast truncates, so 45 dp at density 2.0
		// gives 90 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, l, getResources().getDisplayMetrics());
	}

	/**
	 * 更新背景;
	 */
	private void updateBackground() {
		// When the counts are equal the current background is left unchanged.
		if (childCount > fatherCount) {
			setBackgroundResource(R.color.gray2);
		} else if (fatherCount > childCount) {
			setBackgroundResource(R.color.white);
		}
	}

	/**
	 * 初始化布局;
	 */
	private void init(Context context) {
		this.context = context;
		setOrientation(HORIZONTAL);
		// Zero width with weight 1 makes the two scroll views split the width evenly; both share
		// this one params object.
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		fatherScrollView = new ScrollView(context);
		childScrollView = new ScrollView(context);
		// 关闭回弹效果和竖向滚动条;
		fatherScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		childScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		fatherScrollView.setVerticalScrollBarEnabled(false);
		childScrollView.setVerticalScrollBarEnabled(false);
		fatherScrollView.setLayoutParams(layoutParams);
		childScrollView.setLayoutParams(layoutParams);

		fatherGroup = new RadioGroup(context);
		childGroup = new RadioGroup(context);
		fatherGroup.setOrientation(RadioGroup.VERTICAL);
		childGroup.setOrientation(RadioGroup.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		fatherGroup.setLayoutParams(params);
		childGroup.setLayoutParams(params);
		fatherGroup.setOnCheckedChangeListener(fatherCheckListener);
		childGroup.setOnCheckedChangeListener(childCheckListener);
		fatherScrollView.addView(fatherGroup);
		childScrollView.addView(childGroup);
		addView(fatherScrollView, 0);
		addView(childScrollView, 1);
		// 设置背景颜色
		fatherGroup.setBackgroundColor(Color.rgb(240, 240, 240));
		childScrollView.setBackgroundColor(Color.WHITE);
	}

	/**
	 * 设置TaskChoiceView的数据(父菜单和子菜单的code和title集合).
	 *
	 */
	public void setData(ArrayList<TreeItem> faterData, ArrayList<TreeItem> childData) {
		// Parents are built first, so with a listener already set onFatherSelected fires before
		// onChildSelected.
		setFaterView(faterData);
		setChildView(childData);
	}

	public void setChildView(ArrayList<TreeItem> childData) {
		if (null == childData) {
			Log.e("childData", "childData 为空");
			return;
		}
		childGroup.removeAllViews();
		// An empty list leaves the column empty and sets childCount to 0, which feeds
		// updateBackground.
		childCount = childData.size();
		for (int i = 0; i < childCount; i++) {
			RadioButton mButton = new RadioButton(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dpToPx(itemHeight));
			mButton.setTextColor(getResources().getColorStateList(R.color.gaojian_text_selecter));
			mButton.setOnClickListener(childClickListener);
			mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// 清楚点击item时会出现的原点
			mButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			mButton.setTag(childData.get(i).getCode());
			mButton.setText(childData.get(i).getTitle());
			// Ids must run 1..n for the checkedId - 1 lookup in childCheckListener.
			mButton.setId(i + 1);
			mButton.setPadding(dpToPx(10), 0, 0, 0);
			mButton.setLayoutParams(params);
			if (0 == i) {
				mButton.setChecked(true);
			}
			childGroup.addView(mButton);
		}
		updateBackground();
	}

	public void setFaterView(ArrayList<TreeItem> faterData) {

		if (null == faterData) {
			Log.e("faterData", "faterData 为空");
			return;
		}
		fatherGroup.removeAllViews();
		fatherCount = faterData.size();
		for (int i = 0; i < fatherCount; i++) {
			RadioButton pageButton = new RadioButton(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dpToPx(itemHeight));
			pageButton.setBackgroundResource(R.drawable.choice_f_selector);
			pageButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			pageButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black)));
			// 清楚点击item时会出现的原点
			pageButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			pageButton.setTag(faterData.get(i).getCode());
			pageButton.setText(faterData.get(i).getTitle());
			pageButton.setId(i + 1);
			pageButton.setPadding(dpToPx(10), 0, 0, 0);
			pageButton.setLayoutParams(params);
			// Checked once added, so the check listener finds the button in the group.
			fatherGroup.addView(pageButton);
			// Checking the first parent fires fatherCheckListener, so the listener hears about the
			// default parent selection.
			if (0 == i) {
				pageButton.setChecked(true);
			}
		}
		updateBackground();
	}

	private OnChoiceListener listener;

	public void setOnChoiceListener(OnChoiceListener listener) {
		this.listener = listener;
	}

	public interface OnChoiceListener {
		void onFatherSelected(String id, int count);

		void onChildSelected(String id);

		/**
		 * 重复的点击子回调;
		 */
		void onReselected();
	}
}
