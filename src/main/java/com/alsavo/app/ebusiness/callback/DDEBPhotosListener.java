package com.alsavo.app.ebusiness.callback;

/**
 * Gets the local file path of a taken or selected photo.
 */
public interface DDEBPhotosListener {
    /**
     * The path points into the app's cache directory, e.g. photo_<millis>.jpg.
     */
    void onResult(String path);
}
