// Stand-in for the WDT map-overlay SDK's layer animator: it draws nothing. While it plays it steps, on the main looper
// and at its speed in frames a second, through the frames of a radar loop (the last hour, one frame every five
// minutes, computed from the clock) and tells the time listener each frame's time.
package com.c.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

public class h {
    private static final int FRAMES = 12;
    private static final long FRAME_STEP = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::step;
    private final i timeListener;
    private boolean playing;
    private int speed = 1;
    private boolean removed;
    private int frame;

    h(i timeListener) {
        this.timeListener = timeListener;
    }

    /** Plays or pauses. */
    public void a(boolean play) {
        playing = play && !removed;
        handler.removeCallbacks(step);
        if (playing) {
            handler.post(step);
        }
    }

    /** The animation speed. */
    public void a(int speed) {
        this.speed = speed;
    }

    /** Removes the layer from the map. */
    public void a() {
        a(false);
        removed = true;
    }

    /** Tells the time of the frame shown, then shows the next one. */
    private void step() {
        Calendar time = Calendar.getInstance();
        long latest = time.getTimeInMillis() / FRAME_STEP * FRAME_STEP;
        time.setTimeInMillis(latest - (FRAMES - 1 - frame) * FRAME_STEP);
        frame = (frame + 1) % FRAMES;
        if (timeListener != null) {
            timeListener.a(time);
        }
        handler.postDelayed(step, 1000 / Math.max(speed, 1));
    }
}
