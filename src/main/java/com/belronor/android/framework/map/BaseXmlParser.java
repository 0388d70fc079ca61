/*
 * Base for android.sax parsers that hook themselves onto an element tree and report events through
 * overridable hooks. attachTo picks the element from getRootElementName, calls parseElement so the
 * subclass can register child listeners, and routes that element's start and end to onElementStart
 * and onElementParsed. The default name is a marker meaning "use the given root itself"; any other
 * name selects that child of the root.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class BaseXmlParser<T> implements ElementListener, ElementConfigurator, Completable, ParseCompletion {
    private static final String ROOT_ELEMENT_NAME_MARKER = "root_element_marker";

    protected static final List<String> supportedLocales = Collections.unmodifiableList(Arrays.asList("en", "es"));
    private boolean useRootElement = false;

    @Override
    public final void attachTo(Element root) {
        // useRootElement is only set here, so start and end do nothing until attachTo has run.
        useRootElement = ROOT_ELEMENT_NAME_MARKER.equals(getRootElementName());
        Element element = useRootElement ? root : root.getChild(getRootElementName());
        if (!useRootElement) {
            // Child mode builds the result with createResult when the element ends; root mode
            // passes null to onElementParsed instead and never calls createResult.
            element.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    onElementStart(attributes);
                }

                @Override
                public void end() {
                    onElementParsed(createResult());
                }
            });
        }
        parseElement(element);
    }

    @Override
    public final void start(Attributes attributes) {
        if (useRootElement) {
            onElementStart(attributes);
        }
    }

    @Override
    public final void end() {
        if (useRootElement) {
            onElementParsed(null);
        }
    }

    protected abstract void parseElement(Element root);

    protected T createResult() {
        return null;
    }

    protected void onElementStart(Attributes attributes) {
    }

    protected void onElementParsed(T root) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void reset() {
    }

    protected String getRootElementName() {
        return ROOT_ELEMENT_NAME_MARKER;
    }

}
