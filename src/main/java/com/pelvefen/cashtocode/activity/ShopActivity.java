/*
 * Entry shop screen. It either ends the process when the intent carries EXTRA_KILL_APP, or shows a
 * ShopFragment that receives the first-start flag. Every resume checks whether a newer app version
 * is required and, if so, replaces this screen with UpdateActivity. The action bar title is drawn
 * from fixed text with mixed typefaces.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.font.CustomTypefaceSpan;
import com.pelvefen.cashtocode.fragment.ShopFragment;
import com.pelvefen.cashtocode.util.UpdateChecker;

public class ShopActivity extends AbstractBaseActivity {
	private static final String LOG_TAG = ShopActivity.class.getSimpleName();

	public static final String KEY_FIRST_START = "KEY_FIRST_START";
	public static final String EXTRA_KILL_APP = "EXTRA_KILL_APP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires both a non-null intent and extras before reading the flag. A missing flag means
		// false.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_KILL_APP, false)) {
			finish();
			// finish() alone would only close this activity. System.exit(1) then ends the whole
			// process.
			System.exit(1);
		} else {
			setContentView(R.layout.activity_shop);

			ShopFragment shopFragment = new ShopFragment();
			Bundle args = new Bundle();
			// The flag is copied into the fragment's arguments and defaults to false when the
			// extra is absent.
			args.putBoolean(KEY_FIRST_START, getIntent().getBooleanExtra(KEY_FIRST_START, false));
			shopFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, shopFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so a required update is still enforced when the user comes back
		// to this screen.
		if (UpdateChecker.isNewVersionRequired()) {
			startActivity(new Intent(this, UpdateActivity.class));
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// intentionally saves no state
	}

	@Override
	public void styleLabel(CharSequence title) {// styles the title with custom typefaces
		// The title parameter is used only as the fallback. Span ranges index this fixed text: 0–4
		// "Cash" medium, 4–6 "to" book, 6–10 "Code" medium, and all 10 characters at 18 with true
		// meaning density-independent pixels.
		SpannableString spannableTitle = new SpannableString("CashtoCode");
		spannableTitle.setSpan(new CustomTypefaceSpan(this, CustomTypefaceSpan.TYPE_MEDIUM), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableTitle.setSpan(new CustomTypefaceSpan(this, CustomTypefaceSpan.TYPE_BOOK), 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableTitle.setSpan(new CustomTypefaceSpan(this, CustomTypefaceSpan.TYPE_MEDIUM), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableTitle.setSpan(new AbsoluteSizeSpan(18, true), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		try {
			getSupportActionBar().setTitle(spannableTitle);
		} catch (IllegalArgumentException e) {
			// fall back to the plain label
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	int getDrawerItemId() {
		return R.id.navdrawer_title_shop;
	}
}
