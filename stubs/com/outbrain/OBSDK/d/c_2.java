// Stand-in for the Outbrain SDK's recommendations request.
package com.outbrain.OBSDK.d;

public class c_2 {
    private String url;
    private String widgetId;

    /** The page URL. */
    public void a(String url) {
        this.url = url;
    }

    /** The widget id. */
    public void b(String widgetId) {
        this.widgetId = widgetId;
    }
}
