/*
 * Lists the device's phone contacts sorted by sort key, with a vertical A–Z plus # index strip, a
 * pinned section title that follows scrolling, and a search field that filters the list through
 * the adapter. onCreate reads the "position" extra, loads contact names and ids, wires the search
 * field, then initView builds the index letters and queries phone rows ordered by SORT_KEY_PRIMARY
 * into Contact objects handed to ContactListAdapter1. An AlphabetIndexer over that same phone
 * cursor maps letters to list positions. The scroll listener and the index touch listener share
 * lastSelectedPosition to track the current letter. The status row helper is set in onCreate,
 * resumed in onResume and stopped in onStop.
 */
package glorious.icaller.screen.t9.speeddial;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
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

import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.R;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.notification.notification;

import java.util.ArrayList;

public class contacts_Add_Speed_dial_Activity extends Activity implements
        SearchView.OnQueryTextListener {
    /**
     * Points at the most recently created instance of this activity; it is assigned in onCreate.
     */
    static Activity vactivity;
    protected static final String TAG = "CallScreen_Main_Activity";
    private LinearLayout mIndexerLayout;
    private ListView mListView;
    private FrameLayout mTitleLayout;
    private TextView mTitleText;
    private RelativeLayout mSectionToastLayout;
    private TextView mSectionToastText;
    private ContactListAdapter1 mAdapter;
    /**
     * Holds 27 characters, each serving as both an index-strip child and an AlphabetIndexer
     * section, so strip child i always corresponds to section i; '#' is section 26 and collects
     * every sort key outside A–Z.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private AlphabetIndexer mIndexer;
    /**
     * Index of the current letter in mIndexerLayout, or -1 before any letter has been picked; both
     * the scroll listener and the touch listener read and update it.
     */
    private int lastSelectedPosition = -1;
    Typeface tf;
    /**
     * Filled in initView with one Contact per row of the phone-data query, in the same order as
     * the cursor the indexer reads, so indexer positions match list positions until a filter is
     * applied.
     */
    private ArrayList<Contact> contactclass = new ArrayList<Contact>();
    /**
     * ITEMS and contectid are parallel arrays filled by fill(): index i holds the display name and
     * the id of the same contacts row.
     */
    String[] ITEMS;
    String[] contectid;
    EditText etsearchview;
    RelativeLayout searchLayout;
    ContentResolver cr;
    private AdView adView;
    private AbsListView.OnScrollListener mOnScrollListener = new ListScrollListener();
    private View.OnTouchListener mOnTouchListener = new IndexerTouchListener();

    private Banner startAppBanner;
    notification statusRow;

    /**
     * The slot number passed in by the caller (speed_dial sends "1" to "9") and forwarded to the
     * adapter; it becomes null if the extra is missing.
     */
    String position = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_add_contacts);
        // Runs over the inflated layout before any views are created in code; the index letters
        // added later get tf set explicitly instead.
        overrideFonts(this, findViewById(android.R.id.content));
        vactivity = this;

        position = getIntent().getStringExtra("position");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Glorious_Const.is_Ads_Active) {
        }

        // Loaded once and reused for the index letters, the pinned title and the section toast.
        tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
        fill();
        searchLayout = (RelativeLayout) findViewById(R.id.vs1);
        etsearchview = (EditText) findViewById(R.id.vs);
        etsearchview.setOnClickListener(new SearchClickListener());
        setupSearchView();
        initView();

        // The helper receives the status-bar views (time, battery, wifi, usb, bluetooth, network);
        // set() runs once here, and resume/stop follow the activity lifecycle.
        statusRow = new notification(contacts_Add_Speed_dial_Activity.this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb),
                (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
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
     * Walks the view tree depth first: every ViewGroup recurses into its children and every leaf
     * TextView, including subclasses such as EditText, gets the asset font. Any exception, such as
     * a missing asset, is swallowed, which leaves the default fonts in place.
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

    /**
     * Sizes both arrays to the row count and then steps with moveToNext from the cursor's initial
     * -1 position, so the first step lands on row 0; with zero contacts, both arrays stay empty.
     */
    private void fill() {
        cr = getContentResolver();
        // A null projection returns every column, and a null sort order leaves the row order to
        // the provider.
        Cursor c = cr.query(Contacts.CONTENT_URI, null, null, null, null);
        ITEMS = new String[c.getCount()];
        contectid = new String[c.getCount()];
        if (c.getCount() > 0) {
            int i = 0;
            while (i < c.getCount()) {
                c.moveToNext();
                ITEMS[i] = c.getString(c
                        .getColumnIndex(Contacts.DISPLAY_NAME));
                contectid[i] = c
                        .getString(c.getColumnIndex(Contacts._ID));

                i++;
            }
        }
        c.close();
    }

    /**
     * Builds the index strip, loads the sorted phone rows, and attaches the adapter, indexer and
     * listeners.
     */
    private void initView() {
        mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
        mListView = (ListView) findViewById(R.id.contacts_list);
        mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);
        mTitleText = (TextView) findViewById(R.id.title_text);

        mSectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
        mSectionToastText = (TextView) findViewById(R.id.section_toast_text);
        for (int i = 0; i < alphabet.length(); i++) {

            TextView indexText = new TextView(contacts_Add_Speed_dial_Activity.this);
            indexText.setText(alphabet.charAt(i) + "");
            indexText.setTypeface(tf);
            indexText.setTextSize(12);
            indexText.setTextColor(Color.rgb(0, 113, 255));
            indexText.setGravity(Gravity.CENTER);
            // Width 28 px with height 0 and weight 1 makes the 27 letters share the strip height
            // equally, and the touch listener's division by 1/27 relies on that layout.
            indexText.setLayoutParams(new LinearLayout.LayoutParams(28, 0, 1));
            indexText.setPadding(4, 0, 4, 0);
            mIndexerLayout.addView(indexText);
        }

        Uri phoneUri = Phone.CONTENT_URI;
        // The column order matters: column 1 (the sort key) is what getSortKey and the
        // AlphabetIndexer read.
        String[] projection = new String[]{Phone.DISPLAY_NAME,
                Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID};
        final Cursor phone = getContentResolver().query(phoneUri, projection,

                null, null, Phone.SORT_KEY_PRIMARY);
        // moveToFirst returns false on an empty result, so contactclass stays empty.
        if (phone.moveToFirst()) {
            do {
                String name = phone.getString(0);
                String key = getSortKey(phone.getString(1));
                String contactID = phone.getString(2);
                Contact contact = new Contact();
                contact.setName(name);
                contact.setSortKey(key);
                contact.setID(contactID);
                contactclass.add(contact);
            } while (phone.moveToNext());
        }

        mAdapter = new ContactListAdapter1(contacts_Add_Speed_dial_Activity.this,
                contactclass, tf, position);

        // The cursor is left open and tied to the activity lifecycle because the AlphabetIndexer
        // keeps reading it while the list scrolls.
        startManagingCursor(phone);
        mIndexer = new AlphabetIndexer(phone, 1, alphabet);
        mAdapter.setIndexer(mIndexer);
        // When there are no contacts, no adapter is set and the index strip gets no touch
        // listener.
        if (contactclass != null && contactclass.size() > 0) {
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mOnScrollListener);
            mIndexerLayout.setOnTouchListener(mOnTouchListener);
        }
    }

    /**
     * Takes the first character of the sort key and uppercases it, turning anything outside A–Z
     * into "#". For example, "bob" gives "B", while "émile" gives "É", which fails [A-Z] and
     * becomes "#". The input must be non-null and non-empty for substring(0, 1).
     */
    private String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (!key.matches("[A-Z]")) {
            key = "#";
        }
        return key;
    }

    private void setupSearchView() {
        etsearchview.addTextChangedListener(new SearchTextWatcher());
        etsearchview.setOnFocusChangeListener(new SearchFocusListener());
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Keeps the pinned title showing the letter of the top visible row and keeps
     * lastSelectedPosition in step with scrolling.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {

        /**
         * Starts at -1 so the very first onScroll call always sets the title.
         */
        private int lastFirstVisibleItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView v, int s) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // section is the letter of the top row; nextSecPosition is the first row of the
            // following letter.
            int section = mIndexer.getSectionForPosition(firstVisibleItem);
            int nextSecPosition = mIndexer.getPositionForSection(section + 1);

            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                mTitleLayout.setLayoutParams(params);
                mTitleText.setText(String.valueOf(alphabet.charAt(section)));
                mTitleText.setTypeface(tf, Typeface.BOLD);
                lastFirstVisibleItem = firstVisibleItem;
            }
            // When the section changes, the previous letter's background is reset to transparent
            // before the new section is recorded.
            if (section != lastSelectedPosition) {
                if (-1 != lastSelectedPosition) {
                    TextView hideView = (TextView) mIndexerLayout
                            .getChildAt(lastSelectedPosition);
                    hideView.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }

                lastSelectedPosition = section;
            }

            // True when the top row is the last row of its letter, for example when the top item
            // is 4 and letter B starts at 5; the title margin is then reset to 0 if it had been
            // moved.
            if (nextSecPosition == firstVisibleItem + 1) {
                View childview = view.getChildAt(0);
                if (childview != null) {
                    int titleHeight = mTitleLayout.getHeight();
                    int bottom = childview.getBottom();
                    ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) mTitleLayout
                            .getLayoutParams();
                    if (mlp2.topMargin != 0) {
                        mlp2.topMargin = 0;
                        mTitleLayout.setLayoutParams(mlp2);
                    }
                }
            }
        }

    }

    /**
     * Converts a touch on the index strip into a letter, then scrolls the list to that letter and
     * shows it in a toast overlay while the finger is down.
     */
    class IndexerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();
            // each of the 27 index letters takes 1/27 of the strip height
            int index = (int) (y / mIndexerLayout.getHeight() / 0.037037037F);
            // A drag that continues above or below the strip yields y < 0 or y ≥ height, so the
            // index is clamped to 0..26. For example, y = 310 on a 540 px strip gives 310 / 540 /
            // 0.037 ≈ 15.5, which becomes 15, the letter 'P'.
            if (index < 0) {
                index = 0;
            } else if (index > 26) {
                index = 26;
            }
            if (lastSelectedPosition != index) {
                if (-1 != lastSelectedPosition) {
                    TextView hideView = (TextView) mIndexerLayout
                            .getChildAt(lastSelectedPosition);
                    hideView.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }
                lastSelectedPosition = index;
            }

            String letter = alphabet.charAt(index) + "";
            // AlphabetIndexer returns the first row at or after the letter, so a letter with no
            // contacts lands on the start of the next letter that has any.
            int position = mIndexer.getPositionForSection(index);
            TextView showView = (TextView) mIndexerLayout.getChildAt(index);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSectionToastLayout.setVisibility(View.VISIBLE);
                    mSectionToastText.setText(letter);
                    mSectionToastText.setTypeface(tf);
                    // Offset 0 and a 1 ms duration make the scroll effectively a jump.
                    mListView.smoothScrollToPositionFromTop(position, 0, 1);
                    break;

                // MOVE repeats the DOWN handling so that dragging along the strip scrubs through
                // the letters.
                case MotionEvent.ACTION_MOVE:
                    mSectionToastLayout.setVisibility(View.VISIBLE);
                    mSectionToastText.setText(letter);
                    mSectionToastText.setTypeface(tf);
                    mListView.smoothScrollToPositionFromTop(position, 0, 1);
                    break;

                case MotionEvent.ACTION_UP:
                    mSectionToastLayout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            // CANCEL falls into the switch's default branch, so it is handled here to hide the
            // toast as well.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                mSectionToastLayout.setVisibility(View.GONE);
            }
            // Consuming the event keeps the later MOVE and UP events coming to this listener.
            return true;
        }
    }

    /**
     * The overlay layout is hidden whenever the trimmed text is non-empty or the field has focus,
     * and it is shown only when the field is both empty and unfocused.
     */
    private void setSearchLayoutVisibility(boolean hasfocus) {
        if (String.valueOf(etsearchview.getText().toString().trim()).trim()
                .length() >= 1) {
            searchLayout.setVisibility(View.GONE);
        } else {
            if (hasfocus) {
                searchLayout.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.getFilter().filter(newText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    class SearchFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setSearchLayoutVisibility(hasFocus);
        }
    }

    /**
     * Hides the overlay at once on tap, without waiting for the focus change.
     */
    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {

        }

        /**
         * Filters on every edit using the trimmed text, so "  ann " filters as "ann".
         */
        @Override
        public void afterTextChanged(Editable edit) {
            mAdapter.getFilter().filter(
                    etsearchview.getText().toString().trim());
        }
    }
}
