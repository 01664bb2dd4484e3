/*
 * Supplies a LinearGrid with one text button per Tag, showing the tag's label. The list is kept by
 * reference, and a null list counts as zero items.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Tag;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;

public class ManuscriptAdapter implements LinearGrid.GridAdapter {

private LayoutInflater inflater;

private ArrayList<Tag> manuscripts;

public ManuscriptAdapter(Context context, ArrayList<Tag> manuscripts) {
inflater = LayoutInflater.from(context);
this.manuscripts = manuscripts;
}


@Override
public int getCount() {
return manuscripts == null ? 0 : manuscripts.size();
}


@Override
public View getView(final int position, View convertView) {
TextView textView = null;
// A new view is inflated from adapter_manuscript_button_item, and its manuscript_btn text view is
// located before the label is set.
if (convertView == null) {
convertView = inflater.inflate(R.layout.adapter_manuscript_button_item, null);
textView = (TextView) convertView.findViewById(R.id.manuscript_btn);
}
textView.setText(manuscripts.get(position).getLabel());
return convertView;
}
}
