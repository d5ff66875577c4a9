package com.dradevik.mcpe.semeni;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Serves a copy of stubs/content through the content server stand-in for the length of a test. */
class ServedContent extends ExternalResource {
    private Path root;
    private ContentServer server;

    @Override
    protected void before() throws Throwable {
        root = Files.createTempDirectory("served").resolve("content");
        Path sample = Paths.get("stubs/content");
        try (Stream<Path> paths = Files.walk(sample)) {
            for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
                Path path = it.next();
                Files.copy(path, root.resolve(sample.relativize(path).toString()));
            }
        }
        server = new ContentServer(root.toFile());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Replaces the served file at path with text, or removes it when text is null. */
    void write(String path, String text) throws IOException {
        File file = root.resolve(path).toFile();
        if (text == null) {
            Files.delete(file.toPath());
        } else {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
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
