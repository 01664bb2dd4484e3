/*
 * Hosts a five-tab search screen where one keyword from the search box goes to five search
 * fragments at once. onCreate builds the fragments and their titles, attaches them to a ViewPager
 * with a tab strip, then restores the keyword and selected tab from the intent or from saved
 * state. On the first resume the keyword is put into the box and doSearch runs shortly after.
 * Later searches come from the search button or the keyboard's search action. The keyword and tab
 * index are saved across recreation, but the filter extras are read only from the intent.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.f;
import android.support.v4.a.g;
import android.support.v4.a.i;
import android.support.v4.a.l;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.EnterpriseListFragment;
import com.norreza.kubeijie.android.fragment.JobSearchFragment;
import com.norreza.kubeijie.android.fragment.ResumeSearchFragment;
import com.norreza.kubeijie.android.fragment.ShopSearchFragment;
import com.norreza.kubeijie.android.fragment.TaskSearchFragment;
import com.norreza.kubeijie.android.model.TaskFilter;
import com.norreza.kubeijie.android.model.JobDetail;
import com.norreza.kubeijie.android.model.RecordKey;
import com.norreza.kubeijie.android.model.ResumeFilter;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class SearchActivity extends g implements OnClickListener {
	/**
	 * Index of the selected tab, 0 to 4, in the order set by initFragments.
	 */
	private int currentType;
	/**
	 * Guards onResume so the initial text fill and the automatic search happen once per activity
	 * instance.
	 */
	private boolean initialized=false;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private EditText searchEdit;

	private String searchWord="";
	private TaskSearchFragment requirementFragment;
	private ShopSearchFragment personFragment;
	private JobSearchFragment rightThreeFragment;
	private ResumeSearchFragment rightFourFragment;
	private EnterpriseListFragment projectFragment;
	private RecordKey personExtra;
	private JobDetail rightThreeExtra;
	private ResumeFilter rightFourExtra;
	private TaskFilter requirementExtra;
	/**
	 * List index is tab order: 0 task, 1 shop, 2 job, 3 resume and 4 enterprise fragments,
	 * matching tabTitles.
	 */
	private ArrayList<f> fragments;
	private String[] tabTitles;

	private void restoreState(Bundle savedInstanceState){
		// On a fresh start everything comes from the intent, with the tab defaulting to 0. When
		// restoring, only the word and tab come back, so the four extras stay null and doSearch
		// passes null to each fragment.
		if(savedInstanceState==null){
			searchWord=this.getIntent().getStringExtra("searchWord");
			currentType=this.getIntent().getIntExtra("type", 0);
			requirementExtra=(TaskFilter) getIntent().getSerializableExtra("requirement");
			personExtra=(RecordKey) getIntent().getSerializableExtra("person");
			rightThreeExtra=getIntent().getParcelableExtra("rightThree");
			rightFourExtra=getIntent().getParcelableExtra("rightFour");
		}else{
			searchWord=savedInstanceState.getString("searchWord");
			currentType=savedInstanceState.getInt("type",0);
		}
		// Must run after the adapter is set in onCreate, otherwise there are no pages to select.
		viewPager.setCurrentItem(currentType);
	}

	private void initFragments(){
		fragments=new ArrayList<f>();
		requirementFragment=new TaskSearchFragment();
		personFragment=new ShopSearchFragment();
		rightThreeFragment =JobSearchFragment.newInstance();
		rightFourFragment= ResumeSearchFragment.newInstance();
		projectFragment= EnterpriseListFragment.newInstance();

		fragments.add(requirementFragment);
		fragments.add(personFragment);
		fragments.add(rightThreeFragment);
		fragments.add(rightFourFragment);
		fragments.add(projectFragment);
	}

	private void initTitles(){
		// Five titles in the same order as fragments; the adapter takes its page count from this
		// array's length, so both lists must stay the same size.
		tabTitles=new String[]{getString(R.string.find_require_value),"找人才",getString(R.string.qiuzhi),getString(R.string.zhaojianli),"找项目"};
	}

	private void doSearch(){
		try{
			String word=searchEdit.getText().toString().trim();
			// An empty or all-space box does nothing. Otherwise the keyboard is hidden and every
			// fragment receives the word, each with its own filter extra.
			if(!word.equals("")){
				KeyboardUtils.hideKeyboard(this);
				requirementFragment.search(word,requirementExtra);
				personFragment.applyFilter(word, personExtra);
				rightThreeFragment.search(word,rightThreeExtra);
				rightFourFragment.applyFilter(word,rightFourExtra);
				projectFragment.search(word);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.search_btn:
				doSearch();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The old fragments are not restored: the pager shows the new ones that doSearch reaches.
		super.onCreate(null);
		setContentView(R.layout.layout_search_nav);

		initFragments();
		initTitles();

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);


		searchEdit=(EditText) findViewById(R.id.search_et);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// With five pages, a limit of four keeps every page within range of whichever page is
		// selected, so all five fragments stay alive for doSearch to call.
		viewPager.setOffscreenPageLimit(4);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		viewPager.setAdapter(new SearchPagerAdapter(f()));
		tabStrip.setViewPager(viewPager);

		restoreState(savedInstanceState);

		// The keyboard is toggled open only when no starting word was given, after a 300 ms delay.
		if(searchWord==null){
			searchEdit.postDelayed(new Runnable(){
				public void run(){
					KeyboardUtils.hideKeyboard(SearchActivity.this);
					KeyboardUtils.toggleKeyboard((Context) SearchActivity.this);
				}
			}, 300);
		}

		searchEdit.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				KeyboardUtils.hideKeyboard(SearchActivity.this);
				KeyboardUtils.toggleKeyboard((Context) SearchActivity.this);
			}
		});
		searchEdit.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					doSearch();
					return true;
				}
				return false;
			}

		});
	}

	@Override
	public void onResume(){
		super.onResume();
		if(!initialized){
			initialized=true;
			searchEdit.setText(searchWord);
			// setSelection needs a non-null word; it puts the cursor at the end of the restored
			// text.
			if(searchWord!=null){
				searchEdit.setSelection(searchWord.length());
			}
			// Runs the first search 200 ms later on the word just set; if that word is empty,
			// doSearch does nothing.
			searchEdit.postDelayed(new Runnable(){
				public void run(){
					doSearch();
				}
			}, 200);
		}

		// Runs on every resume, not only the first, whenever WKApplication.onlineMode is set.
		if(WKApplication.onlineMode){
			requirementFragment.reset();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys are the ones restoreState reads back.
		outState.putString("searchWord",searchEdit.getText().toString());
		outState.putInt("type",viewPager.getCurrentItem());
	}

	/**
	 * Serves the pager: c gives the tab title at a position, a the fragment at an index and b the
	 * page count taken from tabTitles.
	 */
	class SearchPagerAdapter extends l {
		public SearchPagerAdapter(i fm) {
			super(fm);
		}
		@Override
		public CharSequence c(int position) {
			return tabTitles[position];
		}
		@Override
		public f a(int num) {
			return fragments.get(num);
		}
		@Override
		public int b() {
			return tabTitles.length;
		}
	}

}
