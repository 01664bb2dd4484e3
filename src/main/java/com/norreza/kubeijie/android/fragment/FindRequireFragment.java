/*
 * Shows a pull-to-refresh list of tasks for a numeric type id, with an ad slider in the list
 * header and a post button. Each type keeps its own page index, cached rows, filter and scroll
 * position in maps keyed by the type id string, so selectType can show a cached list instead of
 * asking again. Requests carry a request code and the type that was current when sent, and
 * onResponse routes each reply by that code: 1 to parseAds, 2 to the task search, 3 and 4 to favor
 * and unfavor. showTaskList and handleFavorResult change the adapter only when the reply's type is
 * still the one shown. onCreateView must run first, since it builds the views and maps that every
 * other method uses.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RequirementAcitivty;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.adapter.RequireAdapter;
import com.norreza.kubeijie.android.json.TaskParser;
import com.norreza.kubeijie.android.model.TaskFilter;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.model.Detail;
import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.Stat;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.widget.PointSlideView;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindRequireFragment extends BaseRequestFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RequireAdapter.CollectListener, PointSlideView.OnPointClickListener,
		RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
	private View rootView;
	private RequireAdapter adapter;
	private String loadingText;
	private RKXListView listView;
	private RKLoadLayout loadLayout;
	private ImageView postImage;
	private PointSlideView pointSlideView;
	private ArrayList<Detail> adList;
	/**
	 * Key into every per-type map. It starts as "0" and is replaced in selectType; Integer.valueOf
	 * is called on it, so it must stay a decimal integer string.
	 */
	private String currentTypeId = "0";
	private LinearLayout.LayoutParams headerParams;
	private HomeActivity activity;
	private UserPrefs userManager;
	/**
	 * Zero-based page last loaded per type. onResponse sets it to 0 for first-load and refresh
	 * replies and adds one for each load-more reply, before the rows are parsed.
	 */
	private HashMap<String, Integer> pageIndexMap;
	/**
	 * Set to false when a type's first search is sent and to true when any reply naming that type
	 * arrives; selectType uses a false entry to avoid sending again.
	 */
	private HashMap<String, Boolean> loadedMap;
	/**
	 * Filled in selectType for the type being left and read back when that type's cached rows are
	 * shown again.
	 */
	private HashMap<String, Integer> scrollXMap, scrollYMap;
	/**
	 * Rows received per type, with later pages appended in page order; favor replies and detail
	 * results index into it by list position.
	 */
	private HashMap<String, ArrayList<Resume>> dataMap;
	/**
	 * Filter per type; an entry here together with a dataMap entry means the cached rows can be
	 * shown without a new search.
	 */
	private HashMap<String, TaskFilter> conditionMap;
	public static FindRequireFragment newInstance() {
		return new FindRequireFragment();
	}

	/**
	 * Must run before initView, which needs loadingText, the adapter and the maps; pointSlideView
	 * must already exist, which onCreateView ensures.
	 */
	private void initData() {
		activity = HomeActivity.showMainMenu();
		loadingText = c().getString(R.string.loading_value);
		pointSlideView.setOnPointSlideViewClickListener(this);
		headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getSlideHeight());
		pointSlideView.setLayoutParams(headerParams);

		adapter = new RequireAdapter(b());
		adapter.setListener(this);

		pageIndexMap = new HashMap<String, Integer>();
		dataMap = new HashMap<String, ArrayList<Resume>>();
		conditionMap = new HashMap<String, TaskFilter>();
		scrollXMap = new HashMap<String, Integer>();
		scrollYMap = new HashMap<String, Integer>();
		userManager = UserPrefs.getInstance(b());
		loadedMap = new HashMap<String, Boolean>();
	}

	/**
	 * Integer arithmetic, 4/9 of the screen width: a 1080 px wide screen gives 1080 * 4 / 9 = 480.
	 */
	private int getSlideHeight() {
		int height = ScreenUtil.getScreenWidth(b()) * 4 / 9;
		return height;
	}

	/**
	 * Load-more stays off until a reply shows more pages. The last step selects the current type,
	 * which sends the first search.
	 */
	private void initView() {
		loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		loadLayout.showLoadingMessage(loadingText);

		listView = (RKXListView) rootView.findViewById(R.id.require_listV);
		listView.getSlideContainer().addView(pointSlideView);
		pointSlideView.setVisibility(View.GONE);

		listView.setRKXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);
		postImage = (ImageView) rootView.findViewById(R.id.post_iv);
		postImage.setOnClickListener(this);
		selectType(Integer.valueOf(currentTypeId), new DataBundle());
	}

	/**
	 * 广告
	 */
	private void parseAds(String respond) {
		// Each ad is kept in adList, with its id, name, file and url in a Detail's count, title,
		// icon and url fields, and its file as a Stat label for the slider, so adList order
		// matches slider order for onPointClick. The slider is only shown when status is 1.
		try {
			JSONObject json = new JSONObject(respond);
			int status = json.getInt("status");
			if (status == 1) {
				JSONArray data = json.getJSONArray("data");
				int length = data.length();
				adList = new ArrayList<Detail>();
				ArrayList<Stat> statList = new ArrayList<Stat>();
				for (int i = 0; i < length; i++) {
					JSONObject obj = data.getJSONObject(i);
					Detail ad = new Detail();
					ad.setCount(obj.getInt("ad_id"));
					ad.setTitle(obj.getString("ad_name"));
					ad.setIcon(obj.getString("ad_file"));
					ad.setUrl(obj.getString("ad_url"));
					adList.add(ad);
					Stat s = new Stat();
					s.setLabel(obj.getString("ad_file"));
					statList.add(s);
				}
				pointSlideView.setDatas(statList);
				pointSlideView.setVisibility(View.VISIBLE);
				pointSlideView.startAutoPlay();
			}
		} catch (Exception e) {
			LogUtils.logError(getClass().getName() + "-->ad", e.toString());
			pointSlideView.setVisibility(View.GONE);
			e.printStackTrace();
		} finally {
			// Runs on success and on any failure, so the current type is selected again after
			// every ad reply.
			int type = Integer.valueOf(currentTypeId);
			selectType(type, new DataBundle());
		}
	}

	/**
	 * 按筛选条件加载数据
	 * 
	 * @param cur_page
	 *            当前页
	 */
	private void loadTasksWithCondition(final String typeId, int cur_page,
			TaskFilter contactData, LoadMode mode) {

		// Callers pass currentTypeId as typeId. ls is cur_page * 10 and le is fixed at 10, so page
		// 2 sends ls=20, le=10. Ids above 7 go out as indus_pid and the rest as g_id: "3" is sent
		// as g_id and "12" as indus_pid. A non-numeric id throws NumberFormatException.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("access_token", userManager.getAccessToken());
		paramsMap.put("action", "task");
		paramsMap.put("ls", String.valueOf(cur_page * 10));
		paramsMap.put("le", String.valueOf(10));
		if(Integer.valueOf(typeId)>7){
			paramsMap.put("indus_pid", typeId);
		}else{
			paramsMap.put("g_id", typeId);
		}

		// A non-null filter is stored under currentTypeId, and each of its non-null fields becomes
		// one search parameter.
		if (contactData != null) {
			conditionMap.put(currentTypeId, contactData);
			if (contactData.getAddress() != null) {
				paramsMap.put("model_id", contactData.getAddress());
			}
			if (contactData.getName() != null) {
				paramsMap.put("cash_status", contactData.getName());
			}
			if (contactData.getPhone() != null) {
				paramsMap.put("is_delay", contactData.getPhone());
			}
			if (contactData.getEmail() != null) {
				paramsMap.put("province", contactData.getEmail());
			}
			if (contactData.getRemark() != null) {
				paramsMap.put("order", contactData.getRemark());
			}
		}
		requestWithType("m.php?do=search", paramsMap, 2, mode,
				currentTypeId);
	}

	/**
	 * 根据分类等信息 来加载数据
	 */
	private void loadTasks(final String typeId, int cur_page, LoadMode mode) {
		// Same parameters as loadTasksWithCondition, but the filter is read from conditionMap for
		// currentTypeId. Retry, refresh, load-more and ad failures all load through here.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("access_token", userManager.getAccessToken());
		paramsMap.put("action", "task");
		paramsMap.put("ls", String.valueOf(cur_page * 10));
		paramsMap.put("le", String.valueOf(10));
		if(Integer.valueOf(typeId)>7){
			paramsMap.put("indus_pid", typeId);
		}else{
			paramsMap.put("g_id", typeId);
		}
		// With no stored filter only the type and paging parameters are sent.
		if (conditionMap.get(currentTypeId) != null) {
			if (conditionMap.get(currentTypeId).getAddress() != null) {
				paramsMap.put("model_id", conditionMap.get(currentTypeId)
						.getAddress());
			}
			if (conditionMap.get(currentTypeId).getName() != null) {
				paramsMap.put("cash_status", conditionMap.get(currentTypeId)
						.getName());
			}
			if (conditionMap.get(currentTypeId).getPhone() != null) {
				paramsMap.put("is_delay", conditionMap.get(currentTypeId)
						.getPhone());
			}
			if (conditionMap.get(currentTypeId).getEmail() != null) {
				paramsMap.put("province", conditionMap.get(currentTypeId)
						.getEmail());
			}
			if (conditionMap.get(currentTypeId).getRemark() != null) {
				paramsMap.put("order", conditionMap.get(currentTypeId)
						.getRemark());
			}
		}
		requestWithType("m.php?do=search", paramsMap, 2, mode,
				currentTypeId);
	}

	/**
	 * 处理收藏后的数据
	 */
	private void handleFavorResult(String respond, int requestCode,
			String type, int index) {
		// index is the adapter position given by the collect callback and is also used as the
		// index into dataMap for type. A status other than 1 only shows the server's message, and
		// a malformed reply is only logged.
		try {
			JSONObject json = new JSONObject(respond);
			int status = json.getInt("status");
			if (status == 1) {
				// Code 3 is favor and any other code is unfavor. The cached row is updated under the
				// reply's type when it is still cached. The adapter and toast only change if the
				// reply's type is still shown.
				if (requestCode == 3) {
					// The type's cache can be dropped by a refresh reply or a type switch after
					// the request went out, so the row is only touched while it still exists at
					// that index.
					if (dataMap.get(type) != null && index >= 0 && index < dataMap.get(type).size()) {
						dataMap.get(type).get(index).setStatus(1);
					}
					if (type.equals(currentTypeId)) {
						adapter.updateStatus(index, 1);
						ToastUtil.show(b(), a(R.string.main_right_mymsm_soucang));
					}
				} else {
					if (dataMap.get(type) != null && index >= 0 && index < dataMap.get(type).size()) {
						dataMap.get(type).get(index).setStatus(0);
					}
					if (type.equals(currentTypeId)) {
						adapter.updateStatus(index, 0);
						ToastUtil.show(b(), a(R.string.main_right_mymsm_nosoucang));
					}
				}
			} else {
				String message = JsonWrapper.getMessage(json);
				ToastUtil.show(b(), message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找
	 */
	private void handleFindResult(String respond, String type) {
		try {
			JSONObject json = new JSONObject(respond);
			int status = json.getInt("status");
			if (status == 1) {
				// msg is read as an integer total, which showTaskList compares with the rows
				// loaded so far to decide whether more pages exist.
				int total = json.getInt("msg");
				JSONArray data = json.getJSONArray("data");
				int length = data.length();
				if (length <= 0) {
					// 显示暂无数据
					if (pageIndexMap.get(type) > 0) {
						loadLayout.showEmptyDefault(true);
					} else {
						loadLayout.showEmptyDefault(false);
					}
				} else {
					ArrayList<Resume> taskList = TaskParser.parseTasks(data,
							length);
					showTaskList(taskList, type, total);
				}
			} else {
				// A server status other than 1, like a parse failure below, ends in
				// updateLoadState for this type.
				updateLoadState(type);
				String message = JsonWrapper.getMessage(json);
				ToastUtil.show(b(), message);
			}
		} catch (Exception e) {
			LogUtils.logError(getClass().getName() + "-->find", e.toString());
			updateLoadState(type);
			e.printStackTrace();
		}
	}

	/**
	 * Only the shown type changes the adapter: page 0 replaces the rows and scrolls to the top,
	 * later pages append. cur_page is a local copy, so pageIndexMap is not changed. Example: total
	 * 25 on page 1 gives cur_page 2 and 25 > 20, so load-more stays on; on page 2, 25 > 30 is
	 * false and it turns off.
	 */
	private void showTaskList(ArrayList<Resume> taskList, String type,
			int total) {
		if (type.equals(currentTypeId)) {
			int cur_page = pageIndexMap.get(currentTypeId);
			if (cur_page == 0) {
				loadLayout.showSuccess(false);
				adapter.replaceItems(taskList);
				listView.setSelection(0);
			} else {
				loadLayout.showSuccess(true);
				adapter.appendItems(taskList);
			}
			cur_page++;
			boolean hasMore = total > (cur_page * 10);
			listView.setPullLoadEnable(hasMore);
		}

		// Rows are cached for every type, even one no longer shown. A refresh reply removes the
		// entry first, so page 0 always starts a new list.
		if (dataMap.containsKey(type)) {
			ArrayList<Resume> tasks = dataMap.get(type);
			tasks.addAll(taskList);
			dataMap.put(type, tasks);
		} else {
			dataMap.put(type, taskList);
		}
	}

	/**
	 * 收藏 取消修改
	 */
	private void requestFavor(boolean doFavor, String id, String taskId,
			int index, String type) {
		// id goes out as task_id, taskId as uid and type as username. The request is tagged with
		// currentTypeId, and handleFavorResult later compares that tag with the type shown then;
		// code 3 is favor, 4 unfavor.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("access_token", userManager.getAccessToken());
		paramsMap.put("view", "work");
		paramsMap.put("task_id", id);
		paramsMap.put("uid", taskId);
		paramsMap.put("username", type);
		if (doFavor) {
			paramsMap.put("action", "favor");
			requestPage("m.php?do=task", paramsMap, 3, index,
					currentTypeId);
		} else {
			paramsMap.put("action", "unfavor");
			requestPage("m.php?do=task", paramsMap, 4,
					index, currentTypeId);
		}
	}

	/**
	 * 更新加载状态
	 */
	private void updateLoadState(String type) {
		// showError gets true only when the failing type is the shown one and it already has
		// cached rows, false in every other case.
		if (type.equals(currentTypeId)) {
			if (dataMap.containsKey(currentTypeId)) {
				loadLayout.showError(true);
			} else {
				loadLayout.showError(false);
			}
		} else {
			loadLayout.showError(false);
		}
	}

	/**
	 * Drops cached rows, pages, scroll positions and filters for all types, then asks the list to
	 * refresh. The item listener stays detached until a first-load or refresh reply sets it again
	 * in onResponse. loadedMap is kept.
	 */
	public void clearData() {
		listView.setOnItemClickListener(null);
		pageIndexMap.clear();
		dataMap.clear();
		scrollXMap.clear();
		scrollYMap.clear();
		listView.autoRefresh();
		conditionMap.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused: on later calls it is detached from its old parent so
		// it can be returned again, and all per-type state survives.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_findrequire, null);

			// Created before initData, which sets its listener and layout size.
			pointSlideView = new PointSlideView(b());
			initData();
			initView();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (data != null) {// 处理详情返回的数据

				try {
					int index = data.getIntExtra("position", -1);
					Resume task = (Resume) data
							.getSerializableExtra("FindRequireData");
					dataMap.get(currentTypeId).set(index, task);
					adapter.replaceItem(index, task);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the scroll of the type being left before currentTypeId changes. The bundle's filter is
	 * only compared with the stored one here; the search uses the stored or newly seeded filter.
	 */
	public void selectType(int typeId, DataBundle bundle) {
		listView.stopAll();
		scrollXMap.put(currentTypeId, listView.getScrollX());
		scrollYMap.put(currentTypeId, listView.getScrollY());
		TaskFilter contactData = null;
		if (bundle != null && bundle.getTaskCondition() != null) {
			contactData = bundle.getTaskCondition();
		}

		currentTypeId = String.valueOf(typeId);
		// A different filter for the target type clears stored filters for all types, which forces
		// the reload branch below.
		if (conditionMap.containsKey(currentTypeId)) {
			if (contactData != null
					&& !conditionMap.get(currentTypeId).equals(contactData)) {
				conditionMap.clear();
			}
		}

		// Both a cache and a filter exist, so rows and scroll are restored and nothing is sent.
		if (dataMap.containsKey(currentTypeId)
				&& conditionMap.containsKey(currentTypeId)) {
			// 说明是该类型筛选条件下数据已存在
			adapter.replaceItems(dataMap.get(currentTypeId));
			// With 10 or more cached rows load-more is turned on; with fewer it keeps whatever
			// state it already had.
			if ((dataMap.get(currentTypeId).size()) >= 10) {
				listView.setPullLoadEnable(true);
			}
			if (scrollXMap.containsKey(currentTypeId)) {
				listView.scrollTo(scrollXMap.get(currentTypeId),
						scrollYMap.get(currentTypeId));
			}
			loadLayout.showSuccess(false);

		} else {
			// Rows cached under an earlier filter are removed so the new search starts from an
			// empty list.
			dataMap.remove(currentTypeId);// 再次选择类型的时候去掉上次筛选条件下的数据
			// 如果conditionMap中没有该类型的默认相关信息则加入
			if (!conditionMap.containsKey(currentTypeId)) {
				if (activity.getCurrentUser() != null
						&& activity.getCurrentUser().getTaskCondition() != null) {
					TaskFilter data = activity.getCurrentUser().getTaskCondition();
					// A field-by-field copy, so this type's entry is a separate object from the
					// user's filter.
					TaskFilter filter2 = new TaskFilter();
					filter2.setEmail(data.getEmail());
					filter2.setName(data.getName());
					filter2.setRemark(data.getRemark());
					filter2.setPhone(data.getPhone());
					filter2.setAddress(data.getAddress());
					conditionMap.put(currentTypeId, filter2);
				} else {
					conditionMap.put(currentTypeId, new TaskFilter());
				}
			}
			// The first visit records false and goes on to send. A later visit whose entry is
			// still false, with no reply for this type yet, shows the error layout and sends
			// nothing.
			if (!loadedMap.containsKey(currentTypeId)) {
				loadedMap.put(currentTypeId, false);
			} else {
				if (!loadedMap.get(currentTypeId)) {
					loadLayout.showError(false);
					return;
				}
			}

			loadLayout.showLoadingMessage(loadingText);
			loadTasksWithCondition(currentTypeId, 0,
					conditionMap.get(currentTypeId), LoadMode.FISTLOAD);
		}

	}

	@Override
	public void onResponse(RequestTask task) {
		int responseCode = task.getRequestCode();
		int status = task.getStatus();
		String respond = task.getResponse();
		String type = task.getType();
		// Every reply marks its type as loaded, whether it succeeded or failed.
		loadedMap.put(type, true);
		if (status == 1) {
			switch (responseCode) {
			case 1:
				parseAds(respond);
				break;
			case 2:
				// Page bookkeeping runs before the body is parsed, so handleFindResult sees the
				// page this reply belongs to: refresh resets to 0 and drops the type's cache,
				// load-more adds one, and a first load resets to 0.
				if (task.getLoadMode() == LoadMode.REFRESH) {
					pageIndexMap.put(type, 0);
					dataMap.remove(type);
					listView.stopRefreshing();
					listView.setOnItemClickListener(this);
				} else if (task.getLoadMode() == LoadMode.LOADMORE) {
					// A load-more reply for a type with no recorded page, as after clearData, only
					// stops the spinner.
					if (pageIndexMap.get(type) == null) {
						listView.stopLoadingMore();
						break;
					}
					int cur_page = pageIndexMap.get(type);
					cur_page++;
					pageIndexMap.put(type, cur_page);
					listView.stopLoadingMore();
				} else {
					pageIndexMap.put(type, 0);
					listView.setOnItemClickListener(this);
				}
				handleFindResult(task.getResponse(), type);
				break;
			case 3:
				String type1 = task.getType();
				int index = task.getIndex();
				handleFavorResult(task.getResponse(), 3, type1, index);
				break;
			case 4:
				String type2 = task.getType();
				int index2 = task.getIndex();
				handleFavorResult(task.getResponse(), 4, type2, index2);
				break;
			default:
				break;
			}
		} else {
			// Favor and unfavor failures (codes 3 and 4) show nothing. An ad failure (code 1)
			// still loads tasks, as parseAds would have.
			if (responseCode != 3 && responseCode != 4) {
				if (responseCode == 1) {
					loadTasks(currentTypeId, 0, LoadMode.FISTLOAD);
				}
				// Only a reply for the shown type stops the list's spinner and shows the error
				// layout; showError gets true when cached rows exist.
				if (type.equals(currentTypeId)) {
					if (task.getLoadMode() == LoadMode.REFRESH) {
						listView.stopRefreshing();
					} else if (task.getLoadMode() == LoadMode.LOADMORE) {
						listView.stopLoadingMore();
					}
					if (dataMap.containsKey(currentTypeId)) {
						loadLayout.showError(true);
					} else {
						loadLayout.showError(false);
					}
				}
			}
		}

	}

	@Override
	public void k() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_iv:

			// An empty access token counts as logged out, and a login intent with shops=false is
			// passed with code 1.
			if (userManager.getAccessToken().equals("")) {
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("shops", false);
				a(intent, 1);
			} else {
				Intent intent = new Intent(b(), RequirementAcitivty.class);
				a(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any certificate whose nick name parses to 4 needs a login; a logged-out user gets the
		// login screen instead of the detail, and the first such entry ends the scan.
		Resume data = (Resume) parent.getAdapter().getItem(position);
		if (data != null) {
			PersonName names[] = data.getCertificates();
			if ((names != null) && (names.length > 0)) {
				for (int i = 0; i < names.length; i++) {
					int va = Integer.valueOf(names[i].getNickName());
					if (va == 4) {// 需要登录才能查看
						if (userManager.getAccessToken().equals("")) {
							Intent intent = new Intent(b(), LoginActivity.class);
							a(intent);
							return;
						}
						break;
					}
				}
			}
			Intent intent = new Intent(b(), TaskDetailActivity.class);
			intent.putExtra("FindRequireData", data);
			// position - 2 is stored under the same key that the code 100 handler reads back, and
			// the detail screen is started for result with code 100.
			intent.putExtra("position", position - 2);
			b().startActivityForResult(intent, 100);
		}

	}

	@Override
	public void onCollectClick(boolean doCollect, String taskId,
			String positionId, int index, String type) {
		requestFavor(doCollect, taskId, positionId, index, type);
	}

	@Override
	public void onPointClick(int index) {
		// index is a slider position matching adList order. Only a URL whose scheme is http, in
		// any case, opens a viewer; https does nothing, and a null scheme or a bad index ends in
		// the catch.
		if (adList != null) {
			try {
				Uri uri = Uri.parse(adList.get(index).getUrl());
				if (uri.getScheme().toLowerCase().equals("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					a(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRetry() {
		loadLayout.showLoadingMessage(loadingText);
		// Retries page 0 of the shown type with its stored filter as a first load.
		loadTasks(currentTypeId, 0, LoadMode.FISTLOAD);
	}

	@Override
	public void onRefresh() {
		// The refresh reply, not this call, resets the page and cache in onResponse.
		loadTasks(currentTypeId, 0, LoadMode.REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Nothing is sent before a first page is recorded. The page is only advanced when the
		// reply arrives, so a failed load-more leaves it unchanged.
		if (pageIndexMap.get(currentTypeId) == null) {
			return;
		}
		int cur_page = pageIndexMap.get(currentTypeId);
		cur_page++;
		loadTasks(currentTypeId, cur_page, LoadMode.LOADMORE);
	}
}
