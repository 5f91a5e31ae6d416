/*
 * Holds one promoted app's name, package name, icon URL string and optional icon Uri. Three static
 * lists (start, interstitial and exit) let screens share the fetched apps. The static setters
 * replace the list reference without copying, so a caller holding the old list keeps it, while
 * later getters return the new one.
 */
package glorious.icaller.screen.ads;

import android.net.Uri;

import java.util.ArrayList;

public class Ads_MoreApps {
    /**
     * These lists are public as well as having getters, so callers can also read or reassign them
     * directly.
     */
    public static ArrayList<Ads_MoreApps> arrAdDataStart=new ArrayList<Ads_MoreApps>();
    public static ArrayList<Ads_MoreApps> arrAdDataInterstitial=new ArrayList<Ads_MoreApps>();
    public static ArrayList<Ads_MoreApps> arrAdDataExit=new ArrayList<Ads_MoreApps>();
    /**
     * These fields start non-null, so a getter returns null only if null was explicitly set.
     */
    String app_name = "";
    String package_name= "";
    String app_icon= "";
    Uri icon_uri;

    public Uri getIcon_uri() {
        return icon_uri;
    }

    public void setIcon_uri(Uri icon_uri) {
        this.icon_uri = icon_uri;
    }

    public static ArrayList<Ads_MoreApps> getArrAdDataInterstitial() {
        return arrAdDataInterstitial;
    }

    public static void setArrAdDataInterstitial(ArrayList<Ads_MoreApps> arrAdDataInterstitial) {
        Ads_MoreApps.arrAdDataInterstitial = arrAdDataInterstitial;
    }

    public static ArrayList<Ads_MoreApps> getArrAdDataStart() {
        return arrAdDataStart;
    }

    public static void setArrAdDataStart(ArrayList<Ads_MoreApps> arrAdDataStart) {
        Ads_MoreApps.arrAdDataStart = arrAdDataStart;
    }



    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public static ArrayList<Ads_MoreApps> getArrAdDataExit() {
        return arrAdDataExit;
    }

    public static void setArrAdDataExit(ArrayList<Ads_MoreApps> arrAdDataExit) {
        Ads_MoreApps.arrAdDataExit = arrAdDataExit;
    }
}
