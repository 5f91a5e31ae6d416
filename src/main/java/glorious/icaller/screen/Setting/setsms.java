/*
 * Lets the user edit a stored SMS text. The saved value is loaded from DataBase into the edit
 * field on every resume; save trims the field, writes it back and closes the screen, while cancel
 * only closes it. A notification helper fills the status-row views: it is built and set in
 * onCreate, resumed in onResume and stopped in onStop, so it must exist before the first resume.
 */
package glorious.icaller.screen.Setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.notification.notification;

public class setsms extends AppCompatActivity {

    static Activity vactivity;
    TextView txtcancel;
    Button btnset;
    EditText etsms;
    DataBase dataBase;
    notification statusRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This enter animation pairs with the exit animation set in onPause.
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_setsms);


        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs after setContentView, so the whole inflated tree exists. Buttons and edit fields
        // are TextView subclasses, so they get the bundled font too.
        overrideFonts(this, findViewById(android.R.id.content));
        // Static reference to the current instance, cleared again in onDestroy.
        vactivity=this;
        statusRow=new notification
                (this,
                        (TextView)findViewById(R.id.ntime),
                        (TextView)findViewById(R.id.nbetteryper),
                        (ImageView)findViewById(R.id.nbettery),
                        (ImageView)findViewById(R.id.ivwifi),
                        (ImageView)findViewById(R.id.ivusb),
                        (ImageView)findViewById(R.id.ivblue),
                        (TextView)findViewById(R.id.txtnetwork));
        statusRow.set();
        dataBase = new DataBase(this);
        etsms = (EditText)findViewById(R.id.etsms);

        txtcancel = (TextView)findViewById(R.id.txtcancel);
        txtcancel.setOnClickListener(new CancelClickListener());

        btnset = (Button)findViewById(R.id.btnset);
        btnset.setOnClickListener(new SaveClickListener());
    }

    class SaveClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // Leading and trailing whitespace is removed before saving, so an all-blank entry is
            // stored as an empty string.
            String sms = etsms.getText().toString().trim();
            dataBase.setsettingsms(sms);
            finish();
        }
    }

    class CancelClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            finish();
        }
    }

    @Override
    protected void onResume() {
        statusRow.resume();
        // Because the field reloads here, text that was typed but not saved is replaced by the
        // stored value whenever the screen resumes.
        etsms.setText(dataBase.getsettingsms());
        super.onResume();
    }
    @Override
    protected void onStop() {

        statusRow.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance that has already replaced it keeps its entry.
        if (vactivity == this) {
            vactivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Walks the view tree depth first: a ViewGroup recurses into its children, and each TextView
     * gets a Typeface newly loaded from assets. Any failure, such as a missing font asset, ends
     * the walk silently.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;

                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font1.ttf"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
        super.onPause();

    }
}
