/*
 * Holds process-wide mutable ad settings. Every id starts empty and is overwritten by the splash
 * screen's fetch, so anything read before that fetch finishes is an empty string. HOST_URL is the
 * base that those requests append endpoint names to.
 */
package glorious.icaller.screen.ads;

public class Glorious_Const {

    public static String START_APP_ID = "";

    public static String FB_BANNER_PUB_ID = "";
    public static String FB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static String FB_INTRESTITIAL_AD_PUB_ID2 = "";
    public static String FB_NATIVE_PUB_ID1 = "";
    public static String FB_NATIVE_PUB_ID2 = "";

    public static String ADMOB_BANNER_PUB_ID = "";
    public static String ADMOB_NATIVE_PUB_ID1 = "";
    public static String ADMOB_NATIVE_PUB_ID2 = "";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID1 = "";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";
    public static String ADMOB_APP_ID = "";
    public static boolean is_Ads_Active = true;
    /**
     * Holds the server's is_ad_screen_active text; the splash routes to the ad screen only when it
     * equals "YES" exactly.
     */
    public static String AD_SCREEN_VISIBLE = "";

    public static String PRIVACY_POLICY = "http://privacy.example/2017/11/privacy-policy.html";

    public static String HOST_URL = "http://ads.example/prank_adservice/";

    public static String REWARD_VIDEO = "";
}
