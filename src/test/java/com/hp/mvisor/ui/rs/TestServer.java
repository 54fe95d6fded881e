/*
 * Test helper that starts one in-process server through the launcher, on the test resource files
 * and a port the system picks, then sends HTTP requests under /mvisor/ and returns each response
 * as a Reply. start is synchronized and runs the launcher only while the static server field is
 * null. Every request method and service call start first, so tests need no setup step and may run
 * in any order. The get, post, put, delete and upload methods all go through send.
 */
package com.hp.mvisor.ui.rs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.sdn.host.Launcher;
import com.hp.sdn.rs.misc.ControllerResource;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the server once, through the launcher, on the test's network and agent files, and
 * sends requests to it.
 */
public final class TestServer {

    /**
     * Null until the first start and never reset, so the launcher runs once per JVM and later
     * changes to the system properties have no effect.
     */
    private static HttpServer server;

    /**
     * A response: its status and its body as text.
     */
    public static final class Reply {
        public final int status;
        public final byte[] bytes;
        public final String body;

        Reply(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
            // The text is decoded once as UTF-8, and the raw bytes are kept for callers that need
            // the undecoded response.
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public String error() throws IOException {
            // path gives a missing node when the body has no "error" field, so this returns empty
            // text rather than null. A body that is not JSON throws from json().
            return json().path("error").asText();
        }

        public JsonNode json() throws IOException {
            return new ObjectMapper().readTree(body);
        }
    }

    private TestServer() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, and send reads the real port back from
            // the server. These properties must be set before Launcher.start, which reads them.
            System.setProperty(Launcher.PORT, "0");
            // These relative paths resolve against the working directory, so tests must run from
            // the project root.
            System.setProperty(Launcher.NETWORK, "src/test/resources/network.json");
            System.setProperty(Launcher.AGENTS, "src/test/resources/agents.json");
            server = Launcher.start();
        }
    }

    /**
     * The service that the launcher registered for the type.
     */
    public static <T> T service(Class<T> type) throws IOException {
        // Starting first ensures the launcher has filled the static registry that a fresh
        // ControllerResource reads.
        start();
        return new ControllerResource().get(type);
    }

    /**
     * Sends the request; in a body, single quotes stand for double quotes.
     */
    public static Reply send(String method, String path, String contentType, String body) throws IOException {
        start();
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/mvisor/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            // Every single quote becomes a double quote, so a test can write "{'name':'a'}" and
            // send {"name":"a"}. Apostrophes inside values, and in upload text, are changed too.
            out.write(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = connection.getResponseCode();
        // For a status of 400 or above, getInputStream throws, so the error stream is read
        // instead. That stream can be null, which the check below handles by returning an empty
        // body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                text.write(buffer, 0, read);
            }
            in.close();
        }
        return new Reply(status, text.toByteArray());
    }

    public static Reply get(String path) throws IOException {
        // A null body skips the output step, so no Content-Type is sent.
        return send("GET", path, null, null);
    }

    public static Reply post(String path, String json) throws IOException {
        return send("POST", path, "application/json", json);
    }

    public static Reply put(String path, String json) throws IOException {
        return send("PUT", path, "application/json", json);
    }

    public static Reply delete(String path) throws IOException {
        return send("DELETE", path, null, null);
    }

    /**
     * Posts the text as the multipart form field "file".
     */
    public static Reply upload(String path, String csv) throws IOException {
        // The boundary is fixed, so the CSV text must not contain it. The body still goes through
        // send, so any single quotes in the CSV become double quotes.
        String boundary = "mvisor-test-boundary";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"import.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + csv + "\r\n--" + boundary + "--\r\n";
        return send("POST", path, "multipart/form-data; boundary=" + boundary, body);
    }
}
