package com.alsavo.base.image;

/**
 * The drawables shown while an image loads and when it fails.
 */
public class DDImageConfig {

    /**
     * Drawable resource ids, passed to Glide's placeholder and error calls.
     */
    public int placeholderRes;
    public int errorRes;

    public DDImageConfig(int placeholderRes, int errorRes) {
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;
    }
}
