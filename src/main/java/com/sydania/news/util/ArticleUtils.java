/*
 * Static helpers that turn feed items into text for the screen and open the screen that fits an
 * item. The date helpers choose between an item's updated time and its publish date. openItem
 * reads the section's cached list from ItemCache, either to build the story map or to gather
 * slideshow images. The color constants are read from app resources once, when the class loads, so
 * the application context must exist before this class is first used.
 */
package com.sydania.news.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.Article.BodyImage;
import com.sydania.news.core.model.feed.Article.Byline;
import com.sydania.news.core.model.feed.Article.Enclosure;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.FeedItem.MediaGroup;
import com.sydania.news.core.model.feed.FeedItem.MediaGroup.MediaContent;
import com.sydania.news.core.model.feed.ItemType;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.SlideshowView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ArticleUtils {

  /**
   * Maps each Article's guid text to its link, in the cached list's order, which LinkedHashMap
   * keeps. Items that are not Articles are skipped. A later duplicate guid overwrites the link but
   * keeps the first position. A section with no cached list gives an empty map.
   */
  private static Map<String, String> buildSectionMap(Section section) {
    Map<String, String> sectionMap = new LinkedHashMap<>();
    List<FeedItem> items = ItemCache.getInstance().getList(section.uuid);
    if (items != null) {
      for (FeedItem item : items) {
        if (item instanceof Article) {
          Article a = (Article) item;
          sectionMap.put(a.getGuid().getText(), a.getLink());
        }
      }
    }

    return sectionMap;
  }

  /**
   * Returns relative text only when the item allows showing its updated date and has one.
   * Otherwise it returns null, which setTimeText takes as the signal to fall back to the publish
   * date.
   */
  public static String formatUpdated(FeedItem item) {
    if (item.isUpdatedVisible()) {
      Date updated = item.getUpdated();
      if (updated != null) {
        return DateUtils.formatRelative(updated);
      }
    }
    return null;
  }

  /**
   * Null when the publish date is hidden or absent, so callers must handle a missing date.
   */
  public static String getDisplayDate(FeedItem item) {
    if (item.isPublishedVisible() && item.getPubDate() != null) {
      return DateUtils.formatTimestamp(item.getPubDate());
    }
    return null;
  }

  /**
   * These colors are static finals resolved from the application context at class load, so each
   * holds the value read at that moment.
   */
  public static final int primaryColor = App.getAppContext()
      .getResources()
      .getColor(R.color.frn_color_primary);

  public static final int tamarilloColor = App.getAppContext()
      .getResources()
      .getColor(R.color.frn_tamarillo);

  public static final int charcoalColor = App.getAppContext()
      .getResources()
      .getColor(R.color.frn_charcoal);

  public static final int gray53Color = App.getAppContext()
      .getResources()
      .getColor(R.color.frn_gray_53);

  public static final int gray43Color = App.getAppContext()
      .getResources()
      .getColor(R.color.frn_gray_43);

  public static final int mutedGray53Color = App.getAppContext()
      .getResources()
      .getColor(R.color.frn_gray_53);

  /**
   * Shows the updated time if it is visible, otherwise the publish time. If neither is available,
   * the view becomes INVISIBLE, so it keeps its space in the layout. Times within the last day go
   * through an "ago"-style format string, and older ones are shown as formatted. The view is made
   * visible first so that a view hidden by an earlier call shows again.
   */
  public static void setTimeText(TextView tv, FeedItem item) {
    String relativeUpdated = formatUpdated(item);
    tv.setVisibility(View.VISIBLE);

    if (relativeUpdated != null) {
      if (DateUtils.isWithinLastDay(item.getUpdated())) {
        tv.setText(
            App.getAppContext().getString(R.string.frn_update_time_ago, relativeUpdated)
        );
      } else {
        tv.setText(relativeUpdated);
      }
    } else {
      // The publish date is a string timestamp here, and it is gated on visibility the same way
      // getDisplayDate gates it.
      String timeStamp = item.isPublishedVisible() ? item.getPubDate() : null;
      if (timeStamp != null) {
        if (DateUtils.isWithinLastDay(timeStamp)) {
          tv.setText(
              App.getAppContext().getString(R.string.frn_ago_parameterized, DateUtils.formatTimestamp(timeStamp))
          );
        } else {
          tv.setText(DateUtils.formatTimestamp(timeStamp));
        }
      } else {
        tv.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Dispatches on the item type. A non-slideshow article opens the story screen with the section's
   * guid-to-link map. A video clip opens the video screen if it has a URL for the current network
   * speed. A slideshow article opens the image viewer. Any other item type does nothing.
   */
  public static void openItem(final Activity activity, final Section section, final FeedItem item) {
    ItemType itemType = item.getItemType();
    // Read before branching, but only the slideshow fallback uses it; it is null when the
    // section's list is not cached.
    List<FeedItem> items = ItemCache.getInstance().getList(section.uuid);
    if (itemType == ItemType.ARTICLE && !item.isSlideshow()) {

      String storyGuid = item.getGuid().getText();
      Intent intent = StoryActivity.createIntent(
          activity,
          section,
          buildSectionMap(section),
          storyGuid
      );
      activity.startActivity(intent);
      AnalyticsManager.INSTANCE.trackStoryViewed(item.getTitle());
    } else if (itemType == ItemType.VIDEO_CLIP) {
      VideoItem videoItem = (VideoItem) item;

      // The media URL is chosen by network speed; if there is no URL for this speed, a toast is
      // shown instead of playback.
      if (videoItem.getMediaUrl(NetworkUtils.isOnFastNetwork()) != null) {
        // The item's own classification, once normalized, wins as the ad target. If that
        // classification is empty or normalizes to null, the section's target is used.
        String adTarget = null;
        String adClassification = videoItem.getAdClassification();
        if (!TextUtils.isEmpty(adClassification)) {
          adTarget = AdTargets.normalizeAdTarget(adClassification);
        }

        if (adTarget == null) {
          adTarget = AdTargets.getAdTarget(section);
        }

        activity.startActivity(FranklyVideoActivity.newIntent(
                activity,
                new FranklyVideoView.VideoWrapper(videoItem),
                section,
                "category",
                adTarget,
                false
            )
        );
      } else {

        Toast.makeText(activity, R.string.frn_toast_video_load_failed, Toast.LENGTH_SHORT).show();
      }
    } else if (itemType == ItemType.ARTICLE && item.isSlideshow()) {
      AnalyticsManager.INSTANCE.trackSlideshowSelected(item.getTitle());
      // Index of the slide to open on. It stays 0 unless the fallback path finds this item in the
      // section list.
      int firstItem = 0;
      List<SlideshowView.Item> photos = new ArrayList<>();


      List<Article.Image> images = ((Article) item).getImages();

      // The article's own images, when present, become the slides in their list order, and the
      // section list is not consulted.
      if (images != null && !images.isEmpty()) {
        for (int i = 0, size = images.size(); i < size; i++) {
          Article.Image image = images.get(i);
          photos.add(new SlideshowView.Item(
              0,
              image.getUrl(),
              null,
              image.getTitle(),
              image.getCaption(),
              image.getCredit()
          ));
        }
      } else if (items != null) {
        // No slideshow images: show the first media content of every item in the section
        for (int i = 0, size = items.size(); i < size; i++) {
          // Each section item is cast to Article and its media group is read directly. Items whose
          // group has no contents add no slide.
          Article a = (Article) items.get(i);
          MediaContent mediaContent;
          MediaGroup mediaGroup = a.getMediaGroup();

          List<MediaContent> contents = mediaGroup.getContents();
          if (contents != null && contents.size() > 0) {
            mediaContent = contents.get(0);
            String title = a.getTitle();
            String caption = a.getDescription();
            String credit = a.getCredit();
            String url = mediaContent.getUrl();
            photos.add(
                new SlideshowView.Item(
                    0,
                    url,
                    null,
                    title,
                    caption,
                    credit
                )
            );
          }
          // The start position is the slide just added for the item whose guid matches the tapped
          // one. For example, if the third item with contents matches, photos then has 3 entries
          // and firstItem is 2. Items without contents are skipped by this test too, so the index
          // counts slides only.
          if (contents != null && contents.size() > 0 && a.getGuid().equals(item.getGuid())) {
            firstItem = photos.size() - 1;
          }
        }
      }
      // With no slides at all, nothing is opened and no message is shown.
      if (photos.size() > 0) {
        Intent intent = ImageSlideShowActivity.newIntent(
            activity,
            item.getTitle(),
            section.title,
            photos,
            firstItem,
            0,
        	item.getStoryId(),
        	item.getAffiliateNo()
        );
        activity.startActivity(intent);
      }

    }
  }

  /**
   * If the body-image list exists, its size is the count, even when the list is empty, and the
   * enclosure is then not checked. Otherwise an enclosure counts as 1.
   */
  public static int countMedia(Article article) {
    List<BodyImage> bodyImages = article.getBodyImages();
    Enclosure enclosure = article.getEnclosure();

    if (bodyImages != null) {
      return bodyImages.size();
    } else if (enclosure != null) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Joins the prefix (lowercased), first name and last name with spaces, then adds the title after
   * a comma. Null parts are skipped, and a separator is written only if some earlier part was
   * written. For example, prefix "By", first name "Jo" and title "Reporter" give "by Jo,
   * Reporter". All-null parts give an empty string.
   */
  public static String formatByline(Byline byline) {
    StringBuilder builder = new StringBuilder();

    boolean append = false;

    if (byline.getPrefix() != null) {
      builder.append(byline.getPrefix().toLowerCase());
      append = true;
    }

    if (byline.getFirstName() != null) {
      if (append) {
        builder.append(" ");
      }
      builder.append(byline.getFirstName());
      append = true;
    }

    if (byline.getLastName() != null) {
      if (append) {
        builder.append(" ");
      }
      builder.append(byline.getLastName());
      append = true;
    }

    if (byline.getTitle() != null) {
      if (append) {
        builder.append(", ");
      }

      builder.append(byline.getTitle());
    }

    return builder.toString();
  }
}
