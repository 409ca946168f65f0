/*
 * Compile-time strings shared across the package: app name, ad unit identifiers for four ad
 * formats, a store page link, and the two notification channel IDs.
 */
package games.spearmint.tileslide;

public class Constants {
   
    static final String APP_NAME = "TileSlide";
    
    static final String GAD_BANNER = "<ADMOB_BANNER_UNIT_ID>";
    static final String GAD_MREC = "<ADMOB_MREC_UNIT_ID>";
    
    static final String GAD_INTERSTITIAL_BIDDING = "<ADMOB_INTERSTITIAL_UNIT_ID>";
    
    static final String GAD_REWARDED_BIDDING = "<ADMOB_REWARDED_UNIT_ID>";
    
    static final String MORE_APPS_GPLAY = "https://play.google.com/store/apps/developer?id=Example+Studio";
    
    /**
     * These IDs tie each channel created by a notification manager to the notifications it later
     * posts.
     */
    static final String NOTIF_CHANNEL_GENERAL = "general_notif";
    static final String NOTIF_CHANNEL_REWARD = "reward_notif";
}
