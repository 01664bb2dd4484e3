/*
 * Shows a paged list of shop cards for one category at a time and keeps per-category state, so
 * switching back to a category can skip the network. selectCategory saves the scroll of the
 * category being left, then either restores that category's cached rows or asks for page 0 through
 * requestTalentList; retry, pull-to-refresh and load-more go through requestList, which reads the
 * stored filter. Each request is tagged with the category id, and onResponse uses that id to
 * update the page index. parseList then turns the JSON rows into ShopCard objects, and appendItems
 * shows them only if that category is still current, while always adding them to its cache.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.adapter.TalentAdapter;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.model.PageInfo;
import com.norreza.kubeijie.android.model.RecordKey;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperiorFragment extends BaseRequestFragment implements RKLoadLayout.OnRetryListener,
		RKXListView.OnRefreshListener{

	private View rootView;
	private RKLoadLayout loadLayout;		
	private String loadingText;
	private TalentAdapter adapter;
	private RKXListView listView;

	/**
	 * Index of the last page received per category; onResponse sets it before parseList runs, and
	 * appendItems and onLoadMore unbox it, so an entry must exist by then.
	 */
	private HashMap<String, Integer> pageIndexMap;
	/**
	 * False from the first request until any answer arrives, success or failure; selectCategory
	 * uses a false entry to avoid sending a second request.
	 */
	private HashMap<String, Boolean> loadedMap;
	private HashMap<String, ArrayList<ShopCard>> cachedItemsMap;
	private HashMap<String, Integer> scrollXMap;
	private HashMap<String, Integer> scrollYMap;
	/**
	 * Filter each category's cache was loaded with; a cache is restored only while its category
	 * also has an entry here.
	 */
	private HashMap<String, RecordKey> filterMap;
	private HomeActivity homeActivity;
	private RecordKey currentFilter;
	/**
	 * Category shown first, since initView selects it.
	 */
	private String currentTypeId = "0";

	public static SuperiorFragment newInstance(){
		return new SuperiorFragment();
	}


	@Override
	public void k() {

	}

	private void initData() {
		// Kept to read the current user's info when a category has no stored filter yet.
		homeActivity = HomeActivity.showMainMenu();
		loadingText = c().getString(R.string.loading_value);
		adapter = new TalentAdapter(b());
		pageIndexMap = new HashMap<String, Integer>();
		cachedItemsMap = new HashMap<String, ArrayList<ShopCard>>();
		filterMap = new HashMap<String, RecordKey>();
		scrollXMap = new HashMap<String, Integer>();
		scrollYMap = new HashMap<String, Integer>();
		loadedMap = new HashMap<String, Boolean>();
	}

	private void initView() {
		loadLayout = (RKLoadLayout)rootView.findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.showLoadingMessage(loadingText);
		listView = (RKXListView)rootView.findViewById(R.id.superior_listV);
		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShopCard params = (ShopCard) parent.getAdapter().getItem(position);
				if(params != null){
					Intent intent = new Intent(b(), ShopDetailActivity.class);
					// The whole card goes into the extra, so the reader must use the same field
					// mapping that parseList applies.
					intent.putExtra("findsuperior", params);
					a(intent);
				}
			}
		});

		// Runs last because selectCategory uses listView and loadLayout.
		selectCategory(Integer.valueOf(currentTypeId), new DataBundle());
	}

	private void refreshLoadState(String url) {
		// Called after a parse failure; it changes the screen only if the failed category is still
		// current, passing true when that category has cached rows.
		if(url.equals(currentTypeId)){
			if(cachedItemsMap.containsKey(currentTypeId)){
				loadLayout.showEmptyDefault(true);
			} else{
				loadLayout.showEmptyDefault(false);
			}
		}
	}

	private void requestTalentList(String industryId, int page, RecordKey filter, RequestTask.LoadMode loadMode){
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("view", "list");
		// ls is the row offset and le the row count, so page 2 sends ls=20 and le=10.
		paramsMap.put("ls", String.valueOf(page * 10));
		paramsMap.put("le", String.valueOf(10));
		paramsMap.put("indus_id", String.valueOf(industryId));
		if(filter != null){
			if(filter.getCode()!= null){paramsMap.put("integrity_ids", filter.getCode());}
			if(filter.getValue() != null){paramsMap.put("shop_type", filter.getValue());}
			if(filter.getType() != null){paramsMap.put("order", filter.getType());}
			if(filter.getName() != null){paramsMap.put("province", filter.getName());}
		}

		// Tagged with currentTypeId rather than industryId; every caller passes currentTypeId as
		// industryId, so the two match.
		requestWithType("m.php?do=talent" , paramsMap, -1, loadMode, currentTypeId);
	}

	private void requestList(String industryId, int page, RequestTask.LoadMode loadMode) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("view", "list");
		paramsMap.put("ls", String.valueOf(page * 10));
		paramsMap.put("le", String.valueOf(10));
		paramsMap.put("indus_id", String.valueOf(industryId));
		// Unlike requestTalentList, the filter comes from filterMap for the current category.
		if(filterMap.get(currentTypeId) != null){
			if(filterMap.get(currentTypeId).getCode()  != null){paramsMap.put("integrity_ids", filterMap.get(currentTypeId).getCode());}
			if(filterMap.get(currentTypeId).getValue() != null){paramsMap.put("shop_type", filterMap.get(currentTypeId).getValue());}
			if(filterMap.get(currentTypeId).getType()  != null){paramsMap.put("order", filterMap.get(currentTypeId).getType());}
			if(filterMap.get(currentTypeId).getName()  != null){paramsMap.put("province", filterMap.get(currentTypeId).getName());}
		}
		requestWithType("m.php?do=talent" , paramsMap, -1, loadMode, currentTypeId);
	}

	private void parseList(String result,String url, RequestTask.LoadMode loadMode){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Any status other than 1 leaves the list and loadLayout as they were.
			if(status == 1){
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int length = dataArray.length();
				// On a first load an empty page always shows the empty state; on refresh or
				// load-more it does so only when the adapter has no rows, so existing rows stay
				// visible.
				if(length <= 0){
					if(loadMode == RequestTask.LoadMode.FISTLOAD){
						showEmpty(url);
					} else{
						if(adapter.getCount() == 0){
							showEmpty(url);
						}
					}
				} else{
					if(url.equals(currentTypeId)){listView.setPullLoadEnable(false);}
					ArrayList<ShopCard> paramsArrayList = new ArrayList<ShopCard>();
					for(int i = 0; i < length; i++){
						JSONObject jsonChild = dataArray.getJSONObject(i);
						JsonWrapper jsonWrapper = new JsonWrapper(jsonChild);
						ShopCard params2 = new ShopCard();
						String uid = jsonWrapper.getString2("uid");
						String username = jsonWrapper.getString2("username");
						int shop_level = jsonWrapper.getInt("shop_level");
						int isvip = jsonWrapper.getInt("isvip");
						String shop_id = jsonWrapper.getString2("shop_id");
						String shop_name = jsonWrapper.getString2("shop_name");
						String province = jsonWrapper.getString2("province");
						String city = jsonWrapper.getString2("city");
						String mobile = jsonWrapper.getString2("mobile");
						String user_pic = jsonWrapper.getString2("user_pic");
						String w_level_txt = jsonWrapper.getString2("w_level_txt");
						int integrity = jsonWrapper.getInt("integrity");
						int auth_realname = jsonWrapper.getInt("auth_realname");
						int auth_email = jsonWrapper.getInt("auth_email");
						int auth_mobile = jsonWrapper.getInt("auth_mobile");
						int auth_bank = jsonWrapper.getInt("auth_bank");
						String shop_desc = jsonWrapper.getString2("shop_desc");
						String haoping = jsonWrapper.getString2("haoping");
						int totalsale = jsonWrapper.getInt("totalsale");
						String moneytotal = jsonWrapper.getString2("moneytotal");
						int fengsu = jsonWrapper.getInt("fengsu");
						String shop_level_txt = jsonWrapper.getString2("shop_level_txt");

						// milliseconds to seconds
						int mobile_hidden = (int) (jsonWrapper.getLong("mobile_hidden") / 1000);

						// When getJsonArray yields null the card gets an empty list; each entry's
						// indus_id goes into the title and indus_name into the url.
						JSONArray skillArray = jsonWrapper.getJsonArray("skill_list");
						ArrayList<LinkItem> linkItemsList = new ArrayList<LinkItem>();
						if (skillArray != null){
							int skillLength = skillArray.length();
							for(int j = 0; j < skillLength; j++){
								JSONObject skillChild = skillArray.getJSONObject(j);
								JsonWrapper skillWrapper = new JsonWrapper(skillChild);
								LinkItem linkItem = new LinkItem();
								String indus_id = skillWrapper.getString2("indus_id");
								String indus_name = skillWrapper.getString2("indus_name");
								linkItem.setTitle(indus_id);
								linkItem.setUrl(indus_name);
								linkItemsList.add(linkItem);
							}
						}

						String user_type = jsonWrapper.getString2("user_type");

						int zuanshi = jsonWrapper.getInt("zuanshi");
						int huangguan = jsonWrapper.getInt("huangguan");
						int wanguan = jsonWrapper.getInt("wanguan");
						// PageInfo carries the three counts zuanshi, huangguan and wanguan in its
						// index, total-pages and size slots.
						PageInfo pageInfo = new PageInfo();
						pageInfo.setPageIndex(zuanshi);
						pageInfo.setTotalPages(huangguan);
						pageInfo.setPageSize(wanguan);

						int chief_designer = jsonWrapper.getInt("chief_designer");
						params2.setProfile(pageInfo);
						params2.setScore(chief_designer);
						params2.setExtra(user_type);

						// JSON fields go into ShopCard setters with unrelated names, for
						// example shop_id into province and mobile into website. Whatever reads
						// these items must use the same mapping.
						params2.setCode(uid);
						params2.setSortType(fengsu);
						params2.setDescription(shop_desc);
						params2.setKeyword(haoping);
						params2.setPageSize(integrity);
						params2.setRemark(moneytotal);
						params2.setPageNo(totalsale);
						params2.setType(auth_bank);
						params2.setMaxAmount(auth_email);
						params2.setStatus(auth_mobile);
						params2.setMinAmount(auth_realname);

						params2.setTitle(username);
						params2.setLevel(shop_level);
						params2.setRank(isvip);
						params2.setProvince(shop_id);
						params2.setCity(shop_name);
						params2.setPhone(province);
						params2.setEmail(city);
						params2.setWebsite(mobile);
						params2.setDistrict(user_pic);
						params2.setDetail(w_level_txt);
						params2.setName(shop_level_txt);
						params2.setTotal(mobile_hidden);
						params2.setItems(linkItemsList);
						paramsArrayList.add(params2);
					}
					// A full page of 10 rows is taken to mean more may follow: Integer.MAX_VALUE
					// keeps pull-load on, while 1 turns it off, because 1 > pageIndex * 10 is
					// false for every pageIndex of at least 1.
					if(length == 10){
						appendItems(paramsArrayList, url, Integer.MAX_VALUE);
					} else{
						appendItems(paramsArrayList, url, 1);
					}
				}
			}
		} catch (Exception e) {
			// JSONException from missing or mistyped keys such as "status" or "data" also lands
			// here.
			LogUtils.logError(getClass().getName() + "-->superior", e.toString());
			refreshLoadState(url);
		}
	}

	private void appendItems(ArrayList<ShopCard> paramsArrayList, String url, int allPages) {
		if(url.equals(currentTypeId)){
			int pageIndex = pageIndexMap.get(currentTypeId);
			if(pageIndex == 0){
				loadLayout.showSuccess(false);
				adapter.replaceItems(paramsArrayList);
				listView.setSelection(0);
			} else {
				loadLayout.showSuccess(true);
				adapter.appendItems(paramsArrayList);
			}
			// Example: after the first load-more, the stored index is 1, these rows are appended,
			// the index becomes 2, and pull-load stays on only if allPages > 20.
			++pageIndex;
			boolean canLoad = allPages > pageIndex * 10 ? true : false;
			listView.setPullLoadEnable(canLoad);
		}
		// Index 0 means a first load or a refresh, so the old cache is dropped and the new rows
		// replace it instead of being appended.
		if(pageIndexMap.get(url) == 0){
			cachedItemsMap.remove(url);
		}
		if(cachedItemsMap.containsKey(url)){
			ArrayList<ShopCard> items = cachedItemsMap.get(url);
			items.addAll(paramsArrayList);
			cachedItemsMap.put(url, items);
		} else {
			cachedItemsMap.put(url, paramsArrayList);
			// The filter is stored under currentTypeId, falling back to an empty RecordKey, so
			// selectCategory's cache check finds both entries.
			filterMap.put(currentTypeId, currentFilter == null ? new RecordKey() : currentFilter);
		}
	}

	private void showEmpty(String url) {
		cachedItemsMap.remove(url);
		if(url.equals(currentTypeId)){
			loadLayout.showEmptyDefault(false);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and all maps are built once; later calls detach the kept view from its old
		// parent so it can be attached again.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.layout_findsuperior,null);
			initData();
			initView();
		}else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	public void selectCategory(int categoryId, DataBundle dataBundle) {
		listView.stopAll();
		// Must run before currentTypeId changes, so the offsets belong to the category being left.
		scrollXMap.put(currentTypeId, listView.getScrollX());
		scrollYMap.put(currentTypeId, listView.getScrollY());
		RecordKey filter = (dataBundle == null || dataBundle.getInfo() == null) ? null : dataBundle.getInfo();
		currentTypeId = String.valueOf(categoryId);
		// A filter differing from the stored one clears the stored filters of every category, so
		// no cache passes the check below and each category reloads on its next selection.
		if(filterMap.containsKey(currentTypeId) && (filter != null && !filterMap.get(currentTypeId).equals(filter))){
			filterMap.clear();
		}
		if(cachedItemsMap.containsKey(currentTypeId) && filterMap.containsKey(currentTypeId)){
			adapter.replaceItems(cachedItemsMap.get(currentTypeId));
			// Ten or more cached rows turn pull-load on; fewer leave it as it was.
			if(cachedItemsMap.get(currentTypeId).size() >= 10){
				listView.setPullLoadEnable(true);
			}
			// X and Y are always saved together, so checking X is enough.
			if(scrollXMap.containsKey(currentTypeId)){
				listView.scrollTo(scrollXMap.get(currentTypeId), scrollYMap.get(currentTypeId));
			}
			loadLayout.showSuccess(false);
		} else {
			if(!filterMap.containsKey(currentTypeId)) {
				// The user's info fields are copied into a new RecordKey, which is also kept in
				// currentFilter for appendItems.
				if(homeActivity.getCurrentUser() != null && homeActivity.getCurrentUser().getInfo() != null){
					RecordKey info = homeActivity.getCurrentUser().getInfo();
					currentFilter = new RecordKey();
					currentFilter.setName(info.getName());
					currentFilter.setCode(info.getCode());
					currentFilter.setType(info.getType());
					currentFilter.setValue(info.getValue());
					filterMap.put(currentTypeId, currentFilter);
				} else {
					filterMap.put(currentTypeId, new RecordKey());
				}
			}
			// On a later visit an entry that is still false means no answer has come yet, so an
			// error is shown and no duplicate request is sent.
			if(!loadedMap.containsKey(currentTypeId)) {
				loadedMap.put(currentTypeId, false);
			} else if(!loadedMap.get(currentTypeId)) {
				loadLayout.showError(false);
				return;
			}
			loadLayout.showLoadingMessage(loadingText);
			requestTalentList(currentTypeId, 0, filterMap.get(currentTypeId), RequestTask.LoadMode.FISTLOAD);
		}
	}

	@Override
	public void onResponse(RequestTask requestTask) {
		int status = requestTask.getStatus();
		String toastMessage = requestTask.getDecodedData();
		String typeId = requestTask.getUrl();
		// Marked even on failure, so the next selectCategory for this category may request again.
		loadedMap.put(typeId, true);
		if(status == 1){
			int pageIndex = 0;
			// Refresh and first load both reset the index to 0, while load-more advances it by one
			// to match the page onLoadMore asked for.
			if(requestTask.getLoadMode() == RequestTask.LoadMode.REFRESH){
				pageIndex = 0;
				pageIndexMap.put(typeId, pageIndex);
				listView.stopRefreshing();
			} else if(requestTask.getLoadMode() == RequestTask.LoadMode.LOADMORE){
				pageIndex = pageIndexMap.get(typeId);
				++pageIndex;
				pageIndexMap.put(typeId, pageIndex);
				listView.stopLoadingMore();
			} else {
				pageIndex = 0;
				pageIndexMap.put(typeId, pageIndex);
			}
			parseList(toastMessage, typeId, requestTask.getLoadMode());
		} else {
			// Failures for a category that is no longer shown leave the screen alone; showError
			// gets true when cached rows exist for it.
			if(typeId.equals(currentTypeId)){
				if(requestTask.getLoadMode() == RequestTask.LoadMode.REFRESH){
					listView.stopRefreshing();
				} else if(requestTask.getLoadMode() == RequestTask.LoadMode.LOADMORE){
					listView.stopLoadingMore();
				}

				if(cachedItemsMap.containsKey(currentTypeId)){
					loadLayout.showError(true);
				} else {
					loadLayout.showError(false);
				}
			}
		}
	}

	@Override
	public void onRetry() {
		loadLayout.showLoadingMessage(loadingText);
		requestList(currentTypeId, 0, RequestTask.LoadMode.FISTLOAD);
	}

	@Override
	public void onRefresh() {
		requestList(currentTypeId, 0, RequestTask.LoadMode.REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the stored index, which the response then stores.
		requestList(currentTypeId, pageIndexMap.get(currentTypeId) + 1, RequestTask.LoadMode.LOADMORE);
	}
}
