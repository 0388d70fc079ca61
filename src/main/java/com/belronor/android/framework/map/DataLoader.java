package com.belronor.android.framework.map;

import com.belronor.android.framework.exception.NetworkException;
import com.belronor.android.framework.exception.ServiceException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapSettings;

import java.util.List;

/**
 * Interface for class that loads data for geo objects.
 */
public interface DataLoader {

    /**
     * Loads specific data for specific location
     *
     * @param mapSettings  {@link MapSettings} - extra information for specified callout could
     *                     be needed during loading process.
     * @param selectedItem {@link GeoOverlayItem} object for that data will be loaded.
     * @return data that will be passed to {@link GeoCalloutFactory} for callout content
     *         creation.
     * @throws ServiceException
     * @throws NetworkException
     */
    public Object loadData(MapSettings mapSettings, List<GeoOverlayItem> selectedItem) throws ServiceException, NetworkException;

}
