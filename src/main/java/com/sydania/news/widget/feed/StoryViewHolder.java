/*
 * Binds one feed story row. After the base class binds, it builds a single styled line of time and
 * author text, then picks the picture and badges by item type, and finally colors the row by
 * whether the section is breaking. The time comes from the updated time when present, otherwise
 * from the display date, with "ago" wording only within the last day. An article's first byline is
 * used if present; only without one are the story's creators appended. Images load through Picasso
 * at screen width and DisplayUtils' 16:9 height, and a click opens the story through ArticleUtils.
 */
package com.sydania.news.widget.feed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.Platform;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.ItemType;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.widget.font.FontUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.commons.collections4.IterableUtils;

import java.util.List;

public class StoryViewHolder extends BaseStoryViewHolder implements View.OnClickListener {

    /**
     * Taken from the item view and used for every string and dimension lookup during bind.
     */
    private final Context context;
    /**
     * Picasso instance built from the application context, shared by this holder's image loads.
     */
    private Picasso imageLoader = Picasso.with(App.getAppContext());

    public StoryViewHolder(View itemView, ViewGroup parent) {
        super(itemView);
        itemView.setOnClickListener(this);
        // Caps the image at three quarters of the parent width; a 1080 px parent gives 810 px.
        storyImage.setMaxHeight(parent.getWidth() * 3 / 4);

        context = itemView.getContext();
    }

    @Override
    public void bind(Section section, FeedItem story) {
        super.bind(section, story);

        // hide all optional elements by default
        playIndicator.setVisibility(View.GONE);
        // Holders are recycled, so both badges must start hidden before the branches below decide
        // what to show.
        imageNumber.setVisibility(View.GONE);

        // set headline
        headline.setText(story.getTitle());

        // set updated at
        SpannableStringBuilder publishedSsb = new SpannableStringBuilder();

        // Set to false once a byline is appended, which suppresses the creators list further down.
        boolean showAuthorByline = true;
        boolean isRecent;

        // A non-null formatted update time takes precedence over the publish date, and recency is
        // then judged from getUpdated.
        String updatedTime = ArticleUtils.formatUpdated(story);
        if(updatedTime != null) {
            isRecent = DateUtils.isWithinLastDay(story.getUpdated());
            if(isRecent) {
                String updatedAt = context.getResources().getString(R.string.frn_update_time, updatedTime);
                String agoText = context.getResources().getString(R.string.frn_ago);
                publishedSsb.append(updatedAt).append(agoText);

                int publishedTextSize = context.getResources().getDimensionPixelSize(R.dimen.frn_story_list_item_published_time_text_size);
                Typeface latoLight = FontUtils.getTypeface("Averta-Light");
                // Spans start at updatedAt.length(), so only the appended "ago" text gets the
                // light typeface and published-time size. Their inclusive end means text appended
                // later, such as a byline, also falls inside them, with its own spans layered on
                // top.
                publishedSsb.setSpan(new FontUtils.TypefaceSpan(latoLight), updatedAt.length(), publishedSsb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                publishedSsb.setSpan(new AbsoluteSizeSpan(publishedTextSize), updatedAt.length(), publishedSsb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                publishedSsb.append(updatedTime);
            }
        } else {
            String date = ArticleUtils.getDisplayDate(story);
            if(date != null) {
                isRecent = DateUtils.isWithinLastDay(story.getPubDate());
                if(isRecent) {
                    // For a recent publish date, the date is formatted into the parameterized
                    // "ago" string without extra spans.
                    String updatedAt = context.getResources().getString(R.string.frn_ago_parameterized, date);
                    publishedSsb.append(updatedAt);
                } else {
                    publishedSsb.append(date);
                }
            } else {
                // With no time at all the line is hidden here; a byline or creators appended below
                // make it visible again.
                updatedAt.setVisibility(View.GONE);
                isRecent = false;
            }
        }

        List<Article.Byline> bylines;
        // bylines is assigned inside the condition and read only for Article items; only the first
        // byline is shown.
        if(story instanceof Article && (bylines = ((Article)story).getBylines()) != null
                && bylines.size() > 0) {
            String byline = ArticleUtils.formatByline(bylines.get(0));
            // A leading space separates the byline from any time text already in the builder.
            if(publishedSsb.length() > 0 || isRecent) {
                byline = " " + byline;
            }

            Resources res = context.getResources();
            int start = publishedSsb.length();
            publishedSsb.append(byline);
            int end = publishedSsb.length();
            int authorTextSize = res.getDimensionPixelSize(R.dimen.frn_story_list_item_author_text_size);
            Typeface latoLight = FontUtils.getTypeface("Averta-Light");
            publishedSsb.setSpan(new FontUtils.TypefaceSpan(latoLight), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            publishedSsb.setSpan(new AbsoluteSizeSpan(authorTextSize), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            showAuthorByline = false;
        }

        // creators are shown only when the article has no byline
        if(showAuthorByline) {
            List<String> creators = story.getCreators();
            // getCreators() must be non-null, because size() is called on it directly. Creators
            // "A" and "B" produce the frn_by string followed by "A, B".
            if(creators.size() > 0) {
                Resources res = context.getResources();
                int start = publishedSsb.length();
                publishedSsb.append(res.getString(R.string.frn_by)).append(TextUtils.join(", ", creators));
                int end = publishedSsb.length();
                int authorTextSize = res.getDimensionPixelSize(R.dimen.frn_story_list_item_author_text_size);
                Typeface latoLight = FontUtils.getTypeface("Averta-Light");
                publishedSsb.setSpan(new FontUtils.TypefaceSpan(latoLight), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                publishedSsb.setSpan(new AbsoluteSizeSpan(authorTextSize), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Visibility is only switched on here; an empty builder leaves updatedAt as set earlier.
        if (publishedSsb.length() > 0) {
            updatedAt.setText(publishedSsb);
            updatedAt.setVisibility(View.VISIBLE);
        }

        ItemType itemType = story.getItemType();
        // Non-slideshow articles show the enclosure image first, then a video thumbnail, and
        // otherwise no picture.
        if(itemType == ItemType.ARTICLE && !story.isSlideshow()) {
            Article article = (Article) story;
            Article.Enclosure articleEnclosure = article.getEnclosure();
            boolean hasArticleEnclosure = articleEnclosure != null;

            // Resolve video features
            FeedItem.Features features = story.getFeatures();
            // The config's abrStreamingEnabled flag goes to findVideo as its auto-play argument,
            // together with fast-network status and the Android platform.
            boolean isAutoPlayEnabled = AppConfigManager.getInstance().getCurrentConfig().abrStreamingEnabled;
            VideoItem video;
            if (features != null) {
                video = features.findVideo(isAutoPlayEnabled,
                        NetworkUtils.isOnFastNetwork(), Platform.ANDROID);
            } else {
                video = null;
            }
            boolean hasVideo = video != null;

            if (hasArticleEnclosure) {
                loadImage(articleEnclosure.getUrl(), storyImage);
                container.setVisibility(View.VISIBLE);

                // With both an enclosure and a video, the play badge shows. Otherwise a count
                // badge appears only above one media item: 3 shows "3" with the gallery icon,
                // while 1 shows none.
                if (hasVideo) {
                    playIndicator.setVisibility(View.VISIBLE);
                    imageNumber.setVisibility(View.GONE);
                } else {
                    int mediaCount = ArticleUtils.countMedia(article);
                    if (mediaCount > 1) {
                        imageNumber.setText(String.valueOf(mediaCount));
                        imageNumber.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
                        imageNumber.setVisibility(View.VISIBLE);
                    } else {
                        imageNumber.setVisibility(View.GONE);
                    }
                    playIndicator.setVisibility(View.GONE);
                }
            } else if (hasVideo) {
                // Use the first thumbnail of the video
                FeedItem.Thumbnail thumbnail = IterableUtils.isEmpty(video.getThumbnails()) ? null : IterableUtils.get(
                        video.getThumbnails(), 0);
                // A video without thumbnails passes a null URL to loadImage.
                String thumbnailUrl = thumbnail != null ? thumbnail.getUrl() : null;
                loadImage(thumbnailUrl, storyImage);
                container.setVisibility(View.VISIBLE);

                playIndicator.setVisibility(View.VISIBLE);
                imageNumber.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
                imageNumber.setVisibility(View.GONE);
            }
        } else if(itemType == ItemType.VIDEO_CLIP) {
            FeedItem.Thumbnail primary = story.getPrimaryThumbnail();
            if(primary != null) {
                // playIndicator is passed as the fallback, so the play badge appears once loading
                // finishes, whether it succeeds or fails.
                loadImageWithFallback(primary.getUrl(), storyImage, playIndicator);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }

            imageNumber.setVisibility(View.GONE);

        } else if(itemType == ItemType.ARTICLE &&  story.isSlideshow()) {
            Article article = (Article) story;
            String imageUrl = null;
            boolean hasImage = false;

            List<Article.Image> images = article.getImages();
            // The first article image is URL-decoded. getMediaGroup() is consulted only when the
            // image list is null or empty, and it is dereferenced directly there. A null first
            // image does not fall back to media contents.
            if(images != null && images.size() > 0) {
                Article.Image image = images.get(0);
                if(image != null) {
                    hasImage = true;
                    imageUrl = Uri.decode(image.getUrl());
                }
            } else {
                List<FeedItem.MediaGroup.MediaContent> mediaContents;
                if((mediaContents = story.getMediaGroup().getContents()) != null && mediaContents.size() > 0) {
                    FeedItem.MediaGroup.MediaContent mediaContent = mediaContents.get(0);
                    if(mediaContent != null) {
                        hasImage = true;
                        imageUrl = mediaContent.getUrl();
                    }
                }
            }
            
            if(hasImage && imageUrl != null) {
                loadImage(imageUrl, storyImage);
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
                playIndicator.setVisibility(View.GONE);
            }

            // The slideshow badge is shown even when no image could be loaded.
            imageNumber.setBackgroundResource(R.drawable.frn_ic_gallery);
            imageNumber.setText(R.string.frn_slideshow);
            imageNumber.setVisibility(View.VISIBLE);
        }

        // Breaking sections get brand colors, others the defaults, both from the section's
        // timestamp and background colors.
        if(!section.isBreaking()) {
            applyDefaultColors(section.timestampColorValue, section.backgroundColorValue);
        } else {
            applyBrandColors(section.timestampColorValue, section.backgroundColorValue);
        }
    }

    @Override
    public void onClick(View v) {
        // section and story come from the base class bind; the view's context must be an Activity
        // for the cast.
        ArticleUtils.openItem((Activity)v.getContext(), section, story);
    }

    private void loadImage(String url, ImageView imageView) {
        loadImageWithFallback(url, imageView, null);
    }

    /**
     * Makes the image visible and sets its layout size before loading, so the view reserves the
     * final size. The fallback, when given, is made visible on both success and error.
     */
    private void loadImageWithFallback(String url, ImageView imageView, final ImageView fallback) {
        imageView.setVisibility(View.VISIBLE);
        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.get16x9Height();
        // Explicit layout params fix the slot at screen width by the 16:9 height; centerCrop then
        // fills exactly that size.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;

        imageLoader.load(url)
                .centerCrop()
                .resize(width, height)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (fallback != null) {
                            fallback.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError() {
                        if (fallback != null) {
                            fallback.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

}
