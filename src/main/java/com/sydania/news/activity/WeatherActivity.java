/*
 * Shows the weather screen: onCreate applies the weather config's ad settings and the brand
 * background color, then adds or recovers a single WeatherFragment by its class-name tag. The
 * shared location manager is connected in onStart and disconnected in onStop, and it gets the
 * first chance at activity and permission results. Back presses go to the fragment before the
 * default handling.
 */
package com.sydania.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydania.news.R;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.fragment.WeatherFragment;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.conditions.WeatherConfig;

/**
 * Hosts the weather fragment
 */
public final class WeatherActivity extends BaseActivity
{
	//region Fields

	private WeatherFragment weatherFragment;

	//endregion

	//region Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The weather config can be missing; in that case no ad suppression or ad target is set
		// here.
		WeatherConfig weatherConfig = AppConfigManager.getInstance().getCurrentConfig().weather;

		if (weatherConfig != null)
		{
			boolean showAds = weatherConfig.showAds;

			// Suppress ads when the weather config disables them
			setBannerSuppressed(!showAds);
			setAdTarget(weatherConfig.getFirstAdTarget());
		}

		setContentView(R.layout.frn_activity_weather);

		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.frn_layout_root);
		BrandCustomization appTheme = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;

		if (appTheme != null)
		{
			rootLayout.setBackgroundColor(appTheme.backgroundColor);
		}

		Toolbar toolbar = (Toolbar)findViewById(R.id.frn_toolbar);
		ImageView logo = (ImageView)findViewById(R.id.frn_image_logo);
		setSupportActionBar(toolbar);
		loadLogo(logo);
		setupActionBar();

		// Add the weather fragment on first launch, reuse it after a restore
		if (savedInstanceState == null)
		{
			// On a first launch, a new fragment is added with its simple class name as the tag,
			// which is how the else branch finds it again after the activity is recreated.
			weatherFragment = new WeatherFragment();

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.frn_layout_container, weatherFragment, WeatherFragment.class.getSimpleName());
			// commitAllowingStateLoss lets the transaction commit even if the activity state has
			// already been saved.
			ft.commitAllowingStateLoss();
		}
		else
		{
			FragmentManager fm = getSupportFragmentManager();
			weatherFragment = (WeatherFragment)fm.findFragmentByTag(WeatherFragment.class.getSimpleName());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Connect the location manager right away, as it may require permissions
		GooglePlayLocationManager.getInstance().connect(this);
		// Runs on every start, so returning to the screen counts as another weather view.
		AnalyticsManager.INSTANCE.trackWeatherScreen();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Pairs with the connect call in onStart, so the location manager stays connected only
		// between start and stop.
		GooglePlayLocationManager.getInstance().disconnect(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Let the location manager handle its own results first
		if (!GooglePlayLocationManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Permission results go to the location manager first as well
		if (!GooglePlayLocationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The fragment gets the back press first; the activity handles it only when handleBack
		// returns false.
		if (!weatherFragment.handleBack())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected InterstitialPolicy getInterstitialPolicy()
	{
		return InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER;
	}

	//endregion
}
