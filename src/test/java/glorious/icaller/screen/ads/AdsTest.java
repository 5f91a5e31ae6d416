/*
 * Drives the ad screens through Robolectric against a local AdServer started from a properties
 * file, with Glorious_Const.HOST_URL pointed at it. Each test runs the launcher screen through
 * splash(), which fills the process-wide Glorious_Const settings from the server's answer. It then
 * follows the started intents with follow() to check which screen opens next. setUp must run
 * before any splash, because it swaps the host, makes AsyncTasks run inline and registers the
 * TestPhone providers. tearDown stops the server and clears the settings the splash wrote, so each
 * test starts from the app's values.
 */
package glorious.icaller.screen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.stubs.AdServer;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

/** The ad screens (J34-J36) against the ad-server stand-in answering YES with three apps. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String PKG = "glorious.icaller.screen";
    /**
     * Read before any test changes the host, so tearDown can put it back.
     */
    private final String hostUrl = Glorious_Const.HOST_URL;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server. Tests that need a different answer stop it and start
        // another, and tearDown stops whichever one is current.
        server = AdServer.start(new File("stubs/adserver/ads.properties"));
        Glorious_Const.HOST_URL = server.url();
        // The app's AsyncTasks run in place, so each screen has its answer when it is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        TestPhone.networks();
        TestPhone.register();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The splash's settings are process-wide: back to the app's start values.
        for (Field f : Glorious_Const.class.getFields()) {
            // getFields yields only public fields, and set(null, ...) acts on static ones. The
            // pattern matches names ending in _ID with at most one trailing digit, such as
            // ADMOB_APP_ID or FB_INTRESTITIAL_AD_PUB_ID2, plus REWARD_VIDEO and AD_SCREEN_VISIBLE.
            // HOST_URL does not match and is restored separately below.
            if (f.getType() == String.class && f.getName().matches(".*_ID\\d?|REWARD_VIDEO|AD_SCREEN_VISIBLE")) {
                f.set(null, "");
            }
        }
        Glorious_Const.HOST_URL = hostUrl;
    }

    /** Runs the launcher screen and returns the screen it opens after its delay. */
    private Intent splash() {
        Activity splash = Robolectric.buildActivity(Ads_SplashActivity.class).setup().get();
        // Advancing the main looper by 700 ms lets the splash's delayed step run. If no screen has
        // started by then, getNextStartedActivity returns null and the caller fails on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return shadowOf(splash).getNextStartedActivity();
    }

    private <T extends Activity> T follow(Intent intent, Class<T> cls) {
        // Fails at once if the intent names another screen, then builds that screen with the same
        // intent so it sees the same extras.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void firstStartFillsSettingsAndPassesPermissionGateLaterStartGoesThroughAdScreen() {
        // Ads_Data.setPermission has not been called in this test, so the first start lands on
        // MainActivity, which in turn starts DialerActivity.
        MainActivity gate = follow(splash(), MainActivity.class);
        assertEquals("YES", Glorious_Const.AD_SCREEN_VISIBLE);
        assertEquals("test-fb-interstitial-2", Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2);
        assertEquals("test-admob-interstitial-2", Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
        assertEquals("test-admob-app", Glorious_Const.ADMOB_APP_ID);
        assertEquals(DialerActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The server has counted one download for the package. The second start below reaches
        // AdActivityFirst, and the count is still 1 afterwards.
        assertEquals(1, server.downloads(PKG));

        AdActivityFirst first = follow(splash(), AdActivityFirst.class);
        first.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals(1, server.downloads(PKG));
    }

    @Test
    public void backFromDialerLeadsToExitScreenWithTheServersApps() throws InterruptedException {
        // Picasso keeps one instance per process, tied to an earlier test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // A stored permission value of 1 lets the splash route on without stopping at MainActivity
        // first.
        Ads_Data.setPermission(RuntimeEnvironment.getApplication(), 1);
        splash();
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        dialer.onBackPressed();
        AdActivityFirst first = follow(shadowOf(dialer).getNextStartedActivity(), AdActivityFirst.class);
        first.onBackPressed();
        AdActivityLast last = follow(shadowOf(first).getNextStartedActivity(), AdActivityLast.class);

        RecyclerView grid = (RecyclerView) last.findViewById(R.id.recycle_exit);
        assertEquals(3, grid.getChildCount());
        assertEquals("Notes Pad", ((TextView) grid.getChildAt(1).findViewById(R.id.appname)).getText().toString());
        ImageView icon = (ImageView) grid.getChildAt(1).findViewById(R.id.appicon);
        // Picasso fetches the icon on its own thread.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(icon.getDrawable());

        // Taps the same tile whose name was checked above, which must start a market intent for
        // that app's package.
        grid.getChildAt(1).performClick();
        assertEquals("market://details?id=example.notes",
                shadowOf(last).getNextStartedActivity().getData().toString());
    }

    @Test
    public void exitYesGoesHomeAndNoReturnsToStartScreenThroughInterstitial() {
        splash();
        AdActivityLast last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        last.findViewById(R.id.exit_yes).performClick();
        assertTrue(shadowOf(last).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(last.isFinishing());

        // A fresh exit screen is built because the first one finished after the yes tap.
        last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
        last.findViewById(R.id.exit_no).performClick();
        assertEquals(AdActivityFirst.class.getName(),
                shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        assertTrue(last.isFinishing());
    }

    @Test
    public void tabTapShowsInterstitialThenOpensTheTab() {
        splash();
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        // Drains the start queue of whatever the dialer launched on creation, so the assertions
        // below see only the screens the tab taps start.
        while (shadowOf(dialer).getNextStartedActivity() != null) {
        }
        // Contacts tries the Facebook interstitial first, Favorites the AdMob one.
        dialer.findViewById(R.id.contacts).performClick();
        assertEquals(contacts_Activity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
        dialer.findViewById(R.id.favorites).performClick();
        assertEquals(favorites_Activity.class.getName(),
                shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverAnsweringNoClearsTheIdsAndSkipsTheAdScreen() throws Exception {
        File data = File.createTempFile("ads", ".properties");
        FileWriter w = new FileWriter(data);
        // This answer has is_ad_screen_active set to NO. The splash must then clear ad ids, such
        // as the left-over value set below, and go straight to MainActivity.
        w.write("success=1\nis_ad_screen_active=NO\n");
        w.close();
        server.stop();
        server = AdServer.start(data);
        Glorious_Const.HOST_URL = server.url();
        Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2 = "left-over";
        Ads_Data.setPermission(RuntimeEnvironment.getApplication(), 1);

        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("", Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2);
    }

    @Test
    public void unreachableServerStillRoutesOn() {
        // With the server gone the request fails, yet the splash must still open MainActivity.
        server.stop();
        Ads_Data.setPermission(RuntimeEnvironment.getApplication(), 1);

        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }
}
