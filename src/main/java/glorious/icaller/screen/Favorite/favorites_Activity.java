/*
 * Shows the starred contacts in a list below a status row, with a bottom menu and an add button
 * that lead to other screens. onCreate creates two interstitial ads, loading them only when
 * Glorious_Const.is_Ads_Active is set, then wires the click listeners and starts the status row. A
 * navigation tap shows whichever interstitial has loaded and first records the target screen in
 * fb_ad or admob_ad. That ad's dismiss or close callback reads the code to open the screen; with
 * no ad loaded the tap navigates at once. onResume refreshes the missed-call badge and the
 * favorites list when the needed permissions are granted, and onStop stops the status row.
 */
package glorious.icaller.screen.Favorite;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;

public class favorites_Activity extends AppCompatActivity {
    /**
     * Bottom icons by index as filled in onCreate: 0 favorites, 1 recents, 2 contacts, 3 keypad, 4
     * setting.
     */
    ImageView[] menu;
    ListView flistview;
    TextView txttitle;
    Typeface typeface;
    notification statusRow;
    RelativeLayout rladd;
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Parallel arrays rebuilt by loadFavorites, the same length as img; index i in each describes
     * the same contact.
     */
    String[] name, id;
    private LinearLayout mAdView;
    Bitmap[] img;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;

    /**
     * Set in onCreate, so it holds the most recently created instance.
     */
    static Activity vactivity;
    /**
     * Target chosen just before the com.facebook.ads interstitial is shown: 0 recents, 1 settings,
     * 2 contacts, 3 add-favorite. onInterstitialDismissed reads it, and it stays 0 until a tap
     * sets it.
     */
    int fb_ad;
    /**
     * Same codes as fb_ad, but for the Google interstitial; read in onAdClosed.
     */
    private int admob_ad;
    private Banner startAppBanner;

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * Called once during setup and again after each close, so a fresh ad can be ready for the next
     * tap; it needs the unit id set first.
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
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_favorites);
        // Runs before the title is set up, so txttitle later gets the bold style of the same font
        // on top of this.
        overrideFonts(this, findViewById(android.R.id.content));
        vactivity = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Glorious_Const.is_Ads_Active) {
        }
        // Created even when ads are off so the listeners have an object to query; it is loaded
        // only under the flag.
        interstitialAd = new InterstitialAd(this, Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID1);
        if (Glorious_Const.is_Ads_Active) {
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        if (fb_ad == 0) {
                            startActivity(new Intent(favorites_Activity.this, recents_Activity.class));
                            finish();
                        }else if (fb_ad == 1) {
                            startActivity(new Intent(favorites_Activity.this, setting_Activity.class));
                            finish();
                        }else if (fb_ad == 2) {
                            startActivity(new Intent(favorites_Activity.this, contacts_Activity.class));
                            finish();
                        }else if (fb_ad == 3) {
                            startActivity(new Intent(favorites_Activity.this.getBaseContext(), contacts_Add_favorite_Activity.class));
                        }
                        // Loads the next ad so a later tap can show one again.
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Interstitial ad impression - logged
                    }
                });
            } catch (Exception e) {

            }
        }

        // Created unconditionally because every click listener calls isLoaded on it without a null
        // check.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Glorious_Const.is_Ads_Active) {
            try {
                mInterstitialAd.setAdUnitId(Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID1);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the interstitial ad is closed.

                        if (admob_ad == 0) {
                            startActivity(new Intent(favorites_Activity.this, recents_Activity.class));
                            finish();
                        } else if (admob_ad == 1) {
                            startActivity(new Intent(favorites_Activity.this, setting_Activity.class));
                            finish();
                        } else if (admob_ad == 2) {
                            startActivity(new Intent(favorites_Activity.this, contacts_Activity.class));
                            finish();
                        } else if (admob_ad == 3) {
                            startActivity(new Intent(favorites_Activity.this.getBaseContext(), contacts_Add_favorite_Activity.class));
                        }


                        requestNewInterstitial();
                    }
                });
                // First load; onAdClosed requests the following ones.
                requestNewInterstitial();
            } catch (Exception e) {

            }
        }

        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);
        // Marks favorites as the selected icon on this screen.
        menu[0].setImageResource(R.drawable.favorites_s);
        flistview = (ListView) findViewById(R.id.flistView);
        txttitle = (TextView) findViewById(R.id.txttitle);
        // Kept in a field because loadFavorites passes it to the list adapter.
        typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        txttitle.setTypeface(typeface, /*style*/Typeface.BOLD);

        // Must run after menu is filled, since it attaches listeners to those entries.
        onclick();

        statusRow = new notification(this, (TextView) findViewById(R.id.ntime),
                (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery),
                (ImageView) findViewById(R.id.ivwifi),
                (ImageView) findViewById(R.id.ivusb),
                (ImageView) findViewById(R.id.ivblue),
                (TextView) findViewById(R.id.txtnetwork));
        // Starts the status row, which onResume resumes and onStop stops.
        statusRow.set();
    }

    /**
     * Walks the view tree depth first and gives every TextView, subclasses included, its own
     * freshly created font1.ttf typeface. An exception ends the walk silently, which can leave
     * later views unstyled.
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

    // Loads the starred contacts into the list
    public void loadFavorites() {

        // Selects only rows whose STARRED column is 1, ordered by the primary sort key, so the
        // list follows the contacts app's sort order.
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.STARRED + "=?",
                new String[]{"1"},
                ContactsContract.Contacts.SORT_KEY_PRIMARY);
        // All three arrays take the cursor count. For example, 3 starred contacts give three
        // entries each and three rows; none gives empty arrays and an empty list.
        name = new String[cur.getCount()];
        id = new String[cur.getCount()];
        img = new Bitmap[cur.getCount()];
        getcontact con = new getcontact(this);
        for (int i = 0; i < cur.getCount(); i++) {
            // The cursor starts before the first row, so each pass advances before reading.
            cur.moveToNext();
            id[i] = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            // Only the id comes from the cursor; getcontact looks up the name and image by that
            // id.
            name[i] = con.getname(id[i]);
            img[i] = con.getimage1(id[i]);
        }
        cur.close();
        // A new adapter replaces the old one on each call, so repeated resumes do not stack rows.
        flistview.setAdapter(new custom_favorite_number_list(this, id, name, img,typeface));
    }

    /**
     * Tapping the keypad icon, index 3, only closes this screen.
     */
    private void onclick() {
        rladd = (RelativeLayout) findViewById(R.id.rladd);
        rladd.setOnClickListener(new AddFavoriteClickListener());
        menu[0].setOnClickListener(new FavoritesClickListener());
        menu[1].setOnClickListener(new RecentsClickListener());
        menu[2].setOnClickListener(new ContactsClickListener());
        menu[3].setOnClickListener(new BackClickListener());
        menu[4].setOnClickListener(new SettingClickListener());
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity, and super then finishes this screen.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pairs with the fade-in from onCreate: this screen fades out while the next holds.
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Everything in this block, including the list reload and statusRow.resume, depends on
        // call-log permission; without it, the badge, the list and the status row are not
        // refreshed here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // Counts missed calls still flagged new. For example, 3 such calls show "3" on the
            // recents icon, and none shows no badge.
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND new=1", null,null);
            c.moveToFirst();
            int tot = c.getCount();
            c.close();
            // Each resume's badge takes the last one's place, so no stale count stays shown.
            BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
            if (tot != 0) {
                // The position value is passed as given to BadgeView.
                badge.setBadgePosition(2);
                badge.setText("" + tot);
                badge.show();
            }
            // Reloaded on every resume so favorites added on the add-favorite screen appear on
            // return. The contacts are read only with their own permission.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                loadFavorites();
            }
            statusRow.resume();
        }
        // Called last, after the badge and list are refreshed.
        super.onResume();
    }


    @Override
    protected void onStop() {
        // Balances the status row's set in onCreate and resume in onResume.
        statusRow.stop();
        super.onStop();
    }

    /**
     * Attached to the favorites icon; tapping the current screen does nothing.
     */
    class FavoritesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    class RecentsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Recents tries the Google interstitial before the com.facebook.ads one; settings and
            // add-favorite try them in the opposite order.
            if (mInterstitialAd.isLoaded()) {
                admob_ad = 0;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 0;
                interstitialAd.show();
            } else {
                startActivity(new Intent(favorites_Activity.this, recents_Activity.class));
                // Closes this screen, so back from recents does not return here.
                finish();
                // Direct navigation with no interstitial shown may show a StartApp ad instead,
                // depending on START_APP_ID.
                if (Glorious_Const.START_APP_ID!="") {
                    StartAppAd.showAd(favorites_Activity.this);
                }
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Calls finish directly rather than onBackPressed, so MainActivity is not started from
            // here.
            finish();
        }
    }

    class ContactsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses code 2 so the matching close callback opens contacts.
            if (mInterstitialAd.isLoaded()) {
                admob_ad = 2;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 2;
                interstitialAd.show();
            } else {
                startActivity(new Intent(favorites_Activity.this, contacts_Activity.class));
                finish();
                if (Glorious_Const.START_APP_ID!="") {
                    StartAppAd.showAd(favorites_Activity.this);
                }
            }
        }
    }

    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Code 1 sends the matching dismiss or close callback to the settings screen.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 1;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 1;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(favorites_Activity.this, setting_Activity.class));
                finish();
                if (Glorious_Const.START_APP_ID!="") {
                    StartAppAd.showAd(favorites_Activity.this);
                }
            }
        }
    }

    class AddFavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Code 3 is the only case that leaves this screen open beneath the next one.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 3;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 3;
                mInterstitialAd.show();
            } else {
                // No finish here, so returning from add-favorite resumes this screen and reloads
                // the favorites list.
                startActivity(new Intent(favorites_Activity.this.getBaseContext(), contacts_Add_favorite_Activity.class));
                if (Glorious_Const.START_APP_ID!="") {
                    StartAppAd.showAd(favorites_Activity.this);
                }
            }
        }
    }
}
