/*
 * Adapts a set of parallel string arrays, one slot per call-log row, into list rows that show
 * name, date, repeat count and a call-type icon. Every array is indexed by the same position, and
 * the row count comes from the name array passed to super, so the other arrays must be at least as
 * long. Rows whose contact id is null or empty keep their position but are hidden. On a shown row,
 * the info icon opens one of two contact screens depending on the result of an id lookup.
 */
package glorious.icaller.screen.Recents.calllog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;
import glorious.icaller.screen.Recents.contact_info_recent;
import glorious.icaller.screen.Recents.contact_info_recent1;
import glorious.icaller.screen.getcontact;

public class custom_calllog_list extends ArrayAdapter<String> {

    DataBase database;
    private final Activity context;
    private final String[] contactid;
    private final String[] number;
    private final String[] name;
    private final String[] date;
    private final String[] type;
    private final String[] total;
    private final String[] count;
    private final Typeface tf;

    public custom_calllog_list(Context context,String[] contactid,String[] number, String[] name,String[] date,String[] type,String[] total,Typeface tf,String[] count)
    {
        // The name array is the adapter's backing data, which fixes getCount.
        super(context, R.layout.list_calllog, name);

        this.tf=tf;
        // The cast requires the passed context to be an Activity, because getView needs its layout
        // inflater and startActivity.
        this.context = (Activity) context;
        this.contactid = contactid;
        this.number = number;
        this.name = name;
        this.date = date;
        this.type = type;
        this.total = total;
        this.count = count;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the recycled view argument is not used.
        View rowview = inflater.inflate(R.layout.list_calllog, null, true);
        LinearLayout mainrl = (LinearLayout) rowview
                .findViewById(R.id.linearLayout1);
        if(contactid[position]!=null && contactid[position].length() > 0)
        {
            mainrl.setVisibility(View.VISIBLE);
            final ImageView calltype = (ImageView) rowview.findViewById(R.id.ivcalltype);
            ImageView about =(ImageView)rowview.findViewById(R.id.about);
            TextView txtname = (TextView)rowview.findViewById(R.id.name);
            TextView txtdate=(TextView)rowview.findViewById(R.id.date);
            TextView txtnumbertype = (TextView)rowview.findViewById(R.id.numbertype);
            txtnumbertype.setTypeface(tf);


            about.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getcontact con = new getcontact(context);
                    String id = con.getidfromnumber(number[position]);

                    // If the returned id contains "not", only the number is passed on. Otherwise
                    // the lookup runs a second time to fill the id extra.
                    if(id.contains("not"))
                    {
                        Intent intent = new Intent(context,contact_info_recent1.class);
                        intent.putExtra("number", number[position]);
                        context.startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(context,contact_info_recent.class);
                        intent.putExtra("id",con.getidfromnumber(number[position]) );
                        intent.putExtra("number", number[position]);
                        context.startActivity(intent);
                    }
                }
            });


            // An empty name falls back to the placeholder label.
            if (name[position].length() <= 0)
            {
                txtname.setText("Unknow");
            } else
            {
                txtname.setText(name[position]);

            }
            // Counts "0" and "1" leave the name as it is; any other count is appended in brackets,
            // so name "Home" with count "3" shows "Home (3)".
            if(count[position].contentEquals("0") || count[position].contentEquals("1") )
            {
                txtname.setText(""+txtname.getText());
            }
            else
            {
                txtname.setText(txtname.getText()+" ("+count[position]+")");
            }
            txtdate.setText(date[position]);
            txtdate.setTypeface(tf);
            txtname.setTypeface(tf);
            // Any exception in this block, such as a null type entry, is swallowed and leaves the
            // icon as inflated.
            try
            {

                // The checks use contains, not equality, and run in order, so "12" counts as type
                // 1. A value matching neither "1" nor "2" hides the icon and paints the name red.
                if(type[position].contains("1"))
                {
                    calltype.setVisibility(View.INVISIBLE);
                }
                else if(type[position].contains("2"))
                {
                    calltype.setVisibility(View.VISIBLE);
                }
                else
                {
                    calltype.setVisibility(View.INVISIBLE);
                    txtname.setTextColor(Color.RED);
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            // The hidden row collapses with GONE, so it takes no space in the list.
            mainrl.setVisibility(View.GONE);
        }

        return rowview;


    }
}
