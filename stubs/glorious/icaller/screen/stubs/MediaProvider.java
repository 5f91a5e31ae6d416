package glorious.icaller.screen.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone's MediaStore provider (authority "media"), which Robolectric lacks:
 * insert gives each row an id, and getType answers the row's MIME type, as RingtoneManager asks.
 */
public class MediaProvider extends ContentProvider {

    final Map<Uri, String> types = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, types.size() + 1);
        types.put(row, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return types.get(ContentProvider.getUriWithoutUserId(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
