/*
 * Lets the user preview four background colours on an image, then save the preview as a PNG and
 * record it as the chosen call-screen background. The four swatch listeners move a selection
 * border among yellow1 to yellow4 and recolour `image`, and two more listeners hide or toggle the
 * swatch panel `rel_yellow`. On save, LoadData snapshots `lin_image` on the UI thread through
 * loadBitmapFromView, writes the file in the background through saveImg, and on success stores
 * preferences and opens BackgroundThemeMainActivity. The activity field `pDialog` is set in
 * onPreExecute and dismissed and cleared in onPostExecute.
 */
package glorious.icaller.screen.callscreen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import glorious.icaller.screen.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YellowThemeActivity extends AppCompatActivity {

    LinearLayout back, save, lin_image, lin_default, lin_background;
    RelativeLayout rel_yellow;
    ImageView image;

    ImageView yellow1, yellow2, yellow3, yellow4;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    Dialog pDialog;

    /**
     * Static, so they outlive the activity; they hold only the latest snapshot from
     * loadBitmapFromView's already-measured branch and are replaced on each such call.
     */
    private static Bitmap cachedBitmap;
    private static Canvas cachedCanvas;
    /**
     * Written by doInBackground and read by onPostExecute to build the stored "bg" value.
     */
    private String fname = null;

    private void requestNewInterstitial() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yellow_theme_activity);

        save = (LinearLayout) findViewById(R.id.save);
        back = (LinearLayout) findViewById(R.id.back);
        lin_image = (LinearLayout) findViewById(R.id.lin_image);

        image = (ImageView) findViewById(R.id.image);

        lin_default = (LinearLayout) findViewById(R.id.lin_default);
        lin_background = (LinearLayout) findViewById(R.id.lin_background);
        rel_yellow = (RelativeLayout) findViewById(R.id.rel_yellow);

        yellow1 = (ImageView) findViewById(R.id.yellow1);
        yellow2 = (ImageView) findViewById(R.id.yellow2);
        yellow3 = (ImageView) findViewById(R.id.yellow3);
        yellow4 = (ImageView) findViewById(R.id.yellow4);

        sharedpreferences = getSharedPreferences("callerID", Context.MODE_PRIVATE);
        // A single editor is kept for the activity's life and committed only after a successful
        // save.
        editor = sharedpreferences.edit();

        // The starting colour is the same one Theme1SelectListener applies.
        image.setBackgroundColor(Color.parseColor("#FFC593"));
        lin_default.setOnClickListener(new DefaultThemeClickListener());
        lin_background.setOnClickListener(new ToggleBackgroundClickListener());
        yellow1.setOnClickListener(new Theme1SelectListener());
        yellow2.setOnClickListener(new Theme2SelectListener());
        yellow3.setOnClickListener(new Theme3SelectListener());
        yellow4.setOnClickListener(new Theme4SelectListener());
        save.setOnClickListener(new SaveClickListener());
        back.setOnClickListener(new BackClickListener());

    }

    /**
     * Hides the swatch panel and restores the first colour, but leaves the swatch borders as they
     * were.
     */
    class DefaultThemeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            rel_yellow.setVisibility(View.GONE);
            image.setBackgroundColor(Color.parseColor("#FFC593"));
        }
    }
    /**
     * Opening the panel always puts the border on yellow1, even when another swatch's colour is
     * still on `image`, because only the borders are reset here and not the colour.
     */
    class ToggleBackgroundClickListener implements View.OnClickListener{
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            if (rel_yellow.getVisibility()==View.GONE){
                rel_yellow.setVisibility(View.VISIBLE);
                yellow1.setBackgroundResource(R.drawable.selection_border);
                yellow2.setBackground(null);
                yellow3.setBackground(null);
                yellow4.setBackground(null);
            }else {
                rel_yellow.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Each of the four swatch listeners borders its own swatch, clears the other three and applies
     * its colour, so at most one swatch is bordered at a time.
     */
    class Theme1SelectListener implements View.OnClickListener{
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            yellow1.setBackgroundResource(R.drawable.selection_border);
            yellow2.setBackground(null);
            yellow3.setBackground(null);
            yellow4.setBackground(null);
            image.setBackgroundColor(Color.parseColor("#FFC593"));
        }
    }



    class Theme2SelectListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            yellow1.setBackground(null);
            yellow2.setBackgroundResource(R.drawable.selection_border);
            yellow3.setBackground(null);
            yellow4.setBackground(null);
            image.setBackgroundColor(Color.parseColor("#BBFF92"));            }

    }

    class Theme3SelectListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            yellow1.setBackground(null);
            yellow2.setBackground(null);
            yellow3.setBackgroundResource(R.drawable.selection_border);
            yellow4.setBackground(null);
            image.setBackgroundColor(Color.parseColor("#93FFFF"));            }
    }

    class Theme4SelectListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            yellow1.setBackground(null);
            yellow2.setBackground(null);
            yellow3.setBackground(null);
            yellow4.setBackgroundResource(R.drawable.selection_border);
            image.setBackgroundColor(Color.parseColor("#93FFB1"));            }
    }

    class SaveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            rel_yellow.setVisibility(View.GONE);
            // The picture is taken at once; "selection" and "bg" are written and the next screen
            // started only in onPostExecute, once the file has been written.
            new LoadData().execute();
        }
    }
    public class LoadData extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog mProgress;
        /**
         * The snapshot taken in onPreExecute; doInBackground only encodes and writes it.
         */
        Bitmap bmSave;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The view is drawn here, on the UI thread; only the file write runs in the background.
            bmSave = loadBitmapFromView(lin_image);
            pDialog = createSaveDailog(YellowThemeActivity.this);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The pattern gives an eight-digit date, an underscore and a six-digit time, so names
            // sort by time; two saves within one second get the same name and the later write
            // replaces the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            fname = sdf.format(new Date());

            return saveImg(bmSave, fname);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Exceptions from dismiss are swallowed so that "bg" is still stored.
            try {
                pDialog.dismiss();
                pDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // fname is always set here, because AsyncTask runs onPostExecute only after
            // doInBackground returns. A failed write stores nothing and stays on this screen.
            if (result) {
                // Only the file name is stored under "bg", not the directory saveImg writes into.
                editor.putInt("selection", 5);
                editor.putString("bg", fname + ".png");
                editor.commit();
                startActivity(new Intent(YellowThemeActivity.this, BackgroundThemeMainActivity.class));
            }

        }

    }
    /**
     * Encodes the whole PNG into memory first (PNG ignores the quality value of 100), then writes
     * it to a fixed directory. The result of mkdirs is ignored, so a directory that cannot be made
     * shows up as an IOException from createNewFile, which returns false. An existing file of that
     * name is overwritten, because createNewFile just returns false and the stream truncates it.
     */
    public boolean saveImg(Bitmap bitmap, String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File wallpaperDirectory = new File("/sdcard/ICallerScreen/");
        wallpaperDirectory.mkdirs();

        File f = new File(wallpaperDirectory, name + ".png");
        try {
            f.createNewFile();

            FileOutputStream fo;
            fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Renders a view into a new ARGB_8888 bitmap. A view not yet measured (height 0 or less) is
     * measured with no constraints, so the bitmap takes the view's wrap-content size, and it is
     * laid out at 0,0 before drawing. A view already on screen keeps its current width, height and
     * position. Bitmap.createBitmap throws when either size is 0.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap bitmap;

        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
            return bitmap;
        } else {
            cachedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            cachedCanvas = new Canvas(cachedBitmap);
            // Re-laying out with the view's own bounds leaves its position unchanged and only
            // makes sure it is laid out before draw.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(cachedCanvas);

            return cachedBitmap;
        }
    }
    /**
     * show runs before setContentView because a ProgressDialog builds its own content when first
     * shown, which would replace a layout set earlier. A BadTokenException from a window that
     * cannot host the dialog is ignored, and the dialog is still returned and configured.
     */
    public ProgressDialog createSaveDailog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.save_progressdialog);
        dialog.setMessage("Please wait...");
        return dialog;
    }
    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Leaves without saving, so the stored "selection" and "bg" are unchanged.
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
