/*
 * Tracks whether the soft keyboard is showing by comparing the root view's height with the
 * window's visible frame on every global layout pass. The constructor registers the detector with
 * the view's tree observer and derives a pixel threshold from dimension resources. A change of
 * state is reported only when the hidden height crosses that threshold, and listeners are called
 * in the order they were added.
 */
package com.sydania.news.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sydania.news.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Detects whether the soft keyboard is visible.
 * <p/>
 * Accepts {@link KeyboardListener}s and lets them
 * know when the virtual keyboard is hidden or displayed.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardHidden();
    }

    /**
     * For example, a 24px dimension gives 36px, plus the button bar height on Lollipop and later.
     */
    private float keyboardThreshold;
    /**
     * Last reported state; listeners hear only transitions, never repeats.
     */
    private boolean keyboardVisible;
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private final View view;

    public KeyboardVisibilityDetector(View target) {
        this(target, false);
    }

    public KeyboardVisibilityDetector(View target, boolean initialVisibility) {
        view = target;
        keyboardVisible = initialVisibility;
        // Registered here and never removed, so each layout pass after construction runs the
        // check.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Resources resources = target.getContext().getResources();
        keyboardThreshold = resources.getDimensionPixelSize(R.dimen.frn_keyboard_status_bar_height) * 1.5f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            keyboardThreshold += resources.getDimensionPixelSize(R.dimen.frn_keyboard_button_bar_height_lollipop);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Height hidden below the visible frame; for example, a 1920px root with a frame from 0 to
        // 1100 gives 820.
        int height = view.getRootView().getHeight() - (r.bottom - r.top);

        // A height exactly equal to the threshold changes nothing in either state.
        if (!keyboardVisible && height > keyboardThreshold) {
            keyboardVisible = true;
            notifyKeyboardShown(height);
        } else {
            if (keyboardVisible && height < keyboardThreshold) {
                keyboardVisible = false;
                notifyKeyboardHidden();
            }
        }
    }

    public void addListener(KeyboardListener listener) {
        // Duplicates and nulls are accepted; nulls are skipped when notifying.
        listeners.add(listener);
    }

    private void notifyKeyboardShown(int keyboardSize) {
        for (KeyboardListener listener : listeners)
            if (listener != null) {
                listener.onKeyboardShown(keyboardSize);
            }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners)
            if (listener != null) {
                listener.onKeyboardHidden();
            }
    }

}
