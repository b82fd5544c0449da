package com.talrivex.magnifier.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small blocking HTTP client: it copies the answer's body into the caller's stream and reports
 * the progress. Run it off the main thread.
 */
public class LiteHttp {

    public enum Method {
        GET
    }

    /**
     * The streams of a request, asked for when the request runs.
     */
    public interface StreamProvider {
        /**
         * The body to send, or null for none.
         */
        InputStream getInputStream();

        /**
         * Where the answer's body goes; it is closed when the request ends.
         */
        OutputStream getOutputStream();
    }

    public interface ProgressListener {
        /**
         * After each piece of the answer is written. totalSize is -1 when the server gives no length,
         * and percentage then stays 0.
         */
        void onProgress(OutputStream outputStream, InputStream inputStream, long totalSize, long transferredSize, int percentage);

        /**
         * The whole answer is written and its stream closed.
         */
        void onComplete();
    }

    public static class Builder {

        private Method method = Method.GET;
        private String url;
        private StreamProvider streamProvider;
        private ProgressListener progressListener;

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder streamProvider(StreamProvider streamProvider) {
            this.streamProvider = streamProvider;
            return this;
        }

        public Builder progressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /**
         * Runs the request. An answer other than 2xx, or no stream to write to, is an IOException.
         */
        public void execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method.name());
                InputStream body = streamProvider.getInputStream();
                if (body != null) {
                    connection.setDoOutput(true);
                    copy(body, connection.getOutputStream(), -1, null);
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                OutputStream out = streamProvider.getOutputStream();
                if (out == null) {
                    throw new IOException("no stream to write " + url + " to");
                }
                copy(connection.getInputStream(), out, connection.getContentLength(), progressListener);
            } finally {
                connection.disconnect();
            }
            if (progressListener != null) {
                progressListener.onComplete();
            }
        }

        private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(out, in, total, done, total > 0 ? (int) (done * 100 / total) : 0);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
