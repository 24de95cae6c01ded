package com.alsavo.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import com.alsavo.commons.dbbean.DDValidUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DDSqliteTest {

    @Test
    public void savesFindsAndUpdatesByUrl() {
        DDSqlite db = DDSqlite.create(RuntimeEnvironment.getApplication());
        assertNull(db.findByWhere(DDValidUrl.class, where("http://a.example")));

        db.save(bean("http://a.example", "'getLocation','share'", 100L, 7200L));
        db.save(bean("http://b.example", "'share'", 200L, 60L));
        DDValidUrl found = db.findByWhere(DDValidUrl.class, where("http://a.example"));
        assertEquals("'getLocation','share'", found.apilist);
        assertEquals(100L, found.validtime);
        assertEquals(7200L, found.expireIn);

        // as YouzanBridgeBrowser does: a fresh bean for the same url replaces the cached one
        db.update(bean("http://a.example", "'pay'", 300L, 0L));
        found = db.findByWhere(DDValidUrl.class, where("http://a.example"));
        assertEquals("'pay'", found.apilist);
        assertEquals(300L, found.validtime);
        assertEquals(0L, found.expireIn);
        assertEquals("'share'", db.findByWhere(DDValidUrl.class, where("http://b.example")).apilist);
    }

    private static String where(String host) {
        return "url=" + DatabaseUtils.sqlEscapeString(host);
    }

    private static DDValidUrl bean(String url, String apilist, long validtime, long expireIn) {
        DDValidUrl v = new DDValidUrl();
        v.url = url;
        v.apilist = apilist;
        v.validtime = validtime;
        v.expireIn = expireIn;
        return v;
    }
}
