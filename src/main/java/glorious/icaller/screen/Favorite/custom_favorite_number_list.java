/*
 * Adapts three parallel arrays of ids, names and photos into list rows, indexing all three by the
 * row position, so id and img must be at least as long as names. Each row shows the photo, or a
 * round letter placeholder when the photo is null, along with the name. Tapping the name looks up
 * a number through getcontact and places a call if CALL_PHONE is granted. Tapping the info area
 * opens contact_favorite_details with the row's id.
 */
package glorious.icaller.screen.Favorite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import glorious.icaller.screen.R;
import glorious.icaller.screen.getcontact;
import glorious.icaller.screen.textdrawable.TextDrawable;

public class custom_favorite_number_list extends ArrayAdapter<String> {
    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private final Activity context;
    private final String[] id;
    private final String[] name;
    private final Bitmap[] img;
    private final Typeface tf;
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public custom_favorite_number_list(Context context,
                                            String[] id, String[] names, Bitmap[] img, Typeface tf) {
        super(context, R.layout.list_number_row, names);
        this.tf=tf;
        this.context = (Activity) context;
        this.id=id;
        this.name=names;
        this.img=img;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // Inflates a new row on every call instead of using the view argument.
        View rowview=inflater.inflate(R.layout.liststyle_fav, null,true);
        ImageView cont_img=(ImageView)rowview.findViewById(R.id.cont_img);
        TextView tvNameMain=(TextView)rowview.findViewById(R.id.name);
        TextView tvnumber=(TextView)rowview.findViewById(R.id.date);
        tvNameMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getcontact c=new getcontact(context);
                // The number is looked up at tap time from the row's id, not when the row is
                // built.
                String dialnumber=c.getlastnumber(id[position]);

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+ dialnumber));
// For First SIM Card
                intent.putExtra("com.android.phone.extra.slot",0);
                intent.putExtra("simSlot", 0);
                // Without the CALL_PHONE permission a toast is shown instead of starting
                // ACTION_CALL, which would otherwise throw a SecurityException.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context,"please grant the permission",Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(intent);
                }
            }
        });
        RelativeLayout rlinfo=(RelativeLayout)rowview.findViewById(R.id.rlinfo);
        if(img[position]==null) {
            // The placeholder uses the upper-cased first character of the name on a light gray
            // circle, for example "anna" gives "A".
            mDrawableBuilder=TextDrawable.builder().round();
            TextDrawable drawable = mDrawableBuilder.build(String.valueOf(name[position].charAt(0)).toUpperCase(), Color.rgb(200, 199, 205),tf);
            cont_img.setImageDrawable(drawable);
        }else
        {
            cont_img.setImageBitmap(img[position]);
        }
        tvNameMain.setText(name[position]);
        tvnumber.setTypeface(tf);
        tvNameMain.setTypeface(tf);
            rlinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the contact id; the details screen receives it under the key
                    // "id".
                    Intent i=new Intent(context,contact_favorite_details.class);
                    i.putExtra("id", id[position]);
                    context.startActivity(i);
                }
            });
        return rowview;
    }
    }
