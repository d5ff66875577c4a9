/*
 * Drives the main screen's buttons. The info and install screens open only once the interstitial
 * closes, and back hides them. Download extracts the map into the Minecraft worlds folder, then
 * leads to rate and share dialogs, and a missing zip gives the failure text. A refused storage
 * permission closes the activity. Tests are serial and share one MainActivity each; the looper is
 * idled by hand so posted callbacks run.
 */
package com.dradevik.mcpe.semeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {
    @Rule
    public ServedContent content = new ServedContent();

    /** Taps the shown button that carries the text of the string resource. */
    private static void tap(MainActivity activity, int text) {
        // Searches the whole window, so the button may sit on any screen. get(0) throws
        // IndexOutOfBoundsException if no view shows the text.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Opens the install screen, taps download and waits for the result alert. */
    private static AlertDialog download(MainActivity activity) throws InterruptedException {
        tap(activity, R.string.install);
        // Runs posted work, such as the onAdClosed that the interstitial stub posts, so the
        // install screen is shown before its download button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, R.string.download);
        shadowOf(Looper.getMainLooper()).idle();
        // The result alert is a support AlertDialog, which separates it from the ProgressDialog
        // that shows first.
        ServedContent.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The first dialog shown is the progress dialog, and it must already be closed once the
        // result appears.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Support AlertDialogs put their message in the platform's android.R.id.message view as
        // well.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoAndInstallShowAfterTheInterstitialAndBackHidesThem() throws Exception {
        MainActivity activity = ServedContent.loadedMain(null);
        View banner = ((ViewGroup) activity.findViewById(R.id.vg_banners_container)).getChildAt(0);
        // Each pair holds a button's text and the screen that button should open.
        int[][] cases = {{R.string.info, R.id.screen_info}, {R.string.install, R.id.screen_install}};
        for (int[] actionAndScreen : cases) {
            View screen = activity.findViewById(actionAndScreen[1]);
            tap(activity, actionAndScreen[0]);
            // The tap alone does not show the screen: the interstitial stub posts onAdClosed to
            // the main looper, so the screen appears only after the idle below.
            assertEquals(View.GONE, screen.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, screen.getVisibility());

            // The banner is hidden by hand to check that back shows it again.
            banner.setVisibility(View.GONE);
            activity.onBackPressed();
            assertEquals(View.GONE, screen.getVisibility());
            assertEquals(View.VISIBLE, banner.getVisibility());
        }
        // With no screen left open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networksWithNoAdHereAreSkippedAndNoInterstitialsListLoads() throws Exception {
        Path info = content.path("semeni/info.txt");
        String json = new String(Files.readAllBytes(info), StandardCharsets.UTF_8);
        // Removes the line holding "interstitials" (replaceFirst stops at the first newline) and
        // replaces the three orders with the single order [[2, 3]].
        Files.write(info, json.replaceFirst("\"interstitials\".*\n", "")
                .replace("[[1], [1], [1, 1]]", "[[2, 3]]").getBytes(StandardCharsets.UTF_8));
        MainActivity activity = ServedContent.loadedMain(null);
        tap(activity, R.string.info);
        // Checked without idling, so the info screen must open straight from the tap, with no
        // posted ad callback to wait for.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_info).getVisibility());
    }

    @Test
    public void downloadExtractsTheMapThenRateAndShare() throws Exception {
        MainActivity activity = ServedContent.loadedMain(null);
        AlertDialog result = download(activity);
        assertEquals(activity.getString(R.string.opana_result_dialog_success_message), message(result));
        // Built on Robolectric's external storage directory; the world folder and its
        // levelname.txt come from the served map.zip.
        File world = new File(Environment.getExternalStorageDirectory(),
                "games/com.mojang/minecraftWorlds/Semeni World/levelname.txt");
        assertEquals("Semeni World\n", new String(Files.readAllBytes(world.toPath()), StandardCharsets.UTF_8));

        // The positive button of the result alert leads to the rate dialog.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.opana_rate_dialog_message), message(rate));
        ShadowActivity shadow = shadowOf(activity);

        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so the call after the negative button sees
        // only the share chooser.
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dradevik.mcpe.semeni", market.getDataString());

        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share string followed directly by the package name, with no
        // separator.
        assertEquals(activity.getString(R.string.opana_share_string) + "com.dradevik.mcpe.semeni",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingMapZipGivesTheFailureText() throws Exception {
        // With the file gone, the content server answers 404 for the map.
        Files.delete(content.path("semeni/map.zip"));
        MainActivity activity = ServedContent.loadedMain(null);
        assertEquals(activity.getString(R.string.opana_result_dialog_fail_message), message(download(activity)));
    }

    @Test
    public void deniedOrEmptyStoragePermissionClosesMain() {
        // A denial, and an empty result array, which Android passes when the permission request is
        // cancelled.
        int[][] results = {{PackageManager.PERMISSION_DENIED}, {}};
        for (int[] grantResults : results) {
            // Built without granting the permission, so MainActivity requests it, and the request
            // code is checked to be 1. Each pass builds a fresh activity.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantResults);
            assertTrue(activity.isFinishing());
        }
    }
}
