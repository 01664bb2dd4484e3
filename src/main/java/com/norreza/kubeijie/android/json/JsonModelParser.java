/*
 * Converts server JSON into the app's model objects, and copies values between Resume, ShopDetail
 * and ShopCard. The string-based parsers build the JSONObject themselves; the others take an
 * already parsed JSONObject. Most read a "data" array and return an ArrayList that is never null:
 * they catch any exception, print it and return whatever was built so far. The feed parsers tag
 * each ShopDetail with a feed type (0 task, 1 shop, 3 job, 4 talent), so one list type can carry
 * different cards. They read fields through JsonWrapper's getString2, getInt, getLong and
 * getJsonArray.
 */
package com.norreza.kubeijie.android.json;

import com.norreza.kubeijie.android.model.Education;
import com.norreza.kubeijie.android.model.InviteItem;
import com.norreza.kubeijie.android.model.WorkHistoryEntry;
import com.norreza.kubeijie.android.model.LanguageInfo;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.model.PageInfo;
import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.model.ShopDetail;
import com.norreza.kubeijie.android.model.TrainInfo;
import com.norreza.kubeijie.android.util.JsonWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonModelParser {

	/**
	 * Copies a task held in a Resume, filled the way TaskParser fills it, into a ShopDetail. The
	 * pairing follows TaskParser's keys: getName carries task_id into setTaskId, getAge carries
	 * the model id into setModelId, and so on. The feed type is not set here, so the result keeps
	 * whatever ShopDetail starts with, not the 0 that parseTaskFeeds assigns. A throwing getter
	 * leaves the remaining fields unset.
	 */
	public static ShopDetail toFeedItem(Resume taskInfo) {
		ShopDetail feedItem = new ShopDetail();
		try {
			feedItem.setTaskId(taskInfo.getName());
			feedItem.setModelId(taskInfo.getAge());
			feedItem.setTaskTitle(taskInfo.getEmail());
			feedItem.setTaskCash(taskInfo.getAddress());
			feedItem.setTaskType(taskInfo.getWorkYears());
			feedItem.setWorkNum(taskInfo.getExpectedSalary());
			feedItem.setUid(taskInfo.getEducation());
			feedItem.setCashStatus(taskInfo.getJobTitle());
			feedItem.setFavor(taskInfo.getStatus());
			feedItem.setTaskUsername(taskInfo.getSchool());
			feedItem.setPhone(taskInfo.getBirthday());
			feedItem.setTaskName(taskInfo.getNation());
			feedItem.setTimeTitle(taskInfo.getPolitics());
			feedItem.setMoneyCover(taskInfo.getMarital());

			feedItem.setTaskStatusNames(taskInfo.getIntro());
			feedItem.setShare(taskInfo.getAvatar());
			feedItem.setCertificates(taskInfo.getCertificates());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedItem;
	}

	/**
	 * Goes the other way from toFeedItem. It reads the ShopDetail through its getters and writes
	 * each value into the Resume setter that toFeedItem reads from. A throwing getter is caught
	 * and leaves the rest unset.
	 */
	public static Resume toTaskInfo(ShopDetail feedItem) {

		Resume taskInfo = new Resume();

		try {
			taskInfo.setName(feedItem.getId());
			taskInfo.setAge(feedItem.getModelId());
			taskInfo.setEmail(feedItem.getTitle());
			taskInfo.setAddress(feedItem.getMoney());
			taskInfo.setWorkYears(feedItem.getTaskType());
			taskInfo.setExpectedSalary(feedItem.getNumber());
			taskInfo.setEducation(feedItem.getUid());
			taskInfo.setJobTitle(feedItem.getCashStatus());
			taskInfo.setStatus(feedItem.getCollectStatus());
			taskInfo.setSchool(feedItem.getTaskUsername());
			taskInfo.setBirthday(feedItem.getPhone());
			taskInfo.setNation(feedItem.getTaskName());
			taskInfo.setPolitics(feedItem.getPublishDate());
			taskInfo.setMarital(feedItem.getMoneyCover());
			taskInfo.setIntro(feedItem.getStatusText());
			taskInfo.setAvatar(feedItem.getShare());
			taskInfo.setCertificates(feedItem.getCertificates());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return taskInfo;

	}

	/**
	 * Accepts either an object holding a "data" array or a bare array.
	 */
	public static ArrayList<TrainInfo> parseServices(String jsonStr) {

		ArrayList<TrainInfo> languages = new ArrayList<TrainInfo>();

		try {
			JSONArray langArray = null;
			// The choice is a substring test on the raw text. A bare array whose text contains
			// that word anywhere, even inside a value, is parsed as an object, which throws and
			// yields an empty list.
			if (jsonStr.contains("data")) {
				JSONObject object = new JSONObject(jsonStr);
				langArray = object.getJSONArray("data");
			} else {
				langArray = new JSONArray(jsonStr);
			}

			// getJSONArray and the JSONArray constructor throw rather than return null, so this
			// test always passes once it is reached.
			if (langArray != null) {
				int langLength = langArray.length();
				for (int i = 0; i < langLength; i++) {
					JSONObject jsonObject = langArray.getJSONObject(i);
					// Each TrainInfo reads its own fields from the element. A throw here stops the
					// loop, and the list keeps the earlier entries.
					TrainInfo model = new TrainInfo(jsonObject);
					languages.add(model);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return languages;

	}

	/**
	 * Needs a "data" array. A missing array or a failing WorkHistoryEntry constructor stops the loop, and
	 * only the models built before it are returned.
	 */
	public static ArrayList<WorkHistoryEntry> parseNotices(JSONObject jsonObject) {

		ArrayList<WorkHistoryEntry> languages = new ArrayList<WorkHistoryEntry>();

		try {
			JSONArray langArray = null;

			langArray = jsonObject.getJSONArray("data");

			if (langArray != null) {
				int langLength = langArray.length();
				for (int i = 0; i < langLength; i++) {
					JSONObject jsonObj = langArray.getJSONObject(i);
					WorkHistoryEntry model = new WorkHistoryEntry(jsonObj);
					languages.add(model);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return languages;

	}

	/**
	 * Returns null when the text is invalid or lacks a "data" object; otherwise ResumeInfo builds
	 * itself from that object. Only JSONException is caught here.
	 */
	public static ResumeInfo parseShopDetail(String jsonStr) {
		ResumeInfo shopFeedDetail = null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject dataObject = jsonObject.getJSONObject("data");

			shopFeedDetail = new ResumeInfo(dataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopFeedDetail;
	}

	/**
	 * Fills the shop card the way ShopDetailActivity reads it (the same slots ShopSearchFragment
	 * fills from a shop answer), from the fields parseShops set. A thrown getter leaves the later
	 * fields unset.
	 */
	public static ShopCard toUserCard(ShopDetail feedItem2) {
		ShopCard model = new ShopCard();

		try {
			model.setExtra(feedItem2.getExtra());
			model.setScore(feedItem2.getChiefType());
			model.setProfile(feedItem2.getPageInfo());
			model.setCode(feedItem2.getUid());
			model.setEmail(feedItem2.getCity());
			model.setDescription(feedItem2.getShopDesc());
			model.setKeyword(feedItem2.getHaoping());
			model.setPhone(feedItem2.getProvince());
			model.setRemark(feedItem2.getTotalMoney());
			model.setDetail(feedItem2.getWLevelTxt());
			model.setName(feedItem2.getShopLevelTxt());
			model.setMaxAmount(feedItem2.getAuthEmail());
			model.setTitle(feedItem2.getNickname());
			model.setMinAmount(feedItem2.getAuthRealname());
			model.setStatus(feedItem2.getAuthMobile());
			model.setProvince(feedItem2.getShopId());
			model.setCity(feedItem2.getShopName());
			model.setLevel(feedItem2.getLevel());
			model.setRank(feedItem2.getVip());
			model.setPageSize(feedItem2.getIntegrity());
			model.setSortType(feedItem2.getFengsu());
			model.setWebsite(feedItem2.getPhone());
			model.setDistrict(feedItem2.getUserPic());
			model.setPageNo(feedItem2.getTotalSale());
			model.setType(feedItem2.getAuthBank());
			model.setTotal(feedItem2.getMobileHidden());
			model.setItems(feedItem2.getItems());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * Builds Education models with the same data-array loop and partial-result behaviour as
	 * parseNotices.
	 */
	public static ArrayList<Education> parseCategories(JSONObject jsonObject) {

		ArrayList<Education> languages = new ArrayList<Education>();

		try {
			JSONArray langArray = null;
			langArray = jsonObject.getJSONArray("data");

			if (langArray != null) {
				int langLength = langArray.length();
				for (int i = 0; i < langLength; i++) {
					JSONObject jsonObj = langArray.getJSONObject(i);
					Education model = new Education(jsonObj);
					languages.add(model);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return languages;

	}

	/**
	 * Builds task cards (feed type 0) from the start of the "data" array.
	 */
	public static ArrayList<ShopDetail> parseTaskFeeds(String jsonStr) {

		ArrayList<ShopDetail> feedItems = new ArrayList<ShopDetail>();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray feedArray = jsonObject.getJSONArray("data");

			// 最多解析6条
			int count = feedArray.length() > 6 ? 6 : feedArray.length();

			JSONObject dataObj = null;
			for (int i = 0; i < count; i++) {
				dataObj = feedArray.getJSONObject(i);
				// Reads go through JsonWrapper. An exception from any of them abandons this entry
				// and every later one, keeping only the items already added.
				JsonWrapper dataJson = new JsonWrapper(dataObj);

				ShopDetail feedItem = new ShopDetail();
				// feed type 0: task
				feedItem.setFeedType(0);
				feedItem.setTaskId(dataJson.getString2("task_id"));
				feedItem.setModelId(dataJson.getInt("model_id"));
				feedItem.setTaskTitle(dataJson.getString2("task_title"));
				feedItem.setTaskCash(dataJson.getString2("task_cash"));
				feedItem.setTaskType(dataJson.getInt("task_type"));
				feedItem.setWorkNum(dataJson.getInt("work_num"));
				feedItem.setUid(dataJson.getString2("uid"));
				feedItem.setCashStatus(dataJson.getString2("cash_status"));
				// is_favor has its own try, so a missing or non-numeric value does not end the
				// parse; it falls back to 1 instead.
				try {
					feedItem.setFavor(dataJson.getInt("is_favor"));
				} catch (Exception e) {
					feedItem.setFavor(1);
				}

				feedItem.setTaskUsername(dataJson.getString2("username"));
				feedItem.setPhone(dataJson.getString2("mobile"));
				feedItem.setTaskName(dataJson.getString2("task_name"));
				feedItem.setTimeTitle(dataJson.getString2("time_title"));
				feedItem.setMoneyCover(dataJson.getString2("money_cover"));
				feedItem.setTaskStatusNames(dataJson
						.getString2("task_status_names"));
				feedItem.setShare(dataJson.getString2("share"));
				
				// Each "ico" element becomes a PersonName, with item_id in the nick name and
				// item_name in the first name, and the array is stored as the task's certificates.
				PersonName[] perArray = null;
				try {
					// A failure fetching "ico" itself is swallowed without logging, so the task is
					// still added, just without certificates.
					JSONArray icoArray = dataJson.getJsonArray("ico");
					if(icoArray != null){
						// The array is sized to the JSON list up front. An element that fails to
						// parse is left as a null slot rather than removed, so readers of the
						// certificates must allow nulls.
						perArray = new PersonName[icoArray.length()];
						for (int j = 0; j < icoArray.length(); j++) {
							try {
								if(icoArray.getJSONObject(j) != null ){
									PersonName per = new PersonName();
									JSONObject icoObject = icoArray.getJSONObject(j);
									per.setNickName(icoObject.getString("item_id"));
									per.setFirstName(icoObject.getString("item_name"));
									perArray[j] = per;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(perArray != null){
							feedItem.setCertificates(perArray);
						}
					}
				} catch (Exception e) {
				}

				feedItems.add(feedItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedItems;
	}

	/**
	 * Builds LanguageInfo models from the "data" array with the same loop and partial-result
	 * behaviour as parseNotices.
	 */
	public static ArrayList<LanguageInfo> parseAds(JSONObject jsonObject) {
		ArrayList<LanguageInfo> languages = new ArrayList<LanguageInfo>();
		try {
			JSONArray langArray = null;
			langArray = jsonObject.getJSONArray("data");
			if (langArray != null) {
				int langLength = langArray.length();
				for (int i = 0; i < langLength; i++) {
					JSONObject jsonObj = langArray.getJSONObject(i);
					LanguageInfo model = new LanguageInfo(jsonObj);
					languages.add(model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * Reads shop entries from the start of "data" into ShopDetail objects tagged feed type 1.
	 * Every value is read into a local before the ShopDetail is built. An entry that throws
	 * therefore adds nothing, and the loop ends there.
	 */
	public static ArrayList<ShopDetail> parseShops(String jsonStr) {

		ArrayList<ShopDetail> feedItems = new ArrayList<ShopDetail>();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// 最多解析6条
			JSONArray feedArray = jsonObject.getJSONArray("data");
			int count = feedArray.length() > 6 ? 6 : feedArray.length();

			for (int i = 0; i < count; i++) {

				JSONObject subJsonObj2 = feedArray.getJSONObject(i);
				JsonWrapper dataJson2 = new JsonWrapper(subJsonObj2);

				String uid = dataJson2.getString2("uid");
				String username = dataJson2.getString2("username");
				int shopLevel = dataJson2.getInt("shop_level");
				int isVip = dataJson2.getInt("isvip");
				String shopId = dataJson2.getString2("shop_id");
				String shopName = dataJson2.getString2("shop_name");
				String province = dataJson2.getString2("province");
				String city = dataJson2.getString2("city");
				String mobile = dataJson2.getString2("mobile");
				String userPic = dataJson2.getString2("user_pic");
				String wLevelTxt = dataJson2.getString2("w_level_txt");
				int integrity = dataJson2.getInt("integrity");
				int authRealname = dataJson2.getInt("auth_realname");
				int authEmail = dataJson2.getInt("auth_email");
				int authMobile = dataJson2.getInt("auth_mobile");
				int authBank = dataJson2.getInt("auth_bank");
				String shopDesc = dataJson2.getString2("shop_desc");
				String haoping = dataJson2.getString2("haoping");
				int totalSale = dataJson2.getInt("totalsale");
				String moneyTotal = dataJson2.getString2("moneytotal");
				int fengsu = dataJson2.getInt("fengsu");
				String shopLevelTxt = dataJson2.getString2("shop_level_txt");
				// The long is divided by 1000 and then narrowed to int. For example, 1700000000000
				// becomes 1700000000, which still fits in an int.
				int mobileHidden = (int) (dataJson2.getLong("mobile_hidden") / 1000L);

				JSONArray skillArray = dataJson2.getJsonArray("skill_list");
				ArrayList<LinkItem> skills = new ArrayList<LinkItem>();
				// When getJsonArray yields null, the entry keeps an empty skill list rather than
				// none.
				if (skillArray != null) {
					int skillCount = skillArray.length();
					for (int j = 0; j < skillCount; j++) {
						JSONObject skillObject = skillArray.getJSONObject(j);
						JsonWrapper skillWrapper = new JsonWrapper(skillObject);
						LinkItem item = new LinkItem();
						String indusId = skillWrapper.getString2("indus_id");
						String indusName = skillWrapper.getString2("indus_name");
						// Each skill is stored as a LinkItem, with the industry id in the title
						// slot and the industry name in the url slot.
						item.setTitle(indusId);
						item.setUrl(indusName);
						skills.add(item);
					}
				}

				String userType = dataJson2.getString2("user_type");
				int chiefDesigner = dataJson2.getInt("chief_designer");

				int zuanshi = dataJson2.getInt("zuanshi");
				int huangguan = dataJson2.getInt("huangguan");
				int wanguan = dataJson2.getInt("wanguan");

				// The three counts "zuanshi", "huangguan" and "wanguan" travel in a PageInfo's
				// page index, total pages and page size fields.
				PageInfo profile = new PageInfo();
				profile.setPageIndex(zuanshi);
				profile.setTotalPages(huangguan);
				profile.setPageSize(wanguan);

				ShopDetail feedItem2 = new ShopDetail();
				// feed type 1: shop
				feedItem2.setFeedType(1);
				feedItem2.setPageInfo(profile);
				feedItem2.setChiefDesigner(chiefDesigner);
				feedItem2.setExtra(userType);
				feedItem2.setUid(uid);
				feedItem2.setFengsu(fengsu);
				feedItem2.setShopDesc(shopDesc);
				feedItem2.setHaoping(haoping);
				feedItem2.setIntegrity(integrity);
				feedItem2.setMoneyTotal(moneyTotal);
				feedItem2.setTotalSale(totalSale);
				feedItem2.setAuthBank(authBank);
				feedItem2.setAuthEmail(authEmail);
				feedItem2.setAuthMobile(authMobile);
				feedItem2.setAuthRealname(authRealname);
				feedItem2.setNickname(username);
				feedItem2.setLevel(shopLevel);
				feedItem2.setVip(isVip);
				feedItem2.setShopId(shopId);
				feedItem2.setShopName(shopName);
				feedItem2.setProvince(province);
				feedItem2.setCity(city);
				feedItem2.setPhone(mobile);
				feedItem2.setUserPic(userPic);
				feedItem2.setWLevelTxt(wLevelTxt);
				feedItem2.setShopLevelTxt(shopLevelTxt);
				feedItem2.setMobileHidden(mobileHidden);
				feedItem2.setItems(skills);
				feedItems.add(feedItem2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return feedItems;
	}

	/**
	 * Maps each "data" element to an InviteItem using plain org.json getString, so all six keys
	 * must be present. The first element missing one ends the loop, and the earlier briefs are
	 * kept.
	 */
	public static ArrayList<InviteItem> parseJobBriefs(JSONObject jsonObject) {

		ArrayList<InviteItem> briefs = new ArrayList<InviteItem>();

		try {
			JSONArray jsonArray = null;

			jsonArray = jsonObject.getJSONArray("data");

			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					InviteItem inviteItem = new InviteItem();

					String jobId = jsonObj.getString("job_id");
					String enterpriseName = jsonObj.getString("e_name");
					String jobName = jsonObj.getString("job_name");
					String updateTime = jsonObj.getString("update_time");
					String wagesName = jsonObj.getString("wages_name");
					String workCity = jsonObj.getString("work_city");

					inviteItem.setId(jobId);
					inviteItem.setCompanyName(enterpriseName);
					inviteItem.setJobName(jobName);
					inviteItem.setDate(updateTime);
					inviteItem.setSalary(wagesName);
					inviteItem.setWorkAddress(workCity);

					briefs.add(inviteItem);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return briefs;

	}

	/**
	 * Builds job cards (feed type 3) from the first entries of "data". Only the keys read here are
	 * set; the task and shop fields of each ShopDetail stay unset. The picture comes from
	 * "user_pic".
	 */
	public static ArrayList<ShopDetail> parseJobFeeds(String jsonStr) {

		ArrayList<ShopDetail> feedItems = new ArrayList<ShopDetail>();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray feedArray = jsonObject.getJSONArray("data");

			// 最多解析6条
			int count = feedArray.length() > 6 ? 6 : feedArray.length();

			JSONObject dataObj;
			for (int i = 0; i < count; i++) {
				dataObj = feedArray.getJSONObject(i);
				JsonWrapper dataJson = new JsonWrapper(dataObj);

				ShopDetail feedItem = new ShopDetail();
				// feed type 3: job
				feedItem.setFeedType(3);
				feedItem.setPositionId(dataJson.getString2("position_id"));
				feedItem.setPName(dataJson.getString2("p_name"));
				feedItem.setReleaseTime(dataJson.getString2("release_time"));
				feedItem.setEducationName(dataJson.getString2("eduction_name"));
				feedItem.setWagesName(dataJson.getString2("wages_name"));
				feedItem.setWorkPlace(dataJson.getString2("work_place"));
				feedItem.setEnterpriseName(dataJson.getString2("e_name"));
				feedItem.setPic(dataJson.getString2("user_pic"));
				feedItem.setOverdue(dataJson.getString2("is_overdue"));

				feedItems.add(feedItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedItems;
	}

	/**
	 * Builds talent cards (feed type 4). Here uid is read with getInt, unlike the string uid in
	 * the other feeds. "industry_name" fills the same PName slot that the job feed uses for
	 * "p_name".
	 */
	public static ArrayList<ShopDetail> parseTalentFeeds(String jsonStr) {

		ArrayList<ShopDetail> feedItems = new ArrayList<ShopDetail>();

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray feedArray = jsonObject.getJSONArray("data");

			// 最多解析6条
			int count = feedArray.length() > 6 ? 6 : feedArray.length();

			JSONObject dataObj = null;

			for (int i = 0; i < count; i++) {
				dataObj = feedArray.getJSONObject(i);
				JsonWrapper dataJson = new JsonWrapper(dataObj);

				ShopDetail feedItem = new ShopDetail();
				// feed type 4: talent
				feedItem.setFeedType(4);
				feedItem.setUserId(dataJson.getInt("uid"));
				feedItem.setPName(dataJson.getString2("industry_name"));
				feedItem.setEducationName(dataJson.getString2("eduction_name"));
				feedItem.setWagesName(dataJson.getString2("wages_name"));
				feedItem.setPhoto(dataJson.getString2("user_pic"));
				feedItem.setWorkPlace(dataJson.getString2("work_place"));
				feedItem.setSchoolName(dataJson.getString2("school"));

				feedItems.add(feedItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedItems;
	}

}
