package com.belronor.android.framework.map.settings;

import java.util.LinkedHashMap;

/**
 * The Parameters of a data provider, by name, in document order.
 */
public class ParameterMap extends LinkedHashMap<String, String> {
}
