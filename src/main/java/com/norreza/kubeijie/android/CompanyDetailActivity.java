/*
 * Shows a read-only company profile for the id passed in the intent extra "id". onCreate binds the
 * views, then requestDetail sends a detail request with that id as e_id. onResponse fills the text
 * views and turns the comma-separated welfare names into tags through CompanyTagAdapter. A server
 * status other than 1 shows the server message and closes; a JSON error shows a generic data error
 * and closes.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.Enterprise;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.widget.flowlayout.BaseTagAdapter;
import com.norreza.kubeijie.android.widget.flowlayout.TagFlowLayout;
import com.norreza.kubeijie.android.widget.flowlayout.TagFlowParent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDetailActivity extends ApiActivity {
    private UserPrefs session;
    private String companyId;
    private TextView nameText, industryText, natureText, scaleText, contactText, mailText, addressText, introText;
    private TagFlowLayout tagLayout;

    /**
     * Passed with the request, but onResponse does not check it and treats every response as the
     * detail reply.
     */
    private static int detailRequestCode = 1;

    /**
     * Also loads session and companyId, which onResponse reads later, so it must run before any
     * response.
     */
    private void requestDetail() {
        showLoading();
        session = UserPrefs.getInstance(this);
        companyId = getIntent().getStringExtra("id");
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("view", "detail");
        parameters.put("access_token", session.getUserAccessToken());
        parameters.put("e_id", (companyId));//企业id
        sendRequestWithMode("m.php?do=enterprise",
                parameters, detailRequestCode, null,
                "");
    }

    private void initViews() {
        setNavTitle(getString(R.string.company_detail));
        nameText = (TextView) findViewById(R.id.p_company_name);
        industryText = (TextView) findViewById(R.id.p_company_hangye);
        natureText = (TextView) findViewById(R.id.p_company_xingzhi);
        scaleText = (TextView) findViewById(R.id.p_company_guimo);
        contactText = (TextView) findViewById(R.id.p_company_contact);
        mailText = (TextView) findViewById(R.id.p_company_mail);
        addressText = (TextView) findViewById(R.id.p_company_address);
        introText = (TextView) findViewById(R.id.p_company_jieshao);
        tagLayout = (TagFlowLayout) findViewById(R.id.flow_layout);
    }

    @Override
    public void onResponse(RequestTask result) {
        hideLoading();
        int status = result.getStatus();
        try {
            // Only a transport status of 1 is parsed; any other status just hides the loader and
            // leaves the views empty.
            if (status == 1) {
                JSONObject obj = new JSONObject(result.getDecodedData());
                if(obj.getInt("status") == 1){
                    JSONObject dataJson = obj.getJSONObject("data");
                    Enterprise enterprise = new Enterprise(dataJson);
                    if (enterprise != null) {
                        nameText.setText(enterprise.getName());
                        industryText.setText(enterprise.getIndustryName());
                        natureText.setText(enterprise.getNatureName());
                        scaleText.setText(enterprise.getScaleName());
                        contactText.setText(enterprise.getContact());
                        mailText.setText(enterprise.getEmail());
                        addressText.setText(enterprise.getAddress());
                        introText.setText(enterprise.getIntro());
                        String welfare = enterprise.getWelfareName();
                        // Splits names into one tag each, e.g. "A,B" gives two tags and "A" gives
                        // one; String.split drops trailing empty parts, so "A,B," also gives two.
                        if(welfare.contains(",")){
                            tagLayout.setAdapter(new CompanyTagAdapter(Arrays.asList(welfare.split(","))));
                        }else {
                            tagLayout.setAdapter(new CompanyTagAdapter(Arrays.asList(welfare)));
                        }
                        if(!session.getEnterpriseId().equals(companyId)){

                        }
                    }
                }else{
                    ToastUtil.show(this, obj.getString("msg"));
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.error_data_value));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_companydetail);
        initViews();
        requestDetail();
    }

    /**
     * Builds one tag view per welfare name for the TagFlowLayout.
     */
    class CompanyTagAdapter extends BaseTagAdapter<String> {

        public CompanyTagAdapter(List<String> list) {
            super(list);
        }

        @Override
        public View getView(TagFlowParent parent, int position, String item) {
            // Inflates layout_tag with no parent and sets its text from getItem(position).
            View tagView = getLayoutInflater().inflate(
                    R.layout.layout_tag, null);
            TextView text = (TextView) tagView.findViewById(R.id.tv_item);
            text.setText(getItem(position));

            return tagView;
        }
    }
}
