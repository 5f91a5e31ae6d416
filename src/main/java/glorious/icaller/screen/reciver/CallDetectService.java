package glorious.icaller.screen.reciver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import glorious.icaller.screen.callinoutreciver;

/**
 * Keeps callinoutreciver registered for PHONE_STATE while the service runs. It is registered once
 * in onCreate, so starting the service again adds no second receiver.
 */
public class CallDetectService extends Service {

    callinoutreciver reciver;

    @Override
    public void onCreate() {
        super.onCreate();
        reciver = new callinoutreciver();
        registerReceiver(reciver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(reciver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
