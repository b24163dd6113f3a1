/*
 * Checks that ContactActivity's two buttons start the expected system intents. Each click is read
 * back with getNextStartedActivity, which consumes the intent, so the second read sees only what
 * the hotline button started.
 */
package com.pelvefen.cashtocode.activity;

import android.content.Intent;

import com.pelvefen.cashtocode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void buttonsFireTheMailAndDialIntents() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();

        contact.findViewById(R.id.contact_email_button).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT; its mailto data splits into
        // the scheme and the address as the scheme-specific part.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        contact.findViewById(R.id.contact_hotline_button).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Compared as the whole data string, so the number must match exactly, spaces included.
        assertEquals("tel:+00 00 00000000", dial.getData().toString());
    }
}
