/*
 * Holds the parsed user centre page as plain data: a header, one order row, a horizontal menu and
 * a list of rows, where the order row and each list row share the TableBean shape. No constructor
 * or setter assigns any field, so values arrive only through reflection by field name, as a JSON
 * parser does. A key absent from the JSON leaves an object field null and a float field 0. The
 * getters return the stored objects and lists themselves, so a caller that changes a returned list
 * changes the model.
 */
package com.alsavo.app.usercenter.model;

import com.alsavo.commons.config.DDNavButtonCmp;

import java.util.List;

/**
 * The user centre page, read from the raw JSON user_center: the header, the "my order" row, the
 * horizontal menu and the table rows. Sizes are in dp, text sizes in sp, colours "#rrggbb",
 * images drawable names.
 */
public class DDUserCenterModel {

    /**
     * Null when the JSON has no header entry, so check it before reading its height or buttons.
     */
    private HeaderBean header;
    /**
     * Has the same TableBean fields as each entry of table.
     */
    private TableBean myOrder;
    private HorizMenuBean horizMenu;
    /**
     * Null, not an empty list, when the key is missing.
     */
    private List<TableBean> table;

    public HeaderBean getHeader() {
        return header;
    }

    public TableBean getMyOrder() {
        return myOrder;
    }

    public HorizMenuBean getHorizMenu() {
        return horizMenu;
    }

    public List<TableBean> getTable() {
        return table;
    }

    /**
     * Header settings; height is a float like every size in the model, so it may hold a fraction
     * of a dp.
     */
    public static class HeaderBean {
        private float height;
        private String bgImage;
        /**
         * The lower-case field names are the keys the values are read under, so renaming a field
         * stops it from being filled.
         */
        private DDNavButtonCmp leftbutton;
        private DDNavButtonCmp rightbutton;

        public float getHeight() {
            return height;
        }

        public String getBgImage() {
            return bgImage;
        }

        public DDNavButtonCmp getLeftbutton() {
            return leftbutton;
        }

        public DDNavButtonCmp getRightbutton() {
            return rightbutton;
        }
    }

    /**
     * Padding for the menu row and its entries; menus is null when the key is absent.
     */
    public static class HorizMenuBean {
        private float paddingLeft;
        private float paddingTop;
        private float paddingRight;
        private float paddingBottom;
        private List<DDNavButtonCmp> menus;

        public float getPaddingLeft() {
            return paddingLeft;
        }

        public float getPaddingTop() {
            return paddingTop;
        }

        public float getPaddingRight() {
            return paddingRight;
        }

        public float getPaddingBottom() {
            return paddingBottom;
        }

        public List<DDNavButtonCmp> getMenus() {
            return menus;
        }
    }

    /** One row: optional lines above and below, a title with its image, a brief with its image. */
    public static class TableBean {
        private String uri;
        private float headerViewHeight;
        private String headerViewColor;
        private float footerViewHeight;
        private String footerViewColor;
        /**
         * The normal-state and pressed-state background colours, both kept as text; nothing in
         * this model parses them.
         */
        private String contentNormalBgColor;
        private String contentPressedBgColor;
        private float paddingLeft;
        private float paddingTop;
        private float paddingRight;
        private float paddingBottom;
        private String titleImage;
        /**
         * The title image has only a width, while the brief image has both a width and a height.
         */
        private float titleImageWidth;
        private float titleGap;
        private String title;
        private float titleSize;
        private String titleColor;
        private String briefImage;
        private float briefImageWidth;
        private float briefImageHeight;
        private float briefGap;
        /**
         * Each text and colour is null and each size is 0 when its key is missing, so a row with
         * only a title leaves every brief field at its default.
         */
        private String brief;
        private float briefSize;
        private String briefColor;

        public String getUri() {
            return uri;
        }

        public float getHeaderViewHeight() {
            return headerViewHeight;
        }

        public String getHeaderViewColor() {
            return headerViewColor;
        }

        public float getFooterViewHeight() {
            return footerViewHeight;
        }

        public String getFooterViewColor() {
            return footerViewColor;
        }

        public String getContentNormalBgColor() {
            return contentNormalBgColor;
        }

        public String getContentPressedBgColor() {
            return contentPressedBgColor;
        }

        public float getPaddingLeft() {
            return paddingLeft;
        }

        public float getPaddingTop() {
            return paddingTop;
        }

        public float getPaddingRight() {
            return paddingRight;
        }

        public float getPaddingBottom() {
            return paddingBottom;
        }

        public String getTitleImage() {
            return titleImage;
        }

        public float getTitleImageWidth() {
            return titleImageWidth;
        }

        public float getTitleGap() {
            return titleGap;
        }

        public String getTitle() {
            return title;
        }

        public float getTitleSize() {
            return titleSize;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public String getBriefImage() {
            return briefImage;
        }

        public float getBriefImageWidth() {
            return briefImageWidth;
        }

        public float getBriefImageHeight() {
            return briefImageHeight;
        }

        public float getBriefGap() {
            return briefGap;
        }

        public String getBrief() {
            return brief;
        }

        public float getBriefSize() {
            return briefSize;
        }

        public String getBriefColor() {
            return briefColor;
        }
    }
}
