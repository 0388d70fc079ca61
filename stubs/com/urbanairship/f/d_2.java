// Stand-in for the Urban Airship SDK's inbox message.
package com.urbanairship.f;

import android.os.Bundle;

import java.util.Date;

public class d_2 {
    private final String id;
    private final String title;
    private final long sentMillis;
    private final Bundle extras;
    boolean read;

    public d_2(String id, String title, long sentMillis, Bundle extras) {
        this.id = id;
        this.title = title;
        this.sentMillis = sentMillis;
        this.extras = extras;
    }

    /** The message id. */
    public String a() {
        return id;
    }

    /** The title. */
    public String c() {
        return title;
    }

    /** The sent date. */
    public Date e() {
        return new Date(sentMillis);
    }

    /** The sent time in milliseconds. */
    public long f() {
        return sentMillis;
    }

    /** The extras. */
    public Bundle h() {
        return extras;
    }
}
