/*
 * Splits the multipart body on its boundary into named parts and keeps the file part's bytes under
 * the key part.
 */
package com.weldato.mycontact.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.weldato.mycontact.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for Qiniu's upload server, for runs and tests only: a form upload (a multipart POST of token, key
 * and file) keeps the file's bytes under its key and answers {"key", "hash"}.
 */
public class UploadServer extends StubServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public UploadServer() throws IOException {
        super();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headersEnd > 0 && name > 0) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(headersEnd + 4, part.length() - 2));
            }
        }
        // Any token value passes here, unlike Qiniu, which rejects an invalid upload token.
        if (!parts.containsKey("token") || !parts.containsKey("key") || !parts.containsKey("file")) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        String key = parts.get("key");
        files.put(key, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        try {
            answer(exchange, new JSONObject().put("key", key).put("hash", CommonUtil.MD5(parts.get("file"))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
