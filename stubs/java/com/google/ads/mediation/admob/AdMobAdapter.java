// Stand-in for the ad SDK, which is not served here: no network, no ad content.
package com.google.ads.mediation.admob;

/** Names the AdMob network whose extras an AdRequest carries. */
public class AdMobAdapter {
}
