/*
 * Shows one news section as a story list under a toolbar, using the Section passed as a parcelable
 * extra. The toolbar holds the section title and a weather widget, and the widget is refreshed on
 * each resume. A section with subsections lists them, and a click on a subsection either follows
 * its deep-link route or opens SubSectionsActivity. Analytics report a category screen, or a
 * subcategory screen when a parent title was given.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Section;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.weather.WeatherWidgetController;
import com.sydania.news.widget.CustomTextView;

public final class SectionActivity extends BaseActivity {

    private Section section;
    private ImageView weatherIcon;
    private CustomTextView temperatureView;
    private String parentTitle;

    public static Intent createIntent(Context context, Section section, String parentTitle) {
        return new Intent(context, SectionActivity.class)
                .putExtra("section", section)
                .putExtra("parent_title", parentTitle);
    }

    public static Intent createIntentForSection(Context context, Section section) {
        return createIntent(context, section, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        section = getIntent().getParcelableExtra("section");
        parentTitle = getIntent().getStringExtra("parent_title");
        // Banner ads and the ad target come from the section itself.
        setBannerSuppressed(!section.shouldShowAds());
        setAdTarget(section.getFirstAdTarget());

        setContentView(R.layout.frn_activity_section);
        Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);

        setSupportActionBar(toolbar);
        // The action bar title is blanked so that only the custom title view inside the toolbar
        // shows the section title.
        setActionBarTitle(null);
        setupActionBar();

        weatherIcon = (ImageView) toolbar.findViewById(R.id.frn_weather_icon);
        temperatureView = (CustomTextView) toolbar.findViewById(R.id.frn_weather_temperature);

        // Set title
        ((CustomTextView) toolbar.findViewById(R.id.frn_text_title)).setText(
                section.title.equals("default") ? "" : section.title
                );

        // Add fragment
        StoryListFragment storyListFragment = (StoryListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frn_layout_container);
        // A restored fragment is reused, so a new list is created only on a fresh start.
        if (storyListFragment == null) {
            // With subsections the list shows those subsections; otherwise it shows the section's
            // own stories.
            if (section.subsections.size() > 0) {
                storyListFragment = StoryListFragment.newInstance(section.subsections);
            } else {
                storyListFragment = StoryListFragment.newInstance(section);
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frn_layout_container, storyListFragment)
                    .commitAllowingStateLoss();
        }
        // The listener is set again after every creation, including when the fragment was
        // restored, because it is not carried over with the fragment.
        storyListFragment.setClickListener(new StoryListFragment.OnSectionClickListener() {
            @Override
            public void onClick(Section subsection) {
                // A subsection with a route goes through the deep-link router; otherwise
                // SubSectionsActivity opens with both the parent section and the subsection.
                if (subsection.hasRoute()) {
                    DeepLinkRouter.INSTANCE.openRoute(SectionActivity.this, subsection.route, subsection);
                } else {
                    Intent intent = SubSectionsActivity.createIntent(SectionActivity.this, section, subsection);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Track analytics
        if (parentTitle != null && parentTitle.length() > 0) {
            AnalyticsManager.INSTANCE.trackSubcategoryScreen(parentTitle, section.title);
        } else {
            AnalyticsManager.INSTANCE.trackCategoryScreen(section.title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the toolbar weather icon and temperature each time the screen returns to the
        // foreground.
        WeatherWidgetController.getInstance().refresh(this, weatherIcon, temperatureView);
    }

    @Override
    protected InterstitialPolicy getInterstitialPolicy() {
        return InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER;
    }
}
