/*
 * Builds a call-screen background image from three stacked views: a frame, a background photo cut
 * to a shape mask and optionally blurred, and a front photo the user can drag. Pressing choose
 * (lin_choose) loads the frame and mask and opens the picker for the background. Results return
 * through onActivityResult, where pickTarget decides which view gets the image. gallcount records
 * that a background exists and gates the gallery (front) and blur buttons. Save renders rel_image
 * to a PNG and stores its name in the "callerID" preferences before opening
 * BackgroundThemeMainActivity.
 */
package glorious.icaller.screen.callscreen;

import android.app.Activity;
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

public class BlurThemeActivity extends AppCompatActivity {

    public static final String TAG = "Blur Theme Activity";
    Bitmap bitMain = null;
    LinearLayout save, back, lin_default, lin_gallery, lin_blur,lin_seek;
    LinearLayout lin_choose;
    RelativeLayout rel_image;
    ImageView imgView_frontImage, imgView_backgroundImage, imgView_frame;

    /**
     * Written only by loadBitmapFromView's measured branch, which replaces both with a new bitmap
     * of the view's current size on each call.
     */
    private static Canvas cachedCanvas = null;
    private static Bitmap cachedBitmap = null;
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Shared scratch file: a gallery pick is copied here before cropping, and the crop branch of
     * onActivityResult decodes the image back from this same path.
     */
    private File mFileTemp;
    /**
     * After choose is pressed with selected at 0, bitmap holds the shape mask that
     * compositeDrawableWithMask cuts each new background to.
     */
    Bitmap bmFront, bmBack,bitmap,shapeBitmap;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private String fname = null;
    BitmapFactory.Options options;
    /**
     * 1 once a background has been set; DefaultClickListener resets it to 0. GalleryClickListener
     * and BlurClickListener refuse to act while it is 0.
     */
    int gallcount = 0;
    int pickTarget = 1;
    /**
     * 1 after a pick has reached the crop branch. While 0, ChooseClickListener reloads the frame
     * and mask before picking.
     */
    int selected=0;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    Dialog pDialog;
    SeekBar seek_blur;
    // The background as last picked, before any blur; the seek bar blurs this, not what it showed
    // last. Cleared by each new background and taken afresh on the next seek bar move.
    Bitmap blurSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blur_theme_activity);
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
        lin_seek=(LinearLayout)findViewById(R.id.lin_seek);
        seek_blur=(SeekBar)findViewById(R.id.seek_blur);
        sharedpreferences = getSharedPreferences("callerID", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        imgView_frame.setImageResource(R.drawable.blur_default);

        back.setOnClickListener(new FinishClickListener());
        lin_default.setOnClickListener(new DefaultClickListener());
        lin_gallery.setOnClickListener(new GalleryClickListener());
        lin_choose.setOnClickListener(new ChooseClickListener());
        lin_blur.setOnClickListener(new BlurClickListener());


        // Uses external storage when it is mounted, otherwise the app's private files directory.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        save.setOnClickListener(new SaveClickListener());
    }

    private void requestNewInterstitial() {

    }

    private void blurSeekbar(){
        seek_blur.setOnSeekBarChangeListener(new BlurSeekBarListener());
    }

    /**
     * Encodes the whole image to PNG in memory, then writes it to ICallerScreen/<name>.png under
     * /sdcard. The PNG quality argument has no effect because PNG is lossless. It returns false
     * only if creating or writing the file throws IOException.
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


    public static Bitmap loadBitmapFromView(View v) {
        Bitmap returnedBitmap;
        // A view that has not been measured is measured with UNSPECIFIED specs and laid out at its
        // natural size, so the capture uses that size rather than the on-screen bounds.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
            returnedBitmap = b;
        } else {

            // An already measured view is drawn at its current width and height, and the result is
            // also kept in the static cache fields.
            cachedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            cachedCanvas = new Canvas(cachedBitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(cachedCanvas);
            returnedBitmap = cachedBitmap;
        }

        return returnedBitmap;
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * The crop screen gets the temp file's path and a 3:5 aspect ratio. Its result comes back
     * under REQUEST_CODE_CROP_IMAGE, which reads the "image-path" extra.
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
     * Copies in 1024-byte chunks until read returns -1. It does not close either stream; the
     * caller closes them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK is ignored entirely, including the call to super.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    try {
                        // Copies the picked content URI into mFileTemp so the crop screen can open
                        // it as a plain file path.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCropImage();

                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;

                // Request code 2 comes from the picker intents started by the choose and gallery
                // listeners.
                case 2:


                    if (pickTarget == 1) {
                        Bitmap photo = ImagePicker.getImageFromResult(BlurThemeActivity.this, resultCode, data);
                        imgView_frontImage.setImageBitmap(photo);
                        imgView_frontImage.setOnTouchListener(new MultiTouchListener());

                    } else if (pickTarget == 2) {

                        Bitmap photo = ImagePicker.getImageFromResult(BlurThemeActivity.this, resultCode, data);
                        imgView_backgroundImage.setImageBitmap(photo);
                        gallcount = 1;
                        blurSource = null;

                    }
                    // continues into the cropped image handling below

                case REQUEST_CODE_CROP_IMAGE:

                    String path = data.getStringExtra("image-path");
                    // Without an "image-path" extra the method returns here. The image shown above
                    // stays, but selected is not set and super is not called.
                    if (path == null) {

                        return;
                    }
                    // The first decode only reads the image bounds; it does not allocate pixels.
                    // The inSampleSize of 8 set here is replaced at the second pass.
                    options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mFileTemp.getPath(), options);
                    int scale = 1;
                    // Doubles scale while halving both sides would still leave at least 200
                    // pixels. For example, 1600x1200 gives scale 2 (800x600), then 4 (400x300). It
                    // stops there because 200x150 fails on height, so the image decodes at
                    // 400x300.
                    while (options.outWidth / scale / 2 >= 200
                            && options.outHeight / scale / 2 >= 200) {
                        scale *= 2;
                    }
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;

                    // pickTarget is 1 for the front image and 2 for the background; the click
                    // listeners set it before launching the picker.
                    if (pickTarget == 1) {
                        bmFront = BitmapFactory.decodeFile(mFileTemp.getPath(), options);
                        CommanUtil.bitFront = bmFront;
                        imgView_frontImage.setImageBitmap(bmFront);
                        imgView_frontImage.setOnTouchListener(new MultiTouchListener());

                    } else if (pickTarget == 2) {

                        bmBack = BitmapFactory.decodeFile(mFileTemp.getPath(), options);

                        CommanUtil.bitBack = bmBack;

                        // Landscape images are squeezed to half width first. Both branches are
                        // rescaled to the mask's size inside compositeDrawableWithMask, so the
                        // final size comes from the mask.
                        if (bmBack.getWidth() >= bmBack.getHeight()) {
                            Bitmap bm_scaled = Bitmap.createScaledBitmap(bmBack,
                                    bmBack.getWidth() / 2, bmBack.getHeight(),
                                    true);
                            Bitmap bitmap_final = compositeDrawableWithMask(
                                    bm_scaled, bitmap);
                            imgView_backgroundImage.setImageBitmap(bitmap_final);

                        } else {

                            Bitmap bm_scaled = Bitmap.createScaledBitmap(bmBack,
                                    bmBack.getWidth(), bmBack.getHeight(),
                                    true);
                            Bitmap bitmap_final = compositeDrawableWithMask(
                                    bm_scaled, bitmap);
                            imgView_backgroundImage.setImageBitmap(bitmap_final);
                        }

                        gallcount = 1;
                        blurSource = null;
                    }
                    selected=1;
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scales src to the mask's exact size and returns a new ARGB_8888 bitmap of that size. The
     * mask must be non-null; it is set when choose runs with selected at 0.
     */
    public Bitmap compositeDrawableWithMask(Bitmap src, Bitmap mask) {
        src = Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), true);
        Log.d("Width", "" + src.getWidth());
        Log.d("Height", "" + src.getHeight());
        Bitmap output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn source only where the mask is opaque, scaled by the
        // mask's alpha. Pixels under transparent mask areas become fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return output;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Saves the composed picture off the UI thread. Preferences and navigation wait for the
     * write's result.
     */
    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        Dialog mProgress = null;
        Bitmap bmSave;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view is drawn here, on the UI thread; only the file write runs in the background.
            bmSave = loadBitmapFromView(rel_image);
        }

        protected Boolean doInBackground(Void... params) {

            // The file name is the current local time to the second, so two saves in the same
            // second write to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            fname = sdf.format(new Date());
            return saveImg(bmSave, fname);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A failed write stores nothing and stays on this screen.
            if (result) {
                editor.putString("bg", fname + ".png");
                editor.putInt("selection", 1);
                editor.commit();
                startActivity(new Intent(BlurThemeActivity.this, BackgroundThemeMainActivity.class));
            }
            try {
                mProgress.dismiss();

                mProgress = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            finish();
        }
    }

    class DefaultClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Puts back the default frame and clears both flags. The next choose then reloads the
            // mask, and gallery and blur stay blocked until a new background is picked.
            lin_seek.setVisibility(View.GONE);

            imgView_frame.setImageResource(R.drawable.blur_default);
            selected = 0;
            gallcount=0;
        }
    }

    class ChooseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            lin_seek.setVisibility(View.GONE);
            // The frame and mask are decoded only on the first choose after a reset. Later picks
            // reuse the mask already held in bitmap.
            if(selected == 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_bg);
                shapeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blur_shape);


                imgView_frame.setImageBitmap(bitmap);

                // From here bitmap refers to the shape mask, not the frame drawn just above.
                bitmap = shapeBitmap;
                pickTarget = 2;
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(BlurThemeActivity.this);
                startActivityForResult(chooseImageIntent, 2);
            }else{
                pickTarget = 2;
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(BlurThemeActivity.this);
                startActivityForResult(chooseImageIntent, 2);
            }
        }
    }
    class GalleryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            lin_seek.setVisibility(View.GONE);
            // A front image can only be added once a background has been set.
            if (gallcount == 0) {
                Toast.makeText(BlurThemeActivity.this, "First choose image", Toast.LENGTH_SHORT).show();
            }else{

                pickTarget = 1;
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(BlurThemeActivity.this);
                startActivityForResult(chooseImageIntent, 2);
            }
        }
    }



    class BlurClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Acts as a toggle: a visible slider is hidden, and a hidden one is shown only when a
            // background exists.
            if(lin_seek.getVisibility()!=View.GONE){
                lin_seek.setVisibility(View.GONE);
            }else {
                if (gallcount == 1) {
                    lin_seek.setVisibility(View.VISIBLE);
                    // The drawing cache must be on so BlurSeekBarListener can read the
                    // background's rendered pixels on its first move.
                    imgView_backgroundImage.setDrawingCacheEnabled(true);
                    blurSeekbar();

                } else {
                    Toast.makeText(BlurThemeActivity.this, "First Choose image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }




    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The picture is taken at once; "bg" and "selection" are written and the next screen
            // started only in onPostExecute, once the file is saved.
            new LoadData().execute();
        }
    }


    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {

            // The cache is read once per picked background, before any blur, and copied, since the
            // view redraws its cache in place.
            if (blurSource == null) {
                blurSource = imgView_backgroundImage.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            }
            // Progress 0 brings back the unblurred copy. Every other value blurs that same copy
            // again, so blurs never stack across moves.
            if (progress == 0) {
                imgView_backgroundImage.setImageBitmap(blurSource);
            } else {
                Log.e("seek......", "" + progress);
                // The slider's progress value is passed straight to Blur.fastblur together with
                // the saved source.
                imgView_backgroundImage.setImageBitmap(Blur.fastblur(BlurThemeActivity.this, blurSource, progress));
                imgView_backgroundImage.invalidate();

            }

        }
    }
}
