/*
 * Shows inbox messages (UserInfo rows) with a title, an HTML-rendered body and a formatted send
 * time. The adapter owns the list: setMessages replaces its contents and addMessages appends, each
 * ending in one notifyDataSetChanged, and removeMessage drops one entry.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.UserInfo;
import com.norreza.kubeijie.android.util.StringUtils;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {
	private ArrayList<UserInfo> messages;
	/**
	 * Shared holder that is reassigned on every getView call and is meaningful only during that
	 * call.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater;

	public InboxAdapter(Context context) {

		inflater = LayoutInflater.from(context);
		messages = new ArrayList<UserInfo>();
	}

	public String getMessageContent(int postion) {
		return messages.get(postion).getContent();
	}

	/**
	 * Removes the first entry equal to the given message, so the match depends on UserInfo's
	 * equals. The list is left unchanged if no entry matches, though a redraw is still requested.
	 */
	public void removeMessage(UserInfo message) {
		messages.remove(message);
		notifyDataSetChanged();
	}

	public void setMessages(ArrayList<UserInfo> messages) {
		this.messages.clear();
		addMessages(messages);
	}

	public void addMessages(ArrayList<UserInfo> messages) {
		this.messages.addAll(messages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_inbox_item, null);

			holder.titleText = (TextView) convertView
					.findViewById(R.id.inbox_title_tv);
			holder.descText = (TextView) convertView
					.findViewById(R.id.inbox_desc_tv);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.inbox_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo message = messages.get(position);

		holder.titleText.setText(message.getTitle());
		// HTML collapses whitespace, so newlines become <br> and every space becomes &nbsp; to
		// keep line breaks and runs of spaces.
		String temp = message.getContent().replaceAll("\n", "<br>");
		String text = temp.replaceAll(" ", "&nbsp;");
		holder.descText.setText(Html.fromHtml(text));

		// An empty send time shows empty text instead of being parsed.
		if (!message.getSendTime().equals("")) {
			// the time is stored in seconds
			long datetime = Long.parseLong(message.getSendTime() + "000");
			holder.timeText.setText(StringUtils.formatDateTime(datetime));
		} else {
			holder.timeText.setText("");
		}

		return convertView;
	}

	private class ViewHolder {
		TextView titleText;
		TextView descText;
		TextView timeText;
	}
}
