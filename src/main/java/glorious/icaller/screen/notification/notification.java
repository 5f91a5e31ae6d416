package glorious.icaller.screen.notification;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import glorious.icaller.screen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Drives a status-bar style row: a clock, battery level and icon, USB, Wi-Fi and Bluetooth icons,
 * and the operator name.
 */
public class notification {

    Context context;
    Handler handler;
    Typeface tf;
    TextView txttime, txtbetteryper, txtnetwork;
    ImageView bettery,wifi,usb,blue;
    Integer bett;
    boolean charger=false;


    public notification(Context context, TextView txttime, TextView txtbetteryper, ImageView bettery, ImageView wifi,
                        ImageView usb, ImageView blue, TextView network) {
        this.context = context;
        tf = Typeface.createFromAsset(context.getAssets(), "font1.ttf");
        this.txttime = txttime;
        this.txtbetteryper = txtbetteryper;
        this.txtnetwork=network;
        this.bettery = bettery;
        this.wifi = wifi;
        this.usb = usb;
        this.blue = blue;
        this.handler = new Handler();
    }

    public void set() {

        // All four actions share one receiver, so a single unregisterReceiver in stop() removes
        // every filter. BATTERY_CHANGED is sticky, so the current level arrives as soon as it is
        // registered.
        this.context.registerReceiver(this.notificationReciver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        this.context.registerReceiver(this.notificationReciver, new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED"));
        this.context.registerReceiver(this.notificationReciver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
        this.context.registerReceiver(this.notificationReciver, new IntentFilter("android.intent.action.TIME_TICK"));
        Date date = new Date();
        // TIME_TICK fires only once a minute, so the clock is filled here straight away. "kk"
        // counts hours 1-24, so midnight shows as 24:00.
        this.txttime.setText(new SimpleDateFormat("kk:mm").format(date));
        // Style 1 is Typeface.BOLD.
        this.txttime.setTypeface(this.tf, 1);
    }

    public void resume() {
        // stop() ended the receivers in onStop, so they are registered again here, once.
        stop();
        set();
        this.handler = new Handler();
        wifi();
        TelephonyManager manager = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE));
        // Only the first word of the operator name is shown; a two-word name displays just its
        // first word.
        txtnetwork.setText(manager.getNetworkOperatorName().split(" ", 2)[0]);
    }


    public void wifi() {
        if (isConnected(this.context)) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            this.usb.setVisibility(0);
        } else {
            this.usb.setVisibility(8);
        }
        if (wifistate()) {
            this.wifi.setVisibility(0);
        } else {
            this.wifi.setVisibility(8);
        }
        if (isBluetoothEnabled()) {
            this.blue.setVisibility(0);
        } else {
            this.blue.setVisibility(8);
        }
        // Each call schedules the next one a second later, so the three icons are rechecked every
        // second until stop().
        this.handler.postDelayed(new PeriodicWifiRefresher(), 1000);
    }

    public boolean wifistate(){
        for (NetworkInfo networkInfo : ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Only the first network whose type name is WIFI is checked.
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }    public static boolean isConnected(Context context) {
        boolean z = false;
        try {
            // Passing a null receiver returns the current sticky USB_STATE intent without
            // registering anything.
            Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
            if (intent != null) {
                z = intent.getExtras().getBoolean("connected");
            }
        } catch (Exception e) {
        }
        return z;
    }
    public boolean isBluetoothEnabled() {
        try {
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
            // Connecting power only sets the flag; the charging icon appears with the next
            // BATTERY_CHANGED.
            if (i.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                charger=true;
            }
            if (i.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                charger=false;

                // Redraws the non-charging icon right away using the last reported level.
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
            if (i.getAction().equals("android.intent.action.TIME_TICK")) {
                Date date = new Date();
                txttime.setText(new SimpleDateFormat("kk:mm").format(date));
            }
            if (i.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                // The sticky intent says whether power is plugged in, so a charger connected
                // before set() registered the receiver shows too.
                charger = i.getIntExtra("plugged", 0) != 0;
                Integer intExtra = Integer.valueOf(i.getIntExtra("level", 0));
                bett=intExtra;
                txtbetteryper.setText(Integer.toString(intExtra)+"%");


                // The icon steps are: 100 gives 5, 75-99 gives 4, 50-74 gives 3, 20-49 gives 2,
                // and below 20 gives 1. The "ba" set is used while charging and the "b" set
                // otherwise.
                if(charger){
                     if (intExtra == 100) {
                        bettery.setBackgroundResource(R.drawable.ba5);
                    } else if (intExtra >= 75) {
                        bettery.setBackgroundResource(R.drawable.ba4);
                    } else if (intExtra >= 50) {
                        bettery.setBackgroundResource(R.drawable.ba3);
                    } else if (intExtra >= 20) {
                        bettery.setBackgroundResource(R.drawable.ba2);
                    } else if (intExtra <= 20) {
                        bettery.setBackgroundResource(R.drawable.ba1);
                    }
                }else {
                    if (intExtra == 100) {
                        bettery.setBackgroundResource(R.drawable.b5);
                    } else if (intExtra >= 75) {
                        bettery.setBackgroundResource(R.drawable.b4);
                    } else if (intExtra >= 50) {
                        bettery.setBackgroundResource(R.drawable.b3);
                    } else if (intExtra >= 20) {
                        bettery.setBackgroundResource(R.drawable.b2);
                    } else if (intExtra <= 20) {
                        bettery.setBackgroundResource(R.drawable.b1);
                    }
                }

            }
        }
    }

}
