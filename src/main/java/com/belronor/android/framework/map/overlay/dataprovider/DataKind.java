package com.belronor.android.framework.map.overlay.dataprovider;

/**
 * The data services a layer or overlay can take its tiles from, named by the type attribute of
 * DataProvider in the map layers configuration.
 */
public enum DataKind {
    TESERRA_3_0("TeSerra30"),
    UNKNOWN(null);

    private final String type;
    private final ITilesDataProvider dataProvider;

    DataKind(String type) {
        this.type = type;
        this.dataProvider = type != null ? new TesseraTilesDataProvider(this) : null;
    }

    /**
     * UNKNOWN for a type no kind has, null included.
     */
    public static DataKind fromType(String type) {
        for (DataKind kind : values()) {
            if (kind.type != null && kind.type.equalsIgnoreCase(type)) {
                return kind;
            }
        }
        return UNKNOWN;
    }

    public static DataKind fromName(String name) {
        return fromType(name);
    }

    public ITilesDataProvider getDataProvider() {
        return dataProvider;
    }

    public ITilesDataProvider getLayerDataProvider() {
        return dataProvider;
    }

    public ITilesDataProvider getOverlayDataProvider() {
        return dataProvider;
    }
}
