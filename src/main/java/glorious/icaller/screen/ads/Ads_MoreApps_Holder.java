/*
 * Caches one grid item's icon, name and card views for the RecyclerView, and makes the item's
 * blinking layer fade in and out without end.
 */
package glorious.icaller.screen.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import glorious.icaller.screen.R;

public class Ads_MoreApps_Holder extends  RecyclerView.ViewHolder  {
    public ImageView appicon;
    public TextView appname;
    public   RelativeLayout rel_cardList;

    public Ads_MoreApps_Holder(View itemView) {
        super(itemView);
        appicon = (ImageView) itemView.findViewById(R.id.appicon);
        // Alpha goes from 0 to 1 over 500 ms and then reverses back to 0, repeating forever, so
        // one full blink takes about a second after a 20 ms start delay.
        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        RelativeLayout releblink=(RelativeLayout)itemView.findViewById(R.id.releblink);
        // setAnimation attaches the animation rather than starting it at once, so it begins when
        // the view is drawn.
        releblink.setAnimation(anim);
        appname = (TextView) itemView.findViewById(R.id.appname);
        rel_cardList=    (RelativeLayout) itemView.findViewById(R.id.rel_cardList);
    }
}
