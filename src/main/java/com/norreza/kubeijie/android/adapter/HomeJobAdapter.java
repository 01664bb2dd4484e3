/*
 * Renders the home page job list from JobInfo records. Each row shows release time, position name,
 * company name, wage, work place and education, plus a logo requested through the application's
 * cache manager. setJobs swaps in the list by reference and redraws, and getCount treats a null
 * list as empty. Rows reuse a holder stored on the view's tag.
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
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.JobInfo;

import java.util.List;

/**
 * 首页招聘列表
 */
public class HomeJobAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<JobInfo> jobs;

    public HomeJobAdapter(Context context){
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    /**
     * Holds the caller's list directly, so later edits to it show after the next notify.
     */
    public void setJobs(List<JobInfo> jobs){
        this.jobs=jobs;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return jobs!=null?jobs.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Both branches of the check yield the same element.
        return jobs.get(position)!=null?jobs.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            // The holder's seven views are looked up once, on inflation, and reused on every later
            // bind.
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.adapter_home_qiuzhi,null);
            holder.logo=(ImageView)convertView.findViewById(R.id.head);
            holder.positionText=(TextView)convertView.findViewById(R.id.zhiwei);
            holder.dateText=(TextView)convertView.findViewById(R.id.date);
            holder.companyNameText=(TextView)convertView.findViewById(R.id.company_name);
            holder.salaryText=(TextView)convertView.findViewById(R.id.money);
            holder.companyAddressText=(TextView)convertView.findViewById(R.id.company_address);
            holder.educationText=(TextView)convertView.findViewById(R.id.educational);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        JobInfo job=jobs.get(position);
        holder.dateText.setText(job.getReleaseTime());
        holder.positionText.setText(job.getPName());
        holder.companyNameText.setText(job.getEnterpriseName());
        holder.salaryText.setText(job.getWagesName());
        holder.companyAddressText.setText(job.getWorkPlace());
        holder.educationText.setText(job.getEducationName());
        // The logo request runs on every bind with bg_load as the placeholder resource, so each
        // recycled row asks for its current job's picture.
        WKApplication.cacheManager.loadImage(job.getUserPic(),holder.logo,R.drawable.bg_load);
        return convertView;
    }
    class ViewHolder{
        TextView positionText;
        TextView dateText;
        TextView companyNameText;
        TextView salaryText;
        TextView companyAddressText;
        TextView educationText;
        ImageView logo;
    }
}
