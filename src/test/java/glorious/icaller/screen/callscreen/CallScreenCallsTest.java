/*
 * Exercises the call-screen settings switches, the ringtone screen, the missed-call badge, and the
 * IncomingService and OutgoingService overlays. Call-state changes go through phoneState, which
 * works in four steps. It sets the TelephonyManager shadow's state, sends the PHONE_STATE
 * broadcast, runs the main looper so the app's receiver reacts, and returns the service it
 * started. A test then builds that service from the returned intent with a ServiceController.
 * overlays() reads the views held by the window manager: an overlay's view in first place shows it
 * is on screen, and an empty list after destroy shows it was removed. The helpers home, open and
 * resId, and the setup in phone(), come from CallScreenThemesTest.
 */
package glorious.icaller.screen.callscreen;

import static glorious.icaller.screen.callscreen.CallScreenThemesTest.home;
import static glorious.icaller.screen.callscreen.CallScreenThemesTest.open;
import static glorious.icaller.screen.callscreen.CallScreenThemesTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import glorious.icaller.screen.R;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.stubs.MediaProvider;

/**
 * J30-J33: the call-screen switches, the ringtones, and the incoming and outgoing call overlays.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenCallsTest {

    Application app;

    @Before
    public void setUp() {
        CallScreenThemesTest.phone();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The phone's call state changes, with the PHONE_STATE broadcast that tells of it; returns the service started. */
    Intent phoneState(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling delivers the broadcast to the registered receivers before the started-service
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next entry off the queue, so each call sees only services started since the
        // queue was last read. It returns null when nothing was started, which
        // switchedOffScreensAreNotShown relies on.
        return shadowOf(app).getNextStartedService();
    }

    List<View> overlays() {
        // The shadow window manager lists every view added and not yet removed, and the overlays
        // put their views there.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void callSettingsSwitchesStoreInAndOutEnable() {
        SettingsActivity settings = open(home(), R.id.lin_setting, SettingsActivity.class);
        assertEquals("Call Settings", settings.getSupportActionBar().getTitle());
        SharedPreferences caller = settings.getSharedPreferences("caller", 0);
        settings.findViewById(R.id.incoming).performClick();
        settings.findViewById(R.id.outgoing).performClick();
        // The default of -1 tells an unwritten key apart from a stored one. One tap on each switch
        // stores 0 and shows btn_enable. A second tap on outgoing stores 1 and shows btn_disable,
        // while incoming keeps 0, so each switch keeps its own key. A stored 1 turns that screen
        // off, as switchedOffScreensAreNotShown shows.
        assertEquals(0, caller.getInt("in_enable", -1));
        assertEquals(0, caller.getInt("out_enable", -1));
        assertEquals(R.drawable.btn_enable, resId(settings, R.id.img_incoming));
        assertEquals(R.drawable.btn_enable, resId(settings, R.id.img_outgoing));
        settings.findViewById(R.id.outgoing).performClick();
        assertEquals(1, caller.getInt("out_enable", -1));
        assertEquals(R.drawable.btn_disable, resId(settings, R.id.img_outgoing));
        assertEquals(0, caller.getInt("in_enable", -1));
        assertEquals(R.drawable.btn_enable, resId(settings, R.id.img_incoming));
    }

    @Test
    public void tunesPreviewAndSetMakesTheDefaultRingtoneAndUnsetClearsIt() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Every clip the player opens is reported as 1000 ms long with no preparation delay, so
        // the preview below ends within the 2 seconds idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingtoneActivity ringtones = open(home(), R.id.lin_ringtone, RingtoneActivity.class);

        ringtones.findViewById(R.id.img_ring3).performClick();
        assertTrue(ringtones.player.isPlaying());
        assertEquals(R.drawable.ringtone_icon, resId(ringtones, R.id.img_ring3));
        // Once the 1000 ms preview has played out, the activity has dropped its player and put the
        // play icon back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ringtones.player);
        assertEquals(R.drawable.btn_play, resId(ringtones, R.id.img_ring3));

        ringtones.findViewById(R.id.done_ring3).performClick();
        assertEquals(R.drawable.btn_set_done, resId(ringtones, R.id.done_ring3));
        assertEquals(ringtones.mUri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // Setting the tune copies the raw resource to IcallerTune/love_tune.mp3 on external
        // storage. Equal lengths show the whole resource was written.
        File copy = new File(Environment.getExternalStorageDirectory(), "IcallerTune/love_tune.mp3");
        assertEquals(ringtones.getResources().openRawResourceFd(R.raw.love_tune).getLength(), copy.length());

        // A second tap on the same set button unsets it: the icon returns to btn_set and the
        // default ringtone becomes null.
        ringtones.findViewById(R.id.done_ring3).performClick();
        assertEquals(R.drawable.btn_set, resId(ringtones, R.id.done_ring3));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    Uri defaultRingtone() {
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    }

    @Test
    public void eachSetButtonSetsItsOwnTuneAndATuneThatCannotBeCopiedIsNotSet() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        RingtoneActivity ringtones = open(home(), R.id.lin_ringtone, RingtoneActivity.class);
        ringtones.findViewById(R.id.done_ring1).performClick();
        ringtones.findViewById(R.id.done_ring2).performClick();
        // Tapping one, then two, then one again leaves only tune one marked and set, so setting a
        // tune clears the other button's mark.
        ringtones.findViewById(R.id.done_ring1).performClick();
        assertEquals(R.drawable.btn_set_done, resId(ringtones, R.id.done_ring1));
        assertEquals(R.drawable.btn_set, resId(ringtones, R.id.done_ring2));
        Uri tuneOne = ringtones.mUri;
        assertNotNull(tuneOne);
        assertEquals(tuneOne, defaultRingtone());

        // A folder stands where tune two's copy goes, so the copy cannot be written: each tap says
        // so and leaves the ringtone as it was.
        File copy = new File(Environment.getExternalStorageDirectory(), "IcallerTune/hello.mp3");
        // Deleting any earlier copy lets mkdirs create a folder at that path, and assertTrue
        // checks that it did.
        copy.delete();
        assertTrue(copy.mkdirs());
        ringtones.findViewById(R.id.done_ring2).performClick();
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_set, resId(ringtones, R.id.done_ring2));
        ringtones.findViewById(R.id.done_ring2).performClick();
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
        // Neither failed tap changed the activity's stored uri or the system default.
        assertEquals(tuneOne, ringtones.mUri);
        assertEquals(tuneOne, defaultRingtone());

        // A tune whose resource cannot be opened is not set either.
        assertFalse(ringtones.setRingtone("none.mp3", "android.resource://glorious.icaller.screen/raw/none"));
        // The false return from setRingtone left the default ringtone on tune one.
        assertEquals(tuneOne, defaultRingtone());
    }

    /** The system's answer to a ringtone change from an app that WRITE_SETTINGS was not granted to. */
    @Implements(RingtoneManager.class)
    public static class WriteSettingsNotGranted {
        @Implementation
        protected static void setActualDefaultRingtoneUri(Context context, int type, Uri ringtoneUri) {
            throw new SecurityException(context.getPackageName()
                    + " was not granted this permission: android.permission.WRITE_SETTINGS.");
        }
    }

    @Test
    @Config(shadows = WriteSettingsNotGranted.class)
    public void settingATuneBeforeWriteSettingsIsGrantedSaysItIsNotSet() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        RingtoneActivity ringtones = open(home(), R.id.lin_ringtone, RingtoneActivity.class);
        ringtones.findViewById(R.id.done_ring3).performClick();
        // The activity turns the exception into this toast and leaves the button unset, and a
        // second tap gets the same answer.
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_set, resId(ringtones, R.id.done_ring3));
        ringtones.findViewById(R.id.done_ring3).performClick();
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedCallBadgeGoesOnceTheCallsAreSeen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        TestPhone.addCall("5551234", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), true);
        CallScreen_Main_Activity home = home();
        home.findViewById(R.id.lin_ringtone).performClick();
        ActivityController<RingtoneActivity> ringtones =
                Robolectric.buildActivity(RingtoneActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The badge is checked after a pause and resume of the ringtone screen, the point at which
        // this test expects the count to be read from the call log.
        ringtones.pause().resume();
        assertEquals("1", badge(ringtones.get()).getText().toString());
        assertEquals(View.VISIBLE, badge(ringtones.get()).getVisibility());

        ContentValues seen = new ContentValues();
        seen.put(CallLog.Calls.NEW, 0);
        // Clears NEW on every call-log row, so no unseen missed call remains for the next resume
        // to count.
        app.getContentResolver().update(CallLog.Calls.CONTENT_URI, seen, null, null);
        ringtones.pause().resume();
        assertEquals(View.GONE, badge(ringtones.get()).getVisibility());
    }

    /** The one badge on the recents tab. */
    static BadgeView badge(RingtoneActivity a) {
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.recents).getParent();
        BadgeView found = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                // Fails if a second BadgeView sits among the recents view's siblings, which
                // catches resumes that each add a badge. assertNotNull below fails if none was
                // found.
                assertNull("one badge only", found);
                found = (BadgeView) frame.getChildAt(i);
            }
        }
        assertNotNull(found);
        return found;
    }

    @Test
    public void ringingShowsTheThemedIncomingOverlayAndIdleRemovesIt() {
        TestPhone.addContact("Alice", "5551234");
        // Theme choice 3 is stored in the Buttons preferences. The assertions below check that it
        // gives the blurred background and the light answer and reject buttons.
        app.getSharedPreferences("Buttons", 0).edit().putInt("btn", 3).commit();
        Intent started = phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals(IncomingService.class.getName(), started.getComponent().getClassName());
        // Starting with flags 0 and start id 1 runs the service's start path on the intent the
        // broadcast produced.
        ServiceController<IncomingService> controller =
                Robolectric.buildService(IncomingService.class, started).create().startCommand(0, 1);
        IncomingService overlay = controller.get();
        assertEquals(overlay.view, overlays().get(0));
        // The ringing number 5551234 was resolved to the contact added above.
        assertEquals("Alice", overlay.callerName.getText().toString());
        assertEquals(R.drawable.blur_background, resId(overlay.bgs));
        assertEquals(R.drawable.light_receive, resId(overlay.call_receive));
        assertEquals(R.drawable.light_reject, resId(overlay.call_reject));
        overlay.call_receive.performClick();
        assertTrue(shadowOf(overlay).isStoppedBySelf());

        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        // Returning to idle makes the app stop IncomingService. destroy then runs its teardown,
        // after which no overlay view is left.
        assertEquals(IncomingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void outgoingCallShowsTheOverlayWithTimerEndSpeakerAndMute() {
        TestPhone.addContact("Bob", "5550000");
        // The outgoing-call broadcast comes first, so the dialled number is known when the OFFHOOK
        // state arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550000"));
        Intent started = phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals(OutgoingService.class.getName(), started.getComponent().getClassName());
        ServiceController<OutgoingService> controller =
                Robolectric.buildService(OutgoingService.class, started).create().startCommand(0, 1);
        OutgoingService overlay = controller.get();
        assertEquals(overlay.view, overlays().get(0));
        assertEquals("Bob", overlay.callnum.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // After 3500 ms the timer shows 3 whole seconds, because the remaining half second is not
        // counted.
        assertEquals("00:03", overlay.call.getText().toString());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        overlay.loudspeaker.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.default_speaker, resId(overlay.loudspeaker));
        overlay.mute.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.default_unmute, resId(overlay.mute));

        overlay.call_reject.performClick();
        assertTrue(shadowOf(overlay).isStoppedBySelf());
        // Another 3.5 s after ending the call leaves the timer at 00:03, so ending the call stops
        // the ticking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", overlay.call.getText().toString());
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void overlaysRestartedWithoutAnIntentStopThemselves() {
        for (Class<? extends Service> overlay : Arrays.asList(IncomingService.class, OutgoingService.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(overlay).create();
            // Calls onStartCommand directly with no intent. With nothing to show, each overlay
            // service must stop itself, and destroying it must leave no view on screen.
            controller.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
            assertTrue(overlays().isEmpty());
        }
    }

    @Test
    public void callEndRestoresMusicVolumeAndStopsTheOutgoingOverlayByTheDialledNumber() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // No call is going on.
        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        // Music volume 4 is the value each call's end must restore after the call raises the
        // stream to its maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        TestPhone.addContact("Alice", "5551234");
        TestPhone.addContact("Bob", "5550000");
        // Alice is on the saved list, whose calls keep their overlay when they end.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("Status_size", 1).putString("Status_0", "{\"name\":\"Alice\"}").commit();

        // A ringing call raises the music stream to its maximum, and the following idle puts back
        // the 4 set before it.
        phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550000"));
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Only the stops at this call's end count.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        // The stop queue was drained above, so the next entry comes from this idle state. It names
        // OutgoingService for the number dialled to Bob, and the volume is back at 4.
        phoneState(TelephonyManager.CALL_STATE_IDLE, null);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(OutgoingService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void switchedOffScreensAreNotShown() {
        // Both switches hold 1, so neither the ringing nor the off-hook state starts a service,
        // and phoneState returns null.
        app.getSharedPreferences("caller", 0).edit().putInt("in_enable", 1).putInt("out_enable", 1).commit();
        assertNull(phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234"));
        assertNull(phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null));
    }

    @Test
    public void anUnknownCallerIsShownByNumber() {
        // No contact has this number, so the started service's callerName extra carries the number
        // itself.
        assertEquals("5559876", phoneState(TelephonyManager.CALL_STATE_RINGING, "5559876").getStringExtra("callerName"));
    }
}
