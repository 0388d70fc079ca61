package com.belronor.android.framework.utils.polling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belronor.android.framework.map.settings.DebugLog;

/**
 * Helper class that executes polling requests in a loop every polling period
 * on the background thread
 */
public class PollingThread extends HandlerThread {

    /**
     * Single poll handler message code.
     */
    private static final int MESSAGE_POLL = 1;
    
    /**
     * Custom logging tag.
     */
    private final String logTag;

    /**
     * Polling callback set to this polling thread.
     */
    private PollingCallback callback;

    /**
     * Handler bound to the polling thread to run data polling.
     */
    private Handler handler;

    /**
     * Flag indicating that polling thread was released.
     */
    private boolean released;

    /**
     * Flag indicating that Looper#prepare() has happened.
     * Execution of data polling is possible only if looper is ready (and handler instantiated).
     */
    private boolean looperReady;

    /**
     * Flag indicating that polling thread is paused.
     */
    private boolean paused;
    
    /**
     * Creates new polling thread with givem logging tag.
     * 
     * @param logTag Logging tag
     */
    public PollingThread(final String logTag) {
        // The thread is named after the log tag.
        super(logTag);
        this.logTag = logTag;
    }
    
    /**
     * Helper method that checks if polling thread was released.
     * 
     * @param errorMessage Error message to be set to exception in case of error
     * @throws IllegalStateException In case if polling thread was already released
     */
    private void checkNotReleased(final String errorMessage) throws IllegalStateException {
        if (released) {
            throw new IllegalStateException(errorMessage);
        }
    }
    
    /**
     * Stops data polling.
     * 
     * @throws IllegalStateException If polling threce was already released
     */
    public synchronized void stopPolling() throws IllegalStateException {
        DebugLog.debug(logTag, "stopPolling :: mCallback = " + callback);
        checkNotReleased("Cannot stop polling on released polling thread");
        if (looperReady) {
            // Only the looper thread creates the handler, so before onLooperPrepared there is
            // nothing to remove.
            handler.removeMessages(MESSAGE_POLL);
        }
        // This also stops onLooperPrepared from starting the first poll if the looper is not ready
        // yet.
        paused = true;
    }
    
    /**
     * Set and schedule to run polling callback that will be used to get the data and control polling.
     * 
     * @param callback Polling callback.
     * @throws IllegalStateException If polling threce was already released
     */
    public synchronized void setPollingCallback(final PollingCallback callback) throws IllegalStateException {
        DebugLog.debug(logTag, "setDataPollingCallback :: callback = " + callback);
        checkNotReleased("Cannot schedule polling on released polling thread");

        if (looperReady) {
            // Removes any pending poll so the old schedule does not keep running next to the new
            // one, then polls immediately.
            stopPolling();

            this.callback = callback;
            handler.sendEmptyMessage(MESSAGE_POLL);
            DebugLog.debug(logTag, "setDataPollingCallback :: successfully scheduled data polling; mCallback = " + this.callback);
        } else {
            DebugLog.debug(logTag, "setDataPollingCallback :: polling will be started when looper is initialized");
            this.callback = callback;
        }
        paused = false;
    }

    /**
     * Resumes data polling if the polling period is positive.
     * 
     * @throws IllegalStateException If polling thread was already released
     */
    public synchronized void resumePolling() throws IllegalStateException {
        DebugLog.debug(logTag, "resumePolling :: mCallback = " + callback);
        checkNotReleased("Cannot resume polling on released polling thread");
        if (looperReady && (callback != null)) {
            final long pollingPeriod = callback.getPollingPeriod();
            // A non-positive period sends nothing and leaves paused unchanged.
            if (0 < pollingPeriod) {
                DebugLog.debug(logTag, "resumePolling :: resuming data polling, polling priod [" + pollingPeriod + "]");
                handler.sendEmptyMessage(MESSAGE_POLL);
                paused = false;
            } else {
                DebugLog.debug(logTag, "resumePolling :: resuming data polling, polling priod [" + pollingPeriod + "]");
            }
        }
    }

    /**
     * Releases polling thread. Cannot be used once released.
     * 
     * @throws IllegalStateException If polling threce was already released
     */
    public synchronized void release() throws IllegalStateException {
        DebugLog.debug(logTag, "release :: mCallback = " + callback);
        checkNotReleased("Cannot release already released polling thread");

        // The callback is cleared before quit so a poll running on the looper thread schedules no
        // further messages.
        stopPolling();
        callback = null;
        boolean success = quit();

        if (success) {
            DebugLog.debug(logTag, "release :: successfully stoppded polling thread");
        }
        // Set last, so a second release throws from checkNotReleased above.
        released = true;
    }

    /**
     * Is called from background thread to perform initialization of polling thread.
     */
    @Override
    protected synchronized void onLooperPrepared() {
        DebugLog.debug(logTag, "onLooperPrepared :: mCallback = " + callback);

        // Runs on the polling thread, so the handler is bound to its looper. looperReady is set
        // only after the handler exists, and both happen under this lock, so other methods never
        // see a ready flag with a null handler.
        handler = new PollHandler();

        // Start data polling if it's not released, not paused and polling callback was set.
        if (!released && !paused && (callback != null)) {
            handler.sendEmptyMessage(MESSAGE_POLL);
        }

        // Flag that looper was initialized.
        looperReady = true;

    }
    
    private class PollHandler extends Handler {
        @Override
        public void handleMessage(final Message message) {
            if (message.what != MESSAGE_POLL) {
                super.handleMessage(message);
            } else {
                // Runs on the polling thread without this lock, so release may clear callback at
                // any time.
                if (callback != null) {
                    try {
                        callback.poll();
                    } catch (final Exception exception) {
                        DebugLog.error(logTag, "handleMessage :: got error while polling for data", exception);
                    } finally {
                        // Rescheduling sits in finally so an exception from poll does not end the
                        // loop. The period is read each cycle, and a non-positive value ends
                        // polling after this poll.
                        synchronized (PollingThread.this) {
                            final PollingCallback current = callback;
                            if (!paused && (current != null) && !handler.hasMessages(MESSAGE_POLL)) {
                                final long pollingPeriod = current.getPollingPeriod();
                                if (0 < pollingPeriod) {
                                    handler.sendEmptyMessageDelayed(MESSAGE_POLL, pollingPeriod);
                                }
                            }
                        }
                    }
                } else {
                    DebugLog.warn(logTag, "handleMessage :: no data polling callback set, polling will be stopped");
                    // Marks the thread paused. setPollingCallback is needed to start polling
                    // again.
                    paused = true;
                }
            }
        }
    }
}
