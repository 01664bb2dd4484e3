/*
 * Offers three tabbed forms for opening a shop, personal, studio and company, supplied through the
 * overridden createFragments and createTitles. On creation it posts an "authinfo" request through
 * a RequestManager whose replies come to onResponse. A status-1 reply stores the data object and
 * its identity, then replays onPageSelected so the visible form is filled. Later page switches
 * fill their forms from the same stored data. Any other status shows the server message and closes
 * the screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.a.f;
import android.view.View;

import com.norreza.kubeijie.android.fragment.CompanyShopFragment;
import com.norreza.kubeijie.android.fragment.ShopAuthFragment;
import com.norreza.kubeijie.android.fragment.ShopRegisterFragment;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenShopActivity extends TitleBarActivity implements View.OnClickListener,
        RequestManager.RequestCallback {
    private UserPrefs userSession;
    /**
     * Sends the requests, and through setGlobalCallback delivers every reply to onResponse.
     */
    private RequestManager tabController;
    private ShopRegisterFragment personalForm;
    private CompanyShopFragment companyForm;
    private ShopAuthFragment studioForm;
    /**
     * The order is personal, studio, company. It must match createTitles and the 0..2 cases in
     * onPageSelected.
     */
    private ArrayList<f> pages;
    /**
     * Set only from a status-1 reply: shopInfo is its "data" object and identity is that object's
     * "identity" string.
     */
    private JSONObject shopInfo;
    /**
     * Status of the last parsed reply; onPageSelected fills forms only when it is 1.
     */
    private int authStatus;
    private String identity;
    private static String TAG = "MyShopActivity";
    /**
     * The page shown: the pager starts on page 0 and reports each page selected after that.
     */
    private int selectedTabIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initData();
    }
    
    
    private void initTitle() {
    	setNavTitle(getString(R.string.shop_open));
	}


	private void initData() {
        // The callback is set before requestAuthInfo posts, so the reply is delivered to
        // onResponse.
        tabController = new RequestManager(this);
        tabController.setGlobalCallback(this);
        userSession = UserPrefs.getInstance(this);
        requestAuthInfo();
    }

    private void requestAuthInfo() {
        showLoadingWithMessage(getString(R.string.loading_value));
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("access_token", userSession.getUserAccessToken());
        requestData.put("view", "authinfo");
        postRequest("m.php?do=realauth", requestData);
    }

    private void postRequest(String api, HashMap<String, String> requestData) {
        tabController.post(api, requestData);
    }

    @Override
    public void k() {
    	this.finish();
    }

    @Override
    public ArrayList<f> createFragments() {
    	personalForm = new ShopRegisterFragment();
        companyForm = new CompanyShopFragment();
        studioForm = new ShopAuthFragment();
        pages = new ArrayList<f>();
        pages.add(personalForm);
        pages.add(studioForm);
        pages.add(companyForm);
        return pages;
    }
    
    @Override
    public float getTitleHeight(){
        return 0;
    }

    @Override
    public String[] createTitles() {
        return new String[] {
                getString(R.string.personal),
                getString(R.string.studio),
                getString(R.string.company)
        };
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.layout_nav_none;
    }

   
    @Override
    public void onPageSelected(int state) {
    	// The selected page is stored and then switched on as a tab index 0..2. Forms are filled
    	// only after a status-1 reply has set identity.
    	selectedTabIndex = state;
        if(authStatus==1 && identity!=null){
            // A personal identity fills the personal and studio forms on page 0 and only the
            // studio form on page 1. A company identity fills only the company form on page 2, and
            // any other identity fills nothing.
            switch (state) {
                case 0:
                    if (identity.equals("personal")) {
                        personalForm.parseAuthInfo(shopInfo);
                        studioForm.fillAuthInfo(shopInfo);
                    }
                    break;
                case 1:
                    if (identity.equals("personal")) {
                        studioForm.fillAuthInfo(shopInfo);
                    }
                    break;
                case 2:
                    if (identity.equals("company")) {
                        companyForm.fillCompanyInfo(shopInfo);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        // The loader is hidden before any outcome is shown.
        hideLoading();
        int status = task.getStatus();
        if (status == 1) {
            String response = task.getDecodedData();
            try {
                JSONObject json = new JSONObject(response);
                String msg = json.getString("msg");
                authStatus = json.getInt("status");
                // Any status other than 1 shows the server message and closes the screen. A JSON
                // error shows the load failure message and leaves the screen open.
                if (authStatus == 1) {
                    shopInfo = json.getJSONObject("data");
                    identity = shopInfo.getString("identity");
                    // Replays the selected page so the form in view is filled once the data
                    // arrives.
                    onPageSelected(selectedTabIndex);
                } else {
                    ToastUtil.show(this, msg);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(this, getString(R.string.net_ungelivable));
            }
        } else {
            // A failed request shows the network error and keeps the screen open.
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, and the back button reaches it through onClick.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            onBackPressed();
            break;
        }
    }
    
}
