/*
 * Shows nine speed-dial slots, each with a button image and a name label, plus a back button.
 * Tapping slot n opens contacts_Add_Speed_dial_Activity with the "position" extra set to n. Each
 * time the screen resumes, settxt reads the stored speed-dial row from DataBase and fills each
 * slot's label with what getcontact returns for the stored number. The status row helper follows
 * the lifecycle: set in onCreate, resumed in onResume and stopped in onStop.
 */
package glorious.icaller.screen.t9.speeddial;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;

public class speed_dial extends AppCompatActivity {
    /**
     * Uses indices 1–9 so that each index equals the slot digit; index 0 is never assigned.
     */
    TextView[] txt;
    notification statusRow;
    /**
     * Indices 1–9 are the slot buttons and 10 is the back button; index 0 is never assigned.
     */
    ImageView[] btn;
    DataBase dataBase;
    getcontact con;

    /**
     * Applies the asset font to every TextView in the tree by recursion; a failure, such as a
     * missing asset, is swallowed and leaves the default font.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_speed_dial);
        overrideFonts(this, findViewById(android.R.id.content));
        // Both helpers are created here because settxt, which first runs in onResume after
        // onCreate, uses them.
        dataBase = new DataBase(this);
        con = new getcontact(this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        btn = new ImageView[11];
        txt = new TextView[10];
        btn[1] = (ImageView) this.findViewById(R.id.btn1);
        btn[2] = (ImageView) this.findViewById(R.id.btn2);
        btn[3] = (ImageView) this.findViewById(R.id.btn3);
        btn[4] = (ImageView) this.findViewById(R.id.btn4);
        btn[5] = (ImageView) this.findViewById(R.id.btn5);
        btn[6] = (ImageView) this.findViewById(R.id.btn6);
        btn[7] = (ImageView) this.findViewById(R.id.btn7);
        btn[8] = (ImageView) this.findViewById(R.id.btn8);
        btn[9] = (ImageView) this.findViewById(R.id.btn9);
        // Slot 10 is the back button even though it gets the button0 image below.
        btn[10] = (ImageView) this.findViewById(R.id.btnback);

        // Picasso loads each drawable into its ImageView rather than the layout setting it
        // directly.
        Picasso.with(this).load(R.drawable.button1).into(btn[1]);
        Picasso.with(this).load(R.drawable.button2).into(btn[2]);
        Picasso.with(this).load(R.drawable.button3).into(btn[3]);
        Picasso.with(this).load(R.drawable.button4).into(btn[4]);
        Picasso.with(this).load(R.drawable.button5).into(btn[5]);
        Picasso.with(this).load(R.drawable.button6).into(btn[6]);
        Picasso.with(this).load(R.drawable.button7).into(btn[7]);
        Picasso.with(this).load(R.drawable.button8).into(btn[8]);
        Picasso.with(this).load(R.drawable.button9).into(btn[9]);
        Picasso.with(this).load(R.drawable.button0).into(btn[10]);

        statusRow = new notification(speed_dial.this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb),
                (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();
        // Must run after the btn array is filled, since it calls setOnClickListener on every entry
        // from 1 to 10.
        onclick();
    }

    @Override
    protected void onResume() {
        // Reloads the labels every time the screen comes to the foreground, including after a
        // picker started from one of the slots closes.
        settxt();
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
        super.onBackPressed();
    }

    /**
     * Reads only the first row of the speed-dial cursor, where column k−1 holds slot k. A slot
     * whose value contains "none" keeps whatever text its label already has.
     */
    private void settxt() {
        txt[1] = (TextView) findViewById(R.id.txt1);
        txt[2] = (TextView) findViewById(R.id.txt2);
        txt[3] = (TextView) findViewById(R.id.txt3);
        txt[4] = (TextView) findViewById(R.id.txt4);
        txt[5] = (TextView) findViewById(R.id.txt5);
        txt[6] = (TextView) findViewById(R.id.txt6);
        txt[7] = (TextView) findViewById(R.id.txt7);
        txt[8] = (TextView) findViewById(R.id.txt8);
        txt[9] = (TextView) findViewById(R.id.txt9);

        Cursor cursor = dataBase.getspeeddial();
        try {
            // The result of moveToFirst is ignored. On an empty cursor or a null column, getString
            // or contains throws, the catch swallows it, and every label from that slot onward
            // keeps its old text.
            cursor.moveToFirst();

            if (!cursor.getString(0).contains("none")) {

                // The label shows whatever con returns for the stored number of that slot.
                txt[1].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(0)));
            }
            if (!cursor.getString(1).contains("none")) {

                txt[2].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(1)));
            }
            if (!cursor.getString(2).contains("none")) {

                txt[3].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(2)));
            }
            if (!cursor.getString(3).contains("none")) {

                txt[4].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(3)));
            }
            if (!cursor.getString(4).contains("none")) {

                txt[5].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(4)));
            }
            if (!cursor.getString(5).contains("none")) {

                txt[6].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(5)));
            }
            if (!cursor.getString(6).contains("none")) {

                txt[7].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(6)));
            }
            if (!cursor.getString(7).contains("none")) {

                txt[8].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(7)));
            }
            if (!cursor.getString(8).contains("none")) {

                txt[9].setText(con.getnamebynumberOrEmpty(
                        speed_dial.this, cursor.getString(8)));
            }
        } catch (Exception e) {

        }
        // The cursor is closed after the try block whether or not an exception occurred.
        cursor.close();

    }

    /**
     * Wires each of the nine slot buttons to a listener carrying its own digit, and the back
     * button to finish().
     */
    private void onclick() {
        btn[1].setOnClickListener(new DialButton1Listener());
        btn[2].setOnClickListener(new DialButton2Listener());
        btn[3].setOnClickListener(new DialButton3Listener());
        btn[4].setOnClickListener(new DialButton4Listener());
        btn[5].setOnClickListener(new DialButton5Listener());
        btn[6].setOnClickListener(new DialButton6Listener());
        btn[7].setOnClickListener(new DialButton7Listener());
        btn[8].setOnClickListener(new DialButton8Listener());
        btn[9].setOnClickListener(new DialButton9Listener());
        btn[10].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Opens the contact list with "position" set to "1"; that activity reads the extra in onCreate
     * and passes it to its adapter.
     */
    class DialButton1Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "1");
            startActivity(ac);
        }
    }

    /**
     * Identical to slot 1 except for the "2" passed as the position.
     */
    class DialButton2Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "2");
            startActivity(ac);
        }
    }

    class DialButton3Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "3");
            startActivity(ac);
        }
    }

    class DialButton4Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "4");
            startActivity(ac);
        }
    }

    class DialButton5Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "5");
            startActivity(ac);
        }
    }

    class DialButton6Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "6");
            startActivity(ac);
        }
    }

    class DialButton7Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "7");
            startActivity(ac);
        }
    }

    class DialButton8Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "8");
            startActivity(ac);
        }
    }

    /**
     * Last slot; its label is filled from cursor column 8 in settxt.
     */
    class DialButton9Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ac = new Intent(getBaseContext(),
                    contacts_Add_Speed_dial_Activity.class);
            ac.putExtra("position", "9");
            startActivity(ac);
        }
    }

}
