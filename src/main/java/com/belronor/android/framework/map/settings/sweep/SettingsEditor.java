package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.map.overlay.dataprovider.DataKind;
import com.belronor.android.framework.map.settings.MapSetting;

import java.util.Set;

/**
 * Settings of the sweeping animation: layer, display mode, transparency and listeners.
 */
public interface SettingsEditor extends MapSetting {

    /**
     * This method may be used to obtain the layer associated with this MapSetting instance.
     * This may be an instance of a {@link CompositeLayer}.
     * @return The LayerSettings associated with this MapSetting.
     */
    LayerSettings getLayer();

    LayerMap getLayerMap();

    /**
     * @return The {@link LayerSettings} instance from which we obtain our default layer information.
     */
    LayerSettings getSourceLayer();

    int getTransparency();

    /**
     * Returns repeat behavior
     */
    boolean isLooping();

    /**
     * Fetches the current display mode for this display.
     *
     * @return the current {@link PlaybackMode}.
     */
    PlaybackMode getDisplayMode();

    /**
     * True when the PastFutureLooping feature lets the future frames loop on from the past ones
     */
    boolean isReversed();

    /**
     * Sets display mode according to {@link PlaybackMode}
     */
    void setDisplayMode(PlaybackMode displayMode);

    /**
     * Sets the enabled flag
     */
    void setEnabled(boolean enabled);

    /**
     * Gets the set of identifying strings for the requested data providers associated with
     * the specified kind of data.
     *
     * @param kind The data kind of interest.
     */
    Set<String> getProviderLayerIds(DataKind kind);

    /**
     * Sets the layer of interest in this <code>MapRendererSettings</code> instance.
     */
    void setLayer(LayerSettings layer);

    /**
     * Listeners receive a SettingsSnapshot through onRasterLayerSettingsChanged.
     */
    void addListener(SettingsListener listener);

    /**
     * Removes a listener added with addListener.
     */
    void removeListener(SettingsListener listener);

}
