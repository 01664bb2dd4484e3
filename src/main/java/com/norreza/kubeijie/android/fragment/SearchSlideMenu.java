/*
 * Builds a keyword-only search side panel with no filter tabs: the search button, the confirm
 * button and the keyboard search action all call doSearch, which sends the trimmed keyword with
 * type 4 to SearchActivity. The view is inflated once and reused on later calls.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.norreza.kubeijie.android.prefs.UserPrefs;

public class SearchSlideMenu extends BaseDialogFragment implements OnClickListener{
	
	private View rootView;
	private BaseSlidingActivity hostActivity;
	private EditText searchEdit;
	private Button searchButton;
	private Button confirmButton;
	private UserPrefs searchManager;
	
	private void initServices(){
		hostActivity=(BaseSlidingActivity) b();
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
		
		// The confirm button shares onClick with the search button, so both start the same search.
		confirmButton=(Button)rootView.findViewById(R.id.queding);
		confirmButton.setOnClickListener(this);
		
		
	}
	
	/**
	 * A blank or whitespace-only keyword does nothing; no filter extra is added, unlike the other
	 * side panels.
	 */
	private void doSearch(){
		
		String sword=searchEdit.getText().toString().trim();
		if(!sword.equals("")){
 			Intent intent=new Intent(hostActivity,SearchActivity.class);
			intent.putExtra("searchWord", sword);
			intent.putExtra("type",	4);
			a(intent);
		}
	}

	/**
	 * Inflates and wires the view only on the first call; later calls detach the cached view from
	 * its old parent so it can be attached again.
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView==null){
			rootView=inflater.inflate(R.layout.layout_slidemenu_right4, null);
			initServices();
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.slide_right_btn:
		// The two ids share one branch, so either button runs doSearch.
		case R.id.queding:
			doSearch();
			break;
		default:
			break;
		}
		
	}

}
