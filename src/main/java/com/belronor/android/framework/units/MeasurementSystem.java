/*
 * Two unit systems, with a lenient parser that does not throw.
 */
package com.belronor.android.framework.units;

public enum MeasurementSystem
{
    ENGLISH,
    METRIC;

    public static MeasurementSystem parse( String value )
    {
        try
        {
            // valueOf needs the exact constant name, so "METRIC" parses, but "metric", like null,
            // gives ENGLISH.
            return value != null ? valueOf( value ) : ENGLISH;
        }
        catch ( IllegalArgumentException ex )
        {
            return ENGLISH;
        }
    }
}
