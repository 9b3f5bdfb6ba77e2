/*
 * Stand-in host, for running the console here: it serves the console's web app on the stand-in
 * cluster, with the status servers, the OpenID Connect provider and the Keystone directory that
 * the cluster names.
 */
package com.peldavik.stubs.host;

import com.peldavik.api.ManagementInterface;
import com.peldavik.api.ManagementSession;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.stubs.ClusterState;
import com.peldavik.stubs.SeedProto;
import com.peldavik.stubs.StandInManagementInterface;
import com.peldavik.stubs.StandInManagementSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts Jetty on 127.0.0.1 with the console's built web app, which finds the stand-in cluster
 * in the servlet context attribute "PeldavikManagentInterface", as on a cluster. On the loopback
 * addresses that the seed names, the same server answers as each service's and client's status
 * server, as the provider of each OpenID Connect configuration and as the Keystone directory's
 * identity API.
 * <p>
 * Settings (Java system properties): {@value #PORT} (default 8080), {@value #WEB_APP} (the
 * exploded web app or the war; default {@value #DEFAULT_WEB_APP}, from the project's root) and
 * {@value #SEED} (a seed file; default the seed in the stubs,
 * {@link StandInManagementInterface#SEED_RESOURCE}).
 */
public final class StandInHost {

    public static final String PORT = "host.port";
    public static final String WEB_APP = "host.webapp";
    public static final String SEED = "host.seed";
    public static final String DEFAULT_WEB_APP = "webconsole/target/webconsole-1.0-SNAPSHOT";
    public static final String MANAGEMENT_INTERFACE_ATTRIBUTE = "PeldavikManagentInterface";

    private final Server server = new Server();
    private final ContextHandlerCollection contexts = new ContextHandlerCollection();
    private final Map<String, ServletContextHandler> loopbackContexts = new LinkedHashMap<>();

    private StandInHost() {
    }

    public static void main(String[] args) throws Exception {
        String seedFile = System.getProperty(SEED);
        SeedProto.Seed seed;
        try (InputStream in = seedFile == null
                ? StandInHost.class.getResourceAsStream(StandInManagementInterface.SEED_RESOURCE)
                : Files.newInputStream(Paths.get(seedFile));
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = ClusterState.parseSeed(reader);
        }
        Server server = start(Integer.getInteger(PORT, 8080),
                System.getProperty(WEB_APP, DEFAULT_WEB_APP), new ClusterState(seed));
        System.out.println("The console is at http://127.0.0.1:"
                + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/");
        server.join();
    }

    /**
     * Starts the host on the cluster state; port 0 takes a free port, which the first connector
     * tells.
     */
    public static Server start(int port, String webApp, ClusterState state) throws Exception {
        return new StandInHost().run(port, webApp, state);
    }

    private Server run(int port, String webApp, ClusterState state) throws Exception {
        ManagementSession session = new StandInManagementSession(state);
        ManagementInterface managementInterface = () -> session;

        ServerConnector consoleConnector = connector("127.0.0.1", port, "console");
        consoleConnector.open();
        WebAppContext console = new WebAppContext();
        console.setContextPath("/");
        console.setWar(webApp);
        console.setVirtualHosts(new String[] {"@console"});
        console.setThrowUnavailableOnStartupException(true);
        console.setAttribute(MANAGEMENT_INTERFACE_ATTRIBUTE, managementInterface);
        // Xssui drops the previous session's cookie by this name when it shows the login.
        console.getSessionHandler().getSessionCookieConfig()
                .setName("JSESSIONID_" + consoleConnector.getLocalPort());
        contexts.addHandler(console);

        for (MGMTAPI.ServiceDescription service : state.getServices().values()) {
            ServletContextHandler context = loopbackContext(
                    service.getStatusServer().getIpAddress(), service.getStatusServer().getPort());
            if (context != null) {
                context.addServlet(new ServletHolder(
                        new StatusPageServlet(state, service.getUuid())), "/*");
            }
        }
        for (MGMTAPI.SystemConfiguration.OpenIdConnectConfig config
                : state.getSystemConfiguration().getOidcList()) {
            StandInOidcProvider provider = new StandInOidcProvider(state, session, config.getId());
            for (String endpoint : new String[] {config.getProvider().getAuthorizationEndpoint(),
                    config.getProvider().getTokenEndpoint(),
                    config.getProvider().getUserinfoEndpoint()}) {
                URI uri = URI.create(endpoint);
                ServletContextHandler context = loopbackContext(uri.getHost(), uri.getPort());
                if (context != null) {
                    context.addServlet(new ServletHolder(provider), uri.getPath());
                }
            }
        }
        if (state.getSystemConfiguration().hasKeystone()) {
            URI uri = URI.create(state.getSystemConfiguration().getKeystone().getUrl());
            ServletContextHandler context = loopbackContext(uri.getHost(), uri.getPort());
            if (context != null) {
                context.addServlet(new ServletHolder(new StandInKeystone(session)),
                        uri.getPath().replaceFirst("/+$", "") + "/auth/tokens");
            }
        }

        server.setHandler(contexts);
        server.setStopAtShutdown(true);
        server.start();
        return server;
    }

    /**
     * @return the context that answers at the address, added on first use; null when there is
     *         no address or it is not on the loopback, where the host cannot stand in
     */
    private ServletContextHandler loopbackContext(String host, int port) throws IOException {
        if (host == null || host.isEmpty() || !InetAddress.getByName(host).isLoopbackAddress()) {
            return null;
        }
        String name = host + ":" + port;
        ServletContextHandler context = loopbackContexts.get(name);
        if (context == null) {
            connector(host, port, name);
            context = new ServletContextHandler();
            context.setContextPath("/");
            context.setVirtualHosts(new String[] {"@" + name});
            contexts.addHandler(context);
            loopbackContexts.put(name, context);
        }
        return context;
    }

    private ServerConnector connector(String host, int port, String name) {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(host);
        connector.setPort(port);
        connector.setName(name);
        server.addConnector(connector);
        return connector;
    }
}
