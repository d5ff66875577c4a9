package com.dradevik.mcpe.semeni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void withoutNetworkOnlySplashAndRetryShowAndRetryLoadsAgain() {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        connectivity.setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View retry = activity.findViewById(R.id.b_retry);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("APP Loading...", activity.getTitle().toString());

        connectivity.setActiveNetworkInfo(network);
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
    }
}
