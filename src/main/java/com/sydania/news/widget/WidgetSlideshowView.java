/*
 * A horizontal RecyclerView with a PagerSnapHelper, so a fling settles on one whole image. Its
 * inline adapter creates a full-width, centre-cropped ImageView per page and loads each image's
 * URL into it with Picasso. setWnImages replaces the backing list and refreshes the adapter.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.core.model.feed.Article;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of an article's widget images, one per page.
 */
public class WidgetSlideshowView extends RecyclerView
{
    /**
     * The adapter reads this list directly. It changes only in setWnImages, which notifies the
     * adapter after each change.
     */
    private final List<Article.Image> images = new ArrayList<>();

    public WidgetSlideshowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new Adapter<ViewHolder>()
        {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                ImageView imageView = new ImageView(parent.getContext());
                // Each page takes the parent's width at creation time, so one image fills the
                // strip. If the parent has not been measured yet, that width is 0.
                imageView.setLayoutParams(new LayoutParams(parent.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new ViewHolder(imageView) {};
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position)
            {
                // Rebinding loads the URL again into the recycled ImageView, replacing whatever
                // that view showed before.
                Picasso.with(holder.itemView.getContext()).load(images.get(position).getUrl()).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount()
            {
                return images.size();
            }
        });
    }

    public void setWnImages(List<Article.Image> images)
    {
        this.images.clear();
        this.images.addAll(images);
        // A whole-data refresh, so every visible page rebinds to the new list.
        getAdapter().notifyDataSetChanged();
    }
}
