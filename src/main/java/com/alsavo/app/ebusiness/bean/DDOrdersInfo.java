/*
 * Bean for an order, with its items, totals, address, express data and lifecycle fields. status
 * and close_type hold server strings. The is* predicates compare status against the strings
 * carried by the STATUS enum, and getStatusString maps the matched state to a display label.
 * setClosed and setSuccess write those same strings back. equals identifies an order by order_no
 * alone.
 */
package com.alsavo.app.ebusiness.bean;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDBaseBean;

import java.util.List;

/**
 * 订单信息
 */
public class DDOrdersInfo extends DDBaseBean {
    public String discount_info;
    public String channel;
    public float total;
    public String subject;
    public List<DDCommodityInfo> items;
    /**
     * Countdown kept as a float; getSecondsRestToPay truncates it to whole seconds.
     */
    public float seconds_rest_to_pay;
    public String create_time;
    public String update_time;
    public String status;
    public String close_type;
    // closetype值："closed"(主动关闭)，"timeout"(超时)，
    //"pay_fail" (本地支付失败),"refunded"（退款成功），"refund_objection"（退款异议）
    public boolean can_refund;
    public DDDeliveryAddress address;
    public String order_no;
    public String message;
    public float origin_total;
    public String express_fee;
    public int total_number;
    public DDExpress express;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDiscount_info() {
        return discount_info;
    }

    public void setDiscount_info(String discount_info) {
        this.discount_info = discount_info;
    }

    public DDDeliveryAddress getAddress() {
        return address;
    }

    public void setAddress(DDDeliveryAddress address) {
        this.address = address;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getClose_type() {
        return close_type;
    }

    public void setClose_type(String close_type) {
        this.close_type = close_type;
    }

    public boolean isCan_refund() {
        return can_refund;
    }

    public void setCan_refund(boolean can_refund) {
        this.can_refund = can_refund;
    }

    public List<DDCommodityInfo> getItems() {
        return items;
    }

    public void setItems(List<DDCommodityInfo> items) {
        this.items = items;
    }

    /**
     * 状态 未付款（"unpaid"），
     * 支付确认中（"paying"），
     * 已支付（"paid"），
     * 已发货（"delivery"），
     * 交易成功（"success"），
     * 退款中（"refunding"），
     * 交易关闭（"closed"）
     */
    public enum STATUS {
        /**
         * Each constant carries the status string the server sends; the predicates below compare
         * against it rather than against the enum name.
         */
        UNPAID("unpaid"),
        PAYING("paying"),
        PAID("paid"),
        DELIVERY("delivery"),
        SUCCESS("success"),
        REFUNDING("refunding"),
        CLOSED("closed");
        private String status;

        /**
         * No constant uses this constructor; one that did would have a null status string.
         */
        private STATUS() {
        }

        private STATUS(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * Wire strings for close_type, matching the values listed beside that field.
     */
    public enum CLOSE_TYPE {
        CLOSED("closed"),
        TIMEOUT("timeout"),
        PAY_FAIL("pay_fail"),
        REFUNDED("refunded"),
        REFUND_OBJECTION("refund_objection");

        private CLOSE_TYPE() {
        }

        private CLOSE_TYPE(String type) {
            this.type = type;
        }

        private String type;

        public String getType() {
            return type;
        }
    }

    public void setClosed() {
        // Reads the enums' private fields directly, which the enclosing class may do. Both status
        // and close_type are set so the order reads as closed by the user.
        status = STATUS.CLOSED.status;
        close_type = CLOSE_TYPE.CLOSED.type;
    }

    public void setSuccess() {
        // Only status changes; any earlier close_type is left as it was.
        status = STATUS.SUCCESS.status;
    }

    public boolean isUnPaid() {
        // TextUtils.equals is null-safe, so a null status makes every predicate false rather than
        // throwing.
        return TextUtils.equals(STATUS.UNPAID.getStatus(), status);
    }

    public boolean isPaying() {
        return TextUtils.equals(STATUS.PAYING.getStatus(), status);
    }

    public boolean isPaid() {
        return TextUtils.equals(STATUS.PAID.getStatus(), status);
    }

    public boolean isDelivery() {
        return TextUtils.equals(STATUS.DELIVERY.getStatus(), status);
    }

    public boolean isSuccess() {
        return TextUtils.equals(STATUS.SUCCESS.getStatus(), status);
    }

    public boolean isRefunding() {
        return TextUtils.equals(STATUS.REFUNDING.getStatus(), status);
    }

    public boolean isClosed() {
        return TextUtils.equals(STATUS.CLOSED.getStatus(), status);
    }

    public int getSecondsRestToPay() {
        // The cast truncates toward zero, so 59.9 becomes 59.
        return (int) seconds_rest_to_pay;
    }

    public String getStatusString() {
        if (isUnPaid()) {
            return "未支付";
        } else if (isPaying()) {
            return "支付确认中";
        } else if (isPaid()) {
            return "已支付";
        } else if (isDelivery()) {
            return "已发货";
        } else if (isSuccess()) {
            return "交易成功";
        } else if (isRefunding()) {
            return "退款中";
        } else if (isClosed()) {
            return "交易关闭";
        }
        // A null or unrecognised status gives an empty label.
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DDOrdersInfo) {
            // Orders are equal when order_no matches, even if other fields differ; two null order
            // numbers also count as equal.
            return TextUtils.equals(((DDOrdersInfo) o).order_no, order_no);
        }
        return super.equals(o);
    }

}
