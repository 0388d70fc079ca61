/*
 * Names the root XML element the map layers configuration loader expects.
 */
package com.belronor.android.framework.map;

class MapLayersConfigurationName extends SettingsXmlLoader {

	MapLayersConfigurationName() { }

	@Override
	String getRootElementName() {
		return "MapLayersConfiguration";
	}

}
