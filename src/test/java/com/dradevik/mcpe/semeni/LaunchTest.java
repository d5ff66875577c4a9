/*
 * Checks how GDPRActivity resolves ad consent: which value it writes to the static PolicyUser and
 * that it then starts MainActivity. It covers both form choices, a location outside the EEA, and a
 * bad publisher id. PolicyUser and the stub's single ConsentInformation instance outlive each
 * test, so they are reset around every test.
 */
package com.dradevik.mcpe.semeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.ads.consent.ConsentInformation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public ServedContent content = new ServedContent();

    @Before
    public void defaultPolicy() {
        // PolicyUser is static and carries over between tests. Starting from 1 means a test that
        // expects 0 proves the value was written.
        GDPRActivity.PolicyUser = 1;
    }

    @After
    public void locationUnknown() {
        // The stub keeps one ConsentInformation per process and ignores the context. Restoring the
        // default of true lets later tests see the form again.
        ConsentInformation.getInstance(null).setRequestLocationInEeaOrUnknown(true);
    }

    /**
     * Reads and consumes the next intent GDPRActivity started, then checks the policy value it
     * left.
     */
    private static void assertMainStarted(ShadowActivity gdpr, int policyUser) {
        assertEquals(MainActivity.class.getName(), gdpr.getNextStartedActivity().getComponent().getClassName());
        assertEquals(policyUser, (int) GDPRActivity.PolicyUser);
    }

    @Test
    public void personalizedChoiceSetsPolicyZero() throws Exception {
        ShadowActivity gdpr = ServedContent.launch();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertMainStarted(gdpr, 0);
    }

    @Test
    public void nonPersonalizedChoiceSetsPolicyOne() throws Exception {
        // Starts from 0 so the expected 1 has to be written by the choice.
        GDPRActivity.PolicyUser = 0;
        ShadowActivity gdpr = ServedContent.launch();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertMainStarted(gdpr, 1);
    }

    @Test
    public void outsideEeaPicksPersonalizedWithoutForm() throws Exception {
        ConsentInformation.getInstance(null).setRequestLocationInEeaOrUnknown(false);
        ShadowActivity gdpr = ServedContent.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMainStarted(gdpr, 0);
    }

    @Test
    public void missingPublisherElementOrEmptyIdStartsMainNonPersonalized() throws Exception {
        // One page has no ADPUB element and the other has an empty one. The consent stub fails its
        // update on a null or empty id, and both cases expect no form and PolicyUser 1.
        for (String sintegers : new String[]{"<div id=\"OTHER\">pub-1</div>", "<div id=\"ADPUB\"></div>"}) {
            // Overwrites only the served copy; ServedContent restores it before the next test.
            Files.write(content.path("semeni/_sintegers.txt"), sintegers.getBytes(StandardCharsets.UTF_8));
            ShadowActivity gdpr = ServedContent.launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertMainStarted(gdpr, 1);
        }
    }
}
