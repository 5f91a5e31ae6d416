package glorious.icaller.screen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.stubs.AdServer;
import glorious.icaller.screen.t9.quickdialer.DialerActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, under Robolectric, and shows the screen it lands on. Not part
 * of the test run: main() runs start() through JUnitCore. It plays the host: a phone with three
 * contacts and a missed call (the PhoneProvider stand-in), the ad server stand-in at
 * Glorious_Const.HOST_URL, and a user who allows every permission the app asks for. It follows each
 * started activity from the launcher until the dialer shows, prints the dialer's texts and writes
 * a PNG of it (the first argument, else target/appstart-dialer.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    public static void main(String[] args) {
        if (args.length > 0) {
            // The run happens in Robolectric's own class loader, so the path goes as a property.
            System.setProperty("appstart.png", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestPhone.register();
        TestPhone.addContact("Anna Berg", "5550101");
        TestPhone.addContact("Bob Stone", "5550202");
        TestPhone.addContact("Carl Diaz", "5550303");
        TestPhone.addCall("5550202", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), true);
        // A phone has a battery, an operator and networks with type names; Robolectric's have not.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Acme Mobile");
        TestPhone.networks();
        AdServer server = AdServer.start(new File("stubs/adserver/ads.properties"));
        Glorious_Const.HOST_URL = server.url();
        try {
            Activity current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            long deadline = System.currentTimeMillis() + 60000;
            while (!(current instanceof DialerActivity)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("No dialer; stopped at " + current.getClass().getName());
                }
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    allowAll(app, current);
                } else if (next.getComponent() != null) {
                    current = open(next);
                }
            }
            waitForKeys(current);
            System.out.println("Dialer texts:");
            printTexts(current.getWindow().getDecorView());
            write(current.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** The system dialog: the user allows all that the manifest asks for. */
    static void allowAll(Application app, Activity asking) throws Exception {
        String[] manifest = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(manifest);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        System.out.println("Permissions allowed: " + Arrays.toString(asked.requestedPermissions));
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
    }

    static Activity open(Intent intent) throws Exception {
        System.out.println("Started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The keypad images load in the background (Picasso). */
    static void waitForKeys(Activity dialer) throws InterruptedException {
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn_star, R.id.btn_pound};
        for (int tries = 0; tries < 100; tries++) {
            boolean all = true;
            for (int key : keys) {
                all &= ((ImageView) dialer.findViewById(key)).getDrawable() != null;
            }
            if (all) {
                // and fade in
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? v.getClass().getSimpleName()
                    : v.getResources().getResourceEntryName(v.getId());
            System.out.println("  " + id + ": " + ((TextView) v).getText());
        }
    }

    static void write(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("appstart.png", "target/appstart-dialer.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + file);
    }
}
