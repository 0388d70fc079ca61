package com.belronor.android.framework.utils.polling;

/**
 * Data polling callback
 *
 */
public interface PollingCallback {
    
    /**
     * Executes data polling
     */
    void poll();
    
    /**
     * Must return the polling period that will be used to schedule the data polling
     * 
     * @return Polling period in MILLISECONDS
     */
    long getPollingPeriod();
}
