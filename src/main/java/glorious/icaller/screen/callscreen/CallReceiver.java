/*
 * Responds to phone-state and outgoing-call broadcasts by starting or stopping the incoming and
 * outgoing call services, and by raising music volume to its maximum for the length of a call.
 * Each broadcast reads the ringer mode, reloads the saved contact names and reads the "in_enable"
 * and "out_enable" settings. It then branches. NEW_OUTGOING_CALL only records the dialled number.
 * RINGING starts IncomingService. OFFHOOK starts OutgoingService with the recorded number. IDLE
 * stops the services and restores the music volume. Values that must survive from one broadcast to
 * the next are kept in static fields.
 */
package glorious.icaller.screen.callscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CallReceiver extends BroadcastReceiver {

    /**
     * outGoingNumber is written by the NEW_OUTGOING_CALL broadcast and read by the later OFFHOOK
     * and IDLE broadcasts; calltype holds "outgoing" or "incoming" for the latest call.
     */
    static String outGoingNumber, calltype;
    /**
     * Set on RINGING from the "incoming_number" extra and read again on IDLE to look up the
     * caller's name.
     */
    private static String incoming_number = null;
    public static Activity activity;
    WindowManager wm;
    Display display;
    /**
     * in_value and out_value are read again from the "caller" preferences on every broadcast.
     */
    int height, width, in_value, out_value;
    Context context;
    SharedPreferences sharedpreferences;
    RelativeLayout nameLayout;
    RelativeLayout overlay;
    RelativeLayout buttonsLayout;
    ImageView callButtonsBG;
    ImageView callerBG;
    static boolean incomingcall = false;
    TelephonyManager tm;
    TextView callerName;
    TextView callingName;

    SharedPreferences.Editor editor;

    ImageButton callEnd, callAnswer;

    /**
     * Recomputed from the ringer mode on each broadcast, so the IDLE broadcast decides whether to
     * restore volume based on the mode at the end of the call.
     */
    boolean silentmode = false;
    AudioManager audioManager;
    /**
     * The music volume from before the call, or -1 when none is saved. Static for the same reason
     * as outGoingNumber: the IDLE broadcast that restores it reaches a fresh receiver.
     */
    static int mobileVolume = -1;

    /**
     * Names from the saved "Status_" entries, refilled by loadArray on every broadcast; the IDLE
     * branch checks it to decide which services to stop.
     */
    ArrayList<String> names = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Vibrate counts as silent, so the volume is changed only in normal mode; any other mode
        // leaves silentmode at its initial false.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                silentmode = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                silentmode = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                silentmode = false;
                break;

            default:
                break;
        }
        // Saves the current music volume once per call, then raises music to its maximum. The
        // later broadcasts of the same call find the volume saved and keep it.
        if (!silentmode) {
            if (mobileVolume == -1) {
                mobileVolume = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
            }
            audioManager.setStreamVolume(audioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC), audioManager.FLAG_ALLOW_RINGER_MODES | audioManager.FLAG_PLAY_SOUND);
        }
        loadArray(context);
        Intent callServiceIntent = null;
        Bundle callServiceIntentBundle = null;
        sharedpreferences = context.getSharedPreferences("caller", Context.MODE_PRIVATE);
        // A missing setting defaults to 2, which still prepares IncomingService.
        in_value = sharedpreferences.getInt("in_enable", 2);

        // 0 and 2 both prepare the intent and bundle; 1 leaves both null, so no service intent
        // exists for that direction.
        if (in_value == 0) {
            callServiceIntent = new Intent(context, IncomingService.class);
            callServiceIntentBundle = new Bundle();
        } else if (in_value == 1) {

        } else if (in_value == 2) {
            callServiceIntent = new Intent(context, IncomingService.class);
            callServiceIntentBundle = new Bundle();
        }

        out_value = sharedpreferences.getInt("out_enable", 2);
        Intent outGoingCallServiceIntent = null;
        Bundle outGoingCallServiceBundle = null;

        if (out_value == 0) {
            outGoingCallServiceIntent = new Intent(context, OutgoingService.class);
            outGoingCallServiceBundle = new Bundle();
        } else if (out_value == 1) {

        } else if (out_value == 2) {
            outGoingCallServiceIntent = new Intent(context, OutgoingService.class);
            outGoingCallServiceBundle = new Bundle();
        }


        // Stores the dialled number for the later OFFHOOK broadcast of the same call to pass to
        // OutgoingService.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            outGoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            calltype = "outgoing";
        } else {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Every other action is interpreted through the current call state, not through a
            // state extra on the intent.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incoming_number = intent.getStringExtra("incoming_number");
                    calltype = "incoming";

                    if (in_value == 2 || in_value == 0 || incomingcall == true) {
                        // The service receives the contact's display name, or the bare number when
                        // no contact matches, along with the number itself.
                        callServiceIntentBundle.putString("callerName", getContactName(context, incoming_number));
                        callServiceIntentBundle.putString("number", incoming_number);
                        callServiceIntent.putExtras(callServiceIntentBundle);
                        context.startService(callServiceIntent);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (out_value == 2 || out_value == 0) {
                        outGoingCallServiceBundle.putString("callerName", getContactName(context, outGoingNumber));
                        outGoingCallServiceBundle.putString("number", outGoingNumber);
                        outGoingCallServiceIntent.putExtras(outGoingCallServiceBundle);
                        context.startService(outGoingCallServiceIntent);
                        break;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    incomingcall = false;

                    // With 0 the service is stopped on every IDLE; with 2 it is stopped only when
                    // the looked-up name is not in names, so a name in the saved list is left
                    // alone here.
                    if (in_value == 0) {
                        context.stopService(new Intent(context, IncomingService.class));
                    } else if (in_value == 2) {
                        if (!names.contains(getContactName(context, getContactName(context, incoming_number)))) {
                            context.stopService(new Intent(context, IncomingService.class));
                        }
                    }

                    if (out_value == 0) {
                        context.stopService(new Intent(context, OutgoingService.class));
                    } else if (out_value == 2) {
                        if (!names.contains(getContactName(context, getContactName(context, outGoingNumber)))) {
                            context.stopService(new Intent(context, OutgoingService.class));
                        }
                    }

                    if (!silentmode) {
                        // Restores the volume saved at the first broadcast of the call, then
                        // resets the slot to -1 so the next call saves a fresh value.
                        audioManager.setStreamVolume(audioManager.STREAM_MUSIC, mobileVolume, audioManager.FLAG_ALLOW_RINGER_MODES | audioManager.FLAG_PLAY_SOUND);
                        mobileVolume = -1;
                    }
                    break;
            }
        }
    }


    /**
     * Looks the number up through PhoneLookup's filter URI, encoding it so characters such as '+'
     * or spaces survive in the path, and returns the first match's display name. With no match it
     * returns the number unchanged; it returns null only when the query gives no cursor.
     */
    public String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            String contactName = null;
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (contactName == null) {
                contactName = phoneNumber;
            }

            return contactName;
        }
    }

    /**
     * "Status_size" gives the count and each "Status_i" holds one Contact as JSON; a size of 2
     * reads "Status_0" and "Status_1", while no saved size reads nothing.
     */
    public void loadArray(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Cleared first so that repeated broadcasts do not add duplicate names.
        names.clear();
        int size = mPrefs.getInt("Status_size", 0);

        for (int i = 0; i < size; i++) {

            Gson gson = new Gson();
            String json = mPrefs.getString("Status_" + i, null);
            Contact obj = gson.fromJson(json, Contact.class);
            String name = obj.name;
            names.add(name);
        }
    }
}
