/*
 * Shows six bundled tunes. Each tune has a preview button that plays it and a set button that
 * makes it the device's default ringtone, or clears the default. All six preview listeners share
 * the one `player` field: a tap frees any playing preview, resets the other play icons and starts
 * the new tune, and a completion listener then frees the player and sets the field to null. The
 * set listeners share the six flags and call setRingtone, which copies the raw resource to shared
 * storage, adds it to MediaStore and makes it the default, or they call unsetRingtone. onCreate
 * may first open the system write-settings screen, and onResume shows a badge with the count of
 * new missed calls.
 */
package glorious.icaller.screen.callscreen;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import glorious.icaller.screen.R;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RingtoneActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Both fields are written only by setRingtone: uri is the MediaStore audio table chosen for
     * the copy's path, and mUri is the row inserted there, which becomes the default ringtone.
     */
    Uri uri, mUri;
    /**
     * The single preview player shared by all six preview buttons. It is null when nothing has
     * played yet or after a completion listener has freed it, and the preview listeners branch on
     * that.
     */
    MediaPlayer player;
    /**
     * Preview buttons. Each shows btn_play when idle and ringtone_icon while its own tune plays.
     */
    ImageView img_ring1, img_ring2, img_ring3, img_ring4, img_ring5, img_ring6;
    /**
     * Set buttons. The button for the tune last set shows btn_set_done, and the others show
     * btn_set.
     */
    ImageView done_ring1, done_ring2, done_ring3, done_ring4, done_ring5, done_ring6;
    String name;
    /**
     * Both fields hold this activity once onCreate runs. setRingtone, unsetRingtone and
     * CheckPermission read context, so none of them may run before onCreate.
     */
    Context context;
    Activity activity;
    /**
     * Each flag belongs to one set button. true means the next tap sets that tune, and false means
     * the next tap clears the default. Setting a tune makes every flag true again but its own,
     * which stays true too when the tune could not be set.
     */
    boolean flag1 = true, flag2 = true, flag3 = true, flag4 = true, flag5 = true, flag6 = true;
    Toolbar animtoolbar;
    /**
     * Built in onCreate from the time, battery, Wi-Fi, USB, Bluetooth and network views. After
     * set() it is resumed in onResume and stopped in onStop.
     */
    notification statusRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity);

        context = this;
        activity = this;

        // CheckPermission runs only above LOLLIPOP, and it does something only on M or later. On
        // API 22 this call therefore does nothing, and on API 23 and up it may open the system
        // settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CheckPermission();
        }

        // Hides the system status bar. The status row views fetched below are filled through
        // statusRow instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView ntime = (TextView) findViewById(R.id.ntime);
        TextView nbatteryper = (TextView) findViewById(R.id.nbetteryper);
        ImageView nbattery = (ImageView) findViewById(R.id.nbettery);
        ImageView ivwifi = (ImageView) findViewById(R.id.ivwifi);
        ImageView ivusb = (ImageView) findViewById(R.id.ivusb);
        ImageView ivblue = (ImageView) findViewById(R.id.ivblue);
        TextView txtnet = (TextView) findViewById(R.id.txtnetwork);
        // statusRow must be built here, because onResume runs after onCreate and calls
        // statusRow.resume() unconditionally.
        statusRow = new notification(this, ntime, nbatteryper, nbattery, ivwifi, ivusb, ivblue, txtnet);
        statusRow.set();

        img_ring1 = (ImageView) findViewById(R.id.img_ring1);
        img_ring2 = (ImageView) findViewById(R.id.img_ring2);
        img_ring3 = (ImageView) findViewById(R.id.img_ring3);
        img_ring4 = (ImageView) findViewById(R.id.img_ring4);
        img_ring5 = (ImageView) findViewById(R.id.img_ring5);
        img_ring6 = (ImageView) findViewById(R.id.img_ring6);
        done_ring1 = (ImageView) findViewById(R.id.done_ring1);
        done_ring2 = (ImageView) findViewById(R.id.done_ring2);
        done_ring3 = (ImageView) findViewById(R.id.done_ring3);
        done_ring4 = (ImageView) findViewById(R.id.done_ring4);
        done_ring5 = (ImageView) findViewById(R.id.done_ring5);
        done_ring6 = (ImageView) findViewById(R.id.done_ring6);

        // Each preview listener plays its own raw tune through the shared player and stops
        // whatever preview was playing before.
        img_ring1.setOnClickListener(new Ring1PreviewClickListener());
        img_ring2.setOnClickListener(new Ring2PreviewClickListener());
        img_ring3.setOnClickListener(new Ring3PreviewClickListener());
        img_ring4.setOnClickListener(new Ring4PreviewClickListener());
        img_ring5.setOnClickListener(new Ring5PreviewClickListener());
        img_ring6.setOnClickListener(new Ring6PreviewClickListener());

        // Buttons 1 to 3 use named listener classes, and buttons 4 to 6 use anonymous ones with
        // the same logic.
        done_ring1.setOnClickListener(new Ring1SetClickListener());
        done_ring2.setOnClickListener(new Ring2SetClickListener());
        done_ring3.setOnClickListener(new Ring3SetClickListener());

        done_ring4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When flag4 is true, button 4 is marked done before setting, and the result is
                // inverted into flag4. On success setRingtone returns true, flag4 becomes false,
                // and the next tap clears the default. On failure notSet has already reset every
                // icon and flag4 stays true.
                if (flag4) {
                    done_ring1.setImageResource(R.drawable.btn_set);
                    done_ring2.setImageResource(R.drawable.btn_set);
                    done_ring3.setImageResource(R.drawable.btn_set);
                    done_ring4.setImageResource(R.drawable.btn_set_done);
                    done_ring5.setImageResource(R.drawable.btn_set);
                    done_ring6.setImageResource(R.drawable.btn_set);

                    flag4 = !setRingtone("remix_tune.mp3", "android.resource://glorious.icaller.screen/raw/remix_tune");

                } else {
                    done_ring1.setImageResource(R.drawable.btn_set);
                    done_ring2.setImageResource(R.drawable.btn_set);
                    done_ring3.setImageResource(R.drawable.btn_set);
                    done_ring4.setImageResource(R.drawable.btn_set);
                    done_ring5.setImageResource(R.drawable.btn_set);
                    done_ring6.setImageResource(R.drawable.btn_set);

                    // Clears the default and resets every icon. flag4 goes back to true, so the
                    // next tap sets remix_tune again. The other flags were already made true by
                    // the last setRingtone.
                    unsetRingtone();
                    flag4 = true;
                }
            }
        });

        done_ring5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as button 4, here for ring_ring: set when flag5 is true, clear
                // otherwise.
                if (flag5) {
                    done_ring1.setImageResource(R.drawable.btn_set);
                    done_ring2.setImageResource(R.drawable.btn_set);
                    done_ring3.setImageResource(R.drawable.btn_set);
                    done_ring4.setImageResource(R.drawable.btn_set);
                    done_ring5.setImageResource(R.drawable.btn_set_done);
                    done_ring6.setImageResource(R.drawable.btn_set);

                    // On success flag5 becomes false, so the next tap on this button clears the
                    // default.
                    flag5 = !setRingtone("ring_ring.mp3", "android.resource://glorious.icaller.screen/raw/ring_ring");

                } else {
                    done_ring1.setImageResource(R.drawable.btn_set);
                    done_ring2.setImageResource(R.drawable.btn_set);
                    done_ring3.setImageResource(R.drawable.btn_set);
                    done_ring4.setImageResource(R.drawable.btn_set);
                    done_ring5.setImageResource(R.drawable.btn_set);
                    done_ring6.setImageResource(R.drawable.btn_set);

                    unsetRingtone();
                    flag5 = true;
                }
            }
        });
        done_ring6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as button 4, here for tabla_ring and flag6.
                if (flag6) {
                    done_ring1.setImageResource(R.drawable.btn_set);
                    done_ring2.setImageResource(R.drawable.btn_set);
                    done_ring3.setImageResource(R.drawable.btn_set);
                    done_ring4.setImageResource(R.drawable.btn_set);
                    done_ring5.setImageResource(R.drawable.btn_set);
                    done_ring6.setImageResource(R.drawable.btn_set_done);

                    // On success flag6 becomes false, and on failure it stays true with every icon
                    // reset by notSet.
                    flag6 = !setRingtone("tabla_ring.mp3", "android.resource://glorious.icaller.screen/raw/tabla_ring");

                } else {
                    done_ring1.setImageResource(R.drawable.btn_set);
                    done_ring2.setImageResource(R.drawable.btn_set);
                    done_ring3.setImageResource(R.drawable.btn_set);
                    done_ring4.setImageResource(R.drawable.btn_set);
                    done_ring5.setImageResource(R.drawable.btn_set);
                    done_ring6.setImageResource(R.drawable.btn_set);

                    unsetRingtone();
                    flag6 = true;
                }
            }
        });

    }

    /**
     * Previews bubble. If another preview is playing, it is stopped and freed, and the other five
     * icons go back to play. The Switch completion listener is then attached. With nothing
     * playing, it starts at once and attaches the Idle listener.
     */
    class Ring1PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                // The old player is reset and released before the field is overwritten.
                // Reassigning first would leave the old native player running with no reference to
                // stop it.
                player.reset();
                player.release();
                img_ring2.setImageResource(R.drawable.btn_play);
                img_ring3.setImageResource(R.drawable.btn_play);
                img_ring4.setImageResource(R.drawable.btn_play);
                img_ring5.setImageResource(R.drawable.btn_play);
                img_ring6.setImageResource(R.drawable.btn_play);
                // MediaPlayer.create returns a player that is already prepared for the raw
                // resource, so start can follow directly.
                player = MediaPlayer.create(getApplicationContext(), R.raw.bubble);
                player.start();
                img_ring1.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring1SwitchCompletionListener());
            } else {
                player = MediaPlayer.create(getApplicationContext(), R.raw.bubble);
                player.start();
                img_ring1.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring1IdleCompletionListener());
            }
        }

        /**
         * Frees the finished player and sets the field to null, so the next preview tap takes the
         * branch with nothing playing. The icon then goes back to play.
         */
        class Ring1IdleCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring1.setImageResource(R.drawable.btn_play);
            }
        }

        /**
         * Same steps as Ring1IdleCompletionListener. It is attached when this preview replaced one
         * that was playing.
         */
        class Ring1SwitchCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring1.setImageResource(R.drawable.btn_play);
            }
        }

    }

    /**
     * Same flow as Ring1PreviewClickListener, with the hello resource. The resets skip img_ring2,
     * which is set to ringtone_icon once playback starts.
     */
    class Ring2PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                player.reset();
                player.release();
                img_ring1.setImageResource(R.drawable.btn_play);
                img_ring3.setImageResource(R.drawable.btn_play);
                img_ring4.setImageResource(R.drawable.btn_play);
                img_ring5.setImageResource(R.drawable.btn_play);
                img_ring6.setImageResource(R.drawable.btn_play);
                player = MediaPlayer.create(getApplicationContext(), R.raw.hello);
                player.start();
                img_ring2.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring2SwitchCompletionListener());
            } else {
                player = MediaPlayer.create(getApplicationContext(), R.raw.hello);
                player.start();
                img_ring2.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring2IdleCompletionListener());
            }
        }

        /**
         * Frees the player and sets it to null when hello ends, so the next tap treats nothing as
         * playing.
         */
        class Ring2IdleCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring2.setImageResource(R.drawable.btn_play);
            }
        }

        class Ring2SwitchCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring2.setImageResource(R.drawable.btn_play);
            }
        }

    }

    /**
     * Same flow as Ring1PreviewClickListener, with love_tune. The resets skip img_ring3.
     */
    class Ring3PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                player.reset();
                player.release();
                img_ring1.setImageResource(R.drawable.btn_play);
                img_ring2.setImageResource(R.drawable.btn_play);
                img_ring4.setImageResource(R.drawable.btn_play);
                img_ring5.setImageResource(R.drawable.btn_play);
                img_ring6.setImageResource(R.drawable.btn_play);
                player = MediaPlayer.create(getApplicationContext(), R.raw.love_tune);
                player.start();
                img_ring3.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring3SwitchCompletionListener());
            } else {
                player = MediaPlayer.create(getApplicationContext(), R.raw.love_tune);
                player.start();
                img_ring3.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring3IdleCompletionListener());
            }
        }

        /**
         * Frees the player and sets it to null when love_tune ends, then restores the play icon.
         */
        class Ring3IdleCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring3.setImageResource(R.drawable.btn_play);
            }
        }

        class Ring3SwitchCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring3.setImageResource(R.drawable.btn_play);
            }
        }

    }

    /**
     * Same flow as Ring1PreviewClickListener, with remix_tune. The resets skip img_ring4.
     */
    class Ring4PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                player.reset();
                player.release();
                img_ring1.setImageResource(R.drawable.btn_play);
                img_ring2.setImageResource(R.drawable.btn_play);
                img_ring3.setImageResource(R.drawable.btn_play);
                img_ring5.setImageResource(R.drawable.btn_play);
                img_ring6.setImageResource(R.drawable.btn_play);
                player = MediaPlayer.create(getApplicationContext(), R.raw.remix_tune);
                player.start();
                img_ring4.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring4SwitchCompletionListener());
            } else {
                player = MediaPlayer.create(getApplicationContext(), R.raw.remix_tune);
                player.start();
                img_ring4.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring4IdleCompletionListener());
            }
        }

        /**
         * Frees the player and sets it to null when remix_tune ends, then restores the play icon.
         */
        class Ring4IdleCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring4.setImageResource(R.drawable.btn_play);
            }
        }

        class Ring4SwitchCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring4.setImageResource(R.drawable.btn_play);
            }
        }

    }

    /**
     * Same flow as Ring1PreviewClickListener, with ring_ring. The resets skip img_ring5.
     */
    class Ring5PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                player.reset();
                player.release();
                img_ring1.setImageResource(R.drawable.btn_play);
                img_ring2.setImageResource(R.drawable.btn_play);
                img_ring3.setImageResource(R.drawable.btn_play);
                img_ring4.setImageResource(R.drawable.btn_play);
                img_ring6.setImageResource(R.drawable.btn_play);
                player = MediaPlayer.create(getApplicationContext(), R.raw.ring_ring);
                player.start();
                img_ring5.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring5SwitchCompletionListener());
            } else {
                player = MediaPlayer.create(getApplicationContext(), R.raw.ring_ring);
                player.start();
                img_ring5.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring5IdleCompletionListener());
            }
        }

        /**
         * Frees the player and sets it to null when ring_ring ends, then restores the play icon.
         */
        class Ring5IdleCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring5.setImageResource(R.drawable.btn_play);
            }
        }

        class Ring5SwitchCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring5.setImageResource(R.drawable.btn_play);
            }
        }

    }

    /**
     * Same flow as Ring1PreviewClickListener, with tabla_ring. The resets skip img_ring6.
     */
    class Ring6PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                player.reset();
                player.release();
                img_ring1.setImageResource(R.drawable.btn_play);
                img_ring2.setImageResource(R.drawable.btn_play);
                img_ring3.setImageResource(R.drawable.btn_play);
                img_ring4.setImageResource(R.drawable.btn_play);
                img_ring5.setImageResource(R.drawable.btn_play);
                player = MediaPlayer.create(getApplicationContext(), R.raw.tabla_ring);
                player.start();
                img_ring6.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring6SwitchCompletionListener());
            } else {
                player = MediaPlayer.create(getApplicationContext(), R.raw.tabla_ring);
                player.start();
                img_ring6.setImageResource(R.drawable.ringtone_icon);
                player.setOnCompletionListener(new Ring6IdleCompletionListener());
            }
        }

        /**
         * Frees the player and sets it to null when tabla_ring ends, then restores the play icon.
         */
        class Ring6IdleCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring6.setImageResource(R.drawable.btn_play);
            }
        }

        class Ring6SwitchCompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                player.release();
                player = null;
                img_ring6.setImageResource(R.drawable.btn_play);
            }
        }

    }

    /**
     * Toggles bubble as the default ringtone. With flag1 true it marks button 1 done and sets the
     * tune. With flag1 false it resets every icon and clears the default.
     */
    class Ring1SetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (flag1) {
                done_ring1.setImageResource(R.drawable.btn_set_done);
                done_ring2.setImageResource(R.drawable.btn_set);
                done_ring3.setImageResource(R.drawable.btn_set);
                done_ring4.setImageResource(R.drawable.btn_set);
                done_ring5.setImageResource(R.drawable.btn_set);
                done_ring6.setImageResource(R.drawable.btn_set);

                // setRingtone first makes all six flags true, and then this line decides flag1.
                // Success gives false, so the next tap clears. Failure gives true, and notSet has
                // already undone the done icon.
                flag1 = !setRingtone("bubble.mp3", "android.resource://glorious.icaller.screen/raw/bubble");

            } else {
                done_ring1.setImageResource(R.drawable.btn_set);
                done_ring2.setImageResource(R.drawable.btn_set);
                done_ring3.setImageResource(R.drawable.btn_set);
                done_ring4.setImageResource(R.drawable.btn_set);
                done_ring5.setImageResource(R.drawable.btn_set);
                done_ring6.setImageResource(R.drawable.btn_set);

                // Clears the default even if another tune was set after bubble, since clearing
                // acts on the device setting and not on this tune.
                unsetRingtone();
                flag1 = true;
            }
        }
    }

    /**
     * Same toggle as Ring1SetClickListener, for hello and flag2.
     */
    class Ring2SetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (flag2) {
                done_ring1.setImageResource(R.drawable.btn_set);
                done_ring2.setImageResource(R.drawable.btn_set_done);
                done_ring3.setImageResource(R.drawable.btn_set);
                done_ring4.setImageResource(R.drawable.btn_set);
                done_ring5.setImageResource(R.drawable.btn_set);
                done_ring6.setImageResource(R.drawable.btn_set);

                flag2 = !setRingtone("hello.mp3", "android.resource://glorious.icaller.screen/raw/hello");

            } else {
                done_ring1.setImageResource(R.drawable.btn_set);
                done_ring2.setImageResource(R.drawable.btn_set);
                done_ring3.setImageResource(R.drawable.btn_set);
                done_ring4.setImageResource(R.drawable.btn_set);
                done_ring5.setImageResource(R.drawable.btn_set);
                done_ring6.setImageResource(R.drawable.btn_set);

                unsetRingtone();
                flag2 = true;
            }
        }
    }

    /**
     * Same toggle as Ring1SetClickListener, for love_tune and flag3.
     */
    class Ring3SetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (flag3) {
                done_ring1.setImageResource(R.drawable.btn_set);
                done_ring2.setImageResource(R.drawable.btn_set);
                done_ring3.setImageResource(R.drawable.btn_set_done);
                done_ring4.setImageResource(R.drawable.btn_set);
                done_ring5.setImageResource(R.drawable.btn_set);
                done_ring6.setImageResource(R.drawable.btn_set);

                flag3 = !setRingtone("love_tune.mp3", "android.resource://glorious.icaller.screen/raw/love_tune");

            } else {
                done_ring1.setImageResource(R.drawable.btn_set);
                done_ring2.setImageResource(R.drawable.btn_set);
                done_ring3.setImageResource(R.drawable.btn_set);
                done_ring4.setImageResource(R.drawable.btn_set);
                done_ring5.setImageResource(R.drawable.btn_set);
                done_ring6.setImageResource(R.drawable.btn_set);

                unsetRingtone();
                flag3 = true;
            }
        }
    }

    @Override
    protected void onResume() {

        statusRow.resume();
        // Selects missed calls still flagged as new, meaning calls not yet marked as seen. With
        // three such calls, count is 3.
        String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1";

        // The query and the badge happen only with READ_CALL_LOG granted. Without it, no badge is
        // made at all.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

            // A null projection returns every column, but only the row count is used, and the
            // cursor is closed right after.
            Cursor cur = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, where, null, null);
            cur.moveToFirst();
            int count = cur.getCount();
            cur.close();
            // A new BadgeView is created on each resume and replaces the last one. It is shown
            // only for a non-zero count, so seen missed calls leave no badge.
            BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
            if (count != 0) {
                badge.setBadgePosition(2);
                // The count is turned into text for the badge, so 3 becomes "3".
                badge.setText("" + count);
                badge.show();
            }
        }
        // The superclass call comes after the badge work, so the badge is in place before the
        // activity finishes resuming.
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops statusRow before the superclass stop, the counterpart of resume() in onResume.
        statusRow.stop();
        super.onStop();
    }

    /**
     * Copies one bundled tune to shared storage, registers it with MediaStore as a ringtone and
     * makes it the default ringtone. filename is both the name of the copy and its title. tuneUri must
     * be an android.resource URI that openAssetFileDescriptor can open. Returns whether the tune
     * was set.
     */
    public boolean setRingtone(String filename, String tuneUri) {
        // Only the tune set here can be shown as set, so every other set button's next tap sets.
        flag1 = flag2 = flag3 = flag4 = flag5 = flag6 = true;
        // The ringer mode is set to normal before any copying, so it stays changed even when the
        // tune then fails to be set.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(am.RINGER_MODE_NORMAL);

        // For bubble.mp3 the copy goes to <external storage>/IcallerTune/bubble.mp3. A second set
        // of the same tune writes over that file.
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/IcallerTune");
        File file = new File(dir, filename);
        // mkdirs creates the IcallerTune folder on first use. Its result is not checked, and a
        // failure shows up later as an IOException in the copy.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The empty file is created here, and the FileOutputStream below then truncates and fills
        // it. An IOException here is only printed: the copy below then fails, and the tune is not
        // set.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AssetFileDescriptor soundFile = null;
        // Opens the bundled raw tune through its android.resource URI. If it cannot be found,
        // notSet runs, and nothing is written into the copy.
        try {
            soundFile = getContentResolver().openAssetFileDescriptor(Uri.parse(tuneUri), "r");
        } catch (FileNotFoundException e) {
            return notSet();
        }

        try {
            // Copies in 1024-byte chunks and writes only the i bytes each read returned. A
            // 2,500-byte tune takes reads of 1024, 1024 and 452 bytes, then gets -1, which ends
            // the loop.
            byte[] readData = new byte[1024];
            FileInputStream fis = soundFile.createInputStream();
            FileOutputStream fos = new FileOutputStream(file);

            int i = fis.read(readData);

            while (i != -1) {
                fos.write(readData, 0, i);
                i = fis.read(readData);
            }

            // Closing the output flushes the copy before file.length() is read for the MediaStore
            // row.
            fos.close();
        } catch (IOException io) {
            // A failure anywhere in opening, reading or writing the streams ends as notSet, with
            // false returned to the caller.
            io.printStackTrace();
            return notSet();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

        // Putting Audio file name to values in the form of string

        values.put(MediaStore.MediaColumns.TITLE, filename);
        // Read after the copy is closed, so SIZE counts every byte written.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST,
                R.string.app_name);
        // Marks the row as a ringtone, so it is listed among ringtones rather than only as music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // Picks the MediaStore audio table for the volume that holds the copy's path.
        uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // insert returns the URI of the new row, which is then passed to RingtoneManager as the
        // default.
        mUri = context.getContentResolver().insert(uri, values);

        // Setting the ringtone; the system refuses it until WRITE_SETTINGS is granted
        try {
            // A SecurityException here makes setRingtone return false through notSet. The copied
            // file and its MediaStore row stay in place.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,

                    mUri);
        } catch (SecurityException e) {
            return notSet();
        }
        // Reached only after the copy, the insert and the default change have all succeeded. The
        // caller then turns its flag false.
        Toast.makeText(this, "Ringtone set successfully", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Tells the user that the tune was not set, and shows every set button unset again. Returns
     * false, for setRingtone to return.
     */
    private boolean notSet() {
        done_ring1.setImageResource(R.drawable.btn_set);
        done_ring2.setImageResource(R.drawable.btn_set);
        done_ring3.setImageResource(R.drawable.btn_set);
        done_ring4.setImageResource(R.drawable.btn_set);
        done_ring5.setImageResource(R.drawable.btn_set);
        done_ring6.setImageResource(R.drawable.btn_set);
        // The short toast is the only failure sign the user sees, since the stack traces are only
        // printed.
        Toast.makeText(this, "Ringtone not set", Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * Sets the default ringtone URI to null. Only the device setting changes: the copied files and
     * MediaStore rows are left as they are.
     */
    public void unsetRingtone() {

        // Clearing the default ringtone
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                null);
        // Uses a long toast, unlike the short toasts in setRingtone and notSet.
        Toast.makeText(this, "Ringtone Unset", Toast.LENGTH_LONG).show();

    }

    /**
     * On API 23 and up, if the app cannot write system settings, it opens the system screen for
     * this package's write-settings access. It does not wait for an answer, so onCreate goes on
     * either way, and setRingtone later returns false if the access is still missing.
     */
    private void CheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Returns true when an active network exists and is connected or connecting. It returns false
     * when there is no active network, because getActiveNetworkInfo then gives null.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Releases any preview player so playback stops when the user leaves, then closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            player.release();
        }
        finish();
        super.onBackPressed();
    }

}
