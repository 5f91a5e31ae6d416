/*
 * Shows a full-screen overlay call screen, built once in onCreate and filled in on each onStart.
 * onCreate inflates the layout, adds it to the WindowManager and prepares the Handler and
 * CallTimer. onStart loads the background and caller name, picks button images by the stored theme
 * number, starts the one-second timer and wires the buttons. The timer and the button handlers
 * share millis, value and the two toggle flags. The mute, speaker and end buttons drive
 * AudioManager and the telephony service, and stopping the service leads to onDestroy, which
 * removes the overlay.
 */
package glorious.icaller.screen.callscreen;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import glorious.icaller.screen.R;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class OutgoingService extends Service {

    WindowManager wm;
    WindowManager.LayoutParams params;
    RelativeLayout overlay;
    View view;
    ImageView bgs, dialpad, call_reject, mute, contacts, loudspeaker;
    /**
     * Current mute and speaker toggles; both start false, which matches the mute and unspeaker
     * images set in onStart.
     */
    boolean IsMute = false,
            IsSpeakerOn = false;
    TextView callnum, call;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String name;
    AudioManager audioManager;
    /**
     * value holds the last theme number read from the "btn" preference; 1 to 5 pick an image set,
     * and any other number leaves the layout's own images.
     */
    int prev_state, bg_image, value;
    Context context;
    Handler handler;
    /**
     * Elapsed call time in milliseconds, advanced by 1000 on each CallTimer tick and never reset
     * within one service instance.
     */
    int millis;
    /**
     * The CallTimer that handler runs; it reposts itself, so removing it from handler is what
     * stops the clock.
     */
    Runnable runnable;
    SharedPreferences sharedpreferences;

    ArrayList<Contact> contactlist = new ArrayList<Contact>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // callerID holds the background file name under "bg"; Buttons holds the theme number under
        // "btn".
        preferences = this.getSharedPreferences("callerID", Context.MODE_PRIVATE);
        sharedpreferences = this.getSharedPreferences("Buttons", Context.MODE_PRIVATE);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //paramater for overlay
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TYPE_PHONE makes the view a system window drawn over other apps.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        //inflate overlay layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the WindowManager hosts it, not a view tree.
        view = inflater.inflate(R.layout.outgoing_service, null);

        bgs = (ImageView) view.findViewById(R.id.bgs);
        dialpad = (ImageView) view.findViewById(R.id.dailpad);
        call_reject = (ImageView) view.findViewById(R.id.callReject);
        mute = (ImageView) view.findViewById(R.id.mute);
        contacts = (ImageView) view.findViewById(R.id.contact);
        callnum = (TextView) view.findViewById(R.id.number);
        call = (TextView) view.findViewById(R.id.call);
        loudspeaker = (ImageView) view.findViewById(R.id.loudspeaker);
        //initially call time is 0
        call.setText("00:00");
        contactlist = new ArrayList<>();

        // The overlay is shown here, before onStart has set the caller name or background.
        wm.addView(view, params);
        context=this;
        // Created on the thread running onCreate, which is the main thread for a service, so timer
        // ticks run there and may touch the views.
        handler=new Handler();
        // CallTimer reads handler and runnable back from this service, so both must be set before
        // the first post in onStart.
        runnable = new CallTimer(this);
        super.onCreate();
    }

    @Override
    @Deprecated
    public void onStart(final Intent intent, int startId) {

        // A sticky restart after the process died brings no intent, and so no call to show.
        if (intent == null) {
            stopSelf();
            return;
        }

        // Background file name chosen elsewhere; null means none was chosen, so the bundled
        // blurred image is used.
        name = preferences.getString("bg", null);

        if (name == null) {
            bgs.setImageResource(R.drawable.blur_background);
        } else {
            Uri bg = Uri.parse("file:///sdcard/ICallerScreen/" + name);
            loadBitmap(bg.toString());
            // Picasso loads the file asynchronously and scales it to 1480 by 1920 before setting
            // it on bgs.
            Picasso.with(getBaseContext()).load(bg).resize(1480, 1920).into(bgs);
        }
        //display callerName
        String callerName = intent.getExtras().getString("callerName");
        callnum.setText(callerName);
        // The first tick fires one second from now and shows 00:01, replacing the 00:00 set in
        // onCreate.
        handler.postDelayed(runnable, 1000);
        // Theme number, default 1; each of the five blocks below sets all five button images for
        // one theme, and an out-of-range number matches none of them.
        value = sharedpreferences.getInt("btn",1);
        if(value == 1)
        {
            mute.setImageResource(R.drawable.default_mute);
            loudspeaker.setImageResource(R.drawable.default_unspeaker);
            contacts.setImageResource(R.drawable.default_contact);
            dialpad.setImageResource(R.drawable.default_keypad);
            call_reject.setImageResource(R.drawable.default_reject);
        }
        if(value == 2)
        {
            mute.setImageResource(R.drawable.heart_mute);
            loudspeaker.setImageResource(R.drawable.heart_unspeaker);
            contacts.setImageResource(R.drawable.heart_contact);
            dialpad.setImageResource(R.drawable.heart_keypad);
            call_reject.setImageResource(R.drawable.heart_reject);
        }
        if(value == 3)
        {
            mute.setImageResource(R.drawable.light_mute);
            loudspeaker.setImageResource(R.drawable.light_unspeaker);
            contacts.setImageResource(R.drawable.light_contact);
            dialpad.setImageResource(R.drawable.light_keypad);
            call_reject.setImageResource(R.drawable.light_reject);
        }
        if(value == 4)
        {
            mute.setImageResource(R.drawable.neon_mute);
            loudspeaker.setImageResource(R.drawable.neon_unspeaker);
            contacts.setImageResource(R.drawable.neon_contacts);
            dialpad.setImageResource(R.drawable.neon_keypad);
            call_reject.setImageResource(R.drawable.neon_reject);
        }
        if(value == 5)
        {
            mute.setImageResource(R.drawable.smiley_mute);
            loudspeaker.setImageResource(R.drawable.smiley_unspeaker);
            contacts.setImageResource(R.drawable.smiley_contact);
            dialpad.setImageResource(R.drawable.smiley_keypad);
            call_reject.setImageResource(R.drawable.smiley_reject);

        }

        // The pending tick is removed first so the clock stops, then the call is ended and the
        // service stopped, which brings onDestroy and removes the overlay.
        call_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    handler.removeCallbacks(runnable);

                disconnectCall();
                OutgoingService.this.stopSelf();
            }
        });

        loudspeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The theme is re-read on each tap so the new image comes from the current theme.
                value = sharedpreferences.getInt("btn",1);
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int mode = audioManager.getMode();

                // Speaker was on: show the theme's off image, switch speakerphone off and announce
                // it.
                if (IsSpeakerOn) {
                    if(value == 1)
                    {
                        loudspeaker.setImageResource(R.drawable.default_unspeaker);
                    }
                    if(value == 2)
                    {
                        loudspeaker.setImageResource(R.drawable.heart_unspeaker);
                    }
                    if(value == 3)
                    {
                        loudspeaker.setImageResource(R.drawable.light_unspeaker);
                    }
                    if(value == 4)
                    {
                        loudspeaker.setImageResource(R.drawable.neon_unspeaker);
                    }
                    if(value == 5)
                    {
                        loudspeaker.setImageResource(R.drawable.smiley_unspeaker);
                    }

                    IsSpeakerOn = false;
                    // mode was read at the start of this tap, so this re-applies the current mode
                    // rather than restoring the one used before speaker was turned on.
                    audioManager.setMode(mode);
                    audioManager.setSpeakerphoneOn(false);
                    Toast.makeText(OutgoingService.this, "Speaker is off.", Toast.LENGTH_LONG).show();
                } else {
                    if(value == 1)
                    {
                        loudspeaker.setImageResource(R.drawable.default_speaker);
                    }
                    if(value == 2)
                    {
                        loudspeaker.setImageResource(R.drawable.heart_speaker);
                    }
                    if(value == 3)
                    {
                        loudspeaker.setImageResource(R.drawable.light_speaker);
                    }
                    if(value == 4)
                    {
                        loudspeaker.setImageResource(R.drawable.neon_speaker);
                    }
                    if(value == 5)
                    {
                        loudspeaker.setImageResource(R.drawable.smiley_speaker);
                    }

                    IsSpeakerOn = true;
                    // Unlike the off path, which keeps the current mode, this path always forces
                    // MODE_IN_CALL before enabling speakerphone.
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    Toast.makeText(OutgoingService.this, "Speaker is on.", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialpad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(OutgoingService.this, DialerActivity.class);
                // Starting an activity from a service context requires the new-task flag.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }

        });

        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same theme lookup as the speaker button.
                value = sharedpreferences.getInt("btn",1);
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

                // Unmuting: restore the theme's mute image and turn the microphone back on.
                if (IsMute) {
                    if(value == 1)
                    {
                        mute.setImageResource(R.drawable.default_mute);
                    }
                    if(value == 2)
                    {
                        mute.setImageResource(R.drawable.heart_mute);
                    }
                    if(value == 3)
                    {
                        mute.setImageResource(R.drawable.light_mute);
                    }
                    if(value == 4)
                    {
                        mute.setImageResource(R.drawable.neon_mute);
                    }
                    if(value == 5)
                    {
                        mute.setImageResource(R.drawable.smiley_mute);
                    }
                    audioManager.setMicrophoneMute(false);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    IsMute = false;
                } else {
                    // Muting: the theme's unmute image is shown while the microphone is muted.
                    IsMute = true;
                    if(value == 1)
                    {
                        mute.setImageResource(R.drawable.default_unmute);
                    }
                    if(value == 2)
                    {
                        mute.setImageResource(R.drawable.heart_unmute);
                    }
                    if(value == 3)
                    {
                        mute.setImageResource(R.drawable.light_unmute);
                    }
                    if(value == 4)
                    {
                        mute.setImageResource(R.drawable.neon_unmute);
                    }
                    if(value == 5)
                    {
                        mute.setImageResource(R.drawable.smiley_unmute);
                    }
                    audioManager.setMicrophoneMute(true);
                    // Both branches set MODE_IN_CALL after changing the microphone state.
                    audioManager.setMode(AudioManager.MODE_IN_CALL);

                }
            }
        });

        // Tapping contacts stops this service; see ContactsClickListener.
        contacts.setOnClickListener(new ContactsClickListener(OutgoingService.this));

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {

        // Holds the calling thread, the main thread for service callbacks, for one second before
        // the overlay is removed; an interrupt only prints a trace and the removal still happens.
        int delay = 1000; // delay for 1 sec.
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Undoes the addView from onCreate.
        wm.removeView(view);
        super.onDestroy();
    }

    /**
     * Load an image specified by the given URL
     * @param url Image URL
     * @return Loaded image
     */
    public Bitmap loadBitmap(String url)
    {
        // Returns null when the URL cannot be opened or the data does not decode; exceptions are
        // printed, not thrown.
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try
        {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            // An 8192-byte buffer sits in front of the connection stream for decoding.
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }
    /**
     * Opens the system contact picker over the contacts list.
     */
    protected void Open_Contact() {

        startActivity(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
    }
    /**
     * Ends the current call through the hidden ITelephony interface,
     * reached by reflection from the TelephonyManager.
     */
    public void disconnectCall() {

        try {

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getITelephony is not public, so it is looked up as a declared method and made
            // accessible before the call.
            Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephonyObject = getITelephony.invoke(tm);
            // endCall is invoked by reflection on whatever object getITelephony returned.
            telephonyObject.getClass().getDeclaredMethod("endCall").invoke(telephonyObject);

        } catch (Exception e) {
            // Any failure, from a missing method to a security check, is only logged, and the call
            // is left up.
            e.printStackTrace();
            Log.e("Error", "FATAL ERROR: could not connect to telephony subsystem");
            Log.e("Error", "Exception object: " + e);
        }
    }
    /**
     * Looks up the contact whose phone number matches; the number is URI-encoded so characters
     * such as spaces and + survive in the path.
     */
    public long getContactId(String phoneNumber) {
        Uri contactLookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor cursor = getContentResolver().query(contactLookupUri, new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID
        }, null, null, null);

        // 0 is returned when no contact matches.
        long contactId = 0L;

        if (cursor.moveToFirst()) {
            // With several matches the loop keeps overwriting, so the last row's id wins; for
            // example, rows with ids 12 then 40 return 40.
            do {
                contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactId;
    }

    /**
     * Returns the contact's full-size photo URI, or null when the contact has no display photo.
     */
    public Uri getPhotoUri(long contactId) {
        // Appends the id to the contacts URI and then the display-photo segment; for example, id
        // 42 gives .../contacts/42/display_photo.
        Uri displayPhotoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

        // opening the photo fails when the contact has none
        try {
            // The stream is opened only to test that the photo exists, and closed at once.
            // FileNotFoundException is an IOException, so a missing photo lands in the catch.
            getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r").createInputStream().close();
        } catch (IOException e) {
            displayPhotoUri = null;
        }
        return displayPhotoUri;
    }


}
