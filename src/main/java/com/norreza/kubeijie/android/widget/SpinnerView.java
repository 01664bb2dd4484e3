/*
 * Drop-down selector: a tappable row with a label and an arrow opens a PopupWindow holding a
 * ListView of CodeLabel entries. The entries form two levels loaded once at construction from an
 * industry JSON string. Level 0 lists an all-types entry and every group, and each group has its
 * own list of sub-entries. Picking a row at level 0 switches the list and label to that group
 * through setType, while picking at any other level only shows the row's label. Every pick is
 * reported to OnSpinnerViewListener with the row's code and label, and the arrow image shows
 * whether the popup is open.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.database.IndustryDao;
import com.norreza.kubeijie.android.model.CodeLabel;
import com.norreza.kubeijie.android.util.AssetReader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义spinner控件
 *
 */
public class SpinnerView extends LinearLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private View rootView;
    private LinearLayout button;
    private TextView textView;
    private ImageView arrowView;

    // 下拉菜单
    private ListView listView;
    private ItemAdapter adapter;
    private PopupWindow popup;
    // 弹出窗口宽度
    private int maxPopupWidth;

    // 当前分组级别
    private int selectedType;

    private WindowManager windowManager;
    private ArrayList<CodeLabel> groups;
    /**
     * Label shown for each level code: 0 maps to the all-types entry, and each group id maps to
     * its "all" plus group-name entry.
     */
    private HashMap<Integer, CodeLabel> typeNames;
    /**
     * Rows listed at each level: 0 maps to the groups list itself, and each group id maps to that
     * group's sub-entries.
     */
    private HashMap<Integer, ArrayList<CodeLabel>> groupItems;

    private OnSpinnerViewListener listener;

    private int screenWidth = 0;

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Measures every row with no width limit, reusing one row view as convertView, and keeps the
     * widest. It then adds the left and right padding of the popup background, the list selector
     * and the list background. A widest row of 200 px with a list background padded 10 px on each
     * side gives 220 px. Needs both listView and popup, so it only works after initList and
     * initPopup.
     */
    private int measureContentWidth(ListAdapter adapter) {
        int rawWidth = 0;
        int defMeasure = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int heightMeasure = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        View itemView = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            itemView = adapter.getView(i, itemView, listView);
            itemView.measure(defMeasure, heightMeasure);
            rawWidth = Math.max(rawWidth, itemView.getMeasuredWidth());
        }
        Rect rect = paddingOf(popup.getBackground());
        rawWidth += rect.left + rect.right;
        rect = paddingOf(listView.getSelector());
        rawWidth += rect.left + rect.right;
        rect = paddingOf(listView.getBackground());
        rawWidth += rect.left + rect.right;
        return rawWidth;
    }

    /**
     * A null drawable counts as zero padding.
     */
    private Rect paddingOf(Drawable d) {
        Rect rect = new Rect();
        if (d != null) {
            d.getPadding(rect);
        }
        return rect;
    }

    private void loadData() {
        groups = new ArrayList<CodeLabel>();
        typeNames = new HashMap<Integer, CodeLabel>();
        groupItems = new HashMap<Integer, ArrayList<CodeLabel>>();

        // A stored industry string is used first; an empty one falls back to the bundled
        // requirement.txt asset.
        IndustryDao industryDao = new IndustryDao(context);
        String industry = industryDao.getIndustry();
        if (industry.equals("")) {
            industry = AssetReader.getInstance(context).readAssetAsString("requirement.txt");
        }
        CodeLabel item = new CodeLabel();

        item.setCode(0);
        item.setLabel(resources.getString(R.string.alltype));
        groups.add(item);
        typeNames.put(0, item);
        // Level 0 is the groups list object itself, so groups appended below also appear at level
        // 0.
        groupItems.put(0, groups);

        try {
            // Expects an array of objects, each with g_id, g_name and a class array of objects
            // with indus_id and indus_name.
            JSONArray list = new JSONArray(industry);
            JSONObject obj = null;
            int gid = 0;

            int count = list.length();
            for (int i = 0; i < count; i++) {
                obj = list.getJSONObject(i);
                item = new CodeLabel();

                gid = obj.getInt("g_id");
                String gname = obj.getString("g_name");
                item.setCode(gid);
                item.setLabel(gname);
                groups.add(item);

                JSONArray subs = obj.getJSONArray("class");
                int scount = subs.length();
                CodeLabel subItem = null;
                ArrayList<CodeLabel> subItems = new ArrayList<CodeLabel>();
                // 添加“全部分类”
                subItem = new CodeLabel();
                subItem.setCode(0);
                subItem.setLabel(context.getString(R.string.alltype));
                subItems.add(subItem);

                // 添加该组的“全部”
                subItem = new CodeLabel();
                // The second row of every sub-list carries the group's own id. The same object is
                // the group's label in typeNames, so setType(gid) shows "all" plus the group name.
                subItem.setCode(gid);
                subItem.setLabel(resources.getString(R.string.all) + gname);
                typeNames.put(gid, subItem);
                subItems.add(subItem);

                for (int j = 0; j < scount; j++) {
                    obj = subs.getJSONObject(j);
                    subItem = new CodeLabel();
                    int siid = obj.getInt("indus_id");
                    String sinn = obj.getString("indus_name");
                    subItem.setCode(siid);
                    subItem.setLabel(sinn);
                    subItems.add(subItem);
                }
                // A repeated g_id replaces the earlier sub-list and label for that id, while the
                // group row itself is appended again.
                groupItems.put(gid, subItems);
            }
            groupItems.put(0, groups);
        } catch (Exception ex) {

            // Any parse error stops loading, and the groups added before it stay in the maps.
            ex.printStackTrace();
        }
    }

    private void init(Context context) {
        this.context = context;
        resources = context.getResources();
        this.setOrientation(HORIZONTAL);
        inflater = LayoutInflater.from(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        // The popup width cap is two thirds of the screen, with the division done first: 1080 px
        // gives 1080/3*2 = 720.
        this.maxPopupWidth = this.screenWidth / 3 * 2;

        rootView = inflater.inflate(R.layout.layout_spinner, null);
        this.addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        button = (LinearLayout) rootView.findViewById(R.id.spinner_btn);
        button.setOnClickListener(this);

        textView = (TextView) rootView.findViewById(R.id.spinner_text);
        arrowView = (ImageView) rootView.findViewById(R.id.spinner_img);

        // Order matters: the list must exist before initPopup sets it as the popup's content.
        this.loadData();
        this.initList();
        this.initPopup();
    }

    private void initList() {
        listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setBackgroundResource(R.drawable.pop_window_bg);

        listView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setDividerHeight(2);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(this);
        adapter = new ItemAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initPopup() {
        popup = new PopupWindow(context);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // Gives the focusable, outside-touchable popup a non-null background so it can be
        // dismissed by touches outside it. measureContentWidth also reads this background's
        // padding.
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.setOnDismissListener(this);
        popup.setContentView(listView);
    }

    private void showPopup() {
        arrowView.setImageResource(R.drawable.up);
        int width = measureContentWidth(listView.getAdapter());
        // Content wider than the cap is clamped: 900 px on a 1080 px screen becomes 720.
        int x = (width > maxPopupWidth)? maxPopupWidth: width;
        popup.setWidth(x);
        // Centred horizontally in the window and placed below the window top by this view's height
        // plus half the label's height. The position is relative to the window, not to this view.
        popup.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER, 0,
                this.rootView.getHeight() + textView.getHeight() / 2);
    }

    private void hidePopup() {
        popup.dismiss();
    }

    private void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spinner_btn:
                if (popup.isShowing()) {
                    hidePopup();
                } else {
                    showPopup();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Runs however the popup closes: by the button, by a row pick or by an outside touch.
        arrowView.setImageResource(R.drawable.down);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hidePopup();
        CodeLabel item = (CodeLabel) adapter.getItem(position);
        int type = item.getCode();
        String value = item.getLabel();

        // 分类级别为“全部分类”
        if (selectedType == 0) {
            // At level 0 a row's code is a group id, so the list drills into that group. Picking
            // the all-types row (code 0) keeps level 0.
            setType(type);
        } else {
            // Inside a group only the label changes, and the list stays as it is.
            setText(value);
        }
        if (listener != null) {
            listener.onItemSelected(type, value);
        }
    }

    public void setOnSpinnerViewListener(OnSpinnerViewListener l) {
        listener = l;
    }

    /**
     * 设置分组级别
     *
     * @param type
     */
    public void setType(int type) {
        // type must be a key that loadData stored; otherwise typeNames.get returns null and
        // getLabel throws. The list stays empty until this is first called, since nothing else
        // fills the adapter.
        this.selectedType = type;
        this.setText(typeNames.get(type).getLabel());
        adapter.setItems(groupItems.get(type));
    }

    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<CodeLabel> items;

        private ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<CodeLabel>();
        }

        /**
         * Copies the rows into the adapter's own list, so later changes to the source list do not
         * show until the next call.
         */
        private void setItems(ArrayList<CodeLabel> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;

            // The row's TextView is kept in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_spinner_item,
                        null);

                view = (TextView) convertView.findViewById(R.id.spinner_item);
                convertView.setTag(view);
            } else {
                view = (TextView) convertView.getTag();
            }
            view.setText(items.get(position).getLabel());
            return convertView;
        }
    }

    public interface OnSpinnerViewListener {
        void onItemSelected(int type, String value);
    }
}
