/*
 * Feeds a DynamicListAdapter with SearchParams entries. Each row shows a name, type text, an
 * optional image, and delete and edit buttons. The adapter owns its list: setItems clears and
 * refills it, addItems sends either a full refresh or an append notice, and removeItem reports one
 * removal. Button clicks go to a single OnResultListener: delete passes the position and keyword,
 * and edit passes the position and the whole entry.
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
import com.norreza.kubeijie.android.listener.OnResultListener;
import com.norreza.kubeijie.android.model.SearchParams;
import com.norreza.kubeijie.android.widget.AdjustImageView;
import com.listview.adapter.DynamicListAdapter;

import java.util.ArrayList;

public class CaseManagementAdapter extends DynamicListAdapter {
    private LayoutInflater inflater;
    private ArrayList<SearchParams> items;
    /**
     * May stay null; both click handlers check it before calling it.
     */
    private OnResultListener listener;

    public CaseManagementAdapter(Context context){
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a holder that tags itself onto the view, so the getTag read just below
        // works for new and recycled rows alike.
        if( convertView == null ){
            convertView = inflater.inflate(R.layout.casemanagementitem,null);
            viewHolder = new ViewHolder(convertView);
        }
        viewHolder = (ViewHolder)convertView.getTag();
        final SearchParams item = items.get(position);
        viewHolder.caseNameText.setText(item.getSortOrder());
        viewHolder.caseTypeText.setText(item.getSortField());
        // getCategory must not return null, since equals is called on it. A non-empty value is
        // loaded as the row image through the application's cache manager, with bg_load as the
        // placeholder. Before loading, the view is set to width mode and given page size and max
        // results as its image size.
        if (! item.getCategory().equals("")){
            viewHolder.caseImage.setType(AdjustImageView.Mode.WIDTH);
            viewHolder.caseImage.setImageSize(item.getPageSize(), item.getMaxResults());
            viewHolder.caseImage.adjustSize();
            viewHolder.caseImage.setIsRecycledDrawable(R.drawable.bg_load);
            WKApplication.cacheManager.loadImage(item.getCategory(),viewHolder.caseImage,R.drawable.bg_load);
        }else{
            viewHolder.caseImage.setType(AdjustImageView.Mode.WIDTH);
            viewHolder.caseImage.setImageSize(50,50);
            viewHolder.caseImage.setImageDrawable(null);
        }

        // Listeners are reattached on every bind, so a recycled row reports its current position
        // and item, not the ones it was first built for.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onResultText(position,item.getKeyword());
                }
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onResult(position,item);
                }
            }
        });

        return convertView;
    }

    /**
     * Sends notifyItemRemoved for that index instead of a full data-changed notice.
     */
    public void removeItem(int position){
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    public void setListener(OnResultListener onResultListener){
        this.listener = onResultListener;
    }

    /**
     * Clearing first makes addItems take its empty-list branch, so a replacement always sends a
     * full refresh.
     */
    public void setItems(ArrayList<SearchParams> items){
        this.items.clear();
        addItems(items);
    }
    @Override
    public SearchParams getItem(int position){
        return this.items.get(position);
    }

    public void addItems(ArrayList<SearchParams> items){
        // If the list was empty, a full data-changed notice is sent; otherwise only the appended
        // count is reported. For example, 10 existing items plus 5 new ones sends
        // notifyItemsAppended(5).
        if (this.items.size() <= 0) {
            this.items.addAll(items);
            notifyDataChanged();
        } else {
            this.items.addAll(items);
            notifyItemsAppended(items.size());
        }
    }

    class ViewHolder {
        private TextView caseNameText;
        private TextView caseTypeText;
        private AdjustImageView caseImage;
        private ImageView deleteButton;
        private ImageView editButton;

        public ViewHolder(View v){

            caseNameText = (TextView) v.findViewById(R.id.case_name);
            caseTypeText = (TextView) v.findViewById(R.id.case_type);
            deleteButton = (ImageView) v.findViewById(R.id.case_delete);
            editButton = (ImageView) v.findViewById(R.id.case_edit);
            caseImage = (AdjustImageView) v.findViewById(R.id.case_img);
            v.setTag(this);
        }
    }

}
