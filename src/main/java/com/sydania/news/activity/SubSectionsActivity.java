/*
 * Shows the subsections of a parent section as swipeable story-list pages and opens on the
 * subsection whose title matches the requested one. onCreate builds the pager and tabs from the
 * parent's subsection list and the app branding. SectionPageListener then updates analytics,
 * banner ads and interstitials as pages change, reading each page's section back through
 * SectionPagerAdapter. Tapping a subsection either follows its deep-link route or starts another
 * instance of this activity.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.StoryListFragment;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Section;
import com.sydania.news.route.DeepLinkRouter;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.weather.WeatherWidgetController;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FixedViewPager;

import java.util.List;

public class SubSectionsActivity extends BaseActivity
{
	private Section parentSection;
	private Section section;
	private SectionPagerAdapter pagerAdapter;
	private FixedViewPager viewPager;
	private TabLayout tabLayout;
	private AppConfig appConfig;
	private ImageView weatherIcon;
	private CustomTextView weatherTemperature;
	/**
	 * Starts at -1 and acts as the "no page recorded yet" marker that lastPage is compared with
	 * before an interstitial is triggered.
	 */
	private static int lastSelectedIndex = -1;
	/**
	 * Page last seen by the page listener. The initial setCurrentItem in onCreate runs before the
	 * listener is attached, so this stays -1 until the first swipe.
	 */
	private int lastPage = lastSelectedIndex;

	//region Intent Factory

	public static Intent createIntent(Context context, Section parentSection, Section section)
	{
		// section is the subsection to open first, and parentSection supplies the full list of
		// tabs; onCreate dereferences both without checks, so both must be present.
		return new Intent(context, SubSectionsActivity.class)
			.putExtra("arg_section", section)
			.putExtra("arg_parent_section", parentSection);
	}

	//endregion

	//region Lifecycle events

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		section = getIntent().getParcelableExtra("arg_section");
		parentSection = getIntent().getParcelableExtra("arg_parent_section");
		// Tabs come from the parent, not from section; section only picks the starting tab and the
		// initial ad settings.
		List<Section> subSections = parentSection.subsections;

		// This activity should suppress ads if the section suppresses ads
		setBannerSuppressed(!section.shouldShowAds());
		setAdTarget(section.getFirstAdTarget());

		setContentView(R.layout.frn_activity_sub_sections);

		Toolbar toolbar = (Toolbar)findViewById(R.id.frn_toolbar);
		setSupportActionBar(toolbar);
		setActionBarTitle(null);
		setupActionBar();

		weatherIcon = (ImageView)toolbar.findViewById(R.id.frn_weather_icon);
		weatherTemperature = (CustomTextView)toolbar.findViewById(R.id.frn_weather_temperature);
		CustomTextView title = (CustomTextView)toolbar.findViewById(R.id.frn_text_title);
		title.setText(parentSection.title);

		// Matches by title, ignoring case, and falls back to the first tab if nothing matches. For
		// example, subsections News, Sports and Local with a section title of "sports" give
		// position 1.
		int position = 0;
		for (int i = 0, l = subSections.size(); i < l; i++) {
			if (subSections.get(i).title.equalsIgnoreCase(section.title)) {
				position = i;
				break;
			}
		}

		pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
		pagerAdapter.setSections(subSections);

		viewPager = (FixedViewPager)findViewById(R.id.frn_container);
		viewPager.setAdapter(pagerAdapter);
		// Set before the page listener is added below, so opening on the initial tab fires no
		// analytics, ad update or interstitial from the listener.
		viewPager.setCurrentItem(position);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.frn_category_divider_width));
		viewPager.setPageMarginDrawable(R.drawable.frn_category_divider);
		viewPager.addOnPageChangeListener(new SectionPageListener());

		tabLayout = (TabLayout)findViewById(R.id.frn_tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		appConfig = AppConfigManager.getInstance().getCurrentConfig();
		BrandCustomization branding = appConfig.brandCustomization;
		// With showCategoryPager off, the tabs are hidden and swiping is disabled, so the user
		// stays on the starting subsection.
		int visibility = branding.showCategoryPager ? View.VISIBLE : View.GONE;
		tabLayout.setVisibility(visibility);
		viewPager.setPagingEnabled(branding.showCategoryPager);
		// Must run after the tabs and weather views are looked up above, since applyTheme colors
		// them.
		applyTheme(toolbar);
	}

	@Override
	protected void onResume() {
		super.onResume();

		WeatherWidgetController.getInstance().refresh(this, weatherIcon, weatherTemperature);
		// Tracks the subsection passed in the intent, not the one currently shown after swiping;
		// page changes are tracked separately by SectionPageListener.
		AnalyticsManager.INSTANCE.trackSubcategoryScreen(parentSection.title, section.title);
	}

	@Override
	protected InterstitialPolicy getInterstitialPolicy()
	{
		return InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER;
	}

	private void applyTheme(Toolbar toolbar)
	{
		BrandCustomization appTheme = appConfig.brandCustomization;

		if (appTheme != null)
		{
			int backgroundColor = appTheme.backgroundColor;
			int foregroundColor = appTheme.foregroundColor;

			weatherTemperature.setTextColor(foregroundColor);
			// Unselected tab text uses the foreground color at 70% alpha, and the selected tab
			// uses the full color.
			tabLayout.setTabTextColors(ColorUtils.scaleAlpha(foregroundColor, 0.7f), foregroundColor);
			tabLayout.setBackgroundColor(backgroundColor);

			Drawable navigationIcon = toolbar.getNavigationIcon();
			navigationIcon.setColorFilter(foregroundColor, PorterDuff.Mode.MULTIPLY);
		}
	}

	//endregion

	// region Support Methods

	private void updateForSection(Section section)
	{
		// Banner visibility follows each page's own ad setting, and the ad target is changed and
		// reloaded only for pages that show ads.
		if (!section.shouldShowAds())
		{
			setBannerVisible(false);
		}
		else
		{
			setBannerVisible(true);
			setAdTarget(section.getFirstAdTarget());
			reloadBannerAd();
		}
	}

	// endregion

	public class SectionPagerAdapter extends FragmentStatePagerAdapter
	{
		private List<Section> sections = null;

		public SectionPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		/**
		 * Keeps the caller's list rather than a copy, then asks the pager to rebuild its pages.
		 */
		public void setSections(List<Section> sections) {
			this.sections = sections;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position)
		{
			Section section = getSection(position);

			// Only reached when no sections are set, because getCount still reports one page in
			// that case; that page is a blank fragment.
			if (section == null) {
				return new Fragment();
			}

			StoryListFragment storyListFragment = StoryListFragment.newInstance(section);
			storyListFragment.setClickListener(new StoryListFragment.OnSectionClickListener() {
				@Override
				public void onClick(Section section) {
					// Routed sections open through the deep-link router. Others open a new
					// SubSectionsActivity with the current page's section as parent, but only when
					// that section has subsections, so a tap otherwise does nothing.
					if (section.hasRoute()) {
						DeepLinkRouter.INSTANCE.openRoute(SubSectionsActivity.this, section.route, section);
					}
					else
					{
						Section parentSection = pagerAdapter.getSection(viewPager.getCurrentItem());

						if (parentSection.subsections != null && parentSection.subsections.size() > 0)
						{
							Intent subIntent = SubSectionsActivity.createIntent(SubSectionsActivity.this, parentSection, section);
							startActivity(subIntent);
						}
					}
				}
			});
			return storyListFragment;
		}

		@Override
		public int getCount()
		{
			// Never below 1, so the pager has one page even before setSections is called.
			return Math.max((sections == null) ? 0 : sections.size(), 1);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return (sections == null) ? POSITION_NONE : sections.indexOf(object);
		}

		public Section getSection(int position)
		{
			return (sections == null) ? null : sections.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			Section section = (sections == null) ? null : sections.get(position);
			return (section == null) ? "" : section.title;
		}
	}

	private class SectionPageListener extends ViewPager.SimpleOnPageChangeListener
	{
		@Override
		public void onPageSelected(int position)
		{
			Section section = pagerAdapter.getSection(position);
			AnalyticsManager.INSTANCE.trackSubcategoryScreen(parentSection.title, section.title);
			AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
			Advertising ads = config.advertising;

			// The interstitial counts only a real change of page after one has been recorded. For
			// example, opening on tab 2 and swiping to 3 just records 3; a later swipe to 4
			// triggers the ad action.
			if (interstitialAd != null && ads.hasInterstitialAd() && lastPage != position && lastPage != lastSelectedIndex)
			{
				interstitialAd.onUserAction(SubSectionsActivity.this, 0);
			}

			lastPage = position;

			// Ad settings are updated only for positions that have a matching tab.
			if (position < tabLayout.getTabCount())
			{
				tabLayout.getTabAt(position);
				updateForSection(section);
			}
		}
	}
}
