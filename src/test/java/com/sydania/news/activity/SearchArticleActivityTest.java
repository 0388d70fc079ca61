/*
 * Checks that SearchArticleActivity, opened with a search intent, lists the results that come back
 * from StandInServer and opens the tapped one. awaitResults polls until the loading view is gone,
 * because the search runs off the main thread and posts its results back. The test reads rows
 * through the adapter. It then lays the list out so real row views exist to tap. A later empty
 * query is sent through newIntent to the same activity.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.widget.FranklyVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Conscrypt off: the stand-in server's TLS tables can't be built from its EC parameters. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchArticleActivityTest {

    private static Intent query(String text) {
        // Builds the intent the system search would send: ACTION_SEARCH with the text under
        // SearchManager.QUERY.
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, text);
    }

    /** Lets the search run on the filter's thread until its results are shown. */
    private static void awaitResults(SearchArticleActivity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.frn_loading_view);
        // Stops as soon as the loading view is no longer visible or after 100 rounds; a timeout
        // returns quietly and leaves the later assertions to fail.
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void searchListsTheServersResultsAndOpensTheStory() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
        ActivityController<SearchArticleActivity> controller =
                Robolectric.buildActivity(SearchArticleActivity.class, query("park")).setup();
        SearchArticleActivity activity = controller.get();
        awaitResults(activity);

        RecyclerView list = activity.findViewById(R.id.frn_search_results_view);
        TextView message = activity.findViewById(R.id.frn_search_message);
        // The archived result is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        // A row is created and bound by hand through the adapter, with view type 0 in a throwaway
        // parent, so its headline can be read without a layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(new FrameLayout(activity), 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("City council approves riverside park",
                ((TextView) row.itemView.findViewById(R.id.frn_text_story_headline)).getText().toString());
        assertEquals(View.GONE, message.getVisibility());

        // A tap opens the story at the result's link.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // RecyclerView only creates child rows during layout, so it is measured and laid out at
        // 480 by 800 before findViewHolderForAdapterPosition can return a holder.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent story = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        // The story activity receives the result's link as a one-element array under
        // arg_story_urls.
        assertArrayEquals(new String[]{"http://www.station.example/story/1001/city-council-approves-riverside-park"},
                story.getStringArrayExtra("arg_story_urls"));

        // A tap on the video result loads its clip and plays it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent video = null;
        // The clip is loaded before the video screen starts, so the started intent is polled for
        // up to 100 rounds instead of read at once.
        for (int i = 0; i < 100 && video == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            video = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        FranklyVideoView.VideoWrapper clip = video.getParcelableExtra("arg_video_data");
        assertEquals("http://developer.feeds.example/video/2001.mp4", clip.getUrl());

        // An empty query clears the list and says that nothing was found.
        controller.newIntent(query(""));
        awaitResults(activity);
        assertEquals(0, list.getAdapter().getItemCount());
        // With no results the message view shows the empty-result string resource.
        assertEquals(activity.getString(R.string.frn_message_empty_search_result), message.getText().toString());
    }
}
