package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * A video of the product description, with its view size in pixels.
 */
public class DDCommodityVideoBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String videoUrl;
    /**
     * Pixel sizes of the video's view, as sent with the description.
     */
    public int width;
    public int height;
}
