/*
 * Keeps contacts, their data rows and the call log in one local SQLite file, unlike Android's
 * contacts provider, which aggregates raw contacts and keeps full-size photos in a separate store;
 * here each raw contact gets a contact of its own, whose lookup key is simply its id as text.
 */
package glorious.icaller.screen.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts) and call-log
 * provider (authority call_log), which Robolectric does not have. One SQLite file backs every
 * instance, so the instances registered for the two authorities share storage. It answers only the
 * URIs, columns and operations the app uses.
 */
public class PhoneProvider extends ContentProvider {
    private static final String DB_NAME = "phone_provider.db";

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_LOOKUP_ID = 3;
    private static final int CONTACTS_ID_PHOTO = 4;
    private static final int CONTACTS_ID_DISPLAY_PHOTO = 5;
    private static final int RAW_CONTACTS = 6;
    private static final int DATA = 7;
    private static final int PHONES = 8;
    private static final int EMAILS = 9;
    private static final int PHONE_LOOKUP = 10;
    private static final int GROUPS = 11;
    private static final int CALLS = 12;
    private static final int CALLS_ID = 13;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String c = ContactsContract.AUTHORITY;
        MATCHER.addURI(c, "contacts", CONTACTS);
        MATCHER.addURI(c, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(c, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(c, "contacts/#/photo", CONTACTS_ID_PHOTO);
        MATCHER.addURI(c, "contacts/#/display_photo", CONTACTS_ID_DISPLAY_PHOTO);
        MATCHER.addURI(c, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(c, "data", DATA);
        MATCHER.addURI(c, "data/phones", PHONES);
        MATCHER.addURI(c, "data/emails", EMAILS);
        MATCHER.addURI(c, "phone_lookup", PHONE_LOOKUP);
        MATCHER.addURI(c, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(c, "groups", GROUPS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
    }

    /** Data rows with their raw contact's and contact's columns, as Data/Phone/Email queries see them. */
    private static final String VIEW_DATA = "SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
            + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
            + " d.is_super_primary AS is_super_primary, d.data1 AS data1, d.data2 AS data2,"
            + " d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7,"
            + " d.data8 AS data8, d.data9 AS data9, d.data10 AS data10, d.data11 AS data11,"
            + " d.data12 AS data12, d.data13 AS data13, d.data14 AS data14, d.data15 AS data15,"
            + " c.display_name AS display_name, c.sort_key AS sort_key, c.starred AS starred,"
            + " c.custom_ringtone AS custom_ringtone, c.lookup AS lookup"
            + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " JOIN contacts c ON r.contact_id = c._id";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT, sort_key TEXT COLLATE NOCASE, starred INTEGER NOT NULL DEFAULT 0,"
                        + " custom_ringtone TEXT, lookup TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_type TEXT, account_name TEXT, display_name TEXT,"
                        + " deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                        + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                        + " data14 TEXT, data15 BLOB)");
                db.execSQL("CREATE VIEW view_data AS " + VIEW_DATA);
                db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.display_name AS display_name,"
                        + " c.sort_key AS sort_key, c.starred AS starred, c.custom_ringtone AS custom_ringtone,"
                        + " c.lookup AS lookup, EXISTS (SELECT 1 FROM view_data v WHERE v.contact_id = c._id"
                        + " AND v.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts c");
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, lookup,"
                        + " starred, custom_ringtone, data1 AS number, data2 AS type, data3 AS label, _id AS data_id"
                        + " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " date INTEGER, duration INTEGER NOT NULL DEFAULT 0, type INTEGER,"
                        + " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The URI's own condition comes first in the WHERE clause, so its values go first.
        ArrayList<String> args = new ArrayList<String>();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                qb.setTables("view_contacts");
                break;
            case CONTACTS_ID:
            // A lookup URI is matched on its trailing id alone and its lookup key segment is
            // ignored, whereas Android's provider resolves the lookup key and uses the id only to
            // check it or fall back.
            case CONTACTS_LOOKUP_ID:
                qb.setTables("view_contacts");
                qb.appendWhere("_id = ?");
                args.add(String.valueOf(ContentUris.parseId(uri)));
                break;
            case CONTACTS_ID_PHOTO:
                // The contact's photo row, the super-primary one first.
                qb.setTables("view_data");
                qb.appendWhere("contact_id = ? AND mimetype = ?");
                args.add(uri.getPathSegments().get(1));
                args.add(Photo.CONTENT_ITEM_TYPE);
                sortOrder = "is_super_primary DESC, _id";
                break;
            case RAW_CONTACTS:
                qb.setTables("raw_contacts");
                break;
            case DATA:
                qb.setTables("view_data");
                break;
            case PHONES:
                qb.setTables("view_data");
                qb.appendWhere("mimetype = ?");
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case EMAILS:
                qb.setTables("view_data");
                qb.appendWhere("mimetype = ?");
                args.add(Email.CONTENT_ITEM_TYPE);
                break;
            case PHONE_LOOKUP:
                return phoneLookup(db, uri, projection, sortOrder);
            case GROUPS:
                qb.setTables("groups");
                break;
            case CALLS:
                qb.setTables("calls");
                break;
            case CALLS_ID:
                qb.setTables("calls");
                qb.appendWhere("_id = ?");
                args.add(String.valueOf(ContentUris.parseId(uri)));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return qb.query(db, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
    }

    /**
     * One row per phone number that PhoneNumberUtils.compare finds equal to the number in the
     * URI's last segment; _id is the contact's id. No number finds nothing.
     */
    private Cursor phoneLookup(SQLiteDatabase db, Uri uri, String[] projection, String sortOrder) {
        String number = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
        ArrayList<String> ids = new ArrayList<String>();
        Cursor all = db.rawQuery("SELECT data_id, number FROM view_phone_lookup", null);
        while (all.moveToNext()) {
            if (!TextUtils.isEmpty(number) && PhoneNumberUtils.compare(number, all.getString(1))) {
                ids.add(all.getString(0));
            }
        }
        all.close();
        if (ids.isEmpty()) {
            return new MatrixCursor(projection != null ? projection
                    : new String[]{ContactsContract.PhoneLookup._ID});
        }
        String in = "data_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("view_phone_lookup");
        return qb.query(db, projection, in, ids.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                // Every new raw contact makes its own contact.
                ContentValues raw = new ContentValues(values);
                // Android's provider may join a new raw contact into an existing contact by
                // matching names or numbers; here, unless a contact_id is given, a fresh contact
                // is always made.
                if (!raw.containsKey(ContactsContract.RawContacts.CONTACT_ID)) {
                    ContentValues contact = new ContentValues();
                    contact.putNull("display_name");
                    long contactId = db.insert("contacts", null, contact);
                    contact.put("lookup", String.valueOf(contactId));
                    db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(contactId)});
                    raw.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
                }
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                        db.insert("raw_contacts", null, raw));
            }
            case DATA: {
                long id = db.insert("data", null, values);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                    nameContact(db, values);
                }
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            }
            case CALLS:
                return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insert("calls", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The first structured name with some text names the raw contact and its contact: the display
     * name given, else the given, middle and family names joined.
     */
    private void nameContact(SQLiteDatabase db, ContentValues values) {
        String name = values.getAsString(StructuredName.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            ArrayList<String> parts = new ArrayList<String>();
            for (String key : new String[]{StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                    StructuredName.FAMILY_NAME}) {
                if (!TextUtils.isEmpty(values.getAsString(key))) {
                    parts.add(values.getAsString(key));
                }
            }
            name = TextUtils.join(" ", parts);
        }
        String rawId = values.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        // Only a raw contact still without a display name is named, so a later or changed name row
        // leaves it as it is, whereas Android's provider recomputes the display name from its name
        // rows.
        if (db.update("raw_contacts", raw, "_id = ? AND display_name IS NULL", new String[]{rawId}) > 0) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            contact.put("sort_key", name);
            db.update("contacts", contact, "_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new String[]{rawId});
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Updates reach only contacts and calls here; Android's provider also updates raw contacts
        // and data rows, which throw IllegalArgumentException in this stub.
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.update("contacts", values, selection, selectionArgs);
            case CONTACTS_ID:
            case CONTACTS_LOOKUP_ID:
                return db.update("contacts", values, "_id = ?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))});
            case CALLS:
                return db.update("calls", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                // The raw contacts go with their data rows, and a contact left without raw
                // contacts goes too.
                db.beginTransaction();
                try {
                    // Rows are removed outright here, while Android's provider, for a caller that
                    // is not a sync adapter, only sets the raw contacts' deleted flag until their
                    // account syncs.
                    String where = TextUtils.isEmpty(selection) ? "1" : selection;
                    db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE "
                            + where + ")", selectionArgs == null ? new Object[0] : selectionArgs);
                    int count = db.delete("raw_contacts", selection, selectionArgs);
                    db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
                    db.setTransactionSuccessful();
                    return count;
                } finally {
                    db.endTransaction();
                }
            }
            case CALLS:
                return db.delete("calls", selection, selectionArgs);
            case CALLS_ID:
                return db.delete("calls", "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
            // Deleting through the contacts or data URIs throws here, though Android's provider
            // accepts both.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The contact's display photo as a file, or FileNotFoundException when it has none.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACTS_ID_DISPLAY_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        String contactId = uri.getPathSegments().get(1);
        // The display photo is served from the photo row's PHOTO blob, which Android's provider
        // holds as the small thumbnail, keeping the full-size photo in a separate file store.
        Cursor c = query(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY),
                new String[]{Photo.PHOTO}, null, null, null);
        byte[] photo = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        if (photo == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getContext().getCacheDir(), "display_photo_" + contactId);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo);
            out.close();
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where Android's provider answers a MIME type for each contacts and
        // call-log URI.
        return null;
    }
}
