/*
 * Lists an array of AreaBrief entries as one-line text rows for a picker. setOptions swaps in a
 * new array and redraws, getCount and getItem treat a null array as empty, and each row keeps its
 * text view in a holder stored on the row's tag.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.AreaBrief;

/**
 * 选择区域的适配器
 */
public class AreaSelectAdapter extends BaseAdapter {
    /**
     * Stays null until setOptions runs, so getCount returns 0 and nothing is drawn before then.
     */
    private AreaBrief[] options=null;
    private LayoutInflater inflater;

    public AreaSelectAdapter(Context context){
        inflater=LayoutInflater.from(context);
    }
    public final class ViewHolder{
        public TextView textView;
    }
    public void setOptions(AreaBrief[] items){
        this.options=items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return options!=null?options.length:0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no options are set or the position is at or past
        // the array length.
        return options!=null&&position<options.length?options[position]:null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids refer to different areas after the array is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // Inflation and the view lookup happen only for a fresh row; a recycled row reads back the
        // holder it was tagged with.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.searche_select_dialog_adapter,null);
            holder.textView=(TextView)convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.textView.setText(options[position].getName());
        return convertView;
    }
}
