/*
 * Lists JobListing entries in a ListView. setResumes swaps in a new list and notifies the view.
 * getView inflates a row or reuses one whose holder sits in the view's tag, then fills the
 * position name, the wage, and the company, work-address and release-time lines. Each of those
 * three lines is formatted from a string resource with one argument.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.json.JobListing;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐职位适配器
 */
public class RecommendAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned by the adapter. setResumes copies entries into it, so later changes to the caller's
     * list do not show up here.
     */
    private List<JobListing> resumes;

    public RecommendAdapter(Context context) {
        this.context = context;
        this.resumes = new ArrayList<JobListing>();
    }

    public JobListing getResume(int i) {
        return resumes.get(i);
    }

    /**
     * The list passed in must be non-null, or addAll throws after the old entries are already
     * cleared.
     */
    public void setResumes(List<JobListing> resumes) {
        this.resumes.clear();
        this.resumes.addAll(resumes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resumes.size();
    }

    @Override
    public Object getItem(int i) {
        return getResume(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecommendViewHolder holder;
        // A new row gets its holder from the constructor, which tags the view itself. This lets a
        // recycled view hand the holder back at the else branch.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_resume_recom_item, null);
            holder = new RecommendViewHolder(view);
        } else {
            holder = (RecommendViewHolder) view.getTag();
        }
        JobListing listing = getResume(i);
        holder.positionView.setText(listing.getPName());
        holder.salaryView.setText(listing.getWagesName());
        // cmp_name, work_address and release_time are format strings that each take the single
        // field value.
        holder.companyView.setText(context.getString(R.string.cmp_name, listing.getEName()));
        holder.addressView.setText(context.getString(R.string.work_address, listing.getWorkAddress()));
        holder.timeView.setText(context.getString(R.string.release_time, listing.getReleaseTime()));
        return view;
    }

    class RecommendViewHolder {
        TextView positionView, salaryView, companyView, addressView, timeView;

        public RecommendViewHolder(View view) {
            positionView = (TextView) view.findViewById(R.id.tv_position);
            salaryView = (TextView) view.findViewById(R.id.tv_salary);
            companyView = (TextView) view.findViewById(R.id.tv_cmp);
            addressView = (TextView) view.findViewById(R.id.tv_work_address);
            timeView = (TextView) view.findViewById(R.id.tv_release_time);
            // The holder is attached here, so any view built through this constructor can be
            // recycled by getView.
            view.setTag(this);
        }
    }
}
