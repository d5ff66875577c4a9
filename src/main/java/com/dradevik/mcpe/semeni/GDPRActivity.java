/*
 * Gets the user's ad consent before the main screen opens. On create, a background task uses Jsoup
 * to fetch a document from the app server and reads the text of the element with id ADPUB as the
 * publisher id. That id is used to request a consent status update. If the request location is
 * outside the EEA, PolicyUser becomes 0 and MainActivity starts. Otherwise a consent form offering
 * personalized and non-personalized ads is loaded and shown, and the choice is stored in the
 * static PolicyUser before MainActivity starts. If the id fetch, the policy URL or the consent
 * update fails, MainActivity starts with PolicyUser unchanged.
 */
package com.dradevik.mcpe.semeni;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GDPRActivity extends AppCompatActivity {

    /**
     * One-element array holding the fetched publisher id, in the form requestConsentInfoUpdate
     * takes.
     */
    private String[] publisherIds;
    private ConsentInformation consentInformation;
    /**
     * Kept as a field so onConsentFormLoaded can call show() on the same form that BuildFormGD
     * built.
     */
    ConsentForm form;
    /**
     * Set in GetLinkPolicy before CreateDialog runs, and BuildFormGD passes it to the form
     * builder, so it is non-null whenever the form is built.
     */
    private URL privacyUrl = null;
    public static String ADS0;
    public static String ADS1;
    public static String PUBID; //PUB ID
    /**
     * Static so MainActivity can read it in its onCreate. It stays 1 unless the location is
     * outside the EEA or the form closes with PERSONALIZED.
     */
    public static Integer PolicyUser = 1; // 0 - Personalized ads, 1 - Non-Personalized ads

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the server fetch off the main thread; the rest of the consent flow continues from
        // onPostExecute.
        new MyTask().execute();


    }

    private void GetLinkPolicy (String PubID) {
        consentInformation = ConsentInformation.getInstance(this);
        publisherIds = new String[]{PubID};
        try {
            // The policy page URL is built from the app_server and app_id string resources; a
            // malformed result goes to the catch and straight to MainActivity.
            privacyUrl = new URL("https://" + getString(R.string.app_server) + "/" + getString(R.string.app_id) + "_policy_sintegers.html");
            CreateDialog(); //Create Dialog Consent
        } catch (MalformedURLException e) {
            StartMainActivity("Error URL Policy");
            e.printStackTrace();
        }
    }

    private void CreateDialog() {
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(GDPRActivity.this);
                // An unknown location is treated like the EEA, so the form is still shown.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    BuildFormGD();
                } else {
                    PolicyUser = 0; // Personalized ADS
                    StartMainActivity("UPDATED NOT EEA");
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                StartMainActivity("FailedToUpdateConsentInfo");
            }
        });

    }

    private void BuildFormGD() {
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            //Show Personalized ADS
                            PolicyUser = 0;
                            StartMainActivity("UPDATED PERSONALIZED");
                        }
                        if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                            //Show Non-Personalized ADS
                            PolicyUser = 1;
                            StartMainActivity("UPDATED NON_PERSONALIZED");
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Toast.makeText(GDPRActivity.this, "### " + errorDescription, Toast.LENGTH_LONG).show();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();


        // Loading is asynchronous; the form is shown only when onConsentFormLoaded fires.
        form.load();
    }


    /**
     * Every exit of the consent flow ends here, so PolicyUser must already hold its final value,
     * because MainActivity reads it in onCreate.
     */
    private void StartMainActivity(String Message) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    class MyTask extends AsyncTask<Void, Void, Void> {
        Document doc;
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // On IOException doc stays null, which onPostExecute treats the same as a missing
                // ADPUB element.
                doc = Jsoup.connect("https://"+ getString(R.string.app_server)+ "/" + getString(R.string.app_id) + "/_sintegers.txt").get();
            } catch (IOException e) {
                e.printStackTrace();
            };
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Either a failed fetch or a document without an ADPUB element skips consent and opens
            // MainActivity with the default PolicyUser.
            Element pubElement = doc != null ? doc.getElementById("ADPUB") : null;
            if (pubElement == null) {
                StartMainActivity("Error loading PUB ID");
                return;
            }
            PUBID = pubElement.text();
            GetLinkPolicy(PUBID);
        }


    }
}
