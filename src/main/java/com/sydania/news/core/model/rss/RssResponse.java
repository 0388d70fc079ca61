/*
 * Mirrors the JSON nesting rss, then channel, then item for Gson, so a parsed response reaches its
 * items through getRss().getChannel().getItems().
 */
package com.sydania.news.core.model.rss;

import com.google.gson.annotations.SerializedName;

public class RssResponse
{
    @SerializedName(value = "rss")
    private ChannelWrapper rss;

    public ChannelWrapper getRss()
    {
        return rss;
    }

    public static class ChannelWrapper
    {
        @SerializedName(value = "channel")
        private ItemContainer channel;

        public ItemContainer getChannel()
        {
            return channel;
        }
    }
}
