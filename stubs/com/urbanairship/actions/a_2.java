// Stand-in for the Urban Airship SDK's action: what a push names in its actions extra.
package com.urbanairship.actions;

public abstract class a_2 {
    /** Performs the action. */
    public abstract e_2 a(b_2 arguments);

    /** Whether the action takes these arguments. */
    public boolean b(b_2 arguments) {
        return true;
    }
}
