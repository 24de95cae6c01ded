package com.alsavo.app.ebusiness.bean;

import com.alsavo.commons.bean.DDBaseBean;

/**
 * The shipment of an order: {"company": "..", "express_number": ".."}.
 */
public class DDExpress extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    /**
     * Tracking page prefix; the shipment number is appended as its nu query value.
     */
    private static final String TRACKING_PAGE = "https://m.kuaidi100.com/result.jsp?nu=";

    public String express_number;
    public String company;

    /**
     * The tracking page of this shipment.
     */
    public String getExpressHost() {
        return TRACKING_PAGE + express_number;
    }
}
