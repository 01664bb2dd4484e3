/*
 * Builds one LinearGrid cell per NameValue case: a vertical layout with a center-cropped picture
 * loaded through the shared cache manager, above the centered case name.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.NameValue;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;

/**
 * A shop's portfolio strip for a LinearGrid: each cell shows the case picture above its name.
 */
public class ShopsOpusAdapter implements LinearGrid.GridAdapter {

    private Context context;
    private ArrayList<NameValue> items;

    public ShopsOpusAdapter(Context context, ArrayList<NameValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView) {
        // convertView is ignored; a fresh cell is built on each call.
        NameValue item = items.get(position);
        // Pixel sizes come from dp times density: at density 2.0, the padding is 10 px and the
        // image 360 px high.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image's content description is the case name, so the picture has a text label too.
        image.setContentDescription(item.getName());
        // The image fills the cell width at a fixed 180 dp height, and CENTER_CROP trims pictures
        // of other shapes to fit.
        cell.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (180 * density)));
        WKApplication.cacheManager.displayImage(item.getPic(), image, R.drawable.loading1);
        TextView name = new TextView(context);
        name.setText(item.getName());
        // The size is in sp, so it follows the user's font scale.
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Opaque dark grey in ARGB form, with alpha 0xFF.
        name.setTextColor(0xFF444444);
        name.setGravity(Gravity.CENTER);
        cell.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return cell;
    }
}
