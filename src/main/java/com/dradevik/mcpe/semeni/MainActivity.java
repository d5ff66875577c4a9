/*
 * Loads app info from the server, shows its ads and content, and runs a skin download. While a
 * network is available, the splash is shown and JsonExtractionTask loads the info. Otherwise a
 * retry button appears, and loadJson serves as its handler. On success, the product image is
 * loaded into two views with Picasso and the description is fetched. Then the Mobile Ads SDK is
 * initialized, an interstitial and a banner are loaded, and the splash hides after a delay. Three
 * click handlers each start a cascade of interstitials that ends in the info screen, the install
 * screen or a download, which leads to a result alert and then a rate-or-share dialog. Every ad
 * request asks for non-personalized ads when GDPRActivity.PolicyUser is 1.
 */
package com.dradevik.mcpe.semeni;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dradevik.mcpe.semenisinxr.AppInfo;
import com.dradevik.mcpe.semenisinxr.DownloadFileTask;
import com.dradevik.mcpe.semenisinxr.JsonExtractionTask;
import com.dradevik.mcpe.semeniutilite.NetworkUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity {
    /**
     * Milliseconds from a successful JSON load until the splash hides, so 4200 is 4.2 seconds.
     */
    private static final long SPLASH_DELAY = 4200;

    private ImageView ivSplash;
    private Button bRetry;
    private ImageView ivProduct;
    private TextView tvDescription;
    private TextView tvDescriptionMain;
    private ImageView ivProductMain;
    private View screenInstall;
    private View screenInfo;
    /**
     * Non-null only while a download is in progress; both onFileDownloaded and onStop dismiss it
     * and set it to null.
     */
    private ProgressDialog progressDialog;
    private FrameLayout bannersContainer;

    /**
     * Null until the first successful JSON load. onResume uses it to decide whether to reload, and
     * the ad loaders and cascade read ad ids from it.
     */
    private AppInfo.NetworksInfo info;
    /**
     * True from the start of a JSON load until its callback runs, so that a resume starts no
     * second load.
     */
    private boolean jsonLoading;

    /**
     * Set by the three click handlers and read by cascade when the network list runs out.
     */
    private CascadeEndAction cascadeEndAction;
    /**
     * Position in the network list for the current cascade; handlers reset it to -1 so the first
     * increment lands on 0.
     */
    private int cascadeIndex;

    //Variables of Ads

    private AdRequest requestADS;

    private AdView admobBannerAdView;

    private InterstitialAd admobInterstitialAd;

    /**
     * Static copies of the server and app id resources, read by GetText to build the description
     * URL.
     */
    public static String SERVER;

    public static String appID;


    /**
     * Shared by every interstitial this activity creates. When an ad closes, a fresh one is loaded
     * for the next show and the cascade advances one position.
     */
    private AdListener admobInterstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdClosed() {
            loadAdmobInterstitial();
            cascade();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "npa" extra set to "1" on the AdMob adapter is how AdMob is asked for
        // non-personalized ads, matching PolicyUser 1.
        if (GDPRActivity.PolicyUser == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            requestADS = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            requestADS = new AdRequest.Builder().build();
        }

               SERVER = getString(R.string.app_server);

        appID = getString(R.string.app_id);

        setTitle("APP Loading...");
        setContentView(R.layout.activity_main);

        bannersContainer = findViewById(R.id.vg_banners_container);
        ivSplash = findViewById(R.id.iv_splash);
        bRetry = findViewById(R.id.b_retry);
        ivProduct = findViewById(R.id.iv_product);
        ivProductMain = findViewById(R.id.iv_product_main);
        tvDescription = findViewById(R.id.tv_description);
        tvDescriptionMain = findViewById(R.id.tv_description_main);
        screenInfo = findViewById(R.id.screen_info);
        screenInstall = findViewById(R.id.screen_install);
        // Both content screens stay hidden until a cascade ends on one of them.
        screenInfo.setVisibility(View.GONE);
        screenInstall.setVisibility(View.GONE);

        // Request code 1 matches the case handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result, as when the request is interrupted, is treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Without write permission the activity closes.
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The JSON is reloaded on every resume until it succeeds once, unless a load is still
        // running; after that resuming never reloads it.
        if (info == null && !jsonLoading) {
            // loadJson ignores its View argument, which exists so it can be a click handler, so
            // null is passed here.
            loadJson(null);
        }
    }

    private void showRetryButton() {
        ivSplash.setVisibility(View.VISIBLE);
        bRetry.setVisibility(View.VISIBLE);
    }

    private void hideRetryButton() {
        bRetry.setVisibility(View.GONE);
    }

    private void loadAdmobInterstitial() {
        admobInterstitialAd = new InterstitialAd(this);
        // Reads the unit id from info, so this may only run after a successful JSON load.
        admobInterstitialAd.setAdUnitId(info.getAdmobInterstitialAdUnitId());
        admobInterstitialAd.setAdListener(admobInterstitialListener);
        admobInterstitialAd.loadAd(requestADS);
    }

    private void showAdmobInterstitial() {
        if (isAdmobInterstitialLoaded()) {
            admobInterstitialAd.show();
        } else {
            // An ad that has not loaded is skipped: a new load starts and the cascade moves
            // straight to the next position.
            loadAdmobInterstitial();
            cascade();
        }
    }

    private boolean isAdmobInterstitialLoaded() {
        return admobInterstitialAd != null && admobInterstitialAd.isLoaded();
    }

    private void loadAdmobBanner() {
        admobBannerAdView = new AdView(this);
        admobBannerAdView.setAdUnitId(info.getAdmobBannerPlacementId());
        admobBannerAdView.setAdSize(AdSize.BANNER);
        // Each call adds a new AdView to the container; show and hide act on the latest one.
        bannersContainer.addView(admobBannerAdView);
        admobBannerAdView.loadAd(requestADS);
    }

    private void showAdmobBanner() {
        admobBannerAdView.setVisibility(View.VISIBLE);
    }

    private void hideAdmobBanner() {
        admobBannerAdView.setVisibility(View.GONE);
    }

    /**
     * Every network name, ADMOB or any other, shows the AdMob banner.
     */
    private void showBanner(String bannerNetwork) {
        switch (bannerNetwork) {
            case "ADMOB":
                showAdmobBanner();
                break;
            default:
                showAdmobBanner();
                break;
        }
    }

    private void initSdks() {

        // The SDK is initialized before the first ad loads below.
        MobileAds.initialize(this);

        loadAdmobInterstitial();
        loadAdmobBanner();

        showBanner(info.firstBannerNetwork);
    }

    private JsonExtractionTask.Callback callback = new JsonExtractionTask.Callback() {
        @Override
        public void onAppInfoLoaded(AppInfo.NetworksInfo appInfo) {
            // Cleared first so that after a failure, onResume or the retry button can start a new
            // load.
            jsonLoading = false;
            // A null result means the load failed; the splash stays and the retry button appears.
            if (appInfo == null) {
                showRetryButton();
                return;
            }

            setTitle("OK!");

            info = appInfo;

            try {
                // An empty maps list throws IndexOutOfBoundsException and a null field throws
                // NullPointerException. Both are caught, so SDK setup and splash hiding still run,
                // but GetText is not started.
                AppInfo.MapInfo map = info.maps.get(0);
                String imageUrl = map.mapImage;

                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Picasso.with(MainActivity.this).load(imageUrl).into(ivProduct);
                    Picasso.with(MainActivity.this).load(imageUrl).into(ivProductMain);
                }

                new GetText().execute();

            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            initSdks();

            // Created on the main thread, so the runnable runs there and may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivSplash.setVisibility(View.GONE);
                }
            }, SPLASH_DELAY);
        }
    };

    private DownloadFileTask.Callback downloadFileCallback = new DownloadFileTask.Callback() {
        @Override
        public void onFileDownloaded(boolean success) {
            // If onStop already dismissed the dialog, the result alert is not shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                showAlert(success);
            }
        }
    };

    /**
     * Each call moves one position down the network list for cascadeEndAction. Network 1 shows an
     * AdMob interstitial, and its close calls cascade() again. Networks 2 and 3 show no ad here, so
     * the cascade moves past them. Any other id ends the cascade and runs the end action.
     */
    private void cascade() {
        // Example with the network list APPNEXT, ADMOB, then any other id: position 0 recurses at
        // once to 1, which shows an interstitial. Closing it calls cascade at position 2, and the
        // end action runs.
        cascadeIndex++;
        int networkId = info.getInterstitialNetworkId(cascadeIndex, cascadeEndAction);

        switch (networkId) {
            case AppInfo.ADMOB_NETWORK_TYPE_ID:
                showAdmobInterstitial();
                break;
            case AppInfo.APPNEXT_NETWORK_TYPE_ID:
                cascade();
                break;
            case AppInfo.STARTAPP_NETWORK_TYPE_ID:
                cascade();
                break;
            default:
                // The download case also switches the banner to the second network before
                // starting.
                switch (cascadeEndAction) {
                    case showInfoScreen:
                        screenInfo.setVisibility(View.VISIBLE);
                        break;
                    case showInstallScreen:
                        screenInstall.setVisibility(View.VISIBLE);
                        break;
                    case downloadSkin:
                        showBanner(info.secondBannerNetwork);
                        downloadSkin();
                        break;
                }
                break;
        }

    }

    public void downloadSkin() {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until the download callback or onStop dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.opana_downloading);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The task reports success or failure to downloadFileCallback.
        new DownloadFileTask(downloadFileCallback, info).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the dialog when the activity stops means a download finishing later shows no
        // alert, because the callback sees null.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loadJson(View view) {
        // Without a network no task starts, and only the retry button is offered.
        if (NetworkUtil.isNetworkAvailable(this)) {
            new JsonExtractionTask(callback).execute();
            // Set right after starting the task so a resume during the load does not start a
            // second one.
            jsonLoading = true;
            hideRetryButton();
            ivSplash.setVisibility(View.VISIBLE);
        } else {
            showRetryButton();
        }
    }

    private void showAlert(boolean success) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.opana_result_dialog_title)
                .setMessage(success ? R.string.opana_result_dialog_success_message : R.string.opana_result_dialog_fail_message)
                .setPositiveButton(R.string.opana_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rate-or-share dialog always follows the result alert, whether the
                        // download succeeded or failed.
                        showRateDialog();
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        alertBuilder.show();
    }

    private void showRateDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.opana_rate_dialog_title)
                .setMessage(R.string.opana_rate_dialog_message)
                .setPositiveButton(R.string.opana_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rate();
                    }
                })
                .setNegativeButton(R.string.opana_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share();
                    }
                })
                .setCancelable(true);

        alertBuilder.show();
    }

    public void share() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the resource string followed directly by the package name.
        String shareText = getString(R.string.opana_share_string) + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.opana_share_chooser)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.opana_share_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void rate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens a store app; if none is installed, the exception is caught and
        // nothing happens.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back on a content screen hides it and restores the first banner instead of leaving the
        // activity.
        if (screenInstall != null && screenInstall.getVisibility() == View.VISIBLE) {
            screenInstall.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else if (screenInfo != null && screenInfo.getVisibility() == View.VISIBLE) {
            screenInfo.setVisibility(View.GONE);
            showBanner(info.firstBannerNetwork);
        } else {
            super.onBackPressed();
        }
    }

    public void showInfoScreen(View view) {
        Log.d("bla", "showInfoScreen");
        cascadeEndAction = CascadeEndAction.showInfoScreen;
        // -1 makes the first increment in cascade start at list position 0.
        cascadeIndex = -1;
        cascade();
    }

    public void showInstallScreen(View view) {
        Log.d("bla", "showInstallScreen");
        cascadeEndAction = CascadeEndAction.showInstallScreen;
        cascadeIndex = -1;
        cascade();
    }

    public void startSkinDownload(View view) {
        Log.d("bla", "startSkinDownload");
        cascadeEndAction = CascadeEndAction.downloadSkin;
        cascadeIndex = -1;
        cascade();
    }

    /**
     * Fetches the description page off the main thread from SERVER and appID followed by "en.txt".
     */
    class GetText extends AsyncTask<Void, Void, Void> {
        String descriptionText;
        @Override
        protected Void doInBackground(Void... params) {
            Document doc = null;

            try {
                doc = Jsoup.connect("https://"+ SERVER +"/"+appID+"en.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            };
            if (doc != null) {
                    // Jsoup text() returns the page text without markup.
                    descriptionText = doc.text();
            } else {
            // Any failed fetch shows the literal "Error" in both description views.
            descriptionText = "Error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The same text goes to the descriptions on both the install and main screens.
            tvDescriptionMain.setText(descriptionText);
            tvDescription.setText(descriptionText);
        }


    }


}
