/*
 * Robolectric tests drive the contacts tab along the same path a user takes. setUp grants call and
 * contact permissions, prepares TestPhone, clears a static field on contact_favorite_details, and
 * adds three contacts. openTab clicks the dialer's tab bar and builds the activity from the intent
 * it recorded. From there the tests tap rows into contact_details and its editor, then check the
 * provider and DataBase afterwards. The static helpers next, follow, row, text and list, and the
 * KeptCursors provider, are also used by the favourites tests. details and backToTab read the tab
 * field, so openTab must run first in each test.
 */
package glorious.icaller.screen.Contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.Favorite.contact_favorite_details;
import glorious.icaller.screen.Favorite.contact_update;
import glorious.icaller.screen.R;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.stubs.PhoneProvider;
import glorious.icaller.screen.t9.addcontact.contact_new_add;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;
import glorious.icaller.screen.textdrawable.TextDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts tab, J9-J16. Three contacts; each has one number, so a details list holds rows 0 number,
 * 1 Email, 2 Ring Tone, 3 delete, 4 remove (favourite), 5 hide, 6 block.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    /**
     * These numbers both create the contacts and are compared against started intents and DataBase
     * entries.
     */
    static final String BOB = "5550102", CAROL = "5550103";
    /**
     * Ids come back from TestPhone.addContact. They are passed as a string "id" extra and used to
     * query STARRED and set ringtones.
     */
    long bob, carol;
    /**
     * Only openTab assigns this field. details and backToTab dereference it, so they throw
     * NullPointerException if openTab has not run.
     */
    ActivityController<contacts_Activity> tab;

    @Before
    public void setUp() {
        // All four permissions start granted. Tests that need a refusal call denyPermissions
        // later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        TestPhone.networks();
        // A fresh app has never opened a favourite's details screen.
        ReflectionHelpers.setStaticField(contact_favorite_details.class, "vactivity", null);
        TestPhone.register();
        // Contacts are added out of order. Every row index below relies on the tab sorting them to
        // Alice, Bob, carol, with lower-case carol still after Bob.
        bob = TestPhone.addContact("Bob", BOB, "bob@mail.com");
        carol = TestPhone.addContact("carol", CAROL);
        TestPhone.addContact("Alice", "5550101");
    }

    /** Opens the tab from the dialer's tab bar, as the app does. */
    contacts_Activity openTab() {
        // setup() runs create, start and resume, so the tab bar's views exist and accept clicks.
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        dialer.findViewById(R.id.contacts).performClick();
        // Under Robolectric the click only records the intent. It is read back here and the
        // activity is built by hand.
        Intent intent = next();
        assertEquals(contacts_Activity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept, not just the activity, so backToTab can replay lifecycle steps
        // on the same instance.
        tab = Robolectric.buildActivity(contacts_Activity.class, intent).setup();
        return tab.get();
    }

    public static Intent next() {
        // Pops the oldest recorded start, or returns null when none is left. Each call consumes
        // one, so assertNull(next()) means the queue was empty at that moment.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails when the next started screen is not cls. Otherwise it creates that screen with the
     * same intent, so its extras reach it.
     */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = next();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static View row(ListView list, int i) {
        // With a null convertView the adapter gets no recycled view to reuse. Each call binds the
        // row i again from the adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    public static String text(View v, int id) {
        // Throws ClassCastException if id is not a TextView, and NullPointerException if the row
        // lacks it.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Taps the i-th name of the list and opens the details screen it starts. */
    contact_details details(int i) {
        // The click goes to the name view, not the whole row, because that view carries the click
        // handler being tested.
        row(list(tab.get(), R.id.contacts_list), i).findViewById(R.id.contact_name).performClick();
        return follow(contact_details.class);
    }

    static int starred(long id) {
        // Reads only the STARRED column of the one contact whose _ID matches.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.STARRED}, ContactsContract.Contacts._ID + "=?",
                new String[]{"" + id}, null);
        // -1 means no row was found. j13 relies on this to tell a deleted contact apart from an
        // unstarred one, which reads 0.
        int s = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return s;
    }

    /** Shows the tab again after a screen above it closed. */
    void backToTab() {
        // Pause, stop, restart, start and resume is the sequence a screen goes through when one
        // above it closes. The tab's reloading in those callbacks is what the tests check.
        tab.pause().stop().restart().start().resume();
    }

    @Test
    public void j9_listsAtoZWithHeadersIndexStripAndSearch() throws Exception {
        contacts_Activity c = openTab();
        ListView list = list(c, R.id.contacts_list);
        // One list row per contact, with no header rows added by the adapter.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alice", text(row(list, 0), R.id.contact_name));
        assertEquals("Bob", text(row(list, 1), R.id.contact_name));
        assertEquals("carol", text(row(list, 2), R.id.contact_name));
        // carol's header shows an upper-case "C", so the letter is upper-cased from the name.
        assertEquals("C", text(row(list, 2), R.id.sort_key));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.sort_key_layout).getVisibility());
        // The strip's child count is fixed. Slot positions in the touch test below are computed
        // from this same 27.
        assertEquals(27, ((ViewGroup) c.findViewById(R.id.indexer_layout)).getChildCount());
        // The title shows the section of the first visible row, Alice's "A".
        assertEquals("A", ((TextView) c.findViewById(R.id.title_text)).getText().toString());

        // Case-insensitive substring: "AR" finds only carol.
        search(c, list, "AR", 1);
        // Filtering leaves only the match, so carol is now row 0.
        assertEquals("carol", text(row(list, 0), R.id.contact_name));

        // A search that matches no one shows an empty list, and scrolling it does not crash.
        search(c, list, "zzq", 0);
        // The next frame lays the list out, which calls the scroll listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types text into the search box and waits until the filter shows rows rows. */
    static void search(Activity a, ListView list, String text, int rows) throws InterruptedException {
        ((EditText) a.findViewById(R.id.vs)).setText(text);
        // The filter may publish its results later, so this polls up to 200 times with a 10 ms
        // sleep, about two seconds. Each pass idles the main looper so posted results are applied.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs after the loop as well, so a filter that never settles fails with the actual row
        // count.
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** The phone's provider, keeping each cursor it hands out with its address and selection. */
    public static class KeptCursors extends PhoneProvider {
        /**
         * Static because Robolectric creates the provider instance itself. Each entry is the key
         * "uri selection", with a null selection written as "null", paired with the very cursor
         * returned, so a later close by the app shows up here.
         */
        static final List<Object[]> given = new ArrayList<Object[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The parent provider answers the query. This class only records what it hands out.
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            given.add(new Object[]{uri + " " + selection, c});
            return c;
        }

        /** Serves authority from now on, with no cursor kept yet. */
        public static void serve(String authority) {
            // Cleared first so cursors from earlier queries or tests are not counted.
            given.clear();
            // From here on, queries to this authority are answered and recorded by KeptCursors.
            Robolectric.setupContentProvider(KeptCursors.class, authority);
        }

        /** Each cursor asked with this text in its address or selection was closed; there was one. */
        public static void assertClosed(String asked) {
            // Matches by substring on the key. For example, CallLog.Calls.CONTENT_URI matches
            // every call-log query whatever its selection.
            int n = 0;
            for (Object[] g : given) {
                if (((String) g[0]).contains(asked)) {
                    n++;
                    assertTrue(asked, ((Cursor) g[1]).isClosed());
                }
            }
            // Requiring at least one match keeps a query that was never made from passing
            // unnoticed.
            assertTrue(asked, n > 0);
        }
    }

    @Test
    public void indexStripShowsTheTouchedLetterUntilTheFingerLifts() {
        contacts_Activity c = openTab();
        View strip = c.findViewById(R.id.indexer_layout);
        View toast = c.findViewById(R.id.section_toast_layout);
        // 2.5/27 of the height is the middle of the third of 27 equal slots. Touching there is
        // expected to show "C".
        float y = strip.getHeight() * 2.5f / 27;
        // The arguments are downTime, eventTime, action, x, y and metaState. Only y picks the
        // slot.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals("C", ((TextView) c.findViewById(R.id.section_toast_text)).getText().toString());
        // A move within the same slot keeps the letter bubble shown.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        assertEquals(View.VISIBLE, toast.getVisibility());
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(View.GONE, toast.getVisibility());
    }

    @Test
    public void comingBackToTheTabClosesTheMissedCallCursor() {
        openTab();
        // The provider is swapped after openTab, so only the queries made on returning to the tab
        // are recorded.
        KeptCursors.serve(CallLog.AUTHORITY);
        backToTab();
        KeptCursors.assertClosed(CallLog.Calls.CONTENT_URI.toString());
    }

    @Test
    public void j10_detailsShowNameLetterAvatarNumberEmailAndOwnRingtone() {
        // Each contact gets a different tune. carol is opened first, so a value carried over from
        // one details screen to the next would show up as a wrong name.
        TestPhone.setRingtone(bob, TestPhone.addTune("Chime"));
        TestPhone.setRingtone(carol, TestPhone.addTune("Bell"));
        openTab();
        // Row 2 is the Ring Tone row, and txtnumber holds the tune's name.
        assertEquals("Bell", text(row(list(details(2), R.id.listViewnumber), 2), R.id.txtnumber));
        contact_details d = details(1);
        assertEquals("Bob", ((TextView) d.findViewById(R.id.txt_name)).getText().toString());
        // Bob has no photo, so the avatar is a letter drawable.
        assertTrue(((ImageView) d.findViewById(R.id.contact_image)).getDrawable() instanceof TextDrawable);
        ListView rows = list(d, R.id.listViewnumber);
        // Seven rows, as listed in the class comment, for a contact with a single number.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("Mobile", text(row(rows, 0), R.id.txttitle));
        assertEquals(BOB, text(row(rows, 0), R.id.txtnumber));
        assertEquals("bob@mail.com", text(row(rows, 1), R.id.txtnumber));
        assertEquals("Chime", text(row(rows, 2), R.id.txtnumber));
    }

    @Test
    public void j11_callSmsAndChatStartTheirIntents_andComingBackDoesNotCrash() {
        openTab();
        // Built directly with the "id" extra, not through details(), so the controller is kept and
        // its managed cursors can be read.
        ActivityController<contact_details> d = Robolectric.buildActivity(contact_details.class,
                new Intent(tab.get(), contact_details.class).putExtra("id", "" + bob)).setup();
        ListView rows = list(d.get(), R.id.listViewnumber);
        row(rows, 4); // the favourite row reads the star when bound
        View number = row(rows, 0);
        number.findViewById(R.id.iv_call).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + BOB, call.getDataString());
        number.findViewById(R.id.iv_message).performClick();
        assertEquals("sms:" + BOB, next().getDataString());
        number.findViewById(R.id.iv_whatsapp).performClick();
        Intent chat = next();
        assertEquals("smsto:" + BOB, chat.getDataString());
        // The chat intent targets one package by setPackage, with an smsto: address.
        assertEquals("com.whatsapp", chat.getPackage());

        // Coming back from the call, the screen re-queries its managed cursors: none may be closed.
        for (Cursor managed : shadowOf(d.get()).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }

        // Without the call permission nothing is started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        number.findViewById(R.id.iv_call).performClick();
        assertNull(next());
    }

    @Test
    public void j12_addAndRemoveFavouriteChangesStarred() {
        openTab();
        ListView rows = list(details(1), R.id.listViewnumber);
        // Row 4 is the favourite toggle. The assertions read the same TextView after each click,
        // so the handler updates its label in place.
        TextView fav = (TextView) row(rows, 4).findViewById(R.id.txtremove);
        assertEquals("Add to Favorite", fav.getText().toString());
        fav.performClick();
        // Starring is written to the provider at once, with 1 for starred and 0 after the second
        // click.
        assertEquals(1, starred(bob));
        assertEquals("Remove to Favorite", fav.getText().toString());
        fav.performClick();
        assertEquals(0, starred(bob));
    }

    @Test
    public void j13_deleteRemovesTheContactAndReopensTheList() {
        openTab();
        contact_details d = details(1);
        row(list(d, R.id.listViewnumber), 3).findViewById(R.id.txtdelete).performClick();
        // -1 means the contact row itself is gone, not just unstarred.
        assertEquals(-1, starred(bob));
        assertTrue(d.isFinishing());
        // Deleting starts a new contacts_Activity. Its list shows only the two remaining contacts.
        assertEquals(2, list(follow(contacts_Activity.class), R.id.contacts_list).getAdapter().getCount());
    }

    @Test
    public void j14_hideAndBlockStoreThisContactsNumbersOnly() {
        openTab();
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        ListView rows = list(details(1), R.id.listViewnumber);
        row(rows, 5).findViewById(R.id.txthide).performClick();
        row(rows, 6).findViewById(R.id.txtblock).performClick();
        // Both entries are stored under the number from row 0.
        assertTrue(db.checkhidecalleridnumber(BOB));
        assertTrue(db.checkblocknumber(BOB));
        // These are the other rows' values: email, the "Not set" and "Not Set" placeholders, an
        // empty value, and carol's number. None of them may be stored.
        for (String other : new String[]{"bob@mail.com", "Not set", "Not Set", "", CAROL}) {
            assertFalse(other, db.checkhidecalleridnumber(other));
            assertFalse(other, db.checkblocknumber(other));
        }

        // Another contact still offers Hide and Block.
        ListView carolRows = list(details(2), R.id.listViewnumber);
        // The labels come from each contact's own entries, so carol still sees the initial text.
        assertEquals("Hide Caller Id", text(row(carolRows, 5), R.id.txthide));
        assertEquals("Block Number", text(row(carolRows, 6), R.id.txtblock));

        // Bob's rows now offer the way back, and it clears his entries.
        TextView unhide = (TextView) row(rows, 5).findViewById(R.id.txthide);
        assertEquals("Unhide Caller Id", unhide.getText().toString());
        unhide.performClick();
        assertFalse(db.checkhidecalleridnumber(BOB));
        // Unhiding clears only the hide entry. The block entry stays.
        assertTrue(db.checkblocknumber(BOB));
    }

    @Test
    public void j15_editChangesNameAndNumber_andTheListShowsIt() {
        openTab();
        details(1).findViewById(R.id.rledit).performClick();
        contact_update edit = follow(contact_update.class);
        ((EditText) edit.findViewById(R.id.name)).setText("Robert");
        ((EditText) row(list(edit, R.id.numberlist), 0).findViewById(R.id.number)).setText("5550999");
        edit.findViewById(R.id.rldone).performClick();
        assertTrue(edit.isFinishing());
        // A lookup by the new number returning the new name shows that both the name and the
        // number were saved.
        assertEquals("Robert", new getcontact(edit).getnamebynumberOrUnknown(edit, "5550999"));

        backToTab();
        ListView list = list(tab.get(), R.id.contacts_list);
        assertEquals(3, list.getAdapter().getCount());
        // Renamed Bob now sorts after carol, giving Alice, carol, Robert, so he is row 2.
        assertEquals("Robert", text(row(list, 2), R.id.contact_name));
    }

    @Test
    public void editorCancelAndBackReturnToTheDetailsScreenThatOpenedIt() {
        openTab();
        details(1).findViewById(R.id.rledit).performClick();
        // The editor's intent is kept so two separate editors can be built from it, one for Cancel
        // and one for Back.
        Intent fromContacts = next();
        Robolectric.buildActivity(contact_update.class, fromContacts).setup().get()
                .findViewById(R.id.rlcancel).performClick();
        // Cancel reopens contact_details for the same contact id.
        assertEquals("" + bob, follow(contact_details.class).getIntent().getStringExtra("id"));
        Robolectric.buildActivity(contact_update.class, fromContacts).setup().get().onBackPressed();
        assertEquals(contact_details.class.getName(), next().getComponent().getClassName());

        // Built here with only the id. From this intent Cancel is expected to open the favourite
        // details screen instead.
        Intent fromFavorites = new Intent(tab.get(), contact_update.class).putExtra("id", "" + bob);
        Robolectric.buildActivity(contact_update.class, fromFavorites).setup().get()
                .findViewById(R.id.rlcancel).performClick();
        assertEquals(contact_favorite_details.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void j16_plusCreatesAContactThatThenShowsInTheList() {
        contacts_Activity c = openTab();
        c.findViewById(R.id.rladd).performClick();
        // The plus button opens contact_new_add, whose number list starts with one number row.
        contact_new_add add = follow(contact_new_add.class);
        ((EditText) add.findViewById(R.id.name)).setText("Dave");
        ((EditText) row(list(add, R.id.numberlist), 0).findViewById(R.id.number)).setText("5550104");
        add.findViewById(R.id.rldone).performClick();
        assertTrue(add.isFinishing());

        backToTab();
        ListView list = list(tab.get(), R.id.contacts_list);
        assertEquals(4, list.getAdapter().getCount());
        // Dave sorts after carol, so he is the fourth row, index 3.
        assertEquals("Dave", text(row(list, 3), R.id.contact_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsTheRoundCroppedPhoto_orTheLetterWhenThePhotoIsUnreadable() {
        // Bytes that do not decode as an image, so Bob's avatar is expected to fall back to the
        // letter.
        photo(bob, new byte[]{1, 2, 3});
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        // carol's photo is a 40 by 40 solid red PNG.
        photo(carol, png.toByteArray());

        openTab();
        // A round grey tile with the letter in the middle.
        ImageView avatar = (ImageView) details(1).findViewById(R.id.contact_image);
        // The width after layout sets the size of the bitmap the view is drawn into.
        int size = avatar.getWidth();
        Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(tile));
        // Near the top centre, 3 px down, the tile shows grey 200,199,205. The transparent corner
        // at (2,2) then shows the tile is round.
        assertEquals(Color.rgb(200, 199, 205), tile.getPixel(size / 2, 3));
        assertEquals(0, Color.alpha(tile.getPixel(2, 2)));
        int ink = 0;
        // Counts non-grey pixels in the middle third. More than 20 means a letter was drawn over
        // the grey.
        for (int x = size / 3; x < size * 2 / 3; x++) {
            for (int y = size / 3; y < size * 2 / 3; y++) {
                ink += tile.getPixel(x, y) == Color.rgb(200, 199, 205) ? 0 : 1;
            }
        }
        assertTrue(ink > 20);

        Bitmap shown = ((BitmapDrawable) ((ImageView) details(2).findViewById(R.id.contact_image))
                .getDrawable()).getBitmap();
        // The centre keeps the photo's red, while the transparent corner shows it was cropped to a
        // circle.
        assertEquals(Color.RED, shown.getPixel(20, 20));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    static void photo(long contactId, byte[] bytes) {
        // The photo row belongs to a raw contact, so the raw contact id for this contact is looked
        // up first.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[]{"" + contactId}, null);
        // Assumes the contact has a raw contact. Otherwise getLong below throws.
        c.moveToFirst();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, c.getLong(0));
        v.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        v.put(Photo.PHOTO, bytes);
        c.close();
        // Inserting a Photo-type data row gives the contact this image.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }
}
