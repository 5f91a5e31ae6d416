/*
 * Drives the call screens from phone call states. When a call rings, a blocked number is ended, a
 * hidden-caller-id number or an "inscreen" setting containing "false" shows nothing, and otherwise
 * the incoming screen starts after a delay. When the phone goes off hook with "outscreen" on, the
 * incoming screen closes and the outgoing screen opens with the number. When the call goes idle,
 * any pending start is cancelled, the stored call flag is cleared, and whichever screen is open is
 * finished before the home screen is brought up.
 */
package glorious.icaller.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import glorious.icaller.screen.screen.call_income_activity;
import glorious.icaller.screen.screen.call_outgoing_activity;

import java.lang.reflect.Method;

/**
 * The call flags live on this instance. The first broadcast registers its one TeleListener, which
 * then follows every later call state.
 */
public class callinoutreciver extends BroadcastReceiver {
    boolean outgoingCallActive = false;
    boolean incomingCallActive = false;
    DataBase dataBase;
    private Context context;
    /**
     * Set to 1 when a call rings and back to 0 when the phone goes off hook.
     */
    int missed = 0;
    TeleListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // A fresh DataBase and context are stored on each broadcast; the listener, as an inner
        // class, always uses the latest ones.
        dataBase = new DataBase(context);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The null check keeps a second broadcast from registering a second listener on this
        // instance.
        if (listener == null) {
            listener = new TeleListener();
            telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    // Ends the current call through the hidden ITelephony interface.
    public void killCall() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The lookup runs on the runtime class of the TelephonyManager; any failure is
            // swallowed, and the call then keeps ringing.
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);
            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.invoke(telephonyService);
        } catch (Exception e) {
        }
    }

    class TeleListener extends PhoneStateListener {
        // Holds the incoming screen's delayed start, so a call that ends or is answered first can
        // cancel it.
        final Handler handler = new Handler();

        @Override
        public void onCallStateChanged(int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // A call that ends within its first second of ringing opens no screen, and
                    // leaves no call state behind.
                    handler.removeCallbacksAndMessages(null);
                    dataBase.setcallstate("false");
                    try {

                        if (outgoingCallActive) {
                            outgoingCallActive = false;

                            dataBase.setcallstate("false");

                            // callo is a static reference set by the outgoing screen; if it is
                            // null, the exception skips the home launch below and is swallowed.
                            call_outgoing_activity.callo.finish();

                            // NEW_TASK is needed because the receiver's context is not an
                            // activity.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startMain);

                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (incomingCallActive) {
                            incomingCallActive = false;

                            call_income_activity.calli.finish();

                            dataBase.setcallstate("false");

                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startMain);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    missed = 0;
                    handler.removeCallbacksAndMessages(null);
                    // contains is used, so any stored value containing "true" counts; the seeded
                    // value is "true".
                    if (dataBase.getsettingoutscreen().contains("true")) {

                        dataBase.setcallstate("true");
                        try {
                            // Going off hook follows both answering and dialing, so an open
                            // incoming screen is closed before the outgoing one takes over.
                            call_income_activity.calli.finish();
                            incomingCallActive = false;
                        } catch (Exception e) {
                        }
                        // The outgoing screen opens only for a non-blank number, and only then is
                        // the outgoing flag set.
                        if (incomingNumber != null) {
                            if (incomingNumber.trim().length() > 0) {

                                Intent helpIntent = new Intent(context, call_outgoing_activity.class);
                                helpIntent.putExtra("number", incomingNumber);
                                helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(helpIntent);
                                outgoingCallActive = true;

                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    missed = 1;
                    // The checks run in order: a blocked number is ended even if it is also in the
                    // hidden list, and a hidden number opens no screen whatever the settings say.
                    if (dataBase.checkblocknumber(incomingNumber)) {
                        killCall();
                    } else if (dataBase.checkhidecalleridnumber(incomingNumber)) {

                    } else if (dataBase.getsettinginscreen().contains("false")) {

                    } else {
                        dataBase.setcallstate("true");

                        // The screen starts one second after ringing begins. incomingCallActive
                        // becomes true only when it starts, so an IDLE or OFFHOOK within that
                        // second cancels the start instead.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent helpIntent = new Intent(context, call_income_activity.class);
                                helpIntent.putExtra("number", incomingNumber);
                                helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(helpIntent);
                                incomingCallActive = true;
                            }
                        }, 1000);


                    }
                    break;
            }
        }
    }
}
