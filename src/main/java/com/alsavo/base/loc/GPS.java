package com.alsavo.base.loc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alsavo.base.context.DDApplication;
import com.baidu.location.BDLocation;

/**
 * The device's location: the newest last known fix of Android's location providers.
 */
public class GPS {

    /** Answers at once with the newest known location, or null when there is none or no permission. */
    public static void request(OnGetLocation listener) {
        // Calls back at once on the calling thread, with null before DDApplication.onCreate has
        // run.
        listener.getLocation(lastKnown(DDApplication.getAppContext()));
    }

    private static BDLocation lastKnown(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked. The newest fix wins, however coarse it is.
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no location permission for this provider
            }
        }
        if (best == null) {
            return null;
        }
        // Only latitude and longitude are copied; every other field keeps BDLocation's default.
        BDLocation info = new BDLocation();
        info.setLatitude(best.getLatitude());
        info.setLongitude(best.getLongitude());
        return info;
    }
}
