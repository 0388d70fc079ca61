/*
 * Video feed item carrying a stream URI and a live flag, both mapped by Gson, plus a source name
 * that is set after construction.
 */
package com.sydania.news.model;

import com.sydania.news.core.model.feed.VideoItem;
import com.google.gson.annotations.SerializedName;

public class LiveStream extends VideoItem
{
    @SerializedName("streamUri")
    public String streamUri;

    @SerializedName("isLive")
    public boolean isLive;

    public String sourceName;

    public LiveStream(String streamUri, Boolean isLive)
    {
        this.streamUri = streamUri;
        this.isLive = isLive;
    }

    public void setSourceName(String name)
    {
        sourceName = name;
    }
}
