/*
 * Settings tab of the app, with the bottom tab bar, the two call-screen switches and an
 * interstitial ad shown on some tab changes. onCreate loads a Facebook and an AdMob interstitial
 * when Glorious_Const.is_Ads_Active is set. It also shows the switches' stored state before
 * attaching the listeners that write them back, and starts the status row. A tap on Favorites,
 * Contacts or Recents shows whichever interstitial is loaded and stores the target tab in fb_ad or
 * admob_ad, so that ad's close callback opens the tab and finishes this screen. With no ad ready,
 * the tab opens at once. onResume redraws the missed-call badge, and the status row follows
 * onResume and onStop.
 */
package glorious.icaller.screen.Setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.callscreen.CallScreen_Main_Activity;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;

/**
 * Settings tab: the incoming and outgoing call-screen switches kept in DataBase, the way into the
 * SMS reply text (setsms) and the way into the call-screen themes.
 */
@SuppressLint("WrongConstant")
public class setting_Activity extends Activity {

    /**
     * Bottom bar icons in layout order: favorites, recents, contacts, keypad, setting.
     */
    ImageView[] menu;
    notification statusRow;
    /**
     * Holds the incoming and outgoing call-screen flags as the strings "true" and "false".
     */
    DataBase dataBase;
    Switch swinscreen, swoutscreen;
    TextView txtsms, txtcallscreen;

    /**
     * Facebook interstitial, loaded only when ads are active.
     */
    private InterstitialAd interstitialAd;
    /**
     * AdMob interstitial, whose ad unit id is set and which is loaded only when ads are active.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    // 0 = Favorites, 1 = Contacts, 3 = Recents
    int fb_ad;
    /**
     * Target tab for the AdMob close callback, using the same codes as fb_ad. It is set just
     * before mInterstitialAd.show().
     */
    private int admob_ad;

    /**
     * Builds a request that has a test device entry and loads the AdMob interstitial. It runs once
     * at setup and again after each close, so a new ad can load for the next tab tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades this screen in while the previous one holds. onPause plays the reverse.
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_setting);
        // Needs the layout inflated first, because it walks the content view's tree to set fonts.
        overrideFonts(this, findViewById(android.R.id.content));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created whether or not ads are active.
        interstitialAd = new InterstitialAd(this, Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2);
        if (Glorious_Const.is_Ads_Active) {
            interstitialAd.loadAd();
            try {
                // An exception while setting the listener is swallowed, so the screen still opens.
                interstitialAd.setAdListener(new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // The tab stored before show() decides where to go. A value other than 0,
                        // 1 or 3 opens nothing, and this screen stays.
                        if (fb_ad == 0) {
                            startActivity(new Intent(setting_Activity.this, favorites_Activity.class));
                            finish();
                        } else if (fb_ad == 1) {
                            startActivity(new Intent(setting_Activity.this, contacts_Activity.class));
                            finish();
                        } else if (fb_ad == 3) {
                            startActivity(new Intent(setting_Activity.this, recents_Activity.class));
                            finish();
                        }
                        // Starts loading another ad once the current one is dismissed.
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } catch (Exception e) {
            }
        }

        // Created even with ads off, because every tab listener calls isLoaded on it without a
        // null check.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Glorious_Const.is_Ads_Active) {
            try {
                mInterstitialAd.setAdUnitId(Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Same routing as the Facebook callback, keyed by admob_ad instead.
                        if (admob_ad == 0) {
                            startActivity(new Intent(setting_Activity.this, favorites_Activity.class));
                            finish();
                        } else if (admob_ad == 1) {
                            startActivity(new Intent(setting_Activity.this, contacts_Activity.class));
                            finish();
                        } else if (admob_ad == 3) {
                            startActivity(new Intent(setting_Activity.this, recents_Activity.class));
                            finish();
                        }
                        // An AdMob interstitial is shown only once, so a new one is requested
                        // after each close.
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
                // First load. Until it completes, isLoaded is false and the tabs open directly.
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }

        // Five slots, one per bottom-bar icon.
        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);
        // This screen's own tab is highlighted, and its click listener does nothing.
        menu[4].setImageResource(R.drawable.setting_s);
        // Every tab gets a listener, including this screen's own.
        menu[0].setOnClickListener(new FavoritesMenuClickListener());
        menu[1].setOnClickListener(new RecentsMenuClickListener());
        menu[2].setOnClickListener(new ContactsMenuClickListener());
        menu[3].setOnClickListener(new KeypadMenuClickListener());
        menu[4].setOnClickListener(new SettingMenuClickListener());

        dataBase = new DataBase(this);
        swinscreen = (Switch) findViewById(R.id.swinscreen);
        swoutscreen = (Switch) findViewById(R.id.swoutscreen);
        // The stored state is shown before the listeners are attached, so showing it writes nothing.
        swinscreen.setChecked(dataBase.getsettinginscreen().contains("true"));
        swoutscreen.setChecked(dataBase.getsettingoutscreen().contains("true"));
        // From here on, each toggle is written straight to DataBase.
        swinscreen.setOnCheckedChangeListener(new InScreenChangeListener());
        swoutscreen.setOnCheckedChangeListener(new OutScreenChangeListener());

        txtsms = (TextView) findViewById(R.id.txtsms);
        txtsms.setOnClickListener(new SmsClickListener());
        txtcallscreen = (TextView) findViewById(R.id.txtcallscreen);
        txtcallscreen.setOnClickListener(new CallScreenClickListener());

        // Hands the status row's views to notification. set() is called once here, and resume()
        // and stop() then follow the activity lifecycle.
        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi),
                (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue),
                (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();
    }

    @Override
    protected void onResume() {
        // Brings the status row up to date each time the screen comes back.
        statusRow.resume();
        // The badge counts missed calls still marked new, on the recents icon.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // Selects calls of the missed type whose NEW flag is 1, meaning missed calls not yet
            // seen. Only the number of rows is used.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                    CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1", null, null);
            int tot = c.getCount();
            c.close();
            // Each resume's badge takes the last one's place, so no stale count stays shown.
            BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
            // With a count of zero, the new badge is never shown.
            if (tot != 0) {
                badge.setBadgePosition(2);
                badge.setText("" + tot);
                badge.show();
            }
        }
        // The superclass call comes after the badge and status work.
        super.onResume();
    }

    @Override
    protected void onStop() {
        statusRow.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity, and the default back handling then finishes this screen.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Holds this screen while the next one fades out, the reverse of onCreate's transition.
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Walks the view tree depth-first and gives font1.ttf to every TextView. Switch is a TextView
     * subclass, so the two switches are included. A new Typeface is created for each view. Because
     * each recursive call has its own try, an exception such as a missing asset skips only that
     * view and its subtree.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font1.ttf"));
            }
        } catch (Exception e) {
        }
    }

    class InScreenChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored as text. onCreate reads it back with contains("true").
            dataBase.setsettinginscreen(isChecked ? "true" : "false");
        }
    }

    class OutScreenChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dataBase.setsettingoutscreen(isChecked ? "true" : "false");
        }
    }

    class SmsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the SMS reply text screen.
            startActivity(new Intent(setting_Activity.this, setsms.class));
        }
    }

    class CallScreenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the call-screen theme screen.
            startActivity(new Intent(setting_Activity.this, CallScreen_Main_Activity.class));
        }
    }

    class FavoritesMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Favorites checks AdMob before Facebook, and the other tabs check in the reverse
            // order. Either ad then opens the tab from its close callback.
            if (mInterstitialAd.isLoaded()) {
                admob_ad = 0;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 0;
                interstitialAd.show();
            } else {
                // No ad is ready, so the tab opens now and this screen finishes, after which a
                // StartApp ad may be shown.
                startActivity(new Intent(setting_Activity.this, favorites_Activity.class));
                finish();
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(setting_Activity.this);
                }
            }
        }
    }

    class ContactsMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Code 1 for Contacts, matching both close callbacks.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 1;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 1;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(setting_Activity.this, contacts_Activity.class));
                finish();
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(setting_Activity.this);
                }
            }
        }
    }

    class RecentsMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                // Code 3, not 2, for Recents, matching the routing in both close callbacks.
                fb_ad = 3;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 3;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(setting_Activity.this, recents_Activity.class));
                finish();
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(setting_Activity.this);
                }
            }
        }
    }

    /**
     * Closes this screen, revealing the keypad beneath it.
     */
    class KeypadMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class SettingMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
