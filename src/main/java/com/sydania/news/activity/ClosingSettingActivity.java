/*
 * Settings screen listing organizations for closings, with a search box in the menu that filters
 * the list as the user types. An intent flag records whether the screen was opened from the
 * first-time flow. That flag is passed to the list fragment and decides whether the app
 * configuration's branding is applied again.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.OrganizationListFragment;

public final class ClosingSettingActivity extends BaseActivity
{

    public ClosingSettingActivity()
    {
    }

    /**
     * The "start_from_ftue" extra is read in onCreate; createIntent is the same call with false.
     */
    public static Intent createStartIntent(Context context, boolean startFromFtue)
    {
        return (new Intent(context, com.sydania.news.activity.ClosingSettingActivity.class)).putExtra("start_from_ftue", startFromFtue);
    }

    public static Intent createIntent(Context context)
    {
        return createStartIntent(context, false);
    }

    private OrganizationListFragment organizationList;
    private SearchView searchView;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_closing_settings);
        Toolbar t = (Toolbar)findViewById(R.id.frn_toolbar);
        setSupportActionBar(t);
        setupActionBar();
        setTitle(R.string.frn_closing_settings);
        Intent i = getIntent();
        boolean fromFtue = i.getBooleanExtra("start_from_ftue", false);
        // The fragment comes from the layout, so setContentView must run first.
        organizationList = (OrganizationListFragment)getSupportFragmentManager().findFragmentById(R.id.frn_fragment_closing_settings);
        organizationList.setFromClosingSettings(fromFtue);
        // Only when opened from the first-time flow with regions present is branding applied from
        // getAppConfig, on top of the branding setSupportActionBar already applied from
        // getCurrentConfig.
        if(fromFtue && AppConfigManager.getInstance().getRegions() != null)
            applyBranding(AppConfigManager.getInstance().getAppConfig());
    }

    protected void onStart()
    {
        super.onStart();
        AnalyticsManager.INSTANCE.trackClosingsPreferencesScreen();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.frn_activity_closing_settings, menu);
        searchView = (SearchView)menu.findItem(R.id.frn_menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.frn_search_hint));
        // searchView is kept in a field so the listener can check its state.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            public boolean onQueryTextChange(String newText)
            {
                // Filtering is skipped while the search view is collapsed.
                if(!searchView.isIconified())
                    organizationList.filterOrganizations(newText);
                return false;
            }
        });
        return true;
    }

}
