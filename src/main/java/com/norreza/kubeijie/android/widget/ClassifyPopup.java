/*
 * Shows a popup list of seven fixed category labels and reports the tapped row's position to a
 * listener. The constructor inflates the popup layout, builds the window through PopupHelper and
 * fills the list. After that, showAt places the popup and select highlights one row. A row tap, or
 * a tap on the arrow or the transparent area, closes it. The popup and its adapter share one list
 * of ClassifyOption objects, so changing an option's index field and notifying the adapter is
 * enough to recolour rows.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.ClassifyOption;
import com.norreza.kubeijie.android.util.PopupHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassifyPopup implements View.OnClickListener {

    private Activity activity;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Receives the zero-based position of the tapped row; may be null.
     */
    private OnClassifySelectedListener listener;

    private List<ClassifyOption> items = new ArrayList<ClassifyOption>();
    private ClassifyAdapter adapter;
    private ListView listView;

    public ClassifyPopup(Activity activity, OnClassifySelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Inflated with no parent, so the root's layout attributes are not applied and the popup
        // window decides its size.
        popupView = LayoutInflater.from(activity).inflate(R.layout.layout_home_choice_classify_pop, null);
        popupWindow = PopupHelper.createPopup(activity,popupView);
        initView();
    }

    private void initView() {
        popupView.findViewById(R.id.arrow_iv).setOnClickListener(this);
        popupView.findViewById(R.id.pop_tran).setOnClickListener(this);
        listView = (ListView) popupView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed only together with a callback; with a null listener a row
                // tap leaves it open.
                if (listener != null) {
                    listener.onClassifySelected(position);
                    dismiss();
                }
            }
        });
        // Clearing first keeps the list at exactly seven entries. The order of the adds fixes the
        // position each label reports, from 0 for the first to 6 for the last.
        items.clear();
        ClassifyOption option = new ClassifyOption();
        option.setLabel("首页");
        items.add(option);
        option = new ClassifyOption();
        option.setLabel("找任务");
        items.add(option);
        option = new ClassifyOption();
        option.setLabel("找人才");
        items.add(option);
        option = new ClassifyOption();
        option.setLabel("求职");
        items.add(option);
        option = new ClassifyOption();
        option.setLabel("找简历");
        items.add(option);
        option = new ClassifyOption();
        option.setLabel("找项目");
        items.add(option);
        option = new ClassifyOption();
        option.setLabel("在线培训");
        items.add(option);
        // The adapter keeps a reference to this same list rather than a copy, which is what lets
        // select work by editing items in place.
        adapter = new ClassifyAdapter(items);
        listView.setAdapter(adapter);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Highlights one option by setting its index field to 1 and every other option's to 0, then
     * redraws. An index outside 0 to size-1 is ignored, so select(7) or select(-1) changes
     * nothing.
     */
    public void select(int index) {
        if (items != null && adapter != null && index >= 0 && index < items.size()) {
            for (ClassifyOption op : items) {
                op.setIndex(0);
            }
            items.get(index).setIndex(1);
            adapter.notifyDataSetChanged();
        }
    }

    public void showAt(View anchor) {
        if (popupWindow != null) {
            // Below API 24 the popup drops down under the anchor. From 24 up it is shown with its
            // top-left corner at x 0 and at the anchor's top on screen, so an anchor whose top is
            // 300 px down puts the popup's top at 300.
            if (Build.VERSION.SDK_INT < 24) {
                popupWindow.showAsDropDown(anchor);
            } else {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int anchorLoc1 = location[0];
                int anchorLoc2 = location[1];
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorLoc2);
            }
        }
    }

    /**
     * Both registered views, the arrow and the transparent backdrop, only close the popup; the
     * switch adds nothing beyond that.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.arrow_iv:
            case R.id.pop_tran:
                break;
        }
    }

    class ClassifyAdapter extends BaseAdapter {

        private List<ClassifyOption> items;

        public ClassifyAdapter(List<ClassifyOption> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView through the ViewHolder tag, so findViewById runs only when a row
         * view is first inflated. The label colour is reset on every call because a recycled view
         * may still carry the highlight from another row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassifyOption item = items.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.home_choice_classify_pop_listitem, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(item.getLabel());
            // An index of 1, set only by select, marks the highlighted row.
            if (item.getIndex() == 1) {
                holder.nameText.setTextColor(Color.parseColor("#ff7518"));
            } else {
                holder.nameText.setTextColor(Color.parseColor("#252525"));
            }

            return convertView;
        }

        class ViewHolder {
            public TextView nameText;
        }
    }

    public interface OnClassifySelectedListener {
        public void onClassifySelected(int position);
    }

}
