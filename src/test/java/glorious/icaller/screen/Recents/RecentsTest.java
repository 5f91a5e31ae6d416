/*
 * Drives the Recents screen under Robolectric against a call log seeded before each test: a saved
 * contact with three missed calls, one of them flagged true, and an unknown number with two calls.
 * The helpers reach screens the way the app does. openRecents builds the list directly, info
 * clicks a row's info button and builds whatever activity that click started, and badge finds the
 * missed-call counter beside the dialer's recents tab. Rows are read straight from each ListView's
 * adapter, so assertions depend on adapter order, newest first. label works out the expected time
 * text on its own from the same Calendar values the calls were stamped with.
 */
package glorious.icaller.screen.Recents;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.calllog.CallLogHelper_call;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.Contacts.ContactsTabTest.KeptCursors;
import glorious.icaller.screen.t9.addcontact.contact_new_add;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recents tab, J20-J23: the call log of a saved contact (Anna) and of an unknown number. */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {
    /**
     * Used both as expected display text and inside selections such as number='5550101', so they
     * are plain digits with no formatting.
     */
    static final String ANNA = "5550101", UNKNOWN = "5550199";
    /**
     * Set fresh in setUp and reused by tests to compute expected labels; they hold the instants
     * the seeded calls were stamped with, before the hour offsets.
     */
    Calendar today, yesterday, threeDaysAgo;

    @Before
    public void setUp() {
        // Granted before any screen opens, since the tests read and delete call-log rows through
        // the screens and expect an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE);
        TestPhone.networks();
        TestPhone.register();
        TestPhone.addContact("Anna", ANNA);
        // today is 00:00:01 of the current day, so it is earlier than now on any run; yesterday
        // and threeDaysAgo sit at noon, so taking one or two hours off still leaves them on the
        // same calendar day.
        today = day(0, 0);
        yesterday = day(-1, 12);
        threeDaysAgo = day(-3, 12);
        // Newest first: Anna missed today and twice yesterday (one row of 3), then the unknown
        // number incoming yesterday and outgoing three days ago.
        TestPhone.addCall(ANNA, CallLog.Calls.MISSED_TYPE, today.getTimeInMillis(), true);
        // Only the call above passes true as its last argument, which matches the badge of 1 that
        // j20 reads and the new=1 rows it expects Recents to clear.
        TestPhone.addCall(ANNA, CallLog.Calls.MISSED_TYPE, yesterday.getTimeInMillis(), false);
        // One hour (3,600,000 ms) before yesterday noon gives 11:00:01, still yesterday and still
        // newer than the unknown number's calls.
        TestPhone.addCall(ANNA, CallLog.Calls.MISSED_TYPE, yesterday.getTimeInMillis() - 3600000, false);
        // Two hours (7,200,000 ms) before yesterday noon gives 10:00:01, older than all of Anna's
        // calls, so this number makes the second row and its label reads yesterday.
        TestPhone.addCall(UNKNOWN, CallLog.Calls.INCOMING_TYPE, yesterday.getTimeInMillis() - 7200000, false);
        // The two unknown-number calls are adjacent, yet j20 expects them as separate rows, with a
        // call-type icon only on this outgoing one.
        TestPhone.addCall(UNKNOWN, CallLog.Calls.OUTGOING_TYPE, threeDaysAgo.getTimeInMillis(), false);
    }

    /** Midnight plus the given hour (plus one second), offset days from today. */
    static Calendar day(int offset, int hour) {
        // Starts from the current instant, and Calendar.add carries offsets across month and year
        // ends: day(-1, 12) on the 1st of March gives the last day of February at 12:00:01.
        // Milliseconds are left as they were.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        return c;
    }

    /** The label the list should show, worked out with the platform's own weekday names. */
    static String label(Calendar c) {
        Calendar now = Calendar.getInstance();
        // back is a plain difference of day-of-month numbers, which only means days back within
        // one month; the 3rd against a call on the 28th of last month would give -25, so the month
        // and year check below must come first.
        int back = now.get(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH);
        // A call in another month or year gets a dd/MM/yy date.
        if (c.get(Calendar.MONTH) != now.get(Calendar.MONTH) || c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("dd/MM/yy").format(c.getTime());
        }
        // A difference of 0 gives a 12-hour clock time in the default locale, 1 gives Yesterday, 2
        // to 6 the US-English weekday name, and 7 or more a date; a call with back 3 made on a
        // Thursday gives Monday.
        return back == 0 ? new SimpleDateFormat("hh:mm a").format(c.getTime()) : back == 1 ? "Yesterday"
                : back < 7 ? new SimpleDateFormat("EEEE", Locale.US).format(c.getTime())
                : new SimpleDateFormat("dd/MM/yy").format(c.getTime());
    }

    /**
     * setup() runs create, start, postCreate and resume, so the list is filled before the activity
     * is returned.
     */
    static recents_Activity openRecents() {
        return Robolectric.buildActivity(recents_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), recents_Activity.class)).setup().get();
    }

    static View row(ListView list, int i) {
        // With no convertView the adapter binds a new view on each call, so clicks made on one
        // returned view are not seen on a view fetched later.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Counts through the content resolver rather than the screen, so deletions are checked where
     * they are stored; a null selection counts every row.
     */
    static int calls(String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Opens the info screen of a Recents row the way its info button does. */
    static Activity info(recents_Activity recents, int i) {
        // The info button is expected to start an activity; the next recorded intent is taken off
        // the queue, so no earlier start may still be pending.
        row(recents.getListView(), i).findViewById(R.id.about_lay).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of escaping as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static BadgeView badge(Activity a) {
        // The badge is found by type among the children of the recents tab's parent; the first
        // BadgeView there is returned.
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.recents).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) return (BadgeView) frame.getChildAt(i);
        }
        throw new AssertionError("no badge");
    }

    @Test
    public void j20_listsAllAndMissedWithLabels_tapCallsBack_openingClearsBadge() {
        // Kept as a controller so it can be paused and resumed at the end to make the dialer
        // refresh its badge.
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class).setup();
        assertEquals("1", badge(dialer.get()).getText().toString());
        dialer.get().findViewById(R.id.recents).performClick();
        Intent tab = shadowOf(dialer.get()).getNextStartedActivity();
        recents_Activity recents = Robolectric.buildActivity(recents_Activity.class, tab).setup().get();
        // Opening Recents is expected to leave no call flagged new=1.
        assertEquals(0, calls("new=1"));

        ListView list = recents.getListView();
        // Five seeded calls become three rows: Anna's three missed calls fold into one row, and
        // the unknown number's two calls stay apart.
        assertEquals(3, list.getAdapter().getCount());
        View r0 = row(list, 0), r1 = row(list, 1), r2 = row(list, 2);
        assertEquals(ANNA + " (3)", text(r0, R.id.txtname));
        assertEquals(label(today), text(r0, R.id.txttime));
        assertEquals(Color.RED, ((TextView) r0.findViewById(R.id.txtname)).getCurrentTextColor());
        assertEquals(UNKNOWN, text(r1, R.id.txtname));
        assertEquals(label(yesterday), text(r1, R.id.txttime));
        assertEquals(label(threeDaysAgo), text(r2, R.id.txttime));
        assertNull(((ImageView) r1.findViewById(R.id.ivcalltype)).getDrawable());
        assertNotNull(((ImageView) r2.findViewById(R.id.ivcalltype)).getDrawable());

        // A tap on the row body places the call itself, which is why CALL_PHONE was granted in
        // setUp.
        r1.findViewById(R.id.mainrl).performClick();
        Intent call = shadowOf(recents).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + UNKNOWN, call.getDataString());

        // The missed filter keeps only Anna's row, since the unknown number's calls are incoming
        // and outgoing.
        recents.findViewById(R.id.btnmissed).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ANNA + " (3)", text(row(list, 0), R.id.txtname));

        recents.findViewById(R.id.keypad).performClick();
        assertTrue(recents.isFinishing());
        // Once Recents has finished, pausing and resuming the dialer lets it read the log again;
        // with no new call left the badge hides.
        dialer.pause().resume();
        assertEquals(View.GONE, badge(dialer.get()).getVisibility());
    }

    @Test
    public void j21_editDeletesOneRowsCalls_thenClearAllEmptiesTheLog() {
        recents_Activity recents = openRecents();
        recents.findViewById(R.id.txtedit).performClick();
        View r0 = row(recents.getListView(), 0);
        // The delete icon first swaps the row's date area for a delete button, which the next
        // click presses.
        r0.findViewById(R.id.ivdeleterl).performClick();
        assertEquals(View.GONE, r0.findViewById(R.id.daterl).getVisibility());
        r0.findViewById(R.id.btndeleterl).performClick();
        // One press removes all three of Anna's calls, not just the newest, and leaves the unknown
        // number's two.
        assertEquals(0, calls("number='" + ANNA + "'"));
        assertEquals(2, calls(null));

        recents.findViewById(R.id.txtclear).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnGallary).performClick();
        // The main looper is advanced 800 ms so that work the confirm button posts has run before
        // the log, the list and the popup are checked.
        shadowOf(recents.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(0, calls(null));
        assertEquals(0, recents.getListView().getAdapter().getCount());
        assertFalse(popup.isShowing());
    }

    static List<String> headings(ListView history) {
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            View v = row(history, i);
            // A row counts as a day heading only when its title block is visible; headings are
            // kept in list order.
            if (v.findViewById(R.id.titlerl).getVisibility() == View.VISIBLE) headings.add(text(v, R.id.txttitle));
        }
        return headings;
    }

    @Test
    public void j21_deletingOneNumbersCalls_keepsTheOtherNumbers() {
        // Deleting by number removes both of the unknown number's calls and none of Anna's three.
        new CallLogHelper_call().DeleteCallFromCallLog(RuntimeEnvironment.getApplication().getContentResolver(), UNKNOWN);
        assertEquals(0, calls("number='" + UNKNOWN + "'"));
        assertEquals(3, calls("number='" + ANNA + "'"));
    }

    @Test
    public void j22_knownContactInfo_oneHeadingPerDay_actions_backWithoutCrash() {
        // Row 0 is Anna's, so her saved contact's info screen is expected.
        Activity info = info(openRecents(), 0);
        assertTrue(info instanceof contact_info_recent);
        assertEquals("Anna", ((TextView) info.findViewById(R.id.txt_name)).getText().toString());

        ListView history = (ListView) info.findViewById(R.id.lvcalllog);
        List<String> headings = headings(history);
        // Anna's calls fall on two days, today and yesterday, so two headings are expected, the
        // first reading Today rather than a clock time.
        assertEquals(5, history.getAdapter().getCount());
        assertEquals(2, headings.size());
        assertEquals("Today", headings.get(0));

        ListView numbers = (ListView) info.findViewById(R.id.listViewnumber);
        assertEquals(ANNA, text(row(numbers, 0), R.id.txtnumber));
        // The call button on the number row starts a tel: intent for that number.
        row(numbers, 0).findViewById(R.id.iv_call).performClick();
        assertEquals("tel:" + ANNA, shadowOf(info).getNextStartedActivity().getDataString());

        // The favourite row reads the star when bound; coming back, the screen re-queries its
        // managed cursors, so none may be closed.
        row(numbers, numbers.getAdapter().getCount() - 3);
        for (Cursor managed : shadowOf(info).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }

        // Back leaves the info screen for MainActivity rather than returning to Recents.
        info.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j23_unknownNumberInfo_number_callSms_add() {
        // Row 1 is the unknown number, which opens a different info screen from the saved
        // contact's.
        Activity info = info(openRecents(), 1);
        assertTrue(info instanceof contact_info_recent1);
        ListView numbers = (ListView) info.findViewById(R.id.listViewnumber);
        // Four rows, used by index across the tests: 0 the number with call and message, 1 add
        // contact, 2 hide, 3 block.
        assertEquals(4, numbers.getAdapter().getCount());

        View number = row(numbers, 0);
        assertEquals(View.VISIBLE, number.findViewById(R.id.numberrl).getVisibility());
        assertEquals(UNKNOWN, text(number, R.id.txtnumber));
        number.findViewById(R.id.iv_call).performClick();
        assertEquals("tel:" + UNKNOWN, shadowOf(info).getNextStartedActivity().getDataString());
        number.findViewById(R.id.iv_message).performClick();
        assertEquals("sms:" + UNKNOWN, shadowOf(info).getNextStartedActivity().getDataString());

        View add = row(numbers, 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.add).getVisibility());
        add.findViewById(R.id.txtadd).performClick();
        Intent newContact = shadowOf(info).getNextStartedActivity();
        assertEquals(contact_new_add.class.getName(), newContact.getComponent().getClassName());
        assertEquals(UNKNOWN, newContact.getStringExtra("number"));
    }

    @Test
    public void j23_unknownNumberInfo_oneHeadingPerDay() {
        // Three incoming calls of a new number, older than the rest: one ten days ago, two eleven.
        String other = "5550177";
        // Ten and eleven days back are older than every seeded call, so this number becomes the
        // fourth Recents row, index 3.
        TestPhone.addCall(other, CallLog.Calls.INCOMING_TYPE, day(-10, 12).getTimeInMillis(), false);
        TestPhone.addCall(other, CallLog.Calls.INCOMING_TYPE, day(-11, 12).getTimeInMillis(), false);
        TestPhone.addCall(other, CallLog.Calls.INCOMING_TYPE, day(-11, 11).getTimeInMillis(), false);
        Activity info = info(openRecents(), 3);
        assertTrue(info instanceof contact_info_recent1);

        ListView history = (ListView) info.findViewById(R.id.lvcalllog);
        List<String> headings = headings(history);
        assertEquals(5, history.getAdapter().getCount());
        assertEquals(2, headings.size());
        // Its calls fall on two days, and eleven days back is past the weekday range of label, so
        // the second heading is a dd/MM/yy date.
        assertEquals(label(day(-11, 12)), headings.get(1));
    }

    @Test
    public void j22_j23_infoScreensCloseTheirCallLogCursors() {
        recents_Activity recents = openRecents();
        // Once for Anna's row and once for the unknown number's, re-arming the cursor check before
        // each info screen opens.
        for (int i = 0; i < 2; i++) {
            KeptCursors.serve(CallLog.AUTHORITY);
            info(recents, i);
            KeptCursors.assertClosed(CallLog.AUTHORITY);
        }
    }

    @Test
    public void j23_unknownNumberBlockAndHide_undoneOnALaterVisit() {
        Activity info = info(openRecents(), 1);
        ListView numbers = (ListView) info.findViewById(R.id.listViewnumber);
        // Hide is row 2 and block is row 3 of the unknown number's list.
        row(numbers, 2).findViewById(R.id.txthide).performClick();
        row(numbers, 3).findViewById(R.id.txtblock).performClick();
        DataBase db = new DataBase(info);
        assertTrue(db.checkhidecalleridnumber(UNKNOWN));
        assertTrue(db.checkblocknumber(UNKNOWN));
        // An empty number must not count as blocked.
        assertFalse(db.checkblocknumber(""));

        // A second visit builds its rows from the stored state, so the block row reads UnBlock
        // Number and each click toggles its entry back off.
        Activity later = info(openRecents(), 1);
        numbers = (ListView) later.findViewById(R.id.listViewnumber);
        View block = row(numbers, 3), hide = row(numbers, 2);
        assertEquals("UnBlock Number", text(block, R.id.txtblock));
        block.findViewById(R.id.txtblock).performClick();
        hide.findViewById(R.id.txthide).performClick();
        assertFalse(db.checkblocknumber(UNKNOWN));
        assertFalse(db.checkhidecalleridnumber(UNKNOWN));
    }

    @Test
    public void knownContactHideAndBlock_storeItsPhoneNumbersOnly() {
        Activity info = info(openRecents(), 0);
        ListView numbers = (ListView) info.findViewById(R.id.listViewnumber);
        int n = numbers.getAdapter().getCount();
        // Counted from the end, as hide and block are the last two rows of the known contact's
        // list.
        row(numbers, n - 2).findViewById(R.id.txthide).performClick();
        row(numbers, n - 1).findViewById(R.id.txtblock).performClick();
        DataBase db = new DataBase(info);
        assertTrue(db.checkblocknumber(ANNA));
        assertTrue(db.checkhidecalleridnumber(ANNA));
        // Placeholder or empty values must not be stored in place of the contact's real number.
        for (String other : new String[]{"", "Not Set", "Not set", "null"}) {
            assertFalse(other, db.checkblocknumber(other));
            assertFalse(other, db.checkhidecalleridnumber(other));
        }
    }

    @Test
    public void weekdayLabels_followDayOfWeek_forCallsTwoToSixDaysOld() {
        recents_Activity recents = openRecents();
        assertEquals("Sunday", recents.weekday(Calendar.SUNDAY));
        assertEquals("Monday", recents.weekday(Calendar.MONDAY));
        assertEquals("Saturday", recents.weekday(Calendar.SATURDAY));
        // Two to six days back is the weekday branch of label; dateLabel takes the time as a
        // decimal string of milliseconds.
        for (int back = 2; back <= 6; back++) {
            Calendar c = day(-back, 12);
            assertEquals(label(c), recents.dateLabel(String.valueOf(c.getTimeInMillis())));
        }
    }
}
