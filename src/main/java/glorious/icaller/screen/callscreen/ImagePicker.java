package glorious.icaller.screen.callscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;

/**
 * Gallery picking for the theme editors: the pick intent, and the picked picture as a Bitmap.
 */
public class ImagePicker {

    public static final String TAG = "ImagePicker";

    public static Intent getPickImageIntent(Context context) {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Returns the picked picture scaled to fit the screen, keeping its aspect ratio, or null when
     * nothing was picked or it can't be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Bitmap bm;
        try {
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            bm = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "Error while reading the picked image", e);
            return null;
        }
        if (bm == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = Math.min((float) dm.widthPixels / bm.getWidth(), (float) dm.heightPixels / bm.getHeight());
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
    }
}
