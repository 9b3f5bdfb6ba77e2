/*
 * Stand-in cluster, for building and running the console here: how it sends mail.
 */
package com.peldavik.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SMTP connection (RFC 5321), over plain TCP or TLS, with AUTH PLAIN.
 */
public class SmtpClient implements AutoCloseable {

    private static final int TIMEOUT_MS = 5000;

    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;

    public SmtpClient(String host, int port, boolean tls) throws IOException {
        socket = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        reply(220);
        // EHLO always names localhost, and STARTTLS is never sent: TLS here is only the implicit
        // kind chosen in the constructor.
        command("EHLO localhost", 250);
    }

    public void authenticate(String username, String password) throws IOException {
        command("AUTH PLAIN " + Base64.getEncoder().encodeToString(
                ("\0" + username + "\0" + password).getBytes(StandardCharsets.UTF_8)), 235);
    }

    public void send(String from, List<String> recipients, String subject, String body)
            throws IOException {
        command("MAIL FROM:<" + from + ">", 250);
        for (String recipient : recipients) {
            command("RCPT TO:<" + recipient + ">", 250);
        }
        command("DATA", 354);
        // A period that begins the body's first line is not doubled, and the body's bare newlines
        // are not turned into CRLF.
        command("From: " + from + "\r\nTo: " + String.join(", ", recipients) + "\r\nSubject: "
                + subject + "\r\n\r\n" + body.replace("\n.", "\n..") + "\r\n.", 250);
        command("QUIT", 221);
    }

    private void command(String line, int expected) throws IOException {
        out.write(line + "\r\n");
        out.flush();
        reply(expected);
    }

    /**
     * Reads a reply, with its continuation lines, and checks its code.
     */
    private void reply(int expected) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("The SMTP server closed the connection");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!line.startsWith(String.valueOf(expected))) {
            throw new IOException(line);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
