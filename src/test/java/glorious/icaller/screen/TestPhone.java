package glorious.icaller.screen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import glorious.icaller.screen.stubs.MediaProvider;
import glorious.icaller.screen.stubs.PhoneProvider;

/**
 * Test helper: the phone's contacts, call log and media store, played by the PhoneProvider and
 * MediaProvider stand-ins. Call register() first (e.g. in @Before), then addContact / addCall /
 * addTune; networks() for screens
 * with the status row.
 */
public class TestPhone {

    /** Registers PhoneProvider for com.android.contacts and call_log (one shared database), and MediaProvider. */
    public static void register() {
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds one of the phone's own tunes, title + ".ogg", to the media store; returns its row's address. */
    public static Uri addTune(String title) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".ogg");
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.MediaColumns.DATA, "/system/media/audio/ringtones/" + title + ".ogg");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        return resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Makes tune the contact's own ringtone. */
    public static void setRingtone(long contactId, Uri tune) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.CUSTOM_RINGTONE, tune.toString());
        resolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), v, null, null);
    }

    /**
     * Gives Robolectric's Wi-Fi and mobile networks the type names a phone's have (the status row
     * of every screen reads them; without them it throws).
     */
    public static void networks() {
        for (NetworkInfo n : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Adds a contact with one mobile number; returns its contact id. */
    public static long addContact(String name, String number) {
        return addContact(name, number, null);
    }

    /** Adds a contact with one mobile number and, unless email is null, a home email; returns its contact id. */
    public static long addContact(String name, String number, String email) {
        ContentResolver cr = resolver();
        long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
        if (number != null) {
            v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        if (email != null) {
            v = new ContentValues();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            v.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            v.put(Email.DATA, email);
            v.put(Email.TYPE, Email.TYPE_HOME);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        android.database.Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.CONTACT_ID}, ContactsContract.RawContacts._ID + " = ?",
                new String[]{String.valueOf(raw)}, null);
        c.moveToFirst();
        long contactId = c.getLong(0);
        c.close();
        return contactId;
    }

    /**
     * Adds a call-log row; type is CallLog.Calls.INCOMING_TYPE / OUTGOING_TYPE / MISSED_TYPE, date in
     * ms, isNew the NEW flag. Returns the row's _id.
     */
    public static long addCall(String number, int type, long date, boolean isNew) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 0);
        v.put(CallLog.Calls.NEW, isNew ? 1 : 0);
        return ContentUris.parseId(resolver().insert(CallLog.Calls.CONTENT_URI, v));
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
