// Stand-in for the Urban Airship SDK's action registry: actions by name.
package com.urbanairship.actions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class d_2 {
    private final Map<String, Entry> entries = new HashMap<>();

    /** The entry of this name, made when missing. */
    public Entry a(String name) {
        Entry entry = entries.get(name);
        if (entry == null) {
            entry = new Entry();
            entries.put(name, entry);
        }
        return entry;
    }

    /**
     * Runs the actions a push names, a JSON object of action names and values, as the service
     * does: each registered action that accepts its arguments is performed.
     */
    public void run(JSONObject actions, int situation) {
        for (Iterator<String> names = actions.keys(); names.hasNext(); ) {
            String name = names.next();
            Entry entry = entries.get(name);
            b_2 arguments = new b_2(situation, actions.optString(name, null));
            if (entry != null && entry.action != null && entry.action.b(arguments)) {
                entry.action.a(arguments);
            }
        }
    }

    public static class Entry {
        private a_2 action;

        /** Sets the action run under this name. */
        public void a(a_2 action) {
            this.action = action;
        }
    }
}
