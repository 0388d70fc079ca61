package com.sydania.news.core.model.feed;

/**
 * Article returns ARTICLE and VideoItem returns VIDEO_CLIP from getItemType.
 */
public enum ItemType {
    /**
     * Article.
     */
    ARTICLE,
    /**
     * Video Clip.
     */
    VIDEO_CLIP
}
