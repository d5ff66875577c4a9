/*
 * Holds the ad-network and map settings that Gson builds from the server's JSON, plus getters that
 * turn them into what callers need. NetworksInfo is the root object. Its interstitials list gives
 * per-network placement IDs, and the two banner slots give banner IDs. interstitialOrder gives
 * network IDs in cascade order, and maps gives the downloadable map. When a list is null or empty,
 * or no match is found, the getters return an empty string or 0 instead of throwing.
 */
package com.dradevik.mcpe.semenisinxr;

import com.dradevik.mcpe.semeni.CascadeEndAction;

import java.util.List;

public class AppInfo {

  /**
   * Network type strings, compared case-sensitively against InterstitialInfo.networkType and the
   * banner network fields; the getters below repeat the same literals.
   */
  public static final String ADMOB_NETWORK_TYPE = "ADMOB";
  public static final int ADMOB_NETWORK_TYPE_ID = 1;
  public static final String APPNEXT_NETWORK_TYPE = "APPNEXT";
  public static final int APPNEXT_NETWORK_TYPE_ID = 2;
  public static final String STARTAPP_NETWORK_TYPE = "STARTAPP";
  public static final int STARTAPP_NETWORK_TYPE_ID = 3;

  public static class NetworksInfo {
    public String firstBannerNetwork;
    public String secondBannerNetwork;
    public String firstBannerPlacementId;
    public String secondBannerPlacementId;
    public String moreApps;
    public List<InterstitialInfo> interstitials;
    public List<MapInfo> maps;
    /**
     * One ordered list of network IDs per cascade end action: index 0 for showInfoScreen, 1 for
     * showInstallScreen, 2 for downloadSkin.
     */
    public List<List<Integer>> interstitialOrder;

    public String getStartAppId() {
      return getPlacementIdForNetwork("STARTAPP");
    }

    public String getAdmobInterstitialAdUnitId() {
      return getPlacementIdForNetwork("ADMOB");
    }

    public String getAppNextPlacementId() {
      return getPlacementIdForNetwork("APPNEXT");
    }

    /**
     * Returns the placementId of the first interstitial whose type matches exactly, so later
     * duplicates are ignored; empty string when the list is null or nothing matches.
     */
    private String getPlacementIdForNetwork(String type) {
      if (interstitials == null) {
        return "";
      }
      for (InterstitialInfo ii : interstitials) {
        if (type.equals(ii.networkType)) {
          return ii.placementId;
        }
      }
      return "";
    }

    /**
     * The second banner slot wins when both slots name ADMOB: first ADMOB/"a" and second ADMOB/"b"
     * give "b".
     */
    public String getAdmobBannerPlacementId() {
      return "ADMOB".equals(secondBannerNetwork)
          ? secondBannerPlacementId
          : "ADMOB".equals(firstBannerNetwork) ? firstBannerPlacementId : "";
    }

    public String getAppnextBannerPlacementId() {
      return "APPNEXT".equals(secondBannerNetwork)
          ? secondBannerPlacementId
          : "APPNEXT".equals(firstBannerNetwork) ? firstBannerPlacementId : "";
    }

    public String getAdmobAppId() {
      return "";
    }

    /**
     * Chooses the order list for the action, falls back to list 0 when that list is absent, then
     * returns the ID at the given cascade position, or 0 past its end. Example: orders
     * [[2,1],[3]], downloadSkin, index 1: size 2 is not above 2, so [2,1] is used and 1 is
     * returned.
     */
    public int getInterstitialNetworkId(int index, CascadeEndAction cascadeEndAction) {
      if (interstitialOrder != null && !interstitialOrder.isEmpty()) {
        List<Integer> order = null;
        switch (cascadeEndAction) {
          case showInfoScreen:
            order = interstitialOrder.get(0);
            break;
          case showInstallScreen:
            if (interstitialOrder.size() > 1) {
              order = interstitialOrder.get(1);
            }
            break;
          case downloadSkin:
            if (interstitialOrder.size() > 2) {
              order = interstitialOrder.get(2);
            }
            break;
        }
        if (order == null) {
          order = interstitialOrder.get(0);
        }
        if (order.size() > index) {
          return order.get(index);
        }
      }
      return 0;
    }

    /**
     * Reads only the first map entry.
     */
    public String getMapImageUrl() {
      return maps != null && !maps.isEmpty() ? maps.get(0).mapUrl : "";
    }
  }

  public static class InterstitialInfo {
    public int id;
    public String networkType;
    public String placementId;
  }

  public static class MapInfo {
    public String mapName;
    public String mapDescription;
    public String mapUrl;
    public String mapImage;
    public String mapCategory;
  }
}
