package com.sydania.news.core.model.weather;

/**
 * The place a report is for. WSI fills all three fields from its City element (id, name, time
 * zone offset); WDT gives only the city name, as the description.
 */
public final class Summary {
    private String title;
    private String description;
    private int count;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
