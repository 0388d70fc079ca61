package com.sydania.news.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sydania.news.R
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.core.model.weather.LatLng
import com.sydania.news.core.model.weather.WeatherAlert
import com.sydania.news.core.weather.WdtWeatherLoader
import com.sydania.news.core.weather.WeatherAlertLookup
import com.sydania.news.core.weather.WsiWeatherProvider
import com.sydania.news.locale.LocaleManager
import com.sydania.news.util.ColorUtils
import com.sydania.news.widget.CustomTextView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shows the cached weather alerts for one location, limited to one category, with an empty-state
 * message when none match.
 */
class WeatherAlertFragment: Fragment() {

    companion object {
        private var alertCategoryKey = "alert_category"
        private var locationKey = "location"

        fun newInstance(location: LatLng, alertCategory: String): WeatherAlertFragment {
            val bundle = Bundle()
            bundle.putString(alertCategoryKey, alertCategory)
            bundle.putParcelable(locationKey, location)
            val weatherAlertFragment = WeatherAlertFragment()
            weatherAlertFragment.arguments = bundle
            return weatherAlertFragment
        }

        /**
         * Reads only cached data from whichever provider the config names: "wsi" in any case
         * selects WSI, any other value selects WDT.
         */
        fun fetchAlerts(location: LatLng): List<WeatherAlert>? {
            val appConfig = AppConfigManager.getInstance().currentConfig
            val forecastConfig = appConfig.weather
            val alerts: List<WeatherAlert>?
            if (forecastConfig.weatherProvider.equals("wsi", ignoreCase = true)) {
                val forecast = WsiWeatherProvider.getCachedReport(location)
                alerts = forecast?.alerts
            } else {
                alerts = WdtWeatherLoader.getCachedAlerts(location)
            }
            return alerts
        }
    }

    private var location: LatLng? = null
    private var alertCategory: String? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    private var adapter: AlertAdapter? = null
    private val alerts = ArrayList<WeatherAlert>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frn_fragment_severe_weather_alert, container, false)
        val root = view.findViewById<FrameLayout>(R.id.frn_layout_root)
        val config = AppConfigManager.getInstance().currentConfig
        ColorUtils.setBackgroundColorOrDefault(root, config.primarySectionId)
        recyclerView = view.findViewById(R.id.frn_recycler_view)
        emptyText = view.findViewById(R.id.frn_text_empty)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = activity as Context
        adapter = AlertAdapter(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        val arguments = arguments
        if (arguments != null) {
            // Both values are always set by newInstance, so !! only throws when the fragment was
            // built another way. With no arguments at all, nothing is shown until showAlerts is
            // called.
            val location = arguments.getParcelable<LatLng>(locationKey)!!
            val alertCategory = arguments.getString(WeatherAlertFragment.alertCategoryKey)!!
            showAlerts(location, alertCategory)
        }
    }

    fun showAlerts(location: LatLng, alertCategory: String) {
        this.location = location
        this.alertCategory = alertCategory
        val fetchedAlerts = WeatherAlertFragment.fetchAlerts(location)
        // Clearing first makes repeated calls replace the list instead of appending. The adapter
        // keeps a reference to this same list, not a copy.
        alerts.clear()
        if (fetchedAlerts != null) {
            // Exact, case-sensitive match against the category just stored above.
            alerts.addAll(fetchedAlerts.filter {
                it.category == this.alertCategory
            })
        }
        if (alerts.size > 0) {
            // The adapter is null until onActivityCreated has run.
            adapter?.setAlerts(alerts)
            adapter?.notifyDataSetChanged()
            recyclerView.visibility = View.VISIBLE
            emptyText.visibility = View.GONE
        } else {
            emptyText.text = getString(R.string.frn_severe_weather_list_empty_state)
            emptyText.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }

    }
    private class AlertAdapter(context: Context): RecyclerView.Adapter<AlertViewHolder>() {

        private val inflater = LayoutInflater.from(context)
        /**
         * Starts empty, so the count is 0 until setAlerts is called.
         */
        private var alerts: List<WeatherAlert> = ArrayList()

        fun setAlerts(alerts: List<WeatherAlert>) {
            this.alerts = alerts
        }

        override fun getItemCount(): Int {
            return alerts.size
        }

        override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
            holder.bind(alerts[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
            val view = inflater.inflate(R.layout.frn_list_item_weather_alert_full_screen, parent, false)
            return AlertViewHolder(view)
        }

    }

    private class AlertViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<CustomTextView>(R.id.frn_text_title)
        private val descriptionView = itemView.findViewById<CustomTextView>(R.id.frn_text_description)
        private val timeView = itemView.findViewById<CustomTextView>(R.id.frn_id_text_effected_time)
        private val imageView = itemView.findViewById<ImageView>(R.id.frn_image_alert)

        fun bind(alert: WeatherAlert){
            // Built on every bind from LocaleManager.locale. HH is the 24-hour hour, printed
            // alongside the a marker.
            val simpleDateFormat =  SimpleDateFormat("EEEE, MMM dd yyyy, HH:mm a z", LocaleManager.locale)
            val context = itemView.context

            titleView.text = alert.sender.uppercase(Locale.getDefault())
            titleView.setTextColor(Color.WHITE)
            val timeText: String
            val effectedDate = alert.effectiveDate
            // Without an effective date, only the end time is shown.
            if (effectedDate != null) {
                timeText = context.getString(R.string.frn_severe_weather_alert_placeholder_full_screen_effected_time,
                        simpleDateFormat.format(effectedDate), simpleDateFormat.format(alert.expiresDate))
            } else {
                timeText = context.getString(R.string.frn_severe_weather_alert_placeholder_full_screen_end_time,
                        simpleDateFormat.format(alert.expiresDate))
            }
            timeView.text = timeText
            timeView.setTextColor(Color.WHITE)

            var description = alert.summary
            description = cleanDescription(description)
            descriptionView.text = description.trim()
            descriptionView.setTextColor(Color.WHITE)

            // Icon lookup uses the lower-cased alert type as its key.
            imageView.setImageResource(WeatherAlertLookup.getAlertIcon(alert.event.lowercase(Locale.getDefault())))
            val weatherConfig = AppConfigManager.getInstance().currentConfig.weather
            // Categories not listed leave whatever filter this view's background already had,
            // which may come from a recycled item.
            when (alert.category) {
                "warning" -> {
                    // SRC_ATOP tints only the drawable's opaque pixels, so its shape is kept.
                    imageView.background.setColorFilter(weatherConfig.warningAlertColor, PorterDuff.Mode.SRC_ATOP)
                }
                "watch" -> {
                    imageView.background.setColorFilter(weatherConfig.watchAlertColor, PorterDuff.Mode.SRC_ATOP)
                }
                "advisory", "other" -> {
                    imageView.background.setColorFilter(weatherConfig.advisoryAlertColor, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // Removes bulletin codes and end markers from the raw alert text, then trims it
        fun cleanDescription(rawString: String): String {
            val raw = rawString.replace(("(?i)(/.*(\\d{6}t\\d{4}z(\\.|-)?){1,3}.*/(\\n|\\t\\n*))" +
                    "|((\\D{0,3}\\d{3,}(-|>))+(\\d{3,6})?(\\n|\\t\\n*))|(&&(.*\\n)+\\$\\$)|(\\n)+\\$\\$").toRegex(), "")
            var len = raw.length
            var st = 0

            var leadingStripped = false
            while (st < len) {
                // Two-phase trim: first st moves forward past leading chars, then len moves back
                // past trailing ones. Every char at or below a space counts, control chars
                // included. Example: "  ab \n" gives st=2, len=4, result "ab". All-blank text
                // drives st to len and yields "".
                val c = raw[if (!leadingStripped) st else len - 1]
                if (c <= ' ') {
                    if (!leadingStripped) {
                        st++
                    } else {
                        len--
                    }
                } else {
                    if (!leadingStripped) {
                        leadingStripped = true
                    } else {
                        break
                    }
                }
            }
            val stripped = raw.subSequence(st, len)
            return stripped.toString()
        }
    }
}
