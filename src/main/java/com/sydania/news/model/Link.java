/*
 * Holds one URL string, set at construction and exposed only through a getter.
 */
package com.sydania.news.model;

public class Link
{
    private String url;

    public Link(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
