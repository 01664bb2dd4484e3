/*
 * Builds a popup of two or three side-by-side ListViews that walk the area hierarchy in the
 * database, each list showing the children of the row tapped in the list before it. The chosen
 * array and the per-level data lists are shared by all the click listeners. A confirmed, complete
 * pick is copied into this object's fields, which the getters and setters expose between popups.
 */
package com.norreza.kubeijie.android.wheel.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.database.AreaChildDao;
import com.norreza.kubeijie.android.model.AreaBrief;
import com.norreza.kubeijie.android.util.AppUtils;

import java.util.ArrayList;

/**
 * Picks a province and city, and optionally a district, from the area database in a popup of
 * side-by-side lists. On confirm it keeps the names and ids and writes "province-city" (or
 * "province-city-district") into the given TextView. Names are "" and ids 0 until something is
 * picked or set.
 */
public class AreaPicker {
    /**
     * Changed only by the setters and by a confirmed pick; opening or cancelling a popup leaves
     * them as they were.
     */
    private String province = "", city = "", district = "";
    private int provinceId, cityId;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /** Names found elsewhere (e.g. by location); the ids stay as they are. */
    public void setArea(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /** Province and city. width and height size the popup in px. */
    public PopupWindow createPopup(Activity activity, TextView target, int width, int height) {
        // rootId 0 and withDistrict 0, so only two lists are built.
        return createPopup(activity, target, 0, 0, width, height);
    }

    /**
     * rootId is the parent id of the first list (0 = provinces); withDistrict 1 adds a third list
     * for the district.
     */
    public PopupWindow createPopup(Activity activity, final TextView target, int rootId, int withDistrict,
                                   int width, int height) {
        final AreaChildDao dao = WKApplication.getInstance().getAddressDb();
        // Any value other than 1 gives the two-list layout.
        final boolean threeLevels = withDistrict == 1;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.white);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        final Button cancel = new Button(activity);
        cancel.setText("取消");
        final TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(activity.getResources().getColor(R.color.base_black));
        final Button ok = new Button(activity);
        ok.setText("确定");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        content.addView(bar);

        LinearLayout lists = new LinearLayout(activity);
        final ListView[] views = new ListView[threeLevels ? 3 : 2];
        // views, data and chosen share one index per level: data.get(i) holds the AreaBrief behind
        // each row of views[i] in row order, and chosen[i] is the row last tapped there, or null.
        final ArrayList<ArrayList<AreaBrief>> data = new ArrayList<ArrayList<AreaBrief>>();
        final AreaBrief[] chosen = new AreaBrief[views.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ListView(activity);
            views[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            data.add(new ArrayList<AreaBrief>());
            lists.addView(views[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The lists take half the given height, or 250dp when no height is given.
        content.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height / 2 : AppUtils.dpToPx(activity, 250)));

        // Shows the partial pick after every tap, e.g. a tapped province A and city B with no
        // district shows "A-B".
        final Runnable showTitle = new Runnable() {
            @Override
            public void run() {
                title.setText(join(chosen));
            }
        };
        for (int i = 0; i < views.length; i++) {
            final int level = i;
            views[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chosen[level] = data.get(level).get(position);
                    // A new pick clears the levels below it and lists the children of the pick.
                    for (int j = level + 1; j < views.length; j++) {
                        chosen[j] = null;
                        fill(views[j], data.get(j), new AreaBrief[0]);
                    }
                    if (level + 1 < views.length) {
                        // With three lists, tapping a province empties lists 1 and 2 in the loop
                        // above, then this refills list 1 with that province's children; list 2
                        // stays empty until a city is tapped.
                        fill(views[level + 1], data.get(level + 1), dao.queryChildren(chosen[level].getAreaId()));
                    }
                    showTitle.run();
                }
            });
        }
        // Only the first list is filled now; the others stay empty until a row above them is
        // tapped.
        fill(views[0], data.get(0), dao.queryChildren(rootId));

        // A width of 0 or less fills the parent; the height always wraps the content.
        final PopupWindow popup = new PopupWindow(content, width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a transparent background and outside touches enabled, a tap outside the content
        // dismisses the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a complete pick (every list chosen; a city without districts counts as
                // complete) is taken over.
                int last = chosen.length - 1;
                // Two lists: last is 1, so the city must be chosen. Three lists: a tapped district
                // completes the pick, and so does a chosen city whose children query returned no
                // rows, because data.get(2) was filled from that query.
                boolean complete = chosen[last] != null
                        || (threeLevels && chosen[1] != null && data.get(2).isEmpty());
                // An incomplete pick just returns, leaving the popup open and the fields
                // unchanged.
                if (chosen[0] == null || chosen[1] == null || !complete) {
                    return;
                }
                provinceId = chosen[0].getAreaId();
                province = chosen[0].getName();
                cityId = chosen[1].getAreaId();
                city = chosen[1].getName();
                // With two lists, or a city without districts, the district becomes "" rather than
                // keeping an earlier value.
                district = threeLevels && chosen[2] != null ? chosen[2].getName() : "";
                target.setText(join(chosen));
                popup.dismiss();
            }
        });
        return popup;
    }

    /**
     * Joins the non-null names in level order with "-"; e.g. {A, B, null} gives "A-B", and an
     * all-null array gives "".
     */
    private static String join(AreaBrief[] chosen) {
        StringBuilder text = new StringBuilder();
        for (AreaBrief area : chosen) {
            if (area != null) {
                text.append(text.length() > 0 ? "-" : "").append(area.getName());
            }
        }
        return text.toString();
    }

    private static void fill(ListView view, ArrayList<AreaBrief> data, AreaBrief[] areas) {
        // Refills the same list object that the listeners read, in the adapter's row order, so a
        // tapped position maps back to its AreaBrief.
        data.clear();
        ArrayList<String> names = new ArrayList<String>();
        for (AreaBrief area : areas) {
            data.add(area);
            names.add(area.getName());
        }
        view.clearChoices();
        view.setAdapter(new ArrayAdapter<String>(view.getContext(),
                android.R.layout.simple_list_item_single_choice, names));
    }
}
