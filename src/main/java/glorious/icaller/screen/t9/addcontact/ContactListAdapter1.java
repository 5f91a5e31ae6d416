package glorious.icaller.screen.t9.addcontact;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;

import glorious.icaller.screen.Favorite.Contact;
import glorious.icaller.screen.R;

import java.util.ArrayList;

/**
 * The favourites picker's list (letter headers, name filter), where tapping a name adds number to
 * that contact as a new phone row and closes the activity.
 */
public class ContactListAdapter1 extends glorious.icaller.screen.Favorite.ContactListAdapter1 {
	private final Activity activity;
	String number;

	public ContactListAdapter1(Activity context, ArrayList<Contact> contacts, Typeface tf, String number) {
		super(context, contacts, tf);
		this.activity = context;
		this.number = number;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final Contact contact = (Contact) getItem(position);
		view.findViewById(R.id.contact_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addnumber(contact.getID());
				activity.finish();
			}
		});
		return view;
	}

	/**
	 * Inserts number as a mobile phone row on the first raw contact of the contact with this id.
	 */
	private void addnumber(String id) {
		Cursor raw = activity.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[]{ContactsContract.RawContacts._ID},
				ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{id}, null);
		if (raw.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, raw.getLong(0));
			values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		raw.close();
	}
}
