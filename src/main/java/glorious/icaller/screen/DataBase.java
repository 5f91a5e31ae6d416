/*
 * Stores the caller-screen app's settings and number lists in one SQLite database. Single-row
 * tables hold the call flag and missed count, the screen settings and SMS text, nine speed-dial
 * slots, and an email and ringtone pair. Multi-row tables hold blocked numbers, hidden-caller-id
 * numbers and the contact number entries. The seed rows written in onCreate must exist, because
 * every setter of a single-row table is an update with no where clause. The call receiver reads
 * the block, hide and screen settings through this class and writes the call flag.
 */
package glorious.icaller.screen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "v";
    /**
     * Raising this number makes the helper run onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_UPDATECONTACT = "updatecontact";
    private static final String TABLE_EMAIL_RINGTONE = "updatecontact1";
    private static final String TABLE_CALL = "call";
    private static final String TABLE_SETTING = "setting";
    private static final String TABLE_SPEEDDIAL = "speeddial";
    private static final String TABLE_HIDECALLERID = "hidecallerid";
    private static final String TABLE_BLOCKCONTACT = "blockcontact";
    private static final String TABLE_CALLINOUT = "callinout";
    /**
     * The field initializer runs right after the SQLiteOpenHelper constructor, so the database
     * opens, and on the first run onCreate runs, as soon as the object is built; every method
     * shares this one handle.
     */
    SQLiteDatabase sqldb = getWritableDatabase();
    Context context;

    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Called when no database exists in disk and the helper class needs
    // to create a new one.
    @Override
    public void onCreate(SQLiteDatabase db) {

        // A declared type of "String" gets SQLite's NUMERIC affinity, so ids such as "10" are
        // stored as numbers and sort numerically in lastid.
        db.execSQL("create table " + TABLE_UPDATECONTACT + "(numbertype text,number text,id String)");
        db.execSQL("create table " + TABLE_EMAIL_RINGTONE + "(email text,ringtone text)");
        db.execSQL("create table " + TABLE_CALL + "(call text,mcount text)");
        db.execSQL("create table " + TABLE_SETTING + "(inscreen text,outscreen text,sms text,fspid text)");
        db.execSQL("create table " + TABLE_SPEEDDIAL + "(no1 text,no2 text,no3 text,no4 text,no5 text,no6 text,no7 text,no8 text,no9 text)");
        db.execSQL("create table " + TABLE_HIDECALLERID + "(number text,id text)");
        db.execSQL("create table " + TABLE_BLOCKCONTACT + "(number text,id text)");
        db.execSQL("create table " + TABLE_CALLINOUT + "(state text)");
        // Seeds exactly one row in each single-row table. Updates with no where clause change
        // nothing on an empty table, so these rows are what make the setters work; the ringtone
        // column stays NULL here.
        db.execSQL("insert into " + TABLE_EMAIL_RINGTONE + "(email) values('')");
        db.execSQL("insert into " + TABLE_CALLINOUT + "(state) values('false')");
        db.execSQL("insert into " + TABLE_CALL + "(call,mcount) values('false','0')");
        db.execSQL("insert into " + TABLE_SETTING + "(inscreen,outscreen,sms,fspid) values('true','true','I will you call later...','true')");
        // 'none' marks an unassigned speed-dial slot.
        db.execSQL("insert into " + TABLE_SPEEDDIAL + "(no1,no2,no3,no4,no5,no6,no7,no8,no9) values('none','none','none','none','none','none','none','none','none')");
    }

    /**
     * Reads the first row of the state table; any failure, such as an empty table, keeps the
     * "false" default.
     */
    public String getstate() {
        String result = "false";
        try {
            Cursor cursor = sqldb.rawQuery("select state from " + TABLE_CALLINOUT, null);
            cursor.moveToFirst();
            result = cursor.getString(0);
            cursor.close();

        } catch (Exception e) {
        }
        return result;
    }

    public void setstate(String c) {
        ContentValues cv = new ContentValues();
        cv.put("state", c);
        // A null where clause updates every row, which here is the single seeded row.
        sqldb.update(TABLE_CALLINOUT, cv, null, null);
    }

    /**
     * Returns "" if the read fails, and incrimentmcount cannot parse that.
     */
    public String getmcount() {
        String result = "";
        try {
            Cursor cursor = sqldb.rawQuery("select mcount from " + TABLE_CALL, null);
            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The caller owns the returned cursor and must close it; it holds one row with columns no1 to
     * no9.
     */
    public Cursor getspeeddial() {
        return sqldb.rawQuery("select * from " + TABLE_SPEEDDIAL, null);
    }

    /**
     * Returns true when at least one stored row has this exact number and false otherwise or on
     * any exception; String.valueOf turns a null number into the text "null".
     */
    public boolean checkblocknumber(String number) {
        boolean result = true;
        try {
            Cursor cursor = sqldb.rawQuery("select * from " + TABLE_BLOCKCONTACT + " where number=?", new String[]{String.valueOf(number)});
            if (cursor.getCount() >= 1) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * No duplicate check, so adding the same number twice stores two rows.
     */
    public void addblocknumber(String number, String id) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        cv.put("id", id);
        sqldb.insert(TABLE_BLOCKCONTACT, null, cv);
    }

    /**
     * Removes every blocked row whose id matches, not rows matched by number.
     */
    public void removeblocknumber(String id) {
        sqldb.delete(TABLE_BLOCKCONTACT, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Same lookup rule as checkblocknumber, applied to the hidden-caller-id table.
     */
    public boolean checkhidecalleridnumber(String number) {
        boolean result = true;
        try {
            Cursor cursor = sqldb.rawQuery("select * from " + TABLE_HIDECALLERID + " where number=?", new String[]{String.valueOf(number)});
            if (cursor.getCount() >= 1) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public void addhidecalleridnumber(String number, String id) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        cv.put("id", id);
        sqldb.insert(TABLE_HIDECALLERID, null, cv);
    }

    public void removehidecalleridnumber(String id) {
        sqldb.delete(TABLE_HIDECALLERID, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Slots 1 to 8 map to no1 to no8; any other value, for example 0 or 10, falls through to no9.
     */
    public void setspeeddial(int no, String number) {
        ContentValues cv = new ContentValues();
        if (no == 1) {
            cv.put("no1", number);
        } else if (no == 2) {
            cv.put("no2", number);
        } else if (no == 3) {
            cv.put("no3", number);
        } else if (no == 4) {
            cv.put("no4", number);
        } else if (no == 5) {
            cv.put("no5", number);
        } else if (no == 6) {
            cv.put("no6", number);
        } else if (no == 7) {
            cv.put("no7", number);
        } else if (no == 8) {
            cv.put("no8", number);
        } else {
            cv.put("no9", number);
        }
        sqldb.update(TABLE_SPEEDDIAL, cv, null, null);
    }

    /**
     * Requires mcount to hold a decimal integer, e.g. "4" becomes "5". An empty value from
     * getmcount makes Integer.parseInt throw NumberFormatException.
     */
    public void incrimentmcount() {
        ContentValues cv = new ContentValues();
        cv.put("mcount", "" + (Integer.parseInt(getmcount()) + 1));
        sqldb.update(TABLE_CALL, cv, null, null);
    }

    /**
     * Resets the counter to "0", the seeded value.
     */
    public void setmcount() {
        ContentValues cv = new ContentValues();
        cv.put("mcount", "0");
        sqldb.update(TABLE_CALL, cv, null, null);
    }

    /**
     * Each settings getter reads the single settings row and returns "" if the query fails;
     * callers test the text with contains.
     */
    public String getsettinginscreen() {
        String result = "";
        try {
            Cursor cursor = sqldb.rawQuery("select inscreen from " + TABLE_SETTING, null);

            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public String getsettingoutscreen() {
        String result = "";
        try {
            Cursor cursor = sqldb.rawQuery("select outscreen from " + TABLE_SETTING, null);

            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public String getsettingfspid() {
        String result = "";
        try {
            Cursor cursor = sqldb.rawQuery("select fspid from " + TABLE_SETTING, null);

            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public String getsettingsms() {
        String result = "";
        try {
            Cursor cursor = sqldb.rawQuery("select sms from " + TABLE_SETTING, null);

            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Each settings setter overwrites one column of the single settings row.
     */
    public void setsettingoutscreen(String s) {
        ContentValues cv = new ContentValues();
        cv.put("outscreen", s);
        sqldb.update(TABLE_SETTING, cv, null, null);
    }

    public void setsettingfspid(String s) {
        ContentValues cv = new ContentValues();
        cv.put("fspid", s);
        sqldb.update(TABLE_SETTING, cv, null, null);
    }

    public void setsettingsms(String s) {
        ContentValues cv = new ContentValues();
        cv.put("sms", s);
        sqldb.update(TABLE_SETTING, cv, null, null);
    }

    public void setsettinginscreen(String s) {
        ContentValues cv = new ContentValues();
        cv.put("inscreen", s);
        sqldb.update(TABLE_SETTING, cv, null, null);
    }

    /**
     * The receiver writes "true" to this column when it prepares a call screen and "false" when
     * the call goes idle.
     */
    public String getcallstate() {
        String result = "";
        try {
            Cursor cursor = sqldb.rawQuery("select call from " + TABLE_CALL, null);
            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public void setcallstate(String call) {
        ContentValues cv = new ContentValues();
        cv.put("call", call);
        sqldb.update(TABLE_CALL, cv, null, null);

    }

    /**
     * Same query as getupdatecontact; columns come back as numbertype, number, id, and the caller
     * must close the cursor.
     */
    public Cursor getnumbercursor() {
        return sqldb.rawQuery("select * from " + TABLE_UPDATECONTACT, null);
    }

    /**
     * Ids here are zero-based array positions, not lastid plus one. The one ContentValues is
     * refilled each pass and written before the next overwrite; number must be at least as long as
     * numbertype.
     */
    public void insertupdatecontact(String numbertype[], String number[]) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < numbertype.length; i++) {
            cv.put("numbertype", numbertype[i]);
            cv.put("number", number[i]);
            cv.put("id", "" + i);
            sqldb.insert(TABLE_UPDATECONTACT, null, cv);

        }

    }

    /**
     * New id is the highest id plus one; on an empty table lastid gives "0", so the first id is 1.
     */
    public void insertupdatecontact(String numbertype, String number) {
        ContentValues cv = new ContentValues();
        cv.put("numbertype", numbertype);
        cv.put("number", number);
        // After a bulk insert with ids 0, 1 and 2, lastid gives "2", so this row gets id 3.
        cv.put("id", "" + (Integer.parseInt(lastid()) + 1));
        sqldb.insert(TABLE_UPDATECONTACT, null, cv);
    }

    // Highest id stored in the contact table, "0" when there is none.
    public String lastid() {
        String result = "0";
        try {
            // Only the first row of the descending order is read, which is the highest id.
            Cursor cursor = sqldb.rawQuery("select id from " + TABLE_UPDATECONTACT + " order by id DESC", null);
            cursor.moveToNext();
            result = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Deletes every row that matches both the type and the number.
     */
    public void deleteupdatecontact(String numbertype, String number) {
        sqldb.delete(TABLE_UPDATECONTACT, "numbertype=? and number=?", new String[]{String.valueOf(numbertype), String.valueOf(number)});
    }

    /**
     * Empties the table, so the next lastid returns "0".
     */
    public void deleteupdatecontact() {
        sqldb.delete(TABLE_UPDATECONTACT, null, null);
    }

    public Cursor getupdatecontact() {
        return sqldb.rawQuery("select * from " + TABLE_UPDATECONTACT, null);
    }

    /**
     * Changes only the number; numbertype stays as stored.
     */
    public void updatecontact(String id, String numbernew) {
        ContentValues cv = new ContentValues();
        cv.put("number", numbernew);
        sqldb.update(TABLE_UPDATECONTACT, cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Blanks the row instead of deleting it, so ids stay in place and lastid keeps counting past it.
     */
    public void deletecontact(String id) {
        ContentValues cv = new ContentValues();
        cv.put("number", "");
        cv.put("numbertype", "");
        sqldb.update(TABLE_UPDATECONTACT, cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The loop leaves the cursor on the last row. Returns false when that row has a non-blank
     * numbertype (column 0) but a blank number (column 1), or when reading fails, for example on a
     * NULL column where trim throws; an empty table returns true.
     */
    public boolean lcontactupdate() {
        boolean result = true;
        Cursor cursor = getupdatecontact();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
            }
            try {
                if (cursor.getString(0).trim().length() > 0) {
                    if (cursor.getString(1).trim().length() < 1) {
                        result = false;
                    }
                }
            } catch (Exception e) {
                result = false;
            }
        }
        cursor.close();

        return result;
    }

    /**
     * Works as an update of the one seeded row, so the email is replaced, not appended.
     */
    public void insertemail(String email) {
        ContentValues cv = new ContentValues();
        cv.put("email", email);
        sqldb.update(TABLE_EMAIL_RINGTONE, cv, null, null);
    }

    /**
     * Column 0 of select * is email, seeded as ''; there is no catch, so an empty table throws
     * here.
     */
    public String getemail() {
        Cursor cursor = sqldb.rawQuery("select * from " + TABLE_EMAIL_RINGTONE, null);
        cursor.moveToNext();
        String email = cursor.getString(0);
        cursor.close();
        return email;
    }

    public void insertringtone(String ringtone) {
        ContentValues cv = new ContentValues();
        cv.put("ringtone", ringtone);
        sqldb.update(TABLE_EMAIL_RINGTONE, cv, null, null);
    }

    /**
     * Returns null until insertringtone runs, because the seed row sets only email.
     */
    public String getringtone() {
        Cursor cursor = sqldb.rawQuery("select ringtone from " + TABLE_EMAIL_RINGTONE, null);
        cursor.moveToNext();
        String ringtone = cursor.getString(0);
        cursor.close();
        return ringtone;
    }

    // Called when there is a database version mismatch meaning that
    // the version of the database on disk needs to be upgraded to
    // the current version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_UPDATECONTACT + "");
        onCreate(db);
    }

    // Called when the database has been opened.
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
