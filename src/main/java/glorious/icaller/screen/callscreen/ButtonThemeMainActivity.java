/*
 * Lets the user pick one of five call-button styles and saves the choice as an int under "btn" in
 * the "Buttons" preferences, with a check mark beside the chosen row. onCreate builds the
 * status-row helper and gives each of the five rows its own click listener. onResume and onStop
 * call into that helper, and onResume also counts new missed calls in the call log for a badge on
 * the recents view. The listeners share the preference fields and the flag, and each hides the
 * other four marks, so exactly one mark shows after a click while flag is true.
 */
package glorious.icaller.screen.callscreen;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import glorious.icaller.screen.R;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;

public class ButtonThemeMainActivity extends AppCompatActivity {
    /**
     * The five selectable rows; each pairs with the *_done mark of the same prefix declared below,
     * which is shown when that style is chosen.
     */
    RelativeLayout btn_default, btn_heart, btn_light, btn_neon, btn_smiley;
    Context context;
    ImageView default_done, heart_done, light_done, neon_done, smiley_done;
    /**
     * Re-fetched on every click rather than once in onCreate, so they hold whatever the most
     * recent listener used.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    RelativeLayout layout;

    Toolbar animtoolbar;

    /**
     * Starts true; while it is true a click selects its row, and when it is false a click only
     * hides that row's own mark.
     */
    boolean flag = true;
    /**
     * Built in onCreate from seven views of the layout; onResume and onStop call into it, so it
     * must exist before either runs.
     */
    notification statusRow;


    /**
     * Relies on onCreate having built statusRow first; resume() runs before the badge query.
     */
    protected void onResume() {

        statusRow.resume();
        // Matches missed calls whose new flag is still 1; the query below runs only after the
        // READ_CALL_LOG check, since reading the call log needs that permission.
        String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE +
                " AND " + CallLog.Calls.NEW + "=1";

        // Show the number of new missed calls as a badge on the recents view
        if (ContextCompat.checkSelfPermission(ButtonThemeMainActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, where, null, null);
            c.moveToFirst();
            // Only the row count is used, so the cursor is closed at once; three unseen missed
            // calls, for example, give tot 3 and the badge text "3".
            int tot = c.getCount();
            c.close();
            // Each resume's badge takes the last one's place; with a count of zero it stays hidden.
            BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
            if(tot != 0) {
                badge.setBadgePosition(2);
                badge.setText("" + tot);
                badge.show();
            }
        }
        super.onResume();
    }

    /**
     * Counterpart of statusRow.resume() in onResume.
     */
    protected void onStop() {
        statusRow.stop();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.button_theme_main_activity);
        layout = (RelativeLayout) findViewById(R.id.adView);

        // Hides the system status bar for this window; the status row built next fills the
        // layout's own status views instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusRow = new notification(ButtonThemeMainActivity.this,(TextView) findViewById(R.id.ntime),(TextView) findViewById(R.id.nbetteryper),(ImageView)findViewById(R.id.nbettery),(ImageView)findViewById(R.id.ivwifi),(ImageView)findViewById(R.id.ivusb),(ImageView)findViewById(R.id.ivblue),(TextView) findViewById(R.id.txtnetwork));
        // set() is called once here, before any onResume, while resume() runs again on every
        // return to this screen.
        statusRow.set();
        context = ButtonThemeMainActivity.this;




        btn_default = (RelativeLayout) findViewById(R.id.btn_default);
        default_done = (ImageView) findViewById(R.id.default_done);

        btn_heart = (RelativeLayout) findViewById(R.id.btn_heart);
        heart_done = (ImageView) findViewById(R.id.heart_done);

        btn_light = (RelativeLayout) findViewById(R.id.btn_light);
        light_done = (ImageView) findViewById(R.id.light_done);

        btn_neon = (RelativeLayout) findViewById(R.id.btn_neon);
        neon_done = (ImageView) findViewById(R.id.neon_done);

        btn_smiley = (RelativeLayout) findViewById(R.id.btn_smiley);
        smiley_done = (ImageView) findViewById(R.id.smiley_done);

        // The five listener classes differ only in which mark they show and which int they store.
        btn_default.setOnClickListener(new DefaultButtonClickListener());
        btn_heart.setOnClickListener(new HeartButtonClickListener());
        btn_light.setOnClickListener(new LightButtonClickListener());
        btn_neon.setOnClickListener(new NeonButtonClickListener());
        btn_smiley.setOnClickListener(new SmileyButtonClickListener());
    }

    /**
     * Returns true when an active network exists and is connected or connecting; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {


        // finish() ends the activity before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    /**
     * Heart style: shows heart_done, hides the other four marks and stores 2.
     */
    class HeartButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (flag) {
                heart_done.setVisibility(View.VISIBLE);
                default_done.setVisibility(View.GONE);
                light_done.setVisibility(View.GONE);
                neon_done.setVisibility(View.GONE);
                smiley_done.setVisibility(View.GONE);

                // Every listener writes to the same "Buttons" file and
                // "btn" key.
                sharedpreferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putInt("btn", 2);
                // commit writes synchronously, so the stored value is already saved when onClick
                // returns.
                editor.commit();
            } else {
                heart_done.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Light style: shows light_done, hides the other four marks and stores 3.
     */
    class LightButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (flag) {
                light_done.setVisibility(View.VISIBLE);
                default_done.setVisibility(View.GONE);
                heart_done.setVisibility(View.GONE);
                neon_done.setVisibility(View.GONE);
                smiley_done.setVisibility(View.GONE);

                sharedpreferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putInt("btn", 3);
                editor.commit();
            } else {
                light_done.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Neon style: shows neon_done, hides the other four marks and stores 4.
     */
    class NeonButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (flag) {
                neon_done.setVisibility(View.VISIBLE);
                default_done.setVisibility(View.GONE);
                heart_done.setVisibility(View.GONE);
                light_done.setVisibility(View.GONE);
                smiley_done.setVisibility(View.GONE);

                sharedpreferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putInt("btn", 4);
                editor.commit();
            } else {
                neon_done.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Smiley style: shows smiley_done, hides the other four marks and stores 5.
     */
    class SmileyButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (flag) {
                smiley_done.setVisibility(View.VISIBLE);
                default_done.setVisibility(View.GONE);
                heart_done.setVisibility(View.GONE);
                light_done.setVisibility(View.GONE);
                neon_done.setVisibility(View.GONE);

                sharedpreferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putInt("btn", 5);
                editor.commit();
            } else {
                smiley_done.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default style: stores 1, so the stored values run 1 to 5 in the order default, heart, light,
     * neon, smiley.
     */
    class DefaultButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (flag) {
                default_done.setVisibility(View.VISIBLE);
                heart_done.setVisibility(View.GONE);
                light_done.setVisibility(View.GONE);
                neon_done.setVisibility(View.GONE);
                smiley_done.setVisibility(View.GONE);

                sharedpreferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);
                editor = sharedpreferences.edit();
                editor.putInt("btn", 1);
                editor.commit();
            } else {
                default_done.setVisibility(View.GONE);
            }
        }
    }

}
