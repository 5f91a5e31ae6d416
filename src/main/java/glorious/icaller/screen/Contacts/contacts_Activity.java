/*
 * Shows the device's contacts as a list grouped by first letter, with a touchable A–Z side index,
 * a search field that filters the list, a bottom tab bar to the other screens, and a status row.
 * onCreate prepares interstitial ads from two networks, reads the contacts and builds the list in
 * initView. onResume refreshes a missed-call badge on the recents tab, and onRestart rebuilds the
 * list. A navigation click first shows any loaded interstitial and records its destination in
 * fb_ad or admob_ad; that ad's close callback then performs the navigation, and with no ad loaded
 * the click navigates at once. The scroll listener and the index touch listener share
 * lastSelectedPosition and the AlphabetIndexer built over the phone cursor.
 */
package glorious.icaller.screen.Contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.Favorite.favorites_Activity;
import glorious.icaller.screen.MainActivity;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.recents_Activity;
import glorious.icaller.screen.Setting.setting_Activity;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.notification.notification;
import glorious.icaller.screen.notificationdot.BadgeView;
import glorious.icaller.screen.t9.addcontact.contact_new_add;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class contacts_Activity extends Activity implements SearchView.OnQueryTextListener {
	/**
	 * Parallel arrays filled by fill(): entry i holds the display name and the contact id of row i
	 * of the contacts query.
	 */
	String[] ITEMS;
	String[] contectid;
	 /**
	  * Five tab icons in fixed order: favorites, recents, contacts, keypad, setting. onclick()
	  * attaches the listeners by these indices.
	  */
	 ImageView[] menu;
	 RelativeLayout searchLayout;
	 RelativeLayout rladd;
	 /*** NOTIFICATION COD **/
	 notification statusRow;
	 EditText etsearchview;

	/**
	 * Holds the most recently created instance; set in onCreate.
	 */
	static Activity vactivity;
	/*** Admob Ad Code **/
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	public static final String AD_UNIT_ID ="ca-app-pub-0000000000000000/0000000000";



	/********* FB AD CODE ************/
	private InterstitialAd interstitialAd;
	// 0 = Recents
	// 2 = Add Contact
	// 3 = Search
	// 4 = Setting
	// 5 = Favorites Activity
	int fb_ad;

	/********* ADMOB AD CODE ************/
	private int admob_ad;

	/*** Start App Code **/
	// Declare objects
	private Banner startAppBanner;
	/**
	 * Missed-call cursor opened in onResume and closed right after counting; onDestroy closes it
	 * again if it was ever set.
	 */
	Cursor callLogCursor;
	/**
	 * Builds a request and starts loading mInterstitialAd; it runs once at setup and again after
	 * every close, so a fresh ad can be ready for the next click.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	protected static final String TAG = "CallScreen_Main_Activity";

	/**
	 * Order matters here: searchLayout is found before any listener can hide it, tf is loaded
	 * before initView, which hands it to the index letters and the adapter, and etsearchview is
	 * found before setupSearchView attaches its watchers.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Fades this screen in while the outgoing one holds still.
		overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
		setContentView(R.layout.activity_contact);


		// Runs before initView adds the index letters, so those letters get tf on their own.
		overrideFonts(this, findViewById(android.R.id.content));
		vactivity=this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/*** FB INTRESTITIAL AD CODE **/
		if(Glorious_Const.is_Ads_Active){
        }
		// The Facebook ad object exists even when ads are off, but it is then never loaded, so the
		// click handlers skip it.
		interstitialAd = new InterstitialAd(this,Glorious_Const.FB_INTRESTITIAL_AD_PUB_ID2);
		if(Glorious_Const.is_Ads_Active){
			interstitialAd.loadAd();
			try{
				interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {

						// fb_ad was set by the click that showed this ad; the branch performs that
						// deferred action. Codes 0, 4 and 5 open another screen and finish this
						// one, 2 opens the add screen and keeps this one so onRestart reloads the
						// list, and 3 only hides the search layout.
						if (fb_ad == 0) {
							startActivity(new Intent(contacts_Activity.this,recents_Activity.class));
							finish();

						} else if (fb_ad == 2) {
							startActivity(new Intent(getBaseContext(),
									contact_new_add.class));
						} else if (fb_ad == 3) {
							searchLayout.setVisibility(View.GONE);
						}else if (fb_ad == 4) {
							startActivity(new Intent(contacts_Activity.this,setting_Activity.class));
							finish();

						}else if (fb_ad == 5) {
							startActivity(new Intent(contacts_Activity.this,favorites_Activity.class));
							finish();

						}

						// Loads again so a later click can show another ad.
						interstitialAd.loadAd();
					}

					@Override
					public void onError(Ad ad, AdError adError) {

					}

					@Override
					public void onAdLoaded(Ad ad) {

					}

					@Override
					public void onAdClicked(Ad ad) {

					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				});
			}catch(Exception e) {
			}
		}
		/*** FB INTRESTITIAL AD CODE END **/


		/*** ADMOB INTRESTITIAL AD CODE **/
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		// The AdMob unit is set and loaded only when ads are active; otherwise isLoaded() stays
		// false and clicks go straight to their target.
		if(Glorious_Const.is_Ads_Active){
			try{
				mInterstitialAd.setAdUnitId(Glorious_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// Uses the same codes as the Facebook callback above, read from admob_ad
						// instead.
						if (admob_ad == 0) {
							startActivity(new Intent(contacts_Activity.this,recents_Activity.class));
							finish();

						} else if (admob_ad == 2) {
							startActivity(new Intent(getBaseContext(),
									contact_new_add.class));
						} else if (admob_ad == 3) {
							searchLayout.setVisibility(View.GONE);
						}else if (admob_ad == 4) {
							startActivity(new Intent(contacts_Activity.this,setting_Activity.class));
							finish();

						}else if (admob_ad == 5) {
							startActivity(new Intent(contacts_Activity.this,favorites_Activity.class));
							finish();

						}
						// Load the next interstitial.
						requestNewInterstitial();

					}
					@Override
					public void onAdLoaded() {
					}
				});
				requestNewInterstitial();
			}catch(Exception e) {
			}
		}
		/*** END **/

		tf=Typeface.createFromAsset(getAssets(), "font1.ttf");
		searchLayout = (RelativeLayout)findViewById(R.id.vs1);
		setupViews();
		// fill() reads names and ids into the arrays; the list itself comes from initView's
		// separate phone query.
		fill();
		etsearchview = (EditText) findViewById(R.id.vs);

		rladd = (RelativeLayout) findViewById(R.id.rladd);
		rladd.setOnClickListener(new AddContactClickListener());

		etsearchview.setOnClickListener(new SearchClickListener());
		setupSearchView();

		initView();


		/*** NOTIFICATION COD **/
		TextView ttl = (TextView) findViewById(R.id.ntime);
		TextView percent = (TextView) findViewById(R.id.nbetteryper);
		ImageView betlvl = (ImageView) findViewById(R.id.nbettery);
		ImageView ivwifi = (ImageView) findViewById(R.id.ivwifi);
		ImageView ivusb = (ImageView) findViewById(R.id.ivusb);
		ImageView blue = (ImageView) findViewById(R.id.ivblue);
		TextView txtnetwork = (TextView) findViewById(R.id.txtnetwork);
		// The status row gets views for time, battery, wifi, usb, bluetooth and network; set()
		// starts it, and onResume/onStop resume and stop it.
		statusRow = new notification(this, ttl, percent, betlvl, ivwifi, ivusb,
				blue, txtnetwork);

		statusRow.set();
		/*** END NOTIFICATION COD **/


	}

	@Override
	protected void onResume() {
		// Paired with statusRow.stop() in onStop.
		statusRow.resume();
		// Without READ_CALL_LOG the query is skipped and no badge is added.
		int hasReadPermission = ActivityCompat.checkSelfPermission(
				this, Manifest.permission.READ_CALL_LOG);

		// The badge counts missed calls still marked new. It is shown on the recents icon only
		// when that count is non-zero.
		if (hasReadPermission == PackageManager.PERMISSION_GRANTED) {
			/* Initialize the missed call cursor */
			callLogCursor = this.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					null,
					CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND "
							+ CallLog.Calls.NEW + "=1",
					null,
					null);

			callLogCursor.moveToFirst();
			// The count is the number of matching rows; for example three unseen missed calls give
			// the badge text "3".
			int tot = callLogCursor.getCount();
			callLogCursor.close();
			// Each resume's badge takes the last one's place, so no stale count stays shown.
			BadgeView badge = new BadgeView(this, findViewById(R.id.recents));
			if (tot != 0) {
				badge.setBadgePosition(2);
				badge.setText(tot + "");
				badge.show();
			}
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is read in onCreate only. Coming back from the add or edit screen reads it
		// again, so a saved contact shows.
		contactclass = new ArrayList<Contact>();
		// initView adds the 27 letters again, so the old ones must go first; otherwise there would
		// be 54 children and the touch index would pick the wrong ones.
		mIndexerLayout.removeAllViews();
		initView();
	}

	@Override
	protected void onStop() {
		statusRow.stop();
		super.onStop();
	}

	/**
	 * Walks the view tree depth first and gives each TextView the asset font, loaded anew for each
	 * view. An exception is caught inside the call for that one view, so its siblings are still
	 * visited.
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

				((TextView) v).setTypeface(Typeface.createFromAsset(
						context.getAssets(), "font1.ttf"));
			}
		} catch (Exception e) {

		}

	}


	/**
	 * The contacts icon gets its selected drawable because this is the current tab.
	 */
	private void setupViews() {
		menu = new ImageView[5];
		menu[0] = (ImageView) findViewById(R.id.favorites);
		menu[1] = (ImageView) findViewById(R.id.recents);
		menu[2] = (ImageView) findViewById(R.id.contacts);
		menu[3] = (ImageView) findViewById(R.id.keypad);
		menu[4] = (ImageView) findViewById(R.id.setting);
		menu[2].setImageResource(R.drawable.contacts_s);

		onclick();
	}

	ContentResolver cr;

	/**
	 * With zero contacts both arrays have length 0 and the loop is skipped. moveToNext starts from
	 * before the first row, so step i lands on row i.
	 */
	private void fill() {
		cr = getContentResolver();

		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		ITEMS = new String[cur.getCount()];
		contectid = new String[cur.getCount()];
		if ((cur.getCount() > 0)) {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToNext();

				String name = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				ITEMS[i] = name;
				contectid[i] = id;
			}

		}

	}

	/**
	 * The keypad icon finishes this screen, and the contacts icon, being the current tab, does
	 * nothing.
	 */
	private void onclick() {

		menu[0].setOnClickListener(new FavoritesMenuClickListener());
		menu[1].setOnClickListener(new RecentsMenuClickListener());
		menu[2].setOnClickListener(new ContactsMenuClickListener());
		menu[3].setOnClickListener(new CloseMenuClickListener());
		menu[4].setOnClickListener(new SettingMenuClickListener());
	}

	private ListView mListView;
	private ContactListAdapter mAdapter;

	private LinearLayout mAdView;
	private LinearLayout mIndexerLayout;
	private TextView mTitleText;
	private TextView mSectionToastText;
	private FrameLayout mTitleLayout;
	private RelativeLayout mSectionToastLayout;

	/**
	 * Maps a section index (position in alphabet) to the first list row of that section, reading
	 * the sort key column of the phone cursor.
	 */
	private AlphabetIndexer mIndexer;

	/**
	 * 27 sections; '#' at index 26 holds every key that getSortKey does not map to A–Z.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	Typeface tf;

	/**
	 * Each letter gets height 0 and weight 1, so all 27 share the indexer height equally, which
	 * the touch math relies on. The phone query returns one row per phone number, so a contact
	 * with two numbers adds two Contact entries.
	 */
	private void initView() {
		mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
		mListView = (ListView) findViewById(R.id.contacts_list);
		mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mSectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		mSectionToastText = (TextView) findViewById(R.id.section_toast_text);

		for (int i = 0; i < alphabet.length(); i++) {
			TextView tv = new TextView(this);
			tv.setText("" + alphabet.charAt(i));
			tv.setTypeface(tf);
			tv.setTextSize(12.0f);
			tv.setTextColor(Color.rgb(0, 113, 255));
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new LinearLayout.LayoutParams(28, 0, 1.0f));
			tv.setPadding(4, 0, 4, 0);
			mIndexerLayout.addView(tv);
		}

		Uri CONTENT_URI = Phone.CONTENT_URI;
		String CONTACT_ID = Phone.CONTACT_ID;

		String SORT_KEY = Phone.SORT_KEY_PRIMARY;

		Cursor cursor = getContentResolver().query(CONTENT_URI,
				new String[] {Phone.DISPLAY_NAME, SORT_KEY, CONTACT_ID },
				null, null, SORT_KEY);

		// With no rows, contactclass stays empty and the adapter and listeners below are never
		// attached.
		if (cursor.moveToFirst()) {
			do {

				String name = cursor.getString(0);
				String key = getSortKey(cursor.getString(1));

				String id = cursor.getString(2);

				Contact contact = new Contact();
				contact.setName(name);

				contact.setSortKey(key);
				contact.setID(id);
				contactclass.add(contact);
			} while (cursor.moveToNext());
		}
		mAdapter = new ContactListAdapter(this, contactclass,tf);
		// The cursor stays open for the indexer, which reads it when asked. contactclass was
		// filled in the same cursor order, so the row positions it returns match list positions.
		startManagingCursor(cursor);
		mIndexer = new AlphabetIndexer(cursor, 1, alphabet);

		mAdapter.setIndexer(mIndexer);


		if (contactclass != null && contactclass.size() > 0) {
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mOnScrollListener);
			mIndexerLayout.setOnTouchListener(mOnTouchListener);
		}
	}

	private ArrayList<Contact> contactclass = new ArrayList<Contact>();

	private AbsListView.OnScrollListener mOnScrollListener = new ContactsScrollListener();
	private View.OnTouchListener mOnTouchListener = new IndexerTouchListener();

	/**
	 * Index of the highlighted letter, shared by the scroll and touch listeners; -1 means none.
	 */
	private int lastSelectedPosition = -1;

	/**
	 * Takes the first character in upper case, for example "smith" gives "S", while "1abc" or an
	 * accented "É" fail [A-Z] and give "#".
	 */
	private String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();

		if (!key.matches("[A-Z]")) {
			key = "#";
		}

		return key;
	}

	@Override
	protected void onDestroy() {
		System.gc();
		if (callLogCursor != null) {
			callLogCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Each change filters the adapter; returning false leaves the rest to the SearchView.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		mAdapter.getFilter().filter(newText);
		return false;
	}

	/**
	 * The watcher filters on every edit with the trimmed text, and the focus listener shows or
	 * hides searchLayout through setSearchLayoutVisibility.
	 */
	private void setupSearchView() {

		etsearchview.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {

				mAdapter.getFilter().filter(
						etsearchview.getText().toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		etsearchview.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setSearchLayoutVisibility(hasFocus);
			}
		});
	}

	/**
	 * Starts MainActivity, then super finishes this screen.
	 */
	@Override
	public void onBackPressed() {



		final Intent home = new Intent(contacts_Activity.this, MainActivity.class);
		startActivity(home);
		super.onBackPressed();
	}

	private void setSearchLayoutVisibility(boolean focus) {
		String s = etsearchview.getText().toString();
		s = s.trim();

		// The search layout is hidden whenever the search text is non-blank or the field has focus. It
		// shows only for an empty, unfocused field.
		if (String.valueOf(s).trim().length() >= 1) {
			searchLayout.setVisibility(View.GONE);
		} else {
			if (focus)
				searchLayout.setVisibility(View.GONE);
			else
				searchLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		// Holds this screen still while it fades out.
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
		super.onPause();

	}


	/**
	 * Keeps the pinned title showing the letter of the top visible row. lastFirstVisibleItem skips
	 * the title update when a scroll event leaves the top row unchanged.
	 */
	class ContactsScrollListener implements AbsListView.OnScrollListener {
		private int lastFirstVisibleItem = -1;

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// For example, if the top row is the first "C" contact, position is 2 and
			// nextSecPosition is the first row of the "D" section.
			int position = mIndexer.getSectionForPosition(firstVisibleItem);
			int nextSecPosition = mIndexer.getPositionForSection(position + 1);

			if (firstVisibleItem != lastFirstVisibleItem) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
						.getLayoutParams();
				params.topMargin = 0;
				mTitleLayout.setLayoutParams(params);
				mTitleText.setText(String.valueOf(alphabet.charAt(position)));
				mTitleText.setTypeface(tf, Typeface.BOLD);

				lastFirstVisibleItem = firstVisibleItem;
			}

			// Clears the background of the previously selected letter and records the new section.
			if (position != lastSelectedPosition) {
				if (lastSelectedPosition != -1) {
					TextView tvLast = (TextView) mIndexerLayout
							.getChildAt(lastSelectedPosition);
					tvLast.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				lastSelectedPosition = position;
			}

			// When the next section starts on the second visible row, the title's top margin is
			// reset to 0.
			if (nextSecPosition == firstVisibleItem + 1) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					mTitleLayout.getHeight();
					childView.getBottom();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
							.getLayoutParams();
					if (params.topMargin != (0)) {
						params.topMargin = 0;
						mTitleLayout.setLayoutParams(params);
					}
				}
			}
		}

	}

	/**
	 * Maps the touch height to a letter: y over the indexer height, divided by 1/27. For example,
	 * at 540 px tall and y = 110, 110/540 ≈ 0.204, and dividing by 0.037 gives 5.5, so index 5,
	 * "F".
	 */
	class IndexerTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float y = event.getY();
			// each of the 27 letters takes 1/27 of the indexer height
			int index = (int) ((y / (mIndexerLayout.getHeight())) / 0.037037037f);

			// Dragging above the top gives a negative index and below the bottom one past 26, so
			// both are clamped.
			if (index < 0) {
				index = 0;
			} else if (index > 26) {
				index = 26;
			}

			if (lastSelectedPosition != index) {
				if (-1 != lastSelectedPosition) {
					TextView tvLast = (TextView) mIndexerLayout
							.getChildAt(lastSelectedPosition);
					tvLast.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				lastSelectedPosition = index;
			}

			String section = String.valueOf(alphabet.charAt(index));
			// Gives the first row at or after that letter, so a letter with no contacts scrolls to
			// the next section that has some.
			int position = mIndexer.getPositionForSection(index);

			TextView view = (TextView) mIndexerLayout.getChildAt(index);

			// Down and move show the letter toast and scroll, while up and cancel hide the toast.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(section);
				mSectionToastText.setTypeface(tf);

				// A 1 ms duration makes the scroll an effective jump.
				mListView.smoothScrollToPositionFromTop(position, 0, 1);
				break;
			}
			case MotionEvent.ACTION_UP: {
				mSectionToastLayout.setVisibility(View.GONE);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(section);
				mSectionToastText.setTypeface(tf);
				mListView.smoothScrollToPositionFromTop(position, 0, 1);
				break;
			}
			default:
				break;
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				mSectionToastLayout.setVisibility(View.GONE);
			}

			// Consuming every event keeps move and up events coming to this listener.
			return true;
		}
	}

	class ContactsMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {

			return;
		}
	}

	/**
	 * Facebook is tried before AdMob here, while Recents, Settings and Add try AdMob first. Only
	 * the code for the network that shows the ad is set, and that ad's close callback reads it.
	 */
	class FavoritesMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				fb_ad = 5;
				interstitialAd.show();
			}else if (mInterstitialAd.isLoaded()) {
				admob_ad = 5;
				mInterstitialAd.show();
			}else{
				startActivity(new Intent(contacts_Activity.this, favorites_Activity.class));
				finish();

				// After a direct navigation, a StartApp ad is also shown when its app id is set.
				if(Glorious_Const.START_APP_ID !="")
					StartAppAd.showAd(contacts_Activity.this);
			}

			return;
		}
	}

	class RecentsMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (mInterstitialAd.isLoaded()) {
				admob_ad = 0;
				mInterstitialAd.show();
			}else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				fb_ad = 0;
				interstitialAd.show();
			}else{
				startActivity(new Intent(contacts_Activity.this, recents_Activity.class));
				finish();

				if(Glorious_Const.START_APP_ID !="")
					StartAppAd.showAd(contacts_Activity.this);
			}

			return;
		}
	}

	class CloseMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {

			// Ends this screen, returning to whatever is under it on the back stack.
			finish();
			return;
		}
	}


	class SettingMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (mInterstitialAd.isLoaded()) {
				admob_ad = 4;
				mInterstitialAd.show();
			}else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				fb_ad = 4;
				interstitialAd.show();
			}else{
				startActivity(new Intent(contacts_Activity.this, setting_Activity.class));
				finish();

				if(Glorious_Const.START_APP_ID !="")
					StartAppAd.showAd(contacts_Activity.this);
			}

			return;
		}
	}

	/**
	 * Does not finish this screen, so coming back triggers onRestart and the list reloads.
	 */
	class AddContactClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (mInterstitialAd.isLoaded()) {
				admob_ad = 2;
				mInterstitialAd.show();
			}else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				fb_ad = 2;
				interstitialAd.show();
			}else{
				startActivity(new Intent(getBaseContext(),contact_new_add.class));

				if(Glorious_Const.START_APP_ID !="")
					StartAppAd.showAd(contacts_Activity.this);
			}

			return;
		}
	}

	/**
	 * With an ad showing, the search layout is hidden when the ad closes (code 3); with none
	 * loaded it is hidden at once.
	 */
	class SearchClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				fb_ad = 3;
				interstitialAd.show();
			}else if (mInterstitialAd.isLoaded()) {
				admob_ad = 3;
				mInterstitialAd.show();
			}else{

				searchLayout.setVisibility(View.GONE);

				if(Glorious_Const.START_APP_ID !="")
					StartAppAd.showAd(contacts_Activity.this);
			}


			return;
		}
	}



}
