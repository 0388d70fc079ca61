/*
 * Builds map settings objects per holder index and fills them from XML resources. initialize must
 * run once after construction. For each settings holder it creates the setting objects the holder
 * lists and registers their XML configurators with a fresh configuration loader and skin loader.
 * It then parses the layer definitions, the master, app and custom configuration, and the master,
 * app and custom skins, in that order. getSetting reads from a holder and falls back to holder 1,
 * and every setting is reset once all holders are parsed.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.belronor.android.framework.map.settings.DebugLog;
import com.belronor.android.framework.map.settings.MapSetting;
import com.belronor.android.framework.map.settings.MapSettings;
import com.belronor.android.framework.map.settings.SettingsContainer;
import com.belronor.android.framework.map.settings.SettingsManager;
import com.belronor.android.framework.map.settings.device.DeviceInfo;
import com.belronor.android.framework.map.settings.feature.FeatureProvider;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaySettings;
import com.belronor.android.framework.map.settings.sweep.SettingsEditor;
import com.belronor.android.framework.map.settings.location.LocationSettings;
import com.belronor.android.framework.map.settings.maptype.MapTypeSettings;
import com.belronor.android.framework.map.settings.services.ServicesConfig;
import com.belronor.android.framework.map.settings.traffic.TrafficSettings;
import com.belronor.android.framework.map.settings.units.UnitSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.SAXException;

/**
 * Also serves as the LayerConfigurationSource, returning the MapDefinitions that the layer loader
 * fills from the layer definitions file.
 */
public class MapSettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener, SettingsManager, LayerConfigurationSource {

    protected final String tag = getClass().getSimpleName();

    protected final Context context;

    /**
     * Settings holders, keyed by index.
     */
    protected final SparseArray<SettingsContainer> holders = new SparseArray<SettingsContainer>();

    /**
     * MapSettings registries, created lazily by getSettings and cached with one per index.
     */
    protected final SparseArray<MapSettings> settingsByIndex = new SparseArray<MapSettings>();
    /**
     * Configurators for the configuration loader; initialize clears and refills this set for each
     * holder.
     */
    protected final Set<ElementConfigurator> primaryConfigurators = new HashSet<ElementConfigurator>();
    /**
     * Configurators for the skin loader; only the map type settings parser is added here.
     */
    protected final Set<ElementConfigurator> secondaryConfigurators = new HashSet<ElementConfigurator>();
    /**
     * Configurators for the shared layer loader, registered once at the start of initialize.
     */
    protected final Set<ElementConfigurator> globalConfigurators = new HashSet<ElementConfigurator>();

    /**
     * The top entry picks the holder for getSetting(Class); only 1 is ever pushed, in the
     * constructor.
     */
    private final Stack<Integer> indexStack = new Stack<Integer>();
    private final SettingsXmlLoader layerLoader;
    private final MapDefinitions definitions;

    private SdkMapConfig sdkConfig;
    /**
     * Both loaders are replaced with new instances for every holder, so one holder's configurators
     * never parse another holder's files.
     */
    private SettingsXmlLoader configurationLoader;
    private SettingsXmlLoader skinLoader;

    MapSettingsManager(Context context) {
        this.context = context;
        // createDefinitions adds the definitions' configurator to globalConfigurators, and
        // initialize later registers it with layerLoader.
        definitions = createDefinitions();
        layerLoader = new MapLayersConfigurationName();
        // Index 1 is the default holder: getSetting falls back to it, and getSetting(Class) uses
        // it.
        indexStack.push(1);
        // The default holder must be a SettingsHolder, since every lookup casts holders to that
        // type.
        holders.put(1, new DefaultSettingsFactory(this.context));
    }

    private void initializeSettings(SdkMapConfig config, int index) {
        DebugLog.debug(tag, "initializeSettings :: providing settings with preferences storage");

        DebugLog.debug(tag, "initializeSettings :: start reading map layers definitions settings");
        // layerLoader is shared, so the layer definitions file is parsed again for each holder.
        updateLayerDefinitions(getMapLayersConfigStream());

        DebugLog.debug(tag, "initializeSettings :: start reading master settings");
        // Each source is optional. A null stream is skipped (the custom getters return null by
        // default), and a parse exception is logged without stopping the later sources.
        updateAppConfigurationSettings(getMasterMapConfigStream());

        DebugLog.debug(tag, "initializeSettings :: start reading app settings");
        updateAppConfigurationSettings(getAppConfigStream(config));

        DebugLog.debug(tag, "initializeSettings :: start reading custom settings");
        updateAppConfigurationSettings(getCustomAppConfigStream());

        DebugLog.debug(tag, "initializeSettings :: start reading master skin settings");
        // Skin files go through skinLoader, which holds only this holder's map view type parser;
        // unlike a configuration stream, a null skin stream is logged as an error.
        updateMapSkinSettings(getMasterSkinStream());

        DebugLog.debug(tag, "initializeSettings :: start reading app skin");
        updateMapSkinSettings(getMapSkinStream());

        DebugLog.debug(tag, "initializeSettings :: start reading custom skin");
        updateMapSkinSettings(getCustomSkinStream());

        // These lookups fall back to holder 1 when this holder lacks the setting. If neither
        // holder has it, the value is null and the call on it throws NullPointerException.
        SettingsHolder holder = (SettingsHolder) holders.get(index);

        holder.attachOverlaySettings((OverlayManager) getSetting(GeoOverlaySettings.class, index));
        ((InrixSettings) getSetting(TrafficSettings.class, index)).ensureTessera();
        // These attach calls pass the holder's default index into the settings, so each holder
        // picks its own layer set, overlay group and map type.
        holder.attachLayerSettings((LayerSettingsManager) getSetting(SettingsEditor.class, index));
        holder.attachMapViewTypeSettings((MapViewTypeSettings) getSetting(MapTypeSettings.class, index));
    }

    private void applyConfigurators(Set<ElementConfigurator> configurators, SettingsXmlLoader loader) {
        // register ignores null configurators, such as the one DeviceSettings supplies.
        for (ElementConfigurator config : configurators) {
            loader.register(config);
        }
    }

    private void parseLayerDefinitions(InputStream mapLayersConfigStream)
            throws IOException, SAXException {
        // Exceptions propagate to updateLayerDefinitions, which logs them.
        layerLoader.parse(mapLayersConfigStream);
    }

    private void updateLayerDefinitions(InputStream mapLayersConfigStream) {
        // A missing resource stream is logged and skipped, so parsing goes on with the next
        // source.
        if (mapLayersConfigStream != null) {
            try {
                parseLayerDefinitions(mapLayersConfigStream);
            } catch (Exception e) {
                DebugLog.error(tag, "updateMapLayersDefinitionsFromXmlResource :: failed to parse input stream; mapLayersConfigInputStream = " + mapLayersConfigStream, e);
            }
        } else {
            DebugLog.error(tag, "updateMapLayersDefinitionsFromXmlResource :: input stream is not available");
        }
    }

    private void updateMapSkinSettings(InputStream in) {
        if (in != null) {
            try {
                parseSkin(in);
            } catch (Exception ex) {
                DebugLog.error(tag, "updateMapSkinSettings :: failed to parse skin configuration", ex);
            }
        } else {
            DebugLog.error(tag, "updateMapSkinSettings :: failed to get input stream to parse skin settings");
        }
    }

    private void updateAppConfigurationSettings(InputStream in) {
        if (in != null) {
            try {
                // Goes through the overridable parseAppConfig, so a subclass can change how
                // configuration is read; parseSkin works the same way for skins.
                parseAppConfig(in);
            } catch (Exception e) {
                DebugLog.error(tag, "updateAppConfigurationSettingsFromXmlResource :: failed to read sertting", e);
            }
        }
    }

    /**
     * Subclasses can override these create methods to supply their own setting objects. The
     * returned object must still suit the attach and configurator calls made in processHolder.
     */
    protected MapViewTypeSettings createMapViewTypeSettings(SharedPreferences preferences, MapSettings settings) {
        return new MapViewTypeSettings(context, settings, preferences);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

    }

    @Override
    public MapDefinitions getConfiguration() {
        return definitions;
    }

    @Override
    public <T extends MapSetting> T getSetting(Class<T> tClass) {
        // Always resolves against index 1, the only value on indexStack.
        int index = indexStack.peek();
        return getSetting(tClass, index);
    }

    /**
     * The holder at the given index must exist. For example, index 2 without TrafficSettings
     * returns holder 1's TrafficSettings, or null if holder 1 lacks it too.
     */
    public <T extends MapSetting, K extends SettingsContainer> T getSetting(Class<T> tClass, int index) {
        // Fall back to the default holder when the requested one has no such setting
        if (!((SettingsHolder) holders.get(index)).hasSetting(tClass)) {
            index = 1;
        }

        return ((SettingsHolder) holders.get(index)).getSetting(tClass);
    }

    @Override
    public MapSettings getSettings(int index) {
        MapSettings settings = settingsByIndex.get(index);
        if (settings == null) {
            // The registry is built with whatever sdkConfig holds at that moment; processHolder
            // calls this only after initialize has stored it.
            settings = new SettingsRegistryImpl(sdkConfig, index, holders);
            settingsByIndex.put(index, settings);
        }
        return settings;
    }

    @Override
    public void initialize(SdkMapConfig config) {
        // This must be set before processHolder runs, because getSettings passes it to each new
        // registry.
        sdkConfig = config;
        // The loop uses the holders returned by getSettingsHolders, while initializeSettings and
        // notifySettingsInitialized read the holders field directly.
        final SparseArray<SettingsContainer> holders = getSettingsHolders();

        applyConfigurators(globalConfigurators, layerLoader);

        for (int i = 0; i < holders.size(); i++) {
            // Clearing keeps the previous holder's configurators from being registered with this
            // holder's new loaders.
            primaryConfigurators.clear();
            secondaryConfigurators.clear();

            configurationLoader = new ConfigurationSection();
            skinLoader = new SkinningXmlLoader();

            int index = holders.keyAt(i);
            processHolder(holders.get(index));

            // Registration has to come before initializeSettings, since the loaders only dispatch
            // to configurators registered before parsing.
            applyConfigurators(primaryConfigurators, configurationLoader);
            applyConfigurators(secondaryConfigurators, skinLoader);

            initializeSettings(config, index);
        }

        // Runs once, after every holder has parsed all of its files.
        notifySettingsInitialized();
    }

    protected void attachMapViewTypeSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, MapTypeSettings.class, settings);
    }

    /**
     * For each setting interface the holder lists, this creates the concrete setting with the
     * holder's preferences and the registry for its default index. It stores the setting under the
     * interface key and queues its configurator: map type settings go to the skin set, all others
     * to the configuration set. A holder with a null class list gets every setting.
     */
    protected void processHolder(SettingsContainer holder) {
        final SettingsHolder settingsHolder = (SettingsHolder) holder;
        final List<Class<? extends MapSetting>> classes = settingsHolder.getSettingClasses();

        if (containsSettingClass(classes, FeatureProvider.class)) {
            // getSettings creates or reuses the registry for that index, so holders that share a
            // default index share one registry.
            MapConfigLoader featureSettings = createFeatureSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachFeatureSettings(featureSettings, settingsHolder);
            addConfigurator(primaryConfigurators, featureSettings);
        }

        if (containsSettingClass(classes, MapTypeSettings.class)) {
            MapViewTypeSettings settings = createMapViewTypeSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachMapViewTypeSettings(settings, settingsHolder);
            // Only this setting feeds the skin loader, so map types come from skin files rather
            // than configuration files.
            addConfigurator(secondaryConfigurators, settings);
        }

        if (containsSettingClass(classes, GeoOverlaySettings.class)) {
            OverlayManager overlaySettings = createOverlaySettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachOverlaySettings(overlaySettings, settingsHolder);
            addConfigurator(primaryConfigurators, overlaySettings);
        }

        if (containsSettingClass(classes, SettingsEditor.class)) {
            LayerSettingsManager settings = createLayerSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachLayerSettings(settings, settingsHolder);
            addConfigurator(primaryConfigurators, settings);
        }

        if (containsSettingClass(classes, LocationSettings.class)) {
            LocationRingsSettings settings = createLocationSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachLocationSettings(settings, settingsHolder);
            addConfigurator(primaryConfigurators, settings);
        }

        if (containsSettingClass(classes, TrafficSettings.class)) {
            InrixSettings settings = createTrafficSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachTrafficSettings(settings, settingsHolder);
            addConfigurator(primaryConfigurators, settings);
        }

        if (containsSettingClass(classes, ServicesConfig.class)) {
            ServicesSettings settings = createServicesSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachServicesSettings(settings, settingsHolder);
            addConfigurator(primaryConfigurators, settings);
        }

        if (containsSettingClass(classes, DeviceInfo.class)) {
            DeviceSettings settings = createDeviceSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachDeviceSettings(settings, settingsHolder);
            addConfigurator(primaryConfigurators, settings);
        }

        if (containsSettingClass(classes, UnitSettings.class)) {
            UnitsSettings settings = createUnitsSettings(
                    settingsHolder.getPreferences(),
                    getSettings(settingsHolder.getDefaultIndex()));
            attachUnitsSettings(settings, settingsHolder);
            addConfigurator(primaryConfigurators, settings);
        }
    }

    /**
     * Keys are the interface classes, so lookups must use them; putting the same key again
     * replaces the earlier setting.
     */
    protected void attachSetting(SettingsContainer holder, Class<? extends MapSetting> clazz, MapSetting setting) {
        ((SettingsHolder) holder).putSetting(clazz, setting);
    }

    protected void parseAppConfig(InputStream in) throws IOException, SAXException {
        // configurationLoader is null until initialize creates it, so this works only inside
        // initialize.
        configurationLoader.parse(in);
    }

    protected void addConfigurator(Set<ElementConfigurator> configurators, ConfiguratorProvider provider) {
        // DeviceSettings yields null here, which the set stores and register later skips;
        // MapViewTypeSettings yields a new parser on each call.
        configurators.add(provider.getConfigurator());
    }

    protected boolean containsSettingClass(List<Class<? extends MapSetting>> settingClasses, Class<? extends MapSetting> clazz) {
        // A null list means the holder accepts every setting class.
        return settingClasses == null || settingClasses.contains(clazz);
    }

    protected SparseArray<SettingsContainer> getSettingsHolders() {
        return holders;
    }

    protected OverlayManager createOverlaySettings(SharedPreferences preferences, MapSettings settings) {
        return new OverlayManager(context, settings, this, preferences);
    }

    protected InputStream getAppConfigStream(SdkMapConfig config) {
        // The name is resolved relative to this class's package; a missing resource gives null,
        // which updateAppConfigurationSettings skips.
        return MapSettingsManager.class.getResourceAsStream(config.getConfigFileName());
    }

    /**
     * Stores the given settings in the holder under the {@link GeoOverlaySettings} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachOverlaySettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, GeoOverlaySettings.class, settings);
    }

    protected void parseSkin(InputStream in) throws IOException, SAXException {
        skinLoader.parse(in);
    }

    protected LayerSettingsManager createLayerSettings(SharedPreferences preferences,
                                                       MapSettings settings) {
        return new LayerSettingsManager(context, settings, this, preferences);
    }

    protected MapDefinitions createDefinitions() {
        MapDefinitions definitions = new MapDefinitions();
        // Called from the constructor. globalConfigurators is already set by then, because field
        // initializers run before the constructor body.
        globalConfigurators.add(definitions.getConfigurator());
        return definitions;
    }

    /**
     * Stores the given settings in the holder under the {@link SettingsEditor} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachLayerSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, SettingsEditor.class, settings);
    }

    protected LocationRingsSettings createLocationSettings(SharedPreferences preferences, MapSettings settings) {
        return new LocationRingsSettings(context, settings, preferences);
    }

    protected InputStream getMapLayersConfigStream() {
        return MapSettingsManager.class.getResourceAsStream("maplayers_config.xml");
    }

    /**
     * Stores the given settings in the holder under the {@link LocationSettings} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachLocationSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, LocationSettings.class, settings);
    }

    protected InrixSettings createTrafficSettings(SharedPreferences preferences, MapSettings settings) {
        return new InrixSettings(context, settings, preferences);
    }

    protected InputStream getMasterSkinStream() {
        // MapViewTypeSettings is in the same package, so this resolves like the other resource
        // lookups.
        return MapViewTypeSettings.class.getResourceAsStream("master_skin.xml");
    }

    /**
     * Stores the given settings in the holder under the {@link TrafficSettings} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachTrafficSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, TrafficSettings.class, settings);
    }

    protected ServicesSettings createServicesSettings(SharedPreferences preferences, MapSettings settings) {
        return new ServicesSettings(context, settings, preferences);
    }

    protected InputStream getMapSkinStream() {
        return MapViewTypeSettings.class.getResourceAsStream("map_skin.xml");
    }

    /**
     * Stores the given settings in the holder under the {@link ServicesConfig} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachServicesSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, ServicesConfig.class, settings);
    }

    protected DeviceSettings createDeviceSettings(SharedPreferences preferences, MapSettings settings) {
        return new DeviceSettings(context, settings, preferences);
    }

    protected InputStream getCustomSkinStream() {
        // By default there is no custom skin, and updateMapSkinSettings logs an error for this
        // null.
        return null;
    }

    /**
     * Stores the given settings in the holder under the {@link DeviceInfo} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachDeviceSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, DeviceInfo.class, settings);
    }

    protected UnitsSettings createUnitsSettings(SharedPreferences preferences, MapSettings settings) {
        return new UnitsSettings(context, settings, preferences);
    }

    protected InputStream getMasterMapConfigStream() {
        return MapSettingsManager.class.getResourceAsStream("master_map_config.xml");
    }

    /**
     * Stores the given settings in the holder under the {@link UnitSettings} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachUnitsSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, UnitSettings.class, settings);
    }

    protected MapConfigLoader createFeatureSettings(SharedPreferences preferences, MapSettings settings) {
        return new MapConfigLoader(context, settings, preferences);
    }

    protected InputStream getCustomAppConfigStream() {
        // By default there is no custom configuration, and updateAppConfigurationSettings skips
        // this null without logging.
        return null;
    }

    /**
     * Stores the given settings in the holder under the {@link FeatureProvider} key.
     *
     * @param settings settings to store
     * @param holder settings holder
     */
    protected void attachFeatureSettings(MapSetting settings, SettingsContainer holder) {
        attachSetting(holder, FeatureProvider.class, settings);
    }

    /**
     * Called once all settings are read; resets every setting of every holder.
     */
    protected void notifySettingsInitialized() {
        DebugLog.debug(tag, "onSettingsInitialized");
        for (int i = 0; i < holders.size(); i++) {
            // SparseArray returns keys in ascending order, so holders are reset by increasing
            // index.
            int index = holders.keyAt(i);

            final SettingsHolder holder = (SettingsHolder) holders.get(index);
            // Every stored setting must extend BaseSettings, or the cast below throws
            // ClassCastException.
            for (MapSetting setting : holder.getSettings()) {
                ((BaseSettings) setting).reset();
            }
        }
    }
}
