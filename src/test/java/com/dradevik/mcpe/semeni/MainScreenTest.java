/*
 * Checks MainActivity's loading screen. Without a network only the splash and a retry button show,
 * and retry loads again once a network returns. With content served, the description text and
 * product images appear in both of their views and a banner is added whose request carries the
 * non-personalized flag for PolicyUser 1. The splash goes away only after about four seconds of
 * looper time.
 */
package com.dradevik.mcpe.semeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public ServedContent content = new ServedContent();

    @Test
    public void withoutNetworkOnlySplashAndRetryShowAndRetryLoadsAgain() {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before retry is tapped.
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network makes NetworkUtil.isNetworkAvailable return false.
        connectivity.setActiveNetworkInfo(null);

        // Built directly rather than through loadedMain, so there is no permission grant and no
        // wait for the "OK!" title.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View retry = activity.findViewById(R.id.b_retry);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Contrasts with the "OK!" title that loadedMain waits for once loading succeeds.
        assertEquals("APP Loading...", activity.getTitle().toString());

        connectivity.setActiveNetworkInfo(network);
        retry.performClick();
        // Retry hides itself straight from the click once a network is back.
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void loadShowsDescriptionImageAndBannerThenHidesSplash() throws Exception {
        // With PolicyUser 1 the banner request is expected to carry npa "1" below.
        GDPRActivity.PolicyUser = 1;
        final MainActivity activity = ServedContent.loadedMain(null);
        View splash = activity.findViewById(R.id.iv_splash);
        // The splash still covers the screen right after the content has loaded.
        assertEquals(View.VISIBLE, splash.getVisibility());

        // The sample file is read directly; it matches the served copy because ServedContent
        // copies it unchanged. The text is trimmed before comparison.
        final String description = new String(Files.readAllBytes(Paths.get("stubs/content/semenien.txt")),
                StandardCharsets.UTF_8).trim();
        final TextView tvDescription = activity.findViewById(R.id.tv_description);
        final TextView tvDescriptionMain = activity.findViewById(R.id.tv_description_main);
        final ImageView ivProduct = activity.findViewById(R.id.iv_product);
        final ImageView ivProductMain = activity.findViewById(R.id.iv_product_main);
        // Waits for both images and the main description, since they arrive asynchronously from
        // the server.
        ServedContent.await(() -> description.contentEquals(tvDescriptionMain.getText())
                && ivProduct.getDrawable() != null && ivProductMain.getDrawable() != null);
        assertEquals(description, tvDescription.getText().toString());
        assertEquals(description, tvDescriptionMain.getText().toString());
        assertNotNull(ivProduct.getDrawable());
        assertNotNull(ivProductMain.getDrawable());

        AdView banner = (AdView) ((ViewGroup) activity.findViewById(R.id.vg_banners_container)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // requestADS is a private field, so it is read by reflection. The AdRequest stub keeps the
        // extras it was built with.
        AdRequest request = ReflectionHelpers.getField(activity, "requestADS");
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // 4200 ms of looper time is enough for the splash to hide; the exact delay lives in
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4200));
        assertEquals(View.GONE, splash.getVisibility());
    }
}
