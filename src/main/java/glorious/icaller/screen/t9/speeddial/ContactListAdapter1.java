/*
 * Lists contacts so one can be picked for a speed-dial slot. Tapping a name stores that contact's
 * last number under slot vposition and closes the activity. The filter narrows contactclassList to
 * names containing the typed text, ignoring case, while contactclassListForSearch keeps the full
 * list. Each row's section header is worked out from an AlphabetIndexer over the full list, so
 * headers stay right while filtered.
 */
package glorious.icaller.screen.t9.speeddial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.R;
import glorious.icaller.screen.getcontact;

import java.util.ArrayList;

public class ContactListAdapter1 extends BaseAdapter implements Filterable {

	Activity activity;

	Filter myFilter = new SpeedDialContactFilter();
	private Context mContext;
	private AlphabetIndexer mIndexer;
	private LayoutInflater mInflater;
	private ArrayList<Contact> contactclassList;
	private ArrayList<Contact> contactclassListForSearch;

	Typeface tf;
	String vposition;
	DataBase dataBase;

	private static class ViewHolder {
		LinearLayout sortKeyLayout;
		TextView sortKey;
		TextView contactName;
	}

	public ContactListAdapter1(Activity context,
			ArrayList<Contact> contacts, Typeface tf, String vposition ) {

		activity=context;
		mContext = context;
		contactclassList = contacts;
		// Both fields start as the same list object. The filter only replaces contactclassList and
		// never changes the search list.
		contactclassListForSearch = contacts;
		mInflater = LayoutInflater.from(mContext);

		this.tf = tf;
		this.vposition = vposition;
		dataBase = new DataBase(context);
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
		// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated findViewById
		// calls.
		if (view == null) {
			view = mInflater.inflate(R.layout.contact_item, null);

			// Creates a ViewHolder and stores references to the child views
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

		// The listener is set again on every bind, so it always holds the contact now shown at
		// position i.
		holder.contactName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// vposition must be a decimal integer, or parseInt throws NumberFormatException;
				// "3" stores the number in slot 3.
				dataBase.setspeeddial(
						Integer.parseInt(vposition),
						new getcontact(mContext).getlastnumber(contact
								.getID()));
				activity.finish();

			}
		});

		// setIndexer must be called before the first getView. The indexer counts rows of the full
		// list, so the row's place there is looked up. The section header shows only on the first
		// shown row of each section.
		final int full = contactclassListForSearch.indexOf(contact);
		// Example: A names sit at full indices 0 to 2 and B names at 3 to 5. A filter shows B rows
		// at full indices 4 and 5, so start is 3. Row 0 shows the header; row 1's previous row is
		// at index 4, which is not below 3, so row 1 hides it.
		final int start = mIndexer.getPositionForSection(mIndexer.getSectionForPosition(full));
		if (full >= start && (i == 0 || contactclassListForSearch.indexOf(contactclassList.get(i - 1)) < start)) {
			holder.sortKey.setText(contact.getSortKey());
			holder.sortKey.setTypeface(tf, Typeface.BOLD);
			holder.sortKeyLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sortKeyLayout.setVisibility(View.GONE);
		}
		return view;
	}

	public void setIndexer(AlphabetIndexer mIndexer) {
		this.mIndexer = mIndexer;
	}

	@Override
	public Filter getFilter() {
		return myFilter;
	}

	class SpeedDialContactFilter extends Filter {

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// With zero matches the list is still replaced, but observers are told the data is
			// invalid rather than changed.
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
			// A null constraint filters nothing out, like an empty one.
			if (constraint == null) {
				constraint = "";
			}
			if (constraint != null && contactclassListForSearch != null) {
				int length = contactclassListForSearch.size();
				int i = 0;
				while (i < length) {
					Contact item = contactclassListForSearch.get(i);
					String CName = item.getName();
					// getName must not return null. An empty constraint matches every name,
					// because contains("") is true.
					if (CName.toLowerCase().contains(
							constraint.toString().toLowerCase())) {
						tempContactList.add(item);
					}
					i++;
				}
				// following two lines is very important
				// as publish result can only take FilterResults objects
				filterResults.values = tempContactList;
				filterResults.count = tempContactList.size();
			}
			return filterResults;
		}
	}
}
