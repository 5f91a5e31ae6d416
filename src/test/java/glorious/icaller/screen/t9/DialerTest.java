/*
 * Drives the dialer's start-up path and keypad screen under Robolectric. setUp grants every
 * permission, prepares networks and adds three contacts; each test then builds activities, clicks
 * their views and follows the intent each click starts. Results are read back from views, toasts
 * and the contacts and call-log providers, with phones() and getcontact checking what an editor
 * wrote. Tests of the ad start-up change static fields of Glorious_Const and start a stub ad
 * server, and tearDown sets those fields back and stops the server. Timed work, such as the splash
 * delay and the status-row refresh, is advanced on the main looper's clock.
 */
package glorious.icaller.screen.t9;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.ads.AdActivityFirst;
import glorious.icaller.screen.ads.Ads_Data;
import glorious.icaller.screen.ads.Ads_SplashActivity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.stubs.AdServer;
import glorious.icaller.screen.t9.addcontact.contact_new_add;
import glorious.icaller.screen.t9.addcontact.contacts_Add_list_Activity;
import glorious.icaller.screen.t9.addcontact.custom_number_add_list;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;
import glorious.icaller.screen.t9.speeddial.contacts_Add_Speed_dial_Activity;
import glorious.icaller.screen.t9.speeddial.speed_dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the keypad screen, J1-J8, with Anna, Bob and Carl in the phone. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * The seven runtime permissions granted in setUp and denied by the gate tests; the gate's own
     * request is read back from the activity rather than from this list.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the instance is built, before any test overrides it, so tearDown can restore it.
     */
    final String hostUrl = Glorious_Const.HOST_URL;
    AdServer server;
    /**
     * Contact id of the first test contact, kept so a test can query that contact's phone numbers
     * after a number is added.
     */
    long anna;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the dialer opens straight away; the gate tests
        // deny them again.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        TestPhone.networks();
        TestPhone.register();
        anna = TestPhone.addContact("Anna Berg", "5550101");
        TestPhone.addContact("Bob Stone", "5550202");
        TestPhone.addContact("Carl Diaz", "5550303");
    }

    @After
    public void tearDown() {
        // Null when the test never started the stub ad server.
        if (server != null) {
            server.stop();
        }
        // The Glorious_Const fields are static, so a value set by one test would otherwise remain
        // for the next; they are set back to the captured host and to empty ids.
        Glorious_Const.HOST_URL = hostUrl;
        Glorious_Const.AD_SCREEN_VISIBLE = "";
        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2 = Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";
        Glorious_Const.START_APP_ID = "";
    }

    static ActivityController<DialerActivity> dialer() {
        // setup() takes the dialer through create, start and resume; the controller is returned so
        // tests can pause, stop and resume it later.
        return Robolectric.buildActivity(DialerActivity.class).setup();
    }

    static void type(Activity d, String keys) {
        // Each character is one click on its key, in order, so "5550199" is seven clicks.
        for (char k : keys.toCharArray()) {
            d.findViewById(key(k)).performClick();
        }
    }

    static int key(char k) {
        // '*' and '#' map to their own keys and digits index the array, so '7' - '0' = 7 gives
        // btn7; any other character falls outside the array and throws.
        return k == '*' ? R.id.btn_star : k == '#' ? R.id.btn_pound
                : new int[]{R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9}[k - '0'];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the started activity the way the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the oldest started intent not yet taken, checks its target class, and builds
        // that screen through resume with the same intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void tapContact(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.contacts_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row for each position with no view to recycle, then clicks its name
            // view, as a tap on the name would.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name);
            if (name.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        // If no row has exactly that name, the test fails instead of tapping nothing.
        throw new AssertionError("no " + name);
    }

    static View numberRow(Activity editor, int position) {
        ListView list = editor.findViewById(R.id.numberlist);
        // A new view for the row at that position, used to type into or click its fields as a user
        // would.
        return list.getAdapter().getView(position, null, list);
    }

    static BadgeView badge(View target) {
        // Looks for the badge among the target's siblings in its parent; more than one fails the
        // assertion, and none returns null.
        ViewGroup frame = (ViewGroup) target.getParent();
        BadgeView found = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                assertNull("one badge only", found);
                found = (BadgeView) frame.getChildAt(i);
            }
        }
        return found;
    }

    String phones(String contactId) {
        // The numbers of one contact, sorted as text, so the result does not depend on the order
        // the rows were inserted.
        Cursor c = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId},
                ContactsContract.CommonDataKinds.Phone.NUMBER);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            // Joined with commas and no spaces, for example "5550101,5550999".
            out.append(out.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return out.toString();
    }

    Intent splashNext() {
        ActivityController<Ads_SplashActivity> splash = Robolectric.buildActivity(Ads_SplashActivity.class).setup();
        // One second on the looper clock lets the splash's delayed start run; the started intent
        // is returned without building the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void j1_splashThenPermissionGateThenDialer_gateRememberedForNextStart() throws Exception {
        // Starting with every permission denied makes the splash route through the permission
        // gate.
        shadowOf(app).denyPermissions(PERMISSIONS);
        // The stub server is started from its properties file, HOST_URL is pointed at it, and
        // AsyncTask work runs inline on the test thread.
        server = AdServer.start(new File("stubs/adserver/ads.properties"));
        Glorious_Const.HOST_URL = server.url();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent gate = splashNext();
        assertEquals(MainActivity.class.getName(), gate.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, gate).setup().get();
        // The gate asks for permissions through the system request, which shows up as an
        // ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every requested
        // permission is answered as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        DialerActivity dialer = follow(main, DialerActivity.class);
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.btn5).getVisibility());
        // Once all permissions are granted, the stored permission flag is 1.
        assertEquals(1, Ads_Data.getPermission(app));

        // On the next start the splash skips the gate and goes to the first ad screen, because the
        // flag is remembered.
        assertEquals(AdActivityFirst.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void gateWithPermissionRefused_staysAndDoesNotRemember() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // -1 is PERMISSION_DENIED; only READ_CALL_LOG is refused, while every other entry stays 0,
        // granted.
        results[Arrays.asList(asked.requestedPermissions).indexOf(Manifest.permission.READ_CALL_LOG)] = -1;
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // One refusal is enough: the gate starts no screen and the stored flag stays 0.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, Ads_Data.getPermission(app));
    }

    @Test
    public void j2_typedNumberIsCalled() {
        DialerActivity d = dialer().get();
        type(d, "5550199");
        assertEquals("5550199", text(d, R.id.txtdisplaynumber));
        d.findViewById(R.id.dialcall).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // A number made only of digits goes into the tel: URI unchanged.
        assertEquals("tel:5550199", call.getDataString());
    }

    @Test
    public void keypadEditing_holdZeroTypesPlus_deleteOne_holdDeleteClears() {
        DialerActivity d = dialer().get();
        type(d, "12");
        View zero = d.findViewById(R.id.btn0);
        // A held 0 types '+', and the click that follows, as on releasing the key, must not add a
        // 0 as well, so the display ends in '+'.
        zero.performLongClick();
        zero.performClick();
        assertEquals("12+", text(d, R.id.txtdisplaynumber));
        type(d, "0*#");
        assertEquals("12+0*#", text(d, R.id.txtdisplaynumber));
        // One delete removes only the last character.
        d.findViewById(R.id.deletenumber).performClick();
        assertEquals("12+0*", text(d, R.id.txtdisplaynumber));
        // Holding delete clears the whole number, and with an empty number the delete and add
        // buttons hide.
        d.findViewById(R.id.deletenumber).performLongClick();
        assertEquals("", text(d, R.id.txtdisplaynumber));
        assertEquals(View.GONE, d.findViewById(R.id.deletenumber).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.addnumber).getVisibility());
    }

    @Test
    public void callUri_encodesHash_andNeedsCallPermission() {
        DialerActivity d = dialer().get();
        type(d, "#31#");
        d.findViewById(R.id.dialcall).performClick();
        // '#' is percent-encoded as %23 in the tel: URI, so "#31#" becomes "tel:%2331%23"; left
        // raw, '#' would start a URI fragment.
        assertEquals("tel:%2331%23", shadowOf(d).getNextStartedActivity().getDataString());

        // Revoking CALL_PHONE after the screen is open makes the next dial start nothing and show
        // a toast instead.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.dialcall).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("please grant the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j3_typedDigitsSuggestContact_tapCallsIt() {
        DialerActivity d = dialer().get();
        assertEquals(View.GONE, d.findViewById(R.id.srl).getVisibility());
        // "50202" is a run of digits inside the second contact's number, so a partial number is
        // enough to suggest that contact.
        type(d, "50202");
        assertEquals(View.VISIBLE, d.findViewById(R.id.srl).getVisibility());
        assertEquals("Bob Stone", text(d, R.id.name));
        d.findViewById(R.id.srl).performClick();
        // Tapping the suggestion calls the suggested contact's full number, not the typed digits.
        assertEquals("tel:5550202", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void t9_nameKeysMatch_noHitOrEmptyHidesSuggestion() {
        DialerActivity d = dialer().get();
        // "3429" spells the third contact's last name on the letter keys (D = 3, I = 4, A = 2, Z =
        // 9), so names match by their keys as well as by number.
        type(d, "3429");
        assertEquals("Carl Diaz", text(d, R.id.name));
        assertEquals("5550303", text(d, R.id.number));
        // The extra 9 leaves no match: the suggestion hides, and tapping it starts no call.
        type(d, "9");
        assertEquals(View.GONE, d.findViewById(R.id.srl).getVisibility());
        d.findViewById(R.id.srl).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        // Deleting the extra digit brings back the same match; clearing with a long press hides
        // the row and empties its name.
        d.findViewById(R.id.deletenumber).performClick();
        assertEquals("Carl Diaz", text(d, R.id.name));
        d.findViewById(R.id.deletenumber).performLongClick();
        assertEquals(View.GONE, d.findViewById(R.id.srl).getVisibility());
        assertEquals("", text(d, R.id.name));
    }

    @Test
    public void j4_holdHashSetsSlotTwo_holdTwoCallsIt() {
        DialerActivity d = dialer().get();
        d.findViewById(R.id.btn_pound).performLongClick();
        speed_dial slots = follow(d, speed_dial.class);
        // Slot 2's button opens a contact picker; tapping a contact saves it to that slot and
        // closes the picker.
        slots.findViewById(R.id.btn2).performClick();
        contacts_Add_Speed_dial_Activity picker = follow(slots, contacts_Add_Speed_dial_Activity.class);
        tapContact(picker, "Bob Stone");
        assertTrue(picker.isFinishing());

        // Holding 2 on the keypad now calls the saved contact at once with ACTION_CALL.
        d.findViewById(R.id.btn2).performLongClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550202", call.getDataString());
        d.findViewById(R.id.btn_pound).performLongClick();
        // Reopening the slots screen shows the saved contact's name on slot 2.
        assertEquals("Bob Stone", text(follow(d, speed_dial.class), R.id.txt2));
    }

    @Test
    public void speedDialUnsetKeyTellsHowToSetOneUp() {
        DialerActivity d = dialer().get();
        // Holding a key with no saved slot starts nothing and only shows how to set one up.
        d.findViewById(R.id.btn3).performLongClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("Tap & Hold # to Setup Speed Dial.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j5_addTypedNumberToExistingContact() {
        DialerActivity d = dialer().get();
        type(d, "5550999");
        d.findViewById(R.id.addnumber).performClick();
        contacts_Add_list_Activity picker = follow(d, contacts_Add_list_Activity.class);
        tapContact(picker, "Anna Berg");
        assertTrue(picker.isFinishing());
        // The typed number is added next to the contact's existing number rather than replacing
        // it; phones() lists both, sorted.
        assertEquals("5550101,5550999", phones("" + anna));
    }

    @Test
    public void j5_addTypedNumberAsNewContact() {
        DialerActivity d = dialer().get();
        type(d, "5550999");
        d.findViewById(R.id.addnumber).performClick();
        contacts_Add_list_Activity picker = follow(d, contacts_Add_list_Activity.class);
        // rladd opens the new-contact editor with the typed number already in its first row.
        picker.findViewById(R.id.rladd).performClick();
        contact_new_add editor = follow(picker, contact_new_add.class);
        assertEquals("5550999", ((EditText) numberRow(editor, 0).findViewById(R.id.number)).getText().toString());
        ((EditText) editor.findViewById(R.id.name)).setText("Dora");
        ((EditText) editor.findViewById(R.id.last_name)).setText("Kane");
        editor.findViewById(R.id.rldone).performClick();
        assertTrue(editor.isFinishing());

        getcontact gc = new getcontact(app);
        String id = gc.getidfromnumber("5550999");
        assertEquals("Dora Kane", gc.getname(id));
    }

    @Test
    public void newContact_editedAndAddedRows_email_ringtone_areSaved_nameRequired() {
        contact_new_add editor = Robolectric.buildActivity(contact_new_add.class,
                new Intent(app, contact_new_add.class).putExtra("number", "5550888")).setup().get();
        ((EditText) numberRow(editor, 0).findViewById(R.id.number)).setText("5550777");
        // The positions used after this click (1 for the added number, 3 for email, 4 for the
        // ringtone) are those of the list once the row is added.
        numberRow(editor, 1).findViewById(R.id.addrl2).performClick();
        ((EditText) numberRow(editor, 1).findViewById(R.id.number)).setText("5550666");
        ((EditText) numberRow(editor, 3).findViewById(R.id.email)).setText("eve@example.org");
        numberRow(editor, 4).findViewById(R.id.ringtonerl).performClick();
        // The ringtone row starts a picker for result; it is answered with a test tune, whose
        // title the row then shows.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Uri tone = TestPhone.addTune("Ping");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tone));
        assertEquals("Ping", ((TextView) numberRow(editor, 4).findViewById(R.id.txtringtone)).getText().toString());

        editor.findViewById(R.id.rldone).performClick();
        // Saving without a name shows a toast; the next save, with a name set, goes through.
        assertEquals("Name can not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.name)).setText("Eve");
        editor.findViewById(R.id.rldone).performClick();

        getcontact gc = new getcontact(app);
        String id = gc.getidfromnumber("5550777");
        assertEquals("Eve", gc.getname(id));
        // Both numbers are saved, while the prefilled number replaced by the edit is not: looking
        // it up returns "not".
        assertEquals("5550666,5550777", phones(id));
        assertEquals("eve@example.org", gc.getemail(id));
        assertEquals(tone.toString(), gc.getringtone(id));
        assertEquals("not", gc.getidfromnumber("5550888"));
    }

    @Test
    public void newContactListShowsSlotsBeyondItsRowsAsEmptyRows() {
        contact_new_add editor = Robolectric.buildActivity(contact_new_add.class,
                new Intent(app, contact_new_add.class).putExtra("number", "5550888")).setup().get();
        ListView list = editor.findViewById(R.id.numberlist);
        ((custom_number_add_list) list.getAdapter()).addNumberRow(list.getAdapter().getCount() + 2);
        assertEquals(6, list.getAdapter().getCount());
        View extra = numberRow(editor, 5);
        for (int id : new int[]{R.id.numberrl, R.id.addrl, R.id.emailrl, R.id.ringtonerl}) {
            // Position 5 has no row data, so every section of it is hidden.
            assertEquals(View.GONE, extra.findViewById(id).getVisibility());
        }
    }

    @Test
    public void addToContactPicker_indexStripShowsHeldLetterUntilLifted() {
        DialerActivity d = dialer().get();
        type(d, "5550999");
        d.findViewById(R.id.addnumber).performClick();
        contacts_Add_list_Activity picker = follow(d, contacts_Add_list_Activity.class);
        View strip = picker.findViewById(R.id.indexer_layout);
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): a press at (5, 0), the
        // strip's top edge, shows the first letter, "A".
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.section_toast_layout).getVisibility());
        assertEquals("A", text(picker, R.id.section_toast_text));
        // Lifting the finger hides the letter again.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 0, 0));
        assertEquals(View.GONE, picker.findViewById(R.id.section_toast_layout).getVisibility());
    }

    @Test
    public void speedDialPicker_filterWithNoTextListsEveryone() throws Exception {
        contacts_Add_Speed_dial_Activity picker = Robolectric.buildActivity(contacts_Add_Speed_dial_Activity.class,
                new Intent(app, contacts_Add_Speed_dial_Activity.class).putExtra("position", "2")).setup().get();
        ListView list = picker.findViewById(R.id.contacts_list);
        boolean[] done = {false};
        ((Filterable) list.getAdapter()).getFilter().filter(null, count -> done[0] = true);
        // Up to 200 rounds of a 10 ms real sleep and a main-looper idle, about two seconds, wait
        // for the filter result.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // All three contacts added in setUp.
        assertEquals(3, list.getAdapter().getCount());
        tapContact(picker, "Carl Diaz");
        assertTrue(picker.isFinishing());
    }

    @Test
    public void j6_missedCallCountOnRecentsTab_hiddenOnceSeen() {
        // One missed call, still marked new, is in the log before the dialer starts.
        TestPhone.addCall("5550101", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), true);
        ActivityController<DialerActivity> d = dialer();
        BadgeView badge = badge(d.get().findViewById(R.id.recents));
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        ContentValues seen = new ContentValues();
        seen.put(CallLog.Calls.NEW, 0);
        // Marks every call in the log as seen; the badge is read again on resume, so pausing and
        // resuming must hide it.
        app.getContentResolver().update(CallLog.Calls.CONTENT_URI, seen, null, null);
        d.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void badgeAttachedAgainKeepsOneBadge_nullTargetIsIgnored() {
        DialerActivity d = dialer().get();
        View recents = d.findViewById(R.id.recents);
        ViewGroup frame = (ViewGroup) recents.getParent();
        // A second badge on the same target must keep the target in the same frame and replace the
        // earlier badge, so only the new one is found.
        BadgeView again = new BadgeView(d, recents);
        again.setText("4");
        again.show();
        assertSame(frame, recents.getParent());
        assertSame(again, badge(recents));
        // A badge with no target must not throw when shown.
        new BadgeView(d, null).show();
    }

    @Test
    public void j7_statusRowShowsClockBatteryOperatorAndOnIcons_andKeepsUpdatingAfterComingBack() {
        // The expected network label below is a shortened form of this operator name.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Acme Mobile");
        radios(true);
        // The clock is read before and after building the screen, so a minute change during setup
        // still matches one of the two; kk is the 1-24 hour.
        String before = new SimpleDateFormat("kk:mm").format(new Date());
        ActivityController<DialerActivity> c = dialer();
        DialerActivity d = c.get();
        String after = new SimpleDateFormat("kk:mm").format(new Date());
        assertTrue(text(d, R.id.ntime).equals(before) || text(d, R.id.ntime).equals(after));
        assertEquals("Acme", text(d, R.id.txtnetwork));

        // The screen is stopped and resumed first, so the checks below cover work that starts
        // again on return.
        c.pause().stop().restart().resume();
        // A battery broadcast carrying level 57 must show as "57%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("57%", text(d, R.id.nbetteryper));
        int[] icons = {R.id.ivwifi, R.id.ivusb, R.id.ivblue};
        for (int id : icons) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
            assertNotNull(((ImageView) d.findViewById(id)).getDrawable());
        }
        radios(false);
        // One second of looper time is enough for the refresh to hide the icons once the radios
        // are off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : icons) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }
    }

    @Test
    public void j7_statusRowRefreshStopsWithTheScreen_andStartsAgainOnResume() {
        radios(true);
        ActivityController<DialerActivity> c = dialer();
        DialerActivity d = c.get();
        c.pause().stop();
        radios(false);
        // With the screen stopped, three seconds pass without the icons being hidden, so the
        // refresh does not run while stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int[] icons = {R.id.ivwifi, R.id.ivusb, R.id.ivblue};
        for (int id : icons) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        }
        // After resume the radios are turned back on, and one second later the icons still show.
        c.restart().resume();
        radios(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : icons) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        }
    }

    /** Turns Wi-Fi, a USB charger and Bluetooth on or off. */
    void radios(boolean on) {
        // Only the Wi-Fi entry among the emulated networks changes state.
        for (NetworkInfo n : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            if (n.getType() == ConnectivityManager.TYPE_WIFI) {
                shadowOf(n).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            }
        }
        // Sent sticky, so a receiver registered later still gets the last USB state.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", on));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    @Test
    public void j8_tabsOpenTheirScreens() {
        DialerActivity d = dialer().get();
        // Each tab click starts its screen; follow checks the target and builds it to confirm that
        // it opens.
        d.findViewById(R.id.favorites).performClick();
        follow(d, favorites_Activity.class);
        d.findViewById(R.id.recents).performClick();
        follow(d, recents_Activity.class);
        d.findViewById(R.id.contacts).performClick();
        follow(d, contacts_Activity.class);
        d.findViewById(R.id.setting).performClick();
        follow(d, setting_Activity.class);
    }
}
