/*
 * Shows the call settings screen, where two rows switch the incoming and outgoing call screens on
 * and off. Each tap on a row flips that row's flag, swaps its image and commits 0 or 1 to the
 * "caller" preferences under in_enable or out_enable. The flags start true on every creation and
 * are never read back from the stored values, so the first tap on a row after opening always
 * stores 0 for it.
 */
package glorious.icaller.screen.callscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import glorious.icaller.screen.R;

public class SettingsActivity extends AppCompatActivity {

    LinearLayout incoming ,outgoing;
    /**
     * in_flag is flipped by the incoming listener and out_flag by the outgoing one. true means the
     * next tap shows btn_enable and stores 0.
     */
    boolean in_flag = true, out_flag = true;
    ImageView img_incoming, img_outgoing;
    Toolbar animtoolbar;
    Context context;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        animtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(animtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Call Settings");
        animtoolbar.setTitleTextColor(Color.parseColor("#ffffff"));

        context = this;

        // Both listeners reuse this one editor for every write.
        sharedpreferences = getSharedPreferences("caller", Context.MODE_PRIVATE);
        editor=sharedpreferences.edit();
        incoming = (LinearLayout) findViewById(R.id.incoming);
        outgoing = (LinearLayout) findViewById(R.id.outgoing);

        img_incoming =(ImageView) findViewById(R.id.img_incoming);
        img_outgoing =(ImageView) findViewById(R.id.img_outgoing);


        incoming.setOnClickListener(new IncomingClickListener());

        outgoing.setOnClickListener(new OutgoingClickListener());



    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    class OutgoingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // commit writes synchronously, so the value is stored before onClick returns.
            if (out_flag) {
                img_outgoing.setImageResource(R.drawable.btn_enable);
                editor.putInt("out_enable", 0);
                editor.commit();
                out_flag = false;
            } else {
                img_outgoing.setImageResource(R.drawable.btn_disable);
                editor.putInt("out_enable", 1);
                editor.commit();
                out_flag = true;
            }
        }
    }
    class IncomingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Mirrors the outgoing listener, using in_flag and the in_enable key.
            if (in_flag) {
                img_incoming.setImageResource(R.drawable.btn_enable);
                editor.putInt("in_enable", 0);
                editor.commit();
                in_flag = false;
            } else {
                img_incoming.setImageResource(R.drawable.btn_disable);
                editor.putInt("in_enable", 1);
                editor.commit();
                in_flag = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }


}
