/*
 * Shows a shop's header and three tabs titled by the evaluation, honesty and introduction strings.
 * The tab fragments and titles are handed to TitleBarActivity through createFragments and
 * createTitles. The header flows from readArguments either straight into bindShop, or through
 * loadShopInfo, onResponse and parseShop, which then rebinds the header and refreshes the tabs.
 * The bound shop is kept in superior, saved across recreation and exposed by getShopInfo, while
 * onCreate stores the running page in a static field for getInstance. The message button leads to
 * login or to ContactActivity with the current shop.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.f;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.ShopEvaluationFragment;
import com.norreza.kubeijie.android.fragment.ShopHonestyFragment;
import com.norreza.kubeijie.android.fragment.ShopIntroFragment;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.model.PageInfo;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.EvaluateLinear;
import com.norreza.kubeijie.android.widget.PinRankLinear;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop detail page. The shop comes from the "findsuperior" ShopCard extra or, if absent, from
 * the shop_info request for the current access token. ShopCard fields hold shop values under
 * unrelated names, so parseShop and bindShop must keep the same mapping.
 */
public class ShopDetailActivity extends TitleBarActivity implements View.OnClickListener, RequestManager.RequestCallback {

    private TextView shopNameText;
    private ImageButton backButton;
    private ImageButton messageButton;
    private TextView areaText;
    private PinRankLinear pinRankLinear;
    private TextView moneyTotalText;
    private UserPrefs userPrefs;
    private TextView vipText;
    private ImageView headImage;
    private ImageView honestyImage;
    private ImageView chiefImage;
    private ShopCard superior;
    private RequestManager requestManager;
    private TextView haopingText;
    private TextView fenshuText;
    private TextView coreText;
    private EvaluateLinear evaluateLinear;
    /**
     * Set to the running page in onCreate and read through getInstance.
     */
    private static ShopDetailActivity instance;
    private ShopEvaluationFragment evaluationFragment;
    private ShopHonestyFragment honestyFragment;
    private ShopIntroFragment introFragment;
    /**
     * Holds the tab fragments in the order createFragments builds them. refreshFragments reaches
     * them through the typed fields, not through this list.
     */
    private ArrayList<f> fragments;

    private void initViews(){
        messageButton = (ImageButton)findViewById(R.id.ok_btn);
        messageButton.setImageResource(R.drawable.message);
        messageButton.setOnClickListener(this);

        backButton = (ImageButton)findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        fenshuText = (TextView)findViewById(R.id.fenshu);
        coreText = (TextView)findViewById(R.id.tv_core);
        haopingText = (TextView)findViewById(R.id.haoping);
        shopNameText = (TextView)findViewById(R.id.shopname);
        pinRankLinear = (PinRankLinear)findViewById(R.id.pinji);
        vipText = (TextView)findViewById(R.id.vip_text);
        moneyTotalText = (TextView)findViewById(R.id.moneytotal);
        headImage = (ImageView)findViewById(R.id.head_img);
        chiefImage = (ImageView)findViewById(R.id.chief_img);
        honestyImage = (ImageView)findViewById(R.id.honesty_img);
        areaText = (TextView)findViewById(R.id.area_text);
        evaluateLinear = (EvaluateLinear)findViewById(R.id.evaluate_taidu);
    }

    /**
     * Passes the bound shop under the same findsuperior key. The shop is null if shop_info has not
     * finished loading yet.
     */
    private void openContact(){
        Intent intent = new Intent(this,ContactActivity.class);
        intent.putExtra("findsuperior",superior);
        startActivity(intent);
    }


    /**
     * Requests the current user's own shop, which only the access token identifies. The reply
     * comes back to onResponse through the global callback set in readArguments.
     */
    private void loadShopInfo(){
        showLoading();
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("view","shop_info");
        map.put("access_token",userPrefs.getUserAccessToken());
        postRequest("m.php?do=shop",map);
    }

    /**
     * Called after parseShop rebinds the header. It relies on createFragments having already built
     * the fragments, since the fields are assigned only there.
     */
    private void refreshFragments(){
        evaluationFragment.reload();
        honestyFragment.initData(null);
    }

    /**
     * Returns the page most recently stored by onCreate.
     */
    public static ShopDetailActivity getInstance(){
        if(instance == null){
            instance = new ShopDetailActivity();
        }
        return instance;
    }

    /**
     * Shows the score as text and passes 5, the truncated whole part and the exact value to the
     * rating row. For 4.5 that is 5, 4 and 4.5.
     */
    public void showScore(float eva_xin){
        coreText.setText(String.valueOf(eva_xin));
        evaluateLinear.setEvaluate(5, (int) eva_xin,eva_xin,"");
    }

    /**
     * The RequestManager and UserPrefs are set up first because bindShop and loadShopInfo use
     * them. A restored state takes its shop from the saved bundle, so a shop that was still null
     * when saved causes the request to be sent again.
     */
    private void readArguments(Bundle savedInstanceState){
        requestManager = new RequestManager(this);
        requestManager.setGlobalCallback(this);
        userPrefs = UserPrefs.getInstance(this);
        if(savedInstanceState == null) {
            superior = (ShopCard) getIntent().getSerializableExtra("findsuperior");
        } else {
            superior = (ShopCard) savedInstanceState.getSerializable("findsuperior");
        }

        if(superior != null){
            bindShop(superior);
        }else {
            loadShopInfo();
        }
    }

    /**
     * The ShopCard fields carry these values as set in parseShop: extra is the user type, district
     * the avatar URL, sortType the fengsu score, profile and detail the crown counts and member
     * level, and name the shop level text. Also, remark is the money total, keyword the
     * good-rating text, city the shop name, phone and email the province and city, pageSize the
     * integrity level, score the chief designer flag and province the shop id.
     */
    private void bindShop(ShopCard superior){
        if(superior != null){
            // The user type must be empty or an integer string. Empty becomes 0 and falls to the
            // default title, as does any number other than 1, 2 or 3.
            String extra = superior.getExtra().equals("") ? "0":superior.getExtra();
            int userType = Integer.valueOf(extra);
            switch (userType)   {
                case 1:
                    setNavTitle(getString(R.string.geren));
                    break;
                case 2:
                    setNavTitle(getString(R.string.gongzuoshi));
                    break;
                case 3:
                    setNavTitle(getString(R.string.gongsi));
                    break;
                default:
                    setNavTitle(getString(R.string.shop_zhuye));
            }
            WKApplication.cacheManager.displayImage(superior.getDistrict(),headImage,R.drawable.loading1);
            fenshuText.setText(String.valueOf(superior.getSortType()));
            pinRankLinear.setRank(superior.getProfile(),superior.getDetail());
            if(superior.getName().isEmpty()){
                vipText.setVisibility(View.GONE);
            }else {
                vipText.setText(superior.getName());
                vipText.setVisibility(View.VISIBLE);
            }
            moneyTotalText.setText(superior.getRemark());
            haopingText.setText(superior.getKeyword());
            shopNameText.setText(superior.getCity());
            // The area line needs both parts. For province A and city B it reads A-B, and if
            // either half is empty the whole line is hidden.
            if(superior.getPhone().isEmpty() || superior.getEmail().isEmpty()){
                areaText.setVisibility(View.GONE);
            }else {
                areaText.setText(superior.getPhone() + "-" + superior.getEmail());
                areaText.setVisibility(View.VISIBLE);
            }

            // Any non-zero integrity level shows the honesty badge.
            if(superior.getPageSize()!= 0){
                honestyImage.setVisibility(View.VISIBLE);
                honestyImage.setBackgroundResource(R.drawable.honesty);
            }else {
                honestyImage.setVisibility(View.GONE);
            }
            if(superior.getScore() == 2){
                chiefImage.setVisibility(View.VISIBLE);
            }else {
                chiefImage.setVisibility(View.GONE);
            }

            // A shop id equal to the user's own stored shop id means the page shows their own
            // shop, and the message button is hidden.
            if(superior.getProvince().equals(userPrefs.getShopId())){
                messageButton.setVisibility(View.INVISIBLE);
            }else {
                messageButton.setVisibility(View.VISIBLE);
            }
        }else {
            setNavTitle(getString(R.string.shop_zhuye));
        }
    }

    private void postRequest(String url, HashMap<String,String> map){
        requestManager.post(url,map);
    }

    /**
     * Builds a ShopCard from the shop_info data object. Any exception, such as a non-numeric
     * fengsu in Integer.valueOf, abandons the whole parse and is only logged. The earlier shop and
     * views are then left as they were.
     */
    private void parseShop(JSONObject item){
        try {
            JsonWrapper wrapper = new JsonWrapper(item);
            ShopCard shop = new ShopCard();
            String uid = wrapper.getString2("uid");
            int shopLevel = wrapper.getInt("shop_level");
            String shopId = wrapper.getString2("shop_id");
            String shopName = wrapper.getString2("shop_name");//昵称
            String province = wrapper.getString2("province");//区域
            String city = wrapper.getString2("city");//城市
            String mobile = wrapper.getString2("mobile");
            String pic = wrapper.getString2("pic");//用户头像
            String w_level_txt = wrapper.getString2("w_level_txt");//会员等级
            int integrity = wrapper.getInt("integrity");//信用等级
            int auth_realname = wrapper.getInt("auth_realname");//实名认证 0/1
            int auth_email = wrapper.getInt("auth_email");//邮箱认证
            int auth_mobile = wrapper.getInt("auth_mobile");//手机认证
            int auth_bank = wrapper.getInt("auth_bank");//银行认证
            String shop_desc = wrapper.getString2("shop_desc");
            String haoping = wrapper.getString2("haoping");//好评率
            int totalsale = wrapper.getInt("totalsale");
            String moneytotal = wrapper.getString2("moneytotal");//金额总计
            int fengsu = Integer.valueOf(wrapper.getString2("fengsu"));
            String shop_level_txt= wrapper.getString2("shop_level_txt");
            int mobile_hidden= wrapper.getInt("mobile_hidden");
            // Each skill becomes a LinkItem with the industry id as title and the industry name as
            // url. A missing list leaves the item list empty.
            JSONArray skillArray = wrapper.getJsonArray("skill_list");
            ArrayList<LinkItem> items = new ArrayList<LinkItem>();
            if(skillArray != null) {
                int length = skillArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject skillObject = skillArray.getJSONObject(i);
                    JsonWrapper skillWrapper = new JsonWrapper(skillObject);
                    String indus_id = skillWrapper.getString2("indus_id");
                    String indus_name = skillWrapper.getString2("indus_name");
                    LinkItem link = new LinkItem();
                    link.setTitle(indus_id);
                    link.setUrl(indus_name);
                    items.add(link);
                }
            }

            String user_type = wrapper.getString2("user_type");
            int zuanshi = wrapper.getInt("zuanshi");
            int huangguan = wrapper.getInt("huangguan");
            int wanguan = wrapper.getInt("wanguan");
            // PageInfo carries the three crown counts: zuanshi as page index, huangguan as total
            // pages and wanguan as page size. bindShop hands them to pinRankLinear through the
            // shop profile.
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageIndex(zuanshi);
            pageInfo.setTotalPages(huangguan);
            pageInfo.setPageSize(wanguan);

            shop.setProfile(pageInfo);
            shop.setScore(wrapper.getInt("chief_designer"));
            shop.setExtra(user_type);
            shop.setCode(uid);
            shop.setSortType(fengsu);
            shop.setDescription(shop_desc);
            shop.setKeyword(haoping);
            shop.setPageSize(integrity);
            shop.setRemark(moneytotal);
            shop.setPageNo(totalsale);
            shop.setType(auth_bank);
            shop.setMaxAmount(auth_email);
            shop.setStatus(auth_mobile);
            shop.setMinAmount(auth_realname);
            shop.setLevel(shopLevel);
            shop.setProvince(shopId);
            shop.setCity(shopName);
            shop.setPhone(province);
            shop.setEmail(city);
            shop.setWebsite(mobile);
            shop.setDistrict(pic);
            shop.setDetail(w_level_txt);
            shop.setName(shop_level_txt);
            shop.setTotal(mobile_hidden);
            shop.setItems(items);
            // superior is replaced before bindShop, so getShopInfo already returns the new shop
            // while the header and tabs are refreshed.
            superior = shop;
            bindShop(superior);
            refreshFragments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the page when called.
     */
    @Override
    public void k() {
        finish();
    }

    /**
     * There are three outcomes. A transport failure toasts a network message and hides the message
     * button. A server status other than 1 toasts the server msg and closes the page. Status 1
     * hands the data object to parseShop. A reply without msg or status throws JSONException,
     * which is only logged and leaves the page as it was.
     */
    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        if(task.getStatus() == 1){
            String data = task.getDecodedData();
            JSONObject object = null;
            try {
                object = new JSONObject(data);
                String msg = object.getString("msg");
                int status = object.getInt("status");
                if(status == 1){
                    JSONObject mData = object.getJSONObject("data");
                    parseShop(mData);
                }else {
                    ToastUtil.show(this,msg);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtil.show(this,getString(R.string.net_ungelivable));
            messageButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                // An empty access token means no one is signed in. Login is then opened with the
                // shops flag and request code 2 instead of the contact page.
                if(userPrefs.getUserAccessToken().equals("")){
                    Intent intent = new Intent(ShopDetailActivity.this,LoginActivity.class);
                    intent.putExtra("shops",true);
                    startActivityForResult(intent,2);
                }else {
                    openContact();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initViews();
        readArguments(savedInstanceState);
    }

    /**
     * Saves under the key readArguments reads back, so the bound shop is restored without a new
     * shop_info request.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("findsuperior",superior);
    }

    public void onVerticalSwipe(boolean hidden){
        toggleTitle(hidden);
    }

    public void onNavBack() {
        finish();
    }

    /**
     * Builds the three tabs in the same order as createTitles and keeps the typed references that
     * refreshFragments uses.
     */
    @Override
    public ArrayList<f> createFragments() {
        evaluationFragment = new ShopEvaluationFragment();
        honestyFragment = new ShopHonestyFragment();
        introFragment = new ShopIntroFragment();
        fragments = new ArrayList<f>();
        fragments.add(evaluationFragment);
        fragments.add(honestyFragment);
        fragments.add(introFragment);
        return fragments;
    }

    @Override
    public String[] createTitles() {
        // The introduction title is formatted with & as its argument.
        return new String[]{getString(R.string.evaluation),getString(R.string.honesty),getString(R.string.introduction,"&")};
    }

    @Override
    public boolean isTableVisible() {
        return false;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.layout_shop;
    }

    @Override
    public float getTitleHeight() {
        return 999;
    }

    public ShopCard getShopInfo(){
        return superior;
    }
}
