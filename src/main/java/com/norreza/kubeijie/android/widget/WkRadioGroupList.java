/*
 * Builds a vertical radio group from a list of strings, one 40 dp button per string with a 1 dp
 * divider after each, and reports the checked string and its position to a listener. setData
 * rebuilds all children from the list. Each button's id is its index, which is how
 * onCheckedChanged maps a checked id back to its string.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norreza.kubeijie.android.R;

import java.util.ArrayList;

public class WkRadioGroupList extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private ArrayList<String> data;
    private int dividerBackground = R.color.transparent;
    private int itemBackground = R.drawable.selector_slide_right_check_bg1;
    /**
     * Assigned at the start of initView, before dpToPx needs it for resources.
     */
    private Context context;

    private LayoutParams dividerParams;
    private LayoutParams itemParams;

    private OnItemCheckedListener listener;

    public WkRadioGroupList(Context context) {
        this(context, null);
    }

    public WkRadioGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    private void addItems() {
        int number = data.size();
        for (int i = 0; i < number; i++) {
            //add rbtn
            RadioButton rbtn = new RadioButton(context);
            // Ids 0 to n-1 double as indices into data; the dividers get no id.
            rbtn.setId(i);
            rbtn.setBackgroundResource(itemBackground);
            rbtn.setTextSize(16);
            rbtn.setText(data.get(i));
            rbtn.setTextColor(context.getResources().getColor(R.color.black));
            // A fully transparent drawable hides the radio circle, leaving the background selector
            // to mark the checked item.
            rbtn.setButtonDrawable(new ColorDrawable(0x00000000));
            rbtn.setPadding(dpToPx(10), 0, dpToPx(10), 0);
            addView(rbtn, itemParams);
            //add view
            View view = new View(context);
            // Every item is followed by a divider, including the last, so n strings give 2n
            // children.
            view.setBackgroundResource(dividerBackground);
            addView(view, dividerParams);
        }
    }


    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1));
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(40));
        itemParams.gravity = Gravity.CENTER_VERTICAL;
        setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A cleared selection (checkedId -1) has no item to report.
        if (listener != null && checkedId != -1) {
            // checkedId equals the data index assigned in addItems, so data.get returns that
            // button's label.
            listener.onItemChecked(checkedId, data.get(checkedId));
        }
    }


    public void setData(ArrayList<String> list) {
        // A null list is ignored and the current items stay as they are; a new list replaces them.
        if (list != null) {
            data = list;
            removeAllViews();
            addItems();
        }
    }


    public void setOnWkRadioGroupListListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }


    public interface OnItemCheckedListener {
        public void onItemChecked(int position, String tag);
    }


}
