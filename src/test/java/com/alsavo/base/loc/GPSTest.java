package com.alsavo.base.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alsavo.base.context.DDApplication;
import com.baidu.location.BDLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DDApplication.class)
public class GPSTest {

    private final BDLocation[] answer = new BDLocation[1];
    private final OnGetLocation listener = new OnGetLocation() {
        @Override
        public void getLocation(BDLocation info) {
            answer[0] = info;
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void answersTheNewestLastKnownFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1.0, 2.0, 1000L));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.23, 121.47, 2000L));

        GPS.request(listener);

        assertEquals(31.23, answer[0].getLatitude(), 1e-9);
        assertEquals(121.47, answer[0].getLongitude(), 1e-9);
    }

    @Test
    public void answersNullWithoutAFix() {
        answer[0] = new BDLocation();
        GPS.request(listener);
        assertNull(answer[0]);
    }

    private static Location fix(String provider, double lat, double lng, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        return l;
    }
}
