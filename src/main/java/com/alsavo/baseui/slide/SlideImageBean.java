package com.alsavo.baseui.slide;

/**
 * One slide of {@link SlideImagesWidget}: its id, title, link and image.
 */
public class SlideImageBean {

    public String id;
    public String title;
    public String link;
    public String imageUrl;
    /**
     * Free slot for the caller; this class never reads it.
     */
    public Object tag;

    public SlideImageBean(String id, String title, String link, String imageUrl) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.imageUrl = imageUrl;
    }

    public Object getTag() {
        return tag;
    }
}
