package com.alsavo.commons.dbbean;

/**
 * A row of the JS-API whitelist cache, one per page host (url): the methods the server allows
 * there (apilist, comma separated), when they were fetched (validtime, ms) and for how long they
 * hold (expireIn, s; 0 = fetch again).
 */
public class DDValidUrl {
    public String url;
    public String apilist;
    public long validtime;
    /**
     * Seconds, while validtime is in ms: an entry holds until validtime + expireIn * 1000. For
     * example, 3600 adds 3,600,000 ms.
     */
    public long expireIn;
}
