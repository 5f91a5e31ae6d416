/*
 * Shows a full-screen window over the phone's call screen with the caller's name, a background and
 * answer and reject buttons. onCreate reads the "callerID" and "Buttons" preferences, inflates
 * incoming_service and adds it as a TYPE_PHONE window. onStart sets the background, name and
 * button theme from the preferences and the intent, then wires the buttons. Each button acts on
 * the call through the telephony services and stops the service, and onDestroy then removes the
 * window.
 */
package glorious.icaller.screen.callscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import glorious.icaller.screen.R;

import java.lang.reflect.Method;

/**
 * Full-screen overlay shown over the system call screen while a call rings. CallReceiver starts it
 * with "callerName" and "number" and stops it when the call ends. onCreate adds the overlay
 * window, onStart fills it for the call, and onDestroy removes it.
 */
public class IncomingService extends Service {

    WindowManager wm;
    WindowManager.LayoutParams params;
    /**
     * Overlay root, added in onCreate and removed in onDestroy, so it stays in the window manager
     * for the service's whole life.
     */
    View view;
    ImageView bgs, call_receive, call_reject;
    TextView callerName;
    /**
     * "callerID" preferences, whose "bg" entry names the background file.
     */
    SharedPreferences preferences;
    /**
     * "Buttons" preferences, whose "btn" entry is the button theme.
     */
    SharedPreferences sharedpreferences;
    /**
     * File name of the background read in onStart, or null when none is saved.
     */
    String name;
    /**
     * The button theme read from "Buttons"/"btn": 1 default, 2 heart, 3 light, 4 neon, 5 smiley.
     */
    int value;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        preferences = this.getSharedPreferences("callerID", Context.MODE_PRIVATE);
        sharedpreferences = this.getSharedPreferences("Buttons", Context.MODE_PRIVATE);

        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // TYPE_PHONE places the window over other apps. MATCH_PARENT both ways covers the screen,
        // and TRANSLUCENT lets the layout keep its transparency.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager becomes its parent.
        view = inflater.inflate(R.layout.incoming_service, null);

        bgs = (ImageView) view.findViewById(R.id.bgs);
        callerName = (TextView) view.findViewById(R.id.callerName);
        call_receive = (ImageView) view.findViewById(R.id.callAnswer);
        call_reject = (ImageView) view.findViewById(R.id.callReject);

        // Added once per service instance. A second start of a running service reaches only
        // onStart, which refills this same view.
        wm.addView(view, params);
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

        // With no saved background, the bundled blurred one is used.
        name = preferences.getString("bg", null);
        if (name == null) {
            bgs.setImageResource(R.drawable.blur_background);
        } else {
            // The background is a file under ICallerScreen on shared storage, named by "bg", and
            // is resized to 1480x1920 before it is shown.
            Uri bg = Uri.parse("file:///sdcard/ICallerScreen/" + name);
            Picasso.with(getBaseContext()).load(bg).resize(1480, 1920).into(bgs);
        }
        callerName.setText(intent.getExtras().getString("callerName"));

        // Default icons first, so a value outside 1..5 keeps them.
        value = sharedpreferences.getInt("btn", 1);
        call_receive.setImageResource(R.drawable.default_receive);
        call_reject.setImageResource(R.drawable.default_reject);
        // Separate ifs, but at most one can match, so the chosen theme overrides the defaults set
        // just above.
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

        // Reject ends the call and then closes the overlay.
        call_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectCall();
                // stopSelf leads to onDestroy, which removes the window.
                IncomingService.this.stopSelf();
            }
        });
        call_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
                // The overlay closes even if answering failed, because answerCall only logs
                // errors.
                IncomingService.this.stopSelf();
            }
        });

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        wm.removeView(view);
        super.onDestroy();
    }

    /**
     * Ends the ringing call through the hidden ITelephony interface, as OutgoingService does.
     */
    public void disconnectCall() {
        // getITelephony is not public on TelephonyManager, so it is made accessible and invoked,
        // and endCall runs on the object it returns. Any failure is only logged.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephonyObject = getITelephony.invoke(tm);
            telephonyObject.getClass().getDeclaredMethod("endCall").invoke(telephonyObject);
        } catch (Exception e) {
            Log.e("Error", "could not end the call: " + e);
        }
    }

    /**
     * Answers the ringing call: through TelecomManager from Android 8, else through the hidden
     * ITelephony interface.
     */
    public void answerCall() {
        try {
            // From Android 8 the public TelecomManager call is used, which needs the
            // ANSWER_PHONE_CALLS permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
            } else {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Older versions use the same reflective path as disconnectCall, calling
                // answerRingingCall instead of endCall.
                Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephonyObject = getITelephony.invoke(tm);
                telephonyObject.getClass().getDeclaredMethod("answerRingingCall").invoke(telephonyObject);
            }
        } catch (Exception e) {
            Log.e("Error", "could not answer the call: " + e);
        }
    }
}
