package com.sydania.news.analytics

/**
 * Every field but category and action may be null, and the maps are stored as passed, not copied.
 */
class AnalyticsEvent {

    val category: String
    val action: String
    val label: String?
    private val value: Int?
    val stringValues: HashMap<Int, String>?
    val floatValues: HashMap<Int, Float>?

    constructor(category: String, action: String, label: String? = null, value: Int? = null, stringValues: HashMap<Int, String>? = null, floatValues: HashMap<Int, Float>? = null) {
        this.category = category
        this.action = action
        this.label = label
        this.value = value
        this.stringValues = stringValues
        this.floatValues = floatValues
    }

    companion object
}
