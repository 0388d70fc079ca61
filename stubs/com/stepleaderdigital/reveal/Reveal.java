// Stand-in for the Reveal SDK (an audience and location-beacon service, not rebuilt here): it keeps the API
// key it is given and finds no personas.
package com.stepleaderdigital.reveal;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class Reveal {
    private static final Reveal INSTANCE = new Reveal();

    private String apiKey;
    private boolean started;

    private Reveal() { }

    /** The instance. */
    public static Reveal a() {
        return INSTANCE;
    }

    /** Sets the API key. */
    public void d(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Starts. */
    public void a(Application application) {
        started = true;
    }

    /** Restarts when the app comes back. */
    public void c(Context context) {
        started = true;
    }

    /** The API key. */
    public String l() {
        return apiKey;
    }

    /** The personas found; none here. */
    public List<String> k() {
        return Collections.emptyList();
    }
}
