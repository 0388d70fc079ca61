/*
 * Keeps one server-issued user id per installation. The constructor loads any cached id. When none
 * is cached, getUser sends a random UUID as the anonymous device to IdentityClient and caches the
 * returned id, so the network is used only until one call succeeds. The UUID is saved before the
 * request, so retries and later sessions send the same one.
 */
package com.sydania.news.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydania.news.identity.model.IdentifyRequest;
import com.sydania.news.model.Link;
import com.sydania.news.util.Prefs;

import java.io.IOException;
import java.util.UUID;

public class UserManager {
    private static UserManager instance;

    private final Context context;
    private final IdentityClient identityClient;
    private Link user;
    private boolean newLocalIdCreated = false;

    private UserManager(Context context) {
        // Keeps the application context, because this singleton outlives any Activity that is
        // passed in.
        this.context = context.getApplicationContext();
        identityClient = IdentityClient.getInstance();

        user = loadCachedUser();
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    private String generateLocalId() {
        return UUID.randomUUID().toString();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent callers share one identify round trip. If identify throws,
     * user stays null and the next call retries with the same local id. It can block on the
     * network, so it must run off the main thread, as the debug menu's AsyncTask does.
     */
    public synchronized Link getUser() throws IOException {
        if (user == null) {
            String localId = getOrCreateLocalId();

            IdentifyRequest.Network network = new IdentifyRequest.Network();
            network.setAnonymousDevice(localId);

            IdentifyRequest request = new IdentifyRequest();
            request.setNetwork(network);

            IdentifyRequest result = identityClient.identify(request);

            String userId = result.getId();
            user = new Link(userId);
            saveUserId(userId);
        }
        return user;
    }

    private boolean hasLocalId() {
        return getPreferences().contains(PREFERENCES_KEY_LOCAL_ID);
    }

    /**
     * The local id lives in its own private preferences file, while the user id goes through
     * Prefs. Once created, the local id is reused, so the server sees one anonymous device per
     * installation.
     */
    private String getOrCreateLocalId() {
        String localId;
        if (hasLocalId()) {
            localId = getPreferences().getString(PREFERENCES_KEY_LOCAL_ID, null);
        } else {
            newLocalIdCreated = true;
            localId = generateLocalId();
            saveLocalId(localId);
        }
        return localId;
    }

    private void saveLocalId(String localId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCES_KEY_LOCAL_ID, localId);
        editor.apply();
    }

    private void saveUserId(String userId) {
        Prefs.putString(PREFERENCES_KEY_USER_ID, userId);
    }

    /**
     * Returns null when no user id is stored, which makes getUser contact the server.
     */
    private Link loadCachedUser() {
        if (Prefs.hasKey(PREFERENCES_KEY_USER_ID)) {
            String userId = Prefs.getString(PREFERENCES_KEY_USER_ID, null);
            return new Link(userId);
        }
        return null;
    }

    private static final String PREFERENCES_NAME = "UserManagerPreferences";
    private static final String PREFERENCES_KEY_LOCAL_ID = "com.sydania.news.LocalId";
    private static final String PREFERENCES_KEY_USER_ID = "user_id";
}
