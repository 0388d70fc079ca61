/*
 * A block that starts hidden, fetches Taboola recommendations for a source URL and shows them as a
 * grid of thumbnails with title and branding. loadRecommendations starts a task that reads the
 * advertising id off the main thread; afterwards the request is built from the app config's
 * "taboola" provider, the stored session and the source URL's path. A reply with a body stores the
 * returned session, fills the grid and makes the view visible, or hides it when the list is empty.
 * Taps on a tile or the sponsor header pass a URL to the SessionListener. The column count comes
 * from an integer resource and is read again on configuration change.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.network.clients.TaboolaClient;
import com.sydania.news.network.responses.RecommendationsResponse;
import com.sydania.news.network.services.RecommendationService;
import com.sydania.news.session.SessionListener;
import com.sydania.news.session.SessionStore;
import com.sydania.news.util.DisplayUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import java.net.URL;
import java.util.List;

public final class TaboolaRecommendationsView extends LinearLayout {

    /**
     * Set once a reply with a body arrives and reset on failure; while true, loadRecommendations
     * starts no new fetch.
     */
    private boolean loaded;
    private RecyclerView recyclerView;

    private RecommendationAdapter adapter;
    private SessionListener clickListener;
    private Context context;
    /**
     * Read by each view holder's constructor to size thumbnails, so it must be set before the
     * adapter creates holders.
     */
    private int columnCount;
    private boolean shown = false;

    public TaboolaRecommendationsView(Context context) {
        this(context, null);
    }

    public TaboolaRecommendationsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaboolaRecommendationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the column count, which may differ per orientation, and rebuilds the grid
        // layout only once an adapter exists.
        columnCount = context.getResources().getInteger(R.integer.taboola_recommendation_column);
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void loadRecommendations(String sourceUrl) {
        if (!loaded) {
            // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
            // waiting on the serial default.
            new RecommendationsFetchTask(sourceUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setRecommendationClickListener(SessionListener listener) {
        this.clickListener = listener;
    }

    public void markShown() {
        if (adapter != null && !shown) {
            shown = true;
        }
    }

    private void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until setRecommendations receives a non-empty list.
        setVisibility(GONE);

        // 'Inflate' header view
        View view = LayoutInflater.from(context).inflate(R.layout.frn_recommendation_header_taboola, this, false);
        addView(view);
        view.findViewById(R.id.frn_text_sponsored_by_taboola).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = context.getResources().getString(R.string.frn_recommendation_taboola_url);
                // An empty resource URL or no listener makes the tap do nothing.
                if (!TextUtils.isEmpty(url) && clickListener != null) {
                    clickListener.onSessionChanged(url);
                }
            }
        });

        // 'Inflate' recycler view
        recyclerView = new RecyclerView(context);
        addView(recyclerView);
    }

    private void setRecommendations(List<RecommendationsResponse.Recommendation> recommendations) {
        adapter = new RecommendationAdapter(context, recommendations);
        columnCount = context.getResources().getInteger(R.integer.taboola_recommendation_column);
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        recyclerView.setAdapter(adapter);
        setVisibility(VISIBLE);
    }

    /**
     * Returns the advertising id from the background step, then sends the recommendation request
     * from onPostExecute.
     */
    private final class RecommendationsFetchTask extends AsyncTask<Void, Void, String> {

        private String sourceUrl;
        private Context appContext;

        RecommendationsFetchTask(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        @Override
        protected void onPostExecute(String adId) {
            requestRecommendations(adId);
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchAdId(params);
        }

        /**
         * Any failure is logged and yields null, and the request is still sent with a null ad id.
         */
        protected String fetchAdId(Void... params) {
            String result = null;
            try {
                appContext = App.getAppContext();
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (adInfo != null) {
                    result = adInfo.getId();
                }
            } catch (Exception e) {
                Log.e(TaboolaRecommendationsView.class.getSimpleName(), "Failed to retrieve AdId, " + e);
            }
            return result;
        }

        /**
         * Returns silently, leaving the view hidden, when the config has no recommendation section
         * or "taboola" provider, or sourceUrl is empty.
         */
        protected void requestRecommendations(String adId) {
            Recommendation parser = AppConfigManager.getInstance().getCurrentConfig().recommendation;
            if (parser == null) {
                return;
            }
            Recommendation.RecommendationProvider info = parser.getProvider("taboola");
            if (info == null) {
                return;
            }
            // We get session here
            final SessionStore sessionStore = SessionStore.getInstance();
            String session = sessionStore.getSession();
            if (TextUtils.isEmpty(sourceUrl)) {
                return;
            }
            // The path of the source URL is sent as the source id
            String source;
            try {
                // getFile returns path plus query: for a URL with path /news/story and query id=5
                // the source is "/news/story?id=5"; a malformed URL falls back to the whole
                // string.
                source = new URL(sourceUrl).getFile();
            } catch (Exception e) {
                source = sourceUrl; // If failed, we take default source
                Log.e(TaboolaRecommendationsView.class.getSimpleName(), "Failed to retrieve sourceId using sourceUrl");
            }
            // Asks for 8 recommendations and passes the session and ad id read above.
            TaboolaClient.getClient().create(RecommendationService.class)
                    .getRecommendations(info.publisherId, "mobile", info.apiKey, 8,
                            "mix", false, "text", source, sourceUrl, session, adId)
                    .enqueue(new Callback<RecommendationsResponse>() {
                        @Override
                        public void onResponse(Response<RecommendationsResponse> response, Retrofit client) {
                            if (response != null && response.body() != null) {
                                // Marked loaded even when the list is empty, so an empty reply is
                                // not fetched again.
                                loaded = true;
                                sessionStore.setSession(response.body().session);
                                List<RecommendationsResponse.Recommendation> recommendations = response.body().list;
                                if (recommendations.size() > 0) {
                                    setRecommendations(recommendations);
                                } else {
                                    Log.e(TaboolaRecommendationsView.class.getSimpleName(), "Empty response while fetching Taboola com.sydania.news.recommendation");
                                    setVisibility(GONE);
                                }
                            } else {
                                Log.e(TaboolaRecommendationsView.class.getSimpleName(), "Empty response while fetching Taboola com.sydania.news.recommendation");
                                setVisibility(GONE);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e(TaboolaRecommendationsView.class.getSimpleName(), "Failed fetching Taboola com.sydania.news.recommendation");
                            // Clearing the flag lets a later loadRecommendations call retry.
                            loaded = false;
                        }
                    });
        }
    }

    private final class RecommendationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<RecommendationsResponse.Recommendation> recommendations;
        private LayoutInflater inflater;

        RecommendationAdapter(Context context, List<RecommendationsResponse.Recommendation> recommendations) {
            this.inflater = LayoutInflater.from(context);
            this.recommendations = recommendations;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.frn_list_item_recommendation_taboola, parent, false);
            return new RecommendationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RecommendationViewHolder) holder).bind(recommendations.get(position));
        }

        @Override
        public int getItemCount() {
            return recommendations.size();
        }
    }

    private final class RecommendationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnailView;
        private CustomTextView titleView;
        private CustomTextView brandingView;

        private Picasso imageLoader;
        private Context context;
        private RecommendationsResponse.Recommendation recommendation;

        RecommendationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            context = itemView.getContext();
            imageLoader = Picasso.with(context);
            thumbnailView = ((ImageView) itemView.findViewById(R.id.frn_image_thumbnail));
            titleView = ((CustomTextView) itemView.findViewById(R.id.frn_text_title));
            brandingView = ((CustomTextView) itemView.findViewById(R.id.frn_text_branding));
            // Example: 1080px screen, 24px margin each side and 2 columns give 1032 available, 516
            // wide and 344 high thumbnails (a 3:2 ratio).
            int margins = 2 * context.getResources().getDimensionPixelSize(R.dimen.frn_recommendation_taboola_margin_horizontal);
            int availableWidth = DisplayUtils.getScreenWidth() - margins;
            int iconWidth = availableWidth / columnCount;
            int iconHeight = (2 * iconWidth) / 3;
            thumbnailView.getLayoutParams().width = iconWidth;
            thumbnailView.getLayoutParams().height = iconHeight;
            // Title and branding get the full available width, not the column width.
            titleView.setWidth(availableWidth);
            brandingView.setWidth(availableWidth);
        }

        void bind(RecommendationsResponse.Recommendation recommendation) {
            this.recommendation = recommendation;
            String thumbnailUrl = null;
            // Only the first thumbnail is used; a missing or empty list leaves the URL null.
            if (recommendation.thumbnails != null && recommendation.thumbnails.size() > 0) {
                thumbnailUrl = recommendation.thumbnails.get(0).url;
            }

            // Set title
            titleView.setText(recommendation.name);

            // Set branding
            brandingView.setText(recommendation.branding);

            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) thumbnailUrl)) {
                // Decodes to the exact thumbnail size computed in the constructor and crops the
                // centre to fill it.
                imageLoader.load(thumbnailUrl)
                        .resize(thumbnailView.getLayoutParams().width, thumbnailView.getLayoutParams().height)
                        .centerCrop()
                        .into(thumbnailView);
            } else {
                // Clears any image left from a recycled holder and shows a plain colour instead.
                thumbnailView.setImageResource(0);
                thumbnailView.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.white_glass));
            }
        }

        @Override
        public void onClick(View v) {
            // Does nothing without a URL or listener; the holder's last bound item decides which
            // URL is sent.
            if (recommendation != null && !TextUtils.isEmpty(recommendation.url) && clickListener != null) {
                clickListener.onSessionChanged(recommendation.url);
            }
        }
    }
}
