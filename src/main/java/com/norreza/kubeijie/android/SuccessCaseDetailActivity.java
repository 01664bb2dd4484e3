/*
 * Shows one case in detail. Its Summary comes from the "data" extra, or from saved state after the
 * activity is recreated. The article is requested from the case endpoint, its HTML content is
 * rendered into a text view, and its content images are listed. Tapping an image opens
 * PhotowallActivity at that position over the full URL list. initData must run before bindViews
 * because the nav title is read from caseItem.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.TalentGridAdapter;
import com.norreza.kubeijie.android.model.Summary;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.widget.LinearList;
import com.norreza.kubeijie.android.widget.RKLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuccessCaseDetailActivity extends ApiActivity implements
		View.OnClickListener, LinearList.LinearListItemClickListener,
		RKLoadLayout.OnRetryListener {

	private Summary caseItem;

	private RKLoadLayout loadLayout;
	private String loadingText;

	private TextView descView;

	private LinearList contentList;
	/**
	 * parseDetail appends to this list without clearing it, and the same list is handed both to
	 * the grid adapter and to PhotowallActivity.
	 */
	private ArrayList<String> imageUrls;

	private UserPrefs accountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_successcase_detail);

		initData(savedInstanceState);
		bindViews();
		loadDetail();
	}

	private void initData(Bundle savedInstanceState) {
		loadingText = getString(R.string.loading_value);
		imageUrls = new ArrayList<String>();
		accountManager = UserPrefs.getInstance(this);

		// A null bundle means a first launch, so the Summary is read from the intent; after
		// recreation it comes from the copy that onSaveInstanceState stored under the same key.
		if (null == savedInstanceState) {
			caseItem = (Summary) getIntent().getSerializableExtra("data");
		} else {
			caseItem = (Summary) savedInstanceState.getSerializable("data");
		}
	}

	private void parseDetail(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			// This is a second check, on the JSON "status" field; onResponse has already checked
			// the request status. A failure here shows the empty layout rather than the error
			// layout.
			if(status!=1){
				loadLayout.showEmptyDefault(false);
			}else{
				jsonObject = jsonObject.getJSONObject("data");
				String content = jsonObject.getString("art_content");
				// The content is handed over as HTML for TextLinkHandler to render into descView.
				TextLinkHandler.getInstance().setHtmlText(this, content, descView);

				JSONArray contentimgArray = jsonObject.getJSONArray("content_img");
				int size = contentimgArray.length();
				for (int i = 0; i < size; i++) {
					imageUrls.add(contentimgArray.getString(i));
				}

				contentList.setAdapter(new TalentGridAdapter(this, imageUrls));
			}
		} catch (Exception e) {
			// Any parse failure, including a missing key, falls back to the empty layout.
			loadLayout.showEmptyDefault(false);
			e.printStackTrace();
		}
	}

	private void bindViews() {
		setNavTitle(caseItem.getSummary());
		loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
		loadLayout.setRKRetryListener(this);

		contentList = (LinearList) findViewById(R.id.linearList);
		contentList.setOnItemClickListener(this);

		descView = (TextView) findViewById(R.id.detail_desc_tv);

		findViewById(R.id.searchOrshare_btn).setOnClickListener(this);
		findViewById(R.id.edit_btn).setOnClickListener(this);
	}

	private void loadDetail() {
		loadLayout.showLoadingMessage(loadingText);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "suc_detail");
		// The article id sent to the server is taken from the summary's title field.
		params.put("art_id", caseItem.getTitle());
		sendRequest("m.php?do=case", params);
	}

	@Override
	public void onResponse(RequestTask request) {
		// The loading state is cleared first, so both branches below start from the success
		// layout.
		loadLayout.showSuccess(false);
		int requestCode = request.getStatus();
		String data = request.getDecodedData();
		if (requestCode == 1) {
			parseDetail(data);
		} else {
			loadLayout.showError(false);
		}
	}

	@Override
	public void onItemClick(LinearList parent, View view, int position) {
		Intent intent = new Intent(this, PhotowallActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("imgurls", imageUrls);
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("data", caseItem);
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchOrshare_btn:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.edit_btn:
			// An empty access token is treated as not logged in, so LoginActivity opens instead of
			// the requirement screen.
			if (accountManager.getUserAccessToken().equals("")) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, RequirementAcitivty.class));
			}
			break;

		default:
			break;
		}
	}
}
