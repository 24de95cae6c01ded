package com.alsavo.commons.v2.bean;

import java.util.List;

/**
 * A product's SKUs: the property types with their values, and one map entry per SKU. A map's key
 * lists its values as "kid_vid" pieces, e.g. "1_10;2_20"; properties_name is
 * "kid:vid:k:v;kid:vid:k:v".
 */
public class DDSkuBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public List<DDSkuTypesBean> types;
    public List<DDSkuMapsBean> maps;

    public static class DDSkuTypesBean extends DDBaseBean {
        private static final long serialVersionUID = 1L;

        public String k;
        public int kid;
        public List<DDSkuValuesBean> values;

        public static class DDSkuValuesBean extends DDBaseBean {
            private static final long serialVersionUID = 1L;

            public int kid;
            public String k;
            public int vid;
            public String v;
        }
    }

    public static class DDSkuMapsBean extends DDBaseBean {
        private static final long serialVersionUID = 1L;

        public int sku_id;
        /**
         * The price stays as the text the server sent, and is not parsed here.
         */
        public String price;
        public int quantity;
        /**
         * Pieces are separated by ';' and each joins two numbers with '_'. For example,
         * "1_10;2_20" holds two pieces.
         */
        public String key;
        public String properties_name;
    }
}
