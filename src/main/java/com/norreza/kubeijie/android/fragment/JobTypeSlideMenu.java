/*
 * Builds a search side panel with a keyword box and three swipeable tabs for job type, job
 * category and minimum education. The tab fragments report selections through this fragment's
 * listener methods, which write them into one shared ResumeFilter. A search then sends
 * SearchActivity an Intent with the trimmed keyword, that filter and type 3. The root view is
 * inflated once and reused, so initData runs before initViews on the first call only, and
 * initViews depends on the fragments and host that initData sets up.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.f;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.callback.ResponseListener;
import com.norreza.kubeijie.android.model.ResumeFilter;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator.OnTabPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JobTypeSlideMenu extends BaseDialogFragment implements OnClickListener,ResponseListener,OnTabPageChangeListener{
	
	private View rootView;
	private BaseSlidingActivity hostActivity;
	private EditText searchEdit;
	private Button searchButton;
	private JobTypeMultiChoiceFragment jobTypeFragment;		//工作类型
	private JobCategoryFragment jobCategoryFragment;	//	职位类别
	private EduFragment eduFragment;			//	最低学历
	private ViewPager viewPager;
	private TabPageSlideIndicator tabIndicator;
	private UserPrefs searchManager;
	private int tabTextSize = 15;
	private int tabTextColor = R.drawable.selector_indicator_tabtext;
	private ArrayList<f> fragments;
	private String[] tabTitles;
	/**
	 * Single filter instance that every child callback mutates and doSearch sends; getSearchParams
	 * returns this same object, so callers see later changes.
	 */
	private ResumeFilter jobParams;
	private HashMap<String,Boolean> checkedItems;
	
	private void initData(){
		jobParams=new ResumeFilter();
		// Holds only job-type keys that are currently checked, because onResult drops a key once it
		// is unchecked.
		checkedItems=new HashMap<String,Boolean>();
		hostActivity=(BaseSlidingActivity) b();
		// Title order must match the order the fragments are added below, because the adapter
		// looks up both by the same page index.
		tabTitles=new String[3];
		tabTitles[0]=a(R.string.right_job_type);
		tabTitles[1]=a(R.string.right_job_categories);
		tabTitles[2]=a(R.string.right_edu);
		fragments=new ArrayList<f>();
		jobTypeFragment=new JobTypeMultiChoiceFragment();
		jobCategoryFragment=new JobCategoryFragment();
		eduFragment=new EduFragment();
		fragments.add(jobTypeFragment);
		fragments.add(jobCategoryFragment);
		fragments.add(eduFragment);
		// Registering this fragment as listener routes the children's choices into its callbacks;
		// without it jobParams stays empty.
		jobTypeFragment.setListener(this);
		jobCategoryFragment.setListener(this);
		eduFragment.setListener(this);
		searchManager=UserPrefs.getInstance(b());
	}
	
	private void initViews(){
		searchEdit=(EditText)rootView.findViewById(R.id.slide_right_edit);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					doSearch();
					return true;
				}
				return false;
			}
		});
		
		searchButton=(Button)rootView.findViewById(R.id.slide_right_btn);
		searchButton.setOnClickListener(this);
		
		viewPager=(ViewPager)rootView.findViewById(R.id.pager);
		// A limit of 3 with only three pages keeps every page alive while swiping, so no tab's
		// selection UI is rebuilt when it scrolls off screen.
		viewPager.setOffscreenPageLimit(3);
		tabIndicator=(TabPageSlideIndicator)rootView.findViewById(R.id.indicator);
		tabIndicator.setScreenWidth(ScreenUtil.getScreenWidth(hostActivity));
		if(fragments!=null){
			tabIndicator.setTabSize(fragments.size());
		}
		tabIndicator.setDefaultTablTextSize(tabTextSize);
		tabIndicator.setDefaultTablTextColor(tabTextColor);
		tabIndicator.setTableBackgroundResource(R.color.text_color_1);
		tabIndicator.setDefaultTbalBackgroundResource(R.drawable.vpi__tab_indicators);
		tabIndicator.setTableHeight(0);
		// The adapter serves the prebuilt fragment instances by index and takes its page count
		// from tabTitles, so tabTitles and fragments must stay the same length (3).
		JobTypePagerAdapter pagerAdapter=new JobTypePagerAdapter(d());
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(this);
		
	}
	
	/**
	 * Runs only for a non-blank keyword: the text is trimmed first, so "  java " searches for
	 * "java" while "   " does nothing, and filter choices alone never start a search.
	 */
	private void doSearch(){
		String sword=searchEdit.getText().toString().trim();
		if(!sword.equals("")){
			Intent intent=new Intent(hostActivity,SearchActivity.class);
			intent.putExtra("searchWord", sword);
			// The filter travels under the key "rightFour" together with type 3.
			intent.putExtra("rightFour", jobParams);
			intent.putExtra("type",3);
			a(intent);
		}
	}
	
	public ResumeFilter getSearchParams(){
		return jobParams;
	}

	/**
	 * Closes the host's slide menu first, then searches; the menu closes even when a blank keyword
	 * makes doSearch do nothing.
	 */
	@Override
	public void onFinish() {
		hostActivity.getSlideMenu().closeMenu();
		doSearch();
	}

	/**
	 * Caches the inflated view across calls; on reuse it is detached from its old parent first,
	 * since a View can have only one parent and adding it again would throw IllegalStateException.
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView==null){
			rootView=inflater.inflate(R.layout.layout_slidemenu_right, null);
			initData();
			initViews();
		}else{
			ViewGroup parent=(ViewGroup)rootView.getParent();
			if(parent!=null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onSuccess(int code, String msg) {
		// onSuccess carries the category and onFailure the education. The code is stored as a
		// string and msg is ignored. Job types arrive through onResult instead.
		jobParams.setCategory(String.valueOf(code));
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	@Override
	public void onFailure(int code, String msg) {
		jobParams.setEducation(String.valueOf(code));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.slide_right_btn:
			doSearch();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pager adapter over the shared lists: a returns the stored fragment for a page index, b the
	 * page count (3) and c that page's tab title.
	 */
	class JobTypePagerAdapter extends n {
		
		public JobTypePagerAdapter(i fm) {
			super(fm);
		}

		@Override
		public f a(int index) {
			f fragment=fragments.get(index);	
			return fragment;
		}

		@Override
		public int b() {
			return tabTitles.length;
		}
		
		@Override
		public CharSequence c(int position) {
			return tabTitles[position];
		}
		
	};

	/**
	 * Keeps checkedItems as the set of checked keys, then rebuilds the comma list from it.
	 * Example: checking "1" then "3" gives "1,3" or "3,1", since HashMap iteration order is
	 * unspecified; unchecking "1" then leaves "3", and unchecking everything leaves "". Checking
	 * the same key twice just overwrites its entry, so no key repeats.
	 */
	@Override
	public void onResult(String keys, String group, boolean checked) {
		checkedItems.put(keys, checked);
		if(checkedItems.containsKey(keys)){
			if(!checked){
				checkedItems.remove(keys);
			}
		}
		// rebuild the comma-separated list of checked keys
		String jtypes="";
		for(Map.Entry<String, Boolean> entry:checkedItems.entrySet()){
			String k=entry.getKey();
			boolean b=entry.getValue();
			if(b){
				if(jtypes.isEmpty()){
					jtypes=k.toString();
				}else{
					jtypes=jtypes+","+k.toString();
				}
			}else{
				jtypes=jtypes.replace(k.toString(), "").replace(","+k,"");
			}
		}
		jobParams.setJobTypes(jtypes);
	}

}
