/*
 * Turns two parallel arrays describing one contact into list rows: each label in numbertype picks
 * which section of a shared row layout is shown, and the value at the same index in number fills
 * it. The sections are a favorite toggle, a delete action, a hide-caller-id toggle, a block
 * toggle, or a detail row with call, SMS and WhatsApp buttons. Favorite state and deletion go
 * through the Android contacts provider, while hide and block state live in DataBase, keyed by
 * number and contact id. The click listeners read the adapter's fields, including the hidez and
 * blockz counters that are set while rows are drawn.
 */
package glorious.icaller.screen.Contacts;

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

import java.util.ArrayList;

/**
 * numbertype and number are indexed by list position, and number is the array handed to
 * ArrayAdapter, so its length sets the row count. Hide and block treat only the entries before the
 * last six as phone numbers.
 */
public class custom_number_list  extends ArrayAdapter<String> {
    private final Typeface tf;
    /**
     * The cast throws ClassCastException unless an Activity is passed, and the Activity is needed
     * for getLayoutInflater, startActivity and finish.
     */
    private final Activity context;
    private final String[] numbertype;
    private final String[] number;
    /**
     * The contact id is matched as Contacts._ID for favorites and as RawContacts.CONTACT_ID for
     * deletion, stored as the owner in DataBase, and passed to getcontact.getname.
     */
    private final String id;
    /**
     * A value of zero means no number of this contact was found in the hide or block table when
     * its row was drawn. The matching click listener reads the counter to choose between adding
     * and removing.
     */
    int blockz = 0, hidez = 0;
    DataBase dataBase;

    public custom_number_list(Context context, String[] numbertype, String[] number, Typeface tf, String id) {
        super(context, R.layout.list_number_row, number);
        this.tf = tf;
        this.context = (Activity) context;
        this.numbertype = numbertype;
        this.number = number;
        this.id = id;
        dataBase = new DataBase(context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and the recycled view argument is ignored. Every
        // row therefore starts with all sections present, and each branch below hides the sections
        // it does not use.
        View rowview = inflater.inflate(R.layout.list_number_row, null, true);

        TextView txtnumbertype = (TextView) rowview.findViewById(R.id.txttitle);

        ImageView call = (ImageView) rowview.findViewById(R.id.iv_call);
        RelativeLayout numberrl = (RelativeLayout) rowview.findViewById(R.id.numberrl);
        final RelativeLayout remove = (RelativeLayout) rowview.findViewById(R.id.remove);
        final TextView txtremove = (TextView) rowview.findViewById(R.id.txtremove);
        final ImageView meassage = (ImageView) rowview.findViewById(R.id.iv_message);
        final ImageView whatsapp = (ImageView) rowview.findViewById(R.id.iv_whatsapp);

        final RelativeLayout delete = (RelativeLayout) rowview.findViewById(R.id.delete);
        final TextView txtdelete = (TextView) rowview.findViewById(R.id.txtdelete);

        final RelativeLayout hide = (RelativeLayout) rowview.findViewById(R.id.hide);
        final TextView txthide = (TextView) rowview.findViewById(R.id.txthide);

        RelativeLayout block = (RelativeLayout) rowview.findViewById(R.id.block);
        final TextView txtblock = (TextView) rowview.findViewById(R.id.txtblock);

        // Labels are matched by substring, and the checks run in this order, so a label containing
        // several keywords takes the first branch that matches.
        if (numbertype[position].contains("remove")) {

            // The starred flag is read from the provider each time the row is drawn, so the text
            // reflects changes made outside this screen.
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


                    // The provider is queried again on each click instead of trusting the button
                    // text. The update then writes STARRED as 0 or 1 only on the Contacts row
                    // whose _ID equals id.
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

        }else if(numbertype[position].contains("delete")){

            delete.setVisibility(View.VISIBLE);
            numberrl.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            block.setVisibility(View.GONE);

            txtdelete.setTypeface(tf);
            // Deletion and the follow-up navigation live in DeleteContactListener, which reaches
            // id and context through the enclosing adapter.
            txtdelete.setOnClickListener(new DeleteContactListener());

        }else if(numbertype[position].contains("hide")){

            // Stops at the first listed number, because one hidden number is enough to offer
            // "Unhide" for the whole contact. Only the number rows, before the six fixed rows,
            // hold phone numbers.
            for (int n = 0; n < number.length - 6; n++) {
                boolean b = dataBase.checkhidecalleridnumber(number[n]);

                if (b) {
                    hidez++;
                    txthide.setText("Unhide Caller Id");
                    break;
                }

            }

            // Example: for a contact with two numbers, number.length is 8, so only indexes 0 and 1
            // are checked. If neither is in the hide table, hidez stays 0 and the row offers
            // hiding.
            if(hidez==0){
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

                    // Hiding stores every number with the contact id and leaves hidez equal to the
                    // count of numbers, so the next click takes the unhide branch. Unhiding
                    // removes entries by contact id alone.
                    if(hidez==0){
                        txthide.setText("Unhide Caller Id");
                        for (int n = 0; n < number.length - 6; n++) {
                            hidez++;
                            dataBase.addhidecalleridnumber(number[n], id);
                        }
                    }else {
                        hidez=0;
                        txthide.setText("Hide Caller Id");
                        for(int i = 0;i<number.length;i++){
                            dataBase.removehidecalleridnumber(id);
                        }
                    }
                }
            });
        }else if(numbertype[position].contains("block")){
            // This mirrors the hide row, using the block table and the blockz counter instead.
            for (int n = 0; n < number.length - 6; n++) {
                boolean b = dataBase.checkblocknumber(number[n]);

                if (b) {
                    blockz++;
                    txtblock.setText("UnBlock Number");
                    break;
                }

            }

            if(blockz==0){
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

                    // Blocking adds each phone number with the contact id and makes blockz
                    // non-zero. Unblocking resets the counter and removes entries keyed only by
                    // the contact id.
                    if(blockz==0){
                        txtblock.setText("UnBlock Number");
                        for (int n = 0; n < number.length - 6; n++) {
                            blockz++;
                            dataBase.addblocknumber(number[n], id);
                        }
                    }else {
                        blockz=0;
                        txtblock.setText("Block Number");
                        for (int i = 0; i < number.length; i++) {
                            dataBase.removeblocknumber(id);
                        }
                    }
                }
            });

        }else {

            numberrl.setVisibility(View.VISIBLE);
            remove.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            block.setVisibility(View.GONE);

            // The button is shown only when a raw contact under the com.whatsapp account has the
            // same display name and a non-empty WhatsApp profile entry. This runs two provider
            // queries per row on the UI thread.
            if (getWhatsAppNumbers(new getcontact(context).getname(id))) {
                whatsapp.setVisibility(View.VISIBLE);
            } else {
                whatsapp.setVisibility(View.GONE);
            }

            TextView txtnumber = (TextView) rowview.findViewById(R.id.txtnumber);
            txtnumbertype.setText(numbertype[position]);
            txtnumbertype.setTypeface(tf);
            txtnumber.setText(number[position]);
            txtnumber.setTypeface(tf);
        }

        // This check runs after the branch above, so a label containing Email or Ring Tone hides
        // the call, message and WhatsApp icons whichever section is showing.
        if (numbertype[position].contains("Email") || numbertype[position].contains("Ring Tone")) {
            call.setVisibility(View.GONE);
            meassage.setVisibility(View.GONE);
            whatsapp.setVisibility(View.GONE);
        }

        // The listeners below are attached to every row, including the action rows, and each reads
        // the number at this row's index.
        final int pos = position;
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The intent is limited to the WhatsApp package. Any exception, such as
                    // ActivityNotFoundException when the app is absent, is swallowed, so the tap
                    // does nothing.
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number[pos]));
                    mIntent.setPackage("com.whatsapp");
                    mIntent.putExtra("chat", true);
                    context.startActivity(mIntent);

                } catch (Exception e) {
                }
            }
        });


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(ussdToCallableUri(number[pos]));
                // Ask for the first SIM slot
                intent.putExtra("com.android.phone.extra.slot", 0);
                intent.putExtra("simSlot", 0);

                // The permission is checked at click time. Without it the user only sees a toast
                // and no call is placed.
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "please grant the permission", Toast.LENGTH_SHORT).show();
                } else
                    context.startActivity(intent);
            }
        });

        meassage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS(number[pos]);
            }
        });

        return rowview;
    }

    // Builds a tel: URI, encoding '#' so USSD codes are dialed intact
    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        // Example: "*123#" becomes "tel:*123%23", because each '#' is percent-encoded and the
        // prefix is added only when it is missing.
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
     * ACTION_VIEW with an sms: URI opens a messaging app with the recipient filled in. The
     * startActivity call has no try block, so a missing handler throws.
     */
    public void sendSMS(String phoneNo) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" + phoneNo));
        context.startActivity(sendIntent);
    }

    /**
     * The contact is deleted, and the contact list is reopened because this screen's contact no
     * longer exists. A failed delete only shows a toast.
     */
    class DeleteContactListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!deleteContact(context, id)) {
                Toast.makeText(context, "Contact not deleted", Toast.LENGTH_SHORT).show();
                return;
            }
            // The contact list is started before this Activity finishes, so the user lands back on
            // the list.
            context.startActivity(new Intent(context, contacts_Activity.class));
            context.finish();
        }
    }

    /**
     * The match is by display name, not contact id, so any contact sharing the name can make this
     * true. Both cursors are closed before the early return, and the outer cursor is closed again
     * on the normal exit path.
     */
    public boolean getWhatsAppNumbers(String name) {
        Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND "
                + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[]{"com.whatsapp", name}, null);
        while (rawContactCursor.moveToNext()) {
            String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DATA3},
                    ContactsContract.Data.MIMETYPE + " = ? AND "
                            + ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ",
                    new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile", rawContactId},
                    null);

            while (cursor.moveToNext()) {
                String uid = cursor.getString(0);
                if (!TextUtils.isEmpty(uid)) {
                    if (uid.startsWith("Message ")) {
                        uid.replace("Message ", "");
                    }
                    rawContactCursor.close();
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        rawContactCursor.close();
        return false;
    }

    /**
     * The selection requires STARRED='1' and the given _ID, so any returned row means the contact
     * is starred. The cursor is closed on both paths.
     */
    public boolean isFavorite(String id) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED}, ContactsContract.Contacts.STARRED + "='1' and " + ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(id)}, null);

        if (cursor.getCount() >= 1) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * The phone argument is compared with RawContacts.CONTACT_ID, and the only caller passes the
     * contact id. Deleting every raw contact of that contact removes the aggregated contact as
     * well.
     */
    public boolean deleteContact(Context ctx, String phone) {

        ContentResolver cr = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{phone})
                .build());


        // A failure is printed and returns false, so the caller keeps this screen open instead of
        // reopening the contact list.
        try {
            // applyBatch can throw RemoteException or OperationApplicationException, and both are
            // caught by the general Exception handler.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
