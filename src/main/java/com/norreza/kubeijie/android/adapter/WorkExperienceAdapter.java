/*
 * Binds each Team in the inherited items list to a row of the work-history layout; setItems hands
 * the list to replaceItems.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Team;

import java.util.List;

/**
 * Rows of the user's startup projects (Team): project name, team name and the date added, in the
 * work-history row layout.
 */
public class WorkExperienceAdapter extends BaseListAdapter<Team> {
    private LayoutInflater inflater;

    public WorkExperienceAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Team> items) {
        replaceItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so each bind looks up the three text views again.
            convertView = inflater.inflate(R.layout.laytou_workexperince_item, null);
        }
        // The work-history ids are reused: company holds the project name, zhiwei_name the team
        // name and date the time added.
        Team team = items.get(position);
        ((TextView) convertView.findViewById(R.id.company)).setText(team.getName());
        ((TextView) convertView.findViewById(R.id.zhiwei_name)).setText(team.getTeamName());
        ((TextView) convertView.findViewById(R.id.date)).setText(team.getAddTime());
        return convertView;
    }
}
