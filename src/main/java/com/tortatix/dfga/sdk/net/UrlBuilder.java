package com.tortatix.dfga.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A GET URL with its query parameters, URL-encoded.
 */
public class UrlBuilder {
    private final StringBuilder url;
    private boolean hasQuery;

    public UrlBuilder(String url) {
        this.url = new StringBuilder(url);
        // A URL that already has a query gets '&' before its first added parameter, not a second
        // '?'.
        this.hasQuery = url.contains("?");
    }

    public UrlBuilder addParam(String name, String value) {
        try {
            // Only the value is URL-encoded, and names are appended as given. A null value is sent
            // as an empty one.
            url.append(hasQuery ? '&' : '?').append(name).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to be thrown.
            throw new IllegalStateException(e);
        }
        hasQuery = true;
        return this;
    }

    public String getUrl() {
        return url.toString();
    }
}
