package glorious.icaller.screen.tmpstubs;

import android.app.Activity;
import android.graphics.*;
import android.view.View;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import glorious.icaller.screen.ads.*;
import glorious.icaller.screen.stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShot {
    void shot(Activity a, String f) throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        Thread.sleep(1500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
    }
    @Test
    public void shots() throws Exception {
        AdServer s = AdServer.start(new File("stubs/adserver/ads.properties"));
        Glorious_Const.HOST_URL = s.url();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shot(Robolectric.buildActivity(AdActivityFirst.class).setup().get(), "/tmp/first.png");
        shot(Robolectric.buildActivity(AdActivityLast.class).setup().get(), "/tmp/last.png");
        shot(Robolectric.buildActivity(Ads_SplashActivity.class).setup().get(), "/tmp/splash.png");
        s.stop();
    }
}
