/*
 * Reads the default map view type for index 1 from the MapTypeWeather element and stores it in
 * MapViewTypeSettings.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

public class MapViewTypeParser extends BaseXmlParser<String> {

    protected final String tag = getClass().getSimpleName();
    protected final MapViewTypeSettings settings;

    MapViewTypeParser(MapViewTypeSettings settings) {
        this.settings = settings;
    }

    protected void setMapViewType(Element element, final int index, final MapViewType mapType) {
        // HYBRID is stored as soon as the handler is set up, so index 1 has a value even if the
        // element never appears. A matching element then overwrites it, and an element without a
        // type attribute stores NORMAL.
        settings.putMapViewType(mapType, index);
        element.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                settings.putMapViewType(MapViewType.fromString(attributes.getValue("", "type")), index);
            }
        });
    }

    @Override
    protected void parseElement(Element elementRoot) {
        setMapViewType(elementRoot.getChild("MapTypeWeather"), 1, MapViewType.HYBRID);
    }
}
