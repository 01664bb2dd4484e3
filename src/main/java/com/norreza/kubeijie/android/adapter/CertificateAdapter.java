/*
 * Shows certificate Category entries in a list that can collapse to its first three. replaceItems
 * stores the full set in items2. refreshDisplay then copies either all of it or its first three
 * into the inherited items list and notifies. setExpanded changes the mode and recomputes what is
 * shown.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 证书列表
 */
public class CertificateAdapter<T> extends BaseListAdapter{
    /**
     * Holds the full set as last passed to replaceItems; the shown subset is always derived from
     * it.
     */
    List<T> items2=new ArrayList<>();
    /**
     * False by default, so a new adapter starts collapsed.
     */
    boolean expanded;
    public CertificateAdapter(Context context) {
        super(context);
    }
    // when collapsed only the first three certificates are shown
    private void refreshDisplay(){
        if(expanded){
            this.showItems(items2);
        }else{
            List<T> items3=new ArrayList<>();
            if(items2.size()<=3) this.showItems(items2);
            else{
                // For example, five certificates while collapsed copies indices 0, 1 and 2 and
                // hides two until setExpanded(true).
                for(int i=0;i<3;i++) items3.add(items2.get(i));
                showItems(items3);
            }
        }
    }
    /**
     * Clears before adding, so each refresh replaces the shown rows rather than appending to them.
     */
    private void showItems(List items){
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }
    @Override
    public void replaceItems(List items) {
        // Copies the entries in, so the caller's list is not held.
        this.items2.clear();
        this.items2.addAll(items);
        refreshDisplay();
    }
    public void setExpanded(boolean expanded){
        this.expanded=expanded;
        refreshDisplay();
    }
    public boolean isExpanded(){
        return this.expanded;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_cer_item,null);
            holder=new ViewHolder(convertView);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Whatever T is, the shown items must be Category instances because of this cast.
        Category item=(Category)getItem(position);
        holder.nameText.setText(item.getName());
        // The type name fills the format argument of the cer_type string resource.
        holder.typeText.setText(context.getString(R.string.cer_type,item.getTypeName()));
        holder.timeText.setText(item.getTime());
        return convertView;
    }
    class ViewHolder{
        TextView nameText,typeText,timeText;
        public ViewHolder(View convertView){
            nameText=(TextView)convertView.findViewById(R.id.tv_cer_name);
            typeText=(TextView)convertView.findViewById(R.id.tv_cer_type);
            timeText=(TextView)convertView.findViewById(R.id.tv_cer_time);
            convertView.setTag(this);
        }
    }
}
