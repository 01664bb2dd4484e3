/*
 * Shows one work entry of a task with its comment thread, and lets the signed-in user post
 * comments and replies, delete their own, and place a bid. onCreate runs initData, which loads the
 * ResumeDetail and ResumeStats from the intent or saved state, and then initView, which fills a
 * header view and requests the first comment page. Every network call goes through
 * sendRequestWithMode with a request code, and onResponse routes each reply to a handler by that
 * code. The handlers read positional state that the click and item callbacks set (commentId,
 * replyPosition, selectedPosition, deletePosition), so each request must follow the callback that
 * prepared those fields. A successful bid is handed back to the caller through onBackPressed with
 * result code 10.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.QuestionDetailAdapter;
import com.norreza.kubeijie.android.listener.OnItemActionListener;
import com.norreza.kubeijie.android.model.CreditLevel;
import com.norreza.kubeijie.android.model.ResumeDetail;
import com.norreza.kubeijie.android.model.ResumeStats;
import com.norreza.kubeijie.android.model.Review;
import com.norreza.kubeijie.android.model.ShopInfo;
import com.norreza.kubeijie.android.model.Skill;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.EmojiFilter;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.RichTextHelper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.DeleteDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmploylActivity extends ApiActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		OnItemActionListener, RKLoadLayout.OnRetryListener,
		RKXListView.OnRefreshListener {

	/**
	 * Request codes tag each call to sendRequestWithMode; onResponse switches on them to pick the
	 * handler for the decoded reply.
	 */
	private static final int REQUEST_BID = 0;
	private static final int REQUEST_SHOP_INFO = 1000;
	private static final int REQUEST_COMMENTS = 1003;
	private static final int REQUEST_REPLY = 1004;
	private static final int REQUEST_DELETE = 1006;

	private Button tenderButton;
	private TextView commentCountTv;
	private ImageButton commentBtn;
	private View reviewView;
	private EditText replyEdit;
	private Button replySendBtn;
	private PopupWindow replyPopup;
	private View replyView;
	/**
	 * The work entry and bid-count data come from the intent or saved state. They are saved again
	 * in onSaveInstanceState and sent back in onBackPressed after a bid.
	 */
	private ResumeDetail manuscriptData;
	private ResumeStats remainData;
	private UserPrefs userSession;
	/**
	 * Request action for a bid, copied from the keyword of the first ResumeStats item in
	 * updateTenderButton; requestBid sends it unchanged.
	 */
	private String bidAction;
	private String taskId;
	private String workId;
	/**
	 * Server-reported count of top-level comments, shown in the header and adjusted locally by one
	 * when a comment is posted or deleted.
	 */
	private int commentTotal;
	private QuestionDetailAdapter commentAdapter;
	private View rootView;
	private RKLoadLayout loadLayout;
	private RKXListView listView;
	private LayoutInflater inflater;
	private View headView;
	private TextView titleTv;
	private TextView timeTv;
	private LinearLayout zbLayout;
	private TextView quoteTv;
	private TextView cycleTv;
	private TextView addressTv;
	private TextView descTv;
	/**
	 * Number of comment pages loaded so far, each of ten entries. Zero also means the next result
	 * replaces the adapter's items instead of appending.
	 */
	private int pageIndex = 0;
	/**
	 * Set only after a successful bid, so onBackPressed returns the updated data only in that
	 * case.
	 */
	private boolean dataChanged = false;
	/**
	 * Target of the next reply or delete request. An empty value sent as pid makes requestReply
	 * post a top-level comment.
	 */
	private String commentId = "";
	/**
	 * Adapter index where the next posted entry is inserted through addItemAt; -1 marks a
	 * top-level comment.
	 */
	private int replyPosition = -1;
	private String replyToUser = "";
	/**
	 * Adapter index of the comment that a delete or reply concerns, taken from the list position
	 * minus the header rows.
	 */
	private int selectedPosition = 0;
	/**
	 * Index of the reply to delete inside the selected comment; -1 means the whole comment. It is
	 * reset to -1 after every delete response, failed delete and cancel, because the whole-comment
	 * delete paths never set it.
	 */
	private int deletePosition = -1;
	/**
	 * Top-level comments added minus those deleted since loading began. It shifts the paging start
	 * so server rows are neither skipped nor fetched twice. Example: after one new post, page 2
	 * starts at 2 * 10 + 1 = 21.
	 */
	private int commentOffset = 0;

	/**
	 * Restores from the saved bundle when the system recreated the activity, otherwise reads the
	 * launching intent. Either source must hold manuscriptData, since its getters are called right
	 * away and a missing object throws NullPointerException.
	 */
	private void initData(Bundle savedInstanceState) {
		userSession = UserPrefs.getInstance(this);
		if (savedInstanceState == null) {
			manuscriptData = (ResumeDetail) getIntent().getSerializableExtra("manuscriptData");
			remainData = (ResumeStats) getIntent().getSerializableExtra("remainData");
		} else {
			manuscriptData = (ResumeDetail) savedInstanceState.getSerializable("manuscriptData");
			remainData = (ResumeStats) savedInstanceState.getSerializable("remainData");
		}
		// Both ids are sent with every comment, reply and bid request.
		taskId = manuscriptData.getAddress();
		workId = manuscriptData.getName();
		// The adapter reports taps on replies back through onItemAction and onItemActionPair.
		commentAdapter = new QuestionDetailAdapter(this);
		commentAdapter.setListener(this);
	}

	/**
	 * Copies the shop fields from the response into a ShopInfo and opens ShopDetailActivity with
	 * it under the key findsuperior. Any exception, including a non-numeric fengsu value failing
	 * Integer.valueOf, ends in a log entry and the no-shop toast. An empty shop id opens nothing
	 * and shows no message.
	 */
	private void openShopDetail(JSONObject data) {
		try {
			JsonWrapper shopJson = new JsonWrapper(data);
			ShopInfo shopInfo = new ShopInfo();
			String uid = shopJson.getString("uid");
			int shopLevel = shopJson.getInt("shop_level");
			String shopId = shopJson.getString("shop_id");
			String username = shopJson.getString("username");
			String shopName = shopJson.getString("shop_name");
			String province = shopJson.getString("province");
			String city = shopJson.getString("city");
			String mobile = shopJson.getString("mobile");
			String pic = shopJson.getString("pic");
			String levelText = shopJson.getString("w_level_txt");
			int integrity = shopJson.getInt("integrity");
			int authRealname = shopJson.getInt("auth_realname");
			int authEmail = shopJson.getInt("auth_email");
			int authMobile = shopJson.getInt("auth_mobile");
			int authBank = shopJson.getInt("auth_bank");
			String shopDesc = shopJson.getString("shop_desc");
			String goodRate = shopJson.getString("haoping");
			int totalSale = shopJson.getInt("totalsale");
			String moneyTotal = shopJson.getString("moneytotal");
			int fengsu = Integer.valueOf(shopJson.getString("fengsu"));
			String shopLevelText = shopJson.getString("shop_level_txt");
			int mobileHidden = shopJson.getInt("mobile_hidden");
			JSONArray skillArray = shopJson.getJSONArray("skill_list");
			ArrayList<Skill> skills = new ArrayList<Skill>();
			// A null skill array leaves an empty list; otherwise each entry becomes one Skill with
			// its industry id and name.
			if (skillArray != null) {
				int length = skillArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject skillObject = skillArray.getJSONObject(i);
					JsonWrapper skillJson = new JsonWrapper(skillObject);
					Skill skill = new Skill();
					String industryId = skillJson.getString("indus_id");
					String industryName = skillJson.getString("indus_name");
					skill.setId(industryId);
					skill.setName(industryName);
					skills.add(skill);
				}
			}
			String userType = shopJson.getString("user_type");
			int diamond = shopJson.getInt("zuanshi");
			int crown = shopJson.getInt("huangguan");
			int goldCrown = shopJson.getInt("wanguan");
			CreditLevel creditLevel = new CreditLevel();
			creditLevel.setDiamond(diamond);
			creditLevel.setCrown(crown);
			creditLevel.setGoldCrown(goldCrown);
			shopInfo.setCreditLevel(creditLevel);
			shopInfo.setChiefDesigner(shopJson.getInt("chief_designer"));
			shopInfo.setUserType(userType);
			shopInfo.setUid(uid);
			shopInfo.setUsername(username);
			shopInfo.setFengsu(fengsu);
			shopInfo.setShopDesc(shopDesc);
			shopInfo.setGoodRate(goodRate);
			shopInfo.setIntegrity(integrity);
			shopInfo.setMoneyTotal(moneyTotal);
			shopInfo.setTotalSale(totalSale);
			shopInfo.setAuthBank(authBank);
			shopInfo.setAuthEmail(authEmail);
			shopInfo.setAuthMobile(authMobile);
			shopInfo.setAuthRealname(authRealname);
			shopInfo.setShopLevel(shopLevel);
			shopInfo.setShopId(shopId);
			shopInfo.setShopName(shopName);
			shopInfo.setProvince(province);
			shopInfo.setCity(city);
			shopInfo.setMobile(mobile);
			shopInfo.setPic(pic);
			shopInfo.setLevelText(levelText);
			shopInfo.setShopLevelText(shopLevelText);
			shopInfo.setMobileHidden(mobileHidden);
			shopInfo.setSkillList(skills);
			if (!shopInfo.getShopId().isEmpty()) {
				Intent intent = new Intent(this, ShopDetailActivity.class);
				intent.putExtra("findsuperior", shopInfo);
				startActivity(intent);
			}
		} catch (Exception e) {
			LogUtils.logError(getClass().getName() + "-->superior", e.toString());
			ToastUtil.show(this, getString(R.string.no_shop));
			e.printStackTrace();
		}
	}

	/**
	 * Fetches shop data for the id taken from the work entry. The reply arrives under
	 * REQUEST_SHOP_INFO and is passed to openShopDetail when its status is 1.
	 */
	private void requestShopInfo(String shopId) {
		showLoading();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("view", "shop_info");
		values.put("access_token", userSession.getAccessToken());
		values.put("shop_id", shopId);
		sendRequestWithMode("m.php?do=shop", values, REQUEST_SHOP_INFO, null, shopId);
	}

	/**
	 * Posts the typed text with emoji removed. pid is empty for a top-level comment and holds the
	 * parent id for a reply, and p_username names the user replied to.
	 */
	private void requestReply(String replyText) {
		showLoading();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("access_token", userSession.getAccessToken());
		values.put("view", "work");
		values.put("action", "work_comment_reply");
		values.put("task_id", taskId);
		values.put("work_id", workId);
		values.put("pid", commentId);
		values.put("content", EmojiFilter.filterEmoji(replyText));
		values.put("p_username", replyToUser);
		sendRequestWithMode("m.php?do=task", values, REQUEST_REPLY, null, "");
	}

	/**
	 * On status 1 the remaining bid count drops by one and the entry is set to status 11, which
	 * updateTenderButton treats as a reason to hide the bid button. The activity then closes so
	 * onBackPressed hands both objects back. Any other status shows the server message;
	 * unparseable data shows the network toast.
	 */
	private void handleBidResult(String resultData) {
		try {
			JSONObject json = new JSONObject(resultData);
			if (json.getInt("status") == 1) {
				int remainCount = remainData.getTotal();
				remainData.setTotal(remainCount - 1);
				manuscriptData.setExperienceYears(11);
				dataChanged = true;
				ToastUtil.show(this, getString(R.string.right_operate_value));
				onBackPressed();
			} else {
				ToastUtil.show(this, JsonWrapper.getMessage(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, getString(R.string.net_ungelivable));
		}
	}

	/**
	 * Parses one page of comments and their nested replies into Review objects: author goes into
	 * author, the text into date and the time into score.
	 */
	private void handleCommentList(String resultData) {
		try {
			JSONObject json = new JSONObject(resultData);
			if (json.getInt("status") == 1) {
				commentTotal = json.getInt("msg");
				commentCountTv.setText("(" + commentTotal + ")");
				JSONArray commentArray = json.getJSONArray("data");
				int length = commentArray.length();
				// Disables loading more once the loaded pages cover the total. Example: with total
				// 25 and offset 0, the first page gives 1 * 10 = 10 < 25, so load-more stays on.
				// On the third page 3 * 10 = 30 >= 25 turns it off.
				if (commentTotal <= (pageIndex + 1) * 10 + commentOffset) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				ArrayList<Review> comments = new ArrayList<Review>();
				for (int i = 0; i < length; i++) {
					Review comment = new Review();
					JSONObject commentObject = commentArray.getJSONObject(i);
					String id = commentObject.getString("comment_id");
					String username = commentObject.getString("username");
					String content = commentObject.getString("content");
					String onTime = commentObject.getString("on_time");
					comment.setId(id);
					comment.setAuthor(username);
					comment.setDate(content);
					comment.setScore(onTime);
					ArrayList<Review> replies = new ArrayList<Review>();
					try {
						JSONArray replyArray = commentObject.getJSONArray("son");
						int replyLength = replyArray.length();
						for (int j = 0; j < replyLength; j++) {
							JSONObject replyObject = replyArray.getJSONObject(j);
							String replyId = replyObject.getString("comment_id");
							String replyUsername = replyObject.getString("username");
							String parentUsername = replyObject.getString("p_username");
							String replyContent = replyObject.getString("content");
							String replyTime = replyObject.getString("on_time");
							Review reply = new Review();
							reply.setId(replyId);
							reply.setAuthor(replyUsername);
							// For replies the parent username is kept through setContent;
							// onItemActionPair reads it back with getContent to choose the input
							// hint.
							reply.setContent(parentUsername);
							reply.setDate(replyContent);
							reply.setScore(replyTime);
							replies.add(reply);
						}
					} catch (Exception e) {
						// a comment without replies is kept with an empty list
					}
					comment.setReplies(replies);
					comments.add(comment);
				}
				// The first page replaces the list, so a retry after a failed first load does not
				// duplicate rows; later pages append.
				if (pageIndex == 0) {
					commentAdapter.setItems(comments);
				} else {
					commentAdapter.addItems(comments);
				}
				pageIndex++;
			}
			// Runs for any parsed reply, including one whose status is not 1, so the list leaves
			// the loading state either way.
			loadLayout.showSuccess(false);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure on the first page shows the full error view; on later pages the
			// network message is shown through showEmpty instead.
			if (pageIndex <= 0) {
				loadLayout.showError(false);
			} else {
				loadLayout.showEmpty(getString(R.string.net_ungelivable), true);
			}
		}
	}

	/**
	 * The popup is cleared and closed before parsing, whatever the result. On status 1 the
	 * returned entry is inserted at replyPosition. For a top-level post the count and
	 * commentOffset also rise by one, so the next page request starts one row later.
	 */
	private void handleReplyResult(String resultData) {
		hideReplyPopup();
		try {
			JSONObject json = new JSONObject(resultData);
			if (json.getInt("status") == 1) {
				Review comment = new Review();
				JSONObject commentObject = json.getJSONObject("data");
				String id = commentObject.getString("comment_id");
				String content = commentObject.getString("content");
				String username = commentObject.getString("username");
				String parentUsername = commentObject.getString("p_username");
				String onTime = commentObject.getString("on_time");
				comment.setId(id);
				comment.setDate(content);
				comment.setAuthor(username);
				comment.setContent(parentUsername);
				comment.setScore(onTime);
				comment.setReplies(new ArrayList<Review>());
				// -1 means a new top-level comment rather than a reply
				if (replyPosition == -1) {
					commentTotal++;
					commentCountTv.setText("(" + commentTotal + ")");
					commentOffset++;
				}
				commentAdapter.addItemAt(replyPosition, comment);
			}
			ToastUtil.show(this, JsonWrapper.getMessage(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status 1 the deleted item is removed locally: the whole comment at selectedPosition when
	 * deletePosition is -1, otherwise only the reply at deletePosition inside it. The comment
	 * count and offset change only for whole comments.
	 */
	private void handleDeleteResult(String resultData) {
		try {
			JSONObject json = new JSONObject(resultData);
			if (json.getInt("status") == 1) {
				if (deletePosition == -1) {
					commentAdapter.removeAt(selectedPosition);
					commentTotal--;
					commentCountTv.setText("(" + commentTotal + ")");
					commentOffset--;
				} else {
					commentAdapter.removeAnswer(selectedPosition, deletePosition);
				}
			}
			ToastUtil.show(this, JsonWrapper.getMessage(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset even when parsing fails, so the next delete starts from the whole-comment state.
		deletePosition = -1;
	}

	/**
	 * Builds the reply input popup once. The edit box reports changes to onTextChanged, which
	 * filters emoji and caps the length.
	 */
	private void initCommentReply() {
		replyView = inflater.inflate(R.layout.layout_send, null);
		replyEdit = (EditText) replyView.findViewById(R.id.task_detail_edit);
		replySendBtn = (Button) replyView.findViewById(R.id.task_detail_send_btn);
		replySendBtn.setOnClickListener(this);
		replyPopup = PopupHelper.createPopup(this, replyView);
		replyEdit.addTextChangedListener(this);
	}

	/**
	 * Needs inflater, manuscriptData and commentAdapter, which onCreate and initData set first.
	 * The header holds the entry details, the comment count and the bid button, and it is added to
	 * the list before the adapter.
	 */
	private void initView() {
		setNavTitle(manuscriptData.getSkill());
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);
		listView = (RKXListView) findViewById(R.id.rk_list);
		headView = inflater.inflate(R.layout.layout_employ_head, null);
		titleTv = (TextView) headView.findViewById(R.id.task_detail_employ_item_title_tv);
		timeTv = (TextView) headView.findViewById(R.id.task_detail_employ_item_time_tv);
		zbLayout = (LinearLayout) headView.findViewById(R.id.zb_linear_layout);
		quoteTv = (TextView) headView.findViewById(R.id.quote_tv);
		cycleTv = (TextView) headView.findViewById(R.id.cycle_tv);
		addressTv = (TextView) headView.findViewById(R.id.address_tv);
		descTv = (TextView) headView.findViewById(R.id.task_detail_employ_item_desc_tv);
		reviewView = headView.findViewById(R.id.review);
		commentCountTv = (TextView) headView.findViewById(R.id.dianpin_dp);
		commentBtn = (ImageButton) headView.findViewById(R.id.dianpin_btn);
		commentBtn.setOnClickListener(this);
		tenderButton = (Button) headView.findViewById(R.id.tender_bidder_btn);
		tenderButton.setOnClickListener(this);
		listView.addHeaderView(headView);
		listView.setAdapter(commentAdapter);
		listView.setRKXListViewListener(this);
		listView.setOnItemClickListener(this);
		// A long press offers deletion only when the comment's author equals the signed-in
		// username and an access token is present; otherwise it shows the cannot-delete toast.
		// Returning true consumes the press, so onItemClick does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// positions below 3 belong to the list's header rows
				if (position >= 3) {
					selectedPosition = position - 3;
					final Review comment = commentAdapter.getDetailAt(selectedPosition);
					if (userSession.getUsername().equals(comment.getAuthor())
							&& !userSession.getAccessToken().equals("")) {
						new DeleteDialog(EmploylActivity.this, new DeleteDialog.OnDeleteListener() {
							@Override
							public void onDelete() {
								new ConfirmDialog(EmploylActivity.this,
										getString(R.string.delete_msg_value),
										new ConfirmDialog.ConfirmListener() {
									@Override
									public void onOk() {
										// Whole-comment delete: deletePosition keeps its -1 value,
										// so handleDeleteResult removes the comment at
										// selectedPosition.
										commentId = comment.getId();
										deleteComment();
									}

									@Override
									public void onCancel() {
									}
								}).show();
							}
						}).show();
					} else {
						ToastUtil.show(EmploylActivity.this,
								getResources().getString(R.string.del_liuyan_error));
					}
				}
				return true;
			}
		});
		titleTv.setText(manuscriptData.getEducation());
		timeTv.setText(manuscriptData.getCertificates());
		titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop id is read from the work area field. An empty value or "0" means there
				// is no shop, so only the toast is shown.
				if (!manuscriptData.getWorkArea().isEmpty() && !manuscriptData.getWorkArea().equals("0")) {
					requestShopInfo(manuscriptData.getWorkArea());
				} else {
					ToastUtil.show(EmploylActivity.this, getString(R.string.no_shop));
				}
			}
		});
		// Starts the first comment page right away. The load layout stays in its loading state
		// until onResponse handles REQUEST_COMMENTS.
		loadLayout.showLoading();
		requestComments();
		// An age of 0 hides the bid block and button and shows a fixed description. The review
		// area is set INVISIBLE, so it keeps its space in the layout.
		if (manuscriptData.getAge() == 0) {
			zbLayout.setVisibility(View.GONE);
			descTv.setText(getString(R.string.my_home_turnaround_hide_one));
			tenderButton.setVisibility(View.GONE);
			reviewView.setVisibility(View.INVISIBLE);
		} else {
			zbLayout.setVisibility(View.VISIBLE);
			quoteTv.setText(manuscriptData.getSchool());
			cycleTv.setText(manuscriptData.getMajor());
			// Three fields are joined with no separator. A job count of 1 shows them in black, any
			// other value in orange.
			addressTv.setText(manuscriptData.getObjective() + manuscriptData.getExpectedSalary() + manuscriptData.getAvailability());
			if (manuscriptData.getJobCount() == 1) {
				addressTv.setTextColor(getResources().getColor(R.color.black));
			} else {
				addressTv.setTextColor(getResources().getColor(R.color.textview_orange));
			}
			RichTextHelper.getInstance().setText(this, manuscriptData.getLanguages(), descTv);
			updateTenderButton();
		}
	}

	private void updateTenderButton() {
		// The bid button shows only when the status is neither 11 nor 12 and at least one bid is
		// left. Label and action come from the first button item, so that list must not be empty
		// when the count is above zero.
		if (manuscriptData.getExperienceYears() != 11 && manuscriptData.getExperienceYears() != 12) {
			if (remainData != null) {
				if (remainData.getTotal() > 0) {
					tenderButton.setVisibility(View.VISIBLE);
					tenderButton.setText(remainData.getItems().get(0).getLabel());
					bidAction = remainData.getItems().get(0).getKeyword();
				} else {
					tenderButton.setVisibility(View.GONE);
				}
			} else {
				tenderButton.setVisibility(View.GONE);
			}
		} else {
			tenderButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for ten comments starting at pageIndex * 10 + commentOffset; the reply is routed to
	 * handleCommentList. onRetry and onLoadMore reuse this, so the start always follows the pages
	 * already loaded.
	 */
	private void requestComments() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("access_token", userSession.getAccessToken());
		values.put("view", "work");
		values.put("action", "work_comment");
		values.put("task_id", taskId);
		values.put("work_id", workId);
		values.put("ls", String.valueOf(pageIndex * 10 + commentOffset));
		values.put("le", String.valueOf(10));
		sendRequestWithMode("m.php?do=task", values, REQUEST_COMMENTS, null, "");
	}

	/**
	 * Deletes the comment or reply whose id is in commentId. Which local item is removed
	 * afterwards depends on selectedPosition and deletePosition as they stand when the response
	 * arrives.
	 */
	private void deleteComment() {
		showLoading();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("access_token", userSession.getAccessToken());
		values.put("view", "work");
		values.put("task_id", taskId);
		values.put("action", "work_comment_del");
		values.put("comment_id", commentId);
		sendRequestWithMode("m.php?do=task", values, REQUEST_DELETE, null, "");
	}

	/**
	 * Sends the bid action chosen by updateTenderButton along with the user's uid and username;
	 * handleBidResult processes the reply.
	 */
	private void requestBid() {
		showLoading();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("view", "work");
		values.put("access_token", userSession.getAccessToken());
		values.put("action", bidAction);
		values.put("task_id", taskId);
		values.put("work_id", workId);
		values.put("uid", userSession.getUid());
		values.put("username", userSession.getUsername());
		sendRequestWithMode("m.php?do=task", values, REQUEST_BID, null, "");
	}

	/**
	 * Creates the popup on first use, anchors it at the bottom of the root view and toggles the
	 * soft keyboard.
	 */
	private void showReplyPopup() {
		if (replyPopup == null) {
			initCommentReply();
		}
		replyPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		replyView.setVisibility(View.VISIBLE);
		replyEdit.setFocusable(true);
		KeyboardUtils.toggleKeyboard((Context) this);
	}

	/**
	 * Reached only after a send from the popup, so showReplyPopup has already created replyPopup.
	 */
	private void hideReplyPopup() {
		replyEdit.setText("");
		replyPopup.dismiss();
	}

	/**
	 * The adapter calls this for a reply. Only the reply's own author gets the delete dialog; any
	 * other user sees nothing. The confirmed reply index is stored in deletePosition just before
	 * the request, so handleDeleteResult removes only that reply.
	 */
	@Override
	public void onItemAction(int position, final int replyIndex, Review reply) {
		String username = reply.getAuthor();
		if (userSession.getUsername().equals(username)) {
			commentId = reply.getId();
			selectedPosition = position;
			new DeleteDialog(this, new DeleteDialog.OnDeleteListener() {
				@Override
				public void onDelete() {
					new ConfirmDialog(EmploylActivity.this,
							getString(R.string.delete_msg_value),
							new ConfirmDialog.ConfirmListener() {
						@Override
						public void onOk() {
							deletePosition = replyIndex;
							deleteComment();
						}

						@Override
						public void onCancel() {
							deletePosition = -1;
						}
					}).show();
				}
			}).show();
		}
	}

	/**
	 * The adapter calls this for a reply under a comment; without a token only the login toast
	 * appears. Otherwise it records the reply id as pid, its author as reply target and the
	 * comment position. That author gets the delete dialog; anyone else gets the reply popup, and
	 * the new entry is inserted at that position.
	 */
	@Override
	public void onItemActionPair(int position, final int replyIndex, Review comment, Review reply) {
		if (!userSession.getAccessToken().equals("")) {
			String username = reply.getAuthor();
			String parentUsername = reply.getContent();
			commentId = reply.getId();
			replyToUser = username;
			replyPosition = position;
			selectedPosition = position;
			if (userSession.getUsername().equals(replyToUser)) {
				new DeleteDialog(this, new DeleteDialog.OnDeleteListener() {
					@Override
					public void onDelete() {
						new ConfirmDialog(EmploylActivity.this,
								getString(R.string.delete_msg_value),
								new ConfirmDialog.ConfirmListener() {
							@Override
							public void onOk() {
								deletePosition = replyIndex;
								deleteComment();
							}

							@Override
							public void onCancel() {
								deletePosition = -1;
							}
						}).show();
					}
				}).show();
			} else {
				showReplyPopup();
				// The hint starts with the current username when the tapped reply was itself
				// addressed to someone.
				if (!parentUsername.equals("") && parentUsername != null) {
					replyEdit.setHint(userSession.getUsername()
							+ getResources().getString(R.string.system_user_message_sendback) + username);
				} else {
					replyEdit.setHint(getResources().getString(R.string.system_user_message_sendback) + username);
				}
			}
		} else {
			ToastUtil.show(this, getResources().getString(R.string.login_dianpin));
		}
	}

	/**
	 * Loading is hidden first for every response. Status 1 routes the decoded data by request
	 * code. A failed comment load shows the error or empty view depending on pages loaded, and any
	 * other failure shows the network toast.
	 */
	@Override
	public void onResponse(RequestTask result) {
		hideLoading();
		int status = result.getStatus();
		int requestCode = result.getRequestCode();
		if (status == 1) {
			switch (requestCode) {
			case REQUEST_BID:
				handleBidResult(result.getDecodedData());
				break;
			// Reading msg throws when the key is absent, which ends in the catch with no toast.
			// Status 1 opens the shop; any other status shows the no-shop toast.
			case REQUEST_SHOP_INFO: {
				String resultData = result.getDecodedData();
				try {
					JSONObject json = new JSONObject(resultData);
					json.getString("msg");
					if (json.getInt("status") == 1) {
						openShopDetail(json.getJSONObject("data"));
						break;
					}
					ToastUtil.show(this, getString(R.string.no_shop));
					break;
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			case REQUEST_COMMENTS:
				handleCommentList(result.getDecodedData());
				break;
			case REQUEST_REPLY:
				handleReplyResult(result.getDecodedData());
				break;
			case REQUEST_DELETE:
				hideLoading();
				if (status == 1) {
					handleDeleteResult(result.getDecodedData());
					break;
				}
				ToastUtil.show(this, getString(R.string.net_ungelivable));
				break;
			default:
				break;
			}
		} else if (requestCode == REQUEST_COMMENTS) {
			if (pageIndex <= 0) {
				loadLayout.showError(false);
			} else {
				loadLayout.showEmpty(getString(R.string.net_ungelivable), true);
			}
		} else {
			// A failed delete clears the reply index, so the next delete starts from the
			// whole-comment state.
			if (requestCode == REQUEST_DELETE) {
				deletePosition = -1;
			}
			ToastUtil.show(this, getString(R.string.net_ungelivable));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Retry requests the same page again, since pageIndex only advances after a successful parse.
	 */
	@Override
	public void onRetry() {
		requestComments();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Pull-to-refresh sends nothing; only loading more pages triggers a request.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		requestComments();
	}

	/**
	 * Result code 10 with the updated objects is set only when a bid succeeded; otherwise the
	 * activity closes without setting a result.
	 */
	@Override
	public void onBackPressed() {
		if (dataChanged) {
			Intent intent = new Intent();
			intent.putExtra("new_manuscriptData", manuscriptData);
			intent.putExtra("new_remainData", remainData);
			setResult(10, intent);
		}
		finish();
	}

	/**
	 * The comment button clears the reply target, so the next send becomes a top-level post with
	 * replyPosition -1. The bid button asks for confirmation, showing the first item's label,
	 * before calling requestBid. The send button posts the current text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dianpin_btn:
			if (!userSession.getAccessToken().equals("")) {
				commentId = "";
				replyPosition = -1;
				replyToUser = "";
				showReplyPopup();
				replyEdit.setHint(getResources().getString(R.string.remarkon));
				break;
			}
			ToastUtil.show(this, getResources().getString(R.string.login_dianpin));
			break;
		case R.id.tender_bidder_btn:
			new ConfirmDialog(this,
					getString(R.string.dialog_manuscript_value,
							remainData.getItems().get(0).getLabel()),
					new ConfirmDialog.ConfirmListener() {
				@Override
				public void onOk() {
					requestBid();
				}

				@Override
				public void onCancel() {
				}
			}).show();
			break;
		case R.id.task_detail_send_btn:
			requestReply(replyEdit.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: the content view and inflater must exist before initView looks up and
	 * inflates views. initData runs before initView because initView reads manuscriptData and the
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.layout_employ, null);
		setContentView(rootView);
		initData(savedInstanceState);
		initView();
	}

	/**
	 * A tap on a comment row makes that comment the reply and delete target. Its own author gets
	 * the delete dialog, and deletePosition stays -1, so the whole comment goes. Anyone else opens
	 * the reply popup, and the posted reply is inserted at the same index. Without a token only
	 * the login toast appears.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// positions below 3 belong to the list's header rows
		if (position >= 3) {
			replyPosition = selectedPosition = position - 3;
			Review comment = commentAdapter.getDetailAt(replyPosition);
			commentId = comment.getId();
			if (!userSession.getAccessToken().equals("")) {
				if (userSession.getUsername().equals(comment.getAuthor())) {
					new DeleteDialog(this, new DeleteDialog.OnDeleteListener() {
						@Override
						public void onDelete() {
							new ConfirmDialog(EmploylActivity.this,
									getString(R.string.delete_msg_value),
									new ConfirmDialog.ConfirmListener() {
								@Override
								public void onOk() {
									deleteComment();
								}

								@Override
								public void onCancel() {
								}
							}).show();
						}
					}).show();
				} else {
					replyToUser = comment.getAuthor();
					showReplyPopup();
					replyEdit.setHint(getResources().getString(R.string.system_user_message_sendback)
							+ comment.getAuthor());
				}
			} else {
				ToastUtil.show(this, getResources().getString(R.string.login_dianpin));
			}
		}
	}

	/**
	 * Saves both data objects so initData can restore them when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("manuscriptData", manuscriptData);
		outState.putSerializable("remainData", remainData);
	}

	/**
	 * Only the text from the change start to the end is checked for emoji. If any is found, the
	 * whole text is replaced by its filtered form and the cursor moves to the end. Otherwise text
	 * over 200 characters is cut to the first 200: typing past 190 up to 230 keeps 200. setText
	 * then re-enters this method with a length of 200, which no longer passes the limit.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		if (EmojiFilter.containsEmoji(s.subSequence(start, length).toString())) {
			String filtered = EmojiFilter.filterEmoji(s.toString());
			replyEdit.setText(filtered);
			replyEdit.setSelection(filtered.length());
		} else if (length > 200) {
			replyEdit.setText(s.subSequence(0, 200));
			replyEdit.setSelection(200);
			ToastUtil.show(this, getString(R.string.liuyan_max));
		}
	}
}
