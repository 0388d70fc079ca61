/*
 * Runs a query against the configured search endpoint and turns the XML reply into SearchResult
 * values. search builds the query URL from app config, fetches the text, selects the RESULT nodes
 * by XPath and reads each child by element name. Dates come from nested parts that are rebuilt
 * into one string for DATE_FORMAT, and links come from under BYLINES. Results whose status is
 * archive are dropped. A success event is tracked only for HTTP 200.
 */
package com.sydania.news.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.sydania.news.analytics.AnalyticsManager;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.net.UrlFetcher;
import com.sydania.news.core.model.feed.ItemType;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Search;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SearchResultParser {

  /**
   * The pattern matches the string buildDate makes: month name, day, a dash, year, a literal T,
   * 12-hour time with an AM/PM marker, a literal Z, then the zone. Month names and AM/PM are read
   * in the app locale.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d-yyyy'T'hh:mm a'Z'z",
      LocaleManager.INSTANCE.getLocale());

  public static List<SearchResult> search(Context context, String searchQuery)
          throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
    AppConfig config = AppConfigManager.getInstance().getCurrentConfig();
    Search search = config.search;
    String url = search.baseUrl;
    List<String> affiliates = search.affiliateIds;
    // An empty affiliate list gets the customer's affiliate id added to the config's own list, so
    // the join below includes it. A null list stays null and fails the check below.
    if (affiliates != null && affiliates.size() == 0 && config.customer != null) {
      search.affiliateIds.add(config.customer.getAffiliateId());
    }
    String affiliatesIds = StringUtils.join(affiliates, ",");
    int maxResult = search.resultCount;
    // A missing URL or missing affiliates shows a toast and throws, so nothing is fetched.
    if (StringUtils.isAnyEmpty(new CharSequence[]{url, affiliatesIds})) {
      Toast.makeText(context, "base-url or affiliate-ids is missing from " +
          "frn-search in client manifest.", Toast.LENGTH_SHORT).show();
      throw new IllegalArgumentException("base-url or affiliate-ids is missing from " +
              "frn-search in client manifest.");
    }

    // Adds qu, affiliateno (the comma-joined ids) and num (the result count) as encoded query
    // parameters.
    url = Uri.parse(url)
            .buildUpon()
            .appendQueryParameter("qu", searchQuery)
            .appendQueryParameter("affiliateno", affiliatesIds)
            .appendQueryParameter("num", String.valueOf(maxResult))
            .toString();

    AtomicInteger httpStatus = new AtomicInteger();
    // fetchText fills httpStatus with the response code, which is read at the end to decide
    // whether to track the search.
    String response = UrlFetcher.fetchText(url, httpStatus);

    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // External entities are turned off where the parser supports those features. If it does not,
    // the exception is ignored and parsing goes on with the defaults.
    try {
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      // The platform parser does not support these features
    }
    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
    XPathFactory xPathfactory = XPathFactory.newInstance();
    XPath xpath = xPathfactory.newXPath();
    XPathExpression expr = xpath.compile("/SEARCH/RESULTS/RESULT");
    // The whole reply is parsed in memory; malformed XML throws SAXException to the caller.
    Document doc = documentBuilder.parse(IOUtils.toInputStream(response));
    NodeList node = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

    List<SearchResult> results = new ArrayList<>();
    SearchResult tempResult;
    for (int i = 0; i < node.getLength(); i++) {
      String headline = null;
      String newsItemId = null;
      Date lastUpdated = null;
      Date createdAt = null;
      URL link = null;
      String thumbnail = null;
      ItemType resultType = null; // 1 for article and 2 for videos
      String status = null;
      Node nNode = node.item(i);
      NodeList innerChild = nNode.getChildNodes();

      // Children are matched by element name. Unknown names and the text nodes between elements
      // fall through the switch. A repeated element keeps its last value.
      for (int j = 0; j < innerChild.getLength(); j++) {
        Node child = innerChild.item(j);
        switch (child.getNodeName()) {
          case "TITLE":
            // The TITLE element supplies the news item id.
            newsItemId = child.getTextContent();
            break;
          case "HEADLINE":
            headline = child.getTextContent();
            break;
          case "DESCRIPTION":
            child.getTextContent();
            break;
          case "LASTEDITEDDATE":
            lastUpdated = parseDateNode(child);
            break;
          case "CREATIONDATE":
            createdAt = parseDateNode(child);
            break;
          case "ABSTRACTIMAGE":
            thumbnail = child.getTextContent();
            break;
          case "SEARCHRESULTTYPE":
            String type = child.getTextContent();
            // Type code 1 is an article and 2 is a video clip; any other value leaves the type
            // null.
            if (type.equals("1")) {
              resultType = ItemType.ARTICLE;
            } else if (type.equals("2")) {
              resultType = ItemType.VIDEO_CLIP;
            }
            break;
          case "STATUS":
            status = child.getTextContent();
            break;
          case "BYLINES":
            // Text that is not a valid URL throws MalformedURLException, an IOException, out of
            // search.
            if (getLink(child) != null) {
              link = new URL(getLink(child));
            }
            break;

        }

      }
      // Status is compared case-insensitively, and a result with a null status is kept.
      if (!StringUtils.equalsIgnoreCase(status, "archive")) {
        tempResult = new SearchResult(newsItemId,
            headline,
            lastUpdated,
            createdAt,
            thumbnail,
            resultType,
            status,
            link);
        results.add(tempResult);
      }
    }

    // The tracked count is the number of results after archived ones are removed.
    if (httpStatus.get() == 200) {
      AnalyticsManager.INSTANCE.trackSearchSuccess(searchQuery, results.size());
    }
    return results;
  }

  /**
   * Only the first child of BYLINES is examined. If that first child has no LINK child, for
   * example when it is whitespace text, null is returned. If there are several LINK elements, the
   * last one wins.
   */
  private static String getLink(Node parent) {
    Node child = parent.getFirstChild();
    String link = null;
    if (child != null) {
      NodeList childrens = child.getChildNodes();
      int size = childrens.getLength();
      for (int j = 0; j < size; j++) {
        Node bylineChild = childrens.item(j);
        if (bylineChild.getNodeName().equals("LINK"))
          link = bylineChild.getTextContent();
      }
    }
    return link;
  }

  /**
   * Collects the DATE, MONTH, YEAR, TIME and TIMEZONE parts. A missing part stays null, is written
   * as the text "null" in the date string, and the parse then fails, so the date comes back null.
   */
  private static Date parseDateNode(Node node) {
    NodeList childs = node.getChildNodes();
    String day = null;
    String month = null;
    String year = null;
    String time = null;
    String timeZone = null;

    for (int i = 0; i < childs.getLength(); i++) {
      Node child = childs.item(i);
      switch (child.getNodeName()) {
        case "DATE":
          day = child.getTextContent();
          break;
        case "MONTH":
          month = child.getTextContent();
          break;
        case "YEAR":
          year = child.getTextContent();
          break;
        case "TIME":
          time = child.getTextContent();
          break;
        case "TIMEZONE":
          timeZone = child.getTextContent();
          break;
      }
    }

    return buildDate(day, month, year, time, timeZone);
  }

  private static Date buildDate(String day, String month, String year, String time, String
      timezone) {
    // A missing zone or EDT becomes the fixed offset GMT-04:00, which the z pattern letter can
    // parse.
    if (timezone == null || timezone.equals("EDT")) timezone = "GMT-04:00";
    String dateStr = String.format("%s %s-%sT%sZ%s", month, day, year, time, timezone);
    Date date = null;
    try {
      date = DATE_FORMAT.parse(dateStr);
    } catch (ParseException e) {
      Log.d("SearchUtils", "Error in parsing date");
    }

    return date;
  }

  /**
   * Immutable value for one search hit; any field may be null when its element was absent or could
   * not be parsed.
   */
  public static class SearchResult {

    public final String headline;
    public final String newsItemId;
    public final Date lastUpdated;
    public final Date createdAt;
    public final String thumbnail;
    public final ItemType resultType;
    public final String status;
    public final URL link;

    private SearchResult(String newsItemId,
                         String headline,
                         Date lastUpdated,
                         Date createdAt,
                         String thumbnail,
                         ItemType resultType,
                         String status,
                         URL link) {

      this.newsItemId = newsItemId;
      this.headline = headline;
      this.lastUpdated = lastUpdated;
      this.createdAt = createdAt;
      this.thumbnail = thumbnail;
      this.resultType = resultType;
      this.status = status;
      this.link = link;
    }

    @Override
    public String toString() {
      return "Result{" +
          "headline='" + headline + '\'' +
          ", newsItemId='" + newsItemId + '\'' +
          ", lastUpdated=" + lastUpdated +
          ", createdAt=" + createdAt +
          ", thumbnail='" + thumbnail + '\'' +
          ", searchResultType='" + resultType + '\'' +
          ", status='" + status + '\'' +
          ", link='" + link + '\'' +
          '}';
    }
  }
}
