/*
 * The constructor builds the whole popup in code: a bar with a cancel button, a title and an OK
 * button, above two equal-width NumberPicker wheels. setPicker stores the province list and the
 * per-province city lists, whose indexes line up, and fills both wheels. When linkage is on,
 * onValueChange refills the city wheel whenever the province wheel turns. One click handler serves
 * both buttons.
 */
package com.norreza.kubeijie.android.widget.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with a province wheel and a city wheel over the lists that AreaRepository builds.
 * "确定" reports the chosen indexes (the third, a county index, is always 0) and closes it.
 */
public class AddressPicker extends PopupWindow implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private Button okButton;
    /**
     * Both lists start empty so that onClick and onValueChange work before setPicker.
     */
    private ArrayList<Area> provinces = new ArrayList<Area>();
    private ArrayList<ArrayList<Area>> cities = new ArrayList<ArrayList<Area>>();
    /** When true the city wheel follows the province wheel. */
    private boolean linkage;
    private OnAddressSelectedListener listener;

    public AddressPicker(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        TextView titleView = new TextView(context);
        titleView.setText("选择省市");
        titleView.setGravity(Gravity.CENTER);
        okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        bar.addView(cancelButton);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(okButton);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        provinceWheel = createWheel(context, wheels);
        provinceWheel.setOnValueChangedListener(this);
        cityWheel = createWheel(context, wheels);
        root.addView(wheels);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key input; outside touches together with a
        // background drawable let a tap outside close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private static NumberPicker createWheel(Context context, LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(context);
        // Stops the wheel's inner text field from taking focus, so values can only be scrolled,
        // not typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Shows the names of areas on a wheel; an empty list shows one blank row. */
    private static void fill(NumberPicker wheel, List<Area> areas) {
        // An empty list yields one blank name; otherwise the loop overwrites names[0].
        String[] names = new String[Math.max(areas.size(), 1)];
        names[0] = "";
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).getName();
        }
        // Clearing the names first means the wheel is never left pairing a new range with the
        // previous, possibly shorter, array of names.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        // Every fill resets the wheel to its first row.
        wheel.setValue(0);
    }

    public void setPicker(ArrayList<Area> provinces, ArrayList<ArrayList<Area>> cities, boolean linkage) {
        this.provinces = provinces;
        this.cities = cities;
        this.linkage = linkage;
        fill(provinceWheel, provinces);
        // The city wheel starts on the first province's cities, matching the province wheel at 0.
        fill(cityWheel, cities.isEmpty() ? new ArrayList<Area>() : cities.get(0));
    }

    /** Selects a province and a city of it; an index outside the lists throws. */
    public void setSelectOptions(int province, int city) {
        provinceWheel.setValue(province);
        // setValue does not fire onValueChange, so the city wheel is refilled here by hand before
        // the city is set.
        fill(cityWheel, cities.get(province));
        cityWheel.setValue(city);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The bound check skips provinces that have no city list; without linkage the city wheel
        // keeps its current list.
        if (linkage && newVal < cities.size()) {
            fill(cityWheel, cities.get(newVal));
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and OK both close the popup. OK reports the wheels' values, which are indexes
        // into provinces and cities.get(province), but only once provinces are loaded.
        if (v == okButton && listener != null && !provinces.isEmpty()) {
            listener.onAddressSelected(provinceWheel.getValue(), cityWheel.getValue(), 0);
        }
        dismiss();
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(int province, int city, int area);
    }
}
