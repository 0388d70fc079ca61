// Stand-in for the WDT map-overlay SDK's layer animator: it keeps its play state and speed.
package com.c.a.a;

public class h {
    private boolean playing;
    private int speed;
    private boolean removed;

    /** Plays or pauses. */
    public void a(boolean play) {
        playing = play;
    }

    /** The animation speed. */
    public void a(int speed) {
        this.speed = speed;
    }

    /** Removes the layer from the map. */
    public void a() {
        playing = false;
        removed = true;
    }
}
