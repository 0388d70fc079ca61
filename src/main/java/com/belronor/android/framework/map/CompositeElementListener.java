/*
 * Fans SAX element start and end events out to every listener registered with addListener.
 * Registration and dispatch hold a lock on the listener set, so they don't interleave across
 * threads.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;

class CompositeElementListener implements ElementListener {

    /**
     * A HashSet, so dispatch order is unspecified and a listener that is already present (by
     * equals) is kept only once.
     */
    private final Set<ElementListener> listeners;

    public CompositeElementListener() {
        listeners = new HashSet<ElementListener>();
    }

    private void dispatchEnd() {
        synchronized (listeners) {
            for (ElementListener listener : listeners) {
                listener.end();
            }
        }
    }

    private void dispatchStart(Attributes attributes) {
        synchronized (listeners) {
            for (ElementListener listener : listeners) {
                listener.start(attributes);
            }
        }
    }

    public void addListener(ElementListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void end() {
        dispatchEnd();
    }

    @Override
    public void start(Attributes attributes) {
        dispatchStart(attributes);
    }
}
