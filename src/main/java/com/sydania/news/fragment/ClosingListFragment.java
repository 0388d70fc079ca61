/*
 * Shows a pull-to-refresh list of organizations' closing statuses fetched from the affiliate
 * service. Each onResume calls loadOrganizations, which enqueues the request and, on a response,
 * rebuilds the shared items list: saved organizations in preference order, then either a
 * get-started header or section titles, then the remaining closings. The same list object is
 * handed to ClosingAdapter, which maps each item's type to one of three view holders. reload and
 * stopRefreshing share the refreshing flag so swipe and try-again taps do not start a second
 * reload while one is running.
 */
package com.sydania.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.ClosingSettingActivity;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.responses.ClosingsResponse;
import com.sydania.news.network.responses.OrganizationsResponse;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.Prefs;
import com.sydania.news.widget.CustomTextView;

import retrofit.Response;
import retrofit.Retrofit;

import java.util.ArrayList;
import java.util.List;

public final class ClosingListFragment extends Fragment {

    // View types of the list entries
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CLOSING = 1;
    private static final int TYPE_TITLE = 2;

    private RecyclerView recyclerView;
    private ClosingAdapter adapter;
    private LinearLayout emptyLayout;
    private CustomTextView emptyText;
    private CustomTextView editPreferencesText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Rebuilt in place on every response and passed by reference to the adapter, so the adapter
     * sees each change here but only redraws after notifyDataSetChanged.
     */
    private List<ClosingItem> items = new ArrayList<>();

    /**
     * True from reload until stopRefreshing; it hides the centered progress bar during a swipe
     * refresh and makes further reload calls return early.
     */
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frn_fragment_closing_list, container, false);

        // The root background follows the primary section of the current app config.
        ColorUtils.setBackgroundColorOrDefault((FrameLayout) view.findViewById(R.id.frn_layout_root),
                AppConfigManager.getInstance().getCurrentConfig().getPrimarySectionId());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.frn_recycler_view_closings);
        emptyLayout = (LinearLayout) view.findViewById(R.id.frn_layout_empty);
        emptyText = (CustomTextView) view.findViewById(R.id.frn_text_empty);
        editPreferencesText = (CustomTextView) view.findViewById(R.id.frn_text_edit_preferences);
        progressBar = (ProgressBar) view.findViewById(R.id.frn_progress_bar_loading);

        CustomTextView tryAgain = (CustomTextView) view.findViewById(R.id.frn_text_try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through reload rather than loadOrganizations so the refreshing guard also
                // covers this tap.
                reload();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Created here, before onResume runs, because loadOrganizations calls adapter.setItems and
        // notifyDataSetChanged.
        adapter = new ClosingAdapter(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        editPreferencesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // On return from the settings screen, onResume reloads, so changed selections show
                // up.
                context.startActivity(ClosingSettingActivity.createIntent(context));
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading on every resume picks up selections saved in ClosingSettingActivity since the
        // last load.
        loadOrganizations();
    }

    public void loadOrganizations() {
        // Both list and empty layout stay hidden until the request finishes; the edit-preferences
        // link is shown by default and only hidden when the header row is added.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        editPreferencesText.setVisibility(View.VISIBLE);

        // During a swipe refresh the SwipeRefreshLayout shows its own indicator, so the centered
        // spinner is only for other loads.
        if (!refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }

        ServerClients.getClient("frankly_platform")
                .create(AffiliateService.class)
                .getClosingStatus(AffiliateHosts.getAffiliateHost())
                .enqueue(new retrofit.Callback<ClosingsResponse>() {
                    @Override
                    public void onResponse(Response<ClosingsResponse> response, Retrofit retrofit) {
                        // A response with no body goes to the error path, the same as a network
                        // failure.
                        if (response.body() != null) {
                            List<ClosingsResponse.Closing> tempList = response.body().closings;

                            items.clear();

                            // Set once the user taps the header's get-started link.
                            boolean viewed = Prefs.getBoolean("closing_setting_viewed", false);

                            // With no closings, items stays empty after the clear above, and
                            // updateEmptyState shows the empty layout.
                            if (tempList.size() > 0) {
                                String checkedValues = Prefs.getString("checked_organization", null);
                                if (!TextUtils.isEmpty(checkedValues)) {
                                    // Move the saved organizations to the top, in their saved order
                                    String[] ids = checkedValues.split(",");
                                    // Example: saved "7,3" and closings with ids 3, 5, 7 give
                                    // items [7, 3] and leave tempList with [5]. Saved ids missing
                                    // from the response add nothing, and a repeated id matches
                                    // nothing the second time because its closing was already
                                    // removed.
                                    for (String id : ids) {
                                        for (ClosingsResponse.Closing closing : tempList) {
                                            if (closing.organization.organizationId.equals(id)) {
                                                ClosingItem item = new ClosingItem(closing, null, TYPE_CLOSING);
                                                items.add(item);
                                                tempList.remove(closing);
                                                // Breaking right after remove stops iterating a list
                                                // that was just modified, which the for-each
                                                // iterator would reject.
                                                break;
                                            }
                                        }
                                    }

                                    // Any saved selection counts as having seen the setup, so the
                                    // header is not shown even if the flag was never set.
                                    viewed = true;
                                }

                                Resources res = App.getAppContext().getResources();

                                // When not viewed, no saved ids exist, so items is empty here and
                                // the header becomes the first row; its own get-started link
                                // replaces the edit-preferences link.
                                if (!viewed) {
                                    ClosingItem item = new ClosingItem(null, null, TYPE_HEADER);
                                    items.add(0, item);

                                    editPreferencesText.setVisibility(View.GONE);
                                } else if (items.size() > 0) {
                                    // The "saved" title is prepended only when at least one saved
                                    // id matched a closing.
                                    String title = res.getString(R.string.frn_saved_organization);
                                    ClosingItem item = new ClosingItem(null, title, TYPE_TITLE);
                                    items.add(0, item);
                                }

                                if (tempList.size() > 0) {
                                    // bound is the size before any title below is added, so it
                                    // tells whether a header or saved section already exists.
                                    int bound = items.size();
                                    // After a saved section, the rest get an "other" title; after
                                    // the header, closings follow it directly with no title.
                                    if (bound > 0 && items.get(0).type != TYPE_HEADER) {
                                        String title = res.getString(R.string.frn_other_organization);
                                        ClosingItem item = new ClosingItem(null, title, TYPE_TITLE);
                                        items.add(item);
                                    }

                                    // Viewed but nothing saved matched: the whole list is headed
                                    // as most recent updates, e.g. [title, closing 5].
                                    if (bound == 0) {
                                        String title = res.getString(R.string.frn_most_recent_status_updates);
                                        ClosingItem item = new ClosingItem(null, title, TYPE_TITLE);
                                        items.add(item);
                                    }

                                    for (ClosingsResponse.Closing closing : tempList) {
                                        ClosingItem item = new ClosingItem(closing, null, TYPE_CLOSING);
                                        items.add(item);
                                    }
                                }

                                // Passes the same list object, so later clears and adds here
                                // change the adapter's data too.
                                adapter.setItems(items);
                            }

                            // Runs whether or not closings were present, ending the swipe
                            // indicator before the visibility update.
                            stopRefreshing();
                            progressBar.setVisibility(View.GONE);

                            updateEmptyState();
                        } else {
                            // showLoadError already hides the progress bar, so only the refresh
                            // state is reset here.
                            showLoadError();
                            stopRefreshing();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("ClosingListFragment", "Error loading organizations", t);

                        showLoadError();
                        stopRefreshing();
                    }
                });
    }

    private void reload() {
        if (refreshing) {
            // A reload already in progress is left to finish; its response clears the flag.
            return;
        }

        refreshing = true;

        loadOrganizations();
    }

    private void stopRefreshing() {
        // Clears the flag only for loads started by reload, leaving plain onResume loads
        // untouched.
        if (refreshing) {
            refreshing = false;
            refreshLayout.setRefreshing(false);
        }
    }

    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        // The empty layout doubles as the error view by swapping in the failure message.
        emptyText.setText(R.string.frn_error_message_loading_organization_failed);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void updateEmptyState() {
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Needed because the items were changed in place and the adapter has not been told yet.
        adapter.notifyDataSetChanged();
    }

    /**
     * One row of the list: organization is set only for TYPE_CLOSING, title only for TYPE_TITLE,
     * and both are null for TYPE_HEADER.
     */
    final class ClosingItem {
        ClosingsResponse.Closing organization;
        String title;
        int type;

        ClosingItem(ClosingsResponse.Closing organization, String title, int type) {
            this.organization = organization;
            this.title = title;
            this.type = type;
        }
    }

    private static final class ClosingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ClosingItem> items = new ArrayList<>();

        private LayoutInflater inflater;

        ClosingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every type the fragment adds to items matches one of the cases, so a holder is
            // always created for them.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    View header = inflater.inflate(R.layout.frn_list_header_closing, parent, false);
                    holder = new HeaderViewHolder(header);
                    break;
                case TYPE_CLOSING:
                    View item = inflater.inflate(R.layout.frn_list_item_closing, parent, false);
                    holder = new OrganizationViewHolder(item);
                    break;
                case TYPE_TITLE:
                    View title = inflater.inflate(R.layout.frn_list_item_title, parent, false);
                    holder = new TitleViewHolder(title);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header rows have nothing to bind; their content and click listener are set in
            // HeaderViewHolder's constructor.
            switch (holder.getItemViewType()) {
                case TYPE_CLOSING:
                    ((OrganizationViewHolder) holder).bind(items.get(position).organization);
                    break;
                case TYPE_TITLE:
                    ((TitleViewHolder) holder).bind(items.get(position).title);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // This value is what RecyclerView passes back as viewType to onCreateViewHolder.
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<ClosingItem> items) {
            // Keeps the caller's list rather than a copy, which is why the fragment's in-place
            // rebuild reaches the adapter.
            this.items = items;
        }
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView getStarted;

        HeaderViewHolder(View itemView) {
            super(itemView);
            getStarted = (CustomTextView) itemView.findViewById(R.id.frn_text_get_started);
            getStarted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before launching settings so the header is not shown again on the
                    // next resume, even if the user saves nothing.
                    Prefs.putBoolean("closing_setting_viewed", true);
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ClosingSettingActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    private static final class TitleViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
        }

        void bind(String str) {
            title.setText(str);
        }
    }

    private static final class OrganizationViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView name;
        private CustomTextView comments;
        private CustomTextView county;
        private CustomTextView status;

        OrganizationViewHolder(View itemView) {
            super(itemView);
            name = (CustomTextView) itemView.findViewById(R.id.frn_text_name);
            county = (CustomTextView) itemView.findViewById(R.id.frn_text_county);
            comments = (CustomTextView) itemView.findViewById(R.id.frn_text_comments);
            status = (CustomTextView) itemView.findViewById(R.id.frn_text_status);
        }

        void bind(ClosingsResponse.Closing closing) {
            OrganizationsResponse.Organization organization = closing.organization;

            name.setText(organization.name);

            String text = organization.county;
            // Null or empty county hides the view, so a recycled row never keeps the previous
            // organization's county visible.
            if (!TextUtils.isEmpty(text)) {
                county.setText(text);
                county.setVisibility(View.VISIBLE);
            } else {
                county.setVisibility(View.GONE);
            }

            text = closing.comments;
            // Same rule as county: comments appear only when present.
            if (!TextUtils.isEmpty(text)) {
                comments.setText(text);
                comments.setVisibility(View.VISIBLE);
            } else {
                comments.setVisibility(View.GONE);
            }

            // Status is always written, replacing whatever a recycled row showed before.
            status.setText(closing.status);
        }
    }
}
