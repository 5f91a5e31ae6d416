/*
 * Renders a contact's editable numbers, followed by fixed Add, Email and Ringtone rows, and writes
 * each edit to DataBase as the user types. getView reads a label array and a value array by
 * position and picks one of four row sections from the label. The row listeners change those same
 * arrays in place. addNumberRow stores a new "Other" entry, reloads every stored row into fresh
 * arrays and puts a new adapter on the list. The Ringtone row starts an audio pick on the hosting
 * activity with request code 1.
 */
package glorious.icaller.screen.Favorite;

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

/**
 * number is the adapter's backing data, so the row count is number.length, and numbertype is read
 * at the same positions.
 */
public class custom_number_add_list extends ArrayAdapter<String> {
    Typeface tf;
    Activity context;
    String[] numbertype;
    String[] number;
    /**
     * The constructor always overwrites this default; the value is only handed on to the adapter
     * built in addNumberRow.
     */
    String id = "0";
    DataBase dataBase;
    /**
     * Its display name, from getFileName, becomes the value of the Ringtone row when addNumberRow
     * rebuilds the list.
     */
    android.net.Uri Ringtone;
    public custom_number_add_list(Context context, String[] numbertype,
                                  String[] number, Typeface tf, String id, Uri Ringtone) {
        // numbertype must be at least as long as number, or getView indexes past its end.
        super(context, R.layout.list_number_row1, number);
        this.tf = tf;
        // The cast needs an Activity; any other Context throws ClassCastException here, before
        // getLayoutInflater, findViewById or startActivityForResult can be used.
        this.context = (Activity) context;
        this.numbertype = numbertype;
        this.number = number;
        this.dataBase = new DataBase(context);
        this.id = id;
        this.Ringtone = Ringtone;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on each call and the recycled view is ignored, so every listener
        // below is attached to a new view exactly once.
        View rowview = inflater.inflate(R.layout.list_number_row1, null, true);

        final LinearLayout numberrl = (LinearLayout) rowview.findViewById(R.id.numberrl);
        final LinearLayout addrl = (LinearLayout) rowview.findViewById(R.id.addrl);
        final LinearLayout emailrl = (LinearLayout) rowview.findViewById(R.id.emailrl);
        final LinearLayout addrl2 = (LinearLayout) rowview.findViewById(R.id.addrl2);
        final TextView txtnumbertype = (TextView) rowview.findViewById(R.id.txttitle);
        final EditText txtemail = (EditText) rowview.findViewById(R.id.email);
        // txtnumber and etnumber look up the same id, so both refer to one EditText.
        final EditText txtnumber = (EditText) rowview.findViewById(R.id.number);
        final ImageView ivdelete = (ImageView) rowview.findViewById(R.id.ivdelete);
        final EditText etnumber = (EditText) rowview.findViewById(R.id.number);
        final LinearLayout ringtonerl = (LinearLayout) rowview.findViewById(R.id.ringtonerl);
        final TextView txtringtone = (TextView) rowview.findViewById(R.id.txtringtone);
        final TextView txtaddnumber = (TextView) rowview.findViewById(R.id.txtaddnumber);
        final TextView txtemail1 = (TextView) rowview.findViewById(R.id.txtemail);
        final TextView txtringtone1 = (TextView) rowview.findViewById(R.id.txtringtone1);
        txtringtone.setTypeface(tf);
        txtringtone1.setTypeface(tf);
        txtemail1.setTypeface(tf);
        txtnumbertype.setTypeface(tf);
        txtnumber.setTypeface(tf);
        txtaddnumber.setTypeface(tf);

        // Labels are matched with contains, so any label holding "Add", "Email" or "Ringtone"
        // takes that branch instead of the plain number branch. An empty label hides every
        // section, which is how a deleted row disappears, and so does a slot addNumberRow left unfilled.
        if (numbertype != null && numbertype[position] != null && !numbertype[position].contentEquals("")) {
            if (numbertype[position].contains("Add")) {
                numberrl.setVisibility(View.GONE);
                addrl.setVisibility(View.VISIBLE);
                emailrl.setVisibility(View.GONE);
                ringtonerl.setVisibility(View.GONE);
            } else if (numbertype[position].contains("Email")) {
                // The text is set before the email watcher is attached further down, so filling
                // the row does not call insertemail.
                txtemail.setText(number[position]);
                txtemail.setTypeface(tf);
                numberrl.setVisibility(View.GONE);
                addrl.setVisibility(View.GONE);
                emailrl.setVisibility(View.VISIBLE);
                ringtonerl.setVisibility(View.GONE);
            } else if (numbertype[position].contains("Ringtone")) {
                numberrl.setVisibility(View.GONE);
                addrl.setVisibility(View.GONE);
                emailrl.setVisibility(View.GONE);
                ringtonerl.setVisibility(View.VISIBLE);
                // The layout's default ringtone text stays unless the value differs from the
                // "Not Set" or "Not set" placeholder.
                if (!number[position].toLowerCase().contains("not set")) {
                    txtringtone.setText(number[position]);
                }
                // The listener is attached only on the Ringtone row, so no other row can start the
                // picker.
                ringtonerl.setOnClickListener(new RingtonePickClickListener());
            } else {
                numberrl.setVisibility(View.VISIBLE);
                addrl.setVisibility(View.GONE);
                emailrl.setVisibility(View.GONE);
                ringtonerl.setVisibility(View.GONE);
                // The value is set here before the number watcher is attached, so drawing the row
                // does not write to the database.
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

        // This is attached on every row, but addrl2 sits inside the Add section, which is visible
        // only on the Add row.
        addrl2.setOnClickListener(new AddRowClickListener());

        ivdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row position, as a string, is the key passed to deletecontact. The slot
                // stays in both arrays, so later rows keep their positions, and the blank label
                // hides this one on the next redraw.
                dataBase.deletecontact("" + position);
                numbertype[position] = "";
                notifyDataSetChanged();
            }
        });


        etnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the whole current text for this position and copies it into
                // number, so a redraw shows the edit instead of the old value.
                dataBase.updatecontact("" + position, etnumber.getText().toString());
                number[position] = etnumber.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is inserted on each keystroke, not only when editing
                // ends, and number keeps the edit across redraws.
                dataBase.insertemail(txtemail.getText().toString());
                number[position] = txtemail.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rowview;

    }

    /**
     * Rebuilds both arrays with total slots and puts a new adapter on numberlist. total must
     * be at least the cursor row count plus 3, for the Add, Email and Ringtone rows. For example,
     * 4 stored rows need 7 slots. Slots beyond those stay null and show as empty rows.
     */
    public void addNumberRow(int total) {
        // This local DataBase hides the field of the same name for the rest of the method.
        DataBase dataBase = new DataBase(context);
        // The "Other" row is stored before the reload, so the cursor below already includes it as
        // the last number row.
        dataBase.insertupdatecontact("Other", "");
        number = new String[total];
        numbertype = new String[total];
        Cursor c = dataBase.getupdatecontact();
        int i = 0;
        // Column 0 of each cursor row is the label and column 1 the value. When the loop ends, i
        // equals the cursor count, the index of the first fixed row.
        for (i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            numbertype[i] = c.getString(0);
            number[i] = c.getString(1);
        }
        c.close();
        // trailing rows: add button, email and ringtone
        number[i] = "";
        // With 4 stored rows, Add goes to slot 4, Email to 5 and Ringtone to 6.
        numbertype[i] = "Add";
        i++;
        numbertype[i] = "Email";
        number[i] = dataBase.getemail();
        i++;
        numbertype[i] = "Ringtone";
        // If the Uri cannot be read, getFileName gives "Not set", and getView then leaves the
        // layout's default ringtone text in place.
        number[i] = getFileName(Ringtone);
        ListView listview = (ListView) context.findViewById(R.id.numberlist);
        // A new adapter is built over the new arrays. This instance keeps its old arrays.
        listview.setAdapter(new custom_number_add_list(context, numbertype, number, tf, id, Ringtone));
    }

    /**
     * Returns the display name without its extension, or "Not set". For example, a content Uri
     * named "bell.mp3" gives "bell".
     */
    public String getFileName(Uri uri) {
        String result = "Not set";
        Cursor cursor = null;
        // A null Uri or a null scheme throws inside the try and returns "Not set". A non-content
        // scheme leaves "Not set", which has no '.', so the extension cut throws before assigning
        // and "Not set" is returned. A name with no dot, such as "bell", is returned unchanged in
        // the same way.
        try {
            if (uri.getScheme().equals("content")) {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            // A content row with a null DISPLAY_NAME falls back to the last path segment, so
            // "/media/x/bell.ogg" becomes "bell.ogg" and then "bell".
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            // strip the file extension
            result = result.substring(0, result.lastIndexOf('.'));
        }
        catch(Exception ex){

        }
        catch (Throwable t) {
            cursor.close();
        }
        return result;
    }

    class RingtonePickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // ACTION_PICK over external audio lets the user choose a track. The choice comes back
            // to the hosting activity with request code 1.
            context.startActivityForResult(new Intent(android.content.Intent.ACTION_PICK,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),1);
        }
    }

    /**
     * Listens on the Add row's button. Growing the list calls addNumberRow, which also stores a
     * new "Other" entry.
     */
    class AddRowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The list grows by one slot only when lcontactupdate returns true. For example, 7
            // rows become addNumberRow(8).
            if (dataBase.lcontactupdate()) {
                addNumberRow(numbertype.length + 1);
                notifyDataSetChanged();
            }
        }
    }

}
