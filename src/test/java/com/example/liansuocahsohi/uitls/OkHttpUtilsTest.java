/*
 * Sends requests through OkHttpUtils.sendRequest to a local JDK HttpServer by pointing
 * OkHttpUtils.BASE_PROPERTY at it, then blocks on a latch until the callback runs on another
 * thread. The first test checks the method, the path and every form field the server received; the
 * second points at a port where nothing listens and expects only onFailure. tearDown clears the
 * property and stops the server, so neither test's base reaches the other.
 */
package com.example.liansuocahsohi.uitls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class OkHttpUtilsTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(OkHttpUtils.BASE_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void sendsEveryValueAsTextToTheBase() throws Exception {
        final AtomicReference<String> path = new AtomicReference<>();
        final AtomicReference<String> body = new AtomicReference<>();
        // Port 0 binds a free loopback port, read back below through getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            path.set(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = "{\"code\":\"1\",\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty(OkHttpUtils.BASE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 2);
        params.put("lat", 30.5);
        // A null value is expected to go out as the text "null" (see the city_id check).
        params.put("city_id", null);
        params.put("keyword", "奶茶");
        final AtomicReference<String> response = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        OkHttpUtils.sendRequest("https://www.mall.example/api.php/Index/shop", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Counting down on failure too ends the wait at once; the response stays null and
                // the equality check fails instead.
                latch.countDown();
            }

            @Override
            public void onResponse(String r) {
                response.set(r);
                latch.countDown();
            }
        });
        // await gives false if no callback has come within 10 seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals("{\"code\":\"1\",\"msg\":\"ok\"}", response.get());
        assertEquals("POST /api.php/Index/shop", path.get());
        // The body is URL-encoded form data; decoding turns the keyword back into 奶茶 for the
        // checks.
        String form = URLDecoder.decode(body.get(), "UTF-8");
        // Wrapping the form in "&" makes each check match a whole field: "page=2" would not be
        // matched inside "page=20".
        assertTrue(form, ("&" + form + "&").contains("&page=2&"));
        assertTrue(form, ("&" + form + "&").contains("&lat=30.5&"));
        assertTrue(form, ("&" + form + "&").contains("&city_id=null&"));
        assertTrue(form, ("&" + form + "&").contains("&keyword=奶茶&"));
    }

    @Test
    public void refusedConnectionCallsOnFailure() throws Exception {
        int port;
        // The port is bound and closed again at once, so nothing listens on it and the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty(OkHttpUtils.BASE_PROPERTY, "http://127.0.0.1:" + port);
        final AtomicReference<IOException> failure = new AtomicReference<>();
        final AtomicReference<String> response = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        OkHttpUtils.sendRequest("https://www.mall.example/api.php/Index/index", new HashMap<String, String>(),
                new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onFailure(IOException e) {
                        failure.set(e);
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(String r) {
                        response.set(r);
                        latch.countDown();
                    }
                });
        assertTrue(latch.await(15, TimeUnit.SECONDS));
        assertNotNull(failure.get());
        assertNull(response.get());
    }
}
