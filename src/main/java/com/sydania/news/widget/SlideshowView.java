/*
 * A paging image slideshow with optional arrow buttons, a text overlay per image and pinch-zoom.
 * setItems hands the list and flags to the adapter, which creates or reuses one PageItemView per
 * position, loads its image with Picasso and tags the page with its position. A page-change
 * listener uses that tag to find the current page and reveal its text again. When arrows are
 * enabled, a second listener keeps arrow visibility in step with the position and reports each
 * forward or back move to analytics as a tap or a swipe, using the userTapped flag that the arrow
 * clicks set. Item carries one slide's data, and its parcel form holds the type, url and three
 * text fields.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.util.DisplayUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class SlideshowView extends RelativeLayout {

    private SlideshowPager pager;
    private SlideshowPagerAdapter adapter;
    /**
     * Only stored here; it reaches the adapter on the next setItems call, so setting it after
     * setItems has no effect until items are set again.
     */
    private ZoomImageView.OnTapListener textVisibilityListener;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    /**
     * Last selected page, compared with each new selection to decide whether analytics records a
     * move forward or back.
     */
    private int currentPosition = 0;
    /**
     * Set by an arrow click and cleared once the resulting move is reported, so the report says
     * "tap" rather than "swipe".
     */
    private boolean userTapped = false;

    public SlideshowView(Context context) {
        this(context, null);
    }

    public SlideshowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideshowView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so every instance builds its pager, adapter and
        // listeners exactly once.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pager = new SlideshowPager(getContext());
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pagerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pager.setLayoutParams(pagerParams);
        addView(pager);
        adapter = new SlideshowPagerAdapter(context);
        pager.setAdapter(adapter);
        // Page taps are forwarded to performClick on this view, so a click listener set on the
        // SlideshowView receives taps on any page.
        adapter.setOnClickResponder(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideshowView);
        boolean showArrows = a.getBoolean(R.styleable.SlideshowView_showArrows, true);
        // showArrows defaults to true when the attribute is absent; the TypedArray is recycled as
        // soon as the one value is read.
        a.recycle();
        // Registered whatever showArrows is: on each selection it finds the page by its position
        // tag and shows its text layout again, undoing a zoom tap that hid it.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tag is the Integer position set in instantiateItem; the result is null when
                // that page has not been instantiated yet.
                SlideshowPagerAdapter.PageItemView view = (SlideshowPagerAdapter.PageItemView) pager.findViewWithTag(pager.getCurrentItem());
                if (view != null) {
                    view.showTextLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Without arrows, arrowLeft and arrowRight stay null and updateArrowVisibility returns
        // early, so no analytics listener exists either.
        if (showArrows) {
            // View resources
            Resources resources = context.getResources();
            int iconPadding = resources.getDimensionPixelSize(R.dimen.frn_slideshow_arrow_padding);
            int iconMargin = resources.getDimensionPixelSize(R.dimen.frn_slideshow_arrow_margin);

            // Left Arrow
            arrowLeft = new ImageView(context);
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            arrowLeft.setLayoutParams(leftParams);
            arrowLeft.setBackgroundColor(context.getResources().getColor(R.color.frn_black_opacity_35));
            arrowLeft.setImageDrawable(resources.getDrawable(R.drawable.frn_ic_arrow_left_white));
            arrowLeft.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            arrowLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    userTapped = true;
                    int position = pager.getCurrentItem();
                    // The left arrow is hidden on page 0 by updateArrowVisibility, so this step
                    // normally moves to an existing earlier page.
                    pager.setCurrentItem(position - 1);
                }
            });
            // Both arrows start hidden until setItems or a page selection calls
            // updateArrowVisibility with a known page count.
            arrowLeft.setVisibility(View.GONE);
            addView(arrowLeft);

            // Right Arrow
            arrowRight = new ImageView(context);
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rightParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            arrowRight.setLayoutParams(rightParams);
            arrowRight.setBackgroundColor(context.getResources().getColor(R.color.frn_black_opacity_35));
            arrowRight.setImageDrawable(resources.getDrawable(R.drawable.frn_ic_arrow_right_white));
            arrowRight.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            arrowRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    userTapped = true;
                    int position = pager.getCurrentItem();
                    pager.setCurrentItem(position + 1);
                }
            });
            arrowRight.setVisibility(View.GONE);
            addView(arrowRight);

            // Page change listener
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateArrowVisibility(position);
                    AnalyticsManager analyticsManager = AnalyticsManager.INSTANCE;
                    // Example: currentPosition 2 and a selection of 3 after a right-arrow click
                    // reports Next with "tap"; a selection equal to currentPosition reports
                    // nothing and leaves userTapped set.
                    if (position > currentPosition) {
                        analyticsManager.trackHeroSlideshowNext(userTapped ? "tap" : "swipe");
                        userTapped = false;
                    } else if (position < currentPosition) {
                        analyticsManager.trackHeroSlideshowBack(userTapped ? "tap" : "swipe");
                        userTapped = false;
                    }
                    currentPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }

    public void setItems(List<Item> items) {
        // Text overlay and zoom are both off in this form.
        setItems(items, false, false);
    }

    /**
     * The flags and the listener are set before notifyDataSetChanged because pages read them when
     * they are rebuilt, and the adapter's POSITION_NONE makes every page rebuild.
     */
    public void setItems(List<Item> items, boolean showText, boolean zoomEnabled) {
        adapter.setShowText(showText);
        adapter.replaceItems(items);
        adapter.setZoomEnabled(zoomEnabled);
        adapter.setTextVisibilityListener(textVisibilityListener);
        adapter.notifyDataSetChanged();
        // Rechecks the arrows because the page count may have changed; for example, a one-item
        // list hides both arrows since position 0 is also the last.
        updateArrowVisibility(pager.getCurrentItem());
    }

    public SlideshowPager getViewPager() {
        return pager;
    }

    public void setOnTextVisibilityListener(ZoomImageView.OnTapListener listener) {
        this.textVisibilityListener = listener;
    }

    /**
     * Example with 3 items: position 0 hides left and shows right, 1 shows both, 2 shows left and
     * hides right.
     */
    private void updateArrowVisibility(int position) {
        if (arrowLeft == null || arrowRight == null) {
            return;
        }
        arrowLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        arrowRight.setVisibility(position == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * ViewPager whose swiping can be switched off and which takes a 16:9 screen height when its
     * parent sets no height limit.
     */
    public class SlideshowPager extends ViewPager {

        private boolean pagingEnabled = true;

        public SlideshowPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // An UNSPECIFIED height mode means the parent imposes no limit, so the height is fixed
            // exactly to DisplayUtils.get16x9Height() instead.
            if (mode == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.get16x9Height(), MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            super.addView(child, index, params);
            // Request another layout pass after the child has been added
            requestRelayout();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // With paging disabled both touch methods return false, so swipes never move pages,
            // while setCurrentItem from the arrows still does.
            return this.pagingEnabled && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return this.pagingEnabled && super.onInterceptTouchEvent(ev);
        }

        public void setPagingEnabled(boolean enabled) {
            this.pagingEnabled = enabled;
        }

        /**
         * One Runnable is reused for every post, so many added children do not each allocate a new
         * task.
         */
        private final Runnable relayoutTask = new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        };

        private void requestRelayout() {
            // Posting runs requestLayout on a later turn of the message loop, after the current
            // add and layout work has finished.
            post(relayoutTask);
        }
    }

    /**
     * One slide: image url, optional media and optional title, description and credit; type 1
     * makes the page show a play icon.
     */
    public static final class Item implements Parcelable {
        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
        private int type;
        private String url;
        private VideoItem media;
        private String title;
        private String description;
        private String credit;

        /**
         * Leaves all text fields null, so hasText returns false and no overlay is shown for this
         * item.
         */
        public Item(int type, String url, VideoItem media) {
            this.type = type;
            this.url = url;
            this.media = media;
        }

        public Item(int type, String url, VideoItem media, String title, String description, String credit) {
            this.type = type;
            this.url = url;
            this.media = media;
            this.title = title;
            this.description = description;
            this.credit = credit;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public VideoItem getMedia() {
            return media;
        }

        public boolean hasText() {
            // True when at least one of the three text fields is non-null and non-empty.
            return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(credit);
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCredit() {
            return credit;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; media is not part of the
         * parcel, so it is null on an unparceled item.
         */
        public Item(Parcel source) {
            type = source.readInt();
            url = source.readString();
            title = source.readString();
            description = source.readString();
            credit = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(url);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(credit);
        }
    }

    /**
     * Builds one page view per item and keeps a single removed page for reuse by the next
     * instantiateItem.
     */
    private static class SlideshowPagerAdapter extends PagerAdapter {

        private final Context context;
        private final Picasso imageLoader;
        private List<Item> items = new ArrayList<>();
        private View responder;
        /**
         * Holds at most one page removed by destroyItem; a later removal overwrites it, and
         * instantiateItem takes it and clears the slot.
         */
        private View detachedView;
        private boolean showText = false;
        private boolean zoomEnabled = false;
        private ZoomImageView.OnTapListener textListener;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (responder != null) {
                    responder.performClick();
                }
            }
        };

        public SlideshowPagerAdapter(Context context) {
            this.context = context;
            this.imageLoader = Picasso.with(context);
        }

        public void setOnClickResponder(View view) {
            this.responder = view;
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not reach
         * the pager; a null list makes addAll throw.
         */
        public void replaceItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setShowText(boolean showText) {
            this.showText = showText;
        }

        public void setZoomEnabled(boolean enabled) {
            this.zoomEnabled = enabled;
        }

        public void setTextVisibilityListener(ZoomImageView.OnTapListener listener) {
            this.textListener = listener;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marking every page as gone makes notifyDataSetChanged destroy and re-instantiate all
            // pages, so new items and flags always apply.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            detachedView = (View) object;
            container.removeView(detachedView);
        }

        /**
         * Example: after a swipe removes page 0, creating page 2 reuses that view, reloads its
         * image, rebinds item 2 and retags it 2.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Item item = items.get(position);
            final PageItemView pageView;
            if (detachedView != null) {
                pageView = (PageItemView) detachedView;
                detachedView = null;
            } else {
                pageView = new PageItemView(context);
            }

            // Image, the progress bar is hidden once loading ends
            String uri = Uri.decode(item.getUrl());
            final ProgressBar progress = pageView.progressBar;
            // The bar is shown at the start of every load because a reused page may still have it
            // hidden from an earlier image.
            progress.setVisibility(View.VISIBLE);
            if (zoomEnabled) {
                // Loads without resize or placeholder so the zoomable view receives the full
                // decoded image.
                imageLoader.load(uri)
                        .error(R.drawable.background_rectangle)
                        .into(pageView.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progress.setVisibility(View.GONE);
                            }
                        });
            } else {
                // The image height is fixed to the 16:9 height and the bitmap is scaled with
                // centerInside to fit within screen width by that height, keeping its aspect
                // ratio.
                int height = DisplayUtils.get16x9Height();
                pageView.imageView.getLayoutParams().height = height;
                imageLoader.load(uri)
                        .centerInside()
                        .resize(DisplayUtils.getScreenWidth(), height)
                        .placeholder(R.drawable.background_rectangle)
                        .error(R.drawable.background_rectangle)
                        .into(pageView.imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progress.setVisibility(View.GONE);
                            }
                        });
            }

            // Click event
            pageView.setOnClickListener(clickListener);

            // View setup
            pageView.setItem(item);
            // The Integer position lets the page-change listener find this page with
            // findViewWithTag.
            pageView.setTag(position); // for 'findViewWithTag()'

            container.addView(pageView, 0);
            return pageView;
        }

        /**
         * One slide: image container with image and optional play icon, a centred progress bar,
         * and a text layout with title, description and credit.
         */
        public final class PageItemView extends FrameLayout {

            private FrameLayout imageContainer;
            private ImageView imageView;
            private ProgressBar progressBar;
            private LinearLayout textLayout;
            private CustomTextView titleView;
            private CustomTextView descriptionView;
            private CustomTextView creditView;

            // State
            private Item item;

            // Play icon
            private ImageView playIcon;

            public PageItemView(Context context) {
                super(context);
                inflate(context, R.layout.frn_view_slideshow, this);
                imageContainer = (FrameLayout) findViewById(R.id.frn_layout_image);
                textLayout = (LinearLayout) findViewById(R.id.frn_text_layout);
                titleView = (CustomTextView) findViewById(R.id.frn_text_title);
                descriptionView = (CustomTextView) findViewById(R.id.frn_text_description);
                creditView = (CustomTextView) findViewById(R.id.frn_text_credit);

                // zoomEnabled is read when the view is constructed, so the image view type is
                // fixed for the life of this page.
                if (zoomEnabled) {
                    imageView = new ZoomImageView(context);
                    ((ZoomImageView) imageView).setOnTapListener(new ZoomImageView.OnTapListener() {
                        @Override
                        public void onTap() {
                            toggleText();
                            if (textListener != null) {
                                textListener.onTap();
                            }
                        }

                        @Override
                        public void onTapOutside() {
                            // Tapping outside only hides the text; it never shows it.
                            if (textLayout.getVisibility() == VISIBLE) {
                                toggleText();
                            }
                            if (textListener != null) {
                                textListener.onTapOutside();
                            }
                        }

                        private void toggleText() {
                            // Items without any text never toggle, so no empty overlay can appear.
                            if (item != null && item.hasText()) {
                                textLayout.setVisibility(
                                        textLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
                            }
                        }
                    });
                } else {
                    imageView = new ImageView(context);
                }
                imageView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // FIT_CENTER with adjustViewBounds keeps the whole image visible and lets the view
                // follow the image's aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                imageContainer.addView(imageView);

                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                progressParams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(progressParams);
                // Added last to this FrameLayout, so the progress bar draws above the image
                // container.
                addView(progressBar);
            }

            public void setItem(Item item) {
                this.item = item;
                // Type 1 shows the play icon; any other type hides it if it was created earlier.
                setPlayIconVisibility(item.getType() == 1);

                // Text
                if (showText && item.hasText()) {
                    textLayout.setVisibility(VISIBLE);
                    String title = Uri.decode(item.getTitle());
                    titleView.setText(title);
                    // Each text view is hidden when its decoded text is empty, so only fields with
                    // content take space.
                    titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
                    String description = Uri.decode(item.getDescription());
                    descriptionView.setText(description);
                    descriptionView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
                    String credit = Uri.decode(item.getCredit());
                    creditView.setText(credit);
                    creditView.setVisibility(TextUtils.isEmpty(credit) ? GONE : VISIBLE);
                } else {
                    textLayout.setVisibility(GONE);
                }
            }

            /**
             * The icon is created lazily the first time it is needed and afterwards only toggled,
             * so a reused page keeps its single icon.
             */
            private void setPlayIconVisibility(boolean visible) {
                if (playIcon != null) {
                    playIcon.setVisibility(visible ? VISIBLE : GONE);
                } else if (visible) {
                    playIcon = new ImageView(getContext());
                    playIcon.setImageResource(R.drawable.frn_play_indicator);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    playIcon.setLayoutParams(layoutParams);
                    imageContainer.addView(playIcon);
                }
            }

            public void showTextLayout() {
                // Only shows the text, never hides it, and only when text is enabled and the bound
                // item has text.
                if (showText && item != null && item.hasText()) {
                    textLayout.setVisibility(VISIBLE);
                }
            }
        }

    }

}
