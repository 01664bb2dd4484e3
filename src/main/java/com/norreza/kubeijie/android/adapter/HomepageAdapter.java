/*
 * Backs a mixed home-page list of ShopDetail rows in five shapes: task, talent, a two-tab bar, job
 * and resume. Each row's item type picks both the layout that is inflated and how the row is
 * bound. User taps go to a single OnItemActionListener. The mutators change the shared items list
 * and call notifyDataSetChanged so the list redraws, and getView reads that same list by position.
 * Tapping a task's favourite button checks the UserPrefs session first and opens the login screen
 * when no access token is stored.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.ShopDetail;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.LoseFocuseTextView;
import com.norreza.kubeijie.android.widget.PinRankLinear;
import com.norreza.kubeijie.android.widget.ValueAddedServiceView;

import java.util.ArrayList;

public class HomepageAdapter extends BaseAdapter {

	/**
	 * Number of distinct row layouts the list may recycle between, one for each item type from 0
	 * to 4.
	 */
	private int viewTypeCount = 5;
	private LayoutInflater inflater;
	private ArrayList<ShopDetail> items;
	private OnItemActionListener listener;
	private Context context;
	/**
	 * Session preferences read when the favourite button is tapped, to choose between reporting
	 * the tap and opening the login screen.
	 */
	private UserPrefs session;

	public HomepageAdapter(Context context) {

		inflater = LayoutInflater.from(context);
		items = new ArrayList<ShopDetail>();
		this.context = context;
		session = UserPrefs.getInstance(context);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Changes the status of the item at position in place and redraws; position must lie inside
	 * the list or get throws.
	 */
	public void setItemStatus(int position, int status) {

		ShopDetail temp = items.get(position);
		temp.setStatus(status);
		notifyDataSetChanged();

	}

	public void replaceItem(int position, ShopDetail item) {
		items.set(position, item);
		notifyDataSetChanged();
	}

	public void setOnItemActionListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	public void addItem(ShopDetail item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Appends the given rows after the existing ones; the elements are copied into this adapter's
	 * own list, not the caller's list object.
	 */
	public void addItems(ArrayList<ShopDetail> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the item, when rows are
		// inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return this.viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		// View types are item types shifted down by one: item type 0 (task) gives -1, 1 (talent)
		// gives 0, 2 (tab bar) gives 1, 3 (job) gives 2 and 4 (resume) gives 3.
		return items.get(position).getItemType() - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ShopDetail item = this.items.get(position);
		// The shifted value selects the layout here, while binding further down switches on the
		// raw item type, so inflate branch -1 pairs with bind branch 0, branch 0 with 1, and so
		// on.
		int itemType = this.getItemViewType(position);
		// A fresh row inflates its layout and stores only that layout's widgets in a new
		// ViewHolder. A recycled row takes its holder back from the tag, which works because the
		// list hands back only views of the same view type.
		if (convertView == null) {
			holder = new ViewHolder();

			if (itemType == -1) {
				convertView = inflater.inflate(
						R.layout.adapter_homepage_task_listitem, null);

				holder.collectButton = (ImageButton) convertView
						.findViewById(R.id.classify_item_img);
				holder.titleText = (LoseFocuseTextView) convertView
						.findViewById(R.id.classify_item_title_tv);
				holder.moneyText = (TextView) convertView
						.findViewById(R.id.classify_item_money_tv);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.classify_item_date_tv);
				holder.numberText = (TextView) convertView
						.findViewById(R.id.classify_item_number_tv);
				holder.valueAddedView = (ValueAddedServiceView) convertView
						.findViewById(R.id.new_valueaddedserivce);

			} else if (itemType == 0) {
				convertView = inflater.inflate(
						R.layout.adapter_homepage_talent_listitem, null);

				holder.talentImage = (ImageView) convertView
						.findViewById(R.id.talent_img);
				holder.talentTitle = (TextView) convertView
						.findViewById(R.id.talent_title_tv);
				holder.rankView = (PinRankLinear) convertView
						.findViewById(R.id.pinji);
				holder.fengsuText = (TextView) convertView
						.findViewById(R.id.fengsu);
				holder.haopingText = (TextView) convertView
						.findViewById(R.id.haoping);
				holder.totalSaleText = (TextView) convertView
						.findViewById(R.id.totalsale);
				holder.moneyTotalText = (TextView) convertView
						.findViewById(R.id.moneytotal);
				holder.haopingText = (TextView) convertView
						.findViewById(R.id.haoping);
				holder.honestyImage = (ImageView) convertView
						.findViewById(R.id.honesty_img);
				holder.chiefImage = (ImageView) convertView
						.findViewById(R.id.chief_img);
			} else if (itemType == 1) {
				convertView = inflater.inflate(
						R.layout.adapter_homepage_spread_listitem, null);

				holder.jobText = (TextView) convertView
						.findViewById(R.id.job_tv);
				holder.jianliText = (TextView) convertView
						.findViewById(R.id.jianli_tv);
				holder.moreText = (TextView) convertView
						.findViewById(R.id.more_tv);
			} else if (itemType == 2) {

				// Job rows (view type 2) and resume rows (view type 3, next branch) inflate
				// different layouts but fill the same holder fields, because both are bound
				// through those fields below.
				convertView = inflater.inflate(
						R.layout.adapter_homepage_job_listitem, null);

				holder.headImage = (ImageView) convertView
						.findViewById(R.id.head);
				holder.positionText = (TextView) convertView
						.findViewById(R.id.zhiwei);
				holder.publishDateText = (TextView) convertView
						.findViewById(R.id.date);
				holder.companyNameText = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.salaryText = (TextView) convertView
						.findViewById(R.id.money);
				holder.companyAddressText = (TextView) convertView
						.findViewById(R.id.company_address);
				holder.educationText = (TextView) convertView
						.findViewById(R.id.educational);

			} else if (itemType == 3) {
				convertView = inflater.inflate(
						R.layout.adapter_homepage_jianli_listitem, null);

				holder.headImage = (ImageView) convertView
						.findViewById(R.id.head);
				holder.positionText = (TextView) convertView
						.findViewById(R.id.zhiwei);
				holder.publishDateText = (TextView) convertView
						.findViewById(R.id.date);
				holder.companyNameText = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.salaryText = (TextView) convertView
						.findViewById(R.id.money);
				holder.companyAddressText = (TextView) convertView
						.findViewById(R.id.company_address);
				holder.educationText = (TextView) convertView
						.findViewById(R.id.educational);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A row with no item is returned as laid out, with no data or listeners bound.
		if (item == null) {
			return convertView;
		}

		if (item.getItemType() == 0) {

			// Listeners are set on every bind, not only at inflation, so a recycled view reports
			// the item and position it shows now rather than the ones it first showed.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(item, position);
					}
				}
			});

			// The title may contain HTML markup, which is rendered rather than shown literally.
			holder.titleText.setText(Html.fromHtml(item.getTitle()));

			holder.moneyText.setText(item.getMoney());
			holder.numberText.setText("投标：" + item.getNumber());

			// When the status text equals the task_employed_status_value_six string, the status is
			// shown. Otherwise the publish date is shown, falling back to the status text when the
			// date is null or empty.
			if (item.getStatusText().equals(
					context.getString(R.string.task_employed_status_value_six))) {
				holder.dateText.setText(item.getStatusText());
			} else {
				holder.dateText.setText(item.getPublishDate() != null
						&& !item.getPublishDate().isEmpty() ? item
						.getPublishDate() : item.getStatusText());
			}

			// Collect status 1 shows the filled favourite icon; any other value shows the empty
			// one.
			if (item.getCollectStatus() == 1) {
				holder.collectButton.setImageResource(R.drawable.collection);
			} else {
				holder.collectButton
						.setImageResource(R.drawable.collection_not);
			}

			holder.collectButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String temp = session.getUserAccount();
					// An empty access token counts as logged out and opens LoginActivity. When
					// logged in, the listener gets true (add a favourite) if the current collect
					// status is 0 and false (remove it) otherwise. It also receives the item id,
					// the uid, the position and the session's user account.
					if (!session.getUserAccessToken().equals("")) {

						if (listener != null) {
							if (item.getCollectStatus() == 0) {
								listener.onCollectClick(true, item.getId(),
										item.getUid(), position, temp);
							} else {
								listener.onCollectClick(false, item.getId(),
										item.getUid(), position, temp);
							}
						}
					} else {
						Intent intent = new Intent(context,
								LoginActivity.class);

						context.startActivity(intent);
					}

				}
			});

			// Visibility is reset to visible on each bind, and the item's certificates are handed
			// to the view to draw.
			holder.valueAddedView.setVisibility(View.VISIBLE);
			holder.valueAddedView.setData(item.getCertificates());
		} else if (item.getItemType() == 1) {

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTalentClick(item, position);
					}
				}
			});

			WKApplication.cacheManager.displayImage(item.getUserPic(),
					holder.talentImage, R.drawable.bg_load);

			// Shop names shorter than seven characters get three spaces appended, so a
			// four-character name becomes seven characters long. Longer names are shown unchanged.
			if (item.getShopName().length() < 7) {
				String temp = item.getShopName() + "   ";
				holder.talentTitle.setText(temp);
			} else {
				holder.talentTitle.setText(item.getShopName());
			}

			holder.rankView.setRank(item.getPageInfo(), item.getShopLevelTxt());

			holder.haopingText.setText(item.getHaoping());
			holder.moneyTotalText.setText(item.getTotalMoney());
			// Concatenating with an empty string turns the value into text, so a number is shown
			// as digits rather than taken as a resource id.
			holder.totalSaleText.setText(item.getTotalSale() + "");

			// A non-zero integrity value shows the honesty badge and zero hides it. The background
			// is set in both branches, so a recycled row does not keep the drawable from its
			// previous state.
			if (item.getIntegrity() != 0) {

				holder.honestyImage.setVisibility(View.VISIBLE);
				holder.honestyImage.setBackgroundResource(R.drawable.honesty);
			} else {
				holder.honestyImage.setVisibility(View.GONE);
				holder.honestyImage
						.setBackgroundResource(R.drawable.no_honesty);
			}

			// Only chief type 2 shows the chief badge; every other value hides it.
			if (item.getChiefType() == 2) {
				holder.chiefImage.setVisibility(View.VISIBLE);
			} else {
				holder.chiefImage.setVisibility(View.GONE);
			}

			holder.fengsuText.setText(item.getFengsu() + "");

		} else if (item.getItemType() == 2) {

			// With selected tab 1 the job label is drawn grey and the jianli label dark. Any other
			// value swaps the two colours, so the dark label marks the current tab.
			if (item.getSelectedTab() == 1) {
				holder.jobText.setTextColor(Color.parseColor("#afafaf"));
				holder.jianliText.setTextColor(Color.parseColor("#252525"));
			} else {
				holder.jobText.setTextColor(Color.parseColor("#252525"));
				holder.jianliText.setTextColor(Color.parseColor("#afafaf"));
			}

			holder.jobText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The first-tab callback fires only when tab 1 is current, so tapping the
					// label of the tab already shown does nothing. The jianli label below mirrors
					// this for tab 0.
					if (item.getSelectedTab() == 1) {
						if (listener != null) {
							listener.onFirstTabClick();
						}
					}
				}
			});

			holder.jianliText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getSelectedTab() == 0) {
						if (listener != null) {
							listener.onSecondTabClick();
						}
					}
				}
			});

			holder.moreText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Passes the tab index the item held when the row was last bound.
						listener.onMoreClick(item.getSelectedTab());
					}

				}
			});

		} else if (item.getItemType() == 3) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onJobClick(item, position);
					}
				}
			});

			// Job rows fill every text field including the date and load the avatar through the
			// shared cache manager, with bg_load as placeholder.
			holder.publishDateText.setText(item.getDate());
			holder.positionText.setText(item.getPosition());
			holder.companyNameText.setText(item.getCompanyName());
			holder.salaryText.setText(item.getSalary());
			holder.companyAddressText.setText(item.getCompanyAddress());
			holder.educationText.setText(item.getEducation());

			WKApplication.cacheManager.displayImage(item.getAvatarUrl(),
					holder.headImage, R.drawable.bg_load);

		} else if (item.getItemType() == 4) {
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onResumeClick(item, position);
					}
				}
			});

			// Resume rows bind the same fields as job rows, but take the company name and avatar
			// from the fallback getters and leave the date text as it was.
			holder.positionText.setText(item.getPosition());
			holder.companyNameText.setText(item.getCompanyNameFallback());
			holder.salaryText.setText(item.getSalary());
			holder.companyAddressText.setText(item.getCompanyAddress());
			holder.educationText.setText(item.getEducation());
			WKApplication.cacheManager.displayImage(item.getFallbackAvatarUrl(),
					holder.headImage, R.drawable.bg_load);
		}

		return convertView;
	}

	/**
	 * Callbacks for taps on home-page rows; the adapter calls them only after
	 * setOnItemActionListener has supplied a non-null listener.
	 */
	public interface OnItemActionListener {
		public void onItemClick(ShopDetail item, int position);

		public void onTalentClick(ShopDetail item, int position);

		public void onJobClick(ShopDetail item, int position);

		public void onResumeClick(ShopDetail item, int position);

		public void onFirstTabClick();

		public void onSecondTabClick();

		public void onMoreClick(int index);

		/**
		 * condition is true to add a favourite and false to remove it; the last argument receives
		 * the session's user account.
		 */
		public void onCollectClick(boolean condition, String id, String from,
				int poswiton, String token);
	}

	/**
	 * One holder type serves every layout. Only the fields of the inflated layout are set and the
	 * rest stay null, so binding code must touch only the fields that match the row's type.
	 */
	class ViewHolder {
		// 个人任务
		ImageButton collectButton;
		LoseFocuseTextView titleText;
		TextView moneyText;
		TextView dateText;
		TextView numberText;
		ValueAddedServiceView valueAddedView;

		ImageView talentImage;
		TextView talentTitle;
		ImageView chiefImage;
		ImageView honestyImage;
		PinRankLinear rankView;
		TextView fengsuText;
		TextView haopingText;
		TextView totalSaleText;
		TextView moneyTotalText;
		TextView jobText;
		TextView jianliText;
		TextView moreText;

		ImageView headImage;
		TextView positionText;
		TextView publishDateText;
		TextView companyNameText;
		TextView salaryText;
		TextView companyAddressText;
		TextView educationText;

	}
}
