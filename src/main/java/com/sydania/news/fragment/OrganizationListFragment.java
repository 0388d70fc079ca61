/*
 * Loads the organizations from the platform once the view exists, then shows those that match the
 * current query, with the saved ids checked. The full list, the rows on screen and the checked ids
 * are kept apart, so filtering never loses a check on a hidden row. Each tap saves the whole set
 * and subscribes again.
 */
package com.sydania.news.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydania.news.R;
import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.responses.OrganizationsResponse;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.util.Prefs;

import retrofit.Response;
import retrofit.Retrofit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The organizations whose closings the user follows. Checked ids are saved comma separated under
 * "checked_organization", where FeedFetcher and ClosingListFragment read them, and sent to the
 * platform through ClosingPushHelper.
 */
public final class OrganizationListFragment extends ListFragment {

    private final List<OrganizationsResponse.Organization> organizations = new ArrayList<>();
    /**
     * The rows now in the list, in adapter order, so a list position indexes this list directly.
     */
    private final List<OrganizationsResponse.Organization> shown = new ArrayList<>();
    /**
     * A set drops duplicate ids, and its insertion order keeps the saved string in the order the
     * ids were first checked.
     */
    private final Set<String> checked = new LinkedHashSet<>();
    private boolean fromFtue;
    /**
     * Kept in lower case so the list can be filtered again with the same text when the response
     * arrives.
     */
    private String query = "";

    public void setFromClosingSettings(boolean fromFtue) {
        this.fromFtue = fromFtue;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setEmptyText(getString(R.string.frn_error_message_loading_organization_failed));
        String saved = Prefs.getString("checked_organization", "");
        if (!TextUtils.isEmpty(saved)) {
            // "a,b" gives the ids a and b; an empty string is skipped because splitting it would
            // add one empty id.
            checked.addAll(Arrays.asList(saved.split(",")));
        }
        ServerClients.getClient("frankly_platform")
                .create(AffiliateService.class)
                .getOrganizations(AffiliateHosts.getAffiliateHost())
                .enqueue(new retrofit.Callback<OrganizationsResponse>() {
                    @Override
                    public void onResponse(Response<OrganizationsResponse> response, Retrofit retrofit) {
                        if (response.body() != null && response.body().organizations != null) {
                            organizations.addAll(response.body().organizations);
                        }
                        // The response can arrive after the fragment is detached, when
                        // filterOrganizations could no longer call getString or getActivity.
                        if (isAdded()) {
                            filterOrganizations(query);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("OrganizationList", "Error loading organizations", t);
                        // The organization list stays empty, so the loading-failed text set at the
                        // start remains the empty text.
                        if (isAdded()) {
                            filterOrganizations(query);
                        }
                    }
                });
    }

    /** Shows the organizations whose name or county contains the query, ignoring case. */
    public void filterOrganizations(String query) {
        this.query = query == null ? "" : query.toLowerCase(Locale.US);
        shown.clear();
        List<String> names = new ArrayList<>();
        for (OrganizationsResponse.Organization organization : organizations) {
            String text = (organization.name + " " + organization.county).toLowerCase(Locale.US);
            // An empty query matches every row; "polk" matches an organization whose county is
            // "Polk" even if its name lacks it.
            if (text.contains(this.query)) {
                shown.add(organization);
                names.add(organization.name);
            }
        }
        // Only once organizations have loaded does an empty list mean the search found nothing.
        if (!organizations.isEmpty()) {
            setEmptyText(getString(R.string.frn_message_empty_organization_search));
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // The new adapter starts with nothing checked, so the checks are set again from the ids,
        // row by row in shown.
        for (int i = 0; i < shown.size(); i++) {
            getListView().setItemChecked(i, checked.contains(shown.get(i).organizationId));
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        String organizationId = shown.get(position).organizationId;
        // In multiple choice mode the list has already toggled the row before this call, so this
        // reads the new state.
        if (list.isItemChecked(position)) {
            checked.add(organizationId);
        } else {
            checked.remove(organizationId);
        }
        Prefs.putString("checked_organization", TextUtils.join(",", checked));
        Prefs.putBoolean("closing_setting_viewed", true);
        ClosingPushHelper.subscribe(new ArrayList<>(checked), null);
    }
}
