/*
 * Renders a contact's detail rows and acts on them. Number rows show call, message and chat
 * buttons, and action rows for remove, delete, hide caller id and block are chosen by substring
 * tests on the label. The hide and block code treats the last six slots as non-number rows and
 * uses only the slots before them as phone numbers. The fields hidez and blockz are shared by
 * every row and click handler, and they hold the hidden and blocked state between redraws. Remove
 * clears the contact's starred flag. Delete removes its raw contacts in one batch. Both close the
 * activity when they succeed.
 */
package glorious.icaller.screen.Favorite;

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

public class custom_number_list extends ArrayAdapter<String> {
    private final Typeface tf;
    private final Activity context;
    private final String[] numbertype;
    private final String[] number;
    /**
     * Contact id used for provider updates, the name lookup and the hide and block entries in
     * DataBase.
     */
    private final String id;
    DataBase dataBase;

    public custom_number_list(Context context, String[] numbertype,
                              String[] number, Typeface tf, String id) {
        // number is the backing data, so there is one row per entry, and numbertype must be at
        // least as long.
        super(context, R.layout.list_number_row, number);
        this.tf = tf;
        this.context = (Activity) context;
        this.numbertype = numbertype;
        this.number=number;
        this.id = id;
        dataBase = new DataBase(context);
    }

    /**
     * Zero means nothing is hidden or blocked, and nonzero means at least one number is. Both are
     * fields, so they persist across getView calls, and only the unhide or unblock clicks set them
     * back to 0.
     */
    int blockz=0,hidez=0;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowview = inflater.inflate(R.layout.list_number_row, null, true);

        final RelativeLayout numberrl = (RelativeLayout) rowview.findViewById(R.id.numberrl);
        RelativeLayout remove = (RelativeLayout) rowview.findViewById(R.id.remove);
        TextView txtremove = (TextView) rowview.findViewById(R.id.txtremove);
        TextView txtnumbertype = (TextView) rowview.findViewById(R.id.txttitle);
        ImageView meassage = (ImageView) rowview.findViewById(R.id.iv_message);
        final ImageView whatsapp = (ImageView) rowview.findViewById(R.id.iv_whatsapp);
        final ImageView call = (ImageView) rowview.findViewById(R.id.iv_call);
        RelativeLayout delete = (RelativeLayout) rowview.findViewById(R.id.delete);
        TextView txtdelete = (TextView) rowview.findViewById(R.id.txtdelete);

        RelativeLayout hide = (RelativeLayout) rowview.findViewById(R.id.hide);
        final TextView txthide = (TextView) rowview.findViewById(R.id.txthide);
        final RelativeLayout block = (RelativeLayout) rowview.findViewById(R.id.block);
        final TextView txtblock = (TextView) rowview.findViewById(R.id.txtblock);

        // The tests are case-sensitive and run in this order, so a label holding both "remove" and
        // "delete" shows only the remove row.
        if (numbertype[position].contains("remove")) {
            numberrl.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
            remove.setVisibility(View.VISIBLE);
            txtremove.setTypeface(tf);
            txtremove.setOnClickListener(new RemoveContactClickListener());
        } else if (numbertype[position].contains("delete")) {
            delete.setVisibility(View.VISIBLE);
            numberrl.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
            txtdelete.setTypeface(tf);
            txtdelete.setOnClickListener(new DeleteContactClickListener());
        } else if (numbertype[position].contains("hide")) {
            // One hidden number is enough to show "Unhide", so the scan stops at the first match.
            // Only the number rows, before the six fixed rows, hold phone numbers.
            for (int n = 0; n < number.length - 6; n++) {
                if (dataBase.checkhidecalleridnumber(number[n])) {
                    hidez++;
                    txthide.setText("Unhide Caller Id");
                    break;
                }
            }
            // hidez is not reset before the scan, so once any row has counted a hidden number,
            // this stays at "Unhide" on redraws.
            if(hidez==0){
                txthide.setText("Hide Caller Id");
            }
            delete.setVisibility(View.GONE);
            numberrl.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            hide.setVisibility(View.VISIBLE);
            block.setVisibility(View.GONE);
            txthide.setTypeface(tf);
            final TextView finalTxthide = txthide;
            txthide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(hidez==0) {
                        finalTxthide.setText("Unhide Caller Id");
                        // Every phone number is added under the same contact id. Afterwards hidez
                        // equals the count of phone numbers.
                        for (int n = 0; n < number.length - 6; n++) {
                            hidez++;
                            dataBase.addhidecalleridnumber(number[n], id);
                        }
                    }else{
                        hidez=0;
                        finalTxthide.setText("Hide Caller Id");
                        // The removal is keyed only by the contact id, so one call covers all of
                        // the contact's numbers; the loop repeats it once for each slot.
                        for (int i=0;i<number.length;i++) {
                            dataBase.removehidecalleridnumber(id);
                        }
                    }
                }
            });
        } else if (numbertype[position].contains("block")) {
            for (int n = 0; n < number.length - 6; n++) {
                if (dataBase.checkblocknumber(number[n])) {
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
                public void onClick(View view) {
                    if(blockz==0) {
                        txtblock.setText("UnBlock Number");
                        // Each phone number is stored under the contact id, and afterwards blockz
                        // equals the number of phone numbers, for example 3 for 3 numbers.
                        for (int n = 0; n < number.length - 6; n++) {
                            blockz++;
                            dataBase.addblocknumber(number[n], id);
                        }
                    }else{
                        blockz=0;
                        txtblock.setText("Block Number");
                        for (int i=0;i<number.length;i++) {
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
            // The contact's name is resolved from the id, and the chat button is shown only if
            // getWhatsAppNumbers finds a matching account entry. This runs two provider queries
            // for each number row drawn.
            getcontact getControllObject = new getcontact(context);
            if (getWhatsAppNumbers(getControllObject.getname(id))) {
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

        // This runs after the branch, so rows labelled "Email" or "Ring Tone", with that spelling
        // and space, show the number section but with all three action buttons hidden.
        if (numbertype[position].contains("Email") || numbertype[position].contains("Ring Tone")) {
            call.setVisibility(View.GONE);
            meassage.setVisibility(View.GONE);
            whatsapp.setVisibility(View.GONE);
        }

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smsto: intent is tied to the chat app's package. If that app is not
                // installed, startActivity throws, and the catch shows a toast.
                try {
                    //If Whatsapp installed the perform action
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number[position]));
                    mIntent.setPackage("com.whatsapp");
                    mIntent.putExtra("chat", true);
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    //Else show Toast message
                    Toast.makeText(context, "Whatsapp error", Toast.LENGTH_SHORT).show();
                }
            }


        });


        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // ACTION_CALL dials straight away, so it needs CALL_PHONE. The two extras ask for
                // the first SIM slot on devices that read them.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(ussdToCallableUri(number[position]) );
                intent.putExtra("com.android.phone.extra.slot", 0); //For sim 1
                intent.putExtra("simSlot", 0); //For sim 1
                // Without the permission, only a toast is shown and no call is placed.
                if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context,"please grant the permission",Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(intent);
                }
            }
        });

        meassage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSMS(number[position]);
            }
        });

        return rowview;
    }

    /**
     * Builds a tel: Uri that keeps '#' in a USSD code. For example, "*123#" becomes "tel:*123%23".
     */
    private Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        // A value that already starts with "tel:" is kept as is, so the scheme is not doubled.
        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        for(char c : ussd.toCharArray()) {

            // A raw '#' would begin the Uri fragment and cut off the rest of the code, so it is
            // encoded as %23.
            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    public void sendSMS(String phoneNo) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The sms: scheme opens a messaging app with the recipient filled in.
                sendIntent.setData(Uri.parse("sms:" + phoneNo));
                context.startActivity(sendIntent);
    }

    class RemoveContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
                // Setting STARRED to 0 on the aggregate contact with this _ID removes it from
                // favorites. The screen then closes whether or not any row matched.
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.STARRED, 0);
                context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?", new String[]{"" + id});
                context.finish();
        }
    }

    class DeleteContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The activity stays open when deleting fails, so the user sees the toast.
            if (!deleteContact(context,id)) {
                Toast.makeText(context, "Contact not deleted", Toast.LENGTH_SHORT).show();
                return;
            }
            context.finish();
        }
    }

    public boolean deleteContact(Context ctx, String id) {
        ContentResolver cr = ctx.getContentResolver();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Deletes every raw contact belonging to the aggregate, and the contacts provider drops
        // the aggregate once none are left. A failure is printed and returns false, so the caller
        // keeps the activity open.
        ops.add(ContentProviderOperation.newDelete(
                ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(
                        ContactsContract.RawContacts.CONTACT_ID + " = ?",
                        new String[] { id })
                .build());

        try {
            // The batch runs in one call. Any provider error is caught below and turns into false.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            ops.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true as soon as a raw contact from the chat account with exactly this display name
     * has a non-empty DATA3 in its profile data row. The match is by name only, so two contacts
     * with the same name get the same answer. Both cursors are closed on every return path.
     */
    public boolean getWhatsAppNumbers(String contactName) {
        // Looks for raw contacts of the chat account whose primary display name equals contactName
        // exactly.
        Cursor whatsappContactCursor = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " +
                        ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                new String[] { "com.whatsapp", contactName }, null);
        // Each matching raw contact is checked in turn, and the scan stops at the first one with
        // profile data.
        while (whatsappContactCursor.moveToNext()) {
            String rawContactId = whatsappContactCursor.getString(whatsappContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
            String phoneNumber = null;
            Cursor profileCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.DATA3 },
                    ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
                    new String[] { "vnd.android.cursor.item/vnd.com.whatsapp.profile", rawContactId }, null);
            // DATA3 is read from the chat app's profile data rows for this raw contact. A null or
            // empty value is skipped.
            while (profileCursor.moveToNext()) {
                phoneNumber = profileCursor.getString(0);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (phoneNumber.startsWith("Message ")) {
                        phoneNumber.replace("Message ", "");
                    }
                    // Both cursors are closed before the early return, because the loops that
                    // would close them are left here.
                    profileCursor.close();
                    whatsappContactCursor.close();
                    return true;
                }
            }
            profileCursor.close();
        }
        whatsappContactCursor.close();
        return false;
    }
}
