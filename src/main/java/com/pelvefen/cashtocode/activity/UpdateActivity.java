/*
 * Blocks the app behind one button that opens the app's store page. It first tries the market:
 * scheme of an installed store app, and falls back to the web store page when no app handles that
 * scheme.
 */
package com.pelvefen.cashtocode.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.pelvefen.cashtocode.R;

/**
 * Shown instead of the shop when the content requires a newer app version (UpdateChecker). It
 * has no drawer: the only way on is the store page of the app.
 */
public class UpdateActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getPackageName points the link at this app's own listing.
                    // ActivityNotFoundException is thrown when no installed app handles the
                    // market: URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no store app: its web page
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
    }
}
