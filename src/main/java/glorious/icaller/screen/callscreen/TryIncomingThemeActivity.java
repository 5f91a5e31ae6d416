/*
 * Shows a full-screen preview of an incoming-call screen in the user's saved theme. onCreate reads
 * the background file name from the "callerID" preferences and a button style number from the
 * "Buttons" preferences. It then draws the background with Picasso and picks a matching pair of
 * answer and reject icons. statusRow is created in onCreate, then resumed in onResume and stopped
 * in onStop; onResume also puts a count of new missed calls on the recents view. The next button
 * opens the outgoing preview, and Back goes to CallScreen_Main_Activity.
 */
package glorious.icaller.screen.callscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import glorious.icaller.screen.R;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TryIncomingThemeActivity extends AppCompatActivity {
	Toolbar animtoolbar;
	ImageView bg_img;
	ImageView call_receive;
	ImageView call_reject;
	RelativeLayout relmain;
	RelativeLayout layout;
	String name;
	/**
	 * preferences holds the "Buttons" store and sharedpreferences the "callerID" store; onCreate
	 * sets both.
	 */
	SharedPreferences preferences, sharedpreferences;
	SharedPreferences.Editor editor;
	/**
	 * Button style number read from key "btn", with 1 when the key is absent; 1 through 5 each
	 * select an icon set.
	 */
	int value;
	ImageView next;
	Context context;

	notification statusRow;

	@Override
	protected void onResume() {
		// statusRow is built in onCreate, which always runs before onResume, so it is set here.
		statusRow.resume();
		// Count new missed calls and show them as a badge on the recents view
		String where = android.provider.CallLog.Calls.TYPE + "="
				+ android.provider.CallLog.Calls.MISSED_TYPE + " AND "
				+ android.provider.CallLog.Calls.NEW + "=1";

		// Without READ_CALL_LOG granted, the query and the badge are both skipped, so the recents
		// view gets no badge.
		if (ContextCompat.checkSelfPermission(TryIncomingThemeActivity.this,
				Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			Cursor c = getContentResolver().query(
					android.provider.CallLog.Calls.CONTENT_URI, null, where,
					null, null);

			c.moveToFirst();
			// The row count is the number of calls matching the filter, which reads type=3 AND
			// new=1 since MISSED_TYPE is 3; five unseen missed calls give tot 5.
			int tot = c.getCount();
			c.close();
			// Each resume's badge takes the last one's place, so no stale count stays shown.
			BadgeView badge = new BadgeView(TryIncomingThemeActivity.this,
					findViewById(R.id.recents));
			// show is reached only for a nonzero count; with tot 0 the badge is created but never
			// shown.
			if (tot != 0) {
				badge.setBadgePosition(2);
				badge.setText("" + tot);
				badge.show();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Counterpart of the statusRow.resume call in onResume.
		statusRow.stop();
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.try_incoming_theme_activity);
		layout = (RelativeLayout) findViewById(R.id.adView);

		// Fullscreen hides the system status bar. The views handed to statusRow show time, battery and
		// network state.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);


		context = this;

		statusRow = new notification(TryIncomingThemeActivity.this,(TextView)findViewById(R.id.ntime),(TextView)findViewById(R.id.nbetteryper),(ImageView)findViewById(R.id.nbettery),
				(ImageView)findViewById(R.id.ivwifi),(ImageView)findViewById(R.id.ivusb),(ImageView)findViewById(R.id.ivblue),(TextView)findViewById(R.id.txtnetwork));
		statusRow.set();

		relmain = (RelativeLayout) findViewById(R.id.relmain);
		next = (ImageView) findViewById(R.id.next);
		bg_img = (ImageView) findViewById(R.id.bg_img);

		call_receive = (ImageView) findViewById(R.id.call_receive);
		call_reject = (ImageView) findViewById(R.id.call_reject);


		bg_img.setImageResource(R.drawable.blur_background);

		sharedpreferences = getSharedPreferences("callerID", Context.MODE_PRIVATE);

		// File name of the chosen background inside the ICallerScreen folder; getString gives null
		// when no "bg" key has been stored.
		name = sharedpreferences.getString("bg", null);

		Uri uri = Uri.parse("file:///sdcard/" + "ICallerScreen" + "/" + name);
		loadBitmap(uri.toString());

		// Picasso loads the file off the main thread, scales it to 1400 by 1800 pixels and sets it
		// on bg_img when it is ready.
		Picasso.with(context).load(uri).resize(1400, 1800).into(bg_img);

		preferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);

		value = preferences.getInt("btn", 1);

		// The defaults go on first, so a stored value outside 1 through 5, such as 0 or 7, keeps
		// the default icons; a value of 3 swaps them for the light pair.
		call_receive.setImageResource(R.drawable.default_receive);
		call_reject.setImageResource(R.drawable.default_reject);

		if (value == 1) {
			call_receive.setImageResource(R.drawable.default_receive);
			call_reject.setImageResource(R.drawable.default_reject);
		}
		if (value == 2) {
			call_receive.setImageResource(R.drawable.heart_receive);
			call_reject.setImageResource(R.drawable.heart_reject);

		}
		if (value == 3) {
			call_receive.setImageResource(R.drawable.light_receive);
			call_reject.setImageResource(R.drawable.light_reject);

		}
		if (value == 4) {

			call_receive.setImageResource(R.drawable.neon_receive);
			call_reject.setImageResource(R.drawable.neon_reject);

		}
		if (value == 5) {
			call_receive.setImageResource(R.drawable.smiley_receive);
			call_reject.setImageResource(R.drawable.smiley_reject);

		}

		// Starts the outgoing-call preview on top of this activity without finishing it.
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(TryIncomingThemeActivity.this,
						TryOutgoingThemeActivity.class));

			}
		});

	}

	/**
	 * Opens a URLConnection on the given URL string and decodes its stream through an 8192-byte
	 * buffer. It returns null when opening, reading or decoding throws, since the exception is
	 * only printed, and BitmapFactory also returns null for data it cannot decode. Each stream is
	 * closed in its own try inside finally, so a failed close of the buffer still lets the raw
	 * stream be closed.
	 */
	public Bitmap loadBitmap(String URL) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedInputStream buf = null;
		try {
			URLConnection connection = new URL(URL).openConnection();
			connection.connect();
			in = connection.getInputStream();
			buf = new BufferedInputStream(in, 8192);
			bitmap = BitmapFactory.decodeStream(buf);

		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return bitmap;
	}

	/**
	 * True only when an active network exists and is connected or still connecting; with no active
	 * network, getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back opens CallScreen_Main_Activity and closes this preview.
		startActivity(new Intent(TryIncomingThemeActivity.this,
				CallScreen_Main_Activity.class));
		super.onBackPressed();
		finish();
	}

}
