/*
 * Shows one of five bundled HTML pages chosen by a TYPE passed in the intent built by
 * createIntent. onCreate reads the type, sets the title through styleLabel, reports a screen name,
 * and loads the asset text into the WebView as UTF-8 HTML. On resume, LICENSE and
 * NAHZAHLEN_INSTRUCTIONS also get the drawer disabled and an up arrow.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;

public class WebViewActivity extends AbstractBaseActivity {

    /**
     * Picks the asset file, title and tracking name; it is passed as a serializable extra under
     * KEY_TYPE.
     */
    public enum TYPE {
        IMPRINT, TOS, PRIVACY, LICENSE, NAHZAHLEN_INSTRUCTIONS
    }

    private static final String KEY_TYPE = "key_type";
    private WebView mWebView;
    private TYPE mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // The activity must be started with this extra, as createIntent does; with a null mType,
        // the switch below throws a NullPointerException.
        mType = (TYPE)getIntent().getSerializableExtra(KEY_TYPE);

        mWebView = (WebView)findViewById(R.id.web_view);
        // Matches the UTF-8 encoding given to each loadDataWithBaseURL call below.
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        mWebView.setBackgroundColor(getResources().getColor(R.color.app_background));

        String data;
        switch(mType) {
            case IMPRINT:
                styleLabel(getString(R.string.title_activity_imprint));
                TrackingHelper.track("screen.impressum");
                data = StringUtils.getAssetAsString(this,"webviews/impressum.htm");
                // Loads the asset text directly with no base URL.
                mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                break;
            case TOS:
                styleLabel(getString(R.string.title_activity_tos));
                TrackingHelper.track("screen.terms");
                data = StringUtils.getAssetAsString(this,"webviews/agb.htm");
                mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                break;
            case PRIVACY:
                styleLabel(getString(R.string.title_activity_privacy));
                TrackingHelper.track("screen.privacy");
                data = StringUtils.getAssetAsString(this,"webviews/datenschutz.htm");
                mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                break;
            case LICENSE:
                styleLabel(getString(R.string.title_activity_license));
                TrackingHelper.track("screen.license");
                data = StringUtils.getAssetAsString(this,"webviews/lizenzen.htm");
                mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                break;
            case NAHZAHLEN_INSTRUCTIONS:
                styleLabel(getString(R.string.title_activity_nahzahlen_instructions));
                TrackingHelper.track("screen.paycode.lekkerland.instructions");
                data = StringUtils.getAssetAsString(this,"webviews/lekkerland-anleitung.htm");
                // Only this page uses the asset folder as its base URL, so relative references in
                // its HTML resolve against the webviews asset directory.
                mWebView.loadDataWithBaseURL("file:///android_asset/webviews/", data, "text/html", "UTF-8", null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For these two types the drawer is turned off and an up arrow is shown, so they are left
        // by going back.
        if(mType.equals(TYPE.LICENSE) || mType.equals(TYPE.NAHZAHLEN_INSTRUCTIONS)) {
            disableDrawer();
            showUpArrow();
        }
    }

    /**
     * Builds the intent this activity expects, storing the type under the same KEY_TYPE that
     * onCreate reads.
     */
    public static Intent createIntent(Context context, TYPE type) {
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra(KEY_TYPE, type);
        return it;
    }
}
