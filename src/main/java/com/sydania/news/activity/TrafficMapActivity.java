package com.sydania.news.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;

/**
 * Shows the traffic map fragment. Manual locations are centered on the
 * device's last known location once it is available, falling back to the
 * default location from the app config.
 */
public final class TrafficMapActivity extends BaseActivity
{
	private AppConfig appConfig;
	private MapConfig mapConfig;
	private MapFragment mapFragment;

	//region Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		appConfig = AppConfigManager.getInstance().getCurrentConfig();
		// The traffic map config must be present, because it is read here without null checks.
		mapConfig = appConfig.trafficMap.config.getMapConfig();

		// This activity should suppress ads if the map config suppresses ads
		setBannerSuppressed(!mapConfig.showAds);
		setAdTarget(mapConfig.getFirstAdTarget());

		setContentView(R.layout.frn_activity_traffic_map);

		Toolbar toolbar = (Toolbar)findViewById(R.id.frn_toolbar);
		ImageView logo = (ImageView)findViewById(R.id.frn_image_logo);
		setSupportActionBar(toolbar);
		loadLogo(logo);

		setupActionBar();

		// Inflate the map fragment into place
		FragmentManager fm = getSupportFragmentManager();
		mapFragment = (MapFragment)fm.findFragmentById(R.id.frn_layout_fragment_placeholder);
		if (mapFragment == null) {
			FragmentTransaction ft = fm.beginTransaction();

			mapFragment = MapFragment.newInstance(1);
			ft.add(R.id.frn_layout_fragment_placeholder, mapFragment);

			ft.commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// This is final because the listener reads it later. For manual locations the device's
		// last position is written into this location before it is shown.
		final ConditionsLocation location = appConfig.getSelectedLocation();

		// Manual locations require a location to be retrieved
		if (location.isManual)
		{
			// Connect the location manager, then make the last location request
			GooglePlayLocationManager locationManager = GooglePlayLocationManager.getInstance();
			// onStart has already connected by the time onPostCreate runs. connect is called again
			// here right before the request.
			locationManager.connect(this);
			locationManager.requestLocation(new GooglePlayLocationManager.LocationReadyListener()
			{
				@Override
				public void onLocationReady()
				{
					GooglePlayLocationManager locationManager = GooglePlayLocationManager.getInstance();
					Location lastLocation = locationManager.getLastLocation();

					// Present the updated location to the map, else present the
					// default location in the absence of one
					if (lastLocation != null) {
						LatLng centerPoint = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
						location.setCenterPoint(centerPoint);
						showLocation(location);
					}
					else {
						showLocation(appConfig.getDefaultLocation());
					}

					// The default layers are applied after a location is shown, and again on every
					// onStart.
					mapFragment.applyLayerSelection(mapConfig.defaultLayer, mapConfig.defaultOverlays, 1);
				}
			});
		}
		else {
			// Other locations are shown directly
			showLocation(location);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Connect the location manager right away, as it may require permissions
		GooglePlayLocationManager locationManager = GooglePlayLocationManager.getInstance();
		locationManager.connect(this);
		// onStart runs before onPostCreate, so on first launch the layers are applied before any
		// location is shown.
		mapFragment.applyLayerSelection(mapConfig.defaultLayer, mapConfig.defaultOverlays, 1);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		GooglePlayLocationManager locationManager = GooglePlayLocationManager.getInstance();
		// This pairs with the connect in onStart, so the manager is connected only while the
		// activity is visible.
		locationManager.disconnect(this);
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
	protected InterstitialPolicy getInterstitialPolicy()
	{
		return InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER;
	}


	//endregion

	//region Support Methods

	private void showLocation(ConditionsLocation location)
	{
		mapFragment.showConfig(mapConfig, location);
	}

	//endregion
}
