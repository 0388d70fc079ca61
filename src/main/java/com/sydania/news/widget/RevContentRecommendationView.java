/*
 * Reads the "revcontent" provider from the current app config and, once per view, asks
 * SponsoredContentService for sponsored content for the given page URL. A non-empty response
 * replaces the view's children with one TextView per item and makes the view visible. The loaded
 * flag stops repeat calls from sending another request while one is pending or after a response.
 * It is cleared on failure so the next call retries. Tapping a row passes the item's URL to the
 * SessionListener set through setRecommendationClickListener.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.network.clients.TrendsClient;
import com.sydania.news.network.responses.ContentResponse;
import com.sydania.news.network.services.SponsoredContentService;
import com.sydania.news.session.SessionListener;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * RevContent recommendations for a story page, one headline a row; hidden until some arrive.
 */
public class RevContentRecommendationView extends LinearLayout {
    private SessionListener clickListener;
    /**
     * Set when a request is sent and cleared only on failure, so after any response, even an empty
     * one, this view makes no further request.
     */
    private boolean loaded;

    public RevContentRecommendationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setRecommendationClickListener(SessionListener listener) {
        clickListener = listener;
    }

    public void loadRecommendations(String pageUrl) {
        Recommendation recommendation = AppConfigManager.getInstance().getCurrentConfig().recommendation;
        final Recommendation.RecommendationProvider provider = recommendation != null ? recommendation.getProvider("revcontent") : null;
        // A missing config block, a missing revcontent provider or a null page URL leaves the view
        // hidden and loaded false, so a later call can still load.
        if (loaded || provider == null || pageUrl == null) {
            return;
        }
        loaded = true;
        TrendsClient.getClient().create(SponsoredContentService.class)
                .getSponsoredContent(provider.apiKey, provider.publisherId, provider.widgetId, provider.domain, 0, 8, pageUrl)
                .enqueue(new Callback<ContentResponse>() {
                    @Override
                    public void onResponse(Response<ContentResponse> response, Retrofit retrofit) {
                        // A null body, null list or empty list leaves the view GONE.
                        if (response.body() != null && response.body().items != null && !response.body().items.isEmpty()) {
                            showItems(response.body().items);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A later bind tries again.
                        loaded = false;
                    }
                });
    }

    private void showItems(List<ContentResponse.ContentItem> items) {
        removeAllViews();
        for (final ContentResponse.ContentItem item : items) {
            TextView row = new TextView(getContext());
            // With a brand the row reads headline, newline, brand; without one, just the headline.
            row.setText(item.brand != null ? item.headline + "\n" + item.brand : item.headline);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose item has no URL are shown but ignore taps, as do all rows while
                    // no listener is set.
                    if (clickListener != null && item.url != null) {
                        clickListener.onSessionChanged(item.url);
                    }
                }
            });
            addView(row);
        }
        setVisibility(VISIBLE);
    }
}
