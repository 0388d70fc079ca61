/*
 * Shows the stories of one or more feed sections in a RecyclerView, with pull-to-refresh, sticky
 * headers and, for a single section, infinite scrolling. Background tasks built on SectionLoadTask
 * start every section fetch at once and hand results to the UI thread one section at a time, in
 * list order. LoadTask fills the list at startup and while scrolling. RefreshTask replaces it on
 * pull-to-refresh or once the configured interval has passed. Both tasks push results into
 * StoryAdapter, which turns stored per-section stories into a flat row list, and they coordinate
 * through the shared loadingMore, lastRefreshTime and resetDone fields.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleUtils;
import com.sydania.news.util.NetworkUtils;
import com.sydania.news.widget.feed.EmptyViewHolder;
import com.sydania.news.widget.feed.SectionViewHolder;
import com.sydania.news.widget.feed.StoryViewHolder;
import com.sydania.news.widget.feed.StoryViewHolder2;
import com.sydania.news.widget.scroll.StickyHeaderAdapter;
import com.sydania.news.widget.scroll.StickyHeaderScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public final class StoryListFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView messageView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Created in onActivityCreated and null before then, which setClickListener checks.
     */
    private StoryAdapter adapter;
    /**
     * Read from the "arg_sections" argument; element 0 becomes the adapter's primary section, and
     * the list size decides between single- and multi-section behaviour.
     */
    private List<Section> sections;
    /**
     * Kept so that a listener set before the adapter exists is passed on when the adapter is
     * created.
     */
    private OnSectionClickListener clickListener;
    private ViewGroup stickyHolder;
    private StickyHeaderScrollListener stickyController;
    /**
     * True while an infinite-scroll LoadTask runs; it blocks a second load and makes LoadTask show
     * the in-list loading row instead of the full-screen progress bar.
     */
    private boolean loadingMore = false;
    /**
     * Wall-clock milliseconds of the last successful load or refresh; 0 means nothing has loaded
     * yet, which turns off automatic refresh.
     */
    private long lastRefreshTime = 0;
    /**
     * Cleared at the start of each pull-to-refresh so that a multi-section refresh wipes the
     * stored stories once, on its first non-empty section, and not again for later ones.
     */
    private boolean resetDone = false;

    /**
     * @param section A parent section with child subsections.
     * @return A new instance of StoryListFragment
     */
    public static StoryListFragment newInstance(Section section) {
        ArrayList<Section> sections = new ArrayList<>();
        // A parent with three subsections yields a list of just those three; a parent with none
        // yields a list holding only itself.
        if (section.subsections == null || section.subsections.size() == 0) {
            // Include the current section only if there are no subsections
            sections.add(section);
        }
        if (section.subsections != null) {
            sections.addAll(section.subsections);
        }
        return newInstanceFromList(sections);
    }

    public static StoryListFragment newInstance(List<Section> sections) {
        // Copied into an ArrayList because the arguments bundle stores a parcelable ArrayList.
        return newInstanceFromList(new ArrayList<>(sections));
    }

    private static StoryListFragment newInstanceFromList(ArrayList<Section> sections) {
        StoryListFragment fragment = new StoryListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_sections", sections);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frn_fragment_story_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.frn_story_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.frn_swipe_refresh_layout);
        swipeRefreshLayout.setProgressViewOffset(false, 120, 170);
        progressBar = (ProgressBar) view.findViewById(R.id.frn_progress_bar_loading);
        messageView = (TextView) view.findViewById(R.id.text_message_load_feed);
        stickyHolder = (ViewGroup) view.findViewById(R.id.frn_story_list_sticky_holder);

        // The list must not be empty, because onActivityCreated takes element 0 as the primary
        // section.
        sections = getArguments().getParcelableArrayList("arg_sections");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Advertising advertising = AppConfigManager.getInstance()
                .getCurrentConfig().advertising;
        // Falls back to 0 when the config has no advertising or native-ad settings; the value goes
        // to the adapter's setViewType, and the inherited viewType decides where page-break rows
        // go.
        int nativeAdPos = (advertising != null && advertising.nativeAd != null) ?
                advertising.nativeAd.frequencyIndex : 0;

        // The constructor puts the primary section first; addSections puts it again, and since a
        // LinkedHashMap keeps a re-put key in its original position, the display order follows the
        // sections list.
        adapter = new StoryAdapter(getActivity(), sections.get(0), nativeAdPos);
        adapter.addSections(sections);
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Registered both as a scroll listener and as a data observer, so it sees scrolling as
        // well as adapter changes.
        stickyController = new StickyHeaderScrollListener(stickyHolder);
        recyclerView.addOnScrollListener(stickyController);
        adapter.registerAdapterDataObserver(stickyController.getDataObserver());

        // Infinite scrolling applies only to a single section; with several sections each one
        // shows a fixed count.
        if (sections.size() == 1) {
            recyclerView.addOnScrollListener(new InfiniteScrollListener());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetDone = false;
                if (NetworkUtils.isConnected()) {
                    // The old rows stay on screen until the refresh results replace them.
                    adapter.reset();
                    // Replace the items with fresh ones
                    new RefreshTask(sections).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(App.getAppContext(),
                            R.string.frn_no_network,
                            Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Runs with limit 0, so forceRefresh is false and the results replace rows rather than
        // append to them.
        loadSections();
    }

    /**
     * This method is called when view is bought to the foreground of the screen
     */
    @Override
    public void onResume() {
        super.onResume();
        // Checks whether the feed is stale each time the fragment resumes.
        destroyAds();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also checked when visibility changes; before the first load lastRefreshTime is 0, so the
        // check returns before it touches the adapter.
        destroyAds();
    }

    /**
     * This method is called when screen rotation changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so views pick up the new configuration.
        adapter.notifyDataSetChanged();
    }

    private void loadSections() {
        // Get stories for all subsections and meet in sequence by subsection order
        new LoadTask(sections, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Reloads the feed when the fragment is visible and the last refresh is older than the configured interval
    private void destroyAds() {
        if (this.getUserVisibleHint() && lastRefreshTime > 0) {
            long refreshDelay = AppConfigManager.getInstance().getCurrentConfig()
                    .getRefreshInterval();
            long delta = System.currentTimeMillis() - lastRefreshTime;

            // With an interval of 300000 and a last refresh 400000 ms ago, delta exceeds the
            // interval and the list reloads; at exactly the interval it doesn't, because the test
            // is strict.
            if (delta > refreshDelay) {
                Log.i("StoryListFragment", "Refreshing news automatically " +
                        "after " + delta + " milliseconds");
                adapter.reset();
                // Replace the items with fresh ones
                new RefreshTask(sections).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /*
     * Sets a callback which is invoked when a section header is clicked.
     */
    public void setClickListener(OnSectionClickListener clickListener) {
        this.clickListener = clickListener;
        // Before onActivityCreated the listener is only stored, and is handed over when the
        // adapter is built.
        if (adapter != null) {
            adapter.setClickListener(clickListener);
        }
    }

    private class InfiniteScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int totalItems = adapter.getItemCount();
            // With 20 rows and a last fully visible position of 15, the test 15 >= 15 starts a
            // load; with fewer than five rows the threshold is negative, so even a position of -1
            // passes it.
            int visibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

            // Check if we reached the end of the list
            boolean atEndOfList = visibleItem >= totalItems - 5;

            // Check that there isn't already a loading operation in progress
            if (atEndOfList && !loadingMore) {
                // Append the next section with an offset matching the current item count
                Section loadMoreSection = sections.get(0);
                // Set before execute: onPreExecute runs within executeOnExecutor on this thread,
                // so it already sees the flag and shows the loading row.
                loadingMore = true;
                // The limit is totalItems + 1, which is always above 0, so forceRefresh is true
                // and LoadTask takes its append branch; for example, 20 rows give 21.
                new LoadTask(loadMoreSection, totalItems + 1) {
                    @Override
                    protected void onPostExecute(Void feed) {
                        super.onPostExecute(feed);
                        // Cleared in onPostExecute, which follows every progress update, so the
                        // next load can start only after all results are handled.
                        loadingMore = false;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Always uses limit 0 with forceRefresh true.
     */
    private final class RefreshTask extends SectionLoadTask {

        private final boolean multiSection;

        public RefreshTask(List<Section> sections) {
            super(sections, 0, true);
            multiSection = sections.size() > 1;
        }

        @Override
        protected void onStoriesReady(Section section, List<FeedItem> stories) {
            if (stories != null) {
                // Save the time stamp to know when to do the next refresh
                lastRefreshTime = System.currentTimeMillis();

                // Clear the loading placeholder text
                messageView.setVisibility(View.GONE);

                boolean isBreaking = section.isBreaking();
                int numStories = stories.size();

                // For a single section a non-empty result replaces everything; an empty one keeps
                // the current rows and shows the empty message only when no rows remain.
                if (!multiSection) {
                    // Display all stories at once
                    if (numStories > 0) {
                        adapter.setStories(stories);
                        messageView.setVisibility(View.GONE);
                    } else if (adapter.getItemCount() == 0) {
                        messageView.setText(R.string.frn_message_empty_feed);
                        messageView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (numStories > 0) {
                    // The first non-empty section clears the stories of every section once, so
                    // sections not yet refreshed vanish until their results arrive.
                    if (!resetDone) {
                        resetDone = true;
                        adapter.resetStories();
                    }
                    // setStories clears every section and stores the list under the primary
                    // section, while replaceStories updates only this section's slot and switches
                    // the adapter to multi-section headers.
                    if (isBreaking) {
                        adapter.setStories(stories);
                    } else {
                        adapter.replaceStories(section, stories);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (!multiSection) {
                FragmentActivity activity = getActivity();
                if (activity != null && isAdded()) {
                    Toast.makeText(activity,
                            R.string.frn_toast_feed_refresh_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Stop the pull-refresh indicator
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A limit above 0 marks an infinite-scroll append and also forces a refresh.
     */
    private class LoadTask extends SectionLoadTask {

        private final boolean multiSection;

        public LoadTask(List<Section> sections, int limit) {
            super(sections, limit, limit > 0);
            multiSection = sections.size() > 1;
        }

        /**
         * Used by infinite scrolling; with a single section the results go to the append branch or
         * the replace-all branch.
         */
        public LoadTask(Section section, int limit) {
            super(section, limit, limit > 0);
            multiSection = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Disable pull-refresh while loading
            messageView.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
            if (loadingMore) {
                ((StoryAdapter) recyclerView.getAdapter()).showLoadingItem();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onStoriesReady(Section section, List<FeedItem> stories) {
            if (stories != null) {
                // Only a full load updates lastRefreshTime; during load-more the loading row is
                // removed first, because hideLoadingItem drops whatever row is last.
                if (!loadingMore) {
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    ((StoryAdapter) recyclerView.getAdapter()).hideLoadingItem();
                }
                boolean isBreaking = section.isBreaking();
                int numStories = stories.size();
                // Three cases: a non-breaking section in a multi-section list is replaced in
                // place; a positive limit appends to the primary section; anything else (a single
                // section, or a breaking section in a multi-section list) goes through setStories,
                // which also clears other sections already shown.
                if (multiSection && !isBreaking) {
                    // Replace content in place
                    if (numStories > 0) {
                        adapter.replaceStories(section, stories);
                        messageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setEnabled(true);
                    }
                } else if (limit > 0) {
                    // Append stories
                    adapter.appendStories(stories);
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    // Display the content
                    if (numStories > 0) {
                        adapter.setStories(stories);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setEnabled(true);
                    } else if (adapter.getItemCount() == 0 && !isBreaking) {
                        messageView.setText(R.string.frn_message_empty_feed);
                        messageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (loadingMore) {
                ((StoryAdapter) recyclerView.getAdapter()).hideLoadingItem();
                swipeRefreshLayout.setEnabled(true);
            } else if (adapter.getItemCount() == 0 && !section.isBreaking()) {
                messageView.setText(R.string.frn_error_feed_load_failed);
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }

    /**
     * A background task that fetches multiple feeds in parallel and returns their
     * results in the same sequence as the sections were specified.
     */
    private abstract class SectionLoadTask
            extends AsyncTask<Void, Pair<Section, List<FeedItem>>, Void> {

        protected final List<Section> sections;
        /**
         * The task-wide value passed to every fetch; it is separate from the per-section count
         * worked out in loadStories.
         */
        protected final int limit;
        protected final boolean forceRefresh;

        protected SectionLoadTask(List<Section> sections, int limit, boolean forceRefresh) {
            this.sections = sections;
            this.limit = limit;
            this.forceRefresh = forceRefresh;
        }

        protected SectionLoadTask(Section section, int limit, boolean forceRefresh) {
            this(Collections.singletonList(section), limit, forceRefresh);
        }

        /**
         * Starts every fetch before waiting on any, so fetches overlap while results are still
         * published in section order. A slow early section delays the later ones. Sections with no
         * first feed, an empty url or uuid, or a count of 0 or less never reach onStoriesReady.
         * A fetch that throws is logged and reaches it with null stories.
         */
        protected Void loadStories(Void... noArgs) {
            List<Pair<Section, Future<List<FeedItem>>>> futures = new ArrayList<>();
            // Each fetch asks for displayCount in a multi-section list and perLoadCount for a
            // single section; this local limit shadows the field, which is passed as this.limit.
            boolean multiSection = sections.size() > 1;
            for (Section section : sections) {
                int limit = multiSection ? section.displayCount : section.perLoadCount;
                String uuid = section.uuid;
                String url;

                if (section.getFirstFeed() != null) {
                    url = section.getFirstFeed().feedUrl;
                    uuid = section.uuid;
                } else {
                    continue;
                }

                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(uuid) && limit > 0) {
                    // The result is cast through the raw Future type so it fits the list's element
                    // type.
                    futures.add(Pair.create(section, (Future) FeedFetcher.loadStoriesAsync(uuid, url,
                            limit, this.limit, forceRefresh)));
                }
            }

            for (Pair<Section, Future<List<FeedItem>>> future : futures) {
                Section section = future.first;
                try {
                    // get() blocks this worker thread until that fetch ends, which keeps
                    // publishing in section order.
                    publishProgress(Pair.create(section, future.second.get()));
                } catch (Exception e) {
                    Log.e("StoryListFragment", "Failed to get stories.", e);
                    publishProgress(Pair.create(section, (List<FeedItem>) null));
                }
            }
            return null;
        }

        protected void onStoriesLoaded(Pair<Section, List<FeedItem>>... sectionStories) {
            super.onProgressUpdate(sectionStories);

            // Only the first element is read; each publishProgress call above passes exactly one
            // pair.
            Pair<Section, List<FeedItem>> sectionEntry = sectionStories[0];
            final Section section = sectionEntry.first;
            final List<FeedItem> stories = sectionEntry.second;

            // Every story of a slideshow section is flagged before the handoff; a null list is
            // passed on untouched.
            if (section.hasImageSlideshow() && stories != null) {
                for (FeedItem item : stories) {
                    item.setSlideshow(true);
                }
            }

            onStoriesReady(section, stories);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the worker thread.
            return loadStories(voids);
        }

        @Override
        protected void onProgressUpdate(Pair<Section, List<FeedItem>>... sectionStories) {
            // Runs on the UI thread for each publishProgress call.
            onStoriesLoaded(sectionStories);
        }

        /**
         * Called on the UI thread for every section, in section order, once its stories are available.
         */
        protected abstract void onStoriesReady(Section section, List<FeedItem> stories);
    }

    private static class StoryAdapter extends StickyHeaderAdapter {

        private LayoutInflater inflater;
        /**
         * The flat row list, rebuilt from sectionStories; row types are 0 header, 1 hero story, 2
         * standard story, 3 loading row and 100 page break.
         */
        private List<AdapterItem> items;
        /**
         * Maps each section to its stories in display order; a null value means no stories are
         * stored.
         */
        private LinkedHashMap<Section, List<FeedItem>> sectionStories;
        private OnSectionClickListener clickListener;
        /**
         * Receives appended stories, and gets no header while the adapter is in single-section
         * mode.
         */
        private final Section primarySection;
        /**
         * Becomes true on the first replaceStories and is never reset; from then on the primary
         * section gets a header as well.
         */
        private boolean multiSection = false;
        /**
         * Stories counted since the last page break; the count carries across sections.
         */
        private int storyCount = 0;

        public StoryAdapter(Context context, Section primarySection, int nativeAdPos) {
            super(context);
            sectionStories = new LinkedHashMap<>();
            items = new ArrayList<>();
            this.primarySection = primarySection;

            // Initialize the inflater field
            inflater = LayoutInflater.from(context);

            // Load the initial section
            sectionStories.put(primarySection, null);
            setViewType(nativeAdPos);
        }

        public void addSections(List<Section> sections) {
            for (Section section : sections) {
                sectionStories.put(section, null);
            }
        }

        /**
         * Keeps the keys, so the section order survives, and nulls the values, so the rebuild
         * leaves no rows.
         */
        public void resetStories() {
            // Reinitialize entries
            for (Map.Entry<Section, List<FeedItem>> entry : sectionStories.entrySet()) {
                entry.setValue(null);
            }

            // Clear the items
            rebuildItems();
        }

        /**
         * Clears neither items nor sectionStories; the rows stay until the next rebuild.
         */
        public void reset() {
            destroyAds();
            storyCount = 0;
        }

        private void rebuildItems() {
            items.clear();
            storyCount = 0;

            // Rebuild the items list in the sequence of section stories
            for (Map.Entry<Section, List<FeedItem>> entry : sectionStories.entrySet()) {
                Section section = entry.getKey();
                List<FeedItem> stories = entry.getValue();
                if (stories == null || stories.isEmpty()) {
                    continue;
                }
                boolean hero = true;
                // Duplicates are skipped by guid text within one section only; for a non-primary
                // section with guids A, B, A, C the rows are header, hero A, standard B, standard
                // C.
                Set<String> pageItemIds = new HashSet<>();
                if (!section.equals(primarySection) || multiSection) {
                    items.add(new AdapterItem(0, section, null));
                }
                for (FeedItem story : stories) {
                    String storyKey = story.getGuid().getText();
                    if (!pageItemIds.contains(storyKey)) {
                        pageItemIds.add(storyKey);
                        if (hero) {
                            items.add(new AdapterItem(1, section, story));
                            hero = false;
                        } else {
                            items.add(new AdapterItem(2, section, story));
                        }
                        storyCount += 1;
                        addPageBreakIfNeeded(section);
                    }
                }
            }

            notifyDataSetChanged();
        }

        private void addPageBreakIfNeeded(Section section) {
            // If viewType is 5, a type-100 row follows every fifth story counted; the count is
            // incremented before this check, so it is never 0 here.
            if (storyCount == viewType) {
                storyCount = 0;
                items.add(new AdapterItem(100, section, null));
            }
        }

        /**
         * Every section is cleared first, so afterwards only the primary section holds stories.
         */
        public void setStories(List<FeedItem> stories) {
            resetStories();
            appendStories(stories);
        }

        /**
         * All stories go under the primary section, even in multi-section mode; the stored list is
         * created when it is missing and then extended in place.
         */
        public void appendStories(List<FeedItem> stories) {
            if (stories.size() > 0) {
                // Merge the stories and recreate the items list
                List<FeedItem> allStories = sectionStories.get(primarySection);
                if (allStories == null) {
                    allStories = new ArrayList<>();
                    sectionStories.put(primarySection, allStories);
                }
                allStories.addAll(stories);
                rebuildItems();
            }
        }

        /**
         * Adds a type-3 row at the end and animates only that insertion.
         */
        public void showLoadingItem() {
            items.add(new AdapterItem(3, null, null));
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Removes the last row, whatever it is; it must follow showLoadingItem with no rebuild in
         * between, and it throws on an empty list.
         */
        public void hideLoadingItem() {
            int position = items.size() - 1;
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Stores a copy of the list, so later changes to the caller's list don't affect the rows.
         */
        public void replaceStories(Section section, List<FeedItem> stories) {
            multiSection = true;
            sectionStories.put(section, new ArrayList<>(stories));
            rebuildItems();
        }

        public void setClickListener(OnSectionClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new ViewHolder for the given view type
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 100:
                    // Page-break rows are created by the StickyHeaderAdapter superclass.
                    return super.onCreateViewHolder(parent, viewType);
                case 3: {
                    View itemView = inflater.inflate(R.layout.frn_list_item_progressbar, parent, false);
                    holder = new EmptyViewHolder(itemView);
                    break;
                }
                case 2: {
                    View itemView = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false);
                    holder = new StoryViewHolder2(itemView);
                    break;
                }
                case 1: {
                    View itemView = inflater.inflate(R.layout.frn_list_item_story_hero, parent, false);
                    holder = new StoryViewHolder(itemView, parent);
                    break;
                }
                case 0: {
                    View itemView = inflater.inflate(R.layout.frn_list_item_category_bar, parent, false);
                    final RecyclerView.ViewHolder categoryHolder = new SectionViewHolder(itemView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                // The position is read at click time, so the header maps to its
                                // current row after rebuilds; breaking sections never reach the
                                // listener.
                                int position = categoryHolder.getLayoutPosition();
                                Section section = items.get(position).section;
                                if (!section.isBreaking()) {
                                    clickListener.onClick(section);
                                }
                            }
                        }
                    });
                    holder = categoryHolder;
                    break;
                }
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Get the data model based on position
            AdapterItem item = items.get(position);

            Section section = null;
            FeedItem story = null;
            if (item != null) {
                // Populate the data from the item into the ViewHolder
                section = item.section;
                story = item.story;
            }

            // Set item views based on the ViewHolder's index
            switch (holder.getItemViewType()) {
                case 100:
                    super.onBindViewHolder(holder, position);

                    // Breaking sections with no background color get tamarillo, other sections
                    // white; text is charcoal for non-breaking sections and white for breaking
                    // ones.
                    Integer bgColor = section.backgroundColorValue;
                    if (bgColor == null) {
                        // Allow for overriding custom section colors
                        bgColor = section.backgroundColorValue != null ?
                                section.backgroundColorValue : (section.isBreaking() ?
                                        ArticleUtils.tamarilloColor : Color.WHITE);
                    }
                    Integer textColor = !section.isBreaking() ?
                            ArticleUtils.charcoalColor : Color.WHITE;
                    super.applyStyle(holder, textColor, bgColor);
                    break;
                case 3: {
                    break;
                }
                case 2: {
                    ((StoryViewHolder2) holder).bind(section, story);
                    break;
                }
                case 1: {
                    ((StoryViewHolder) holder).bind(section, story);
                    break;
                }
                case 0: {
                    ((SectionViewHolder) holder).bind(section);
                    break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= 0) {
                // A negative position reports -1 instead of indexing the list.
                return items.get(position).type;
            } else {
                return -1;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean isSelectable(int position) {
            // Only section header rows report as selectable.
            return getItemViewType(position) == 0;
        }

        @Override
        public void onHolderAttached(RecyclerView.ViewHolder holder) {
            // The alpha is restored to 1 on both attach and detach, so no faded view is reused.
            holder.itemView.setAlpha(1);
        }

        @Override
        public void onHolderDetached(RecyclerView.ViewHolder holder) {
            holder.itemView.setAlpha(1);
        }

        /**
         * section is null for the loading row; story is null for headers, page breaks and the
         * loading row.
         */
        private class AdapterItem {
            public int type;
            public Section section;
            public FeedItem story;

            public AdapterItem(int type, Section section, FeedItem story) {
                this.type = type;
                this.section = section;
                this.story = story;
            }
        }
    }


    /**
     * Called with the section of a tapped header row.
     */
    public interface OnSectionClickListener {
        public void onClick(Section section);
    }
}
