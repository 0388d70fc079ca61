package com.sydania.news.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydania.news.network.AffiliateHosts;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.responses.OrganizationsResponse;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.push.ClosingPushHelper;
import com.sydania.news.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The closings organizations to follow, checked ones saved comma separated under
 * "checked_organization" and subscribed to for closing pushes.
 */
public class OrganizationListFragment extends ListFragment {
    private final List<OrganizationsResponse.Organization> organizations = new ArrayList<>();
    private final List<OrganizationsResponse.Organization> shown = new ArrayList<>();
    private final List<String> checkedIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean fromFtue;

    public void setFromClosingSettings(boolean fromFtue) {
        this.fromFtue = fromFtue;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String saved = Prefs.getString2("checked_organization", "");
        if (!TextUtils.isEmpty(saved)) {
            checkedIds.addAll(Arrays.asList(saved.split(",")));
        }
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ServerClients.getClient("frankly_platform").create(AffiliateService.class)
                .getOrganizations(AffiliateHosts.getAffiliateHost())
                .enqueue(new Callback<OrganizationsResponse>() {
                    @Override
                    public void onResponse(Response<OrganizationsResponse> response, Retrofit retrofit) {
                        if (response.body() != null && response.body().organizations != null && adapter != null) {
                            organizations.addAll(response.body().organizations);
                            filterOrganizations(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }

    /** Shows the organizations whose name holds the query; all of them for an empty query. */
    public void filterOrganizations(String query) {
        shown.clear();
        adapter.clear();
        for (OrganizationsResponse.Organization organization : organizations) {
            if (TextUtils.isEmpty(query) || (organization.name != null && organization.name.toLowerCase().contains(query.toLowerCase()))) {
                shown.add(organization);
                adapter.add(organization.name);
            }
        }
        for (int i = 0; i < shown.size(); i++) {
            getListView().setItemChecked(i, checkedIds.contains(shown.get(i).organizationId));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String organizationId = shown.get(position).organizationId;
        checkedIds.remove(organizationId);
        if (l.isItemChecked(position)) {
            checkedIds.add(organizationId);
        }
        Prefs.putString("checked_organization", TextUtils.join(",", checkedIds));
        ClosingPushHelper.subscribe(new ArrayList<>(checkedIds), null);
    }
}
