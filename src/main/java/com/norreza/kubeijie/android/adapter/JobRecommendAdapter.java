/*
 * Binds each Worker in the inherited items list to a row of adapter_home_findresumes; setItems
 * hands the list to replaceItems. getJobAt returns the Worker at an index despite its name.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.json.Worker;

import java.util.List;

/**
 * Daily recommended candidates for one job, shown in the talent rows of the resume list.
 */
public class JobRecommendAdapter extends BaseListAdapter<Worker> {
    private LayoutInflater inflater;

    public JobRecommendAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Worker> items) {
        replaceItems(items);
    }

    public Worker getJobAt(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep no holder, so every bind looks up all six views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_home_findresumes, null);
        }
        // The row layout's field ids are reused: company_name holds the candidate's name and
        // company_address holds age and experience.
        Worker worker = items.get(position);
        ((TextView) convertView.findViewById(R.id.company_name)).setText(worker.getRName());
        ((TextView) convertView.findViewById(R.id.zhiwei)).setText(worker.getIndustryTxt());
        ((TextView) convertView.findViewById(R.id.money)).setText(worker.getWageTxt());
        ((TextView) convertView.findViewById(R.id.company_address)).setText(worker.getAgeExperience());
        ((TextView) convertView.findViewById(R.id.educational)).setText(worker.getMaxEducation());
        // Requested on every bind, so a recycled row asks for the new worker's picture rather than
        // keeping the old one.
        WKApplication.cacheManager.loadImage(worker.getPic(),
                (ImageView) convertView.findViewById(R.id.head), R.drawable.bg_load);
        return convertView;
    }
}
