/*
 * Reports taps on a RecyclerView's item views to one OnItemClickListener. addTo puts a single
 * shared click listener on the children already present and on every child attached later.
 * setOnItemClickListener, which returns this for chaining, supplies the receiver. Until that is
 * set, taps are ignored.
 */
package glorious.icaller.screen.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item clicks for a RecyclerView: every item view attached to it reports its adapter position to
 * the listener.
 */
public class Ads_ClickManager {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Finds the tapped view's holder and reports its current adapter position. During pending
     * adapter updates that position can be NO_POSITION.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private Ads_ClickManager(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Children already attached get no attach callback, so they are wired here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        // Each view attached later, including recycled ones, gets the same listener again.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static Ads_ClickManager addTo(RecyclerView view) {
        return new Ads_ClickManager(view);
    }

    public Ads_ClickManager setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
