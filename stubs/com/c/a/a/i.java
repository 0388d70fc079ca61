// Stand-in for the WDT map-overlay SDK's listener of the animation's time and messages.
package com.c.a.a;

import java.util.Calendar;

public interface i {
    /** The time of the frame shown. */
    void a(Calendar time);

    /** An item's frame index. */
    void a(int itemId, int index);

    /** A message; the overlay is dropped. */
    void a(String message);
}
