/*
 * Builds and runs the left slide-out menu. It has a header that shows either login/register
 * buttons or the signed-in account with its balance and avatar. Below the header are three tabs,
 * each backed by an ExpandableListView: category navigation, personal centre and more settings.
 * The root view is inflated once in a(LayoutInflater, ...) and wired by initViews, which fills all
 * three lists. The tab buttons switch the visible panel and record the choice in selectedTab, so
 * refreshUserState can restore it. Personal-centre entries either hand an Intent to a(...)
 * directly or first send a server request tagged with a request code. onResponse switches on that
 * code, parses the JSON reply and picks the next Intent. a(int, int, Intent) re-reads UserPrefs to
 * continue gated flows, and login or logout rebuilds the whole menu through refreshAfterLogin.
 */
package com.norreza.kubeijie.android.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.AboutUsActivity;
import com.norreza.kubeijie.android.BankCardAuthentication;
import com.norreza.kubeijie.android.Bank_To_fightActivity;
import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.BuyWBActivity;
import com.norreza.kubeijie.android.CandidateActivity;
import com.norreza.kubeijie.android.CaseActivity;
import com.norreza.kubeijie.android.CaseManagementActivity;
import com.norreza.kubeijie.android.CompanyDataActivity;
import com.norreza.kubeijie.android.EnchashmentAcitivity;
import com.norreza.kubeijie.android.Enchashment_Code_Activity;
import com.norreza.kubeijie.android.EnterpriseInterviewInvitationActivity;
import com.norreza.kubeijie.android.FindSafetyCodeActivity;
import com.norreza.kubeijie.android.MyFavoriteActivity;
import com.norreza.kubeijie.android.MyJoinActivity;
import com.norreza.kubeijie.android.MyMailboxActivity;
import com.norreza.kubeijie.android.MyShopSubmittedSuccessActivity;
import com.norreza.kubeijie.android.MyTagActivity;
import com.norreza.kubeijie.android.MyTaskActvity;
import com.norreza.kubeijie.android.OpenShopActivity;
import com.norreza.kubeijie.android.PasswordSettingActivity;
import com.norreza.kubeijie.android.PaymentDetailsActivity;
import com.norreza.kubeijie.android.PersonBaseDataAvitvity;
import com.norreza.kubeijie.android.PersonalJobRecordActivity;
import com.norreza.kubeijie.android.PersonalprofileActivity;
import com.norreza.kubeijie.android.PhoneAccActivity;
import com.norreza.kubeijie.android.PositionsActivity;
import com.norreza.kubeijie.android.PushSettingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.RealNameAuthenticationActivity;
import com.norreza.kubeijie.android.RecruitmentActivity;
import com.norreza.kubeijie.android.ResumeManagementActivity;
import com.norreza.kubeijie.android.SafetyCodeActivity;
import com.norreza.kubeijie.android.SetSafetyCodeActivity;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.StartBusinessActivity;
import com.norreza.kubeijie.android.VCOrganizationActivity;
import com.norreza.kubeijie.android.VipActivity;
import com.norreza.kubeijie.android.adapter.ClassifyExpandableAdapter;
import com.norreza.kubeijie.android.adapter.ClassifyNavAdapter;
import com.norreza.kubeijie.android.adapter.SettingsExpandableAdapter;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.listener.ListenerManager;
import com.norreza.kubeijie.android.listener.OnRefreshListener;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.ItemList;
import com.norreza.kubeijie.android.model.PagedList;
import com.norreza.kubeijie.android.model.Question;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.model.Section;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.widget.CircularImage;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.lantemex.ImageLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the header and tab buttons, gets avatar load callbacks, and is registered
 * with ListenerManager as an OnRefreshListener so it can rebuild the personal-centre list on
 * demand.
 */
public class LeftMenuFragment extends BaseRequestFragment implements OnClickListener, ImageLoadCallback, OnRefreshListener{

	/**
	 * getInstance creates this lazily, but a(LayoutInflater, ...) overwrites it with the fragment
	 * whose view is actually inflated, so later getInstance calls return that fragment.
	 */
	private static LeftMenuFragment instance;
	/**
	 * Cached root view; when non-null, a(LayoutInflater, ...) reuses it instead of inflating and
	 * wiring everything again.
	 */
	private View v;
	private BaseSlidingActivity activity;
	private UserPrefs userInfo;
	//标题
	private TextView loginButton, registerButton;
	private CircularImage titleImg;
	private LinearLayout titleNameLayout;
	private TextView titleName, titleMoney;
	//整体分类
	private ImageView classifyNavIcon, classifyNavLine;
	private ImageView systemUserIcon, systemUserLine;
	private ImageView moreSettingIcon, moreSettingLine;
	private View classifyNavView, systemUserView, moreSettingView;
	private ExpandableListView classifyListView;	//分类导航list
	private ExpandableListView systemUserListView;	//个人中心list
	private ExpandableListView moreSettingListView;	//更多设置导航list
	/**
	 * 0 = category tab, 1 = personal centre, 2 = more settings; written in onClick and read in
	 * refreshUserState to restore the panel.
	 */
	private int selectedTab = 0;
	/**
	 * Each tab has a normal and a pressed drawable, and the underline has a normal and a selected
	 * one; resetTabIcons applies every normal value and the show*Tab methods then apply the
	 * pressed ones for a single tab.
	 */
	private int selectedLineRes = R.drawable.line_nav;
	private int normalLineRes = R.drawable.line_nav_normal;
	private int classifyNormalRes = R.drawable.classify_nav_img_normal;
	private int classifyPressedRes = R.drawable.classify_nav_img_pressed;
	private int systemUserNormalRes = R.drawable.system_user_normal;
	private int systemUserPressedRes = R.drawable.system_user_pressed;
	private int moreSettingNormalRes = R.drawable.more_setting_normal;
	private int moreSettingPressedRes = R.drawable.more_setting_pressed;

	/**
	 * Category groups; each group's pageSize field holds its type id (0 or 1) rather than a page
	 * size, and onGroupClick reads it back to pass to activity.setTitle.
	 */
	ArrayList<PagedList> groups;
	private ClassifyNavAdapter classifyAdapter;
	private ClassifyExpandableAdapter systemUserAdapter;
	/**
	 * Maps a group type id to its position in groups; childPositionMap does the same for child
	 * type ids. Both are created in a(LayoutInflater, ...) before initViews because
	 * initClassifyList writes into them, and selectItemById reads them.
	 */
	private HashMap<Integer, Integer> groupPositionMap;
	private HashMap<Integer, Integer> childPositionMap;

	/**
	 * Personal-centre groups built by AppUtils.buildLeftMenu; each child is a Section whose count
	 * field is the action id switched on in the child click handler.
	 */
	private ArrayList<ItemList> shopMenuItems;
	
	/**
	 * Time of the last full avatar load in milliseconds; it starts at 0, so the first logged-in
	 * refresh always takes the full-load path.
	 */
	private long lastAvatarLoadTime;
    /**
     * True while a balance request (code 99) is outstanding; it is set after sending and cleared
     * when the response arrives, so refreshBalanceIfNeeded never queues a second one. With an
     * empty token no request is sent and the flag stays false.
     */
    private boolean cashRequested = false;
	
	public static LeftMenuFragment getInstance() {
		
		if(instance == null){
			instance = new LeftMenuFragment();
		}
		
		return instance;
	}
    
    /**
     * Must run after v, activity, userInfo and both position maps are set. It registers this
     * fragment as a refresh listener, binds every header and tab view, leaves only the category
     * panel visible, then builds the three lists in order.
     */
    private void initViews(){
        ListenerManager.getInstance().addListener(this);
        loginButton = (TextView) v.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        registerButton = (TextView) v.findViewById(R.id.register_button);
        registerButton.setOnClickListener(this);

        v.findViewById(R.id.left_view_classify_nav).setOnClickListener(this);
        v.findViewById(R.id.left_view_system_user).setOnClickListener(this);
        v.findViewById(R.id.left_view_more_setting).setOnClickListener(this);

        titleImg = (CircularImage) v.findViewById(R.id.title_img);
        titleNameLayout = (LinearLayout) v.findViewById(R.id.title_name_linear);
        titleName = (TextView) v.findViewById(R.id.title_name);
        titleMoney = (TextView) v.findViewById(R.id.title_money);

        classifyNavIcon = (ImageView) v.findViewById(R.id.left_view_classify_nav_iv);
        classifyNavLine = (ImageView) v.findViewById(R.id.left_view_classify_nav_line_iv);
        systemUserIcon = (ImageView) v.findViewById(R.id.left_view_system_user_iv);
        systemUserLine = (ImageView) v.findViewById(R.id.left_view_system_user_line_iv);
        moreSettingIcon = (ImageView) v.findViewById(R.id.left_view_more_setting_iv);
        moreSettingLine = (ImageView) v.findViewById(R.id.left_view_more_setting_line_iv);

        classifyNavView = v.findViewById(R.id.classify_nav);
        systemUserView = v.findViewById(R.id.system_user);
        moreSettingView = v.findViewById(R.id.more_setting);

        systemUserView.setVisibility(View.GONE);
        moreSettingView.setVisibility(View.GONE);
        
        classifyListView = (ExpandableListView) v.findViewById(R.id.expandable_ListView);
        systemUserListView = (ExpandableListView) v.findViewById(R.id.system_user_ListView);
        moreSettingListView = (ExpandableListView) v.findViewById(R.id.more_expandable_listview);

        v.findViewById(R.id.logout_btn).setOnClickListener(this);
        // Created here, before initSystemUserList, which only sets its groups and attaches it.
        systemUserAdapter = new ClassifyExpandableAdapter(b());
        
        initClassifyList();
        initSystemUserList();
        initMoreSettings();
    }

    //初始化整体分类list
    private void initClassifyList() {
    	groups = new ArrayList<PagedList>();
        int[] groupTypes = new int[]{0, 1};
        String[] groups_title = c().getStringArray(R.array.head_classify_group_value);
        int[] childIcons = new int[]{R.drawable.all, R.drawable.expenses_all_design,
                R.drawable.expenses_all_development, R.drawable.expenses_all_copy,
                R.drawable.expenses_all_decorate, R.drawable.expenses_all_marketing,
                R.drawable.expenses_all_sw, R.drawable.expenses_all_life};
        String[] childNames = c().getStringArray(R.array.head_classify_child_value);
        int[] childParentTypes = c().getIntArray(R.array.head_classify_child_type);
        for (int i = 0; i < groups_title.length; i++) {
            PagedList group = new PagedList();
            // Stores the type id so onGroupClick can pass it to activity.setTitle.
            group.setPageSize(groupTypes[i]);
            group.setTitle(groups_title[i]);
            groupPositionMap.put(groupTypes[i], i);
            if (i == 0) {
                ArrayList<Section> items = new ArrayList<Section>();
                for (int j = 0; j < childIcons.length; j++) {
                    Section item = new Section();
                    item.setIcon(childIcons[j]);
                    item.setCount(childParentTypes[j]);
                    item.setTitle(childNames[j]);
                    items.add(item);
                    // Records where each child type id sits; for example, if childParentTypes[3]
                    // were 12, selectItemById(12) would select child index 3.
                    childPositionMap.put(childParentTypes[j], j);
                }
                group.setItems(items);
            }
            groups.add(group);
        }
        classifyAdapter = new ClassifyNavAdapter(b(), groups);
        classifyListView.setAdapter(classifyAdapter);
        // Opens the first group so its children show without a tap.
        classifyListView.expandGroup(0);
        classifyListView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                activity.x().b();
                // Passes -1 for the unused index, the same convention selectItemById uses, and
                // notifies so the highlight is redrawn.
                classifyAdapter.setSelection(groupPosition, -1);
                classifyAdapter.notifyDataSetChanged();
                // Group 1 is not a category: it builds an Intent for VCOrganizationActivity
                // carrying the URL from prefs, while any other group updates the title with its
                // stored type id.
                if(groupPosition == 1){
                	Intent intent = new Intent(b(), VCOrganizationActivity.class);
                	intent.putExtra("url", userInfo.getVcOrganization());
                	a(intent);
                }else{
                	PagedList group = groups.get(groupPosition);
                    activity.setTitle(group.getPageSize(), group.getTitle());
                }
                // Returning true marks the click as handled, so ExpandableListView does not expand
                // or collapse the group.
                return true;
            }
        });
        classifyListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, int childPosition, long childId) {
                activity.x().b();
                classifyAdapter.setSelection(-1, childPosition);
                // The child's count field is its type id, which is passed with the title to
                // activity.setTitle.
                Section section = (Section) groups.get(groupPosition).getItems().get(childPosition);
                activity.setTitle(section.getCount(), section.getTitle());
                return false;
            }
        });
    }
    
    //更新余额的请求
    private void requestBalance(){
    	String token = userInfo.getUserAccessToken();
    	if(!token.equals("")){
    		HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", token);
            params.put("view","update_cash");
            sendRequest("m.php?do=user",params,99,null,"");
            cashRequested = true;
    	}
    }
    
    //请求是否有店铺
    private void requestShopCheck(){
    	showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token",userInfo.getUserAccessToken());
        params.put("view", "check_info");
        sendRequest("m.php?do=shopspace", params, 100, null, "");
    }
    
    //查看手机认证信息
    private void requestPhoneAuth(){
    	showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token",userInfo.getUserAccessToken());
        params.put("view", "authinfo");
        sendRequest("m.php?do=phone", params, 102, null, "");
    }
    
    //获取认证信息的请求
    private void requestRealNameAuth(){
    	showLoading(); 
    	HashMap<String,String> requestParams = new HashMap<String,String>();
    	requestParams.put("access_token", userInfo.getUserAccessToken());
    	requestParams.put("view", "authinfo");
    	sendRequest("m.php?do=realauth", requestParams, 101,null,null);	
    }
    
    //查看银行认证信息
    private void requestBankAuth(){
    	showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token",userInfo.getUserAccessToken());
        params.put("view", "authbankinfo");
        sendRequest("m.php?do=bank", params, 103, null, null);
    }
    
    //获取简历
    private void requestResume() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token",userInfo.getUserAccessToken());
        params.put("view", "get_my_info");
        sendRequest("m.php?do=resume",params,100011,null,null);
    }
    
    //初始化个人中心list
    private void initSystemUserList() {
        shopMenuItems = AppUtils.buildLeftMenu(activity, userInfo);
        systemUserAdapter.setGroups(shopMenuItems);
        systemUserListView.setAdapter(systemUserAdapter);
        systemUserListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, int childPosition, long childId) {
                Intent intent = new Intent();
                Section section = (Section) shopMenuItems.get(groupPosition).getItems().get(childPosition);
                switch (section.getCount()){
                    case 0:
                    	// Shop entry: a shop id that is neither "0" nor empty goes straight to
                    	// ShopDetailActivity. Otherwise a user with real-name auth triggers the
                    	// shop check, and one without it gets a toast and the real-name request.
                    	if(!userInfo.getShopId().equals("0")&&!userInfo.getShopId().isEmpty()){
    						intent.setClass(activity, ShopDetailActivity.class);
    						break;
    					}
                		if(userInfo.getAuthRealname()==1){//判断是否进行实名认证
                			//查询店铺认证
                			requestShopCheck();
                			return false;
                		}

                        ToastUtil.show(activity, a(R.string.realname_is_null));
                        requestRealNameAuth();
                		return false;
                    case 1:
                    	// Cases 1 to 3 compare only against "0" and show the no-shop toast
                    	// otherwise.
                    	if(!userInfo.getShopId().equals("0")){//判断是否有店铺
                			intent.setClass(activity, MyTagActivity.class);
                			break;
                		}
                		ToastUtil.show(activity,a(R.string.shop_is_null));
                		return false;
                    case 2: //案例管理
                    	if(!userInfo.getShopId().equals("0")){//判断是否有店铺
                			intent.setClass(activity, CaseManagementActivity.class);
                			break;
                		}
                		ToastUtil.show(activity,a(R.string.shop_is_null));
                		return false;
            		case 3://案例主页
                		if(!userInfo.getShopId().equals("0")){//判断是否有店铺
                			intent.setClass(activity, CaseActivity.class);
                			break;
                		}
                		ToastUtil.show(activity,a(R.string.shop_is_null));
                		return false;
                    case 4://购买会员
                        intent.setClass(activity, BuyVipActivity.class);
                        break;
                    case 5://个人中心我的任务
                    	intent.setClass(activity, MyTaskActvity.class);
                    	break;
                    case 6://个人中心我的参与
                    	intent.setClass(activity, MyJoinActivity.class);
                    	break;
                    case 7:
                    	intent.setClass(activity, MyFavoriteActivity.class);
                    	break;
                    case 8:
	                	requestPhoneAuth();
	                    return false;
                    case 9://身份认证
                        requestRealNameAuth();
                        return false;
                    case 10://银行认证
                        if(userInfo.getAuthRealname() == 0) {
                            ToastUtil.show(activity, a(R.string.realname_is_null));
                            requestRealNameAuth();
                            return false;
                        } else {
                            requestBankAuth();
                            return false;
                        }
                    case 11://购买微币
                    	if(userInfo.getAuthMobile() == 0){
                            // Unbound phone: retargets the Intent to PhoneAccActivity with request
                            // code 11, and the case 11 branch of a(int, int, Intent) continues to
                            // BuyWBActivity once the mobile flag is 1.
                            promptPhoneBindingThen(intent, 11);
                            return false;
                    	}
                    	intent.setClass(activity, BuyWBActivity.class);
                        break;
                    // Checks run in a fixed order: real name, bank card, phone, security code, and
                    // the first failing one wins. For example, a user with real name done but no
                    // bank card gets the bank prompt even if the phone is also unbound. Only when
                    // every check passes does Enchashment_Code_Activity get flag 0.
                    case 12: //现金账户
                        if(userInfo.getAuthRealname() == 0) {
                            ToastUtil.show(activity, a(R.string.realname_is_null));
                            requestRealNameAuth();
                            return false;
                        }
                        if (userInfo.getAuthBank() == 0) {
                            ToastUtil.show(activity, a(R.string.please_bankcardauthentication));
                            requestBankAuth();
                            return false;
                        }
                    	if(userInfo.getAuthMobile() == 0){
                            // Request code 12 lets a(int, int, Intent) resume to
                            // Enchashment_Code_Activity if phone and security code are both set on
                            // return.
                            promptPhoneBindingThen(intent, 12);
                            return false;
                    	}
                        if(!userInfo.getIsSecurityCode().equals("1")){
                            ToastUtil.show(activity, a(R.string.set_pwd_first));
                            Intent enIntent = new Intent(activity,SetSafetyCodeActivity.class);
                            a(enIntent);
                            return false;
                        }
                        Intent toIntent = new Intent(activity,Enchashment_Code_Activity.class);
                        toIntent.putExtra("flag",0);
                        a(toIntent);
                        return false;
                    case 13://查看明细
                        intent.setClass(activity, PaymentDetailsActivity.class);
                        break;
                    case 14://我的私信
                    	intent.setClass(activity, MyMailboxActivity.class);
                        // Sent with request code 200; a return with result code 200 refreshes this
                        // adapter in a(int, int, Intent).
                        a(intent, 200);
                        return false;
                    case 15://vip会员
                        intent.setClass(activity, VipActivity.class);
                        // The "type" = "left" extra is added only when the user has a VIP id.
                        if (!userInfo.getVipId().isEmpty()) {
                            intent.putExtra("type", "left");
                        }
                        break;
                    case 16://查看简历
                        requestResume();
                        return false;
                    case 17://招聘记录
                        intent.setClass(activity, PersonalJobRecordActivity.class);
                        break;
                    case 18://面试邀请
                        intent.setClass(activity, EnterpriseInterviewInvitationActivity.class);
                        break;
                    case 19://公司资料
                        intent.setClass(activity, CompanyDataActivity.class);
                        break;
                    case 20://职位管理
                        intent.setClass(activity, PositionsActivity.class);
                        break;
                    case 21://雇员招聘
                        intent.setClass(activity, RecruitmentActivity.class);
                        break;
                    case 22://人才专递
                        intent.setClass(activity, CandidateActivity.class);
                        break;
                    case 23://企业创业开店
                        intent.setClass(activity, StartBusinessActivity.class);
                        break;

                }
                a(intent);
                return false;
            }
        });
    }
    
    /**
     * Builds the settings list from more_setting_group; only groups 0 and 1 get options, and any
     * further group stays empty. Group 0's labels depend on whether a security code is set ("1"),
     * which is why the list is rebuilt after returns with request codes 102 and 111.
     */
    private void initMoreSettings() {
        ArrayList<Question> questions = new ArrayList<Question>();
        String[] groups = c().getStringArray(R.array.more_setting_group);
        String[] child1 = null;
        if(userInfo.getIsSecurityCode().equals("1")){
             child1 = c().getStringArray(R.array.more_setting_one_child_value);
        } else {
            child1 = c().getStringArray(R.array.more_setting_one_set_child_value);
        }
        String[] child2 = c().getStringArray(R.array.more_setting_three_child_value);
        for(int i = 0; i < groups.length; i++) {
            Question question = new Question();
            question.setTitle(groups[i]);
            switch (i) {
                case 0:
                    question.setOptions(child1);
                    break;
                case 1:
                    question.setOptions(child2);
                    break;
                default:
                    break;
            }
            questions.add(question);
        }
        SettingsExpandableAdapter adapter = new SettingsExpandableAdapter(b(), questions);
        moreSettingListView.setAdapter(adapter);
        moreSettingListView.expandGroup(0);
        moreSettingListView.expandGroup(1);
        moreSettingListView.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int i, int i2, long l) {
                // i is the group and i2 the child. Group 0 holds password, security code and code
                // recovery; group 1 holds cache clearing, push settings and about.
                switch (i) {
                    case 0:
                        switch (i2) {
                            case 0:
                            	
                                a(new Intent(activity, PasswordSettingActivity.class), 100);
                                break;
                            case 1:
                            	// With a code already set, the user goes to SafetyCodeActivity;
                            	// without one, SetSafetyCodeActivity is used with request code 111
                            	// so the labels change on return. Either way, an unbound phone
                            	// goes to PhoneAccActivity instead.
                            	if(userInfo.getIsSecurityCode().equals("1")) {
                                    if(userInfo.getAuthMobile() == 1) {
                                        a(new Intent(activity, SafetyCodeActivity.class));
                                    } else {
                                        a(new Intent(activity, PhoneAccActivity.class));
                                    }
                                } else {
                                	if(userInfo.getAuthMobile() == 1) {
                                        a(new Intent(activity, SetSafetyCodeActivity.class), 111);
                                    } else {
                                        a(new Intent(activity, PhoneAccActivity.class));
                                    }
                                }
                                break;
                            case 2:
                                // Code recovery needs a bound phone, so unbound users are sent to
                                // PhoneAccActivity after a toast.
                                if(userInfo.getAuthMobile() == 0){
                                    ToastUtil.show(b(),a(R.string.need_phone_acc));
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(activity,PhoneAccActivity.class);
                                    a(mIntent);
                                }else {
                                    a(new Intent(activity, FindSafetyCodeActivity.class));
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (i2) {
                            case 0:
                                new ConfirmDialog(activity, c().getString(R.string.clear_img_data), new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onOk() {
                                        // The directory from FileUtils.getDir is passed to
                                        // deleteAsync, and the success toast is shown as soon as
                                        // that call returns.
                                        FileUtils.deleteAsync(FileUtils.getDir(activity, PathConfig.mediaRecorderPath, true));
                                        ToastUtil.show(activity,a(R.string.clear_success));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show();
                                break;
                            case 1:
                                a(new Intent(activity, PushSettingActivity.class));
                                break;
                            case 2:
                                a(new Intent(activity, AboutUsActivity.class));
                                break;
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

    }
    
    /**
     * Runs after a login result (result code 100) and after logout. It reloads prefs, cancels
     * notification id 1, redraws the header, forces the category panel, asks the activity to
     * refresh its content, reloads prefs again and rebuilds the personal-centre list. selectedTab
     * is left unchanged, so a later refreshUserState for a signed-in user restores the previous
     * tab.
     */
    private void refreshAfterLogin() {
    	userInfo.reload();
        NotificationManager nmf = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nmf.cancel(1);
        refreshUserState();
        showClassifyTab();
    	activity.refreshContent();
    	userInfo.reload();
    	initSystemUserList();
    }
    
    /**
     * The three show*Tab methods share one pattern: hide the other panels, reset all icons, then
     * highlight one tab. The reset has to come first, or it would undo the highlight.
     */
    private void showClassifyTab() {
        classifyNavView.setVisibility(View.VISIBLE);
        systemUserView.setVisibility(View.GONE);
        moreSettingView.setVisibility(View.GONE);
        resetTabIcons();
        classifyNavLine.setVisibility(View.VISIBLE);
        classifyNavIcon.setImageResource(classifyPressedRes);
        classifyNavLine.setBackgroundResource(selectedLineRes);
    }
    
    private void showSystemUserTab() {
        classifyNavView.setVisibility(View.GONE);
        systemUserView.setVisibility(View.VISIBLE);
        moreSettingView.setVisibility(View.GONE);
        resetTabIcons();
        systemUserLine.setVisibility(View.VISIBLE);
        systemUserIcon.setImageResource(systemUserPressedRes);
        systemUserLine.setBackgroundResource(selectedLineRes);
        // Also refreshes the personal-centre adapter each time this panel is shown.
        systemUserAdapter.refresh();
    }
    
    private void showMoreSettingTab() {
        classifyNavView.setVisibility(View.GONE);
        systemUserView.setVisibility(View.GONE);
        moreSettingView.setVisibility(View.VISIBLE);
        resetTabIcons();
        moreSettingLine.setVisibility(View.VISIBLE);
        moreSettingIcon.setImageResource(moreSettingPressedRes);
        moreSettingLine.setBackgroundResource(selectedLineRes);
    }
    
    private void resetTabIcons() {
        classifyNavIcon.setImageResource(classifyNormalRes);
        classifyNavLine.setBackgroundResource(normalLineRes);
        classifyNavLine.setVisibility(View.INVISIBLE);
        systemUserIcon.setImageResource(systemUserNormalRes);
        systemUserLine.setBackgroundResource(normalLineRes);
        systemUserLine.setVisibility(View.INVISIBLE);
        moreSettingIcon.setImageResource(moreSettingNormalRes);
        moreSettingLine.setBackgroundResource(normalLineRes);
        moreSettingLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Reuses the caller's Intent, retargeted to PhoneAccActivity, and passes requestCode so a(int,
     * int, Intent) can resume the interrupted action.
     */
    private void promptPhoneBindingThen(Intent intent, int requestCode) {
        ToastUtil.show(activity,a(R.string.realphone_is_null));
        intent.setClass(activity,PhoneAccActivity.class);
        a(intent,requestCode);
    }
    
    /**
     * Skips the request while an earlier balance request is still unanswered.
     */
    public void refreshBalanceIfNeeded() {
        if(!cashRequested){
            requestBalance();
        }
    }
    
    /**
     * Calls initViews again first, so every list and listener is rebound on each refresh. The user
     * counts as logged out when either the token or the account is an empty string; then only the
     * login and register buttons and the default avatar show, and the avatar is not clickable.
     */
    public void refreshUserState(){//更新ui
    	initViews();
    	String token = userInfo.getUserAccessToken();
		String userAccount = userInfo.getUserAccount();
		String userBalance = userInfo.getUserBalance();
		if(token.equals("")||userAccount.equals("")){//检测是否已经登录
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
			titleNameLayout.setVisibility(View.GONE);
			titleImg.setImageResource(R.drawable.touxiang);
			titleImg.setEnabled(false);
		}else{
			loginButton.setVisibility(View.GONE);
			registerButton.setVisibility(View.GONE);
			titleNameLayout.setVisibility(View.VISIBLE);
			titleName.setText(userAccount);
			
			// user_money is a format string filled with the stored balance text.
			titleMoney.setText(activity.getString(R.string.user_money, userBalance));
			titleImg.setEnabled(true);
        	titleImg.setOnClickListener(this);

            String imgUrl = userInfo.getUserIcon();
            long currentTime = System.currentTimeMillis();
            // Full avatar loads are spaced at least 2 * 60 * 1000 = 120000 ms apart. With loads at
            // t = 0 and t = 90 s, the second uses the two-argument call, and the five-argument
            // call follows only if that returns false. At t = 150 s the full call runs and the
            // timestamp moves.
            if(currentTime - lastAvatarLoadTime > 2 * 60 * 1000) {
                lastAvatarLoadTime = currentTime;
                WKApplication.cacheManager.a(imgUrl, titleImg, imgUrl, R.drawable.icon_default_head, this);
            } else {
                if(!WKApplication.cacheManager.a(imgUrl,titleImg)) {//加载本地缓存图片
                    WKApplication.cacheManager.a(imgUrl,titleImg,imgUrl,R.drawable.icon_default_head,this);//加载网络图片
                }
            }

			// The stored tab is restored only in the signed-in branch; logged-out users keep
			// whatever panel initViews left visible.
			switch (selectedTab) {
	    	case 0:
	    		showClassifyTab();
	    		break;
	    	case 1:
	    		showSystemUserTab();
	    		break;
	    	case 2:
	    		showMoreSettingTab();
	    		break;
	    	}
		}
    }

    @Override
    public void onRefresh() {
        initSystemUserList();
    }
    
    //更新左侧菜单数据
 	public void refreshShopMenuData(){
 		if(activity == null){
            activity = (BaseSlidingActivity) b();
        }
		if(userInfo == null){
			userInfo = UserPrefs.getInstance(activity);
		}
		shopMenuItems = AppUtils.buildLeftMenu(activity, userInfo);
		if(systemUserAdapter != null){
			systemUserAdapter.setGroups(shopMenuItems);
		}
 	}
	
	@Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// First call: records this as the instance, stores the activity and prefs, inflates the
    	// layout without a parent, and creates the position maps before initViews fills them.
    	if (v == null) {
    		instance = this;
            activity = (BaseSlidingActivity) b();
            userInfo = UserPrefs.getInstance(activity);
            v = inflater.inflate(R.layout.layout_slidemenu_left, null);
            groupPositionMap = new HashMap<Integer, Integer>();
        	childPositionMap = new HashMap<Integer, Integer>();
        	initViews();
        } else if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeAllViewsInLayout();
        }
        return v;
    }
    
	@Override
	public void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
		// Two independent switches, first on resultCode and then on requestCode, so one return can
		// trigger both. For example, a PhoneAccActivity return for request 11 with result 100 runs
		// refreshAfterLogin and then the BuyWBActivity check.
		switch (resultCode) {
		case 100:
			refreshAfterLogin();
			break;
		case 200:
			systemUserAdapter.refresh();
			break;
        // Result code 10100 restarts the avatar throttle window, so the next two minutes of
        // refreshes skip the full load.
        case 10100:
            lastAvatarLoadTime = System.currentTimeMillis();
            break;
		}
		switch (requestCode) {
		case 102:
			initMoreSettings();
			break;
		case 111:
			initMoreSettings();
			break;
		case 11:
			// Re-reads the mobile flag; if the phone is still unbound, nothing follows.
			if(userInfo.getAuthMobile()==1){
				a(new Intent(activity,BuyWBActivity.class));
			}
			break;
		case 12:
			// Resumes the cash-account flow only when both the phone and the security code are now
			// set; the real-name and bank checks are not repeated here.
			if(userInfo.getAuthMobile()==1&&userInfo.getIsSecurityCode().equals("1")){
				Intent intent = new Intent(activity,Enchashment_Code_Activity.class);
				intent.putExtra("flag",0);
				a(intent);
			}
			break;
		}
	}
	
	/**
	 * Success and progress callbacks are no-ops; the avatar view is left as the loader set it.
	 */
	@Override
	public void onSuccess(ImageView iv, String thumbPath) {
		
	}

	@Override
	public void onProgress(ImageView iv, String thumbPath, int progress) {
		
	}

	/**
	 * On a failed avatar load, clears any background (exceptions from that call are ignored) and
	 * shows bg_load instead.
	 */
	@Override
	public void onFailure(ImageView iv, String thumbPath, String msg) {
		try {
			iv.setBackgroundResource(0);
		} catch (Exception e) {

		}
		iv.setImageResource(R.drawable.bg_load);
	}
	
	//返回数据方法
		@Override
		public void onResponse(RequestTask data) {
			// Loading is hidden for every response, including code 99, which never showed it.
			// status is the request-level result from RequestTask; most branches also check a
			// separate "status" field inside the JSON body.
			hideLoading();
			int status = data.getStatus();
			switch (data.getRequestCode()) {
			case 101:
				if(status == 1){
					String pData = data.getDecodedData();
					Intent aIntent = new Intent(activity,RealNameAuthenticationActivity.class);
					aIntent.putExtra("json", pData);
					a(aIntent);
				}else{
					ToastUtil.show(b(),a(R.string.net_ungelivable));
				}
				break;
			// The JSON field msg equal to "0" leads to Enchashment_Code_Activity with flag 0; any
			// other msg leads to EnchashmentAcitivity with flag 1 and withdraw_cash from data. A
			// request-level failure returns without a toast.
			case 0:
				if(status == 1){
					String pData = data.getDecodedData();
					try {
						JSONObject jsonsStatus = new JSONObject(pData);
						if(jsonsStatus.getInt("status") == 1){
							if(jsonsStatus.getString("msg").equals("0")){
                                Intent intent = new Intent(activity,Enchashment_Code_Activity.class);
                                intent.putExtra("flag",0);
                                a(intent);
							}else {
                                JSONObject jsonData = jsonsStatus.getJSONObject("data");
                                Intent intent = new Intent(activity,EnchashmentAcitivity.class);
                                intent.putExtra("flag",1);
                                intent.putExtra("cash",jsonData.getString("withdraw_cash"));
                                a(intent);
                            }
						}else{
							ToastUtil.show(b(), jsonsStatus.getString("msg"));
						}
					} catch (JSONException e) {
						ToastUtil.show(b(), a(R.string.conection_unavailable));
						e.printStackTrace();
					}
				}else{
					return;
				}
				break;
			// Shop check reply. A JSON status other than 1 shows msg and sends
			// PersonBaseDataAvitvity with request code 100. A parse error sends OpenShopActivity.
			// Every break inside the nested ifs leaves the whole switch.
			case 100:
				if(status == 1){
					String pData = data.getDecodedData();
					try {
						JSONObject sData = new JSONObject(pData);
						int code = sData.getInt("status");
						// data is read only when code is 1.
						JSONObject aData = code == 1 ? sData.getJSONObject("data") : null;
						if(code == 1){
							String identity = aData.getString("identity");//是个人还是公司
							String status_is_close = aData.getString("is_close");//是否被关闭
							String shop_id = aData.getString("shop_id");
							
							// This branch covers companies and users whose shop_id is empty. For
							// example, identity "person" with shop_id "57" skips it and reaches
							// the code after it, which saves "57" and sends ShopDetailActivity.
							if(identity.equals("company")||shop_id.isEmpty()||shop_id.equals("")){//判断是否为公司/不为公司没有店铺
								int sStatus = aData.getInt("up_status");
								if(identity.equals("company")){
									// For a company, up_status 2 sends OpenShopActivity. Otherwise
									// is_close "1" sends MyShopSubmittedSuccessActivity with
									// shop_type 3 and the leader, shop and id-card details, and
									// any other value saves the shop id and sends
									// ShopDetailActivity.
									if(sStatus == 2){
										Intent oIntent = new Intent();
			                			oIntent.setClass(activity,OpenShopActivity.class);
										a(oIntent);
										break;
									}
									
									if(status_is_close.equals("1")){
										Intent fIntent = new Intent(activity,MyShopSubmittedSuccessActivity.class);
										fIntent.putExtra("shop_type", 3);
										fIntent.putExtra("leader", aData.getString("leader"));
										fIntent.putExtra("shop_name", aData.getString("shop_name"));
										fIntent.putExtra("realname", userInfo.getRealName());
										String idCard = aData.getString("id_card");
					                    fIntent.putExtra("id_card", idCard);
					                	a(fIntent);
										break;
									}
									
									userInfo.setShopId(shop_id);
	    							Intent oIntent = new Intent();
		                			oIntent.setClass(activity,ShopDetailActivity.class);
									a(oIntent);
									// Rebuilds the personal-centre groups so shop entries see the
									// newly saved shop id.
									refreshShopMenuData();
									break;
								}else{
									// Non-company user with an empty shop_id: is_close "0" saves
									// that shop_id and sends ShopDetailActivity; any other value
									// sends OpenShopActivity.
									if(status_is_close.equals("0")){//判断个人的是否被关闭
										userInfo.setShopId(shop_id);
		    							Intent oIntent = new Intent();
			                			oIntent.setClass(activity,ShopDetailActivity.class);
										a(oIntent);
										refreshShopMenuData();
										break;
									}
									
									Intent oIntent = new Intent();
		                			oIntent.setClass(activity,OpenShopActivity.class);
									a(oIntent);
									break;
								}
							}
							
							//个人有店铺ID
							userInfo.setShopId(shop_id);
	    					Intent oIntent = new Intent();
		           			oIntent.setClass(activity,ShopDetailActivity.class);
							a(oIntent);
							refreshShopMenuData();
						}else{
							ToastUtil.show(b(), sData.getString("msg"));
							a(new Intent(activity,PersonBaseDataAvitvity.class),100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Intent oIntent = new Intent();
    					oIntent.setClass(activity,OpenShopActivity.class);
						a(oIntent);
					}
				}else{
					ToastUtil.show(b(), a(R.string.net_ungelivable));
				}
				break;
			case 102:
				if(status == 1){
					String pData = data.getDecodedData();
					Intent aIntent = new Intent(activity,PhoneAccActivity.class);
					aIntent.putExtra("json", pData);
					// Request code 102 makes the return rebuild the settings list, since the phone
					// binding can change which options apply.
					a(aIntent,102);
				}else{
					ToastUtil.show(b(),a(R.string.net_ungelivable));
				}
				break;
			case 103:
				if(status == 1){
                try {
                    JSONObject jsonObject = new JSONObject(data.getDecodedData());
                    if(jsonObject.getInt("status") == 1) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        int payStatus = jsonData.getInt("pay_status");
                        // pay_status 0 goes to BankCardAuthentication and any other value to
                        // Bank_To_fightActivity; both receive the full reply text as "json". Any
                        // exception, not only JSONException, shows the connection toast.
                        if(payStatus == 0) {
                            Intent aIntent = new Intent(activity,BankCardAuthentication.class);
                            aIntent.putExtra("json", data.getDecodedData());
                            a(aIntent);
                        } else {
                            Intent aIntent = new Intent(activity,Bank_To_fightActivity.class);
                            aIntent.putExtra("json", data.getDecodedData());
                            a(aIntent);
                        }
                    } else {
                        ToastUtil.show(b(),jsonObject.getString("msg"));
                    }
                    
                } catch (Exception e) {
                    ToastUtil.show(b(), a(R.string.conection_unavailable));
                }
				}else{
					ToastUtil.show(b(),a(R.string.net_ungelivable));
				}
				break;
			case 100011:
				if(status == 1){
                    try {
                        JSONObject json = new JSONObject(data.getDecodedData());
                        if(json.getInt("status") == 1) {

                            // The whole reply is parsed into a ResumeInfo that travels as an
                            // Intent extra. A request-level failure for this code shows nothing.
                            ResumeInfo info = JsonModelParser.parseShopDetail(data.getDecodedData());
                            Intent intent = new Intent(activity,ResumeManagementActivity.class);
                            intent.putExtra("data",info);
                            a(intent);
                        } else {
                            ToastUtil.show(b(), json.getString("msg"));
                        }
                    } catch (JSONException ignored) {
                        ToastUtil.show(b(), a(R.string.conection_unavailable));
                    }
				}
				break;
            case 99:
                // Cleared before any parsing, so a failed or malformed reply still lets the next
                // refreshBalanceIfNeeded retry.
                cashRequested = false;
                if(status == 1){
                    try {
                        JSONObject json = new JSONObject(data.getDecodedData());
                        if(json.getInt("status") == 1) {
                            JSONObject jsonData = json.getJSONObject("data");
                            String balance = jsonData.getString("balance");
                            userInfo.setUserBalance(balance);
                            // The header text is rebuilt from prefs after saving, so it shows the
                            // stored value. On a parse error the old balance stays on screen.
                            titleMoney.setText(activity.getString(R.string.user_money, userInfo.getUserBalance()));
                        }
                    } catch (JSONException ignored) {

                    }
                }
                break;
			}
        }

    /**
     * Group ids are checked first, so an id present in both maps selects the group; an id in
     * neither map changes nothing.
     */
    public void selectItemById(int id) {
        if (groupPositionMap.containsKey(id)) {
            classifyAdapter.setSelection(groupPositionMap.get(id), -1);
        } else if (childPositionMap.containsKey(id)) {
            classifyAdapter.setSelection(-1, childPositionMap.get(id));
        }
    }
	
	@Override
    public void i() {
        super.i();
        refreshBalanceIfNeeded();
        refreshUserState();
    }

    @Override
    public void k() {
        hideLoading();
    }

    @Override
    public void m() {
        ListenerManager.getInstance().removeListener(this);
        super.m();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_view_classify_nav:
				// selectedTab is updated even when the user is logged out, so once
				// refreshUserState runs after login, the tab that was tapped is shown.
				selectedTab = 0;
				showClassifyTab();
				break;
			case R.id.left_view_system_user:
				selectedTab = 1;
				// Without a token, the personal-centre and settings tabs call
				// activity.showHomeMenu instead of showing their panel.
				if(userInfo.getUserAccessToken().equals("")) {
                    activity.showHomeMenu();
				} else {
					showSystemUserTab();
				}
				break;
			case R.id.left_view_more_setting:
				selectedTab = 2;
				if(userInfo.getUserAccessToken().equals("")) {
                    activity.showHomeMenu();
				} else {
					showMoreSettingTab();
				}
				break;
			case R.id.logout_btn:
				new ConfirmDialog(activity, a(R.string.mainleft_logout_title_value), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                    	// The logout post reads the token before clearUserInfo wipes it, so this
                    	// order must stay. refreshAfterLogin then redraws the menu in its
                    	// logged-out state.
                    	RequestManager requestManager = new RequestManager(activity);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("access_token", userInfo.getUserAccessToken());
                        params.put("device_type", "other");
                        requestManager.post("m.php?do=logout", params);
                        userInfo.clearUserInfo();
                        refreshAfterLogin();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
				break;
			case R.id.title_img:
				// Users whose shop id is not "0" get PersonalprofileActivity, others
				// PersonBaseDataAvitvity; both use request code 100.
				if(!userInfo.getShopId().equals("0")){
					a(new Intent(activity, PersonalprofileActivity.class),100);
					break;
				}
				a(new Intent(activity, PersonBaseDataAvitvity.class),100);
				break;
			case R.id.login_button:
                activity.showHomeMenu();
				break;
			case R.id.register_button:
                activity.showHelpMenu();
				break;
		}
	}
	

}
