/*
 * Binds certificate Category entries from the inherited list into rows showing name, plain type
 * name and time. Unlike CertificateAdapter, it has no collapse mode and no formatted type label.
 * Rows are recycled through a holder set as the view's tag.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Category;

/**
 * 证书列表
 */
public class CertificateListAdapter extends BaseListAdapter {
    public CertificateListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_cers_list_item,null);
            holder=new ViewHolder(convertView);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Each item must be a Category for this cast to succeed.
        Category item=(Category)getItem(position);
        holder.nameText.setText(item.getName());
        holder.typeText.setText(item.getTypeName());
        holder.timeText.setText(item.getTime());
        return convertView;
    }

    class ViewHolder{
        TextView nameText,typeText,timeText;
        public ViewHolder(View convertView){
            // Setting the tag before the lookups works because the tag is this holder object,
            // whose fields are filled in right after.
            convertView.setTag(this);
            nameText=(TextView) convertView.findViewById(R.id.tv_cer_name);
            typeText=(TextView)convertView.findViewById(R.id.tv_cer_type);
            timeText=(TextView)convertView.findViewById(R.id.tv_cer_time);
        }
    }
}
