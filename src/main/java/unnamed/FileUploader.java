/*
 * Builds a multipart/form-data body by hand over HttpURLConnection, then reads the whole answer as
 * UTF-8 text. Entries are written in the map's iteration order. The request must be fully written
 * and its stream closed before the answer is read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a multipart form (File values as file parts) and returns the answer's body. Runs on the
 * calling thread.
 */
public class FileUploader {

    public static String upload(String url, Map<String, Object> form) throws IOException {
        // A random UUID after four dashes makes it unlikely that the boundary also appears inside
        // a file's bytes.
        String boundary = "----" + UUID.randomUUID();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Waits at most 15 s to connect and 30 s between reads. Beyond that the call throws
        // instead of blocking the thread.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            for (Map.Entry<String, Object> item : form.entrySet()) {
                // A null value writes no part at all, not even an empty field.
                if (item.getValue() == null) {
                    continue;
                }
                // Every part opens with "--" plus the boundary and CRLF. The blank line after the
                // part headers separates them from the content.
                out.writeBytes("--" + boundary + "\r\n");
                if (item.getValue() instanceof File) {
                    File file = (File) item.getValue();
                    out.writeBytes("Content-Disposition: form-data; name=\"" + item.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n");
                    out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                } else {
                    out.writeBytes("Content-Disposition: form-data; name=\"" + item.getKey() + "\"\r\n\r\n");
                    // Text values are written as UTF-8 bytes, so non-ASCII text such as Chinese
                    // survives. Numbers become their decimal text, so 2 is sent as "2".
                    out.write(String.valueOf(item.getValue()).getBytes("UTF-8"));
                }
                out.writeBytes("\r\n");
            }
            // The closing delimiter has two trailing dashes and ends the form. The try block then
            // closes the stream, which completes the request.
            out.writeBytes("--" + boundary + "--\r\n");
        }
        // For an error status of 400 or higher, getInputStream throws IOException. The caller then
        // gets the exception, not the error body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies through an 8 KB buffer until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
