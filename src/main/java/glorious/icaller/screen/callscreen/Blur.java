package glorious.icaller.screen.callscreen;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur for the theme editors' blur seek bar.
 */
public class Blur {

    /**
     * Returns a blurred copy of sentBitmap; the source is left untouched. Each pixel becomes the
     * average of the (2 * radius + 1) square around it, edges repeated. A radius below 1 gives a
     * plain copy.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // rows first, then columns
        boxBlur(pix, tmp, h, w, w, 1, radius);
        boxBlur(tmp, pix, w, h, 1, w, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines lines of len pixels each along one direction: line l starts at l * lineStep and
     * its pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int len, int lineStep, int step, int radius) {
        int div = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[start + clamp(i + radius + 1, len) * step];
                int rem = in[start + clamp(i - radius, len) * step];
                a += (add >>> 24) - (rem >>> 24);
                r += ((add >> 16) & 0xff) - ((rem >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((rem >> 8) & 0xff);
                b += (add & 0xff) - (rem & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
