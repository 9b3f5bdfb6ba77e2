/*
 * Runs the console's download, proxy and OAuth servlets in an embedded Jetty server on an
 * ephemeral loopback port, and sends plain HTTP requests to it as a browser would. All servlets
 * share one StandInManagementInterface cluster through a context attribute. The constructor builds
 * and starts everything and then publishes the base URL. login gets a session cookie from the
 * extra /login servlet, and get or request send that cookie back. close stops the server.
 */
package com.peldavik.ui.webconsole.server;

import com.google.common.io.ByteStreams;
import com.peldavik.api.AuthenticatedUser;
import com.peldavik.api.ManagementInterface;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.stubs.StandInManagementInterface;
import com.peldavik.ui.webconsole.server.oauth.AuthorizationCodeServlet;
import com.peldavik.ui.webconsole.server.oauth.AuthorizationRedirectServlet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The console's servlets in an embedded Jetty on the loopback, mapped under /xssui/ as in web.xml,
 * on a stand-in cluster. GET /login?user=..&role=.. logs a user in, as the RPC servlet does.
 */
public class ConsoleServer implements AutoCloseable {

    /** A response as the browser sees it. */
    public static class Response {
        /**
         * request fills all three fields; header reads from the kept connection, so it still works
         * after the body has been read.
         */
        public int status;
        public String body;
        public HttpURLConnection connection;

        public String header(String name) {
            return connection.getHeaderField(name);
        }
    }

    /**
     * Port 0 lets the operating system pick a free port, so separate servers do not clash; the
     * real port is read back after start.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    public final String base;

    public ConsoleServer(String seed) throws Exception {
        // A null seed keeps the cluster's default data; any other string seeds the cluster.
        ManagementInterface cluster = seed == null ? new StandInManagementInterface()
                : new StandInManagementInterface(seed);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setAttribute("PeldavikManagentInterface", cluster);
        context.addServlet(DownloadingServlet.class, "/xssui/download");
        context.addServlet(HttpProxyServlet.class, "/xssui/proxy");
        context.addServlet(AuthorizationCodeServlet.class, "/xssui/oauth/code");
        context.addServlet(AuthorizationRedirectServlet.class, "/xssui/oauth/redirect");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
                // getSession(true) creates the session, so the answer carries the session cookie
                // that login extracts. MGMTAPI.UserRole.valueOf throws IllegalArgumentException
                // for a role name it does not know.
                req.getSession(true).setAttribute(XssuiRemoteServiceServlet.USER_SESSION_ATTR,
                        UserSession.create(cluster.getImplementation(), new AuthenticatedUser(
                                req.getParameter("user"), MGMTAPI.UserRole.valueOf(req.getParameter("role")))));
            }
        }), "/login");
        server.setHandler(context);
        server.start();
        // Valid only after start, because the connector binds its port then.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * @return the session cookie of a user logged in with the given role
     */
    public String login(MGMTAPI.UserRole role) throws IOException {
        // Keeps only the name=value pair before the first ';' of Set-Cookie, which is the form a
        // Cookie request header takes. This relies on the login answer setting a cookie.
        return request("GET", "/login?user=tester&role=" + role, null).header("Set-Cookie").split(";")[0];
    }

    public Response get(String path, String cookie) throws IOException {
        return request("GET", path, cookie);
    }

    public Response request(String method, String path, String cookie) throws IOException {
        Response response = new Response();
        // A path starting with http is used as a full URL, such as the absolute links the proxy
        // writes; any other path is appended to base.
        response.connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
        response.connection.setRequestMethod(method);
        // Redirects are not followed, so a 3xx status and its headers stay visible to the test.
        response.connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            response.connection.setRequestProperty("Cookie", cookie);
        }
        response.status = response.connection.getResponseCode();
        // HttpURLConnection gives the body of 4xx and 5xx answers only through getErrorStream.
        // That stream is null when there is no body, and that case becomes an empty string.
        InputStream in = response.status < 400 ? response.connection.getInputStream() : response.connection.getErrorStream();
        response.body = in == null ? "" : new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        return response;
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
