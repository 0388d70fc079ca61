/*
 * Models a video clip and chooses which rendition in the inherited media group to play.
 * findPlaybackMedia first returns an HLS stream when HLS is enabled and the source equals
 * FeedItem.defaultFlag. Otherwise, on Android it picks the MP4 whose bitrate is nearest 2000 or
 * 400, and on other platforms the MP4 with the highest bitrate. Both searches fall back to the
 * last HLS content seen when no MP4 matched. Date visibility reads the showOnClip flags and
 * defaults to true.
 */
package com.sydania.news.core.model.feed;

import com.sydania.news.core.model.Platform;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a single video clip.
 */
public class VideoItem extends FeedItem {

    @SerializedName("wn:clipid")
    private Integer clipId;

    private Link linkDetail;

    /**
     * Unlike Article, reads the clip flag; true when options or the updated flags are absent.
     */
    @Override
    public boolean isUpdatedVisible() {
        if (getDateInfo() != null && getDateInfo().dates != null && getDateInfo().dates.updated != null) {
            return getDateInfo().dates.updated.showOnClip;
        } else {
            return true;
        }
    }

    @Override
    public boolean isPublishedVisible() {
        if (getDateInfo() != null && getDateInfo().dates != null && getDateInfo().dates.published != null) {
            return getDateInfo().dates.published.showOnClip;
        } else {
            return true;
        }
    }

    /**
     * Gets clipId.
     *
     * @return the clipId
     */
    public Integer getClipId() {
        return clipId;
    }

    public void setLinkDetail(Link linkDetail) {
        this.linkDetail = linkDetail;
    }

    /**
     * Get media url for playback.
     * @param impersonated whether to pick the high quality rendition
     * @return url of the video
     */
    public String getMediaUrl(boolean impersonated) {
        // impersonated true targets bitrate 2000 and false targets 400; null when no rendition
        // matches.
        MediaGroup.MediaContent media = selectMedia(impersonated);
        return media == null ? null : media.getUrl();
    }

    /**
     * Select the rendition closest to the high quality bitrate.
     * @return rendition to be used for playback
     */
    public MediaGroup.MediaContent findHighQualityMedia() {
        return findMediaNearBitrate(2000);
    }

    public MediaGroup.MediaContent findLowQualityMedia() {
        return findMediaNearBitrate(400);
    }

    @Override
    public ItemType getItemType() {
        return ItemType.VIDEO_CLIP;
    }

    MediaGroup.MediaContent selectMedia(boolean highVideoQuality) {
        return highVideoQuality ? findHighQualityMedia() : findLowQualityMedia();
    }

    public MediaGroup.MediaContent findPlaybackMedia(boolean hlsEnabled, boolean highVideoQuality, Platform platform) {
        // prefer the HLS rendition when enabled and the source matches the default flag
        if (hlsEnabled && defaultFlag.equals(getSource())){
            // The first content typed application/x-mpegURL wins. A null source never matches,
            // since equals is called on defaultFlag.
            MediaGroup mediaGroup = getMediaGroup();
            if (mediaGroup != null) {
                for (MediaGroup.MediaContent content : mediaGroup.getContents()) {
                    if ("application/x-mpegURL".equals(content.getType())) {
                        return content;
                    }
                }
            }
        }

        // Only Android uses the target-bitrate search; every other platform value, null included,
        // goes to findMp4Media.
        if (platform == Platform.ANDROID) {
            return selectMedia(highVideoQuality);
        } else {
            return findMp4Media();
        }
    }

    private MediaGroup.MediaContent findMp4Media() {
        MediaGroup.MediaContent bestMedia = null;
        MediaGroup.MediaContent hlsMedia = null;
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaGroup.MediaContent content : mediaGroup.getContents()) {
                if ("application/x-mpegURL".equals(content.getType())) {
                    hlsMedia = content;
                    continue;
                }
                // A rendition counts as MP4 by its type or by ".mp4" in its URL. The strict
                // comparison keeps the earlier of equal bitrates, so 800, 2500, 2500 picks the
                // first 2500.
                if (("video/mp4".equals(content.getType()) || content.getUrl().contains(".mp4"))) {
                    if (bestMedia == null || (content.getBitrate() != null
                            && (bestMedia.getBitrate() == null || content.getBitrate() > bestMedia.getBitrate()))) {
                        bestMedia = content;
                    }
                }
            }

            // When no MP4 was chosen, the last HLS content in the list is used instead.
            if (bestMedia != null && bestMedia.getBitrate() == null && hlsMedia != null) {
                bestMedia = hlsMedia;
            } else if (bestMedia == null && hlsMedia != null) {
                bestMedia = hlsMedia;
            }

            if (bestMedia != null) {
                return bestMedia;
            }
        }

        return null;
    }
    
    private MediaGroup.MediaContent findMediaNearBitrate(int targetBitrate) {
        MediaGroup.MediaContent bestMedia = null;
        MediaGroup.MediaContent hlsMedia = null;
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaGroup.MediaContent content : mediaGroup.getContents()) {
                if ("application/x-mpegURL".equals(content.getType())) {
                    hlsMedia = content;
                    continue;
                }
                // getBitrate gives 0 when nothing is known, so such renditions compete as 0. With
                // target 400, rates 0 and 1200 are 400 and 800 away, so 0 wins.
                if (("video/mp4".equals(content.getType()) || content.getUrl().contains(".mp4"))) {
                    if (bestMedia == null 
                            || isSecondCloser(targetBitrate, normalizeBitrate(bestMedia.getBitrate()), normalizeBitrate(content.getBitrate()))) {
                        bestMedia = content;
                    }
                }
            }

            if (bestMedia != null && bestMedia.getBitrate() == null && hlsMedia != null) {
                bestMedia = hlsMedia;
            } else if (bestMedia == null && hlsMedia != null) {
                bestMedia = hlsMedia;
            }

            if (bestMedia != null) {
                return bestMedia;
            }
        }

        return null;
    }
    
    // bitrates above 100000 are taken to be in bit/s and converted to kbit/s
    private static Long normalizeBitrate(Long bitrate) {
        if (bitrate == null) {
            return null;
        }
        // Exactly 100000 stays as is, while 2400000 becomes 2400. With target 2000, 2400 beats
        // 1500 because 400 is less than 500.
        return bitrate > 100000L ? bitrate / 1000 : bitrate;
    }

    /**
     * A null second never replaces the current best, and a null first is replaced by any known
     * rate. Equal distances keep the first, so target 400 with 300 and 500 keeps 300.
     */
    private static boolean isSecondCloser(int target, Long first, Long second) {
        if (second == null) {
            return false;
        }
        if (first == null) {
            return true;
        }        
        return Math.abs(target - first) > Math.abs(target - second);
    }

}
