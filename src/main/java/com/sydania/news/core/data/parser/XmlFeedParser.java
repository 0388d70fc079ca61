/*
 * Parses RSS XML into rss FeedItem objects with Android's SAX element listeners. parseXml first
 * runs a handler that reads plain RSS, Media RSS and cms-namespace tags and keeps only the items
 * whose kind-specific readiness rule is met. If that pass adds nothing, it parses again with a
 * simpler fallback handler that keeps every item. Each handler fills one shared mutable FeedItem
 * as tags end, then copies it into the output list and resets it when the item element closes, so
 * the listeners depend on tag order within an item. The item limit stops parsing by throwing
 * ItemLimitException, which parseXml catches so that it returns what was already gathered.
 */
package com.sydania.news.core.data.parser;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.core.model.feed.FeedItem.Link;
import com.sydania.news.core.model.rss.MediaRendition;
import com.sydania.news.core.model.rss.FeedItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

class XmlFeedParser {

    private static final String TAG = "c";

    /**
     * maxCount caps the number of items returned. meType must not be null, because the item start
     * listener calls equalsIgnoreCase on it, and only the value weather changes anything. A
     * SAXException from malformed XML reaches the caller, while reaching the limit ends parsing
     * quietly with the items collected up to that point.
     */
    static List<FeedItem> parseXml(String xmlContent, int maxCount, final String meType) throws SAXException {

        // Both handlers append to this one list, so the fallback pass only runs against an empty
        // list and its items become the whole result.
        final List<FeedItem> messageList = new ArrayList<FeedItem>();
        try {

            //removing whitespace between thumbnail and url tags... to simplify parsing
            xmlContent = xmlContent.replaceAll("<thumbnail>[\\s\\t\\s]*<url>", "<thumbnail>");
            // Example: "<thumbnail>\n  <url>x.jpg</url>\n</thumbnail>" becomes
            // "<thumbnail>x.jpg</thumbnail>", so the plain thumbnail text listener receives the
            // url as its body instead of needing a url child.
            xmlContent = xmlContent.replaceAll("</url>[\\s\\t\\s]*</thumbnail>", "</thumbnail>");

            // The first pass judges each item by its kind. The second pass is tried only when the
            // first yields nothing, for example when no item has the link, renditions or weather
            // kind that readiness needs.
            Xml.parse(xmlContent, createRssHandler(messageList, maxCount, meType));

            //Backup plan when nothing was parsed
            if (messageList.size() == 0) {
                Xml.parse(xmlContent, createFallbackHandler(messageList, maxCount, meType));
            }

        } catch (ItemLimitException e) {
            //Nothing to do for reaching the max number of allowed items...
        }
        return messageList;
    }


    /**
     * Fallback handler that reads fewer tags and, unlike createRssHandler, adds every closed item
     * without a readiness check, so items of any kind or without a link are kept.
     */
    private static ContentHandler createFallbackHandler(final List<FeedItem> messages, final int maxCount, final String meType) {

        // One mutable item is filled by every listener below and reused for all items; on item end
        // it is copied into the list and then reset for the next item.
        final FeedItem msgItem = new FeedItem();

        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");

        // The channel link is parsed as a URL and stored on the same shared item that the item
        // tags fill. A malformed value only prints a stack trace and leaves the link unchanged.
        channel.getChild("link").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    URL parserUrl = new URL(body);
                    msgItem.setLink(parserUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });

        Element item = channel.getChild("item");
        item.setEndElementListener(new EndElementListener() {
            public void end() {
                // The check runs before adding: with maxCount 3, the fourth item end finds size 3
                // and throws, leaving three items.
                boolean overItemLimit = messages.size() >= maxCount;
                if (overItemLimit) {
                    throw new ItemLimitException(messages.size());
                }

                messages.add(msgItem.copy());
                msgItem.reset();
            }
        });
        // The guid text is stored through setCategory, in both handlers.
        item.getChild("guid").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                msgItem.setCategory(body);
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                msgItem.setTitle(body);
            }
        });

        // The Media RSS title and the plain title both write the title, so whichever closes later
        // wins.
        item.getChild("http://search.yahoo.com/mrss/", "title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                msgItem.setTitle(body);
            }
        });

        // A url child of the item sets the link url directly.
        item.getChild("url").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                msgItem.setLinkUrl(body);
            }
        });
        // The description keeps the first non-empty value among description, Media RSS description
        // and cms summary, in document order; later values are ignored.
        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (TextUtils.isEmpty(msgItem.getDescription())) {
                    msgItem.setDescription(body);
                }
            }
        });
        item.getChild("http://search.yahoo.com/mrss/", "description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (TextUtils.isEmpty(msgItem.getDescription())) {
                    msgItem.setDescription(body);
                }
            }
        });

        item.getChild("http://api.worldnow.com/cms", "summary").setEndTextElementListener(new EndTextElementListener() {
            public void end(String summary) {
                if (TextUtils.isEmpty(msgItem.getDescription())) {
                    msgItem.setDescription(summary);
                }
            }
        });

        item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                msgItem.setPubDate(body);
            }
        });

        // Each Media RSS thumbnail replaces the media list with a single entry, so only the last
        // thumbnail of an item remains. The mime type is set to thumbnail only when a url
        // attribute exists.
        item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                FeedItem.Media media = new FeedItem.Media();

                if (attributes.getValue("url") != null) {
                    media.setUrl(attributes.getValue("url"));
                    media.setMimeType("thumbnail");
                }

                List<FeedItem.Media> mediaList = new ArrayList<FeedItem.Media>();
                mediaList.add(media);

                msgItem.setMedia(mediaList);
            }
        });

        // Each subTitle adds a link built from its type, lang and href attributes, leaving absent
        // ones unset.
        item.getChild("http://search.yahoo.com/mrss/", "subTitle").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                Link link = new Link();

                if (attributes.getValue("type") != null) {
                    link.setType(attributes.getValue("type"));
                }

                if (attributes.getValue("lang") != null) {
                    link.setLang(attributes.getValue("lang"));
                }

                if (attributes.getValue("href") != null) {
                    link.setHref(attributes.getValue("href"));
                }

                msgItem.addSubTitle(link);
            }
        });

        return root.getContentHandler();
    }

    /**
     * Builds a listener for Media RSS content tags that turns the tag's attributes into a
     * MediaRendition on the given item. It is used both for direct content children and for those
     * inside a group.
     */
    private static StartElementListener createMediaContentListener(final FeedItem msgItem) {
        return new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                String url       = attributes.getValue("url");
                String type      = attributes.getValue("type");
                String fileSize  = attributes.getValue("fileSize");
                String duration  = attributes.getValue("duration");
                String medium    = attributes.getValue("medium");
                String width     = attributes.getValue("width");
                String height    = attributes.getValue("height");
                String bitrate   = attributes.getValue("bitrate");

                // url and type are set even when null. The other attributes are copied only when
                // present, with medium stored as the label.
                MediaRendition rendition = new MediaRendition();
                rendition.setUrl(url);
                rendition.setType(type);
                if (fileSize != null) {
                    rendition.setFileSize(fileSize);
                }
                if (duration != null) {
                    rendition.setDuration(duration);
                }
                if (medium != null) {
                    rendition.setLabel(medium);
                }
                if (width != null) {
                    rendition.setWidth(width);
                }
                if (height != null) {
                    rendition.setHeight(height);
                }
                if (bitrate != null) {
                    rendition.setBitrate(bitrate);
                }

                // An mp4 rendition makes the item a video, which sends it through the video
                // branches of the item end listener.
                if (rendition.isMp4()) {
                    //may not be available in the feed.... So, force it here
                    msgItem.setKind("video");
                }

                msgItem.addRendition(rendition);

                // When no link has been set yet, the rendition url stands in as the link url. A
                // link tag that closes later still overwrites it with its own non-empty text.
                if (msgItem.getLink() == null) {
                    msgItem.setLinkUrl(url);
                }
            }
        };
    }

    /**
     * Create a SAX ContentHandler for an RSS feed that may include media RSS and cms tags.
     * Each finished item that is ready is copied into the given list until maxCount is reached.
     */
    private static ContentHandler createRssHandler(final List<FeedItem> messages, final int maxCount, final String meType) {

        // The single item reused for every item element: listeners fill it, and the item end
        // listener copies it out and resets it.
        final FeedItem messageItem = new FeedItem();
        // Counts of video items that had a low or a high rendition url, kept across items for the
        // video limit. AtomicInteger serves as a mutable holder that the anonymous listeners can
        // update.
        final AtomicInteger hiresMedia = new AtomicInteger(0);
        final AtomicInteger loresMedia = new AtomicInteger(0);

        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        Element item = channel.getChild("item");

        // Channel categories are only logged; they are not stored on any item.
        channel.getChild("category").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String chan) {
                Log.d(TAG, "root.channel.category fired: " + chan);
            }
        });

        // Sets the item kind at the item's start when meType is weather in any letter case, so the
        // item passes the weather readiness rule at item end.
        item.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                if (meType.equalsIgnoreCase("weather")) {
                    messageItem.setKind(meType);
                    Log.d(TAG, "item.setStartElementListener fired - message.type: " + messageItem.getKind());
                }
            }
        });

        item.setEndElementListener(new EndElementListener() {
            public void end() {

                boolean overItemLimit = false;

                // Video items are limited by rendition counts, not by list size. With maxCount 2,
                // after two earlier video items that each had both a low and a high url, the third
                // video item end throws. Other items stop once the list already holds maxCount
                // entries.
                if (messageItem.isVideo()) {
                    if ((hiresMedia.get() >= maxCount) && (loresMedia.get() >= maxCount)) {
                        // stop only once both the high and the low rendition counts reached maxCount
                        overItemLimit = true;
                        Log.d(TAG, "hiresMedia and loresMedia are at max");
                    }
                } else {
                    if (messages.size() >= maxCount) {
                        overItemLimit = true;
                    }
                }

                if (overItemLimit) {
                    throw new ItemLimitException(messages.size());
                }

                // An item is kept only if the rule for its kind is met: a video needs at least one
                // rendition, an article needs a link, and a weather item always passes. An item of
                // none of these kinds is skipped and logged.
                boolean ready = false;

                if (messageItem.isVideo()) {
                    //sort renditions by bitrate
                    if (!messageItem.getRenditions().isEmpty()) {
                        // The renditions are sorted in place by the bitrate comparator before
                        // getLowUrl and getHighUrl are read for the counters.
                        Collections.sort(messageItem.getRenditions(), MediaRendition.getBitrateComparator());

                        if (messageItem.getLowUrl() != null) {
                            loresMedia.incrementAndGet();
                        }
                        if (messageItem.getHighUrl() != null) {
                            hiresMedia.incrementAndGet();
                        }
                        ready = true;

                    }
                } else if (messageItem.isArticle()) {

                    if (messageItem.getLink() != null) {
                        ready = true; //articles need a link, else skip
                    }

                } else if (messageItem.isWeather()) {

                    ready = true;

                }

                if (ready) {
                    messages.add(messageItem.copy());
                } else {
                    Log.d(TAG, "skipping message: " + messageItem.toString());
                }

                Log.d(TAG, "post messages count: " + messages.size());

                // The reset runs whether or not the item was kept, so the next item starts from a
                // reset state.
                messageItem.reset();
            }
        });

        // Field mapping follows the tag names loosely: credit fills the headline, category the
        // byline and guid the category.
        item.getChild("credit").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String chan) {
                messageItem.setHeadline(chan);
            }
        });
        item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String chan) {
                messageItem.setTitle(chan);
            }
        });

        item.getChild("http://search.yahoo.com/mrss/", "title").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                messageItem.setTitle(body);
            }
        });

        // A link tag whose target is webview, in any letter case, sets the summary to web-view.
        // Its text is handled by the end listener below, which ignores an empty body so that an
        // earlier link url is kept.
        item.getChild("link").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (attributes.getLength() > 0) {
                    String target = attributes.getValue("target");
                    if (target != null && target.equalsIgnoreCase("webview")) {
                        messageItem.setSummary("web-view");
                    }
                }
            }
        });

        item.getChild("link").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && body.length() > 0) {
                    messageItem.setLinkUrl(body);
                }
            }
        });
        // Same first-non-empty rule as in the fallback handler, shared with the Media RSS
        // description and the cms summary.
        item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (TextUtils.isEmpty(messageItem.getDescription())) {
                    messageItem.setDescription(body);
                }
            }
        });
        item.getChild("http://search.yahoo.com/mrss/", "description").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (TextUtils.isEmpty(messageItem.getDescription())) {
                    messageItem.setDescription(body);
                }
            }
        });

        item.getChild("http://api.worldnow.com/cms", "summary").setEndTextElementListener(new EndTextElementListener() {
            public void end(String summary) {
                if (TextUtils.isEmpty(messageItem.getDescription())) {
                    messageItem.setDescription(summary);
                }
            }
        });

        // The cms storyid becomes the guid. The Atom updated time is stored as the ISO date,
        // separately from pubDate.
        item.getChild("http://api.worldnow.com/cms", "storyid").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                messageItem.setGuid(body);
            }
        });

        item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                messageItem.setPubDate(body);
            }
        });
        item.getChild("http://www.w3.org/2005/Atom", "updated").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                messageItem.setIsoDate(body);
            }
        });
        // The category is trimmed only when non-empty, and the last category of an item wins.
        item.getChild("category").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (body != null) {
                    if (!body.isEmpty()) {
                        body = body.trim();
                        messageItem.setByline(body);
                    }
                }

                Log.d(TAG, "root.channel.item.category fired: " + body);
            }
        });

        item.getChild("guid").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                messageItem.setCategory(body);
            }
        });

        // Enclosures are kept only when their type contains image; enclosures of any other type
        // add nothing.
        item.getChild("enclosure").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (attributes.getLength() > 0) {

                    if (attributes.getValue("type") != null && //not null
                            !attributes.getValue("type").isEmpty() &&
                            attributes.getValue("type").contains("image")) {

                        FeedItem.Media media = new FeedItem.Media();

                        if (attributes.getValue("type") != null) {
                            media.setMimeType(attributes.getValue("type"));
                        }

                        if (attributes.getValue("url") != null) {
                            media.setUrl(attributes.getValue("url"));
                        }

                        if (attributes.getValue("length") != null) {
                            media.setLength(attributes.getValue("length"));
                        }

                        messageItem.addMedia(media);
                    }

                }
            }
        });

        // A Media RSS thumbnail with attributes adds one media entry built from them, with the
        // size attribute stored as the type. The text end listener below also fires for the same
        // tag and adds a second entry built from its body.
        item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (attributes.getLength() > 0) {
                    FeedItem.Media media = new FeedItem.Media();

                    if (attributes.getValue("size") != null) {
                        media.setType(attributes.getValue("size"));
                    }

                    if (attributes.getValue("width") != null) {
                        media.setWidth(attributes.getValue("width"));
                    }

                    if (attributes.getValue("height") != null) {
                        media.setHeight(attributes.getValue("height"));
                    }

                    if (attributes.getValue("url") != null) {
                        media.setUrl(attributes.getValue("url"));
                    }

                    media.setMimeType("thumbnail");

                    messageItem.addMedia(media);
                }
            }
        });

        item.getChild("http://search.yahoo.com/mrss/", "subTitle").setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                Link link = new Link();

                if (attributes.getValue("type") != null) {
                    link.setType(attributes.getValue("type"));
                }

                if (attributes.getValue("lang") != null) {
                    link.setLang(attributes.getValue("lang"));
                }

                if (attributes.getValue("href") != null) {
                    link.setHref(attributes.getValue("href"));
                }

                messageItem.addSubTitle(link);

            }
        });

        // Fires for every Media RSS thumbnail in addition to the start listener, and uses the tag
        // text as the url.
        item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String url) {

                FeedItem.Media media = new FeedItem.Media();
                media.setUrl(url);
                media.setMimeType("thumbnail");

                messageItem.addMedia(media);
            }
        });

        // The plain thumbnail text is the url left after parseXml collapsed the url wrapper.
        item.getChild("thumbnail").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String url) {

                FeedItem.Media media = new FeedItem.Media();
                media.setUrl(url);
                media.setMimeType("thumbnail");

                messageItem.addMedia(media);
            }
        });

        // Content tags placed directly in the item and those inside a Media RSS group both add
        // renditions to the same item, each through its own listener instance.
        item.getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(createMediaContentListener(messageItem));
        item.getChild("http://search.yahoo.com/mrss/", "group").getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(createMediaContentListener(messageItem));

        //<images><image><url>...</url></image></images>: the decoded url is kept until the image ends
        final Element image = item.getChild("http://api.worldnow.com/cms", "images").getChild("http://api.worldnow.com/cms", "image");
        // Holds the decoded text of the url child until the enclosing image element ends; for
        // example, a%20b.jpg is stored as "a b.jpg".
        final Map<String, String> imageProps = new HashMap<String, String>();

        image.getChild("http://api.worldnow.com/cms", "url").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                imageProps.put("url", Uri.decode(body));
            }
        });

        // The cms source text is stored as the source name.
        item.getChild("http://api.worldnow.com/cms", "source").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                messageItem.setSourceName(body);
            }
        });

        // Each cms image adds one media entry with only its url set, without a mime type.
        image.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                FeedItem.Media media = new FeedItem.Media();
                media.setUrl(imageProps.get("url"));

                messageItem.addMedia(media);
            }
        });

        // The clipid is trimmed and stored only when it is non-empty.
        item.getChild("http://www.worldnow.com/", "clipid").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                if (body != null) {
                    if (!body.isEmpty()) {
                        messageItem.setClipId(body.trim());
                    }
                }
            }
        });

        return root.getContentHandler();
    }

    /**
     * Unchecked, so it can leave SAX listener methods, which declare no checked exceptions, and
     * unwind through Xml.parse to the catch in parseXml. The count only shows up in toString.
     */
    private static class ItemLimitException extends RuntimeException {

        private int itemCount = 0;

        public ItemLimitException(int count) {
            itemCount = count;
        }

        @Override
        public String toString() {
            return super.toString() + " Item Count: " + itemCount;
        }
    }
}
