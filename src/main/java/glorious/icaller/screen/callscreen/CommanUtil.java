/*
 * Holds eight public static Bitmap slots that any class can set and read; nothing here loads,
 * scales or frees them.
 */
package glorious.icaller.screen.callscreen;

import android.graphics.Bitmap;

public class CommanUtil{
    public static Bitmap  finalImage = null;
    public static Bitmap  finalMagImage = null;
    public static Bitmap bitImage = null;
    public static Bitmap bitFront;
    public static Bitmap bitBack;
    public static Bitmap bitMagFront;
    public static Bitmap bitMagBack;
    public static Bitmap bitMagImage= null;

}
