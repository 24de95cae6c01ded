package com.alsavo.base.loc;

import com.baidu.location.BDLocation;

/**
 * Answer of {@link GPS#request}: the location, or null when none is known.
 */
public interface OnGetLocation {

    /**
     * info may be null; check it before use.
     */
    void getLocation(BDLocation info);
}
