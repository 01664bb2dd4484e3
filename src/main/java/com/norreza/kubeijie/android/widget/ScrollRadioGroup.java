/*
 * Vertical widget with a title text above a scrolling radio group whose options are rebuilt from a
 * string array or a CategoryNode list. Each option's id is its index, and a thin divider view sits
 * between neighbouring options. The group's check listener records the checked id and, once
 * filling is finished, reports the checked button's text, id and tag to
 * OnScrollRadioGroupItemListener. The click listener compares the clicked id with that recorded id
 * to report onSameItemClick. Divider color and height can be changed after setItems, which builds
 * the dividers those setters walk.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.CategoryNode;
import com.norreza.kubeijie.android.util.DensityUtil;

import java.util.ArrayList;

public class ScrollRadioGroup extends LinearLayout implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private Context context;
    private OnScrollRadioGroupItemListener itemListener;
    private TextView titleView;
    private ScrollView scrollView;
    private RadioGroup radioGroup;
    private android.widget.LinearLayout.LayoutParams buttonParams;
    private android.widget.RadioGroup.LayoutParams dividerParams;
    private ArrayList<View> dividers;

    /**
     * Last id reported by the group. It is -1 until something is checked, and clearCheck in
     * setItems sets it back to -1.
     */
    private int checkedId = -1;
    private int textColor = Color.BLACK;
    /**
     * False while setItems is adding buttons, so checking the preselected button is not reported
     * to the listener. It becomes true once the list is built.
     */
    private boolean populating;

    public ScrollRadioGroup(Context context) {
        this(context, null);
    }

    public ScrollRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public ScrollRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        this.addView(titleView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(DensityUtil.dpToPx(context, 5),
                DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 5),
                DensityUtil.dpToPx(context, 10));
        setTitleTextSize(20);

        scrollView = new ScrollView(context);
        this.addView(scrollView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        radioGroup = new RadioGroup(context);
        scrollView.addView(radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        dividers = new ArrayList<View>();
    }

    /**
     * Appends one button and, unless it is the last, a divider after it. For length 3, ids 0 and 1
     * get dividers and id 2 does not, and a single item gets none. The button is checked when its
     * index equals selectedId, so a negative or out-of-range selectedId checks nothing.
     */
    private void addRadioButton(String text, int id, String tag, int length, int selectedId) {
        RadioButton button = new RadioButton(context);
        button.setText(text);
        button.setId(id);
        button.setTag(tag);
        button.setOnClickListener(this);
        button.setTextColor(textColor);
        button.setButtonDrawable(R.drawable.btn_radio_selector_0);
        radioGroup.addView(button);

        if (id == selectedId) {
            button.setChecked(true);
        }

        // Built once from the first button's default params and then reused for every later
        // button, including after setItems refills the group. Changing this object changes all
        // buttons.
        if (buttonParams == null) {
            buttonParams = (android.widget.LinearLayout.LayoutParams) button
                    .getLayoutParams();
            buttonParams.width = LayoutParams.MATCH_PARENT;
            buttonParams.height = DensityUtil.dpToPx(context, 45);
            buttonParams.setMargins(DensityUtil.dpToPx(context, 15), 0, 0, 0);
        }
        button.setLayoutParams(buttonParams);

        if (length > 1 && id < length - 1) {
            View divider = new View(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.xian_color));
            radioGroup.addView(divider);
            // Dividers share one params object in the same way, and setLineHeight later edits that
            // object.
            if (dividerParams == null) {
                dividerParams = (android.widget.RadioGroup.LayoutParams) divider
                        .getLayoutParams();
                dividerParams.width = LayoutParams.MATCH_PARENT;
                dividerParams.height = DensityUtil.dpToPx(context, 0.33f);
            }
            divider.setLayoutParams(dividerParams);
            dividers.add(divider);
        }
    }

    /**
     * 设置分类级别
     *
     * @param categoryName
     */
    public void setItems(String[] categoryName, int selectedId) {
        // clearCheck reports -1 through onCheckedChanged. Because populating is already false,
        // that call only records the id.
        populating = false;
        dividers.clear();
        radioGroup.removeAllViews();
        radioGroup.clearCheck();

        int count = categoryName.length;
        for (int i = 0; i < count; i++) {
            // The array entry is used both as the shown text and as the tag.
            addRadioButton(categoryName[i], i, categoryName[i], count, selectedId);
        }
        populating = true;
    }

    /**
     * 设置分类级别
     *
     * @param categoryInfos
     */
    public void setItems(ArrayList<CategoryNode> categoryInfos, int selectedId) {
        populating = false;
        dividers.clear();
        radioGroup.removeAllViews();
        radioGroup.clearCheck();

        int size = categoryInfos.size();
        for (int i = 0; i < size; i++) {
            // The button text is the node's code and its tag is the node's title, so onItemChecked
            // receives the title as its tag argument.
            addRadioButton(categoryInfos.get(i).getCode(), i, categoryInfos.get(i).getTitle(), size, selectedId);
        }
        populating = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Recorded even while populating, so checkedId matches the preselected button after
        // setItems.
        this.checkedId = checkedId;
        if (populating) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = group.getChildAt(i);
                // Skips the divider views that share the group with the buttons.
                if (!(v instanceof RadioButton)) {
                    continue;
                }
                if (v.getId() == checkedId) {
                    if (itemListener != null) {
                        itemListener.onItemChecked((RadioButton) v,
                                ((RadioButton) v).getText().toString(), checkedId, (String) ((RadioButton) v).getTag());
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (itemListener != null) {
            // Reports only when the clicked button's id equals the last id recorded by
            // onCheckedChanged.
            if (view.getId() == checkedId) {
                itemListener.onSameItemClick();
            }
        }
    }

    /**
     * 设置线的颜色
     *
     * @param color
     */
    public void setLineColor(int color) {
        // Tries the value as a color first and falls back to a background resource id if that
        // throws.
        int count = dividers.size();
        for (int i = 0; i < count; i++) {
            try {
                dividers.get(i).setBackgroundColor(color);
            } catch (Exception ex) {
                dividers.get(i).setBackgroundResource(color);
                ex.printStackTrace();
            }
        }
    }

    /**
     * 设置线的高度
     *
     * @param px
     */
    public void setLineHeight(float px) {
        int count = dividers.size();
        // Zero or a negative value hides every divider. Otherwise each divider is shown, and the
        // shared params get a height of DensityUtil.dpToPx of the value. With no dividers neither
        // loop runs, so the shared params, which exist only once a divider has been built, are not
        // touched.
        if (px <= 0) {
            for (int i = 0; i < count; i++) {
                dividers.get(i).setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < count; i++) {
                dividers.get(i).setVisibility(View.VISIBLE);
                dividerParams.height = DensityUtil.dpToPx(context, px);
                dividers.get(i).setLayoutParams(dividerParams);
            }
        }
    }

    public void setOnScrollRadioGroupItemListener(OnScrollRadioGroupItemListener l) {
        itemListener = l;
    }

    /**
     * 设置标题背景颜色资源
     *
     * @param resid
     */
    public void setTitleBackground(int resid) {
        // Reads the value as a drawable resource first, and as a color if that throws.
        try {
            titleView.setBackgroundResource(resid);
        } catch (Exception ex) {
            titleView.setBackgroundColor(resid);
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setTitleTextColor(int resid) {
        try {
            // Treats the value as a resource id first. If loading it throws, the int is used as a
            // color value.
            ColorStateList colors = context.getResources().getColorStateList(
                    resid);
            titleView.setTextColor(colors);
        } catch (Exception ex) {
            titleView.setTextColor(resid);
        }
    }

    /**
     * sp
     *
     * @param size
     */
    public void setTitleTextSize(int size) {
        titleView.setTextSize(size);
    }

    public interface OnScrollRadioGroupItemListener {
        void onSameItemClick();

        void onItemChecked(RadioButton v, String text, int id, String tag);
    }
}
