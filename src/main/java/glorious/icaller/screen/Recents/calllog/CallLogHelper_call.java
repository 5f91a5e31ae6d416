/*
 * Reads, inserts and deletes rows of the system call log through a ContentResolver. The static
 * query methods return cursors ordered newest first, and the caller must close each one. The
 * delete methods are instance methods, so they need an object built with the no-argument
 * constructor.
 */
package glorious.icaller.screen.Recents.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogHelper_call extends AsyncQueryHandler {

    /**
     * A null projection returns every column, and a null selection returns every row.
     */
    public static Cursor getAllCallLogs(ContentResolver cr) {
        // reading all data in descending order according to DATE
        return cr.query(Uri.parse("content://call_log/calls"), null, null,
                null, android.provider.CallLog.Calls.DATE + " DESC");
    }


    /**
     * The id is bound as a selection argument, so only the row with that _id can match; the cursor
     * may still be empty.
     */
    public static Cursor getCallLogs(ContentResolver cr, String id) {
        // reading the entry with the given id
        return cr.query(Uri.parse("content://call_log/calls"), null, "_id=?",
                new String[]{id}, android.provider.CallLog.Calls.DATE + " DESC");
    }

    public  CallLogHelper_call() {
        // Hands AsyncQueryHandler a null ContentResolver; the instance methods below take their
        // resolver as a parameter instead.
        super(null);
    }

    public static Cursor getMissedCallLogs(ContentResolver cr) {
        // The selection is built from the constant, so only missed calls match and no selection
        // arguments are needed.
        String filter = "type=" + CallLog.Calls.MISSED_TYPE;
        return cr.query(Uri.parse("content://call_log/calls"), null,
                filter, null, android.provider.CallLog.Calls.DATE + " DESC");
    }


    public static void insertPlaceholderCall(ContentResolver contentResolver,
                                             String name, String number) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        // This second TYPE put replaces the OUTGOING_TYPE set above, so the stored row is a missed
        // call.
        values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
        // The Uri of the new row returned by insert is dropped here.
        contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }


    public void DeleteNumFromCallLog(ContentResolver resolver, String inputNumber) {

        try {
            Uri UriCalls = Uri.parse("content://call_log/calls");

            // A null resolver makes the call do nothing, and any exception from the provider is
            // caught and discarded, so callers get no signal that nothing was deleted.
            if (resolver != null) {
                // Matching is exact string equality on the stored number, so the same number in a
                // different format is not removed.
                String where = CallLog.Calls.NUMBER + "=?";
                String[] params = new String[]{inputNumber};

                resolver.delete(UriCalls, where, params);

            }
        } catch (Exception e) {

            e.getMessage();
        }
    }


    public void DeleteNumFromCallLogbyid(ContentResolver resolver, String calllogid) {

        // Errors are handled the same silent way as above, but only the single row with this _id
        // is matched.
        try {
            Uri UriCalls = Uri.parse("content://call_log/calls");

            if (resolver != null) {
                String where = CallLog.Calls._ID + "=?";
                String[] params = new String[]{calllogid};

                resolver.delete(UriCalls, where, params);

            }
        } catch (Exception e) {

            e.getMessage();
        }
    }

    public void DeleteCallFromCallLog(ContentResolver resolver, String inputNumber) {

        // Removes the rows of inputNumber; a null number gives a null selection, which matches
        // every row, so this clears the whole call log.
        resolver.delete(CallLog.Calls.CONTENT_URI, inputNumber == null ? null : CallLog.Calls.NUMBER + "=?",
                inputNumber == null ? null : new String[]{inputNumber});
    }

}
