/*
 * Builds a heart-shaped call screen picture: the user picks a background, which is cut to a heart
 * shape and can be blurred, then a front photo that can be moved by touch, and saves the composed
 * layout as a PNG. The option bars launch an image picker with request code 2 and record the
 * target in pickTarget, and onActivityResult sends the returned bitmap to the front or background
 * view. The fields gallcount and selected set the order: a background must be chosen before the
 * front photo or the blur. Saving runs LoadData, which renders rel_image to a bitmap, writes it
 * under /sdcard/ICallerScreen, stores the file name in the "callerID" preferences and opens
 * BackgroundThemeMainActivity.
 */
package glorious.icaller.screen.callscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import glorious.icaller.screen.R;
import glorious.icaller.screen.callscreen.collageviews.MultiTouchListener;
import glorious.icaller.screen.callscreen.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeartThemeActivity extends AppCompatActivity {
    RelativeLayout rel_image;

    LinearLayout lin_default, lin_gallery, lin_blur, lin_choose, lin_seek, save, back;
    SeekBar seek_blur;
    SharedPreferences sharedpreferences;
    Bitmap bitMain = null;
    Dialog pDialog;
    private String fname = null;
    /**
     * These hold the capture from the last loadBitmapFromView call on a view that was already laid
     * out; because they are static, every instance of this activity shares them.
     */
    private static Bitmap viewBitmap;
    private static Canvas viewCanvas;
    SharedPreferences.Editor editor;
    ImageView imgView_frontImage, imgView_backgroundImage, imgView_frame;
    /**
     * This is the mask passed to compositeDrawableWithMask. After the first background pick it
     * holds the heart shape, having held the heart_back frame image only briefly.
     */
    Bitmap bitmap;
    /**
     * Set to 1 once a background has been shown and to 0 by the default button; while it is 0, the
     * front-photo and blur buttons only show a toast.
     */
    int gallcount = 0;
    /**
     * Chooses which view the next picker result fills: 1 for the front photo, 2 for the heart
     * background.
     */
    int pickTarget = 1;
    public static final String TAG = "Heart Theme Activity";
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Scratch file shared by the gallery copy, the crop screen and the decode in onActivityResult.
     */
    private File mFileTemp;
    private static final int PICK_IMAGE_ID = 234;
    /**
     * Stays 0 until onActivityResult reaches its decode step; while it is 0, choosing a background
     * first reloads the heart frame and the mask.
     */
    int selected = 0;
    Bitmap shapeBitmap;
    Bitmap bmFront, bmBack;
    BitmapFactory.Options options;
    /**
     * The background as last picked, before any blur; the seek bar blurs this, not what it showed
     * last. Cleared by each new background and taken afresh on the next seek bar move.
     */
    Bitmap blurSource;


    private void requestNewInterstitial() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_theme_activity);

        save = (LinearLayout) findViewById(R.id.save);
        back = (LinearLayout) findViewById(R.id.back);
        lin_default = (LinearLayout) findViewById(R.id.lin_default);
        lin_gallery = (LinearLayout) findViewById(R.id.lin_gallery);
        lin_blur = (LinearLayout) findViewById(R.id.lin_blur);
        lin_choose = (LinearLayout) findViewById(R.id.lin_choose);


        rel_image = (RelativeLayout) findViewById(R.id.rel_image);

        imgView_frontImage = (ImageView) findViewById(R.id.imgView_frontImage);
        imgView_backgroundImage = (ImageView) findViewById(R.id.imgView_backgroundImage);
        imgView_frame = (ImageView) findViewById(R.id.imgView_frame);

        lin_seek = (LinearLayout) findViewById(R.id.lin_seek);
        seek_blur = (SeekBar) findViewById(R.id.seek_blur);

        sharedpreferences = getSharedPreferences("callerID", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // The frame starts as the plain heart; the choose button swaps it for heart_back.
        imgView_frame.setImageResource(R.drawable.heart_default);

        back.setOnClickListener(new BackClickListener());
        lin_default.setOnClickListener(new DefaultThemeClickListener());
        lin_gallery.setOnClickListener(new GalleryClickListener());
        lin_choose.setOnClickListener(new ChooseImageClickListener());
        lin_blur.setOnClickListener(new BlurToggleClickListener());

        // The temp file goes on external storage when that is mounted, otherwise in the app's
        // private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        save.setOnClickListener(new SaveClickListener());
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();


        }
    }

    class DefaultThemeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Restores the plain heart frame and resets both gates, so a background must be picked
            // again before the front photo or the blur; the image views keep what they already
            // show.
            lin_seek.setVisibility(View.GONE);
            imgView_frame.setImageResource(R.drawable.heart_default);
            selected = 0;
            gallcount = 0;
        }
    }

    class GalleryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            lin_seek.setVisibility(View.GONE);
            // A front photo is refused until a background is set; its result returns under request
            // code 2 with pickTarget 1.
            if (gallcount == 0) {
                Toast.makeText(HeartThemeActivity.this, "First choose image", Toast.LENGTH_SHORT).show();
            } else {
                pickTarget = 1;
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(HeartThemeActivity.this);
                startActivityForResult(chooseImageIntent, 2);
            }
        }
    }

    class ChooseImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            lin_seek.setVisibility(View.GONE);
            // The first background pick loads heart_back into the frame and the heart shape as the
            // mask; later picks reuse the mask already held in bitmap.
            if (selected == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart_back);
                shapeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart_shape);
                imgView_frame.setImageBitmap(bitmap);
                // the heart shape becomes the mask for the background image
                bitmap = shapeBitmap;
                pickTarget = 2;
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(HeartThemeActivity.this);
                startActivityForResult(chooseImageIntent, 2);
            } else {
                pickTarget = 2;
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(HeartThemeActivity.this);
                startActivityForResult(chooseImageIntent, 2);
            }
        }
    }

    class BlurToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (lin_seek.getVisibility() == View.GONE) {

                // The slider opens only after a background is set. The drawing cache is enabled so
                // the listener can read the rendered background, and each opening installs a fresh
                // listener.
                if(gallcount==1){
                    lin_seek.setVisibility(View.VISIBLE);
                    imgView_backgroundImage.setDrawingCacheEnabled(true);
                    blurSeekbar();
                }else{
                    Toast.makeText(HeartThemeActivity.this,"First select background image",Toast.LENGTH_SHORT).show();
                }

            } else {
                lin_seek.setVisibility(View.GONE);
            }
        }
    }

    private void blurSeekbar() {
        seek_blur.setOnSeekBarChangeListener(new BlurSeekBarListener());
    }

    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Reads what the view renders once per picked background, before any blur, and copies
            // it, since the view redraws its cache in place. At progress 0 that capture is shown
            // unblurred; otherwise progress is the blur radius.
            if (blurSource == null) {
                blurSource = imgView_backgroundImage.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            }

            if (progress == 0) {
                imgView_backgroundImage.setImageBitmap(blurSource);
            } else {
                Log.e("seek......", "" + progress);
                imgView_backgroundImage.setImageBitmap(Blur.fastblur(HeartThemeActivity.this, blurSource, progress));
                imgView_backgroundImage.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Compresses the whole image to PNG in memory, then writes the bytes to
     * /sdcard/ICallerScreen/<name>.png, creating the folder if it is missing. Any IOException is
     * printed and reported as false, and an existing file with the same name is overwritten.
     */
    public boolean saveImg(Bitmap image, String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File wallpaperDirectory = new File("/sdcard/ICallerScreen/");
        wallpaperDirectory.mkdirs();
        File f = new File(wallpaperDirectory, name + ".png");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The picture is taken at once; this screen closes, "bg" and "selection" are written
            // and the next activity started only in LoadData.onPostExecute, once the file is saved.
            new LoadData().execute();


        }
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        Bitmap bmSave;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view is drawn here, on the UI thread; only the file write runs in the background.
            bmSave = loadBitmapFromView(rel_image);
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {

            // The name is the current time to the second, so two saves in the same second write to
            // the same file.
            fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            return saveImg(bmSave, fname);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Any exception from dismissing the dialog is caught and printed, so the result
                // handling below still runs.
                pDialog.dismiss();
                pDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed write stores nothing and stays on this screen.
            if (result) {
                // finish() only marks the screen to close; the preference writes and the start of
                // the next activity below still run.
                finish();
                editor.putString("bg", fname + ".png");
                editor.putInt("selection", 2);
                editor.commit();
                startActivity(new Intent(HeartThemeActivity.this, BackgroundThemeMainActivity.class));
            }

        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its own size. A view with no measured height
     * is first measured without limits and laid out at (0,0) so it has a size to draw at. A view
     * that is already laid out is drawn at its current width and height, laid out again at its own
     * bounds, and the result is also kept in the static fields.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(canvas);
            return bitmap;
        } else {

            viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(viewCanvas);
            return viewBitmap;
        }
    }

    /**
     * Asks the system picker for any image; the result, under REQUEST_CODE_GALLERY, is copied into
     * mFileTemp and then cropped.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Opens CropImage on mFileTemp with scaling on and a 3:5 aspect ratio; its result comes back
     * under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Results other than RESULT_OK are ignored completely, and the super call is skipped too.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    try {
                        // A failure while opening, copying or starting the crop is logged, and
                        // that result is dropped.
                        InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();

                        startCropImage();

                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;
                case 2:

                    // The picker's bitmap goes to the view named by pickTarget. A new background
                    // also clears blurSource, so the next blur reads the new picture.
                    if (pickTarget == 1) {
                        Bitmap photo = ImagePicker.getImageFromResult(this, resultCode, imageReturnedIntent);
                        imgView_frontImage.setImageBitmap(photo);
                        imgView_frontImage.setOnTouchListener(new MultiTouchListener());

                    } else if (pickTarget == 2) {
                        Bitmap photo = ImagePicker.getImageFromResult(this, resultCode, imageReturnedIntent);
                        imgView_backgroundImage.setImageBitmap(photo);
                        gallcount = 1;
                        blurSource = null;
                    }

                    // falls through to load the cropped image
                case REQUEST_CODE_CROP_IMAGE:

                    // Without an "image-path" extra the method returns here, which leaves selected
                    // unchanged and skips super.onActivityResult.
                    String path = imageReturnedIntent.getStringExtra("image-path");
                    if (path == null) {

                        return;
                    }

                    options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    options.inJustDecodeBounds = true;
                    // This first pass reads only the size of mFileTemp, not the file named by the
                    // path in the intent.
                    BitmapFactory.decodeFile(mFileTemp.getPath(), options);

                    // Doubles the sample size while one more halving would keep both sides at 200
                    // pixels or more. For a 1600x1200 file, a factor of 1 gives 800x600, so it
                    // moves to 2; 2 gives 400x300, so it moves to 4; at 4 the height would drop to
                    // 150, so the loop stops and the image decodes at about 400x300.
                    int scaleFactor = 1;

                    while (options.outWidth / scaleFactor / 2 >= 200 && options.outHeight / scaleFactor / 2 >= 200) {
                        scaleFactor *= 2;
                    }
                    options.inSampleSize = scaleFactor;
                    options.inJustDecodeBounds = false;


                    if (pickTarget == 1) {

                        bmFront = BitmapFactory.decodeFile(mFileTemp.getPath(), options);
                        CommanUtil.bitFront = bmFront;
                        imgView_frontImage.setImageBitmap(bmFront);
                        imgView_frontImage.setOnTouchListener(new MultiTouchListener());

                    } else if (pickTarget == 2) {

                        bmBack = BitmapFactory.decodeFile(mFileTemp.getPath(), options);
                        CommanUtil.bitBack = bmBack;
                        // An image at least as wide as it is tall is first squeezed to half its
                        // width, so 800x600 becomes 400x600; a taller image passes at full size.
                        // compositeDrawableWithMask then scales either one to the mask's size.
                        if (bmBack.getWidth() >= bmBack.getHeight()) {
                            imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(
                                    Bitmap.createScaledBitmap(bmBack, bmBack.getWidth() / 2, bmBack.getHeight(), true), bitmap));

                        } else if (bmBack.getWidth() <= bmBack.getHeight()) {
                            imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(
                                    Bitmap.createScaledBitmap(bmBack, bmBack.getWidth(), bmBack.getHeight(), true), bitmap));
                        }

                        gallcount = 1;
                        blurSource = null;
                    }
                    // Marks that an image was decoded, so later background picks skip reloading
                    // the heart frame and the mask.
                    selected = 1;
                    break;
            }

            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    /**
     * Scales the image to exactly the mask's size, draws it, then draws the mask over it with
     * DST_IN. Each output pixel keeps the image's colour, with its alpha multiplied by the mask's
     * alpha, so pixels outside the heart come out transparent. The result is a new ARGB_8888
     * bitmap the size of the mask.
     */
    public Bitmap compositeDrawableWithMask(Bitmap drawable, Bitmap mask) {

        drawable = Bitmap.createScaledBitmap(drawable, mask.getWidth(), mask.getHeight(), true);
        Log.d("Width", "" + drawable.getWidth());
        Log.d("Height", "" + drawable.getHeight());

        Bitmap bitOut = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitOut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // keep only the parts of the image covered by the mask
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(drawable, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return bitOut;
    }

    @Override
    public void onBackPressed() {

        // Runs the default back handling, then finishes this screen in case that handling did not.
        super.onBackPressed();
        finish();

    }


}
