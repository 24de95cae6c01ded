/*
 * Points DDConfig.appConfig.api_base at a local HttpServer that answers every path with the text
 * "not json" under a JSON content type, and sends one request there. It then points api_base at a
 * closed port and sends a second request. Each error callback records its NetCode under its own
 * key, and the test expects -4 for the unparsable body and -1 for the failed connection.
 */
package com.alsavo.baseui.rest;

import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.app.ebusiness.rest.DDPayRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.commons.config.DDAppConfig;
import com.alsavo.commons.config.DDConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The HTTP layer's error paths that no job takes: a body that is not JSON, and no server. */
@RunWith(RobolectricTestRunner.class)
public class DDRestTest {

    private HttpServer server;
    /**
     * A concurrent map lets the callbacks write from any thread while the test thread polls its
     * size.
     */
    private final Map<String, NetCode> results = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build api_base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "not json".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        DDConfig.appConfig = new DDAppConfig();
        DDConfig.appConfig.api_base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // api_base is set before DDRest.init, so the client starts with the local server's
        // address.
        DDRest.init(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aBodyThatIsNotJsonAndANetworkFailureBecomeNetCodes() throws Exception {
        DDCommodityRest.getCoupon("1", new ObjectRCB<JSONObject>() {
            public void onSuccess(JSONObject t) { }
            public void onError(NetCode code) { results.put("malformed", code); }
        });
        // Waiting for the first result before repointing api_base keeps the first request on the
        // local server.
        waitFor(() -> results.size() == 1);
        // Opening and then closing a socket on port 0 yields a port number that nothing listens
        // on, so the second request's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        DDConfig.appConfig.api_base = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        DDPayRest.getChannels(new ArrayRCB<String>() {
            public void onSuccess(ArrayList<String> t) { }
            public void onError(NetCode code) { results.put("network", code); }
        });
        waitFor(() -> results.size() == 2);

        assertEquals(-4, results.get("malformed").code);
        assertEquals(-1, results.get("network").code);
    }
}
