/*
 * Lets the user search for a location through a search field in the action bar, passing each
 * changed query to the SearchLocationFragment declared in the layout. onCreate finds that
 * fragment, and onCreateOptionsMenu then builds the menu, sets the query listener and expands the
 * search item at once. When the search view is detached from the window, the activity finishes.
 */
package com.sydania.news.activity

import android.os.Bundle
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import com.sydania.news.R
import com.sydania.news.analytics.AnalyticsManager
import com.sydania.news.fragment.SearchLocationFragment

/**
 * @exclude
 */
class SearchLocationActivity : BaseActivity() {

    private lateinit var locationFragment: SearchLocationFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frn_activity_search_location)
        val toolbar = findViewById(R.id.frn_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        setupActionBar()
        setTitle(R.string.frn_search_location)
        // This must be set before the menu's query listener can call search on it.
        locationFragment = getSupportFragmentManager().findFragmentById(R.id.frn_fragment_locations) as SearchLocationFragment
    }

    public override fun onStart() {
        super.onStart()
        AnalyticsManager.trackCitySearchScreen()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.frn_activity_search_location, menu)
        val menuItem = menu.findItem(R.id.frn_menu_search)
        val searchView = menuItem.getActionView() as SearchView
        searchView.setQueryHint(getString(R.string.frn_search_zip_code_city))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            public override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves the submit to the SearchView's default handling.
                return false
            }

            public override fun onQueryTextChange(query: String): Boolean {
                // Text changes are forwarded only while the field is expanded.
                if (!searchView.isIconified()) {
                    locationFragment.search(query)
                }
                return false
            }
        })
        searchView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            public override fun onViewDetachedFromWindow(v: View) {
                // Losing the search view ends the whole screen.
                finish()
            }

            public override fun onViewAttachedToWindow(v: View) {
            }
        })
        // Expanding at once makes the search field open as soon as the screen appears.
        menuItem.expandActionView()
        return true
    }
}
