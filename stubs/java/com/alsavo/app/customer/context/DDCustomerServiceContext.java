/*
 * Stand-in for the customer-service chat module (not part of this program): it hands the
 * customer-service account's id on to DDController.goToCustomerServices. The product is not sent.
 */
package com.alsavo.app.customer.context;

import android.content.Context;

import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDCommodityBean;

public class DDCustomerServiceContext {

    public static void enterCustomerService(Context context, String customerServiceId, DDCommodityBean commodity) {
        DDController.goToCustomerServices(context, customerServiceId);
    }
}
