/*
 * Turns the channel's item value into a list of Article or VideoItem objects; the value is kept as
 * a raw JsonElement because it may be a single object or an array. A wn:featuretype of clip
 * selects VideoItem, and anything else selects Article. For an array only the first element is
 * checked, and the whole array is then decoded as that one type. The FeedItem used here comes from
 * the feed package, not the rss FeedItem beside this class.
 */
package com.sydania.news.core.model.rss;

import com.sydania.news.core.model.feed.Article;
import com.sydania.news.core.model.feed.FeedItem;
import com.sydania.news.core.model.feed.VideoItem;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Need to take condition of there being an array, or one item object
 */

public class ItemContainer
{
    private static final String CLIP_FEATURE_TYPE = "clip";

    @SerializedName(value = "item")
    private JsonElement item;

    public List<FeedItem> getItems()
    {
        Gson packageGson = new Gson();
        List<FeedItem> items;

        // A missing item or an empty array yields Collections.emptyList(), which cannot be added
        // to; the single-object branch returns a mutable ArrayList.
        if (item == null || (item.isJsonArray() && item.getAsJsonArray().size() == 0))
        {
            items = Collections.emptyList();
        }
        else if (item.isJsonArray())
        {
            // getAsJsonObject throws IllegalStateException if the first element is not a JSON
            // object.
            JsonObject firstObject = item.getAsJsonArray().get(0).getAsJsonObject();
            if (firstObject.has("wn:featuretype") && firstObject.get("wn:featuretype").getAsString().equals(CLIP_FEATURE_TYPE))
            {
                //typetoken of list of videoItems, return that
                TypeToken<List<VideoItem>> token = new TypeToken<List<VideoItem>>() {};
                items = packageGson.fromJson(item, token.getType());
            }
            else
            {
                //typetoken of list article items return that
                TypeToken<List<Article>> token = new TypeToken<List<Article>>() {};
                items = packageGson.fromJson(item, token.getType());
            }
        }
        else
        {
            items = new ArrayList<>();
            JsonObject jsonItem = item.getAsJsonObject();
            if (jsonItem.has("wn:featuretype") && jsonItem.get("wn:featuretype").getAsString().equals(CLIP_FEATURE_TYPE))
            {
                //return videoitem
                VideoItem videoItem = packageGson.fromJson(item, VideoItem.class);
                items.add(videoItem);
            }
            else
            {
                //return article
                Article article = packageGson.fromJson(item, Article.class);
                items.add(article);
            }
        }
        return items;
    }

}
