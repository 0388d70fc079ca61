/*
 * Keeps a copy of the current section header pinned in a separate container above a RecyclerView.
 * On each scroll it finds the selectable item at or before the first visible row and the next one
 * after it. It binds the first into a holder shown in the container, and scrolls the container up
 * as the next header approaches. It must be added as the RecyclerView's scroll listener, and its
 * data observer registered on the adapter, so that a full data change rebuilds the header.
 */
package com.sydania.news.widget.scroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.AdapterDataObserver;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView recyclerView = null;

    /**
     * The last first-visible position and its item id, used to skip the header search when nothing
     * has changed.
     */
    private int stickyPosition = -1;
    private long stickyItemId = -1;
    /**
     * stickyStart is the adapter position of the pinned header, or -1 for none. stickyEnd is the
     * next header's position, or Integer.MAX_VALUE when there is none.
     */
    private int stickyStart = -1;
    private int stickyEnd = -1;
    private ViewHolder stickyHolder = null;
    /**
     * Only onChanged is overridden, so only a full data change triggers a reset.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            reset();
        }
    };
    private final ViewGroup container;

    public StickyHeaderScrollListener(ViewGroup container) {
        this.container = container;
        reset();
    }

    /**
     * Removes the pinned view without returning its holder to the pool and clears the state. Once
     * onScrolled has seen a RecyclerView, it also rebuilds the header for the current position.
     */
    public void reset() {
        if (stickyHolder != null) {
            container.removeView(stickyHolder.itemView);
        }
        stickyPosition = -1;
        stickyItemId = -1;
        stickyStart = -1;
        stickyEnd = -1;
        stickyHolder = null;
        if (recyclerView != null) {
            onScrolled(recyclerView, recyclerView.getScrollX(), recyclerView.getScrollY());
        }
    }

    public AdapterDataObserver getDataObserver() {
        return dataObserver;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.recyclerView = recyclerView;
        // Assumes a LinearLayoutManager and a StickyHeaderAdapter; other types fail these casts.
        final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        final StickyHeaderAdapter adapter = (StickyHeaderAdapter) recyclerView.getAdapter();

        int firstVisible = llm.findFirstVisibleItemPosition();
        if (firstVisible >= adapter.getItemCount()) {
            // not laid out yet
            return;
        }

        long firstVisibleItemId = adapter.getItemId(firstVisible);
        int start;
        int end;

        // The cached range is reused when the first row is the same item or still lies within
        // [stickyStart, stickyEnd). Example with headers at 0, 5 and 9: first visible 3 searches
        // and yields 0 and 5. Row 4 keeps that range. Reaching row 5 searches again and gives 5
        // and 9.
        if (stickyPosition == firstVisible && stickyItemId == firstVisibleItemId
                || stickyStart <= firstVisible && firstVisible < stickyEnd) {
            start = stickyStart;
            end = stickyEnd;
        } else {
            start = adapter.findPreviousSelectable(firstVisible);
            end = adapter.findNextSelectable(firstVisible);
        }

        stickyPosition = firstVisible;
        stickyItemId = firstVisibleItemId;

        // For a different header, the old holder is removed, detached and returned to the pool
        // before the new one is bound. This comparison needs the previous stickyStart, which is
        // why that field is updated only at the end.
        if (stickyStart != start) {
            RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
            if (stickyHolder != null) {
                container.removeView(stickyHolder.itemView);
                adapter.onHolderDetached(stickyHolder);
                pool.putRecycledView(stickyHolder);
                stickyHolder = null;
            }

            // Prefers a pooled holder of the header's view type and creates one only when the pool
            // has none. With no header above, as back at the top of the list, none is shown.
            if (start >= 0) {
                ViewHolder newHolder = pool.getRecycledView(adapter.getItemViewType(start));
                if (newHolder == null) {
                    newHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(start));
                }

                adapter.bindViewHolder(newHolder, start);
                adapter.onHolderAttached(newHolder);
                container.addView(newHolder.itemView);
                stickyHolder = newHolder;
            }
        }

        View secondCard = llm.findViewByPosition(end);
        if (secondCard == null || stickyHolder == null) {
            container.setScrollY(0);
        } else {
            // Push-up distance: with the pinned header's bottom at 120 and the next header's top
            // at 80, the container scrolls by 40. The pinned header thus slides out as the next
            // one takes its place.
            int scroll = stickyHolder.itemView.getBottom() - secondCard.getTop();
            if (scroll > 0) {
                container.setScrollY(scroll);
            } else {
                container.setScrollY(0);
            }
        }

        stickyStart = start;
        stickyEnd = end;
    }

}
