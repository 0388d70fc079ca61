/*
 * Keeps one shared Google Play services location client that serves one Activity at a time.
 * connect() starts the client. onConnected stores the cached location and calls
 * startLocationUpdates(), which either subscribes to updates and checks location settings or asks
 * for permission. requestLocation() registers a one-shot LocationReadyListener. The first path to
 * finish fires it and then clears it: a location update, the settings check, a permission denial,
 * a cancelled dialog or a timeout. The host activity must forward onActivityResult and
 * onRequestPermissionsResult, using request codes 1, 2 and 3, and call disconnect with the same
 * activity it connected.
 */
package com.sydania.news.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.TrafficMapActivity;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.Prefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public final class GooglePlayLocationManager {
  /**
   * Built eagerly with the application context, so the client and its callbacks outlive any single
   * activity.
   */
  private static final GooglePlayLocationManager INSTANCE = new GooglePlayLocationManager();
  private final GoogleApiClient apiClient;
  private final LocationRequest locationRequest;
  private final LocationUpdateCallback locationCallback;
  private final LocationSettingsRequest settingsRequest;
  private final SettingsResultCallback settingsCallback;

  /**
   * Holds whichever dialog is showing, either the permission rationale or the Play services error
   * dialog, so disconnect can dismiss it.
   */
  private Dialog settingsDialog;
  /**
   * True only after a non-null location from the cached fetch or an update; reset on disconnect,
   * connection failure, null updates and declined settings.
   */
  private boolean hasLocation = false;
  private Location lastLocation;
  private Handler handler;
  private Runnable timeoutRunnable;
  /**
   * Stops the rationale or permission prompt from being shown again while a request is pending;
   * reset when the permission result arrives.
   */
  private boolean rationaleShown = false;
  /**
   * The connected activity; it hosts dialogs, permission requests and settings resolution, and
   * only it may disconnect or clear the listener.
   */
  private Activity activity;
  /**
   * One-shot: every path that notifies it also sets it to null, so a later event cannot notify it
   * twice.
   */
  private LocationReadyListener readyListener;
  /**
   * Kept while the settings check is in flight so disconnect can cancel it.
   */
  private PendingResult<LocationSettingsResult> pendingSettingsResult;
  /**
   * Label sent with permission analytics; set on every connect call.
   */
  private String mapType;

  private GooglePlayLocationManager() {
    ApiConnectionCallbacks connectionCallbacks = new ApiConnectionCallbacks();
    this.apiClient = new GoogleApiClient.Builder(App.getAppContext())
        .addConnectionCallbacks(connectionCallbacks)
        .addOnConnectionFailedListener(connectionCallbacks)
        .addApi(LocationServices.API)
        .build();
    this.locationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    this.locationCallback = new LocationUpdateCallback();
    this.settingsRequest = new LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest).build();
    this.settingsCallback = new SettingsResultCallback();
    // The no-argument Handler binds to the looper of the thread that first loads this class, and
    // the timeout runs there.
    this.handler = new Handler();
    // Releases a waiting listener when no update arrives within the delay posted after settings
    // resolution succeeds. In that case hasLocation may still be false.
    this.timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        Log.i("GooglePlayServicesManager", "Runnable timeout");
        if (readyListener != null) {
          readyListener.onLocationReady();
          readyListener = null;
        } else {
          Log.w("GooglePlayServicesManager", "Runnable called with no callback");
        }
      }
    };
  }

  public static GooglePlayLocationManager getInstance() {
    return INSTANCE;
  }

  public void connect(Activity activity) {
    // Switching to a different activity tears down the old one first, so its listener, pending
    // settings check and dialogs are released before reconnecting.
    if (this.activity != null && this.activity != activity) {
      Log.w("GooglePlayServicesManager", "Connecting new while connected");
      disconnect(this.activity);
      this.activity = null;
    }

    // If the same activity calls again while connecting or connected, only mapType changes; the
    // existing connection keeps serving it.
    if (!this.apiClient.isConnected() && !this.apiClient.isConnecting()) {
      Log.i("GooglePlayServicesManager", "Connecting");
      this.activity = activity;
      this.apiClient.connect();
    } else {
      Log.w("GooglePlayServicesManager", "Already connected or connecting");
    }
    if (activity instanceof RadarMapActivity)
      mapType = "radar";
    else if (activity instanceof TrafficMapActivity)
      mapType = "traffic";
    else if (activity instanceof WeatherActivity)
      mapType = "weather";
    else
      mapType = "unknown";
  }

  public void disconnect(Activity activity) {
    // Calls from an activity that does not own the connection are logged and ignored.
    if (this.activity != null && this.activity == activity) {
      Log.i("GooglePlayServicesManager", "Disconnecting");
      if (this.apiClient.isConnected()) {
        // Updates can only be removed through a connected client; the client is disconnected right
        // after anyway.
        LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.locationCallback);
      }
      this.hasLocation = false;

      if (this.pendingSettingsResult != null) {
        this.pendingSettingsResult.cancel();
        this.pendingSettingsResult = null;
      }
      // Also cancels any pending timeout, so it cannot fire after teardown.
      clearReadyListener(this.activity);
      if (settingsDialog != null) {
        settingsDialog.dismiss();
        settingsDialog = null;
      }
      this.apiClient.disconnect();
      this.activity = null;
    } else {
      Log.w("GooglePlayServicesManager", "Disconnecting with unconnected activity");
    }
  }

  public void requestLocation(LocationReadyListener readyListener) {
    // Three cases. While connecting, the listener is stored and onConnected's startLocationUpdates
    // picks it up. When not connected, it is called at once, and the caller sees whatever
    // hasLocation and getLastLocation already hold. When connected, updates start now.
    if (this.apiClient.isConnecting()) {
      Log.i("GooglePlayServicesManager", "Init location while connecting");
      this.readyListener = readyListener;
    } else if (!this.apiClient.isConnected()) {
      Log.w("GooglePlayServicesManager", "Init location while not connected");
      readyListener.onLocationReady();
    } else {
      Log.i("GooglePlayServicesManager", "Init location");
      this.readyListener = readyListener;
      startLocationUpdates();
    }
  }

  public void clearReadyListener(Activity activity) {
    // Only the owning activity can drop the listener; others are ignored.
    if (this.activity != null && this.activity == activity) {
      this.handler.removeCallbacks(timeoutRunnable);
      this.readyListener = null;
    }
  }

  /**
   * Can return a location from an earlier session even when hasLocation() is false, because
   * lastLocation is overwritten but never cleared.
   */
  public Location getLastLocation() {
    Log.i("GooglePlayServicesManager", "Get location " + (this.lastLocation == null ? null : this.lastLocation.toString()));
    return this.lastLocation;
  }

  public boolean hasLocation() {
    return this.hasLocation;
  }

  /**
   * Returns false for foreign request codes so the host can route them elsewhere. Code 1 is only
   * logged.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean handled = true;
    // 1: Play services error resolution, 2: location settings resolution
    if (requestCode == 1) {
      Log.i("GooglePlayServicesManager", "Init play response " + resultCode);
    } else if (requestCode == 2) {
      Log.i("GooglePlayServicesManager", "Init location response " + resultCode);
      // The user enabled location, so an update should follow; the 5000 ms timeout guards against
      // it never arriving.
      if (resultCode == Activity.RESULT_OK) {
        if (this.readyListener != null) {
          handler.postDelayed(timeoutRunnable, 5000);
        }
      } else if (this.readyListener != null) {
        this.hasLocation = false;
        this.readyListener.onLocationReady();
        this.readyListener = null;
      }
    } else {
      handled = false;
    }
    return handled;
  }

  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    boolean handled = true;
    // 3: location permission request
    if (requestCode == 3) {
      // Persists that the system permission dialog has been answered at least once.
      Prefs.putBoolean("grant_location_dialog_displyed", true);
      // Reset so a later requestLocation can prompt again.
      this.rationaleShown = false;
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.i("GooglePlayServicesManager", "Location permission granted on request");
        // Runs the granted branch again, which subscribes to updates and, if a listener still
        // waits, checks settings.
        startLocationUpdates();
        if (DeviceUtils.isMarshmallowOrLater()) {
          AnalyticsManager.INSTANCE.trackLocationPermission(true, this.mapType);
        }
      } else {
        // On denial both the listener release and the analytics event happen only if a listener is
        // still waiting.
        if (this.readyListener != null) {
          Log.i("GooglePlayServicesManager", "Location permission denied on request");
          this.readyListener.onLocationReady();
          this.readyListener = null;
          if (DeviceUtils.isMarshmallowOrLater()) {
            AnalyticsManager.INSTANCE.trackLocationPermission(false, this.mapType);
          }
        }
      }
    } else {
      handled = false;
    }

    return handled;
  }

  public static boolean hasLocationPermission() {
    return ContextCompat.checkSelfPermission(App.getAppContext(),
        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private void startLocationUpdates() {
    // The permission check runs on every call, so this is safe to call again after a grant.
    if (hasLocationPermission()) {
      Log.i("GooglePlayServicesManager", "Location permission granted");
      LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.locationCallback, null);
      // The settings check is only worth doing when someone waits for the outcome.
      if (this.readyListener != null) {
        Log.i("GooglePlayServicesManager", "Check location settings");
        this.pendingSettingsResult = LocationServices.SettingsApi.checkLocationSettings(this.apiClient, this.settingsRequest);
        this.pendingSettingsResult.setResultCallback(this.settingsCallback);
      }
    } else {
      // Without permission and with no listener, nothing happens; permission is only requested on
      // behalf of a waiting caller.
      if (this.readyListener != null) {
        // This is true after an earlier denial without "don't ask again", so an explanation is
        // shown before asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
            Manifest.permission.ACCESS_COARSE_LOCATION)) {
          // Once OK has been tapped, rationaleShown is true, so repeat calls neither re-show the
          // dialog nor release the listener until the permission result arrives.
          if (!this.rationaleShown) {
            Log.i("GooglePlayServicesManager", "Explain location");
            this.settingsDialog = new AlertDialog.Builder(this.activity)
                .setMessage(R.string.frn_alert_permission_location)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    Log.i("GooglePlayServicesManager", "Explanation worked");
                    rationaleShown = true;
                    ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
                  }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface arg0) {
                    Log.i("GooglePlayServicesManager", "Explanation failed");
                    if (readyListener != null) {
                      readyListener.onLocationReady();
                      readyListener = null;
                    }
                  }
                }).create();
            // Clears the reference on any dismissal so disconnect never dismisses a dialog that
            // has already closed.
            this.settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              public void onDismiss(DialogInterface dialog) {
                settingsDialog = null;
              }
            });
            this.settingsDialog.show();
          }
        } else if (!this.rationaleShown) {
          Log.i("GooglePlayServicesManager", "Request location permission");
          this.rationaleShown = true;
          ActivityCompat.requestPermissions(this.activity,
              new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
              3);
        }
      }
    }
  }

  private class SettingsResultCallback implements ResultCallback {
    @Override
    public void onResult(Result result) {
      // The cast relies on this callback only being attached to the checkLocationSettings result.
      handleSettingsResult((LocationSettingsResult) result);
    }

    public void handleSettingsResult(LocationSettingsResult result) {
      final Status status = result.getStatus();
      Log.i("GooglePlayServicesManager", "Location settings status " + status.getStatusCode());
      // The check is complete, so disconnect must not cancel it.
      pendingSettingsResult = null;
      // A resolution means the settings are insufficient but the user can fix them. The system
      // dialog's answer returns through onActivityResult with code 2, and the listener keeps
      // waiting.
      if (status.hasResolution()) {
        Log.i("GooglePlayServicesManager", "Location not enabled");
        try {
          status.startResolutionForResult(activity, 2);
        } catch (IntentSender.SendIntentException intentException) {
          Log.e("GooglePlayServicesManager", "Resolve location intent error", intentException);
          if (readyListener != null) {
            readyListener.onLocationReady();
            readyListener = null;
          }
        }
      } else {
        Log.i("GooglePlayServicesManager", "Location enabled");
        if (readyListener != null) {
          readyListener.onLocationReady();
          readyListener = null;
        }
      }
    }
  }

  private class LocationUpdateCallback extends LocationCallback {
    @Override
    public void onLocationResult(LocationResult result) {
      // The newest location in the batch; it may be null.
      final Location location = result.getLastLocation();
      if (location != null) {
        hasLocation = true;
        lastLocation = location;
        Log.i("GooglePlayServicesManager", "Location received " + location.toString());
      } else {
        // A null update marks the location as not current but keeps the previous lastLocation.
        hasLocation = false;
        Log.i("GooglePlayServicesManager", "Location is not up to date " + (lastLocation == null ? null : lastLocation.toString()));
      }
      if (readyListener != null) {
        Log.i("GooglePlayServicesManager", "Notify settings callback");
        // Cancels the timeout so it cannot later fire on a listener registered by a newer request.
        handler.removeCallbacks(timeoutRunnable);
        readyListener.onLocationReady();
        readyListener = null;
      }
    }
  }

  private class ApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @Override
    public void onConnected(Bundle bundle) {
      Log.i("GooglePlayServicesManager", "Connected");
      // The cached fused location gives callers a value before the first update arrives.
      final Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
      if (location != null) {
        hasLocation = true;
        lastLocation = location;
        Log.i("GooglePlayServicesManager", "Last location " + location.toString());
      } else {
        hasLocation = false;
        Log.i("GooglePlayServicesManager", "Location in not up to date " + (lastLocation == null ? null : lastLocation.toString()));
      }
      // Also serves any listener registered while the client was connecting.
      startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
      Log.i("GooglePlayServicesManager", "Suspended " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
      Log.i("GooglePlayServicesManager", "Failed");
      hasLocation = false;
      final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
      final int errorCode = connectionResult.getErrorCode();
      // A user-resolvable error shows Play services' own dialog with request code 1. Cancelling it
      // releases the listener.
      if (googleApiAvailability.isUserResolvableError(errorCode)) {
        Log.i("GooglePlayServicesManager", "Restore");
        settingsDialog = googleApiAvailability.getErrorDialog(activity, errorCode,
            1, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                Log.i("GooglePlayServicesManager", "Restore cancelled");
                settingsDialog = null;
                if (readyListener != null) {
                  readyListener.onLocationReady();
                  readyListener = null;
                }
              }
            }
        );
        settingsDialog.show();
      } else if (readyListener != null) {
        readyListener.onLocationReady();
        readyListener = null;
      }
    }
  }

  /**
   * Carries no data; implementers read hasLocation() and getLastLocation() when notified.
   */
  public interface LocationReadyListener {
    void onLocationReady();
  }
}
