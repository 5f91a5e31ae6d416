/*
 * Lets the user pick one of six neon previews and saves what lin_image shows as a PNG background.
 * onCreate wires the click listeners. Each neon listener borders its own thumbnail, clears the
 * other five and swaps the preview image. Save runs LoadData: it snapshots lin_image, saveImg
 * writes the file in the background, and on success the file name and selection 3 go to the
 * "callerID" preferences before BackgroundThemeMainActivity opens. fname links the background step
 * to onPostExecute.
 */
package glorious.icaller.screen.callscreen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class NeonThemeActivity extends AppCompatActivity {

	/**
	 * Set in doInBackground and read in onPostExecute. It stays null until the first save runs.
	 */
	private String fname = null;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	LinearLayout save, back, lin_background, lin_image, lin_default;
	ImageView image;
	RelativeLayout rel_neon;
	ImageView neon1, neon2, neon3, neon4, neon5, neon6;
	/**
	 * These are written only by the measured branch of loadBitmapFromView. They keep the last
	 * capture as static state shared by every instance.
	 */
	private static Bitmap viewBitmap;
	private static Canvas viewCanvas;
	/**
	 * Created and shown in onPreExecute, then dismissed and set to null in onPostExecute.
	 */
	Dialog pDialog;

	private void requestNewInterstitial() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neon_theme_activity);


		save = (LinearLayout) findViewById(R.id.save);
		back = (LinearLayout) findViewById(R.id.back);

		lin_image = (LinearLayout) findViewById(R.id.lin_image);
		image = (ImageView) findViewById(R.id.image);
		lin_default = (LinearLayout) findViewById(R.id.lin_default);
		lin_background = (LinearLayout) findViewById(R.id.lin_background);
		rel_neon = (RelativeLayout) findViewById(R.id.rel_neon);

		neon1 = (ImageView) findViewById(R.id.neon1);
		neon2 = (ImageView) findViewById(R.id.neon2);
		neon3 = (ImageView) findViewById(R.id.neon3);
		neon4 = (ImageView) findViewById(R.id.neon4);
		neon5 = (ImageView) findViewById(R.id.neon5);
		neon6 = (ImageView) findViewById(R.id.neon6);
		

		// The private "callerID" store. The editor is kept so onPostExecute can commit "bg" and
		// "selection" without opening it again.
		sharedpreferences = getSharedPreferences("callerID",
				Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();


		back.setOnClickListener(new BackButtonListener());

		// The starting preview matches neon1, the thumbnail that BackgroundToggleListener borders
		// when it opens the row.
		image.setImageResource(R.drawable.neontheme1);

		lin_default.setOnClickListener(new DefaultThemeListener());

		lin_background.setOnClickListener(new BackgroundToggleListener());

		neon1.setOnClickListener(new Neon1SelectListener());

		neon2.setOnClickListener(new Neon2SelectListener());

		neon3.setOnClickListener(new Neon3SelectListener());

		neon4.setOnClickListener(new Neon4SelectListener());

		neon5.setOnClickListener(new Neon5SelectListener());

		// Follows the same pattern as the named listener classes: neon6 gets the border, the other
		// five are cleared, and the preview shows neontheme6.
		neon6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				neon6.setBackgroundResource(R.drawable.selection_border);
				neon1.setBackground(null);
				neon2.setBackground(null);
				neon3.setBackground(null);
				neon4.setBackground(null);
				neon5.setBackground(null);
				image.setImageResource(R.drawable.neontheme6);

			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture is taken at once; "bg" and "selection" are written and the next
				// screen started only in onPostExecute, once the PNG is written.
				new LoadData().execute();
			}
		});

	}

	/**
	 * The UI thread runs onPreExecute and onPostExecute. Only doInBackground runs on the worker
	 * thread.
	 */
	public class LoadData extends AsyncTask<Void, Void, Boolean> {
		Bitmap bmSave;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This captures lin_image as drawn right now, on the UI thread, so the saved image is
			// whichever preview was last selected. Only the file write runs in the background.
			bmSave = loadBitmapFromView(lin_image);
			pDialog = createSaveDailog(NeonThemeActivity.this);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// create a date string for saving the file
			SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// The name has one-second precision. Two saves in the same second produce the same
			// name, and the second write overwrites the first file.
			fname = date.format(new Date());

			return saveImg(bmSave, fname);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A failed write stores nothing and stays on this screen.
			if (result) {
				// Only the bare name plus ".png" is stored, which matches what saveImg appended.
				// The directory is not part of the stored value.
				editor.putString("bg", fname + ".png");
				editor.putInt("selection", 3);
				editor.commit();
				startActivity(new Intent(NeonThemeActivity.this, BackgroundThemeMainActivity.class));
			}
		}

	}

	/**
	 * Encodes the whole bitmap to PNG in memory, then writes the bytes to the fixed directory. The
	 * result of mkdirs is not checked. If the directory is missing, createNewFile or the stream
	 * throws IOException and the method returns false. An existing file of the same name is
	 * truncated and rewritten.
	 */
	public boolean saveImg(Bitmap bitmap, String name) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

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

	/**
	 * Gets a drawable bitmap either way. An unmeasured view (height 0 or less) is measured with
	 * UNSPECIFIED specs, so it takes its wanted size, is laid out at the origin and drawn. A
	 * measured view is drawn at its current width and height. A view whose measured width or
	 * height is 0 makes Bitmap.createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		if (v.getMeasuredHeight() <= 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
			return b;
		} else {
			viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			viewCanvas = new Canvas(viewBitmap);
			// Lays the view out again at its own current bounds, so its position on screen does
			// not change before drawing.
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(viewCanvas);
			return viewBitmap;
		}
	}

	/**
	 * Shows the dialog first and ignores BadTokenException in case the window cannot attach. It
	 * then sets it non-cancelable, applies the custom layout and sets the message. onPreExecute
	 * calls show again on the returned dialog.
	 */
	public ProgressDialog createSaveDailog(Context mContext) {
		ProgressDialog d = new ProgressDialog(mContext);
		try {
			d.show();
		} catch (WindowManager.BadTokenException e) {
		}
		d.setCancelable(false);
		d.setContentView(R.layout.save_progressdialog);
		d.setMessage("Please wait...");

		return d;
	}

	/**
	 * finish follows the default back handling, so the activity is closed even if the superclass
	 * call did not close it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	/**
	 * The on-screen back control closes the activity without saving anything.
	 */
	class BackButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class Neon5SelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			neon5.setBackgroundResource(R.drawable.selection_border);
			neon2.setBackground(null);
			neon3.setBackground(null);
			neon4.setBackground(null);
			neon1.setBackground(null);
			neon6.setBackground(null);
			image.setImageResource(R.drawable.neontheme5);
		}
	}

	class Neon4SelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			neon4.setBackgroundResource(R.drawable.selection_border);
			neon2.setBackground(null);
			neon3.setBackground(null);
			neon1.setBackground(null);
			neon5.setBackground(null);
			neon6.setBackground(null);
			image.setImageResource(R.drawable.neontheme4);
		}
	}

	class Neon3SelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			neon3.setBackgroundResource(R.drawable.selection_border);
			neon2.setBackground(null);
			neon1.setBackground(null);
			neon4.setBackground(null);
			neon5.setBackground(null);
			neon6.setBackground(null);
			image.setImageResource(R.drawable.neontheme3);
		}
	}

	class Neon2SelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			neon2.setBackgroundResource(R.drawable.selection_border);
			neon1.setBackground(null);
			neon3.setBackground(null);
			neon4.setBackground(null);
			neon5.setBackground(null);
			neon6.setBackground(null);
			image.setImageResource(R.drawable.neontheme2);
		}
	}

	class Neon1SelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			neon1.setBackgroundResource(R.drawable.selection_border);
			neon2.setBackground(null);
			neon3.setBackground(null);
			neon4.setBackground(null);
			neon5.setBackground(null);
			neon6.setBackground(null);
			image.setImageResource(R.drawable.neontheme1);
		}
	}

	/**
	 * Opening the thumbnail row always resets the border to neon1 but leaves the preview image
	 * unchanged. Closing the row hides it and keeps the current selection.
	 */
	class BackgroundToggleListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (rel_neon.getVisibility() == View.GONE) {
				rel_neon.setVisibility(View.VISIBLE);
				neon1.setBackgroundResource(R.drawable.selection_border);
				neon2.setBackground(null);
				neon3.setBackground(null);
				neon4.setBackground(null);
				neon5.setBackground(null);
				neon6.setBackground(null);
			} else {
				rel_neon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the row and restores the neontheme1 preview. Thumbnail borders are left as they were,
	 * so a border may still mark a different neon until the row is toggled open again.
	 */
	class DefaultThemeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			rel_neon.setVisibility(View.GONE);
			image.setImageResource(R.drawable.neontheme1);
		}
	}

}
