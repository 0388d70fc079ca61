/*
 * Inflates each layout under the app theme, then looks up its ids with findViewById. Because
 * instanceof is false for null, one assertion per id catches both a missing view and a view of the
 * wrong type.
 */
package com.sydania.news;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydania.news.widget.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The story screen's and the story list's layouts inflate, and hold the views their code looks
 * up, of the types it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenLayoutsTest {

    /**
     * Wrapping the application context in AppTheme lets the theme attributes read by the layouts'
     * views resolve during inflation.
     */
    private View inflate(int layout) {
        LayoutInflater inflater = LayoutInflater.from(
                new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // With a null parent the root's own layout parameters are not resolved, which these
        // lookups do not need.
        return inflater.inflate(layout, null);
    }

    @Test
    public void storyScreenHasToolbarIndicatorAndPager() {
        View root = inflate(R.layout.frn_activity_story);
        assertTrue(root.findViewById(R.id.frn_toolbar) instanceof Toolbar);
        assertTrue(root.findViewById(R.id.frn_page_indicator) instanceof CirclePageIndicator);
        assertTrue(root.findViewById(R.id.layout_toolbar) instanceof RelativeLayout);
        assertTrue(root.findViewById(R.id.frn_container) instanceof ViewPager);
        assertTrue(root.findViewById(R.id.frn_banner_ad_stub) instanceof ViewStub);
    }

    @Test
    public void storyListHasRefreshListAndMessage() {
        View root = inflate(R.layout.frn_fragment_story_list);
        assertTrue(root.findViewById(R.id.frn_story_recycler_view) instanceof RecyclerView);
        assertTrue(root.findViewById(R.id.frn_swipe_refresh_layout) instanceof SwipeRefreshLayout);
        assertTrue(root.findViewById(R.id.frn_progress_bar_loading) instanceof ProgressBar);
        assertTrue(root.findViewById(R.id.text_message_load_feed) instanceof TextView);
        // The sticky holder only has to be some ViewGroup, whatever its concrete class.
        assertTrue(root.findViewById(R.id.frn_story_list_sticky_holder) instanceof ViewGroup);
    }
}
