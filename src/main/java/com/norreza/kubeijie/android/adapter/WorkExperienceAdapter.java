package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's startup projects (Team): project name, team name and the date added, in the
 * work-history row layout.
 */
public class WorkExperienceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Team> items = new ArrayList<Team>();

    public WorkExperienceAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Team> items) {
        this.items = new ArrayList<Team>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.laytou_workexperince_item, null);
        }
        Team team = items.get(position);
        ((TextView) convertView.findViewById(R.id.company)).setText(team.getName());
        ((TextView) convertView.findViewById(R.id.zhiwei_name)).setText(team.getTeamName());
        ((TextView) convertView.findViewById(R.id.date)).setText(team.getAddTime());
        return convertView;
    }
}
