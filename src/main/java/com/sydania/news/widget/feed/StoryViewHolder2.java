/*
 * Renders one feed item into a story row. bind fills in the headline, a byline or date line with
 * an optional recency marker, the section's colour scheme, and a lead image whose overlays depend
 * on the item kind. Images go through loadImageWithFallback, which sizes each Picasso request to
 * its image view. Tapping the row opens whatever section and item the last bind stored.
 */
package com.sydania.news.widget.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.core.model.Platform;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.ItemType;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.model.config.Section;

import java.util.List;

public class StoryViewHolder2 extends BaseStoryViewHolder implements View.OnClickListener {

    final Context context;

    public StoryViewHolder2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        itemView.setOnClickListener(this);
    }

    /**
     * The row's context is cast to Activity, so the item view must be inflated from an Activity
     * context. section and story are whatever bind last set.
     */
    @Override
    public void onClick(View v) {
        Activity activity = (Activity) v.getContext();
        ArticleUtils.openItem(activity, section, story);
    }

    @Override
    public void bind(Section section, FeedItem story) {
        super.bind(section, story);

        // Holders are recycled, so both overlays start hidden and only the image branches below
        // turn them back on.
        playIndicator.setVisibility(View.GONE);
        imageNumber.setVisibility(View.GONE);

        headline.setText(story.getTitle());
        // Only an Article can carry bylines, and only the first one is shown. Any other item, or
        // an empty list, takes the date path.
        List<Article.Byline> bylines = story instanceof Article ? ((Article) story).getBylines() : null;
        String byLine = bylines != null && !bylines.isEmpty() ? ArticleUtils.formatByline(bylines.get(0)) : null;
        if (byLine != null) {
            // Recency here is judged by the updated time. Within the last day, the byline is
            // wrapped in the frn_update_time string and the ago marker is shown.
            if (DateUtils.isWithinLastDay(story.getUpdated())) {
                agoText.setVisibility(View.VISIBLE);
                updatedAt.setText(context.getResources().getString(R.string.frn_update_time, byLine));
            } else {
                updatedAt.setText(byLine);
                agoText.setVisibility(View.GONE);
            }
            updatedAt.setVisibility(View.VISIBLE);
        } else {
            // Without a byline, the display date is shown and recency is judged by the publication
            // date instead. With no date at all, both text views are hidden.
            String formattedPubDate = ArticleUtils.getDisplayDate(story);
            if (formattedPubDate != null) {
                if (DateUtils.isWithinLastDay(story.getPubDate())) {
                    agoText.setVisibility(View.VISIBLE);
                } else {
                    agoText.setVisibility(View.GONE);
                }
                updatedAt.setText(formattedPubDate);
                updatedAt.setVisibility(View.VISIBLE);
            } else {
                agoText.setVisibility(View.GONE);
                updatedAt.setVisibility(View.GONE);
            }
        }

        // The section's colour values may be null; the base class then uses its scheme defaults.
        if (section.isBreaking()) {
            applyBrandColors(section.timestampColorValue, section.backgroundColorValue);
        } else {
            applyDefaultColors(section.timestampColorValue, section.backgroundColorValue);
        }

        // Three cases follow: a plain article, a video clip and a slideshow article. Any other
        // item type matches none of them.
        ItemType type = story.getItemType();
        if (type == ItemType.ARTICLE && !story.isSlideshow()) {
            Article article = (Article) story;
            Article.Enclosure enclosure = article.getEnclosure();
            FeedItem.Features features = story.getFeatures();
            // The video chosen depends on the ABR streaming flag from the current config, on
            // whether the network is fast, and on the Android platform. An item with no features
            // has no video.
            boolean amsEnabled = AppConfigManager.getInstance().getCurrentConfig().abrStreamingEnabled;
            VideoItem video = features != null ? features.findVideo(amsEnabled, NetworkUtils.isOnFastNetwork(), Platform.ANDROID) : null;
            boolean hasEnclosureVideo = video != null;

            // An enclosure image takes priority over a video thumbnail, and the video only adds
            // the play overlay. Without a video, a media count above one, say three items, shows
            // "3" on the gallery badge.
            if (enclosure != null) {
                loadImage(enclosure.getUrl(), storyImage);
                container.setVisibility(View.VISIBLE);
                if (hasEnclosureVideo) {
                    playIndicator.setVisibility(View.VISIBLE);
                    imageNumber.setVisibility(View.GONE);
                } else {
                    int imageCount = ArticleUtils.countMedia(article);
                    if (imageCount > 1) {
                        imageNumber.setText(String.valueOf(imageCount));
                        imageNumber.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
                        imageNumber.setVisibility(View.VISIBLE);
                    } else {
                        imageNumber.setVisibility(View.GONE);
                    }
                    playIndicator.setVisibility(View.GONE);
                }
            } else if (hasEnclosureVideo) {
                // With no enclosure but a video, the video's first thumbnail becomes the lead
                // image under the play overlay.
                FeedItem.Thumbnail thumbnail = org.apache.commons.collections4.IterableUtils.isEmpty(video.getThumbnails())
                        ? null : org.apache.commons.collections4.IterableUtils.get(video.getThumbnails(), 0);
                loadImage(thumbnail != null ? thumbnail.getUrl() : null, storyImage);
                container.setVisibility(View.VISIBLE);
                playIndicator.setVisibility(View.VISIBLE);
                imageNumber.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
                imageNumber.setVisibility(View.GONE);
            }
        } else if (type == ItemType.VIDEO_CLIP) {
            // The play overlay, hidden at the top of bind, is shown by the load callback once
            // Picasso finishes, whether the load succeeded or not.
            FeedItem.Thumbnail thumbnail = story.getPrimaryThumbnail();
            if (thumbnail != null) {
                loadImageWithFallback(thumbnail.getUrl(), storyImage, playIndicator);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            imageNumber.setVisibility(View.GONE);
        } else if (type == ItemType.ARTICLE && story.isSlideshow()) {
            // The first slideshow image wins. The primary thumbnail is tried only when the image
            // list is null or empty, so a null first image leaves no URL.
            String imageUrl = null;
            List<Article.Image> images = ((Article) story).getImages();
            if (images != null && images.size() > 0) {
                Article.Image image = images.get(0);
                if (image != null) imageUrl = image.getUrl();
            } else {
                FeedItem.Thumbnail thumbnail = story.getPrimaryThumbnail();
                if (thumbnail != null) imageUrl = thumbnail.getUrl();
            }
            if (imageUrl != null) {
                loadImage(imageUrl, storyImage);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }
            // Slideshows always show the small gallery badge with no count, even when the image
            // container is hidden.
            imageNumber.setBackgroundResource(R.drawable.frn_ic_gallery_small);
            imageNumber.setText("");
            imageNumber.setVisibility(View.VISIBLE);
        }
    }

    private void loadImage(String url, ImageView view) {
        loadImageWithFallback(url, view, null);
    }

    /**
     * The view is made visible before it is measured. The request is then resized to that size and
     * centre-cropped so the image fills the view. fallbackView, when given, is shown after both
     * success and error.
     */
    private void loadImageWithFallback(String url, final ImageView view, final ImageView fallbackView) {
        view.setVisibility(View.VISIBLE);
        DisplayUtils.Size size = DisplayUtils.getViewSize(view);
        picasso.load(url).resize(size.width, size.height).centerCrop()
                .into(view, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (fallbackView != null) fallbackView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (fallbackView != null) fallbackView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
