/*
 * Shows the device call log as two lists, all calls and missed calls, and lets the user open, dial
 * or delete entries. init pulls two cursors from CallLogHelper_call and folds runs of consecutive
 * entries with the same number and type into one row each. The result goes into parallel per-row
 * lists plus calllogid arrays that hold each row's provider IDs. Two ArrayAdapters build rows from
 * that shared state, read the browsing flag for edit mode, and delete from the call log provider
 * by the stored IDs. The bottom menu shows a loaded interstitial before switching screens; fb_ad
 * or admob_ad records the destination, and the close callback opens it. A clear-all popup, marking
 * new calls as seen on resume, and a status row that starts in onResume and stops in onStop
 * complete the screen.
 */
package glorious.icaller.screen.Recents;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.calllog.CallLogHelper_call;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("WrongConstant")
public class recents_Activity extends ListActivity {
    TextView txtclear, txtedit;
    /**
     * Parallel lists: index k of every calllog* list describes grouped row k of the all-calls
     * view, and index k of every missedlog* list describes row k of the missed view. They must
     * grow together so an adapter position reads a matching name, number, date label, type and
     * flag. Deleting a row blanks its entries instead of removing them, which keeps the indices
     * aligned.
     */
    ArrayList<String> calllogname, calllognumber, calllogdate, calllogtype, calllogflag, missedlogname,
            missedlognumber, missedlogdate, missedlogtype, missedlogflag;
    /**
     * Five bottom-bar icons in the order favorites, recents, contacts, keypad, setting, filled in
     * onCreate and wired by onclick.
     */
    ImageView[] menu;
    Button btnall, btnmissed;
    private static final int URL_LOADER = 1;
    notification statusRow;
    /**
     * allid[k] and missedid[k] hold the provider _ID values merged into row k of the matching
     * list. The adapters delete by these IDs and pass them on as the "call_log_id" extra.
     */
    calllogid[] allid, missedid;
    /**
     * browsing is true outside edit mode, and the adapters read it to show or hide delete
     * controls. showingAll tracks the selected tab. allclear is set after a clear-all.
     */
    boolean allclear = false, deleting = true, flag = false, browsing = true, state = false, showingAll = true;
    private Banner startAppBanner;
    private AdView adView;
    Typeface tf;
    LinearLayout pop_lin;

    /**
     * Static reference to the most recently created instance, assigned in onCreate; nothing in
     * this class clears it.
     */
    public static Activity vactivity;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Destination code set just before the AdMob interstitial is shown: 1 is settings, 2 contacts,
     * 3 favorites. onAdClosed reads it to open that screen.
     */
    private int admob_ad;
    /**
     * Same destination codes as admob_ad, used by the Facebook interstitial's
     * onInterstitialDismissed.
     */
    int fb_ad;

    /**
     * Builds a request that carries a test-device entry and loads the AdMob interstitial. It runs
     * once during setup and again after every close, so a fresh ad can be ready for the next menu
     * tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fades this screen in while the outgoing one holds; onPause uses the mirror pair.
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_recents);
        // Walks the whole content tree once and applies font1.ttf to every TextView, buttons
        // included, before any views are looked up.
        overrideFonts(this, findViewById(android.R.id.content));
        vactivity = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Glorious_Const.is_Ads_Active) {
        }

        // Created even when ads are inactive, so the null checks in the menu listeners pass. It is
        // only loaded when is_Ads_Active is set, so otherwise isAdLoaded stays false and the menu
        // navigates directly.
        interstitialAd = new InterstitialAd(this,
                Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2);
        if (Glorious_Const.is_Ads_Active) {
            interstitialAd.loadAd();

            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // The menu listener set fb_ad before calling show(), so the screen opens
                        // only after the ad is dismissed. A code of 0 means no navigation.
                        if (fb_ad == 1) {
                            startActivity(new Intent(recents_Activity.this,
                                    setting_Activity.class));
                            finish();
                        } else if (fb_ad == 2) {
                            startActivity(new Intent(recents_Activity.this,
                                    contacts_Activity.class));
                            finish();
                        } else if (fb_ad == 3) {
                            startActivity(new Intent(recents_Activity.this,
                                    favorites_Activity.class));
                            finish();
                        }
                        // Reloads straight after dismissal, because a shown interstitial cannot be
                        // shown again and the next menu tap needs a loaded one.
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

        // Always constructed, so the menu listeners can call isLoaded() without a null check.
        // Without an ad unit ID and a request it never reports loaded.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Glorious_Const.is_Ads_Active) {
            try {
                mInterstitialAd
                        .setAdUnitId(Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Same destination dispatch as the Facebook callback, keyed by admob_ad
                        // instead.
                        if (admob_ad == 1) {
                            startActivity(new Intent(recents_Activity.this,
                                    setting_Activity.class));
                            finish();
                        } else if (admob_ad == 2) {
                            startActivity(new Intent(recents_Activity.this,
                                    contacts_Activity.class));
                            finish();
                        } else if (admob_ad == 3) {
                            startActivity(new Intent(recents_Activity.this,
                                    favorites_Activity.class));
                            finish();
                        }
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                });
                // First request, made only after the listener is attached so that onAdClosed is in
                // place for the first ad shown.
                requestNewInterstitial();
            } catch (Exception e) {

            }
        }

        init();

        txtedit = (TextView) findViewById(R.id.txtedit);
        btnall = (Button) findViewById(R.id.btnall);
        btnmissed = (Button) findViewById(R.id.btnmissed);
        // Initial tab styling marks All as selected (filled background, white text), matching the
        // default showingAll = true and the adapter set in init.
        btnall.setBackgroundResource(R.drawable.border_for_all);
        btnall.setTextColor(Color.WHITE);
        btnmissed.setBackgroundResource(R.drawable.border_for_missed1);
        btnmissed.setTextColor(Color.rgb(0, 122, 255));

        btnall.setOnClickListener(new AllTabClickListener());
        btnmissed.setOnClickListener(new MissedTabClickListener());

        txtclear = (TextView) findViewById(R.id.txtclear);

        txtclear.setOnClickListener(new ClearLogClickListener());

        txtedit.setOnClickListener(new EditToggleClickListener());
        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);
        // Highlights the recents icon, since this screen is the recents entry of the bottom bar.
        menu[1].setImageResource(R.drawable.recents_s);
        // Shared typeface for the adapter rows and the clear-all dialog buttons.
        tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
        onclick();

        // Fills the status-row views with time, battery, wifi, USB, bluetooth and network state.
        // set() runs once here, and onResume and onStop then resume and pause it.
        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi),
                (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue),
                (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();

    }

    /**
     * Rebuilds all list state from the call log provider and resets the list to the all-calls
     * adapter. onCreate calls it, and so does the clear-all popup after deleting, so every list
     * and ID array is recreated from scratch each time.
     */
    @SuppressWarnings("deprecation")
    private void init() {
        // call log name,number,date,type
        calllogname = new ArrayList<String>();
        calllognumber = new ArrayList<String>();
        calllogdate = new ArrayList<String>();
        calllogtype = new ArrayList<String>();
        calllogflag = new ArrayList<String>();

        // missed call log name,number,date,type
        missedlogname = new ArrayList<String>();
        missedlognumber = new ArrayList<String>();
        missedlogdate = new ArrayList<String>();
        missedlogtype = new ArrayList<String>();
        missedlogflag = new ArrayList<String>();

        // Two separate queries: all calls for the first tab, missed calls for the second. The
        // grouping below depends on the order in which these cursors return rows.
        Cursor curLog = CallLogHelper_call.getAllCallLogs(getContentResolver());
        Cursor missLog = CallLogHelper_call
                .getMissedCallLogs(getContentResolver());
        // Sized to the raw entry count, which is an upper bound on grouped rows, since each
        // grouped row takes at least one entry. Slots past the last row used stay empty.
        allid = new calllogid[curLog.getCount()];
        missedid = new calllogid[missLog.getCount()];

        // Fills every slot up front so setCallLogs and setMissLogs can call setid on any index
        // without a null check.
        for (int i = 0; i < allid.length; i++) {
            allid[i] = new calllogid();
        }
        for (int i = 0; i < missedid.length; i++) {
            missedid[i] = new calllogid();
        }
        // An exception here is printed, and the lists keep whatever rows were added before it. The
        // cursors are still closed below either way.
        try {
            setCallLogs(curLog);
            setMissLogs(missLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        curLog.close();
        missLog.close();
        // Always shows the all-calls adapter, whatever the current showingAll value.
        setListAdapter(new AllCalladpter(this, android.R.layout.simple_list_item_1, R.id.txtname, calllogname));
    }

    /**
     * Recurses depth-first through ViewGroups and sets font1.ttf on each TextView leaf, loading
     * the typeface again for every leaf. Any exception during the walk is swallowed, so any
     * TextViews not yet reached keep their default font.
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

    /**
     * Slides the popup panel up. pop_lin must already point at the dialog's panel;
     * ClearLogClickListener assigns it just before calling this.
     */
    protected void FooterAnimation() {

        pop_lin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up));

    }

    /**
     * Wires each bottom-bar icon to its listener. The recents listener does nothing because this
     * screen is already recents.
     */
    private void onclick() {
        menu[0].setOnClickListener(new FavoritesMenuClickListener());
        menu[1].setOnClickListener(new RecentsMenuClickListener());
        menu[2].setOnClickListener(new ContactsMenuClickListener());
        menu[3].setOnClickListener(new KeypadMenuClickListener());
        menu[4].setOnClickListener(new SettingMenuClickListener());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {

        // Marks every unseen call (NEW = 1) as seen, so missed-call indicators that read this
        // column clear once the user views recents.
        ContentValues values = new ContentValues();
        values.put( CallLog.Calls.NEW, 0 );

        // The update needs WRITE_CALL_LOG. Without the grant the step is skipped rather than
        // letting the provider throw.
        if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_CALL_LOG ) == PackageManager.PERMISSION_GRANTED )
        {
            this.getContentResolver().update(
                    CallLog.Calls.CONTENT_URI,
                    values,
                    CallLog.Calls.NEW + "=1",
                    null );
        }
        // Restarts the status row that onStop stopped, with or without WRITE_CALL_LOG.
        statusRow.resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        statusRow.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity, then lets the default handling finish this screen.
        Intent i = new Intent(recents_Activity.this, MainActivity.class);
        startActivity(i);
        super.onBackPressed();
    }

    protected void onDestroy() {
        // Only requests a collection; the VM may ignore it.
        System.gc();
        super.onDestroy();
    }

    protected void onPause() {
        // Plays the exit half of the transition pair used in onCreate: this screen fades out over
        // a held one.
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK 2–7 to Monday–Saturday. Every other value, 1 included, becomes
     * "Sunday".
     */
    public String weekday(int i) {
        String week;
        if (i == 2) {
            week = "Monday";
        } else if (i == 3) {
            week = "Tuesday";
        } else if (i == 4) {
            week = "Wednesday";
        } else if (i == 5) {
            week = "Thursday";
        } else if (i == 6) {
            week = "Friday";
        } else if (i == 7) {
            week = "Saturday";
        } else {
            week = "Sunday";
        }

        return week;
    }

    /**
     * Turns a call timestamp, given as epoch milliseconds in a string, into a label. Same calendar
     * day gives a time such as "02:05 PM". The previous day number in the same month gives
     * "Yesterday". Two to six days earlier in the same month gives a weekday name. Anything else
     * gives dd/MM/yy. Day, month and two-digit year are compared as numbers in the default time
     * zone. A non-numeric string makes Long.parseLong throw, and the caller's catch skips that
     * entry.
     */
    public String dateLabel(String CallDate) {
        String value = "";
        SimpleDateFormat sdfd = new SimpleDateFormat("dd");
        SimpleDateFormat sdfm = new SimpleDateFormat("MM");
        SimpleDateFormat sdfs = new SimpleDateFormat("yy");
        Date curDt = new Date();
        int iday = Integer.parseInt(sdfd.format(new Date(Long.parseLong(CallDate))));
        int imonth = Integer.parseInt(sdfm.format(new Date(Long.parseLong(CallDate))));
        int iyear = Integer.parseInt(sdfs.format(new Date(Long.parseLong(CallDate))));
        int nday = Integer.parseInt(sdfd.format(curDt));
        int nmonth = Integer.parseInt(sdfm.format(curDt));
        int nyear = Integer.parseInt(sdfs.format(curDt));
        // All three parts must match for the time-of-day label; year is compared on its two-digit
        // form.
        if (iyear == nyear && imonth == nmonth && iday == nday) {
            // set time
            SimpleDateFormat sdft = new SimpleDateFormat("hh:mm a");
            value = sdft.format(new Date(Long.parseLong(CallDate)));

        } else {
            // The relative labels only compare day numbers within one month and year. A call from
            // a day in the previous month falls through to the dd/MM/yy format.
            if (imonth == nmonth && iyear == nyear) {
                if ((iday + 1) == nday) {
                    value = "Yesterday";
                } else if (iday + 2 == nday) {
                    value = "";
                    Date d1;
                    try {

                        // Reparses the day, month and year into a Date so a Calendar can supply
                        // DAY_OF_WEEK. Single-digit day and month values still parse with this
                        // pattern. A ParseException leaves value as the empty string.
                        d1 = new SimpleDateFormat("dd/MM/yy").parse(""
                                + iday + "/" + imonth + "/" + iyear);

                        Calendar c = Calendar.getInstance();
                        c.setTime(d1);
                        value = weekday(c.get(Calendar.DAY_OF_WEEK));
                    } catch (ParseException e) {
                    }

                } else if (iday + 3 == nday) {
                    value = "";
                    Date d1;
                    try {

                        d1 = new SimpleDateFormat("dd/MM/yy").parse(""
                                + iday + "/" + imonth + "/" + iyear);

                        Calendar c = Calendar.getInstance();
                        c.setTime(d1);
                        value = weekday(c.get(Calendar.DAY_OF_WEEK));
                    } catch (ParseException e) {
                    }
                } else if (iday + 4 == nday) {
                    value = "";
                    Date d1;
                    try {

                        d1 = new SimpleDateFormat("dd/MM/yy").parse(""
                                + iday + "/" + imonth + "/" + iyear);

                        Calendar c = Calendar.getInstance();
                        c.setTime(d1);
                        value = weekday(c.get(Calendar.DAY_OF_WEEK));
                    } catch (ParseException e) {
                    }
                } else if (iday + 5 == nday) {
                    value = "";
                    Date d1;
                    try {

                        d1 = new SimpleDateFormat("dd/MM/yy").parse(""
                                + iday + "/" + imonth + "/" + iyear);

                        Calendar c = Calendar.getInstance();
                        c.setTime(d1);
                        value = weekday(c.get(Calendar.DAY_OF_WEEK));
                    } catch (ParseException e) {
                    }
                } else if (iday + 6 == nday) {
                    value = "";
                    Date d1;
                    try {

                        d1 = new SimpleDateFormat("dd/MM/yy").parse(""
                                + iday + "/" + imonth + "/" + iyear);

                        Calendar c = Calendar.getInstance();
                        c.setTime(d1);
                        value = weekday(c.get(Calendar.DAY_OF_WEEK));
                    } catch (ParseException e) {
                    }
                } else {
                    // set date
                    SimpleDateFormat sdfo = new SimpleDateFormat("dd/MM/yy");
                    value = sdfo.format(new Date(Long.parseLong(CallDate)));
                }

            } else {
                // set date
                SimpleDateFormat sdfo = new SimpleDateFormat("dd/MM/yy");
                value = sdfo.format(new Date(Long.parseLong(CallDate)));
            }
        }

        return value;

    }

    /**
     * Tries the Facebook interstitial first, then AdMob. The destination code set here makes the
     * ad's close callback open settings. With neither ad loaded, it opens settings at once and
     * finishes.
     */
    class SettingMenuClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 1;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 1;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(recents_Activity.this, setting_Activity.class));

                finish();
                if (Glorious_Const.START_APP_ID != "") {

                    StartAppAd.showAd(recents_Activity.this);
                }
            }

        }

    }

    /**
     * Only finishes this activity; it starts no other screen.
     */
    class KeypadMenuClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    /**
     * Checks AdMob first and Facebook second, the reverse of the settings and favorites listeners.
     * Code 2 routes the close callback to contacts.
     */
    class ContactsMenuClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {

                admob_ad = 2;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 2;
                interstitialAd.show();

            } else {
                startActivity(new Intent(recents_Activity.this, contacts_Activity.class));

                finish();
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(recents_Activity.this);
                }
            }
        }

    }

    /**
     * Deliberately empty, since the recents icon points to the current screen.
     */
    class RecentsMenuClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Same pattern as the settings listener, with code 3 routing to favorites.
     */
    class FavoritesMenuClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 3;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {

                admob_ad = 3;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(recents_Activity.this, favorites_Activity.class));

                finish();
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(recents_Activity.this);
                }
            }
        }

    }

    class EditToggleClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // browsing is true in normal browsing and false in edit mode. The adapter is rebuilt
            // so every row rereads this flag and shows or hides its delete controls.
            if (browsing) {
                browsing = false;
                txtedit.setText("Done");
                txtclear.setVisibility(View.VISIBLE);
                if (showingAll) {

                    setListAdapter(new AllCalladpter(getBaseContext(), android.R.layout.simple_list_item_1,
                            R.id.txtname, calllogname));
                } else {
                    setListAdapter(new MissedCalladpter(getBaseContext(), android.R.layout.simple_list_item_1,
                            R.id.txtname, missedlogname));
                }

            } else {
                browsing = true;
                txtedit.setText("Edit");
                txtclear.setVisibility(View.GONE);

                // Leaving edit mode resets every row flag to "0" in both lists, so each row shows
                // its date area again when the adapter below redraws it.
                for (int i = 0; i < calllogflag.size(); i++) {
                    calllogflag.set(i, "0");
                }
                for (int i = 0; i < missedlogflag.size(); i++) {
                    missedlogflag.set(i, "0");
                }
                if (showingAll) {

                    setListAdapter(new AllCalladpter(getBaseContext(), android.R.layout.simple_list_item_1,
                            R.id.txtname, calllogname));
                } else {
                    setListAdapter(new MissedCalladpter(getBaseContext(), android.R.layout.simple_list_item_1,
                            R.id.txtname, missedlogname));
                }
                if (!allclear) {

                }

            }
        }

    }

    /**
     * Opens a full-screen popup with clear-all and cancel buttons. Every way out plays the panel's
     * down animation and then dismisses after 800 ms.
     */
    class ClearLogClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(recents_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup);
            Window window = dialog.getWindow();
            // A full-size transparent window with no dimming leaves the popup layout's own
            // background and panel as the only visible parts.
            window.setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            RelativeLayout rela_lin = (RelativeLayout) dialog.findViewById(R.id.rela_popup);
            // Stored in the field so FooterAnimation and the dismiss handlers below animate this
            // dialog's panel.
            pop_lin = (LinearLayout) dialog.findViewById(R.id.pop_lin);
            FooterAnimation();
            Button btnClearAll = (Button) dialog.findViewById(R.id.btnGallary);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnClearAll.setTypeface(tf, Typeface.BOLD);
            btnCancel.setTypeface(tf, Typeface.BOLD);
            dialog.show();
            rela_lin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop_lin.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.down));
                    // Tapping outside the panel acts like cancel. The 800 ms delay lets the down
                    // animation play before the dialog closes.
                    new Handler().postDelayed(new DismissPopupRunnable(), 800);
                }

                class DismissPopupRunnable implements Runnable {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }

            });
            btnClearAll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes null as the second argument to CallLogHelper_call's delete; its
                    // effect is defined there. The reload afterwards reads whatever the provider
                    // still holds.
                    new CallLogHelper_call()
                            .DeleteCallFromCallLog(
                                    getBaseContext().getContentResolver(), null);
                    pop_lin.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.down));
                    new Handler().postDelayed(new ClearAllRunnable(), 800);

                }

                class ClearAllRunnable implements Runnable {
                    @Override
                    public void run() {
                        // After the animation delay, the dialog closes and init rebuilds every
                        // list and ID array from the provider, which replaces the adapter with the
                        // all-calls one.
                        dialog.dismiss();
                        allclear = true;
                        init();
                    }
                }

            });

            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop_lin.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.down));
                    new Handler().postDelayed(new CancelDismissRunnable(), 800);

                }

                class CancelDismissRunnable implements Runnable {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }
            });

        }

    }

    /**
     * Switches to the missed list. The buttons are looked up again and restyled so Missed appears
     * filled and All appears outlined.
     */
    class MissedTabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // showingAll records the selected tab, so the edit toggle rebuilds the matching adapter.
            showingAll = false;
            setListAdapter(new MissedCalladpter(getBaseContext(), android.R.layout.simple_list_item_1, R.id.txtname,
                    missedlogname));
            btnall = (Button) findViewById(R.id.btnall);
            btnmissed = (Button) findViewById(R.id.btnmissed);
            btnall.setBackgroundResource(R.drawable.border_for_all1);
            btnall.setTextColor(Color.rgb(0, 122, 255));

            btnmissed.setBackgroundResource(R.drawable.border_for_missed);

            btnmissed.setTextColor(Color.WHITE);
        }

    }

    class AllTabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            showingAll = true;
            setListAdapter(new AllCalladpter(getBaseContext(), android.R.layout.simple_list_item_1, R.id.txtname,
                    calllogname));
            btnall = (Button) findViewById(R.id.btnall);
            btnmissed = (Button) findViewById(R.id.btnmissed);
            btnall.setBackgroundResource(R.drawable.border_for_all);
            btnall.setTextColor(Color.WHITE);
            btnmissed.setBackgroundResource(R.drawable.border_for_missed1);
            btnmissed.setTextColor(Color.rgb(0, 122, 255));
        }

    }

    /**
     * Renders rows of the all-calls list from the calllog* lists and allid. Position i indexes all
     * of them together, so rows stay correct only while those lists keep matching lengths.
     */
    private class AllCalladpter extends ArrayAdapter<String> {
        Context context;

        public AllCalladpter(Context context, int resource, int textViewResourceId, ArrayList<String> conNames) {
            super(context, resource, textViewResourceId, conNames);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and every row is inflated fresh. The per-row visibility state
            // therefore lives in calllogflag and the shared lists, not in recycled views.
            return setList(position, parent);
        }

        private View setList(final int i, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.list_calllog, parent, false);
            LinearLayout daterl = (LinearLayout) row.findViewById(R.id.daterl);
            LinearLayout ivdeleterl = (LinearLayout) row.findViewById(R.id.ivdeleterl);
            LinearLayout btndeleterl = (LinearLayout) row.findViewById(R.id.btndeleterl);
            TextView txtname = (TextView) row.findViewById(R.id.txtname);
            TextView txttime = (TextView) row.findViewById(R.id.txttime);
            ImageView ivcalltype = (ImageView) row.findViewById(R.id.ivcalltype);
            LinearLayout mainrl = (LinearLayout) row.findViewById(R.id.mainrl);
            TextView txtdelete = (TextView) row.findViewById(R.id.txtdelete);
            TextView txtnumbertype = (TextView) row.findViewById(R.id.numbertype);
            LinearLayout about_lay = (LinearLayout) row.findViewById(R.id.about_lay);
            // The live ID list for this grouped row. It is passed to the detail screens and drives
            // deletion and the count shown beside the name.
            final ArrayList<String> rowids = allid[i].getid();
            txtname.setTypeface(tf);
            txttime.setTypeface(tf);
            txtdelete.setTypeface(tf);
            txtnumbertype.setTypeface(tf);
            // Opens a detail screen for the row's number. When the lookup result contains "not",
            // contact_info_recent1 opens with only the number and IDs. Otherwise
            // contact_info_recent also gets the looked-up value as "id".
            about_lay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getcontact con = new getcontact(context);
                    if (con.getidfromnumber(
                            calllognumber.get(i).toString().trim())
                            .contains("not")) {
                        Intent intent = new Intent(context,
                                contact_info_recent1.class);
                        intent.putExtra("number", calllognumber.get(i)
                                .toString().trim());
                        intent.putStringArrayListExtra("call_log_id", rowids);
                        // Needed because context may be the base context passed by the tab
                        // listeners, and starting an activity from a non-Activity context requires
                        // a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                                contact_info_recent.class);
                        intent.putExtra("id",
                                con.getidfromnumber(calllognumber.get(i)
                                        .toString().trim()));
                        intent.putExtra("number", calllognumber.get(i)
                                .toString().trim());
                        intent.putStringArrayListExtra("call_log_id", rowids);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }
            });

            // Tapping the row body dials the row's number right away with ACTION_CALL, after
            // ussdToCallableUri escapes any '#'.
            mainrl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(ussdToCallableUri(calllognumber.get(i)
                            .toString().trim()));
                    // Asks for SIM slot 0 under two extra names; whether either is honoured
                    // depends on the dialer handling the intent.
                    callIntent.putExtra("com.android.phone.extra.slot", 0);
                    callIntent.putExtra("simSlot", 0);
                    startActivity(callIntent);
                }
            });

            // The delete toggle appears only in edit mode, so redrawing the adapter after browsing
            // changes is what shows or hides it.
            if (browsing) {
                ivdeleterl.setVisibility(View.GONE);
            } else {
                ivdeleterl.setVisibility(View.VISIBLE);
            }
            // Restores this row's toggle state after reinflation. A flag containing "0" shows the
            // date area and "1" hides it, and the value is written back as exactly "0" or "1".
            if (calllogflag.get(i).contains("0")) {
                daterl.setVisibility(View.VISIBLE);
                calllogflag.set(i, "0");
            } else {
                daterl.setVisibility(View.GONE);
                calllogflag.set(i, "1");
            }
            // Each tap flips both the flag and the date area, so the state survives scrolling and
            // reinflation.
            ivdeleterl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (calllogflag.get(i).contains("1")) {
                        daterl.setVisibility(View.VISIBLE);
                        calllogflag.set(i, "0");
                    } else {
                        daterl.setVisibility(View.GONE);
                        calllogflag.set(i, "1");
                    }

                }
            });

            // Blanked rows, whose name was set to "" by the delete button, stay hidden whenever
            // the row is rebuilt.
            if (calllogname.get(i).toString().trim().length() > 0) {
                mainrl.setVisibility(View.VISIBLE);
            } else {
                mainrl.setVisibility(View.GONE);
            }

            // Deletes every provider entry merged into this row one ID at a time, ignoring any
            // failure. It then blanks the row's list entries and hides the row without removing
            // anything from the lists.
            btndeleterl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int j = 0; j < rowids.size(); j++) {
                        try {
                            context.getContentResolver().delete(
                                    Uri.parse("content://call_log/calls"),
                                    CallLog.Calls._ID + "=?",
                                    new String[]{rowids.get(j).toString()});
                        } catch (Exception e) {
                        }
                    }
                    // Blanking instead of removing keeps every parallel list and allid on the same
                    // indices. The empty name then keeps the row hidden on later redraws.
                    calllogname.set(i, "");

                    calllognumber.set(i, "");

                    calllogdate.set(i, "");

                    calllogtype.set(i, "");

                    mainrl.setVisibility(View.GONE);
                }
            });

            // These values match the platform call types: 1 incoming, 2 outgoing, 3 missed.
            // Outgoing gets its own icon, missed gets red text, and incoming keeps the layout
            // defaults.
            if (calllogtype.get(i).contains("1")) {

            } else if (calllogtype.get(i).contains("2")) {
                ivcalltype.setImageResource(R.drawable.calld);
            } else if (calllogtype.get(i).contains("3")) {
                txtname.setTextColor(Color.RED);
                txttime.setTextColor(Color.RED);

            }
            // Grouped rows show their entry count. A row built from three consecutive calls with
            // the same number and type reads "<name> (3)", while a single entry shows just the
            // name.
            if (rowids.size() > 1) {
                txtname.setText(calllogname.get(i) + " ("
                        + rowids.size() + ")");
            } else {
                txtname.setText(calllogname.get(i));
            }

            txttime.setText(calllogdate.get(i));
            return row;
        }

    }

    /**
     * Renders missed-call rows from the missedlog* lists and missedid, in the same way as
     * AllCalladpter. Differences: it uses list_calllog1, del_img is the edit-mode toggle, only
     * missed-type styling applies, and deleting refreshes the adapter instead of hiding the row
     * directly.
     */
    private class MissedCalladpter extends ArrayAdapter<String> {
        Context context;

        public MissedCalladpter(Context context, int resource, int textViewResourceId, ArrayList<String> conNames) {
            super(context, resource, textViewResourceId, conNames);
            this.context = context;
        }

        public static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return setList(position, parent);
        }

        /**
         * Inflates a fresh row for every position, so the toggle state comes from missedlogflag
         * and deletions show through the empty-name check.
         */
        private View setList(final int i, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.list_calllog1, parent, false);

            TextView txtname = (TextView) row.findViewById(R.id.txtname);
            TextView txttime = (TextView) row.findViewById(R.id.txttime);
            LinearLayout daterl = (LinearLayout) row.findViewById(R.id.daterl);
            LinearLayout btndeleterl = (LinearLayout) row.findViewById(R.id.btndeleterl);
            ImageView del_img = (ImageView) row.findViewById(R.id.del_img);
            LinearLayout mainrl = (LinearLayout) row.findViewById(R.id.mainrl);
            // IDs of every missed-call entry merged into this row; used for deletion, the detail
            // screens and the count label.
            final ArrayList<String> rowids = missedid[i].getid();
            TextView txtdelete = (TextView) row.findViewById(R.id.txtdelete);
            TextView txtnumbertype = (TextView) row.findViewById(R.id.txttype);
            LinearLayout about_lay = (LinearLayout) row.findViewById(R.id.about_lay);
            txtname.setTypeface(tf);
            txttime.setTypeface(tf);
            txtdelete.setTypeface(tf);
            txtnumbertype.setTypeface(tf);

            about_lay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    getcontact con = new getcontact(context);

                    if (con.getidfromnumber(
                            missedlognumber.get(i).toString().trim())
                            .contains("not")) {
                        Intent intent = new Intent(context,
                                contact_info_recent1.class);
                        intent.putExtra("number", missedlognumber.get(i)
                                .toString().trim());
                        intent.putStringArrayListExtra("call_log_id", rowids);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,
                                contact_info_recent.class);
                        intent.putExtra("id",
                                con.getidfromnumber(missedlognumber.get(i)
                                        .toString().trim()));
                        intent.putExtra("number", missedlognumber.get(i)
                                .toString().trim());
                        intent.putStringArrayListExtra("call_log_id", rowids);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            mainrl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(ussdToCallableUri(missedlognumber.get(i)
                            .toString().trim()));
                    callIntent.putExtra("com.android.phone.extra.slot", 0);
                    callIntent.putExtra("simSlot", 0);
                    startActivity(callIntent);
                }
            });

            // Same rule as the all-calls rows: the delete toggle is visible only while browsing is
            // false.
            if (browsing) {
                del_img.setVisibility(View.GONE);
            } else {
                del_img.setVisibility(View.VISIBLE);
            }

            if (missedlogname.get(i).toString().trim().length() > 0) {
                mainrl.setVisibility(View.VISIBLE);
            } else {
                mainrl.setVisibility(View.GONE);
            }

            if (missedlogflag.get(i).contains("0")) {
                daterl.setVisibility(View.VISIBLE);
                missedlogflag.set(i, "0");
            } else {
                daterl.setVisibility(View.GONE);
                missedlogflag.set(i, "1");
            }
            // Flips the date area and records the new state in missedlogflag so reinflated rows
            // keep it.
            del_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (missedlogflag.get(i).contains("1")) {
                        daterl.setVisibility(View.VISIBLE);
                        missedlogflag.set(i, "0");
                    } else {
                        daterl.setVisibility(View.GONE);
                        missedlogflag.set(i, "1");
                    }

                }
            });

            btndeleterl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int j = 0; j < rowids.size(); j++) {
                        try {
                            context.getContentResolver().delete(
                                    Uri.parse("content://call_log/calls"),
                                    CallLog.Calls._ID + "=?",
                                    new String[]{rowids.get(j).toString()});
                        } catch (Exception e) {
                        }
                    }

                    missedlogname.set(i, "");

                    missedlognumber.set(i, "");

                    missedlogdate.set(i, "");

                    missedlogtype.set(i, "");

                    // The redraw reruns setList for this position, and the now-empty name hides
                    // the row.
                    MissedCalladpter.this.notifyDataSetChanged();
                }
            });

            // Only the missed type (3) changes styling here, turning the text red; types 1 and 2
            // keep the layout defaults.
            if (missedlogtype.get(i).contains("1")) {

            } else if (missedlogtype.get(i).contains("2")) {

            } else if (missedlogtype.get(i).contains("3")) {
                txtname.setTextColor(Color.RED);
                txttime.setTextColor(Color.RED);
            }

            if (rowids.size() > 1) {
                txtname.setText(missedlogname.get(i) + " ("
                        + rowids.size() + ")");
            } else {
                txtname.setText(missedlogname.get(i));
            }

            txttime.setText(missedlogdate.get(i));
            return row;
        }

        /**
         * Used by this adapter's rows in place of the activity's method of the same name; the two
         * behave identically.
         */
        private Uri ussdToCallableUri(String ussd) {

            String uriString = "";

            if (!ussd.startsWith("tel:"))
                uriString += "tel:";

            // Encodes each '#' as %23 so Uri.parse keeps it in the number instead of treating it
            // as a fragment start. For example, "*123#" becomes "tel:*123%23".
            for (char c : ussd.toCharArray()) {

                if (c == '#')
                    uriString += Uri.encode("#");
                else
                    uriString += c;
            }

            return Uri.parse(uriString);
        }

    }

    /**
     * Groups the all-calls cursor into rows. An entry joins the previous row when both number and
     * type match it; otherwise it starts a new row. cnt counts rows created, so row cnt - 1 is the
     * current one and allid[cnt] is the next free slot.
     */
    private void setCallLogs(Cursor curLog) {
        // Moves from before the first entry onto entry 0, which always starts row 0.
        curLog.moveToNext();
        String tempnumber = curLog.getString(curLog
                .getColumnIndex(CallLog.Calls.NUMBER));

        String temptype = curLog.getString(curLog
                .getColumnIndex(CallLog.Calls.TYPE));
        String tempname = curLog.getString(curLog
                .getColumnIndex(CallLog.Calls.CACHED_NAME));
        // With no cached contact name, the number doubles as the display name.
        if (tempname == null) {
            calllogname.add(tempnumber);
        } else {
            calllogname.add(tempname);
        }
        String date = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
        calllogdate.add(dateLabel(date));
        calllogtype.add(curLog.getString(curLog.getColumnIndex(CallLog.Calls.TYPE)));
        calllognumber.add(tempnumber);
        // Entry 0's ID goes into allid[0], the first grouped row.
        allid[0].setid(curLog.getString(curLog
                .getColumnIndex(CallLog.Calls._ID)));
        calllogflag.add("0");

        // consecutive entries with the same number and type are grouped into one row
        int cnt = 1;
        // Worked case: entries A outgoing, A outgoing, B incoming, A outgoing give three rows.
        // allid holds [id1, id2], [id3] and [id4], and cnt ends at 3.
        for (int i = 1; i < curLog.getCount(); i++) {
            curLog.moveToNext();

            try {
                tempnumber = curLog.getString(curLog
                        .getColumnIndex(CallLog.Calls.NUMBER));

                temptype = curLog.getString(curLog
                        .getColumnIndex(CallLog.Calls.TYPE));

                // Compares against the previous row only, so equal calls separated by another call
                // stay in separate rows. A null number throws here, and the catch below skips that
                // entry.
                if (calllognumber.get(cnt - 1).contentEquals(
                        tempnumber.toString().trim())
                        && calllogtype.get(cnt - 1).toString().trim()
                        .contentEquals(temptype)) {

                    allid[cnt - 1].setid(curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls._ID)));

                } else {

                    // A new row takes the slot at cnt. cnt only increases on this branch, so it
                    // never goes past the number of entries, which is the array length.
                    allid[cnt].setid(curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls._ID)));

                    tempname = curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                    if (tempname == null) {
                        calllogname.add(tempnumber);
                    } else {
                        calllogname.add(tempname);
                    }
                    date = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
                    calllogdate.add(dateLabel(date));
                    calllogtype.add(curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.TYPE)));
                    calllognumber.add(tempnumber);
                    calllogflag.add("0");
                    cnt++;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Same grouping as setCallLogs, applied to the missed-call cursor and writing into the
     * missedlog* lists and missedid.
     */
    private void setMissLogs(Cursor curLog) {

        curLog.moveToNext();
        String tempnumber = curLog.getString(curLog
                .getColumnIndex(CallLog.Calls.NUMBER));

        String temptype = curLog.getString(curLog
                .getColumnIndex(CallLog.Calls.TYPE));
        String tempname = curLog.getString(curLog
                .getColumnIndex(CallLog.Calls.CACHED_NAME));
        if (tempname == null) {
            missedlogname.add(tempnumber);
        } else {
            missedlogname.add(tempname);
        }

        String date = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
        missedlogdate.add(dateLabel(date));
        missedlogtype.add(curLog.getString(curLog.getColumnIndex(CallLog.Calls.TYPE)));
        missedlognumber.add(tempnumber);
        missedid[0].setid(curLog.getString(curLog
                .getColumnIndex(CallLog.Calls._ID)));
        missedlogflag.add("0");

        // consecutive entries with the same number and type are grouped into one row
        int cnt = 1;
        // cnt again counts missed rows built; a matching entry adds its ID to missedid[cnt - 1]
        // without adding a row.
        for (int i = 1; i < curLog.getCount(); i++) {
            curLog.moveToNext();
            try {

                tempnumber = curLog.getString(curLog
                        .getColumnIndex(CallLog.Calls.NUMBER));

                temptype = curLog.getString(curLog
                        .getColumnIndex(CallLog.Calls.TYPE));

                if (missedlognumber.get(cnt - 1).contentEquals(
                        tempnumber.toString().trim())
                        && missedlogtype.get(cnt - 1).toString().trim()
                        .contentEquals(temptype)) {

                    missedid[cnt - 1].setid(curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls._ID)));
                } else {

                    missedid[cnt].setid(curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls._ID)));

                    tempname = curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                    if (tempname == null) {
                        missedlogname.add(tempnumber);
                    } else {
                        missedlogname.add(tempname);
                    }

                    date = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
                    missedlogdate.add(dateLabel(date));

                    missedlogtype.add(curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.TYPE)));

                    missedlognumber.add(tempnumber);
                    missedlogflag.add("0");

                    cnt++;
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Used by the all-calls rows. It turns a number into a tel: URI, adding the scheme only when
     * it is missing and escaping '#'.
     */
    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if (!ussd.startsWith("tel:"))
            uriString += "tel:";

        // Worked case: "tel:#31#" already has the scheme, so it becomes "tel:%2331%23".
        for (char c : ussd.toCharArray()) {

            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Holds the provider _ID values merged into one grouped row, in cursor order.
     */
    class calllogid {
        ArrayList<String> callid = new ArrayList<String>();

        public void setid(String id) {
            callid.add(id);
        }

        public ArrayList<String> getid() {
            // Returns the list itself, not a copy; the adapters capture this reference for
            // deletion and intent extras.
            return callid;
        }

        /**
         * Empties the ID list.
         */
        public void delete() {
            callid.clear();
        }
    }

}
