/*
 * Lists contacts as name rows with a letter header above the first row of each alphabetic section,
 * and filters them by name. A tap on a name stars that contact in the system contacts provider and
 * then closes the host activity. Filtering searches the full list it was built with and swaps the
 * shown list for the matches. `setIndexer` must be called before rows are drawn, because `getView`
 * reads the indexer for every row.
 */
package glorious.icaller.screen.Favorite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import glorious.icaller.screen.R;

import java.util.ArrayList;

public class ContactListAdapter1 extends BaseAdapter implements Filterable {
	Activity activity;
	private Context mContext;
	private LayoutInflater mInflater;
	Filter myFilter = new ContactNameFilter();
	private ArrayList<Contact> contactclassList;
	private AlphabetIndexer mIndexer;
	private ArrayList<Contact> contactclassListForSearch;	
	Typeface tf;
	public ContactListAdapter1(Activity context, ArrayList<Contact> contacts,Typeface tf) {
		this.activity = context;
		mContext = context;
		this.contactclassList = contacts;
		// Both fields start as the same list. Filtering later replaces only `contactclassList`, so
		// each new query still searches every contact.
		this.contactclassListForSearch = contacts;mInflater = LayoutInflater.from(mContext);
		this.tf=tf;
	}

	public int getCount() {
		return contactclassList.size();
	}

	public Object getItem(int position) {
		return contactclassList.get(position);
	}

	/**
	 * The id is the row position, so after filtering the same id can name a different contact.
	 */
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		LinearLayout sortKeyLayout;
		TextView sortKey;
		TextView contactName;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_item, null);
			holder = new ViewHolder();
			holder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			holder.sortKey = (TextView)convertView.findViewById(R.id.sort_key);
			holder.contactName = (TextView)convertView.findViewById(R.id.contact_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Contact contact = contactclassList.get(position);		
		holder.contactName.setText(contact.getName());			
		holder.contactName.setTypeface(tf);
		// The listener is set again on every bind because recycled rows keep their old listener;
		// this makes a tap act on the contact now shown.
		holder.contactName.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {			
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Contacts.STARRED, 1);					
				// This sets STARRED to 1 only on the contacts row whose _ID equals this contact's
				// ID, then closes the screen.
				mContext.getContentResolver().
						update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?",
								new String[]{""+contact.getID()});			
				activity.finish();
			}
		});
		// A header shows only on a section's first row. For the rows Adam, Alice and Bob,
		// positions 0 and 2 get headers and position 1 hides its header.
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {			
			holder.sortKey.setText(contact.getSortKey());
			holder.sortKey.setTypeface(tf, Typeface.BOLD);
			holder.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sortKeyLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setIndexer(AlphabetIndexer indexer) {
		mIndexer = indexer;
	}

	@Override
	public Filter getFilter() {
		return myFilter;
	}
	class ContactNameFilter extends Filter {

	    @SuppressWarnings("unchecked")
		@Override
	    public void publishResults(CharSequence constraint, FilterResults results) {

	    	contactclassList = (ArrayList<Contact>)results.values;
	    	// The indexer is moved onto the shown rows' sort keys (column 1, as on the first
	    	// cursor), so headers, the pinned letter and the strip's jumps use the filtered positions.
	    	// An empty result keeps the last indexer, as the scroll listeners still read its first row.
	    	MatrixCursor keys = new MatrixCursor(new String[]{"name", "sort_key"});
	    	for (Contact contact : contactclassList) {
	    		keys.addRow(new Object[]{contact.getName(), contact.getSortKey()});
	    	}
	        if (results.count > 0) {
	            mIndexer.setCursor(keys);
	            notifyDataSetChanged();
	        } else {
	            notifyDataSetInvalidated();
	        }
	    }

	    @Override
	    public FilterResults performFiltering(CharSequence constraint) {

	        FilterResults filterResults = new FilterResults();
	        ArrayList<Contact> tempContactList = new ArrayList<Contact>();
	        // A null constraint leaves the result with no values and a count of 0.
	        if(constraint != null && contactclassListForSearch!=null) {
	            int length = contactclassListForSearch.size();
	            int i=0;
	            while(i<length){
	            	Contact item = contactclassListForSearch.get(i);
	            	// The match is a case-insensitive substring test, so "an" matches both
	            	// "Joanna" and "ANDY".
	            	String value = item.getName().toLowerCase().toString();
	                if(value.contains(constraint.toString().toLowerCase())){
	                	tempContactList.add(item);
	                }
	            	i++;
	            }
	            filterResults.values = tempContactList;
	            filterResults.count = tempContactList.size();
	        }
	        return filterResults;
	    }
	}

}
