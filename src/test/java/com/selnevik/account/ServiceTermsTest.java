/*
 * Opens About from the signed-in menu, taps the service terms link and checks that the terms
 * activity's WebView loaded Privacy.html from the local cloud.
 */
package com.selnevik.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.meltazo.h4plus.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.SeviceTermsActivity;

import org.junit.Test;

/** About → service terms opens the privacy page of the (stand-in) vendor site. */
public class ServiceTermsTest extends AccountTest {

    @Test
    public void aboutOpensThePrivacyPage() {
        MainActivity main = signedIn(newEmail(), "secret12");
        menu(main, R.id.tvAbout).getView().findViewById(R.id.serviceTerms_tv).performClick();
        SeviceTermsActivity terms = openNext(main, SeviceTermsActivity.class);
        WebView page = terms.findViewById(R.id.wv_oauth);
        assertEquals("http://127.0.0.1:" + cloud.port() + "/privacypolicy/Privacy.html", shadowOf(page).getLastLoadedUrl());
    }
}
