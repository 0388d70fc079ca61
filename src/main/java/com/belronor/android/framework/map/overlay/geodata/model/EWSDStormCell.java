package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A storm cell rated by the EWSD categories 0 (not severe) to 5 (tornado with debris).
 */
public interface EWSDStormCell extends StormCellBase {
    int getCategory();
}
