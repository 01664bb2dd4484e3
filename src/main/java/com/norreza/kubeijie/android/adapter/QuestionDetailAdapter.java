/*
 * Shows a list of Review rows, and each row nests a LinearGrid of replies drawn by an
 * AnswerAdapter. Top-level rows change through setItems, addItems, removeAt and addItemAt(-1,
 * ...). The replies of one row change through addItemAt with a parent position and through
 * removeAnswer. Every change ends in notifyDataSetChanged. getView reuses the AnswerAdapter read
 * from the grid's tag and hands it the current position, review and grid. The listener from
 * setListener reaches only AnswerAdapters built after it is set, so set it before the first rows
 * draw.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.listener.OnItemActionListener;
import com.norreza.kubeijie.android.model.Review;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;

public class QuestionDetailAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Passed to every new AnswerAdapter's constructor; it stays null until setListener is called.
	 */
	private OnItemActionListener answerListener;
	
	private ArrayList<Review> items;
	
	public QuestionDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = new ArrayList<Review>();
	}
	
	public void removeAt(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * parentPosition picks the review and childPosition the reply inside its getReplies() list;
	 * both must be in range.
	 */
	public void removeAnswer(int parentPosition, int childPosition) {
		items.get(parentPosition).getReplies().remove(childPosition);
		notifyDataSetChanged();
	}
	
	/**
	 * -1 inserts the item as a new top-level review at index 0. Any other value appends it to the
	 * replies of that review; for example, addItemAt(2, r) adds r after the last reply of the
	 * third review.
	 */
	public void addItemAt(int parentPosition, Review item) {
		if (parentPosition == -1) {
			items.add(0, item);
		} else {
			items.get(parentPosition).getReplies().add(item);
		}

		notifyDataSetChanged();
	}
	
	public void setListener(OnItemActionListener listener) {
		this.answerListener = listener;
	}
	
	public void setItems(ArrayList<Review> items) {
		this.items.clear();
		addItems(items);
	}
	
	public Review getDetailAt(int position) {
		return items.get(position);
	}
	
	public void addItems(ArrayList<Review> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; use getDetailAt to get the Review.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		DetailHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_detail_item, null);
			holder = new DetailHolder(view);
		} else {
			holder = (DetailHolder) view.getTag();
		}
		Review detail = items.get(position);
		// The row position is written into the tag on every bind, because a recycled view may have
		// shown another position before.
		holder.contentView.setTag(position);
		holder.contentView.setText(detail.getDate());
		holder.nameView.setText(detail.getAuthor());
		holder.timeView.setText(detail.getScore());
		holder.answerGrid.setLine(1);
		// A recycled row keeps its grid, so an adapter found in the grid's tag is rebound with
		// setData instead of being rebuilt. Only a grid with no adapter gets a new one attached
		// through setAdapter.
		AnswerAdapter answerAdapter = (AnswerAdapter) holder.answerGrid.getTag();
		if (answerAdapter == null) {
			answerAdapter = new AnswerAdapter(context, answerListener);
			answerAdapter.setData(position, detail, holder.answerGrid);
			holder.answerGrid.setAdapter(answerAdapter, 0);
		} else {
			answerAdapter.setData(position, detail, holder.answerGrid);
		}
		
		return view;
	}
	
	/**
	 * Looks up the row's views once and stores itself as the row's tag for reuse in getView.
	 */
	class DetailHolder {
		private TextView contentView;
		private TextView timeView;
		private TextView nameView;
		private LinearGrid answerGrid;
		
		public DetailHolder(View view) {
			contentView = (TextView) view.findViewById(R.id.detail_item_content);
			timeView = (TextView) view.findViewById(R.id.detail_item_time);
			nameView = (TextView) view.findViewById(R.id.detail_item_name);
			answerGrid = (LinearGrid) view.findViewById(R.id.detail_answer);
			view.setTag(this);
		}
	}

}
