/*
 * Produces a new GuideFragment for each requested position through a(position) and reports a fixed
 * count of 3 through b().
 */
package com.norreza.kubeijie.android.adapter;

import android.support.v4.a.f;
import android.support.v4.a.i;
import android.support.v4.a.l;

import com.norreza.kubeijie.android.fragment.GuideFragment;

public class GuidePagerAdapter extends l {

	public GuidePagerAdapter(i fm) {
		super(fm);
	}

	@Override
	public f a(int position) {
		return GuideFragment.newInstance(position);
	}

	@Override
	public int b() {
		return 3;
	}

}
