package com.dradevik.mcpe.semeni;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Serves a fresh copy of stubs/content to each test through the content server stand-in. The server
 * starts once and keeps running, so that requests a test leaves in flight, and kept-alive
 * connections, do not reach a stopped server in the next test.
 */
class ServedContent extends ExternalResource {
    private static Path root;

    @Override
    protected void before() throws Throwable {
        if (root == null) {
            root = Files.createTempDirectory("served");
            new ContentServer(root.toFile());
        }
        Path sample = Paths.get("stubs/content");
        try (Stream<Path> old = Files.walk(root).sorted(Comparator.reverseOrder());
             Stream<Path> paths = Files.walk(sample)) {
            for (Iterator<Path> it = old.iterator(); it.hasNext(); ) {
                Path path = it.next();
                if (!path.equals(root)) {
                    Files.delete(path);
                }
            }
            for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
                Path path = it.next();
                if (!path.equals(sample)) {
                    Files.copy(path, root.resolve(sample.relativize(path).toString()));
                }
            }
        }
    }

    /** Where the served file at path lies, for a test to write or remove. */
    Path path(String path) {
        return root.resolve(path);
    }

    /** Runs the main looper, with its clock, until done holds or ten seconds have passed. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the launcher, GDPRActivity, and waits until it shows the consent form or starts MainActivity. */
    static ShadowActivity launch() throws InterruptedException {
        final ShadowActivity gdpr = shadowOf(Robolectric.buildActivity(GDPRActivity.class).setup().get());
        await(() -> gdpr.peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return gdpr;
    }

    /** MainActivity started by intent with the storage permission granted, once its content has come. */
    static MainActivity loadedMain(Intent intent) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> "OK!".contentEquals(activity.getTitle()));
        return activity;
    }
}
