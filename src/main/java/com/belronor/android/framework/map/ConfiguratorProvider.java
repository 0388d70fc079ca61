/*
 * Lets a setting hand over the ElementConfigurator that parses its XML.
 */
package com.belronor.android.framework.map;

interface ConfiguratorProvider {
    ElementConfigurator getConfigurator();
}
