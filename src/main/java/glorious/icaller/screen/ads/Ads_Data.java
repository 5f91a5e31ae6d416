/*
 * Persists one integer under key "value" in a private SharedPreferences file and reads it back. It
 * returns 0 when nothing is stored or when reading fails.
 */
package glorious.icaller.screen.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class Ads_Data
{

    private static final String PERMISSION_PREF="permission_key";
    public static void setPermission(Context context, int permission) {

        SharedPreferences sharedpreferences = context.getSharedPreferences(PERMISSION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("value", permission);
        // apply writes to disk asynchronously, but a later getPermission in the same process
        // already sees the new value.
        editor.apply();
    }

    public static int getPermission(Context context) {
        int p = 0;
        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences(PERMISSION_PREF, Context.MODE_PRIVATE);
            p = sharedpreferences.getInt("value", 0);
        } catch (Exception e) {
        }
        return p;
    }
}
