/*
 * Drives a sliding-menu activity with one content fragment, a left menu, five right-side menus,
 * and one "other" menu chosen at a time. Subclasses supply the content fragment and the title
 * handling. showOtherMenu, showRightMenu and restoreMenus each build one transaction from f().a(),
 * pass fragments to its calls and end with a(). showingOther, otherMenuFragment and rightType
 * record which group is current. onCreate must run first: it sets leftMenuFragment and
 * contentFragment, which later methods use without null checks, and through showMainMenu it makes
 * the first showOtherMenu call, which is where the right menus are created.
 */
package com.norreza.kubeijie.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.f;
import android.support.v4.a.o;
import android.view.View;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.ForgetPasswordFragment;
import com.norreza.kubeijie.android.fragment.LoginFragment;
import com.norreza.kubeijie.android.fragment.BaseTabFragment;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.fragment.SearchFilterFragment;
import com.norreza.kubeijie.android.fragment.HomeSearchFragment;
import com.norreza.kubeijie.android.fragment.SalaryReleaseSlideMenu;
import com.norreza.kubeijie.android.fragment.JobTypeSlideMenu;
import com.norreza.kubeijie.android.fragment.SearchSlideMenu;
import com.norreza.kubeijie.android.fragment.RegisterFragment;
import com.norreza.kubeijie.android.fragment.SetPasswordFragment;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.util.DensityUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public abstract class BaseSlidingActivity extends com.jeremyfeinstein.slidingmenu.lib.a.b_2 implements SlidingMenu.c, SlidingMenu.d {

	/** 是否正在显示其他菜单 **/
	private boolean showingOther = false;
	
	/** 当前的其他菜单 **/
	private f otherMenuFragment;
	
	/** 左侧菜单项 **/
	private LeftMenuFragment leftMenuFragment;
	
	/** 内容页 **/
	private BaseTabFragment contentFragment;
	
	/** 五个右侧菜单 **/
	private SearchFilterFragment rightMenuFragment0;
	private HomeSearchFragment rightMenuFragment1;
	private SalaryReleaseSlideMenu rightMenuFragment2;
	private JobTypeSlideMenu rightMenuFragment3;
	private SearchSlideMenu rightMenuFragment4;
	/** 首页菜单 **/
	private LoginFragment homeMenuFragment;

	/** 帮助菜单 **/
	private RegisterFragment helpMenuFragment;

	/** 系统设置菜单 **/
	private ForgetPasswordFragment settingsMenuFragment;

	/** 搜索菜单 **/
	private SetPasswordFragment searchMenuFragment;
	
	/**
	 * Last type given to showRightMenu, where 0 to 4 pick rightMenuFragment0 to
	 * rightMenuFragment4. getRightData reads it, and it survives recreation under the key
	 * "rightType".
	 */
	private int rightType;
	/**
	 * Created on the first getRightData call and reused afterwards, so each call overwrites the
	 * same bundle's data. It is null until then and is saved under "right".
	 */
	private DataBundle rightData;
	
	
	/**
	 * Records menu as the current other menu. On the first call only, the null checks create all
	 * five right menus, each paired with its own fl_right_menu container id and then passed to b.
	 * Later calls skip those blocks and pass only the given menu, with fl_other_menu, to b and
	 * then to c.
	 */
	private void showOtherMenu(f menu) {
		showingOther = true;
		otherMenuFragment = menu;

		o transaction = f().a();
		if (rightMenuFragment0 == null) {
			rightMenuFragment0 = new SearchFilterFragment();
			transaction.b(R.id.fl_right_menu0, rightMenuFragment0);
			transaction.b(rightMenuFragment0);
		}
		
		if (rightMenuFragment1 == null) {
			rightMenuFragment1 = new HomeSearchFragment();
			transaction.b(R.id.fl_right_menu1, rightMenuFragment1);
			transaction.b(rightMenuFragment1);
		}
		if (rightMenuFragment2 == null) {
			rightMenuFragment2 = new SalaryReleaseSlideMenu();
			transaction.b(R.id.fl_right_menu2, rightMenuFragment2);
			transaction.b(rightMenuFragment2);
		}
		if (rightMenuFragment3 == null) {
			rightMenuFragment3 = new JobTypeSlideMenu();
			transaction.b(R.id.fl_right_menu3, rightMenuFragment3);
			transaction.b(rightMenuFragment3);
		}
		if (rightMenuFragment4 == null) {
			rightMenuFragment4 = new SearchSlideMenu();
			transaction.b(R.id.fl_right_menu4, rightMenuFragment4);
			transaction.b(rightMenuFragment4);
		}
		
		transaction.b(R.id.fl_other_menu, menu);

		transaction.c(menu);
		transaction.a();
	}

	/**
	 * showHomeMenu runs first, so otherMenuFragment is homeMenuFragment by the time it reaches b
	 * below. That call also runs its own transaction and sets showingOther to true, which the next
	 * line resets to false.
	 */
	private void showMainMenu() {
		showHomeMenu();
		showingOther = false;
		o transaction = f().a();
		transaction.b(otherMenuFragment);
		transaction.c(leftMenuFragment);
		transaction.a();
	}

	/**
	 * Switches the SlidingMenu to RIGHT mode and passes the left and other menus to b. The four
	 * right menus not matching type go to b and the matching one goes to c; for example, type 2
	 * passes 0, 1, 3 and 4 to b and rightMenuFragment2 to c. A type outside 0 to 4 hits no case,
	 * so only the left and other menus are passed, yet rightType still stores it.
	 */
	public void showRightMenu(int type) {
		SlidingMenu sm = x();
		sm.setMode(SlidingMenu.RIGHT);

		o transaction = f().a();
		transaction.b(leftMenuFragment);
		if (otherMenuFragment != null) {
			transaction.b(otherMenuFragment);
		}
		
		rightType = type;
		switch (type) {
		case 0:
			transaction.b(rightMenuFragment1);
			transaction.b(rightMenuFragment2);
			transaction.b(rightMenuFragment3);
			transaction.b(rightMenuFragment4);
			transaction.c(rightMenuFragment0);
			break;
		case 1:
			transaction.b(rightMenuFragment0);
			transaction.b(rightMenuFragment2);
			transaction.b(rightMenuFragment3);
			transaction.b(rightMenuFragment4);
			transaction.c(rightMenuFragment1);
			break;
		case 2:
			transaction.b(rightMenuFragment0);
			transaction.b(rightMenuFragment1);
			transaction.b(rightMenuFragment3);
			transaction.b(rightMenuFragment4);
			transaction.c(rightMenuFragment2);
			break;
		case 3:
			transaction.b(rightMenuFragment0);
			transaction.b(rightMenuFragment1);
			transaction.b(rightMenuFragment2);
			transaction.b(rightMenuFragment4);
			transaction.c(rightMenuFragment3);
			break;
		case 4:
			transaction.b(rightMenuFragment0);
			transaction.b(rightMenuFragment1);
			transaction.b(rightMenuFragment2);
			transaction.b(rightMenuFragment3);
			transaction.c(rightMenuFragment4);
			break;
		}
		
		transaction.a();
	}

	public void setTitle(int index, String title) {
		applyTitle(index, title);
	}

	public void selectLeftItem(int index) {
		leftMenuFragment.selectItemById(index);
	}

	public abstract void applyTitle(int index, String title);

	/**
	 * One SetPasswordFragment is kept across calls, and each call hands it the new keyword through
	 * setAccount before showing it as the other menu.
	 */
	public void showSearch(String keyword) {
		if (searchMenuFragment == null)
			searchMenuFragment = new SetPasswordFragment();
		searchMenuFragment.setAccount(keyword);

		showOtherMenu(searchMenuFragment);
	}

	/**
	 * Puts the SlidingMenu back in LEFT mode and passes every right menu created so far to b. When
	 * mainMenu is true, or showingOther is false, otherMenuFragment goes to b and leftMenuFragment
	 * to c. Only mainMenu false with showingOther true swaps those two roles and keeps
	 * showingOther true.
	 */
	public void restoreMenus(boolean mainMenu) {
		
		x().setMode(SlidingMenu.LEFT);
		
		o transaction = f().a();
		if (rightMenuFragment0 != null)
			transaction.b(rightMenuFragment0);
		
		if (rightMenuFragment1 != null)
			transaction.b(rightMenuFragment1);
		if (rightMenuFragment2 != null)
			transaction.b(rightMenuFragment2);
		if (rightMenuFragment3 != null)
			transaction.b(rightMenuFragment3);
		if (rightMenuFragment4 != null)
			transaction.b(rightMenuFragment4);
		if (mainMenu) {// 恢复到左侧菜单
			showingOther = false;

			transaction.b(otherMenuFragment);
			transaction.c(leftMenuFragment);
		} else {// 恢复到其他菜单
			if (showingOther) {
				transaction.b(leftMenuFragment);
				transaction.c(otherMenuFragment);
			} else {
				showingOther = false;
				transaction.b(otherMenuFragment);
				transaction.c(leftMenuFragment);
			}

		}
		transaction.a();
	}

	public void refreshLeftMenu() {
		leftMenuFragment.refreshUserState();
	}

	public void showHomeMenu() {
		if (homeMenuFragment == null)
			homeMenuFragment = new LoginFragment();
		showOtherMenu(homeMenuFragment);
	}

	public void showHelpMenu() {
		if (helpMenuFragment == null)
			helpMenuFragment = new RegisterFragment();
		showOtherMenu(helpMenuFragment);
	}

	public void showSettingsMenu() {
		if (settingsMenuFragment == null)
			settingsMenuFragment = new ForgetPasswordFragment();
		showOtherMenu(settingsMenuFragment);
	}

	/**
	 * Sets the shared WKApplication.needRefresh flag, refreshes the left menu's user state and the
	 * content, then returns to the left-menu layout through restoreMenus(true).
	 */
	public void refreshAll() {
		WKApplication.needRefresh = true;
		leftMenuFragment.refreshUserState();
		contentFragment.refresh();

		restoreMenus(true);
	}

	/**
	 * Same flag and content refresh as refreshAll, but the menus are left as they are.
	 */
	public void refreshContent() {
		WKApplication.needRefresh = true;
		contentFragment.refresh();
	}

	/**
	 * Copies the state of the right menu chosen by rightType into the shared bundle: types 0 and 1
	 * read getFilter, and types 2 and 3 read getSearchParams. Any other rightType leaves whatever
	 * data the bundle already held.
	 */
	public DataBundle getRightData() {
		if (rightData == null) {
			rightData = new DataBundle();
		}
		
		switch (rightType) {
		case 0:
			rightData.setData(rightMenuFragment0.getFilter());
			break;
		case 1:
			rightData.setData(rightMenuFragment1.getFilter());
			break;
		case 2:
			rightData.setData(rightMenuFragment2.getSearchParams());
			break;
		case 3:
			rightData.setData(rightMenuFragment3.getSearchParams());
			break;
		}
		
		return rightData;
	}

	
	/**
	 * Called once from onCreate; the result is kept in contentFragment, which refreshAll and
	 * refreshContent later refresh.
	 */
	public abstract BaseTabFragment createContentFragment();
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the values written by onSaveInstanceState. showingOther read here is
		// overwritten by showMainMenu below and set again from the same key afterwards.
		if (savedInstanceState != null) {
			this.showingOther = savedInstanceState.getBoolean("isShowOther");
			this.rightType = savedInstanceState.getInt("rightType");
			this.rightData = savedInstanceState.getParcelable("right");
		}
		
		WKApplication.getInstance().trackActivity(this);

		// set the Behind View
		d(R.layout.layout_slidemenu_content_left);

		// set the Left Menu View
		o transaction = f().a();
		leftMenuFragment = LeftMenuFragment.getInstance();
		transaction.b(R.id.fl_left_menu, leftMenuFragment);
		transaction.a();

		// customize the SlidingMenu
		SlidingMenu sm = x();
		sm.setMode(SlidingMenu.LEFT);
		// Leaves 65 dp of the content showing when the menu is open, converted to pixels for this
		// screen's density.
		sm.setBehindOffset(DensityUtil.dpToPx(this, 65.0F));
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		View v = getLayoutInflater().inflate(R.layout.layout_slidemenu_content, null);
		final View front = v.findViewById(R.id.front);
		// Dims the content while the menu slides. Below 1% open the front overlay is set GONE;
		// otherwise it is painted black with alpha rising linearly to 179 of 255 when fully open.
		// For example, half open gives (int)(179 * 0.5) = 89.
		sm.setBehindCanvasTransformer(new SlidingMenu.a_2() {
			@Override
			public void a(Canvas canvas, float percentOpen) {
				if (percentOpen < 0.01) {
					front.setVisibility(View.GONE);
				} else {
					front.setBackgroundColor(Color.BLACK);
					front.setVisibility(View.VISIBLE);
					front.getBackground().setAlpha((int) (179.0F * percentOpen));
				}
			}
		});

		// front was looked up in this same inflated view, so the transformer changes the overlay
		// that is actually on screen.
		setContentView(v);
		
		// set the Content View
		contentFragment=createContentFragment();
		o transaction2 = f().a();
		transaction2.b(R.id.content, contentFragment);
		transaction2.a();

		// Builds the default state with the home menu and left menu. If an other menu was showing
		// before recreation, showingOther is set true just before restoreMenus(false), which is
		// what makes it choose the other menu over the left one.
		showMainMenu();
		if (savedInstanceState != null && savedInstanceState.getBoolean("isShowOther")) {
			showingOther = true;
			restoreMenus(false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones read in onCreate.
		outState.putBoolean("isShowOther", this.showingOther);
		outState.putInt("rightType", this.rightType);
		outState.putParcelable("right", this.rightData);
	}
}
