/*
 * Shows one editable row per stored contact field, then an Add, an Email and a Ringtone row,
 * picking each row's visible section from its label in numbertype. Edits to a number or email go
 * straight to DataBase and are copied into the arrays at the same index. Delete blanks the label
 * so the row hides. Tapping the Add row asks DataBase for permission, then addNumberRow rebuilds
 * the arrays from the database and sets a fresh adapter on the list. The ringtone row starts an
 * audio pick, and getFileName turns a picked URI into a name without its extension.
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

/**
 * numbertype and number are parallel arrays: numbertype[k] is the label and number[k] the value of
 * row k. The superclass is given number, so the row count is number.length.
 */
public class custom_number_add_list extends ArrayAdapter<String> {

    Activity context;
    String numbertype[], number[];
    Typeface tf;
    DataBase dataBase;

    public custom_number_add_list(Context context, String[] numbertype,
                                  String[] number, Typeface tf) {
        super(context, R.layout.list_number_row1, number);

        this.tf = tf;
        // The cast needs an Activity, or it throws ClassCastException; getLayoutInflater,
        // findViewById and startActivityForResult all use it.
        this.context = (Activity) context;
        this.numbertype = numbertype;
        this.number = number;
        dataBase = new DataBase(context);
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not reused, so each call
        // also attaches a new set of listeners.
        View rowview = inflater.inflate(R.layout.list_number_row1, null, true);
        LinearLayout numberrl = (LinearLayout) rowview.findViewById(R.id.numberrl);
        LinearLayout addrl = (LinearLayout) rowview.findViewById(R.id.addrl);
        LinearLayout emailrl = (LinearLayout) rowview.findViewById(R.id.emailrl);
        LinearLayout addrl2 = (LinearLayout) rowview.findViewById(R.id.addrl2);
        TextView txtnumbertype = (TextView) rowview.findViewById(R.id.txttitle);
        final EditText txtemail = (EditText) rowview.findViewById(R.id.email);
        EditText txtnumber = (EditText) rowview.findViewById(R.id.number);
        ImageView ivdelete = (ImageView) rowview.findViewById(R.id.ivdelete);
        // etnumber and txtnumber look up the same view, R.id.number.
        final EditText etnumber = (EditText) rowview.findViewById(R.id.number);

        LinearLayout ringtonerl = (LinearLayout) rowview.findViewById(R.id.ringtonerl);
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

        // numbertype[position] is read before the null test, so numbertype must be non-null here.
        // An empty label hides the whole row, which is how deleted rows disappear, and so does a
        // slot that addNumberRow left unfilled.
        if (numbertype[position] == null || numbertype[position].contentEquals("") || numbertype == null) {
            numberrl.setVisibility(View.GONE);
            addrl.setVisibility(View.GONE);
            emailrl.setVisibility(View.GONE);
            ringtonerl.setVisibility(View.GONE);
        } else {
            // Labels are matched with contains and checked in this order, so a label such as
            // "Address" also takes the Add branch.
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
                ringtonerl.setVisibility(View.GONE);
                emailrl.setVisibility(View.VISIBLE);
            } else if (numbertype[position].contains("Ringtone")) {
                numberrl.setVisibility(View.GONE);
                addrl.setVisibility(View.GONE);
                emailrl.setVisibility(View.GONE);
                ringtonerl.setVisibility(View.VISIBLE);
                // A "Not Set" value leaves the layout's own text in place. The check is
                // case-sensitive, so "Not set" is shown as written.
                if (!number[position].contains("Not Set"))
                    txtringtone.setText(number[position]);
                ringtonerl.setOnClickListener(new RingtonePickClickListener());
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
        }

        // Every row gets this listener, but addrl is visible only on the Add row.
        addrl2.setOnClickListener(new AddRowClickListener());
        final int i = position;
        ivdelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The database key is the list index as text; for example, position 2 becomes "2".
                dataBase.deletecontact("" + i);
                // Blanking the label instead of removing the entry keeps every index the same, so
                // the other rows' captured i still match their data.
                numbertype[i] = "";
                notifyDataSetChanged();
            }
        });

        // The setText calls above run before these watchers are added, so filling the fields does
        // not write to the database. Each keystroke writes the whole text for index i and mirrors
        // it into number[i], so a redrawn row shows the edit.
        etnumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                dataBase.updatecontact("" + i, etnumber.getText().toString());
                number[i] = etnumber.getText().toString();

            }
        });
        txtemail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every change passes the full email text to insertemail and stores it in
                // number[i].
                dataBase.insertemail(txtemail.getText().toString());
                number[i] = txtemail.getText().toString();

            }
        });

        return rowview;

    }

    /**
     * Rebuilds both arrays with length total from the stored rows, appends the Add, Email and
     * Ringtone rows, and installs a new adapter. total must be at least the cursor count plus 3;
     * for example, 2 stored rows need total >= 5, otherwise the indexing below throws
     * ArrayIndexOutOfBoundsException. Any unused slots stay null and show as empty rows.
     */
    public void addNumberRow(int total) {
        // This local dataBase hides the field of the same name.
        DataBase dataBase = new DataBase(context);
        // This runs before getupdatecontact, so whatever it stores is part of the cursor read
        // next.
        dataBase.insertupdatecontact("Other", "");
        number = new String[total];
        numbertype = new String[total];
        Cursor c = dataBase.getupdatecontact();

        int i;
        // The cursor starts before the first row, so moveToNext walks rows 0 to count-1, and i
        // ends equal to the count, the first free slot.
        for (i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            numbertype[i] = c.getString(0);
            number[i] = c.getString(1);
        }
        number[i] = "";
        numbertype[i] = "Add";
        numbertype[i + 1] = "Email";
        number[i + 1] = dataBase.getemail();
        numbertype[i + 2] = "Ringtone";
        number[i + 2] = dataBase.getringtone();

        // The list is switched to the new adapter built from the new arrays. Later changes to the
        // list come from that adapter.
        ListView listnumber = (ListView) context
                .findViewById(R.id.numberlist);
        custom_number_add_list NumberListAdapter = new custom_number_add_list(
                context, numbertype, number, tf);
        listnumber.setAdapter(NumberListAdapter);
    }

    class RingtonePickClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // Request code 1. The picked item comes back through the hosting activity's
            // onActivityResult.
            context.startActivityForResult(intent, 1);
        }
    }

    class AddRowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A row is added only when lcontactupdate returns true.
            if (dataBase.lcontactupdate()) {
                // If the current arrays hold exactly the stored rows plus 3, this leaves room for
                // one more stored row. For example, length 5 (2 rows) becomes 6 (3 rows plus Add,
                // Email and Ringtone).
                addNumberRow(numbertype.length + 1);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * For a content URI the provider's DISPLAY_NAME is used. For any other scheme the result stays
     * "Not set"; that text has no '.', so the substring below throws, the exception is caught, and
     * "Not set" is returned.
     */
    public String getFileName(Uri uri) {
        String result = "Not set";
        Cursor cursor = null;
        try {
            if (uri.getScheme().equals("content")) {
                cursor = context.getContentResolver().query(uri,
                        null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor
                            .getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            // With no display name, the last path segment is used instead; for example,
            // "/media/tone.ogg" becomes "tone.ogg".
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
            // This strips the extension, so "tone.ogg" becomes "tone". A name with no '.' throws
            // here after result is assigned, so the full name is returned.
            result = result.substring(0, result.lastIndexOf('.'));
        } catch (Exception e) {
        } catch (Throwable e) {
            cursor.close();
        }
        return result;
    }
}
