/*
 * Looks up contact data for a phone number or contact id in the Android contacts provider, and
 * stores two integer caller-screen settings in shared preferences. Lookups that start from a
 * number query PhoneLookup.CONTENT_FILTER_URI for the contact id, then use that id to load a
 * photo, name, email, ringtone, group or phone numbers. Static methods take a Context on each
 * call. Instance methods use the context and ContentResolver captured by the constructor. Most
 * lookups catch failures and return a fixed fallback, such as a drawable, "Not Set", "Unknown" or
 * "not", instead of throwing.
 */
package glorious.icaller.screen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Instance methods read cr or context, which stay null until the constructor below runs, so an
 * instance must be built before any of them is called.
 */
public class getcontact {
    /**
     * Names of the two preference files; each one holds a single int under the key "value".
     */
    private static final String CALLERSCREEN = "setcallerscreen";
    private static final String CALLERSCREENOUT = "setoutcallerscreen";

    /**
     * Returns the contact photo for a number, or the bundled user drawable when no contact, id or
     * photo is found.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        Bitmap photo = null;

        try {
            String contactId = null;
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                // If several contacts match, the last row's id wins. With no match contactId stays
                // null, so Long.parseLong below throws NumberFormatException and the outer catch returns
                // the default image.
                while (cursor.moveToNext()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                    //here contact id is retrieved successfully

                }
                cursor.close();
            }


            // Decoded before the photo lookup, so any path that never reaches decodeStream still
            // returns the default image.
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
            try {
                // Long.parseLong needs a numeric id. A null id, or any failure while opening,
                // decoding or closing the stream, goes to the inner catch, which reloads the
                // default drawable.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                }
                assert inputStream != null;
                inputStream.close();
            } catch (Exception e) {
                photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
            }
        } catch (Exception ve) {

            // This outer catch covers failures outside the photo step, such as the lookup query
            // itself throwing.
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
        }

        return photo;

    }

    /**
     * Returns the address column of the first email row for the contact, or "Not Set" when there
     * is none or the query fails; needs cr from the constructor.
     */
    public String getemail(String contactId) {
        try {
            Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // Only the first matching row is read, so a contact's other addresses are ignored.
            if (emails.moveToNext()) {
                String email = (emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                emails.close();
                emails = null;
                return email;
            }
            emails.close();

        } catch (Exception e) {
            return "Not Set";
        }
        return "Not Set";

    }

    /**
     * Finds a group-membership data row for the contact and returns the titles for its group id,
     * or null when the contact is in no group. For membership rows, DATA1 holds the group row id.
     */
    public String[] getgroup(String id) {
        String[] groupNames = null;
        // Both the MIME type and the contact id are bound as selection arguments, so only this
        // contact's membership rows match.
        String wherePhone = String.format("%s = ? AND %s = ?", GroupMembership.MIMETYPE, GroupMembership.CONTACT_ID);
        String[] paramsPhone = new String[]{GroupMembership.CONTENT_ITEM_TYPE, id};
        Cursor group = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA1},
                wherePhone, paramsPhone, null);
        try {
            // Only the first membership row is used, so a contact in several groups gets titles
            // for just one group.
            if (group.moveToFirst()) {
                long groupId = group.getLong(0);

                groupNames = getGroupNameFor(groupId);
            } else {
                group.close();
            }
        } finally {
            // Runs on both branches and on exceptions, so the cursor is released even if
            // getGroupNameFor throws.
            group.close();
            group = null;
        }
        return groupNames;
    }

    /**
     * Returns one slot per Groups row whose _ID equals the given id; since _ID is unique, that is
     * zero or one slot. Each slot is read after moveToFirst.
     */
    public String[] getGroupNameFor(long group) {
        String where = String.format("%s = ?", ContactsContract.Groups._ID);
        String[] params = new String[]{Long.toString(group)};
        Cursor ret = cr.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups.TITLE},
                where, params, null);
        // Sized from the row count before any read; a count of zero gives an empty array and skips
        // the loop.
        String[] returnVal = new String[ret.getCount()];
        try {
            int i = 0;
            while (i < ret.getCount()) {
                ret.moveToFirst();
                returnVal[i] = (ret.getString(0));
                i++;
            }
        } finally {
            ret.close();
            ret = null;
        }
        return returnVal;
    }

    /**
     * Set once by the constructor. The getnamebynumber variants and the static methods use the
     * Context passed to them instead.
     */
    Context context;
    ContentResolver cr;

    public getcontact(Context c) {
        context = c;
        cr = c.getContentResolver();
    }

    /**
     * Does the same number-to-id-to-photo lookup as retrieveContactPhoto, but every fallback is
     * the callerback drawable instead of the user drawable. When several contacts match, the last
     * row's id is used.
     */
    public static Bitmap retrieveCallerPhoto(Context context, String number) {

        Bitmap photo = null;

        try {
            String contactId = null;
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                    //here contact id is retrieved successfully

                }
                cursor.close();
            }


            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.callerback);
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                }
                assert inputStream != null;
                inputStream.close();
            } catch (Exception e) {
                photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.callerback);
            }
        } catch (Exception ve) {

            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.callerback);
        }

        return photo;
    }

    /**
     * Returns the contact id for a number, taking the last matching row, or the string "not" when
     * nothing matches, the cursor is null, or the query throws. The result is never null, so
     * callers must test for "not".
     */
    public String getidfromnumber(String number) {
        String id = null;
        try {
            // Starts as "not" so a query with no rows returns that value unchanged.
            String contactId = "not";
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String person_id = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                    //here contact id is retrieved successfully
                    contactId = person_id;

                }
                cursor.close();
            }
            return contactId;

        } catch (Exception ve) {

            id = "not";
        }

        return id;
    }

    /**
     * Reads the contact's photo blob from the Photo subdirectory of the contact URI and returns it
     * cropped by GraphicsUtil.getCroppedBitmap. Returns null when the cursor is null, and also
     * when there is no row or no blob, closing the cursor first in those last two cases.
     */
    public Bitmap getimage(String id) {
        GraphicsUtil gu = new GraphicsUtil();
        // Starts as an empty array so the catch block below always has a non-null array to decode,
        // even when the failure came before the blob was read.
        byte[] fullImage = new byte[0];
        Bitmap bit = null;
        try {
            Uri contact = Uri.withAppendedPath(ContentUris.withAppendedId(
                    Contacts.CONTENT_URI, Long.parseLong(id)),
                    Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cur = context.getContentResolver().query(contact,
                    new String[]{ContactsContract.Contacts.Photo.PHOTO}, null,
                    null, null);
            if (cur == null) {
                return null;
            }
            if (cur.moveToFirst()) {
                fullImage = cur.getBlob(0);
                if (fullImage != null) {
                    bit = gu.getCroppedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(fullImage)));
                    cur.close();
                    return bit;

                }
            }
            cur.close();
        } catch (Exception ev) {
            // Decodes whatever bytes fullImage holds at the time of the failure, which is the
            // empty array if getBlob was never reached.
            bit = gu.getCroppedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(fullImage)));
        }
        return bit;
    }

    /**
     * Follows the same steps, with the same null returns and catch behaviour, as getimage.
     */
    public Bitmap getimage1(String id) {
        GraphicsUtil gu = new GraphicsUtil();
        byte[] fullImage = new byte[0];
        Bitmap bit = null;
        try {
            Uri contact = Uri.withAppendedPath(ContentUris.withAppendedId(
                    Contacts.CONTENT_URI, Long.parseLong(id)),
                    Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cur = context.getContentResolver().query(contact,
                    new String[]{ContactsContract.Contacts.Photo.PHOTO}, null,
                    null, null);
            if (cur == null) {
                return null;
            }
            if (cur.moveToFirst()) {
                fullImage = cur.getBlob(0);
                if (fullImage != null) {
                    bit = gu.getCroppedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(fullImage)));
                    cur.close();
                    return bit;

                }
            }
            cur.close();
        } catch (Exception ev) {
            bit = gu.getCroppedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(fullImage)));
        }
        return bit;
    }

    /**
     * Returns the display name of the first contact matching the number, or the number itself when
     * there is no match or the name is empty. Returns null only when the provider gives a null
     * cursor. Exceptions from the query are not caught here.
     */
    public String getnamebynumber(Context context, String ph_num) {
        String name1 = null;

        Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ph_num)),
                new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cur != null) {
            name1 = null;
            // When several contacts share the number, the provider's row order decides which name
            // is read.
            if (cur.moveToFirst()) {
                name1 = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            // An empty display name counts as no name, so the raw number is returned instead.
            if (name1 != null && name1.length() > 0) {

                return name1;
            }


            return ph_num;
        }
        return null;

    }

    /**
     * Uses the same lookup as getnamebynumber, but a missing or empty name, or any exception,
     * gives "Unknown"; a null cursor still gives null.
     */
    public String getnamebynumberOrUnknown(Context context, String ph_num) {
        String name1 = null;
        try {

            Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ph_num)),
                    new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cur != null) {
                name1 = null;
                if (cur.moveToFirst()) {
                    name1 = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                if (name1 != null && name1.length() > 0) {

                    return name1;
                }

                return "Unknown";

            }
            return null;
        } catch (Exception e) {

            return "Unknown";
        }

    }

    /**
     * Like getnamebynumberOrUnknown, but the fallback text is "Empty".
     */
    public String getnamebynumberOrEmpty(Context context, String ph_num) {
        String name1 = null;
        try {

            Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ph_num)),
                    new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cur != null) {
                name1 = null;
                if (cur.moveToFirst()) {
                    name1 = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
                if (name1 != null && name1.length() > 0) {

                    return name1;
                }


                return "Empty";
            }
            return null;
        } catch (Exception e) {

            return "Empty";
        }

    }

    /**
     * Uses the same lookup as getnamebynumber, except that a null cursor also returns the number
     * instead of null; exceptions still propagate.
     */
    public String getnamebynumber3(Context context, String ph_num) {
        String name1 = null;


        Cursor cur = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ph_num)),
                new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cur != null) {
            name1 = null;
            if (cur.moveToFirst()) {
                name1 = cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
            if (name1 != null && name1.length() > 0) {

                return name1;
            }


            return ph_num;
        }
        return ph_num;


    }

    /**
     * Returns the display name for a contact id, or null when no contact has that id. Returns "No
     * Name" when the query throws, including when a null cursor makes moveToFirst fail.
     */
    public String getname(String contactId) {
        String name = null;
        try {

            Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME},
                    Contacts._ID + " = ?", new String[]{contactId}, null);
            if (cur.moveToFirst()) {
                name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
            }
            cur.close();
            return name;
        } catch (Exception r) {

            return "No Name";
        }

    }

    /**
     * Returns the contact's custom ringtone string, or "Not Set" when the column is null, no
     * contact matches, or the query fails.
     */
    public String getringtone(String contactid) {
        String tone = null;
        String status = "Not Set";
        try {


            Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.CUSTOM_RINGTONE},
                    Contacts._ID + " = ?", new String[]{contactid}, null);
            if (cur.moveToFirst()) {
                tone = cur.getString(cur.getColumnIndex(Contacts.CUSTOM_RINGTONE));
            }
            cur.close();
            if (tone == null) {
                return status;
            }

            return tone;
        } catch (Exception t) {

            return status;
        }

    }

    /**
     * Each type row is as long as the contact's total number count, so unused slots stay null and
     * callers must skip nulls. Numbers whose type is not home (1), mobile (2), work (3) or other
     * (7) are dropped.
     */
    public String[][] getnumber(String contactId) {
        String[][] numbers;
        String phone = "";
        int count_work = 0;
        int count_home = 0;
        int count_mobile = 0;
        int count_others = 0;

        // The contact id is concatenated into the selection text, so it must be a plain numeric id
        // string.
        Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
        // rows: 0 = work, 1 = mobile, 2 = home, 3 = other
        numbers = new String[4][phones.getCount()];
        // For example, a contact with two mobile numbers and one work number has a count of 3,
        // giving numbers[1] = {m1, m2, null} and numbers[0] = {w1, null, null}.
        int i = 0;
        while (i < phones.getCount()) {
            phones.moveToNext();
            phone = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            int phoneType = phones.getInt(phones.getColumnIndex(Phone.TYPE));
            // The case values match the Phone.TYPE_HOME, TYPE_MOBILE, TYPE_WORK and TYPE_OTHER
            // constants.
            switch (phoneType) {
                case 1:
                    //home
                    numbers[2][count_home] = phone;
                    count_home = count_home + 1;
                    break;
                case 2:
                    //mobile
                    numbers[1][count_mobile] = phone;
                    count_mobile = count_mobile + 1;


                    break;
                case 7:
                    //other
                    numbers[3][count_others] = phone;
                    count_others = count_others + 1;


                    break;
                case 3:
                    //work
                    numbers[0][count_work] = phone;
                    count_work = count_work + 1;
                    break;
            }
            i++;
        }
        phones.close();
        return numbers;
    }

    /**
     * Walks all of the contact's phone rows and returns the number from the last row whose type is
     * home, mobile, work or other. Returns "" when there is none or the query fails. All four
     * cases assign the same way, so among those types only row order decides the result.
     */
    public String getlastnumber(String contactId) {
        String phone = "";
        String ret = "";
        try {


            Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            int i = 0;
            while (i < phones.getCount()) {
                phones.moveToNext();
                phone = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                int phoneType = phones.getInt(phones.getColumnIndex(Phone.TYPE));
                switch (phoneType) {
                    case 1:
                        //home
                        ret = phone;
                        break;
                    case 2:
                        //mobile
                        ret = phone;


                        break;
                    case 7:
                        //other
                        ret = phone;


                        break;
                    case 3:
                        //work
                        ret = phone;
                        break;
                }
                i++;
            }
            phones.close();
            return ret;
        } catch (Exception e) {

            return ret;
        }
    }

    /**
     * Stores the incoming caller-screen choice. apply() writes to disk asynchronously, but
     * getincallerscreen sees the new in-memory value at once.
     */
    public static void setincallerscreen(Context context, int caller) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(CALLERSCREEN, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("value", caller);
        editor.apply();
    }

    /**
     * Returns the stored incoming choice, or 0 when nothing was saved or reading fails.
     */
    public static int getincallerscreen(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(CALLERSCREEN, Context.MODE_PRIVATE);
            return prefs.getInt("value", 0);
        } catch (Exception ev) {
            return 0;
        }
    }

    /**
     * Works like setincallerscreen but uses the separate outgoing preference file, so the two
     * choices never overwrite each other.
     */
    public static void setoutcallerscreen(Context context, int caller) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(CALLERSCREENOUT, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("value", caller);
        editor.apply();
    }

    /**
     * Outgoing counterpart of getincallerscreen, which also defaults to 0.
     */
    public static int getoutcallerscreen(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(CALLERSCREENOUT, Context.MODE_PRIVATE);
            return prefs.getInt("value", 0);
        } catch (Exception ev) {
            return 0;
        }
    }
}
