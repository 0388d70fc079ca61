/*
 * Hosts a Google Maps MapView inside a FrameLayout and connects weather, geo data, location and
 * traffic overlays to it, forwarding the host's lifecycle calls to the map, the overlays and the
 * radar managers. Construction picks up a settings manager from the context, or builds one, and
 * then requests the map asynchronously. onMapReady creates the inner MapControllerImpl, which
 * installs itself as the map's camera, click and marker listener; it then builds the overlays and
 * registers the listeners. Overlay update callbacks pass through OverlayListener as numbered
 * Handler messages, and handleMessage relays them to the MapEventListener delegate. Touches are
 * watched so that overlay touch-end and camera-move notifications wait until a gesture has
 * settled. Camera snapshots are borrowed from a static object pool and returned after each round
 * of notifications.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.CameraChangeListener;
import com.belronor.android.framework.map.overlay.CameraSnapshot;
import com.belronor.android.framework.map.overlay.GeoCalloutListener;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.MapOverlayType;
import com.belronor.android.framework.map.overlay.MapTapListener;
import com.belronor.android.framework.map.overlay.ViewportListener;
import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.overlay.geodata.GeoDataOverlay;
import com.belronor.android.framework.map.overlay.geodata.GeoDataOverlayFactory;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayUpdateListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.location.model.UserLocationSource;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerOverlay;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerOverlayFactory;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerResultListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerUpdateListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerUpdateResult;
import com.belronor.android.framework.map.settings.AlphaCurve;
import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.Interval;
import com.belronor.android.framework.map.settings.IntervalUnit;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayListener;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.GeoObject;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.maptype.MapTypeSettings;
import com.belronor.android.framework.map.settings.maptype.MapTypeChangeListener;
import com.belronor.android.framework.map.settings.traffic.InrixApiConfig;
import com.belronor.android.framework.map.settings.traffic.TrafficSettings;
import com.belronor.android.framework.map.settings.traffic.TrafficSettingsBuilder;
import com.belronor.android.framework.map.settings.sweep.LayerMap;
import com.belronor.android.framework.map.settings.sweep.LayerSettings;
import com.belronor.android.framework.map.settings.sweep.LayerSource;
import com.belronor.android.framework.map.settings.sweep.LayerStyle;
import com.belronor.android.framework.map.settings.sweep.PlaybackMode;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.map.settings.sweep.SettingsListener;
import com.belronor.android.framework.map.settings.sweep.SettingsSnapshot;
import com.belronor.android.framework.map.settings.sweep.SweepArmLength;
import com.belronor.android.framework.map.settings.sweep.SweepArmSpeed;
import com.belronor.android.framework.map.settings.sweep.TimeDirection;
import com.belronor.android.framework.radar.RadarStatusManager;
import com.belronor.android.framework.radar.SmartRadarManager;
import com.belronor.android.framework.utils.ContextUtils;
import com.belronor.android.framework.utils.ImageUtils;
import com.belronor.android.framework.utils.ProgressIndicator;
import com.belronor.android.framework.utils.UnitConverter;
import com.belronor.android.framework.utils.pool.InstanceFactory;
import com.belronor.android.framework.utils.pool.ObjectPool;
import com.belronor.android.framework.utils.pool.ObjectPools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The host must forward its own lifecycle calls (onCreate, onStart, onResume, onSaveInstanceState,
 * onPause, onStop, onDestroy, onLowMemory) to this view, as the Google Maps MapView requires. Most
 * overlay work is skipped until onMapReady has created the controller.
 */
@SuppressWarnings("deprecation")
public class WsiMapView extends FrameLayout implements Handler.Callback, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {
   
   private final static String LOG_TAG="at";
   
   /**
    * Created in the constructor and added as child 0, so the placeholder view, progress bar and
    * callout all draw above it.
    */
   private MapView mapView;
   
   /**
    * Receives results from handleMessage and OverlayListener. Every call site checks it for null,
    * so once onDestroy clears it, messages still queued are dropped quietly.
    */
   private MapEventListener delegate;
   
   /**
    * Stays null until onMapReady runs with a non-null map. onStart, onResume and onLayout skip
    * listener and overlay work while it is null.
    */
   private MapControllerImpl mapController;
   
   /**
    * Written only in onMapReady. The volatile modifier makes the written reference visible to
    * reads on other threads.
    */
   private volatile GoogleMap googleMap;
   
   /**
    * Called once the controller exists, either from onMapReady or at once from
    * setOnMapReadyCallback when the map is already ready.
    */
   private OnMapReadyCallback mapReadyCallback;
   
   /**
    * Last value of isShown() that was passed on to the overlays. It starts false, so the first
    * layout that finds the view shown, with overlays present, reports true.
    */
   private boolean mapVisible;
   
   /**
    * Settings that the overlays, controller and callout read. The constructor takes them from
    * settingsProvider, and setSettingsHolder may replace them, rebuilding the overlays.
    */
   protected MapSettings settingsHolder;
   
   /**
    * Non-null from showGeoCallout until removeCallout. onSaveInstanceState uses its presence as
    * the "callout shown" flag.
    */
   protected GeoCalloutView calloutView;
   
   /**
    * Built lazily by getZoomControls and discarded in onStop, so each start gets a fresh instance.
    */
   private ZoomControlsView zoomControls;
   
   private boolean resumed=false;
   /**
    * Bundle restored in onCreate and handed to the next GeoCalloutView so a re-created callout can
    * restore its own state.
    */
   private Bundle calloutState;
   /**
    * Restored from the saved state. When true and no callout view exists, onResume rebuilds the
    * callout from calloutItems and calloutPoint.
    */
   private boolean calloutShown;
   private List<GeoOverlayItem> calloutItems;
   private LatLng calloutPoint;
   /**
    * Mirrors whether the editor's display mode is LOOPING, as last reported through
    * onRasterLayerSettingsChanged. freezeSettings reads it to decide whether to stop playback.
    */
   private boolean loopingEnabled;
   /**
    * Together with listenersStopped this makes register and unregister run once per cycle:
    * registerListeners sets this flag and clears the other, and unregisterListeners does the
    * reverse.
    */
   private boolean listenersRegistered;
   private boolean listenersStopped;
   /**
    * Set by freezeSettings and cleared by registerListeners, so repeated pause, stop or save calls
    * freeze the editor only once.
    */
   private boolean settingsFrozen;
   /**
    * Looping state captured by freezeSettings and saved to the bundle. registerListeners consumes
    * it to switch playback back to LOOPING.
    */
   private boolean rasterLayerLooping;
   /**
    * Defaults to true. It is saved and restored with the instance state and exposed through the
    * controller's isShowPinEnabled.
    */
   private boolean showPinEnabled=true;
   private int bottomOffset;
   
   /**
    * Camera position from the saved bundle or from onStop. onMapReady applies it once, when it
    * builds the controller.
    */
   private CameraPosition savedCameraPosition;
   
   private SmartRadarManager smartRadarManager;
   private RadarStatusManager radarStatusManager;
   
   private SettingsManager settingsProvider;
   private RasterLayerOverlay rasterOverlay;
   private GeoDataOverlay geoDataOverlay;
   private UserLocationSource locationSource;
   private MapOverlay locationOverlay;
   private GestureDetectorCompat gestureDetector;
   private ProgressIndicator progressIndicator;
   /**
    * Handler(Callback) binds to the looper of the thread that constructs the view, so
    * handleMessage and every delegate call it makes run there.
    */
   private final Handler handler=new Handler(this);
   /**
    * MATCH_PARENT parameters used when showCallout adds the callout view.
    */
   private final FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
   private final OverlayListener overlayListener=new OverlayListener();
   /**
    * Reused by onCameraIdle for the screen-corner projections instead of allocating new points on
    * each camera change.
    */
   private final Point screenBottomLeft=new Point();
   private final Point screenTopRight=new Point();
   /**
    * One overlay per MapOverlayType, kept in enum order by the EnumMap. It stays null until
    * initOverlays runs, which is why so many methods check it.
    */
   private Map<MapOverlayType, MapOverlay> overlays;
   
   /**
    * Gesture state fed by dispatchTouchEvent and the detector callbacks and resolved by message 5
    * in handleMessage. touchDown stays true from the first ACTION_DOWN until resetGestureState.
    */
   private boolean touchDown;
   private boolean gestureCheckPending;
   private String lastGesture;
   /**
    * Highest pointer count seen during the current touch sequence, not the current count.
    */
   private int pointerCount;
   /**
    * Last camera position reported while a touch was down. Message 5 replays the move for it once
    * the gesture ends.
    */
   private CameraPosition pendingCameraPosition;
   
   /**
    * mapId is used only when the context supplies no SettingsProvider, to build the SdkMapConfig
    * for a new MapSettingsManager.
    */
   public WsiMapView(Context context, String mapId) {
      super(context);
      
      // In a layout editor preview nothing is built, so mapView and every other field stay null.
      @SuppressWarnings("ConstantConditions")
      boolean isInEditMode=isInEditMode();
      if(isInEditMode) return;
      
      try {
         this.mapView=new MapView(context);
         initialize(mapId, context);
      } catch(Exception ex) {
         // Any failure while building the MapView or the settings is logged and then rethrown, so
         // construction fails rather than leaving a half-built view.
         Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);
         
         throw ex;
      }
   }
   
   /**
    * Adds the map at index 0, a plain View at index 1 and a centred progress bar on top. It then
    * chooses the settings source, looks up an optional location source and asks for the map. The
    * getMapAsync here and the one in onCreate can both reach onMapReady, which builds the
    * controller only once.
    */
   private void initialize(final String mapId, final Context context) {
      final FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      
      addView(mapView, 0, layoutParams);
      addView(new View(context), 1, layoutParams);
      
      final LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final ProgressBar progressBar=(ProgressBar)inflater.inflate(R.layout.wsi_map_progress_indicator, null);
      
      progressIndicator=new ProgressIndicator(progressBar);
      
      final FrameLayout.LayoutParams progressLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      progressLayoutParams.gravity=Gravity.CENTER;
      
      addView(progressBar, progressLayoutParams);
      // Starts the progress indicator from a known state.
      progressIndicator.reset();
      
      final Context applicationContext=context.getApplicationContext();
      
      SettingsProvider provider=null;
      
      // The activity context is checked before the application context, so a SettingsProvider on
      // the activity takes precedence over one on the application.
      if(context instanceof SettingsProvider) {
         provider=(SettingsProvider)context;
      } else if(applicationContext instanceof SettingsProvider) {
         provider=(SettingsProvider)applicationContext;
      }
      
      // Without a provider, the view sets up the shared DebugLog, ContextUtils and UnitConverter
      // itself, with the display density as the unit scale, and builds a private
      // MapSettingsManager from mapId.
      if(provider==null) {
         DebugLog.init(context.getApplicationInfo(), true);
         ContextUtils.init(applicationContext);
         
         UnitConverter.setScale(context.getResources().getDisplayMetrics().density);
         
         settingsProvider=new MapSettingsManager(applicationContext);
         settingsProvider.initialize(SdkMapConfig.create(mapId));
      } else {
         settingsProvider=provider.getSettings();
      }
      
      settingsHolder=settingsProvider.getSettings(1);
      
      // The location source is optional. When neither context provides one, initOverlays skips the
      // location overlay and getPinPosition returns null.
      if(context instanceof LocationSourceProvider) {
         locationSource=((LocationSourceProvider)context).getLocationSource();
      } else if(applicationContext instanceof LocationSourceProvider) {
         locationSource=((LocationSourceProvider)applicationContext).getLocationSource();
      }
      
      mapView.getMapAsync(this);
   }
   
   /**
    * Forwards focus changes to every overlay. It is a no-op before the overlays exist.
    */
   private void dispatchWindowFocus(final boolean hasFocus) {
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onWindowFocusChanged(hasFocus);
         }
      }
   }
   
   /**
    * Reads the installed Google Play services package and records its versionCode in DebugLog. The
    * result is true only when versionCode is at least 9400000: for example, 9300000 gives false. A
    * missing package also gives false, and DebugLog keeps its previous value.
    */
   public static boolean isMapsServiceAvailable(final Context context) {
      boolean available=false;
      
      try {
         final PackageManager manager=context.getPackageManager();
         final PackageInfo     info=manager.getPackageInfo("com.google.android.gms", PackageManager.GET_META_DATA);
         
         DebugLog.googlePlayServicesVersion=info.versionCode;
         available=DebugLog.googlePlayServicesVersion>=9400000;
      } catch(PackageManager.NameNotFoundException ex) {
         // Google Play services are not installed
      }
      
      return available;
   }
   
   /**
    * Returns the layer definition registered under name, creating and registering a
    * TeSerra30-backed one when none exists. A second call with the same name returns the stored
    * definition unchanged, even if teserraId differs. In every case teserraId is added to the
    * editor's TESERRA_3_0 provider ids.
    */
   private LayerSource getLocalRadarDef(final String teserraId, final String name) {
      // The cast requires settingsProvider to be a MapSettingsManager, as it is when the
      // constructor built it; another SettingsManager type throws ClassCastException here.
      final MapSettingsManager manager=(MapSettingsManager)settingsProvider;
      final SettingsEditor editor=settingsProvider.getSetting(SettingsEditor.class);
      final LayerSettings layerSettings=new LayerSettings();
      
      layerSettings.setReverse(true);
      
      LayerSource layerSource=manager.getConfiguration().getLayerDefinitions().get(name);
      
      if(layerSource==null) {
         layerSource=new LayerSource();
         layerSource.setDataProvider(DataKind.fromName("TeSerra30").getDataProvider());
         
         final Map<String, String> defaultConfig=new HashMap<>();
         // The only parameter of a new definition is teserra30PastLayerId, carrying the supplied
         // id.
         defaultConfig.put("teserra30PastLayerId", teserraId);
         layerSource.setParameters(defaultConfig);
         layerSource.setId(name);
         
         // Storing the definition in the shared configuration is what lets later lookups by the
         // same name find it.
         manager.getConfiguration().getLayerDefinitions().put(name, layerSource);
      }
      
      // Failures while adding the id are only logged, so the caller still gets the definition.
      try {
         addTesseraId(teserraId);
         
         DebugLog.debug(LOG_TAG, String.format("getLocalRadarDef %s #TesserIds=%d", name, editor.getProviderLayerIds(DataKind.TESERRA_3_0).size()));
      } catch(Exception ex) {
         Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);
      }
      
      return layerSource;
   }
   
   /**
    * Creates the shared raster and geo data overlays first, because every per-type overlay is
    * built from them. It then creates one overlay per MapOverlayType in enum order and records the
    * location-based one separately for pin queries.
    */
   private void initOverlays(final Context context) {
      rasterOverlay=RasterLayerOverlayFactory.create(context, settingsHolder);
      geoDataOverlay=GeoDataOverlayFactory.create(context, settingsHolder);
      overlays=new EnumMap<MapOverlayType, MapOverlay>(MapOverlayType.class);
      
      for(final MapOverlayType overlayType : MapOverlayType.values()) {
         // With no location source the location-based type gets no entry in the map, and
         // locationOverlay keeps its current value.
         if(MapOverlayType.LOCATION_BASED_OVERLAY==overlayType && locationSource==null) {
            DebugLog.info(LOG_TAG, "initialize :: skipping locaiton based overlay because location source is not available");
            continue;
         }
         
         final MapOverlay overlay=overlayType.createOverlay(context, rasterOverlay, geoDataOverlay, locationSource, settingsHolder);
         if(MapOverlayType.LOCATION_BASED_OVERLAY==overlayType) {
            locationOverlay=overlay;
         }
         
         overlays.put(overlayType, overlay);
      }
   }
   
   /**
    * Destroys only the two shared overlays. Callers call onDestroy on the per-type overlays
    * themselves.
    */
   private void releaseOverlayResources() {
      if(rasterOverlay!=null) {
         rasterOverlay.destroy();
      }
      
      if(geoDataOverlay!=null) {
         geoDataOverlay.destroy();
      }
   }
   
   /**
    * Returns all gesture tracking to idle. It runs when a gesture has been resolved, when
    * listeners are unregistered and before a deferred camera move is replayed.
    */
   private void resetGestureState() {
      touchDown=false;
      pendingCameraPosition=null;
      lastGesture=null;
      gestureCheckPending=false;
      pointerCount=0;
   }
   
   /**
    * Lists the gestures after which message 5 keeps polling until the camera settles. A tap or
    * long press resolves at once instead.
    */
   private boolean isGestureActive() {
      return "scroll".equals(lastGesture) ||
             "fling".equals(lastGesture) ||
             isDoubleTapGesture()        ||
             isDownWithTwoPointers();
   }
   
   /**
    * True only when the detector last reported onDown and the highest pointer count seen is
    * exactly 2. A three-finger touch gives false.
    */
   private boolean isDownWithTwoPointers() {
      return "down".equals(lastGesture) && 2==pointerCount;
   }
   
   private boolean isDoubleTapGesture() {
      return "doubleTap".equals(lastGesture) || "doubleTapEvent".equals(lastGesture);
   }
   
   /**
    * dispatchTouchEvent calls this only on the first ACTION_DOWN after a reset, so a quick second
    * tap does not start the overlays' touch handling again.
    */
   private void onTouchDownOverlays() {
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onTouchStarted();
         }
      }
   }
   
   /**
    * Sent from message 5 only after the gesture has settled, so overlays see one start and one end
    * per touch sequence.
    */
   private void onTouchUpOverlays() {
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onTouchEnded();
         }
      }
   }
   
   /**
    * The delegate may display the callout itself by returning true from onShowGeoCallout;
    * otherwise it is added full size above the map. The slide-in animation is attached either way.
    * Message 6 triggers this 200 ms after showGeoCallout.
    */
   private void showCallout() {
      final boolean overridden=null!=delegate && delegate.onShowGeoCallout(calloutView, calloutView.getDataType());
      
      if(!overridden) {
         addView(calloutView, layoutParams);
      }
      
      calloutView.setAnimation(createCalloutAnimation());
      calloutShown=false;
   }
   
   /**
    * Starts one map width to the right and slides to x 0 over 150 ms. fillAfter keeps the callout
    * at its end position.
    */
   private Animation createCalloutAnimation() {
      final Animation animation=new TranslateAnimation((float)mapView.getWidth(), 0f, 0f, 0f);
      
      animation.setDuration(150);
      animation.setFillAfter(true);
      
      return animation;
   }
   
   /**
    * Zoom in and zoom out animate by one level. Centre animates to the location pin at zoom 6, or
    * only to zoom 6 when there is no pin.
    */
   private void createZoomControls() {
      zoomControls=new ZoomControlsView(mapView.getContext());
      zoomControls.setZoomListener(new ZoomControlsView.ZoomListener() {
         @Override
         public void onZoomOut() {
            getGoogleMap().animateCamera(CameraUpdateFactory.zoomOut());
         }
         
         @Override
         public void onZoomIn() {
            getGoogleMap().animateCamera(CameraUpdateFactory.zoomIn());
         }
         
         @Override
         public void onCenter() {
            final LatLng position=getPinPosition();
            
            if(position==null) {
               getGoogleMap().animateCamera(CameraUpdateFactory.zoomTo(6.0f));
            } else {
               getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(position, 6.0f));
            }
         }
      });
   }
   
   /**
    * Requires mapController, rasterOverlay and geoDataOverlay to exist; every caller checks
    * mapController first. It hooks the settings listeners, starts the raster overlay, subscribes
    * the geo overlay to camera changes and starts it, and then restores looping before the editor
    * listener is added.
    */
   private void registerListeners() {
      if(!listenersRegistered) {
         listenersRegistered=true;
         
         settingsHolder.getSetting(MapTypeSettings.class).addListener(mapController);
         settingsHolder.getSetting(GeoOverlaySettings.class).addListener(overlayListener);
         
         // The frozen looping flag is read and cleared at once, so an old value cannot switch
         // looping back on during a later registration.
         final boolean restoreLooping=rasterLayerLooping;
         rasterLayerLooping=false;
         
         rasterOverlay.addListener((RasterLayerUpdateListener)overlayListener);
         rasterOverlay.addListener((RasterLayerResultListener)overlayListener);
         rasterOverlay.start();
         
         mapController.addOverlayListener(geoDataOverlay);
         
         final GeoOverlaySettings geoDataSettings=settingsHolder.getSetting(GeoOverlaySettings.class);
         
         // The geo overlay can start only after its settings are initialized; otherwise message 7
         // polls for them.
         if(geoDataSettings.isInitialized()) {
            geoDataOverlay.addListener(overlayListener);
            geoDataOverlay.start();
         } else {
            // Retried from handleMessage until the geo data settings are ready
            handler.sendEmptyMessage(7);
         }
         
         final SettingsEditor editor=settingsHolder.getSetting(SettingsEditor.class);
         // Restores the LOOPING mode that freezeSettings switched to STATIC. For example, looping
         // during onPause gives rasterLayerLooping true, and the next registration sets LOOPING
         // again.
         if(loopingEnabled || restoreLooping) {
            editor.setDisplayMode(PlaybackMode.LOOPING);
         }
         
         editor.addListener(overlayListener);
         
         listenersStopped=false;
         settingsFrozen=false;
      }
   }
   
   /**
    * Undoes registerListeners and tolerates overlays that were never created. It also drops queued
    * messages 1 to 5 and 7 and resets the gesture state. Message 6, the pending callout display,
    * is left queued. Because listenersStopped starts false, the first call does its work even if
    * registration never happened.
    */
   private void unregisterListeners() {
      if(!listenersStopped) {
         listenersStopped=true;
         
         settingsHolder.getSetting(MapTypeSettings.class).removeListener(mapController);
         settingsHolder.getSetting(GeoOverlaySettings.class).removeListener(overlayListener);
         settingsHolder.getSetting(SettingsEditor.class).removeListener(overlayListener);
         
         if(rasterOverlay!=null) {
            rasterOverlay.stop();
            rasterOverlay.removeListener((RasterLayerUpdateListener)overlayListener);
            rasterOverlay.removeListener((RasterLayerResultListener)overlayListener);
         }
         
         handler.removeMessages(7);
         
         if(geoDataOverlay!=null) {
            geoDataOverlay.stop();
            geoDataOverlay.removeListener(overlayListener);
         }
         
         handler.removeMessages(1);
         handler.removeMessages(2);
         handler.removeMessages(3);
         handler.removeMessages(4);
         handler.removeMessages(5);
         
         resetGestureState();
         
         if(mapController!=null) {
            mapController.removeOverlayListener(geoDataOverlay);
         }
         
         listenersRegistered=false;
      }
   }
   
   /**
    * Records the current looping state, switches a looping editor to STATIC and disables the
    * editor. The freeze lasts until registerListeners runs; onDestroy only re-enables the editor.
    * It runs before state is saved and on pause, stop and detach.
    */
   private void freezeSettings() {
      if(!settingsFrozen) {
         rasterLayerLooping=loopingEnabled;
         
         final MapSettings sh=settingsHolder;
         if(null!=sh) {
            final SettingsEditor editor=sh.getSetting(SettingsEditor.class);
            
            if(null!=editor) {
               if(loopingEnabled) {
                  editor.setDisplayMode(PlaybackMode.STATIC);
               }
               
               editor.setEnabled(false);
            }
         }
         
         settingsFrozen=true;
      }
   }
   
   /**
    * Ensures a definition exists for name, then reuses the LayerSettings already stored under name
    * in the editor's layer map, or creates one. It overwrites the layer's fields from the
    * arguments and fixed defaults and adds it to the map. The editor here comes from
    * settingsProvider, not settingsHolder.
    */
   @SuppressWarnings("SameParameterValue")
   public LayerSettings addLocalRadarLayer(String teserraId, String name, LatLng pos, SweepArmLength sweepArmLength, SweepArmSpeed refreshRate, float scale, int z_index) {
      final LayerSource definition=getLocalRadarDef(teserraId, name);
      
      final SettingsEditor editor=settingsProvider.getSetting(SettingsEditor.class);
      final LayerMap map=editor.getLayerMap();
      
      LayerSettings layerSettings=map.get(name);
      
      if(layerSettings==null) {
         layerSettings=new LayerSettings();
      }
      
      layerSettings.setReverse(true);
      layerSettings.setLayerSource(definition);
      layerSettings.addUnitLabel("", "LegendsPrecipitation.png");
      layerSettings.setIcon(ImageUtils.toDrawable(ImageUtils.loadAsset("MapSettingsIconPrecipRadar.png"), getContext(), -1));
      layerSettings.setMergedLabels(false);
      layerSettings.setLooping(true);
      layerSettings.setZIndex(z_index);
      layerSettings.setTimeConfig(sweepArmLength);
      layerSettings.setScale(scale);
      layerSettings.setLocation(pos);
      layerSettings.setLegend(refreshRate);
      // The layer's label for the device's current language is the supplied name.
      layerSettings.putLanguageLabel(Locale.getDefault().getLanguage(), name);
      layerSettings.setStyle(new LayerStyle(AlphaCurve.PERCENT, 5));
      layerSettings.setConfig(new Interval(IntervalUnit.MIN, 5));
      
      map.addLayer(layerSettings);
      
      DebugLog.debug(LOG_TAG, String.format("addLocalRadarLayer %s #layers=%d", layerSettings.getLanguageLabel(getContext()), map.size()));
      
      return layerSettings;
   }
   
   /**
    * Always adds the global layout listener; onStop removes it. Listener registration and overlay
    * start happen here only when the controller already exists; otherwise onMapReady does them.
    */
   public void onStart() {
      getViewTreeObserver().addOnGlobalLayoutListener(this);
      
      DebugLog.debug(LOG_TAG, "onStart");
      
      if(mapController!=null) {
         registerListeners();
         
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onStart();
         }
      }
      
      if(radarStatusManager!=null) {
         radarStatusManager.start();
      }
   }
   
   /**
    * Passes the nested "GoogleMapBundle" entry to MapView.onCreate and then restores the callout,
    * looping, pin and camera state. MapsInitializer runs first so map factory classes work. A
    * missing show-pin key reads as false, not as the field's default of true.
    */
   @SuppressWarnings("unchecked")
   public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
      DebugLog.debug(LOG_TAG, "onCreate :: savedInstanceState = " + savedInstanceState);
      
      MapsInitializer.initialize(getContext());
      
      Bundle internalBundle=null;
      
      if(savedInstanceState!=null) {
         internalBundle=savedInstanceState.getBundle("GoogleMapBundle");
      }
      
      mapView.onCreate(internalBundle);
      
      if(savedInstanceState!=null) {
         // Sets this class's loader on the bundle so Parcelables from this library, such as the
         // callout items, can be unmarshalled.
         savedInstanceState.setClassLoader(getClass().getClassLoader());
         
         calloutState=savedInstanceState.getBundle("param_map_geo_callout_state");
         calloutShown=savedInstanceState.getBoolean("param_map_geo_callout_showed");
         calloutItems=savedInstanceState.getParcelableArrayList("param_geo_callout_items");
         calloutPoint=savedInstanceState.getParcelable("param_map_geo_callout_point");
         
         final SettingsEditor editor=settingsHolder.getSetting(SettingsEditor.class);
         
         // The saved looping flag is applied only when the editor is already in looping mode.
         if(editor.isLooping()) {
            loopingEnabled=savedInstanceState.getBoolean("raster_layer_looping_enabled");
         }
         
         showPinEnabled=savedInstanceState.getBoolean("param_map_show_pin_enabled");
         
         // Overlays exist at this point only if onMapReady or setSettingsHolder has already run;
         // otherwise their state is not restored here.
         if(overlays!=null) {
            for(final MapOverlay overlay : overlays.values()) {
               overlay.onRestoreInstanceState(savedInstanceState);
            }
         }
         
         Parcelable parcelable=savedInstanceState.getParcelable("wsi_key_camera_position");
         
         // Cleared first so that a bundle without a camera entry cannot leave an older position to
         // be applied.
         savedCameraPosition=null;
         
         if(parcelable!=null) {
            savedCameraPosition=(CameraPosition)parcelable;
         }
      }
      
      // Requests the map again after MapView.onCreate. A repeat onMapReady only replaces the
      // stored map, because the controller is built once.
      mapView.getMapAsync(this);
      
      // The radar status manager exists only for weather-enabled configurations. It uses the
      // member and map ids stored by setCredentials.
      if(settingsHolder.getSdkMapConfig().isWeatherEnabled()) {
         radarStatusManager=new RadarStatusManager(getContext(), getMemberId(), getMapId());
      }
   }
   
   /**
    * Validates both ids and the Play services version before storing anything. userId becomes the
    * host and ssoId the region of the traffic settings' tessera config; getMemberId and getMapId
    * read these back. The cast requires the traffic settings to be InrixSettings.
    */
   public void setCredentials(final String userId, final String ssoId) throws IllegalArgumentException, GooglePlayServicesNotAvailableException {
      if(TextUtils.isEmpty(userId)) {
         throw new IllegalArgumentException("Member ID is not set");
      } else if(TextUtils.isEmpty(ssoId)) {
         throw new IllegalArgumentException("Map ID is not set");
      } else if(!isMapsServiceAvailable(getContext())) {
         throw new GooglePlayServicesNotAvailableException(9400000);
      }
      
      final InrixSettings settings=(InrixSettings)settingsHolder.getSetting(TrafficSettings.class);
      settings.setTessera(new TrafficSettingsBuilder(settings.getTessera()).withHost(userId).withRegion(ssoId).build());
   }
   
   /**
    * Returns the result of add on the editor's TESERRA_3_0 id collection, or false when any
    * exception occurs.
    */
   public boolean addTesseraId(String id) {
      try {
         return settingsProvider.getSetting(SettingsEditor.class).getProviderLayerIds(DataKind.TESERRA_3_0).add(id);
      } catch(Exception ex) {
         Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);
         
         return false;
      }
   }
   
   /**
    * Adds or refreshes the layer, wraps it and makes it the selected layer. When the selected
    * layer already has the same key, selectLayer(null) first selects the first cached layer, and
    * then the new layer is selected. The result is the selected layer afterwards, or null when
    * anything throws, including when the map is not ready yet and getWSIMap() is null.
    */
   @SuppressWarnings("SameParameterValue")
   public MapLayer addLocalRadarOverlay(String teserraId, String name, LatLng pos, SweepArmLength sweepArmLength, SweepArmSpeed refreshRate, float scale, int z_index) {
      final LayerSettings layerSettings=addLocalRadarLayer(teserraId, name, pos, sweepArmLength, refreshRate, scale, z_index);
      
      try {
         MapLayer layer=new MapLayerImpl(getContext(), layerSettings, settingsHolder);
         if(getWSIMap().getSelectedLayer().getKey().equals(layer.getKey())) {
            getWSIMap().selectLayer((MapLayer)null);
         }
         getWSIMap().selectLayer(layer);
         return getWSIMap().getSelectedLayer();
      } catch(Exception ex) {
         Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);
      }
      
      return null;
   }
   
   /**
    * With a controller, registers listeners, rebuilds a callout restored from saved state, pushes
    * the current window focus and resumes the overlays. The smart radar manager is created lazily
    * once the status manager reports at least one attribute name, and it is started on every
    * resume.
    */
   public void onResume() {
      resumed=true;
      
      DebugLog.debug(LOG_TAG, "onResume controller=" + (mapController==null ? "null":"valid"));
      
      if(mapView!=null) {
         mapView.onResume();
      }
      
      if(mapController!=null) {
         registerListeners();
         
         // After re-creation calloutView is null while calloutShown came from the bundle, so the
         // callout is rebuilt from the saved items and point.
         if(calloutShown && calloutView==null) {
            mapController.showGeoCallout(calloutItems, calloutPoint);
         }
         
         dispatchWindowFocus(hasWindowFocus());
         
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onResume();
         }
      }
      
      if(smartRadarManager==null && radarStatusManager!=null && radarStatusManager.getAttributeNames().size()!=0) {
         smartRadarManager=new SmartRadarManager(this);
      }
      
      if(smartRadarManager!=null) {
         smartRadarManager.start();
      }
   }
   
   /**
    * Freezes settings first so rasterLayerLooping holds the looping state at the moment of saving.
    * The camera is saved only when the map exists. The callout flag is true exactly when a callout
    * view exists.
    */
   public void onSaveInstanceState(Bundle outState) {
      freezeSettings();
      if(getGoogleMap()!=null) {
         outState.putParcelable("wsi_key_camera_position", getGoogleMap().getCameraPosition());
      }
      
      final boolean showed=calloutView!=null;
      
      if(showed) {
         outState.putParcelable("param_map_geo_callout_state", calloutView.saveState());
      }
      
      outState.putBoolean("param_map_geo_callout_showed", showed);
      
      if(calloutItems!=null) {
         outState.putParcelableArrayList("param_geo_callout_items", new ArrayList<>(calloutItems));
      }
      
      outState.putParcelable("param_map_geo_callout_point", calloutPoint);
      outState.putBoolean("raster_layer_looping_enabled", rasterLayerLooping);
      outState.putBoolean("param_map_show_pin_enabled", showPinEnabled);
      
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onSaveInstanceState(outState);
         }
      }
      
      DebugLog.debug(LOG_TAG, "onSaveInstanceState :: outState = " + outState);
   }
   
   /**
    * Stops the smart radar manager and freezes and unregisters before pausing the MapView, so no
    * overlay callbacks arrive for a paused map. Overlays are paused last.
    */
   public void onPause() {
      resumed=false;
      
      DebugLog.debug(LOG_TAG, "onPause");
      
      if(smartRadarManager!=null) {
         smartRadarManager.stop();
      }
      
      freezeSettings();
      unregisterListeners();
      
      if(mapView!=null) {
         mapView.onPause();
      }
      
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onPause();
         }
      }
   }
   
   /**
    * Stops the radar status manager, drops the zoom controls, freezes and unregisters, stops the
    * overlays and removes this view's global layout listener. The current camera position is kept
    * for onMapReady to restore.
    */
   public void onStop() {
      DebugLog.debug(LOG_TAG, "onStop");
      
      if(radarStatusManager!=null) {
         radarStatusManager.stop();
      }
      
      if(zoomControls!=null) {
         zoomControls.removeAllViews();
         zoomControls=null;
      }
      
      freezeSettings();
      unregisterListeners();
      
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onStop();
         }
      }
      
      if(progressIndicator!=null) {
         progressIndicator.reset();
      }
      
      // removeGlobalOnLayoutListener is the only removal method before API 16, so the call depends
      // on the SDK level.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else {
         getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
      
      getViewTreeObserver().dispatchOnGlobalLayout();
      
      // Null when the map has not been created, so onMapReady then restores nothing.
      savedCameraPosition=getGoogleMap()!=null ? getGoogleMap().getCameraPosition():null;
   }
   
   /**
    * Feeds the detector first, so lastGesture is already updated when the action is examined. The
    * event always goes on to super, and the detector callbacks return false, so the map still
    * receives every touch.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      if(gestureDetector!=null) {
         gestureDetector.onTouchEvent(event);
      }
      
      switch(MotionEventCompat.getActionMasked(event)) {
         case MotionEvent.ACTION_DOWN:
            // A new touch cancels any pending settle check. touchDown stays true from an earlier
            // sequence, so the overlays are not told again that a touch started.
            handler.removeMessages(5);
            
            if(!touchDown) {
               onTouchDownOverlays();
            }
            
            touchDown=true;
            break;
         
         case MotionEvent.ACTION_POINTER_DOWN:
            int pointerCount=MotionEventCompat.getPointerCount(event);
            
            // Only rises: for example, 1 then 2 pointers leaves 2 even after one finger lifts.
            if(this.pointerCount < pointerCount) {
               this.pointerCount=pointerCount;
            }
            break;
         
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            // Decided when the finger lifts. For example, a scroll sets the flag, so message 5
            // waits for the camera 200 ms later; a single tap does not.
            gestureCheckPending=isGestureActive();
            
            handler.sendEmptyMessageDelayed(5, 200);
            break;
      }
      
      return super.dispatchTouchEvent(event);
   }
   
   /**
    * Destroys the per-type overlays and the shared overlays, unhooks the controller from the map,
    * destroys the MapView and drops the delegate. Re-enabling the editor undoes the last
    * freezeSettings.
    */
   public void onDestroy() {
      DebugLog.debug(LOG_TAG, "onDestroy");
      
      if(overlays!=null) {
         for(final MapOverlay overlay : overlays.values()) {
            overlay.onDestroy();
         }
      }
      
      releaseOverlayResources();
      
      if(mapController!=null) {
         mapController.release();
      }
      
      if(mapView!=null) {
         mapView.onDestroy();
      }
      
      delegate=null;
      
      if(settingsHolder!=null) {
         settingsHolder.getSetting(SettingsEditor.class).setEnabled(true);
      }
   }
   
   public void onLowMemory() {
      DebugLog.debug(LOG_TAG, "onLowMemory");
      
      mapView.onLowMemory();
   }
   
   /**
    * getWSIMap() is non-null only after the controller has been built, so this reports whether
    * onMapReady has fully run.
    */
   public boolean isMapReady() {
      return getWSIMap()!=null && googleMap!=null;
   }
   
   public GoogleMap getGoogleMap() {
      return googleMap;
   }
   
   /**
    * Reads the region that setCredentials stored from its ssoId argument.
    */
   public String getMapId() {
      return ((InrixSettings)settingsHolder.getSetting(TrafficSettings.class)).getCredentials().getRegion();
   }
   
   /**
    * Reads the host that setCredentials stored from its userId argument.
    */
   public String getMemberId() {
      return ((InrixSettings)settingsHolder.getSetting(TrafficSettings.class)).getCredentials().getHost();
   }
   
   /**
    * Null when no location overlay was created because no location source was available.
    */
   public LatLng getPinPosition() {
      if(locationOverlay!=null) {
         return locationOverlay.getPinPosition();
      } else {
         return null;
      }
   }
   
   public RadarStatusManager getRadarStatusManager() {
      return radarStatusManager;
   }
   
   public SmartRadarManager getSmartRadarManager() {
      return smartRadarManager;
   }
   
   public String getVersion() {
      return getContext().getResources().getString(R.string.mapsdk_version_name);
   }
   
   /**
    * Returns the same controller object as getWSIMapController under another interface; null until
    * the map is ready.
    */
   public MapController getWSIMap() {
      return mapController;
   }
   
   public GeoCalloutListener getWSIMapController() {
      return mapController;
   }
   
   /**
    * Built on first request; after onStop discards it, the next call builds a new one.
    */
   public final View getZoomControls() {
      if(zoomControls==null) {
         createZoomControls();
      }
      
      return zoomControls;
   }
   
   /**
    * Runs on the handler's looper. Codes 1 to 4 relay overlay results posted by OverlayListener, 5
    * resolves a finished gesture, 6 shows a prepared callout and 7 retries starting the geo
    * overlay. Any other code returns false.
    */
   @Override
   public boolean handleMessage(Message message) {
      switch(message.what) {
         case 1:
            if(delegate!=null) {
               delegate.onRasterLayerUpdateStarted();
            }
            
            return true;
         
         case 2:
            final RasterLayerUpdateResult result=(RasterLayerUpdateResult)message.obj;
            
            // Nothing happens without a delegate, not even the smart radar refresh. The refresh
            // runs before the delegate is told about the frame list.
            if(null!=delegate && null!=result) {
               if(smartRadarManager!=null) {
                  smartRadarManager.updateFromLayer(getWSIMap().getSelectedLayer());
               }
            
               delegate.onRasterLayerUpdated(result.getLayer(), result.getFrames(), result.getStatus());
            }
            
            return true;
         
         case 4:
            if(delegate!=null) {
               delegate.onGeoOverlayUpdateFailed((GeoOverlay)message.obj);
            }
            
            return true;
         
         case 3:
            if(delegate!=null) {
               delegate.onGeoOverlayUpdated((GeoOverlay)message.obj);
            }
            
            return true;
         
         case 5:
            if(gestureCheckPending && mapController!=null) {
               final GoogleMap map=getGoogleMap();
               // A value of -1 means no camera snapshot exists yet, which ends the wait
               // immediately.
               final float currentZoom=mapController.cameraSnapshot==null ? -1:mapController.cameraSnapshot.getZoom();
               
               // A move reported during the touch was held back. Resetting first clears touchDown,
               // so the replayed onCameraMove reaches the external listener.
               if(pendingCameraPosition!=null) {
                  final CameraPosition position=pendingCameraPosition;
                  
                  resetGestureState();
                  
                  mapController.onCameraMove();
               } else if(-1==currentZoom || (isDownWithTwoPointers() && currentZoom==map.getMinZoomLevel()) || (isDoubleTapGesture() && currentZoom==map.getMaxZoomLevel())) {
                  resetGestureState();
               } else {
                  // Camera is still settling after the gesture; check again later
                  handler.sendEmptyMessageDelayed(5, 200);
                  
                  return true;
               }
            } else {
               resetGestureState();
            }
            
            // Skipped while the check is rescheduled, so overlays get the touch end only once the
            // gesture has been resolved.
            onTouchUpOverlays();
            
            return true;
         
         case 6:
            showCallout();
            return true;
         
         case 7:
            // Polls every 1000 ms until the geo settings are initialized. unregisterListeners
            // drops any pending retry.
            if(settingsHolder.getSetting(GeoOverlaySettings.class).isInitialized()) {
               geoDataOverlay.addListener(overlayListener);
               geoDataOverlay.start();

               return true;
            }
            
            handler.sendEmptyMessageDelayed(7, 1000);
            return true;
      }
      
      return false;
   }
   
   /**
    * The detector exists only while the view is attached; dispatchTouchEvent tolerates a null
    * detector.
    */
   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      
      gestureDetector=new GestureDetectorCompat(getContext(), this);
      gestureDetector.setOnDoubleTapListener(this);
   }
   
   /**
    * Freezes and unregisters only when the map is ready and listeners are not already stopped, so
    * a lifecycle stop followed by a detach does not repeat the work.
    */
   @Override
   protected void onDetachedFromWindow() {
      if(isMapReady() && !listenersStopped) {
         freezeSettings();
         unregisterListeners();
         progressIndicator.reset();
      }
      
      if(gestureDetector!=null) {
         gestureDetector.setOnDoubleTapListener(null);
         gestureDetector=null;
      }
      
      super.onDetachedFromWindow();
   }
   
   /**
    * Each detector callback only records its gesture name for isGestureActive and returns false,
    * so no gesture is consumed here.
    */
   @Override
   public final boolean onDoubleTap(MotionEvent motionEvent) {
      lastGesture="doubleTap";
      
      return false;
   }
   
   @Override
   public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
      lastGesture="doubleTapEvent";
      
      return false;
   }
   
   @Override
   public final boolean onDown(MotionEvent motionEvent) {
      lastGesture="down";
      
      return false;
   }
   
   @Override
   public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
      lastGesture="fling";
      
      return false;
   }
   
   /**
    * Reports visibility changes to the overlays. mapVisible changes only when overlays exist, so a
    * change that happens before then is reported on the first layout after they are built.
    */
   @Override
   public void onGlobalLayout() {
      DebugLog.debug(LOG_TAG, "onGlobalLayout");
      
      final boolean visible=isShown();
      
      if(mapVisible!=visible) {
         DebugLog.debug(LOG_TAG, "onGlobalLayout :: map visibility changed; [" + mapVisible + " -> " + visible + "]");
         
         if(overlays!=null) {
            mapVisible=visible;
            
            for(final MapOverlay overlay : overlays.values()) {
               overlay.onVisibilityChanged(visible);
            }
         }
      }
   }
   
   /**
    * On a size change the controller notifies viewport listeners with the new width and height and
    * recomputes the camera snapshot.
    */
   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      
      DebugLog.debug(LOG_TAG, "onLayout :: changed = " + changed + "; left = " + left + "; top = " + top + "; right = " + right + "; bottom = " + bottom);
      
      if(mapController!=null && changed) {
         mapController.onLayoutChanged(right - left, bottom - top);
      }
   }
   
   @Override
   public final void onLongPress(MotionEvent motionEvent) {
      lastGesture="longPress";
   }
   
   /**
    * A null map is ignored. The map reference is stored on every call, but only the first call
    * builds the controller, overlays and listeners, in the order the listeners need. The order is:
    * controller, overlays, attach, register, start, camera restore, smart radar attach, callback.
    */
   @Override
   public void onMapReady(GoogleMap googleMap) {
      if(googleMap!=null) {
         DebugLog.debug(LOG_TAG, "onMapReady");
         
         this.googleMap=googleMap;
         
         if(mapController==null) {
            mapController=new MapControllerImpl();
            
            initOverlays(getContext());
            
            for(final MapOverlay overlay : overlays.values()) {
               overlay.attach(mapController);
            }
            
            registerListeners();
            
            for(final MapOverlay overlay : overlays.values()) {
               overlay.onStart();
            }
            
            // A target of exactly (0, 0) is treated as no saved position. A restored camera is
            // followed by onCameraMove so move listeners see the new position.
            if(savedCameraPosition!=null && savedCameraPosition.target!=null && !(0==savedCameraPosition.target.latitude && 0==savedCameraPosition.target.longitude)) {
               final CameraUpdate update=CameraUpdateFactory.newCameraPosition(savedCameraPosition);
               
               mapController.moveCamera(update);
               
               savedCameraPosition=null;
               
               mapController.onCameraMove();
            }
            
            if(smartRadarManager!=null) {
               smartRadarManager.attachToMap();
            }
            
            if(mapReadyCallback!=null) {
               mapReadyCallback.onMapReady(this.googleMap);
            }
         }
      }
   }
   
   @Override
   public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
      lastGesture="scroll";
      
      return false;
   }
   
   @Override
   public final void onShowPress(MotionEvent motionEvent) {
      lastGesture="showPress";
   }
   
   @Override
   public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
      lastGesture="singleTapConfirmed";
      
      return false;
   }
   
   @Override
   public final boolean onSingleTapUp(MotionEvent motionEvent) {
      lastGesture="singleTapUp";
      
      return false;
   }
   
   /**
    * Overlays receive focus changes after the framework has handled them.
    */
   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
      
      DebugLog.debug(LOG_TAG, "onWindowFocusChanged :: hasWindowFocus = " + hasWindowFocus);
      
      dispatchWindowFocus(hasWindowFocus);
   }
   
   /**
    * May be null. Every delegate call site checks for null.
    */
   public void setDelegate(MapEventListener delegate) {
      this.delegate=delegate;
   }
   
   /**
    * Rejects an empty key. Otherwise it replaces the traffic settings' config with a copy whose
    * app key at index 0 is key.
    */
   public void setInrixVendorId(final String key) throws IllegalArgumentException {
      if(TextUtils.isEmpty(key)) {
         throw new IllegalArgumentException("Vendor ID is not set");
      }
      
      final InrixSettings settings=(InrixSettings)settingsHolder.getSetting(TrafficSettings.class);
      
      settings.setInrix(new InrixApiConfig(settings.getConfig()).setAppKey(0, key));
   }
   
   /**
    * Fires immediately when the map and controller already exist; otherwise onMapReady calls it
    * later. Passing null clears it.
    */
   public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
      mapReadyCallback=callback;
      
      if(googleMap!=null && mapController!=null && mapReadyCallback!=null) {
         mapReadyCallback.onMapReady(googleMap);
      }
   }
   
   /**
    * Passing the current instance does nothing. Once listeners have been registered or
    * unregistered at least once, the old overlays are torn down completely, the new settings are
    * installed and new overlays are attached, registered, started and resumed. Before that, only
    * the settings and overlays are replaced.
    */
   public void setSettingsHolder(final MapSettings settings) {
      if(settings!=settingsHolder) {
         // Both flags are false only before the first registerListeners or unregisterListeners
         // call.
         if(listenersRegistered || listenersStopped) {
            unregisterListeners();
            
            if(overlays!=null) {
               for(final MapOverlay overlay : overlays.values()) {
                  overlay.onPause();
                  overlay.onStop();
                  overlay.onDestroy();
               }
               
               overlays.clear();
            }
            
            // Cleared because initOverlays sets it only when a location overlay is created again.
            locationOverlay=null;
            
            releaseOverlayResources();
            
            settingsHolder=settings;
            
            // New overlays are built from the application context, not the view's context.
            initOverlays(getContext().getApplicationContext());
            
            if(mapController==null && isMapReady()) {
               mapController=new MapControllerImpl();
            }
            
            if(mapController!=null) {
               for(final MapOverlay overlay : overlays.values()) {
                  overlay.attach(mapController);
               }
               
               registerListeners();
               
               for(final MapOverlay overlay : overlays.values()) {
                  overlay.onStart();
                  overlay.onResume();
               }
            }
         } else {
            settingsHolder=settings;
            
            initOverlays(getContext().getApplicationContext());
         }
      }
   }
   
   /**
    * Affects only the location overlay and is a no-op without one. The showPinEnabled field is
    * changed separately, through the controller.
    */
   public void setShowPin(boolean enabled) {
      if(locationOverlay!=null) {
         locationOverlay.setShowPin(enabled);
      }
   }
   
   /**
    * Receives overlay and settings callbacks. Update starts, results and failures are posted to
    * the handler as messages 1 to 4, so the delegate receives them from handleMessage. Frame
    * changes and playback settings changes call the delegate directly.
    */
   private class OverlayListener implements GeoOverlayUpdateListener, RasterLayerUpdateListener, RasterLayerResultListener, SettingsListener, GeoOverlayListener {
      
      /**
       * Last reported playback mode and time direction. The delegate hears only about changes;
       * both start null, so the first non-null value is always reported.
       */
      private PlaybackMode  lastLoopMode;
      private TimeDirection lastDisplayMode;
      
      @Override
      public void onRasterLayerUpdateStarted() {
         handler.sendEmptyMessage(1);
      }
      
      @Override
      public void onRasterLayerFrameShown(int index, int count, long time) {
         if(delegate!=null) {
            delegate.onFrameChanged(index, count, time);
         }
      }
      
      /**
       * Maps the identifier to the public GeoOverlay wrapper by taking the first controller
       * overlay whose matchesId accepts it. With no match, nothing is posted and only a warning is
       * logged.
       */
      @Override
      public void onGeoOverlayUpdateFailed(final GeoDataType type, final String overlayIdentifier) {
         final Message message=Message.obtain();
         message.what=4;
         
         boolean valid=false;
         
         for(final GeoOverlay src : mapController.getGeoOverlays()) {
            if(((GeoDataLayer)src).matchesId(overlayIdentifier)) {
               final GeoOverlay result=src;
               
               message.obj=result;
               handler.sendMessage(message);
               valid=true;
               
               break;
            }
         }
         
         if(!valid) {
            DebugLog.warn(LOG_TAG, "onGeoOverlayUpdateFailed :: failed to notify failed apdate for overlayIdentifier = " + overlayIdentifier);
         }
      }
      
      @Override
      public void onGeoOverlayUpdated(final GeoDataType type, final String overlayIdentifier, final GeoDataCollection collection) {
         // The same lookup as for failures, posting message 3 with the matching wrapper instead.
         final Message message=Message.obtain();
         message.what=3;
         
         boolean valid=false;
         
         for(final GeoOverlay src : mapController.getGeoOverlays()) {
            if(((GeoDataLayer)src).matchesId(overlayIdentifier)) {
               final GeoOverlay result=src;
               
               message.obj=result;
               handler.sendMessage(message);
               valid=true;
               
               break;
            }
         }
         
         if(!valid) {
            DebugLog.warn(LOG_TAG, "onGeoOverlayUpdated :: failed to notify successful apdate for overlayIdentifier = " + overlayIdentifier);
         }
      }
      
      @Override
      public void onRasterLayerUpdated(RasterLayerUpdateResult result) {
         // The result object travels as message.obj, and handleMessage casts it back for case 2.
         final Message message=Message.obtain();
         
         message.what=2;
         message.obj=result;
         
         handler.sendMessage(message);
      }
      
      /**
       * Keeps loopingEnabled in step with the editor. Entering LOOPING removes any callout at
       * once, without animation.
       */
      @Override
      public void onRasterLayerSettingsChanged(final SettingsSnapshot rasterLayerSettings) {
         DebugLog.debug(LOG_TAG, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings);
         
         final PlaybackMode loopMode=rasterLayerSettings.getDisplayMode();
         
         loopingEnabled=PlaybackMode.LOOPING==loopMode;
         
         if(loopingEnabled) {
            mapController.hideGeoCallout(false);
         }
         
         if(delegate!=null) {
            if(lastLoopMode!=loopMode) {
               lastLoopMode=loopMode;
               delegate.onAnimationModeChanged(AnimationMode.fromSetting(lastLoopMode));
            }
            
            final TimeDirection displayMode=rasterLayerSettings.getTimeDirection();
            
            if(lastDisplayMode!=displayMode) {
               lastDisplayMode=displayMode;
               delegate.onTimeDirectionChanged(com.belronor.android.framework.map.TimeDirection.fromSetting(lastDisplayMode));
            }
         }
      }
      
      @Override
      public void onGeoDataOverlaySettingsChanged(final GeoObject overlay, final GeoOverlayCategory overlayCategory, final boolean enabled) {
         DebugLog.debug(LOG_TAG, "onGeoDataOverlaySettingsChanged :: overlay = " + overlay + "; overlayCategory = " + overlayCategory + "; enabled = " + enabled);
         
         // Any change to a geo object or category invalidates the whole geo data overlay.
         geoDataOverlay.invalidate();
      }
      
      @Override
      public void onGeoOverlayUpdateStarted(final GeoDataType type, String overlayIdentifier) {
      }
   }
   
   /**
    * Controller handed out by getWSIMap. Its constructor makes it the map's move, idle, click and
    * marker listener, so googleMap must already be set. It passes map events to listener sets and
    * to optional single external listeners, keeps the latest camera snapshot and caches the layer
    * and geo overlay wrappers until release.
    */
   private class MapControllerImpl implements MapController, GeoCalloutListener, MapTypeChangeListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
      
      /**
       * Optional listeners called after the internal handling of each map event; release clears
       * them.
       */
      private volatile GoogleMap.OnCameraMoveListener   cameraMoveListener;
      private volatile GoogleMap.OnCameraIdleListener   cameraIdleListener;
      private volatile GoogleMap.OnMarkerClickListener  markerClickListener;
      private volatile GoogleMap.OnMapClickListener     mapClickListener;
      private volatile Refreshable                      refreshListener;
      /**
       * Built lazily by getLayers and getGeoOverlays, then reused until release.
       */
      private          List<MapLayer>                   mapOverlayList;
      private          List<GeoOverlay>                 settingsOverlayList;
      /**
       * Earlier snapshots waiting to go back to the pool; they are returned only after listeners
       * have received the newer one.
       */
      private final    List<CameraSnapshot>             pendingSnapshots;
      private final    Point                            tmpPoint;
      /**
       * Insertion-ordered sets, so listeners are notified in the order added and duplicates are
       * ignored. Every access synchronizes on the set itself.
       */
      private final    Set<CameraChangeListener>        overlayListeners;
      private final    Set<MapTapListener>              markerListeners;
      private final    Set<ViewportListener>            viewportListeners;
      
      /**
       * Latest snapshot, borrowed from the pool. handleMessage reads its zoom for the gesture
       * settle check.
       */
      private CameraSnapshot cameraSnapshot;
      /**
       * Starts at zoom 6 with cameraEnabled false; isReady checks both.
       */
      private float zoomLevel;
      private boolean cameraEnabled;
      
      /**
       * Removing the callout waits until the hide animation has finished.
       */
      private final Animation.AnimationListener        hideAnimationListener=new Animation.AnimationListener() {
         
         @Override
         public void onAnimationEnd(Animation animation) {
            removeCallout();
         }
         
         @Override
         public void onAnimationRepeat(Animation animation) {
         }
         
         @Override
         public void onAnimationStart(Animation animation) {
         }
      };
      
      private MapControllerImpl() {
         super();
         
         pendingSnapshots=new ArrayList<>();
         
         overlayListeners=new LinkedHashSet<>();
         markerListeners=new LinkedHashSet<>();
         viewportListeners=new LinkedHashSet<>();
         
         tmpPoint=new Point();
         
         zoomLevel=6.0f;
         cameraEnabled=false;
         
         final GoogleMap map=getGoogleMap();
         
         map.setOnCameraMoveListener(this);
         map.setOnCameraIdleListener(this);
         map.setOnMapClickListener(this);
         map.setOnMarkerClickListener(this);
      }
      
      /**
       * Returns the bounds unchanged when bottomOffset is 0. Otherwise it projects the map's
       * bottom-left pixel to a LatLng and moves the south edge down by the latitude gap. For
       * example, a southwest latitude of 40.0 and a projected bottom latitude of 39.5 give an
       * offset of 0.5 and a new southwest latitude of 39.5.
       */
      private LatLngBounds adjustBoundsForOffset(final LatLngBounds bounds) {
         if(bottomOffset==0) {
            return bounds;
         }
         
         tmpPoint.set(0, mapView.getHeight());
         
         final LatLng southWest=getGoogleMap().getProjection().fromScreenLocation(tmpPoint);
         final double offset=Math.abs(bounds.southwest.latitude - southWest.latitude);
         
         return new LatLngBounds(new LatLng(bounds.southwest.latitude - offset, bounds.southwest.longitude), bounds.northeast);
      }
      
      private void notifyViewportChanged(final int width, final int height) {
         synchronized(viewportListeners) {
            for(final ViewportListener viewportListener : viewportListeners) {
               viewportListener.onViewportChanged(width, height);
            }
         }
      }
      
      /**
       * Taps at exactly (0, 0) are ignored. Otherwise a box 50 pixels square centred on the tap is
       * built: a tap at pixel (300, 400) gives corners (275, 375) and (325, 425), which are
       * projected back to LatLngs and passed with the position to the tap listeners.
       */
      private void queryOverlaysAt(final LatLng position) {
         if(0!=position.latitude || 0!=position.longitude) {
            final Projection projection=getGoogleMap().getProjection();
            final Point from_xy=projection.toScreenLocation(position);
            final LatLng from_ll=projection.fromScreenLocation(new Point(from_xy.x + 25, from_xy.y + 25));
            final LatLng to_ll=projection.fromScreenLocation(new Point(from_xy.x - 25, from_xy.y - 25));
            final LatLngBounds bounds=LatLngBounds.builder().include(to_ll).include(from_ll).build();
            
            notifyOverlayHit(position, bounds);
         }
      }
      
      private void notifyOverlayHit(final LatLng position, LatLngBounds bounds) {
         if(0!=position.latitude || 0!=position.longitude) {
            synchronized(markerListeners) {
               // Stops at the first listener that handles the tap
               for(final MapTapListener markerListener : markerListeners) {
                  if(markerListener.onMapTap(position, bounds)) {
                     return;
                  }
               }
            }
         }
      }
      
      /**
       * After a resize, viewport listeners hear the new size first, then a fresh snapshot is taken
       * and a move is reported.
       */
      private void onLayoutChanged(final int width, final int height) {
         notifyViewportChanged(width, height);
         
         onCameraIdle();
         onCameraMove();
      }
      
      /**
       * Slides the callout one map width to the left over 150 ms; the animation listener then
       * removes it.
       */
      private Animation createHideAnimation() {
         final Animation animation=new TranslateAnimation(0.0f, -mapView.getWidth(), 0.0f, 0.0f);
         
         animation.setDuration(150);
         animation.setFillAfter(true);
         animation.setAnimationListener(hideAnimationListener);
         
         return animation;
      }
      
      /**
       * Every camera listener receives the same current snapshot before older snapshots go back to
       * the pool.
       */
      private void notifyCameraChanged() {
         synchronized(overlayListeners) {
            for(final CameraChangeListener listener : overlayListeners) {
               listener.onCameraChanged(cameraSnapshot);
            }
         }
         
         recycleCameraSnapshots();
      }
      
      private void recycleCameraSnapshots() {
         for(final Iterator<CameraSnapshot> iterator=pendingSnapshots.iterator(); iterator.hasNext(); ) {
            CAMERA_POSITION_POOL.freeInstance(iterator.next());
            iterator.remove();
         }
      }
      
      /**
       * Requires a callout view. It detaches the view from whatever parent holds it, which may be
       * one chosen by the delegate, clears the callout state and cancels a pending message 6
       * before telling the delegate.
       */
      private void removeCallout() {
         calloutView.clearListener();
         
         final ViewGroup parent=(ViewGroup)calloutView.getParent();
         
         if(parent!=null) {
            parent.removeView(calloutView);
         }
         
         calloutView=null;
         calloutItems=null;
         calloutPoint=null;
         handler.removeMessages(6);
         
         if(delegate!=null) {
            delegate.onGeoCalloutHidden();
         }
      }
      
      /**
       * Unhooks the map callbacks, clears the external and camera and tap listener sets, returns
       * pending snapshots and releases the cached wrappers. Afterwards getLayers and
       * getGeoOverlays would rebuild their lists.
       */
      private void release() {
         final GoogleMap map=getGoogleMap();
         map.setOnCameraMoveListener(null);
         map.setOnCameraIdleListener(null);
         map.setOnMapClickListener(null);
         map.setOnMarkerClickListener(null);
         
         cameraMoveListener=null;
         cameraIdleListener=null;
         markerClickListener=null;
         mapClickListener=null;
         
         overlayListeners.clear();
         markerListeners.clear();
         
         recycleCameraSnapshots();
         
         if(mapOverlayList!=null) {
            for(final MapLayer layer : mapOverlayList) {
               ((MapLayerImpl)layer).release();
            }
            
            mapOverlayList.clear();
            mapOverlayList=null;
         }
         
         if(settingsOverlayList!=null) {
            for(final GeoOverlay layer : settingsOverlayList) {
               ((GeoDataLayer)layer).release();
            }
            
            settingsOverlayList.clear();
            settingsOverlayList=null;
         }
      }
      
      /**
       * Built from the editor's layer map on the first call and cached; later changes to the map
       * are not seen until release clears the cache.
       */
      @Override
      public List<MapLayer> getLayers() {
         if(mapOverlayList==null) {
            final SettingsEditor editor=settingsHolder.getSetting(SettingsEditor.class);
            final LayerMap overlays=editor.getLayerMap();
            
            mapOverlayList=new ArrayList<>(overlays.size());
            
            final Context context=getContext();
            
            for(final LayerSettings settings : overlays.values()) {
               mapOverlayList.add(new MapLayerImpl(context, settings, settingsHolder));
            }
         }
         
         return mapOverlayList;
      }
      
      @Override
      public void moveCamera(CameraUpdate update) {
         getGoogleMap().moveCamera(update);
      }
      
      @Override
      public void animateCameraWithDuration(CameraUpdate update, int duration, GoogleMap.CancelableCallback callback) {
         getMap().animateCamera(update, duration, callback);
      }
      
      @Override
      public void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
         getMap().animateCamera(update, callback);
      }
      
      @Override
      public void setOnCameraIdleListener(final GoogleMap.OnCameraIdleListener listener) {
         cameraIdleListener=listener;
      }
      
      @Override
      public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener listener) {
         cameraMoveListener=listener;
      }
      
      /**
       * A null layer means the first cached layer, so getLayers must have built the list
       * beforehand. The chosen layer is written to the editor as the new selection.
       */
      @Override
      public void selectLayer(MapLayer layer) {
         final SettingsEditor editor=settingsHolder.getSetting(SettingsEditor.class);
         
         if(layer==null) {
            layer=mapOverlayList.get(0);
         }
         
         ((MapLayerImpl)layer).saveTo(editor);
      }
      
      @Override
      public void setAnimationMode(AnimationMode mode) {
         settingsHolder.getSetting(SettingsEditor.class).setDisplayMode(mode.getSetting());
      }
      
      /**
       * Stores the type in the settings and also applies it to the map directly.
       */
      @Override
      public void setMapType(final MapViewType type) {
         settingsHolder.getSetting(MapTypeSettings.class).setMapViewType(type);
         getGoogleMap().setMapType(type.getValue());
      }
      
      /**
       * A newly added listener immediately receives the current snapshot when it is valid. Adding
       * a listener already in the set does nothing.
       */
      @Override
      public void addOverlayListener(CameraChangeListener overlayListener) {
         synchronized(overlayListeners) {
            if(overlayListeners.add(overlayListener) && cameraSnapshot!=null && cameraSnapshot.isValid()) {
               overlayListener.onCameraChanged(cameraSnapshot);
            }
         }
      }
      
      @Override
      public void addOverlayListener(MapTapListener overlayListener) {
         synchronized(markerListeners) {
            markerListeners.add(overlayListener);
         }
      }
      
      /**
       * A newly added listener immediately receives the current view width and height.
       */
      @Override
      public void addOverlayListener(ViewportListener viewportListener) {
         synchronized(viewportListeners) {
            if(viewportListeners.add(viewportListener)) {
               viewportListener.onViewportChanged(getWidth(), getHeight());
            }
         }
      }
      
      /**
       * Rejects null or empty items. The items are always replaced, but only when no callout
       * exists is one created, with the saved calloutState. The camera is then moved to
       * centerPoint over 200 ms if the first item's settings request it, and message 6 shows the
       * callout 200 ms later. While a callout exists, its view and point stay unchanged.
       */
      @Override
      public void showGeoCallout(List<GeoOverlayItem> overlayItems, LatLng centerPoint) {
         if(overlayItems==null || overlayItems.isEmpty()) {
            throw new IllegalArgumentException("Collection of GeoOverlayItem's can't be empty");
         }
         
         calloutItems=overlayItems;
         
         if(calloutView==null) {
            calloutPoint=centerPoint;
            calloutView=new GeoCalloutView(getContext(), settingsHolder, this, overlayItems, calloutState);
            
            if(overlayItems.get(0).getGeoObject().getOverlaySettings().isCenterOnSelection()) {
               mapController.getMap().animateCamera(CameraUpdateFactory.newLatLng(centerPoint), 200, null);
            }
            
            handler.sendEmptyMessageDelayed(6, 200);
         }
      }
      
      @SuppressWarnings("MissingPermission")
      @Override
      public void setMyLocationEnabled(boolean enabled) {
         getGoogleMap().setMyLocationEnabled(enabled);
      }
      
      /**
       * Returns the cached wrapper matching the editor's source layer. Failing that, it wraps the
       * editor's current layer in a new object, and failing that it returns the first cached
       * layer.
       */
      @Override
      public MapLayer getSelectedLayer() {
         final LayerSettings sourceLayer=settingsHolder.getSetting(SettingsEditor.class).getSourceLayer();
         
         for(MapLayer layer : getLayers()) {
            if(((MapLayerImpl)layer).isSameConfig(sourceLayer)) {
               return layer;
            }
         }
         
         final LayerSettings layer=settingsHolder.getSetting(SettingsEditor.class).getLayer();
         
         if(layer!=null) {
            return new MapLayerImpl(getContext(), layer, settingsHolder);
         }
         
         return mapOverlayList.get(0);
      }
      
      /**
       * Called by MapTypeSettings when the stored type changes, keeping the map in step with the
       * settings.
       */
      @Override
      public void onMapTypeChanged(MapViewType mapViewType) {
         getGoogleMap().setMapType(mapViewType.getValue());
      }
      
      @Override
      public void removeOverlayListener(CameraChangeListener overlayListener) {
         synchronized(overlayListeners) {
            overlayListeners.remove(overlayListener);
         }
      }
      
      @Override
      public void removeOverlayListener(MapTapListener overlayListener) {
         synchronized(markerListeners) {
            markerListeners.remove(overlayListener);
         }
      }
      
      @Override
      public void removeOverlayListener(ViewportListener viewportListener) {
         synchronized(viewportListeners) {
            viewportListeners.remove(viewportListener);
         }
      }
      
      @Override
      public void setShowPinEnabled(boolean showPinEnabled) {
         WsiMapView.this.showPinEnabled=showPinEnabled;
      }
      
      @Override
      public AnimationMode getAnimationMode() {
         return AnimationMode.fromSetting(settingsHolder.getSetting(SettingsEditor.class).getDisplayMode());
      }
      
      /**
       * Does nothing without a callout. The animated path removes the callout when the hide
       * animation ends; the other path removes it at once.
       */
      @Override
      public void hideGeoCallout(boolean animated) {
         if(calloutView!=null) {
            if(animated) {
               calloutView.startAnimation(createHideAnimation());
            } else {
               removeCallout();
            }
         }
      }
      
      /**
       * One GeoDataLayer wrapper per geo object in the settings, built once; OverlayListener
       * searches these by id.
       */
      @Override
      public List<GeoOverlay> getGeoOverlays() {
         if(settingsOverlayList==null) {
            final GeoOverlaySettings geoDataSettings=settingsHolder.getSetting(GeoOverlaySettings.class);
            final List<GeoObject> overlays=geoDataSettings.getAllOverlays().getOverlays();
            
            settingsOverlayList=new ArrayList<>(overlays.size());
            
            for(final GeoObject overlay : overlays) {
               settingsOverlayList.add(new GeoDataLayer(overlay, geoDataOverlay, geoDataSettings));
            }
         }
         
         return settingsOverlayList;
      }
      
      @Override
      public CameraPosition getCameraPosition() {
         return getGoogleMap().getCameraPosition();
      }
      
      /**
       * Returns a new wrapper around the map's UiSettings on every call.
       */
      @Override
      public GestureControls getGestureControls() {
         return new GoogleGestureControls(getGoogleMap().getUiSettings());
      }
      
      @Override
      public boolean isReady() {
         return cameraEnabled && zoomLevel > 0.0f;
      }
      
      @Override
      public float getZoom() {
         return zoomLevel;
      }
      
      public boolean isMapAvailable() {
         return getGoogleMap()!=null;
      }
      
      @Override
      public boolean isShowPinEnabled() {
         return showPinEnabled;
      }
      
      @Override
      public GoogleMap getMap() {
         return getGoogleMap();
      }
      
      /**
       * Does nothing unless a refresh listener is set.
       */
      @Override
      public void refreshOverlays() {
         if(refreshListener!=null) {
            refreshListener.refresh();
         }
      }
      
      @Override
      public void onCameraIdleRequested() {
         onCameraIdle();
      }
      
      /**
       * Keeps the old snapshot for recycling, then builds a new one from the camera position and
       * visible bounds and notifies the camera listeners before the external idle listener.
       * maxZoom is the truncated zoom and minZoom the rounded one: for example, zoom 4.6 gives
       * maxZoom 4 and minZoom 5.
       */
      @Override
      public void onCameraIdle() {
         final CameraPosition source=getCameraPosition();
         
         if(cameraSnapshot!=null) {
            pendingSnapshots.add(cameraSnapshot);
         }
         
         final int maxZoom=(int)source.zoom;
         final int minZoom=Math.round(source.zoom);
         
         // Visible bounds are stretched south first when a bottom offset is set.
         LatLngBounds bounds=adjustBoundsForOffset(getGoogleMap().getProjection().getVisibleRegion().latLngBounds);
         
         // At low zoom in landscape, rebuild the bounds when the screen corners do not match the visible region
         if(4 >= maxZoom && Configuration.ORIENTATION_LANDSCAPE==getContext().getResources().getConfiguration().orientation) {
            screenBottomLeft.set(0, mapView.getBottom());
            screenTopRight.set(mapView.getRight(), 0);
            
            final LatLng bottomLeft=getGoogleMap().getProjection().fromScreenLocation(screenBottomLeft);
            final LatLng topRight=getGoogleMap().getProjection().fromScreenLocation(screenTopRight);
            
            // When neither screen corner's longitude matches the bounds, the bounds are rebuilt
            // from their own corner latitudes and longitudes, and the change is logged.
            if(bottomLeft.longitude!=bounds.southwest.longitude &&
               topRight.longitude!=bounds.northeast.longitude) {
               final LatLng northwest=new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
               final LatLng southeast=new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
               bounds=new LatLngBounds(southeast, northwest);
               
               DebugLog.info(LOG_TAG, "onCameraChange :: altered visible region [" + getGoogleMap().getProjection().getVisibleRegion().latLngBounds + " -> " + bounds + "]");
            }
         }
         
         // The pooled instance is fully overwritten by set; the previous snapshot is already
         // queued for return.
         cameraSnapshot=CAMERA_POSITION_POOL.getInstance();
         cameraSnapshot.set(source.bearing, source.target, source.tilt, minZoom, maxZoom, source.zoom, bounds);
         
         notifyCameraChanged();
         
         if(cameraIdleListener!=null && isMapAvailable()) {
            cameraIdleListener.onCameraIdle();
         }
      }
      
      /**
       * The map calls this, and so do onLayoutChanged, onMapReady after a camera restore, and
       * message 5 after a gesture, when touchDown is already false.
       */
      @Override
      public void onCameraMove() {
         final CameraPosition pendingPosition=getCameraPosition();
         
         // While a touch is in progress the position is kept and handled once the gesture ends
         if(touchDown) {
            pendingCameraPosition=pendingPosition;
         } else if(cameraMoveListener!=null && isMapAvailable()) {
            cameraMoveListener.onCameraMove();
         }
      }
      
      /**
       * Overlays get the tap before the external click listener.
       */
      @Override
      public void onMapClick(LatLng latLng) {
         queryOverlaysAt(latLng);
         
         if(mapClickListener!=null && isMapAvailable()) {
            mapClickListener.onMapClick(latLng);
         }
      }
      
      /**
       * Returning true consumes the click, which skips the map's default marker handling. That
       * happens when no external listener is set or the map is gone; otherwise the external
       * listener decides.
       */
      @Override
      public boolean onMarkerClick(Marker marker) {
         queryOverlaysAt(marker.getPosition());
         
         return markerClickListener==null || !isMapAvailable() || markerClickListener.onMarkerClick(marker);
      }
   }
   
   /**
    * Supplies new CameraSnapshot instances for the pool; reset and onRelease clear a snapshot
    * through CameraSnapshot.reset.
    */
   private static class CameraPositionPoolCallbacks implements InstanceFactory<CameraSnapshot> {
      
      public CameraSnapshot newCameraPosition() {
         return new CameraSnapshot();
      }
      
      public void reset(CameraSnapshot position) {
         position.reset();
      }
      
      public void onRelease(CameraSnapshot position) {
         reset(position);
      }
      
      @Override
      public String getPoolName() {
         return "WSIMapCamerPositionInstancesPool";
      }
      
      @Override
      public CameraSnapshot createInstance() {
         return newCameraPosition();
      }
   }
   
   /**
    * Static, so all map views share it. onCameraIdle borrows from it and recycleCameraSnapshots
    * returns to it.
    */
   private static final ObjectPool<CameraSnapshot> CAMERA_POSITION_POOL=ObjectPools.create(10, new CameraPositionPoolCallbacks());
   
}
