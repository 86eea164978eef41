// Stub REST server (a stand-in for the app's REST server, written for this project): request parsing, replies and errors.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Http {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    /** An answer that is not 200: the HTTP status and a JSON body {"code": n, "message": "..."}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        static ApiError badRequest(int code, String message) {
            return new ApiError(400, code, message);
        }

        static ApiError notFound(String message) {
            return new ApiError(404, 4040, message);
        }

        static ApiError loginRequired() {
            return new ApiError(401, 4401, "Please log in first");
        }
    }

    /** What the server sends back. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(ApiError error) {
            return json(error.status, obj("code", error.code, "message", error.getMessage()));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One uploaded part of a multipart body. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The parts of a request the handlers read. */
    static final class Request {
        final String method;
        final String rawUri;
        final List<String> segments;
        final Map<String, String> query;
        final Map<String, String> form;
        final Map<String, Part> parts;
        final String host;
        final String sessionId;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            rawUri = exchange.getRequestURI().toString();
            segments = splitPath(exchange.getRequestURI().getRawPath());
            query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String lowerType = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (lowerType.startsWith("application/x-www-form-urlencoded")) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
                parts = Collections.emptyMap();
            } else if (lowerType.startsWith("multipart/")) {
                form = new LinkedHashMap<>();
                parts = parseMultipart(body, boundaryOf(contentType), form);
            } else {
                form = Collections.emptyMap();
                parts = Collections.emptyMap();
            }
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader != null ? hostHeader
                    : "127.0.0.1:" + exchange.getLocalAddress().getPort();
            sessionId = cookie(exchange.getRequestHeaders().get("Cookie"), "axentapp_sessionid");
        }

        /** A request with nothing in it but the host, to build this server's URLs outside a call. */
        Request(String host) {
            method = "GET";
            rawUri = "/";
            segments = Collections.emptyList();
            query = Collections.emptyMap();
            form = Collections.emptyMap();
            parts = Collections.emptyMap();
            this.host = host;
            sessionId = null;
        }

        /** A form field, else a query parameter; null when the request has neither. */
        String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        boolean has(String name) {
            return param(name) != null;
        }

        int segmentCount() {
            return segments.size();
        }

        String segment(int index) {
            return index < segments.size() ? segments.get(index) : null;
        }

        /** The absolute URL of a path on this server, as the client reached it. */
        String url(String path) {
            if (path == null || path.isEmpty()) {
                return path;
            }
            if (path.contains("://")) {
                return path;
            }
            return "http://" + host + "/" + (path.startsWith("/") ? path.substring(1) : path);
        }
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private static List<String> splitPath(String rawPath) {
        List<String> list = new ArrayList<>();
        if (rawPath == null) {
            return list;
        }
        for (String piece : rawPath.split("/")) {
            if (!piece.isEmpty()) {
                list.add(decodePath(piece));
            }
        }
        return list;
    }

    private static String decodePath(String piece) {
        // URLDecoder would turn '+' into a space, which a path segment keeps as it is.
        return URLDecoder.decode(piece.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String cookie(List<String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    String value = pair.substring(eq + 1).trim();
                    return value.isEmpty() ? null : value;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String value = trimmed.substring("boundary=".length());
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    /** Splits a multipart body; file parts go into the result, plain fields into form. */
    private static Map<String, Part> parseMultipart(byte[] body, String boundary, Map<String, String> form) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            String type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    parts.put(name, new Part(fileName, type, data));
                } else {
                    form.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return parts;
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int at = -1;
        int from = 0;
        while ((at = headers.indexOf(marker, from)) >= 0) {
            // "filename=" also ends in "name=": take only a whole word
            if (at == 0 || !Character.isLetter(headers.charAt(at - 1))) {
                break;
            }
            from = at + 1;
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + marker.length());
        return end < 0 ? null : headers.substring(at + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
