package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Map;

/**
 * One Overlay of the map layers definitions: its id, data provider and provider parameters.
 */
public class OverlayDefinition {
    private String id;
    private ITilesDataProvider dataProvider;
    private Map<String, String> parameters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ITilesDataProvider getProvider() {
        return dataProvider;
    }

    public void setDataProvider(ITilesDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * The provider's id for this overlay, read from the parameters; null without a provider.
     */
    public String getProviderLayerId() {
        return dataProvider != null ? dataProvider.getLayerConfig().getPastLayerId(parameters) : null;
    }
}
