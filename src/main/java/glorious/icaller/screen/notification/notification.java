/*
 * Keeps a set of views showing the clock, battery level and charge icon, USB, Wi-Fi and Bluetooth
 * icons, and the carrier name. set() registers one receiver for battery, power and minute-tick
 * broadcasts and writes the current time. resume() clears and re-registers that receiver, starts a
 * one-second polling loop for the three connection icons and fills in the carrier name. stop()
 * cancels pending polls and unregisters. The receiver shares `charger` and `bett` between its own
 * broadcasts.
 */
package glorious.icaller.screen.notification;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import glorious.icaller.screen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class notification {

    Context context;
    Handler handler;
    Typeface tf;
    TextView txttime, txtbetteryper, txtnetwork;
    ImageView bettery,wifi,usb,blue;
    /**
     * The last level from ACTION_BATTERY_CHANGED; it is null until the first such broadcast, and
     * the power-disconnected branch reads it.
     */
    Integer bett;
    boolean charger=false;


    public notification(Context context, TextView txttime, TextView txtbetteryper, ImageView bettery, ImageView wifi,
                        ImageView usb, ImageView blue, TextView network) {
        this.context = context;
        // The font is loaded once and applied only to the clock.
        tf = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        this.txttime = txttime;
        this.txtbetteryper = txtbetteryper;
        this.txtnetwork=network;
        this.bettery = bettery;
        this.wifi = wifi;
        this.usb = usb;
        this.blue = blue;
        // The handler posts onto the looper of the thread that built this object, so the refresher
        // touches views on that thread.
        this.handler = new Handler();
    }

    public void set() {

        // One receiver instance is registered with four filters, so the single unregisterReceiver
        // in stop() removes all of them.
        this.context.registerReceiver(this.notificationReciver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.context.registerReceiver(this.notificationReciver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        this.context.registerReceiver(this.notificationReciver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        this.context.registerReceiver(this.notificationReciver, new IntentFilter(Intent.ACTION_TIME_TICK));
        Date date = new Date();
        // "kk" counts hours 1 to 24, so five past midnight shows "24:05".
        this.txttime.setText(new SimpleDateFormat("kk:mm").format(date));
        this.txttime.setTypeface(this.tf, Typeface.BOLD);
    }

    public void resume() {
        // stop() ended the receivers in onStop, so they are registered again here, once.
        stop();
        set();
        // stop() has already removed pending posts from the old handler, so the refresh loop
        // starts fresh on the new one.
        this.handler = new Handler();
        wifi();
        TelephonyManager manager = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE));
        // Only the carrier name's first word is kept: "Example Mobile" becomes "Example", and an
        // empty name splits to one empty string and shows blank.
        txtnetwork.setText(manager.getNetworkOperatorName().split(" ", 2)[0]);
    }


    public void wifi() {
        if (isConnected(this.context)) {
            this.usb.setVisibility(View.VISIBLE);
        } else {
            this.usb.setVisibility(View.GONE);
        }
        if (wifistate()) {
            this.wifi.setVisibility(View.VISIBLE);
        } else {
            this.wifi.setVisibility(View.GONE);
        }
        if (isBluetoothEnabled()) {
            this.blue.setVisibility(View.VISIBLE);
        } else {
            this.blue.setVisibility(View.GONE);
        }
        // Each call schedules the next one a second later, so the three icons are rechecked every
        // second until stop().
        this.handler.postDelayed(new PeriodicWifiRefresher(), 1000);
    }

    /**
     * The first network whose type name is "WIFI" decides the result; false when there is none.
     */
    public boolean wifistate(){
        for (NetworkInfo networkInfo : ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }    public static boolean isConnected(Context context) {
        boolean connected = false;
        try {
            // Registering a null receiver only returns the current sticky USB_STATE intent and
            // registers nothing; any exception leaves the result false.
            Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
            if (intent != null) {
                connected = intent.getExtras().getBoolean("connected");
            }
        } catch (Exception e) {
        }
        return connected;
    }
    public boolean isBluetoothEnabled() {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth, and the resulting
            // exception is caught as false.
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }
    class PeriodicWifiRefresher implements Runnable {
        PeriodicWifiRefresher() {
        }

        @Override
        public void run() {
            notification.this.wifi();
        }
    }
    private BroadcastReceiver notificationReciver = new BatteryStatusReceiver();

    public void stop() {
        // Unregistering a receiver that is not registered throws, and that is ignored, so stop()
        // may run before set(), as resume() does on its first call.
        this.handler.removeCallbacksAndMessages(null);
        if (this.notificationReciver != null) {
            try {
                this.context.unregisterReceiver(this.notificationReciver);
            } catch (Exception e) {
            }
        }
    }
    class BatteryStatusReceiver extends BroadcastReceiver {
        BatteryStatusReceiver() {
        }

        @Override
        public void onReceive(Context c, Intent i) {
            if (i.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                // Only the flag changes here; the icon switches to the charging set on the next
                // ACTION_BATTERY_CHANGED.
                charger=true;
            }
            if (i.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                charger=false;

                // Levels map to icons as 100 to b5, 75–99 to b4, 50–74 to b3, 20–49 to b2, and
                // below 20 to b1; a level of exactly 20 stops at the >= 20 test and gets b2.
                if(bett==100){
                    bettery.setBackgroundResource(R.drawable.b5);
                } else if(bett>=75){
                    bettery.setBackgroundResource(R.drawable.b4);
                } else if(bett>=50){
                    bettery.setBackgroundResource(R.drawable.b3);
                } else if(bett>=20) {
                    bettery.setBackgroundResource(R.drawable.b2);
                } else if(bett<=20){
                    bettery.setBackgroundResource(R.drawable.b1);
                }

            }
            if (i.getAction().equals(Intent.ACTION_TIME_TICK)) {
                Date date = new Date();
                txttime.setText(new SimpleDateFormat("kk:mm").format(date));
            }
            if (i.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The sticky intent says whether power is plugged in, so a charger connected
                // before set() registered the receiver shows too.
                charger = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                // A missing extra counts as 0. EXTRA_SCALE is not read, so the level is shown as a
                // percentage as it stands.
                int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                bett=level;
                txtbetteryper.setText(Integer.toString(level)+"%");


                // The charging set ba1 to ba5 uses the same thresholds as the plain set.
                if(charger){
                     if (level == 100) {
                        bettery.setBackgroundResource(R.drawable.ba5);
                    } else if (level >= 75) {
                        bettery.setBackgroundResource(R.drawable.ba4);
                    } else if (level >= 50) {
                        bettery.setBackgroundResource(R.drawable.ba3);
                    } else if (level >= 20) {
                        bettery.setBackgroundResource(R.drawable.ba2);
                    } else if (level <= 20) {
                        bettery.setBackgroundResource(R.drawable.ba1);
                    }
                }else {
                    if (level == 100) {
                        bettery.setBackgroundResource(R.drawable.b5);
                    } else if (level >= 75) {
                        bettery.setBackgroundResource(R.drawable.b4);
                    } else if (level >= 50) {
                        bettery.setBackgroundResource(R.drawable.b3);
                    } else if (level >= 20) {
                        bettery.setBackgroundResource(R.drawable.b2);
                    } else if (level <= 20) {
                        bettery.setBackgroundResource(R.drawable.b1);
                    }
                }

            }
        }
    }

}
