/*
 * Holds one analytics event: a required category and action, plus an optional label, value and
 * maps of custom dimension and metric values keyed by integer.
 */
package com.sydania.news.analytics

class AnalyticsEvent {

    val category: String
    val action: String
    val label: String?
    private val value: Int?
    val customDimensionValues: HashMap<Int, String>?
    val customMetricValues: HashMap<Int, Float>?

    constructor(category: String, action: String, label: String? = null, value: Int? = null, customDimensionValues: HashMap<Int, String>? = null, customMetricValues: HashMap<Int, Float>? = null) {
        // Every optional argument defaults to null, so callers may pass only category and action.
        this.category = category
        this.action = action
        this.label = label
        this.value = value
        this.customDimensionValues = customDimensionValues
        this.customMetricValues = customMetricValues
    }

    companion object
}
