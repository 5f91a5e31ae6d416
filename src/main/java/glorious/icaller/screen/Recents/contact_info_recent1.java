/*
 * Shows a details screen for one phone number, which is read from the launching intent together
 * with a list of call-log ids. onCreate reads both extras and calls setupContactView, which calls
 * setCallLogAdapter. That method looks up each id and builds four parallel lists, using dateLabel
 * and timeLabel for the labels, and hands them to custom_number_list1. onResume rebuilds the
 * number action list through list() and resumes the status row, which onStop stops before
 * finishing the screen. The bottom tab buttons open another screen and finish both this screen and
 * the recents screen through their static vactivity fields.
 */
package glorious.icaller.screen.Recents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CallLog;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class contact_info_recent1 extends AppCompatActivity {
    TextView cname;
    getcontact con;
    /**
     * Replaced in onCreate by the "number" intent extra, so this default is never shown and the
     * field can become null.
     */
    String number = "1";
    ListView listViewnumber, lvcalllog;
    ArrayList<String> calllogid;
    ImageView cimage;
    Typeface typeface;
    /**
     * Static handle to the latest instance, assigned in onCreate so other code can finish this
     * screen.
     */
    static Activity vactivity;
    RelativeLayout back;
    private LinearLayout mAdView;
    /**
     * Bottom tab icons in the order favorites, recents, contacts, keypad, setting; index 1 is
     * drawn selected because this screen belongs to the recents tab.
     */
    ImageView menu[];
    private Banner startAppBanner;
    notification statusRow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_contact_details1);
        // Runs before the field typeface is loaded, so it reads the font asset itself rather than
        // using that field.
        overrideFonts(this, findViewById(android.R.id.content));
        vactivity = this;
        // Hides the system status bar; the statusRow built at the end of onCreate fills that space
        // with its own time, battery, wifi, USB, Bluetooth and network views.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Glorious_Const.is_Ads_Active) {
        }

        typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        number = getIntent().getStringExtra("number");

        calllogid = new ArrayList<String>();
        // The list from the intent replaces the empty one created above; setCallLogAdapter later
        // reads element 0, so callers must pass at least one id.
        calllogid = getIntent().getStringArrayListExtra("call_log_id");

        menu = new ImageView[5];
        menu[0] = (ImageView) findViewById(R.id.favorites);
        menu[1] = (ImageView) findViewById(R.id.recents);
        menu[2] = (ImageView) findViewById(R.id.contacts);
        menu[3] = (ImageView) findViewById(R.id.keypad);
        menu[4] = (ImageView) findViewById(R.id.setting);

        menu[1].setImageResource(R.drawable.recents_s);

        menu[0].setOnClickListener(new FavoritesClickListener());
        menu[1].setOnClickListener(new RecentsClickListener());
        menu[2].setOnClickListener(new ContactsClickListener());
        menu[3].setOnClickListener(new DialerClickListener());
        menu[4].setOnClickListener(new SettingClickListener());

        // Without a number the screen finishes at once and skips setupContactView, so cname and
        // the list views stay unset.
        if (number == null) {
            finish();
            Toast.makeText(this, "Contact detail retrive error", Toast.LENGTH_SHORT).show();
        } else {
            con = new getcontact(this);
            setupContactView();
        }

        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper), (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back opens MainActivity on top instead of
        // popping this screen; onStop then finishes this screen once it is covered.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(contact_info_recent1.this, setting_Activity.class));
            contact_info_recent1.this.finish();
            // Relies on recents_Activity.vactivity having been set before this screen opened; the
            // same holds for the other tab listeners that finish it.
            recents_Activity.vactivity.finish();
        }
    }

    class DialerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(contact_info_recent1.this, DialerActivity.class));
            contact_info_recent1.this.finish();
            recents_Activity.vactivity.finish();
        }
    }

    class ContactsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(contact_info_recent1.this, contacts_Activity.class));
            contact_info_recent1.this.finish();
            recents_Activity.vactivity.finish();
        }
    }

    class RecentsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only closes this screen, which uncovers whatever activity launched it.
            finish();
        }
    }

    class FavoritesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(contact_info_recent1.this, favorites_Activity.class));
            contact_info_recent1.this.finish();
            recents_Activity.vactivity.finish();
        }
    }

    /**
     * Walks the view tree depth first and sets font1.ttf on every TextView leaf. Containers are
     * only recursed into, and any exception, such as a missing asset, is swallowed, so the
     * remaining views keep their current fonts.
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

    private void setupContactView() {

        listViewnumber = (ListView) findViewById(R.id.listViewnumber);
        lvcalllog = (ListView) findViewById(R.id.lvcalllog);

        // The call history list is filled once here, while onResume rebuilds only the number list.
        setCallLogAdapter(calllogid, lvcalllog);

        cimage = (ImageView) findViewById(R.id.contact_image);
        cname = (TextView) findViewById(R.id.txt_name);
        cname.setText("Unknown");
        cname.setTypeface(typeface);
        // The avatar is always a round badge with the letter U on a light gray fill, matching the
        // fixed "Unknown" name.
        TextDrawable drawable = TextDrawable.builder().round().build(String.valueOf("U".charAt(0)).toUpperCase(), Color.rgb(200, 199, 205), typeface);
        cimage.setImageDrawable(drawable);

        back = (RelativeLayout) findViewById(R.id.rlback);
        back.setOnClickListener(new BackClickListener());
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            contact_info_recent1.this.finish();
        }
    }

    @Override
    protected void onResume() {
        // Resets the name on each resume, so any other text set on cname does not persist.
        cname.setText("Unknown");
        cname.setTypeface(typeface);
        list();
        statusRow.resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Leaving the screen in any way finishes it, so it is never resumed from the back stack;
        // statusRow.stop() pairs with statusRow.resume() in onResume.
        statusRow.stop();
        // Finishing in onStop means that leaving by any path removes this screen, so a later visit
        // always comes through onCreate again.
        finish();
        super.onStop();
    }

    private void list() {
        String numbertype[] = new String[4];
        String number[] = new String[4];
        numbertype[0] = "Mobile";
        // Rows 0 and 1 carry the same number with types "Mobile" and "add"; the number is also
        // passed separately as the adapter's last argument.
        number[0] = this.number;
        numbertype[1] = "add";
        number[1] = this.number;
        // Rows 2 and 3 are always given empty numbers with types "hide" and "block". The number
        // itself is the id under which hide and block store it.
        numbertype[2] = "hide";
        number[2] = "";
        numbertype[3] = "block";
        number[3] = "";
        listViewnumber.setAdapter(new custom_number_list(this, numbertype, number, typeface, this.number));

    }

    @Override
    protected void onPause() {
        // Pairs with the fade_in and hold animations set at the start of onCreate, so the screen
        // fades out while the next one holds.
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Builds four lists of equal length, one entry per visible row. detailtype marks the row kind,
     * date holds either a day label or a clock time, and calltype and callduration stay empty for
     * header rows. Each id is looked up with CallLogHelper_call.getCallLogs, and only the first
     * row of each cursor is read. Grouping compares each call only with the latest header, so
     * calls are merged only while consecutive ids fall on the same day; a later call from an
     * earlier day gets a header of its own.
     */
    public void setCallLogAdapter(ArrayList<String> logid, ListView calllog) {

        ArrayList<String> detailtype = new ArrayList<>();
        ArrayList<String> date = new ArrayList<>();
        ArrayList<String> calltype = new ArrayList<>();
        ArrayList<String> callduration = new ArrayList<>();

        Cursor cursor = CallLogHelper_call.getCallLogs(getContentResolver(), logid.get(0));
        // moveToNext puts the cursor on its first row, and the getString calls below read from
        // that row.
        cursor.moveToNext();

        // "0" rows are day headers, "1" rows are single calls
        detailtype.add("0");
        date.add(dateLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));
        // cnt - 1 is always the index of the most recent header row in date; here the header sits
        // at index 0.
        int cnt = 1;
        calltype.add("");
        callduration.add("");

        detailtype.add("1");
        date.add(timeLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));
        calltype.add(cursor.getString(cursor
                .getColumnIndex(CallLog.Calls.TYPE)));
        callduration.add(cursor.getString(cursor
                .getColumnIndex(CallLog.Calls.DURATION)));
        cursor.close();

        for (int i = 1; i < logid.size(); i++) {

            cursor = CallLogHelper_call.getCallLogs(getContentResolver(), logid.get(i));
            cursor.moveToNext();

            // A call joins the current group when its day label contains the last header's label;
            // otherwise a new header row is added before the call row and cnt moves past it.
            if (dateLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))).contains(date.get(cnt - 1))) {

                detailtype.add("1");
                date.add(timeLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));
                calltype.add(cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.TYPE)));
                callduration.add(cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.DURATION)));
            } else {

                detailtype.add("0");
                date.add(dateLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));
                // Set after the header is added and before the call row, so date.get(cnt - 1)
                // points at this header.
                cnt = date.size();
                calltype.add("");
                callduration.add("");

                detailtype.add("1");
                date.add(timeLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));
                calltype.add(cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.TYPE)));
                callduration.add(cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.DURATION)));
            }
            cursor.close();

        }

        calllog.setAdapter(new custom_number_list1(this, detailtype, date, calltype, callduration, typeface));
    }

    /**
     * callDate must be epoch milliseconds as a decimal string; Long.parseLong throws
     * NumberFormatException for null or non-numeric input. The result is a 12-hour clock time in
     * the default time zone, such as "09:05 PM".
     */
    public String timeLabel(String callDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        Date resultdate = new Date(Long.parseLong(callDate));
        return sdf.format(resultdate);
    }

    /**
     * Splits the call time and the current time into day, month and two-digit year in the default
     * zone. Within the same month and year it returns "Today" for the same day and "Yesterday" for
     * one day earlier. Two to six days earlier it returns a weekday name through weekday, and
     * anything else gets dd/MM/yy. Example: callday 7 and today 10 match callday + 3 == today, so
     * the weekday of the 7th is returned.
     */
    public String dateLabel(String callDate) {
        String time = "";
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yy");
        Date date = new Date();
        int callday = Integer.parseInt(dayFormat.format(new Date(Long
                .parseLong(callDate))));
        int callmonth = Integer.parseInt(monthFormat.format(new Date(
                Long.parseLong(callDate))));
        int callyear = Integer.parseInt(yearFormat.format(new Date(
                Long.parseLong(callDate))));
        int today = Integer.parseInt(dayFormat.format(date));
        int thismonth = Integer.parseInt(monthFormat.format(date));
        int year = Integer.parseInt(yearFormat.format(date));
        // Only same-month calls get relative labels. A call on the 31st seen on the 1st of the
        // next month falls to the else branch and is shown as dd/MM/yy, not "Yesterday".
        if (callyear == year && callmonth == thismonth) {

            if (callday == today) {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                return "Today";
            } else if ((callday + 1) == today) {
                return "Yesterday";
            } else if ((callday + 2) == today) {

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                try {
                    // Rebuilds the date from its parts to find the day of week. If parsing fails,
                    // time stays "" and the method returns an empty label; the branches for three
                    // to six days earlier behave the same way.
                    Date dateget = sdf.parse("" + callday + "/"
                            + callmonth + "/" + callyear);
                    calendar.setTime(dateget);
                    time = weekday(calendar.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else if ((callday + 3) == today) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                try {
                    Date dateget = sdf.parse("" + callday + "/"
                            + callmonth + "/" + callyear);
                    calendar.setTime(dateget);
                    time = weekday(calendar.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }

            } else if ((callday + 4) == today) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                try {
                    Date dateget = sdf.parse("" + callday + "/"
                            + callmonth + "/" + callyear);
                    calendar.setTime(dateget);
                    time = weekday(calendar.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }

            } else if ((callday + 5) == today) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                try {
                    Date dateget = sdf.parse("" + callday + "/"
                            + callmonth + "/" + callyear);
                    calendar.setTime(dateget);
                    time = weekday(calendar.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }

            } else if ((callday + 6) == today) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                try {
                    Date dateget = sdf.parse("" + callday + "/"
                            + callmonth + "/" + callyear);
                    calendar.setTime(dateget);
                    time = weekday(calendar.get(Calendar.DAY_OF_WEEK));
                } catch (ParseException e) {
                }
            } else {
                // Seven or more days earlier in the same month gets the numeric date form.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

                Date resultdate = new Date(Long.parseLong(callDate));

                time = sdf.format(resultdate);
            }
        } else {
            // A different month or two-digit year always gets the numeric date form, even when the
            // call was only hours ago across a month boundary.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

            Date resultdate = new Date(Long.parseLong(callDate));

            time = sdf.format(resultdate);
        }
        return time;
    }


    // Maps Calendar.DAY_OF_WEEK (1 = Sunday) to a day name
    public String weekday(int value) {
        // Values from 1 to 6 map to Sunday through Friday, and every other value, not only 7,
        // returns "Saturday".
        if (value == 1) {
            return "Sunday";
        } else if (value == 2) {
            return "Monday";
        } else if (value == 3) {
            return "Tuesday";
        } else if (value == 4) {
            return "Wednesday";
        } else if (value == 5) {
            return "Thursday";
        } else if (value == 6) {
            return "Friday";
        } else {
            return "Saturday";
        }
    }
}
