package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norreza.kubeijie.android.R;

/**
 * One text row per name, in the same row layout as AreaSelectAdapter (which lists areas).
 */
public class SearchSelectAdapter extends ArrayAdapter<String> {

    public SearchSelectAdapter(Context context, String[] names) {
        super(context, R.layout.searche_select_dialog_adapter, R.id.text, names);
    }
}
