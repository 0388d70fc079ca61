/*
 * Holds the process-wide app configuration: a base AppConfig, one AppConfig per region it lists,
 * and which region is selected. loadConfig runs one of two RxJava chains on an io thread. One
 * reads bundled or previously downloaded JSON, the other downloads it with an ETag. Each chain
 * then loads the region configs, merges extended sections and navigation, and sets the streaming
 * flag, before finishLoad picks a region and the ConfigCallback is told. A failed server load
 * falls back to a local load when nothing has loaded yet, and successful downloads are written to
 * internal storage, so later local loads prefer them over assets.
 */
package com.sydania.news.appconfig;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.core.video.AbrConfigChecker;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.ExtendedSettings;
import com.sydania.news.model.config.NavigationItem;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.Region;
import com.sydania.news.model.config.Section;
import com.sydania.news.network.clients.ServerClients;
import com.sydania.news.network.services.AffiliateService;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.util.DeviceUtils;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.squareup.okhttp.ResponseBody;

import retrofit.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class AppConfigManager
{
    /**
     * Created once by the static block at the end of the class; the constructor is private, so
     * getInstance always returns this object.
     */
    private static final AppConfigManager instance;
    /**
     * Set only by finishLoad, so it reflects the latest load's outcome. loadLocalConfig skips
     * re-reading when it is true, and handleLoadFailure uses it to choose between reporting and a
     * local fallback.
     */
    private boolean loaded;
    /**
     * Copied from the extended settings' shouldResetFTUE in applySections; stays false when no
     * extended settings are fetched.
     */
    private boolean configEnabled;
    private AppConfig appConfig;
    /**
     * The AppConfig instance that last received extended sections, compared by reference so the
     * same object is not extended twice.
     */
    private AppConfig extendedConfig;
    /**
     * Chosen in finishLoad or by setSelectedRegion; getCurrentConfig reads it at once, while
     * currentRegion only follows it when applyRegion runs.
     */
    private Region selectedRegion;
    private Region currentRegion;
    /**
     * Replaced on every loadConfig call; all later results of either chain go to the most recent
     * callback.
     */
    private ConfigCallback listener;
    /**
     * Per-region configs keyed by the Region objects from appConfig.regions. initLocalConfig adds
     * into it, while loadRegionConfigs swaps in a freshly built map.
     */
    private HashMap<Region, AppConfig> regionConfigs;
    /**
     * Each finishLoad adds the time since startTime, which finishLoad does not reset, so every
     * later load adds the whole span since that same start.
     */
    private long elapsedLoadTime;
    private long startTime;

    private AppConfigManager() {
        this.regionConfigs = new HashMap<Region, AppConfig>();
        this.loaded = false;
        this.configEnabled = false;
        this.startTime = System.currentTimeMillis();
    }

    public static AppConfigManager getInstance() {
        return AppConfigManager.instance;
    }

    /**
     * Starts a load that uses the server when the stored preference allows it.
     */
    public void load(final ConfigCallback callback) {
        this.loadConfig(false, callback);
    }

    /**
     * Both chains run every stage on an io thread and deliver the callback there too, not on the
     * main thread. Any exception in a stage skips the rest and goes to that chain's error handler.
     * The local chain carries a Pair of (loaded, parsed); the server chain carries a Triple of
     * (request completed, new config parsed, config).
     */
    @SuppressLint("CheckResult")
    public void loadConfig(final boolean localOnly, final ConfigCallback callback)
    {
        this.listener = callback;
        // This preference is written from the frn_ams_enabled resource after each local read or
        // download, so a first run with no stored value loads locally.
        final boolean serverConfigEnabled = Prefs.getBoolean("server_app_config", false);
        Log.i("AppConfigManager", "Using preference, Server app config is enabled? " + serverConfigEnabled);
        if (localOnly || !serverConfigEnabled) {
            Log.i("AppConfigManager", "Read app config from local(default)/existed server backup json file");
            // Even on this local path, applyRegionConfigs asks the server for each region's config
            // through loadRegionConfigs. If no config could be read, appConfig is null, that stage
            // throws, and the chain ends in onLocalLoadError.
            io.reactivex.Single.fromCallable(() -> AppConfigManager.this.loadLocalConfig()).doOnSuccess(pair -> AppConfigManager.this.applyRegionConfigs(pair)).doOnSuccess(pair -> AppConfigManager.this.applySections(pair)).doOnSuccess(pair -> AppConfigManager.this.applyCoreConfig(pair)).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(pair -> AppConfigManager.this.onLocalConfigLoaded(pair), e -> AppConfigManager.this.onLocalLoadError(e));
        }
        else {
            Log.i("AppConfigManager", "Read app config from downloaded json file");
            final String appId = App.getAppContext().getString(R.string.frn_ams_app_id);
            // The download blocks, on the io thread the chain subscribes on. When the server
            // answers 304, appConfig keeps its earlier value. If that value is still null, the
            // next stage throws and onServerLoadError falls back to a local load.
            io.reactivex.Single.fromCallable(() -> AppConfigManager.this.requestServerConfig(appId)).doOnSuccess(value -> AppConfigManager.this.onServerConfigFetched(value)).doOnSuccess(value -> AppConfigManager.this.applyRegionConfigs(value)).doOnSuccess(value -> AppConfigManager.this.applySections(value)).doOnSuccess(value -> AppConfigManager.this.applyCoreConfig(value)).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(value -> AppConfigManager.this.onServerConfigLoaded(value), e -> AppConfigManager.this.onServerLoadError(e));
        }
    }

    /**
     * The middle flag is true only when a new body was parsed; otherwise the current config is
     * kept. initialize runs before any later stage reads the new config.
     */
    private void onServerConfigFetched(final org.apache.commons.lang3.tuple.Triple<Boolean, Boolean, AppConfig> value) throws Exception {
        final boolean successfullyLoaded = value.getMiddle();
        final AppConfig responseConfig = value.getRight();
        if (successfullyLoaded && responseConfig != null) {
            this.appConfig = responseConfig;
            this.appConfig.initialize();
        }
    }

    /**
     * These three overloads ignore their argument and exist so the server chain's Triple can pass
     * through doOnSuccess; the Pair overloads below do the same for the local chain.
     */
    private void applyRegionConfigs(final org.apache.commons.lang3.tuple.Triple<Boolean, Boolean, AppConfig> value) throws Exception {
        this.loadRegionConfigs();
    }

    private void applySections(final org.apache.commons.lang3.tuple.Triple<Boolean, Boolean, AppConfig> value) throws Exception {
        this.applySections();
    }

    private void applyCoreConfig(final org.apache.commons.lang3.tuple.Triple<Boolean, Boolean, AppConfig> value) throws Exception {
        this.applyCoreConfig();
    }

    /**
     * The left flag is false only when a successful response could not be read, parsed or saved. A
     * 304 or other error code still counts as loaded, so finishLoad(true) runs and the listener
     * receives parsed as false.
     */
    private void onServerConfigLoaded(final org.apache.commons.lang3.tuple.Triple value) throws Exception {
        final boolean loaded = (boolean)value.getLeft();
        final boolean parsed = (boolean)value.getMiddle();
        if (loaded) {
            this.finishLoad(true);
            this.listener.onLoaded(parsed);
        }
        else {
            this.handleLoadFailure();
        }
    }

    /**
     * Covers exceptions thrown by any stage, including empty id resources and network errors from
     * execute.
     */
    private void onServerLoadError(final Throwable e) throws Exception {
        Log.e("AppConfigManager", "Error in reading server app config", e);
        this.handleLoadFailure();
    }

    /**
     * Reads local files only on the first load. Later calls keep the config in memory and report
     * parsed as false, so the listener hears that nothing changed.
     */
    private Pair loadLocalConfig() throws Exception {
        if (!this.loaded) {
            this.initLocalConfig();
            return Pair.create(true, true);
        }
        return Pair.create(true, false);
    }
    private void applyRegionConfigs(final Pair value) throws Exception {
        this.loadRegionConfigs();
    }

    private void applySections(final Pair value) throws Exception {
        this.applySections();
    }

    private void applyCoreConfig(final Pair value) throws Exception {
        this.applyCoreConfig();
    }

    /**
     * loaded is always true here, so finishLoad(true) chooses and applies a region when the config
     * lists any.
     */
    private void onLocalConfigLoaded(final Pair value) throws Exception {
        final boolean loaded = (boolean)value.first;
        final boolean parsed = (boolean)value.second;
        this.finishLoad(loaded);
        this.listener.onLoaded(parsed);
    }

    /**
     * Marks the manager unloaded even if an earlier load succeeded; this is the only path that
     * calls onError.
     */
    private void onLocalLoadError(final Throwable e) throws Exception {
        Log.e("AppConfigManager", "Error in reading local app config", e);
        this.finishLoad(false);
        this.listener.onError(e.getMessage());
    }

    /**
     * Maps the frn_ams_environment resource, ignoring case, to a client key for ServerClients.
     * dsys1 gives ams_dsys, dua1 gives amd_dua and prod gives ams_prod; any other value is logged
     * and also gives ams_prod.
     */
    private String getAmsEnvironment() {
        String amsEnv = App.getAppContext().getString(R.string.frn_ams_environment);
        if (!amsEnv.equalsIgnoreCase("dsys1")) {
            if (amsEnv.equalsIgnoreCase("dua1")) {
                return "amd_dua";
            }
            if (!amsEnv.equalsIgnoreCase("prod")) {
                Log.i("AppConfigManager", String.format("frn_ams_environment is set to an invalid value, \"%s\". Falling back to \"prod\".", amsEnv));
            }
            amsEnv = "ams_prod";
        }
        else {
            amsEnv = "ams_dsys";
        }
        return amsEnv;
    }

    /**
     * Runs synchronously on the caller's thread and calls no callback. An exception from
     * finishLoad(true) is caught as well, after which finishLoad(false) leaves loaded false.
     */
    public void initializeLocally() {
        Log.i("AppConfigManager", "Initializing AppConfigManager locally");
        try {
            this.initLocalConfig();
            this.finishLoad(true);
        }
        catch (Exception e) {
            Log.e("AppConfigManager", "Error initialization app config locally");
            this.finishLoad(false);
        }
    }

    /**
     * With a region selected, returns that region's map entry, which is null when that region's
     * config could not be loaded.
     */
    public AppConfig getCurrentConfig() {
        if (this.selectedRegion == null) {
            return this.appConfig;
        }
        return this.regionConfigs.get(this.selectedRegion);
    }

    public boolean isConfigEnabled() {
        return this.configEnabled;
    }

    public AppConfig getRegionConfig(final Region region) {
        return this.regionConfigs.get(region);
    }

    /**
     * May return null when the config lists no regions.
     */
    public List<Region> getRegions() {
        return this.appConfig.regions;
    }

    /**
     * True for an empty list too; callers needing at least one region must check its size.
     */
    public boolean hasRegions() {
        return this.appConfig.regions != null;
    }

    public AppConfig getAppConfig() {
        return this.appConfig;
    }

    /**
     * Only stores the choice; applyRegion must follow to save it and update push subscriptions.
     */
    public void setSelectedRegion(final Region selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public Region getSelectedRegion() {
        return this.selectedRegion;
    }

    public Region getCurrentRegion() {
        return this.currentRegion;
    }

    public void applyRegion() {
        this.applyRegion(false);
    }

    /**
     * Requires a selected region, since its amsAppId is saved. When building from cache, only push
     * tags are refreshed. Otherwise weather alerts are unsubscribed unless a selected_location
     * preference exists, and then subscribed for the location after the region id is saved.
     */
    public void applyRegion(final boolean buildAppFromCache) {
        if (!buildAppFromCache && !Prefs.hasKey("selected_location")) {
            SevereWeatherPushHelper.unsubscribe(false);
        }
        this.currentRegion = this.selectedRegion;
        Prefs.putString("selected_region", this.selectedRegion.amsAppId);
        if (buildAppFromCache) {
            final PushManager pushManager = PushManager.getInstance(App.getAppContext());
            pushManager.updateTags(pushManager.getProvider());
        }
        if (!buildAppFromCache) {
            SevereWeatherPushHelper.subscribeForLocation();
        }
    }

    /**
     * Without regions, takes tags from the current config only. With regions, concatenates every
     * loaded region's tags in list order, skipping regions with no config and keeping duplicates.
     */
    public List<PushBehavior.PushSegmentationTag> getAllContentItems() {
        final List<PushBehavior.PushSegmentationTag> contentItems = new ArrayList<PushBehavior.PushSegmentationTag>();
        final List<Region> regions = this.getRegions();
        if (regions == null || regions.isEmpty()) {
            final PushBehavior pushBehavior = this.getCurrentConfig().pushBehavior;
            if (pushBehavior != null && pushBehavior.pushSegmentationTags != null) {
                contentItems.addAll(pushBehavior.pushSegmentationTags);
            }
        }
        else {
            for (final Region region : regions) {
                final AppConfig config = this.getRegionConfig(region);
                if (config != null && config.pushBehavior != null && config.pushBehavior.pushSegmentationTags != null) {
                    contentItems.addAll(config.pushBehavior.pushSegmentationTags);
                }
            }
        }
        return contentItems;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Sets the baseline from which finishLoad measures elapsed load time.
     */
    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    /**
     * Calls refresh on the configs already in memory and fetches nothing; regions without a map
     * entry are skipped.
     */
    public void reloadRegionConfigs() {
        if (this.appConfig.regions == null || this.appConfig.regions.isEmpty()) {
            this.appConfig.refresh();
        }
        else {
            for (final Region region : this.appConfig.regions) {
                final AppConfig config = this.regionConfigs.get(region);
                if (config != null) {
                    config.refresh();
                }
            }
        }
    }

    /**
     * Runs at the end of every load path. A region is chosen only on success and only when regions
     * exist; a failed load leaves the previous selection.
     */
    private void finishLoad(final boolean success) {
        this.loaded = success;
        this.elapsedLoadTime += System.currentTimeMillis() - this.startTime;
        if (success && this.appConfig.regions != null && !this.appConfig.regions.isEmpty()) {
            final String selectedRegionId = Prefs.getString("selected_region", "");
            Region selected = null;
            // The loop does not stop at a match, so with duplicate ids the last match wins.
            // Example: saved id b with regions a, b, c selects b; a saved id matching none of them
            // selects a, the first.
            for (final Region region : this.appConfig.regions) {
                if (region.amsAppId.equals(selectedRegionId)) {
                    selected = region;
                }
            }
            if (selected == null) {
                selected = this.appConfig.regions.get(0);
            }
            this.setSelectedRegion(selected);
            // Passing false re-runs the weather push subscription on each successful load.
            this.applyRegion(false);
        }
    }

    /**
     * Its value is stored in the server_app_config preference, which decides whether the next load
     * may use the server.
     */
    private boolean isAmsEnabledResource() {
        final boolean amsEnabled = App.getAppContext().getResources().getBoolean(R.bool.frn_ams_enabled);
        Log.i("AppConfigManager", "frn_ams_enabled res value: " + amsEnabled);
        return amsEnabled;
    }

    // Prefers a previously downloaded config, else a bundled asset for the app id, else the default config.json asset.
    private AppConfig readLocalConfig(final String amsAppId) {
        // Returns null on an IOException or when no stream opened. Only IOException is caught, so
        // a Gson parse error passes to the caller. Example: for id x, downloaded_app_config_x.json
        // in internal storage wins, then an asset named config_x.json, then config.json.
        InputStream inputStream = null;
        AppConfig appConfig = null;
        try {
            final String regionJsonFilename = String.format("downloaded_app_config_%s.json", amsAppId);
            final boolean amsDownloadedFileFound = App.getAppContext().getFileStreamPath(regionJsonFilename).exists();
            if (amsDownloadedFileFound) {
                inputStream = App.getAppContext().openFileInput(regionJsonFilename);
            }
            else {
                // Lists only the root of the assets folder, so region files must sit there to be
                // found.
                final List<String> knownAmsAppIds = Arrays.asList(App.getAppContext().getResources().getAssets().list(""));
                final String localRegionJsonFileName = String.format("config_%s.json", amsAppId);
                Log.i("AppConfigManager", "Region config doesn't exist, attempting to download local app config from: " + localRegionJsonFileName);
                final String fileToOpen = (knownAmsAppIds.contains(localRegionJsonFileName) ? localRegionJsonFileName : "config.json");
                inputStream = App.getAppContext().getResources().getAssets().open(fileToOpen);
                Log.i("AppConfigManager", "Attempting to open inputStream at " + App.getAppContext().getPackageResourcePath());
                Log.i("AppConfigManager", "App.getContext(): " + App.getAppContext());
                Log.i("AppConfigManager", "App.getContext().getResources(): " + App.getAppContext().getResources());
                Log.i("AppConfigManager", "App.getContext().getResources().getAssets(): " + App.getAppContext().getResources().getAssets());
            }
            if (inputStream != null) {
                final String json = org.apache.commons.io.IOUtils.toString(inputStream);
                final Gson gson = new Gson();
                appConfig = gson.fromJson(json, AppConfig.class);
            }
            else {
                Log.e("AppConfigManager", "Warning: readLocalAppConfig inputStream is NULL for appId " + amsAppId);
            }
        }
        catch (IOException e) {
            Log.e("AppConfigManager", "Error reading json config file", e);
        }
        finally {
            // The stream is closed whichever branch opened it, even after a read error.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e2) {
                    Log.e("AppConfigManager", "Error closing inputStream of json config file", e2);
                }
            }
        }
        return appConfig;
    }

    /**
     * Reads the base config, then each listed region's config, using the same file preference
     * order. Entries are added to regionConfigs without clearing it, so a region whose file cannot
     * be read keeps any earlier entry.
     */
    private void initLocalConfig() {
        final String amsAppId = App.getAppContext().getString(R.string.frn_ams_app_id);
        this.appConfig = this.readLocalConfig(amsAppId);
        if (this.appConfig != null) {
            this.appConfig.initialize();
            if (this.appConfig.regions != null && !this.appConfig.regions.isEmpty()) {
                for (final Region region : this.appConfig.regions) {
                    final AppConfig regionAppConfig = this.readLocalConfig(region.amsAppId);
                    if (regionAppConfig != null) {
                        regionAppConfig.initialize();
                        this.regionConfigs.put(region, regionAppConfig);
                    }
                }
            }
        }
        // Written even when no config was read, so the resource flag alone decides whether the
        // next load may use the server.
        Prefs.putBoolean("server_app_config", this.isAmsEnabledResource());
    }

    /**
     * The name matches the first file readLocalConfig checks, so a saved download wins over
     * bundled assets on later local loads. The caller owns and closes inputStream.
     */
    private void saveDownloadedConfig(final String amsAppId, final InputStream inputStream) throws IOException {
        final String filename = String.format("downloaded_app_config_%s.json", amsAppId);
        // Mode 0 is private and overwrites an earlier download. Copy errors are logged and thrown.
        final OutputStream output = App.getAppContext().openFileOutput(filename, 0);
        try {
            int bytesRead = 0;
            final byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
        }
        catch (Exception e) {
            Log.e("AppConfigManager", "Error in reading/writing app config file", e);
            throw e;
        }
        finally {
            try {
                output.close();
            }
            catch (IOException e2) {
                Log.e("AppConfigManager", "Error in closing output", e2);
            }
        }
    }

    /**
     * Guarded against a null config, unlike applySections, and runs after it in both chains.
     */
    private void applyCoreConfig() {
        if (this.appConfig != null) {
            this.appConfig.abrStreamingEnabled = AbrConfigChecker.isAbrStreamingEnabled(this.appConfig.customer.getAffiliateId());
        }
    }

    /**
     * Throws when appConfig is null. A null fetch result returns early, leaving configEnabled and
     * the navigation bar unchanged.
     */
    private void applySections() {
        final ExtendedSettings extendedSettings = AppConfigFetcher.fetchConfig(this.appConfig.customer.getAffiliateId());
        if (extendedSettings == null) {
            return;
        }
        this.configEnabled = extendedSettings.shouldResetFTUE;
        final boolean hasRegions = this.appConfig.regions != null && !this.appConfig.regions.isEmpty();
        // A config kept over several loads gets the extended sections only once.
        if (!hasRegions && this.extendedConfig != this.appConfig) {
            final List<Section> extendedSections = extendedSettings.extendedSections;
            if (extendedSections != null && extendedSections.size() > 0) {
                // Recorded before inserting; a newly downloaded AppConfig is a different object
                // and gets the sections again.
                this.extendedConfig = this.appConfig;
                for (final Section section : extendedSections) {
                    section.resolveColors();
                    final int homePageIndex = section.getHomePageIndex();
                    // Index 0 inserts at the front, and any other index n inserts at n + 1, so n =
                    // 2 goes to position 3. Each insertion shifts later sections, and an index
                    // past the list size makes add throw, which fails the chain.
                    this.appConfig.sections.add(homePageIndex + ((homePageIndex != 0) ? 1 : 0), section);
                }
            }
        }
        // Applies to region and non-region configs alike, but only a non-empty list replaces the
        // current bar.
        final List<NavigationItem> navItems = extendedSettings.navigationBar;
        if (navItems != null && !navItems.isEmpty()) {
            this.appConfig.navigationBar = navItems;
        }
    }

    /**
     * Returns (request completed, new config parsed, config). A success body gives (true, true,
     * config). An empty stream or any non-success code, such as 304 after a matching ETag, gives
     * (true, false, null). A failure while reading, parsing or saving gives (false, false, null).
     * Empty ids and network IOExceptions from execute propagate to the caller.
     */
    private org.apache.commons.lang3.tuple.Triple<Boolean, Boolean, AppConfig> requestServerConfig(final String amsAppId) throws IOException {
        final String amsConfigId = App.getAppContext().getString(R.string.frn_ams_config_id);
        if (TextUtils.isEmpty(amsAppId) || TextUtils.isEmpty(amsConfigId)) {
            throw new IllegalStateException("AMS app id or config id was empty or null. Check the value of the frn_ams_app_id and frn_ams_config_id string resources.");
        }
        // Stored per app id, so the base app and each region keep their own ETag for conditional
        // requests.
        final String eTagPrefKey = String.format("app_config_e_tag_%s", amsAppId);
        final String currentETag = Prefs.getString(eTagPrefKey, "");
        final AffiliateService affiliateService = ServerClients.getClient(this.getAmsEnvironment()).create(AffiliateService.class);
        // The debug variant adds the current time as an extra parameter.
        final Response<ResponseBody> call = (DeviceUtils.isDebugFeaturesEnabled() ? affiliateService.getAppConfigVersioned(currentETag, amsConfigId, "application/json", amsAppId, "3.14.0", String.valueOf(System.currentTimeMillis())) : affiliateService.getAppConfig(currentETag, amsConfigId, "application/json", amsAppId, "3.14.0")).execute();
        if (call.isSuccess()) {
            InputStream bis = null;
            ByteArrayOutputStream baos = null;
            ByteArrayInputStream parserInputStream = null;
            try {
                bis = call.body().byteStream();
                if (bis == null) {
                    return org.apache.commons.lang3.tuple.Triple.of(true, false, null);
                }
                baos = new ByteArrayOutputStream();
                org.apache.commons.io.IOUtils.copy(bis, baos);
                // Buffered in memory so the same bytes can be parsed and then written. The second
                // ByteArrayInputStream is needed because parsing consumed the first.
                final byte[] bytes = baos.toByteArray();
                parserInputStream = new ByteArrayInputStream(bytes);
                final String json = org.apache.commons.io.IOUtils.toString(parserInputStream);
                final Gson gson = new Gson();
                final AppConfig downloadedConfig = gson.fromJson(json, AppConfig.class);
                parserInputStream = new ByteArrayInputStream(bytes);
                // Saving and storing the ETag come after parsing, so a body that fails to parse is
                // not kept and is requested in full next time.
                this.saveDownloadedConfig(amsAppId, parserInputStream);
                Prefs.putString(eTagPrefKey, call.headers().get("etag"));
                Prefs.putBoolean("server_app_config", this.isAmsEnabledResource());
                return org.apache.commons.lang3.tuple.Triple.of(true, true, downloadedConfig);
            }
            catch (Exception e) {
                Log.e("AppConfigManager", "Error reading server app config ", e);
            }
            finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (parserInputStream != null) {
                        parserInputStream.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                }
                catch (IOException e2) {
                    Log.e("AppConfigManager", "Error closing app config input stream", e2);
                }
            }
        }
        else {
            final int responseCode = call.code();
            if (responseCode == 304) {
                Log.i("AppConfigManager", "Server app config has not been changed from latest download");
            }
            else {
                Log.i("AppConfigManager", "Unexpected response code in requesting app config, response code: " + String.valueOf(responseCode));
            }
            return org.apache.commons.lang3.tuple.Triple.of(true, false, null);
        }
        return org.apache.commons.lang3.tuple.Triple.of(false, false, null);
    }

    /**
     * Requests each region's config in turn, one blocking call per region. Without a new config it
     * reuses the map entry, then a local file, and drops the region when neither exists. The new
     * map replaces the old one only at the end, so regions removed from the list disappear and an
     * exception partway leaves the old map.
     */
    private void loadRegionConfigs() throws IOException {
        if (this.appConfig.regions != null && !this.appConfig.regions.isEmpty()) {
            final HashMap<Region, AppConfig> newRegionConfigs = new HashMap<Region, AppConfig>();
            for (final Region region : this.appConfig.regions) {
                final String regionAmsAppId = region.amsAppId;
                final org.apache.commons.lang3.tuple.Triple<Boolean, Boolean, AppConfig> result = this.requestServerConfig(regionAmsAppId);
                final boolean success = result.getMiddle();
                final AppConfig appConfig = result.getRight();
                if (success && appConfig != null) {
                    appConfig.initialize();
                    newRegionConfigs.put(region, appConfig);
                }
                else {
                    AppConfig savedConfig = this.regionConfigs.get(region);
                    if (savedConfig == null) {
                        savedConfig = this.readLocalConfig(region.amsAppId);
                        if (savedConfig != null) {
                            savedConfig.initialize();
                        }
                    }
                    if (savedConfig == null) {
                        continue;
                    }
                    newRegionConfigs.put(region, savedConfig);
                }
            }
            this.regionConfigs = newRegionConfigs;
        }
    }

    /**
     * If already loaded, reports that nothing changed and keeps the current config. If not, forces
     * the local chain with the same listener. That chain's failures go to onLocalLoadError, so
     * this fallback cannot repeat.
     */
    private void handleLoadFailure() {
        if (this.loaded) {
            this.listener.onLoaded(false);
        }
        else {
            this.loadConfig(true, this.listener);
        }
    }

    static {
        instance = new AppConfigManager();
    }

    /**
     * onLoaded gets true when a new config was parsed from the server or read locally for the
     * first time. onError is called only from the local chain's error path. Both run on an io
     * thread.
     */
    public interface ConfigCallback
    {
        void onLoaded(final boolean updated);

        void onError(final String message);
    }
}
