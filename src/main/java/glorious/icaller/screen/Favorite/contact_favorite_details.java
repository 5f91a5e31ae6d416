/*
 * Shows one contact's details, chosen by the "id" intent extra. The screen holds the name, a photo
 * or a round letter tile, and a list of the contact's numbers by type. That list also carries
 * email, ring tone and action rows, which go to `custom_number_list`. A bottom menu switches
 * screens, and a status row is set up in onCreate, resumed in onResume and stopped in onStop.
 * `con` is created in onCreate and then read on every resume to rebuild the details.
 */
package glorious.icaller.screen.Favorite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import glorious.icaller.screen.Contacts.contacts_Activity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.textdrawable.TextDrawable;

public class contact_favorite_details extends AppCompatActivity {
	RelativeLayout edit,back;
	ImageView[] menu;
	ListView listViewnumber;
	Typeface tf;
	String id="1";
	ImageView cimage;
	TextView cname;
	getcontact con;
	notification statusRow;
	static Activity vactivity;
	// Ads Start START DEFINATION
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private TextDrawable.IBuilder mDrawableBuilder;
	private Banner startAppBanner;
	private AdView adView;
	// Ads DEFINATION END
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The screen fades in over the previous one, which holds still; onPause sets the matching
		// exit animation.
		overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
		setContentView(R.layout.activity_contact_favorite_details);
		// This walks the whole content view and gives each TextView the font1.ttf typeface.
		overrideFonts(this, findViewById(android.R.id.content));
		vactivity=this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(Glorious_Const.is_Ads_Active){}
		
		tf=Typeface.createFromAsset(getAssets(),"font1.ttf");
		// A missing extra leaves id null, which the check below handles by closing the screen and
		// showing an error toast.
		id=getIntent().getStringExtra("id");
		
		menu=new ImageView[5];
		menu[0]=(ImageView)findViewById(R.id.favorites);
		menu[1]=(ImageView)findViewById(R.id.recents);
		menu[2]=(ImageView)findViewById(R.id.contacts);
		menu[3]=(ImageView)findViewById(R.id.keypad);
		menu[4]=(ImageView)findViewById(R.id.setting);
		menu[0].setImageResource(R.drawable.favorites_s);
		menu[0].setOnClickListener(new FavoritesMenuClickListener());
		menu[1].setOnClickListener(new RecentsMenuClickListener());
		menu[2].setOnClickListener(new ContactsMenuClickListener());
		menu[3].setOnClickListener(new KeypadMenuClickListener());
		menu[4].setOnClickListener(new SettingMenuClickListener());	
		
		if (id != null) {
			con=new getcontact(contact_favorite_details.this);
		}
		else
		{
			finish();
			Toast.makeText(this, "Contact detail retrive error", Toast.LENGTH_SHORT).show();
		}
		statusRow=new notification(this,(TextView)findViewById(R.id.ntime),(TextView)findViewById(R.id.nbetteryper),(ImageView)
				findViewById(R.id.nbettery),(ImageView)
				findViewById(R.id.ivwifi),(ImageView)
				findViewById(R.id.ivusb),(ImageView)
				findViewById(R.id.ivblue),(TextView)
				findViewById(R.id.txtnetwork));
		statusRow.set();
	}
	protected void onResume(){
		try{
			ContentResolver cr = getContentResolver();
		    // The query counts missed calls still flagged as new. Any exception, such as a denied
		    // call log read, is swallowed, so the badge is skipped but the details still load.
		    Cursor c = cr.query(CallLog.Calls.CONTENT_URI,null, CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE+" AND "+CallLog.Calls.NEW+"=1", null, null);
		    c.moveToFirst();  
		    int tot = c.getCount();
		    c.close();
		    // Each resume's badge takes the last one's place, so no stale count stays shown.
		    BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
		    if(tot!=0){
			    badge.setBadgePosition(2);
			    badge.setText(""+tot);
			    badge.show();
			    }
		    }catch(Exception e){}
		// The details are rebuilt on every resume, so changes made in `contact_update` show once
		// the user comes back.
		loadContactDetails();
		statusRow.resume();
		super.onResume();		
		
	}
	protected void onStop() {
		statusRow.stop();		
		super.onStop();
	}
	/* overrideFonts is used to apply the typeface face on all the controlers in the activity */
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
	class FavoritesMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	finish();
       
        }

       
    }
	 class KeypadMenuClickListener implements View.OnClickListener {

	        @Override
	        public void onClick(View v) {
	        	// Instead of starting a new activity, this closes both the stored favorites
	        	// activity and this screen.
	        	favorites_Activity.vactivity.finish();
	        	finish();
	       
	        }

	       
	    }
	private void loadContactDetails() {
		listViewnumber=(ListView)findViewById(R.id.listViewnumber);
		cimage=(ImageView)findViewById(R.id.contact_image);
		cname=(TextView)findViewById(R.id.txt_name);
		cname.setText(con.getname(id));
		cname.setTypeface(tf);
		edit=(RelativeLayout)findViewById(R.id.rledit);
		edit.setOnClickListener(new EditContactClickListener());
		back=(RelativeLayout)findViewById(R.id.rlback);
		back.setOnClickListener(new BackClickListener());
		
		
		// With no photo, a round grey tile shows the first letter of the name in upper case.
		if(con.getimage1(id)==null){
	    	  cimage.setVisibility(View.VISIBLE);
	    	  mDrawableBuilder = TextDrawable.builder().round();
	    	  cimage.setImageDrawable(mDrawableBuilder.build(String.valueOf(con.getname(id).charAt(0)).toUpperCase(),Color.rgb(200, 199, 205),tf));
	    	  
	        }   	        
	        else{
	        	cimage.setVisibility(View.VISIBLE);
		    	  cimage.setImageBitmap(con.getimage(id));
	        }
		list();
	}
	class SettingMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
      
        	startActivity(new Intent(contact_favorite_details.this,setting_Activity.class));
        	finish();
        }

       
    }
	class EditContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent ia=new Intent(contact_favorite_details.this,contact_update.class);
            ia.putExtra("id", id);
            startActivity(ia);
        }

       
    }
    
	private void list() {
		// Each outer row of `number` is one phone type: 0 Work, 1 Mobile, 2 Home and 3 Other. Only
		// non-null entries are counted in this first pass.
		String number[][]=con.getnumber(id);
		int total=0,i;
		for (i=0;i<number.length;i++) {
			for( String value:number[i]){
				 if(value!=null){
					 total++;
				 }
			}
		}
		// The six extra slots hold the fixed rows that follow the numbers. For example, one Work
		// and two Mobile numbers give total 3, arrays of length 9, and the fixed rows at indexes 3
		// to 8.
		String[] numbertype=new String[total+6];
		String[] snumber=new String[total+6];
		// `total` is reset here and reused as the write index, so numbers fill the arrays in type
		// order.
		total=0;		
		for (i=0;i<number.length;i++) {
			for (int j=0;j<number[i].length;j++) {
				if (number[i][j]!=null) {
					if(i==0)
					numbertype[total]="Work";
					if(i==1)
						numbertype[total]="Mobile";
					if(i==2)
						numbertype[total]="Home";
					if(i==3)
						numbertype[total]="Other";					
					snumber[total]=number[i][j];
					total++;
				}
			}
		}
		numbertype[total]="Email";
		snumber[total]=con.getemail(id);
		total++;
		numbertype[total]="Ring Tone";
		// The Ring Tone row shows the tone's file name. The action rows below carry the raw ring
		// tone string, and the adapter also receives the contact id.
		snumber[total]=getFileName(Uri.parse(con.getringtone(id)));
		total++;
		numbertype[total]="delete";
		snumber[total]=con.getringtone(id);
		total++;
		numbertype[total]="remove";
		snumber[total]=con.getringtone(id);
		total++;
		numbertype[total]="hide";
		snumber[total]=con.getringtone(id);
		total++;
		numbertype[total]="block";
		snumber[total]=con.getringtone(id);
		
		 
		listViewnumber.setAdapter(new custom_number_list(contact_favorite_details.this,numbertype,snumber,tf,id));
	}
	class RecentsMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	Intent intent=new Intent(contact_favorite_details.this,recents_Activity.class);
        	startActivity(intent);
        	finish();
        }

       
    }
    class ContactsMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	Intent intent=new Intent(contact_favorite_details.this,contacts_Activity.class);
        	startActivity(intent);
        	finish();
        }

       
    }
	class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	finish();
        }

       
    }
    @Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
		super.onPause();
	}
	 /**
	  * For a content URI the provider's DISPLAY_NAME is used; any other scheme keeps "Not set".
	  * The last path segment is used only when DISPLAY_NAME is null.
	  */
	 public String getFileName(Uri uri) {
		    String result = "Not set";
		    Cursor cursor=null;
		    try{
		    if (uri.getScheme().equals("content")) {		        
		        cursor = getContentResolver().query(uri, null, null, null, null);
		        if (cursor != null && cursor.moveToFirst()) {
		            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		        }
		        cursor.close();
		    }
		    if (result == null) {
		        result = uri.getPath();
		        int cut = result.lastIndexOf('/');
		        if (cut != -1) {
		            result = result.substring(cut + 1);
		        }
		    }
		    // This strips the extension, so "Chime.ogg" becomes "Chime". With no dot, substring
		    // throws; the catch leaves the value as it stood, so "Not set" comes back unchanged.
		    result=result.substring(0, result.lastIndexOf('.'));
		    }catch(Exception ex){
		    	
		    }catch(Throwable t){
		    	cursor.close();
		    }
		    return result;
		}
}
