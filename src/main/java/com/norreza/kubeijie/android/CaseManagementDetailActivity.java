/*
 * Shows one case: its description as HTML text and its images in a slide view. The case arrives as
 * the SearchParams extra "data" (or from saved state on recreation); timeRange holds the
 * description and keyword the case_id sent to "m.php?do=case" with view "file". parseImages fills
 * both the URL list for the photo wall and Stat entries for the slider, then shows the slider or a
 * placeholder image depending on whether any images came back. Tapping a slide opens
 * PhotowallActivity at that position.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.SearchParams;
import com.norreza.kubeijie.android.model.Stat;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.widget.PointSlideView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseManagementDetailActivity extends ApiActivity implements PointSlideView.OnPointClickListener{
	private PointSlideView slideView;
	private SearchParams caseInfo;
	private TextView detailText;
	/**
	 * Set only when an image reply with status 1 parses; holds save_name values in slide order, so
	 * a slide position indexes it.
	 */
	private ArrayList<String> imgurls;
	private UserPrefs userSession;
	private int imgHeight = 0;
	private int defaultImg = 0;
	private ImageView vpimg;

	private void initData(Bundle savedInstanceState){
		defaultImg = R.drawable.loading2;
		// Slider height is the screen width divided by 2.5: a 1080 px wide screen gives 432 px.
		imgHeight = (int) (ScreenUtil.getScreenWidth(this) / 2.5f);
		userSession = UserPrefs.getInstance(this);
		if(savedInstanceState == null){
			caseInfo = (SearchParams) this.getIntent().getSerializableExtra("data");
		}else{
			caseInfo = (SearchParams)savedInstanceState.getSerializable("data");
		}
	}
	
	private void parseImages(String data){
		try{
			JSONObject json = new JSONObject(data);
			int status = json.getInt("status");
			if(status == 1){
				imgurls = new ArrayList<String>();
				ArrayList<Stat> stats = new ArrayList<Stat>();
				JSONArray jsonArray = json.getJSONArray("data");
				int size = jsonArray.length();
				for(int i = 0; i < size; i++){
					JSONObject jObject = jsonArray.getJSONObject(i);
					JsonWrapper jWrapper = new JsonWrapper(jObject);
					imgurls.add(jWrapper.getString2("save_name"));
					// Each Stat carries the image data: count is height, total is width, name is
					// file_id and label is save_name.
					Stat s = new Stat();
					s.setCount(jWrapper.getInt("height"));
					s.setTotal(jWrapper.getInt("width"));
					s.setName(jWrapper.getString2("file_id"));
					s.setLabel(jWrapper.getString2("save_name"));
					stats.add(s);
				}
				slideView.setDatas(stats);
				// With no images, the slider is hidden and the placeholder ImageView takes its
				// place.
				if(size == 0){
					slideView.setVisibility(View.GONE);
					vpimg.setVisibility(View.VISIBLE);
				}else{
					slideView.setVisibility(View.VISIBLE);
					vpimg.setVisibility(View.GONE);
				}
			}else{
				// A status other than 1 leaves the slider showing the loading drawable as its
				// background.
				slideView.setBackgroundResource(defaultImg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initView(){
		setNavTitle(getString(R.string.case_detail_title));
		slideView = (PointSlideView) this.findViewById(R.id.vp_pager);
		detailText = (TextView) this.findViewById(R.id.detail_textTV);
		vpimg = (ImageView) this.findViewById(R.id.vp_img);
		adjustLayout();
		slideView.setOnPointSlideViewClickListener(this);
		// Relies on initData having set caseInfo before initView runs.
		TextLinkHandler.getInstance().setHtmlText(this, caseInfo.getTimeRange(), detailText);
		requestImages();
	}
	
	/**
	 * 调整界面显示，主要是放大高度
	 */
	private void adjustLayout(){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideView.getLayoutParams();
		params.height = imgHeight;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		slideView.setLayoutParams(params);
		// The same params object is applied to both views, so the placeholder gets the slider's
		// computed size.
		vpimg.setLayoutParams(params);
	}
	
	private void requestImages(){
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("view", "file");
		params.put("access_token", userSession.getUserAccessToken());
		params.put("case_id", caseInfo.getKeyword());
		sendRequest("m.php?do=case", params);
	}
	
	@Override
	public void onResponse(RequestTask response) {
		int status = response.getStatus();
		this.hideLoading();
		if(status == 1){
			String data = response.getDecodedData();
			parseImages(data);
		}else{
			// A failed request shows the same loading drawable as a status other than 1.
			slideView.setBackgroundResource(defaultImg);
		}
	}

	@Override
	public void onPointClick(int position) {
		// The tapped position is passed on as the starting index into the URL list.
		if(imgurls.size() > 0){
			Intent intent = new Intent(this, PhotowallActivity.class);
			intent.putExtra("imgurls", imgurls);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_casemanagementdetail);
		initData(savedInstanceState);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the case under the key initData reads back on recreation.
		outState.putSerializable("data", caseInfo);
	}
}
