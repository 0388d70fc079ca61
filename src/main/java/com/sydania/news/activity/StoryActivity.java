package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.feed.FeedFetcher;
import com.sydania.news.fragment.DetailedStoryFragment;
import com.sydania.news.session.SessionListener;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.customtabs.CustomTabsManager;
import com.sydania.news.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity displays stories in a swipeable pager.
 */
public final class StoryActivity extends BaseActivity implements SessionListener
{
	private Section section;
	private ViewPager viewPager;
	private StoryPagerAdapter pagerAdapter;
	private StoryLoadTask loadTask;
	private boolean loadingMore = false;
	private String storyGuid;
	private int previousIndex;
	private int currentIndex;
	private RelativeLayout toolbarLayout;
	private DetailedStoryFragment currentFragment;
	private CustomTabsManager customTabs;
	private String adLink = null;

	// region Intent Factories

	/**
	 * Constructs an intent to open the story activity for a section's stories.
	 *
	 * @param context The context can be any Android context (such as an activity or service).
	 * @param section The section to use to find story content.
	 * @param storyGuids Story guids mapped to their link URLs, in pager order.
	 * @param payloadGuid The guid of the story to show first.
	 * @return An intent that starts this activity with the required parameters inflated.
	 */
	public static Intent createIntent(Context context, Section section, Map<String,String> storyGuids, String payloadGuid)
	{
		// The guids and links are stored as two lists taken from the same map, so entry i of one
		// belongs with entry i of the other. onCreate pairs them back up by index.
		return new Intent(context, StoryActivity.class)
			.putExtra("arg_section", section)
			.putExtra("arg_story_guid_list", new ArrayList<>(storyGuids.keySet()))
			.putExtra("arg_story_link_list", new ArrayList<>(storyGuids.values()))
			.putExtra("arg_story_guid", payloadGuid);
	}

	/**
	 * Constructs a story intent with a single URL.
	 *
	 * Without a section the pager adapter only holds the given URLs and does not
	 * load more stories.
	 *
	 * @param context Any Android context.
	 * @param url The story's specific url
	 * @return An intent that starts this activity for the URL.
	 */
	public static Intent createIntentForUrl(Context context, String url)
	{
		return createIntentForUrls(context, new String[]{ url }, 0);
	}

	/**
	 * Constructs a story intent with a set of URLs and an initial selection.
	 * @param context Any Android context.
	 * @param urls A list of story URLs.
	 * @param selectedIndex The initially selected index.
	 * @return An intent that starts this activity for the URLs.
	 */
	public static Intent createIntentForUrls(Context context, String[] urls, int selectedIndex)
	{
		// No section extra is written, so onCreate takes the URL branch and loadMoreIfNeeded
		// returns at once.
		return new Intent(context, StoryActivity.class)
			.putExtra("arg_story_urls", urls)
			.putExtra("arg_init_index", selectedIndex);
	}

	// endregion

	// region Lifecycle Events

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent extras = getIntent();
		// Whether the section extra is present, not its value, picks the mode. A null section
		// still takes this branch but never loads more stories.
		boolean isSectionBased = extras.hasExtra("arg_section");

		if (isSectionBased)
		{
			section = extras.getParcelableExtra("arg_section");

			if (section != null)
			{
				// This activity should suppress ads if the section suppresses ads
				setBannerSuppressed(!section.shouldShowAds());
			}
		}

		setContentView(R.layout.frn_activity_story);

		setSupportActionBar((Toolbar)findViewById(R.id.frn_toolbar));
		setActionBarTitle(null);
		setupActionBar();

		CirclePageIndicator pageIndicator = (CirclePageIndicator)findViewById(R.id.frn_page_indicator);
		pageIndicator.setMaxNumberOfCircles(10);
		pageIndicator.setFillColor(-1);
		pageIndicator.setStrokeColor(-1);

		toolbarLayout = (RelativeLayout)findViewById(R.id.layout_toolbar);

		customTabs = new CustomTabsManager();
		viewPager = (ViewPager)findViewById(R.id.frn_container);

		if (isSectionBased)
		{
			// Start the pager with the stories passed in, more are loaded
			// asynchronously as the user pages towards the end.
			List<String> storyGuidsList = extras.getStringArrayListExtra("arg_story_guid_list");
			List<String> storyLinksList = extras.getStringArrayListExtra("arg_story_link_list");

			// Map the guids to their links, keeping their order for the adapter
			int count = storyGuidsList.size();
			// A LinkedHashMap keeps the incoming order, and the adapter turns that order into page
			// order.
			Map<String,String> storyIdMap = new LinkedHashMap<>(count);

			for (int i = 0; i < count; i++)
			{
				String linkUrl = storyLinksList.get(i);
				String guid = storyGuidsList.get(i);
				storyIdMap.put(guid, linkUrl);
			}

			pagerAdapter = new StoryPagerAdapter(section, getSupportFragmentManager());
			pagerAdapter.setStories(storyIdMap);
			viewPager.setAdapter(pagerAdapter);

			storyGuid = extras.getStringExtra("arg_story_guid");
			// A guid string is passed here. The result is -1 when the guid is not among the
			// stories passed in.
			int selectedIndex = pagerAdapter.getItemPosition(storyGuid);

			if (selectedIndex >= 0)
			{
				previousIndex = selectedIndex;
				currentIndex = selectedIndex;

				viewPager.setCurrentItem(selectedIndex, false);
				pageIndicator.initWithViewPager(viewPager, selectedIndex);
				pageIndicator.setVisibility(((viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0) > 1 ? View.VISIBLE : View.INVISIBLE);

				// Clearing storyGuid marks the first selection as done. While it is still set,
				// onStoriesLoaded keeps looking for it in each newly loaded batch.
				storyGuid = null;
			}

			// Load more stories when the selection is near the end of the list
			loadMoreIfNeeded(selectedIndex);
		}
		else
		{
			String[] urls = extras.getStringArrayExtra("arg_story_urls");
			int selectedIndex = extras.getIntExtra("arg_init_index", 0);
			previousIndex = selectedIndex;
			currentIndex = selectedIndex;

			pagerAdapter = new StoryPagerAdapter(section, getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);

			pagerAdapter.setStoryUrls(urls);
			viewPager.setCurrentItem(selectedIndex, false);
			pageIndicator.initWithViewPager(viewPager, selectedIndex);
			pageIndicator.setVisibility(((viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0) > 1 ? View.VISIBLE : View.INVISIBLE);
		}

		setBannerVisible(section == null || section.shouldShowAds());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				currentIndex = position;

				AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
				Advertising ads = config.advertising;

				// The interstitial is shown only when the page really changes. previousIndex is
				// updated after this check, so the next selection is compared with this one.
				if (interstitialAd != null && ads.hasInterstitialAd() && currentIndex != previousIndex)
				{
					interstitialAd.onUserAction(StoryActivity.this, 0, adLink);
				}

				previousIndex = position;
				loadMoreIfNeeded(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	protected InterstitialPolicy getInterstitialPolicy()
	{
		return InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		customTabs.bind(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		customTabs.unbind(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no loaded stories
		// reach the adapter after the activity is destroyed.
		if (loadTask != null && !loadTask.isCancelled())
		{
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		// In fullscreen the fragment gets the back press instead of the activity closing.
		if (fullscreen && currentFragment != null) {
			currentFragment.handleBackPressed();
		}
		else {
			super.onBackPressed();
		}
	}

	// endregion

	@Override
	public void setAdTarget(Advertising.AdTarget target)
	{
		super.setAdTarget(target);
		super.reloadBannerAd();
	}

	@Override
	public void onSessionChanged(String url) {
		CustomTabsIntent intent = new CustomTabsIntent.Builder(customTabs.getSession())
				.setToolbarColor(ColorUtils.getPrimaryColor())
				.setShowTitle(true)
				.setStartAnimations(this, R.anim.frn_slide_in_right, R.anim.frn_slide_out_left)
				.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				.build();

		CustomTabsManager.FallbackCallback fallbackCallback = new CustomTabsManager.FallbackCallback() {
			@Override
			public void onFallback(Activity activity, Uri uri) {
				boolean configShowAds = true;

				if (section != null) {
					configShowAds = section.shouldShowAds();
				}

				Intent fallbackIntent = WebActivity.createIntent(activity, "", uri.toString(), !configShowAds);
				startActivity(fallbackIntent);
			}
		};
		CustomTabsManager.openCustomTab(this, intent, Uri.parse(url), fallbackCallback);
	}

	@Override
	public void setAdTargetAndUrl(Advertising.AdTarget target, String url) {
		super.setAdTargetAndUrl(target, url);
		super.reloadBannerAd();
		showPendingInterstitial();
		// Later interstitials shown on a page change pass this link along.
		adLink = url;
	}

	// region Support Methods

	private void loadMoreIfNeeded(int selectedIndex)
	{
		// loadingMore is set in onPreExecute, which runs during execute(), and is cleared in
		// onStoriesLoaded. This keeps at most one load running at a time.
		if (section == null || loadingMore)
		{
			return;
		}

		int storyCount = pagerAdapter.getCount();

		if (storyCount - selectedIndex <= 5)
		{
			// The page argument is the current story count plus one, so 10 stories request page
			// 11.
			loadTask = new StoryLoadTask(section, storyCount + 1);
			loadTask.execute();
		}
	}

	public void setCurrentFragment(DetailedStoryFragment currentFragment)
	{
		this.currentFragment = currentFragment;
	}

	@Override
	public void hideActionBar() {
		super.hideActionBar();
		findViewById(R.id.layout_toolbar).setVisibility(View.GONE);
	}

	@Override
	public void showActionBar() {
		super.showActionBar();
		findViewById(R.id.layout_toolbar).setVisibility(View.VISIBLE);
	}

	// endregion

	// region Nested Classes

	/**
	 * A private nested class that holds the story guids in pager order
	 * together with their links, and creates a story fragment per page.
	 */
	private static class StoryPagerAdapter extends FragmentStatePagerAdapter
	{
		private final Section section;
		private final List<String> storyOrder = new ArrayList<>();
		private final Map<String,String> storyLinks = new LinkedHashMap<>();
		/**
		 * This flips on the first getItem call, so only the first fragment this adapter creates is
		 * tagged "tap". Every fragment created or recreated afterwards is tagged "swipe".
		 */
		private boolean firstTapDone = false;

		StoryPagerAdapter(Section section, FragmentManager fragmentManager)
		{
			super(fragmentManager);
			this.section = section;
		}

		public void setStoryUrls(String[] storyUrls)
		{
			storyLinks.clear();
			storyOrder.clear();

			for (String url : storyUrls)
			{
				storyOrder.add(url);
				storyLinks.put(url, url);
			}

			notifyDataSetChanged();
		}

		/**
		 * setStories replaces all pages. addStories appends pages in the map's iteration order and
		 * keeps the existing ones.
		 */
		public void setStories(Map<String, String> storyMap) {
			storyOrder.clear();
			storyLinks.clear();
			addStories(storyMap);
		}

		void addStories(Map<String,String> storyMap)
		{
			for (String guid : storyMap.keySet())
			{
				if (!storyLinks.containsKey(guid))
				{
					storyOrder.add(guid);
				}
			}
			storyLinks.putAll(storyMap);
			notifyDataSetChanged();
		}

		// region FragmentStatePagerAdapter

		@Override
		public int getCount()
		{
			return storyLinks.size();
		}

		@Override
		public Fragment getItem(int index)
		{
			String guid = storyOrder.get(index);
			String url = storyLinks.get(guid);

			DetailedStoryFragment fragment = DetailedStoryFragment.newInstance(url, section, guid);
			// The first page created was opened by a tap, later ones by swiping
			fragment.setReferrer((firstTapDone) ? "swipe" : "tap");

			if (!firstTapDone)
			{
				firstTapDone = true;
			}

			return fragment;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// The activity calls this with guid strings to find a page. The pager calls it with
			// fragments, which are never in storyOrder, so indexOf returns -1. That equals
			// POSITION_UNCHANGED, so existing pages stay where they are.
			return storyOrder.indexOf(object);
		}

		// endregion
	}

	/**
	 * A private AsyncTask that enables us to load more story metadata into the
	 * paging adapter. When metadata loads, this task will update the adapter
	 * and the viewpager will inflate with more items. Until loading is over,
	 * a private boolean prevents new load requests from happening.
	 */
	private class StoryLoadTask extends AsyncTask<Void,Void,List<FeedItem>>
	{
		protected final Section section;
		protected final int page;

		public StoryLoadTask(Section section, int page)
		{
			this.section = section;
			this.page = page;
		}

		@Override
		protected void onPreExecute()
		{
			loadingMore = true;
		}

		@Override
		protected List<FeedItem> doInBackground(Void... params)
		{
			return loadStories(params);
		}

		@Override
		protected void onPostExecute(List<FeedItem> feedItems)
		{
			onStoriesLoaded(feedItems);
		}

		protected List<FeedItem> loadStories(Void... params)
		{
			// This runs on the background thread. It uses the section's first feed URL and its
			// per-load count.
			return FeedFetcher.loadStories(section.uuid, section.getFirstFeed().feedUrl, section.perLoadCount, page);
		}

		protected void onStoriesLoaded(List<FeedItem> feedItems)
		{
			// The flag is cleared before the null check, so a failed load (null result) still lets
			// the next page selection start another one.
			loadingMore = false;

			if (feedItems != null)
			{
				int storyCount = feedItems.size();
				Map<String,String> storyMap = new LinkedHashMap<>(storyCount);

				for (int i = 0; i < storyCount; i++)
				{
					FeedItem newItem = feedItems.get(i);
					storyMap.put(newItem.getGuid().getText(), newItem.getLink());
				}

				pagerAdapter.addStories(storyMap);

				// If the guid to open was not among the stories passed in, each loaded batch is
				// searched until it turns up.
				if (storyGuid != null)
				{
					int selectedIndex = pagerAdapter.getItemPosition(storyGuid);

					if (selectedIndex >= 0)
					{
						previousIndex = selectedIndex;
						currentIndex = selectedIndex;
						viewPager.setCurrentItem(selectedIndex, false);

						storyGuid = null;
					}
				}
			}
		}
	}

	// endregion
}
