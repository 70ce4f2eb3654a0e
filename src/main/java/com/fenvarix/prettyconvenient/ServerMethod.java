/*
 * Runs blocking HTTP requests against the shop service on the calling thread and returns each
 * response body as text, or an empty string on any I/O failure. The public methods only choose the
 * shape of the call: a plain GET, a GET carrying the Signature and Timestamp headers from Globals,
 * or a form-encoded POST. All of them funnel into request, which opens the connection, sends,
 * reads and disconnects.
 */
package com.fenvarix.prettyconvenient;

import com.fenvarix.prettyconvenient.constants.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls to the shop web service, for worker threads. Each returns the response body, or ""
 * when the request fails.
 */
public class ServerMethod {

    public static String getSourceCode(String url) {
        return request(url, false, null);
    }

    /** A GET with the Signature and Timestamp headers that FormRestService sends too. */
    public static String getSourceHeaderCode(String url) {
        return request(url, true, null);
    }

    public static String getOrdersList(String url, String customerId) {
        return post(url, "customer_id", customerId);
    }

    /** A form POST of the given names and values, in pairs. */
    public static String post(String url, String... namesAndValues) {
        // Entries alternate name, value, so the array must hold an even count. Only values are
        // URL-encoded, so "email","a b" becomes email=a+b.
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            // Matches request's empty-string result for a failure, so callers handle both the same
            // way.
            return "";
        }
        return request(url, false, form.toString());
    }

    private static String request(String url, boolean signed, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15 seconds, so a stalled server yields an empty result instead of
            // holding the worker thread indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (signed) {
                String timestamp = Globals.getTimestamp();
                connection.setRequestProperty("Signature", Globals.getSignature(timestamp));
                connection.setRequestProperty("Timestamp", timestamp);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for an error status, which lands in the catch below. Lines are
            // rejoined with '\n', so a non-empty body always ends with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (IOException e) {
            return "";
        } finally {
            // The finally runs on success and failure alike, so the connection is released either
            // way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
