package com.peldavik.ui.webconsole.server.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldavik.proto.MGMTAPI;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ServerUtilsTest {

    @Test
    public void bracketsOnlyIpv6Addresses() {
        // Only an IPv6 literal gets square brackets, as a host in a URL needs.
        assertEquals("[::1]", ServerUtils.handleInetAddressForURL("::1"));
        assertEquals("10.0.0.1", ServerUtils.handleInetAddressForURL("10.0.0.1"));
        // A name that is not an IP literal is returned unchanged.
        assertEquals("no-such-host.invalid", ServerUtils.handleInetAddressForURL("no-such-host.invalid"));
    }

    @Test
    public void discCleanLabelNeedsNameServiceTypeAndEntity() {
        // The baseline label meets all three conditions; each assertFalse changes exactly one of
        // them: the name, the entity type, or an empty entity id.
        MGMTAPI.Label label = MGMTAPI.Label.newBuilder().setName("disks-clean")
                .setEntityType(MGMTAPI.Label.EntityType.SERVICE).setEntityId("svc-1").build();
        assertTrue(ServerUtils.isDiscCleanLabel(label));
        assertFalse(ServerUtils.isDiscCleanLabel(label.toBuilder().setName("other").build()));
        assertFalse(ServerUtils.isDiscCleanLabel(label.toBuilder().setEntityType(MGMTAPI.Label.EntityType.VOLUME).build()));
        assertFalse(ServerUtils.isDiscCleanLabel(label.toBuilder().setEntityId("").build()));
    }

    @Test
    public void completeRequestUrlAppendsQueryOnlyWhenPresent() {
        // The query string is appended after '?' only when the request has one; a null query
        // leaves the bare URL.
        assertEquals("http://h:8080/xssui/proxy?uuid=1", ServerUtils.extractCompleteRequestUrl(request("uuid=1")));
        assertEquals("http://h:8080/xssui/proxy", ServerUtils.extractCompleteRequestUrl(request(null)));
    }

    @Test
    public void clientIpFromForwardingHeaders() {
        // The first list entry is taken with its surrounding spaces trimmed; a header whose
        // entries are all blank yields null.
        assertEquals("203.0.113.7", ServerUtils.extractClientIpAddressFromXForwardedForHeader(" 203.0.113.7 , 10.0.0.1"));
        assertNull(ServerUtils.extractClientIpAddressFromXForwardedForHeader(" , "));
        // "For" is matched regardless of case, the quotes are removed and the port is kept. The
        // quoted host value is not mistaken for it, and only the first element's for is used.
        assertEquals("203.0.113.10:58318", ServerUtils.extractClientIpAddressFromForwardedHeader(
                "proto=http;host=\"203.0.113.10:8029\";For=\"203.0.113.10:58318\", for=10.0.0.1"));
        // A Forwarded header without any for parameter yields null.
        assertNull(ServerUtils.extractClientIpAddressFromForwardedHeader("proto=http;host=h"));
    }

    /**
     * The dynamic proxy answers getRequestURL with a fixed URL and every other method with the
     * given query, so getQueryString returns it. Because each other answer is also the query
     * string, the helper under test may only call methods whose answers can be that string.
     */
    private static HttpServletRequest request(String query) {
        return (HttpServletRequest) Proxy.newProxyInstance(ServerUtilsTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getRequestURL") ? new StringBuffer("http://h:8080/xssui/proxy") : query);
    }
}
