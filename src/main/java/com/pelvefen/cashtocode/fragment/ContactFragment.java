/*
 * Contact screen that makes the support address and phone number inside two text views clickable
 * and wires two buttons to the same two actions. Span clicks and button clicks both end in
 * sendEmailIntent or sendDialIntent, which record a tracking event and then hand off to a mail or
 * dialer app through an intent.
 */
package com.pelvefen.cashtocode.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.DatabaseAdapter;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.pelvefen.cashtocode.util.ClickSpan;
import com.pelvefen.cashtocode.util.RichTextUtils;
import com.pelvefen.cashtocode.util.TrackingHelper;

/**
 * Contact fragment, displays email and phone number of support service.
 */
public class ContactFragment extends BaseFragment
        implements View.OnClickListener {

    private static final String LOG_TAG = ContactFragment.class.getSimpleName();

    private static final String SUPPORT_MAIL_ADDRESS = "support@mail.example";
    private static final String SUPPORT_PHONE_NUMBER = "+00 00 00000000";

    /**
     * Inflates view and finds needed widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        TextView emailSubtext = findView(rootView, R.id.contact_email_subtext);
        emailSubtext.setText(getString(R.string.contact_text1));
        // The span listener calls the same method as the email button, so tapping the address in
        // the text and tapping the button behave alike.
        RichTextUtils.clickify(emailSubtext, SUPPORT_MAIL_ADDRESS, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                sendEmailIntent();
            }
        });
        TextView hotlineSubtext = findView(rootView, R.id.contact_hotline_subtext);
        hotlineSubtext.setText(getString(R.string.contact_text2));
        RichTextUtils.clickify(hotlineSubtext, SUPPORT_PHONE_NUMBER, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                sendDialIntent();
            }
        });

        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        findView(rootView, R.id.contact_email_button).setOnClickListener(this);
        findView(rootView, R.id.contact_hotline_button).setOnClickListener(this);

        return rootView;
    }

    /**
     * Sends an intent with all mail data.
     */
    private void sendEmailIntent() {
        TrackingHelper.track("action.contact.email");
        // The subject string is filled with the support id of the stored device, so each mail
        // carries that id.
        AndroidUtils.fireSendEmailIntent(getActivity(),
                getString(R.string.contact_button1),
                SUPPORT_MAIL_ADDRESS,
                getString(R.string.contact_mail_subject, DatabaseAdapter.getDevice().getSupportId()),
                getString(R.string.contact_mail_body));
    }

    /**
     * Sends an intent to dial the support service.
     */
    private void sendDialIntent() {
        TrackingHelper.track("action.contact.hotline");
        // ACTION_DIAL only opens the dialer with the number filled in; the user still starts the
        // call, so no call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + SUPPORT_PHONE_NUMBER));
        startActivity(callIntent);
    }

    /**
     * Handles clicks on the email and hotline buttons.
     *
     * @param view the originating view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_email_button:
                sendEmailIntent();
                break;
            case R.id.contact_hotline_button:
                sendDialIntent();
                break;
            default:
                // Only the two buttons above register this listener, so any other id is only
                // logged and nothing opens.
                Log.w(LOG_TAG, "Click on " + view.getId() + " not implemented!");
        }
    }
}
