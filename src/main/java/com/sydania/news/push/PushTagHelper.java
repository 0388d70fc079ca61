/*
 * Changes the saved subscription status of one segmentation tag in preferences without contacting
 * the push provider. The new status reaches the provider the next time PushManager.updateTags
 * runs, because that method keeps saved statuses.
 */
package com.sydania.news.push;

import com.sydania.news.model.config.PushBehavior.PushSegmentationTag;
import com.sydania.news.util.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PushTagHelper {
    /**
     * Expects the list that updateTags stores under the same key. Only the first tag whose name
     * equals the argument exactly is changed, and an unknown name writes the list back unchanged.
     */
    public static void setTagSubscribed(String tag, boolean isSubscribed) {
        // get saved tag list
        String json = Prefs.getString("push_segmentation_tag_list", "");
        Type listType = new TypeToken<List<PushSegmentationTag>>() {
        }.getType();
        List<PushSegmentationTag> tags = new Gson().fromJson(json, listType);

        // update tag status
        for (PushSegmentationTag tagObj : tags) {
            if (tagObj.tag.equals(tag)) {
                tagObj.status = isSubscribed;
                break;
            }
        }
        Prefs.putString("push_segmentation_tag_list", new Gson().toJson(tags, listType));
    }
}
