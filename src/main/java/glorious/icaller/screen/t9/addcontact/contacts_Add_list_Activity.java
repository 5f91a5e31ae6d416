/*
 * Shows the phone contacts in an alphabetical list with a touchable A–Z side index, a sticky
 * section header and a search box that filters the list, plus a button that opens the new-contact
 * screen carrying the "number" intent extra. onCreate works in a fixed order: it reads the extra,
 * loads the font, runs fill, wires the search field and add button, then initView builds the index
 * views, the Contact list, the adapter and an AlphabetIndexer over the same cursor. The scroll and
 * index-touch listeners share lastSelectedPosition and map between list positions and the 27
 * sections through mIndexer. A notification helper fills the status-row views and follows the
 * resume and stop lifecycle.
 */
package glorious.icaller.screen.t9.addcontact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import com.startapp.android.publish.ads.banner.Banner;

import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.R;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.notification.notification;

import java.util.ArrayList;

public class contacts_Add_list_Activity extends Activity implements
		SearchView.OnQueryTextListener {
	ContentResolver cr;

	Typeface tf;
	/**
	 * Contact _ID values from fill, at the same index as the matching name in ITEMS.
	 */
	String[] contectid;
	private LinearLayout mAdView;

	protected static final String TAG = "CallScreen_Main_Activity";
	EditText etsearchview;
	RelativeLayout searchLayout, rladd;

	private ListView mListView;
	private LinearLayout mIndexerLayout;
	private FrameLayout mTitleLayout;
	private TextView mTitleText;
	private RelativeLayout mSectionToastLayout;
	private TextView mSectionToastText;
	/**
	 * Twenty-seven section letters; a character's position here is the section index used by
	 * mIndexer, the index child views and the header text.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private AlphabetIndexer mIndexer;
	private ContactListAdapter1 mAdapter;
	private ArrayList<Contact> contactclass = new ArrayList<Contact>();
	/**
	 * Index of the last selected letter view in mIndexerLayout, or -1 before any; both the touch
	 * and the scroll listener read and update it.
	 */
	private int lastSelectedPosition = -1;

	private AbsListView.OnScrollListener mOnScrollListener = new ListScrollListener();
	private View.OnTouchListener mOnTouchListener = new IndexerTouchListener();
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	static Activity vactivity;

	private Banner startAppBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, R.anim.hold);

		setContentView(R.layout.activity_add_contacts1);
		overrideFonts(contacts_Add_list_Activity.this,
				findViewById(android.R.id.content));
		// getStringExtra gives null when the extra is absent, replacing the "" default; the value
		// goes to the adapter and to the new-contact screen.
		number = getIntent().getStringExtra("number");

		vactivity = this;
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Glorious_Const.is_Ads_Active) {
		}
		// tf must be loaded before initView, which applies it to every index letter and header.
		tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
		fill();
		searchLayout = (RelativeLayout) findViewById(R.id.vs1);
		etsearchview = (EditText) findViewById(R.id.vs);
		etsearchview.setOnClickListener(new SearchClickListener());
		rladd = (RelativeLayout) findViewById(R.id.rladd);
		rladd.setOnClickListener(new AddContactClickListener());
		setupSearchView();
		initView();
		// statusRow must be assigned here because onResume and onStop call into it, and both run
		// after onCreate.
		statusRow = new notification(contacts_Add_list_Activity.this,
				(TextView) findViewById(R.id.ntime),
				(TextView) findViewById(R.id.nbetteryper),
				(ImageView) findViewById(R.id.nbettery),
				(ImageView) findViewById(R.id.ivwifi),
				(ImageView) findViewById(R.id.ivusb),
				(ImageView) findViewById(R.id.ivblue),
				(TextView) findViewById(R.id.txtnetwork));
		statusRow.set();

	}

	notification statusRow;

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

	String number = "";

	/**
	 * Recurses through every ViewGroup and sets the asset font on each TextView leaf, which
	 * includes EditText and Button because they extend TextView. The font is loaded from assets
	 * once per TextView. Any exception, such as a missing asset, is swallowed, so views keep their
	 * default font.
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

				((TextView) v).setTypeface(Typeface.createFromAsset(context
						.getAssets(), "font1.ttf"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Contact display names in the order of the Contacts cursor, filled by fill.
	 */
	String[] ITEMS;

	private void fill() {
		cr = getContentResolver();
		// A null projection returns all columns; rows come in the provider's default order because
		// no sort is given.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		// Both arrays are sized by the row count, so with no contacts they have length 0 and the
		// loop below is skipped.
		ITEMS = new String[cur.getCount()];
		contectid = new String[cur.getCount()];
		if (cur.getCount() > 0) {

			// The break at the end means this loop body runs at most once.
			while (cur.getCount() > 0) {
				for (int i = 0; i < cur.getCount(); i++) {
					// Advances one row per index, so index i holds the name and id of the i-th
					// row.
					cur.moveToNext();
					ITEMS[i] = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contectid[i] = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
				}
				break;
			}
		}
		cur.close();
	}

	private void initView() {

		mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
		mListView = (ListView) findViewById(R.id.contacts_list);

		mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mSectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		mSectionToastText = (TextView) findViewById(R.id.section_toast_text);
		// Adds one TextView per alphabet letter, 27 in all; height 0 with weight 1 gives each an
		// equal share of the layout height, which the touch listener's division relies on.
		final int length = alphabet.length();
		for (int i = 0; i < length; i++) {
			TextView textView = new TextView(this);
			String text = "" + alphabet.charAt(i);

			textView.setText(text);
			textView.setTypeface(tf);
			textView.setTextSize(12.0f);
			textView.setTextColor(Color.rgb(0, 113, 255));
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					28, 0, 1f));
			textView.setPadding(4, 0, 4, 0);
			mIndexerLayout.addView(textView);
		}

		// Phone rows are per phone number, so a contact with two numbers appears twice, sorted by
		// SORT_KEY_PRIMARY.
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection1 = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

		Cursor cursor = getContentResolver().query(uri, projection1, null,
				null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		if (cursor.moveToFirst()) {
			do {
				String name = cursor.getString(0);
				// Reduces the sort key to its section letter or "#".
				String sortKey = getSortKey(cursor.getString(1));
				String id = cursor.getString(2);

				Contact contect = new Contact();
				contect.setName(name);

				contect.setSortKey(sortKey);

				contect.setID(id);
				contactclass.add(contect);
			} while (cursor.moveToNext());
		}

		// The adapter gets the full list and the number from the intent.
		mAdapter = new ContactListAdapter1(contacts_Add_list_Activity.this,
				contactclass, tf, number);

		// The cursor stays open and activity-managed because the AlphabetIndexer reads column 1
		// from it; its row positions match contactclass because both come from the same rows in
		// the same order.
		startManagingCursor(cursor);
		// Column 1 is SORT_KEY_PRIMARY; sections follow the alphabet string.
		mIndexer = new AlphabetIndexer(cursor, 1, alphabet);

		mAdapter.setIndexer(mIndexer);
		// With no phone rows, no adapter or listeners are attached, so the list stays empty and
		// index touches do nothing.
		if (contactclass != null && contactclass.size() > 0) {
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mOnScrollListener);
			mIndexerLayout.setOnTouchListener(mOnTouchListener);
		}
	}

	// Upper-case first letter of the sort key, or "#" when it is not A-Z
	private String getSortKey(String data) {
		// Needs a non-empty key, since substring(0, 1) throws on an empty string. Example: "smith"
		// gives "S", "1800" gives "#", and "É" stays "É" and so becomes "#".
		String key = data.substring(0, 1).toUpperCase();
		if (!key.matches("[A-Z]")) {
			key = "#";
		}
		return key;
	}

	private void setupSearchView() {
		etsearchview.addTextChangedListener(new SearchTextWatcher());
		etsearchview.setOnFocusChangeListener(new SearchFocusListener());
	}

	/**
	 * Filters the adapter with the query text; returning false leaves the SearchView's default
	 * handling in place.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		mAdapter.getFilter().filter(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
		super.onPause();
	}

	/**
	 * Hides the placeholder layout while the field has text or focus, and shows it only when the
	 * field is empty and unfocused. Example: clearing the field and moving focus away shows it
	 * again.
	 */
	private void setSearchLayoutVisibility(boolean hasFocus) {
		if (String.valueOf(etsearchview.getText().toString()).trim().length() >= 1) {
			searchLayout.setVisibility(View.GONE);
		} else if (hasFocus) {
			searchLayout.setVisibility(View.GONE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
		}

	}

	class SearchFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			setSearchLayoutVisibility(hasFocus);
		}
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Filters on every edit, including when the field is cleared to an empty string.
			mAdapter.getFilter().filter(etsearchview.getText().toString());
		}
	}

	class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			searchLayout.setVisibility(View.GONE);
		}
	}

	class AddContactClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Passes the same number on; finish removes this list from the back stack.
			Intent i = new Intent(
					contacts_Add_list_Activity.this.getBaseContext(),
					contact_new_add.class);
			i.putExtra("number", number);
			startActivity(i);
			finish();
		}
	}

	class IndexerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Each of the 27 index letters takes an equal share of the height
			float percent = 0.037037037f;
			float eventY = event.getY();
			float y = mIndexerLayout.getHeight();
			// Example: layout height 540 and touch y 110 give 110 / 540 / 0.037037 ≈ 5.5,
			// truncated to 5, which is "F".
			int index = (int) (eventY / y / percent);
			// Drags above the layout give negative values and drags below give values past 26;
			// both are clamped to the first and last letter.
			if (index < 0) {
				index = 0;
			} else if (index > 26) {
				index = 26;
			}
			if (lastSelectedPosition != index) {
				// Resets the previous letter view's background to transparent before the new index
				// is recorded.
				if (-1 != lastSelectedPosition) {
					((TextView) mIndexerLayout.getChildAt(lastSelectedPosition))
							.setBackgroundColor(getResources().getColor(
									android.R.color.transparent));
				}
				lastSelectedPosition = index;
			}
			String character = String.valueOf(alphabet.charAt(index));
			// AlphabetIndexer returns the first row of this section, or of the next section when
			// this letter has no contacts.
			int position = mIndexer.getPositionForSection(index);
			TextView indexView = (TextView) mIndexerLayout.getChildAt(index);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(character);
				mSectionToastText.setTypeface(tf);
				// A 1 ms duration makes the scroll close to an immediate jump.
				mListView.smoothScrollToPositionFromTop(position, 0, 1);
				break;
			case MotionEvent.ACTION_MOVE:
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(character);
				mSectionToastText.setTypeface(tf);
				mListView.smoothScrollToPositionFromTop(position, 0, 1);
				break;
			case MotionEvent.ACTION_UP:
				mSectionToastLayout.setVisibility(View.GONE);
			}

			// A cancelled gesture also hides the letter bubble, so it does not stay on screen when
			// the gesture is taken away.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				mSectionToastLayout.setVisibility(View.GONE);
			}
			// Consuming every event keeps MOVE and UP events coming to this listener.
			return true;
		}
	}

	/**
	 * Keeps the sticky header showing the letter of the top visible row and keeps
	 * lastSelectedPosition in step with scrolling.
	 */
	class ListScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Starts at -1 so the first onScroll call always sets the header.
		 */
		private int lastFirstVisibleItem = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

			// Section of the top row and the first row of the next section, both taken from the
			// indexer's cursor positions.
			int section = mIndexer.getSectionForPosition(firstVisibleItem);
			int nextSectionPosition = mIndexer.getPositionForSection(section + 1);

			// The header margin and letter are updated only when the top row changes.
			if (firstVisibleItem != lastFirstVisibleItem) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
						.getLayoutParams();
				params.topMargin = 0;
				mTitleLayout.setLayoutParams(params);
				mTitleText.setText(String.valueOf(alphabet.charAt(section)));
				mTitleText.setTypeface(tf, Typeface.BOLD);
				lastFirstVisibleItem = firstVisibleItem;
			}
			if (section != lastSelectedPosition) {
				if (lastSelectedPosition != -1) {
					((TextView) mIndexerLayout.getChildAt(lastSelectedPosition))
							.setBackgroundColor(getResources().getColor(
									android.R.color.transparent));
				}
				lastSelectedPosition = section;
			}
			// When the next section starts at the second visible row, the header's top margin is
			// reset to zero if it had been changed.
			if (nextSectionPosition == firstVisibleItem + 1) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = mTitleLayout.getHeight();
					int bottom = childView.getBottom();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
							.getLayoutParams();
					if (params.topMargin != 0) {
						params.topMargin = 0;
						mTitleLayout.setLayoutParams(params);
					}
				}
			}
		}
	}
}
