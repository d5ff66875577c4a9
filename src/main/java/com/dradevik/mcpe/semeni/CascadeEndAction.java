/*
 * Names what MainActivity does when an interstitial cascade runs out of networks.
 */
package com.dradevik.mcpe.semeni;

public enum CascadeEndAction {
    showInfoScreen,
    showInstallScreen,
    downloadSkin
}
