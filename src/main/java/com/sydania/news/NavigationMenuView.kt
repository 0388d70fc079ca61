/*
 * Shows a navigation drawer as a RecyclerView list of MenuItem2 rows instead of NavigationView's
 * own menu. Each row's integer type picks its view holder and what a click does. A click either
 * starts an activity directly, reports a section or region change through the Listener, or expands
 * the location row into region rows in place. Three pieces of state tie this together:
 * selectedTitle marks which row shows the selector bar, selectedSection remembers the last opened
 * section, and the adapter's selectedIndex says which row expandRegions expands. Call
 * setNavigationMenuItems before setRegionIndex, and call refreshMenu after changing state so the
 * rows are rebound.
 */
package com.sydania.news

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.sydania.news.R
import com.sydania.news.activity.ClosingActivity
import com.sydania.news.activity.InboxActivity
import com.sydania.news.activity.LinkActivity
import com.sydania.news.activity.RadarMapActivity
import com.sydania.news.activity.SearchArticleActivity
import com.sydania.news.activity.SectionActivity
import com.sydania.news.activity.SettingsActivity
import com.sydania.news.activity.TrafficMapActivity
import com.sydania.news.activity.WeatherActivity
import com.sydania.news.activity.WebActivity
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Region
import com.sydania.news.model.config.Section
import com.sydania.news.util.ColorUtils
import com.sydania.news.util.DeviceUtils
import org.apache.commons.lang3.StringUtils

class NavigationMenuView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : NavigationView(context, attrs, defStyleAttr) {

    /**
     * Built in init and added as this view's child, so the list sits inside the NavigationView.
     */
    private val recyclerView: RecyclerView
    private val adapter: NavigationAdapter

    /**
     * Title of the row that shows the selector bar. bind compares it case-insensitively, and
     * clicks and expandRegions change it.
     */
    private var selectedTitle: String? = null
    /**
     * Every callback goes through a safe call, so with no listener set, clicks only start
     * activities.
     */
    private var eventListener: Listener? = null
    /**
     * Last section opened from the menu, used to restore selectedTitle when the region list
     * collapses.
     */
    private var selectedSection: Section? = null

    init {
        recyclerView = RecyclerView(context)
        adapter = NavigationAdapter(context)
        // The RecyclerView lays out nothing until it has a layout manager, so one is set before
        // the adapter.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        addView(recyclerView)
    }

    /**
     * Stores the title without rebinding, so the selector bar moves only after refreshMenu.
     */
    fun setSelectedItemTitle(title: String) {
        this.selectedTitle = title
    }

    fun getSelectedItemTitle(): String? {
        return this.selectedTitle
    }

    fun setEventListener(listener: Listener) {
        this.eventListener = listener
    }

    /**
     * setItems keeps this list by reference and does not notify the adapter, so refreshMenu must
     * follow.
     */
    fun setNavigationMenuItems(items: ArrayList<MenuItem2>) {
        adapter.setItems(items)
    }

    /**
     * Position of the location row whose children expandRegions turns into region rows; -1 makes
     * bind use the plain padding for every row.
     */
    fun setRegionIndex(index: Int) {
        adapter.selectedIndex = index
    }

    fun refreshMenu() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Updates the counter on the first type-5 row found by setItems and rebinds the whole list.
     */
    fun setInboxCount(count: Int) {
        adapter.updateRegionCount(count)
    }

    private inner class NavigationAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        private var items = ArrayList<MenuItem2>()
        private var regionItem: MenuItem2? = null

        /**
         * Read by expandRegions as the row to expand and by bind to choose the row indent.
         */
        var selectedIndex: Int = 0

        fun setItems(items: ArrayList<MenuItem2>) {
            this.items = items
            // the first item of type 5 carries the inbox counter
            regionItem = this.items.firstOrNull { it.type == 5 }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // The row type doubles as the view type, and only TYPE_DIVIDER gets its own holder.
            return items[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType != TYPE_DIVIDER) {
                ItemViewHolder(inflater.inflate(R.layout.frn_list_item_navigation_menu, parent, false))
            } else
                DividerViewHolder(View(parent.context))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Divider rows carry no data, so their holder is left as created.
            if (item.type != TYPE_DIVIDER) {
                (holder as ItemViewHolder).bind(item)
            }
        }

        /**
         * The row at selectedIndex must have non-null children. The list is cut after that row and
         * one TYPE_REGION row is appended per child. Example: with 8 rows, selectedIndex 2 and
         * children ["A","B"], rows 0 to 2 stay and "A" and "B" follow, giving 5 rows; the old rows
         * 3 to 7 are dropped.
         */
        fun expandRegions() {
            val current = items[selectedIndex]
            items = ArrayList(items.subList(0, selectedIndex + 1))
            for (region in current.children!!) {
                items.add(MenuItem2(region, 0, TYPE_REGION))
            }
            // Captured before the row is renamed, so the region row whose name equals the old
            // location title gets the selector bar.
            selectedTitle = current.title
            // The cut list still shares its MenuItem2 objects with the list given to setItems, so
            // these edits change that row object too. The new title is what bind matches to dim
            // the row.
            items[selectedIndex].imageRes = R.drawable.frn_ic_arrow_up
            items[selectedIndex].title = resources.getString(R.string.frn_choose_region)
            items[selectedIndex].description = ""
            notifyDataSetChanged()
        }

        /**
         * Does nothing to the data when no type-5 row exists, but still rebinds.
         */
        fun updateRegionCount(count: Int) {
            regionItem?.counter = count
            notifyDataSetChanged()
        }
    }

    /**
     * Binds one non-divider row and handles both the row click and the make-default button.
     */
    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val selectorView: View
        private val titleView: TextView
        private val descriptionView: TextView
        private val makeDefaultView: TextView
        private val iconView: ImageView
        private val counterView: TextView
        private var item: MenuItem2? = null

        private val context: Context

        init {
            // Application context, used for resources while binding.
            this.context = App.getAppContext()
            selectorView = itemView.findViewById(R.id.frn_view_selector)
            titleView = itemView.findViewById(R.id.frn_text_title)
            makeDefaultView = itemView.findViewById(R.id.frn_text_make_default)
            descriptionView = itemView.findViewById(R.id.frn_text_description)
            counterView = itemView.findViewById(R.id.frn_counter)
            iconView = itemView.findViewById(R.id.frn_image_icon)

            // Asks for confirmation first. On "change", AppConfigManager applies the region and
            // the button is hidden at once, without waiting for a rebind.
            makeDefaultView.setOnClickListener { v: View ->
                val title = this@NavigationMenuView.context.getString(R.string.frn_change_default_region_title, item!!.title)
                val message = this@NavigationMenuView.context.getString(R.string.frn_change_default_region_message, item!!.title)

                AlertDialog.Builder(v.context)
                        .setCancelable(true)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(R.string.frn_cancel) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(R.string.frn_change) { _, _ ->
                            AppConfigManager.getInstance().applyRegion()
                            makeDefaultView.visibility = View.GONE
                        }
                        .show()
            }

            itemView.setOnClickListener(this)
        }

        fun bind(item: MenuItem2) {
            this.item = item

            // Shown in upper case; the selector check later compares case-insensitively, so this
            // does not affect selection.
            titleView.text = item.title.toUpperCase()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (item.drawableRes != 0) {
                    val drawable = resources.getDrawable(item.drawableRes, null)
                    val counterBackground = resources.getDrawable(R.drawable.frn_counter_bg, null)
                    DrawableCompat.setTint(drawable, ColorUtils.getTextColor())
                    DrawableCompat.setTint(counterBackground,
                            ColorUtils.scaleRgb(ColorUtils.getFallbackColor(), 0.9f))
                    titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(item.drawableRes, 0, 0, 0)
            }

            titleView.setCompoundDrawablesWithIntrinsicBounds(item.drawableRes, 0, 0, 0)
            titleView.setTextColor(ColorUtils.getTextColor())
            val type = item.type
            // Section and region rows are indented while a location index is set; all other rows
            // use the plain text padding.
            if (adapter.selectedIndex != -1 && (type == TYPE_SECTION || type == TYPE_REGION)) {
                val padding = context.resources.getDimensionPixelOffset(R.dimen.frn_nav_title_section_padding_left)
                titleView.setPadding(padding, 0, 0, 0)
            } else {
                val paddingLeft = context.resources.getDimensionPixelOffset(R.dimen.frn_nav_title_text_padding_left)
                titleView.setPadding(paddingLeft, 0, 0, 0)
            }

            val choose = context.resources.getString(R.string.frn_choose_region)
            // Matches the header that expandRegions renamed, showing it at 60% opacity as a
            // prompt.
            if (item.title == choose) {
                titleView.alpha = 0.6f
            } else {
                titleView.alpha = 1f
            }

            // Only location rows show a description, and only when it is non-empty.
            if (type == TYPE_LOCATION && !TextUtils.isEmpty(item.description)) {
                descriptionView.text = item.description
                descriptionView.visibility = View.VISIBLE

                descriptionView.setTextColor(ColorUtils.getTextColor())
            } else {
                descriptionView.visibility = View.GONE
            }

            iconView.setImageResource(item.imageRes)
            iconView.visibility = View.VISIBLE
            iconView.setColorFilter(ColorUtils.getTextColor())

            // Reset on every bind because holders are recycled and may have shown a counter
            // before.
            counterView.visibility = View.GONE

            counterView.setTextColor(ColorUtils.getTextColor())

            val counter = item.counter
            // -1 is MenuItem2's default and means no counter. A count of 0 still shows "0" and
            // hides the icon.
            if (counter > -1) {

                counterView.text = counter.toString()
                counterView.visibility = View.VISIBLE
                iconView.visibility = View.GONE
            }

            // The location row never shows the bar, even when its title matches.
            selectorView.visibility = if (StringUtils.equalsIgnoreCase(item.title, selectedTitle)) {
                if (item.type == TYPE_LOCATION) View.INVISIBLE else View.VISIBLE
            } else View.INVISIBLE

            selectorView.setBackgroundColor(ColorUtils.getTextColor())

            val manager = AppConfigManager.getInstance()
            val region = manager.selectedRegion

            val current = manager.currentRegion

            // Returns before the make-default button is touched, so its visibility stays as it
            // was.
            if (region == null || current == null) {
                return
            }

            // The button appears only on a collapsed location row, and only when the selected and
            // current regions differ by name.
            val showCustomizeButton = region.name != current.name
            val allowCustomizing = item.type == TYPE_LOCATION && !item.isExpanded

            makeDefaultView.visibility = if (allowCustomizing && showCustomizeButton) View.VISIBLE else View.GONE
            makeDefaultView.setTextColor(ColorUtils.getTextColor())
        }

        /**
         * Dispatches on the row type. Whether the drawer is told to refresh afterwards depends on
         * shouldCollapseMenu.
         */
        override fun onClick(v: View) {
            val context = v.context

            val title = item!!.title
            val target = item!!.type

            // Rows with an empty title do nothing.
            if (TextUtils.isEmpty(title)) {
                return
            }

            var shouldCollapseMenu = false

            when (target) {
                // Types 3, 4 and 5 are treated as destinations. Fixed entries are matched first by
                // their localized title, ignoring case, and any other title falls through to the
                // row's section.
                3, TYPE_SECTION, 5 -> {

                    shouldCollapseMenu = true

                    when {
                        StringUtils.equalsIgnoreCase(title, context.getString(R.string.frn_inbox)) -> context.startActivity(Intent(context, InboxActivity::class.java))
                        StringUtils.equalsIgnoreCase(title, context.getString(R.string.frn_search)) -> context.startActivity(Intent(context, SearchArticleActivity::class.java))
                        StringUtils.equalsIgnoreCase(title, context.getString(R.string.frn_weather)) -> context.startActivity(Intent(context, WeatherActivity::class.java))
                        StringUtils.equalsIgnoreCase(title, context.getString(R.string.frn_traffic)) -> {
                            val mgr = AppConfigManager.getInstance()

                            val cfg = mgr.currentConfig

                            // If the current config has no traffic map, the click does nothing
                            // apart from the menu refresh.
                            if (cfg.hasTrafficMap()) {
                                context.startActivity(Intent(context, TrafficMapActivity::class.java))
                            }
                        }
                        StringUtils.equalsIgnoreCase(title, context.getString(R.string.frn_radar)) -> {
                            val mgr = AppConfigManager.getInstance()

                            val cfg = mgr.currentConfig

                            // Weather configs without a radar block show a toast instead of the
                            // map.
                            if (cfg.hasWeather()) {
                                val weatherConfig = cfg.weather

                                if (weatherConfig.radarBlock == null) {
                                    Toast.makeText(context, R.string.frn_alert_radar_disabled, Toast.LENGTH_SHORT).show()
                                } else {
                                    context.startActivity(Intent(context, RadarMapActivity::class.java))
                                }
                            }
                        }
                        StringUtils.equalsIgnoreCase(title, context.getString(R.string.frn_settings)) -> context.startActivity(Intent(context, SettingsActivity::class.java))
                        else -> {
                            val section = item!!.section

                            if (section != null) {

                                selectedSection = section
                                // The homepage is always reported as pager index 0.
                                if (section.isHomepage) {
                                    eventListener?.onSectionIndexChanged(0)

                                    openSection(section)
                                } else {
                                    val feed = section.firstFeed
                                    // Because && binds tighter than ||, the section opens if its
                                    // first feed has a URL, or it has subsections, is kept out of
                                    // the pager, or is a closings section.
                                    if (feed != null && !StringUtils.isEmpty(feed.feedUrl) || section.subsections?.size ?: 0 > 0 || !section.includeInPager || section.isClosings()) {
                                        // Browser targets open the first feed's URL. WebActivity
                                        // gets the negation of shouldShowAds, and LinkActivity
                                        // gets just the title and URL.
                                        if (section.targetDisplay.equals("internalBrowser", ignoreCase = true)
                                                || section.targetDisplay.equals("externalBrowser", ignoreCase = true)) {

                                            when (section.targetDisplay) {
                                                "internalBrowser" -> context.startActivity(WebActivity.createIntent(context,
                                                        section.title,
                                                        feed!!.feedUrl,
                                                        !section.shouldShowAds()))

                                                "externalBrowser" -> context.startActivity(
                                                        LinkActivity.createIntent(context, section.title, feed!!.feedUrl))

                                            }
                                        } else {

                                            // A null index (no listener) or -1 means the section
                                            // is not in the pager, so it is started as its own
                                            // activity by kind.
                                            val index = eventListener?.resolveSectionIndex(section)

                                            if (index == null || index == -1) {
                                                when {
                                                    section.isClosings() -> context.startActivity(
                                                            ClosingActivity.createIntent(context, section))

                                                    section.isStandard() -> context.startActivity(SectionActivity.createIntentForSection(
                                                            context, section))

                                                }
                                            } else {
                                                eventListener?.onSectionIndexChanged(index)

                                                openSection(section)
                                            }
                                        }
                                    }

                                    // Called for every non-homepage section row, whether or not
                                    // anything was started above.
                                    eventListener?.onSectionOpened(section)
                                }
                            }
                        }
                    }
                }
                // Region rows switch the selected region, or collapse the list when the chosen
                // region is already selected.
                TYPE_REGION -> {
                    val mgr = AppConfigManager.getInstance()

                    val currentRegion = mgr.selectedRegion

                    shouldCollapseMenu = true

                    if (currentRegion!!.name != title) {
                        val config = mgr.appConfig
                        // first throws unless the app config has a region with exactly this name,
                        // so region rows must carry real region names.
                        val region = config.regions.first { it.name == title }

                        mgr.selectedRegion = region

                        val regionConfig = mgr.getRegionConfig(region)
                        // The new region's first section with includeInPager becomes the selected
                        // one; the region config must have such a section.
                        val homepage = regionConfig.sections.first { it.includeInPager }
                        selectedSection = homepage
                        selectedTitle = selectedSection?.title
                        eventListener?.onRegionSelected(region)

                    } else {
                        selectedTitle = selectedSection?.title
                        item?.isExpanded = false
                        eventListener?.onRegionsCollapsed()
                    }
                }
                // Location rows toggle between showing the region list and collapsing it, and they
                // leave shouldCollapseMenu false.
                TYPE_LOCATION -> {
                    if (item != null) {
                        if (item!!.isExpanded) {
                            selectedTitle = selectedSection?.title
                            item?.isExpanded = false
                            eventListener?.onRegionsCollapsed()
                        } else {
                            item!!.isExpanded = true
                            // expandRegions reads selectedIndex, so it must point at this row for
                            // the right children to be listed.
                            adapter.expandRegions()
                        }
                    }
                }
                else -> shouldCollapseMenu = true
            }

            // onMenuRefresh fires for every collapsing click, but the list is rebound here only
            // when the clicked row is still expanded.
            if (shouldCollapseMenu) {
                eventListener?.onMenuRefresh()

                if (item != null) {
                    if (item!!.isExpanded) {
                        refreshMenu()
                    }
                }
            }
        }

        /**
         * Marks the section's title as selected and rebinds all rows so the selector bar moves.
         */
        private fun openSection(section: Section) {
            selectedTitle = section.title

            refreshMenu()
        }
    }

    /**
     * A 1dp tall line in translucent white that cannot be clicked or focused.
     */
    private inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.frn_white_opacity_15))
            itemView.minimumHeight = DeviceUtils.dpToPx(1, itemView.context)
            itemView.isClickable = false
            itemView.isFocusable = false
            itemView.isFocusableInTouchMode = false
        }
    }

    /**
     * type picks the holder and click behaviour, counter -1 hides the counter, and children lists
     * the region names for a location row.
     */
    class MenuItem2 @JvmOverloads constructor(
            var title: String,
            open val drawableRes: Int,
            open val type: Int,
            var description: String = "",
            val children: List<String>? = null,
            var section: Section? = null,
            open var imageRes: Int = 0,
            open var counter: Int = -1) {

        /**
         * True on a location row while its region rows are listed.
         */
        var isExpanded: Boolean = false
    }

    companion object {

        /**
         * Types 3 and 5 have no constant and are used by their literal values in setItems and
         * onClick.
         */
        private const val TYPE_LOCATION = 2
        private const val TYPE_REGION = 0
        private const val TYPE_DIVIDER = 1
        private const val TYPE_SECTION = 4
    }

    /**
     * Lets the host react to section and region changes made in the menu.
     */
    interface Listener {

        fun onRegionSelected(region: Region)

        fun onRegionsCollapsed()

        fun onMenuRefresh()

        fun onSectionOpened(section: Section)

        /**
         * Returns the section's pager index; -1 makes the menu open the section as a separate
         * activity.
         */
        fun resolveSectionIndex(section: Section): Int

        fun onSectionIndexChanged(index: Int)

    }
}
