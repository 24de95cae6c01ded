package com.alsavo.commons.bean;

/**
 * An image object as the server sends it: {"url": "http://...", "width": 100, "height": 100}.
 */
public class DDImage extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String url;
    public int width;
    public int height;

    public String getImageUrl() {
        return url;
    }

    /**
     * The url for a view of the given width in pixels (0 = any). The image host serves one size,
     * so this is the image's own url.
     */
    public String getImageUrl(int width) {
        // width is not used; every width gets the same url, which may be null.
        return url;
    }

    @Override
    public String toString() {
        // Returns the url field, which may be null.
        return url;
    }
}
