/*
 * Sends one form POST over HttpURLConnection and reads the whole response body as a UTF-8 string;
 * any connection, write or status failure reaches the caller as IOException.
 */
package com.fendedex.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

class HttpUtils {

    /**
     * POSTs the params form-urlencoded in UTF-8, in list order, and returns the response body.
     * Throws when the server can't be reached or answers with an error status.
     */
    static String request(String url, List<Map.Entry<String, String>> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params) {
            // Puts & only between entries, so pairs a=1 and b=x y become a=1&b=x+y; an empty list
            // sends an empty body.
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for error statuses, so a failing reply never reaches the body
            // read below.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every thrown exception, so the connection is released either
            // way.
            conn.disconnect();
        }
    }
}
