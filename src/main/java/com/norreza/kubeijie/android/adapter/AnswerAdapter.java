/*
 * Feeds a LinearGrid with the replies of one parent Review. setData records the parent and its
 * index in the outer list, copies the parent's replies into items and asks the grid to refresh.
 * getView then builds one row per reply: an HTML label with the author, the content when it
 * differs, and the date, plus the score in a second text view. Clicks and long clicks on the row's
 * button area are forwarded to the OnItemActionListener, together with the outer index and the
 * reply's own index.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.listener.OnItemActionListener;
import com.norreza.kubeijie.android.model.Review;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;

public class AnswerAdapter implements LinearGrid.GridAdapter {

private LayoutInflater inflater;
private ArrayList<Review> items;
/**
 * Index of the parent in the outer list. It stays -1 until setData runs and is passed as the first
 * argument of both listener callbacks.
 */
private int position = -1;
private OnItemActionListener listener;
/**
 * Set by setData. Only the click callback receives it.
 */
private Review parent;


public AnswerAdapter(Context context,OnItemActionListener listener) {
inflater = LayoutInflater.from(context);
items = new ArrayList<Review>();
this.listener=listener;
}


@Override
public int getCount() {
return items.size();
}


@Override
public View getView(final int position, View convertView) {
final Review review = items.get(position);
// A fresh holder is made on every call and is never stored as the view's tag.
AnswerViewHolder holder=new AnswerViewHolder();
if (convertView == null) {
convertView = inflater.inflate(R.layout.answer_text_item, null);
holder.contentView = (TextView)convertView.findViewById(R.id.answer_text);
holder.timeView=(TextView)convertView.findViewById(R.id.answer_time);
holder.buttonView = (LinearLayout)convertView.findViewById(R.id.answer_btn);
}
String owner = review.getAuthor();
String face = review.getContent();
String content = "";
// When the author string equals the content string, the label is built from the author alone.
// Otherwise the content and the localized system_user_message_sendback string are passed to
// buildColoredLabel as well. In both cases the date is appended after the label.
if(owner.equals(face)){
	content += StringUtils.buildColoredLabel(owner,"","",0xFF0074CE)+ review.getDate();
}else{
	content += StringUtils.buildColoredLabel(owner, face, convertView.getContext().getResources().getString(R.string.system_user_message_sendback), 0xFF0074CE)+ review.getDate();
} 
// The label is parsed by Html.fromHtml, so markup produced by buildColoredLabel is rendered rather
// than shown as text.
holder.contentView.setText(Html.fromHtml(content));
holder.timeView.setText(review.getScore());

holder.buttonView.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View v) {

// A click with no listener set does nothing.
if (listener != null)
	listener.onItemActionPair(AnswerAdapter.this.position, position, parent, review);
}
});
holder.buttonView.setOnLongClickListener(new View.OnLongClickListener() {

@Override
public boolean onLongClick(View v) {
	// Unlike a click, a long click omits the parent. Returning true consumes the event, so no
	// click fires after it.
	listener.onItemAction(AnswerAdapter.this.position, position,review);
	return true;
}
});
return convertView;
}


/**
 * Requires a non-null parent whose reply list is non-null. The list is replaced, not appended to,
 * and it is filled before the grid refresh so the grid reads the new count.
 */
public void setData(int position, Review parent, LinearGrid grid) {
this.parent = parent;
this.position = position;
items.clear();
items.addAll(this.parent.getReplies());
grid.refresh(0);
}

public class AnswerViewHolder{
	public LinearLayout buttonView;
	public TextView contentView;
	public TextView timeView;
}

}
