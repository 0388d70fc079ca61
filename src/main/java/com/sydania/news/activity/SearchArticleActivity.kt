/*
 * Runs an article search from the platform search intent and lists the hits, with a loading view
 * while a search runs and a message view for empty or failed searches. onCreate wires the
 * searchable SearchView, the RecyclerView and the inner adapter, then passes the launching intent
 * to handleIntent, and onNewIntent sends later searches down the same path. The adapter's Filter
 * does the search in performFiltering, keeping any exception as its result, and publishResults
 * refills the list, picks the message and hides the loader. Tapping a row opens it through
 * DeepLinkRouter by result type and sets openedResult. The banner is hidden while the keyboard is
 * shown.
 */
package com.sydania.news.activity

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.sydania.news.R
import com.sydania.news.analytics.AnalyticsManager
import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.core.model.feed.ItemType
import com.sydania.news.route.DeepLinkRouter
import com.sydania.news.util.DateUtils
import com.sydania.news.util.DisplayUtils
import com.sydania.news.util.KeyboardVisibilityDetector
import com.sydania.news.util.SearchResultParser
import com.sydania.news.widget.CustomTextView
import com.squareup.picasso.Picasso
import org.apache.commons.lang3.StringUtils
import java.util.Date

/**
 * @exclude
 */
class SearchArticleActivity : BaseActivity() {

    companion object {
        private val TAG: String = SearchArticleActivity::class.java.simpleName
    }

    private lateinit var searchView: SearchView
    private lateinit var resultRecyclerView: RecyclerView
    private lateinit var searchResultAdapter: SearchResultAdapter

    /**
     * Null until the first search. runSearch sets it to false and openResult sets it to true.
     */
    private var openedResult: Boolean? = null
    private var hasStarted: Boolean = false



    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appConfigManager = AppConfigManager.getInstance()
        val searchSettings = appConfigManager.getCurrentConfig().search
        // When the search config turns ads off, the banner is suppressed on this screen.
        setBannerSuppressed(!searchSettings.showAds)
        setAdTarget(searchSettings.getAdTarget())
        setContentView(R.layout.frn_activity_search_article)
        val toolbar = findViewById(R.id.frn_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        setupActionBar()
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Searchable info for this component makes the SearchView submit queries as ACTION_SEARCH
        // intents back to this activity, where handleIntent reads them.
        val searchableInfo = searchManager.getSearchableInfo(componentName)
        searchView = findViewById(R.id.frn_search_view) as SearchView
        searchView.setSearchableInfo(searchableInfo)
        // The field stays expanded instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false)
        val messageView = findViewById(R.id.frn_search_message) as TextView
        val loadingView = findViewById<View>(R.id.frn_loading_view)
        resultRecyclerView = findViewById(R.id.frn_search_results_view) as RecyclerView
        resultRecyclerView.setLayoutManager(LinearLayoutManager(this))
        searchResultAdapter = SearchResultAdapter(this)
        // Both views are lateinit in the adapter and are touched by search and publishResults, so
        // they must be set before any search runs.
        searchResultAdapter.setLoadingIndicator(loadingView)
        searchResultAdapter.setSearchMessageView(messageView)
        resultRecyclerView.setAdapter(searchResultAdapter)
        // This comes after the adapter is ready, because the launching intent may already carry a
        // query.
        handleIntent(getIntent())
        KeyboardVisibilityDetector(findViewById (R.id.root)).addListener(object : KeyboardVisibilityDetector.KeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int) {
                setBannerVisible(false)
            }
            override fun onKeyboardHidden() {
                setBannerVisible(true)
            }
        })
    }

    public override fun onNewIntent(intent: Intent) {
        // Storing the intent keeps getIntent in step with the newest search.
        setIntent(intent)
        handleIntent(intent)
    }

    public override fun onStart() {
        super.onStart()
        AnalyticsManager.trackSearchScreen()
        // The first start only sets the flag. Each later start asks for focus on the result list.
        if (hasStarted) {
            resultRecyclerView.requestFocus()
        } else {
            hasStarted = true
        }
    }

    private fun handleIntent(intent: Intent) {
        // Intents with any other action leave the current results as they are.
        if (Intent.ACTION_SEARCH == intent.getAction()) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            runSearch(query)
        }
    }

    private fun runSearch(query: String) {
        searchResultAdapter.search(query)
        // Each new search clears the opened flag.
        openedResult = false
    }

    /**
     * Holds the child views of one row so binding does not look them up again.
     */
    private class ResultViewHolder : RecyclerView.ViewHolder {

        val container: ViewGroup
        val image: ImageView
        val playIndicator: ImageView
        val headline: CustomTextView
        val updatedAt: CustomTextView
        val ago: CustomTextView

        constructor(itemView: View) : super(itemView) {
            this.container = itemView.findViewById(R.id.frn_container) as ViewGroup
            this.image = itemView.findViewById(R.id.frn_image_story) as ImageView
            this.playIndicator = itemView.findViewById(R.id.frn_play_indicator_image) as ImageView
            this.headline = itemView.findViewById(R.id.frn_text_story_headline) as CustomTextView
            this.updatedAt = itemView.findViewById(R.id.frn_text_updated_at) as CustomTextView
            this.ago = itemView.findViewById(R.id.frn_ago) as CustomTextView
        }
    }

    /**
     * It is inner so that openResult can write the activity's openedResult.
     */
    private inner class SearchResultAdapter : RecyclerView.Adapter<ResultViewHolder> {

        private lateinit var searchMessageView: TextView
        private lateinit var loadingIndicator: View

        private val context: Context
        private val inflater: LayoutInflater
        private val picasso: Picasso
        private val results: ArrayList<SearchResultParser.SearchResult>
        private val filter = object : Filter() {
            override fun performFiltering(keyword: CharSequence): FilterResults {
                val filterResults = FilterResults()
                // A blank keyword skips the search and leaves count 0 with null values, so
                // publishResults shows the empty-result message. For example, "   " gives that
                // message.
                if (StringUtils.isNotBlank(keyword)) {
                    try {
                        val results = SearchResultParser.search(context, keyword.toString())
                        filterResults.count = results.size
                        filterResults.values = results
                    } catch (e: Exception) {
                        filterResults.count = 0
                        filterResults.values = e
                        Log.e(SearchArticleActivity.TAG, "Failed to search articles.", e)
                    }
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
                results.clear()
                if (filterResults.count > 0) {
                    // A count above 0 is only set on success, so values is the list from
                    // performFiltering here.
                    results.addAll(filterResults.values as List<SearchResultParser.SearchResult>)
                    searchMessageView.setVisibility(View.GONE)
                } else {
                    if (filterResults.values is Exception) {
                        searchMessageView.setText(R.string.frn_error_search_article_failed)
                    } else {
                        searchMessageView.setText(R.string.frn_message_empty_search_result)
                    }
                    searchMessageView.setVisibility(View.VISIBLE)
                }
                // The adapter is notified after the list is cleared and refilled, so the rows
                // match results.
                notifyDataSetChanged()
                loadingIndicator.setVisibility(View.GONE)
            }
        }

        constructor(context: Context) {
            this.context = context
            inflater = LayoutInflater.from(context)
            picasso = Picasso.with(context)
            results = ArrayList<SearchResultParser.SearchResult>()
        }

        public override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            val result = results.get(position)
            holder.headline.setText(result.headline)
            val date = getResultDate(result)
            // With no date, both views are INVISIBLE, so they still keep their space in the row.
            if (date == null) {
                holder.updatedAt.setVisibility(View.INVISIBLE)
                holder.ago.setVisibility(View.INVISIBLE)
            } else {
                // The "ago" view is shown only for dates within the last day. Otherwise it is GONE
                // and only the relative text remains.
                val withinOneDay = DateUtils.isWithinLastDay(date)
                holder.updatedAt.setText(DateUtils.formatRelative(date))
                holder.updatedAt.setVisibility(View.VISIBLE)
                if (withinOneDay) {
                    holder.ago.setVisibility(View.VISIBLE)
                } else {
                    holder.ago.setVisibility(View.GONE)
                }
            }
            // With no thumbnail, the whole image container is hidden, and the play indicator goes
            // with it.
            if (StringUtils.isBlank(result.thumbnail)) {
                holder.container.setVisibility(View.GONE)
            } else {
                // The image is loaded at the view's own size and then centre-cropped to fill it.
                val viewSize = DisplayUtils.getViewSize(holder.image)
                picasso.load(result.thumbnail)
                        .resize(viewSize.width, viewSize.height)
                        .centerCrop()
                        .into(holder.image)
                holder.container.setVisibility(View.VISIBLE)
                if (result.resultType == ItemType.VIDEO_CLIP) {
                    holder.playIndicator.setVisibility(View.VISIBLE)
                } else {
                    holder.playIndicator.setVisibility(View.GONE)
                }
            }
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val view = inflater.inflate(R.layout.frn_list_item_story_standard, parent, false)
            val holder = ResultViewHolder(view)
            // The listener is set once per holder and reads the position when the click happens,
            // because rows get rebound. NO_POSITION is returned while a row is removed or its
            // layout is pending, and such taps are ignored.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val position = holder.getAdapterPosition()
                    if (position == RecyclerView.NO_POSITION) {
                        return
                    }
                    val result = results.get(position)
                    openResult(view, result)
                }
            })
            return holder
        }

        public override fun getItemCount(): Int {
            return results.size
        }

        private fun openResult(view: View, result: SearchResultParser.SearchResult) {
            openedResult = true
            // An article opens by its link when it has one, or else by a story route built from
            // newsItemId. Types other than ARTICLE and VIDEO_CLIP open nothing, but they still set
            // openedResult.
            if (result.resultType === ItemType.ARTICLE) {
                val link = result.link
                if (null != link) {
                    // A link is no route of its own: the router opens the story for the url it is given.
                    DeepLinkRouter.openRoute(context, link.toString(), null, link.toString())
                } else {
                    DeepLinkRouter.openRoute(context, DeepLinkRouter.buildStoryRoute(result.newsItemId))
                }
            } else if (result.resultType === ItemType.VIDEO_CLIP) {
                DeepLinkRouter.openRoute(context, DeepLinkRouter.buildClipRoute(result.newsItemId))
            }
        }

        private fun getResultDate(result: SearchResultParser.SearchResult): Date? {
            // lastUpdated wins and createdAt is the fallback. If both are null, the result is null
            // and the date views are hidden.
            return if (null != result.lastUpdated) result.lastUpdated else result.createdAt
        }

        fun search(query: String) {
            // The loader is shown before filtering starts and is hidden again in publishResults,
            // whether the search succeeds or fails.
            loadingIndicator.setVisibility(View.VISIBLE)
            filter.filter(query)
        }

        fun setLoadingIndicator(loadingIndicator: View) {
            this.loadingIndicator = loadingIndicator
        }

        fun setSearchMessageView(searchMessageView: TextView) {
            this.searchMessageView = searchMessageView
        }
    }
}
