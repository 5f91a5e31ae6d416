/*
 * Renders one contact's detail screen as a list in which numbertype[position] picks which section
 * of the row layout is shown: a phone or email row with call, message and chat buttons, or a
 * single action row (favorite toggle, delete contact, add contact, hide caller ID, block). All
 * actions share the contact id passed in. Favorite and delete write to the contacts provider,
 * while hide and block write to DataBase for every number in phonenumbers. The counters hidez and
 * blockz are adapter fields, so a state found while binding decides what the next click does.
 */
package glorious.icaller.screen.Recents;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.t9.addcontact.contact_new_add;

import java.util.ArrayList;

public class custom_number_list extends ArrayAdapter<String> {

    DataBase dataBase;
    private final Activity context;
    /**
     * Parallel to number: numbertype[k] labels number[k] or names an action row, so it must be at
     * least as long as number.
     */
    private final String[] numbertype;
    private final String[] number;
    private final String id;
    private final Typeface tf;
    /**
     * Zero means none of the contact's phone numbers was found in (or added to) the block table;
     * any positive value means the row currently offers unblocking.
     */
    int blockz = 0;
    int hidez = 0;
    private ArrayList<String> recentList;
    private final ArrayList<String> phonenumbers = new ArrayList<String>();

    public custom_number_list(Context context, String[] numbertype, String[] number, Typeface tf, String id) {
        // Passing number makes the adapter's count number.length, so position is valid for both
        // arrays.
        super(context, R.layout.list_number_row, number);
        this.tf = tf;
        this.dataBase=new DataBase(context);
        this.context = (Activity) context;
        this.numbertype = numbertype;
        this.number = number;
        this.id = id;
        // Hide and block act on the phone-number rows only, not on the email, ringtone or action
        // rows.
        for (int k = 0; k < number.length; k++) {
            // matches needs the whole string to equal one of the four words, so "Mobile" is kept
            // but "Email" or "Work Fax" is not. A null entry here throws NullPointerException
            // before getView's null check is ever reached.
            if (numbertype[k].matches("Work|Mobile|Home|Other")) phonenumbers.add(number[k]);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so each bind
        // attaches fresh listeners.
        final View rowview = inflater.inflate(R.layout.list_number_row, null, true);

        final TextView txtnumbertype = (TextView) rowview.findViewById(R.id.txttitle);
        ImageView call = (ImageView) rowview.findViewById(R.id.iv_call);

        RelativeLayout numberrl = (RelativeLayout) rowview.findViewById(R.id.numberrl);

        RelativeLayout remove = (RelativeLayout) rowview.findViewById(R.id.remove);
        final TextView txtremove = (TextView) rowview.findViewById(R.id.txtremove);

        ImageView meassage = (ImageView) rowview.findViewById(R.id.iv_message);

        final ImageView whatsapp = (ImageView) rowview.findViewById(R.id.iv_whatsapp);

        RelativeLayout delete = (RelativeLayout) rowview.findViewById(R.id.delete);
        final TextView txtdelete = (TextView) rowview.findViewById(R.id.txtdelete);

        RelativeLayout add = (RelativeLayout) rowview.findViewById(R.id.add);
        final TextView txtadd = (TextView) rowview.findViewById(R.id.txtadd);

        RelativeLayout hide = (RelativeLayout) rowview.findViewById(R.id.hide);
        final TextView txthide = (TextView) rowview.findViewById(R.id.txthide);

        RelativeLayout block = (RelativeLayout) rowview.findViewById(R.id.block);
        final TextView txtblock = (TextView) rowview.findViewById(R.id.txtblock);

        // The tests below are case-sensitive substring checks tried in order, and the first match
        // wins. A phone row such as "Mobile" matches none of them and falls through to the final
        // branch.
        if (numbertype[position] != null) {
            if (numbertype[position].contains("remove")) {
                // The starred state is read from the provider on each bind, so the label reflects
                // edits made elsewhere.
                if (isFavorite(id)) {
                    txtremove.setText("Remove to Favorite");
                } else {
                    txtremove.setText("Add to Favorite");
                }

                numberrl.setVisibility(View.GONE);
                remove.setVisibility(View.VISIBLE);
                delete.setVisibility(View.GONE);
                hide.setVisibility(View.GONE);
                block.setVisibility(View.GONE);
                txtremove.setTypeface(tf);
                txtremove.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The state is checked again at click time rather than trusting the label,
                        // then STARRED is set on the Contacts row whose _ID equals id.
                        if (isFavorite(id)) {
                            ContentValues values = new ContentValues();
                            values.put(ContactsContract.Contacts.STARRED, 0);
                            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{"" + id});
                            txtremove.setText("Add to Favorite");
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(ContactsContract.Contacts.STARRED, 1);
                            context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{"" + id});
                            txtremove.setText("Remove to Favorite");
                        }
                    }
                });
            } else if (numbertype[position].contains("delete")) {
                delete.setVisibility(View.VISIBLE);
                numberrl.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                hide.setVisibility(View.GONE);
                block.setVisibility(View.GONE);
                txtdelete.setTypeface(tf);
                txtdelete.setOnClickListener(new DeleteContactClickListener());
            } else if (numbertype[position].contains("add")) {
                add.setVisibility(View.VISIBLE);
                hide.setVisibility(View.GONE);
                block.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                numberrl.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                txtadd.setTypeface(tf);
                txtadd.setOnClickListener(new AddContactClickListener());
            } else if (numbertype[position].contains("hide")) {
                // Only one stored number is needed. For example, with numbers A and B where only B
                // is hidden, the loop breaks at B with hidez at 1, and the label offers unhiding.
                for (String checkhidecalleridnumber : phonenumbers) {
                    if (dataBase.checkhidecalleridnumber(checkhidecalleridnumber)){
                        hidez++;
                        txthide.setText("Unhide Caller Id");
                        break;
                    }
                }
                if (hidez==0){
                    txthide.setText("Hide Caller Id");
                }
                delete.setVisibility(View.GONE);
                numberrl.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                hide.setVisibility(View.VISIBLE);
                block.setVisibility(View.GONE);
                txthide.setTypeface(tf);
                txthide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If hidez is zero, every phone number is stored under this id. Otherwise
                        // the entries are removed by id, once per row.
                        if (hidez==0){
                            // After this loop hidez equals the number of phone numbers (for
                            // example 2), so the next click takes the removal branch.
                            txthide.setText("Unhide Caller Id");
                            for (String addhidecalleridnumber : phonenumbers) {
                                hidez++;
                                dataBase.addhidecalleridnumber(addhidecalleridnumber,id);
                            }
                        }else {
                            // hidez is reset first so that the next click adds the numbers again.
                            hidez=0;
                            txthide.setText("Hide Caller Id");
                            for (int k=0;k<number.length;k++){
                                dataBase.removehidecalleridnumber(id);
                            }
                        }
                    }
                });
            } else if (numbertype[position].contains("block")) {
                // Same check as the hide row, but against the block table. One blocked number is
                // enough to show the unblock label.
                for (String checkblocknumber : phonenumbers) {
                    if (dataBase.checkblocknumber(checkblocknumber)){
                        blockz++;
                        txtblock.setText("UnBlock Number");
                        break;
                    }
                }
                if (blockz==0){
                    txtblock.setText("Block Number");
                }
                delete.setVisibility(View.GONE);
                numberrl.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
                hide.setVisibility(View.GONE);
                block.setVisibility(View.VISIBLE);
                txtblock.setTypeface(tf);
                txtblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If blockz is zero, every phone number is stored under this id. Otherwise
                        // the entries are removed by id, once per row.
                        if (blockz==0){
                            // After this loop blockz is nonzero, which sends the next click to the
                            // unblock branch.
                            txtblock.setText("UnBlock Number");
                            for (String addblocknumber : phonenumbers) {
                                blockz++;
                                dataBase.addblocknumber(addblocknumber,id);
                            }
                        }else {
                            // blockz is reset so the row toggles back to blocking on the next
                            // click.
                            blockz=0;
                            txtblock.setText("Block Number");
                            for (int k=0;k<number.length;k++){
                                dataBase.removeblocknumber(id);
                            }
                        }
                    }
                });
            } else {

                numberrl.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                hide.setVisibility(View.GONE);
                block.setVisibility(View.GONE);

                // The chat icon depends on a lookup by the contact's display name, which is
                // resolved from id. Two provider queries run for every bound phone row.
                if (getWhatsAppNumbers(new getcontact(context).getname(id))) {
                    whatsapp.setVisibility(View.VISIBLE);
                } else {
                    whatsapp.setVisibility(View.GONE);
                }

                final TextView txtnumber = (TextView) rowview.findViewById(R.id.txtnumber);
                txtnumbertype.setText(numbertype[position]);
                txtnumbertype.setTypeface(tf);
                txtnumber.setText(number[position]);
                txtnumber.setTypeface(tf);
            }
            // This runs after the branch above, so email and ringtone rows lose the call, message
            // and chat buttons even if the chat icon was just made visible.
            if (numbertype[position].contains("Email") || numbertype[position].contains("Ring Tone")) {
                call.setVisibility(View.GONE);
                meassage.setVisibility(View.GONE);
                whatsapp.setVisibility(View.GONE);
            }
        } else {
            // A null type still returns the inflated row with the layout's default visibility, and
            // the click handlers below are attached to it.
            Toast.makeText(context, "No data found!!", Toast.LENGTH_SHORT).show();
        }

        whatsapp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // setPackage limits the intent to the com.whatsapp package. If that app is
                    // missing, startActivity throws and the toast is shown instead.
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number[position]));
                    mIntent.setPackage("com.whatsapp");
                    mIntent.putExtra("chat", true);
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    Toast.makeText(context, "Whatsapp error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The URI is built before the CALL_PHONE check. Without that permission the
                // handler shows a toast and returns without dialing.
                intent.setData(ussdToCallableUri(number[position]));
                intent.putExtra("com.android.phone.extra.slot", 0);
                intent.putExtra("simSlot", 0);
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "please grant the permission", Toast.LENGTH_SHORT).show();
                    return;
                }
                context.startActivity(intent);
            }

        });

        meassage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS(number[position]);
            }
        });

        return rowview;
    }

    // Builds a tel: URI, encoding '#' so USSD codes are dialed intact
    private Uri ussdToCallableUri(String ussd) {
        // Example: "*123#" becomes "tel:*123%23". Input that already starts with "tel:" gets no
        // second prefix.
        String uriString = "";

        if (!ussd.startsWith("tel:"))
            uriString += "tel:";

        for (char c : ussd.toCharArray()) {
            if (c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Deletes every raw contact under id, then closes the activity so it no longer shows the
     * removed contact.
     */
    class DeleteContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            deleteContact(context, id);
            context.finish();
        }
    }

    class AddContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, contact_new_add.class);
            // Only the first entry of number is handed to the add-contact screen, whichever row
            // was clicked.
            intent.putExtra("number", number[0]);
            context.startActivity(intent);
            context.finish();
        }
    }

    public void sendSMS(String phoneNo) {
        // ACTION_VIEW with an sms: URI opens a composer addressed to phoneNo, and nothing is sent
        // automatically.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" + phoneNo));
        context.startActivity(sendIntent);
    }

    /**
     * Looks for raw contacts of account type com.whatsapp whose primary display name equals
     * contactName. For each one it looks for a data row with that app's profile MIME type, and
     * returns true on the first non-empty DATA3. Any exception, including a null cursor, yields
     * false, so the icon stays hidden.
     */
    public boolean getWhatsAppNumbers(String contactName) {
        try {
            String whatsapp = "com.whatsapp";
            String where = ContactsContract.RawContacts.ACCOUNT_TYPE
                    + "= ? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
                    + " = ?";
            String[] params = new String[] { whatsapp, contactName };
            String rawContactId;
            Cursor rawContactCursor = context.getContentResolver()
                    .query(ContactsContract.RawContacts.CONTENT_URI,
                            new String[] { ContactsContract.RawContacts._ID }, where,
                            params, null);
            while (rawContactCursor.moveToNext()) {
                rawContactId = rawContactCursor.getString(rawContactCursor
                        .getColumnIndex(ContactsContract.RawContacts._ID));
                Cursor profileCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[] {ContactsContract.Data.DATA3 },
                        ContactsContract.Data.MIMETYPE + " = ? AND "
                                + ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
                        new String[] {"vnd.android.cursor.item/vnd.com.whatsapp.profile",  rawContactId}, null);

                while (profileCursor.moveToNext()) {
                    String number = profileCursor.getString(0);
                    if (!TextUtils.isEmpty(number)) {
                        if (number.startsWith("Message ")) {
                            number = number.replace("Message ", "");
                        }
                        // Both cursors are closed before the early return, because the outer loop
                        // will not reach its own close.
                        profileCursor.close();
                        rawContactCursor.close();
                        return true;
                    }
                }
                profileCursor.close();
            }
            rawContactCursor.close();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts Contacts rows that are starred and have this _id, so a count of one or more means
     * favorite. The cursor is closed on both paths.
     */
    public boolean isFavorite(String id) {
        boolean isfavorite=false;
        Cursor cur=context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.STARRED},ContactsContract.Contacts.STARRED+"='1' and _id=?",new String[] {String.valueOf(id)},null);
        if(cur.getCount() >= 1)
        {
            isfavorite=true;
            cur.close();
        }else{
            isfavorite=false;
            cur.close();
        }
        return isfavorite;
    }

    public void deleteContact(Context context, String id) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // A single batch deletes all RawContacts rows linked to the aggregate contact id.
            ops.add(ContentProviderOperation
                    .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { id }).build());
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
        } catch (Exception e) {
            // Failures are only printed, so the delete listener still finishes the activity when
            // deletion fails.
            e.printStackTrace();
        }
    }


}
