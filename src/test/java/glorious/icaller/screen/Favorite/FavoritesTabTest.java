/*
 * Robolectric tests drive the favourites tab. setUp adds three contacts and stars Bob through the
 * provider, so the tab opens with one favourite. The tests reuse ContactsTabTest's static helpers
 * to follow started intents and bind list rows. They go from the list to contact_favorite_details
 * and on to contact_update, then check STARRED, ringtone, number and email in the provider through
 * contact(name) and getcontact. KeptCursors records the cursors handed out so tests can check they
 * were closed, and Guarded refuses reads without READ_CONTACTS.
 */
package glorious.icaller.screen.Favorite;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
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

import glorious.icaller.screen.Contacts.ContactsTabTest.KeptCursors;
import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.stubs.PhoneProvider;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;
import glorious.icaller.screen.textdrawable.TextDrawable;

import static glorious.icaller.screen.Contacts.ContactsTabTest.follow;
import static glorious.icaller.screen.Contacts.ContactsTabTest.list;
import static glorious.icaller.screen.Contacts.ContactsTabTest.next;
import static glorious.icaller.screen.Contacts.ContactsTabTest.row;
import static glorious.icaller.screen.Contacts.ContactsTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favorites tab, J17-J19. Bob is a favourite; a details list holds rows 0 number, 1 Email,
 * 2 Ring Tone, 3 delete, 4 remove, 5 hide, 6 block.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    /**
     * Compared against the tel:, sms: and DataBase entries made from Bob's row.
     */
    static final String BOB = "5550102";
    long bob, carol;
    /**
     * Assigned by openTab. details and backToTab need it set.
     */
    ActivityController<favorites_Activity> tab;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        TestPhone.networks();
        TestPhone.register();
        TestPhone.addContact("Alice", "5550101");
        bob = TestPhone.addContact("Bob", BOB, "bob@mail.com");
        carol = TestPhone.addContact("Carol", "5550103");
        // Only Bob is starred, so the tab starts with exactly one row.
        star(bob);
    }

    static void star(long id) {
        ContentValues star = new ContentValues();
        star.put(ContactsContract.Contacts.STARRED, 1);
        // Sets STARRED to 1 on the contact whose _ID matches.
        RuntimeEnvironment.getApplication().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, star,
                ContactsContract.Contacts._ID + "=?", new String[]{"" + id});
    }

    /** Opens the tab from the dialer's tab bar, as the app does. */
    favorites_Activity openTab() {
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        dialer.findViewById(R.id.favorites).performClick();
        Intent intent = next();
        assertEquals(favorites_Activity.class.getName(), intent.getComponent().getClassName());
        tab = Robolectric.buildActivity(favorites_Activity.class, intent).setup();
        return tab.get();
    }

    /** Opens the details of the tab's first favourite through its info button. */
    contact_favorite_details details() {
        // Always opens row 0 through its info button, which is Bob when he is the first favourite.
        row(list(tab.get(), R.id.flistView), 0).findViewById(R.id.rlinfo).performClick();
        return follow(contact_favorite_details.class);
    }

    void backToTab() {
        tab.pause().stop().restart().start().resume();
    }

    static Cursor contact(String name) {
        // Looks up by exact display name. Columns are 0 _ID, 1 STARRED, 2 CUSTOM_RINGTONE.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.CUSTOM_RINGTONE},
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{name}, null);
        // Fails when no contact has this name. The caller must close the returned cursor.
        assertTrue(name, c.moveToFirst());
        return c;
    }

    @Test
    public void j17_listsFavouritesWithLetterAvatar_nameCalls_infoOpensDetails() {
        ListView list = list(openTab(), R.id.flistView);
        assertEquals(1, list.getAdapter().getCount());
        View bobRow = row(list, 0);
        assertEquals("Bob", text(bobRow, R.id.name));
        assertTrue(((ImageView) bobRow.findViewById(R.id.cont_img)).getDrawable() instanceof TextDrawable);
        // Tapping the name places a call, while the info button opens the details.
        bobRow.findViewById(R.id.name).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + BOB, call.getDataString());
        bobRow.findViewById(R.id.rlinfo).performClick();
        assertEquals("" + bob, follow(contact_favorite_details.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void j18_plusPicksAContactThatBecomesAFavourite() {
        openTab().findViewById(R.id.rladd).performClick();
        contacts_Add_favorite_Activity picker = follow(contacts_Add_favorite_Activity.class);
        ListView contacts = list(picker, R.id.contacts_list);
        // The picker lists all three contacts, starred or not.
        assertEquals(3, contacts.getAdapter().getCount());
        // Row 2 is Carol. Picking her finishes the picker.
        row(contacts, 2).findViewById(R.id.contact_name).performClick();
        assertTrue(picker.isFinishing());

        backToTab();
        ListView list = list(tab.get(), R.id.flistView);
        // After the return Carol is a second favourite, listed after Bob.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Carol", text(row(list, 1), R.id.name));
    }

    @Test
    public void j19_detailsShowEachFavouritesOwnRingtone() {
        // Starring Carol gives two favourites, so each details screen must show its own tune.
        star(carol);
        TestPhone.setRingtone(bob, TestPhone.addTune("Chime"));
        TestPhone.setRingtone(carol, TestPhone.addTune("Bell"));
        openTab();
        // details() opens row 0, Bob, whose row 2 is the ringtone.
        assertEquals("Chime", text(row(list(details(), R.id.listViewnumber), 2), R.id.txtnumber));
        row(list(tab.get(), R.id.flistView), 1).findViewById(R.id.rlinfo).performClick();
        assertEquals("Bell", text(row(list(follow(contact_favorite_details.class), R.id.listViewnumber), 2), R.id.txtnumber));
    }

    @Test
    public void j19_detailsOfferTheContactActionsAndRemoveUnstars() {
        openTab();
        contact_favorite_details d = details();
        assertEquals("Bob", ((TextView) d.findViewById(R.id.txt_name)).getText().toString());
        ListView rows = list(d, R.id.listViewnumber);
        assertEquals(7, rows.getAdapter().getCount());
        row(rows, 0).findViewById(R.id.iv_call).performClick();
        assertEquals("tel:" + BOB, next().getDataString());
        row(rows, 0).findViewById(R.id.iv_message).performClick();
        assertEquals("sms:" + BOB, next().getDataString());

        // Hide and block take Bob's number only, not the email or ringtone rows.
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        row(rows, 5).findViewById(R.id.txthide).performClick();
        row(rows, 6).findViewById(R.id.txtblock).performClick();
        assertTrue(db.checkhidecalleridnumber(BOB));
        assertTrue(db.checkblocknumber(BOB));
        for (String other : new String[]{"bob@mail.com", "Not set", "Not Set"}) {
            assertFalse(other, db.checkhidecalleridnumber(other));
            assertFalse(other, db.checkblocknumber(other));
        }

        TextView remove = (TextView) row(rows, 4).findViewById(R.id.txtremove);
        assertEquals("Remove from Favorites", remove.getText().toString());
        remove.performClick();
        assertTrue(d.isFinishing());
        backToTab();
        assertEquals(0, list(tab.get(), R.id.flistView).getAdapter().getCount());
    }

    @Test
    public void j19_editChangesNameNumberEmailAndRingtone_andKeepsTheFavourite() {
        openTab();
        contact_favorite_details d = details();
        d.findViewById(R.id.rledit).performClick();
        contact_update edit = follow(contact_update.class);
        // Rows as this test uses them: 0 number, 2 email, 3 ringtone.
        ListView rows = list(edit, R.id.numberlist);
        ((EditText) edit.findViewById(R.id.name)).setText("Robert");
        ((EditText) row(rows, 0).findViewById(R.id.number)).setText("5550999");
        ((EditText) row(rows, 2).findViewById(R.id.email)).setText("rob@mail.com");
        row(rows, 3).findViewById(R.id.ringtonerl).performClick();
        Uri tune = TestPhone.addTune("Ping");
        // The ringtone click recorded the picker intent. The picker's answer is delivered back
        // with the tune's Uri as data.
        shadowOf(edit).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(tune));
        assertEquals("Ping", text(row(list(edit, R.id.numberlist), 3), R.id.txtringtone));
        edit.findViewById(R.id.rldone).performClick();
        assertTrue(edit.isFinishing());
        // Saving finishes both the editor and the details screen it came from.
        assertTrue(d.isFinishing());

        Cursor robert = contact("Robert");
        // The favourite survives the edit, with STARRED still 1.
        assertEquals(1, robert.getInt(1));
        // The saved ringtone is the picked Uri as a string.
        assertEquals(tune.toString(), robert.getString(2));
        String id = robert.getString(0);
        robert.close();
        getcontact con = new getcontact(edit);
        assertEquals("5550999", con.getlastnumber(id));
        assertEquals("rob@mail.com", con.getemail(id));
        backToTab();
        assertEquals("Robert", text(row(list(tab.get(), R.id.flistView), 0), R.id.name));
    }

    /** The contacts provider as a phone runs it: it refuses a reader without READ_CONTACTS. */
    public static class Guarded extends PhoneProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Refuses with a SecurityException, as the guarded provider in the Guarded comment
            // does, whenever READ_CONTACTS is not granted.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void tabClosesItsFavouritesCursor_andOpensWithCallLogButNoContactsPermission() {
        openTab();
        // Swapped in after openTab, so only the return's queries are kept.
        KeptCursors.serve(ContactsContract.AUTHORITY);
        backToTab();
        // Matches the tab's favourites query through its "starred=?" selection.
        KeptCursors.assertClosed(ContactsContract.Contacts.STARRED + "=?");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // From here every contacts read throws.
        Robolectric.setupContentProvider(Guarded.class, ContactsContract.AUTHORITY);
        // Built directly rather than through the dialer. Having no adapter means the tab opened
        // without its favourites list instead of failing.
        favorites_Activity f = Robolectric.buildActivity(favorites_Activity.class).setup().get();
        assertNull(list(f, R.id.flistView).getAdapter());
    }

    @Test
    public void numberRowShowsTheChatIcon_andClosesTheCursorsItLookedIn() {
        // Bob also has a chat account's raw contact, with its profile row.
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // A raw contact under the chat app's account type, joined to Bob's contact id.
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.CONTACT_ID, bob);
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.whatsapp");
        raw.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "Bob");
        ContentValues profile = new ContentValues();
        profile.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, raw)));
        profile.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.whatsapp.profile");
        // A profile data row for that raw contact, with DATA3 naming Bob's number.
        profile.put(ContactsContract.Data.DATA3, "Message " + BOB);
        cr.insert(ContactsContract.Data.CONTENT_URI, profile);

        openTab();
        // Served after openTab, so only the details screen's lookups are recorded.
        KeptCursors.serve(ContactsContract.AUTHORITY);
        View number = row(list(details(), R.id.listViewnumber), 0);
        assertEquals(View.VISIBLE, number.findViewById(R.id.iv_whatsapp).getVisibility());
        // Both lookups, by account type and by raw contact id, must have been made and closed.
        KeptCursors.assertClosed(ContactsContract.RawContacts.ACCOUNT_TYPE);
        KeptCursors.assertClosed(ContactsContract.Data.RAW_CONTACT_ID + " = ?");
    }

    /** Taps the editor's ringtone row and answers the picker with tune. */
    static void pick(contact_update edit, Uri tune) {
        // Row 3 is the ringtone row. The click records the picker's start, which next() then
        // takes.
        row(list(edit, R.id.numberlist), 3).findViewById(R.id.ringtonerl).performClick();
        shadowOf(edit).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(tune));
    }

    @Test
    public void editorNamesTheDefaultRingtoneAndATuneWithoutADot_andSavesNoneWhereNoneWasSet() {
        openTab();
        details().findViewById(R.id.rledit).performClick();
        contact_update edit = follow(contact_update.class);
        pick(edit, Settings.System.DEFAULT_RINGTONE_URI);
        // The default ringtone Uri is named "ringtone".
        assertEquals("ringtone", text(row(list(edit, R.id.numberlist), 3), R.id.txtringtone));
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "Ping");
        v.put(MediaStore.MediaColumns.TITLE, "Ping");
        // A media row named "Ping", with no dot in its name, is shown as the whole name.
        pick(edit, RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
        assertEquals("Ping", text(row(list(edit, R.id.numberlist), 3), R.id.txtringtone));

        // Bob has no ringtone; saving without a pick leaves him none.
        Robolectric.buildActivity(contact_update.class, new Intent(tab.get(), contact_update.class).putExtra("id", "" + bob))
                .setup().get().findViewById(R.id.rldone).performClick();
        Cursor saved = contact("Bob");
        // Bob's ringtone column stays null rather than being set to a default.
        assertNull(saved.getString(2));
        saved.close();
    }

    @Test
    public void editorListShowsSlotsBeyondItsRowsAsEmptyRows() {
        openTab();
        details().findViewById(R.id.rledit).performClick();
        contact_update edit = follow(contact_update.class);
        // The adapter is cast so rows can be added directly.
        custom_number_add_list rows = (custom_number_add_list) list(edit, R.id.numberlist).getAdapter();
        // Bob's number, a new Other row, Add, Email, Ringtone, and one slot more.
        rows.addNumberRow(rows.getCount() + 2);
        ListView list = list(edit, R.id.numberlist);
        // After the call the list has six rows, one more than it has content for.
        assertEquals(6, list.getAdapter().getCount());
        // Adding a number row moves Ringtone down from index 3 to 4.
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.ringtonerl).getVisibility());
        View extra = row(list, 5);
        // The extra slot shows none of the four row parts.
        for (int id : new int[]{R.id.numberrl, R.id.addrl, R.id.emailrl, R.id.ringtonerl}) {
            assertEquals(View.GONE, extra.findViewById(id).getVisibility());
        }
    }
}
