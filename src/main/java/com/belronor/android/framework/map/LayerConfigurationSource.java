/*
 * Supplies the map definitions that layer configuration is built from.
 */
package com.belronor.android.framework.map;

public interface LayerConfigurationSource {

    MapDefinitions getConfiguration();

}
