package com.sydania.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.net.client.WeatherLocationClient;
import com.sydania.news.core.net.location.LocationSearchResponse;
import com.sydania.news.core.net.service.LocationService;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.ProviderKeys;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Lists the cities the location service finds for the text typed in SearchLocationActivity. A tap
 * adds the city to the saved locations and returns to the weather screen with RESULT_OK.
 */
public final class SearchLocationFragment extends ListFragment {
    private ArrayAdapter<ConditionsLocation> adapter;
    private Call<LocationSearchResponse> call;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayAdapter<ConditionsLocation>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setText(getItem(position).name);
                return view;
            }
        };
        setListAdapter(adapter);
    }

    /**
     * Replaces the list with the cities found for the query; a search still running is cancelled.
     */
    public void search(String query) {
        if (call != null) {
            call.cancel();
        }
        ProviderKeys keys = AppConfigManager.getInstance().getCurrentConfig().findConditionsProvider("wsi");
        call = WeatherLocationClient.getClient().create(LocationService.class).searchCities(query, keys != null ? keys.appKey : null);
        call.enqueue(new Callback<LocationSearchResponse>() {
            @Override
            public void onResponse(Response<LocationSearchResponse> response, Retrofit retrofit) {
                adapter.clear();
                LocationSearchResponse.LocationLists found = response.body() != null ? response.body().location : null;
                if (found != null) {
                    // The lists run in parallel: entry i of each describes the i-th city.
                    for (int i = 0; i < found.cities.size(); i++) {
                        String name = found.cities.get(i) + ", " + found.adminDistricts.get(i);
                        adapter.add(new ConditionsLocation(name, found.latitudes.get(i), found.longitudes.get(i), true));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("SearchLocationFragment", "Location search failed", t);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ConditionsLocation location = adapter.getItem(position);
        AppConfigManager.getInstance().getCurrentConfig().addConditionsLocation(location);

        // Kept in the same JSON list that AppConfig reads at start and WeatherFragment rewrites
        // when a location is removed.
        List<ConditionsLocation> saved = AppConfig.loadSavedLocations();
        saved.add(location);
        Prefs.putString("user_saved_locations", new Gson().toJson(saved, new TypeToken<List<ConditionsLocation>>() {}.getType()));

        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
