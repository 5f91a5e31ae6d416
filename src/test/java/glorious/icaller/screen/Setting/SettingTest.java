/*
 * Exercises the Settings screen reached from the dialer's tab bar. Its two screen switches write
 * to DataBase and are read back on the next open, its SMS entry leads to setsms, which stores the
 * trimmed text, and its tab buttons open the other tabs and finish it. open() builds a fresh
 * dialer each time and follows the intent its setting tab starts, so each check begins from the
 * screen as the app opens it. The interstitial ids in Glorious_Const are static and set by one
 * test, so tearDown empties them for the next.
 */
package glorious.icaller.screen.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.callscreen.CallScreen_Main_Activity;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

/** J24: the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        TestPhone.register();
        TestPhone.networks();
    }

    @After
    public void tearDown() {
        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2 = "";
        Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2 = "";
    }

    /** Opens the tab from the dialer's tab bar, as the app does. */
    private setting_Activity open() {
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        dialer.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(dialer).getNextStartedActivity();
        assertEquals(setting_Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(setting_Activity.class, intent).setup().get();
    }

    @Test
    public void switchesWriteDataBaseAndShowItWhenOpenedAgain() {
        setting_Activity a = open();
        Switch in = a.findViewById(R.id.swinscreen), out = a.findViewById(R.id.swoutscreen);
        // Both switches start on before anything is saved.
        assertTrue(in.isChecked() && out.isChecked());
        // Turning off the incoming switch leaves the outgoing setting true.
        in.performClick();
        DataBase db = new DataBase(a);
        assertEquals("false", db.getsettinginscreen());
        assertEquals("true", db.getsettingoutscreen());

        // A fresh screen reads the stored values rather than keeping defaults.
        setting_Activity b = open();
        assertFalse(((Switch) b.findViewById(R.id.swinscreen)).isChecked());
        assertTrue(((Switch) b.findViewById(R.id.swoutscreen)).isChecked());
        ((Switch) b.findViewById(R.id.swoutscreen)).performClick();
        ((Switch) b.findViewById(R.id.swinscreen)).performClick();
        // Each click flips its switch from the stored value, so the two settings swap.
        assertEquals("true", db.getsettinginscreen());
        assertEquals("false", db.getsettingoutscreen());
    }

    @Test
    public void smsEntryOpensSetsmsWhichSavesTheTrimmedText() {
        setting_Activity a = open();
        a.findViewById(R.id.txtsms).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(setsms.class.getName(), next.getComponent().getClassName());

        setsms s = Robolectric.buildActivity(setsms.class, next).setup().get();
        EditText et = s.findViewById(R.id.etsms);
        // The default text is shown before any save.
        assertEquals("I will you call later...", et.getText().toString());
        // Leading and trailing spaces are expected to be trimmed on save.
        et.setText("  In a meeting  ");
        ((Button) s.findViewById(R.id.btnset)).performClick();
        assertTrue(s.isFinishing());
        assertEquals("In a meeting", new DataBase(s).getsettingsms());

        // The Settings screen stays usable after setsms has finished.
        a.findViewById(R.id.txtcallscreen).performClick();
        assertEquals(CallScreen_Main_Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabBarOpensEachTabDirectlyOrAfterTheInterstitial() {
        int[] tabs = {R.id.favorites, R.id.recents, R.id.contacts};
        Class<?>[] screens = {favorites_Activity.class, recents_Activity.class, contacts_Activity.class};
        // Runs once with the ad ids empty and once with them set; either way the tab's screen must
        // be the next start and Settings must finish.
        for (boolean ads : new boolean[]{false, true}) {
            Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2 = ads ? "fb" : "";
            Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2 = ads ? "admob" : "";
            for (int i = 0; i < tabs.length; i++) {
                setting_Activity a = open();
                a.findViewById(tabs[i]).performClick();
                assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
                assertTrue(a.isFinishing());
            }
        }
        Activity a = open();
        // The keypad button finishes Settings, returning to the dialer.
        a.findViewById(R.id.keypad).performClick();
        assertTrue(a.isFinishing());
    }
}
