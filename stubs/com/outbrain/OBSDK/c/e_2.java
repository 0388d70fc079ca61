// Stand-in for the Outbrain SDK's recommendation.
package com.outbrain.OBSDK.c;

public class e_2 {
    private final String url;
    private final Thumbnail thumbnail;
    private final String content;
    private final String sourceName;
    private final boolean paid;

    public e_2(String url, String thumbnailUrl, String content, String sourceName, boolean paid) {
        this.url = url;
        this.thumbnail = new Thumbnail(thumbnailUrl);
        this.content = content;
        this.sourceName = sourceName;
        this.paid = paid;
    }

    /** The click URL. */
    public String url() {
        return url;
    }

    /** Whether it is paid. */
    public boolean a() {
        return paid;
    }

    /** The thumbnail. */
    public Thumbnail b() {
        return thumbnail;
    }

    /** The title. */
    public String c() {
        return content;
    }

    /** The source name. */
    public String d() {
        return sourceName;
    }

    public static class Thumbnail {
        private final String url;

        Thumbnail(String url) {
            this.url = url;
        }

        /** The image URL. */
        public String a() {
            return url;
        }
    }
}
