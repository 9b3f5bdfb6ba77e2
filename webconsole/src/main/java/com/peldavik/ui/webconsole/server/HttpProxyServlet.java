/*
 * Lets logged-in super users view status pages of cluster services through the web console. doGet
 * checks the UserSession stored by XssuiRemoteServiceServlet and its role, then looks up the
 * service by UUID via the management session. getTargetAddress and setTargetAddress build the
 * status server URL, and putTargetContentToOutput fetches it with basic auth. The result is
 * streamed back either as a download or as HTML whose root-relative links are rewritten to come
 * back through this servlet. Timeouts answer 504, unresolvable hosts 400, and other failures 502.
 */
package com.peldavik.ui.webconsole.server;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.peldavik.api.AuthenticatedUser;
import com.peldavik.api.ManagementSession;
import com.peldavik.constants.TimeConstant;
import com.peldavik.foundation.logging.Logging;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.server.utils.ServerUtils;
import com.peldavik.ui.webconsole.shared.ServletConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Act as proxy for incoming requests to status pages only accessible from within the
 * cluster, then stream the proxied response to the client.
 *
 */
public class HttpProxyServlet extends HttpServlet {

  /**
   * Serves as both the connect and the read timeout and is quoted in the 504 message; the
   * 60-second default is cast to int milliseconds for HttpURLConnection.
   */
  private static final TimeConstant REQUEST_TIMEOUT = new TimeConstant("http.proxy.connectTimeout", 60, TimeUnit.SECONDS);
  private static final long serialVersionUID = 1L;
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
  /**
   * Matches href= followed by a quote and a leading slash, so only root-relative links match;
   * group 1 keeps the quote character.
   */
  private static final Pattern INTERNAL_LINK_PATTERN = Pattern.compile("href=(\"|')/");

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Stays empty unless a status server is found, and an empty target selects the 404 branch; it
    // also fills the error messages, so it is initialised before the try.
    String target = "";
    String nodeUuid = "";
    // Passing false means unauthenticated requests never create a session.
    HttpSession session = req.getSession(false);
    UserSession userSession;
    if (session != null && (userSession = (UserSession) session.getAttribute(XssuiRemoteServiceServlet.USER_SESSION_ATTR)) != null) {
      AuthenticatedUser loggedInUser = userSession.getAuthenticatedUser();
      // Only SUPER_USER and SUPER_USER_READONLY pass; any other role, or a null role, gets 401.
      if (loggedInUser.getAllowedUserRole() != null && (loggedInUser.getAllowedUserRole() == MGMTAPI.UserRole.SUPER_USER || loggedInUser.getAllowedUserRole() == MGMTAPI.UserRole.SUPER_USER_READONLY)) {
        ManagementSession mgmt = userSession.getMgmtSession();
          try {
            // CLIENT_UUID wins over UUID when both are present; with neither, nodeUuid becomes
            // null.
            nodeUuid = req.getParameter(ServletConstants.QueryKey.CLIENT_UUID.getValue()) != null ?
                        req.getParameter(ServletConstants.QueryKey.CLIENT_UUID.getValue()) : req.getParameter(ServletConstants.QueryKey.UUID.getValue());
            MGMTAPI.ServiceDescription service = getServiceDescription(nodeUuid, req, mgmt);

            if (service != null && service.hasStatusServer()) {
              target = getTargetAddress(req, service.getStatusServer(), service.getServiceName());
            }

            if (!target.isEmpty()) {
              putTargetContentToOutput(req, resp, target, service.getStatusServerToken());
            } else {
              resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Not Found: Service or client with UUID '" + nodeUuid + "' not found.");
            }
          } catch (SocketTimeoutException e) {
            // SocketTimeoutException and UnknownHostException are subclasses of IOException, so
            // their catches must come before the general IOException catch or they would fall into
            // the 502 branch.
            Logging.logMessage(6, this, "Connection to %s/%s timed out: %s", target, nodeUuid, e);
            resp.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT, "Gateway Timeout: "
                                                                   + target + " for " + nodeUuid + " did not respond to request within " + REQUEST_TIMEOUT.getInS() + " seconds." + "\nError: " + e);
          }  catch (UnknownHostException e) {
            Logging.logMessage(6, this, "%s is unresolvable: %s", target, e);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Requested host: "
                                                               + target + " for " + nodeUuid + " is not found" + "\nError: " + e);
          }  catch (IOException e) {
            Logging.logMessage(4, this, "502: An error occurred while fetching page from %s/%s: %s", target, nodeUuid, e);
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway: An error occurred while fetching page from "
                                                               + target + " for " + nodeUuid + "\nError: " + e);
          } catch (Exception e) {
            // Reached, among other cases, by the IllegalStateException that getTargetAddress
            // throws for an incompletely registered status server.
            Logging.logError(4, this, e);
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "500 Internal Server Error" + "\nError: " + e);
          }
      } else {
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized: You have not sufficient privileges.");
      }
    } else {
      resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized: Please make sure you are logged in into the Peldavik Webconsole.");
    }
  }

  /**
   * Opens the target URL and copies it line by line. In download mode the lines go to the raw
   * output stream as an attachment; otherwise they go to the writer as HTML with links rewritten.
   * Only one of getOutputStream and getWriter is ever called, because the servlet API rejects
   * using both on one response.
   */
  private void putTargetContentToOutput(HttpServletRequest req, HttpServletResponse resp, String target, String statusServerToken) throws Exception {
    resp.setCharacterEncoding("UTF-8");
    resp.setContentType("text/html");

    ServletOutputStream out = null;
    PrintWriter writer = null;
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(target).openConnection();
      connection.setConnectTimeout((int) REQUEST_TIMEOUT.getInMs());
      connection.setReadTimeout((int) REQUEST_TIMEOUT.getInMs());
      connection.setDoInput(true);
      connection.setUseCaches(false);
        // Basic auth header value is Base64 of "StatusServerAdmin:" plus the service's token.
        String statusServerAuth = "StatusServerAdmin:" + statusServerToken;
        String encoded = new String(Base64.getEncoder().encode(statusServerAuth.getBytes()));
        connection.setRequestProperty("Authorization", "Basic " + encoded);

      // The body is decoded as UTF-8 whatever the remote charset is. readLine drops the line
      // terminators, and println adds them back.
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
      if (req.getParameter(ServletConstants.QueryKey.DOWNLOAD.getValue()) != null) {
        // File name comes from the id parameter with dashes turned into underscores; id "ab-cd"
        // gives "ab_cd_log_" plus the formatted current time plus ".txt".
        resp.setHeader("Content-Disposition", "attachment; filename=" +
                                             req.getParameter(getRequestedQueryNameForId(req)).replace("-", "_") + "_log_" + LocalDateTime.now().format(DATE_FORMAT) + ".txt");
        String responseLine;
        out = resp.getOutputStream();
        while ((responseLine = reader.readLine()) != null) {
          out.println(responseLine);
        }
      } else {
        boolean isFirstLine = true;
        String responseLine;
        boolean writePreTag = false;
        writer = resp.getWriter();
        while ((responseLine = reader.readLine()) != null) {
          // Raw text without an <html> tag is wrapped in a <pre> tag.
          if (isFirstLine && req.getParameter(ServletConstants.QueryKey.FORMAT.getValue()) == null) {
            // Only the first line is inspected, and only when no FORMAT parameter is given.
            if (!responseLine.contains("<html>")) {
              writePreTag = true;
              writer.println("<pre>");
            }
          }

          // Scheme is taken from X-Forwarded-Proto, then Front-End-Https, then the request's own
          // scheme, so links point at the address the browser used in front of a proxy.
          String protocol = req.getHeader("X-Forwarded-Proto");
          if (Strings.isNullOrEmpty(protocol))
            protocol = req.getHeader("Front-End-Https");
          if (Strings.isNullOrEmpty(protocol))
            protocol = req.getScheme();

          // Host falls back from X-Forwarded-Host to Host to serverName:serverPort.
          String server = req.getHeader("X-Forwarded-Host");
          if (Strings.isNullOrEmpty(server))
            server = req.getHeader("Host");
          if (Strings.isNullOrEmpty(server)) {
            server = req.getServerName() + ":" + req.getServerPort();
          }

          String baseUrl = protocol + "://" + server;
          String requestedId = req.getParameter(getRequestedQueryNameForId(req));
          String encodedId = requestedId != null ? URLEncoder.encode(requestedId, "UTF-8") : null;
          // Builds baseUrl + requestURI + "?" + <id key> + "=" + URL-encoded id + "&" + <page key>
          // + "=". The regex consumes the leading slash, so href="/threads" becomes
          // href="<prefix>threads" and the path is passed as the page value. An id of "a b" is
          // encoded as "a+b".
          String linkPrefix = baseUrl + req.getRequestURI() + "?"
              + getRequestedQueryNameForId(req) + "=" + encodedId + "&"
              + ServletConstants.QueryKey.PAGE.getValue() + "=";
          String responseLineWithRelativeLinks = proxifyInternalLinks(
              responseLine,
              HtmlEscapers.htmlEscaper().escape(linkPrefix));
          writer.println(responseLineWithRelativeLinks);
          isFirstLine = false;
        }
        // The closing tag is written only when the first line opened a <pre>.
        if (writePreTag) {
          writer.println("</pre>");
        }
      }
    } finally {
      // The stream or writer and the connection are released on every path, including when a read
      // fails mid-stream.
      if (out != null) {
        out.close();
      }
      if (writer != null) {
        writer.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Restricts the lookup to CLIENT services when CLIENT_UUID is present and passes null types
   * otherwise. Returns the first match, or null when the list is empty, which doGet turns into a
   * 404.
   */
  private static MGMTAPI.ServiceDescription getServiceDescription(String nodeUuid, HttpServletRequest req, ManagementSession mgmt) throws IOException {
    List<MGMTAPI.ServiceType> serviceTypes = null;
    if (req.getParameter(ServletConstants.QueryKey.CLIENT_UUID.getValue()) != null) {
      serviceTypes = Lists.newArrayList(MGMTAPI.ServiceType.CLIENT);
    }

    List<MGMTAPI.ServiceDescription> serviceList =
        mgmt.getServices(serviceTypes, nodeUuid);
      if (serviceList.size() == 0) {
          return null;
      }
      return serviceList.get(0);
  }

  /**
   * Throws IllegalStateException when the IP or port is missing. A wildcard or loopback address is
   * replaced by the service name, since it would otherwise point at the console's own machine.
   * IPv6 literals are bracketed for URL syntax, so ::1-style literals never reach that branch but
   * fe80::1 becomes [fe80::1]. A resolution failure is rethrown as a plain IOException, which
   * doGet reports as 502, not 400.
   */
  private static String getTargetAddress(HttpServletRequest req, MGMTAPI.ServiceDescription.NetworkEndpoint statusServer, String serviceName) throws IOException {
    if (!statusServer.hasIpAddress() || !statusServer.hasPort()) {
      throw new IllegalStateException("Status server is not fully registered: " + statusServer);
    }

    String host =  statusServer.getIpAddress();
    try {
      InetAddress address = InetAddress.getByName(host);
      if (address.isAnyLocalAddress() || address.isLoopbackAddress()) {
        host = serviceName;
      } else if (address instanceof Inet6Address) {
        host = "[" + host + "]";
      }
    } catch (UnknownHostException e) {
      throw new IOException("No unique address could be found for the specified host: " + host);
    }

    return setTargetAddress(host, statusServer.getPort(), req);
  }

  /**
   * Checks UUID before CLIENT_UUID and returns null when neither parameter is present.
   */
  private static String getRequestedQueryNameForId(HttpServletRequest req) {
    if (req.getParameter(ServletConstants.QueryKey.UUID.getValue()) != null) {
      return ServletConstants.QueryKey.UUID.getValue();
    } else if (req.getParameter(ServletConstants.QueryKey.CLIENT_UUID.getValue()) != null) {
      return ServletConstants.QueryKey.CLIENT_UUID.getValue();
    } else {
      return null;
    }
  }

  /**
   * URL-encodes as UTF-8 and then restores slashes so a nested page stays a path: "logs/a b.txt"
   * becomes "logs/a+b.txt".
   */
  private static String encodeQuery(String content, String charsetName) throws UnsupportedEncodingException {
    return URLEncoder.encode(content, "UTF-8").replaceAll("%2F", "/");
  }

  @VisibleForTesting
  static String handleClientStatusPageURL(String url) {
    String protocol = url.contains("http://") ? "http://" : url.contains("https://") ? "https://" : "";
    String port = url.substring(url.lastIndexOf(":") + 1, url.length());
    String host = url.replace(protocol, "").replace(":" + port, "");
    return protocol + ServerUtils.handleInetAddressForURL(host) + ":" + port;
  }

  @VisibleForTesting
  static final String setTargetAddress (String host, int port, HttpServletRequest req)
      throws UnsupportedEncodingException {
    String baseURL = "http://" + host + ":" + port + "/";
    String page = "", filter = "";
    if (req.getParameter(ServletConstants.QueryKey.DOWNLOAD.getValue()) != null) {
      String logPage = req.getParameter(ServletConstants.QueryKey.DOWNLOAD.getValue());
      page = encodeQuery(logPage, "UTF-8");
    } else if (req.getParameter(ServletConstants.QueryKey.PAGE.getValue()) != null) {
      String contentPage = req.getParameter(ServletConstants.QueryKey.PAGE.getValue());
      page = encodeQuery(contentPage, "UTF-8");
    }
    if (req.getParameter(ServletConstants.QueryKey.FILTER.getValue()) != null) {
      filter = "?" + ServletConstants.QueryKey.FILTER.getValue() + "=" + URLEncoder.encode(req.getParameter(ServletConstants.QueryKey.FILTER.getValue()), "UTF-8");
    }
    return baseURL + page + filter;
  }

  @VisibleForTesting
  static String proxifyInternalLinks(String responseLine, String baseUrl) {
    // appendReplacement copies the text between matches and then the replacement, and appendTail
    // adds whatever follows the last match. With base "B", '<a href="/x">' becomes '<a
    // href="Bx">'.
    Matcher matcher = INTERNAL_LINK_PATTERN.matcher(responseLine);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      // fix our own hrefs, the matched group holds the quote char to keep
      matcher.appendReplacement(
          sb,
          matcher.group(1).contains("'")
              ? "href='" + baseUrl
              : "href=\"" + baseUrl);
    }
    matcher.appendTail(sb);
    return sb.toString();

  }
}
