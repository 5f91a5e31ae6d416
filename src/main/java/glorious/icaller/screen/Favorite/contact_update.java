/*
 * Edits an existing device contact named by the "id" extra, and saves the edit by deleting that
 * contact's raw contacts and inserting a fresh one. On create it loads the name, photo, ringtone,
 * numbers and email through getcontact. It stages the numbers and email in DataBase's update
 * tables and lists them with three fixed rows (Add, Email and Ringtone) through
 * custom_number_add_list. A photo comes from the camera or the gallery, passes through a square
 * crop activity and lands in mBitmap. Done checks the name and the staged email, rebuilds the
 * contact in one ContactsContract batch, then restores the starred flag and the ringtone and
 * closes.
 */
package glorious.icaller.screen.Favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import glorious.icaller.screen.Contacts.contact_details;
import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.GraphicsUtil;
import glorious.icaller.screen.R;
import glorious.icaller.screen.ads.Glorious_Const;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.notification.notification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Activity state shared across callbacks: fname and lname mirror the name fields through text
 * watchers, mBitmap holds the photo to save, Ringtone holds the ringtone URI to apply, and
 * imagePath is the camera's output file.
 */
public class contact_update extends AppCompatActivity {
    EditText last_name, name;
    /**
     * id is replaced by the intent extra in onCreate; fname and lname are written back into the
     * fields by onResume.
     */
    String id = "1", fname = "", lname = "";
    DataBase dataBase;
    ImageView addcontimg;
    RelativeLayout cancel, done;
    ListView numberlist;
    Typeface typeface;
    /**
     * ImageSourceListener matches the clicked label against these exact strings, so a text changed
     * here must change there as well.
     */
    CharSequence[] items;
    private Bitmap mBitmap = null;
    /**
     * The other request codes are literals: 1 returns a ringtone, 2 a cropped image and 3 a camera
     * capture into imagePath.
     */
    private static final int GALLERY_CODE = 201;
    private String imagePath = "";
    /**
     * Null means no custom ringtone is applied after the contact is recreated.
     */
    Uri Ringtone = null;
    notification statusRow;
    private AdView adView;
    private Activity vactivity;
    private Banner startAppBanner;
    // Set when Contacts' details screen opened this editor: Cancel and Back return there, and Done
    // has no favourite-details screen to close, since that screen closed itself.
    boolean contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Paired with the hold and fade-out transition in onPause, so the screen fades in and out
        // over the one beneath.
        overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
        setContentView(R.layout.activity_contact_update);

        overrideFonts(contact_update.this,findViewById(android.R.id.content));

        vactivity = contact_update.this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Glorious_Const.is_Ads_Active) {
        }

        typeface = Typeface.createFromAsset(contact_update.this.getAssets(),
                "font1.ttf");
        dataBase = new DataBase(contact_update.this);
        // The contact _ID string that every getcontact lookup, isFavorite and deleteContact use.
        id = getIntent().getStringExtra("id");
        contacts = getIntent().getBooleanExtra("contacts", false);
        // Without an id there is no contact to edit, so the screen closes with a toast.
        if (id == null) {
            finish();
            Toast.makeText(contact_update.this, "error", Toast.LENGTH_SHORT)
                    .show();
        }

        addcontimg = (ImageView) findViewById(R.id.addcontimg);
        addcontimg.setOnClickListener(new AddImageClickListener());
        // initContactFields assigns numberlist and loads the name, and both must happen before
        // list() fills the list.
        initContactFields();
        // statusRow takes the layout's status views; it is set here, resumed in onResume and
        // stopped in onStop.
        statusRow = new notification(contact_update.this, (TextView) findViewById(R.id.ntime), (TextView) findViewById(R.id.nbetteryper), (ImageView) findViewById(R.id.nbettery), (ImageView) findViewById(R.id.ivwifi), (ImageView) findViewById(R.id.ivusb), (ImageView) findViewById(R.id.ivblue), (TextView) findViewById(R.id.txtnetwork));
        statusRow.set();

        // The camera writes its full-size capture to this path, and any file left from an earlier
        // run is removed first so no stale image sits there.
        imagePath = "/sdcard/" + "Android/data/" + "contact_image.jpg";

        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }

        // Stages the contact's numbers and email in DataBase and shows them.
        list();
    }



    /**
     * Builds the three labels each time and shows them as a plain item dialog; ImageSourceListener
     * handles the click.
     */
    private void contactimage() {
        items = new CharSequence[3];
        items[0] = "From Camera";
        items[1] = "From Gallary";
        items[2] = "Cancel";
        AlertDialog.Builder builder = new AlertDialog.Builder(
                contact_update.this);
        builder.setItems(items, new ImageSourceListener());
        builder.show();
    }
    class ImageSourceListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int item) {
            // The camera writes to imagePath through EXTRA_OUTPUT rather than returning data, so
            // request 3 in onActivityResult crops that file.
            if (items[item].equals("From Camera")) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(imagePath)));
                startActivityForResult(intent, 3);

            } else if (items[item].equals("From Gallary")) {
                // The picked image's URI comes back under GALLERY_CODE and goes straight to
                // cropCapturedImage.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                );
                startActivityForResult(intent, GALLERY_CODE);

            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            }

        }

    }




    /*
    Called for changing font of every view
    */
    private void overrideFonts(final Context context, final View v) {
        // Recurses depth-first through the tree, and each TextView leaf, including EditText
        // subclasses, gets a new font1.ttf typeface; any exception, such as a missing asset, is
        // swallowed and leaves the default font.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    overrideFonts(context, vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(
                        context.getAssets(), "font1.ttf"));
            }
        } catch (Exception e) {
        }
    }


    class AddImageClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            contactimage();

        }

    }

    /**
     * Wires the Cancel and Done rows, finds the fields and loads the current name, photo and
     * ringtone from the contacts provider.
     */
    private void initContactFields() {
        // layout references
        cancel = (RelativeLayout) findViewById(R.id.rlcancel);
        cancel.setOnClickListener(new CancelClickListener());
        done = (RelativeLayout) findViewById(R.id.rldone);
        done.setOnClickListener(new DoneClickListener());
        numberlist = (ListView) findViewById(R.id.numberlist);
        name = (EditText) findViewById(R.id.name);
        last_name = (EditText) findViewById(R.id.last_name);
        // The watchers are added before setText so that fname gets the loaded name.
        // onResume writes fname back into the field, and without this the name would show blank.
        name.addTextChangedListener(new FirstNameWatcher());
        last_name.addTextChangedListener(new LastNameWatcher());
        addcontimg = (ImageView) findViewById(R.id.addcontimg);

        getcontact con = new getcontact(contact_update.this);
        // Only the first-name field is loaded, so last_name and lname stay empty until the user
        // types.
        name.setText(con.getname(id));

        // Keeping the existing photo in mBitmap matters because saving deletes the contact;
        // without it an unchanged photo would be lost.
        if (con.getimage(id) != null) {
            mBitmap = con.getimage(id);
            addcontimg.setImageBitmap(con.getimage(id));
        }
        // getringtone's "Not Set" means the contact has no ringtone, so none is set on save.
        if (!con.getringtone(id).contentEquals("Not Set")) {
            // The ringtone is kept for the same reason, to be re-applied to the recreated contact.
            Ringtone = Uri.parse(con.getringtone(id));
        }

    }

    @Override
    public void onBackPressed() {
        // Back opens the details screen chosen by contacts for the same id and does not rely on
        // the back stack.
        Intent launchNewIntent = new Intent(getBaseContext(), contacts ? contact_details.class : contact_favorite_details.class);
        launchNewIntent.putExtra("id", id);
        startActivity(launchNewIntent);
        finish();
        super.onBackPressed();
    }

    class CancelClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Cancel writes nothing to the contacts provider; the staged DataBase rows are cleared
            // and refilled by list() on the next open.
            Intent launchNewIntent = new Intent(getBaseContext(), contacts ? contact_details.class : contact_favorite_details.class);
            launchNewIntent.putExtra("id", id);
            startActivity(launchNewIntent);
            finish();
        }

    }

    class DoneClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A non-blank first name is required; the staged email is optional but must match the
            // pattern when present.
            if (name.getText().toString().trim().length() > 0) {
                if (dataBase.getemail().trim().length() >= 1) {

                    String eemail = dataBase.getemail().trim();
                    String mPattern = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,3})$";

                    if (eemail.matches(mPattern)) {
                        imagePath = "";
                        Cursor c = dataBase.getnumbercursor();
                        String[] number = new String[c.getCount()];
                        String[] numbertype = new String[c.getCount()];

                        for (int i = 0; i < c.getCount(); i++) {
                            c.moveToNext();
                            numbertype[i] = c.getString(0);
                            number[i] = c.getString(1);
                        }
                        c.close();
                        // addcontact reads the staged numbers and email from DataBase itself.
                        addcontact();
                        if (!contacts) {
                            // Opened from favourites, the favourite-details screen, held in its
                            // static vactivity, is closed as well, so the user doesn't return to
                            // stale details.
                            contact_favorite_details.vactivity.finish();
                        }
                        finish();
                    } else {
                        Toast.makeText(contact_update.this, "Email not valid",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Empty email: the same save path, without pattern validation.
                    imagePath = "";
                    Cursor c = dataBase.getnumbercursor();
                    String[] number = new String[c.getCount()];
                    String[] numbertype = new String[c.getCount()];

                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToNext();
                        numbertype[i] = c.getString(0);
                        number[i] = c.getString(1);
                    }
                    c.close();

                    addcontact();
                    if (!contacts) {
                        contact_favorite_details.vactivity.finish();
                    }
                    finish();
                }

            } else

            {
                Toast.makeText(contact_update.this, "Name can not be empty",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Queues one delete of every raw contact whose CONTACT_ID equals id; once its raw contacts are
     * gone the provider drops the aggregate contact and its data rows. Failures are printed and
     * otherwise ignored.
     */
    public void deleteContact(String id) {
        ContentResolver cr = getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation
                .newDelete(RawContacts.CONTENT_URI)
                .withSelection(
                        ContactsContract.RawContacts.CONTACT_ID + " = ?",
                        new String[]{id}).build());
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Replaces the contact: records whether it was starred, deletes it, inserts a raw contact with
     * name, number, email and photo rows in one batch, then re-stars it, sets the ringtone and
     * finishes.
     */
    private void addcontact() {

        String tempnumber = "";
        boolean addfavorite = false;
        // This must run before deleteContact, because afterwards no contact has this id and the
        // query would find nothing.
        if (isFavorite(id)) {
            addfavorite = true;
        } else {
            addfavorite = false;
        }
        deleteContact(id);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // rawContactID is 0, the index of the raw-contact insert in ops; each data row
        // back-references it, so the insert must stay first in the batch.
        int rawContactID = ops.size();
        // Null account type and name create a local, device-only raw contact.
        ops.add(ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID)
                .withValue(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME,
                        name.getText().toString()).build());

        // A second StructuredName row stores the last_name field's text in MIDDLE_NAME.
        ops.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID,
                        rawContactID)
                .withValue(Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.MIDDLE_NAME, last_name.getText().toString()).build());


        // Staged rows hold the type label in column 0 and the number in column 1, and blank
        // numbers are skipped. A label containing "Mobile" is saved as TYPE_MOBILE and any other,
        // such as "Work" or "Home", as TYPE_OTHER. After the loop, tempnumber holds the last
        // non-blank number.
        Cursor c = dataBase.getnumbercursor();
        while (c.moveToNext()) {
            if (c.getString(1).trim().length() >= 1) {
                // The ringtone is set afterwards by looking the new contact up by this number.
                tempnumber = c.getString(1);
                if (c.getString(0).contains("Mobile")) {
                    ops.add(ContentProviderOperation
                            .newInsert(
                                    Data.CONTENT_URI)
                            .withValueBackReference(
                                    Data.RAW_CONTACT_ID,
                                    rawContactID)
                            .withValue(
                                    Data.MIMETYPE,
                                    Phone.CONTENT_ITEM_TYPE)
                            .withValue(
                                    Phone.NUMBER,
                                    c.getString(1))
                            .withValue(
                                    Phone.TYPE,
                                    Phone.TYPE_MOBILE)
                            .build());
                } else {
                    ops.add(ContentProviderOperation
                            .newInsert(
                                    Data.CONTENT_URI)
                            .withValueBackReference(
                                    Data.RAW_CONTACT_ID,
                                    rawContactID)
                            .withValue(
                                    Data.MIMETYPE,
                                    Phone.CONTENT_ITEM_TYPE)
                            .withValue(
                                    Phone.NUMBER,
                                    c.getString(1))
                            .withValue(
                                    Phone.TYPE,
                                    Phone.TYPE_OTHER)
                            .build());
                }

            }
        }
        c.close();

        // The trimmed staged email is inserted as a home email even when it is empty.
        ops.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID)
                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                .withValue(Email.DATA, dataBase.getemail().trim())
                .withValue(Email.TYPE, Email.TYPE_HOME).build());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (mBitmap != null) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 75. IS_SUPER_PRIMARY
            // makes this photo the contact's default.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
            ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                                    rawContactID)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY,
                                    1)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream
                                    .toByteArray()).build()

            );
            try {
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // If the batch throws, starring, ringtone and finish are skipped with no message.
            getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
            if (addfavorite == true) {
                ContentValues values = new ContentValues();
                // The new contact's id is not read from the batch results, so starring matches
                // DISPLAY_NAME against fname, and every contact with that display name is starred.
                String[] fv = {fname};
                values.put(ContactsContract.Contacts.STARRED, 1);
                getContentResolver().update(
                        ContactsContract.Contacts.CONTENT_URI, values,
                        ContactsContract.Contacts.DISPLAY_NAME + "= ?", fv);
            }
            if (Ringtone != null) {
                // The ringtone is applied through a phone lookup of tempnumber; with no saved
                // number that is "".
                setringtone(Ringtone, tempnumber);
            }
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Counts contacts that are both starred and have _ID equal to id; a count of one or more means
     * favourite. managedQuery leaves the cursor's lifecycle to the activity.
     */
    public boolean isFavorite(String id) {
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                Contacts.STARRED};
        String selection = Contacts.STARRED + "='1'" + " and " + Contacts._ID
                + "=?";
        Cursor phones = managedQuery(ContactsContract.Contacts.CONTENT_URI,
                projection, selection, new String[]{String.valueOf(id)}, null);
        int counter = phones.getCount();

        if (counter >= 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * PhoneLookup finds contacts with this number; the first match's _ID and LOOKUP_KEY build a
     * lookup URI, and its CUSTOM_RINGTONE is set to the URI string.
     */
    public void setringtone(Uri ringtone, String number) {
        Cursor data = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        number),
                new String[]{PhoneLookup._ID, PhoneLookup.LOOKUP_KEY}, null,
                null, null);

        // With no match the cursor is empty, getLong throws, the catch swallows it and finally
        // closes the cursor.
        data.moveToFirst();
        try {
            Uri contacts = Contacts.getLookupUri(
                    data.getLong(0),
                    data.getString(1));
            if (contacts != null) {
                ContentValues values = new ContentValues(1);
                values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtone.toString());
                getContentResolver().update(contacts, values, null, null);
                data.close();
            }

        } catch (Exception e) {

        } finally {
            data.close();
        }

    }

    @Override
    protected void onResume() {
        // Runs after onCreate as well, so the field text always comes from the fname and lname
        // mirrors.
        name.setText(fname);
        last_name.setText(lname);
        statusRow.resume();
        super.onResume();

    }

    @Override
    protected void onStop() {
        statusRow.stop();
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A ringtone result is stored in Ringtone and the list is rebuilt so the Ringtone row
        // shows its name.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Ringtone = data
                        .getData();
                showNumberList();
            }
        }
        if (requestCode == GALLERY_CODE && resultCode == RESULT_OK) {
            Uri picUri = data.getData();
            cropCapturedImage(picUri);
        }
        // The camera wrote to imagePath, so that file is cropped; ActivityNotFoundException
        // signals no activity handles the crop action.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri picUri = Uri.fromFile(new File(imagePath));
                    cropCapturedImage(picUri);
                } catch (ActivityNotFoundException anfe) {
                    Toast toast = Toast.makeText(contact_update.this,
                            "Sorry - your device doesn't support the crop action!",
                            Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // With "return-data" set, the crop returns a bitmap in the "data" extra. mBitmap keeps it
        // square for saving, the view shows the GraphicsUtil cropped form, and a PNG copy goes to
        // imagePath. Any failure is ignored and leaves the old photo.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                try {
                    Uri picUri = data.getData();
                    Bundle extras = data.getExtras();
                    mBitmap = (Bitmap) extras.getParcelable("data");
                    addcontimg.setImageBitmap(new GraphicsUtil().getCroppedBitmap(mBitmap));
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(imagePath));

                } catch (Exception e) {
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 256 by 256 and returned inline; the result
     * arrives as request 2.
     */
    public void cropCapturedImage(Uri picUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 2);
    }

    class FirstNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps fname equal to the field, both for onResume and for starring by display name
            // in addcontact.
            fname = name.getText().toString();

        }


    }

    class LastNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps lname equal to the field, which onResume writes back.
            lname = last_name.getText().toString();
        }

    }

    /**
     * getcontact.getnumber gives one row per type, where index 0 is Work, 1 Mobile, 2 Home and 3
     * Other, and null entries are skipped. A first pass counts the numbers and a second fills the
     * arrays. For example {{"111",null},{"222"}} gives t=2, with types Work and Mobile.
     */
    private void list() {

        getcontact con = new getcontact(contact_update.this);
        String num[][] = con.getnumber(id);
        int t = 0;
        for (int i = 0; i < num.length; i++) {
            for (String temp : num[i]) {
                if (temp != null) {
                    t++;
                }
            }
        }

        String[] numbertype = new String[t];
        String[] number = new String[t];
        // t is reused as the fill index and ends equal to the count again.
        t = 0;
        for (int i = 0; i < num.length; i++) {
            for (int ii = 0; ii < num[i].length; ii++) {
                if (num[i][ii] != null) {
                    if (i == 0) {
                        numbertype[t] = "Work";
                    }
                    if (i == 1) {
                        numbertype[t] = "Mobile";
                    }
                    if (i == 2) {
                        numbertype[t] = "Home";
                    }
                    if (i == 3) {
                        numbertype[t] = "Other";
                    }
                    number[t] = num[i][ii];
                    t++;
                }
            }
        }
        DataBase dataBase = new DataBase(contact_update.this);
        // Clearing first keeps rows from earlier opens from piling up in the staged table.
        dataBase.deleteupdatecontact();
        dataBase.insertupdatecontact(numbertype, number);
        String emailValue = "";

        // "Not Set" means no email; storing "" lets Done skip validation.
        if (con.getemail(id).contains("Not Set")) {
            emailValue = "";
        } else {
            emailValue = con.getemail(id);
        }
        dataBase.insertemail(emailValue);
        // The 3 extra slots hold the Add, Email and Ringtone rows that showNumberList appends after the
        // numbers.
        showNumberList(t + 3);
    }

    /**
     * t sizes the arrays. The staged rows fill them first, then the Add, Email and Ringtone rows
     * follow. The Ringtone row shows the name of the saved ringtone. When getringtone returns "Not
     * Set", the parsed URI has no scheme, so getFileName's getScheme().equals throws and the row
     * reads "Default".
     */
    public void showNumberList(int t) {
        DataBase dataBase = new DataBase(contact_update.this);
        String[] number = new String[t];
        String[] numbertype = new String[t];
        Cursor c = dataBase.getupdatecontact();
        int i = 0;
        for (i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            numbertype[i] = c.getString(0);
            number[i] = c.getString(1);
        }
        c.close();

        number[i] = "";
        numbertype[i] = "Add";
        i++;

        numbertype[i] = "Email";
        number[i] = dataBase.getemail();
        i++;

        numbertype[i] = "Ringtone";
        try {
            number[i] = getFileName(Uri.parse(new getcontact(contact_update.this)
                    .getringtone(id)));
        } catch (Exception e) {
            number[i] = "Default";
        }

        // The adapter gets the id and the current Ringtone as well as the row arrays.
        custom_number_add_list customList = new custom_number_add_list(
                contact_update.this, numbertype, number, typeface, id, Ringtone);
        numberlist.setAdapter(customList);
    }

    /**
     * Sizes the arrays from the staged row count plus three. A ringtone picked in this session
     * wins, shown by file name; otherwise the stored value is shown raw, for example "Not Set".
     */
    public void showNumberList() {
        DataBase dataBase = new DataBase(contact_update.this);
        Cursor c = dataBase.getupdatecontact();
        int t = c.getCount() + 3;

        String[] number = new String[t];
        String[] numbertype = new String[t];
        int i = 0;
        for (i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            numbertype[i] = c.getString(0);
            number[i] = c.getString(1);
        }
        c.close();

        number[i] = "";
        numbertype[i] = "Add";
        i++;

        numbertype[i] = "Email";
        number[i] = dataBase.getemail();
        i++;

        numbertype[i] = "Ringtone";
        getcontact con = new getcontact(contact_update.this);

        if (Ringtone != null) {
            number[i] = getFileName(Ringtone);
        } else {
            number[i] = con.getringtone(id);
        }

        custom_number_add_list customList = new custom_number_add_list(
                contact_update.this, numbertype, number, typeface, id, Ringtone);
        numberlist.setAdapter(customList);
        numberlist.deferNotifyDataSetChanged();

    }

    @Override
    protected void onPause() {


        // The reverse of the transition in onCreate.
        overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
        super.onPause();
    }

    /**
     * Returns the display name without its extension. A content URI is looked up by DISPLAY_NAME.
     * Otherwise the last path segment after '/' is used, for example "/x/ring.mp3" gives
     * "ring.mp3" and then "ring". The name is cut at the last '.', and a name with no
     * '.' is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        // A URI without a scheme makes getScheme return null, so this throws; showNumberList(int)
        // catches that.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // If the provider lacks this column, getColumnIndex gives -1 and getString
                    // throws; the catch leaves result null, so the path fallback below applies.
                    result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                }
            } catch (Throwable e) {
                cursor.close();
            }
            if (cursor != null) {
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
        // Only the last extension is removed: "ring.tone.mp3" gives "ring.tone".
        int dot = result.lastIndexOf('.');
        return dot == -1 ? result : result.substring(0, dot);
    }

}
