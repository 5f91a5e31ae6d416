/*
 * Serves as the main menu. It tints the status bar, shows an auto-advancing image slider, and
 * opens BackgroundThemeMainActivity, ButtonThemeMainActivity, TryIncomingThemeActivity,
 * SettingsActivity or RingtoneActivity from five menu rows. Each row's listener records a number
 * in admob_sr and then starts its activity with FLAG_ACTIVITY_CLEAR_TOP. The slider and
 * page-change callbacks this class implements take no action.
 */
package glorious.icaller.screen.callscreen;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import glorious.icaller.screen.R;

import java.util.HashMap;

public class CallScreen_Main_Activity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    Toolbar animtoolbar;
    /**
     * Maps a slide key to its drawable; keys 11 and 12 serve only as map keys, and slides are
     * added in the map's iteration order.
     */
    HashMap<Integer, Integer> url_default = new HashMap<>();
    SliderLayout mDemoSlider;
    LinearLayout lin_button, lin_theme, lin_setting, lin_ringtone, lin_try;
    Context context;
    /**
     * Set by the menu listeners: 1 background themes, 2 button themes, 3 try incoming theme, 4
     * settings, 5 ringtones.
     */
    int admob_sr;


    RelativeLayout layout;

    private void requestNewInterstitial() {


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        context = CallScreen_Main_Activity.this;

        // setStatusBarColor exists from API 21, and the colour takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, which is why
        // the version guard and both flag calls are needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color2));
        }
        layout = (RelativeLayout) findViewById(R.id.adView);



        url_default.put(11, R.drawable.slider1);
        url_default.put(12, R.drawable.slider2);


        mDemoSlider = (SliderLayout) findViewById(R.id.slider);

        // Each slide shows its drawable scaled to fit and reports clicks to onSliderClick; the
        // empty bundle gives it no extras.
        for (Integer name : url_default.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image(url_default.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());

            mDemoSlider.addSlider(textSliderView);
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms before the slider moves to the next one.
        mDemoSlider.setDuration(4000);


        // Page changes are delivered to the three ViewPagerEx callbacks below.
        mDemoSlider.addOnPageChangeListener(this);


        lin_theme = (LinearLayout) findViewById(R.id.lin_theme);
        lin_button = (LinearLayout) findViewById(R.id.lin_button);
        lin_try = (LinearLayout) findViewById(R.id.lin_try);
        lin_setting = (LinearLayout) findViewById(R.id.lin_setting);

        lin_ringtone = (LinearLayout) findViewById(R.id.lin_ringtone);

        lin_theme.setOnClickListener(new BackgroundThemeClickListener());
        lin_button.setOnClickListener(new ButtonThemeClickListener());
        lin_try.setOnClickListener(new TryIncomingThemeClickListener());
        lin_setting.setOnClickListener(new SettingsClickListener());

        lin_ringtone.setOnClickListener(new RingtoneClickListener());


    }

    @Override
    public void onSliderClick(BaseSliderView slider) {


    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * NetworkInfo gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;
        }else {

            return false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    class BackgroundThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            admob_sr = 1;
            Intent i = new Intent(CallScreen_Main_Activity.this, BackgroundThemeMainActivity.class);
            // CLEAR_TOP: if the target activity is already in the task, everything above it is
            // closed instead of a new copy being stacked on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);


        }
    }

    class ButtonThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            admob_sr = 2;
            Intent i = new Intent(CallScreen_Main_Activity.this, ButtonThemeMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);


        }
    }

    class TryIncomingThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            admob_sr = 3;
            Intent i = new Intent(CallScreen_Main_Activity.this, TryIncomingThemeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            admob_sr = 4;
            Intent i = new Intent(CallScreen_Main_Activity.this, SettingsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }

    class RingtoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            admob_sr = 5;
            Intent i = new Intent(CallScreen_Main_Activity.this, RingtoneActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }
}
