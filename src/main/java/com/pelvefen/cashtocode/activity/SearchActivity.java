/*
 * Hosts a SearchFragment and forwards each search term from the base activity's onSearch to it,
 * always reporting the search as handled.
 */
package com.pelvefen.cashtocode.activity;

import android.os.Bundle;
import android.view.Menu;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.fragment.SearchFragment;

public class SearchActivity extends AbstractBaseActivity {

	/**
	 * Assigned only when the fragment is created here, so it is null after recreation until
	 * onSearch looks it up.
	 */
	private SearchFragment mSearchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		if (savedInstanceState == null) {
			mSearchFragment = new SearchFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, mSearchFragment).commit();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	boolean onSearch(String searchTerm) {
		if (mSearchFragment == null) {
			// After recreation the restored fragment sits in the container, so it is fetched by
			// the container ID.
			mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		mSearchFragment.findResults(searchTerm);
		return true;
	}
}
