/*
 * Drives the call-screen theme screens under Robolectric with native graphics. Each test opens
 * activities by clicking a view and following the intent it starts, answers gallery and crop
 * requests by hand, saves a background, and reads the saved picture back from the app's folder to
 * check its pixels. setUp makes the AsyncTask executor synchronous, so one main-looper idle
 * finishes a save; saveOnWorker swaps in a collecting executor so the write runs on a real thread
 * instead. The "callerID" preferences carry the saved picture's name and selection between the
 * editors, the chooser and the previews. tearDown deletes every file that picture() and
 * saveFails() note.
 */
package glorious.icaller.screen.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import glorious.icaller.screen.R;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.TestPhone;
import glorious.icaller.screen.callscreen.simplecropimage.CropImage;

/**
 * J26-J29: the call-screen home, the background editors, the button styles and the previews.
 * Pictures are drawn for real, and saved where the app saves them (/sdcard/ICallerScreen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenThemesTest {

    /**
     * Opaque primary colours used as the single colour of test photos, so a saved picture's centre
     * can be compared against them within assertCentre's tolerance.
     */
    static final int BLUE = Color.BLUE, RED = Color.RED;
    /**
     * Files the test saw written or created; tearDown deletes them so pictures in the shared
     * sdcard folder do not carry over into the next test.
     */
    final List<File> saved = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before each test, so every activity built later finds the phone already set up.
        phone();
        // Save tasks run at once, on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so pictures left by a failed assertion are removed as well.
        for (File f : saved) {
            f.delete();
        }
    }

    /** The phone's contacts and networks. Robolectric's own networks have no type name, which the status row reads. */
    static void phone() {
        TestPhone.register();
        TestPhone.networks();
    }

    /** Opens the screen that the view with this id starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        // performClick runs the click listener synchronously, so the started intent is already
        // recorded when follow looks for it.
        from.findViewById(id).performClick();
        return follow(from, expected);
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the oldest started intent not yet taken; each call consumes one, so two open calls
        // on the same screen check two separate launches.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen has its views laid out and its listeners set.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The call-screen home, opened from the Settings tab. */
    static CallScreen_Main_Activity home() {
        // The settings screen is built afresh on each call, so every home() call starts a new
        // chain of activities.
        setting_Activity settings = Robolectric.buildActivity(setting_Activity.class).setup().get();
        return open(settings, R.id.txtcallscreen, CallScreen_Main_Activity.class);
    }

    static int resId(Activity a, int id) {
        return resId((ImageView) a.findViewById(id));
    }

    static int resId(ImageView v) {
        // Robolectric records the resource id a drawable was inflated from, so tests can compare
        // which image a view shows without comparing pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A one-colour picture in the gallery. */
    static Uri photo(int w, int h, int color) throws IOException {
        return photo(w, h, color, color);
    }

    /** A picture in the gallery, its left half in one colour and its right half in the other. */
    static Uri photo(int w, int h, int color, int right) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // For w = 300 the loop paints columns 150 to 299 in right and leaves 0 to 149 in color;
        // when both colours are equal the picture is uniform.
        for (int x = w / 2; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, right);
            }
        }
        // Saved as lossless PNG in the app cache so the app decodes exactly these pixels;
        // Uri.fromFile gives the file URI that the editors receive as picked data.
        File f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(f);
    }

    /** Answers the gallery pick the activity just started. */
    static void pick(Activity a, int id, Uri photo) {
        // The click starts the gallery request for result; that exact request is answered with
        // RESULT_OK and the photo URI as data, as a gallery app would.
        a.findViewById(id).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Picks a photo in the pip editor's gallery and answers the crop screen that opens. */
    static void crop(PipThemeActivity pip, Uri photo) {
        pick(pip, R.id.lin_gallery, photo);
        // Receiving the gallery result makes the pip editor start the crop screen for result; that
        // intent is read here before it is answered.
        Intent crop = shadowOf(pip).getNextStartedActivityForResult().intent;
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // The crop screen sets its result during setup, so its recorded result code and intent are
        // replayed to the editor as the activity result.
        shadowOf(pip).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
    }

    /** Saves the editor's picture and returns the chooser it opens; the picture is checked by picture(). */
    BackgroundThemeMainActivity save(Activity editor, int selection) {
        editor.findViewById(R.id.save).performClick();
        // With setUp's inline executor, idling the main looper completes the whole save, including
        // its post-execute steps, before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        // Selection is 1 to 5 for blur, heart, neon, pip and yellow in the tests below; 0 is the
        // default when nothing has been saved.
        assertEquals(selection, editor.getSharedPreferences("callerID", 0).getInt("selection", 0));
        return follow(editor, BackgroundThemeMainActivity.class);
    }

    Bitmap picture() {
        // "bg" holds only a file name; when it is missing the path ends in "null", decoding
        // returns null and the assertion fails.
        String name = RuntimeEnvironment.getApplication().getSharedPreferences("callerID", 0).getString("bg", null);
        File f = new File("/sdcard/ICallerScreen/" + name);
        // Recorded before decoding, so the file is deleted even if the assertion below fails.
        saved.add(f);
        Bitmap b = BitmapFactory.decodeFile(f.getPath());
        assertNotNull(name, b);
        return b;
    }

    /** Asserts the picture's centre has this colour, give or take the JPEG rounding of a crop. */
    static void assertCentre(int colour, Bitmap b) {
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Compares the four 8-bit channels (blue, green, red, then alpha) and allows a difference
        // of up to 4 each; for example 0xFF0000FC against BLUE 0xFF0000FF differs by 3 in blue and
        // passes, while 0xFF0000F0 fails.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((c >>> shift & 0xFF) - (colour >>> shift & 0xFF)) > 4) {
                fail(Integer.toHexString(c) + " is not " + Integer.toHexString(colour));
            }
        }
    }

    static void assertTicked(BackgroundThemeMainActivity chooser, int tick) {
        // Exactly the ticked entry must be visible and the other four gone; a tick of 0 matches no
        // id, so it asserts that none is ticked.
        for (int id : new int[]{R.id.blur_done, R.id.heart_done, R.id.neon_done, R.id.pip_done, R.id.yellow_done}) {
            assertEquals(id == tick ? View.VISIBLE : View.GONE, chooser.findViewById(id).getVisibility());
        }
    }

    @Test
    public void homeShowsSliderAndOpensFiveEntries() {
        CallScreen_Main_Activity home = home();
        SliderLayout slider = home.findViewById(R.id.slider);
        assertNotNull(slider.getCurrentSlider());
        slider.setCurrentPosition(1);
        assertEquals(1, slider.getCurrentPosition());
        open(home, R.id.lin_theme, BackgroundThemeMainActivity.class);
        open(home, R.id.lin_button, ButtonThemeMainActivity.class);
        open(home, R.id.lin_try, TryIncomingThemeActivity.class);
        open(home, R.id.lin_setting, SettingsActivity.class);
        open(home, R.id.lin_ringtone, RingtoneActivity.class);
    }

    @Test
    public void eachEditorSavesItsPictureAndTheChooserTicksIt() throws IOException {
        BackgroundThemeMainActivity chooser = open(home(), R.id.lin_theme, BackgroundThemeMainActivity.class);
        // No background has been saved in a fresh run, so the chooser starts with nothing ticked.
        assertTicked(chooser, 0);

        BlurThemeActivity blur = open(chooser, R.id.blur_theme, BlurThemeActivity.class);
        pick(blur, R.id.lin_choose, photo(300, 500, BLUE));
        // Each save opens a new chooser, and the variable is replaced so the next editor is opened
        // from the newest one.
        chooser = save(blur, 1);
        assertTicked(chooser, R.id.blur_done);
        assertCentre(BLUE, picture());

        HeartThemeActivity heart = open(chooser, R.id.heart_theme, HeartThemeActivity.class);
        pick(heart, R.id.lin_choose, photo(300, 500, RED));
        chooser = save(heart, 2);
        assertTicked(chooser, R.id.heart_done);
        assertCentre(RED, picture());

        NeonThemeActivity neon = open(chooser, R.id.neon_theme, NeonThemeActivity.class);
        // Neon and yellow need no photo; opening the background list and tapping a built-in
        // picture is enough to save.
        neon.findViewById(R.id.lin_background).performClick();
        neon.findViewById(R.id.neon3).performClick();
        chooser = save(neon, 3);
        assertTicked(chooser, R.id.neon_done);
        assertEquals(0xFF9C27B0, picture().getPixel(2, 2));  // neontheme3

        PipThemeActivity pip = open(chooser, R.id.pip_theme, PipThemeActivity.class);
        // The shape is picked before the photo; the crop below is then expected at 3:5.
        pip.findViewById(R.id.lin_shape).performClick();
        pip.findViewById(R.id.pip3).performClick();
        pick(pip, R.id.lin_gallery, photo(400, 400, BLUE));
        Intent crop = shadowOf(pip).getNextStartedActivityForResult().intent;
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // Once the crop screen has run, the file named by its image-path extra holds the cropped
        // picture.
        Bitmap cropped = BitmapFactory.decodeFile(crop.getStringExtra("image-path"));
        // For a 400x400 photo at 3:5 the full height of 400 is kept and the width becomes 400 * 3
        // / 5 = 240, leaving 80 columns cut from each side.
        assertEquals(240, cropped.getWidth());  // 3:5, centred
        assertEquals(400, cropped.getHeight());
        shadowOf(pip).receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
        chooser = save(pip, 4);
        assertTicked(chooser, R.id.pip_done);
        assertCentre(BLUE, picture());

        YellowThemeActivity yellow = open(chooser, R.id.yellow_theme, YellowThemeActivity.class);
        yellow.findViewById(R.id.lin_background).performClick();
        yellow.findViewById(R.id.yellow2).performClick();
        chooser = save(yellow, 5);
        assertTicked(chooser, R.id.yellow_done);
        assertCentre(0xFFBBFF92, picture());
    }

    /** The preview's background once Picasso has loaded it (resized to 1400x1800). */
    static Bitmap shown(Activity preview) throws InterruptedException {
        ImageView bg = preview.findViewById(R.id.bg_img);
        // Up to 200 rounds, each advancing the looper clock 200 ms and sleeping 25 ms of real
        // time, give Picasso's worker threads about five seconds to decode before the test fails.
        for (int i = 0; i < 200; i++) {
            // Picasso hands results over in batches, 200 ms apart on the app's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A placeholder or a differently sized bitmap may show first; only a BitmapDrawable
            // 1400 pixels wide counts as the loaded background.
            if (bg.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 1400) {
                return ((BitmapDrawable) bg.getDrawable()).getBitmap();
            }
            Thread.sleep(25);
        }
        fail("no saved background shown");
        // Never reached after fail; it is there only because the method must return a value.
        return null;
    }

    @Test
    public void buttonStyleIsStoredAndShownInBothPreviews() {
        CallScreen_Main_Activity home = home();
        ButtonThemeMainActivity buttons = open(home, R.id.lin_button, ButtonThemeMainActivity.class);
        buttons.findViewById(R.id.btn_neon).performClick();
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.neon_done).getVisibility());
        // The neon tick shows at once, and the "Buttons" preferences store 4 for the neon style.
        assertEquals(4, buttons.getSharedPreferences("Buttons", 0).getInt("btn", 0));

        TryIncomingThemeActivity incoming = open(home, R.id.lin_try, TryIncomingThemeActivity.class);
        // Both previews read the stored style, so every call button must come from the neon set,
        // compared by resource id.
        assertEquals(R.drawable.neon_receive, resId(incoming, R.id.call_receive));
        assertEquals(R.drawable.neon_reject, resId(incoming, R.id.call_reject));
        TryOutgoingThemeActivity outgoing = open(incoming, R.id.next, TryOutgoingThemeActivity.class);
        assertEquals(R.drawable.neon_mute, resId(outgoing, R.id.mute));
        assertEquals(R.drawable.neon_unspeaker, resId(outgoing, R.id.loudspeaker));
        assertEquals(R.drawable.neon_contacts, resId(outgoing, R.id.contact));
        assertEquals(R.drawable.neon_keypad, resId(outgoing, R.id.dailpad));
        assertEquals(R.drawable.neon_reject, resId(outgoing, R.id.call_reject));
    }

    @Test
    public void previewsShowTheSavedBackgroundAndBackGoesHome() throws InterruptedException {
        CallScreen_Main_Activity home = home();
        BackgroundThemeMainActivity chooser = open(home, R.id.lin_theme, BackgroundThemeMainActivity.class);
        // Yellow is saved without picking a background, so whatever picture the editor starts with
        // becomes the saved background.
        save(open(chooser, R.id.yellow_theme, YellowThemeActivity.class), 5);
        // Registers the saved file for deletion and checks that it decodes; the returned bitmap is
        // not needed.
        picture();

        TryIncomingThemeActivity incoming = open(home, R.id.lin_try, TryIncomingThemeActivity.class);
        // Both previews load the same saved picture asynchronously, so shown() waits for it
        // instead of reading the view at once.
        assertCentre(0xFFFFC593, shown(incoming));
        TryOutgoingThemeActivity outgoing = open(incoming, R.id.next, TryOutgoingThemeActivity.class);
        assertCentre(0xFFFFC593, shown(outgoing));

        // Back from either preview starts the call-screen home, which follow checks.
        outgoing.onBackPressed();
        follow(outgoing, CallScreen_Main_Activity.class);
        incoming.onBackPressed();
        follow(incoming, CallScreen_Main_Activity.class);
    }

    static void touch(View v, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer; an odd trailing value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the same finger keeps the same id from one event
            // to the next.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are meta state, button state, x and y precision of
        // 1, device id, edge flags, source and flags; both times are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void frontPictureIsSavedWhereItWasDraggedAndPinched() throws IOException {
        BackgroundThemeMainActivity chooser = open(home(), R.id.lin_theme, BackgroundThemeMainActivity.class);
        BlurThemeActivity blur = open(chooser, R.id.blur_theme, BlurThemeActivity.class);
        pick(blur, R.id.lin_choose, photo(300, 500, BLUE));
        pick(blur, R.id.lin_gallery, photo(100, 100, RED));
        View front = blur.findViewById(R.id.imgView_frontImage);
        touch(front, MotionEvent.ACTION_DOWN, 10, 10);
        touch(front, MotionEvent.ACTION_MOVE, 40, 30);  // dragged 30 right, 20 down
        // The second finger (index 1, shifted into the action's pointer-index bits) goes down at
        // (140, 30), 100 pixels from the first; the first stays put, so the drag offset is
        // unchanged.
        touch(front, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 30, 140, 30);
        touch(front, MotionEvent.ACTION_MOVE, 40, 30, 190, 30);  // fingers 100 then 150 apart: 1.5 times
        save(blur, 1);

        Bitmap picture = picture();
        // At density 1, half is 80, so the front view spans x - 80 to x + 80 unscaled and x - 120
        // to x + 120 at 1.5 times. The red probe at x + 115 lies inside only when zoomed. The blue
        // probe at x - 130 lies outside the moved picture; unmoved, the picture would span the
        // centre ± 120 and cover it.
        int half = Math.round(80 * blur.getResources().getDisplayMetrics().density);  // of the 160dp front view
        int x = picture.getWidth() / 2 + 30, y = picture.getHeight() / 2 + 20;
        assertEquals(RED, picture.getPixel(x + half * 3 / 2 - 5, y));  // inside only when zoomed
        assertEquals(BLUE, picture.getPixel(x - half * 3 / 2 - 10, y));  // covered only if not moved
    }

    /** A see-through background that notes whether it was ever drawn off the UI thread. */
    static class ThreadCheck extends ColorDrawable {
        /**
         * Written on whichever thread draws and read on the test thread after the worker is
         * joined.
         */
        volatile boolean offUiThread;

        @Override
        public void draw(Canvas canvas) {
            // Once set, the flag stays set, so a single off-thread draw is caught even if later
            // draws happen on the main thread.
            offUiThread |= Looper.myLooper() != Looper.getMainLooper();
            super.draw(canvas);
        }
    }

    /** Saves with the file write on a worker thread, as on a phone; returns the chooser it opens. */
    BackgroundThemeMainActivity saveOnWorker(Activity editor, int picture, int selection) throws InterruptedException {
        ThreadCheck check = new ThreadCheck();
        // Set as the background of the view the editor saves, so any drawing of that view during
        // the save passes through draw().
        editor.findViewById(picture).setBackground(check);
        // Lets pending main-thread work settle before the save starts.
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> background = new ArrayList<>();
        // Replaces setUp's inline executor, so background tasks are only collected and the save's
        // background step waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        editor.findViewById(R.id.save).performClick();
        // While the collected task has not run, the editor must not have opened the chooser yet.
        assertNull("chooser opened before the picture was saved", shadowOf(editor).getNextStartedActivity());
        // Runs the first collected task on a real thread; join waits for it, so its result is
        // posted to the main looper before the idle below delivers it.
        Thread worker = new Thread(background.get(0));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("picture drawn off the UI thread", check.offUiThread);
        assertEquals(selection, editor.getSharedPreferences("callerID", 0).getInt("selection", 0));
        picture();
        return follow(editor, BackgroundThemeMainActivity.class);
    }

    @Test
    public void saveDrawsOnTheUiThreadAndOpensTheChooserOnceSaved() throws InterruptedException {
        BackgroundThemeMainActivity chooser = open(home(), R.id.lin_theme, BackgroundThemeMainActivity.class);
        // The second argument is the view that holds the editor's picture: rel_image for blur and
        // heart, lin_image for the other three.
        chooser = saveOnWorker(open(chooser, R.id.blur_theme, BlurThemeActivity.class), R.id.rel_image, 1);
        chooser = saveOnWorker(open(chooser, R.id.heart_theme, HeartThemeActivity.class), R.id.rel_image, 2);
        chooser = saveOnWorker(open(chooser, R.id.neon_theme, NeonThemeActivity.class), R.id.lin_image, 3);
        chooser = saveOnWorker(open(chooser, R.id.pip_theme, PipThemeActivity.class), R.id.lin_image, 4);
        saveOnWorker(open(chooser, R.id.yellow_theme, YellowThemeActivity.class), R.id.lin_image, 5);
    }

    /** Saves while a folder stands where the picture's file goes, so the write fails as on full or locked storage. */
    void saveFails(Activity editor) {
        Date now = new Date();
        // The saved name depends on the clock to the second, so folders are made for this second
        // and the next, covering a tick before the click; a click at second 59 still meets the
        // folder made for second 00 of the next minute.
        for (Date d : new Date[]{now, new Date(now.getTime() + 1000)}) {  // names have one-second resolution
            File f = new File("/sdcard/ICallerScreen/" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(d) + ".png");
            // mkdirs puts a directory at the exact file path, so the editor's attempt to write a
            // file there fails.
            f.mkdirs();
            saved.add(f);
        }
        editor.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = editor.getSharedPreferences("callerID", 0);
        // After the failed write, the earlier name and selection must be left as they were, and
        // the editor must stay open without starting the chooser.
        assertEquals("earlier.png", prefs.getString("bg", null));
        assertEquals(1, prefs.getInt("selection", 0));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aFailedSaveKeepsTheEarlierBackgroundAndStaysOnTheEditor() {
        BackgroundThemeMainActivity chooser = open(home(), R.id.lin_theme, BackgroundThemeMainActivity.class);
        // Seeds a previous save that each failing editor must leave untouched; commit writes it
        // synchronously before the editors open.
        chooser.getSharedPreferences("callerID", 0).edit().putString("bg", "earlier.png").putInt("selection", 1).commit();
        // All three editors are opened from the same chooser, since a failed save opens no new
        // one.
        saveFails(open(chooser, R.id.heart_theme, HeartThemeActivity.class));
        saveFails(open(chooser, R.id.neon_theme, NeonThemeActivity.class));
        saveFails(open(chooser, R.id.pip_theme, PipThemeActivity.class));
    }

    static Bitmap bitmapOf(ImageView v) {
        // Throws ClassCastException, and so fails the test, if the view shows anything other than
        // a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** Moves the editor's blur seek bar up, down, up again and to zero. */
    static void assertBlurStartsFromTheUnblurredPicture(Activity editor) {
        // Opens the blur panel; idling lets its setup finish before the seek bar moves.
        editor.findViewById(R.id.lin_blur).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView back = editor.findViewById(R.id.imgView_backgroundImage);
        SeekBar seek = editor.findViewById(R.id.seek_blur);
        // The drawing cache before any blur is copied, so later rendering cannot change the
        // reference.
        Bitmap unblurred = back.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        seek.setProgress(6);
        Bitmap blurred = bitmapOf(back);
        seek.setProgress(2);
        // Going 6, then 2, then 6 must give the same bitmap as the first 6; if each step blurred
        // the previous result, the second 6 would come out blurrier.
        seek.setProgress(6);
        assertTrue("blurred again", bitmapOf(back).sameAs(blurred));
        // Zero blur must give back a picture pixel-identical to the unblurred copy.
        seek.setProgress(0);
        assertTrue("unblurred picture lost", bitmapOf(back).sameAs(unblurred));
    }

    @Test
    public void blurSeekBarBlursTheUnblurredPictureEachTime() throws IOException {
        BackgroundThemeMainActivity chooser = open(home(), R.id.lin_theme, BackgroundThemeMainActivity.class);
        BlurThemeActivity blur = open(chooser, R.id.blur_theme, BlurThemeActivity.class);
        // A two-colour photo is used so blurring changes the pixels along the colour edge; a
        // one-colour picture would look the same at every blur level.
        pick(blur, R.id.lin_choose, photo(300, 500, BLUE, RED));
        assertBlurStartsFromTheUnblurredPicture(blur);

        HeartThemeActivity heart = open(chooser, R.id.heart_theme, HeartThemeActivity.class);
        pick(heart, R.id.lin_choose, photo(300, 500, BLUE, RED));
        assertBlurStartsFromTheUnblurredPicture(heart);

        PipThemeActivity pip = open(chooser, R.id.pip_theme, PipThemeActivity.class);
        pip.findViewById(R.id.lin_shape).performClick();
        pip.findViewById(R.id.pip3).performClick();
        crop(pip, photo(400, 400, BLUE, RED));
        assertBlurStartsFromTheUnblurredPicture(pip);
    }

    @Test
    public void pipPhotoCroppedBeforeAnyShapeIsMaskedOnceAShapeIsPicked() throws IOException {
        BackgroundThemeMainActivity chooser = open(home(), R.id.lin_theme, BackgroundThemeMainActivity.class);
        PipThemeActivity pip = open(chooser, R.id.pip_theme, PipThemeActivity.class);
        crop(pip, photo(400, 400, BLUE));
        ImageView back = pip.findViewById(R.id.imgView_backgroundImage);
        // Cropped before any shape is picked, the background view stays empty; picking a shape
        // afterwards must show the kept crop.
        assertNull(back.getDrawable());
        pip.findViewById(R.id.lin_shape).performClick();
        pip.findViewById(R.id.pip3).performClick();
        assertNotNull(back.getDrawable());
        save(pip, 4);
        assertCentre(BLUE, picture());
    }

    @Test
    public void blurSmoothsACopyAndLeavesTheSource() {
        Bitmap source = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        // Pixels 0 to 4 are black and 5 to 9 white: a single sharp edge in a 10x1 row.
        for (int i = 5; i < 10; i++) {
            source.setPixel(i, 0, Color.WHITE);
        }
        Bitmap blurred = Blur.fastblur(RuntimeEnvironment.getApplication(), source, 1);
        // The expected values equal a three-pixel average at radius 1. Pixel 4 gives (0 + 0 + 255)
        // / 3 = 85 = 0x55, pixel 5 gives (0 + 255 + 255) / 3 = 170 = 0xAA, and pixel 0, far from
        // the edge, stays black.
        assertEquals(0xFF555555, blurred.getPixel(4, 0));
        assertEquals(0xFFAAAAAA, blurred.getPixel(5, 0));
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        // The source keeps its black pixel, so fastblur works on a copy.
        assertEquals(Color.BLACK, source.getPixel(4, 0));
    }

    @Test
    public void cropOfAnUnreadablePictureIsCancelled() {
        // The image path names no readable file, and the extras ask for a 3:5 aspect.
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", "/nowhere/temp_photo.jpg").putExtra("aspectX", 3).putExtra("aspectY", 5);
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // An unreadable input must end the crop screen with RESULT_CANCELED and no result intent,
        // leaving the caller nothing to decode.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
        assertNull(shadowOf(cropImage).getResultIntent());
    }
}
