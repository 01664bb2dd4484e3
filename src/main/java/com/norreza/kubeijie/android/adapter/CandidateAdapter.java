/*
 * Shows the applicants for a job as rows built from WorkExperience records: name, update time,
 * years of experience and job title. setCandidates replaces the list reference and redraws.
 * getView binds each row through a holder, and the holder's constructor stores itself on the row's
 * tag so that a recycled row can read it back.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.WorkExperience;

import java.util.List;

/**
 * 职位-投递人列表
 */
public class CandidateAdapter extends BaseAdapter {
    private List<WorkExperience> candidates;
    private LayoutInflater inflater;
    private Context context;

    public CandidateAdapter(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    /**
     * Keeps the caller's list by reference, so later changes to it appear on the next redraw.
     */
    public void setCandidates(List<WorkExperience> items){
        this.candidates=items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return candidates!=null?candidates.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Both branches of the check yield the same element.
        return candidates.get(position)!=null?candidates.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_candidate,null);
            holder=new ViewHolder(convertView);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        WorkExperience item=candidates.get(position);
        holder.nameText.setText(item.getName());
        holder.dateText.setText(item.getUpdateTime());
        // The experience value fills the format argument of the work_time string resource.
        holder.jobTypeText.setText(context.getString(R.string.work_time,item.getExperience()));
        holder.positionText.setText(item.getJobTitle());
        return convertView;
    }
    class ViewHolder{
        TextView nameText;
        TextView positionText;
        TextView dateText;
        TextView jobTypeText;


        /**
         * Looks up the four text views and sets itself as the tag, which getView's recycled-row
         * branch relies on.
         */
        public ViewHolder(View convertView){
            nameText=(TextView)convertView.findViewById(R.id.name);
            jobTypeText=(TextView)convertView.findViewById(R.id.tv_zp_gw);
            dateText=(TextView)convertView.findViewById(R.id.tv_zp_date);
            positionText=(TextView)convertView.findViewById(R.id.tv_position);
            convertView.setTag(this);
        }
    }
}
