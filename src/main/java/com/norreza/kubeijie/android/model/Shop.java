/*
 * Turns one server reply into a container Shop: its shops list holds a summary Shop per element of
 * the data array, and when status is 1 its users list holds a ShopCard with the fuller profile of
 * each element. parse reads the text once for the summaries and then hands the same string to
 * parseUsers for a second, stricter pass, so the two lists line up by position only when both
 * passes succeed. The container's own summary fields stay unset.
 */
package com.norreza.kubeijie.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norreza.kubeijie.android.util.JsonWrapper;

public class Shop {
    String haoping;
    String fengsu;
    String moneytotal;
    String score;
    List<String> industryNames;
    /**
     * Filled only on the container; each summary Shop leaves shops and users null.
     */
    List<Shop> shops;
    String userPic;
    String shopName;
    String shopId;
    String uid;
    /**
     * May be null when parseUsers throws even though shops is filled, and is empty when status is
     * not 1.
     */
    ArrayList<ShopCard> users;

    public ArrayList<ShopCard> getUsers() {
        return users;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setUsers(ArrayList<ShopCard> users) {
        this.users = users;
    }

    public void setShops(List<Shop> shops) {
        this.shops = shops;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIndustryNames(List<String> industryNames) {
        this.industryNames = industryNames;
    }

    public String getShopId() {
        return shopId;
    }

    public void setUserPic(String pic) {
        this.userPic = pic;
    }

    public String getUid() {
        return uid;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setHaoping(String haoping) {
        this.haoping = haoping;
    }

    public String getShopName() {
        return shopName;
    }

    public void setFengsu(String fengsu) {
        this.fengsu = fengsu;
    }

    public String getHaoping() {
        return haoping;
    }

    public void setMoneytotal(String moneytotal) {
        this.moneytotal = moneytotal;
    }

    public String getFengsu() {
        return fengsu;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getMoneytotal() {
        return moneytotal;
    }

    public String getScore() {
        return score;
    }

    public List<String> getIndustryNames() {
        return industryNames;
    }

    /**
     * 解析店铺列表，同时从同一份数据中解析店铺用户；data 为空或解析失败时返回 null
     *
     * @param data 服务端返回的 JSON 字符串
     */
    public static Shop parse(String data) {
        Shop s = new Shop();
        List<Shop> sList;
        try {
            sList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            // Unlike parseUsers, this pass never looks at status, so {"status":0,"data":[{...}]}
            // still fills shops while users comes back empty.
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.optJSONObject(i);
                    Shop shop = new Shop();
                    shop.setShopId(jObj.optString("shop_id"));
                    shop.setUid(jObj.optString("uid"));
                    shop.setFengsu(jObj.optString("fengsu"));
                    shop.setHaoping(jObj.optString("haoping"));
                    shop.setMoneytotal(jObj.optString("moneytotal"));
                    shop.setScore(jObj.optString("score"));
                    shop.setUserPic(jObj.optString("user_pic"));
                    shop.setShopName(jObj.optString("shop_name"));
                    List<String> names = new ArrayList<>();
                    JSONArray jArray = jObj.optJSONArray("indus_names");
                    // indus_names is optional and yields an empty name list when absent, but any
                    // JSONException from getString makes the whole parse return null.
                    if (jArray != null) {
                        for (int j = 0; j < jArray.length(); j++) {
                            names.add(jArray.getString(j));
                        }
                    }
                    shop.setIndustryNames(names);
                    sList.add(shop);
                }
                s.setShops(sList);
                // Parsed from the raw text again rather than from jsonObject, so the string is
                // tokenized twice.
                ArrayList<ShopCard> users = parseUsers(data);
                s.setUsers(users);
            } else {
                // A reply with no data array, or an empty one, makes parse return null rather than
                // an empty container.
                s = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * 解析 data 中每个店铺用户的详细信息，出错时返回 null
     *
     * @param jsonData 服务端返回的 JSON 字符串
     */
    private static ArrayList<ShopCard> parseUsers(String jsonData) {
        // Returns an empty list when status is not 1, and null when any step throws, including a
        // missing status key or a data element that is not an object, since the catch takes every
        // Exception.
        JSONObject jsonObject;
        ArrayList<ShopCard> surveys = new ArrayList<ShopCard>();
        try {
            jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    // Each element is read through JsonWrapper getters rather than opt methods, so
                    // what those return for a missing key decides the defaults below.
                    JsonWrapper wrapper = new JsonWrapper(jObj);
                    ShopCard survey = new ShopCard();
                    String uid = wrapper.getString2("uid");
                    String username = wrapper.getString2("username");
                    int shop_level = wrapper.getInt("shop_level");
                    int isvip = wrapper.getInt("isvip");
                    String shop_id = wrapper.getString2("shop_id");
                    String shop_name = wrapper.getString2("shop_name");
                    String province = wrapper.getString2("province");
                    String city = wrapper.getString2("city");
                    String mobile = wrapper.getString2("mobile");
                    String user_pic = wrapper.getString2("user_pic");
                    String w_level_txt = wrapper.getString2("w_level_txt");
                    int integrity = wrapper.getInt("integrity");
                    int auth_realname = wrapper.getInt("auth_realname");
                    int auth_email = wrapper.getInt("auth_email");
                    int auth_mobile = wrapper.getInt("auth_mobile");
                    int auth_bank = wrapper.getInt("auth_bank");
                    String shop_desc = wrapper.getString2("shop_desc");
                    String haoping = wrapper.getString2("haoping");
                    int totalsale = wrapper.getInt("totalsale");
                    String moneytotal = wrapper.getString2("moneytotal");
                    // fengsu is read as an int here, while parse keeps it as text.
                    int fengsu = wrapper.getInt("fengsu");
                    String shop_level_txt = wrapper.getString2("shop_level_txt");
                    long mobile_hidden = wrapper.getLong("mobile_hidden");
                    // Integer division then a cast: 2500 becomes 2 and -1500 becomes -1, and
                    // quotients beyond int range wrap on the cast.
                    int mobile_hiddens = (int) (mobile_hidden / 1000);
                    // When getJsonArray gives null, skills stays an empty list, never null.
                    JSONArray jsonArray2 = wrapper.getJsonArray("skill_list");
                    ArrayList<LinkItem> skills = new ArrayList<LinkItem>();
                    if (jsonArray2 != null) {
                        int length2 = jsonArray2.length();
                        for (int j = 0; j < length2; j++) {
                            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                            JsonWrapper wrapper2 = new JsonWrapper(jsonObject2);
                            LinkItem skill = new LinkItem();
                            // Below, indus_id is stored as the LinkItem title and indus_name as
                            // its url, so readers must take them from those slots.
                            String indus_id = wrapper2.getString2("indus_id");
                            String indus_name = wrapper2.getString2("indus_name");

                            // /////////////数据填充////////////////
                            skill.setTitle(indus_id);
                            skill.setUrl(indus_name);
                            skills.add(skill);
                        }
                    }
                    String user_type = wrapper.getString2("user_type");
                    int zuanshi = wrapper.getInt("zuanshi");
                    int huangguan = wrapper.getInt("huangguan");
                    int wanguan = wrapper.getInt("wanguan");
                    // The three counts travel in a PageInfo: zuanshi as pageIndex, huangguan as
                    // totalPages and wanguan as pageSize, and readers recover them from those
                    // slots.
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setPageIndex(zuanshi);
                    pageInfo.setTotalPages(huangguan);
                    pageInfo.setPageSize(wanguan);
                    survey.setProfile(pageInfo);

                    int chief_designer = wrapper.getInt("chief_designer");

                    // From here on each value goes into a ShopCard slot named unlike its key, e.g.
                    // uid into code, username into title, shop_id into province and shop_name into
                    // city; code reading these cards must use the same pairing, and changing one
                    // side without the other moves values into the wrong field.
                    survey.setScore(chief_designer);
                    survey.setExtra(user_type);
                    survey.setCode(uid);
                    survey.setSortType(fengsu);
                    survey.setDescription(shop_desc);
                    survey.setKeyword(haoping);
                    survey.setPageSize(integrity);
                    survey.setRemark(moneytotal);
                    survey.setPageNo(totalsale);
                    survey.setType(auth_bank);
                    survey.setMaxAmount(auth_email);
                    survey.setStatus(auth_mobile);
                    survey.setMinAmount(auth_realname);
                    survey.setTitle(username);
                    // level
                    survey.setLevel(shop_level);
                    survey.setRank(isvip);
                    survey.setProvince(shop_id);
                    survey.setCity(shop_name);
                    survey.setPhone(province);
                    survey.setEmail(city);
                    survey.setWebsite(mobile);
                    survey.setDistrict(user_pic);
                    survey.setDetail(w_level_txt);
                    survey.setName(shop_level_txt);
                    survey.setTotal(mobile_hiddens);

                    survey.setItems(skills);
                    surveys.add(survey);
                }
            }
        } catch (Exception e) {
            surveys = null;
        }
        return surveys;
    }

}
