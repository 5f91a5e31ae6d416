package glorious.icaller.screen.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import glorious.icaller.screen.R;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;

/**
 * In-call screen started by callinoutreciver on off-hook, with the other party's number in the
 * extra "number". callinoutreciver finishes it through callo when the call goes idle.
 */
public class call_outgoing_activity extends AppCompatActivity {

    public static Activity callo;
    TextView txtname, txtnumber;
    ImageView ivphoto;
    Button btnend;
    String number;
    notification statusRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_outgoing);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        callo = this;
        number = getIntent().getStringExtra("number");

        txtname = (TextView) findViewById(R.id.txtname);
        txtnumber = (TextView) findViewById(R.id.txtnumber);
        ivphoto = (ImageView) findViewById(R.id.ivphoto);
        txtname.setText(new getcontact(this).getnamebynumberOrUnknown(this, number));
        txtnumber.setText(number);
        ivphoto.setImageBitmap(getcontact.retrieveCallerPhoto(this, number));

        btnend = (Button) findViewById(R.id.btnend);
        btnend.setOnClickListener(new EndClickListener());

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

    class EndClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            call_income_activity.killCall(call_outgoing_activity.this);
        }
    }
}
