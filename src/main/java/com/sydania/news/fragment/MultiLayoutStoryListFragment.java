/*
 * Shows a scrolling list built from configured sections, which can be story lists, carousels,
 * category cards, video blocks, alerts, forecasts and inline ads. A background AsyncTask first
 * requests a Future for each queued section, then waits on them in list order and publishes each
 * result to the UI thread, where bindSection turns it into adapter rows. The adapter keeps a flat
 * list of typed rows and inserts native ad slots after a set number of rows. It also tracks one
 * active video player and the saved playback positions. Pull-to-refresh, two local broadcasts and
 * a stale check on resume all call refreshNews, which cancels the running loader and starts a new
 * one. The static flags initialLoad and needsAdRefresh are shared by every instance.
 */
package com.sydania.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.ads.banner.BannerAd;
import com.sydania.news.ads.banner.BannerFactory;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherResponse;
import com.sydania.news.network.responses.ClosingsResponse;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.model.LiveStream;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.WeatherConfig;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.AdTargets;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.weather.DailyForecastBlock;
import com.sydania.news.widget.CategoryCarouselView;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.NewsItemHeroCarouselView;
import com.sydania.news.widget.feed.NativeAdAdapter;
import com.sydania.news.widget.feed.SectionViewHolder;
import com.sydania.news.widget.feed.StoryViewHolder;
import com.sydania.news.widget.feed.StoryViewHolder2;
import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * onActivityCreated reads the sections and the home-page flag from the arguments bundle, so
 * instances are expected to come from newInstance and not from the bare constructor.
 */
public final class MultiLayoutStoryListFragment extends Fragment {


    /**
     * Argument key for the parcelable list of sections this fragment loads and shows.
     */
    private static final String ARG_SECTIONS = "arg_sections";

    /**
     * Argument key for the home-page flag, which is read into homePage.
     */
    private static final String ARG_IS_HOME_PAGE = "arg_is_home_page";

    /**
     * Stays true until the first loader of any instance reaches onPostExecute. doInBackground uses
     * it to decide whether the inline ad section is queued on the "cold-launch" trigger or on the
     * "refresh" trigger.
     */
    private static boolean initialLoad = true;

    /**
     * Set from outside through setNeedsAdRefresh. The adapter's onForeground reads it on the next
     * resume and resets it to false, so each request is acted on at most once.
     */
    private static boolean needsAdRefresh = false;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    private ProgressBar loadingBar;

    private Picasso picasso;

    /**
     * Owns the row list, the ad slots and the active video. It is created in onActivityCreated, so
     * lifecycle methods that touch it assume that method has already run.
     */
    private StoryListAdapter adapter;

    /**
     * The section list from the arguments. The same list is handed to every new loader on refresh.
     */
    private List<Section> sections;

    private boolean homePage = false;

    /**
     * Set each time a section result is bound. It stays 0 until the first result arrives, and
     * refreshIfStale does nothing while it is 0.
     */
    private long lastRefreshTime = 0;

    /**
     * True while a refresh is waiting for its first result. It keeps the loading bar hidden,
     * because the swipe spinner is showing instead. It also tells bindSection to clear the old
     * rows exactly once, when the new data starts to arrive.
     */
    private boolean refreshing;

    /**
     * The loader currently running. refreshNews cancels it and replaces it, so at most one loader
     * publishes rows at a time.
     */
    private SectionLoader sectionLoader;

    /**
     * Registered in onCreate and unregistered in onDestroy. Any local "broadcast_update_closings"
     * intent reloads every section, not only the closings row.
     */
    private final BroadcastReceiver closingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MultiLayoutStoryListFragment.this.refreshNews();
        }
    };

    /**
     * Same as the closings receiver, but for "broadcast_update_weather"; it also triggers a full
     * reload.
     */
    private final BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MultiLayoutStoryListFragment.this.refreshNews();
        }
    };

    public MultiLayoutStoryListFragment() {
        // Required empty public constructor
    }

    /**
     * Convenience overload that passes false for the home-page flag.
     */
    public static MultiLayoutStoryListFragment newInstance(ArrayList<Section> sections) {
        return newInstance(sections, false);
    }

    /**
     * The sections and the flag go into the arguments bundle, so they are still available when the
     * system recreates the fragment.
     */
    public static MultiLayoutStoryListFragment newInstance(ArrayList<Section> sections, boolean homepage) {
        MultiLayoutStoryListFragment fragment = new MultiLayoutStoryListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SECTIONS, sections);
        args.putBoolean(ARG_IS_HOME_PAGE, homepage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are registered with the activity's LocalBroadcastManager. onDestroy
        // unregisters them through the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closingsReceiver, new IntentFilter("broadcast_update_closings"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(weatherReceiver, new IntentFilter("broadcast_update_weather"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here. The adapter, the listeners and the first load are set up
        // in onActivityCreated, once the arguments and the activity are available.
        View rootView = inflater.inflate(R.layout.frn_fragment_homepage, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.frn_section_recycler_view);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.frn_progress_bar_loading);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_refresh);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        picasso = Picasso.with(activity);

        Bundle args = getArguments();
        sections = args.getParcelableArrayList(ARG_SECTIONS);
        homePage = args.getBoolean(ARG_IS_HOME_PAGE);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        // The adapter is given this fragment so that video players can open fullscreen against it.
        adapter = new StoryListAdapter(activity, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Starts playback when a video row comes on screen. bindVideo tags the row with its
        // VideoItem, and any other tag is ignored. attachVideo increments the attached count
        // first. So the first video row on screen (count 1) becomes the active player and is
        // played with true as the third playVideo argument. Any further row visible at the same
        // time (count 2 or more) gets false, and the scroll listener then picks which one is
        // active.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

                Object tag = view.getTag();
                if (tag != null) {
                    if (tag instanceof VideoItem) {
                        FranklyVideoView videoView = (FranklyVideoView) view.findViewById(R.id.frn_video_view);
                        adapter.attachVideo(videoView);

                        VideoItem video = (VideoItem) tag;
                        videoView.setPlayerManager(adapter);

                        FranklyVideoView.VideoWrapper wrapper = new FranklyVideoView.VideoWrapper(video);

                        // bindVideo stores the section under the frn_video_view key. It can be
                        // null, in which case shouldMute mutes and no ad target is passed.
                        Section section = (Section) view.getTag(R.id.frn_video_view);
                        boolean mute = shouldMute(wrapper, section);
                        String adTarget = section != null ? AdTargets.getAdTarget(section) : null;

                        if (adapter.attachedVideos < 2) {
                            adapter.setActiveVideo(videoView);
                            videoView.playVideo(wrapper, 0, true, true, mute, adTarget);
                        }
                        else {
                            videoView.playVideo(wrapper, 0, false, true, mute, adTarget);
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

                Object tag = view.getTag();
                if (tag != null) {
                    if (tag instanceof VideoItem) {

                        // Keeps the attached count matching what is on screen, and releases the
                        // player of a row that scrolls away.
                        adapter.detachVideo();

                        FranklyVideoView videoView = (FranklyVideoView) view.findViewById(R.id.frn_video_view);
                        videoView.release();
                    }
                }
            }
        });

        // Only needed when two or more video rows are attached at once. When the scroll state
        // changes, the first fully visible row, if it is a video, becomes the active player.
        // setActiveVideo then pauses the old player and resumes this one. The position is -1 when
        // no row is fully visible, and that case is skipped.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (adapter.attachedVideos >= 2) {
                    int indexToPlay = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (indexToPlay >= 0) {
                        if (adapter.getItemViewType(indexToPlay) == StoryListAdapter.TYPE_VIDEO) {
                            FranklyVideoView videoView = (FranklyVideoView) layoutManager.findViewByPosition(indexToPlay).findViewById(R.id.frn_video_view);
                            adapter.setActiveVideo(videoView);
                        }
                    }
                }
            }
        });

        // A pull gets the same handling as a broadcast: a full reload through refreshNews.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNews();
            }
        });

        sectionLoader = new SectionLoader(sections);
        // Runs on the thread pool rather than AsyncTask's default serial executor, so this load
        // does not wait behind other AsyncTasks in the app.
        sectionLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * setUserVisibleHint can be called before onActivityCreated has built the adapter, hence the
     * null check. Becoming visible resumes the active video, and becoming hidden pauses it and
     * saves its position.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (adapter == null) {
            return;
        }

        if (isVisibleToUser) {
            adapter.resumeActiveVideo();
        }
        else {
            adapter.pauseActiveVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stale check runs before the video resumes and the ads refresh, so a reload started
        // here has already begun when onForeground runs.
        refreshIfStale();
        adapter.resumeActiveVideo();
        adapter.onForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.pauseActiveVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 returns the position where the fullscreen player stopped. It is stored
        // under its URL, so the inline player continues from there the next time it resumes.
        if (requestCode == 200) {
            FranklyVideoView.VideoTimestamp backendTimestamp = data.getParcelableExtra("arg_stop_position");
            adapter.videoPositions.put(backendTimestamp.url, backendTimestamp.position);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters both receivers from the manager they were registered with in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(weatherReceiver);
    }

    /**
     * Lets other code ask for the inline ad to be refreshed or added the next time this fragment's
     * adapter runs onForeground.
     */
    public static void setNeedsAdRefresh(boolean val) {
        needsAdRefresh = val;
    }

    /**
     * A wrapper whose type is not 0 is always muted. A type-0 video plays with sound only when it
     * has a section and that section's showAds is true. For example, type 0 with showAds false
     * gives mute = true.
     */
    private static boolean shouldMute(FranklyVideoView.VideoWrapper video, Section section) {
        boolean mute = video.getType() != 0;
        if (!mute) {
            mute = section == null || !section.showAds;
        }
        return mute;
    }

    /**
     * Reloads only if something has loaded before and the configured interval has passed. The
     * elapsed time is in milliseconds. For example, with an interval of 300000 and a last load
     * 400000 ms ago, refreshNews runs; after 200000 ms it does not.
     */
    private void refreshIfStale() {
        if (lastRefreshTime > 0) {
            long refreshInterval = AppConfigManager.getInstance().getCurrentConfig().getRefreshInterval();
            long elapsed = System.currentTimeMillis() - lastRefreshTime;
            if (elapsed > refreshInterval) {
                Log.i("MultiLayoutStoryListFragment", "Refreshing news automatically after " + elapsed + " milliseconds");
                refreshNews();
            }
        }
    }

    private void refreshNews() {
        // Set before the new loader starts, so that its onPreExecute sees it and leaves the
        // loading bar hidden.
        refreshing = true;

        adapter.destroyAds();
        // A load still running is cancelled, so its sections are not added after the new load's
        // clear.
        sectionLoader.cancel(false);
        sectionLoader = new SectionLoader(sections);
        sectionLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Weather is refreshed as well, but only when the host is a FranklyNewsActivity.
        Activity activity = getActivity();
        if (activity instanceof FranklyNewsActivity) {
            ((FranklyNewsActivity) activity).refreshWeather(true);
        }
    }

    /**
     * Turns each published section result into adapter rows. loadedCount adds up the rows created
     * by closings, severe-weather and forecast sections. It becomes the adapter's foreground
     * index, where onForeground can later insert an inline ad.
     */
    private class SectionLoader extends BaseSectionLoader {

        private int loadedCount = 0;

        private long startTime;

        public SectionLoader(List<Section> sections) {
            super(sections);
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            // On a refresh the swipe spinner is already showing, so the full-screen loading bar
            // stays hidden.
            if (!refreshing) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void bindSection(Section section, Object result) {
            // Each bound result moves the refresh time forward. The stale check therefore counts
            // from the last section to arrive.
            lastRefreshTime = System.currentTimeMillis();

            // The first result of a refresh clears the old rows. Until then the previous list
            // stays visible. A first load instead hides the loading bar at this point.
            if (refreshing) {
                refreshing = false;

                adapter.clearItems();
            }
            else {
                loadingBar.setVisibility(View.GONE);
            }

            switch (section.layoutType) {
                // These layouts carry no fetched data. The section itself is enough to build its
                // row.
                case "heroCarousel":
                case "categoryBlock":
                case "categoryCarousel":
                case "contentPageInlineAd":
                    adapter.addSection(section, null);
                    break;

                // Sections with an image slideshow mark each story so its row can show it. An
                // empty or null list adds nothing, not even the header row.
                case "itemVerticalList":
                    List<FeedItem> storyList = (List<FeedItem>) result;
                    if (section.hasImageSlideshow() && storyList != null) {
                        for (FeedItem story : storyList) {
                            story.setSlideshow(true);
                        }
                    }
                    if (storyList != null && storyList.size() > 0) {
                        adapter.addSection(section, storyList);
                    }
                    break;

                // A feed-backed block shows only the first item, and only if it is a VideoItem.
                // Any other block receives a LiveStream, whose source name is set to the section's
                // placeholder image URL before it is added.
                case "videoBlock":
                    if (section.video.hasFeed()) {
                        List<VideoItem> videos = (List<VideoItem>) result;
                        if (videos != null && videos.size() > 0 && videos.get(0) instanceof VideoItem) {
                            adapter.addSection(section, videos.get(0));
                        }
                    }
                    else {
                        LiveStream liveStream = (LiveStream) result;
                        liveStream.setSourceName(section.video.placeholderImageUrl);
                        adapter.addSection(section, liveStream);
                    }
                    break;

                case "closingsAlert":
                    List<ClosingsResponse.Closing> closings = (List<ClosingsResponse.Closing>) result;
                    // doInBackground replaces a null list with an empty one, so this size check
                    // only has to handle empty input. An empty list shows no alert row.
                    if (closings.size() > 0) {
                        adapter.addSection(section, result);
                        loadedCount++;
                    }
                    break;

                // Alerts are split by category, and each non-empty group becomes its own row, in
                // the order warning, watch, advisory, other. For example, two warnings and one
                // advisory give two rows and add 2 to loadedCount. Any category other than the
                // three named ones goes into the last group.
                case "severeWeatherAlert":
                    List<WeatherAlert> allSevereWeatherAlerts = (List<WeatherAlert>) result;
                    List<WeatherAlert> severeWeatherWarnings = new ArrayList<WeatherAlert>();
                    List<WeatherAlert> severeWeatherWatches= new ArrayList<WeatherAlert>();
                    List<WeatherAlert> severeWeatherAdvisories = new ArrayList<WeatherAlert>();
                    List<WeatherAlert> otherWeatherAlerts = new ArrayList<WeatherAlert>();

                    final int severeWeatherAlertsTotalSize = allSevereWeatherAlerts.size();
                    for (int i = 0; i < severeWeatherAlertsTotalSize; i++) {
                        WeatherAlert alert = allSevereWeatherAlerts.get(i);
                        switch (alert.getCategory()) {
                            case "warning":
                                severeWeatherWarnings.add(alert);
                                break;
                            case "watch":
                                severeWeatherWatches.add(alert);
                                break;
                            case "advisory":
                                severeWeatherAdvisories.add(alert);
                                break;
                            default:
                                otherWeatherAlerts.add(alert);
                                break;
                        }
                    }
                    if (severeWeatherWarnings.size() > 0) {
                        adapter.addSection(section, severeWeatherWarnings);
                        loadedCount++;
                    }
                    if (severeWeatherWatches.size() > 0) {
                        adapter.addSection(section, severeWeatherWatches);
                        loadedCount++;
                    }
                    if (severeWeatherAdvisories.size() > 0) {
                        adapter.addSection(section, severeWeatherAdvisories);
                        loadedCount++;
                    }
                    if (otherWeatherAlerts.size() > 0) {
                        adapter.addSection(section, otherWeatherAlerts);
                        loadedCount++;
                    }

                    break;

                // The forecast response is added as it is, and its row reads the daily forecasts
                // when it is bound.
                case "WeatherDailyForecast":
                    adapter.addSection(section, result);
                    loadedCount++;
                    break;
            }

            // The spinner stops when the section queued last has been bound. Sections are matched
            // by title, so an earlier section with the same title stops it too. onPostExecute
            // clears it in every case.
            if (lastSection != null && section.title.equals(lastSection.title)) {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute is not called for a loader cancelled by refreshNews, so a cancelled
            // loader never changes initialLoad, the foreground index or the spinner.
            super.onPostExecute(aVoid);

            // Every load after this one, in any instance, uses the "refresh" trigger for the
            // inline ad.
            initialLoad = false;

            adapter.setForegroundIndex(loadedCount);
            // Also when the last queued section failed or published nothing.
            refreshLayout.setRefreshing(false);
            loadingBar.setVisibility(View.GONE);
        }
    }


    /**
     * The loader's base: doInBackground queues and waits on the section fetches, and subclasses
     * only implement bindSection. The progress type is a pair of the section and its result
     * object.
     */
    private abstract class BaseSectionLoader extends AsyncTask<Void, Pair<Section, Object>, Void> {

        private final int index = 0;
        /**
         * Passed to every story fetch as its cacheable argument.
         */
        private final boolean cacheable = true;
        protected final List<Section> sectionList;
        /**
         * The last section that was queued. It is written on the background thread before any
         * result is published, and bindSection reads it on the UI thread.
         */
        protected Section lastSection;

        protected BaseSectionLoader(List<Section> sections) {
            sectionList = sections;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(Pair<Section, Object>... values) {
            super.onProgressUpdate(values);
            // publishProgress is always called with a single pair, so only the first element is
            // read.
            Pair<Section, Object> sectionResult = values[0];
            // A cancelled load's results that were already posted are dropped.
            if (!isCancelled()) {
                bindSection(sectionResult.first, sectionResult.second);
            }
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            // Two phases. The first requests a Future for every section before waiting on any of
            // them. The second waits on them in list order, so rows appear in the configured order
            // whatever finishes first. Layouts handled by neither switch are skipped.
            List<Pair<Section, Future>> sectionFutureList = new ArrayList<Pair<Section, Future>>();

            for (Section section : sectionList) {

                switch (section.layoutType) {
                    case "heroCarousel":
                    case "categoryBlock":
                    case "categoryCarousel":
                        // A null Future marks a section that needs no fetch. The second phase
                        // publishes an empty list for it.
                        sectionFutureList.add(Pair.create(section, (Future) null));
                        break;
                    case "contentPageInlineAd":

                        //  current section is the "Foreground" section for the purpose of Ads.
                        adapter.setForegroundSection(section);

                        // The ad section is queued only when the config lists the trigger event
                        // for this load. For example, on the first load with triggerEvents holding
                        // only "refresh", no ad row is added.
                        Advertising advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
                        if (advertising != null) {
                            Advertising.ContentPageAd inlineAd = advertising.contentPageInlineAd;
                            if (initialLoad) {
                                if (inlineAd != null && inlineAd.triggerEvents.contains("cold-launch")) {
                                    sectionFutureList.add(Pair.create(section, (Future) null));
                                }
                            }
                            else {
                                if (inlineAd != null && inlineAd.triggerEvents.contains("refresh")) {
                                    sectionFutureList.add(Pair.create(section, (Future) null));
                                }
                            }
                        }
                        break;
                    case "itemVerticalList":
                        // The first feed must have a non-empty URL and the section a non-empty
                        // uuid. displayCount is the page size, and it must be positive. Offset 0
                        // asks for the first page.
                        String url = section.getFirstFeed().feedUrl;
                        String uuid = section.uuid;
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(uuid)) {
                            int limit = section.displayCount;
                            if (limit > 0) {
                                int offset = 0;
                                sectionFutureList.add(Pair.create(section, FeedFetcher.loadStoriesAsync(uuid, url, limit, offset, cacheable)));
                            }
                        }
                        break;
                    case "videoBlock":
                        // The video source is chosen in this order: a livestream service URL
                        // first, then a feed (one item only), then a check on the stream URL whose
                        // boolean result decides whether to show it.
                        Section.Video videoSection = section.video;
                        if (videoSection != null) {
                            if (videoSection.hasLivestreamUrl()) {
                                sectionFutureList.add(Pair.create(section, FeedFetcher.loadModelAsync(section.video.livestreamServiceUrl)));
                            }
                            else if (videoSection.hasFeed()) {
                                if (!TextUtils.isEmpty(section.video.feed.feedUrl)) {
                                    sectionFutureList.add(Pair.create(section, FeedFetcher.loadStoriesAsync(section.uuid, section.video.feed.feedUrl, 1, 0, cacheable)));
                                }
                            }
                            else {
                                sectionFutureList.add(Pair.create(section, FeedFetcher.isEnabledAsync(section.video.streamUrl)));
                            }
                        }
                        break;
                    case "closingsAlert":
                        sectionFutureList.add(Pair.create(section, FeedFetcher.loadClosingsAsync()));
                        break;
                    case "severeWeatherAlert":
                        AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
                        // Alerts are requested for the selected location using the configured
                        // weather provider.
                        sectionFutureList.add(Pair.create(section, FeedFetcher.loadWeatherAsync(config.getSelectedLatLng(), config.weather.getWeatherProvider(), App.getAppContext())));
                        break;
                    case "WeatherDailyForecast":
                        // Skipped entirely when the config has no weather, so no forecast row
                        // appears.
                        if (AppConfigManager.getInstance().getCurrentConfig().hasWeather()) {
                            sectionFutureList.add(Pair.create(section, FeedFetcher.loadWeatherForecastAsync()));
                        }
                        break;
                }
            }

            final int sectionListSize = sectionFutureList.size();

            if (sectionListSize > 0) {
                // The last queued section tells bindSection when to stop the pull-to-refresh
                // spinner. It stays null when nothing was queued, and then onPostExecute clears
                // it.
                lastSection = sectionFutureList.get(sectionListSize - 1).first;
            }

            // get blocks this background thread until that section's result is ready. An exception
            // is logged and the loop moves on, so a failing section loses only its own row.
            for (Pair<Section, Future> sectionFuturePair : sectionFutureList) {
                Section section = sectionFuturePair.first;
                Future future = sectionFuturePair.second;
                try {
                    if (section.layoutType.equals("videoBlock")) {

                        LiveStream liveStream = null;

                        if (section.video.hasLivestreamUrl()) {
                            // The livestream Future yields a LiveStream, which is published below.
                            liveStream = (LiveStream) future.get();
                        }
                        else if (section.video.hasFeed()) {
                            publishProgress(Pair.create(section, future == null ? Collections.emptyList() : (List) future.get()));
                        }
                        else if ((boolean) future.get()) {
                            liveStream = new LiveStream(section.video.streamUrl, false);
                        }

                        if (liveStream != null) {
                            publishProgress(Pair.create(section, liveStream));
                        }
                    }
                    else if (section.layoutType.equals("closingsAlert")) {
                        List<ClosingsResponse.Closing> closings = (List<ClosingsResponse.Closing>) future.get();
                        // A null list is replaced with an empty one, so bindSection can call size
                        // without a null check.
                        publishProgress(Pair.create(section, closings == null ? new ArrayList<ClosingsResponse.Closing>() : closings));
                    }
                    else if (section.layoutType.equals("severeWeatherAlert")) {
                        List<WeatherAlert> severeWeatherAlerts = (List<WeatherAlert>) future.get();

                        publishProgress(Pair.create(section, severeWeatherAlerts == null ? new ArrayList<WeatherAlert>() : severeWeatherAlerts));
                    }
                    else if (section.layoutType.equals("WeatherDailyForecast")) {
                        WeatherResponse weatherForecast = (WeatherResponse) future.get();
                        publishProgress(Pair.create(section, weatherForecast));
                    }
                    else {
                        publishProgress(Pair.create(section, future == null ? Collections.emptyList() : (List) future.get()));
                    }
                }
                catch (Exception e) {
                    Log.e("MultiLayoutStoryListFragment", "Failed to get stories.", e);
                }
            }

            return null;
        }

        /**
         * Bind the section to the UI.**/
        protected abstract void bindSection(Section section, Object result);
    }

    /**
     * One row per category group of alerts. The constructor sets every text to white. bindAlerts
     * takes the title and the background colour from the first alert's category, and a tap opens
     * the alert screen for the selected location with that category.
     */
    private static final class SevereWeatherAlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout rootLayout;

        private CustomTextView titleView;

        private CustomTextView alertCountView;

        private CustomTextView alertTextView;

        private CustomTextView updatedTimeView;

        private Context context;

        private String alertType;

        SevereWeatherAlertViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            rootLayout = (LinearLayout) itemView.findViewById(R.id.frn_root_layout);
            titleView = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
            alertCountView = (CustomTextView) itemView.findViewById(R.id.frn_text_alerts_number);
            alertTextView = (CustomTextView) itemView.findViewById(R.id.frn_text_alert);
            updatedTimeView = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_time);

            titleView.setTextColor(Color.WHITE);
            alertCountView.setTextColor(Color.WHITE);
            alertTextView.setTextColor(Color.WHITE);
            updatedTimeView.setTextColor(Color.WHITE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LatLng latLng = AppConfigManager.getInstance().getCurrentConfig().getSelectedLatLng();

            context.startActivity(SevereWeatherAlertActivity.newIntent(context, latLng, alertType));
        }

        /**
         * Expects a non-empty list, because it reads element 0; bindSection only adds groups that
         * have at least one alert. The count shown is the size of the group, not the total.
         */
        void bindAlerts(List<WeatherAlert> allAlerts) {
            WeatherAlert alert = allAlerts.get(0);
            alertType = alert.getCategory();

            WeatherConfig weatherConfig = AppConfigManager.getInstance().getCurrentConfig().weather;

            String alertTitle = "";
            Integer alertColor = null;
            switch (alertType) {
                case "warning":
                    alertTitle = context.getResources().getString(R.string.frn_severe_weather_alert_warning);
                    alertColor = weatherConfig.warningAlertColor;
                    break;
                case "watch":
                    alertTitle = context.getResources().getString(R.string.frn_severe_weather_alert_watch);
                    alertColor = weatherConfig.watchAlertColor;
                    break;
                case "advisory":
                    alertTitle = context.getResources().getString(R.string.frn_severe_weather_alert_advisory);
                    alertColor = weatherConfig.advisoryAlertColor;
                    break;
                default:
                    alertTitle = context.getResources().getString(R.string.frn_severe_weather_alert_other);
                    // Alerts of any other category get their own title but share the advisory
                    // colour.
                    alertColor = weatherConfig.advisoryAlertColor;
                    break;
            }

            ColorUtils.setBackgroundColorOrDefault(rootLayout, alertColor);
            titleView.setText(alertTitle);
            alertCountView.setText(String.valueOf(allAlerts.size()));

            String alertText = context.getString(R.string.frn_weather_severe_alert_placeholder_homepage, alert.getSender(), alert.getAreaDescription(), alert.getLocationLabel());
            alertTextView.setText(alertText);

            // Uses the last update time stored in preferences, or 0 if none was stored.
            long timestampUpdated = Prefs.getLong("timestamp_weather_alerts_updated", 0);
            updatedTimeView.setText(context.getResources().getString(R.string.frn_update_time_uppercase, formatTimestamp(timestampUpdated)));
        }
    }

    /**
     * Summary row for school or business closings. It shows the count, the joined organisation
     * names and the last update time. A tap opens the closings screen for the bound section.
     */
    private static final class ClosingsAlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout rootLayout;

        private CustomTextView titleView;

        private CustomTextView countView;

        private CustomTextView alertTextView;

        private CustomTextView updatedTimeView;

        private Context context;

        private Section closingSection;

        ClosingsAlertViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            rootLayout = (LinearLayout) itemView.findViewById(R.id.frn_root_layout);
            titleView = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
            countView = (CustomTextView) itemView.findViewById(R.id.frn_text_alerts_number);
            alertTextView = (CustomTextView) itemView.findViewById(R.id.frn_text_alert);
            updatedTimeView = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_time);

            itemView.setOnClickListener(this);
        }

        /**
         * Rebinding can change every view, so each colour is set in both branches; otherwise a
         * recycled holder would keep the previous section's colours.
         */
        private void bindClosings(Section section, ArrayList<ClosingsResponse.Closing> closings) {
            closingSection = section;

            ColorUtils.setBackgroundColorOrDefault(rootLayout, section.highlightColorValue);

            titleView.setText(context.getResources().getString(R.string.frn_closing_alerts));

            if (section.timestampColorValue != null) {
                updatedTimeView.setTextColor(section.timestampColorValue);
            }
            else {
                updatedTimeView.setTextColor(Color.WHITE);
            }

            countView.setText(String.valueOf(closings.size()));
            String alertText = joinNames(closings);
            alertTextView.setText(alertText);
            long timestampUpdated = Prefs.getLong("timestamp_closings_updated", 0);
            updatedTimeView.setText(context.getResources().getString(R.string.frn_update_time, formatTimestamp(timestampUpdated)));
        }

        /**
         * Joins the organisation names with ", " and no trailing separator. For example, three
         * closings A, B and C give "A, B, C"; an empty list gives "".
         */
        private String joinNames(ArrayList<ClosingsResponse.Closing> closings) {
            StringBuilder builder = new StringBuilder();
            Iterator<ClosingsResponse.Closing> iterator = closings.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next().organization.name);
                if (iterator.hasNext()) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        }

        @Override
        public void onClick(View v) {
            Activity activity = (Activity) v.getContext();
            activity.startActivity(ClosingActivity.createIntent(activity, closingSection));
        }
    }

    /**
     * Inner rather than static, because it uses the fragment's Picasso instance and starts
     * activities through the fragment. It draws a category card with a sized background image, an
     * optional title image and an optional upper-cased title.
     */
    private class SectionCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView backgroundImage;

        private ImageView titleImage;

        private TextView titleText;

        private Section section;

        private Context context;

        public SectionCardViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            context = itemView.getContext();

            backgroundImage = (ImageView) itemView.findViewById(R.id.frn_image_background);
            titleImage = (ImageView) itemView.findViewById(R.id.frn_image_title);
            titleText = (TextView) itemView.findViewById(R.id.frn_text_title);
        }

        /**
         * The background height is 70% of the screen width, capped by a dimension. For example, a
         * 1080-pixel screen wants 756; with a cap of 600 it gets 600. The title image width is the
         * smaller of that uncapped 756 and its own maximum width, and its height is 30% of the
         * width. For example, a maximum of 500 gives 500 by 150.
         */
        public void bind(Section section) {

            this.section = section;

            if (section.hasCustomTitle()) {
                titleText.setText(org.apache.commons.lang3.StringUtils.upperCase(section.title));
                titleText.setVisibility(View.VISIBLE);
            }
            else {
                titleText.setVisibility(View.GONE);
            }

            int displayWidth = DisplayUtils.getScreenWidth();
            int desiredHeight = (int) (displayWidth * 0.7);   // the desired height
            int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.frn_story_list_item_category_block_max_height);   // the absolute max height
            int height = Math.min(desiredHeight, maxHeight);   // in case the desired height is taller than we want it

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
            params.width = displayWidth;
            params.height = height;
            params.gravity = Gravity.CENTER;
            backgroundImage.setLayoutParams(params);

            String backgroundImageUrl = section.backgroundImageUrl;
            if (!TextUtils.isEmpty(backgroundImageUrl)) {
                // The image is resized to the exact cell size. The callback reads the holder's
                // section at the moment the load finishes, so a holder rebound in the meantime
                // uses its current section.
                picasso.load(backgroundImageUrl).resize(displayWidth, height).into(backgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Section boundSection = SectionCardViewHolder.this.section;
                        if (boundSection.hasCustomTitle() && !boundSection.hideTitleOnImage) {
                            if (backgroundImage == null || boundSection.hideTitleOnImage) {
                                titleText.setVisibility(View.VISIBLE);
                            }
                            else {
                                titleText.setVisibility(View.GONE);
                            }
                        }
                        else {
                            titleText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            else {
                // Clears the image left in a recycled holder before the primary colour is applied.
                backgroundImage.setImageResource(0);

                // there is no background image, make the whole cell background the color
                ColorUtils.setBackgroundToPrimaryColor(backgroundImage);
            }

            int titleImageMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.frn_story_list_item_category_block_title_image_max_width);
            int titleImageWidth = Math.min(desiredHeight, titleImageMaxWidth);
            int titleImageHeight = (int) (titleImageWidth * 0.3);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(titleImageWidth, titleImageHeight);
            layoutParams.gravity = Gravity.CENTER;
            titleImage.setLayoutParams(layoutParams);

            String titleImageUrl = section.titleImageUrl;
            if (!TextUtils.isEmpty(titleImageUrl)) {
                picasso.load(titleImageUrl).resize(titleImageWidth, titleImageHeight).into(titleImage);
                titleImage.setVisibility(View.VISIBLE);
            }
            else {
                titleImage.setVisibility(View.GONE);
            }
        }

        /**
         * Destinations are checked in order: an explicit route, then the weather route, then a
         * section list screen, then the first feed's URL. The URL opens in the in-app browser for
         * "internalBrowser" and in the link screen otherwise. If none of these applies and there
         * is no feed, the tap does nothing.
         */
        @Override
        public void onClick(View v) {
            if (section.hasRoute()) {
                DeepLinkRouter.INSTANCE.openRoute(v.getContext(), section.route, section);
            }
            else if (section.isWeather()) {
                DeepLinkRouter.INSTANCE.openRoute(v.getContext(), "/weather", section);
            }
            else if (section.targetDisplay.equalsIgnoreCase("newsItemList")) {
                Activity activity = (Activity) v.getContext();
                activity.startActivity(SectionActivity.createIntentForSection(activity, section));
            }
            else {
                Section.Feed feed = section.getFirstFeed();
                if (feed != null) {
                    if (section.targetDisplay.equalsIgnoreCase("internalBrowser")) {
                        // The last argument is true when the section should not show ads.
                        MultiLayoutStoryListFragment.this.startActivity(WebActivity.createIntent(MultiLayoutStoryListFragment.this.getActivity(), section.title, feed.feedUrl, !section.shouldShowAds()));
                    }
                    else {
                        MultiLayoutStoryListFragment.this.startActivity(LinkActivity.createIntent(MultiLayoutStoryListFragment.this.getActivity(), section.title, feed.feedUrl));
                    }
                }
            }
        }
    }

    private static class CategoryCarouselViewHolder extends RecyclerView.ViewHolder {

        public CategoryCarouselView carousel;

        public CategoryCarouselViewHolder(View itemView) {
            super(itemView);

            // The item view is the carousel itself, created directly by the adapter rather than
            // inflated.
            carousel = (CategoryCarouselView) itemView;
        }
    }

    private static final class DailyForecastViewHolder extends RecyclerView.ViewHolder {

        public DailyForecastViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The item view is a DailyForecastBlock created by the adapter, so the cast holds for this
         * view type.
         */
        public void bindForecast(Section section, WeatherResponse weatherForecast, boolean fahrenheit, int dailyForecastCount, int displayMode) {
            ((DailyForecastBlock) itemView).bind(section, weatherForecast, fahrenheit, dailyForecastCount, displayMode);
        }
    }

    /**
     * Holds one inline banner. loadAd creates and attaches the banner only on the first bind, so
     * rebinding the same holder does not stack banners. resumeAd expects loadAd to have run first.
     */
    private static final class AdViewHolder extends RecyclerView.ViewHolder {

        private BannerAd adBanner;

        private boolean adLoaded;

        private FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);

            adContainer = (FrameLayout) itemView;
        }

        void loadAd(Section section) {
            if (!adLoaded) {
                adLoaded = true;

                Advertising.AdTarget target = section.getFirstAdTarget();
                // With no ad target configured, the factory receives a null ad unit id.
                String adUnitId = target == null ? null : target.target;
                AdSize adSize = new AdSize(section.adUnitSize.width, section.adUnitSize.height);

                adBanner = BannerFactory.create(adContainer.getContext(), adUnitId, true, adSize);
                adBanner.attachTo(adContainer);
            }
        }

        public void resumeAd() {
            // A reload is only requested while the container is visible.
            if (adContainer.getVisibility() == View.VISIBLE) {
                adBanner.loadAd();
            }
        }
    }

    private static class HeroCarouselViewHolder extends RecyclerView.ViewHolder {

        public NewsItemHeroCarouselView heroCarousel;

        public HeroCarouselViewHolder(View itemView) {
            super(itemView);

            heroCarousel = (NewsItemHeroCarouselView) itemView;
        }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {

        private FranklyVideoView videoView;

        private FrameLayout rootLayout;

        VideoViewHolder(View itemView) {
            super(itemView);

            rootLayout = (FrameLayout) itemView.findViewById(R.id.frn_layout_root);
            ColorUtils.setBackgroundToPrimaryColor(rootLayout);

            videoView = (FranklyVideoView) itemView.findViewById(R.id.frn_video_view);
        }

        /**
         * Only a wrapper of type 0 autoplays. The video and its section are stored as tags on the
         * player, which resumeActiveVideo reads. The frn_layout_root layout is tagged the same
         * way, and the attach listener looks for a VideoItem tag on the attached row view.
         */
        public void bindVideo(VideoItem video, MultiLayoutStoryListFragment fragment, Section section) {

            FranklyVideoView.VideoWrapper wrapper = new FranklyVideoView.VideoWrapper(video);

            boolean autoPlay = wrapper.getType() == 0;
            boolean mute = shouldMute(wrapper, section);
            String adTarget = section != null ? AdTargets.getAdTarget(section) : null;

            videoView.startPlayback(wrapper, section, 0, autoPlay, true, mute, "video_block", adTarget);

            // Gives the player the fragment to use when it goes fullscreen.
            videoView.setFullscreenFragment(fragment);

            videoView.setTag(video);
            videoView.setTag(R.id.frn_video_view, section);

            rootLayout.setTag(video);
            rootLayout.setTag(R.id.frn_video_view, section);
        }

        FranklyVideoView getVideoView() {
            return videoView;
        }
    }

    /**
     * Builds and binds all row types. Type 100 is the native ad slot created and bound by
     * NativeAdAdapter. The constructor passes the config's native ad frequency index to
     * setViewType, and maybeInsertAdSlot compares its row counter with the inherited viewType. As
     * PlayerManager, it decides which single player is active and remembers where each VOD video
     * stopped.
     */
    private class StoryListAdapter extends NativeAdAdapter implements FranklyVideoView.PlayerManager {

        private static final int TYPE_HERO_CAROUSEL = 0;
        private static final int TYPE_CATEGORY_CAROUSEL = 1;
        private static final int TYPE_CATEGORY_BLOCK = 2;
        private static final int TYPE_HEADER = 3;
        private static final int TYPE_STORY_HERO = 4;
        private static final int TYPE_STORY_STANDARD = 5;
        private static final int TYPE_VIDEO = 6;
        private static final int TYPE_CLOSINGS_ALERT = 7;
        private static final int TYPE_SEVERE_WEATHER_ALERT = 8;
        private static final int TYPE_AD = 9;
        private static final int TYPE_DAILY_WEATHER_FORECAST = 10;

        /**
         * Keyed by video URL. It is filled when a VOD player pauses and when the fullscreen player
         * returns, and an entry is removed when its video completes.
         */
        public HashMap<String, Long> videoPositions = new HashMap<>();

        /**
         * Incremented by attachVideo and decremented by detachVideo as video rows enter and leave
         * the window. Two or more switches on the scroll-based choice of active player.
         */
        private int attachedVideos = 0;

        /**
         * Stays -1 until a loader finishes. onForeground inserts an ad only when it is set.
         */
        private int foregroundIndex = -1;

        private Context context;

        private List<ListItem> items = new ArrayList<>();

        private LayoutInflater inflater;

        private Section foregroundSection;

        /**
         * Counts content rows added since the last native slot; header rows are not counted. It is
         * reset when a slot is inserted and when the list is cleared.
         */
        private int sinceAdCount = 0;

        private MultiLayoutStoryListFragment fragment;

        private FranklyVideoView activeVideo;

        /**
         * The inline ad holder bound most recently. onForeground reloads it instead of adding a
         * new ad row.
         */
        private AdViewHolder activeAd;

        public StoryListAdapter(Context context, MultiLayoutStoryListFragment fragment) {
            super(context);
            this.context = context;
            this.fragment = fragment;
            inflater = LayoutInflater.from(context);

            Advertising advertising = AppConfigManager.getInstance().getCurrentConfig().advertising;
            if (advertising != null && advertising.nativeAd != null) {
                setViewType(advertising.nativeAd.frequencyIndex);
            }
        }

        /**
         * Adds a section's rows at the end and then reports them in one range. For example, with
         * viewType 3, sinceAdCount 0 and four stories, the rows are header, hero, standard,
         * standard, ad slot, standard. That is six rows, and the counter ends at 1, so the final
         * check adds no second slot.
         */
        public void addSection(Section section, Object data) {

            int oldCount = items.size();

            switch (section.layoutType) {
                case "heroCarousel":
                    items.add(new ListItem(TYPE_HERO_CAROUSEL, section, null));
                    sinceAdCount++;
                    break;
                case "categoryBlock":
                    items.add(new ListItem(TYPE_CATEGORY_BLOCK, section, null));
                    sinceAdCount++;
                    break;
                case "categoryCarousel":
                    items.add(new ListItem(TYPE_CATEGORY_CAROUSEL, section, null));
                    sinceAdCount++;
                    break;
                case "itemVerticalList":
                    items.add(new ListItem(TYPE_HEADER, section, null));
                    List<FeedItem> storyItems = (List<FeedItem>) data;
                    boolean heroAdded = false;
                    for (FeedItem story : storyItems) {
                        if (!heroAdded) {
                            items.add(new ListItem(TYPE_STORY_HERO, section, story));
                            heroAdded = true;
                            sinceAdCount++;
                        }
                        else {
                            items.add(new ListItem(TYPE_STORY_STANDARD, section, story));
                            sinceAdCount++;
                        }
                        // The check runs after each story, so slots can fall inside a long list
                        // rather than only between sections.
                        maybeInsertAdSlot(section);
                    }
                    break;
                case "videoBlock":
                    items.add(new ListItem(TYPE_VIDEO, section, data));
                    sinceAdCount++;
                    break;
                case "closingsAlert":
                    items.add(new ListItem(TYPE_CLOSINGS_ALERT, section, data));
                    sinceAdCount++;
                    break;
                case "severeWeatherAlert":
                    items.add(new ListItem(TYPE_SEVERE_WEATHER_ALERT, section, data));
                    sinceAdCount++;
                    break;
                case "WeatherDailyForecast":
                    items.add(new ListItem(TYPE_DAILY_WEATHER_FORECAST, section, data));
                    sinceAdCount++;
                    break;
                case "contentPageInlineAd":
                    items.add(new ListItem(TYPE_AD, section, data));
                    sinceAdCount++;
                    break;
            }

            maybeInsertAdSlot(section);

            // The range covers the ad slots as well, since they are already in items.
            notifyItemRangeInserted(oldCount, items.size() - oldCount);
        }

        private void maybeInsertAdSlot(Section section) {
            if (sinceAdCount == viewType) {
                sinceAdCount = 0;
                // The slot row keeps the section, so its binding can take that section's colours.
                items.add(new ListItem(100, section, null));
            }
        }

        /**
         * Called from the loader's background thread. onForeground reads it later on the UI
         * thread.
         */
        public void setForegroundSection(Section section) {
            foregroundSection = section;
        }

        public void setForegroundIndex(int index) {
            foregroundIndex = index;
        }

        /**
         * Resets the ad counter as well, so slot spacing starts over for the reloaded rows.
         */
        public void clearItems() {
            int removeCount = items.size();
            items.clear();
            sinceAdCount = 0;
            notifyItemRangeRemoved(0, removeCount);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder result = null;

            switch (viewType) {
                case TYPE_HEADER:
                    View header = inflater.inflate(R.layout.frn_list_item_category_bar, parent, false);
                    result = new SectionViewHolder(header);
                    break;

                case TYPE_STORY_HERO:
                    View itemHero = inflater.inflate(R.layout.frn_list_item_story_hero, parent, false);
                    result = new StoryViewHolder(itemHero, parent);
                    break;

                case TYPE_STORY_STANDARD:
                    View itemStandard = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false);
                    result = new StoryViewHolder2(itemStandard);
                    break;

                case TYPE_VIDEO:
                    View itemVideo = inflater.inflate(R.layout.frn_list_item_video_block, parent, false);
                    result = new VideoViewHolder(itemVideo);
                    ((VideoViewHolder) result).getVideoView().setPlayerManager(this);
                    break;

                case TYPE_CLOSINGS_ALERT:
                    View alertClosings = inflater.inflate(R.layout.frn_list_item_alert, parent, false);
                    result = new ClosingsAlertViewHolder(alertClosings);
                    break;

                case TYPE_SEVERE_WEATHER_ALERT:
                    View alertWeather = inflater.inflate(R.layout.frn_list_item_alert, parent, false);
                    result = new SevereWeatherAlertViewHolder(alertWeather);
                    break;

                case TYPE_DAILY_WEATHER_FORECAST:
                    // Forecast rows are built in code with the fragment's context; the other rows
                    // use the adapter's context or its inflater.
                    DailyForecastBlock dailyForecastBlock = new DailyForecastBlock(MultiLayoutStoryListFragment.this.getContext());
                    result = new DailyForecastViewHolder(dailyForecastBlock);
                    break;

                case TYPE_HERO_CAROUSEL:
                    result = new HeroCarouselViewHolder(new NewsItemHeroCarouselView(context));
                    break;

                case TYPE_CATEGORY_CAROUSEL:
                    result = new CategoryCarouselViewHolder(new CategoryCarouselView(context));
                    break;

                case TYPE_CATEGORY_BLOCK:
                    View categoryBlock = inflater.inflate(R.layout.frn_list_item_category_block, parent, false);
                    result = new SectionCardViewHolder(categoryBlock);
                    break;

                case TYPE_AD:
                    View view = inflater.inflate(R.layout.frn_list_item_inline_ad, parent, false);
                    result = new AdViewHolder(view);
                    break;

                case 100:
                    result = super.onCreateViewHolder(parent, viewType);
                    break;

            }

            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Rows are looked up by position in items. The switch goes by the holder's type, which
            // getItemViewType took from the same row.
            ListItem item = items.get(position);
            Section section = item.section;

            switch (holder.getItemViewType()) {
                case TYPE_HEADER:
                    SectionViewHolder tRender = (SectionViewHolder) holder;
                    tRender.bind(section);
                    break;
                case TYPE_STORY_HERO:
                    StoryViewHolder trendingViewHolder = (StoryViewHolder) holder;
                    trendingViewHolder.bind(section, (FeedItem) item.data);

                    break;
                case TYPE_STORY_STANDARD:
                    StoryViewHolder2 standardViewHolder = (StoryViewHolder2) holder;
                    standardViewHolder.bind(section, (FeedItem) item.data);

                    break;
                case TYPE_VIDEO:
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    videoViewHolder.bindVideo((VideoItem) item.data, fragment, section);

                    break;

                case TYPE_CLOSINGS_ALERT:
                    ClosingsAlertViewHolder closingsAlertViewHolder = (ClosingsAlertViewHolder) holder;
                    closingsAlertViewHolder.bindClosings(section, (ArrayList<ClosingsResponse.Closing>) item.data);
                    break;

                case TYPE_SEVERE_WEATHER_ALERT:
                    SevereWeatherAlertViewHolder severeWeatherAlertViewHolder = (SevereWeatherAlertViewHolder) holder;
                    severeWeatherAlertViewHolder.bindAlerts((List<WeatherAlert>) item.data);
                    break;

                case TYPE_DAILY_WEATHER_FORECAST:
                    DailyForecastViewHolder dailyForecastViewHolder = (DailyForecastViewHolder) holder;
                    WeatherResponse weatherForecastResponse = (WeatherResponse) item.data;
                    AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
                    boolean fahrenheit = config.weather.isFahrenheit();
                    // The number of forecast days shown is capped by clampCount.
                    int dailyForecastCount = clampCount(weatherForecastResponse.getDailyForecasts().size());
                    // Display mode 0 is used when the config has no brand customisation.
                    int displayMode = config.brandCustomization == null ? 0 : config.brandCustomization.displayMode;
                    dailyForecastViewHolder.bindForecast(section, weatherForecastResponse, fahrenheit, dailyForecastCount, displayMode);
                    break;

                case TYPE_HERO_CAROUSEL:
                    HeroCarouselViewHolder heroCarouselViewHolder = (HeroCarouselViewHolder) holder;
                    heroCarouselViewHolder.heroCarousel.setNewItems(section);
                    break;

                case TYPE_CATEGORY_CAROUSEL:
                    CategoryCarouselViewHolder categoryCarouselViewHolder = (CategoryCarouselViewHolder) holder;
                    categoryCarouselViewHolder.carousel.setSections(section);
                    break;

                case TYPE_CATEGORY_BLOCK:
                    SectionCardViewHolder sectionCardViewHolder = (SectionCardViewHolder) holder;
                    sectionCardViewHolder.bind(section);
                    break;

                case TYPE_AD:
                    // The bound holder is kept as activeAd, so onForeground reloads this banner
                    // rather than inserting another.
                    activeAd = (AdViewHolder) holder;
                    activeAd.loadAd(section);
                    break;

                case 100:
                    super.onBindViewHolder(holder, position);

                    // The section's own background colour wins. Without it, breaking sections get
                    // the tamarillo colour and the rest white. Meta text is white on breaking
                    // sections and charcoal otherwise.
                    Integer bgColor = section.backgroundColorValue;
                    if (bgColor == null) {
                        bgColor = section.isBreaking() ? ArticleUtils.tamarilloColor : Color.WHITE;
                    }
                    int metaColor = section.isBreaking() ? Color.WHITE : ArticleUtils.charcoalColor;
                    super.applyStyle(holder, metaColor, bgColor);
            }
        }

        /**
         * The cap is the selected location's dailyForecastCount if positive, otherwise the weather
         * block's forecastCount if positive, otherwise 10. For example, 14 forecasts with a
         * location count of 7 give 7, and 5 forecasts with the default cap give 5.
         */
        private int clampCount(int dailyForecastCount) {
            WeatherConfig config = AppConfigManager.getInstance().getCurrentConfig().weather;
            ConditionsLocation forecastLocation = AppConfigManager.getInstance().getCurrentConfig().getSelectedLocation();

            int maxAllowed = 10;
            if (forecastLocation != null && forecastLocation.dailyForecastCount > 0) {
                maxAllowed = forecastLocation.dailyForecastCount;
            }
            else {
                WeatherConfig.WeatherBlock forecastBlock = config.getDailyForecastBlock();
                if (forecastBlock != null && forecastBlock.forecastCount > 0) {
                    maxAllowed = forecastBlock.forecastCount;
                }
            }

            if (dailyForecastCount >= maxAllowed) {
                dailyForecastCount = maxAllowed;
            }
            return dailyForecastCount;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A negative position maps to -1, which matches no row type.
            return position >= 0 ? items.get(position).type : -1;
        }

        /**
         * Switching to a different player pauses the old one, saving its VOD position and
         * releasing it, and then starts the new one. Setting the first player, or the same one
         * again, only records it and starts nothing.
         */
        public void setActiveVideo(FranklyVideoView videoView) {
            boolean shouldResume = false;
            if (activeVideo != null && activeVideo != videoView) {
                pauseActiveVideo();
                shouldResume = true;
            }

            activeVideo = videoView;

            if (shouldResume) {
                resumeActiveVideo();
            }
        }

        /**
         * Only VOD positions are saved, so live streams start fresh when resumed. The player is
         * released after its position has been read.
         */
        public void pauseActiveVideo() {
            if (activeVideo != null) {
                if (activeVideo.isVod()) {
                    FranklyVideoView.VideoTimestamp timestamp = activeVideo.getTimestamp();
                    videoPositions.put(timestamp.url, timestamp.position);
                }
                activeVideo.release();
            }
        }

        /**
         * Reads the VideoItem tag that bindVideo set on the player. A saved position for its URL
         * restarts from that point and marks the video as replayed.
         */
        public void resumeActiveVideo() {
            if (activeVideo != null) {
                VideoItem video = (VideoItem) activeVideo.getTag();
                FranklyVideoView.VideoWrapper wrapper = new FranklyVideoView.VideoWrapper(video);
                if (videoPositions.containsKey(wrapper.getUrl())) {
                    wrapper.setPosition(videoPositions.get(wrapper.getUrl()));
                    wrapper.setReplayed(true);
                }

                Section section = (Section) activeVideo.getTag(R.id.frn_video_view);
                boolean mute = shouldMute(wrapper, section);
                String adTarget = section != null ? AdTargets.getAdTarget(section) : null;

                activeVideo.playVideo(wrapper, 0, true, true, mute, adTarget);
                // Reattaches the fullscreen fragment, because the player was released when it
                // paused.
                activeVideo.setFullscreenFragment(fragment);
            }
        }

        /**
         * A player the user starts becomes the active one, and any other player is paused.
         */
        @Override
        public void onPlayRequested(FranklyVideoView player) {
            setActiveVideo(player);
        }

        @Override
        public void onVideoCompleted(String videoUrl) {
            // A finished video has no saved position, so the next resume plays it from the start.
            videoPositions.remove(videoUrl);
        }

        /**
         * Also makes this adapter the player's manager, in case the holder was not created by
         * onCreateViewHolder.
         */
        public void attachVideo(FranklyVideoView videoView) {
            videoView.setPlayerManager(this);
            attachedVideos++;
        }

        public void detachVideo() {
            attachedVideos--;
        }

        /**
         * Acts only when a refresh was requested and the loaded sections include an inline ad
         * section. The flag is reset first. If an ad holder has been bound, it reloads when the
         * config lists the "foreground" trigger. Otherwise a new ad row goes in at
         * foregroundIndex, once the loader has set it. For example, one closings row and one
         * forecast row give index 2, so the ad becomes the third row.
         */
        public void onForeground() {
            if (needsAdRefresh) {
                needsAdRefresh = false;
                if (foregroundSection != null) {
                    if (activeAd != null) {
                        Advertising.ContentPageAd inlineAd = AppConfigManager.getInstance().getCurrentConfig().advertising.contentPageInlineAd;
                        if (inlineAd != null && inlineAd.triggerEvents.contains("foreground")) {
                            activeAd.resumeAd();
                        }
                    }
                    else {
                        if (foregroundIndex != -1) {
                            items.add(foregroundIndex, new ListItem(TYPE_AD, foregroundSection, null));
                            notifyItemInserted(foregroundIndex);
                        }
                    }
                }
            }
        }

        /**
         * One row: its view type, the section it belongs to, and its payload. The payload is a
         * story, video, stream, alert list, closings list, forecast or null.
         */
        private class ListItem {
            public int type;
            public Section section;
            public Object data;

            public ListItem(int type, Section section, Object data) {
                this.type = type;
                this.section = section;
                this.data = data;
            }

        }
    }

    /**
     * Builds the pattern by putting the localised "at" word as a quoted literal between the date
     * and the time, and formats in the app's chosen locale.
     */
    private static String formatTimestamp(long timestamp) {
        String at = App.getAppContext().getString(R.string.frn_at);
        String updateTime = new SimpleDateFormat(String.format("EEEE, MMM d'%s'h:mm a", at), LocaleManager.INSTANCE.getLocale()).format(new Date(timestamp));

        // uppercase the month abbreviation that follows the comma
        int indComma = updateTime.indexOf(',');
        // Takes five characters from the comma on: the comma, the space and three letters of the
        // month. Every occurrence of that text is replaced by its upper-case form, so a weekday
        // followed by "Mon" becomes the same weekday followed by "MON".
        String stringUppercase = updateTime.substring(indComma, indComma + 5);
        updateTime = updateTime.replace(stringUppercase, stringUppercase.toUpperCase());
        return updateTime;
    }


}
