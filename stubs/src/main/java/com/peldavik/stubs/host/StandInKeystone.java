/*
 * Stand-in Keystone, for running the console here: the identity API of the Keystone directory
 * that the cluster names, signing in the stand-in cluster's users.
 */
package com.peldavik.stubs.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldavik.api.ManagementSession;
import com.peldavik.foundation.ErrorResponseException;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * POST .../auth/tokens with the password method: a user name and password of the cluster get
 * 201 Created with a token in the header X-Subject-Token, others 401.
 */
public class StandInKeystone extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private final transient ManagementSession session;

    public StandInKeystone(ManagementSession session) {
        this.session = session;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        JsonObject user;
        try {
            user = new JsonParser().parse(req.getReader()).getAsJsonObject().getAsJsonObject("auth")
                    .getAsJsonObject("identity").getAsJsonObject("password")
                    .getAsJsonObject("user");
            session.authenticate(user.get("name").getAsString(),
                    user.get("password").getAsString());
        } catch (ErrorResponseException e) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
            return;
        } catch (RuntimeException e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No password authentication");
            return;
        }
        resp.setStatus(HttpServletResponse.SC_CREATED);
        resp.setHeader("X-Subject-Token", UUID.randomUUID().toString());
        resp.setContentType("application/json;charset=UTF-8");
        // the token names the user as the request did, without the password
        user.remove("password");
        JsonObject token = new JsonObject();
        token.add("user", user);
        JsonObject body = new JsonObject();
        body.add("token", token);
        resp.getWriter().write(body.toString());
    }
}
