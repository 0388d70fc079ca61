/*
 * Drives the traffic and radar map screens under Robolectric. It checks which map view each screen
 * uses, the layer list dialog, the layer legend, the radar camera and the radar frame timestamp.
 * setUp loads the local app config and registers a Play services package. open builds an activity
 * through setup, idles the main looper and returns the MapFragment in the placeholder.
 * openLayerList clicks the layers button and collects the names in the dialog's list. The
 * positions of those names are later used to click rows in the same list.
 */
package com.sydania.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.map.WsiMapView;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.sydania.news.R;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.TrafficMapActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.map.MapView2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Before
    public void setUp() {
        // Runs before each test, including before the traffic test reloads the config partway
        // through.
        AppConfigManager.getInstance().initializeLocally();
        // The device has Play services, which the WSI map asks for.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 9400000;
        // The package goes into the shadow package manager, so the app's package lookups for this
        // name find it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    private static MapFragment open(Class<? extends AppCompatActivity> screen) {
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        // Runs messages posted to the main looper during setup, so the fragment and its views are
        // in place before the lookup.
        ShadowLooper.idleMainLooper();
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frn_layout_fragment_placeholder);
    }

    /** Opens the layer list with the layers button and returns it with the names it shows. */
    private static ListView openLayerList(MapFragment fragment, List<String> names) {
        fragment.getView().findViewById(R.id.frn_button_layers).performClick();
        // The layer list is the standard android list inside the latest dialog shown.
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row, headers included, is cast to LayerItem. names therefore keeps the
            // adapter's positions, so indexOf results can be clicked directly.
            names.add(((MapView2.LayerItem) adapter.getItem(i)).getName());
        }
        return list;
    }

    @Test
    public void trafficMapRunsOnTheWsiMapAndAChosenLayerReachesIt() {
        MapFragment fragment = open(TrafficMapActivity.class);
        ViewGroup container = fragment.getView().findViewById(R.id.container_layout);
        // The map is the container's first child. The cast fails if the traffic screen holds any
        // other map view.
        WsiMapView map = (WsiMapView) container.getChildAt(0);

        List<String> names = new ArrayList<>();
        ListView list = openLayerList(fragment, names);
        // The headers LAYERS and OVERLAYS sit among the entries and count as positions. Only the
        // first seven names are fixed here.
        assertEquals(Arrays.asList("LAYERS", "Radar", "Radar and satellite", "Satellite", "OVERLAYS", "Traffic flow", "Traffic incidents"),
                names.subList(0, 7));
        // Before any choice is made, the selected layer is radarprecipitation.
        assertEquals("radarprecipitation", map.getWSIMap().getSelectedLayer().getKey());
        // The configured map type is ticked; another one is chosen with the layer.
        assertTrue(((MapView2.LayerItem) list.getAdapter().getItem(names.lastIndexOf("Normal"))).isEnabled());
        // lastIndexOf picks the last row with that name. performItemClick needs only the position,
        // so a null view is passed.
        list.performItemClick(null, names.lastIndexOf("Terrain"), 0);
        list.performItemClick(null, names.indexOf("Satellite"), 0);
        // The chosen layer is checked only after the dialog is dismissed and the looper has run.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("satelliteclouds", map.getWSIMap().getSelectedLayer().getKey());

        // The choice is saved with the traffic map's config and checked when the screen opens again.
        AppConfigManager.getInstance().initializeLocally();
        ListView again = openLayerList(open(TrafficMapActivity.class), new ArrayList<String>());
        // Positions from the first list are reused, so the reopened list must have the same rows
        // in the same order.
        assertTrue(((MapView2.LayerItem) again.getAdapter().getItem(names.indexOf("Satellite"))).isEnabled());
        assertTrue(((MapView2.LayerItem) again.getAdapter().getItem(names.lastIndexOf("Terrain"))).isEnabled());
    }

    @Test
    public void trafficMapKeepsOneMapWhenTheScreenIsRecreated() {
        // recreate destroys and rebuilds the activity. The placeholder must then hold exactly one
        // child, not a second map on top of the first.
        TrafficMapActivity screen = Robolectric.buildActivity(TrafficMapActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.frn_layout_fragment_placeholder)).getChildCount());
    }

    @Test
    public void radarMapRunsOnTheWdtMapAndAChosenLayerShowsItsLegend() {
        MapFragment fragment = open(RadarMapActivity.class);
        assertFalse(fragment.getActivity().isFinishing());
        List<String> names = new ArrayList<>();
        ListView list = openLayerList(fragment, names);
        // The radar screen's list has Radar and Clouds as its layers, with OVERLAYS after them.
        assertEquals(Arrays.asList("LAYERS", "Radar", "Clouds", "OVERLAYS"), names.subList(0, 4));
        list.performItemClick(null, names.indexOf("Clouds"), 0);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        ImageView legend = fragment.getView().findViewById(R.id.frn_image_legend);
        // The legend's drawable must have been created from the clouds legend resource once Clouds
        // is chosen.
        assertEquals(R.drawable.img_wdt_map_legend_clouds, Shadows.shadowOf(legend.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void radarCameraGoesToTheConfiguredPlaceAtAZoomFromTheMapWidth() {
        ViewGroup container = open(RadarMapActivity.class).getView().findViewById(R.id.container_layout);
        // Here the container holds a Google Maps MapView, not the WsiMapView the traffic screen
        // uses.
        MapView map = (MapView) container.getChildAt(0);
        CameraPosition[] camera = new CameraPosition[1];
        // The map comes through a callback, so camera[0] is set only once the looper runs below.
        map.getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition());
        ShadowLooper.idleMainLooper();
        // The camera must target these configured coordinates to within a billionth of a degree.
        assertEquals(39.7817, camera[0].target.latitude, 1e-9);
        assertEquals(-89.6501, camera[0].target.longitude, 1e-9);
        // The map is 320 px wide at density 1 and the place's distance is 55 km: 156542 halves 10 times,
        // a view of the region around the place.
        assertEquals(11f, camera[0].zoom, 0f);
    }

    @Test
    public void radarPlayShowsTheFrameTimesFromTheFirstOneAndStopStopsThem() throws Exception {
        TextView timestamp = open(RadarMapActivity.class).getView().findViewById(R.id.frn_timestamp);
        String now = timestamp.getContext().getString(R.string.frn_now);
        // Before playback, the label shows the frn_now string.
        assertEquals(now, timestamp.getText().toString());
        // Clicking the timestamp starts playback.
        timestamp.performClick();
        ShadowLooper.idleMainLooper();
        String first = timestamp.getText().toString();
        // parse throws ParseException unless the label is a short time in the default locale,
        // which fails the test.
        DateFormat.getTimeInstance(DateFormat.SHORT).parse(first);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one more second of looper time, a different frame time is shown.
        assertNotEquals(first, timestamp.getText().toString());

        // A second click stops playback, and within a second the label is back to the frn_now
        // string.
        timestamp.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(now, timestamp.getText().toString());
    }
}
