package com.alsavo.baseui.listview;

/**
 * Makes the rows of a {@link DataAdapter}.
 */
public interface ViewHolderDelegate {
    /**
     * Each returned holder must have holder set to its row view.
     */
    ViewHolder getItemView();
}
