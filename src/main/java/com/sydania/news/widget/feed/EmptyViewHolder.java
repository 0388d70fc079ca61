/*
 * Wraps a row view for RecyclerView with no bindings, fields or click handling.
 */
package com.sydania.news.widget.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
