/*
 * Builds a tabbed screen from a title area, a TabPageSlideIndicator and a ViewPager whose pages
 * are the fragments a subclass returns, with titles and styling from the other abstract getters.
 * onCreate calls initData to read the subclass's titles, fragments and tab config and inflate one
 * tab view per fragment. It then inflates the page layout, adds the subclass's title layout, sets
 * the content view and calls initViews to link indicator, pager and adapter. Page events from the
 * indicator are forwarded to abstract callbacks, and toggleTitle slides the title content with a
 * 300 ms animation. A touch outside a focused EditText hides the soft keyboard.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.a.f;
import android.support.v4.a.g;
import android.support.v4.a.i;
import android.support.v4.a.l;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.widget.TabBarView;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator;

import java.util.ArrayList;

public abstract class BaseTabActivity extends g {
	private TranslateAnimation slideAnimation;
	private View tabPageView;
	protected DisplayMetrics displayMetrics;
	private String[] titles;
	private TabBarView.TabViewBinder tabConfig;
	private ArrayList<View> tabViews;
	private ArrayList<? extends android.support.v4.app.Fragment> fragments;
	private ViewPager pager;
	private LinearLayout titleView;
	private View titleContent;
	private LinearLayout.LayoutParams titleParams;
	private LayoutInflater inflater;
	private TabPageSlideIndicator indicator;
	/**
	 * Replaced in initData by the subclass's isTableVisible before the indicator reads it.
	 */
	private boolean tableVisible = true;
	/**
	 * Pixel offset of the last title slide, recomputed by animateTitle before every read; the
	 * starting 45 is never used.
	 */
	private int titleMargin = 45;
	/**
	 * 1 after sliding up, 2 after sliding down. Because it starts at 2, a first toggleTitle(false)
	 * does nothing.
	 */
	private int slideState = 2;
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd; while it is true, toggleTitle ignores
	 * requests.
	 */
	private boolean animating = false;
	
	public abstract TabBarView.TabViewBinder createTabConfig();

	public abstract ArrayList<? extends android.support.v4.app.Fragment> createFragments();

	public abstract String[] createTitles();

	public abstract int getBackgroundRes();

	public abstract int getContentLayoutRes();

	public abstract float getTitleHeight();

	public abstract int getOffscreenLimit();

	public abstract int getTextColor();

	public abstract float getTabTextSize();

	public abstract int getTabBackgroundRes();

	public abstract int getTabLayoutRes();

	public abstract int getTableBackgroundRes();

	public abstract int getTableBackgroundColor();

	public abstract View getLineView();
	
	public abstract boolean isTableVisible();
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 45 dp at density 1.5 gives
	 * (int)(67.5 + 0.5) = 68.
	 */
	private int dpToPx(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * displayMetrics is filled in initData, so this only works after that call.
	 */
	private int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	/**
	 * A null token is skipped before the system service is fetched.
	 */
	private void hideKeyboard(IBinder token) {
		if (token == null)
			return;
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * True only when view is an EditText and the point lies outside its window rectangle. The
	 * strict comparisons count an edge as outside: with left 100 and width 200, x = 100 is outside
	 * and x = 150 is inside.
	 */
	private boolean isTouchOutside(View view, MotionEvent event) {
		if ((view == null) || (!(view instanceof EditText)))
			return false;
		int[] l = { 0, 0 };
		view.getLocationInWindow(l);
		int left = l[0];
		int top = l[1];
		int bottom = top + view.getHeight();
		int right = left + view.getWidth();
		if ((event.getX() > left) && (event.getX() < right)
				&& (event.getY() > top) && (event.getY() < bottom)) {
			return false;
		}
		return true;
	}

	/**
	 * Needs inflater set first, since it inflates tab views with it. Tab views are made only when
	 * the layout id is positive and createTabConfig returned non-null, one per fragment, so
	 * tabViews matches fragments in size.
	 */
	private void initData() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		this.titles = createTitles();
		this.fragments = createFragments();

		int tabViewResId = getTabLayoutRes();
		this.tabConfig = createTabConfig();

		if ((tabViewResId > 0) && (this.tabConfig != null)) {
			this.tabViews = new ArrayList<View>();
			for (int i = 0; i < this.fragments.size(); i++) {
				this.tabViews.add(this.inflater.inflate(tabViewResId, null));
			}
		}
		
		this.tableVisible = isTableVisible();
	}

	/**
	 * Uses findViewById, so it must run after setContentView. Tab views go to the indicator only
	 * when initData created them.
	 */
	private void initViews() {
		this.pager = ((ViewPager) findViewById(R.id.pager));

		this.titleContent = findViewById(R.id.title_content_fragment);
		this.pager.setOffscreenPageLimit(getOffscreenLimit());
		this.indicator = ((TabPageSlideIndicator) findViewById(R.id.indicator));
		
		if (this.tabViews != null) {
			this.indicator.setTabViews(this.tabViews, this.tabConfig);
		}
		this.indicator.setScreenWidth(getScreenWidth());
		this.indicator.setTabSize(this.fragments.size());
		this.indicator.setDefaultTablTextSize(getTabTextSize());
		this.indicator.setDefaultTablTextColor(getTextColor());
		this.indicator.setDefaultTbalBackgroundResource(getTabBackgroundRes());
		this.indicator.setTableBackgroundResource(getTableBackgroundRes());
		this.indicator.setTableBackgroundColor(getTableBackgroundColor());
		this.indicator.setLineView(getLineView());
		this.indicator.setTableVisibility(this.tableVisible);

		this.indicator
				.setOnPageChangeListener(new TabPageSlideIndicator.OnTabPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						BaseTabActivity.this.onPageScrolled(arg0, arg1, arg2);
					}

					@Override
					public void onPageSelected(int arg0) {
						BaseTabActivity.this.onPageSelected(arg0);
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						BaseTabActivity.this.onPageScrollStateChanged(arg0);
					}
				});
		TabPagerAdapter tAdapter = new TabPagerAdapter(f());
		this.pager.setAdapter(tAdapter);
		this.indicator.setViewPager(this.pager);

		// 0 is ViewPager's idle scroll state, so the subclass's handler runs once before any
		// swipe.
		onPageScrollStateChanged(0);
	}

	public abstract void onPageScrollStateChanged(int arg0);

	public abstract void onPageScrolled(int arg0, float arg1, int arg2);

	public void setTabTitle(int index, String title) {
		this.indicator.setTabTitle(index, title);
	}

	/**
	 * Moves the indicator before the pager to the same index, which must lie within fragments.
	 */
	public void selectTab(int tabIndex) {
		this.indicator.setTableBarLp(tabIndex);
		this.pager.setCurrentItem(tabIndex);
	}

	/**
	 * Returns at once when the title already sits where asked (slideState 1 with up, 2 without) or
	 * an animation is running.
	 */
	public void toggleTitle(boolean up) {
		if (((this.slideState == 1) && (up))
				|| ((this.slideState == 2) && (!up)) || (this.animating)) {
			return;
		}
		animateTitle(up);
	}

	/**
	 * slideState changes before the animation starts. Sliding up shifts titleContent by
	 * -(titleView height - 45 dp): a 300 px title at density 2 gives -(300 - 90) = -210. Sliding
	 * down uses the positive amount. On end, the animation is cleared and the position is fixed
	 * through layout params: a top margin of titleMargin after sliding up, or zero margins after
	 * sliding down.
	 */
	private void animateTitle(final boolean up) {
		if (up) {
			this.slideState = 1;
			this.titleMargin = (-(this.titleView.getHeight() - dpToPx(45.0F)));
			this.slideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
					this.titleMargin);
		} else {
			this.slideState = 2;
			this.titleMargin = (this.titleView.getHeight() - dpToPx(45.0F));
			this.slideAnimation = new TranslateAnimation(0.0F, 0.0F,
					0.0F, this.titleMargin);
		}
		this.slideAnimation.setDuration(300L);
		this.slideAnimation.setInterpolator(new AccelerateInterpolator());
		this.titleContent.setAnimation(this.slideAnimation);
		this.slideAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation paramAnonymousAnimation) {
						BaseTabActivity.this.titleContent.clearAnimation();
						// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
						BaseTabActivity.this.titleParams = new LinearLayout.LayoutParams(
								-1, -2);
						if (up) {
							BaseTabActivity.this.titleParams.setMargins(0,
									BaseTabActivity.this.titleMargin, 0, 0);
						} else {
							BaseTabActivity.this.titleParams.setMargins(0, 0,
									0, 0);
						}
						BaseTabActivity.this.titleContent
								.setLayoutParams(BaseTabActivity.this.titleParams);
						BaseTabActivity.this.animating = false;
					}

					@Override
					public void onAnimationRepeat(
							Animation paramAnonymousAnimation) {
					}

					@Override
					public void onAnimationStart(
							Animation paramAnonymousAnimation) {
						BaseTabActivity.this.animating = true;
					}
				});
		this.titleContent.startAnimation(this.slideAnimation);
	}

	/**
	 * A position outside titles throws ArrayIndexOutOfBoundsException.
	 */
	public String getTitle(int position) {
		return this.titles[position];
	}

	public abstract void onPageSelected(int position);

	/**
	 * Serves pages straight from the fragments list and labels from titles, so both must be in the
	 * same order and titles must be at least as long as fragments.
	 */
	private class TabPagerAdapter extends l {
		private i fragmentManager;

		public TabPagerAdapter(i fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		/**
		 * The empty body means this adapter does nothing with the container, position and object
		 * it is given.
		 */
		@Override
		public void a(ViewGroup container, int position, Object object) {
		}

		@Override
		public f a(int position) {
			return (f) BaseTabActivity.this.fragments.get(position);
		}

		@Override
		public int b() {
			return BaseTabActivity.this.fragments.size();
		}

		@Override
		public CharSequence c(int position) {
			return BaseTabActivity.this.titles[position];
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Action 0 is ACTION_DOWN, so the check runs once at the start of each gesture. A null
		// focus is safe because isTouchOutside returns false for it, and the event still goes on
		// to super, so hiding the keyboard does not consume the touch.
		if (event.getAction() == 0) {
			View v = getCurrentFocus();
			if (isTouchOutside(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WKApplication.getInstance().trackActivity(this);
		// requestFeature has to come before setContentView, which happens near the end of this
		// method.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Set before initData, which inflates tab views with it.
		this.inflater = LayoutInflater.from(this);

		initData();
		this.tabPageView = this.inflater.inflate(R.layout.lib_new_tabpage,
				null);
		this.tabPageView.setBackgroundResource(getBackgroundRes());
		this.titleView = ((LinearLayout) this.tabPageView
				.findViewById(R.id.titleView));
		
		View v = null;
		// An inflate that throws, as for a missing resource id, is caught and printed, leaving v
		// null so no title layout is added.
		try {
			v = this.inflater.inflate(getContentLayoutRes(), null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Height defaults to 45 dp and is replaced by getTitleHeight in pixels when that is
		// positive. A value of 999 drops these params and adds the view with its own. For example,
		// 60 at density 2 gives 120 px, while 0 keeps 90 px.
		if (v != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					-1, dpToPx(45.0F));
			int param = dpToPx(getTitleHeight());
			if (param > 0) {
				params.height = param;
			}
			if (getTitleHeight() == 999.0f) {
				this.titleView.addView(v);
			} else {
				this.titleView.addView(v, params);
			}
		}

		setContentView(this.tabPageView);
		// Runs after setContentView because it finds the pager and indicator in the content view.
		initViews();
	}
}
