/*
 * Builds one page of a three-page guide, with the picture and background colour chosen by position
 * and a button that clears the UserPrefs loading flag before handing an Intent for HomeActivity to
 * a(). position is set by newInstance and carried through the saved-state bundle under
 * "position_key".
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;

/** Fragment class for the wizard page. */
public class GuideFragment extends android.support.v4.a.f implements
		View.OnClickListener {
	/**
	 * Indexed by position, so only 0, 1 and 2 are valid; any other value throws
	 * ArrayIndexOutOfBoundsException when the image is decoded.
	 */
	private static int[] loadingImages = { R.drawable.loading_one, R.drawable.loading_two,
			R.drawable.loading_three };
	private int position;

	public static GuideFragment newInstance(int position) {
		final GuideFragment f = new GuideFragment();
		f.position = position;
		return f;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.layout_guide_f, container, false);
		ImageView imageView = (ImageView) layout.findViewById(R.id.gruide_img);
		View view = layout.findViewById(R.id.main);
		Bitmap bitmap = AppUtils.decodeRawBitmap(b(), loadingImages[position]);
		imageView.setImageBitmap(bitmap);
		Button button = (Button) layout.findViewById(R.id.gruide_button);
		button.setOnClickListener(this);
		// Only page 2 also makes the whole layout clickable, so a tap anywhere on it runs the same
		// handler as the button.
		switch (position){
			case 0:
				view.setBackgroundColor(c().getColor(R.color.one));
				break;
			case 1:
				view.setBackgroundColor(c().getColor(R.color.two));
				break;
			case 2:
				view.setBackgroundColor(c().getColor(R.color.three));
				layout.setClickable(true);
				layout.setOnClickListener(this);
				break;
		}
		return layout;
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		// The containsKey check keeps the value set by newInstance when the bundle lacks the key,
		// rather than taking getInt's default of 0.
		if (savedInstanceState != null && savedInstanceState.containsKey("position_key"))
			position = savedInstanceState.getInt("position_key");
	}

	@Override
	public void f(Bundle outState) {
		super.f(outState);
		outState.putInt("position_key", position);
	}

	@Override
	public void onClick(View v) {
		// The button always runs this, and on page 2 so does the whole layout.
		UserPrefs.getInstance(b()).setLoading(false);
		Intent intent = new Intent(b() , HomeActivity.class);
		a(intent);
		b().finish();
	}
}
