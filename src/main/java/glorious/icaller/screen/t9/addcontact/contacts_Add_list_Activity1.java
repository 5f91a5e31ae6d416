/*
 * Adapter for an editable contact form, backed by the parallel arrays numbertype (labels) and
 * number (values). Each row shows as a phone-number, "Add", email or ringtone row depending on its
 * label, and edits are written to both the array and DataBase on every keystroke. addNumberRow
 * inserts an "Other" entry, rebuilds the arrays from DataBase plus three trailing Add, Email and
 * Ringtone rows, and installs a new adapter on the host Activity's numberlist. The ringtone row
 * starts an audio pick with request code 1, whose result goes to the host activity's
 * onActivityResult.
 */
package glorious.icaller.screen.t9.addcontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;

class contacts_Add_list_Activity1 extends ArrayAdapter<String> {
	Activity context;
	Typeface tf;
	String[] numbertype, number;
	DataBase dataBase;
	Uri Ringtone;
	String id = "0";

	public contacts_Add_list_Activity1(Context context, String[] numbertype,
			String[] number, Typeface tf, String id, Uri Ringtone) {
		super(context, R.layout.list_number_row1, number);
		this.tf = tf;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		this.context = (Activity) context;
		this.numbertype = numbertype;
		this.number = number;
		dataBase = new DataBase(context);
		// id and Ringtone are passed on to the adapter that addNumberRow builds.
		this.id = id;
		this.Ringtone = Ringtone;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();
		View rowview = inflater.inflate(R.layout.list_number_row1, null, true);

		LinearLayout numberrl = (LinearLayout) rowview
				.findViewById(R.id.numberrl);
		LinearLayout addrl = (LinearLayout) rowview.findViewById(R.id.addrl);
		LinearLayout emailrl = (LinearLayout) rowview
				.findViewById(R.id.emailrl);
		LinearLayout addrl2 = (LinearLayout) rowview.findViewById(R.id.addrl2);
		TextView txtnumbertype = (TextView) rowview
				.findViewById(R.id.txttitle);
		final EditText txtemail = (EditText) rowview.findViewById(R.id.email);
		final EditText txtnumber = (EditText) rowview.findViewById(R.id.number);
        ImageView ivdelete = (ImageView) rowview
                .findViewById(R.id.ivdelete);

		final EditText etnumber = (EditText) rowview
				.findViewById(R.id.number);
		final LinearLayout ringtonerl = (LinearLayout) rowview.findViewById(R.id.ringtonerl);

		TextView txtringtone = (TextView) rowview.findViewById(R.id.txtringtone);
		TextView txtaddnumber = (TextView) rowview.findViewById(R.id.txtaddnumber);
		TextView txtemail1 = (TextView) rowview.findViewById(R.id.txtemail);
		TextView txtringtone1 = (TextView) rowview.findViewById(R.id.txtringtone1);

		txtringtone.setTypeface(tf);
		txtringtone1.setTypeface(tf);
		txtemail1.setTypeface(tf);
		txtnumbertype.setTypeface(tf);
		txtnumber.setTypeface(tf);
		txtaddnumber.setTypeface(tf);


		// An empty label or a slot that addNumberRow left unfilled shows as an empty row.
		if (numbertype != null && numbertype[position] != null && !numbertype[position].contentEquals("")) {
			// The checks are substring matches tried in order, so the first label keyword found
			// decides the row kind; for example, any label containing "Add" becomes the add row.
			if (numbertype[position].contains("Add")) {

				numberrl.setVisibility(View.GONE);
				addrl.setVisibility(View.VISIBLE);
				emailrl.setVisibility(View.GONE);
				ringtonerl.setVisibility(View.GONE);
				txtemail.setText(number[position]);
				txtemail.setTypeface(tf);
			} else if (numbertype[position].contains("Email")) {
				txtemail.setText(number[position]);
				txtemail.setTypeface(tf);

				numberrl.setVisibility(View.GONE);
				addrl.setVisibility(View.GONE);
				emailrl.setVisibility(View.VISIBLE);
				ringtonerl.setVisibility(View.GONE);
			}else if (numbertype[position].contains("Ringtone")) {
				numberrl.setVisibility(View.GONE);
				addrl.setVisibility(View.GONE);
				emailrl.setVisibility(View.GONE);
				ringtonerl.setVisibility(View.VISIBLE);
				// A "Not Set" value leaves the layout's default ringtone text in place.
				if(!number[position].contains("Not Set"))
				txtringtone.setText(number[position]);
				ringtonerl.setOnClickListener(new RingtonePickListener());
			} else {
				numberrl.setVisibility(View.VISIBLE);
				addrl.setVisibility(View.GONE);
				emailrl.setVisibility(View.GONE);
				ringtonerl.setVisibility(View.GONE);
				txtnumbertype.setText(numbertype[position]);
				txtnumbertype.setTypeface(tf);
				txtnumber.setText(number[position]);
				txtnumber.setTypeface(tf);
			}
		} else {
			numberrl.setVisibility(View.GONE);
			addrl.setVisibility(View.GONE);
			emailrl.setVisibility(View.GONE);
			ringtonerl.setVisibility(View.GONE);
		}
		// Every row gets the add listener, but it only responds where addrl is visible.
		addrl2.setOnClickListener(new AddNumberClickListener());

		// The position is copied to a final local so the listeners below keep this row's index.
		final int i = position;

		ivdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Deletes the DataBase entry keyed by the position, then blanks the label so the
				// row renders empty; the arrays keep their length.
				dataBase.deletecontact("" + i);
				numbertype[i]="";
				notifyDataSetChanged();
			}
		});

		etnumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				// Runs on every keystroke, writing the new text to DataBase and to the backing
				// array so a rebuilt row shows it.
				dataBase.updatecontact("" + i, etnumber.getText().toString());
				number[i] = etnumber.getText().toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtemail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				// Each keystroke calls insertemail with the full current text.
				dataBase.insertemail(txtemail.getText().toString());
				number[i] = txtemail.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return rowview;
	}

	/**
	 * total must be at least the DataBase row count plus 3, or the trailing rows overflow the
	 * arrays. Example: 2 numbers plus 3 trailing rows gives length 5; the insert makes 3 DataBase
	 * rows and total 6 = 3 + 3.
	 */
	public void addNumberRow(int total) {
		// This local instance shadows the field.
		DataBase dataBase = new DataBase(context);
		dataBase.insertupdatecontact("Other", "");
		number = new String[total];
		numbertype = new String[total];
		Cursor c = dataBase.getupdatecontact();
		int i;

		for (i = 0; i < c.getCount(); i++) {
			c.moveToNext();
			numbertype[i] = c.getString(0);
			number[i] = c.getString(1);
		}
		// After the loop, i equals the cursor count, so the three trailing rows follow the stored
		// numbers directly.
		number[i] = "";
		numbertype[i] = "Add";
		numbertype[i + 1] = "Email";
		number[i+1]=dataBase.getemail();
        numbertype[i + 2] = "Ringtone";
        number[i+2]=getFileName(Ringtone);

		// A new adapter replaces this one on the list; this adapter's arrays are also reassigned,
		// but it is no longer attached.
		ListView lv = (ListView) context.findViewById(R.id.numberlist);
		lv.setAdapter(new contacts_Add_list_Activity1(this.context, numbertype,
				number, tf, id, Ringtone));
	}

	/**
	 * Uses DISPLAY_NAME for content URIs and otherwise the last path segment, then drops
	 * everything from the last dot. Example: a path ending "tone.mp3" gives "tone". The uri and
	 * its scheme must be non-null.
	 */
	public String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					}
				} catch (Throwable th) {
					cursor.close();
				}
				cursor.close();
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		int dot = result.lastIndexOf('.');
		if (dot == -1) {
			return result;
		}
		return result.substring(0, dot);
	}

	class AddNumberClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// A row is added only when lcontactupdate returns true.
			if (dataBase.lcontactupdate()) {

				// One more than the current length makes room for the "Other" entry inserted by
				// addNumberRow.
				addNumberRow(numbertype.length + 1);

				notifyDataSetChanged();
			}

		}
	}
	class RingtonePickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1);
		}

	}
}
