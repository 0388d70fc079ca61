/*
 * Shows one news story as a RecyclerView list whose content depends on the fragment's user-visible
 * hint. Loading finds the story in ItemCache or fetches it on a worker thread, then hands it to
 * StoryAdapter. The adapter turns it into rows: an optional video or photo slideshow, a title
 * block and the HTML body in a WebView, later joined by a widget image gallery and a
 * recommendations widget. Becoming visible loads the story, reports it and resumes media, while
 * becoming hidden clears the rows and pauses the inline player and web views. The inline player is
 * inflated once from a ViewStub and resumes from stopPosition, which survives activity results and
 * instance-state saves. Two scroll listeners toggle the host's banner ad and refresh the
 * recommendations row.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.ads.AdSelector;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.Platform;
import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.session.SessionListener;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.model.config.Section;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.AdTargets;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.ItemCache;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.widget.CirclePageIndicator;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.OutbrainRecommendationsView;
import com.sydania.news.widget.RevContentRecommendationView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.TaboolaRecommendationsView;
import com.sydania.news.widget.VideoChromeClient;
import com.sydania.news.widget.VideoEnabledWebView;
import com.sydania.news.widget.WidgetSlideshowView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public final class DetailedStoryFragment extends Fragment
{
    /**
     * Link used as the ItemCache key, the fetch URL, the share text and the fallback web page;
     * read from the arguments in onCreate.
     */
    private String storyLink;
    /**
     * Section the story was opened from; may be null, in which case analytics use "unknown" and
     * the title row hides its category pill.
     */
    private Section section;
    /**
     * Set only once an Article comes from the cache or the fetch; stays null for URL-only content,
     * so sharing, view reporting and story-viewed tracking skip their story-specific parts.
     */
    private Article story;
    private String storyGuid;
    /**
     * Created in onViewCreated, so callbacks that can run earlier, such as setUserVisibleHint,
     * check it for null first.
     */
    private StoryAdapter adapter;
    /**
     * Non-null only when the config has an auto-hiding banner ad; also handed to the adapter so
     * page JavaScript can trigger a banner update.
     */
    private ScrollVisibilityListener adScrollListener;
    private RecyclerView recyclerView;
    private ViewStub videoStub;
    /**
     * Analytics referrer passed to trackStoryOpened; null until the host calls setReferrer.
     */
    private String referrer = null;
    /**
     * Assigned in onCreateOptionsMenu; until then shareStory builds its intent but has no provider
     * to give it to.
     */
    private ShareActionProvider shareProvider;
    private View loadingView;
    /**
     * Makes onStart load the story only on the first visible start; setUserVisibleHint loads
     * independently of this flag.
     */
    private boolean dataLoaded;
    /**
     * True while the inline player has been opened from a slideshow tap and not closed; pauseMedia
     * leaves it set, so the next resumeMedia replays the same clip.
     */
    private boolean inlinePlayerOpen;
    /**
     * Playback position handed to the inline player when it starts or resumes; updated from
     * request code 200 results and saved in onSaveInstanceState.
     */
    public long stopPosition = 0;

    public long getStopPosition()
    {
        return stopPosition;
    }

    /**
     * Packs the three values into the arguments Bundle under the keys onCreate reads back, so they
     * survive fragment recreation; the section travels as a Parcelable.
     */
    public static DetailedStoryFragment newInstance(String storyLink, Section section, String storyGuid)
    {
        DetailedStoryFragment fragment = new DetailedStoryFragment();
        Bundle args = new Bundle();
        args.putString("story_link", storyLink);
        args.putParcelable("section", section);
        args.putString("story_guid", storyGuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run, which is what supplies the share action provider.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null)
        {
            storyLink = args.getString("story_link");
            section = args.getParcelable("section");
            storyGuid = args.getString("story_guid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frn_fragment_detailed_story, container, false);
    }

    /**
     * Builds the empty list before any data exists: the optional banner listener, the adapter, the
     * recommendation listener and the stub the adapter inflates on the first inline play.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.frn_recycler_view);
        loadingView = view.findViewById(R.id.frn_loading_view);

        Advertising ads = AppConfigManager.getInstance().getCurrentConfig().advertising;
        if (ads != null)
        {
            Advertising.BannerAd bannerAd = ads.bannerAd;
            // Auto-hiding needs both a configured banner ad and its autoHideBanner flag; otherwise
            // no listener is attached and this fragment never toggles the banner.
            if (ads.hasBannerAd() && bannerAd.autoHideBanner)
            {
                adScrollListener = new ScrollVisibilityListener();
                recyclerView.addOnScrollListener(adScrollListener);
            }
            else
            {
                adScrollListener = null;
            }
        }
        else
        {
            adScrollListener = null;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter's constructor casts getActivity() to BaseActivity and builds its inflater
        // from it, so this must run while the fragment is attached to a BaseActivity.
        adapter = new StoryAdapter(this, section, storyGuid, adScrollListener);
        recyclerView.setAdapter(adapter);
        // This listener reads the adapter back from the RecyclerView on each scroll, so it needs
        // no reference of its own.
        recyclerView.addOnScrollListener(new RecommendationScrollListener());

        videoStub = (ViewStub) view.findViewById(R.id.frn_video_player_stub);
        // Must be set before any slideshow tap, because InlineVideoController inflates this stub
        // on first use.
        adapter.setVideoStub(videoStub);

        // Copies the current hint because setUserVisibleHint may have fired before the adapter
        // existed, when its adapter call was skipped.
        adapter.setUserVisible(getUserVisibleHint());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restores the position saved in onSaveInstanceState; a missing key gives 0, which
            // starts the clip from the beginning.
            stopPosition = savedInstanceState.getLong("stopPosition", 0);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The first visible start loads the story and registers with the activity; later starts
        // only report the screen view.
        if (!dataLoaded && getUserVisibleHint())
        {
            dataLoaded = true;
            loadStory();
            registerWithActivity();
        }
        if (getUserVisibleHint())
        {
            // On a first start that had to fetch, story is still null here, so nothing is
            // reported; StoryFetchTask reports the screen itself when the fetch completes.
            reportView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeMedia();
    }

    /**
     * Can run before onViewCreated, when only the super call, the media calls and registration
     * take effect, since the listener and adapter are still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (adScrollListener != null)
        {
            adScrollListener.updateBarVisibility();
        }
        if (adapter != null)
        {
            adapter.setUserVisible(isVisibleToUser);
            // Becoming visible reloads from the cache or the network each time, and showStory
            // clears old rows first; becoming hidden empties the list so hidden pages hold no
            // bound rows.
            if (isVisibleToUser)
            {
                loadStory();
            }
            else
            {
                clearItems();
            }
        }
        // Hidden pages release the inline player and pause web views; visible ones resume them,
        // replaying the inline clip only if it was open.
        if(!isVisibleToUser)
            pauseMedia();
        else
            resumeMedia();
        // Story-viewed tracking needs a loaded Article, so a visibility change that comes before
        // the fetch completes tracks nothing here.
        if (getUserVisibleHint() && story != null)
        {
            reportView();
            AnalyticsManager.INSTANCE.trackStoryViewed(story.getTitle());
        }
        // Runs for hidden pages as well, so the fragment that most recently received a hint
        // becomes the activity's current fragment.
        registerWithActivity();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseMedia();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from ImageSlideShowActivity, started by both slideshow holders, and
        // carries the last page index shown there.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                int pageIndex = data.getExtras().getInt("current_page_index", 0);
                // selectSlide adds one to the index when the inline slideshow starts with a video,
                // because the fullscreen activity only received the photos.
                adapter.selectSlide(pageIndex);
            }
        }
        // Request code 200 carries a FranklyVideoView.VideoTimestamp under "arg_stop_position";
        // its position becomes the resume point.
        if(requestCode == 200)
        {
            if(videoStub != null) {
                FranklyVideoView.VideoTimestamp timeStamp = data.getParcelableExtra("arg_stop_position");
                // The activity result arrives before onResume, so the resumeMedia call there
                // replays the clip from this new position.
                stopPosition = timeStamp.position;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Orientation changes whether the banner may show, because any non-portrait orientation
        // keeps it gone once the inline player exists, so visibility is re-evaluated.
        if (adScrollListener != null)
        {
            adScrollListener.updateBarVisibility();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated, so playback resumes from the same point after
        // recreation.
        outState.putLong("stopPosition",stopPosition);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Destroys every WebView the adapter has created, since the adapter keeps all its web
        // holders for its whole life.
        adapter.destroyWebViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.item_actions, menu);
        // The share item's provider receives the intent that shareStory builds.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_share)
        {
            // Builds the share intent, hands it to the provider and logs that the share sheet was
            // opened.
            shareStory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isFullscreen()
    {
        // Checks only the chrome clients of the HTML rows; the inline FranklyVideoView's own
        // fullscreen state is not part of this answer.
        return adapter != null && adapter.isAnyFullscreen();
    }

    /**
     * Leaves a web video's fullscreen.
     */
    public void handleBackPressed()
    {
        // Calls onHideCustomView on every web holder's chrome client, not only the one currently
        // fullscreen.
        if (adapter != null)
            for (StoryAdapter.WebViewHolder holder : adapter.webViewHolders)
                holder.chromeClient.onHideCustomView();
    }

    private void registerWithActivity()
    {
        // The host must be a StoryActivity, because the cast fails for any other activity; a
        // detached fragment with no activity is skipped.
        StoryActivity activity = (StoryActivity) getActivity();
        if (activity != null)
        {
            activity.setCurrentFragment(this);
        }
    }

    private void loadStory()
    {
        // A cached Article renders immediately, any other cached item is shown by loading its link
        // in a web view, and a miss starts a network fetch.
        FeedItem cachedItem = ItemCache.getInstance().getItem(storyLink);
        if (cachedItem instanceof Article)
        {
            story = (Article) cachedItem;
            adapter.showStory(story);
            AnalyticsManager.INSTANCE.trackStoryOpened(cachedItem.getTitle(), getSectionName(), cachedItem.getStoryId(), referrer, cachedItem.getAffiliateNo());
            // The cached path hides the spinner here; the non-Article branch below leaves the
            // spinner as it is.
            loadingView.setVisibility(View.GONE);
        }
        else if (cachedItem != null)
        {
            adapter.addUrlItem(storyLink);
            AnalyticsManager.INSTANCE.trackStoryOpened(storyLink, getSectionName(), "unknown", referrer, "unknown");
        }
        else
        {
            // Kick off a request to fetch the story
            new StoryFetchTask(storyLink).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void clearItems()
    {
        // Empties the adapter's rows; the adapter notifies the list only if there were rows to
        // remove.
        adapter.clearItems();
    }

    private String getSectionName()
    {
        // Falls back to "unknown" when no section was passed, matching the other analytics
        // fallbacks in this class.
        return (section != null ? section.title : "unknown");
    }

    private void shareStory()
    {
        // The intent carries the title as subject only when an Article with a title is loaded, and
        // the link as text when present.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (story != null)
        {
            String title = story.getTitle();
            if (title != null)
            {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
        }
        if (storyLink != null)
        {
            intent.putExtra(Intent.EXTRA_TEXT, storyLink);
        }
        if (shareProvider != null)
        {
            // The provider launches the share itself when its menu item is used, so nothing is
            // started here; before the menu exists the intent is dropped.
            shareProvider.setShareIntent(intent);
        }

        AnalyticsManager.INSTANCE.trackShareSheetOpened();
    }

    private void reportView()
    {
        // URL-only content has no Article, so it is reported by StoryFetchTask with placeholder
        // values instead.
        if (story != null)
        {
            String storyId = story.getStoryId();
            String title = story.getTitle();
            AnalyticsManager.INSTANCE.trackStoryScreen(storyId, title);
        }
    }

    public void resumeMedia()
    {
        if (adapter != null)
        {
            FranklyVideoView player = adapter.getInlineVideo();
            String target = adapter.resolveAdTarget();
            VideoItem video = adapter.getCurrentVideo();
            // Replay needs an inflated player, a video tapped in the slideshow, an open player and
            // a visible page; otherwise only the web views are resumed.
            if (player != null && video != null && inlinePlayerOpen && getUserVisibleHint())
            {
                FranklyVideoView.VideoWrapper wrapper = new FranklyVideoView.VideoWrapper(video);
                wrapper.setPosition(this.stopPosition);
                wrapper.setReplayed(true);
                // Portrait gives 1 and the first mode argument 0; any other orientation gives 0
                // and the argument 2, the same mapping InlineVideoController uses.
                int position = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
                // Resumes from stopPosition with the target from resolveAdTarget, marked as a
                // replay.
                player.playVideo(wrapper, position == 1 ? 0 : 2,false, false,true, target);
            }
            // Web
            List<StoryAdapter.WebViewHolder> webViewHolders = adapter.getWebViewHolders();
            // Web views are resumed whenever the adapter exists, regardless of the inline player.
            if (webViewHolders != null)
            {
                for (int i = 0; i < webViewHolders.size(); i++)
                {
                    StoryAdapter.WebViewHolder holder = webViewHolders.get(i);
                    if (holder.webView != null)
                    {
                        holder.webView.onResume();
                    }
                }
            }
        }
    }

    public void pauseMedia()
    {
        if (adapter != null)
        {
            FranklyVideoView player = adapter.getInlineVideo();
            if (player != null)
            {
                // Releases the player and its ads and hides it, but leaves inlinePlayerOpen set so
                // resumeMedia can replay from stopPosition.
                player.release();
                player.setVisibility(View.GONE);
                player.releaseAds();
            }
            // Web
            List<StoryAdapter.WebViewHolder> webViewHolders = adapter.getWebViewHolders();
            // Pauses every web holder the adapter has created, including rows scrolled off screen.
            if (webViewHolders != null)
            {
                for (int i = 0; i < webViewHolders.size(); i++)
                {
                    StoryAdapter.WebViewHolder holder = webViewHolders.get(i);
                    if (holder.webView != null)
                    {
                        holder.webView.onPause();
                    }
                }
            }
        }
    }

    public void setReferrer(String referrer)
    {
        // Only affects trackStoryOpened calls that happen after it is set.
        this.referrer = referrer;
    }

    /**
     * Fetches the story on the thread-pool executor; its main-thread callbacks write the
     * fragment's story field and drive the adapter directly.
     */
    private class StoryFetchTask extends AsyncTask<Void, Void, FeedItem>
    {
        private final String storyLink;

        public StoryFetchTask(String storyLink)
        {
            this.storyLink = storyLink;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the spinner shows while the
            // fetch blocks.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected FeedItem doInBackground(Void... params)
        {
            // The activity is looked up on the worker thread and passed to FeedFetcher as its
            // context.
            FragmentActivity context = getActivity();
            try
            {
                // Fetch a fresh copy of the story.
                return (FeedItem) FeedFetcher.loadStoryAsync(context, storyLink).get();
            }
            catch (Exception e)
            {
                // Any failure of the blocking get is logged and turned into null, which
                // onPostExecute treats like a non-Article result.
                Log.e("DetailedStoryFragment", "Failed to get item.", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FeedItem item)
        {
            super.onPostExecute(item);
            loadingView.setVisibility(View.GONE);
            // Unlike the cache path, the screen is reported here too, because onStart's reportView
            // ran while story was still null.
            if (item instanceof Article)
            {
                story = (Article) item;
                adapter.showStory(story);
                AnalyticsManager.INSTANCE.trackStoryOpened(item.getTitle(), getSectionName(), item.getStoryId(), referrer, item.getAffiliateNo());
                AnalyticsManager.INSTANCE.trackStoryScreen(item.getStoryId(), item.getTitle());
            }
            else
            {
                // A null or non-Article result falls back to loading the link directly, with
                // "unknown" and "0" as placeholder analytics values.
                adapter.addUrlItem(storyLink);
                AnalyticsManager.INSTANCE.trackStoryOpened(storyLink, getSectionName(), "unknown", referrer, "unknown");
                AnalyticsManager.INSTANCE.trackStoryScreen("0", "unknown");
            }
        }
    }

    /**
     * Toggles the host's banner ad as the list scrolls; the fragment and the page JavaScript
     * bridge also call updateBarVisibility directly.
     */
    private class ScrollVisibilityListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            updateBarVisibility();
        }

        public void updateBarVisibility()
        {
            // Leaves the banner untouched when the section forbids ads, the host is not a
            // BaseActivity, or this page is hidden.
            if (section != null && !section.shouldShowAds())
            {
                return;
            }
            if (!(getActivity() instanceof BaseActivity))
            {
                return;
            }
            if (!getUserVisibleHint())
            {
                return;
            }
            FranklyVideoView player = adapter.getInlineVideo();
            int orientation = getResources().getConfiguration().orientation;
            // Once the inline player has been inflated, any non-portrait orientation or fullscreen
            // status 2 keeps the banner gone, even while the player itself is hidden.
            boolean keepGone = player != null && (orientation != Configuration.ORIENTATION_PORTRAIT || player.getFullscreenStatus() == 2);
            View adBar = ((BaseActivity) getActivity()).getBannerView();
            boolean haveWeb = adapter.hasVisibleWebView();
            // The banner is also hidden while any page-reported ad slot in a web row is on screen,
            // so the two ads do not show together.
            int visibility = keepGone || haveWeb ? View.GONE : View.VISIBLE;
            // Acts only on a real change, so repeated scroll callbacks do not restart the
            // animation; a slide-out is used when a web ad slot is visible and a slide-in
            // otherwise.
            if (adBar != null && adBar.getVisibility() != visibility)
            {
                Animation animation = AnimationUtils.loadAnimation(recyclerView.getContext(),
                        haveWeb ? R.anim.frn_slide_out_down : R.anim.frn_slide_in_up);
                adBar.startAnimation(animation);
                adBar.setVisibility(visibility);
            }
        }
    }

    /**
     * Static, so it reaches the adapter and layout manager through the RecyclerView passed to each
     * callback.
     */
    private static class RecommendationScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // recommendationPosition stays 0 until RecommendationLoader appends a row; once set it
            // is at least 1 because the web row that triggered the loader is already in the list.
            int position = ((StoryAdapter) recyclerView.getAdapter()).getRecommendationPosition();
            boolean isLastItemVisible = (position == layoutManager.findLastVisibleItemPosition());
            // Acts only while the recommendations row is exactly the last visible item: Outbrain
            // views are refreshed, Taboola views marked shown, RevContent views left alone.
            if (position > 0 && isLastItemVisible)
            {
                View viewAtPosition = layoutManager.findViewByPosition(position);
                if (viewAtPosition instanceof OutbrainRecommendationsView)
                {
                    ((OutbrainRecommendationsView) viewAtPosition).refresh();
                }
                else if (viewAtPosition instanceof TaboolaRecommendationsView)
                {
                    ((TaboolaRecommendationsView) viewAtPosition).markShown();
                }
            }
        }
    }

    /**
     * Backs the list with type-tagged pairs whose payload depends on the tag: a slideshow item
     * list, a widget image list, an Article, or a URL string.
     */
    private static class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Serves both as RecyclerView view types and as the tags stored in items; the values only
         * need to be distinct.
         */
        private static interface ContentType
        {
            int IMAGE_SLIDESHOW = 1;
            int PHOTO_GALLERY = 2;
            int VIDEO_SLIDESHOW = 3;
            int TITLE = 4;
            int WIDGET_SLIDESHOW = 5;
            int HTML_ARTICLE = 6;
            int HTML_RESOURCE = 7;
            int OUTBRAIN_RECOMMENDATIONS = 9;
            int TABOOLA_RECOMMENDATIONS = 8;
            int REVCONTENT_RECOMMENDATIONS = 10;
        }

        private final LayoutInflater inflater;
        /**
         * Each pair holds a ContentType tag first and its payload second; onBindViewHolder casts
         * the payload by that tag.
         */
        private final List<Pair<Integer, Object>> items = new ArrayList<>();
        /**
         * Every HTML holder created is appended here and kept for the adapter's lifetime, so
         * pause, resume, destroy, fullscreen and ad-slot checks reach each one.
         */
        private final List<StoryAdapter.WebViewHolder> webViewHolders = new ArrayList<>();
        private final DetailedStoryFragment fragment;
        private final BaseActivity activity;
        private final Section section;
        @SuppressWarnings("unused")
        private final String storyGuid;
        /**
         * Built once by loadArticleTemplate on the first showStory, so the font scale and ad setup
         * of that moment apply to later stories in this adapter too.
         */
        private String articleTemplate = null;
        /**
         * Ad network key with its target placeholder filled in, substituted into the template as
         * {{adTarget}}.
         */
        private String adTemplate;
        private String adTarget = null;
        private ScrollVisibilityListener adScrollListener;
        /**
         * Index of the recommendations row; written by RecommendationLoader and read by
         * RecommendationScrollListener.
         */
        private int recommendationPosition;
        private ViewStub videoStub;
        /**
         * Inflated from videoStub on the first inline play and reused for every later clip.
         */
        private FranklyVideoView inlineVideo;
        /**
         * Mirrors the fragment's hint; web views run their load callback only while it is true.
         */
        private boolean userVisible;
        /**
         * The slideshow holder bound most recently; selectSlide and getCurrentVideo go through it.
         */
        public SlideshowViewHolder slideshowHolder;
        private Article story;
        /**
         * Recommendation loader for the current content, handed to each web holder at bind time
         * and run when its page reaches full progress.
         */
        private Runnable pendingRunnable;
        /**
         * Static, so the last adapter constructed with brand customization sets these colors for
         * every title holder created afterwards; they stay 0 until some config supplies them.
         */
        private static int pillBackgroundColor;
        private static int pillTextColor;

        public VideoItem getCurrentVideo()
        {
            // Null until a slideshow has been bound, then the video from that holder's last video
            // tap, or null if none was tapped.
            return slideshowHolder == null ? null : slideshowHolder.getCurrentVideo();
        }

        public void destroyWebViews()
        {
            for (WebViewHolder holder : webViewHolders)
            {
                // Destroys each registered web view; holders are never removed from the list, so
                // this reaches every one created.
                holder.webView.destroy();
            }
        }

        public StoryAdapter(DetailedStoryFragment fragment, Section section, String storyGuid, ScrollVisibilityListener listener)
        {
            this.fragment = fragment;
            this.activity = (BaseActivity) fragment.getActivity();
            this.section = section;
            this.storyGuid = storyGuid;
            this.adScrollListener = listener;
            // The constructor needs an attached BaseActivity, since it casts the fragment's
            // activity and builds the inflater from it.
            this.inflater = LayoutInflater.from(activity);
            BrandCustomization customization = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
            // Without brand customization the static pill colors keep whatever an earlier adapter
            // set.
            if (customization != null)
            {
                pillBackgroundColor = customization.backgroundColor;
                pillTextColor = customization.foregroundColor;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Slideshow variants share one layout and holder; the two HTML types share the web
            // holder; each recommendation provider gets its own view built in code.
            switch (viewType)
            {
                case ContentType.IMAGE_SLIDESHOW:
                case ContentType.PHOTO_GALLERY:
                case ContentType.VIDEO_SLIDESHOW:
                    View slideshowView = inflater.inflate(R.layout.frn_detailed_story_slideshow, parent, false);
                    return new SlideshowViewHolder(slideshowView, fragment);
                case ContentType.WIDGET_SLIDESHOW:
                    View widgetSlideshowView = inflater.inflate(R.layout.frn_detailed_story_widget_slideshow, parent, false);
                    return new WidgetSlideshowViewHolder(widgetSlideshowView, parent);
                case ContentType.HTML_ARTICLE:
                case ContentType.HTML_RESOURCE:
                    View webView = inflater.inflate(R.layout.frn_detailed_story_html_content, parent, false);
                    WebViewHolder holder = new WebViewHolder(webView);
                    // Registering here, at creation, rather than at bind keeps a recycled holder
                    // from being listed twice.
                    webViewHolders.add(holder);
                    return holder;
                case ContentType.TITLE:
                    View titleView = inflater.inflate(R.layout.frn_detailed_story_title_with_date, parent, false);
                    return new TitleViewHolder(titleView);
                case ContentType.TABOOLA_RECOMMENDATIONS:
                    TaboolaRecommendationsView taboolaView = new TaboolaRecommendationsView(parent.getContext());
                    // Each recommendation view gets a click handler that forwards session changes
                    // to the activity.
                    taboolaView.setRecommendationClickListener(new RecommendationClickHandler());
                    return new RecommendationViewHolder(taboolaView);
                case ContentType.OUTBRAIN_RECOMMENDATIONS:
                    OutbrainRecommendationsView outbrainView = new OutbrainRecommendationsView(parent.getContext());
                    outbrainView.setRecommendationClickListener(new RecommendationClickHandler());
                    return new RecommendationViewHolder(outbrainView);
                case ContentType.REVCONTENT_RECOMMENDATIONS:
                    RevContentRecommendationView revView = new RevContentRecommendationView(parent.getContext());
                    revView.setRecommendationClickListener(new RecommendationClickHandler());
                    return new RecommendationViewHolder(revView);
            }
            // Unknown types return null; every tag this adapter adds to items is handled above.
            return null;
        }

        @Override
        public int getItemViewType(int position)
        {
            // The row's type is the tag stored with its payload, so onCreateViewHolder and
            // onBindViewHolder agree on it.
            return items.get(position).first;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The payload cast below relies on each pair having been added with the payload type
            // its tag implies.
            switch (getItemViewType(position))
            {
                case ContentType.IMAGE_SLIDESHOW:
                case ContentType.PHOTO_GALLERY:
                case ContentType.VIDEO_SLIDESHOW:
                    // Remembered so selectSlide and the fragment's resumeMedia can reach this
                    // slideshow later.
                    slideshowHolder = (StoryAdapter.SlideshowViewHolder) holder;
                    List<SlideshowView.Item> slideshowItems = (List<SlideshowView.Item>) items.get(position).second;
                    slideshowHolder.setItems(slideshowItems);
                    break;
                case ContentType.WIDGET_SLIDESHOW:
                    WidgetSlideshowViewHolder widgetHolder = (WidgetSlideshowViewHolder) holder;
                    List<Article.Image> widgetImages = (List<Article.Image>) items.get(position).second;
                    widgetHolder.setWidgetImages(widgetImages);
                    break;
                case ContentType.TITLE:
                    TitleViewHolder tHolder = (TitleViewHolder) holder;
                    Article article = (Article) items.get(position).second;
                    Date updated = article.getUpdated();
                    String updatedStr = null;
                    // The updated line needs both the article's flag and a non-null date; the
                    // published line depends only on the article's flag.
                    if (article.isUpdatedShownOnStory() && updated != null)
                    {
                        updatedStr = DateUtils.formatRelative(updated);
                    }
                    String publishedDate = null;
                    if(article.isPublishedShownOnStory()) {
                        publishedDate = DateUtils.formatTimestamp(article.getPubDate());
                    }
                    // The pill shows the section title in brand colors; a breaking section may
                    // override the background by layout type.
                    if (section != null)
                    {
                        tHolder.categoryPill.setText(section.title);
                        tHolder.categoryPill.setVisibility(View.VISIBLE);
                        if (section.isBreaking())
                        {
                            Integer fillColor = null;
                            // heroCarousel uses the highlight color, which when null keeps the
                            // brand color; itemVerticalList uses the section background or falls
                            // back to ArticleUtils.tamarilloColor; other layouts keep the brand
                            // color.
                            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(section.layoutType, "heroCarousel"))
                            {
                                fillColor = section.highlightColorValue;
                            }
                            else if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(section.layoutType, "itemVerticalList"))
                            {
                                fillColor = section.backgroundColorValue != null ? section.backgroundColorValue.intValue() : ArticleUtils.tamarilloColor;
                            }
                            if (fillColor != null)
                            {
                                tHolder.categoryPill.setBackgroundColor(fillColor);
                            }
                        }
                    }
                    else
                    {
                        tHolder.categoryPill.setVisibility(View.GONE);
                    }
                    tHolder.title.setText(article.getTitle());
                    final List<Article.Byline> bylines = article.getBylines();
                    // Bylines are shown one per line; without bylines the creators are joined with
                    // commas; with neither, the author view is hidden.
                    if (bylines != null && bylines.size() > 0)
                    {
                        String bylineText = "";
                        for (Article.Byline line : bylines)
                        {
                            bylineText += ArticleUtils.formatByline(line) + "\n";
                        }
                        // Drops the trailing newline: two bylines formatted as "A" and "B" build
                        // "A\nB\n" and display "A\nB".
                        String authorText = bylineText.substring(0, bylineText.length() - 1);
                        tHolder.author.setVisibility(View.VISIBLE);
                        tHolder.author.setText(authorText);
                        tHolder.author.setLineSpacing(0, 1.3f);
                    }
                    else
                    {
                        List<String> creators = article.getCreators();
                        if (creators.size() > 0)
                        {
                            tHolder.author.setVisibility(View.VISIBLE);
                            tHolder.author.setText(TextUtils.join(", ", creators));
                        }
                        else
                        {
                            tHolder.author.setVisibility(View.GONE);
                        }
                    }
                    Resources res = activity.getResources();
                    if (updatedStr != null)
                    {
                        // Recent dates use the "ago" wording: an update within the last day uses
                        // frn_updated_with_ago, older ones frn_updated, and the posted line
                        // follows the same rule.
                        String displayStr = DateUtils.isWithinLastDay(updated)
                                ? res.getString(R.string.frn_updated_with_ago, updatedStr)
                                : res.getString(R.string.frn_updated, updatedStr);
                        tHolder.updatedDate.setText(displayStr);
                        tHolder.updatedDate.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tHolder.updatedDate.setVisibility(View.GONE);
                    }
                    if(publishedDate != null) {
                        String postedStr = DateUtils.isWithinLastDay(article.getPubDate())
                                ? res.getString(R.string.frn_posted_with_ago, publishedDate)
                                : res.getString(R.string.frn_posted, publishedDate);
                        tHolder.publishedDate.setText(postedStr);
                        tHolder.publishedDate.setVisibility(View.VISIBLE);
                    } else {
                        tHolder.publishedDate.setVisibility(View.GONE);
                    }
                    break;
                case ContentType.HTML_ARTICLE:
                    WebViewHolder webViewHolder = (WebViewHolder) holder;
                    Article storyData = (Article) items.get(position).second;
                    String link = storyData.getLink();
                    String body = storyData.getDescription();
                    String dateline = storyData.getDateline();
                    // Fills the cached template's body and dateline placeholders, with a null
                    // dateline becoming empty; the story link is the base URL, so relative
                    // references in the body resolve against it.
                    String html = articleTemplate
                            .replace("{{body}}", body)
                            .replace("{{dateline}}", dateline == null ? "" : dateline);
                    // The loader is attached before loading starts, so reaching full progress can
                    // trigger it.
                    webViewHolder.setLoadCallback(pendingRunnable);
                    webViewHolder.webView.loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
                    break;
                case ContentType.HTML_RESOURCE:
                    webViewHolder = (WebViewHolder) holder;
                    String url = (String) items.get(position).second;
                    webViewHolder.setLoadCallback(pendingRunnable);
                    // URL-only content loads the page itself rather than a templated body.
                    webViewHolder.webView.loadUrl(url);
                    break;
                case ContentType.TABOOLA_RECOMMENDATIONS:
                    // Each recommendation view loads recommendations for the URL that
                    // RecommendationLoader stored with its row.
                    String taboolaPageUrl = (String) items.get(position).second;
                    TaboolaRecommendationsView taboola = (TaboolaRecommendationsView)
                            ((RecommendationViewHolder) holder).itemView;
                    taboola.loadRecommendations(taboolaPageUrl);
                    break;
                case ContentType.OUTBRAIN_RECOMMENDATIONS:
                    String outbrainPageUrl = (String) items.get(position).second;
                    OutbrainRecommendationsView outbrain = (OutbrainRecommendationsView)
                            ((RecommendationViewHolder) holder).itemView;
                    outbrain.loadRecommendations(outbrainPageUrl);
                    break;
                case ContentType.REVCONTENT_RECOMMENDATIONS:
                    String revPageUrl = (String) items.get(position).second;
                    RevContentRecommendationView rev = (RevContentRecommendationView)
                            ((RecommendationViewHolder) holder).itemView;
                    rev.loadRecommendations(revPageUrl);
                    break;
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        /**
         * Rebuilds the rows for an Article: a media row when there is media, then the title and
         * the HTML body; the widget gallery and recommendations are added later and
         * asynchronously.
         */
        public void showStory(Article story)
        {
            this.story = story;
            // The template and ad target are prepared before any row is added, so the first bind
            // of the HTML row has them.
            loadArticleTemplate();
            reportAdTarget();
            // Clearing first keeps repeated calls, one each time the page becomes visible, from
            // duplicating rows.
            clearItems();
            FeedItem.Features features = story.getFeatures();
            boolean unusedFlag = AppConfigManager.getInstance().getCurrentConfig().abrStreamingEnabled;
            VideoItem video = null;
            if (features != null)
            {
                // Asks the story's features for a video for Android, given the config flag and the
                // network speed; without features there is no video.
                video = features.findVideo(unusedFlag, NetworkUtils.isOnFastNetwork(),
                        Platform.ANDROID);
            }
            List<SlideshowView.Item> galleryItems = buildSlideshowItems(story);
            boolean hasGallery = galleryItems.size() > 0;
            boolean hasVideo = video != null;
            // Video and gallery give a VIDEO_SLIDESHOW with the video prepended; video alone gives
            // a one-item IMAGE_SLIDESHOW; gallery alone gives a PHOTO_GALLERY; neither gives no
            // media row.
            if (hasVideo && hasGallery)
            {
                // The first thumbnail, if any, becomes the video slide's image; with none the URL
                // stays null.
                FeedItem.Thumbnail thumbnail = org.apache.commons.collections4.IterableUtils.isEmpty(video.getThumbnails()) ? null : org.apache.commons.collections4.IterableUtils.get(video.getThumbnails(), 0);
                String thumbUrl = null;
                if (thumbnail != null)
                {
                    thumbUrl = thumbnail.getUrl();
                }
                // Type 1 marks the video slide; SlideshowViewHolder checks that type to play
                // inline instead of opening the photo slideshow. This insert needs a mutable list,
                // which buildSlideshowItems always returns.
                galleryItems.add(0, new SlideshowView.Item(1, thumbUrl, video));
                items.add(Pair.create(ContentType.VIDEO_SLIDESHOW, (Object) galleryItems));
                // show video as a slideshow
            }
            else if (hasVideo && !hasGallery)
            {
                FeedItem.Thumbnail thumbnail = org.apache.commons.collections4.IterableUtils.isEmpty(video.getThumbnails()) ? null : org.apache.commons.collections4.IterableUtils.get(video.getThumbnails(), 0);
                String thumbUrl = null;
                if (thumbnail != null)
                {
                    thumbUrl = thumbnail.getUrl();
                }
                SlideshowView.Item videoItem = new SlideshowView.Item(1, thumbUrl, video);
                // The single video slide also makes startsWithVideo true in the holder.
                items.add(Pair.create(ContentType.IMAGE_SLIDESHOW, (Object) Collections.singletonList(videoItem)));
            }
            else if (!hasVideo && galleryItems.size() > 0)
            {
                items.add(Pair.create(ContentType.PHOTO_GALLERY, (Object) galleryItems));
                // show gallery slideshow
            }
            items.add(Pair.create(ContentType.TITLE, (Object) story));
            items.add(Pair.create(ContentType.HTML_ARTICLE, (Object) story));
            // A new loader per story means each story can add its own recommendations row once.
            pendingRunnable = new RecommendationLoader(story.getLink());
            notifyDataSetChanged();
            // Passes the story id to ArticleImagesTask, which inserts a widget gallery after the
            // title if the fetched story has images.
            new ArticleImagesTask(activity, story.getStoryId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void setUserVisible(boolean userVisible)
        {
            this.userVisible = userVisible;
        }

        public void clearItems()
        {
            // Notifies only when something was removed, so clearing an empty list triggers no
            // refresh.
            if (this.items.size() > 0)
            {
                this.items.clear();
                notifyDataSetChanged();
            }
        }

        public boolean hasVisibleWebView()
        {
            // True when any web page has reported an ad slot that currently overlaps the list's
            // visible area.
            for (WebViewHolder holder : webViewHolders)
            {
                if (holder.isAdSlotVisible())
                {
                    return true;
                }
            }
            return false;
        }

        public boolean isAnyFullscreen()
        {
            // True when any web holder's chrome client reports web video fullscreen.
            for (WebViewHolder holder : webViewHolders)
            {
                if (holder.chromeClient.isFullscreen())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Holds one HTML row: a web view with JavaScript and DOM storage enabled, a bridge for
         * ad-slot reports, external link handling and a chrome client for fullscreen web video.
         */
        public class WebViewHolder extends RecyclerView.ViewHolder
        {
            public final VideoEnabledWebView webView;
            private final WebViewClient clickClient = new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    Context context = view.getContext();
                    try
                    {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        Toast.makeText(context, R.string.frn_error_message_unable_to_open_ad, Toast.LENGTH_SHORT).show();
                    }
                    // return true to stop the webview from handling the click
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url)
                {
                    // On Lollipop and later this returns at once, so ad-click detection by
                    // resource URL only runs on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        return;
                    }
                    Context context = view.getContext();
                    if (url.contains("adurl"))
                    {
                        //it's an ad, now we need to break the url into parameters
                        String[] params = url.split("&");
                        for (String p : params)
                        {
                            if (p.startsWith("adurl"))
                            {
                                String adurl = p.substring(6, p.length());
                                try
                                {
                                    // An empty value opens nothing, but page loading is still
                                    // stopped.
                                    if (org.apache.commons.lang3.StringUtils.isNoneEmpty(new CharSequence[]{adurl}))
                                    {
                                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adurl)));
                                    }
                                    //Stop the rest of the page from loading - like google ads.
                                    view.stopLoading();
                                }
                                catch (ActivityNotFoundException anfe)
                                {
                                    //Let the user know we couldn't open it.
                                    Toast.makeText(context, R.string.frn_error_message_unable_to_open_ad, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }
                    }
                }
            };
            /**
             * Shows fullscreen web video and reports page progress; onHideCustomView and
             * isFullscreen are used through it by the fragment.
             */
            private final VideoChromeClient chromeClient;
            /**
             * Top and bottom of the page's ad slot in device pixels, relative to the web view's
             * top; null until the page reports a slot.
             */
            private int[] adSlotBounds;
            /**
             * Run at full progress while the page is visible; replaced at each bind.
             */
            private Runnable loadCallback;

            @SuppressLint("SetJavaScriptEnabled")
            public WebViewHolder(View itemView)
            {
                super(itemView);
                webView = (VideoEnabledWebView) itemView.findViewById(R.id.frn_web_view);
                webView.setWebViewClient(clickClient);
                // Page JavaScript reaches NativeBridge under the name "FrnNative".
                webView.addJavascriptInterface(new NativeBridge(), "FrnNative");
                // Fullscreen web video is placed in the activity's layout_web_view_video
                // container.
                ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.layout_web_view_video);
                chromeClient = new VideoChromeClient(webView, videoLayout, null, webView)
                {
                    @Override
                    public void onProgressChanged(WebView view, int progress)
                    {
                        // Full progress can be reported more than once, and RecommendationLoader's
                        // own flag limits it to one row; on a hidden page the callback is skipped
                        // and runs on a later full-progress report.
                        if (progress == 100 && loadCallback != null && userVisible)
                        {
                            loadCallback.run();
                        }
                    }
                };
                webView.setWebChromeClient(chromeClient);
                // The activity's fullscreen mode follows the web video's fullscreen state.
                chromeClient.setFullscreenListener(new VideoChromeClient.FullscreenListener()
                {
                    @Override
                    public void onFullscreenChanged(boolean isFullscreen)
                    {
                        activity.setFullscreen(isFullscreen);
                    }
                });
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
            }

            public void setLoadCallback(Runnable callback)
            {
                loadCallback = callback;
            }

            public boolean isAdSlotVisible()
            {
                if (adSlotBounds == null)
                {
                    return false;
                }
                // A holder not attached to a parent never counts as showing an ad.
                ViewGroup parent = (ViewGroup) itemView.getParent();
                if (parent == null)
                {
                    return false;
                }
                int parentHeight = parent.getHeight();
                int adTop = itemView.getTop() + adSlotBounds[0];
                int adBottom = itemView.getTop() + adSlotBounds[1];
                // The slot counts when its bottom is below the list's top and its top is above the
                // list's bottom: a row top of -300 with bounds 200 and 700 gives -100 and 400,
                // visible in a 1000 px list.
                return adBottom > 0 && parentHeight > adTop;
            }

            public class NativeBridge
            {
                /**
                 * WebView calls JavaScript interface methods off the main thread, so the banner
                 * update is posted to the main looper.
                 */
                @JavascriptInterface
                public void onInlineAdsFound(int adTopCss, int adBottomCss)
                {
                    // Converts CSS pixels with the system density: at density 2.0, 100 and 350
                    // become 200 and 700.
                    float density = Resources.getSystem().getDisplayMetrics().density;
                    int adTopPx = (int) (adTopCss * density);
                    int adBottomPx = (int) (adBottomCss * density);
                    adSlotBounds = new int[]{adTopPx, adBottomPx};
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            if (adScrollListener != null)
                            {
                                adScrollListener.updateBarVisibility();
                            }

                        }
                    });
                }

                @JavascriptInterface
                public void onImageClick(String url)
                {
                    // Image clicks are not handled.
                }
            }
        }

    public void selectSlide(int pageIndex)
    {
        if (slideshowHolder != null)
        {
            // Maps a photo-only index back to a slide index: with a leading video, photo 2 is
            // slide 3.
            if (slideshowHolder.startsWithVideo)
            {
                slideshowHolder.setSlide(pageIndex + 1);
            }
            else
            {
                slideshowHolder.setSlide(pageIndex);
            }
        }
    }

    /**
     * Holds a slideshow row: tapping a video slide plays it inline, tapping a photo opens the
     * fullscreen slideshow with only the photos.
     */
    private class SlideshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final SlideshowView slideshow;
        public final CirclePageIndicator pageIndicator;
        /**
         * Set by setItems; indices match the slideshow's view pager pages.
         */
        protected List<SlideshowView.Item> items;
        public InlineVideoController controller;
        /**
         * Set on each video tap; read through StoryAdapter.getCurrentVideo by resumeMedia.
         */
        private VideoItem currentVideo;
        /**
         * True when the first slide is of type 1, meaning a video; used to shift indices between
         * the slideshow and the photo-only list.
         */
        private boolean startsWithVideo = false;
        private DetailedStoryFragment fragment;

        public SlideshowViewHolder(View itemView, DetailedStoryFragment fragment)
        {
            super(itemView);
            slideshow = (SlideshowView) itemView.findViewById(R.id.frn_view_image_slide_show);
            slideshow.setOnClickListener(this);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.frn_page_indicator);
            pageIndicator.setMaxNumberOfCircles(15);
            // The indicator follows the slideshow's view pager, so setSlide moves both.
            pageIndicator.setViewPager(slideshow.getViewPager());
            this.fragment = fragment;
        }

        public void setItems(List<SlideshowView.Item> items)
        {
            this.items = items;
            // An empty list gives false instead of failing on get(0).
            startsWithVideo = items.size() > 0 && items.get(0).getType() == 1;
            slideshow.setItems(items);
            // The indicator is hidden when there is only one slide.
            pageIndicator.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v)
        {
            int index = slideshow.getViewPager().getCurrentItem();
            SlideshowView.Item item = items.get(index);
            if (item.getType() == 1)
            {
                // A tap while the player is in state 4 is ignored, so current playback is not
                // restarted.
                if (getInlineVideo() != null
                        && getInlineVideo().getPlayerState() == 4)
                {
                    return;
                }
                currentVideo = item.getMedia();
                // A new controller per tap; it reuses the single inflated player.
                controller = new InlineVideoController(section, currentVideo, fragment);
                // The close callback leaves activity fullscreen and re-enables paging, which is
                // disabled just below while the clip plays.
                controller.start(new CloseCallback()
                {
                    @Override
                    public void onClose()
                    {
                        activity.setFullscreen(false);
                        slideshow.getViewPager().setPagingEnabled(true);
                    }
                });
                slideshow.getViewPager().setPagingEnabled(false);
            }
            else
            {
                // Only type 0 items are sent, so a leading video shifts the index by one: with
                // slides video, p0, p1, tapping slide 2 opens photo 1.
                int selected = index;
                List<SlideshowView.Item> photoItems = new ArrayList<>(items.size());
                for (int i = 0, size = items.size(); i < size; i++)
                {
                    SlideshowView.Item photoItem = items.get(i);
                    if (photoItem.getType() == 0)
                    {
                        photoItems.add(photoItem);
                    }
                }
                if (startsWithVideo)
                {
                    selected--;
                }
                String sectionName = section != null ? section.title : "unknown";
                // The mode argument is 1 here and 2 for the widget slideshow; request code 1
                // routes the result back to the slide sync in onActivityResult.
                Intent slideshowIntent = ImageSlideShowActivity.newIntent(v.getContext(),
                        story.getTitle(), sectionName, photoItems, selected,
                        1,
                        story.getStoryId(), story.getAffiliateNo());
                fragment.startActivityForResult(slideshowIntent, 1);
            }
        }

        public void setSlide(int selectedIndex)
        {
            // Moves the indicator, which is bound to the view pager, to the given slide.
            pageIndicator.setCurrentItem(selectedIndex);
        }

        public VideoItem getCurrentVideo()
        {
            return currentVideo;
        }
    }

    /**
     * Holds the widget gallery row that ArticleImagesTask inserts after the title; tapping it
     * opens the fullscreen slideshow at the centred image.
     */
    private class WidgetSlideshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final WidgetSlideshowView slideshow;
        public final CirclePageIndicator pageIndicator;
        protected List<Article.Image> widgetImages;

        public WidgetSlideshowViewHolder(View itemView, ViewGroup parent)
        {
            super(itemView);
            slideshow = (WidgetSlideshowView) itemView.findViewById(R.id.frn_widget_slideshow_view);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.frn_page_indicator);
            pageIndicator.setMaxNumberOfCircles(15);
            slideshow.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = slideshow.getLayoutParams();
            // Set appropriate 16:9 aspect ratio
            layoutParams.height = parent.getWidth() * 9 / 16;
            // The height is fixed at creation to 9/16 of the parent's width: a 1080 px wide parent
            // gives 607 px through integer division.
            slideshow.setLayoutParams(layoutParams);
            // The indicator follows the slideshow RecyclerView instead of a view pager.
            pageIndicator.setRecyclerView(slideshow);
        }

        public void setWidgetImages(List<Article.Image> images)
        {
            this.widgetImages = images;
            slideshow.setWnImages(images);
            // The indicator is hidden when there is only one image.
            pageIndicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view)
        {
            // Open fullscreen slideshow.
            int x = (view.getLeft() + view.getRight()) / 2;
            // Uses the adapter position of the child under the centre point computed from the
            // clicked view's bounds as the starting index.
            int y = (view.getTop() + view.getBottom()) / 2;
            View child = slideshow.findChildViewUnder(x, y);
            int selectedIndex = slideshow.getChildAdapterPosition(child);

            int size = widgetImages.size();
            List<SlideshowView.Item> photoItems = new ArrayList<>(size);
            for (int i = 0; i < size; i++)
            {
                Article.Image image = widgetImages.get(i);
                // Each widget image becomes a type 0 photo item carrying its title, caption and
                // credit.
                SlideshowView.Item item = new SlideshowView.Item(
                        0,
                        image.getUrl(),
                        null,
                        image.getTitle(),
                        image.getCaption(),
                        image.getCredit());
                photoItems.add(item);
            }
            String sectionName = section != null ? section.title : "unknown";
            Intent slideshowIntent = ImageSlideShowActivity.newIntent(view.getContext(),
                    story.getTitle(), sectionName, photoItems, selectedIndex,
                    2,
                    story.getStoryId(), story.getAffiliateNo());
            fragment.startActivityForResult(slideshowIntent, 1);
        }
    }

    /**
     * Adds at most one recommendations row per instance, at the end of the list, for the provider
     * named in the config.
     */
    private class RecommendationLoader implements Runnable
    {
        private boolean loaded = false;
        private String storyUrl;

        public RecommendationLoader(String storyUrl)
        {
            this.storyUrl = storyUrl;
        }

        @Override
        public void run()
        {
            if (loaded)
            {
                return;
            }
            // The flag is set before the checks, so a config without a usable provider is not
            // retried by the same loader.
            loaded = true;
            AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
            Recommendation recommendations = config.recommendation;
            if (config.hasRecommendations())
            {
                Recommendation.RecommendationProvider provider = recommendations.getDefaultProvider();
                if (provider != null)
                {
                    // Recorded before the append, so it equals the new row's index: with rows
                    // slideshow, title and body, it is 3.
                    recommendationPosition = items.size();
                    // Provider names are matched ignoring case; an unknown name adds no row,
                    // though recommendationPosition has already been updated.
                    if (provider.name.equalsIgnoreCase("outbrain"))
                    {
                        items.add(Pair.<Integer, Object>create(ContentType.OUTBRAIN_RECOMMENDATIONS, storyUrl));
                        notifyItemInserted(items.size() - 1);
                    }
                    else if (provider.name.equalsIgnoreCase("taboola"))
                    {
                        items.add(Pair.<Integer, Object>create(ContentType.TABOOLA_RECOMMENDATIONS, storyUrl));
                        notifyItemInserted(items.size() - 1);
                    }
                    else if (provider.name.equalsIgnoreCase("revContent"))
                    {
                        items.add(Pair.<Integer, Object>create(ContentType.REVCONTENT_RECOMMENDATIONS, storyUrl));
                        notifyItemInserted(items.size() - 1);
                    }
                }
            }
        }
    }

    private class RecommendationClickHandler implements SessionListener
    {
        @Override
        public void onSessionChanged(String session)
        {
            // Forwards the session change only when the adapter's activity implements
            // SessionListener.
            if (activity instanceof SessionListener)
            {
                ((SessionListener) activity).onSessionChanged(session);
            }
        }
    }

    /**
     * Holds the title block: category pill, headline, author, updated and published lines.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView categoryPill;
        public final TextView title;
        public final TextView author;
        public final TextView updatedDate;
        public final TextView publishedDate;

        public TitleViewHolder(View itemView)
        {
            super(itemView);
            categoryPill = (TextView) itemView.findViewById(R.id.frn_text_category_pill);
            // Brand colors are applied at creation; binding may override the background for
            // breaking sections.
            categoryPill.setBackgroundColor(pillBackgroundColor);
            categoryPill.setTextColor(pillTextColor);
            title = (TextView) itemView.findViewById(R.id.frn_title);
            author = (TextView) itemView.findViewById(R.id.frn_author_name);
            updatedDate = (TextView) itemView.findViewById(R.id.frn_updated_date);
            publishedDate = (TextView) itemView.findViewById(R.id.frn_published_date);
            categoryPill.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a section or a route, tapping the pill closes the activity;
                    // otherwise DeepLinkRouter opens the section's route.
                    if (section == null || !section.hasRoute())
                    {
                        activity.finish();
                        return;
                    }
                    DeepLinkRouter router = DeepLinkRouter.INSTANCE;
                    router.openRoute(v.getContext(), section.route, section);
                }
            });
        }
    }

    /**
     * Fetches the widget feed for the story on a worker thread and, on the main thread, inserts a
     * gallery row after the title.
     */
    private class ArticleImagesTask extends AsyncTask<Void, Void, Article>
    {
        private final Context context;
        private final String storyUrl;

        /**
         * The second argument is the story id that showStory passes in.
         */
        public ArticleImagesTask(Context context, String storyUrl)
        {
            this.context = context;
            this.storyUrl = storyUrl;
        }

        @Override
        protected Article doInBackground(Void... params)
        {
            return fetchStory();
        }

        @Override
        protected void onPostExecute(Article story)
        {
            insertImageGallery(story);
        }

        protected Article fetchStory()
        {
            // Runs on the worker thread; its result, possibly null, goes to onPostExecute.
            return FeedFetcher.fetchWidgetFeed(context, storyUrl);
        }

        protected void insertImageGallery(Article story)
        {
            super.onPostExecute(story);

            // No gallery for a missing story or one with display size 123.
            if (story == null
                    || story.getDisplaySize().intValue() == 123)
            {
                // A null result ends here as well, so a failed fetch adds no row.
                return;
            }

            List<Article.Image> images = story.getImages();
            if (images == null || images.isEmpty())
            {
                // A story with no image list or an empty one adds no gallery.
                return;
            }

            // Inserts after the first TITLE row; if the rows were cleared while the fetch ran, no
            // title is found and nothing is inserted.
            ListIterator<Pair<Integer, Object>> iterator = items.listIterator();
            while (iterator.hasNext())
            {
                Pair<Integer, Object> p = iterator.next();
                if (p.first == ContentType.TITLE)
                {
                    // Insert image gallery after the title item
                    iterator.add(Pair.<Integer, Object>create(ContentType.WIDGET_SLIDESHOW, images));
                    // After add, previousIndex is the new row's index: with rows media, title and
                    // body, the gallery goes in at 2.
                    notifyItemInserted(iterator.previousIndex());
                    break;
                }
            }
        }
    }

    /**
     * Opens the shared inline player for one video and closes it through the player's exit button.
     */
    private class InlineVideoController implements View.OnClickListener
    {
        private final Section section;
        private View exitButton;
        private final VideoItem video;
        private CloseCallback closeCallback;
        private DetailedStoryFragment fragment;

        public InlineVideoController(Section section, VideoItem video, DetailedStoryFragment fragment)
        {
            this.section = section;
            this.video = video;
            this.fragment = fragment;
        }

        public void start(CloseCallback callback)
        {
            this.closeCallback = callback;
            // The callback must be stored before the player shows, since the exit button's close
            // calls it.
            showPlayer();
        }

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.frn_exit_button)
            {
                close();
            }
        }

        private void showPlayer()
        {
            // A ViewStub can be inflated only once, so the player is created on first use and
            // reused afterwards.
            if (inlineVideo == null)
            {
                int playerHeight = DisplayUtils.get16x9Height();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        playerHeight);
                // The stub gets full width and the 16:9 height from DisplayUtils before inflating,
                // so the player takes that size.
                videoStub.setLayoutParams(lp);
                inlineVideo = (FranklyVideoView) videoStub.inflate();
                exitButton = inlineVideo.findViewById(R.id.frn_exit_button);
                exitButton.setOnClickListener(this);
                // Entering fullscreen tracks the clip screen and leaving it tracks the story
                // screen again; both need a loaded story.
                inlineVideo.setFullScreenListener(new FranklyVideoView.FullscreenListener()
                {
                    @Override
                    public void onFullscreenEnter()
                    {
                        if (story != null)
                        {
                            AnalyticsManager.INSTANCE.trackVideoClipScreen(
                                    String.valueOf(video.getClipId()), video.getTitle());
                        }
                    }

                    @Override
                    public void onFullscreenExit()
                    {
                        if (story != null)
                        {
                            AnalyticsManager.INSTANCE.trackStoryScreen(story.getStoryId(),
                                    story.getTitle());
                        }
                    }
                });
            }
            inlineVideo.setVisibility(View.VISIBLE);
            // Tells the fragment the player is open, so resumeMedia replays the clip after a
            // pause.
            fragment.inlinePlayerOpen = true;

            // Starts at the fragment's stop position and marks the playback as a replay.
            FranklyVideoView.VideoWrapper wrapper = new FranklyVideoView.VideoWrapper(video);
            wrapper.setPosition(fragment.getStopPosition());
            wrapper.setReplayed(true);
            // Portrait gives 1 and the mode argument 0; any other orientation gives 0 and the
            // argument 2, as in resumeMedia.
            int position = fragment.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
            inlineVideo.markTapped();
            // Unlike resumeMedia, this start passes the section and the "hero" label along with
            // the ad target.
            inlineVideo.startPlayback(wrapper,
                    section, position == 1 ? 0
                            : 2,
                    true, false,false, "hero", resolveAdTarget());
            inlineVideo.useActivityFullscreen();
            if (section != null)
            {
                String sectionName = section.title;
            }
        }

        private void close()
        {
            // Only states 4 and 5 release the player; in every case the flag is cleared, the
            // callback runs, the player is hidden and its ads released.
            if (inlineVideo.getPlayerState() == 4
                    || inlineVideo.getPlayerState() == 5)
            {
                inlineVideo.release();
            }
            // Cleared so resumeMedia no longer restarts this clip.
            fragment.inlinePlayerOpen = false;
            closeCallback.onClose();
            inlineVideo.setVisibility(View.GONE);
            inlineVideo.releaseAds();
        }
    }

    private static class RecommendationViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * A plain holder; the recommendation view itself is the item view and is cast back in
         * onBindViewHolder.
         */
        RecommendationViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Lets the slideshow holder restore paging and fullscreen when InlineVideoController closes.
     */
    private static interface CloseCallback
    {
        void onClose();
    }

    private static String getStringFromAsset(AssetManager assets, final String filename)
    {
        // On IOException the trace is printed and "" is returned, so a missing asset replaces its
        // placeholder with empty text.
        String result = "";
        InputStream inputStream = null;
        try
        {
            inputStream = assets.open(filename);
            result = org.apache.commons.io.IOUtils.toString(inputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // closeQuietly also accepts the null stream left when opening failed.
            org.apache.commons.io.IOUtils.closeQuietly(inputStream);
        }
        return result;
    }

    private void loadArticleTemplate()
    {
        // Built once per adapter; later calls reuse the cached template.
        if (articleTemplate == null)
        {
            AssetManager assets = activity.getAssets();
            String articleStyles = getStringFromAsset(assets, "article_web/article.css");
            // load Android styles
            Resources res = activity.getResources();
            // Base size 20 scaled by the user's font scale: a scale of 1.5 writes "30.0" into
            // {{FONT_SIZE}}.
            float fontSize = 20f * res.getConfiguration().fontScale;
            String tempRef = getStringFromAsset(assets, "article_web/android_article.css").replace("{{FONT_SIZE}}", String.valueOf(fontSize));
            // load HTML template
            String template = getStringFromAsset(assets, "article_web/FRNArticle.html");
            // StrBuilder.replaceAll changes the builder in place, so the ad replacements below
            // take effect even though their return value is unused.
            org.apache.commons.lang3.text.StrBuilder placeholders = new org.apache.commons.lang3.text.StrBuilder(template)
                .replaceAll("{{css}}", articleStyles)
                .replaceAll("{{customCss}}", tempRef);

            Advertising advertising = AppConfigManager.getInstance()
                    .getCurrentConfig()
                    .advertising;
            // Inline ads need a configured inline ad and a section that allows ads; a null section
            // counts as allowing them.
            if (advertising != null && advertising.hasInlineAd()
                    && (section == null || section.shouldShowAds()))
            {
                // With no ad group selected, the ad and dateline placeholders are left as the
                // template has them.
                Advertising.AdNetwork adGroup = AdSelector.pickAdGroup();
                if (adGroup != null)
                {
                    adTemplate = adGroup.adNetworkKey;
                    int inlineAdLocation = advertising.inlineAd.inlineLocation;
                    String target = resolveAdTarget();
                    // A non-empty target replaces {AD_TARGET}; an empty one removes "/{AD_TARGET}"
                    // together with its slash.
                    if (!TextUtils.isEmpty(target))
                    {
                        adTemplate = adTemplate.replace("{AD_TARGET}", target);
                    }
                    else
                    {
                        adTemplate = adTemplate.replace("/{AD_TARGET}", "");
                    }
                    // Only a non-blank key brings in the ad and dateline scripts, the ad location
                    // and the target.
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(adTemplate))
                    {
                        String adScript = getStringFromAsset(assets, "article_web/adplacement.js");
                        String dateline = getStringFromAsset(assets, "article_web/dateline.js");
                        placeholders.replaceAll("{{adScript}}", adScript)
                                .replaceAll("{{datelineScript}}", dateline)
                                .replaceAll("{{adLocation}}", String.valueOf(inlineAdLocation))
                                .replaceAll("{{adTarget}}", adTemplate);
                    }
                }
            }
            // Cached for every later story bound by this adapter.
            articleTemplate = placeholders.build();
        }
    }

    private static List<SlideshowView.Item> buildSlideshowItems(final Article story)
    {
        List<SlideshowView.Item> items;
        List<Article.BodyImage> bodyImages = story.getBodyImages();
        Article.Enclosure enclosure = story.getEnclosure();
        // Body images take precedence: a non-null but empty list gives no slides even when an
        // enclosure exists; an enclosure alone gives one slide; neither gives an empty list.
        if (bodyImages != null)
        {
            items = new ArrayList<>(bodyImages.size());
            for (Article.BodyImage image : bodyImages)
            {
                items.add(new SlideshowView.Item(0, image.getFilename(), null, null, image.getCaption(), null));
            }
        }
        else if (enclosure != null)
        {
            final SlideshowView.Item item = new SlideshowView.Item(0, enclosure.getUrl(), null, null, null, null);
            // Every branch returns a mutable list, because showStory may insert the video slide at
            // index 0.
            items = new ArrayList<SlideshowView.Item>(1)
            {{
                    add(item);
                }};
        }
        else
        {
            items = new ArrayList<>();
        }
        return items;
    }

    public void addUrlItem(String url)
    {
        // Appends without clearing; the fragment clears rows when the page is hidden.
        items.add(Pair.create(ContentType.HTML_RESOURCE, (Object) url));
        // Its own loader adds recommendations for this URL once the page finishes loading.
        pendingRunnable = new RecommendationLoader(url);
        notifyDataSetChanged();
    }

    public int getRecommendationPosition()
    {
        // 0 until RecommendationLoader adds a row.
        return recommendationPosition;
    }

    /**
     * Resolves the ad target, from most specific to least specific:
     * <ul>
     * <li>Ad classification of the story</li>
     * <li>First ad target defined in the section</li>
     * <li>First ad target defined in the app config</li>
     * </ul>
     * @return the first non-empty target, or an empty string
     */
    private String resolveAdTarget()
    {
        // A non-null adTarget field short-circuits the lookup.
        if (this.adTarget != null)
        {
            return this.adTarget;
        }
        String target = null;
        if (story != null)
        {
            String tag = story.getAdClassification();
            if (!TextUtils.isEmpty(tag))
            {
                // The story's ad classification is normalized by AdTargets before use.
                target = AdTargets.normalizeAdTarget(tag);
            }
        }
        if (TextUtils.isEmpty(target))
        {
            Advertising.AdTarget firstAdTarget = null;
            if (section != null)
            {
                firstAdTarget = section.getFirstAdTarget();
            }
            // Falls back to the section's first target, then to the config's, and finally to ""
            // when the config has neither.
            target = firstAdTarget != null ? firstAdTarget.target : null;
            if (TextUtils.isEmpty(target))
            {
                AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
                Advertising advertising = config.advertising;
                if (advertising != null && advertising.getFirstAdTarget() != null)
                {
                    target = advertising.getFirstAdTarget().target;
                }
                else
                {
                    target = "";
                }
            }
        }
        return target;
    }

    private void reportAdTarget()
    {
        // Only a StoryActivity host is told the target and link; the link is null when no story is
        // set.
        if (activity instanceof StoryActivity)
        {
            StoryActivity storyActivity = (StoryActivity) activity;
            String adTarget = resolveAdTarget();
            storyActivity.setAdTargetAndUrl(new Advertising.AdTarget(adTarget),
                    story != null ? story.getLink() : null);
        }
    }

    public void setVideoStub(ViewStub stub)
    {
        // Set from onViewCreated, before any slideshow tap can inflate it.
        videoStub = stub;
    }

    public FranklyVideoView getInlineVideo()
    {
        // Null until the first inline play inflates the stub.
        return inlineVideo;
    }

    public List<WebViewHolder> getWebViewHolders()
    {
        // Returns the adapter's own list, so the fragment's loops see holders added later.
        return webViewHolders;
    }
    }
}
