/*
 * Shows a radar map for a weather location, using the config's radar block for the map layout, ad
 * settings and default layers. onCreate picks the location by the name extra, falling back to the
 * selected location, then builds the toolbar and adds a MapFragment. If the config has no radar
 * block, onCreate finishes the activity instead. onPostCreate centers the map: a manual location
 * gets its center point from a device location fix, and other locations are shown directly.
 * Location connect and disconnect are paired in onStart and onStop, and location permission and
 * settings results are routed to the location manager first.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.fragment.MapFragment;
import com.sydania.news.location.GooglePlayLocationManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.MapConfig;
import com.sydania.news.model.config.conditions.WeatherConfig;

public final class RadarMapActivity extends BaseActivity {

    private ConditionsLocation location;
    private MapFragment fragment;
    private AppConfig appConfig;
    private MapConfig mapConfig;

    public static Intent createIntent(Context context, String locationName) {
        return new Intent(context, RadarMapActivity.class)
                .putExtra("location_name", locationName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appConfig = AppConfigManager.getInstance().getCurrentConfig();

        String locationName = getIntent().getStringExtra("location_name");
        // With no name extra, or a name that matches no configured location, location stays null
        // and the fallback below applies.
        if(!TextUtils.isEmpty(locationName)) {

            for (ConditionsLocation conditionsLocation : appConfig.currentConditionsLocations) {
                // The first location whose name equals the extra exactly wins.
                if (conditionsLocation.name.equals(locationName)) {
                    location = conditionsLocation;
                    break;
                }
            }
        }

        if(location == null) {
            location = appConfig.getSelectedLocation();
        }


        WeatherConfig.WeatherBlock weatherBlock = appConfig.weather.getRadarBlock();
        if (weatherBlock != null) {
            // Ads are suppressed when the map config disables them, and the first ad target of the
            // map config is used.
            mapConfig = weatherBlock.mapConfig.load();
            setBannerSuppressed(!mapConfig.showAds);
            setAdTarget(mapConfig.getFirstAdTarget());
            setContentView(R.layout.frn_activity_radar_map);
            Toolbar toolbar = (Toolbar) findViewById(R.id.frn_toolbar);
            ImageView logo = (ImageView) findViewById(R.id.frn_image_logo);
            setSupportActionBar(toolbar);
            loadLogo(logo);
            setupActionBar();

            // After recreation the fragment manager already holds the map fragment, so it is
            // looked up by container id before a new one is created.
            fragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.frn_layout_fragment_placeholder);
            if (fragment == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // 2: radar map type
                fragment = MapFragment.newInstance(2);
                fragmentTransaction.add(R.id.frn_layout_fragment_placeholder, fragment);
                fragmentTransaction.commit();
            }
        } else {
            Log.e("RadarMapActivity", "No radar map block found. finish activity");
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // fragment is null only when onCreate found no radar block.
        if (fragment != null) {
            // For a manual location the device location is requested, and the fix becomes that
            // location's center point. Without a fix the config's default location is shown
            // instead.
            if (location.isManual) {
                GooglePlayLocationManager.getInstance().connect(this);
                GooglePlayLocationManager.getInstance().requestLocation(new GooglePlayLocationManager.LocationReadyListener() {
                    @Override
                    public void onLocationReady() {
                        Location location = GooglePlayLocationManager.getInstance().getLastLocation();
                        if(location != null) {
                            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                            // The qualified name is needed because the local Location variable
                            // shadows the location field.
                            RadarMapActivity.this.location.setCenterPoint(latlng);
                            showLocation(RadarMapActivity.this.location);
                        } else {
                            showLocation(appConfig.getDefaultLocation());
                        }
                        // The default layers and overlays are applied again once the asynchronous
                        // location result has been shown.
                        fragment.applyLayerSelection(mapConfig.defaultLayer, mapConfig.defaultOverlays, 2);
                    }
                });
            } else {
                showLocation(location);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects on every start and applies the default layer selection, paired with the
        // disconnect in onStop.
        GooglePlayLocationManager.getInstance().connect(this);
        fragment.applyLayerSelection(mapConfig.defaultLayer, mapConfig.defaultOverlays, 2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GooglePlayLocationManager.getInstance().disconnect(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location manager handles its own request codes and returns true for them; any other
        // result goes to the default handling.
        if (!GooglePlayLocationManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Permission results go to the location manager first, and only unhandled ones reach the
        // default handling.
        if (!GooglePlayLocationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected InterstitialPolicy getInterstitialPolicy() {
        return InterstitialPolicy.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    /**
     * The false flag is always passed for the map view shown here.
     */
    private void showLocation(ConditionsLocation location) {
        fragment.showConfigWithFlag(mapConfig, location, false);
    }
}
