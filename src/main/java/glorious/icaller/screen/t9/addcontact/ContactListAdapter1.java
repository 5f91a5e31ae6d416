package glorious.icaller.screen.t9.addcontact;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.R;

import java.util.ArrayList;

/**
 * Add-to-contact picker. Tapping a name adds number to that contact as a new phone row and closes
 * the activity.
 */
public class ContactListAdapter1 extends BaseAdapter implements Filterable {

	Activity activity;

	Filter myFilter = new AddContactFilter();
	private Context mContext;
	private AlphabetIndexer mIndexer;
	private LayoutInflater mInflater;
	private ArrayList<Contact> contactclassList;
	private ArrayList<Contact> contactclassListForSearch;

	Typeface tf;
	String number;

	private static class ViewHolder {
		LinearLayout sortKeyLayout;
		TextView sortKey;
		TextView contactName;
	}

	public ContactListAdapter1(Activity context,
			ArrayList<Contact> glossaries, Typeface tf, String number) {

		activity = context;
		mContext = context;
		contactclassList = glossaries;
		// Filtering replaces only contactclassList, so contactclassListForSearch stays the full
		// source for every search.
		contactclassListForSearch = glossaries;
		mInflater = LayoutInflater.from(mContext);

		this.tf = tf;
		this.number = number;
	}

	@Override
	public int getCount() {
		return contactclassList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactclassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.contact_item, null);

			holder = new ViewHolder();
			holder.sortKeyLayout = (LinearLayout) view
					.findViewById(R.id.sort_key_layout);
			holder.sortKey = (TextView) view.findViewById(R.id.sort_key);
			holder.contactName = (TextView) view
					.findViewById(R.id.contact_name);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Contact contact = contactclassList.get(i);

		holder.contactName.setText(contact.getName());
		holder.contactName.setTypeface(tf);

		holder.contactName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addnumber(contact.getID());
				activity.finish();
			}
		});

		// setIndexer must be called before the first getView. The section header shows only on the
		// first row of each section.
		final int section = mIndexer.getSectionForPosition(i);
		if (i == mIndexer.getPositionForSection(section)) {
			holder.sortKey.setText(contact.getSortKey());
			holder.sortKey.setTypeface(tf, Typeface.BOLD);
			holder.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sortKeyLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Inserts number as a mobile phone row on the first raw contact of the contact with this id.
	 */
	private void addnumber(String id) {
		Cursor raw = mContext.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[]{ContactsContract.RawContacts._ID},
				ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}, null);
		if (raw.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, raw.getLong(0));
			values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		raw.close();
	}

	public void setIndexer(AlphabetIndexer mIndexer) {
		this.mIndexer = mIndexer;
	}

	@Override
	public Filter getFilter() {
		return myFilter;
	}

	class AddContactFilter extends Filter {

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			contactclassList = (ArrayList<Contact>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			ArrayList<Contact> tempContactList = new ArrayList<Contact>();
			if (constraint != null && contactclassListForSearch != null) {
				for (Contact item : contactclassListForSearch) {
					// Case-insensitive substring match on the name.
					if (item.getName().toLowerCase().contains(
							constraint.toString().toLowerCase())) {
						tempContactList.add(item);
					}
				}
				filterResults.values = tempContactList;
				filterResults.count = tempContactList.size();
			}
			return filterResults;
		}
	}
}
