/*
 * Shows a full-screen, swipeable gallery of SlideshowView items that opens at a requested page,
 * with a page counter and an exit button that taps can hide and show. newIntent puts the items,
 * the titles, the start page, a type and an id into extras. onCreate reads them back and closes at
 * once when the list is missing or empty. Otherwise it wires the pager, the counter and the
 * analytics. slideshowType chooses which family of analytics events is sent when the gallery opens
 * and on each page change, and currentPage remembers the previous page so forward and backward
 * moves can be told apart. finish hands the visible page back as "current_page_index".
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public final class ImageSlideShowActivity extends BaseActivity {

    private SlideshowView slideshowView;
    private CustomTextView counterView;
    private ImageButton exitButton;

    private String slideshowTitle;
    private int slideshowType;
    private String slideshowId;
    private int currentPage;

    /**
     * The images are copied into a new ArrayList because putParcelableArrayListExtra accepts only
     * ArrayList. A null list would throw in that copy. Types 0, 1 and 2 choose the open and paging
     * event families in onCreate; any other type sends none of those events.
     */
    public static Intent newIntent(final Context context, String slideshowTitle, String sectionTitle, final List<SlideshowView.Item> images,
                                   int initPage, int type, String id, String affiliateNumber) {
        return new Intent(context, ImageSlideShowActivity.class)
                .putParcelableArrayListExtra("items", new ArrayList<>(images))
                .putExtra("section_title", sectionTitle)
                .putExtra("slideshow_title", slideshowTitle)
                .putExtra("init_page", initPage)
                .putExtra("slideshow_type", type)
                .putExtra("slideshow_id", id)
                .putExtra("affiliate_number", affiliateNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_image_slide_show);

        exitButton = (ImageButton) findViewById(R.id.frn_button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        slideshowView = (SlideshowView) findViewById(R.id.frn_view_image_slide_show);
        // A tap on the image toggles the counter and exit button together. A tap outside only
        // hides them when they are visible and never shows them.
        slideshowView.setOnTextVisibilityListener(new ZoomImageView.OnTapListener() {
            @Override
            public void onTap() {
                toggleOverlay();
            }

            @Override
            public void onTapOutside() {
                if (counterView.getVisibility() == View.VISIBLE) {
                    toggleOverlay();
                }
            }

            private void toggleOverlay() {
                if (counterView.getVisibility() == View.VISIBLE) {
                    counterView.setVisibility(View.GONE);
                    exitButton.setVisibility(View.GONE);

                } else {
                    counterView.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final Intent intent = getIntent();
        final List<SlideshowView.Item> items = intent.getParcelableArrayListExtra("items");
        // With no items, the activity finishes without looking up counterView, reading the other
        // extras or sending the open event.
        if (items != null && items.size() > 0) {
            slideshowView.setItems(items, true, true);
            slideshowTitle = intent.getStringExtra("slideshow_title");
            String sectionTitle = intent.getStringExtra("section_title");
            int initPage = intent.getIntExtra("init_page", 0);

            ViewPager viewPager = slideshowView.getViewPager();
            // The pager already starts on page 0, so the page is only moved for a positive start
            // index.
            if (initPage > 0) {
                viewPager.setCurrentItem(initPage);
            }

            // currentPage is seeded with the start page so the first onPageSelected compares
            // against it. For example, a start at 2 followed by a swipe to 3 counts as a forward
            // move.
            currentPage = initPage;
            slideshowType = intent.getIntExtra("slideshow_type", 0);
            slideshowId = intent.getStringExtra("slideshow_id");
            String affiliateNumber = intent.getStringExtra("affiliate_number");

            final int itemCount = items.size();

            counterView = (CustomTextView) findViewById(R.id.frn_text_counter);
            // The counter is 1-based: start page 0 of 5 items passes 1 and 5 to the frn_counter
            // format.
            updateCounter(initPage + 1, itemCount);

            final AnalyticsManager analytics = AnalyticsManager.INSTANCE;

            // Send tap analytic event.
            switch (slideshowType) {
                case 0:
                    analytics.trackSlideshowOpened(slideshowTitle, sectionTitle, slideshowId != null ? slideshowId : "0", affiliateNumber);
                    break;
                case 1:
                    analytics.trackHeroSlideshowTap(slideshowTitle, sectionTitle, slideshowId != null ? slideshowId : "0", affiliateNumber);
                    break;
                case 2:
                    analytics.trackWidgetSlideshowTap(slideshowTitle, sectionTitle, slideshowId != null ? slideshowId : "0", affiliateNumber);
                    break;
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateCounter(position + 1, itemCount);

                    // Moved forward.
                    if (position > currentPage) {
                        switch (slideshowType) {
                            case 0:
                                analytics.trackSlideshowNext();
                                break;
                            case 1:
                                analytics.trackHeroSlideshowGalleryNext();
                                break;
                            case 2:
                                analytics.trackWidgetSlideshowGalleryNext();
                                break;
                        }
                    }
                    // Moved back.
                    else if (position < currentPage) {
                        switch (slideshowType) {
                            case 0:
                                analytics.trackSlideshowBack();
                                break;
                            case 1:
                                analytics.trackHeroSlideshowGalleryBack();
                                break;
                            case 2:
                                analytics.trackWidgetSlideshowGalleryBack();
                                break;
                        }
                    }

                    // Every page change shows the overlay again, even if a tap had hidden it, and
                    // then records the new page for the next comparison.
                    counterView.setVisibility(View.VISIBLE);
                    exitButton.setVisibility(View.VISIBLE);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity returns to the foreground, so the screen event is
        // logged once per start, not once per creation.
        AnalyticsManager.INSTANCE.trackSlideshowScreen(slideshowId != null ? slideshowId : "0", slideshowTitle);
    }

    @Override
    public void finish() {
        final Intent result = new Intent();
        // The page is read from the pager itself, so the result matches what is on screen.
        result.putExtra("current_page_index", slideshowView.getViewPager().getCurrentItem());
        setResult(RESULT_OK, result);
        super.finish();
    }

    /**
     * The currentPage parameter here shadows the field and holds the 1-based number that is shown,
     * not the pager index.
     */
    private void updateCounter(int currentPage, int pageCount) {
        counterView.setText(getString(R.string.frn_counter, currentPage, pageCount));
    }
}
