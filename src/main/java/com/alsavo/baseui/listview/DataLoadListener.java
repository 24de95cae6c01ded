package com.alsavo.baseui.listview;

/**
 * Asked for data by a list: isRefresh is true for the first page, false for the next one.
 */
public interface DataLoadListener<T> {
    /**
     * The list comes back so the listener can end the load with showData or showFailure.
     */
    void onLoadData(T view, boolean isRefresh);
}
