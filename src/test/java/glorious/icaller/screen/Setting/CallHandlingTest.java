/*
 * Checks the app's reaction to ringing and answered calls by faking the telephony system service.
 * Phone replaces TELEPHONY_SERVICE on the application's base context and hands out a Telephony
 * whose endCall only sets a flag, so hang-ups can be asserted. setUp opens the dialer, takes the
 * service intent it started and runs CallDetectService; each test then drives call states through
 * the shadow TelephonyManager and PHONE_STATE broadcasts, idling the main looper so posted work
 * runs. started drains the recorded activity starts, and DataBase is read for the stored call
 * state and settings.
 */
package glorious.icaller.screen.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.reciver.CallDetectService;
import glorious.icaller.screen.screen.call_income_activity;
import glorious.icaller.screen.screen.call_outgoing_activity;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

/** J25: call handling by callinoutreciver, kept registered by CallDetectService. */
@RunWith(RobolectricTestRunner.class)
public class CallHandlingTest {

    /** The hidden ITelephony that killCall reaches by reflection; records endCall. */
    public static class Telephony {
        /**
         * Only endCall sets it; a test that checks a second call resets it itself.
         */
        public boolean ended;

        public void endCall() {
            ended = true;
        }
    }

    /** A TelephonyManager whose getITelephony answers with the recording Telephony above. */
    public static class Phone extends TelephonyManager {
        final Telephony telephony = new Telephony();

        public Phone(Context context) {
            super(context);
        }

        Telephony getITelephony() {
            // Returns the same instance each time, so a hang-up is visible through
            // phone.telephony.
            return telephony;
        }
    }

    Application app;
    Phone phone;
    DataBase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestPhone.register();
        TestPhone.addContact("Alice", "5551234");
        phone = new Phone(app);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.TELEPHONY_SERVICE, phone);
        db = new DataBase(app);
        TestPhone.networks();
        // The dialer starts the service, as the app does.
        Intent service = shadowOf(Robolectric.buildActivity(DialerActivity.class).setup().get()).getNextStartedService();
        assertEquals(CallDetectService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1 run onStartCommand as a first start by the system.
        Robolectric.buildService(CallDetectService.class, service).create().startCommand(0, 1);
    }

    /** The phone rings: the call state changes and PHONE_STATE is broadcast, as the system does. */
    private void ring(String number) {
        // setCallState on the shadow also reaches any registered listener; the broadcast then
        // follows, in the same order as on a device.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        broadcastRinging(number);
    }

    private void broadcastRinging(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // One second of looper time lets work delayed after the ring run before the test asserts.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The started activities of the given class. */
    private List<Intent> started(Class<?> cls) {
        List<Intent> found = new ArrayList<>();
        // Each getNextStartedActivity removes what it returns, so this loop empties the queue;
        // starts of other classes are dropped for good.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test
    public void ringingFromContactOpensIncomingScreenOnceAndMessageSendsSavedText() {
        // The saved text the message button is expected to send.
        db.setsettingsms("Call you soon");
        ring("5551234");
        // The system broadcasts one ringing call more than once (with and without the number).
        broadcastRinging("5551234");
        List<Intent> screens = started(call_income_activity.class);
        assertEquals(1, screens.size());

        call_income_activity in = Robolectric.buildActivity(call_income_activity.class, screens.get(0)).setup().get();
        assertEquals("Alice", ((TextView) in.findViewById(R.id.txtname)).getText().toString());
        assertEquals("5551234", ((TextView) in.findViewById(R.id.txtnumber)).getText().toString());
        in.findViewById(R.id.btnmessage).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("Call you soon", sms.getText());
        // Sending the message also ends the ringing call.
        assertTrue(phone.telephony.ended);
    }

    @Test
    public void callEndedOrAnsweredWithinTheFirstSecondOfRingingOpensNoIncomingScreen() {
        // The first broadcast, while the phone is idle, sets the call listener up.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(app.getMainLooper()).idle();

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Ringing and idle back to back fall inside the one-second window; two seconds of looper
        // time then go past it, and the stored call state stays false.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(started(call_income_activity.class).isEmpty());
        assertEquals("false", db.getcallstate());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Answered within the same window, the call opens no incoming screen either.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(started(call_income_activity.class).isEmpty());
    }

    @Test
    public void blockedNumberIsHungUpAndHiddenOrSwitchedOffShowsNoScreen() {
        db.addblocknumber("5550000", "1");
        ring("5550000");
        // A blocked number is hung up and shows no incoming screen.
        assertTrue(phone.telephony.ended);
        assertTrue(started(call_income_activity.class).isEmpty());

        // Reset so the checks below can show that hidden and switched-off calls are not hung up.
        phone.telephony.ended = false;
        db.addhidecalleridnumber("5551234", "2");
        ring("5551234");
        // Removal takes the id passed when adding, "2", not the number.
        db.removehidecalleridnumber("2");
        db.setsettinginscreen("false");
        ring("5551234");
        assertTrue(started(call_income_activity.class).isEmpty());
        // A hidden caller and a switched-off incoming screen both let the call ring on.
        assertFalse(phone.telephony.ended);
        assertEquals("false", db.getcallstate());
    }

    @Test
    public void idleClosesIncomingScreenAndOffHookOpensInCallScreenThatIdleCloses() {
        ring("5551234");
        call_income_activity in = Robolectric.buildActivity(call_income_activity.class,
                started(call_income_activity.class).get(0)).setup().get();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(in.isFinishing());
        // Idle finishes the incoming screen and starts the home screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The listener is called directly with OFFHOOK, which marks a call in progress and opens
        // one in-call screen.
        shadowOf(phone).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        assertEquals("true", db.getcallstate());
        List<Intent> calls = started(call_outgoing_activity.class);
        assertEquals(1, calls.size());
        call_outgoing_activity out = Robolectric.buildActivity(call_outgoing_activity.class, calls.get(0)).setup().get();
        assertEquals("Alice", ((TextView) out.findViewById(R.id.txtname)).getText().toString());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idle closes the in-call screen and stores the call state as false again.
        assertTrue(out.isFinishing());
        assertEquals("false", db.getcallstate());
    }
}
