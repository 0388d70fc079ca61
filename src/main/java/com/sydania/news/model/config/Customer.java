/*
 * Customer settings read by Gson and passed between components as a Parcelable. The affiliate id
 * arrives as either a JSON number or a JSON string; it is turned into text once and then cached.
 * Only the name, the affiliate id and the premium feed key travel through a parcel, so every other
 * field is null on the rebuilt copy.
 */
package com.sydania.news.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

public final class Customer implements Parcelable
{
    @SerializedName("configTimestamp") public String configTimestamp;
    @SerializedName("configVersion") public String configVersion;
    @SerializedName("dmaCode") public String dmaCode;
    @SerializedName("name") public String name;
    @SerializedName("language") public String language;
    @SerializedName("dmaRanking") public String dmaRanking;
    @SerializedName("premiumFeedAPIKey") public String premiumFeedApiKey;

    @SerializedName("affiliateId") private JsonPrimitive affiliateIdElement;
    private String cachedAffiliateId;

    /**
     * The first call fills the cache and later calls return it. A number such as 1234 becomes
     * "1234", a string is used as it is, and a missing value or a boolean yields "0", so the
     * result is never null.
     */
    public String getAffiliateId()
    {
        if (this.cachedAffiliateId != null)
        {
            return this.cachedAffiliateId;
        }

        JsonPrimitive primitive = this.affiliateIdElement;

        if (primitive != null && primitive.isNumber())
        {
            this.cachedAffiliateId = String.valueOf(this.affiliateIdElement.getAsNumber());
        }
        else if (primitive != null && primitive.isString())
        {
            this.cachedAffiliateId = this.affiliateIdElement.getAsString();
        }
        else
        {
            this.cachedAffiliateId = "0";
        }

        return this.cachedAffiliateId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        // Gives the same result as calling getAffiliateId, and makes sure the id is resolved
        // before it is written.
        dest.writeString(cachedAffiliateId != null ? cachedAffiliateId : getAffiliateId());
        dest.writeString(premiumFeedApiKey);
    }

    private Customer(Parcel in)
    {
        this.name = in.readString();
        // Restores the id straight into the cache, because affiliateIdElement is not parcelled;
        // getAffiliateId then returns it without reading the element.
        this.cachedAffiliateId = in.readString();
        this.premiumFeedApiKey = in.readString();
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>()
    {
        @Override
        public Customer createFromParcel(Parcel source)
        {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size)
        {
            return new Customer[size];
        }
    };
}
