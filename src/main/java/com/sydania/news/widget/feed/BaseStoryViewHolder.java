/*
 * Finds the shared views of a feed story row once, at construction, and switches them between two
 * colour schemes. bind stores the section and item that subclasses render and later use. Every
 * holder shares one Picasso instance for image loading.
 */
package com.sydania.news.widget.feed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;

public abstract class BaseStoryViewHolder extends RecyclerView.ViewHolder {

    public final ViewGroup layoutRoot;
    public final ViewGroup container;
    public final ImageView storyImage;
    public final ImageView playIndicator;
    public final CustomTextView imageNumber;
    public final CustomTextView headline;
    public final CustomTextView updatedAt;
    public final CustomTextView agoText;
    /**
     * Created once when the class loads, from the application context, so it is not tied to any
     * single Activity and is shared by every holder.
     */
    static protected Picasso picasso = Picasso.with(App.getAppContext());

    protected Section section;
    protected FeedItem story;


    public BaseStoryViewHolder(View itemView) {
        super(itemView);
        layoutRoot = (ViewGroup) itemView.findViewById(R.id.frn_layout_root);
        container = (ViewGroup) itemView.findViewById(R.id.frn_container);
        storyImage = (ImageView) itemView.findViewById(R.id.frn_image_story);
        playIndicator = (ImageView) itemView.findViewById(R.id.frn_play_indicator_image);
        imageNumber = (CustomTextView) itemView.findViewById(R.id.frn_text_image_number);
        headline = (CustomTextView) itemView.findViewById(R.id.frn_text_story_headline);
        updatedAt = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_at);
        // findViewById returns null when the inflated layout lacks the id. The colour methods
        // below guard only agoText against that.
        agoText = (CustomTextView) itemView.findViewById(R.id.frn_ago);

    }


    /**
     * Breaking scheme: the headline is always white. A null timestamp colour falls back to white,
     * and a null background falls back to ArticleUtils.tamarilloColor.
     */
    public void applyBrandColors(Integer updateColor, Integer bgColor){
        headline.setTextColor(Color.WHITE);
        updatedAt.setTextColor(updateColor != null ? updateColor : Color.WHITE);
        if(agoText != null){
            agoText.setTextColor(updateColor != null ? updateColor : Color.WHITE);
        }
        layoutRoot.setBackgroundColor(bgColor != null ? bgColor : ArticleUtils.tamarilloColor);
    }

    /**
     * Regular scheme: the headline is charcoal. A null timestamp colour falls back to gray53Color,
     * and a null background falls back to white.
     */
    public void applyDefaultColors(Integer updateColor, Integer bgColor){
        headline.setTextColor(ArticleUtils.charcoalColor);
        updatedAt.setTextColor(updateColor != null ? updateColor : ArticleUtils.gray53Color);
        if(agoText != null){
            agoText.setTextColor(updateColor != null ? updateColor : ArticleUtils.gray53Color);
        }
        layoutRoot.setBackgroundColor(bgColor != null ? bgColor : Color.WHITE);
    }

    /**
     * Only records the pair. Subclasses call this first, so later code such as click handling sees
     * the current item rather than one left from an earlier bind of this recycled holder.
     */
    public void bind(Section section, FeedItem story) {
        this.section = section;
        this.story = story;
    }
}
