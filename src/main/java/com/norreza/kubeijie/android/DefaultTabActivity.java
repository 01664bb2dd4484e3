/*
 * Fills most of BaseTabActivity's hooks with neutral values: empty page callbacks, zero for
 * resources, colors, sizes and title height, no line view, an offscreen limit of 1 and a visible
 * table. Subclasses still supply tab config, fragments and titles.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;

public abstract class DefaultTabActivity extends BaseTabActivity {
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public int getBackgroundRes() {
		return 0;
	}

	@Override
	public float getTabTextSize() {
		return 0;
	}

	@Override
	public int getContentLayoutRes() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public float getTitleHeight() {
		// 0 keeps the base class's 45 dp title height, since only positive values replace it.
		return 0;
	}

	@Override
	public int getOffscreenLimit() {
		return 1;
	}

	@Override
	public int getTextColor() {
		return 0;
	}

	@Override
	public int getTabBackgroundRes() {
		return 0;
	}

	@Override
	public int getTabLayoutRes() {
		// 0 fails initData's positive check, so no custom tab views are inflated.
		return 0;
	}

	@Override
	public int getTableBackgroundRes() {
		return 0;
	}

	@Override
	public int getTableBackgroundColor() {
		return 0;
	}

	@Override
	public View getLineView() {
		return null;
	}

	@Override
	public boolean isTableVisible() {
		return true;
	}
}
