/*
 * Lets the user build a picture-in-picture background from a gallery photo: the pick is copied to
 * a temp file, cropped by CropImage at 3:5, then decoded twice, once as a movable front image and
 * once as a background masked by the chosen pip shape. Each pip thumbnail loads a frame drawable,
 * shown over the images, and a shape drawable used as the mask. The decoded photos are kept in
 * CommanUtil.bitFront and bitBack, so a shape change can recompose without decoding again. The
 * blur seek bar works only once a photo has been cropped, and save renders rel_image to a
 * timestamped PNG on a background thread before opening BackgroundThemeMainActivity.
 */
package glorious.icaller.screen.callscreen;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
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

@SuppressWarnings("deprecation")
public class PipThemeActivity extends AppCompatActivity {

	LinearLayout back,save,lin_default,lin_shape,lin_gallery,lin_blur,lin_seek;
	/**
	 * imgView_frame shows the frame drawable, imgView_frontImage the movable photo and
	 * imgView_backgroundImage the masked photo; pip1 to pip6 are the shape thumbnails, and each
	 * handler gives the selection border to one of them and clears the other five.
	 */
	ImageView imgView_backgroundImage,imgView_frame, imgView_frontImage,pip1,pip2,
			pip3,pip4,pip5,pip6;
	/**
	 * Built afresh for each crop result and used for the bounds pass and then the real decodes.
	 */
	BitmapFactory.Options options;

	/**
	 * Gallery picks are copied to this file, and CropImage is given its path to read and write the
	 * cropped result.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * bmFront and bmBack are the two decodes of the cropped file; bitMain stays null in this
	 * class, so the branches that show it clear both image views.
	 */
	Bitmap bmFront, bmBack, bitMain = null;
	/**
	 * These request codes tell onActivityResult whether a result is a gallery pick or a finished
	 * crop.
	 */
	public static final int REQUEST_CODE_GALLERY = 1;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final String TAG = "Pip Theme Activity";
	/**
	 * Set in onCreate to external storage when it is mounted, otherwise to the app's internal
	 * files directory.
	 */
	private File mFileTemp;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work ends.
	 */
	private String fname = null;
	SharedPreferences sharedpreferences;
	/**
	 * Changes made through this editor are committed only after a successful save.
	 */
	SharedPreferences.Editor editor;
	SeekBar seek_blur;
	/**
	 * bitmap holds the frame only until it is shown, then the shape, so from then on it is the
	 * mask that compositing uses.
	 */
	Bitmap bitmap,shapeBitmap;
	RelativeLayout rel_image,lin_pip;
	/**
	 * Static and overwritten by each call to loadBitmapFromView that takes its laid-out branch.
	 */
	private static Bitmap viewBitmap;
	private static Canvas viewCanvas;
	Dialog pDialog;
	/**
	 * 1 once a crop result has been decoded, 0 after reset; the blur button checks it.
	 */
	int gallcount=0;
	// The background as last composed, before any blur; the seek bar blurs this, not what it
	// showed last. Cleared by each new composition and taken afresh on the next seek bar move.
	Bitmap blurSource;

	private void requestNewInterstitial()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout having been set first.
		setContentView(R.layout.pip_theme_activity);
		
		save=(LinearLayout)findViewById(R.id.save);
		back=(LinearLayout)findViewById(R.id.back);
		lin_default=(LinearLayout)findViewById(R.id.lin_default);
		lin_shape=(LinearLayout)findViewById(R.id.lin_shape);
		lin_gallery=(LinearLayout)findViewById(R.id.lin_gallery);
		lin_blur=(LinearLayout)findViewById(R.id.lin_blur);
		rel_image=(RelativeLayout)findViewById(R.id.lin_image);
		lin_seek=(LinearLayout)findViewById(R.id.lin_seek);
		seek_blur=(SeekBar)findViewById(R.id.seek_blur);
		lin_pip=(RelativeLayout)findViewById(R.id.lin_pip);
		pip1=(ImageView)findViewById(R.id.pip1);
		pip2=(ImageView)findViewById(R.id.pip2);
		pip3=(ImageView)findViewById(R.id.pip3);
		pip4=(ImageView)findViewById(R.id.pip4);
		pip5=(ImageView)findViewById(R.id.pip5);
		pip6=(ImageView)findViewById(R.id.pip6);

		// Back and the system back key both end this activity without saving.
		back.setOnClickListener(new BackClickListener());

		imgView_frontImage = (ImageView) findViewById(R.id.imgView_frontImage);
		imgView_backgroundImage = (ImageView) findViewById(R.id.imgView_backgroundImage);
		imgView_frame = (ImageView) findViewById(R.id.imgView_frame);
		sharedpreferences =getSharedPreferences("callerID", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		// The default frame stays until a shape is picked or the shape panel is opened.
		imgView_frame.setImageResource(R.drawable.pip_default);
		lin_default.setOnClickListener(new ResetClickListener());

		lin_shape.setOnClickListener(new ShapeToggleClickListener());

		pip1.setOnClickListener(new PipOneClickListener());

		pip2.setOnClickListener(new PipTwoClickListener());

		pip3.setOnClickListener(new PipThreeClickListener());

		pip4.setOnClickListener(new PipFourClickListener());

		pip5.setOnClickListener(new PipFiveClickListener());
		// Same steps as the PipNClickListener classes, with frame 6 and shape 6; a landscape photo
		// has its width halved and a portrait one keeps its size before masking.
		pip6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pip1.setBackground(null);
				pip2.setBackground(null);
				pip3.setBackground(null);
				pip4.setBackground(null);
				pip5.setBackground(null);
				pip6.setBackgroundResource(R.drawable.selection_border);

				// The frame is decoded into bitmap first so it can be shown, and only then does
				// bitmap become the shape.
				bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe6);
				shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape6);

				imgView_frame.setImageBitmap(bitmap);

				bitmap=shapeBitmap;

				// Both photos exist only after a crop result has been decoded, and reset clears
				// them.
				if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
				{
					imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
					imgView_frontImage.setOnTouchListener(new MultiTouchListener());
					if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
					{
						// compositeDrawableWithMask rescales to the mask's size anyway, so halving
						// an 800x600 photo to 400x600 changes only how much horizontal detail
						// reaches the mask, not the final size.
						imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
								CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
					}
					else
					{
						imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
								CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight(), true), bitmap));
					}
				}
				else {
					imgView_frontImage.setImageBitmap(bitMain);
					imgView_backgroundImage.setImageBitmap(bitMain);
				}

			}
		});


		lin_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both panels are hidden so that neither is left open over the picker's result.
				lin_seek.setVisibility(View.GONE);
				lin_pip.setVisibility(View.GONE);
				openGallery();

			}
		});

		lin_blur.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A second tap on blur closes the panel; opening it is refused until a photo is
				// cropped.
				if(lin_seek.getVisibility()!=View.GONE)
				{
					lin_seek.setVisibility(View.GONE);

				}
				else
				{
					if(gallcount==1)
					{
						lin_seek.setVisibility(View.VISIBLE);
						lin_pip.setVisibility(View.GONE);
						// onProgressChanged reads this view's drawing cache, which needs caching
						// enabled.
						imgView_backgroundImage.setDrawingCacheEnabled(true);
						// Each opening of the panel sets a new seek bar listener in place of the
						// last one.
						blurSeekbar();
					}
					else
					{
						Toast.makeText(PipThemeActivity.this, "First Choose image", Toast.LENGTH_SHORT).show();

					}

				}
			}
		});


		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The picture is taken at once; "bg" and "selection" are written and the next
				// activity started only in onPostExecute, once the file is saved.
				new LoadData().execute();
			}
		});

		// The temp file's location is decided once, and both the gallery copy and the crop use it.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}


	}

	/**
	 * Installs the listener that blurs the background as the seek bar moves; only progress changes
	 * do any work.
	 */
	private void blurSeekbar()
	{
		seek_blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The source is read from the view's drawing cache once per composed background,
				// before any blur, and copied, since the view redraws its cache in place.
				if(blurSource==null)
				{
					blurSource=imgView_backgroundImage.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
				}
				// Progress 0 shows that image with no blur applied.
				if(progress==0)
				{

					imgView_backgroundImage.setImageBitmap(blurSource);

				}
				else
				{
					Log.e("seek......", ""+progress);
					// Blur.fastblur is given the activity, the stored source and the current
					// progress.
					imgView_backgroundImage.setImageBitmap(Blur.fastblur(PipThemeActivity.this, blurSource, progress));
					imgView_backgroundImage.invalidate();
				}

			}
		});


	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

	}

	private void startCropImage() {
		// CropImage gets the temp file path with a 3:5 aspect and scaling on, and its result
		// arrives as REQUEST_CODE_CROP_IMAGE.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Cancelled or failed results are ignored, and super is called only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_GALLERY:
					try {
						// The picked content is copied to mFileTemp because the crop screen is
						// given a file path, not a content URI.
						InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
						copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
						startCropImage();
					} catch (Exception e) {
						// On any failure the error is logged and no crop is started.
						Log.e(TAG, "Error while creating temp file", e);
					}
					break;

				case REQUEST_CODE_CROP_IMAGE:
					String path = imageReturnedIntent.getStringExtra("image-path");
					// A result with no path returns early and skips the call to super below; the
					// decodes read mFileTemp, not this path.
					if (path == null) {
						return;
					}
					options = new BitmapFactory.Options();
					options.inSampleSize = 8;

					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mFileTemp.getPath(),options);

					int IMAGE_MAX_SIZE_WIDTH = 200;
					int IMAGE_MAX_SIZE_HEIGHT = 200;
					int scale = 1;
					// Doubles the sample size while halving again would leave both sides at least
					// 200; for a 1200x2000 crop, scale 1 gives 600 and 1000, scale 2 gives 300 and
					// 500, then 150 fails, so scale is 4 and the decode is about 300x500.
					while (options.outWidth / scale / 2 >= IMAGE_MAX_SIZE_WIDTH &&
							options.outHeight / scale / 2 >= IMAGE_MAX_SIZE_HEIGHT) {
						scale *= 2;
					}
					options.inSampleSize = scale;
					// inSampleSize 8 set above is replaced by the computed scale before any pixels
					// are decoded.
					options.inJustDecodeBounds = false;

					bmFront = BitmapFactory.decodeFile(mFileTemp.getPath(),options);
					CommanUtil.bitFront=bmFront;
					imgView_frontImage.setImageBitmap(bmFront);
					imgView_frontImage.setOnTouchListener(new MultiTouchListener());

					// A second decode gives the background its own bitmap, separate from the front
					// image.
					bmBack = BitmapFactory.decodeFile(mFileTemp.getPath(),options);
					CommanUtil.bitBack=bmBack;
					// Here the mask is whatever `bitmap` holds, which is the shape of the last pip
					// chosen. Before any shape is chosen there is no mask; picking a shape then
					// composes the background from CommanUtil.bitBack.
					if(bitmap!=null)
					{
						if(bmBack.getWidth()>=bmBack.getHeight())
						{
							imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(bmBack,
									bmBack.getWidth()/2, bmBack.getHeight(), true), bitmap));
						}
						else
						{
							imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(bmBack,
									bmBack.getWidth(), bmBack.getHeight(), true), bitmap));
						}
					}


					// Only from here can the blur panel be opened.
					gallcount=1;

					break;
			}


			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		}
	}

	// Keeps the source only where the mask is opaque. Every background is composed here, so the
	// blur seek bar's source is cleared, to be taken from the new one.
	public Bitmap compositeDrawableWithMask(Bitmap source, Bitmap mask) {

		// Every background is built in this method, so clearing blurSource here keeps the blur
		// from reading an older image.
		blurSource = null;
		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Scaling the source to the mask's exact size lines up their pixels when both are drawn at
		// 0,0.
		source = Bitmap.createScaledBitmap(source, mask.getWidth(), mask.getHeight(), true);

		Log.d("Width", source.getWidth() + "");
		Log.d("Height", source.getHeight() + "");

		// ARGB_8888 gives the output an alpha channel, so the areas the mask cuts away come out
		// transparent.
		final Bitmap output = Bitmap.createBitmap(mask.getWidth(),
				mask.getHeight(),

				Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(output);
		// DST_IN keeps the destination, already the source photo, scaled by the mask's alpha, so
		// the photo survives only where the mask is opaque.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(source, 0, 0, null);
		canvas.drawBitmap(mask, 0, 0, p);

		p.setXfermode(null);

		return output;

	}

	/**
	 * Compresses to PNG in memory first, then writes the bytes to ICallerScreen/<picname>.png; it
	 * returns false only when creating or writing the file throws IOException.
	 */
	public boolean saveImg(Bitmap finalBitmap,String picname) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File wallpaperDirectory = new File("/sdcard/ICallerScreen/");
		// The result of mkdirs is not checked; a missing directory surfaces as an IOException
		// below.
		wallpaperDirectory.mkdirs();
		File file = new File(wallpaperDirectory,picname+".png");
		try {
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Draws a view into a new ARGB_8888 bitmap, measuring and laying out the view itself if it has
	 * not been measured yet.
	 */
	public static Bitmap loadBitmapFromView(View v)
	{
		Bitmap bitmap;
		if (v.getMeasuredHeight() <= 0)
		{
			// UNSPECIFIED lets the view take its own wanted size, which then sets the bitmap's
			// size and the layout at 0,0.
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		}
		else

		{
			// An already measured view is drawn at its current width and height.
			viewBitmap=Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			viewCanvas=new Canvas(viewBitmap);
			// Laying out with its own bounds keeps the view where it is while it is drawn.
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(viewCanvas);

			bitmap=viewBitmap;
		}
		return bitmap;
	}

	/**
	 * Selects pip1: shows frame 1, makes shape 1 the mask and recomposes the background if a photo
	 * is loaded.
	 */
	class PipOneClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			pip1.setBackgroundResource(R.drawable.selection_border);
			pip2.setBackground(null);
			pip3.setBackground(null);
			pip4.setBackground(null);
			pip5.setBackground(null);
			pip6.setBackground(null);

			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe1);
			shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape1);

			imgView_frame.setImageBitmap(bitmap);

			bitmap=shapeBitmap;

			if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
			{
				imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
				imgView_frontImage.setOnTouchListener(new MultiTouchListener());
				if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
				}
				else
				{
					// Unlike the landscape branch, a portrait photo has its height halved here,
					// e.g. 300x500 to 300x250, before masking.
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight()/2, true), bitmap));
				}
			}
			else {
				imgView_frontImage.setImageBitmap(bitMain);
				imgView_backgroundImage.setImageBitmap(bitMain);
			}

		}
	}

	/**
	 * Selects pip2 with frame 2 and shape 2; a portrait photo keeps its size before masking.
	 */
	class PipTwoClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			pip1.setBackground(null);
			pip2.setBackgroundResource(R.drawable.selection_border);
			pip3.setBackground(null);
			pip4.setBackground(null);
			pip5.setBackground(null);
			pip6.setBackground(null);
			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe2);
			shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape2);

			imgView_frame.setImageBitmap(bitmap);

			bitmap=shapeBitmap;

			if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
			{
				imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
				imgView_frontImage.setOnTouchListener(new MultiTouchListener());
				if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
				}
				else
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight(), true), bitmap));
				}
			}
			else {
				imgView_frontImage.setImageBitmap(bitMain);
				imgView_backgroundImage.setImageBitmap(bitMain);
			}

		}
	}

	/**
	 * Selects pip3 with frame 3 and shape 3, masking the same way as pip2.
	 */
	class PipThreeClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			pip1.setBackground(null);
			pip2.setBackground(null);
			pip3.setBackgroundResource(R.drawable.selection_border);
			pip4.setBackground(null);
			pip5.setBackground(null);
			pip6.setBackground(null);
			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe3);
			shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape3);

			imgView_frame.setImageBitmap(bitmap);

			bitmap=shapeBitmap;

			if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
			{
				imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
				imgView_frontImage.setOnTouchListener(new MultiTouchListener());
				if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
				}
				else
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight(), true), bitmap));
				}
			}
			else {
				imgView_frontImage.setImageBitmap(bitMain);
				imgView_backgroundImage.setImageBitmap(bitMain);
			}

		}
	}

	/**
	 * Selects pip4 with frame 4 and shape 4, masking the same way as pip2.
	 */
	class PipFourClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			pip1.setBackground(null);
			pip2.setBackground(null);
			pip3.setBackground(null);
			pip4.setBackgroundResource(R.drawable.selection_border);
			pip5.setBackground(null);
			pip6.setBackground(null);
			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe4);
			shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape4);

			imgView_frame.setImageBitmap(bitmap);

			bitmap=shapeBitmap;

			if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
			{
				imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
				imgView_frontImage.setOnTouchListener(new MultiTouchListener());
				if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
				}
				else
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight(), true), bitmap));
				}
			}
			else {
				imgView_frontImage.setImageBitmap(bitMain);
				imgView_backgroundImage.setImageBitmap(bitMain);
			}

		}
	}

	/**
	 * Selects pip5 with frame 5 and shape 5, masking the same way as pip2.
	 */
	class PipFiveClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			pip1.setBackground(null);
			pip2.setBackground(null);
			pip3.setBackground(null);
			pip4.setBackground(null);
			pip5.setBackgroundResource(R.drawable.selection_border);
			pip6.setBackground(null);
			bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe5);
			shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape5);

			imgView_frame.setImageBitmap(bitmap);

			bitmap=shapeBitmap;

			if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
			{
				imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
				imgView_frontImage.setOnTouchListener(new MultiTouchListener());
				if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
				}
				else
				{
					imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
							CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight(), true), bitmap));
				}
			}
			else {
				imgView_frontImage.setImageBitmap(bitMain);
				imgView_backgroundImage.setImageBitmap(bitMain);
			}

		}
	}

	/**
	 * Shows a non-cancelable progress dialog; a BadTokenException from show, thrown when the
	 * window can no longer host it, is swallowed, and the content view is set after show.
	 */
	public ProgressDialog createSaveDailog(Context mContext)
	{
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		try
		{
			progressDialog.show();
		}

		catch (WindowManager.BadTokenException exception) {}
		progressDialog.setCancelable(false);
		progressDialog.setContentView(R.layout.save_progressdialog);
		progressDialog.setMessage("Please wait...");
		return progressDialog;
	}

	//---------------------- Layout toggled click listener --------------------

	class ShapeToggleClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The blur panel is hidden so that only one panel is open at a time.
			lin_seek.setVisibility(View.GONE);
			// Opening the shape panel always reselects pip1 and recomposes with shape 1; closing
			// it keeps the current shape.
			if(lin_pip.getVisibility()==View.GONE)
			{
				lin_pip.setVisibility(View.VISIBLE);

				pip1.setBackgroundResource(R.drawable.selection_border);
				pip2.setBackground(null);
				pip3.setBackground(null);
				pip4.setBackground(null);
				pip5.setBackground(null);
				pip6.setBackground(null);

				bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipframe1);
				shapeBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.pipshape1);

				imgView_frame.setImageBitmap(bitmap);

				bitmap=shapeBitmap;

				if(CommanUtil.bitFront!=null && CommanUtil.bitBack!=null)
				{
					imgView_frontImage.setImageBitmap(CommanUtil.bitFront);
					imgView_frontImage.setOnTouchListener(new MultiTouchListener());
					if(CommanUtil.bitBack.getWidth()>=CommanUtil.bitBack.getHeight())
					{
						imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
								CommanUtil.bitBack.getWidth()/2, CommanUtil.bitBack.getHeight(), true), bitmap));
					}
					else
					{
						// Like pip1, a portrait photo has its height halved before masking.
						imgView_backgroundImage.setImageBitmap(compositeDrawableWithMask(Bitmap.createScaledBitmap(CommanUtil.bitBack,
								CommanUtil.bitBack.getWidth(), CommanUtil.bitBack.getHeight()/2, true), bitmap));
					}
				}
				else {
					imgView_frontImage.setImageBitmap(bitMain);
					imgView_backgroundImage.setImageBitmap(bitMain);
				}
			}
			else
			{
				lin_pip.setVisibility(View.GONE);
			}



		}
	}

	/**
	 * Resets to the default frame and forgets the photos; the image views keep what they show, and
	 * bitmap keeps the last shape as mask for the next crop.
	 */
	class ResetClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			lin_seek.setVisibility(View.GONE);
			lin_pip.setVisibility(View.GONE);
			imgView_frame.setImageResource(R.drawable.pip_default);
			// Together with the nulls below, this stops blur and shape changes from using the old
			// photo until a new crop.
			gallcount=0;

			CommanUtil.bitFront=null;
			CommanUtil.bitBack=null;

		}
	}

	class BackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			finish();


		}
	}

	/**
	 * Saves the composed screen as a PNG off the UI thread and, on success, records it and opens
	 * the theme screen.
	 */
	public class LoadData extends AsyncTask<Void, Void, Boolean>
	{
		ProgressDialog mProgress;
		Bitmap bmSave;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The view is drawn here, on the UI thread; only the file write runs in the background.
			bmSave=loadBitmapFromView(rel_image);
			// The dialog is kept in the activity's pDialog field, which onPostExecute dismisses
			// and clears.
			pDialog=createSaveDailog(PipThemeActivity.this);
			pDialog.show();

		}
		@Override
		protected Boolean doInBackground(Void... params)
		{

			// Names the file with a timestamp to the second, so saves in different seconds get
			// different names.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date now = new Date();
			fname = formatter.format(now);
			// The result of saveImg decides in onPostExecute whether anything is stored.
			return saveImg(bmSave,fname);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			try
			{

				// Dismissal is wrapped because the dialog may no longer be attached when the task
				// ends.
				pDialog.dismiss();
				pDialog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}


			// A failed write stores nothing and stays on this screen.
			if(result)
			{
				// Only the file name is stored under "bg", without the ICallerScreen folder that
				// saveImg writes to.
				editor.putString("bg",fname+".png");
				editor.putInt("selection",4);
				editor.commit();
				startActivity(new Intent(PipThemeActivity.this, BackgroundThemeMainActivity.class));
			}}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
