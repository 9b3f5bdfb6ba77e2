package com.peldavik.ui.webconsole.server.utils;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.shared.labels.Label;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

public class ServerUtils {

  private ServerUtils() {
  }

  /**
   * If address is IPv6 it adds the required square brackets.
   * Square brackets prevent that the number after the last double point will be interpreted as a port number.
   *
   * @param address - IPv6 or IPv4 ip-address, or hostname
   * @return address wrapped in brackets if it is an IPv6
   */
  public static String handleInetAddressForURL(String address) {
    // InetAddress.getByName resolves hostnames, so this may block on a DNS lookup. A name that
    // cannot be resolved is returned unchanged, without brackets.
    try {
      InetAddress addr = InetAddress.getByName(address);
      if (addr instanceof Inet6Address && address.contains(":")) {
        return "[" + address + "]";
      }
      return address;
    } catch (UnknownHostException e) {
      return address;
    }
  }

  /**
   * @return true if the given label fulfills all the criteria to be a disc cleanup label
   */
  public static boolean isDiscCleanLabel(MGMTAPI.Label label) {
    // All four conditions must hold: a name equal to DISKS_CLEAN, entity type SERVICE, and a
    // non-empty entity id. An empty name short-circuits before the equals check.
    return !Strings.isNullOrEmpty(label.getName())
            && label.getName().equals(Label.LabelName.DISKS_CLEAN.getValue())
            && label.getEntityType() != null
            && label.getEntityType() == MGMTAPI.Label.EntityType.SERVICE
            && !Strings.isNullOrEmpty(label.getEntityId());
  }

  /**
   * @return Gives the complete request URL denoted to the given HTTP request
   */
  public static String extractCompleteRequestUrl(HttpServletRequest request) {
    // getRequestURL holds scheme, host, port and path but never the query string, so the query has
    // to be appended separately.
    StringBuilder requestBuilder = new StringBuilder(request.getRequestURL().toString());

    String queryString = request.getQueryString();

    // getQueryString is null when the request has no query, so no trailing '?' is added then.
    if (queryString == null) {
      return requestBuilder.toString();
    } else {
      return requestBuilder.append('?').append(queryString).toString();
    }
  }

  /**
   * Extract the client IP address from the 'X-Forwarded-For' header.
   */
  @Nullable
  public static String extractClientIpAddressFromXForwardedForHeader(String xForwardedForHeaderValue) {
    if (Strings.isNullOrEmpty(xForwardedForHeaderValue)) {
      return null;
    }
    List<String> clientIpAddressElements = Splitter.on(",")
            .omitEmptyStrings()
            .trimResults()
            .splitToList(xForwardedForHeaderValue);

    // A header made only of commas or blanks, such as " , ", splits to nothing and yields null.
    if (clientIpAddressElements.isEmpty()) {
      return null;
    }
    return clientIpAddressElements.get(0);
  }

  /**
   * Extract the client IP address from the 'Forwarded' header.
   *
   * <p>
   *   Example header value:
   *   forwarded: proto=http;host="203.0.113.10:8029";for="203.0.113.10:58318"
   * </p>
   */
  @Nullable
  public static String extractClientIpAddressFromForwardedHeader(String forwardedHeaderValue) {
    if (Strings.isNullOrEmpty(forwardedHeaderValue)) {
      return null;
    }
    // Parse forwarded header like this: forwarded: proto=http;host="203.0.113.10:8029";for="203.0.113.10:58318"
    List<String> forwardedHeaderElements = Splitter.on(";")
            .omitEmptyStrings()
            .trimResults()
            .splitToList(forwardedHeaderValue);

    if (forwardedHeaderElements.isEmpty()) {
      return null;
    }
    String clientIpAddress = null;

    for (String forwardedHeaderElement : forwardedHeaderElements) {
      // The match is case-insensitive, and only the first element containing "for=" is used. Later
      // elements are ignored.
      if (!forwardedHeaderElement.toLowerCase().contains("for=")) {
        continue;
      }
      List<String> clientIpAddressElements = Splitter.on(",")
              .omitEmptyStrings()
              .trimResults()
              .splitToList(forwardedHeaderElement);

      if (clientIpAddressElements.isEmpty()) {
        return null;
      }
      clientIpAddress = clientIpAddressElements.get(0)
              .replaceAll("(?i)for=", "")
              .replaceAll("\"", "");
      break;
    }
    // This is null when no element carries "for=".
    return clientIpAddress;
  }

}
