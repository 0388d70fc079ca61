/*
 * Shows inbox messages from a c_2 instance as a list grouped by local calendar day, newest first,
 * with sticky date headers and pull-to-refresh. onCreate wires the RecyclerView, the
 * StickyHeaderScrollListener and the refresh listener, and builds a category colour map from the
 * app config sections. updateBannerBehavior is the one refresh path: it runs on resume, on
 * pull-to-refresh and from inboxListener, passes the list from inbox.i() to the adapter and
 * toggles the empty view. InboxAdapter sorts the entries, flattens them into timestamp, divider
 * and story rows, and fills in missing FeedItems on background threads with ThumbnailTask. Tapping
 * a story opens StoryActivity for the entry's push URL.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.model.config.Section;
import com.sydania.news.push.impl.UrbanAirshipPushProvider;
import com.sydania.news.util.DateUtils;
import com.sydania.news.util.DisplayUtils;
import com.sydania.news.util.ItemCache;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.scroll.StickyHeaderAdapter;
import com.sydania.news.widget.scroll.StickyHeaderScrollListener;
import com.squareup.picasso.Picasso;
import com.urbanairship.f.c_2;
import com.urbanairship.f.d_2;
import com.urbanairship.UAirship;

import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Activity shows Inbox screen.
 */
public class InboxActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView inboxList;
    private ViewGroup stickyHolder;
    private TextView emptyView;
    private InboxAdapter adapter;
    private StickyHeaderScrollListener stickyHeaderDecoration;

    /**
     * Null whenever UAirship.j() was false in onCreate. Every use in this class is null-checked,
     * except StoryClickListener, which goes through UAirship directly.
     */
    private c_2 inbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frn_activity_inbox);

        setSupportActionBar((Toolbar) findViewById(R.id.frn_toolbar));
        setupActionBar();

        this.setTitle(R.string.frn_inbox);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.frn_swipe_refresh_layout);

        inboxList = (RecyclerView) findViewById(R.id.frn_inbox_list);
        stickyHolder = (ViewGroup) findViewById(R.id.frn_inbox_sticky_holder);
        emptyView = (TextView) findViewById(R.id.frn_text_empty);

        adapter = new InboxAdapter(this);

        stickyHeaderDecoration = new StickyHeaderScrollListener(stickyHolder);

        // Initialize recycler view.
        inboxList.setAdapter(adapter);
        inboxList.setLayoutManager(new LinearLayoutManager(this));
        inboxList.addOnScrollListener(stickyHeaderDecoration);
        // The scroll listener also gets the adapter's data observer, so full rebuilds and the
        // single-row updates from ThumbnailTask both reach the sticky header logic.
        adapter.registerAdapterDataObserver(stickyHeaderDecoration.getDataObserver());

        // Initialize swipe to refresh widget.
        refreshLayout.setOnRefreshListener(refreshListener);

        // inbox is fetched only when UAirship.j() is true. Otherwise it stays null, and every update just
        // shows the empty view.
        if (UAirship.j()) {
            inbox = UAirship.a().q();
        }

        // The current config and its sections list are used without null checks; a null sections
        // list would throw inside buildCategoryColors.
        final List<Section> categories = AppConfigManager.getInstance().getCurrentConfig().sections;
        adapter.setCategoryColors(buildCategoryColors(categories), getResources().getColor(R.color.frn_inbox_category_text_default_color));
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.INSTANCE.trackMessageInboxScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (inbox != null) {
            // inboxListener is passed to inbox.a here and to inbox.b in onPause, so its callback
            // is in place only between resume and pause. The direct refresh below covers anything
            // that changed while the screen was paused.
            inbox.a(inboxListener);
        }

        updateBannerBehavior();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (inbox != null) {
            inbox.b(inboxListener);
        }
    }

    /**
     * Rereads the list from inbox.i() instead of fetching anything. The empty view stays visible
     * when there is no inbox object, which keeps the swipe gesture harmless in that case.
     */
    private void updateBannerBehavior() {
        if (inbox != null) {
            List<d_2> inboxMessages = inbox.i();
            adapter.setMessages(inboxMessages);
            if (inboxMessages.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Everything before this runs synchronously, so the swipe spinner can be stopped as soon
        // as the list has been rebuilt. Calling this on resume, when no spinner is showing, has no
        // visible effect.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Keys are section titles, and a later section with a duplicate title overwrites the earlier
     * entry. HashedMap accepts null keys and values. A section with neither colour stores null, so
     * the adapter's lookup returns null and falls back to the default colour.
     */
    private static Map<String, Integer> buildCategoryColors(List<Section> categories) {
        Map<String, Integer> categoryColors = new org.apache.commons.collections4.map.HashedMap<>();

        for (Section category : categories) {
            // Use highlight color over the background.
            Integer color = category.highlightColorValue;
            if (color == null) {
                color = category.backgroundColorValue;
            }
            categoryColors.put(category.title, color);
        }

        return categoryColors;
    }

    // ------------------------------------------------------------
    // Event listeners
    // ------------------------------------------------------------

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            updateBannerBehavior();
        }
    };

    /**
     * The a() callback only reruns the same refresh that pull-to-refresh uses.
     */
    private c_2.b_2 inboxListener = new c_2.b_2() {
        @Override
        public void a() {
            updateBannerBehavior();
        }
    };

    // ------------------------------------------------------------
    // Adapter
    // ------------------------------------------------------------

    /**
     * Adapter for inbox messages.
     * This adapter expects to be used with {@link StickyHeaderScrollListener}
     */
    private static class InboxAdapter extends StickyHeaderAdapter {
        /**
         * Row types follow from the object stored in items: Long for a timestamp, a Pair for a
         * story and null for a divider.
         */
        private static final int VIEW_TYPE_TIMESTAMP = 0;
        private static final int VIEW_TYPE_STORY_ITEM = 1;
        private static final int VIEW_TYPE_DIVIDER = 2;

        private final LayoutInflater inflater;
        /**
         * items always holds, for each message, either a Long (first message of a day) or a null
         * divider, followed by that message's Pair. messages keeps the sorted source entries the
         * rows are built from.
         */
        private final List<Object> items = new ArrayList<>();
        private final List<d_2> messages = new ArrayList<>();
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        private Map<String, Integer> categoryColors = Collections.emptyMap();
        private int defaultCategoryColor = Color.BLACK;

        private final Context context;
        private final Picasso imageLoader;

        /**
         * Orders entries newest first by the long from f(). For example, values 2000 and 1000
         * compare as 1, and negating that to -1 puts 2000 first. Negation cannot overflow because
         * the helper returns only -1, 0 or 1.
         */
        private static final Comparator<d_2> timeComparator = new Comparator<d_2>() {
            @Override
            public int compare(d_2 lhs, d_2 rhs) {
                return -compare(lhs.f(), rhs.f());
            }

            int compare(long x, long y) {
                return (x < y) ? -1 : ((x == y) ? 0 : 1);
            }
        };

        InboxAdapter(Context context) {
            super(context);

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = Picasso.with(context);
        }

        public void setCategoryColors(Map<String, Integer> categoryColors, int defaultColor) {
            this.categoryColors = categoryColors;
            this.defaultCategoryColor = defaultColor;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);

            if (item == null) {
                return VIEW_TYPE_DIVIDER;
            } else if (item instanceof Long) {
                return VIEW_TYPE_TIMESTAMP;
            } else {
                return VIEW_TYPE_STORY_ITEM;
            }
        }

        /**
         * Non-null rows use the identity hash of their stored object. Dividers have no object, so
         * their position serves as the id.
         */
        @Override
        public long getItemId(int position) {
            Object obj = items.get(position);
            if (obj != null) {
                return System.identityHashCode(obj);
            } else {
                return position;
            }
        }

        /**
         * Only timestamp rows report themselves selectable.
         */
        @Override
        public boolean isSelectable(int position) {
            return getItemViewType(position) == VIEW_TYPE_TIMESTAMP;
        }

        /**
         * The caller's list is copied before sorting, so sorting never reorders it. A null list
         * would throw in addAll.
         */
        public void setMessages(List<d_2> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
            Collections.sort(this.messages, timeComparator);
            rebuildItems();
        }

        private void rebuildItems() {
            final ItemCache cache = ItemCache.getInstance();

            items.clear();

            final TimeZone timeZone = TimeZone.getDefault();
            // Starting at -1 guarantees that the first message always gets a timestamp row.
            int lastDay = -1; // No day seen yet
            for (d_2 message : messages) {
                long time = message.f();
                // Adds the zone offset before dividing by a day's milliseconds, so the day index
                // changes at local midnight. For example, time 84,000,000 with a +3,600,000 offset
                // gives 87,600,000 / 86,400,000 = day 1.
                int day = (int) ((timeZone.getOffset(time) + time) / (1000 * 60 * 60 * 24));
                // Because the list is sorted newest first, each new day index opens a group with a
                // timestamp row, and later messages from the same day get a divider instead.
                if (lastDay != day) {
                    items.add(Long.valueOf(time));
                    lastDay = day;
                } else {
                    items.add(null); // Divider
                }

                // A cached FeedItem supplies the headline and thumbnail. Without one, the row
                // starts from the message's own data.
                FeedItem item = cache.getItem(getPushId(message));

                Pair<d_2, FeedItem> pair = Pair.create(message, item);
                items.add(pair);

                if (item == null) {
                    // items.size() - 1 is the index of the pair just added; the task later checks
                    // that index to swap in the loaded item. Each rebuild starts a new task for
                    // every message still missing from the cache, and the thread pool runs them in
                    // parallel.
                    new ThumbnailTask(context, items.size() - 1, pair).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case VIEW_TYPE_TIMESTAMP: {
                    View item = inflater.inflate(R.layout.frn_inbox_item_timestamp, parent, false);
                    holder = new TimestampViewHolder(item);
                    break;
                }
                case VIEW_TYPE_STORY_ITEM: {
                    View item = inflater.inflate(R.layout.frn_inbox_item_story, parent, false);
                    holder = new StoryViewHolder(item);
                    break;
                }

                case VIEW_TYPE_DIVIDER: {
                    View item = inflater.inflate(R.layout.frn_inbox_item_divider, parent, false);
                    holder = new DividerViewHolder(item);
                    break;
                }
            }

            // Reached only for a view type outside the three constants, which getItemViewType
            // never returns.
            if (holder == null) {
                throw new IllegalArgumentException("Unexpected view type: " + viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof TimestampViewHolder) {
                TimestampViewHolder holder = (TimestampViewHolder) viewHolder;
                // The cast holds because TimestampViewHolder is created only for rows whose object
                // is a Long. DateFormat formats a Number as milliseconds since the epoch.
                Long time = (Long) items.get(position);
                holder.timestamp.setText(dateFormat.format(time));
            } else if (viewHolder instanceof StoryViewHolder) {
                StoryViewHolder holder = (StoryViewHolder) viewHolder;
                Pair<d_2, FeedItem> pair = (Pair<d_2, FeedItem>) items.get(position);
                d_2 message = pair.first;
                FeedItem item = pair.second;

                Date time = message.e();
                CharSequence category = buildCategoryLabel(message);
                String headline = getHeadline(message, item);
                String url = getImageUrl(message, item);

                // StringUtils.isEmpty treats the null label from buildCategoryLabel as empty, so
                // rows without a category hide the label.
                if (!StringUtils.isEmpty(category)) {
                    holder.category.setText(category);
                    holder.category.setVisibility(View.VISIBLE);
                } else {
                    holder.category.setVisibility(View.GONE);
                }

                holder.headline.setText(headline);

                // Both branches set the same relative text; only the visibility of the "ago" view
                // depends on whether the time falls within the last day.
                if (DateUtils.isWithinLastDay(time)) {
                    holder.ago.setVisibility(View.VISIBLE);
                    holder.updatedAt.setText(DateUtils.formatRelative(time));
                } else {
                    holder.ago.setVisibility(View.GONE);
                    holder.updatedAt.setText(DateUtils.formatRelative(time));
                }

                // A null URL hides the image container. An empty, non-null URL keeps the container
                // visible, but loadImage skips the request.
                if (url == null) {
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(View.VISIBLE);
                    loadImage(url, holder.image);
                }

                // The listener is replaced on each bind, so a recycled row always opens the
                // message it currently shows.
                holder.itemView.setOnClickListener(new StoryClickListener(message));
            }
        }

        /**
         * Reads the "category" string from h(). Its colour comes from the section colour map, or
         * the default colour when the category is unknown or null. A null category returns a null
         * label, and the whole text of a non-null category is coloured.
         */
        private CharSequence buildCategoryLabel(d_2 message) {
            String category = message.h().getString("category");

            Integer color = categoryColors.get(category);
            if (color == null) {
                color = defaultCategoryColor;
            }

            CharSequence label = null;
            if (category != null) {
                SpannableString span = new SpannableString(category);
                span.setSpan(new ForegroundColorSpan(color), 0, category.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                label = span;
            }
            return label;
        }

        /**
         * A loaded FeedItem's title takes priority; otherwise the headline comes from the
         * message's c() value.
         */
        private static String getHeadline(d_2 message, FeedItem item) {
            if (item != null) {
                return item.getTitle();
            } else {
                return message.c();
            }
        }

        /**
         * This push URL is the key for ItemCache, the id for FeedFetcher and the target of the
         * story intent. The click listener treats a null value as an unavailable article.
         */
        private static String getPushId(d_2 message) {
            return UrbanAirshipPushProvider.getRichPushMessageUrl(message);
        }

        /**
         * Prefers the FeedItem's primary thumbnail and falls back to the "image_url" string from
         * h(). The result is null when neither is present.
         */
        private static String getImageUrl(d_2 message, FeedItem item) {
            if (item != null) {
                final FeedItem.Thumbnail thumbnail = item.getPrimaryThumbnail();
                if (thumbnail != null) {
                    return thumbnail.getUrl();
                }
            }
            return message.h().getString("image_url");
        }

        /**
         * The image is resized to the size DisplayUtils reports for the target view before Picasso
         * puts it into the view.
         */
        private void loadImage(String imageUrl, ImageView imageView) {
            final DisplayUtils.Size imageSize = DisplayUtils.getViewSize(imageView);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageLoader.load(imageUrl).resize(imageSize.width, imageSize.height).into(imageView);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Every row is reset to full opacity whenever it is attached or detached.
         */
        @Override
        public void onHolderAttached(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setAlpha(1);
        }

        @Override
        public void onHolderDetached(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setAlpha(1);
        }

        // ------------------------------------------------------------
        // Story download task
        // ------------------------------------------------------------

        private class ThumbnailTask extends AsyncTask<Void, Void, FeedItem> {
            private final Context context;
            private final Pair<d_2, FeedItem> pair;
            private final int position;

            /**
             * position and pair record where the row was added in rebuildItems. deliverStory uses
             * both to find that row again and replace it.
             */
            public ThumbnailTask(Context context, int position, Pair<d_2, FeedItem> pair) {
                this.context = context;
                this.position = position;
                this.pair = pair;
            }

            @Override
            protected void onPostExecute(FeedItem value) {
                deliverStory(value);
            }

            protected void deliverStory(FeedItem item) {
                super.onPostExecute(item);
                // The list may have been rebuilt while loading.
                if (item != null && position < items.size() && items.get(position) == pair) {
                    Pair<d_2, FeedItem> newPair = Pair.create(pair.first, item);
                    items.set(position, newPair);
                    notifyItemChanged(position);
                }
            }

            @Override
            protected FeedItem doInBackground(Void... params) {
                return loadStory();
            }

            protected FeedItem loadStory() {
                String pushId = getPushId(pair.first);

                try {
                    // get() blocks this background thread until the load finishes. Any exception
                    // is logged and turned into a null result, which deliverStory ignores.
                    return (FeedItem) FeedFetcher.loadStoryAsync(context, pushId).get();
                } catch (Exception e) {
                    Log.e("InboxAdapter", "Failed to get " + pushId, e);
                    return null;
                }
            }
        }

        // ------------------------------------------------------------
        // Event listeners
        // ------------------------------------------------------------

        private class StoryClickListener implements View.OnClickListener {
            private final d_2 message;

            public StoryClickListener(d_2 message) {
                this.message = message;
            }

            @Override
            public void onClick(View view) {
                final Context context = view.getContext();

                String pushId = getPushId(message);
                // The intent is built before pushId is checked, so it is created even when the
                // article cannot be opened.
                CharSequence categoryLabel = buildCategoryLabel(message);

                Intent storyIntent = StoryActivity.createIntentForUrl(context, pushId);

                // When UAirship.j() holds, the message's a() value is passed to the inbox before
                // navigation, even if the story cannot open.
                if (UAirship.j()) {
                    // The singleton set holds the a() value of the clicked entry only, and the
                    // call goes through UAirship rather than the activity's inbox field.
                    UAirship.a().q().a(Collections.singleton(message.a()));
                }

                // Without a push URL there is nothing to open, so a short toast is shown instead.
                if (pushId != null) {
                    context.startActivity(storyIntent);
                } else {
                    Toast.makeText(view.getContext(), R.string.frn_unavailable_article, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // ------------------------------------------------------------
        // View Holders
        // ------------------------------------------------------------

        private static class TimestampViewHolder extends RecyclerView.ViewHolder {
            public final TextView timestamp;

            public TimestampViewHolder(View itemView) {
                super(itemView);

                timestamp = (TextView) itemView.findViewById(R.id.frn_timestamp);
            }
        }

        private static class StoryViewHolder extends RecyclerView.ViewHolder {
            public final ImageView image;
            public final View container;
            public final CustomTextView headline;
            public final CustomTextView category;
            public final CustomTextView updatedAt;
            public final CustomTextView ago;
            public final ViewGroup rootLayout;

            /**
             * Each view is looked up once per holder, so onBindViewHolder can set text and
             * visibility without further searches.
             */
            public StoryViewHolder(View itemView) {
                super(itemView);

                category = (CustomTextView) itemView.findViewById(R.id.frn_category);
                rootLayout = (ViewGroup) itemView.findViewById(R.id.frn_layout_root);
                image = (ImageView) itemView.findViewById(R.id.frn_image_story);
                container = itemView.findViewById(R.id.frn_container);
                headline = (CustomTextView) itemView.findViewById(R.id.frn_text_story_headline);
                updatedAt = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_at);
                ago = (CustomTextView) itemView.findViewById(R.id.frn_ago);
            }
        }

        private static class DividerViewHolder extends RecyclerView.ViewHolder {
            public DividerViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
