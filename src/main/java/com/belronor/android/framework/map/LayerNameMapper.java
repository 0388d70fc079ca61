/*
 * Translates a fixed set of source layer identifiers to shorter display names, using a static
 * table filled once when the class loads.
 */
package com.belronor.android.framework.map;

import java.util.HashMap;
import java.util.Map;

class LayerNameMapper
{
    private static final Map< String, String > LAYER_NAMES = new HashMap<>();

    static
    {
        LAYER_NAMES.put( "HDSatelliteNAmerica", "Satellite" );
        LAYER_NAMES.put( "HDSatelliteTropics", "SatelliteTropics" );
        LAYER_NAMES.put( "MLRadarAndSatellite", "RadarOverSatellite" );
        LAYER_NAMES.put( "RadarConus", "Radar" );
        LAYER_NAMES.put( "SnowCoverConus", "SnowCover" );
        LAYER_NAMES.put( "TemperatureConus", "Temperature" );

    }

    public static String mapName( String name )
    {
        // Unknown names pass through unchanged: "RadarConus" becomes "Radar", while "Foo" stays
        // "Foo".
        return LAYER_NAMES.containsKey( name ) ? LAYER_NAMES.get( name ) : name;
    }
}
