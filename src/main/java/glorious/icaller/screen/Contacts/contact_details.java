/*
 * Shows one contact's details and routes taps on its navigation controls through optional
 * interstitial ads. onCreate sets up two interstitials and reads the contact id from the launching
 * Intent. It then fills the name and avatar, and wires the bottom menu plus the back and edit
 * controls. Each control either shows a loaded ad, recording a destination code in fb_ad or
 * admob_ad for that ad's close callback to act on, or navigates at once. onResume redraws the
 * missed-call badge, the name and the list of numbers, email, ringtone and action rows. onResume
 * and onStop resume and stop the status row in pairs.
 */
package glorious.icaller.screen.Contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.OpenableColumns;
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
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import glorious.icaller.screen.Favorite.contact_update;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.textdrawable.TextDrawable;

public class contact_details extends AppCompatActivity {

    TextView cname;

    getcontact con;
    ImageView cimage;

    ListView listViewnumber;

    /**
     * Contact key passed to every getcontact lookup; the "1" default is replaced in onCreate by
     * the "id" extra, which may be null.
     */
    String id = "1";

    notification statusRow;

    Typeface typeface;

    RelativeLayout back,edit;
    private TextDrawable.IBuilder mDrawableBuilder;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private LinearLayout mAdView;
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    Activity vactivity;
    private InterstitialAd interstitialAd;

    private Banner startAppBanner;

    /**
     * Destination code read when the com.facebook.ads interstitial is dismissed, written by a
     * click listener just before show(): 0 recents, 1 close this and the contacts screen, 2
     * settings, 3 and 5 contacts, 4 favorites, 6 edit contact.
     */
    int fb_ad;
    /**
     * Same codes for the Google Mobile Ads interstitial's onAdClosed, kept apart from fb_ad so
     * each callback reads only the code set for the ad it showed.
     */
    int admob_ad;



    /**
     * Starts loading a Google interstitial; called once during setup and again after every close,
     * so a fresh ad can be ready for the next tap.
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
        // Fades this screen in while the previous one holds; onPause sets the matching exit pair.
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_contact_details);
        overrideFonts(this, findViewById(android.R.id.content));
        vactivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(Glorious_Const.is_Ads_Active){

        }
        // Created even when ads are off, so the listeners' null checks pass; with no loadAd call
        // isAdLoaded() stays false and taps fall through to direct navigation.
        interstitialAd = new InterstitialAd(this, Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID1);

        if (Glorious_Const.is_Ads_Active) {


            interstitialAd.loadAd();

            try{

                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // Navigation is deferred to here, so the chosen screen opens only after
                        // the user dismisses the ad; each branch then finishes this activity.
                        if (fb_ad == 0) {
                            startActivity(new Intent(contact_details.this, recents_Activity.class));
                            contact_details.this.finish();
                        } else if (fb_ad == 1) {

                            contact_details.this.finish();

                            // Code 1 starts nothing: it closes this screen and the contacts screen
                            // held in the static contacts_Activity.vactivity, which must still be
                            // set.
                            contacts_Activity.vactivity.finish();
                        } else if (fb_ad == 2) {
                            startActivity(new Intent(contact_details.this, setting_Activity.class));
                            contact_details.this.finish();

                        } else if (fb_ad == 3) {
                            startActivity(new Intent(contact_details.this, contacts_Activity.class));
                            contact_details.this.finish();
                        } else if (fb_ad == 4) {
                            startActivity(new Intent(contact_details.this, favorites_Activity.class));
                            contact_details.this.finish();
                        } else if (fb_ad == 5) {
                            startActivity(new Intent(contact_details.this, contacts_Activity.class));
                            contact_details.this.finish();
                        }
                        else if (fb_ad == 6) {
                            Intent intnet = new Intent(contact_details.this, contact_update.class);
                            intnet.putExtra("id", id);
                            intnet.putExtra("contacts", true);
                            startActivity(intnet);
                            contact_details.this.finish();
                        }
                        // Reloads after dismissal so a later tap can show an ad again.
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

            }catch (Exception e){}

        }

        // Created regardless; when ads are off it gets no unit id and no request, so isLoaded()
        // stays false and every listener navigates directly.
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
                        // Mirrors the dismiss branches above, reading admob_ad instead of fb_ad.
                        if (admob_ad == 0) {
                            startActivity(new Intent(contact_details.this, recents_Activity.class));
                            contact_details.this.finish();
                        } else if (admob_ad == 1) {

                            contact_details.this.finish();

                            contacts_Activity.vactivity.finish();
                        } else if (admob_ad == 2) {
                            startActivity(new Intent(contact_details.this, setting_Activity.class));
                            contact_details.this.finish();

                        } else if (admob_ad == 3) {
                            startActivity(new Intent(contact_details.this, contacts_Activity.class));
                            contact_details.this.finish();
                        } else if (admob_ad == 4) {
                            startActivity(new Intent(contact_details.this, favorites_Activity.class));
                            contact_details.this.finish();
                        } else if (admob_ad == 5) {
                            startActivity(new Intent(contact_details.this, contacts_Activity.class));
                            contact_details.this.finish();
                        }
                        else if (admob_ad == 6) {
                            Intent intnet = new Intent(contact_details.this, contact_update.class);
                            intnet.putExtra("id", id);
                            intnet.putExtra("contacts", true);
                            startActivity(intnet);
                            contact_details.this.finish();
                        }
                        requestNewInterstitial();
                    }
                });

                requestNewInterstitial();
            }
            catch(Exception e){}

        }

        // Kept in a field for the name, avatar and list adapter; overrideFonts loads its own
        // copies.
        typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");

        // Read after the ad setup; the callbacks still see it because they only run later, when an
        // ad closes.
        id = this.getIntent().getStringExtra("id");

        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);

        // Marks contacts as the current section in the bottom menu.
        menu[2].setImageResource(R.drawable.contacts_s);

        menu[0].setOnClickListener(new FavoritesClickListener());
        menu[1].setOnClickListener(new RecentsClickListener());
        menu[2].setOnClickListener(new ContactsClickListener());
        menu[3].setOnClickListener(new KeypadClickListener());
        menu[4].setOnClickListener(new SettingClickListener());

        // Calling finish() inside onCreate makes the framework skip onStart and onResume, so
        // onResume never touches the null con; the status row below is still built.
        if (id == null) {
            this.finish();
            Toast.makeText(this, "Contact detail retrive error", Toast.LENGTH_SHORT).show();
        } else {
            con = new getcontact(this);

            initViews();

        }
        statusRow = new notification(this,
                (TextView) findViewById(R.id.ntime),
                (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery),
                (ImageView) findViewById(R.id.ivwifi),
                (ImageView) findViewById(R.id.ivusb),
                (ImageView) findViewById(R.id.ivblue),
                (TextView)findViewById(R.id.txtnetwork));
        statusRow.set();
    }

    /**
     * Bottom menu icons in order favorites, recents, contacts, keypad, setting, filled in
     * onCreate.
     */
    ImageView[] menu;

    @Override
    public void onBackPressed() {
        // Hardware back returns to contacts with no ad, unlike the on-screen back control handled
        // by BackClickListener.
        startActivity(new Intent(this,contacts_Activity.class));
        this.finish();
    }

    /**
     * Walks the view tree depth first and gives every TextView font1.ttf, loaded anew for each
     * one. Each call has its own try, so a failure on one view leaves only that view with its
     * default font.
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
     * Binds the header views and edit/back listeners and draws the avatar; reached only when id is
     * non-null.
     */
    private void initViews() {

        listViewnumber = (ListView) findViewById(R.id.listViewnumber);

        cimage = (ImageView) findViewById(R.id.contact_image);
        cname = (TextView) findViewById(R.id.txt_name);
        cname.setText(con.getname(id));
        cname.setTypeface(typeface);

        edit=(RelativeLayout) findViewById(R.id.rledit);
        edit.setOnClickListener(new EditClickListener());
        back = (RelativeLayout) findViewById(R.id.rlback);
        back.setOnClickListener(new BackClickListener());

        // With no photo, a round grey drawable shows the upper-cased first letter of the name,
        // e.g. "anna" gives "A", so the name must be non-empty. Otherwise getimage supplies the
        // bitmap.
        if (con.getimage1(id) == null) {
            cimage.setVisibility(View.VISIBLE);
            mDrawableBuilder = TextDrawable.builder().round();
            cimage.setImageDrawable(mDrawableBuilder.build(String.valueOf(con.getname(id).charAt(0)).toUpperCase(), Color.rgb(200, 199, 205), typeface));
        } else {
            cimage.setVisibility(View.VISIBLE);
            cimage.setImageBitmap(con.getimage(id));
        }

    }

    @Override
    protected void onResume() {
        try {

            // Missed-call badge only when the call log may be read
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                // Counts call-log rows of missed type still flagged new; only getCount() is used,
                // and the cursor is closed at once.
                Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type=" + CallLog.Calls.MISSED_TYPE + " AND new=1", null, null);
                c.moveToFirst();
                int tot = c.getCount();
                c.close();

                // The badge is shown only for a non-zero count, and each resume's badge takes the
                // last one's place, so no stale count stays shown. A failed query is swallowed by
                // the catch below, so no badge appears.
                BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
                if (tot != 0) {
                    badge.setBadgePosition(2);
                    badge.setText("" + tot);
                    badge.show();
                }
            }
        }
        catch (Exception e){

        }

        // Name and list are rebuilt on every resume, not only in onCreate, so they show the
        // contact's data as it is when the screen returns.
        cname.setText(con.getname(id));
        cname.setTypeface(typeface);


        list();

        // Pairs with statusRow.stop() in onStop.
        statusRow.resume();
        super.onResume();

    }

    @Override
    protected void onStop() {

        // Stops status-row updates while hidden; onResume resumes them.
        statusRow.stop();
        super.onStop();
    }

    /**
     * Builds parallel label and value arrays for the adapter in two passes: one to size the
     * arrays, one to fill them.
     */
    private void list() {

        // Rows of num are categories, 0 Work, 1 Mobile, 2 Home, 3 Other; null cells are empty
        // slots and are skipped in both passes.
        String[][] num = con.getnumber(id);
        int total = 0;
        for (int i = 0; i < num.length; i++) {
            for (String j : num[i]) {
                if (j != null) {
                    total++;
                }
            }
        }

        // Six extra slots hold the trailing rows. With two mobile numbers and one home number,
        // total is 3 and each array has length 9: numbers at 0 to 2, Email at 3, Ring Tone at 4,
        // actions at 5 to 8.
        String[] numbertype = new String[total + 6];
        String[] number = new String[total + 6];

        total = 0;
        for (int i = 0; i < num.length; i++) {
            for (int j = 0; j < num[i].length; j++) {
                if (num[i][j] != null) {

                    // Only rows 0 to 3 get a label here, and numbers keep the category order Work,
                    // Mobile, Home, Other.
                    if (i == 0) {
                        numbertype[total] = "Work";
                    }
                    if (i == 1) {
                        numbertype[total] = "Mobile";
                    }
                    if (i == 2) {
                        numbertype[total] = "Home";
                    }
                    if (i == 3) {
                        numbertype[total] = "Other";
                    }
                    number[total] = num[i][j];
                    total++;

                }
            }
        }
        // After the numbers come Email and the ringtone's display name, resolved from the stored
        // URI string by getFileName.
        numbertype[total] = "Email";
        number[total] = con.getemail(id);
        total++;

        numbertype[total] = "Ring Tone";
        number[total] = getFileName(Uri.parse(con.getringtone(id)));
        total++;

        // The last four rows are action entries identified by their label string, each carrying
        // the ringtone URI string as its value; how they are drawn is up to custom_number_list.
        numbertype[total] = "delete";
        number[total] = con.getringtone(id);
        total++;

        numbertype[total] = "remove";
        number[total] = con.getringtone(id);
        total++;

        numbertype[total] = "hide";
        number[total] = con.getringtone(id);
        total++;

        numbertype[total] = "block";
        // No increment after the final row: its index is the original count plus 5, the last slot.
        number[total] = con.getringtone(id);

        // The adapter also receives id and the typeface.
        listViewnumber.setAdapter(new custom_number_list(this, numbertype, number, typeface, id));
    }

    @Override
    protected void onPause() {
        // Exit animation keeps the next screen still while this one fades out.
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Returns a ringtone's display name without its extension, or "Not set" when none can be read.
     */
    public String getFileName(Uri uri) {


        String result = "Not set";

        Cursor cursor = null;
        try {

            // Only content URIs are queried. For any other scheme the result stays "Not set"; it
            // has no '.', so the substring below throws, the exception is caught, and "Not set" is
            // returned.
            if (uri.getScheme().equals("content")) {

                cursor = getContentResolver().query(uri, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                }
                cursor.close();
            }

            // If DISPLAY_NAME is null, the last path segment is used instead, e.g. a path ending
            // "/tones/bell.ogg" gives "bell.ogg".
            if (result == null) {

                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            // Drops everything from the last '.', so "bell.ogg" becomes "bell"; a name with no '.'
            // makes the substring throw, and the caught exception leaves the unstripped name.
            result = result.substring(0, result.lastIndexOf('.'));


        } catch (Exception e) {
        } catch (Throwable e) {
            cursor.close();
        }

        return result;
    }

    /**
     * Contacts tab, code 5: a loaded com.facebook.ads interstitial is tried first, then the Google
     * one.
     */
    class ContactsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 5;
                interstitialAd.show();

            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 5;
                mInterstitialAd.show();

            } else {
                // With no ad loaded, it navigates immediately and then shows a StartApp ad,
                // guarded by the START_APP_ID check.
                startActivity(new Intent(contact_details.this, contacts_Activity.class));
                contact_details.this.finish();
                if(Glorious_Const.START_APP_ID!=""){
                    StartAppAd.showAd(contact_details.this);
                }
            }

        }

    }

    /**
     * Recents tab, code 0, trying the Google interstitial before the com.facebook.ads one.
     */
    class RecentsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            if (mInterstitialAd.isLoaded()) {
                admob_ad = 0;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 0;
                interstitialAd.show();
            } else {
                startActivity(new Intent(contact_details.this, recents_Activity.class));
                contact_details.this.finish();
                if(Glorious_Const.START_APP_ID!=""){
                    StartAppAd.showAd(contact_details.this);
                }
            }

        }

    }

    /**
     * Keypad tab, code 1; without an ad it closes this screen and contacts_Activity.vactivity
     * directly instead of starting a screen.
     */
    class KeypadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 1;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 1;
                mInterstitialAd.show();
            } else {
                contact_details.this.finish();
                contacts_Activity.vactivity.finish();
                if(Glorious_Const.START_APP_ID!=""){
                    StartAppAd.showAd(contact_details.this);
                }
            }

        }

    }

    /**
     * Settings tab, code 2, Google interstitial first.
     */
    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (mInterstitialAd.isLoaded()) {
                admob_ad = 2;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 2;
                interstitialAd.show();

            } else {
                startActivity(new Intent(contact_details.this, setting_Activity.class));
                contact_details.this.finish();
                if(Glorious_Const.START_APP_ID!=""){
                    StartAppAd.showAd(contact_details.this);
                }
            }

        }

    }

    /**
     * Favorites tab, code 4, Google interstitial first.
     */
    class FavoritesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                admob_ad = 4;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 4;
                interstitialAd.show();
            } else {
                startActivity(new Intent(contact_details.this, favorites_Activity.class));
                contact_details.this.finish();
                if(Glorious_Const.START_APP_ID!=""){
                    StartAppAd.showAd(contact_details.this);
                }
            }

        }

    }


   /**
    * On-screen back control, code 3, com.facebook.ads interstitial first, returning to the
    * contacts screen.
    */
   class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 3;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 3;
                mInterstitialAd.show();
            } else {

                startActivity(new Intent(contact_details.this, contacts_Activity.class));
                contact_details.this.finish();
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(contact_details.this);
                }
            }

        }

    }

    /**
     * Edit control, code 6, Google interstitial first; every path opens contact_update with this
     * id and a "contacts" flag of true, then finishes this screen.
     */
    class EditClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        if (mInterstitialAd.isLoaded()) {
            admob_ad = 6;
            mInterstitialAd.show();
        }
       else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            fb_ad = 6;
            interstitialAd.show();
        } else {
            Intent intnet = new Intent(contact_details.this, contact_update.class);
            intnet.putExtra("id", id);
            intnet.putExtra("contacts", true);
            startActivity(intnet);
            contact_details.this.finish();
            if (Glorious_Const.START_APP_ID != "") {
                StartAppAd.showAd(contact_details.this);
            }

        }

    }
}

}
