/*
 * Lets the user pick one of five call-screen background themes. onCreate reads the saved choice
 * from the "callerID" preferences, shows the done mark on the matching tile, and wires each tile
 * to open its own preview activity. A notification helper bound to the status-row views is created
 * and set in onCreate, resumed in onResume and stopped in onStop, following the activity
 * lifecycle. onResume also counts new missed calls and, when the call-log permission is granted,
 * shows that count on a badge over the recents view.
 */
package glorious.icaller.screen.callscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import glorious.icaller.screen.R;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;

public class BackgroundThemeMainActivity extends AppCompatActivity {

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Saved theme index (0 none, 1 blur, 2 heart, 3 neon, 4 pip, 5 yellow). It is read only in
     * onCreate, so a change saved while this activity stays alive shows here only after it is
     * created again.
     */
    int value;
    Context context;
    LinearLayout blur_theme, heart_theme, neon_theme,pip_theme,yellow_theme;
    ImageView blur_done, heart_done, neon_done,pip_done,yellow_done;
    SharedPreferences preferences;
    RelativeLayout layout;

    notification statusRow;
    Toolbar animtoolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_theme_main_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = BackgroundThemeMainActivity.this;
//ads
        layout = (RelativeLayout) findViewById(R.id.adView);


        //notication
        statusRow = new notification(this,
                (TextView) findViewById(R.id.ntime),
                (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery),
                (ImageView) findViewById(R.id.ivwifi),
                (ImageView) findViewById(R.id.ivusb),
                (ImageView) findViewById(R.id.ivblue),
                (TextView) findViewById(R.id.txtnetwork));
        // statusRow is created only in onCreate, so the calls in onResume and onStop rely on
        // onCreate having run first, which the lifecycle ensures.
        statusRow.set();

        yellow_theme = (LinearLayout) findViewById(R.id.yellow_theme);
        pip_theme = (LinearLayout) findViewById(R.id.pip_theme);
        neon_theme = (LinearLayout) findViewById(R.id.neon_theme);
        heart_theme = (LinearLayout) findViewById(R.id.heart_theme);
        blur_theme = (LinearLayout) findViewById(R.id.blur_theme);

        blur_done = (ImageView) findViewById(R.id.blur_done);
        heart_done = (ImageView) findViewById(R.id.heart_done);
        neon_done = (ImageView) findViewById(R.id.neon_done);
        pip_done = (ImageView) findViewById(R.id.pip_done);
        yellow_done = (ImageView) findViewById(R.id.yellow_done);

        // The done marks follow whatever is stored under "selection" in this "callerID" file; a
        // choice saved under another file or key would not show here.
        sharedpreferences = getSharedPreferences("callerID", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved. A value outside 0 to 5 matches none of the
        // blocks below, so the done images keep the visibility given in the layout.
        value = sharedpreferences.getInt("selection", 0);

        //No theme selected: hide all done images
        if (value == 0) {
            blur_done.setVisibility(View.GONE);
            heart_done.setVisibility(View.GONE);
            neon_done.setVisibility(View.GONE);
            pip_done.setVisibility(View.GONE);
            yellow_done.setVisibility(View.GONE);
        }
        //Blur theme selected visible blur done image
        if (value == 1) {
            blur_done.setVisibility(View.VISIBLE);
            heart_done.setVisibility(View.GONE);
            neon_done.setVisibility(View.GONE);
            pip_done.setVisibility(View.GONE);
            yellow_done.setVisibility(View.GONE);
        }
        //heart theme selected visible heart done image
        if (value == 2) {
            blur_done.setVisibility(View.GONE);
            heart_done.setVisibility(View.VISIBLE);
            neon_done.setVisibility(View.GONE);
            pip_done.setVisibility(View.GONE);
            yellow_done.setVisibility(View.GONE);
        }
        //Neon theme selected visible neon done image
        if (value == 3) {
            blur_done.setVisibility(View.GONE);
            heart_done.setVisibility(View.GONE);
            neon_done.setVisibility(View.VISIBLE);
            pip_done.setVisibility(View.GONE);
            yellow_done.setVisibility(View.GONE);
        }
        //Pip theme selected visible pip done image
        if (value == 4) {
            blur_done.setVisibility(View.GONE);
            heart_done.setVisibility(View.GONE);
            neon_done.setVisibility(View.GONE);
            pip_done.setVisibility(View.VISIBLE);
            yellow_done.setVisibility(View.GONE);
        }
        //Yellow theme selected visible yellow done image
        if (value == 5) {
            blur_done.setVisibility(View.GONE);
            heart_done.setVisibility(View.GONE);
            neon_done.setVisibility(View.GONE);
            pip_done.setVisibility(View.GONE);
            yellow_done.setVisibility(View.VISIBLE);
        }
        // Each tile only opens its preview activity; none of these listeners changes the saved
        // selection.
        yellow_theme.setOnClickListener(new YellowThemeClickListener());
        pip_theme.setOnClickListener(new PipThemeClickListener());
        neon_theme.setOnClickListener(new NeonThemeClickListener());
        heart_theme.setOnClickListener(new HeartThemeClickListener());
        blur_theme.setOnClickListener(new BlurThemeClickListener());

    }

    /**
     * The listeners are inner classes so they can use the enclosing activity to build and start
     * the intent.
     */
    class YellowThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Opening the activity for checking preview of yellow theme
            Intent i = new Intent(BackgroundThemeMainActivity.this, YellowThemeActivity.class);
            // If the preview activity is already in the task, the activities above it are finished
            // rather than a second copy being stacked on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }

    class PipThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Opening the activity for checking preview of pip theme
            Intent i = new Intent(BackgroundThemeMainActivity.this, PipThemeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }

    class NeonThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Opening the activity for checking preview of neon theme
            Intent i = new Intent(BackgroundThemeMainActivity.this, NeonThemeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }

    class HeartThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Opening the activity for checking preview of heart theme
            Intent i = new Intent(BackgroundThemeMainActivity.this, HeartThemeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    class BlurThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //Opening the activity for checking preview of blur theme
            Intent i = new Intent(BackgroundThemeMainActivity.this, BlurThemeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        statusRow.resume();

        // Matches call-log rows that are missed calls still flagged as new, meaning not yet
        // acknowledged.
        String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1";

        // Without READ_CALL_LOG the query is skipped entirely and no badge is added.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

            Cursor c = getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    null,
                    where, null, null);

            // The count comes from getCount, so the cursor position does not affect it; the cursor
            // is closed right away to release it.
            c.moveToFirst();
            int tot;
            tot = c.getCount();
            c.close();
            //Text on Recent: the new badge replaces the last resume's one, and stays hidden
            //when there are no missed calls
            BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
            // For example, three new missed calls give the text "3"; a count of zero leaves the
            // badge created but never shown.
            if (tot != 0) {
                badge.setBadgePosition(2);
                badge.setText(tot + "");
                badge.show();
            }
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pairs with the resume call in onResume, so the helper is stopped each time the activity
        // leaves the screen.
        statusRow.stop();
        super.onStop();
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null; otherwise it returns true while that network is connected or still connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
