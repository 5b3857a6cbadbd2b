/*
 * Opens the language settings, where English starts ticked, and picks Chinese. It then checks that
 * the English tick is gone and that HubStub holds "zh" as the hub's language.
 */
package com.selnevik.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltazo.h4plus.R;
import com.selnevik.devicestub.HubStub;

import org.junit.Test;

/** The hub's language is ticked; choosing Chinese sends it to the hub. */
public class LanguageTest extends HubTest {

    @Test
    public void chooseChinese() {
        openHub();
        openSettings(R.id.language_rl);
        waitFor(() -> view(R.id.english_iv).isShown());
        view(R.id.chinese_rl).performClick();
        idle(500);
        assertFalse(view(R.id.english_iv).isShown());
        assertEquals("zh", HubStub.setting(gid, "sys_language", "language"));
    }
}
