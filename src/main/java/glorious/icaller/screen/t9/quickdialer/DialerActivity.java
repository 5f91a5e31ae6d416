/*
 * Runs a phone keypad screen that builds a number in a text view, suggests a matching contact as
 * the user types, places calls and opens speed-dial slots. Each key tap calls addChar() and then
 * searchInput(), which calls search() to scan the phone contacts and fill the suggestion row. Taps
 * on the bottom tabs may first show a full-screen ad. In that case the tab choice is kept in fb_ad
 * or admob_ad, and the ad's close callback opens the screen. The status row, the missed-call badge
 * and the cache cleanup are driven by onCreate, onResume and onStop.
 */
package glorious.icaller.screen.t9.quickdialer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.NotificationReceiverService;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.AdActivityFirst;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.reciver.CallDetectService;
import glorious.icaller.screen.t9.addcontact.contacts_Add_list_Activity;
import glorious.icaller.screen.t9.speeddial.speed_dial;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("WrongConstant")
public class DialerActivity extends AppCompatActivity {

    /**
     * Nothing in this class reads this constant; the AdMob interstitial takes its unit id from
     * Glorious_Const.
     */
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView mInput;
    RelativeLayout delete, add;
    /**
     * Set by a long press on 0, which adds "+". It makes the 0 click listener ignore the next
     * click, because onLongClick returns false and the same press also arrives as a click.
     */
    boolean skipNextZeroClick = false;
    TextView name, number;
    RelativeLayout suggestionRow;
    /**
     * Holds the number of the first contact hit, or "" when there is none. CallNumberClickListener
     * uses it only to decide whether tapping the suggestion row should dial.
     */
    String suggestedNumber = "";
    ImageView call;
    /**
     * Caps how many matching contacts search() collects. Only the first hit is ever shown, so this
     * mostly limits how far the cursor is read.
     */
    private static final int MAX_HITS = 20;
    /**
     * Tab icons in this order: 0 favorites, 1 recents, 2 contacts, 3 keypad (this screen) and 4
     * settings.
     */
    ImageView menu[];
    /**
     * Keypad buttons: indexes 0 to 9 are the digits, 10 is "*" and 11 is "#".
     */
    ImageView btn[];
    private AdView adView;
    private Banner startAppBanner;
    DataBase dataBase;
    private static final String TAG = DialerActivity.class
            .getSimpleName();
    Typeface typeface;
    notification statusRow;
    BadgeView badge;
    /**
     * Tab code (0 favorites, 1 contacts, 2 settings, 3 recents) saved just before the AdMob
     * interstitial is shown, so onAdClosed knows which screen to open. fb_ad below does the same
     * for the Facebook interstitial.
     */
    private int admob_ad;
    int fb_ad;

    /**
     * Deletes a file, or a directory tree depth-first. It returns false for null or a path that
     * does not exist, and it stops at the first child that cannot be deleted, so a directory with
     * one locked file stays in place along with its later children.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            // Children are removed first because a directory can only be deleted once it is empty.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Facebook interstitial. Its dismiss callback opens the tab chosen in fb_ad and then loads the
     * next ad.
     */
    private InterstitialAd interstitialAd;



    /**
     * AdMob interstitial. Its close callback opens the tab chosen in admob_ad and calls
     * requestNewInterstitial() for the next ad.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fade-in enter animation pairs with the fade-out exit animation set in onPause.
        overridePendingTransition(android.R.anim.fade_in,R.anim.hold);
        // If the layout cannot be inflated, the process exits at once, because every findViewById
        // below depends on it.
        try {
            setContentView(R.layout.main);
        } catch (Exception e) {
            System.exit(0);
        }
         // checkdrawPermission() also checks for API 23 (M) itself, so on API 22 this call does
         // nothing.
         if (Build.VERSION.SDK_INT > 21) {
             checkdrawPermission();
         }
        // Sets font1.ttf on every TextView in the layout. The input, name and number views get
        // font.ttf in bold later, and those later calls replace this font.
        overrideFonts(this, findViewById(android.R.id.content));

        // Starts the call detection service each time the activity is created.
        startService(new Intent(this, CallDetectService.class));


        dataBase = new DataBase(this);
        // Full-screen mode hides the system status bar. The layout's own status row, driven by
        // statusRow, shows the time, battery and connectivity instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        if (Glorious_Const.is_Ads_Active) {
        }
        // Created even when ads are off, so the tab listeners can call isAdLoaded() without a null
        // check. When ads are off it never loads, so it never reports loaded.
        interstitialAd = new InterstitialAd(DialerActivity.this, Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2);
        if (Glorious_Const.is_Ads_Active) {
            interstitialAd.loadAd();
            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // fb_ad keeps its default of 0 (favorites) until a tab listener sets it.
                        // The screen opens only after the ad is dismissed, not when the tab is
                        // tapped.
                        if (fb_ad == 0) {
                            startActivity(new Intent(DialerActivity.this, favorites_Activity.class));
                        } else if (fb_ad == 1) {
                            startActivity(new Intent(DialerActivity.this, contacts_Activity.class));
                        } else if (fb_ad == 2) {
                            startActivity(new Intent(DialerActivity.this, setting_Activity.class));
                        } else if (fb_ad == 3) {
                            startActivity(new Intent(DialerActivity.this, recents_Activity.class));
                        }
                        // Loads the next ad straight away so a later tab tap can show one.
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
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
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
            } catch (Exception e) {
            }
        }


        // Like the Facebook ad, this is constructed even when ads are off, because the tab
        // listeners call isLoaded() on it without a null check.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (Glorious_Const.is_Ads_Active) {
            try {
                mInterstitialAd.setAdUnitId(Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Same routing as the Facebook dismiss callback, but keyed on admob_ad,
                        // which its own listeners set.
                        if (admob_ad == 0) {
                            startActivity(new Intent(DialerActivity.this, favorites_Activity.class));
                        } else if (admob_ad == 1) {
                            startActivity(new Intent(DialerActivity.this, contacts_Activity.class));
                        } else if (admob_ad == 2) {
                            startActivity(new Intent(DialerActivity.this, setting_Activity.class));
                        } else if (admob_ad == 3) {
                            startActivity(new Intent(DialerActivity.this, recents_Activity.class));
                        }
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }
        // Custom font loaded from assets once and shared by the number input and the suggestion
        // row's name and number.
        typeface = Typeface.createFromAsset(getAssets(), "font.ttf");


        // mInput holds the typed digits. addChar, delChar and the delete long press are the only
        // code that writes to it.
        mInput = findViewById(R.id.txtdisplaynumber);
        mInput.setTypeface(typeface, Typeface.BOLD);



        // Hands the status-bar views to the notification helper, which keeps them updated.
        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper), (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
        // notification is started here, stopped in onStop and resumed in onResume. onResume calls
        // it without a try, so statusRow must be set before the first resume.
        statusRow.set();

        // The five bottom tabs. Each tab other than the keypad opens another screen through its
        // click listener.
        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);
        // Shows the keypad tab as selected, since this screen is the keypad.
        menu[3].setImageResource(R.drawable.keypad_s);


        menu[0].setOnClickListener(new FavoritesClickListener());


        menu[1].setOnClickListener(new RecentsClickListener());

        menu[2].setOnClickListener(new ContactsClickListener());


        menu[3].setOnClickListener(new KeypadClickListener());

        menu[4].setOnClickListener(new SettingsClickListener());


        // Twelve keypad buttons. Digits 0 to 9 take the slots that match their value, so the click
        // code can use btn[n] for digit n.
        btn = new ImageView[12];

        call = (ImageView) findViewById(R.id.dialcall);

        btn[0] = (ImageView) findViewById(R.id.btn0);
        btn[1] = (ImageView) findViewById(R.id.btn1);
        btn[2] = (ImageView) findViewById(R.id.btn2);
        btn[3] = (ImageView) findViewById(R.id.btn3);
        btn[4] = (ImageView) findViewById(R.id.btn4);
        btn[5] = (ImageView) findViewById(R.id.btn5);
        btn[6] = (ImageView) findViewById(R.id.btn6);
        btn[7] = (ImageView) findViewById(R.id.btn7);
        btn[8] = (ImageView) findViewById(R.id.btn8);
        btn[9] = (ImageView) findViewById(R.id.btn9);
        btn[10] = (ImageView) findViewById(R.id.btn_star);
        btn[11] = (ImageView) findViewById(R.id.btn_pound);

        // Picasso decodes each button image into its ImageView instead of the layout loading the
        // drawable directly.
        Picasso.with(this).load(R.drawable.button0).into(btn[0]);
        Picasso.with(this).load(R.drawable.button1).into(btn[1]);
        Picasso.with(this).load(R.drawable.button2).into(btn[2]);
        Picasso.with(this).load(R.drawable.button3).into(btn[3]);
        Picasso.with(this).load(R.drawable.button4).into(btn[4]);
        Picasso.with(this).load(R.drawable.button5).into(btn[5]);
        Picasso.with(this).load(R.drawable.button6).into(btn[6]);
        Picasso.with(this).load(R.drawable.button7).into(btn[7]);
        Picasso.with(this).load(R.drawable.button8).into(btn[8]);
        Picasso.with(this).load(R.drawable.button9).into(btn[9]);
        Picasso.with(this).load(R.drawable.buttonstar).into(btn[10]);
        Picasso.with(this).load(R.drawable.buttonhash).into(btn[11]);


        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);

        name.setTypeface(typeface, Typeface.BOLD);
        number.setTypeface(typeface, Typeface.BOLD);

        // The delete and add-contact buttons start hidden (below). addChar shows them once there
        // is input, and searchInput hides them again when the input empties.
        delete = (RelativeLayout) findViewById(R.id.deletenumber);

        add = (RelativeLayout) findViewById(R.id.addnumber);

        add.setOnClickListener(new AddContactClickListener());

        suggestionRow = (RelativeLayout) findViewById(R.id.srl);


        // Tapping the suggestion row dials the suggested contact's number.
        suggestionRow.setOnClickListener(new CallNumberClickListener());

        add.setVisibility(View.GONE);

        delete.setVisibility(View.GONE);

        // Dials whatever is typed; an empty input does nothing.
        call.setOnClickListener(new CallInputClickListener());


        delete.setOnClickListener(new DeleteClickListener());

        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mInput.setText("");
                // Clearing with a long press goes through searchInput(), which runs the empty-input reset.
                searchInput();
                return false;
            }
        });

        // Each key tap appends one character and then searches again, so the suggestion row tracks
        // the input after every keystroke.
        btn[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipNextZeroClick == false) {
                    addChar("0");
                    searchInput();
                } else {
                    // The click that follows the "+" long press is swallowed once
                    skipNextZeroClick = false;
                }
            }
        });

        // A long press on 0 enters "+" for international numbers. The flag makes the click that
        // follows this press add nothing, so the input ends up with "+" and not "+0".
        btn[0].setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                skipNextZeroClick = true;
                addChar("+");
                searchInput();
                return false;
            }
        });

        btn[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("1");
                searchInput();
            }
        });


        btn[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("2");
                searchInput();
            }
        });

        btn[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("3");
                searchInput();
            }
        });

        btn[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("4");
                searchInput();
            }
        });

        btn[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("5");
                searchInput();
            }
        });

        btn[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("6");
                searchInput();
            }
        });

        btn[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("7");
                searchInput();
            }
        });

        btn[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("8");
                searchInput();
            }
        });

        btn[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("9");
                searchInput();
            }
        });

        btn[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("*");
                searchInput();
            }
        });

        btn[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChar("#");
                searchInput();
            }
        });


        // A long press on # opens the screen where speed-dial numbers are assigned.
        btn[11].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getBaseContext(), speed_dial.class);
                startActivity(intent);
                return false;
            }
        });

        // A long press on digits 1 to 9 dials the speed-dial number stored for that digit, through
        // onlongclick(n).
        btn[1].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(1);
                return false;
            }
        });
        btn[2].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(2);
                return false;
            }
        });
        btn[3].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(3);
                return false;
            }
        });
        btn[4].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(4);
                return false;
            }
        });
        btn[5].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(5);
                return false;
            }
        });
        btn[6].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(6);
                return false;
            }
        });
        btn[7].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(7);
                return false;
            }
        });
        btn[8].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(8);
                return false;
            }
        });
        btn[9].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onlongclick(9);
                return false;
            }
        });
        // search(null) starts the suggestion row cleared and hidden. Any failure is ignored so the
        // screen still opens.
        try {
            search(null);
        } catch (Exception e) {
        }

        // The badge is attached to the recents tab icon and must exist before updateMissedCallBadge() is called.
        badge = new BadgeView(this, (View) findViewById(R.id.recents));
        updateMissedCallBadge();
    }


    /**
     * Dials the speed-dial number for keypad digit vposition (1 to 9). The numbers are the columns
     * of the first row returned by getspeeddial(), so digit 3 reads column 2. Any exception, such
     * as an empty cursor or a missing column, is swallowed and nothing happens.
     */
    private void onlongclick(int vposition) {
        try {
            Cursor speedDial;
            speedDial = dataBase.getspeeddial();
            speedDial.moveToFirst();
            String number = speedDial.getString(vposition - 1);
            speedDial.close();
            // A stored number containing "none" marks an empty slot, so the user is told how to
            // set one up instead of a call being placed.
            if (number.contains("none")) {
                Typeface font = Typeface.createFromAsset(getAssets(), "font1.ttf");
                SpannableString message = new SpannableString("Tap & Hold # to Setup Speed Dial.");
                message.setSpan(new TypefaceSpan(font), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(DialerActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                // ussdToCallableUri escapes "#" so that codes like "*123#" reach the dialer whole.
                // Both extras ask for SIM slot 0.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(ussdToCallableUri(number));
                intent.putExtra("com.android.phone.extra.slot", 0);
                intent.putExtra("simSlot", 0);
                // ACTION_CALL needs CALL_PHONE. Without it the user only gets a toast, and no
                // permission request is made here.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(DialerActivity.this, "please grant the permission", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Span that applies a Typeface object to a stretch of text. onlongclick uses it to draw a
     * toast in font1.ttf, because the framework span of the same name takes a font family name,
     * not a Typeface.
     */
    public class TypefaceSpan extends MetricAffectingSpan {

        private Typeface mTypeface;

        /**
         * Stores the {@link Typeface} to apply to a {@link Spannable}.
         */
        public TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        /**
         * The typeface is set for both measuring and drawing, so the space laid out for the text
         * matches the glyphs that are drawn.
         */
        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);

            // The flags are OR-ed in, so the paint's existing flags such as anti-aliasing stay on
            // and subpixel positioning is added.
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * Walks the view tree depth-first and sets font1.ttf on each TextView it reaches. ViewGroups
     * are only walked through, and any exception stops the walk without an error.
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
     * Turns a stored or typed number into a tel: URI, adding the scheme unless it is already
     * there. Each "#" is percent-encoded and every other character is kept as is, so "*123#"
     * becomes "tel:*123%23".
     */
    private Uri ussdToCallableUri(String ussd) {
        String uriString = "";
        if (!ussd.startsWith("tel:"))
            uriString += "tel:";
        for (char c : ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }
        return Uri.parse(uriString);
    }


    /**
     * Stops the status-row updates while the screen is hidden. onResume starts them again.
     */
    @Override
    protected void onStop() {
        try {
            statusRow.stop();
        } catch (Exception e) {
        }
        super.onStop();
    }

    /**
     * On each return to the screen, the app's cache directory is deleted, the status row restarts
     * and the missed-call badge is refreshed, so calls missed elsewhere show up when the user
     * comes back.
     */
    @Override
    protected void onResume() {
        try {
            deleteDir(getCacheDir());
        } catch (Exception e) {
        }
        statusRow.resume();
        updateMissedCallBadge();
        super.onResume();

    }

    /**
     * Shows the number of new missed calls on the recents tab. Without READ_CALL_LOG the badge
     * keeps whatever state it had.
     */
    public void updateMissedCallBadge() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {
            // Count unseen missed calls
            Cursor c = this.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND new=" + 1, null, null);
            // The query selects rows whose type is missed and that are still flagged new, so only
            // calls the user has not yet seen are counted.
            int tot = c.getCount();
            c.close();
            // A count of zero hides the badge. Any other count is shown as text, so 3 new missed
            // calls display "3".
            if (tot != 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setBadgePosition(2);
                badge.setText("" + tot);
                badge.show();
            } else {
                badge.setVisibility(View.GONE);
                badge.hide();
            }
        }
    }


    /**
     * Asks the runtime for a garbage collection after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Refreshes the suggestion row after each input change. Empty input resets the row and hides
     * the delete and add buttons. Input containing "*" skips the search, so the row keeps its last
     * suggestion.
     */
    public void searchInput() {
        String searchText = mInput.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            search(null);
            delete.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        } else if (!"*#*".equals(searchText) && searchText.indexOf('*') == -1) {
            search(searchText);
        }
    }

    /**
     * Appends the first character of c, lower-cased, to the input. Because the input is never
     * empty afterwards, this always shows the add and delete buttons. Hiding them when the input
     * empties is left to searchInput.
     */
    private void addChar(String c) {

        mInput.setText(mInput.getText() + String.valueOf(c.toLowerCase(Locale.ENGLISH).charAt(0)));


        if (mInput.length() > 0) {
            add.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

    }

    /**
     * Removes the last typed character. Empty input stays empty, and the caller's searchInput()
     * hides the buttons once the last character is gone.
     */
    private void delChar() {
        String text = mInput.getText().toString();
        if (text.length() > 0) {
            mInput.setText(text.substring(0, text.length() - 1));
        } else if (text.length() <= 0) {
            mInput.setText("");

        }
    }

    /**
     * Looks up at most MAX_HITS phone rows whose number contains the typed digits, or whose name
     * typed on the keypad (2=ABC ... 9=WXYZ) contains them, and shows the first hit in the
     * suggestion row. null, or no hit, clears and hides the row.
     */
    private void search(String query) {
        // Each hit is a {name, number} pair, with null columns read as "".
        ArrayList<String[]> hits = new ArrayList<String[]>();
        if (query != null) {
            Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            if (c != null) {
                // The loop stops at MAX_HITS matches or at the end of the cursor, whichever comes
                // first.
                while (hits.size() < MAX_HITS && c.moveToNext()) {
                    String cname = c.getString(0) == null ? "" : c.getString(0);
                    String cnumber = c.getString(1) == null ? "" : c.getString(1);
                    // Before matching, the number is stripped to digits, "+" and "#", so "(555)
                    // 123-4567" is compared as "5551234567" and the query "123" matches. The name
                    // is matched through t9(): "Bob" becomes "262", so typing "26" also suggests
                    // it.
                    if (cnumber.replaceAll("[^0-9+#]", "").contains(query) || t9(cname).contains(query)) {
                        hits.add(new String[]{cname, cnumber});
                    }
                }
                c.close();
            }
        }
        // With no hit (or a null query) the suggestion is cleared, so a later tap on the row
        // cannot dial a stale number.
        if (hits.isEmpty()) {
            suggestedNumber = "";
            name.setText("");
            number.setText("");
            suggestionRow.setVisibility(View.GONE);
        } else {
            suggestedNumber = hits.get(0)[1];
            name.setText(hits.get(0)[0]);
            number.setText(hits.get(0)[1]);
            suggestionRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A name as typed on the keypad: letters become their key digits, other characters stay.
     */
    static String t9(String text) {
        // The character at index (letter - 'a') is that letter's key digit: 'a' at index 0 gives
        // '2' and 'z' at index 25 gives '9'.
        String keys = "22233344455566677778889999";
        StringBuilder out = new StringBuilder();
        // The text is lower-cased first, so capitals map to the same digits. Digits, spaces and
        // other characters are copied through unchanged.
        for (char ch : text.toLowerCase(Locale.ENGLISH).toCharArray()) {
            out.append(ch >= 'a' && ch <= 'z' ? keys.charAt(ch - 'a') : ch);
        }
        return out.toString();
    }

    /**
     * The hold/fade-out pair matches the fade-in/hold pair set in onCreate.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
        super.onPause();
    }

    @Override
    public void onBackPressed() {


        // When the ad screen flag is "YES", back opens AdActivityFirst and closes this screen.
        // Otherwise back just closes it.
        if (Glorious_Const.AD_SCREEN_VISIBLE.equals("YES")) {

            Intent i = new Intent(this, AdActivityFirst.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        } else {
            finish();
        }

    }

    class AddContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), contacts_Add_list_Activity.class);
            // Passes the trimmed typed number to the add-contact screen.
            intent.putExtra("number", mInput.getText().toString().trim());
            startActivity(intent);
        }
    }


    class CallNumberClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The call only goes out when suggestedNumber is non-empty. The number dialled is read from
            // the number view, not from suggestedNumber.
            if (suggestedNumber.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The intent's data comes from the number view's text, which search() set from the
                // same hit as suggestedNumber.
                intent.setData(ussdToCallableUri(number.getText().toString().trim()));
                intent.putExtra("com.android.phone.extra.slot", 0);
                intent.putExtra("simSlot", 0);
                if (ContextCompat.checkSelfPermission(DialerActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(DialerActivity.this, "please grant the permission", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(intent);
                }
            }
        }
    }


    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // searchInput() runs after the character is removed, so both the suggestion and the
            // button visibility reflect the shorter input.
            delChar();
            searchInput();
        }
    }


    class CallInputClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Trimming means input made only of spaces counts as empty and nothing is dialled.
            String typed = mInput.getText().toString().trim();
            if (typed.length() > 0) {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(ussdToCallableUri(mInput.getText().toString().trim()));
                intent.putExtra("com.android.phone.extra.slot", 0);
                intent.putExtra("simSlot", 0);
                if (ContextCompat.checkSelfPermission(DialerActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(DialerActivity.this, "please grant the permission", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Settings tab: tries the AdMob ad first, then the Facebook ad. Each branch stores tab code 2
     * so the ad's close callback opens settings. With no ad ready, it opens settings directly and
     * may then show a StartApp ad.
     */
    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                admob_ad = 2;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 2;
                interstitialAd.show();
            } else {
                startActivity(new Intent(DialerActivity.this, setting_Activity.class));

                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(DialerActivity.this);
                }
            }
        }
    }

    /**
     * The keypad tab is this screen, so its tap does nothing.
     */
    class KeypadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Contacts tab, code 1. Unlike favorites and settings, this tab tries the Facebook ad before
     * the AdMob ad.
     */
    class ContactsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 1;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 1;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(DialerActivity.this, contacts_Activity.class));
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(DialerActivity.this);
                }

            }

        }
    }

    /**
     * Recents tab, code 3. Like contacts, it checks the Facebook ad first.
     */
    class RecentsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 3;
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                admob_ad = 3;
                mInterstitialAd.show();
            } else {
                startActivity(new Intent(DialerActivity.this, recents_Activity.class));
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(DialerActivity.this);
                }


            }
        }
    }

    /**
     * Favorites tab, code 0. It checks the AdMob ad first, as settings does.
     */
    class FavoritesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mInterstitialAd.isLoaded()) {
                admob_ad = 0;
                mInterstitialAd.show();
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                fb_ad = 0;
                interstitialAd.show();
            } else {
                startActivity(new Intent(DialerActivity.this, favorites_Activity.class));
                if (Glorious_Const.START_APP_ID != "") {
                    StartAppAd.showAd(DialerActivity.this);
                }


            }
        }
    }

    /**
     * Loads the next AdMob interstitial. It is called once at startup and again after each close,
     * so isLoaded() can become true for a later tab tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Asks for notification listener access.
     **/


    private void displayNotificationsPermissionDialog() {
        // Notification listener access only exists from API 18, so on older versions no dialog is
        // shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ComponentName cn = new ComponentName(this, NotificationReceiverService.class);
            String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // Listener access counts as granted when the flattened component name of
            // NotificationReceiverService appears in the secure setting that lists enabled
            // listeners.
            final boolean enabled = flat != null && flat.contains(cn.flattenToString());
            if (!enabled) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.attention))
                        .setMessage(getString(R.string.notification_perm_message))
                        .setPositiveButton(getString(R.string.continuee), new NotificationConfirmListener())
                        .setNegativeButton(getString(R.string.cancel), new NotificationDeclinedListener())
                        .setIcon(R.drawable.ic_call_black_24dp)
                        .setCancelable(false)
                        .show();

            }
        }
    }

    /**
     * Opens the system page where the user can grant notification listener access.
     */
    class NotificationConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    /**
     * Only shows a toast. The dialog then closes without opening settings.
     */
    class NotificationDeclinedListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(DialerActivity.this, getString(R.string.perm_declined), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks for the overlay permission.
     **/

    private void displayOverlayPermissionDialog() {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.overlay_perm_message))
                .setPositiveButton(getString(R.string.continuee), new OverlayConfirmListener())
                .setNegativeButton(getString(R.string.cancel), new OverlayDeclinedListener())
                .setIcon(R.drawable.ic_layers_black_24dp)
                .setCancelable(false)
                .show();

    }

    /**
     * On API 23 and later, opens this app's overlay permission page using request code 1, which
     * onActivityResult checks for.
     */
    class OverlayConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Intent intentPermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intentPermission, 1);
            }
        }
    }

    /**
     * After the overlay permission is refused, the user is asked for notification listener access
     * next, so the two dialogs run in order.
     */
    class OverlayDeclinedListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(DialerActivity.this, getString(R.string.perm_declined), Toast.LENGTH_SHORT).show();
            displayNotificationsPermissionDialog();
        }
    }

    /**
     * Opens the overlay permission settings page directly, with no dialog, when drawing over other
     * apps is not yet allowed. On versions before API 23 (M) nothing happens.
     */
    public void checkdrawPermission() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            }
        }
    }


    /**
     * Request code 1 is used by both overlay settings launches. On return the permission is
     * checked again, but no action follows in either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                }
            }
        }
    }
}
