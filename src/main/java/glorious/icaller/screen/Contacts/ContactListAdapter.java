/*
 * Opens a contact's details when its name is tapped in the favourites picker's list, and leaves
 * the rest of the row to ContactListAdapter1. getView lets the parent build or recycle the row,
 * then puts a new click listener on its contact_name view. That listener starts contact_details
 * with the row's contact id as the "id" extra, and it replaces any listener the parent set on that
 * view.
 */
package glorious.icaller.screen.Contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.Favorite.ContactListAdapter1;
import glorious.icaller.screen.R;

import java.util.ArrayList;

/**
 * The favourites picker's list (letter headers, name filter), where tapping a name opens that
 * contact's details instead of starring it.
 */
public class ContactListAdapter extends ContactListAdapter1 {
	/**
	 * Kept as an Activity because the click listener starts contact_details from it.
	 */
	private final Activity activity;

	public ContactListAdapter(Activity context, ArrayList<Contact> contacts, Typeface tf) {
		super(context, contacts, tf);
		this.activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Read on every call because a recycled row must open the contact it shows now, not the
		// one it showed before.
		final Contact contact = (Contact) getItem(position);
		view.findViewById(R.id.contact_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, contact_details.class);
				intent.putExtra("id", contact.getID());
				activity.startActivity(intent);
			}
		});
		return view;
	}
}
