package com.sydania.news.widget.scroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.sydania.news.widget.feed.NativeAdAdapter;

/**
 * Adapter that marks which positions can become sticky headers and finds the header range around a
 * position.
 */
public abstract class StickyHeaderAdapter extends NativeAdAdapter {

    public StickyHeaderAdapter(Context context) {
        super(context);
    }

    /**
     * Find previous selectable item starting from given position
     * @param position position to start to search
     * @return position of found selectable item, or -1 if there is none
     */
    public int findPreviousSelectable(int position) {
        // Inclusive search. The start is clamped to the last item, so a position past the end
        // still finds the last selectable one. An empty adapter returns -1.
        int cnt = getItemCount();
        int i = Math.min(position, cnt - 1);
        // Example: selectable at 2 and 6, a start of 4 gives 2, and a start of 2 gives 2.
        for (; i >= 0; i--) {
            if (isSelectable(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find next selectable item after the given position
     * @param position position to start to search
     * @return position of found selectable item, or Integer.MAX_VALUE if there is none
     */
    public int findNextSelectable(int position) {
        int cnt = getItemCount();
        // Exclusive search: starting at 4 with selectable 2 and 6 gives 6, and starting at 6 skips
        // 6 itself.
        int i = position;
        while (++i < cnt) {
            if (isSelectable(i)) {
                return i;
            }
        }
        // MAX_VALUE matches no laid-out view, so the listener treats it as "no next header".
        return Integer.MAX_VALUE;
    }

    /**
     * Return true if the item at position is selectable and can be used as sticky header
     * @param position position of item
     * @return true - item can be used a as sticky header
     */
    public abstract boolean isSelectable(int position);

    /**
     * Called when item becomes sticky
     * @param holder item to be made sticky
     */
    public void onHolderAttached(RecyclerView.ViewHolder holder) {
        // empty
    }

    /**
     * Called when item is no longer used as sticky header
     * @param holder item to detach
     */
    public void onHolderDetached(RecyclerView.ViewHolder holder) {
        // empty
    }
}
