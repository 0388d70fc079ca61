/*
 * Opens reading content the way the app does and checks what each screen shows: feed items go
 * through ArticleUtils.openItem, story links and URL lists go to StoryActivity, and web routes go
 * through DeepLinkRouter. A local server is started once from stubs/server-data for the whole
 * class. Each test begins from the locally loaded config's "Top Stories" section and a plain
 * launch activity. The intent that activity started next is then built into the target screen.
 * Because loads finish in the background, helpers poll the main looper until views appear, then
 * walk the view tree to read texts, web views and drawn output. The story field is set by
 * articleHtml and read afterwards by the test that called it.
 */
package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.model.config.Section;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.ItemCache;
import com.sydania.news.widget.CirclePageIndicator;
import com.sydania.news.widget.FranklyVideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Reading: a feed's story, slideshow and video items, and web links, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class StoryReadingTest {
    /**
     * Launch point for every open call; opened() reads back the intent it started.
     */
    private Activity from;
    /**
     * Stays null if no section in the config is titled "Top Stories", in which case feedItem fails
     * with a NullPointerException.
     */
    private Section section;
    /**
     * Set by articleHtml and by the eleven-stories test, then used to look up the pager, toolbar
     * and indicator of the screen that was built.
     */
    private StoryActivity story;

    /**
     * Runs once before any setUp, so every feed, story and video request in this class is answered
     * from the files in stubs/server-data.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start(new File("stubs/server-data"));
    }

    @Before
    public void setUp() {
        // The config must be loaded before the section lookup below reads its sections.
        AppConfigManager.getInstance().initializeLocally();
        // If several sections match, the last one wins because the loop does not stop at the
        // first.
        for (Section s : AppConfigManager.getInstance().getCurrentConfig().sections) {
            if ("Top Stories".equals(s.title)) {
                section = s;
            }
        }
        // A bare Activity is enough: openItem and openRoute start their screens from it, and
        // Robolectric records those intents instead of running them.
        from = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Fetches the first page of the section's first feed synchronously (10 items from offset 0)
     * and returns the item whose guid text equals the argument. An unknown guid fails the test
     * with an AssertionError naming it.
     */
    private FeedItem feedItem(String guid) {
        for (FeedItem item : FeedFetcher.loadStories(section.uuid, section.getFirstFeed().feedUrl, 10, 0)) {
            if (guid.equals(item.getGuid().getText())) {
                return item;
            }
        }
        throw new AssertionError("no item " + guid);
    }

    /**
     * Each call consumes one recorded launch, so two opens in one test are read back in order; it
     * returns null when nothing was started.
     */
    private Intent opened() {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, letting background fetches finish. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks up to 100 times with a 50 ms sleep between checks, about five seconds in all,
        // idling the main looper after each sleep so results posted by background work are
        // delivered. If the condition is true on the third check, there are two sleeps. The final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Depth-first and pre-order, so a parent comes before its children. isInstance also matches
     * subclasses, so asking for TextView collects buttons too. It fills and returns the list it
     * was given.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Joins the text of every TextView under the decor view, one per line. Visibility is not
     * checked, so hidden views count toward the contains checks made on the result.
     */
    private static String pageText(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    /** Builds the story screen and waits for its article page; returns the page's HTML. */
    private String articleHtml(Intent intent, String headline) throws Exception {
        // setup() takes the activity through create, start and resume to visible, so its views are
        // laid out and have heights for the scrolling below.
        story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        final List<WebView> webViews = new ArrayList<>();
        // The list is cleared on each poll because scrolling can create or rebind web views. The
        // page is ready once the first web view has received HTML through loadDataWithBaseURL.
        await(() -> {
            webViews.clear();
            // scrolled as a reader scrolls, past the story's lead image to its text
            for (RecyclerView list : find(story.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>())) {
                // Half the list's height per poll, so repeated polls keep moving further down
                // until the article page is bound.
                list.scrollBy(0, list.getHeight() / 2);
            }
            find(story.getWindow().getDecorView(), WebView.class, webViews);
            return !webViews.isEmpty() && shadowOf(webViews.get(0)).getLastLoadDataWithBaseURL() != null;
        });
        // The headline is looked for among all text views only after the page's HTML has arrived.
        assertTrue(pageText(story).contains(headline));
        // Returns the data string of the last loadDataWithBaseURL call, which is the article
        // body's HTML.
        return shadowOf(webViews.get(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void storyFromFeedShowsHeadlineAndBody() throws Exception {
        // Item "1001" goes through the same entry point a tap in the feed uses, and articleHtml
        // builds the screen from the intent that was recorded.
        ArticleUtils.openItem(from, section, feedItem("1001"));
        assertTrue(articleHtml(opened(), "City council approves riverside park").contains("The park opens next spring on the east bank."));

        // The pager asked the feed's next page at once; a task queued behind it ends after it has been added.
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        // execute() queues on AsyncTask's serial executor, so this empty task finishing means the
        // earlier page load has run; idling in await then delivers its result to the adapter.
        await(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        PagerAdapter pages = ((ViewPager) story.findViewById(R.id.frn_container)).getAdapter();
        // The assertions need the next page of the feed already added: three pages in all, with
        // "2001" at zero-based position 2.
        assertEquals(3, pages.getCount());
        assertEquals(2, pages.getItemPosition("2001")); // the feed's third story, not the first one again
    }

    @Test
    public void storyOpenedByLinkIsFetchedByItsId() throws Exception {
        // Only a URL is given, with no feed item, so the headline and text checked below must come
        // from the server's data for that story.
        Intent intent = StoryActivity.createIntentForUrl(from, "http://www.station.example/story/1001/park-vote");
        assertTrue(articleHtml(intent, "City council approves riverside park").contains("voted six to one on Monday"));
        // The toolbar draws its share action in its control colour, light on the primary colour like its title
        // (dark would reach only 3.7:1 on it).
        TypedArray bar = story.findViewById(R.id.frn_toolbar).getContext().obtainStyledAttributes(new int[] {R.attr.colorControlNormal});
        // The ratio must be at least 4.5 against the primary colour the toolbar is drawn on.
        assertTrue(ClosingsTest.contrast(bar.getColor(0, 0), story.getResources().getColor(R.color.frn_color_primary)) >= 4.5);
    }

    @Test
    public void pageDotsMarkTheLastOfElevenStoriesAndATapStepsBackFromIt() throws Exception {
        // Eleven URLs with ids 3001 to 3011.
        String[] urls = new String[11];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = "http://www.station.example/story/" + (3001 + i);
        }
        // Start index 10 is the eleventh and last URL, which is why one step back, checked at the
        // end, lands on 9.
        story = Robolectric.buildActivity(StoryActivity.class, StoryActivity.createIntentForUrls(from, urls, 10)).setup().get();
        CirclePageIndicator dots = story.findViewById(R.id.frn_page_indicator);
        List<Float> centres = new ArrayList<>();
        // A Canvas subclass records each circle's x centre instead of drawing pixels; the bitmap
        // only gives draw a target of the indicator's size.
        dots.draw(new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                centres.add(cx);
            }
        });
        // the fill, drawn last, is on the last of the ten circles
        assertEquals(Collections.max(centres.subList(0, centres.size() - 1)), centres.get(centres.size() - 1), 0.5f);

        // a tap on the left part steps back to the tenth story
        long now = SystemClock.uptimeMillis();
        // Down and up at (1, 1), the indicator's far left edge, with the same timestamps so the
        // pair reads as a tap.
        dots.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        dots.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Index 9 is the tenth story, one before the start index 10.
        assertEquals(9, ((ViewPager) story.findViewById(R.id.frn_container)).getCurrentItem());
    }

    @Test
    public void slideshowShowsCaptions() throws Exception {
        // Two images share one URL but have different captions, so finding a caption shows that
        // captions, not just images, are shown. Gson maps the prefixed keys through the model's
        // field names.
        Article slideshow = new Gson().fromJson("{\"title\":\"Lights\",\"wn:images\":{\"wn:image\":["
                + "{\"wn:url\":\"http://developer.feeds.example/images/1001.png\",\"wn:caption\":\"Main Street at dusk\"},"
                + "{\"wn:url\":\"http://developer.feeds.example/images/1001.png\",\"wn:caption\":\"The tree in the square\"}]}}", Article.class);
        // Marking the item as a slideshow is what makes openItem start ImageSlideShowActivity,
        // which is built from the recorded intent below.
        slideshow.setSlideshow(true);
        ArticleUtils.openItem(from, section, slideshow);
        Activity activity = Robolectric.buildActivity(ImageSlideShowActivity.class, opened()).setup().get();
        // One idle lets posted pager and layout work run before the captions are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageText(activity).contains("Main Street at dusk"));
    }

    @Test
    public void slideshowOfTheSectionsPhotosStartsOnTheChosenItemsPhoto() throws Exception {
        Gson gson = new Gson();
        List<FeedItem> items = new ArrayList<>();
        // The first and third items carry one media:content object each; the second has an empty
        // array, so only two of the three have a photo.
        for (String json : new String[] {
                "{\"title\":\"Park\",\"guid\":{\"#text\":\"1\"},\"media:group\":{\"media:content\":{\"@url\":\"http://developer.feeds.example/images/1001.png\"}}}",
                "{\"title\":\"Council\",\"guid\":{\"#text\":\"2\"},\"media:group\":{\"media:content\":[]}}",
                "{\"title\":\"Lights\",\"guid\":{\"#text\":\"3\"},\"media:group\":{\"media:content\":{\"@url\":\"http://developer.feeds.example/images/1002.png\"}}}"}) {
            items.add(gson.fromJson(json, Article.class));
        }
        items.get(2).setSlideshow(true);
        // The section's list is put in ItemCache under its uuid; that is where the slideshow of
        // the section's photos is gathered from.
        ItemCache.getInstance().putList(section.uuid, items);
        ArticleUtils.openItem(from, section, items.get(2));
        Activity activity = Robolectric.buildActivity(ImageSlideShowActivity.class, opened()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the item without a photo has none in the slideshow, so Lights is the second of two
        assertTrue(pageText(activity).contains("2/2"));
    }

    @Test
    public void videoItemStartsThePlayerOnItsStream() throws Exception {
        // Item "2001" in the server's feed data is a video. openItem passes it to the player as a
        // VideoWrapper under the key "arg_video_data".
        ArticleUtils.openItem(from, section, feedItem("2001"));
        Intent intent = opened();
        FranklyVideoView.VideoWrapper video = intent.getParcelableExtra("arg_video_data");
        assertEquals("http://developer.feeds.example/video/2001.mp4", video.getUrl());
        Activity activity = Robolectric.buildActivity(FranklyVideoActivity.class, intent).setup().get();
        final FranklyVideoView view = (FranklyVideoView) activity.findViewById(R.id.frn_video_view);
        // The player gets up to about five seconds to reach state 4.
        await(() -> view.getPlayerState() == 4);
        // the pre-roll was requested first; its ad error handed over to the clip
        assertTrue(ShadowLog.getLogsForTag("VideoAdPlayerController").stream().anyMatch(log -> log.msg.startsWith("Ad Error")));
    }

    @Test
    public void webLinksOpenInTheWebAndLinkPages() throws Exception {
        String url = "http://www.station.example/contests";
        // The target URL is encoded so its colon and slashes stay inside one route segment after
        // "/web/internal/".
        DeepLinkRouter.INSTANCE.openRoute(from, "/web/internal/" + URLEncoder.encode(url, "UTF-8"));
        Activity web = Robolectric.buildActivity(WebActivity.class, opened()).setup().get();
        // The first web view on the screen must have loaded exactly the decoded URL.
        assertEquals(url, shadowOf(find(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0)).getLastLoadedUrl());
        // The first action-menu item under the decor view is the one checked; its text colour must
        // reach a ratio of at least 4.5 against the primary colour.
        TextView refresh = find(web.getWindow().getDecorView(), ActionMenuItemView.class, new ArrayList<ActionMenuItemView>()).get(0);
        assertTrue(ClosingsTest.contrast(refresh.getCurrentTextColor(), web.getResources().getColor(R.color.frn_color_primary)) >= 4.5);

        // The same URL under "/web/external/" opens LinkActivity instead of WebActivity.
        DeepLinkRouter.INSTANCE.openRoute(from, "/web/external/" + URLEncoder.encode(url, "UTF-8"));
        Activity link = Robolectric.buildActivity(LinkActivity.class, opened()).setup().get();
        assertEquals(url, shadowOf(find(link.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0)).getLastLoadedUrl());
    }

    @Test
    public void webPageKeepsOneWebViewWhenTheScreenIsRecreated() throws Exception {
        Intent intent = WebActivity.createIntent(from, "Contests", "http://www.station.example/contests", false);
        // recreate() destroys and rebuilds the activity as a configuration change would. Counting
        // after the idle shows the rebuilt screen holds one web view, not two.
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, find(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).size());
    }
}
