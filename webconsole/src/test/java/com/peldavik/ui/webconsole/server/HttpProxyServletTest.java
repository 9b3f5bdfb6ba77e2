/*
 * Tests the proxy servlet against a small HttpServer on an ephemeral loopback port that plays a
 * service's status server. The seed registers a storage service and a client that both point at
 * it, a metadata service whose status server port gets no answer, and a client with no status
 * server. The tests check link rewriting, the wrapping of plain text, log downloads and error
 * codes, all with a read-only super user's cookie.
 */
package com.peldavik.ui.webconsole.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldavik.proto.MGMTAPI;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The proxy servlet on a stand-in cluster whose service and client have their status server on a
 * page that the test serves on the loopback.
 */
public class HttpProxyServletTest {

    private static final String SERVICE = "0d6c9a3e-2f41-4b7e-9a15-3c8e51f0a103";
    private static final String CLIENT = "7b1e4c2d-8a3f-4d6e-b5c9-1f2a3b4c5d01";
    private static HttpServer statusServer;
    private static ConsoleServer server;
    private static String cookie;

    @BeforeClass
    public static void start() throws Exception {
        statusServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        statusServer.createContext("/", exchange -> {
            // The page answers 200 only when the proxy sends Basic credentials for
            // StatusServerAdmin with the token from the seed; otherwise it sends 401 with the same
            // body.
            String auth = "Basic " + Base64.getEncoder().encodeToString("StatusServerAdmin:token".getBytes());
            String page = exchange.getRequestURI().toString();
            // The body depends on the exact request URI. /status holds one relative link,
            // /log?filter=warn holds two log lines, and any other URI gets one text line with
            // angle brackets.
            String body = page.equals("/status") ? "<html>\n<a href=\"/threads?all\">threads</a>\n</html>"
                    : page.equals("/log?filter=warn") ? "W 12:00 disk slow\nW 12:01 disk slow" : "uptime 5 s <ok>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(auth.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        statusServer.start();
        // The trailing brace closes the service entry, so each service built with endpoint
        // supplies only its uuid and type before it.
        String endpoint = "status_server { ip_address: \"127.0.0.1\" port: " + statusServer.getAddress().getPort() + " }"
                + " service_name: \"localhost\" status_server_token: \"token\" }\n";
        // down points at port 1, where the test expects no status server and therefore 502.
        // retired has no status server at all and gets 404.
        server = new ConsoleServer("service { uuid: \"" + SERVICE + "\" service_type: STORAGE_SERVICE " + endpoint
                + "service { uuid: \"" + CLIENT + "\" service_type: CLIENT " + endpoint
                + "service { uuid: \"down\" service_type: METADATA_SERVICE service_name: \"localhost\""
                + " status_server { ip_address: \"127.0.0.1\" port: 1 } }"
                + "service { uuid: \"retired\" service_type: CLIENT service_name: \"retired-host\" }");
        cookie = server.login(MGMTAPI.UserRole.SUPER_USER_READONLY);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
        statusServer.stop(0);
    }

    @Test
    public void statusPageWithLinksRewritten() throws Exception {
        ConsoleServer.Response page = server.get("/xssui/proxy?uuid=" + SERVICE + "&page=status", cookie);
        assertEquals(200, page.status);
        assertTrue(page.header("Content-Type").startsWith("text/html"));
        // The relative /threads?all becomes an absolute proxy URL on base. The leading slash is
        // dropped, the rest, query included, becomes the page parameter, and & is written as
        // &amp;.
        assertEquals("<html>\n<a href=\"" + server.base + "/xssui/proxy?uuid=" + SERVICE
                + "&amp;page=threads?all\">threads</a>\n</html>\n", page.body);
    }

    @Test
    public void plainTextIsWrappedUnlessRawIsAsked() throws Exception {
        // cluuid addresses a client and uuid a service. page=info gets the fallback line wrapped
        // in pre tags; f=raw returns it unwrapped. Both have a newline appended.
        assertEquals("<pre>\nuptime 5 s <ok>\n</pre>\n", server.get("/xssui/proxy?cluuid=" + CLIENT + "&page=info", cookie).body);
        assertEquals("uptime 5 s <ok>\n", server.get("/xssui/proxy?uuid=" + SERVICE + "&page=info&f=raw", cookie).body);
    }

    @Test
    public void logDownload() throws Exception {
        // filter=warn is passed on, so the proxy fetches /log?filter=warn. The file name turns the
        // uuid's dashes into underscores, and each log line ends with CRLF.
        ConsoleServer.Response log = server.get("/xssui/proxy?uuid=" + SERVICE + "&download=log&filter=warn", cookie);
        assertTrue(log.header("Content-Disposition").matches(
                "attachment; filename=" + SERVICE.replace("-", "_") + "_log_\\d{8}-\\d{6}\\.txt"));
        assertEquals("W 12:00 disk slow\r\nW 12:01 disk slow\r\n", log.body);
        assertTrue(server.get("/xssui/proxy?cluuid=" + CLIENT + "&download=log", cookie).header("Content-Disposition")
                .startsWith("attachment; filename=" + CLIENT.replace("-", "_") + "_log_"));
    }

    @Test
    public void errorAnswers() throws Exception {
        String query = "/xssui/proxy?uuid=" + SERVICE + "&page=status";
        assertEquals(401, server.get(query, null).status);
        // A logged-in FILESYSTEM_ADMIN is refused with 401, just like a request without a login.
        assertEquals(401, server.get(query, server.login(MGMTAPI.UserRole.FILESYSTEM_ADMIN)).status);
        assertEquals(404, server.get("/xssui/proxy?uuid=no-such-service&page=status", cookie).status);
        assertEquals(404, server.get("/xssui/proxy?cluuid=retired&page=status", cookie).status);
        assertEquals(502, server.get("/xssui/proxy?uuid=down&page=status", cookie).status);
    }
}
