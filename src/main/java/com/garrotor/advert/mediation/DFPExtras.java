/*
 * Holds a partner keyword and a category for a Verve request made through Ad Manager, and carries
 * them as a Parcelable. writeToParcel and the private Parcel constructor must keep the same field
 * order. createAdRequest turns the category into the Verve ad request.
 */
package com.garrotor.advert.mediation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;

/**
 * Extras the app hands to the Verve custom events through an Ad Manager request, as a Bundle
 * holding this Parcelable under "Verve Ad Network" (VerveDFPCustomEvent reads it there).
 */
public class DFPExtras implements Parcelable {
    private String partnerKeyword;
    private Category category;

    public DFPExtras() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private DFPExtras(Parcel in) {
        partnerKeyword = in.readString();
        String name = in.readString();
        // The category travels as its enum name, and null stands for no category.
        category = name != null ? Category.valueOf(name) : null;
    }

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    public void setPartnerKeyword(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /** An ad request for these extras' category. */
    AdRequest createAdRequest() {
        AdRequest request = new AdRequest();
        // The category may be null when none was set.
        request.setCategory(category);
        return request;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The key must match the one the custom events read the extras from.
        bundle.putParcelable("Verve Ad Network", this);
        return bundle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(partnerKeyword);
        // Writes the name, not the enum itself, so reading back goes through Category.valueOf.
        dest.writeString(category != null ? category.name() : null);
    }

    /**
     * Android uses this CREATOR to rebuild DFPExtras from a Parcel.
     */
    public static final Creator<DFPExtras> CREATOR = new Creator<DFPExtras>() {
        @Override
        public DFPExtras createFromParcel(Parcel in) {
            return new DFPExtras(in);
        }

        @Override
        public DFPExtras[] newArray(int size) {
            return new DFPExtras[size];
        }
    };
}
