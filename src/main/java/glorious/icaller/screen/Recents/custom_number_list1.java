/*
 * Lists one contact's call history using parallel lists indexed by position, and takes its count
 * from date. A detailtype entry containing "0" marks a heading row that shows the date text. Any
 * other row shows a call's time, a type label from settype and, except for cancelled calls, a
 * duration formatted by settime.
 */
package glorious.icaller.screen.Recents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import glorious.icaller.screen.DataBase;
import glorious.icaller.screen.R;

import java.util.ArrayList;

public class custom_number_list1 extends ArrayAdapter<String> {

    DataBase dataBase;
    private final Activity context;
    ArrayList<String> calltype;
    ArrayList<String> detailtype;
    ArrayList<String> date;
    ArrayList<String> callduration;
    private final Typeface tf;
    int blockz = 0;
    int hidez = 0;

    /**
     * detailtype, calltype and callduration must each be at least as long as date, since getView
     * indexes them by the same position.
     */
    public custom_number_list1(Context context, ArrayList<String> detailtype, ArrayList<String> date, ArrayList<String> calltype, ArrayList<String> callduration, Typeface tf) {
        super(context, R.layout.list_number_call_log, date);
        this.tf = tf;
        this.dataBase=new DataBase(context);
        this.context = (Activity) context;
        this.detailtype=detailtype;
        this.date = date;
        this.calltype = calltype;
        this.callduration = callduration;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        final View rowview = inflater.inflate(R.layout.list_number_call_log, null, true);

        RelativeLayout titlerl = (RelativeLayout) rowview.findViewById(R.id.titlerl);
        RelativeLayout callrl = (RelativeLayout) rowview.findViewById(R.id.callrl);

        TextView txttitle = (TextView) rowview.findViewById(R.id.txttitle);
        TextView txttime = (TextView) rowview.findViewById(R.id.txttime);
        TextView txttype = (TextView) rowview.findViewById(R.id.txttype);
        TextView txtduration = (TextView) rowview.findViewById(R.id.txtduration);

        // This is a substring test, so any detailtype containing the character 0 makes a heading
        // row.
        if (detailtype.get(position).contains("0")){
            titlerl.setVisibility(View.VISIBLE);
            callrl.setVisibility(View.GONE);
            txttitle.setText(date.get(position));
            txttitle.setTypeface(tf);
        }else{
            titlerl.setVisibility(View.GONE);
            callrl.setVisibility(View.VISIBLE);
            txttime.setText(date.get(position));
            txttype.setText(settype(calltype.get(position)));
            // Calls whose type contains "3" are labeled cancelled and get no duration text.
            if (!calltype.get(position).contains("3")){
                txtduration.setText(settime(callduration.get(position)));
            }
            txttime.setTypeface(tf);
            txttype.setTypeface(tf);
            txtduration.setTypeface(tf);
        }
        return rowview;
    }

    /**
     * The checks run in order 1, 2, 3, so a value like "13" reads as incoming. An unmatched value
     * returns an empty string.
     */
    private String settype(String s) {
        String a="";
        if(s.contains("1")){
            a="Incoming Call";
        }else if(s.contains("2")){
            a="Outcoming Call";
        }else if(s.contains("3")){
            a="Cancelled Call";
        }
        return a;
    }


    /**
     * Example: 3725 seconds gives s=5, m=62%60=2 and h=1, which is "01:02:05". Hours do not wrap,
     * so 360000 gives "100:00:00". A non-numeric input throws NumberFormatException out of
     * getView.
     */
    public String settime(String second) {
        String time="";
        int sec=Integer.parseInt(second);

        int s = sec % 60;
        int m = (sec / 60) % 60;
        int h = (sec / 60) / 60;

        if (h<10){
            time=time+"0"+h+":";
        }else {
            time=time+h+":";
        }

        if (m<10){
            time=time+"0"+m+":";
        }else {
            time=time+m+":";
        }

        if (s<10){
            time=time+"0"+s;
        }else {
            time=time+s;
        }
        return time;
    }

}
