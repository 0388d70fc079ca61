// Stand-in for the Urban Airship SDK's action result.
package com.urbanairship.actions;

public class e_2 {
    /** An empty result. */
    public static e_2 a() {
        return new e_2();
    }
}
