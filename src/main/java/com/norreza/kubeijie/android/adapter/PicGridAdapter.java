/*
 * Backs a RecyclerView grid of Attachment pictures followed by one shared add tile. addPic and
 * removePic take the add tile out and put it back at the end only while the list holds fewer than
 * three entries. Binding tells pictures from the add tile by an empty save name: pictures load
 * remotely or locally and report taps through OnPicActionListener, while the add tile reports
 * onAddClick. Removing a picture appends its file id to a comma-ended string.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.Team.Attachment;
import com.norreza.kubeijie.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter extends RecyclerView.Adapter {

	private OnPicActionListener listener;
	private String selectedIds = "";

	public interface OnPicActionListener {
		void onPicClick(int pos, String url);

		void onAddClick();
	}

	private Context context;
	List<Attachment> items;
	/**
	 * A single instance marks the add slot, and getPicUrls tells it apart by identity. Its fileId
	 * "0" and the drawable id in sortOrder set it apart elsewhere.
	 */
	private Attachment addPlaceholder;

	public PicGridAdapter(Context context, int num) {
		this.context = context;

		items = new ArrayList<Attachment>();
		addPlaceholder = new Attachment();
		addPlaceholder.setFileId("0");
		addPlaceholder.setSortOrder(R.drawable.add_photo);
		items.add(addPlaceholder);
	}

	private void removeAddPlaceholder() {
		if (items.contains(addPlaceholder)) {
			items.remove(addPlaceholder);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return buildViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((PicViewHolder) holder, position);
	}

	public void setOnPicActionListener(OnPicActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Trace: [add] becomes [p1, add], then [p1, p2, add], then [p1, p2, p3], with no add tile
	 * because the size is already 3.
	 */
	public void addPic(Attachment pic) {
		removeAddPlaceholder();
		items.add(pic);
		if (items.size() < 3) {
			items.add(addPlaceholder);
		}
		notifyDataSetChanged();
	}

	public void bindItem(PicViewHolder holder, final int position) {
		final Attachment pic = items.get(position);
		holder.deleteView.setVisibility(View.VISIBLE);
		// A non-empty save name means a picture. A name starting with "http" loads from the
		// network and anything else loads as a local file; both calls pass the error drawable.
		if (!TextUtils.isEmpty(pic.getSaveName())) {
			if (pic.getSaveName().startsWith("http")) {
				WKApplication.cacheManager.displayImage(pic.getSaveName(), holder.picView,
						R.drawable.error);
			} else {
				WKApplication.cacheManager.displayLocalImage(pic.getSaveName(), holder.picView,
						R.drawable.error);
			}
			holder.picView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPicClick(position, items.get(position)
								.getSaveName());
					}
				}
			});
		} else {
			// The add tile stores its drawable resource id in sortOrder.
			holder.picView.setImageResource(pic.getSortOrder());
			holder.deleteView.setVisibility(View.GONE);
			holder.picView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAddClick();
					}
				}
			});
		}

		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removePic(position);
			}
		});
	}

	public PicViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pic_item, null);
		PicViewHolder holder = new PicViewHolder(view);
		return holder;
	}

	public String getSelectedIds() {
		return selectedIds;
	}

	public void removePic(int position) {
		// The add tile sits last, so taking it out first leaves picture positions unchanged. The
		// delete view is hidden on the add tile, so position names a picture.
		removeAddPlaceholder();
		Attachment pic = items.get(position);
		if (!TextUtils.isEmpty(pic.getFileId())) {
			// Ids accumulate as "12," then "12,15,"; a picture with an empty file id adds nothing.
			selectedIds += pic.getFileId() + ",";
		}
		items.remove(position);
		if (items.size() < 3) {
			items.add(addPlaceholder);
		}
		// 全部重新绑定，使各项点击事件中的位置保持正确
		notifyDataSetChanged();
	}

	public List<String> getUploadedUrls() {
		List<String> urls = new ArrayList<String>();
		for (Attachment pic : items) {
			// Picks pictures with an empty file id and a sortOrder of 0. The add tile is excluded
			// by its "0" id.
			if (StringUtils.isEmpty(pic.getFileId()) && pic.getSortOrder()==0) {
				urls.add(pic.getSaveName());
			}
		}
		return urls;
	}

	/**
	 * Returns the save names of all pictures, in the grid's order (the add tile left out).
	 */
	public List<String> getPicUrls() {
		List<String> urls = new ArrayList<String>();
		for (Attachment pic : items) {
			if (pic != addPlaceholder) {
				urls.add(pic.getSaveName());
			}
		}
		return urls;
	}

	class PicViewHolder extends RecyclerView.ViewHolder {
		ImageView picView;
		View deleteView;

		public PicViewHolder(View convertView) {
			super(convertView);
			picView = (ImageView) convertView.findViewById(R.id.item);
			deleteView = convertView.findViewById(R.id.item_delete);
		}
	}
}
