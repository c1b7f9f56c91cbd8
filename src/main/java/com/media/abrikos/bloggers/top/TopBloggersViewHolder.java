/*
 * Hosts the horizontally scrolling top-bloggers strip inside a row of an outer list. The
 * constructor gives the nested RecyclerView its own TopBloggersAdapter once per holder, so bind
 * only swaps the data. It also wires three things: a more link that switches the main drawer to
 * the bloggers section, a tap counter on the image, and forwarding of touch state on the strip to
 * an optional OnTouchListener.
 */
package com.media.abrikos.bloggers.top;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.MainActivity;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggerModel;
import com.media.abrikos.drawer.NavigationDrawerFragment;
import com.media.abrikos.utils.DebugMenu;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class TopBloggersViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView mRecyclerView;
    private TopBloggersAdapter mAdapter;
    private OnTouchListener mOnTouchListener;

    public static TopBloggersViewHolder create(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_top_bloggers, viewGroup, false);
        return new TopBloggersViewHolder(view);
    }

    private TopBloggersViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new TopBloggersAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Does nothing when the hosting context is not a MainActivity.
        itemView.findViewById(R.id.more_text_view).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Context context = Utils.getContext(v);
                if (context instanceof MainActivity) {
                    ((MainActivity)context).onNavigationDrawerItemSelected(NavigationDrawerFragment.DrawerItem.BLOGGERS);
                }
            }
        });

        // Every seventh tap on the image opens the debug menu
        itemView.findViewById(R.id.image_view).setOnClickListener(new View.OnClickListener() {
            // The count lives in this listener, so it belongs to this holder and never resets.
            // Taps 7, 14 and 21 each open the menu.
            private int mCount = 0;
            @Override
            public void onClick(View v) {
                mCount++;
                if (mCount % 7 == 0) {
                    DebugMenu.show(v);
                }
            }
        });
        // Reports true while a finger is down or moving and false on lift or cancel, so a
        // registered listener learns when the strip is being touched. Other actions are not
        // reported.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnTouchListener != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mOnTouchListener.onTouch(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mOnTouchListener.onTouch(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // normally.
                return false;
            }
        });
    }

    public void bind(ArrayList<BloggerModel> topBloggerModels) {
        mAdapter.setData(topBloggerModels);
    }

    /**
     * Can be replaced at any time, including with null. Touches that arrive while it is null are
     * not reported.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    public interface OnTouchListener {
        void onTouch(boolean touch);
    }
}
