/*
 * Checks two rules in isolation, without any activity. Interstitial network ids are looked up by
 * position in an order, with a fallback to the first order. A map zip with an entry that leaves
 * the worlds folder is refused as a whole.
 */
package com.dradevik.mcpe.semeni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.dradevik.mcpe.semenisinxr.AppInfo;
import com.dradevik.mcpe.semenisinxr.DownloadFileTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the main screen's actions rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public ServedContent content = new ServedContent();

    @Test
    public void missingOrderFallsBackToTheFirstAndPastTheEndIsZero() {
        AppInfo.NetworksInfo info = new AppInfo.NetworksInfo();
        // A single order [1, 3] stands for every action.
        info.interstitialOrder = Collections.singletonList(Arrays.asList(1, 3));
        // Position 1 gives 3 and position 0 gives 1, even for actions without an order of their
        // own. Position 2 is past the end and gives 0.
        assertEquals(3, info.getInterstitialNetworkId(1, CascadeEndAction.showInstallScreen));
        assertEquals(1, info.getInterstitialNetworkId(0, CascadeEndAction.downloadSkin));
        assertEquals(0, info.getInterstitialNetworkId(2, CascadeEndAction.showInfoScreen));
    }

    @Test
    public void zipWithAnEntryOutsideTheWorldsFolderIsRefused() throws Exception {
        // The first entry is a legal, empty file and the second climbs out with "..". If the task
        // extracted in order, the first entry would be written before the second was met.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(content.path("semeni/escape.zip")))) {
            zip.putNextEntry(new ZipEntry("escape/inside.txt"));
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write("outside".getBytes(StandardCharsets.UTF_8));
        }
        AppInfo.MapInfo map = new AppInfo.MapInfo();
        map.mapName = "escape";
        // localhost port 80 is served by ServedContent's server from the fresh copy holding
        // escape.zip.
        map.mapUrl = "http://localhost/semeni/escape.zip";
        AppInfo.NetworksInfo info = new AppInfo.NetworksInfo();
        info.maps = Collections.singletonList(map);

        // The callback ignores the result; get waits up to ten seconds and throws TimeoutException
        // if the task has not finished by then.
        DownloadFileTask task = new DownloadFileTask(success -> { }, info);
        assertFalse(task.execute().get(10, TimeUnit.SECONDS));
        File games = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");
        assertFalse(new File(games, "escaped.txt").exists());
        // Even the legal first entry must be absent, so the archive is rejected before anything is
        // written.
        assertFalse("nothing is extracted", new File(games, "minecraftWorlds/escape/inside.txt").exists());
    }
}
