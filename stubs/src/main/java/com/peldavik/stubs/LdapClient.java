/*
 * Stand-in cluster, for building and running the console here: how it reaches a user directory's
 * LDAP server.
 */
package com.peldavik.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * An LDAP v3 connection that makes simple binds (RFC 4511), over plain TCP for ldap:// and TLS for
 * ldaps://.
 */
public class LdapClient implements AutoCloseable {

    private static final int TIMEOUT_MS = 5000;

    private final Socket socket;
    private int messageId;

    public LdapClient(String url) throws IOException {
        URI uri = URI.create(url);
        boolean tls = "ldaps".equalsIgnoreCase(uri.getScheme());
        int port = uri.getPort() > 0 ? uri.getPort() : tls ? 636 : 389;
        socket = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
    }

    /**
     * @return the result code of the bind; 0 is success, 49 invalid credentials
     */
    public int bind(String dn, String password) throws IOException {
        // The protocol version is fixed at 3, and the password goes as the simple choice (context
        // tag 0), so no SASL bind is ever made.
        byte[] request = tlv(0x60, concat(tlv(0x02, new byte[] {3}),
                tlv(0x04, dn.getBytes(StandardCharsets.UTF_8)),
                tlv(0x80, password.getBytes(StandardCharsets.UTF_8))));
        OutputStream out = socket.getOutputStream();
        out.write(tlv(0x30, concat(tlv(0x02, new byte[] {(byte) ++messageId}), request)));
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        expect(in, 0x30);
        expect(in, 0x02);
        in.skipBytes(length(in));
        expect(in, 0x61);
        expect(in, 0x0A);
        int resultCode = 0;
        for (int i = length(in); i > 0; i--) {
            resultCode = resultCode << 8 | in.readUnsignedByte();
        }
        // the rest of the result: matched DN and diagnostic message
        for (int i = 0; i < 2; i++) {
            expect(in, 0x04);
            in.skipBytes(length(in));
        }
        // The result code is returned without reading any referral, SASL credentials or response
        // controls that RFC 4511 lets a server append, so those bytes stay unread on the socket.
        return resultCode;
    }

    private static void expect(DataInputStream in, int tag) throws IOException {
        int read = in.readUnsignedByte();
        if (read != tag) {
            throw new IOException("Not an LDAP answer: tag " + read + " instead of " + tag);
        }
        if (tag == 0x30 || tag == 0x61) {
            length(in);
        }
    }

    private static int length(DataInputStream in) throws IOException {
        int first = in.readUnsignedByte();
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        for (int i = first & 0x7F; i > 0; i--) {
            length = length << 8 | in.readUnsignedByte();
        }
        return length;
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length < 0x80) {
            out.write(value.length);
        } else {
            out.write(0x84);
            for (int shift = 24; shift >= 0; shift -= 8) {
                out.write(value.length >> shift);
            }
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
