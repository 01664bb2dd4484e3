/*
 * Shows a fixed list of three checkable filter options and reports each toggle and the confirm tap
 * to a ResultListener. The a(...) override inflates the layout, then builds the adapter and items
 * (initAdapter) before wiring the views (initViews), so the ListView gets a ready adapter. Check
 * state lives in selectedMap, keyed by list position and shared with the CheckAdapter. Every
 * toggle, whether from a row tap or from the adapter's own CheckChangeListener callback, ends in
 * onItemChecked, which forwards to the listener only when one has been set.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.CheckAdapter;
import com.norreza.kubeijie.android.callback.ResultListener;
import com.norreza.kubeijie.android.model.LabelCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取微视过滤类型
 */
public class FilterFragment extends android.support.v4.a.f implements View.OnClickListener, CheckAdapter.CheckChangeListener {
    
    private ResultListener listener;
    private View rootView;
    private ListView listView;
    private CheckAdapter adapter;
    private List<LabelCount> filterItems;
    /**
     * Keyed by list position, not by LabelCount id; a position that was never tapped has no entry
     * and counts as unchecked.
     */
    private HashMap<Integer, Boolean> selectedMap;
    
    private TextView okButton;
    
    /**
     * Must run before initViews, which hands this adapter to the ListView and whose click handler
     * reads selectedMap.
     */
    private void initAdapter() {
        adapter = new CheckAdapter(b());
        adapter.setListener(this);
        
        loadFilterItems();
        adapter.setData(filterItems);
 
        // The same map instance is given to the adapter, so later puts from the row click handler
        // change the state the adapter holds.
        selectedMap = new HashMap<Integer, Boolean>();
        adapter.setCheckedMap(selectedMap);
    }

    private void initViews() {

        okButton = (TextView) rootView.findViewById(R.id.queding);
        okButton.setOnClickListener(this);
        okButton.setVisibility(View.VISIBLE);

        listView = (ListView) rootView.findViewById(R.id.slide_right);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the position: no entry becomes true, true becomes false, and false
                // becomes true. For example, tapping row 1 three times stores true, then false,
                // then true.
                if (selectedMap.containsKey(position)) {
                    boolean flag = selectedMap.get(position);
                    if (flag == true) {
                        selectedMap.put(position, false);
                        // The name argument is always the empty string here; listeners get only
                        // the position and the new state.
                        onItemChecked(position, "", false);
                    } else {
                        selectedMap.put(position, true);
                        onItemChecked(position, "", true);
                    }
                } else {
                    selectedMap.put(position, true);
                    onItemChecked(position, "", true);
                }

                adapter.setCheckedMap(selectedMap);
            }

        });
    }
    
    /**
     * Builds exactly three items with ids 1, 2 and 3. Their positions 0, 1 and 2 are what
     * selectedMap and the listener see, not these ids.
     */
    private void loadFilterItems() {
        filterItems = new ArrayList<LabelCount>();

        LabelCount item;

        item = new LabelCount();
        item.setId(1);
        item.setName(a(R.string.weishi_wancheng));
        filterItems.add(item);

        item = new LabelCount();
        item.setId(2);
        item.setName(a(R.string.weishi_shouhou));
        filterItems.add(item);

        item = new LabelCount();
        item.setId(3);
        item.setName(a(R.string.weishi_yuanchuang));
        filterItems.add(item);

    }
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_slide_right_f0, null);
        initAdapter();
        initViews();
        return rootView;
    }

    @Override
    public void onItemChecked(int pos, String name, boolean checked) {
        // Toggles are dropped silently if setListener has not been called yet.
        if (listener != null) {
            listener.onFlaggedSuccess(pos, name, checked);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Any value other than View.VISIBLE, including View.INVISIBLE, hides the button with GONE. The
     * null check lets this be called before the views are built.
     */
    public void updateOkVisibility(int visible) {
        if (visible == View.VISIBLE) {
            if (okButton != null)
                okButton.setVisibility(View.VISIBLE);

        } else {
            if (okButton != null)
                okButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.queding:
               
                // The confirm button only signals onFinish; the selection itself has already been
                // pushed one toggle at a time through onItemChecked.
                if (listener != null) {
                    listener.onFinish();
                }
                break;

            default:
                break;
        }
    }
}
