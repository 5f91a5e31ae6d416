package glorious.icaller.screen.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;

/**
 * Start screen of the ad flow. Start goes on to MainActivity; Back goes to the exit screen,
 * AdActivityLast.
 */
public class AdActivityFirst extends AppCompatActivity {
    private RelativeLayout start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_first);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        start = (RelativeLayout) findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdActivityFirst.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // AdActivityLast's No opens a new AdActivityFirst, so this one does not stay behind it.
        Intent intent = new Intent(AdActivityFirst.this, AdActivityLast.class);
        startActivity(intent);
        finish();
    }
}
