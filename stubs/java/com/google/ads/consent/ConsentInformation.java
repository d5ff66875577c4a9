// Stand-in for the consent SDK, which is not served here; there is no consent server.
package com.google.ads.consent;

import android.content.Context;

/**
 * One instance per process. With no server to ask, the location is unknown, so it counts as "EEA
 * or unknown" unless setRequestLocationInEeaOrUnknown(false) says otherwise.
 */
public class ConsentInformation {
    private static ConsentInformation instance;

    private boolean requestLocationInEeaOrUnknown = true;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** An update fails when a publisher id is missing or empty, and succeeds otherwise. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds) {
            if (publisherId == null || publisherId.isEmpty()) {
                listener.onFailedToUpdateConsentInfo("Invalid publisher id: '" + publisherId + "'");
                return;
            }
        }
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return requestLocationInEeaOrUnknown;
    }

    public void setRequestLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        requestLocationInEeaOrUnknown = inEeaOrUnknown;
    }
}
