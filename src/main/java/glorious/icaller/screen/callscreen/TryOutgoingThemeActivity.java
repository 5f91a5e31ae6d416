/*
 * Shows a full-screen preview of an outgoing-call screen in the user's saved theme. onCreate reads
 * the background file name from the "callerID" preferences and a button style number from the
 * "Buttons" preferences, then draws the background with Picasso. It sets the mute, loudspeaker,
 * contacts, dialpad and reject icons from the matching set. statusRow is created in onCreate, then
 * resumed in onResume and stopped in onStop; onResume also adds a badge with the count of new
 * missed calls to the recents view. The previous button opens the incoming preview, and Back goes
 * to CallScreen_Main_Activity.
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

public class TryOutgoingThemeActivity extends AppCompatActivity {
	Toolbar animtoolbar;
	ImageView bg_img;
	ImageView mute;
	ImageView loudspeaker;
	ImageView contacts;
	ImageView dialpad;
	ImageView call_reject;
	RelativeLayout layout;
	String name;
	/**
	 * preferences holds the "Buttons" store and sharedpreferences the "callerID" store; onCreate
	 * fills both.
	 */
	SharedPreferences preferences, sharedpreferences;
	SharedPreferences.Editor editor;
	/**
	 * Button style number from key "btn", defaulting to 1; each of 1 through 5 selects one
	 * five-icon set.
	 */
	int value;
	ImageView previous;
	SharedPreferences.Editor editor1;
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

		// When READ_CALL_LOG has not been granted, the missed-call query and the badge are skipped
		// as a whole.
		if (ContextCompat.checkSelfPermission(TryOutgoingThemeActivity.this,
				Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			Cursor c = getContentResolver().query(
					android.provider.CallLog.Calls.CONTENT_URI, null, where,
					null, null);

			c.moveToFirst();
			// The number of matching rows becomes the badge text; the filter reads type=3 AND
			// new=1, since MISSED_TYPE is 3, so three unseen missed calls give tot 3.
			int tot = c.getCount();
			c.close();
			// Each resume's badge takes the last one's place, so no stale count stays shown.
			BadgeView badge = new BadgeView(TryOutgoingThemeActivity.this,
					findViewById(R.id.recents));
			// The badge is created on every resume but only shown when tot is above zero.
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
		setContentView(R.layout.try_outgoing_theme_activity);

		// Fullscreen hides the system status bar. The views handed to statusRow show time, battery,
		// wifi, usb, bluetooth and network state.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);


		context = this;
		statusRow = new notification(TryOutgoingThemeActivity.this,(TextView)findViewById(R.id.ntime),(TextView)findViewById(R.id.nbetteryper),(ImageView)findViewById(R.id.nbettery),
				(ImageView)findViewById(R.id.ivwifi),(ImageView)findViewById(R.id.ivusb),(ImageView)findViewById(R.id.ivblue),(TextView)findViewById(R.id.txtnetwork));
		statusRow.set();

		previous = (ImageView) findViewById(R.id.previous);
		dialpad = (ImageView) findViewById(R.id.dailpad);
		call_reject = (ImageView) findViewById(R.id.call_reject);
		mute = (ImageView) findViewById(R.id.mute);
		contacts = (ImageView) findViewById(R.id.contact);
		loudspeaker = (ImageView) findViewById(R.id.loudspeaker);
		bg_img = (ImageView) findViewById(R.id.bg_img);

		bg_img.setImageResource(R.drawable.blur_background);

		sharedpreferences = getSharedPreferences("callerID", Context.MODE_PRIVATE);

		// Background file name saved under key "bg"; getString returns null when nothing has been
		// stored.
		name = sharedpreferences.getString("bg", null);

		Uri uri = Uri.parse("file:///sdcard/" + "ICallerScreen" + "/" + name);
		loadBitmap(uri.toString());
		// Picasso decodes and scales the image to 1400 by 1800 pixels off the main thread and sets
		// it on bg_img once loaded.
		Picasso.with(context).load(uri).resize(1400, 1800).into(bg_img);

		preferences = getSharedPreferences("Buttons", Context.MODE_PRIVATE);

		value = preferences.getInt("btn", 1);

		// The default icons are set first, so any stored value other than 1 through 5 keeps them.
		// Each later branch replaces all five icons together; value 4 picks the neon set, whose
		// contacts drawable is neon_contacts, while the other sets use a _contact name.
		mute.setImageResource(R.drawable.default_mute);
		loudspeaker.setImageResource(R.drawable.default_unspeaker);
		contacts.setImageResource(R.drawable.default_contact);
		dialpad.setImageResource(R.drawable.default_keypad);
		call_reject.setImageResource(R.drawable.default_reject);

		if (value == 1) {
			mute.setImageResource(R.drawable.default_mute);
			loudspeaker.setImageResource(R.drawable.default_unspeaker);
			contacts.setImageResource(R.drawable.default_contact);
			dialpad.setImageResource(R.drawable.default_keypad);
			call_reject.setImageResource(R.drawable.default_reject);

		}
		if (value == 2) {
			mute.setImageResource(R.drawable.heart_mute);
			loudspeaker.setImageResource(R.drawable.heart_unspeaker);
			contacts.setImageResource(R.drawable.heart_contact);
			dialpad.setImageResource(R.drawable.heart_keypad);
			call_reject.setImageResource(R.drawable.heart_reject);

		}
		if (value == 3) {
			mute.setImageResource(R.drawable.light_mute);
			loudspeaker.setImageResource(R.drawable.light_unspeaker);
			contacts.setImageResource(R.drawable.light_contact);
			dialpad.setImageResource(R.drawable.light_keypad);
			call_reject.setImageResource(R.drawable.light_reject);

		}
		if (value == 4) {

			mute.setImageResource(R.drawable.neon_mute);
			loudspeaker.setImageResource(R.drawable.neon_unspeaker);
			contacts.setImageResource(R.drawable.neon_contacts);
			dialpad.setImageResource(R.drawable.neon_keypad);
			call_reject.setImageResource(R.drawable.neon_reject);

		}
		if (value == 5) {
			mute.setImageResource(R.drawable.smiley_mute);
			loudspeaker.setImageResource(R.drawable.smiley_unspeaker);
			contacts.setImageResource(R.drawable.smiley_contact);
			dialpad.setImageResource(R.drawable.smiley_keypad);
			call_reject.setImageResource(R.drawable.smiley_reject);

		}

		// Starts the incoming-call preview on top of this activity without finishing it.
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(TryOutgoingThemeActivity.this,
						TryIncomingThemeActivity.class));

			}
		});

	}

	/**
	 * Reads the resource at the URL string through a URLConnection and an 8192-byte buffered
	 * stream, then decodes it with BitmapFactory. Any exception while opening, reading or decoding
	 * is printed and leaves the result null, and undecodable data also yields null. The finally
	 * block closes the buffer and the raw stream in separate try blocks, so an error closing one
	 * does not skip the other.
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
	 * Returns true only if there is an active network that is connected or connecting; a null
	 * active network info, meaning no active network, gives false.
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

		// Back opens CallScreen_Main_Activity and finishes this preview. finish runs before
		// super.onBackPressed, which would also finish it.
		startActivity(new Intent(TryOutgoingThemeActivity.this,
				CallScreen_Main_Activity.class));
		finish();

		super.onBackPressed();
	}
}
