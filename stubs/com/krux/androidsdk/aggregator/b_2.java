// Stand-in for the Krux SDK's segments callback.
package com.krux.androidsdk.aggregator;

public interface b_2 {
    /** The user's segments, formatted. */
    void a(String segments);
}
