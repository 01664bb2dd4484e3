/*
 * Lists Education records as rows showing degree text, school, and the admission-to-graduation
 * span. The adapter owns its list: setEducations clears and refills it through addEducations,
 * removeEducation drops one entry, and each change calls notifyDataSetChanged. getEducation is the
 * way to fetch a record, since getItem returns only the position.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Education;

import java.util.ArrayList;

/**
 * 学校简历列表
 */
public class EducationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Education> educations;
    private LayoutInflater inflater;
    public EducationAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Created empty and filled only by copying, so getCount can read its size without a null
        // check.
        educations = new ArrayList<>();
    }
    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.
     */
    public void removeEducation(int position){
        this.educations.remove(position);
        notifyDataSetChanged();
    }
    public void setEducations(ArrayList<Education> educations){
        this.educations.clear();
        addEducations(educations);
    }
    public Education getEducation(int position){
        return this.educations.get(position);
    }
    public void addEducations(ArrayList<Education> educations){
        this.educations.addAll(educations);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return educations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record; callers that need the Education use
        // getEducation.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_education_adapter_item,null);
            holder = new ViewHolder(convertView);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        Education education = educations.get(position);
        holder.educationText.setText(education.getDegreesText());
        holder.schoolText.setText(education.getSchool());
        // The two dates are joined with an em dash; for example, "2010" and "2014" show as
        // "2010—2014", and a null date appears as the text null.
        holder.timeText.setText(education.getAdmissionTime()+"—"+education.getGraduationTime());

        return convertView;
    }

    class ViewHolder{
        TextView timeText;
        TextView educationText;
        TextView schoolText;
        public ViewHolder(View convertView){
            timeText = (TextView)convertView.findViewById(R.id.time);
            educationText = (TextView)convertView.findViewById(R.id.education);
            schoolText = (TextView)convertView.findViewById(R.id.school);
            convertView.setTag(this);
        }
    }
}
