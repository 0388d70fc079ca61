/*
 * Parses one XML settings document by handing its elements to registered configurators. register
 * lets a configurator attach handlers to the root element and adds it to the reset, finish and
 * element listener lists. parse resets each configurator, runs the SAX parse in UTF-8, then calls
 * onFinished on each in registration order.
 */
package com.belronor.android.framework.map;

import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

abstract class SettingsXmlLoader {

    private final List<ParseCompletion> parseCompletions = new ArrayList<ParseCompletion>();
    private final List<Completable> completables = new ArrayList<Completable>();
    /**
     * getRootElementName is called during field initialization, before any subclass constructor
     * body runs, so implementations must return a value that needs no subclass state.
     */
    private final RootElement rootElement = new RootElement(getRootElementName());
    private final CompositeElementListener listener = new CompositeElementListener();

    SettingsXmlLoader() {
        rootElement.setElementListener(listener);
    }

    abstract String getRootElementName();

    private void addCompletable(Completable completable) {
        completables.add(completable);
    }

    private void addParseCompletion(ParseCompletion completion) {
        parseCompletions.add(completion);
    }

    public void register(ElementConfigurator configurator) {
        if (configurator != null) {
            configurator.attachTo(rootElement);
            // A configurator must also implement ParseCompletion, Completable and ElementListener,
            // or these casts throw ClassCastException.
            addParseCompletion((ParseCompletion) configurator);
            addCompletable((Completable) configurator);
            listener.addListener((ElementListener) configurator);
        }
    }

    private void resetParsers() {
        for (ParseCompletion completion : parseCompletions) {
            completion.reset();
        }
    }

    private void notifyCompletables() {
        for (Completable completable : completables) {
            completable.onFinished();
        }
    }

    void parse(InputStream in) throws IOException, SAXException {
        resetParsers();
        Xml.parse(in, Xml.Encoding.UTF_8, rootElement.getContentHandler());
        notifyCompletables();
    }
}
