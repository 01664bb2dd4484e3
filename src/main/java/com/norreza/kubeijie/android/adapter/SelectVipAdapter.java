/*
 * Offers VIP duration choices from KeyValue pairs, where the key is a month count and the value a
 * price. getView turns keys 12, 24 and 36 into 1, 2 or 3 followed by the year string, and prefixes
 * the price with a yuan sign. A check icon shows only on the row at selectedPosition, which
 * setSelectedPosition updates before redrawing.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.KeyValue;

import java.util.List;

/**
 * 选择VIP年限的适配器
 */
public class SelectVipAdapter extends BaseAdapter {
    private List<KeyValue> items=null;

    /**
     * -1 means nothing is chosen, since no row position equals it.
     */
    private int selectedPosition=-1;
    private LayoutInflater inflater;
    private Context context;

    public SelectVipAdapter(Context context, List<KeyValue> items){
        inflater=LayoutInflater.from(context);
        this.items=items;
        this.context=context;
    }

    public final class ViewHolder{
        public TextView yearText;
        public TextView priceText;
        private ImageView selectedIcon;
    }

    public void setSelectedPosition(int pos){
        selectedPosition=pos;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items!=null&&position<items.size()?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectVipAdapter.ViewHolder holder=null;
        if(convertView==null){
            holder=new SelectVipAdapter.ViewHolder();
            convertView=inflater.inflate(R.layout.select_vip_adapter,null);
            holder.yearText=(TextView)convertView.findViewById(R.id.year);
            holder.priceText=(TextView)convertView.findViewById(R.id.price);
            holder.selectedIcon=(ImageView)convertView.findViewById(R.id.click);
            convertView.setTag(holder);
        }else{
            holder=(SelectVipAdapter.ViewHolder)convertView.getTag();
        }
        String temp="";
        // The key must parse as an integer, or Integer.valueOf throws NumberFormatException. Any
        // key other than 12, 24 or 36 leaves the year text empty. For example, key "24" displays
        // "2" followed by the year string.
        switch (Integer.valueOf(items.get(position).getKey())){
            case 12:
                temp="1"+context.getString(R.string.year);
                break;
            case 24:
                temp="2"+context.getString(R.string.year);
                break;
            case 36:
                temp="3"+context.getString(R.string.year);
                break;
        }

        holder.yearText.setText(temp);
        // For example, a value of "198" displays as "¥198".
        holder.priceText.setText("¥"+items.get(position).getValue());
        // Visibility is set in both branches so a recycled row cannot keep a check mark from
        // another position; INVISIBLE keeps the icon's space so rows stay aligned.
        if(position==selectedPosition){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
