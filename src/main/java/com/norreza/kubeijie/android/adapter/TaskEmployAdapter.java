/*
 * Renders ResumeDetail rows in one of two layouts chosen by displayMode. getView binds each row
 * through a cached holder: it sets the background by the row's place in the list, the level badge,
 * the content, the like count and the click handlers. Layout 0 adds a file grid, which plays voice
 * items or offers downloads, and an image grid, which opens PhotowallActivity. Layout 1 shows
 * quote, cycle and address fields instead. Title and like clicks go to the OnItemClickListener,
 * and the adapter itself receives audio completion so it can close the loading dialog.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.listener.OnItemClickListener;
import com.norreza.kubeijie.android.model.CodedText;
import com.norreza.kubeijie.android.model.ResumeDetail;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.service.FileDownloadServer;
import com.norreza.kubeijie.android.util.AudioPlayer;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.LinearGrid;
import com.norreza.kubeijie.android.widget.ShowDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskEmployAdapter extends BaseAdapter implements
		AudioPlayer.PlayCompletionListener {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ResumeDetail> tasks;
	/**
	 * Image grid adapters cached by row position. They are built once per position and cleared
	 * by setTasks, or for a single position by replaceTask.
	 */
	private HashMap<Integer, EmployImageAdapter> imageAdapters;
	/**
	 * Optional. While it is null, title and like clicks do nothing.
	 */
	private OnItemClickListener taskListener;
	private UserPrefs session;
	/**
	 * Refreshed from the session in getView when an access token is present, otherwise reset to
	 * empty. Empty means no logged-in user for the like button.
	 */
	private String userId = "";
	/**
	 * Fixed at construction. Below 4 it selects layout 0, and above 2 the level badge is always
	 * shown.
	 */
	private int displayMode;
	/**
	 * Created on the first voice click and shared by all rows.
	 */
	private AudioPlayer voicePlayer;
	/**
	 * Created with the player on the first voice click. onComplete cancels it, so completion
	 * callbacks assume it already exists.
	 */
	private ShowDialog loadingDialog;

	public TaskEmployAdapter(Context context, int displayMode, UserPrefs session) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		tasks = new ArrayList<ResumeDetail>();
		this.displayMode = displayMode;
		this.session = session;
		imageAdapters = new HashMap<Integer, EmployImageAdapter>();
	}

	/**
	 * size is the last index. With 3 tasks it is 2: row 0 gets the top background, the header and
	 * the divider; row 1 gets the divider; row 2 gets the bottom background and the bottom
	 * divider. With a single task size is 0, so that row gets the normal background, the header
	 * and the bottom divider.
	 */
	private void applyItemBackground(TaskEmployViewHolder holder, int index) {
		int size = tasks.size() - 1;

		if (index == size) {
			holder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			holder.bottomDivider.setVisibility(View.GONE);
		}

		holder.divider.setVisibility(View.GONE);

		int background = R.drawable.task_detail_employ_bg;
		holder.itemTop.setVisibility(View.GONE);
		if (size == 0) {
			background = R.drawable.task_detail_employ_bg_normal;
			holder.itemTop.setVisibility(View.VISIBLE);
		} else if (index == 0) {
			background = R.drawable.task_detail_employ_bg_top;
			holder.divider.setVisibility(View.VISIBLE);
			holder.itemTop.setVisibility(View.VISIBLE);
		} else if (index == size) {
			background = R.drawable.task_detail_employ_bg_bottom;
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		holder.itemContainer.setBackgroundResource(background);
	}

	/**
	 * Maps levels 1–5 and 11–15 to drawables. Any other level returns 0, which names no drawable
	 * resource.
	 */
	private int getLevelBackground(int mLevel) {
		int mLayoutBg = 0;
		switch (mLevel) {

		case 1:
			mLayoutBg = R.drawable.one_bg;
			break;
		case 2:
			mLayoutBg = R.drawable.two_bg;
			break;
		case 3:
			mLayoutBg = R.drawable.three_bg;
			break;
		case 4:
			mLayoutBg = R.drawable.four_bg;
			break;
		case 5:
			mLayoutBg = R.drawable.five_bg;
			break;
		case 11:
			mLayoutBg = R.drawable.zb_bg;
			break;
		case 12:
			mLayoutBg = R.drawable.hg_bg;
			break;
		case 13:
			mLayoutBg = R.drawable.rw_bg;
			break;
		case 14:
			mLayoutBg = R.drawable.bx_bg;
			break;
		case 15:
			mLayoutBg = R.drawable.tt_bg;
			break;

		}
		return mLayoutBg;
	}

	/**
	 * The like count is stored as a decimal string in the photo field: "12" becomes "13". Setting
	 * rating to 0 switches the like button to its dianzan_p image and makes later clicks on it
	 * ignored. A non-numeric count or a bad position is swallowed, so nothing changes and no
	 * refresh happens.
	 */
	public void incrementLikeCount(int position) {
		try {
			ResumeDetail detail = tasks.get(position);
			int i = Integer.valueOf(detail.getPhoto());
			detail.setRating(0);
			detail.setPhoto("" + (i + 1));
			tasks.set(position, detail);
			notifyDataSetChanged();
		} catch (Exception e) {

		}

	}

	@Override
	public void onComplete(MediaPlayer mediaPlayer) {
		// The dialog is cancelled in both cases. A null player selects the media_error message and
		// a non-null one selects media_over.
		loadingDialog.cancel();
		if (mediaPlayer == null)
			ToastUtil.show(context, context.getString(R.string.media_error));
		else
			ToastUtil.show(context, context.getString(R.string.media_over));
	}

	public void setTaskListener(OnItemClickListener taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * The cached image adapter for this position is dropped so it is rebuilt for the new entry.
	 */
	public void replaceTask(ResumeDetail detail, int position) {
		tasks.set(position, detail);
		// The int key is boxed, so this removes the cache entry for that position rather than
		// acting on a list index.
		imageAdapters.remove(position);
		notifyDataSetChanged();
	}

	public void setTasks(ArrayList<ResumeDetail> tasks) {
		this.tasks.clear();
		// Positions now refer to new entries, so cached image adapters are dropped before the new
		// tasks are added.
		imageAdapters.clear();
		addTasks(tasks);
	}

	public void addTasks(ArrayList<ResumeDetail> tasks) {
		// Appending keeps existing positions valid, so the image adapter cache is left alone.
		this.tasks.addAll(tasks);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Display modes below 4 use the layout with file and image grids, the others the quote layout
	@Override
	public int getItemViewType(int position) {
		// The type depends only on displayMode, so every row in one adapter shares a layout.
		return displayMode < 4 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {

		// Two types give the ListView separate recycle pools, so a reused convertView always has
		// the layout that matches its type.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// userId is re-read on every bind. The like handler reads the field when clicked, so it
		// sees the login state as of the latest bind.
		if (!session.getUserAccessToken().equals("")) {
			userId = session.getUserAccount();
		} else {
			userId = "";
		}

		final ResumeDetail detail = tasks.get(position);
		int type = getItemViewType(position);
		TaskEmployViewHolder holder;
		if (convertView == null) {
			holder = new TaskEmployViewHolder();
			if (type == 0) {
				convertView = inflater.inflate(
						R.layout.task_detail_employ_item2, null);
			} else {
				convertView = inflater.inflate(
						R.layout.task_detail_employ_item1, null);
			}
			holder.itemTop = convertView.findViewById(R.id.task_detail_top);
			holder.itemContainer = (LinearLayout) convertView
					.findViewById(R.id.task_detail_item_linearlayout);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.task_detail_employ_title_tv);
			holder.prizeImage = (ImageView) convertView
					.findViewById(R.id.prize_img);
			holder.employView = (LinearLayout) convertView
					.findViewById(R.id.task_detail_employ_view);
			holder.quoteView = (TextView) convertView
					.findViewById(R.id.quote_tv);
			holder.cycleView = (TextView) convertView
					.findViewById(R.id.cycle_tv);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.address_tv);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.task_detail_employ_context);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.task_detail_employ_time);
			holder.likeButton = (ImageButton) convertView
					.findViewById(R.id.dianzan);
			holder.likeCountView = (TextView) convertView
					.findViewById(R.id.dianzan_num);
			holder.divider = convertView.findViewById(R.id.task_detail_div);
			holder.bottomDivider = convertView
					.findViewById(R.id.task_detail_bottom);

			// Only layout 0 uses the grids. An exception while locating or configuring them is
			// swallowed, so the holder is still tagged.
			try {
				holder.fileGrid = (LinearGrid) convertView
						.findViewById(R.id.linearGridFile);
				holder.imageGrid = (LinearGrid) convertView
						.findViewById(R.id.linearGridImg);
				holder.imageGrid.setLine(3);
				holder.imageGrid.setDividerHeight(2.0F);
				holder.imageGrid.setDividerWidth(2.0F);
			} catch (Exception e) {

			}
			convertView.setTag(holder);
		} else {
			holder = (TaskEmployViewHolder) convertView.getTag();
		}

		applyItemBackground(holder, position);

		holder.titleView.setText(detail.getEducation());
		// The badge shows when the viewer's id equals getIntroduction, when displayMode is above
		// 2, or when completion is 5 or 8. Otherwise it is cleared, so a recycled row does not
		// keep an old badge.
		if (userId.equals(detail.getIntroduction()) || displayMode > 2) {
			holder.prizeImage.setImageResource(getLevelBackground(detail
					.getExperienceYears()));
		} else if (detail.getCompletion() == 5 || detail.getCompletion() == 8) {
			holder.prizeImage.setImageResource(getLevelBackground(detail
					.getExperienceYears()));
		} else {
			holder.prizeImage.setImageDrawable(null);
		}
		holder.timeView.setText(detail.getCertificates());

		holder.contentView.setText(detail.getLanguages());
		// Example: a count of "13" displays as "(13)".
		holder.likeCountView.setText("(" + detail.getPhoto() + ")");
		// An age of 0 replaces the content with the my_home_turnaround_hide_one string. Any other
		// age renders the content as HTML through TextLinkHandler.
		if (detail.getAge() == 0)
			holder.contentView.setText(context
					.getString(R.string.my_home_turnaround_hide_one));
		else
			TextLinkHandler.getInstance().setHtmlText(context,
					detail.getLanguages(), holder.contentView);
		switch (type) {
		case 0:
			holder.imageGrid.setVisibility(View.VISIBLE);
			holder.fileGrid.setVisibility(View.VISIBLE);
			final ArrayList<CodedText> projects = detail
					.getProjects();
			// A new GridTextAdapter is made on every bind, unlike the image adapters, which are
			// cached.
			holder.fileGrid.setAdapter(new GridTextAdapter(context, projects), 0);
			if (projects.size() > 0) {
				holder.fileGrid.setVisibility(View.VISIBLE);
			} else {
				holder.fileGrid.setVisibility(View.GONE);
			}
			// The inner position is the index into projects and shadows the row position. Code 2
			// plays the item's summary URL as audio, code 3 asks for confirmation and then
			// downloads it, and any other code is ignored.
			holder.fileGrid.setOnItemClickListener(new LinearGrid.GridItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {

					final CodedText codedText = projects.get(position);
					final String url = codedText.getSummary();
					switch (codedText.getCode()) {
					case 2:
						// The player and dialog are created once and reused by all rows.
						// Registering this adapter as the completion listener is what lets
						// onComplete close the dialog.
						if (voicePlayer == null) {
							voicePlayer = AudioPlayer.getInstance(context);
							voicePlayer.setCompletionListener(TaskEmployAdapter.this);
						}
						if (loadingDialog == null) {
							loadingDialog = new ShowDialog(context,
									new ShowDialog.ShowDialogListener() {

										@Override
										public void onQuit() {
											// Quitting the dialog stops playback through the
											// shared player instance.
											AudioPlayer.getInstance(context).stop();
										}
									});
						}
						// If play returns false, the loading dialog is not shown and an error
						// toast appears instead.
						if (voicePlayer.play(url)) {
							loadingDialog.show();
						} else
							ToastUtil.show(context,
									context.getString(R.string.view_rcord_error));
						break;
					case 3:
						final String name = codedText.getTitle();
						ConfirmDialog dialog = new ConfirmDialog(context,
								context.getString(
										R.string.read_file_content_value, name),
								new ConfirmDialog.ConfirmListener() {

									@Override
									public void onOk() {
										// FileDownloadServer receives the URL, the display name
										// and the path of appFolder on the SD directory as extras.
										Intent intent = new Intent(context,
												FileDownloadServer.class);
										intent.putExtra("url", url);
										intent.putExtra("name", name);
										intent.putExtra("paths", FileUtils
												.getSdDir(
														PathConfig.appFolder)
												.getPath());
										context.startService(intent);
									}

									@Override
									public void onCancel() {

									}
								});
						dialog.show();
						break;
					}

				}
			});

			final ArrayList<CodedText> trainings = detail
					.getTrainings();
			if (trainings.size() > 0) {
				// Built only the first time this position is bound with images. Later binds reuse
				// it until setTasks or replaceTask clears it.
				if (imageAdapters.get(position) == null)
					imageAdapters.put(position, new EmployImageAdapter(context,
							trainings));
				holder.imageGrid.setVisibility(View.VISIBLE);
			} else {
				holder.imageGrid.setVisibility(View.GONE);
			}

			// When a row has no images, this may pass null, but the grid is hidden in that case.
			holder.imageGrid.setAdapter(imageAdapters.get(position), 0);
			holder.imageGrid.setOnItemClickListener(new LinearGrid.GridItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
					// The URL list is built at click time from the summary fields. The clicked
					// index is sent as position alongside all the URLs.
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0, size = trainings.size(); i < size; i++) {
						list.add(trainings.get(i).getSummary());
					}

					Intent intent = new Intent(context, PhotowallActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imgurls", list);
					context.startActivity(intent);
				}
			});

			// An age of 0 hides both grids after they are bound, overriding the visibility set
			// above.
			if(detail.getAge() == 0){
	    		
	    		holder.imageGrid.setVisibility(View.GONE);
	    		holder.fileGrid.setVisibility(View.GONE);
	    	}

			break;

		case 1:
			holder.employView.setVisibility(View.VISIBLE);
			holder.quoteView.setText(detail.getSchool());
			holder.cycleView.setText(detail.getMajor());
			// The three fields are joined with no separator.
			holder.addressView.setText(detail.getObjective()
					+ detail.getExpectedSalary() + detail.getAvailability());
			// A job count of 1 gives black text and anything else gives textview_orange. Both
			// branches set a color, so a recycled row never keeps the old one.
			if (detail.getJobCount() == 1) {
				holder.addressView.setTextColor(context.getResources().getColor(
						R.color.black));
			} else {
				holder.addressView.setTextColor(convertView.getResources()
						.getColor(R.color.textview_orange));
			}
			if(detail.getAge() == 0){
	    		
	    		holder.employView.setVisibility(View.GONE);
	    	
	    	}

			break;
		}
		// The work area is carried in the tag, and a click passes it as a string to onTextChanged.
		holder.titleView.setTag(detail.getWorkArea());
		holder.titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (taskListener != null)
					taskListener.onTextChanged(view.getTag().toString());

			}
		});

		// The like button's tag holds the count view, so the listener receives the view it should
		// update.
		holder.likeButton.setTag(holder.likeCountView);
		if (detail.getRating() == 0) {
			holder.likeButton.setImageResource(R.drawable.dianzan_p);
		} else {
			holder.likeButton.setImageResource(R.drawable.dianzan_bg);
		}
		holder.likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A rating of 0 is the state incrementLikeCount leaves, and in that state clicks
				// are ignored.
				if (detail.getRating() == 0)
					return;

				if (taskListener != null) {
					// An empty userId shows the login error and calls onCancel. Otherwise the
					// count view, the row position and the entry's name go to onItemClick2.
					if (userId.equals("")) {
						ToastUtil.show(context, context.getResources()
								.getString(R.string.error_login_value));
						taskListener.onCancel();
					} else {
						taskListener.onItemClick2((View) view.getTag(),
								position, detail.getName());
					}

				}

			}
		});
		return convertView;
	}

	/**
	 * Holds views from both layouts. Ids missing from the inflated layout leave their field null.
	 */
	public class TaskEmployViewHolder {
		View itemTop;
		LinearLayout itemContainer;
		TextView titleView;
		ImageView prizeImage;
		LinearLayout employView;
		TextView quoteView;
		TextView cycleView;
		TextView addressView;
		TextView contentView;
		LinearGrid fileGrid;
		LinearGrid imageGrid;
		TextView timeView;
		ImageButton likeButton;
		TextView likeCountView;
		View divider;
		View bottomDivider;
	}
}
