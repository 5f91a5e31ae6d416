package glorious.icaller.screen.callscreen;

import static glorious.icaller.screen.callscreen.CallScreenThemesTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import glorious.icaller.screen.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotsTest {
    static void shot(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/tmp/cs-shots/" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
    static void shot(Activity a, String name) throws Exception { shot(a.getWindow().getDecorView(), name); }

    @Test
    public void shots() throws Exception {
        new java.io.File("/tmp/cs-shots").mkdirs();
        phone();
        CallScreen_Main_Activity home = home();
        shot(home, "home");
        BackgroundThemeMainActivity chooser = open(home, R.id.lin_theme, BackgroundThemeMainActivity.class);
        shot(chooser, "chooser");
        PipThemeActivity pip = open(chooser, R.id.pip_theme, PipThemeActivity.class);
        pip.findViewById(R.id.lin_shape).performClick();
        shot(pip, "pip");
        NeonThemeActivity neon = open(chooser, R.id.neon_theme, NeonThemeActivity.class);
        neon.findViewById(R.id.lin_background).performClick();
        shot(neon, "neon");
        YellowThemeActivity yellow = open(chooser, R.id.yellow_theme, YellowThemeActivity.class);
        yellow.findViewById(R.id.lin_background).performClick();
        shot(yellow, "yellow");
        shot(open(chooser, R.id.blur_theme, BlurThemeActivity.class), "blur");
        shot(open(home, R.id.lin_button, ButtonThemeMainActivity.class), "buttons");
        TryIncomingThemeActivity in = open(home, R.id.lin_try, TryIncomingThemeActivity.class);
        shot(in, "tryin");
        shot(open(in, R.id.next, TryOutgoingThemeActivity.class), "tryout");
        shot(open(home, R.id.lin_setting, SettingsActivity.class), "settings");
        shot(open(home, R.id.lin_ringtone, RingtoneActivity.class), "ringtone");
        Intent i = new Intent().putExtra("callerName", "Alice").putExtra("number", "555");
        IncomingService s = Robolectric.buildService(IncomingService.class, i).create().startCommand(0, 1).get();
        s.view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        s.view.layout(0, 0, 720, 1280);
        shot(s.view, "incoming");
        OutgoingService o = Robolectric.buildService(OutgoingService.class, i).create().startCommand(0, 1).get();
        o.view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        o.view.layout(0, 0, 720, 1280);
        shot(o.view, "outgoing");
    }
}
