/*
 * Declares a single hook, onFinished, for work to run once processing is done.
 */
package com.belronor.android.framework.map;

interface Completable {
    void onFinished();
}
