/*
 * Lists Link entries by their label from a list that the adapter owns. setCases clears and refills
 * that list through addCases, while removeCase and renameCase change one entry in place. Every
 * change calls notifyDataSetChanged so the list redraws, and each row caches its TextView directly
 * as the view tag.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Link;

import java.util.ArrayList;

public class CaseCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Created empty in the constructor, then filled by copying entries in, so the caller's list is
     * never held.
     */
    private ArrayList<Link> cases;

    public CaseCategoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.cases = new ArrayList<>();
    }

    public void removeCase(int position){
        cases.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Changes the label on the stored Link object itself; the set call writes the same object back
     * to its slot.
     */
    public void renameCase(String name,int position){
        Link link = cases.get(position);
        link.setLabel(name);
        cases.set(position,link);
        notifyDataSetChanged();
    }
    /**
     * Clears first so the result matches the argument in order, and addCases then sends the single
     * redraw notice.
     */
    public void setCases(ArrayList<Link> cases){
        this.cases.clear();
        addCases(cases);
    }
    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.
     */
    public Link getCase(int position){
        return this.cases==null?null:this.cases.get(position);
    }
    public void addCases(ArrayList<Link> cases){
        this.cases.addAll(cases);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.cases != null ? this.cases.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.cases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_case_item, null);
            view=(TextView)convertView.findViewById(R.id.case_tv);
            // The TextView itself serves as the tag, with no holder object.
            convertView.setTag(view);
        }else{
            view=(TextView)convertView.getTag();
        }
        view.setText(this.cases.get(position).getLabel());
        return convertView;
    }
}
