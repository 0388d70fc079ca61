/*
 * Drives the home activity and the screens it opens against feeds from the StandInServer, with
 * native graphics so text is measured and views can be drawn. Tests find headlines in the home,
 * section and subsection lists, follow headers, drawer entries, tabs and the live button to what
 * they open, and check the toolbar logo's placement. They also check that broadcasts neither
 * duplicate rows nor leave loading indicators running. Helpers poll with the main looper idled
 * between tries: waitFor scrolls until a text appears, await waits on a condition, settledRowCount
 * waits for a stable row count, and click climbs to a clickable ancestor.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydania.news.R;
import com.sydania.news.fragment.MultiLayoutStoryListFragment;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.feed.StoryViewHolder2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

/**
 * Native graphics mode gives real text layout and drawing, which the line-count, ellipsis and
 * toolbar pixel checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    @Test
    public void homeSectionAndSubsectionListsShowTheFeedsHeadlines() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        RecyclerView homeList = null;
        // The last story-list fragment found supplies the home list.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MultiLayoutStoryListFragment) {
                homeList = fragment.getView().findViewById(R.id.frn_section_recycler_view);
            }
        }
        View hero = waitFor(homeList, "City council approves riverside park");
        // the top stories card shows its story's image, as does a story card bound before it is laid out
        assertTrue(await(() -> ((ImageView) hero.getRootView().findViewById(R.id.frn_image_background)).getDrawable() != null));
        Section topStories = AppConfigManager.getInstance().getCurrentConfig().sections.get(1);
        StoryViewHolder2 card = new StoryViewHolder2(home.getLayoutInflater().inflate(R.layout.frn_list_item_story_standard, homeList, false));
        // The second story of the top stories section's first feed is loaded directly from the
        // server and bound to a card built outside any list.
        FeedItem story = FeedFetcher.loadStories(topStories.uuid, topStories.getFirstFeed().feedUrl, 10, 0).get(1);
        // Publishing it now, in RFC 1123 form, makes the card show the short ago text instead of
        // an older time.
        story.setPubDate(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        card.bind(topStories, story);
        assertTrue(await(() -> card.storyImage.getDrawable() != null));
        // published just now, so its time reads "… ago"
        assertTrue(card.agoText.getVisibility() == View.VISIBLE && card.agoText.getText().toString().equals(home.getString(R.string.frn_ago)));

        View header = waitFor(homeList, "LOCAL NEWS");
        assertNotNull(waitFor(homeList, "School board picks new superintendent"));

        click(header);
        // The intent recorded by the click builds the section activity, as the system would start
        // it.
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView sectionList = section.findViewById(R.id.frn_story_recycler_view);
        assertNotNull(waitFor(sectionList, "School board picks new superintendent"));
        assertNotNull(waitFor(sectionList, "City council approves riverside park"));

        // a subsection's header opens the subsections' tabs on that subsection
        click(waitFor(sectionList, "BUSINESS"));
        SubSectionsActivity tabs = Robolectric.buildActivity(SubSectionsActivity.class, shadowOf(section).getNextStartedActivity()).setup().get();
        ViewPager pager = tabs.findViewById(R.id.frn_container);
        // The pager opens on the clicked subsection's page, index 1.
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the fragment for page 1 so that its list can be searched.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertNotNull(waitFor((RecyclerView) page.getView().findViewById(R.id.frn_story_recycler_view), "Snow plows ready for first storm"));

        // the drawer's menu moves the section pager to a section's page
        ViewGroup drawer = home.findViewById(R.id.frn_nav_view);
        // The drawer's last child is its menu list; choosing SPORTS moves the home pager to page
        // 3.
        click(waitFor((RecyclerView) drawer.getChildAt(drawer.getChildCount() - 1), "SPORTS"));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.frn_container)).getCurrentItem());

        // the list scrolls to its end, through the Live section's video row
        boolean videoRow = false;
        // Scrolls half a screen at a time until the list can go no further, noting whether a video
        // view was attached at any point along the way.
        while (homeList.canScrollVertically(1)) {
            homeList.scrollBy(0, homeList.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
            videoRow |= !find(homeList, FranklyVideoView.class).isEmpty();
        }
        assertTrue(videoRow);
    }

    @Test
    public void videoStoryWithoutThumbnailsShowsItsCardWithThePlayBadge() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        Section topStories = AppConfigManager.getInstance().getCurrentConfig().sections.get(1);
        StoryViewHolder2 card = new StoryViewHolder2(home.getLayoutInflater().inflate(R.layout.frn_list_item_story_standard, new FrameLayout(home), false));
        Article story = new Gson().fromJson("{\"title\":\"Video: a walk through the new park\",\"wn:surfaceable\":{\"wn:feature\":{\"wn:type\":\"clip\",\"item\":{"
                + "\"media:group\":{\"media:content\":{\"@url\":\"http://developer.feeds.example/video/2001.mp4\",\"@type\":\"video/mp4\",\"@bitrate\":800}},"
                + "\"media:thumbnail\":[]}}}}", Article.class);
        card.bind(topStories, story);
        // A clip whose thumbnail list is empty must still show the play badge.
        assertEquals(View.VISIBLE, card.playIndicator.getVisibility());
    }

    @Test
    public void liveButtonAndAboutUsOpenTheirPages() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        View live = home.findViewById(R.id.frn_image_live);
        // Waits until the live button is shown and has been laid out with a width.
        assertTrue(await(() -> live.getVisibility() == View.VISIBLE && live.getWidth() > 0));
        live.performClick();
        // The started intent carries the stream under arg_video_data.
        FranklyVideoView.VideoWrapper stream = shadowOf(home).getNextStartedActivity().getParcelableExtra("arg_video_data");
        assertEquals("https://platform.news.example/live/main.m3u8", stream.getUrl());

        ViewGroup drawer = home.findViewById(R.id.frn_nav_view);
        click(waitFor((RecyclerView) drawer.getChildAt(drawer.getChildCount() - 1), "ABOUT US"));
        WebActivity about = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The web view found anywhere under the about page's window must have last loaded the
        // station's about URL.
        assertEquals("http://www.station.example/about",
                shadowOf(find(about.getWindow().getDecorView(), android.webkit.WebView.class).get(0)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sectionTabsReadWholeAndOpenTheirPages() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.frn_tabs);
        assertTrue(await(() -> tabs.getTabCount() > 2));
        // One more drain lets the tab strip finish laying out its labels.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The first text view in each tab must fit on one line with no characters ellipsized.
            TextView label = find(strip.getChildAt(i), TextView.class).get(0);
            assertEquals(1, label.getLineCount());
            assertEquals(0, label.getLayout().getEllipsisCount(0));
        }
        // Clicking the third tab moves the pager to index 2.
        strip.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.frn_container)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void toolbarLogoShowsAtTheStartBesideLiveAndCentredWithoutIt() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        View toolbar = home.findViewById(R.id.frn_toolbar);
        View logo = home.findViewById(R.id.frn_image_logo);
        View live = home.findViewById(R.id.frn_image_live);
        View weather = (View) home.findViewById(R.id.frn_weather_icon).getParent();
        assertTrue(await(() -> live.getVisibility() == View.VISIBLE && live.getWidth() > 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar is drawn into a bitmap, and the logo's centre pixel must differ from the
        // corner pixel, so the logo really paints.
        Bitmap drawn = Bitmap.createBitmap(toolbar.getWidth(), toolbar.getHeight(), Bitmap.Config.ARGB_8888);
        toolbar.draw(new Canvas(drawn));
        Rect logoBounds = bounds(logo);
        assertNotEquals(drawn.getPixel(1, 1), drawn.getPixel(logoBounds.centerX(), logoBounds.centerY()));
        // With live shown, the logo starts at its parent's left edge and overlaps neither the
        // weather view nor the live button.
        assertEquals(0, logo.getLeft());
        assertFalse(Rect.intersects(logoBounds, bounds(weather)));
        assertFalse(Rect.intersects(logoBounds, bounds(live)));

        live.setVisibility(View.GONE);
        // After live is hidden, a replayed configuration change must lay the logo out again,
        // centred to within one pixel.
        home.onConfigurationChanged(home.getResources().getConfiguration());
        assertTrue(await(() -> Math.abs(bounds(logo).centerX() - toolbar.getWidth() / 2) <= 1));
        assertFalse(Rect.intersects(bounds(logo), bounds(weather)));
    }

    @Test
    public void aRecreatedSectionScreenStillOpensItsSubsections() throws Exception {
        // Loading the config locally provides the section without starting the home activity.
        AppConfigManager.getInstance().initializeLocally();
        Section localNews = AppConfigManager.getInstance().getCurrentConfig().sections.get(2);
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class,
                SectionActivity.createIntentForSection(RuntimeEnvironment.getApplication(), localNews)).setup().recreate().get();
        click(waitFor((RecyclerView) section.findViewById(R.id.frn_story_recycler_view), "BUSINESS"));
        assertEquals(SubSectionsActivity.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherAndClosingsUpdatesArrivingTogetherListEachSectionOnce() throws Exception {
        FranklyNewsActivity home = Robolectric.buildActivity(FranklyNewsActivity.class).setup().get();
        RecyclerView homeList = home.findViewById(R.id.frn_section_recycler_view);
        assertNotNull(waitFor(homeList, "LOCAL NEWS"));
        // The row count once loading has settled, taken before any broadcast.
        int rows = settledRowCount(homeList);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(home);
        // Both updates are sent back to back; once things settle the row count must be unchanged,
        // so neither adds a second copy of a section.
        broadcasts.sendBroadcast(new Intent("broadcast_update_weather"));
        broadcasts.sendBroadcast(new Intent("broadcast_update_closings"));
        assertEquals(rows, settledRowCount(homeList));
    }

    @Test
    public void listWhoseLastSectionHasNoStreamStopsItsLoadingBarAndSpinner() throws Exception {
        AppConfigManager.getInstance().initializeLocally();
        Section live = AppConfigManager.getInstance().getCurrentConfig().sections.get(3);
        // Pointing the live section's stream lookup at an off-air endpoint leaves the last section
        // without a stream.
        live.video.livestreamServiceUrl = "https://platform.news.example/api/livestreams/off-air";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MultiLayoutStoryListFragment list = MultiLayoutStoryListFragment.newInstance(new ArrayList<>(Arrays.asList(live)));
        // commitNow attaches the fragment synchronously, so its view exists for the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        View loadingBar = list.getView().findViewById(R.id.frn_progress_bar_loading);
        assertTrue(await(() -> loadingBar.getVisibility() == View.GONE));

        SwipeRefreshLayout refresh = list.getView().findViewById(R.id.layout_refresh);
        // Forcing the spinner on and then sending a weather update checks that the update turns
        // the spinner off again.
        refresh.setRefreshing(true);
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("broadcast_update_weather"));
        assertTrue(await(() -> !refresh.isRefreshing()));
    }

    /** The list's row count once no load has changed it for a second. */
    private static int settledRowCount(RecyclerView list) throws Exception {
        int count = -1;
        // count starts at -1 so no real count matches before the first read. The update step
        // compares the count after each 50 ms round with the one read before it, adding one to
        // still on a match and resetting it to 0 otherwise. Twenty matching rounds in a row, about
        // one second, end the loop.
        for (int still = 0; still < 20; still = list.getAdapter().getItemCount() == count ? still + 1 : 0) {
            count = list.getAdapter().getItemCount();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return count;
    }

    /** The view's bounds in its window, which the toolbar fills from the top left. */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner, and width and height complete the
        // rectangle.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of a 50 ms sleep plus 50 ms of main looper time; the final call's
        // answer is returned so callers can assert on it.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.call();
    }

    /**
     * Collects the view itself and all of its descendants of the given type, depth first, parents
     * before children.
     */
    private static <T extends View> java.util.List<T> find(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void click(View view) {
        // The matched text view may not be clickable itself, so the walk climbs parents until one
        // has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view showing text in the list, scrolling down as rows come in; null if none does. */
    private static View waitFor(RecyclerView list, String text) throws InterruptedException {
        // Up to 200 rounds: each advances the main looper by 50 ms and searches the list, then
        // scrolls half a screen if more rows lie below, or otherwise sleeps 50 ms so pending loads
        // can add rows.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View found = find(list, text);
            if (found != null) {
                return found;
            }
            if (list.canScrollVertically(1)) {
                list.scrollBy(0, list.getHeight() / 2);
            } else {
                Thread.sleep(50);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Only a whole-text match counts; contentEquals compares the characters of any
        // CharSequence, styled text included, and the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
