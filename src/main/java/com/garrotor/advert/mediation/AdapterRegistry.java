package com.garrotor.advert.mediation;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The mediation adapters that have been asked for an ad during this run.
 */
public final class AdapterRegistry {
    private static final Set<String> adapters = Collections.synchronizedSet(new LinkedHashSet<String>());

    private AdapterRegistry() { }

    public static void register(Context context, Class<?> adapterClass) {
        adapters.add(adapterClass.getName());
    }
}
