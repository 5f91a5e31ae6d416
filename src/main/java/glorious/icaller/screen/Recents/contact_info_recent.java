/*
 * Shows the details screen opened from the recents list: the contact's name, avatar, phone numbers
 * with action rows, and its call history grouped under day headings. onCreate reads the "id",
 * "number" and "call_log_id" extras, wires a five-button bottom bar, and builds the views through
 * setupContactView. onResume re-reads the name and rebuilds the numbers list each time the screen
 * comes back. setCallLogAdapter builds the call rows into four parallel lists, and dateLabel and
 * timeLabel turn each row's epoch-millisecond "date" string into a heading or a clock time. A
 * notification object fills the status row; it is resumed in onResume and stopped in onStop.
 */
package glorious.icaller.screen.Recents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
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

import com.startapp.android.publish.ads.banner.Banner;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.calllog.CallLogHelper_call;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;
import glorious.icaller.screen.textdrawable.TextDrawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class contact_info_recent extends AppCompatActivity {
    ImageView cimage;
    getcontact con;
    TextView cname;
    Typeface tf;
    ListView listViewnumber, lvcalllog;
    RelativeLayout edit, back;
    static Activity vactivity;
    /**
     * Replaced in onCreate by the "id" extra; a null extra ends the screen before setupContactView
     * runs.
     */
    String id = "1";
    notification statusRow;
    String number;
    private Banner startAppBanner;
    private LinearLayout mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation; onPause sets the matching fade-out exit.
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_contact_details1);
        // Walks the whole content view so every TextView, not only cname, gets font1.ttf.
        overrideFonts(this, findViewById(android.R.id.content));

        vactivity = this;
        calllogid = new ArrayList<>();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Glorious_Const.is_Ads_Active) {

        }
        tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
        id = getIntent().getStringExtra("id");
        // Every id here is later loaded by setCallLogAdapter, which reads at least the first one.
        // A missing extra makes calllogid null and the loop throws.
        calllogid = getIntent().getStringArrayListExtra("call_log_id");
        for (int i = 0; i < calllogid.size(); i++) {
            Cursor cursor = CallLogHelper_call.getCallLogs(this.getContentResolver(), calllogid.get(i));
            cursor.moveToNext();
            cursor.close();
        }
        number = getIntent().getStringExtra("number");
        // Indexes are fixed: 0 favorites, 1 recents, 2 contacts, 3 keypad, 4 setting. Only the
        // recents icon is switched to its selected drawable.
        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);

        menu[1].setImageResource(R.drawable.recents_s);

        // The favorites, contacts, keypad and setting tabs each start their screen, then finish
        // both this screen and recents_Activity.vactivity, so neither remains on the back stack.
        menu[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(contact_info_recent.this, favorites_Activity.class));
                finish();
                recents_Activity.vactivity.finish();
            }
        });
        // The recents tab only finishes this screen, which returns to whatever started it.
        menu[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contact_info_recent.this.finish();
            }
        });
        menu[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(contact_info_recent.this, contacts_Activity.class));
                finish();
                recents_Activity.vactivity.finish();
            }
        });
        menu[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(contact_info_recent.this, DialerActivity.class));
                finish();
                recents_Activity.vactivity.finish();
            }
        });
        menu[4].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(contact_info_recent.this, setting_Activity.class));
                finish();
                recents_Activity.vactivity.finish();
            }
        });
        // finish() does not end onCreate, so the status row below is still built when id is null.
        if (id == null) {
            finish();
            Toast.makeText(this, "Contact detail retrive error", Toast.LENGTH_SHORT).show();
        } else {
            con = new getcontact(this);
            setupContactView();
        }
        // The notification object gets the clock, battery, wifi, USB, Bluetooth and network views
        // that it keeps updated.
        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper), (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();

    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity rather than finishing; onStop then finishes this screen.
        startActivity(new Intent(contact_info_recent.this, MainActivity.class));
    }

    /**
     * Recurses depth-first through ViewGroups and sets the typeface on each leaf TextView, loading
     * a new Typeface from assets for each one. Any exception ends the walk silently.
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
     * Needs con and id set first. Fills the call log, then the name, back button and avatar.
     */
    private void setupContactView() {
        listViewnumber = (ListView) findViewById(R.id.listViewnumber);
        lvcalllog = (ListView) findViewById(R.id.lvcalllog);
        setCallLogAdapter(calllogid, lvcalllog);

        cimage = (ImageView) findViewById(R.id.contact_image);
        cname = (TextView) findViewById(R.id.txt_name);
        cname.setText(con.getname(id));
        cname.setTypeface(tf);
        back = (RelativeLayout) findViewById(R.id.rlback);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no photo, the avatar is a round grey tile, rgb(200,199,205), showing the name's
        // first character in upper case, so "anna" shows "A". An empty name makes charAt(0) throw.
        if (con.getimage1(id) == null) {
            cimage.setVisibility(View.VISIBLE);
            cimage.setImageDrawable(TextDrawable.builder().round().build(String.valueOf(con.getname(id).charAt(0)).toUpperCase(), Color.rgb(200, 199, 205), tf));
        } else {
            cimage.setVisibility(View.VISIBLE);
            cimage.setImageBitmap(con.getimage1(id));
        }
    }

    @Override
    protected void onResume() {

        // Re-read on every resume, so changes made while another screen was in front show up here.
        // super.onResume is called last.
        cname.setText(con.getname(id));
        cname.setTypeface(tf);
        list();
        statusRow.resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pairs with statusRow.resume() in onResume.
        statusRow.stop();
        // Finishing in onStop means the screen does not survive once it is no longer visible.
        finish();
        super.onStop();
    }

    /**
     * getnumber returns one row per type, where row index 0 is Work, 1 Mobile, 2 Home and 3 Other.
     * Null entries are skipped, and any row past index 3 gets a number but no type label.
     */
    private void list() {

        String[][] num = con.getnumber(id);

        int total = 0;
        for (int i = 0; i < num.length; i++) {
            for (String str : num[i]) {
                if (str != null) {
                    total++;
                }
            }
        }
        // Six slots are added for the fixed trailing rows: Email, Ring Tone, delete, remove, hide
        // and block. For example, {{"111",null},{"222"}} counts 2, so both arrays get length 8 and
        // the block row lands at index 7.
        String numbertype[] = new String[total + 6];
        String number[] = new String[total + 6];
        // From here total is reused as the write index, so the fixed rows follow straight after
        // the last number.
        total = 0;
        for (int i = 0; i < num.length; i++) {
            for (int j = 0; j < num[i].length; j++) {
                if (num[i][j] != null) {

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
        numbertype[total] = "Email";
        number[total] = con.getemail(id);
        total++;
        numbertype[total] = "Ring Tone";
        // The Ring Tone row shows a readable file name. The delete, hide and block rows carry the
        // raw ringtone string, and remove carries "".
        number[total] = getFileName(Uri.parse(con.getringtone(id)));
        total++;
        numbertype[total] = "delete";
        number[total] = con.getringtone(id);
        total++;
        numbertype[total] = "remove";
        number[total] = "";
        total++;
        numbertype[total] = "hide";
        number[total] = con.getringtone(id);
        total++;
        numbertype[total] = "block";
        number[total] = con.getringtone(id);
        // The block row is the last write, so total is not advanced after it.
        custom_number_list adapter = new custom_number_list(this, numbertype, number, tf, id);
        listViewnumber.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    ArrayList<String> calllogid;
    ImageView[] menu;

    /**
     * Returns "Not set" unless a name is found. For content URIs it uses the DISPLAY_NAME column;
     * if that gives null, it falls back to the last path segment. The extension is then cut, so
     * "Ring.mp3" gives "Ring". Any exception returns the value held at that moment, so a URI with
     * no scheme (getScheme() null) gives "Not set".
     */
    public String getFileName(Uri uri) {
        String result = "Not set";
        Cursor cursor = null;
        try {
            if (uri.getScheme().equals("content")) {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            // With no '.', lastIndexOf gives -1 and substring throws; the catch then returns the
            // name uncut.
            result = result.substring(0, result.lastIndexOf('.'));
        } catch (Exception e) {

        } catch (Throwable e) {
            cursor.close();
        }
        return result;
    }

    /**
     * Builds four parallel lists with one entry per row. detailtype "0" marks a day heading, whose
     * type and duration are "", and "1" marks a call row. logid must not be empty, because entry 0
     * is read unconditionally and always starts with a heading. Calls are grouped only while
     * consecutive ids share a label, so unsorted ids can repeat a heading. Example: calls at Today
     * 10:00, Today 09:00 and Yesterday 20:00 give the rows Today, 10:00 AM, 09:00 AM, Yesterday,
     * 08:00 PM.
     */
    public void setCallLogAdapter(ArrayList<String> logid, ListView calllog) {


        ArrayList<String> detailtype = new ArrayList<String>();
        ArrayList<String> date = new ArrayList<String>();
        ArrayList<String> calltype = new ArrayList<String>();
        ArrayList<String> callduration = new ArrayList<String>();
        Cursor cursor = CallLogHelper_call.getCallLogs(this.getContentResolver(), logid.get(0));
        cursor.moveToNext();
        detailtype.add("0");
        date.add(dateLabel(cursor.getString(cursor.getColumnIndex("date"))));
        // cnt is the index just after the current heading: 1 here, because the first heading sits
        // at index 0.
        int cnt = 1;
        calltype.add("");
        callduration.add("");

        detailtype.add("1");
        date.add(timeLabel(cursor.getString(cursor.getColumnIndex("date"))));
        calltype.add(cursor.getString(cursor.getColumnIndex("type")));
        callduration.add(cursor.getString(cursor.getColumnIndex("duration")));
        cursor.close();

        for (int i = 1; i < logid.size(); i++) {
            cursor = CallLogHelper_call.getCallLogs(this.getContentResolver(), logid.get(i));
            cursor.moveToNext();
            // A matching label keeps the call under the current heading. Otherwise a new heading
            // row goes in first and cnt moves past it, so date.get(cnt - 1) is always the last
            // heading.
            if (dateLabel(cursor.getString(cursor.getColumnIndex("date"))).contains(date.get(cnt - 1))) {
                detailtype.add("1");
                date.add(timeLabel(cursor.getString(cursor.getColumnIndex("date"))));
                calltype.add(cursor.getString(cursor.getColumnIndex("type")));
                callduration.add(cursor.getString(cursor.getColumnIndex("duration")));
            } else {
                detailtype.add("0");
                date.add(dateLabel(cursor.getString(cursor.getColumnIndex("date"))));
                cnt = date.size();
                calltype.add("");
                callduration.add("");

                detailtype.add("1");
                date.add(timeLabel(cursor.getString(cursor.getColumnIndex("date"))));
                calltype.add(cursor.getString(cursor.getColumnIndex("type")));
                callduration.add(cursor.getString(cursor.getColumnIndex("duration")));
            }
            cursor.close();
        }
        custom_number_list1 adapter = new custom_number_list1(this, detailtype, date, calltype, callduration, tf);
        calllog.setAdapter(adapter);
    }

    /**
     * Formats as a 12-hour time with an AM/PM marker in the default locale and time zone, so 14:05
     * gives "02:05 PM". A non-numeric string throws NumberFormatException.
     */
    public String timeLabel(String callDate) {
        DateFormat time = new SimpleDateFormat("hh:mm a");
        Date resultdate = new Date(Long.parseLong(callDate));
        return time.format(resultdate);
    }

    // Label for a call date: "Today", "Yesterday", a weekday within the same month, else dd/MM/yy
    public String dateLabel(String callDate) {
        String returndate = "";

        // Day, month and two-digit year are read for both the call and now in the default time
        // zone, then compared as integers.
        SimpleDateFormat day = new SimpleDateFormat("dd");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        SimpleDateFormat year = new SimpleDateFormat("yy");
        Date date = new Date();
        Date resultdate = new Date(Long.parseLong(callDate));

        int iday = Integer.parseInt(day.format(resultdate));
        int imonth = Integer.parseInt(month.format(resultdate));
        int iyear = Integer.parseInt(year.format(resultdate));

        int nday = Integer.parseInt(day.format(date));
        int nmonth = Integer.parseInt(month.format(date));

        int nyear = Integer.parseInt(year.format(date));

        // Relative labels only apply within the same month and year. A call on the last day of a
        // month, viewed on the 1st of the next, therefore gets dd/MM/yy rather than "Yesterday".
        if (iyear == nyear && imonth == nmonth) {
            if (iday == nday) {
                returndate = "Today";
                new SimpleDateFormat("hh:mm a");
            } else if (iday + 1 == nday) {
                returndate = "Yesterday";
            } else if (iday + 2 == nday) {
                try {
                    // The date is rebuilt from its own parts only to get DAY_OF_WEEK from
                    // Calendar. If parsing fails, the label stays "".
                    Date d = new SimpleDateFormat("dd/MM/yy").parse(iday + "/" + imonth + "/" + iyear);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    returndate = weekday(c.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else if (iday + 3 == nday) {
                try {
                    Date d = new SimpleDateFormat("dd/MM/yy").parse(iday + "/" + imonth + "/" + iyear);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    returndate = weekday(c.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else if (iday + 4 == nday) {
                try {
                    Date d = new SimpleDateFormat("dd/MM/yy").parse(iday + "/" + imonth + "/" + iyear);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    returndate = weekday(c.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else if (iday + 5 == nday) {
                try {
                    Date d = new SimpleDateFormat("dd/MM/yy").parse(iday + "/" + imonth + "/" + iyear);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    returndate = weekday(c.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else if (iday + 6 == nday) {
                try {
                    Date d = new SimpleDateFormat("dd/MM/yy").parse(iday + "/" + imonth + "/" + iyear);
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    returndate = weekday(c.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else {
                returndate = new SimpleDateFormat("dd/MM/yy").format(resultdate);
            }
        } else {
            returndate = new SimpleDateFormat("dd/MM/yy").format(resultdate);
        }
        return returndate;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values 1 to 7 to Sunday through Saturday. Any value other than 1
     * to 6 yields "Saturday".
     */
    public String weekday(int i) {
        return i == 1 ? "Sunday" : i == 2 ? "Monday" : i == 3 ? "Tuesday" : i == 4 ? "Wednesday" : i == 5 ? "Thursday" : i == 6 ? "Friday" : "Saturday";
    }
}
