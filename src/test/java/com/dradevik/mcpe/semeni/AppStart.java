/*
 * Runs as a single JUnit method so that Robolectric can host the activities. Nothing is asserted,
 * so it passes whatever the screen shows unless a step throws.
 */
package com.dradevik.mcpe.semeni;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: serves stubs/content, launches the manifest's launcher under Robolectric,
 * answers the consent form once, follows into MainActivity and prints what its screen shows.
 * Run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Serves the sample folder itself rather than a temporary copy. The ServedContent helpers
        // below are static and run without the rule, so this is the only server on ports 80 and
        // 443.
        ContentServer server = new ContentServer(new File("stubs/content"));
        try {
            ShadowActivity gdpr = ServedContent.launch();
            AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
            // No form appears when GDPRActivity goes straight to MainActivity, as it does outside
            // the EEA or with a missing publisher id (see LaunchTest). Item 0 is the personalized
            // choice, the one LaunchTest ties to PolicyUser 0.
            if (consent != null) {
                shadowOf(consent).clickOnItem(0);
            }
            // Passes on the intent GDPRActivity started; loadedMain grants the storage permission
            // and waits until the title reads "OK!".
            MainActivity activity = ServedContent.loadedMain(gdpr.getNextStartedActivity());
            final TextView description = activity.findViewById(R.id.tv_description_main);
            final ImageView image = activity.findViewById(R.id.iv_product_main);
            ServedContent.await(() -> description.length() > 0 && image.getDrawable() != null);
            // After 4.2 s of looper time MainScreenTest finds the splash hidden, so the printed
            // splash state reflects that delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));

            View banner = ((ViewGroup) activity.findViewById(R.id.vg_banners_container)).getChildAt(0);
            System.out.println("Title: " + activity.getTitle());
            System.out.println("Description: " + description.getText());
            System.out.println("Image shown: " + (image.getDrawable() != null && image.isShown()));
            System.out.println("Banner shown: " + (banner != null && banner.isShown()));
            System.out.println("Splash shown: " + activity.findViewById(R.id.iv_splash).isShown());
        } finally {
            // Frees ports 80 and 443 even when a step throws.
            server.stop();
        }
    }
}
