/*
 * Declares one operation, dismiss, for objects that can close themselves.
 */
package com.belronor.android.framework.map;

interface Dismissable {
    void dismiss();
}
