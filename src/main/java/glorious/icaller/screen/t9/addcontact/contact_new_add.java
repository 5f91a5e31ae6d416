package glorious.icaller.screen.t9.addcontact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.notification.notification;

import java.util.ArrayList;

/**
 * New-contact editor, started with an optional "number" extra. The numbers, the email and the
 * ringtone name are staged in DataBase while the screen is open, row ids matching list positions,
 * and Done saves them with the names as a new contact.
 */
public class contact_new_add extends AppCompatActivity {
    EditText last_name, name;
    String number = "";
    DataBase dataBase;
    RelativeLayout cancel, done;
    ListView numberlist;
    Typeface typeface;
    Uri Ringtone = null;
    custom_number_add_list customList;
    notification statusRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_contact_new_add);
        overrideFonts(contact_new_add.this, findViewById(android.R.id.content));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        if (getIntent().getStringExtra("number") != null) {
            number = getIntent().getStringExtra("number");
        }

        cancel = (RelativeLayout) findViewById(R.id.rlcancel);
        cancel.setOnClickListener(new CancelClickListener());
        done = (RelativeLayout) findViewById(R.id.rldone);
        done.setOnClickListener(new DoneClickListener());
        numberlist = (ListView) findViewById(R.id.numberlist);
        name = (EditText) findViewById(R.id.name);
        last_name = (EditText) findViewById(R.id.last_name);

        statusRow = new notification(contact_new_add.this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper), (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();

        dataBase = new DataBase(contact_new_add.this);
        // The adapter keys its staging rows by list position, so the first number gets id 0, and
        // its ringtone row reads "Not Set" until one is picked.
        dataBase.deleteupdatecontact();
        dataBase.insertupdatecontact(new String[]{"Mobile"}, new String[]{number});
        dataBase.insertemail("");
        dataBase.insertringtone("Not Set");
        list();
    }

    /**
     * Shows the staged numbers followed by the Add, Email and Ringtone rows.
     */
    private void list() {
        Cursor c = dataBase.getupdatecontact();
        int t = c.getCount() + 3;
        String[] number = new String[t];
        String[] numbertype = new String[t];
        int i;
        for (i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            numbertype[i] = c.getString(0);
            number[i] = c.getString(1);
        }
        c.close();
        number[i] = "";
        numbertype[i] = "Add";
        numbertype[i + 1] = "Email";
        number[i + 1] = dataBase.getemail();
        numbertype[i + 2] = "Ringtone";
        number[i + 2] = dataBase.getringtone();

        customList = new custom_number_add_list(contact_new_add.this, numbertype, number, typeface);
        numberlist.setAdapter(customList);
    }

    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(context, vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font1.ttf"));
            }
        } catch (Exception e) {
        }
    }

    class CancelClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class DoneClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (name.getText().toString().trim().length() > 0) {
                String eemail = dataBase.getemail().trim();
                String mPattern = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,3})$";
                if (eemail.length() >= 1 && !eemail.matches(mPattern)) {
                    Toast.makeText(contact_new_add.this, "Email not valid", Toast.LENGTH_SHORT).show();
                } else {
                    addcontact();
                    finish();
                }
            } else {
                Toast.makeText(contact_new_add.this, "Name can not be empty", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addcontact() {
        String first = name.getText().toString().trim();
        String last = last_name.getText().toString().trim();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // ops is still empty, so every back reference below points at this raw contact insert.
        int rawContactID = ops.size();
        ops.add(ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, (first + " " + last).trim())
                .withValue(StructuredName.GIVEN_NAME, first)
                .withValue(StructuredName.FAMILY_NAME, last)
                .build());

        Cursor c = dataBase.getnumbercursor();
        while (c.moveToNext()) {
            // Blank and deleted rows are skipped. "Mobile" rows are stored as TYPE_MOBILE, every
            // other type as TYPE_OTHER.
            if (c.getString(1) != null && c.getString(1).trim().length() >= 1) {
                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, c.getString(1).trim())
                        .withValue(Phone.TYPE, c.getString(0).contains("Mobile") ? Phone.TYPE_MOBILE : Phone.TYPE_OTHER)
                        .build());
            }
        }
        c.close();

        if (dataBase.getemail().trim().length() >= 1) {
            ops.add(ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.DATA, dataBase.getemail().trim())
                    .withValue(Email.TYPE, Email.TYPE_HOME)
                    .build());
        }

        try {
            ContentProviderResult[] results = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (Ringtone != null) {
                // The ringtone is set on the contact that the new raw contact joined.
                Cursor raw = getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
                        RawContacts._ID + "=?", new String[]{"" + ContentUris.parseId(results[0].uri)}, null);
                if (raw.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(Contacts.CUSTOM_RINGTONE, Ringtone.toString());
                    getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, raw.getLong(0)), values, null, null);
                }
                raw.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the ringtone pick started by the list's Ringtone row.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Ringtone = data.getData();
            dataBase.insertringtone(customList.getFileName(Ringtone));
            list();
        }
        super.onActivityResult(requestCode, resultCode, data);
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

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }
}
