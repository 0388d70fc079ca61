/*
 * Shows weather alerts for one location in four swipeable pages: warning, watch, advisory and
 * other. onCreate reads a location and a starting alert type from the launching intent. It builds
 * one WeatherAlertFragment per category in a fixed order and binds a TabLayout to the pager. It
 * then replaces each tab with a custom text view that carries a colored dot when fetched alerts
 * exist in that category. The tab index, the fragment position, the alertTypes index and the
 * result of getAlertTypeIndex must all follow the same order.
 */
package com.sydania.news.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.widget.TextView

import com.sydania.news.R
import com.sydania.news.analytics.AnalyticsManager
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.core.model.weather.LatLng
import com.sydania.news.fragment.WeatherAlertFragment
import com.sydania.news.model.config.conditions.WeatherConfig
import com.sydania.news.util.ColorUtils
import com.sydania.news.widget.CustomTextView

/**
 * Activity that presents detailed information about fetched weather alerts.
 */
class SevereWeatherAlertActivity : BaseActivity() {

    /**
     * Pages are served in the order fragments are added, so the page position equals the insertion
     * index.
     */
    class AlertPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val fragments = mutableListOf<WeatherAlertFragment>()

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount() = fragments.size

        /**
         * Titles stay empty because setupTabs gives every tab its own custom view showing the
         * label.
         */
        override fun getPageTitle(position: Int): CharSequence = ""

        fun addFragment(fragment: Fragment) {
            // Any fragment that is not a WeatherAlertFragment fails this cast with a
            // ClassCastException.
            fragments.add(fragment as WeatherAlertFragment)
        }
    }

    /**
     * Recolors the labels of tabs whose custom view setupTabs has set, so the selected tab uses
     * activeTabColor and the others use inactiveTabColor.
     */
    class TabColorListener : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            highlightTab(tab)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            (tab.customView as CustomTextView).setTextColor(inactiveTabColor)
        }

        /**
         * Reselecting a tab applies the active color again, so the label stays highlighted.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {
            highlightTab(tab)
        }

        private fun highlightTab(tab: TabLayout.Tab) {
            (tab.customView as CustomTextView).setTextColor(activeTabColor)
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    // Activity parameters
    private lateinit var location: LatLng
    /**
     * The category name from the intent; it picks the starting page and is reported to analytics
     * once on open.
     */
    private lateinit var alertType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The weather config is read before setContentView so that banner suppression and the ad
        // target are set before the layout is inflated.
        val weatherConfig: WeatherConfig = AppConfigManager.getInstance().currentConfig.weather

        // Hide ads if configuration calls for it
        setBannerSuppressed(!weatherConfig.showAds)

        // Set ad target
        setAdTarget(weatherConfig.firstAdTarget)

        // Inflate the layout
        setContentView(R.layout.activity_severe_weather_alert)
        setTitle(R.string.frn_weather_alerts_lowercase)

        // Get parameters from the intent
        intent.let {
            // These extras must be read before setupViewPager, which passes location to every
            // fragment.
            alertType = it.getStringExtra(ARG_ALERT_TITLE)
            location = it.getParcelableExtra("location")
        }

        // Set up toolbar
        toolbar = findViewById(R.id.frn_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Set up category tabs
        viewPager = findViewById(R.id.frn_viewpager)
        setupViewPager(viewPager)
        // The page is chosen before setupWithViewPager, so the tabs are built with this page
        // already current; for example, "watch" opens page 1.
        viewPager.currentItem = getAlertTypeIndex(alertType)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                reloadBannerAd()
                // Each page change reports the category at that position, such as "advisory" for
                // position 2, and reloads the banner.
                AnalyticsManager.trackWeatherAlertDetailScreen(alertTypes[position])
            }
        })

        // Set up tab layout
        tabLayout = findViewById(R.id.frn_tabs)
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE)
        tabLayout.setupWithViewPager(viewPager)
        // This listener is added before setupTabs creates the custom views; the explicit select()
        // below runs after them, so the first highlight finds a view to color.
        tabLayout.addOnTabSelectedListener(TabColorListener())

        // Show which tabs have alerts
        setupTabs()

        // Set selected tab
        tabLayout.getTabAt(viewPager.currentItem)?.select()

        // Apply toolbar colors
        applyToolbarColors(toolbar)

        // Analytics
        AnalyticsManager.trackWeatherAlertDetailScreen(alertType)
    }

    /**
     * A category's color stays null, and its tab gets no dot, unless at least one fetched alert
     * has that category. A null alert list leaves all four tabs without dots.
     */
    private fun setupTabs() {
        var warningColor: Int? = null
        var watchColor: Int? = null
        var advisoryColor: Int? = null
        var otherColor: Int? = null

        // Fetch alerts
        val alerts = WeatherAlertFragment.fetchAlerts(location)

        // Shows which tabs have alerts
        if (alerts != null) {
            // Get weather alert colors from config
            val weatherConfig: WeatherConfig = AppConfigManager.getInstance().currentConfig.weather

            // Matching is exact and case-sensitive; a category outside the four names sets no
            // color. Several alerts in one category set the same color again.
            alerts.forEach {
                when (it.category) {
                    "warning" -> warningColor = weatherConfig.warningAlertColor
                    "watch" -> watchColor = weatherConfig.watchAlertColor
                    "advisory" -> advisoryColor = weatherConfig.advisoryAlertColor
                    "other" -> otherColor = weatherConfig.advisoryAlertColor
                }
            }
        }

        val context: Context = this
        val layoutInflater = LayoutInflater.from(context)

        // Set the warning tab
        val warningTab = layoutInflater.inflate(R.layout.frn_view_severe_weather_alert_tab, null) as TextView
        warningTab.text = getString(R.string.frn_severe_weather_category_warning)
        warningTab.setTextColor(inactiveTabColor)
        warningTab.setCompoundDrawablesWithIntrinsicBounds(null, null, createIndicatorDrawable(warningColor), null)
        // Tab indices 0 to 3 follow the WARNING to OTHER order that setupViewPager uses.
        tabLayout.getTabAt(0)?.customView = warningTab

        // Set the watch tab
        (layoutInflater.inflate(R.layout.frn_view_severe_weather_alert_tab, null) as TextView).apply {
            text = getString(R.string.frn_severe_weather_category_watch)
            setTextColor(inactiveTabColor)
            setCompoundDrawablesWithIntrinsicBounds(null, null, createIndicatorDrawable(watchColor), null)
            tabLayout.getTabAt(1)?.customView = this@apply
        }

        // Set the advisory tab
        (layoutInflater.inflate(R.layout.frn_view_severe_weather_alert_tab, null) as TextView).apply {
            text = getString(R.string.frn_severe_weather_category_advisory)
            val indicatorDrawable = createIndicatorDrawable(advisoryColor)
            setTextColor(inactiveTabColor)
            setCompoundDrawablesWithIntrinsicBounds(null, null, indicatorDrawable, null)
            tabLayout.getTabAt(2)?.customView = this@apply
        }

        // Set the other tab
        (layoutInflater.inflate(R.layout.frn_view_severe_weather_alert_tab, null) as TextView).apply {
            text = getString(R.string.frn_severe_weather_category_other)
            setTextColor(inactiveTabColor)
            setCompoundDrawablesWithIntrinsicBounds(null, null, createIndicatorDrawable(otherColor), null)
            tabLayout.getTabAt(3)?.customView = this@apply
        }
    }

    /**
     * Adding fragments in the WARNING, WATCH, ADVISORY, OTHER order ties each page position to its
     * alertTypes entry.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = AlertPagerAdapter(supportFragmentManager)
        adapter.addFragment(WeatherAlertFragment.newInstance(location, alertTypes[WARNING]))
        adapter.addFragment(WeatherAlertFragment.newInstance(location, alertTypes[WATCH]))
        adapter.addFragment(WeatherAlertFragment.newInstance(location, alertTypes[ADVISORY]))
        adapter.addFragment(WeatherAlertFragment.newInstance(location, alertTypes[OTHER]))
        viewPager.adapter = adapter
    }

    private fun getAlertTypeIndex(alertType: String): Int {
        // Any value that is not one of the first three names, including "other" or an unknown
        // string, opens the last page, index 3.
        return when (alertType) {
            "warning" -> 0
            "watch" -> 1
            "advisory" -> 2
            else -> 3
        }
    }

    private fun applyToolbarColors(toolbar: Toolbar) {
        val brand = AppConfigManager.getInstance().currentConfig.brandCustomization

        // Without brand customization, the tab background and the navigation icon keep their
        // layout colors.
        if (brand != null) {
            // Set tab background and navigation icon colors
            val background = brand.backgroundColor
            val foreground = brand.foregroundColor
            tabLayout.setBackgroundColor(background)
            // MULTIPLY scales the icon's pixels by the foreground color, so a white icon takes on
            // that color.
            toolbar.navigationIcon?.setColorFilter(foreground, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Create a dot indicator tinted with the given alert color, or null when there is no color.
     */
    private fun createIndicatorDrawable(color: Int?): Drawable? {
        var indicatorDrawable: Drawable? = null

        // A null color gives a null drawable, so setCompoundDrawablesWithIntrinsicBounds shows no
        // end drawable on that tab.
        if (color != null) {
            // mutate() gives this drawable its own state, so tinting one tab's dot does not
            // recolor the dots on other tabs that load the same resource.
            indicatorDrawable = ContextCompat.getDrawable(
                this,
                R.drawable.frn_ic_alert_dot_indicator
            )?.mutate()

            // SRC_ATOP paints the color only over the dot's opaque pixels and keeps its shape.
            val porterDuffMode = PorterDuff.Mode.SRC_ATOP
            indicatorDrawable?.setColorFilter(color, porterDuffMode)
        }

        return indicatorDrawable
    }

    companion object {

        private const val ARG_ALERT_TITLE = "alert_title"

        /**
         * Indexed by the constants below and by ViewPager positions, so the order of this array
         * must stay the same as the page and tab order.
         */
        private val alertTypes = arrayOf("warning", "watch", "advisory", "other")

        // Indices of the fragments
        private const val WARNING = 0
        private const val WATCH = 1
        private const val ADVISORY = 2
        private const val OTHER = 3

        /**
         * Both label colors come from white, darkened by a factor of 1f for the selected tab and
         * 0.75f for the others.
         */
        private val activeTabColor = ColorUtils.darken(Color.WHITE, 1f)
        private val inactiveTabColor = ColorUtils.darken(Color.WHITE, 0.75f)

        /**
         * Builds the intent with the parameters this activity requires.
         */
        @JvmStatic
        fun newIntent(context: Context, location: LatLng, alertTitle: String): Intent {
            // The keys written here must match the ones onCreate reads: "alert_title" equals
            // ARG_ALERT_TITLE, and "location" is read with getParcelableExtra.
            return Intent(context, SevereWeatherAlertActivity::class.java).apply {
                putExtra("alert_title", alertTitle)
                putExtra("location", location)
            }
        }
    }
}
