// Stand-in for the Urban Airship SDK's message inbox: the messages that delivered pushes carried, held in
// memory, and the listeners told of each change.
package com.urbanairship.f;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class c_2 {
    private final List<d_2> messages = new ArrayList<>();
    private final List<b_2> listeners = new ArrayList<>();

    public interface b_2 {
        /** The inbox changed. */
        void a();
    }

    public void a(b_2 listener) {
        listeners.add(listener);
    }

    public void b(b_2 listener) {
        listeners.remove(listener);
    }

    /** The message with this id, or null. */
    public d_2 b(String id) {
        for (d_2 message : messages) {
            if (message.a().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** The unread count. */
    public int h() {
        int count = 0;
        for (d_2 message : messages) {
            if (!message.read) {
                count++;
            }
        }
        return count;
    }

    /** All messages. */
    public List<d_2> i() {
        return new ArrayList<>(messages);
    }

    /** Marks these messages read. */
    public void a(Set<String> ids) {
        for (d_2 message : messages) {
            if (ids.contains(message.a())) {
                message.read = true;
            }
        }
        notifyListeners();
    }

    /** Adds a message that came with a push. */
    public void add(d_2 message) {
        messages.add(message);
        notifyListeners();
    }

    private void notifyListeners() {
        for (b_2 listener : new ArrayList<>(listeners)) {
            listener.a();
        }
    }
}
