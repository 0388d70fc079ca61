/*
 * Shows a section's stories as a swipeable strip of full-width image cards, with a page indicator
 * and a loading spinner layered over the pager. setNewItems empties and hides the pager, then
 * starts an AsyncTask that fetches the stories on a pool thread. Back on the UI thread, the task
 * hands the list to the adapter, shows the pager, and shows the indicator only when there is more
 * than one page. The adapter keeps a single cached card view and binds each FeedItem into it,
 * choosing the image, play badge and media count from the item type and slideshow flag. Tapping a
 * card opens the item, and tapping its category pill opens the section.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sydania.news.activity.SectionActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.Platform;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.Article.Enclosure;
import com.sydania.news.core.model.feed.Article.Image;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.FeedItem.Features;
import com.sydania.news.core.model.feed.FeedItem.MediaGroup.MediaContent;
import com.sydania.news.core.model.feed.FeedItem.Thumbnail;
import com.sydania.news.core.model.feed.ItemType;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.model.config.Section;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class NewsItemHeroCarouselView extends FrameLayout {
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private ProgressBar progressBar;
	private CarouselAdapter adapter;
	/**
	 * The fetch now in flight, or the last one started; setNewItems replaces it on every call.
	 */
	private ItemsLoadTask loadTask;

	public NewsItemHeroCarouselView(Context context) {
		this(context, null);
	}

	public NewsItemHeroCarouselView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsItemHeroCarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	};

	private void init(Context context) {
		Resources r = context.getResources();
		// Width follows the parent and height comes from the hero image dimension, and the
		// primary-color background shows while no page is visible.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, r.getDimensionPixelSize(R.dimen.frn_story_list_item_hero_carousel_image_height)));
		ColorUtils.setBackgroundToPrimaryColor(this);

		// ViewPager
		{
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pager = new ViewPager(context);
			pager.setLayoutParams(params);
			addView(pager);
			// A single adapter is created here and reused for every later setNewItems call; it is
			// attached before the indicator is bound to the pager below.
			adapter = new CarouselAdapter(context);
			pager.setAdapter(adapter);
		}

		// CirclePageIndicator
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// FrameLayout draws children in the order they are added, so the indicator sits over
			// the pager at the bottom end corner, which is the left side in right-to-left layouts.
			params.gravity = Gravity.END | Gravity.BOTTOM;
			int circlePageIndicatorPaddingBottom = r.getDimensionPixelSize(R.dimen.frn_story_list_item_hero_carousel_circle_page_indicator_padding_bottom);
			int paddingHorizontal = r.getDimensionPixelSize(R.dimen.frn_story_list_item_hero_carousel_padding_horizontal);
			indicator = new CirclePageIndicator(context);
			indicator.setFillColor(Color.WHITE);
			indicator.setStrokeColor(Color.WHITE);
			indicator.setLayoutParams(params);
			// Binds the indicator to the pager so it follows page changes and the pager's page
			// count.
			indicator.setViewPager(pager);
			indicator.setPadding(paddingHorizontal, circlePageIndicatorPaddingBottom, paddingHorizontal, circlePageIndicatorPaddingBottom);
			addView(indicator);
		}

		// ProgressBar
		{
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The spinner is added last, so it draws above the pager and indicator, centered in
			// the carousel.
			params.gravity = Gravity.CENTER;
			progressBar = new ProgressBar(context);
			progressBar.setLayoutParams(params);
			addView(progressBar);
		}
	}

	/**
	 * Clears the current pages and hides the pager and indicator so old stories don't show during
	 * the fetch. Each call cancels the previous task, so only the latest call's results apply.
	 */
	public void setNewItems(Section section) {
		// Empties the adapter's current list in place; the pager is hidden right after, so its old
		// pages are not seen before the next notify.
		adapter.clear();
		indicator.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		if (loadTask != null) {
			// cancel(false) does not interrupt a fetch that is already running, but a cancelled
			// AsyncTask calls onCancelled instead of onPostExecute, so its items never reach the
			// adapter.
			loadTask.cancel(false);
		}
		loadTask = new ItemsLoadTask(section);
		// The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Inner task with access to the carousel's views; it keeps the section so the same one is used
	 * for the fetch and later for binding the cards.
	 */
	private class ItemsLoadTask extends AsyncTask<Void, Void, List<FeedItem>> {
		private Section section;

		public ItemsLoadTask(Section section) {
			this.section = section;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<FeedItem> doInBackground(Void... params) {
			// Runs on a pool thread and asks for the section's first feed, capped by getLimit,
			// with 0 as the final argument; a null result is passed through unchanged.
			List<FeedItem> items = FeedFetcher.loadStories(section.uuid, section.getFirstFeed().feedUrl, getLimit(section), 0);
			// For sections configured as image slideshows, every fetched item is flagged, which
			// sends article items down the slideshow branch of setNewsItem.
			if (section.hasImageSlideshow() && items != null) {
				for (FeedItem item : items) {
					item.setSlideshow(true);
				}
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<FeedItem> items) {
			// Only a non-null list changes the UI; on null the pager stays hidden and the spinner
			// is left as it was.
			if (items != null) {
				adapter.setItems(section, items);
				adapter.notifyDataSetChanged();
				// Setting the adapter again after the notify makes the pager drop its old pages
				// and rebuild from the first page with the new list.
				pager.setAdapter(adapter);
				pager.setVisibility(View.VISIBLE);
				// One story hides the dots, while three stories show three dots.
				indicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
				// The indicator was GONE during the fetch, so it is re-measured and redrawn for
				// the new page count.
				indicator.requestLayout();
				indicator.invalidate();
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Returns the smaller of 10 and displayCount: a displayCount of 6 gives 6, and 25 gives
		 * 10. A zero or negative displayCount is passed through as it is.
		 */
		private int getLimit(Section section) {
			int limit = 10;
			int count = section.displayCount;
			if (count < limit) {
				limit = count;
			}
			return limit;
		}
	}

	/**
	 * Pages are CarouselItemView cards that are created on demand, with a one-slot cache for the
	 * last card the pager destroyed.
	 */
	private class CarouselAdapter extends PagerAdapter {
		private List<FeedItem> items = new ArrayList<>();
		/**
		 * Holds at most one destroyed card; as the user swipes, the page leaving the pager's
		 * window is reused for the page entering it.
		 */
		private View recycledView;
		private Picasso imageLoader;
		private Context context;
		private Section section;

		public CarouselAdapter(Context context) {
			this.context = context;

			imageLoader = Picasso.with(context);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its card view, so an identity check is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FeedItem item = items.get(position);
			CarouselItemView itemView;
			// A cached card is taken and its slot is cleared, so the same view is never added to
			// the container twice.
			if (recycledView != null) {
				itemView = (CarouselItemView) recycledView;
				recycledView = null;
			} else {
				itemView = new CarouselItemView(context);
			}
			// setNewsItem rewrites the headline, time, image and badges, so a reused card shows
			// the new item's values.
			itemView.setNewsItem(item);
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Keeps the destroyed card for the next instantiateItem; any card already in the slot
			// is replaced and left to be collected.
			recycledView = (View) object;
			container.removeView(recycledView);
		}

		public void setItems(Section section, List<FeedItem> items) {
			this.section = section;
			// Stores the caller's list rather than a copy, so a later clear() empties that same
			// list.
			this.items = items;
		}

		public void clear() {
			items.clear();
		}

		private void loadImage(ImageView imageView, String imageUrl) {
			// Picasso resizes the image to the screen width by the image view's layout height and
			// center-crops it to fill. The layout must therefore give the image a non-negative
			// pixel height, because Picasso rejects negative sizes such as MATCH_PARENT.
			imageLoader.load(imageUrl).centerCrop().resize(DisplayUtils.getScreenWidth(), imageView.getLayoutParams().height).into(imageView);
		}

		/**
		 * One carousel page, inflated into itself from the hero list-item layout; the whole card
		 * is clickable.
		 */
		public final class CarouselItemView extends FrameLayout implements View.OnClickListener {
			private ImageView backgroundImage;
			private CustomTextView categoryPill;
			private ImageView playIndicator;
			private CustomTextView headline;
			private CustomTextView publishedTime;
			private CustomTextView imageCount;
			private FeedItem item;

			public CarouselItemView(Context context) {
				super(context);
				inflate(context, R.layout.frn_list_item_story_hero_carousel, this);
				backgroundImage = (ImageView) findViewById(R.id.frn_image_background);
				categoryPill = (CustomTextView) findViewById(R.id.frn_text_category_pill);
				playIndicator = (ImageView) findViewById(R.id.frn_play_indicator_image);
				headline = (CustomTextView) findViewById(R.id.frn_text_headline);
				publishedTime = (CustomTextView) findViewById(R.id.frn_text_published_time);
				imageCount = (CustomTextView) findViewById(R.id.frn_text_image_number);
				setOnClickListener(this);
			}

			public void setNewsItem(FeedItem item) {
				this.item = item;

				// Resets the image view's background to the primary color, which shows whenever no
				// image is drawn.
				ColorUtils.setBackgroundToPrimaryColor(backgroundImage);

				// StringUtils.upperCase returns null for a null title, so the pill is then left
				// empty.
				categoryPill.setText(StringUtils.upperCase(section.title));

				// The pill takes the section's highlight color when one is set and falls back to
				// the primary color otherwise.
				Integer highlightColor = section.highlightColorValue;
				if (highlightColor != null) {
					categoryPill.setBackgroundColor(highlightColor.intValue());
				} else {
					ColorUtils.setBackgroundToPrimaryColor(categoryPill);
				}

				// Breaking sections get no pill click. For other sections, a tap follows the
				// section's route when it has one, and otherwise starts SectionActivity; that path
				// casts the context, so the card must be hosted in an Activity.
				if (!section.isBreaking()) {
					categoryPill.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (section.hasRoute()) {
								DeepLinkRouter.INSTANCE.openRoute(v.getContext(), section.route, section);
							} else {
								Activity activity = (Activity) v.getContext();
								activity.startActivity(SectionActivity.createIntentForSection(activity, section));
							}
						}
					});
				}

				headline.setText(item.getTitle());

				ArticleUtils.setTimeText(publishedTime, item);

				// This is the badge's default gallery state; each branch below overrides it.
				imageCount.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
				imageCount.setVisibility(VISIBLE);

				// There are three cases: an article that is not a slideshow, a slideshow article,
				// and any other item type.
				if (item.getItemType() == ItemType.ARTICLE && !item.isSlideshow()) {
					Article article = (Article) item;
					Enclosure enclosure = article.getEnclosure();
					boolean hasEnclosure = enclosure != null;
					Features features = article.getFeatures();
					boolean exoVideoEnabled = AppConfigManager.getInstance().getCurrentConfig().abrStreamingEnabled;
					// The video lookup depends on the ABR config flag, the network speed and the
					// platform; an article without features has no video.
					VideoItem video = features != null ? features.findVideo(exoVideoEnabled, NetworkUtils.isOnFastNetwork(), Platform.ANDROID) : null;
					boolean hasVideo = video != null;
					// A found video adds one to the media count. For example, a count of 1 plus a
					// video gives a badge of "2", while a count of 1 with no video hides the
					// badge.
					int mediaCount = ArticleUtils.countMedia(article);
					if (hasEnclosure) {
						loadImage(backgroundImage, enclosure.getUrl());
						playIndicator.setVisibility(hasVideo ? VISIBLE : GONE);
						if (hasVideo) {
							mediaCount++;
						}
						if (mediaCount > 1) {
							imageCount.setBackgroundResource(R.drawable.frn_ic_gallery_in_article);
							imageCount.setText(String.valueOf(mediaCount));
							imageCount.setVisibility(VISIBLE);
						} else {
							// INVISIBLE rather than GONE keeps the badge's space, so the
							// surrounding layout does not shift between cards.
							imageCount.setVisibility(INVISIBLE);
						}
					} else if (hasVideo) {
						// Uses the video's first thumbnail when its thumbnail list is non-empty,
						// and null otherwise.
						Thumbnail thumbnail = org.apache.commons.collections4.IterableUtils.isEmpty(video.getThumbnails()) ? null : org.apache.commons.collections4.IterableUtils.get(video.getThumbnails(), 0);
						String imageUrl = thumbnail != null ? thumbnail.getUrl() : null;
						loadImage(backgroundImage, imageUrl);
						playIndicator.setVisibility(VISIBLE);
						imageCount.setVisibility(INVISIBLE);
					} else {
						playIndicator.setVisibility(GONE);
						// Clears any image left from the item this card showed before, so the
						// primary-color background shows.
						backgroundImage.setImageResource(0);
						ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
						imageCount.setText(null);
						imageCount.setVisibility(INVISIBLE);
					}
				} else if (item.getItemType() == ItemType.ARTICLE && item.isSlideshow()) {
					imageCount.setBackgroundResource(R.drawable.frn_ic_gallery);
					imageCount.setText(R.string.frn_slideshow);
					imageCount.setVisibility(VISIBLE);
					// A slideshow takes the first article image, URL-decoded, as its picture; when
					// the article has no images, it falls back to the first media-group content.
					List<Image> images = ((Article) item).getImages();
					String imageUrl = null;
					if (images != null && images.size() > 0) {
						Image image = images.get(0);
						if (image != null) {
							imageUrl = Uri.decode(image.getUrl());
						}
					} else {
						List<MediaContent> mediaContents = item.getMediaGroup().getContents();
						if (mediaContents != null && mediaContents.size() > 0) {
							MediaContent mediaContent = mediaContents.get(0);
							if (mediaContent != null) {
								imageUrl = mediaContent.getUrl();
							}
						}
					}
					if (imageUrl != null) {
						loadImage(backgroundImage, imageUrl);
						playIndicator.setVisibility(VISIBLE);
					} else {
						backgroundImage.setImageResource(0);
						ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
					}
					playIndicator.setVisibility(GONE);
				} else {
					// Any other item type uses its primary thumbnail, never shows a play badge and
					// hides the count.
					Thumbnail thumbnail = item.getPrimaryThumbnail();
					if (thumbnail != null) {
						loadImage(backgroundImage, thumbnail.getUrl());
						playIndicator.setVisibility(GONE);
					} else {
						playIndicator.setVisibility(GONE);
						backgroundImage.setImageResource(0);
						ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
					}
					imageCount.setVisibility(INVISIBLE);
				}
			}

			@Override
			public void onClick(View v) {
				// Opens the bound item with the adapter's section; the click context is cast, so
				// it must be an Activity.
				ArticleUtils.openItem((Activity) v.getContext(), section, item);
			}
		}
	}
}
