/*
 * A SettingsXmlLoader section bound to the "Configuration" element; all parsing behaviour comes
 * from the parent.
 */
package com.belronor.android.framework.map;

class ConfigurationSection extends SettingsXmlLoader {

    ConfigurationSection() {
        super();
    }

    @Override
    String getRootElementName() {
        return "Configuration";
    }

}
