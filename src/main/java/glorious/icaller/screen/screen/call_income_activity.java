package glorious.icaller.screen.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;

import java.lang.reflect.Method;

/**
 * Incoming-call screen started by callinoutreciver on ringing, with the caller's number in the
 * extra "number". callinoutreciver finishes it through calli.
 */
public class call_income_activity extends AppCompatActivity {

    public static Activity calli;
    TextView txtname, txtnumber;
    ImageView ivphoto;
    Button btndecline, btnanswer, btnmessage;
    String number;
    DataBase dataBase;
    notification statusRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_income);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        calli = this;
        dataBase = new DataBase(this);
        number = getIntent().getStringExtra("number");

        txtname = (TextView) findViewById(R.id.txtname);
        txtnumber = (TextView) findViewById(R.id.txtnumber);
        ivphoto = (ImageView) findViewById(R.id.ivphoto);
        txtname.setText(new getcontact(this).getnamebynumberOrUnknown(this, number));
        txtnumber.setText(number);
        ivphoto.setImageBitmap(getcontact.retrieveCallerPhoto(this, number));

        btndecline = (Button) findViewById(R.id.btndecline);
        btnanswer = (Button) findViewById(R.id.btnanswer);
        btnmessage = (Button) findViewById(R.id.btnmessage);
        btndecline.setOnClickListener(new DeclineClickListener());
        btnanswer.setOnClickListener(new AnswerClickListener());
        btnmessage.setOnClickListener(new MessageClickListener());

        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi),
                (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue),
                (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();
    }

    @Override
    protected void onResume() {
        statusRow.resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        statusRow.stop();
        super.onStop();
    }

    /**
     * Ends the current call through the hidden ITelephony interface, as callinoutreciver.killCall
     * does. The screen itself is closed by callinoutreciver when the call goes idle.
     */
    static void killCall(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);
            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.invoke(telephonyService);
        } catch (Exception e) {
        }
    }

    class DeclineClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            killCall(call_income_activity.this);
        }
    }

    class AnswerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // acceptRingingCall exists from API 26 on.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                try {
                    TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                    tm.acceptRingingCall();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends the SMS reply text kept in DataBase (set in setsms) to the caller, then declines.
     */
    class MessageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                SmsManager.getDefault().sendTextMessage(number, null, dataBase.getsettingsms(), null, null);
            } catch (Exception e) {
            }
            killCall(call_income_activity.this);
        }
    }
}
