/*
 * Checks two app features against the content providers that TestPhone registers. The contact
 * lookup class getcontact must read back a contact written through the contacts provider. The
 * dialer's missed-call badge must count rows from the call log. Each test registers the providers
 * before building the code under test, so its queries reach the rows the test inserted.
 */
package glorious.icaller.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

/**
 * The stand-ins issue's jobs through the app's own code (the splash against the ad-server stand-in
 * is in ads.AdsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {
    @Test
    public void contactInsertedThroughProviderIsFoundByGetcontact() {
        Application app = RuntimeEnvironment.getApplication();
        TestPhone.register();
        long id = TestPhone.addContact("Anna Berg", "+1 650 555 0101", "anna@example.org");

        getcontact gc = new getcontact(app);
        // The query passes digits only while the contact was stored as "+1 650 555 0101", so the
        // lookup must match across formatting. A number with no match yields the string "not", as
        // the last assertion shows.
        String found = gc.getidfromnumber("6505550101");
        assertEquals(String.valueOf(id), found);
        assertEquals("Anna Berg", gc.getnamebynumber(app, "6505550101"));
        assertEquals("+1 650 555 0101", gc.getnumber(found)[1][0]);
        assertEquals("anna@example.org", gc.getemail(found));
        assertEquals("not", gc.getidfromnumber("6505550199"));
    }

    @Test
    public void newMissedCallsAreCountedByDialerBadge() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        TestPhone.networks();
        TestPhone.register();
        long now = System.currentTimeMillis();
        // Only the first two rows are both missed and NEW. The third is missed but already seen,
        // and the fourth is new but incoming, so the expected badge text is "2".
        TestPhone.addCall("5550101", CallLog.Calls.MISSED_TYPE, now, true);
        TestPhone.addCall("5550102", CallLog.Calls.MISSED_TYPE, now, true);
        TestPhone.addCall("5550103", CallLog.Calls.MISSED_TYPE, now, false);
        TestPhone.addCall("5550104", CallLog.Calls.INCOMING_TYPE, now, true);

        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();

        // The badge is searched for among the siblings of the recents view, and the loop keeps the
        // last BadgeView found. If there is none, badge stays null and the assertions below fail
        // with a NullPointerException.
        ViewGroup frame = (ViewGroup) dialer.findViewById(R.id.recents).getParent();
        BadgeView badge = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                badge = (BadgeView) frame.getChildAt(i);
            }
        }
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
