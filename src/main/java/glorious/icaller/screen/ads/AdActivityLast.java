/*
 * Runs an exit screen: confirming sends the user to the home screen, and declining returns to
 * AdActivityFirst, showing an interstitial ad first when one is ready. Below the buttons, a
 * three-column grid lists other apps fetched from a server. The fetch runs on an AsyncTask worker
 * thread and publishes its results into the static exit list of Ads_MoreApps. showAd then reads
 * that list back on the main thread, and tapping an item opens that app's store page.
 */
package glorious.icaller.screen.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import glorious.icaller.screen.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivityLast extends AppCompatActivity {
    private RelativeLayout exit_yes, exit_no;
    private TextView tvprivacyandpolicy;
    private RecyclerView recycle_exit;
    /**
     * Holds the last server success flag; only a value of 1 lets the data array be parsed.
     */
    int success=0;
    /**
     * Filled by the background fetch and then replaced in showAd by the shared static exit list.
     */
    ArrayList<Ads_MoreApps> arrAdData=new ArrayList<Ads_MoreApps>();
    private RelativeLayout releblink;


    MediaPlayer mPlayer;

    private InterstitialAd mInterstitialAd;
    /**
     * Each call starts a fresh load, and the ad can only be shown once isLoaded reports true.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_activity_close);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The ad object is always created so that exit_no can query isLoaded. It gets an ad unit
        // and a listener only when ads are active; otherwise it never loads and exit_no goes
        // straight back.
        mInterstitialAd = new InterstitialAd(this);
        if (Glorious_Const.is_Ads_Active==true)
        {
            try
            {
                mInterstitialAd.setAdUnitId(Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
                mInterstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdClosed()
                    {
                        // After the ad is dismissed, the user goes to AdActivityFirst, this screen
                        // closes, and another ad is requested.
                        Intent intent= new Intent(AdActivityLast.this,AdActivityFirst.class);
                        startActivity(intent);
                        finish();
                        requestNewInterstitial();
                    }
                    @Override
                    public void onAdLoaded() {
                    }
                });
                requestNewInterstitial();
            }
            catch (Exception e)
            {
            }

        }
        exit_yes=(RelativeLayout)findViewById(R.id.exit_yes);
        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        exit_no=(RelativeLayout)findViewById(R.id.exit_no);
        tvprivacyandpolicy=(TextView)findViewById(R.id.tvprivacyandpolicy);
        Typeface type = Typeface.createFromAsset(getAssets(), "titlefont.ttf");
        tvprivacyandpolicy.setTypeface(type);
        exit_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the home-screen intent, so the app leaves the foreground as well as
                // closing this screen.
                Intent  intent=new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
            }
        });

        exit_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a loaded ad, for example while it is still loading or when ads are off,
                // the screen moves on at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else
                {
                    Intent intent= new Intent(AdActivityLast.this,AdActivityFirst.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        recycle_exit=(RecyclerView)findViewById(R.id.recycle_exit);
        recycle_exit.setHasFixedSize(true);
        recycle_exit.setLayoutFrozen(true);
        // The vertical orientation makes the three-column rows stack downward.
        final GridLayoutManager llm = new GridLayoutManager(this, 3);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycle_exit.setLayoutManager(llm);
        // A new activity's list starts empty, so this starts the fetch, and showAd then runs from
        // onPostExecute.
        if(arrAdData.size()> 0){
            showAd();
        }else
        {
            new AdDataExitFetch().execute();
        }
    }
    /**
     * This is a blocking network call, so it must run off the main thread, as AdDataExitFetch
     * does. It POSTs this app's package name as the form field "packagename". It expects JSON with
     * an integer success and, when that is 1, a data array of objects holding app_name,
     * package_name and app_icon strings.
     */
    private void getAdDataExit() {

        String adurl = Glorious_Const.HOST_URL+"getalladswithadid.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        // Client and I/O errors are dropped silently and JSON errors are only logged; either way,
        // the static list keeps whatever was last published.
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", getPackageName()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.e("Response AdPopup: ", ""+result);

            if(result != null){

                JSONObject jsonObject = new JSONObject(result);

                success = jsonObject.getInt("success");
                if(success == 1){
                    JSONArray jsonArray_top = jsonObject.getJSONArray("data");
                    for(int i=0;i<jsonArray_top.length();i++){
                        JSONObject jsonObject_top = jsonArray_top.getJSONObject(i);
                        // A missing key in any item throws JSONException, which ends the loop;
                        // items already added stay published.
                        String app_name = jsonObject_top.getString("app_name");
                        // Removes each tab followed by a space from the name; other whitespace is
                        // kept.
                        app_name= app_name.replace("\t ", "");
                        String package_name = jsonObject_top.getString("package_name");
                        String app_icon = jsonObject_top.getString("app_icon");
                        Ads_MoreApps adData = new Ads_MoreApps();
                        adData.setApp_name(app_name);
                        adData.setPackage_name(package_name);
                        adData.setApp_icon(app_icon);
                        arrAdData.add(adData);
                        // Publishes a copy to the static exit list, so a screen reading it on the
                        // main thread never sees this thread still appending.
                        Ads_MoreApps.setArrAdDataExit(new ArrayList<Ads_MoreApps>(arrAdData));
                    }
                }
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
            Log.e("Error", e.toString());
        } finally {
            // Shuts down the client's connections whether the request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
    /**
     * Runs the fetch on a worker thread, then calls showAd on the main thread after it returns,
     * whatever the outcome.
     */
    private class AdDataExitFetch extends AsyncTask <Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showAd();
        }
    }
    private void showAd() {
        // Reads the shared static list rather than the local one, so if this fetch failed, the
        // grid can still show apps published by an earlier fetch.
        arrAdData = Ads_MoreApps.getArrAdDataExit();
        boolean isAdVisible=arrAdData.size() > 0 ? true:false;
        if(isAdVisible){

            AdViewAdapter adViewAdapter = new AdViewAdapter( AdActivityLast.this, arrAdData);
            recycle_exit.setAdapter(adViewAdapter);
            // Clicks come through Ads_ClickManager attached to the RecyclerView, and the position
            // indexes arrAdData, the same list the adapter shows.
            Ads_ClickManager.addTo(recycle_exit).setOnItemClickListener(new Ads_ClickManager.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int postion, View v) {
                    gotoAppStore(arrAdData.get(postion).getApp_name(),arrAdData.get(postion).getPackage_name());
                }
            });
        }else
        {
            // callWhenAdNotVisible has an empty body, so an empty list just leaves the grid blank.
            callWhenAdNotVisible();
        }
    }
    private void callWhenAdNotVisible() {

    }
    /**
     * Tries the market scheme first; if no activity handles it, the store's web page is opened
     * instead.
     */
    private void gotoAppStore(String appname, String packagename) {
        try {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packagename)));

        }catch (ActivityNotFoundException anfe){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packagename)));
        }
    }
    /**
     * Binds each Ads_MoreApps to a holder: Picasso loads the icon URL string into the image view
     * asynchronously, and the name gets a font loaded from assets on every bind.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<Ads_MoreApps_Holder> {

        ArrayList<Ads_MoreApps> data;
        int layoutResourceId;
        Context context;

        public AdViewAdapter () {
            data = new ArrayList<>();
        }

        public AdViewAdapter (Context context, ArrayList<Ads_MoreApps> data) {
            // Keeps the caller's list rather than a copy, so the adapter shows the same object
            // that arrAdData refers to.
            this.data = data;
            this.context = context;
        }

        @Override
        public Ads_MoreApps_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but with attachToRoot false, because the RecyclerView
            // attaches the item itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_adview_listitem, parent, false);
            Ads_MoreApps_Holder viewHolder = new Ads_MoreApps_Holder(v);

            return viewHolder;
        }
        @Override
        public void onBindViewHolder(final Ads_MoreApps_Holder holder, int position) {

            Ads_MoreApps adData = data.get(position);
            Picasso.with(context)
                    .load(adData.getApp_icon())
                    .into(holder.appicon);

            Typeface type2 = Typeface.createFromAsset(getAssets(), "descfont.ttf");
            holder.appname.setTypeface(type2);
            holder.appname.setText(adData.getApp_name());

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished; AdActivityFirst is started on top
        // of it.
        Intent intent= new Intent(AdActivityLast.this,AdActivityFirst.class);
        startActivity(intent);
    }
}
