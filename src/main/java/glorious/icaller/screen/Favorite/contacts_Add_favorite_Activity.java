/*
 * Shows the phone-book entries in sort-key order with a letter strip on the side for jumping to
 * sections, a header that shows the current letter, and a search box that filters the list.
 * onCreate runs fill to load contact names and ids, wires the search field, and then calls
 * initView. initView reads the phone rows, builds Contact objects and builds an AlphabetIndexer
 * over the same cursor. The scroll listener and the strip's touch listener both read that indexer
 * and share lastSelectedPosition to track the current letter. A notification object built from
 * several header views is set in onCreate, resumed in onResume and stopped in onStop.
 */
package glorious.icaller.screen.Favorite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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

import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import glorious.icaller.screen.R;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.notification.notification;

import java.util.ArrayList;

public class contacts_Add_favorite_Activity extends Activity implements
        SearchView.OnQueryTextListener {
    protected static final String TAG = "CallScreen_Main_Activity";
    /**
     * Holds the most recently created instance of this activity in a static field.
     */
    static Activity vactivity;

    Typeface tf;
    RelativeLayout searchLayout;
    EditText etsearchview;

    /**
     * Has 27 entries, and each index is a section number: it indexes the strip's child views, the
     * indexer's sections and the 0–26 clamp in the touch listener.
     */
    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private AlphabetIndexer mIndexer;
    private ArrayList<Contact> contactclass = new ArrayList<Contact>();

    /**
     * A value of -1 means no letter has been recorded yet, so there is no earlier strip view to
     * reset.
     */
    private int lastSelectedPosition = -1;

    private FrameLayout mTitleLayout;
    private TextView mTitleText;

    private ListView mListView;
    private RelativeLayout mSectionToastLayout;
    private TextView mSectionToastText;
    private LinearLayout mIndexerLayout;
    private ContactListAdapter1 mAdapter;

    /**
     * Filled in parallel by fill, so ITEMS[i] and contectid[i] come from the same contact row.
     */
    String[] ITEMS;
    String[] contectid;

ContentResolver cr;
    private AdView adView;
    private Banner startAppBanner;

 notification statusRow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_add_contacts);
        // Must come after setContentView, because it walks the inflated view tree.
        overrideFonts(this, findViewById(android.R.id.content));
        vactivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
if (Glorious_Const.is_Ads_Active) {
}

        tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
        fill();

        searchLayout = (RelativeLayout) findViewById(R.id.vs1);
        etsearchview = (EditText) findViewById(R.id.vs);
        etsearchview.setOnClickListener(new SearchClickListener());

        // Must run after etsearchview is looked up, because it attaches listeners to that field.
        setupSearchView();
        initView();

        statusRow = new notification(this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper),
                (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue),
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
     * Walks the tree depth-first and gives every TextView, including subclasses such as EditText,
     * the font1.ttf typeface, loading it again for each view. Any exception, such as a missing
     * asset, is swallowed, so the remaining views keep their default font.
     */
    private void overrideFonts(Context context, View v) {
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
     * Queries the Contacts table with every column. Each moveToNext moves the cursor from before
     * the first row to row i, so the arrays fill in cursor order, and a zero count leaves both
     * arrays empty.
     */
    private void fill() {
        cr = this.getContentResolver();
        Cursor allcontacts = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        ITEMS = new String[allcontacts.getCount()] ;
        contectid=new String[allcontacts.getCount()] ;
        if (allcontacts.getCount() > 0) {
            for (int i = 0; i < allcontacts.getCount(); i++) {
                allcontacts.moveToNext();
                String contactName = allcontacts.getString(allcontacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                ITEMS[i]=contactName;
                contectid[i]=allcontacts.getString(allcontacts.getColumnIndex(
                        ContactsContract.Contacts._ID));
            }
        }
    }

    private void initView() {
        mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
        mListView = (ListView) findViewById(R.id.contacts_list);
        mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mSectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
        mSectionToastText = (TextView) findViewById(R.id.section_toast_text);

        // Builds one letter view per alphabet entry with height 0 and weight 1, so all 27 letters
        // share the strip's height equally, which the touch math below depends on.
        for (int i = 0; i < alphabet.length(); i++) {
            TextView textView = new TextView(this);
            textView.setText("" + alphabet.charAt(i));
            textView.setTypeface(tf);
            textView.setTextSize(12);
            textView.setTextColor(Color.rgb(0, 0x71, 0xFF));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new LinearLayout.LayoutParams(28, 0, 1));
            textView.setPadding(4, 0, 4, 0);
            mIndexerLayout.addView(textView);
        }

            // Get all phone entries sorted by sort key
        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String SORT_KEY = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String CONTECT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

        // The order of this projection fixes the getString indices below: 0 is the name, 1 is the
        // sort key and 2 is the contact id.
        String[] PROJECTION = {DISPLAY_NAME,SORT_KEY,CONTECT_ID};

        Cursor cursor = (getContentResolver()).query(CONTENT_URI, PROJECTION,
                null, null, SORT_KEY);


        // moveToFirst returns false on an empty result, so no Contact objects are added.
        if (cursor.moveToFirst())
        {
            // loop through all contacts
            do {
                String name = cursor.getString(0);
                // Reduces the full sort key to a single section letter or "#".
                String sortKey = getSortKey(cursor.getString(1));
                String id= cursor.getString(2);

                Contact contact=new Contact();
                contact.setName(name);
                contact.setSortKey(sortKey);
                contact.setID(id);
                contactclass.add(contact);

            } while (cursor.moveToNext());
        }
        mAdapter = new ContactListAdapter1(this,contactclass, tf);

        // Ties the cursor to the activity's lifecycle and keeps it open, because the indexer keeps
        // reading it after this method returns.
        startManagingCursor(cursor);
        // Column 1 is the sort key, so the indexer groups rows by the first letter of that column.
        // Its positions match contactclass indices because both come from the same cursor in the
        // same order.
        mIndexer = new AlphabetIndexer(cursor,1, alphabet);
        mAdapter.setIndexer(mIndexer);
        // With no contacts, the adapter, the scroll listener and the strip touch listener are all
        // left unattached.
        if (contactclass != null && contactclass.size() > 0) {
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mOnScrollListener);
            mIndexerLayout.setOnTouchListener(mOnTouchListener);
        }
    }
    /**
     * Takes the first character in upper case and maps anything outside A–Z to "#". For example,
     * "smith" gives "S" and "3dprint" gives "#".
     */
    private String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (!key.matches("[A-Z]"))
        {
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
     * Hides the search overlay when the field has text or focus, and shows it only when the field
     * is empty and unfocused. For example, focus lost with text "ab" keeps the overlay hidden.
     */
    private void setSearchLayoutVisibility(boolean value) {
           String txt = String.valueOf(etsearchview.getText().toString());

           if (txt.trim().length() >= 1) {
               searchLayout.setVisibility(View.GONE);
           } else if (value) {
               searchLayout.setVisibility(View.GONE);
          } else {
               searchLayout.setVisibility(View.VISIBLE);
          }
      }

      @Override
    public boolean onQueryTextChange(String newText) {
        mAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
    class SearchFocusListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {

            // Gaining focus hides the overlay, and losing focus with an empty field shows it
            // again.
            contacts_Add_favorite_Activity.this.setSearchLayoutVisibility(hasFocus);
        }
    }


    private AbsListView.OnScrollListener mOnScrollListener = new ScrollListener();


    class SearchTextWatcher implements TextWatcher {
        SearchTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Re-runs the adapter filter with the field's full text after every edit.
            contacts_Add_favorite_Activity.this.mAdapter.getFilter().filter(contacts_Add_favorite_Activity.this.etsearchview.getText().toString());
        }
    }

    class ScrollListener implements AbsListView.OnScrollListener {

        /**
         * Starts at -1, so the first onScroll call always sets the header letter.
         */
        private int lastFirstVisibleItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int nextSectionPosition;
            // The section index doubles as an index into alphabet, for example 0 gives "A" and 26
            // gives "#".
            int sectionpos = mIndexer.getSectionForPosition(firstVisibleItem);
            nextSectionPosition = mIndexer.getPositionForSection(sectionpos + 1);

            // Updates the header only when the top row changes, not on every scroll callback.
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                params.topMargin = 0;
                mTitleLayout.setLayoutParams(params);
                mTitleText.setText(String.valueOf(alphabet.charAt(sectionpos)));
                mTitleText.setTypeface(tf, Typeface.BOLD);
                lastFirstVisibleItem = firstVisibleItem;
            }

            // Clears the background of the previously recorded strip letter and records the new
            // one. This value is shared with the touch listener.
            if (sectionpos != lastSelectedPosition) {
                if (lastSelectedPosition != -1) {
                    ((TextView) mIndexerLayout.getChildAt(lastSelectedPosition)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                lastSelectedPosition = sectionpos;
            }

            // When the next section starts on the row just below the top one, the header's top
            // margin is set back to 0.
            if (nextSectionPosition == firstVisibleItem + 1) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    mTitleLayout.getHeight();
                    childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                    if (params.topMargin != 0) {
                        params.topMargin = 0;
                        mTitleLayout.setLayoutParams(params);
                    }
                }
            }
        }
    }

    private View.OnTouchListener mOnTouchListener = new IndexerTouchListener();

    class IndexerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();
            // Divides the touch height fraction by 1/27 to get a letter index. For example, y =
            // 150 on a 540 px strip gives 0.2778 / 0.037037 ≈ 7.5, which truncates to 7, letter
            // "H".
            int sectionPosition = (int) (y / mIndexerLayout.getHeight() / 0.037037037f);

            // Touches above or below the strip give out-of-range values, so the index is clamped
            // to 0–26 to match the 27 child views.
            if (sectionPosition < 0) {
                sectionPosition = 0;
            }
            if (sectionPosition > 26) {
               sectionPosition = 26;
            }

            if (lastSelectedPosition != sectionPosition) {
                if (-1 != lastSelectedPosition) {
                    ((TextView) mIndexerLayout.getChildAt(lastSelectedPosition)).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                lastSelectedPosition = sectionPosition;
            }

            String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
            // Gives the first row at or after this letter, so a letter with no contacts jumps to
            // the next populated section.
            int position = mIndexer.getPositionForSection(sectionPosition);
            TextView selectedView = (TextView) mIndexerLayout.getChildAt(sectionPosition);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    mSectionToastLayout.setVisibility(View.VISIBLE);
                    mSectionToastText.setText(sectionLetter);
                    mSectionToastText.setTypeface(tf);
                    // A one-millisecond duration makes the scroll close to a jump, placing the
                    // section's first row at the top with no offset.
                    mListView.smoothScrollToPositionFromTop(position, 0, 1);
                    break;
                case MotionEvent.ACTION_MOVE:

                    mSectionToastLayout.setVisibility(View.VISIBLE);
                    mSectionToastText.setText(sectionLetter);
                    mSectionToastText.setTypeface(tf);
                    mListView.smoothScrollToPositionFromTop(position, 0, 1);
                    break;
                case MotionEvent.ACTION_UP:
                    mSectionToastLayout.setVisibility(View.GONE);
                    break;
            }
            // A cancelled gesture hides the letter popup, just as lifting the finger does.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                mSectionToastLayout.setVisibility(View.GONE);
            }
            // Consuming the event keeps the MOVE and UP events of the same gesture coming to this
            // listener.
            return true;
        }
    }
    class SearchClickListener implements View.OnClickListener {
        SearchClickListener() {
        }

        public void onClick(View v) {

            // Hides the overlay as soon as the field is tapped, before it gains focus.
            searchLayout.setVisibility(View.GONE);
        }
    }
}
