/*
 * Stand-in status server, for running the console here: the status page of a service or client
 * of the stand-in cluster, which the console's proxy servlet fetches.
 */
package com.peldavik.stubs.host;

import com.peldavik.proto.MGMTAPI;
import com.peldavik.stubs.ClusterState;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.StringUtil;

/**
 * Serves, to the status server admin with the service's token (HTTP Basic), "/" as a small HTML
 * page linking to the log and "/log" as plain text, one line a message ("I", "W" or "E" first),
 * from the cluster's current state. "filter=warn" keeps the warnings and errors.
 */
public class StatusPageServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private final transient ClusterState state;
    private final String uuid;

    public StatusPageServlet(ClusterState state, String uuid) {
        this.state = state;
        this.uuid = uuid;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        MGMTAPI.ServiceDescription service = state.getServices().get(uuid);
        if (service == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No service " + uuid);
            return;
        }
        String credentials = "StatusServerAdmin:" + service.getStatusServerToken();
        if (!("Basic " + Base64.getEncoder().encodeToString(
                credentials.getBytes(StandardCharsets.UTF_8))).equals(req.getHeader("Authorization"))) {
            resp.setHeader("WWW-Authenticate", "Basic realm=\"status\"");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        String path = req.getRequestURI();
        if (path.equals("/")) {
            resp.setContentType("text/html;charset=UTF-8");
            PrintWriter out = resp.getWriter();
            String title = StringUtil.sanitizeXmlString(
                    service.getServiceType() + " " + service.getUuid());
            out.println("<html><head><title>" + title + "</title></head><body>");
            out.println("<h1>" + title + "</h1>");
            out.println("<p>Release " + StringUtil.sanitizeXmlString(
                    service.hasReleaseVersion() ? service.getReleaseVersion() : "unknown") + "</p>");
            out.println("<p><a href=\"/log\">Log</a></p>");
            out.println("</body></html>");
        } else if (path.equals("/log")) {
            List<String> log = new ArrayList<>();
            log.add("I " + service.getServiceType() + " " + service.getUuid() + " running");
            for (String volumeUuid : service.getMountedVolumeUuidList()) {
                log.add("I mounted volume " + volumeUuid + " at " + service.getMountPoint());
            }
            for (MGMTAPI.Device device : state.getDevices().values()) {
                if (device.getServiceUuid().equals(uuid)) {
                    log.add((device.getStatus() == MGMTAPI.Device.Status.ONLINE ? "I" : "W")
                            + " device " + device.getDeviceId() + " is " + device.getStatus());
                }
            }
            boolean warningsOnly = "warn".equals(req.getParameter("filter"));
            resp.setContentType("text/plain;charset=UTF-8");
            PrintWriter out = resp.getWriter();
            for (String line : log) {
                if (!warningsOnly || !line.startsWith("I ")) {
                    out.println(line);
                }
            }
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
