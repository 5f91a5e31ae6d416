/*
 * Shows a full-screen splash, fetches the ad configuration for this package from a remote service,
 * then moves on to the next screen. onCreate starts OneSignal, turns off the StartApp splash and
 * launches AdIDExitFetch. On the first launch only, it also launches UpdateDownloadCounter to
 * report the install. AdIDExitFetch copies the returned ids into the static fields of
 * Glorious_Const on a background thread; its onPostExecute then initialises MobileAds on the main
 * thread and calls nextActivity. nextActivity waits 700 ms and picks MainActivity or
 * AdActivityFirst from Ads_Data.getPermission and Glorious_Const.AD_SCREEN_VISIBLE, so those must
 * be set before it runs.
 */
package glorious.icaller.screen.ads;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads_SplashActivity extends AppCompatActivity {

    /**
     * Holds the success flag from the latest ad response; a value of 1 is the only case in which
     * the ad_data object is read.
     */
    private int success = 0;
    private Ads_SplashActivity mContext;
    /**
     * Key of the boolean in the package-named preferences that records that the app has been
     * launched before.
     */
    private static String INSTALL_PREF = "install_pref_infius";
    String result = "";
    public static final String HOST_URL = "http://ads.example/prank_adservice/";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        OneSignal.startInit(this).init();
        mContext = this;

        StartAppAd.disableSplash();
        // The fetch runs on every launch, and its completion is what leaves the splash, so the
        // screen moves on even when the request fails.
        new AdIDExitFetch().execute();
        // checkNewInstall returns false only on the first call for an install, so the counter
        // request is sent once until the app's data is cleared.
        if (!checkNewInstall()) {
            new UpdateDownloadCounter().execute();
        }
    }

    /**
     * Returns the flag as it was before this call and sets it to true, so the first call returns
     * false and every later call returns true; commit writes synchronously, so the flag is saved
     * before the method returns.
     */
    private boolean checkNewInstall() {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean already_installed = preferences.getBoolean(INSTALL_PREF, false);
        if (!already_installed) {
            preferences.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return already_installed;
    }

    /**
     * The Handler is bound to the calling thread; onPostExecute calls this on the main thread, so
     * the delayed Runnable also runs there and can start activities.
     */
    public void nextActivity() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // A result of 0 goes straight to MainActivity with no transition override; any
                // other value defers to the ad-screen flag.
                int isPermitted = Ads_Data.getPermission(Ads_SplashActivity.this);

                if (isPermitted == 0) {
                    Intent i = new Intent(Ads_SplashActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // Compared case-sensitively while the fetch tests it ignoring case, so a
                    // server value of "yes" loads the ad ids yet routes to MainActivity; the empty
                    // value left after a failed fetch also routes to MainActivity.
                    if (Glorious_Const.AD_SCREEN_VISIBLE.equals("YES")) {
                        Intent i = new Intent(Ads_SplashActivity.this, AdActivityFirst.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } else {
                        Intent i = new Intent(Ads_SplashActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                }

            }
        }, 700);
    }

    /**
     * Runs the ad-configuration request off the main thread; results travel through the
     * Glorious_Const statics rather than the task result, which is always null.
     */
    public class AdIDExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String adurl = Glorious_Const.HOST_URL + "getalladswithadid.php";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(adurl);
            try {
                // Only the package name is posted, so the server chooses the configuration per app
                // package.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.i("getAdDataExit:", "" + mContext.getPackageName());
                Log.i("Response AdPopup: ", "" + result);

                JSONObject jsonObject = new JSONObject(result);
                // getInt throws JSONException when "success" is missing; that is caught below and
                // leaves every id unchanged.
                success = jsonObject.getInt("success");

                if (success == 1) {
                    JSONObject ad_id = jsonObject.getJSONObject("ad_data");
                    // Stored before the branch so nextActivity can read it in both cases,
                    // including when the ids are cleared.
                    Glorious_Const.AD_SCREEN_VISIBLE = jsonObject.getString("is_ad_screen_active");
                    if (Glorious_Const.AD_SCREEN_VISIBLE.equalsIgnoreCase("YES")) {
                        Glorious_Const.FB_NATIVE_PUB_ID1 = ad_id.getString("f_native_ad_id1");
                        Glorious_Const.FB_NATIVE_PUB_ID2 = ad_id.getString("f_native_ad_id2");

                        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID1 = ad_id.getString("f_interstial_ad_id1");
                        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2 = ad_id.getString("f_interstial_ad_id2");

                        Glorious_Const.FB_BANNER_PUB_ID = ad_id.getString("f_banner_ad_id");

                        Glorious_Const.REWARD_VIDEO = ad_id.getString("g_reward_ad_id");

                        Glorious_Const.ADMOB_NATIVE_PUB_ID1 = ad_id.getString("g_native_ad_id1");
                        Glorious_Const.ADMOB_NATIVE_PUB_ID2 = ad_id.getString("g_native_ad_id2");

                        Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1 = ad_id.getString("g_interstial_ad_id1");
                        Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2 = ad_id.getString("g_interstial_ad_id2");

                        // The AdMob app id is taken from the "g_banner_ad_id" key, and
                        // ADMOB_BANNER_PUB_ID is not set here.
                        Glorious_Const.ADMOB_APP_ID = ad_id.getString("g_banner_ad_id");

                        Glorious_Const.START_APP_ID = ad_id.getString("start_app_id");
                        // StartApp is initialised from this background thread with the fetched id,
                        // passing true here and false in the other branch.
                        StartAppSDK.init(Ads_SplashActivity.this, Glorious_Const.START_APP_ID, true);
                    } else {
                        // With the ad screen off, every id is reset to empty, so later readers of
                        // Glorious_Const in the same process see no ids left from an earlier
                        // fetch.
                        Glorious_Const.FB_NATIVE_PUB_ID1 = "";
                        Glorious_Const.FB_NATIVE_PUB_ID2 = "";

                        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID1 = "";
                        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2 = "";

                        Glorious_Const.FB_BANNER_PUB_ID = "";

                        Glorious_Const.REWARD_VIDEO = "";

                        Glorious_Const.ADMOB_NATIVE_PUB_ID1 = "";
                        Glorious_Const.ADMOB_NATIVE_PUB_ID2 = "";

                        Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1 = "";
                        Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";

                        Glorious_Const.ADMOB_APP_ID = "";

                        Glorious_Const.START_APP_ID = "";
                        StartAppSDK.init(Ads_SplashActivity.this, Glorious_Const.START_APP_ID, false);
                    }
                }

            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            } catch (JSONException e) {

            } finally {
                // Runs whether the request succeeded or threw, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs once the fetch has filled the app id.
            MobileAds.initialize(Ads_SplashActivity.this, Glorious_Const.ADMOB_APP_ID);
            // Reached after every outcome of doInBackground, because the request's checked
            // exceptions are all caught there.
            nextActivity();
        }
    }

    /**
     * Runs updateDownloadCounter off the main thread with nothing waiting on it; its pre and post
     * hooks only call the superclass.
     */
    private class UpdateDownloadCounter extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            updateDownloadCounter();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the package name to the download-count endpoint and keeps the response body; network
     * and protocol errors are swallowed, so a failed count is not retried.
     */
    private void updateDownloadCounter() {
        String adurl = Glorious_Const.HOST_URL + "updatedownloadcount.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            // Written from the background thread; nothing in this class reads it afterwards.
            this.result = result;
            Log.i("updateDownloadCounter: ", "" + getPackageName());
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } finally {
            httpclient.getConnectionManager().shutdown();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
