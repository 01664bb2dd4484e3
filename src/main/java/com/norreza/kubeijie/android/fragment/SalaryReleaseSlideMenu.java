/*
 * Builds a search side panel with a keyword box and three swipeable tabs for salary, job category
 * and release date. The tab fragments report choices through the three ProgressListener callbacks,
 * each storing the reported code as a string in one shared JobDetail. A search sends the trimmed
 * keyword, that JobDetail and type 2 to SearchActivity. The view is inflated once and reused, so
 * setup runs only on the first call.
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
import com.norreza.kubeijie.android.callback.ProgressListener;
import com.norreza.kubeijie.android.model.JobDetail;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator.OnTabPageChangeListener;

import java.util.ArrayList;

public class SalaryReleaseSlideMenu extends BaseDialogFragment implements OnClickListener,ProgressListener,OnTabPageChangeListener{
	
	private View rootView;
	private BaseSlidingActivity hostActivity;
	private EditText searchEdit;
	private Button searchButton;
	private SalaryFragment salaryFragment;		//薪资fragment
	private JobTypeFragment categoryFragment;	//	职位类别
	private ReleaseFragment releaseFragment;	//发布日期
	private ViewPager viewPager;
	private TabPageSlideIndicator tabIndicator;
	private UserPrefs searchManager;
	private int tabTextSize = 15;
	private int tabTextColor = R.drawable.selector_indicator_tabtext;
	private ArrayList<f> fragments;
	private String[] tabTitles;
	/**
	 * Shared search parameters filled by onSuccess, onFailure and onTimeout; getSearchParams hands
	 * out this same instance.
	 */
	private JobDetail salaryParams;
	
	private void initData(){
		hostActivity=(BaseSlidingActivity) b();
		salaryParams=new JobDetail();
		// Titles line up by index with the fragments added below; the adapter relies on both lists
		// having three entries.
		tabTitles=new String[3];
		tabTitles[0]=a(R.string.right_salary);
		tabTitles[1]=a(R.string.right_job_categories);
		tabTitles[2]=a(R.string.right_release);
		fragments=new ArrayList<f>();
		salaryFragment=new SalaryFragment();
		categoryFragment=new JobTypeFragment();
		releaseFragment=new ReleaseFragment();
		fragments.add(salaryFragment);
		fragments.add(categoryFragment);
		fragments.add(releaseFragment);
		// All three children report to this fragment, so their choices land in salaryParams
		// through the callbacks below.
		salaryFragment.setListener(this);
		categoryFragment.setListener(this);
		releaseFragment.setListener(this);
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
		// With three pages, a limit of 3 keeps all of them alive so no tab is rebuilt on swipe.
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
		SalaryPagerAdapter pagerAdapter=new SalaryPagerAdapter(d());
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(this);
		
	}
	
	/**
	 * Searches only when the trimmed keyword is not empty; salary and other choices alone never
	 * start a search.
	 */
	private void doSearch(){
		String sword=searchEdit.getText().toString().trim();
		if(!sword.equals("")){
			Intent intent=new Intent(hostActivity,SearchActivity.class);
			intent.putExtra("searchWord", sword);
			// The extra key here is "rightThree" with type 2, unlike the job-type panel's
			// "rightFour" with type 3.
			intent.putExtra("rightThree", salaryParams);
			intent.putExtra("type",2);
			a(intent);
		}
	}
	
	public JobDetail getSearchParams(){
		return salaryParams;
	}

	/**
	 * Closes the host's slide menu, then tries the search, which a blank keyword still skips.
	 */
	@Override
	public void onFinish() {
		hostActivity.getSlideMenu().closeMenu();
		doSearch();
	}

	/**
	 * Reuses the cached view, detaching it from any previous parent since a View may belong to
	 * only one parent.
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

	/**
	 * Salary comes in as the code, so code 5 becomes "5"; msg is ignored and each call overwrites
	 * the earlier value.
	 */
	@Override
	public void onSuccess(int code, String msg) {
		salaryParams.setSalary(String.valueOf(code));
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	/**
	 * Stores the job category as the stringified code; msg is ignored.
	 */
	@Override
	public void onFailure(int code, String msg) {
		salaryParams.setCategory(String.valueOf(code));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Stores the release date as the stringified code, replacing any earlier choice.
	 */
	@Override
	public void onTimeout(int code, String msg) {
		salaryParams.setReleaseDate(String.valueOf(code));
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
	 * Serves the three prebuilt fragments by index, with the page count and titles taken from
	 * tabTitles.
	 */
	class SalaryPagerAdapter extends n {
		
		public SalaryPagerAdapter(i fm) {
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

}
