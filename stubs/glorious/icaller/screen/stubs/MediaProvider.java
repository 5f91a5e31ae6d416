package glorious.icaller.screen.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the phone's MediaStore provider (authority "media"), which Robolectric lacks:
 * insert keeps the row's values under a new id, a query on a row's address answers that row and
 * a query on a table's address answers all its rows (selection and order are not applied), and
 * getType answers the row's MIME type, as RingtoneManager asks.
 */
public class MediaProvider extends ContentProvider {

    final Map<Uri, ContentValues> rows = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(getUriWithoutUserId(uri), rows.size() + 1);
        ContentValues kept = new ContentValues(values);
        kept.put(MediaStore.MediaColumns._ID, rows.size() + 1);
        rows.put(row, kept);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(getUriWithoutUserId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String asked = getUriWithoutUserId(uri).toString();
        List<ContentValues> found = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            String address = row.getKey().toString();
            if (address.equals(asked) || address.startsWith(asked + "/")) {
                found.add(row.getValue());
                for (String column : row.getValue().keySet()) {
                    if (!columns.contains(column)) columns.add(column);
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns.toArray(new String[0]));
        for (ContentValues row : found) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) values[i] = row.get(cursor.getColumnName(i));
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
