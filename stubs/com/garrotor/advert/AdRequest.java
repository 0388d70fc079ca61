// Stand-in for the Verve ad SDK's ad request: the targeting the app sets on it.
package com.garrotor.advert;

import android.location.Location;

public class AdRequest {
    private Category category;
    private Location location;

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
