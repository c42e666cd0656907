package com.pribevel.wechatrestore.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plain HTTP over HttpURLConnection: form posts, a multipart upload and a file download, all in
 * UTF-8.
 */
public class HttpUtil {
    /**
     * Both in milliseconds. The read timeout limits each wait for data, not the whole transfer.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * Posts the params form-urlencoded and returns the response body. A status other than 2xx
     * throws.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '&' goes only between pairs, never before the first one.
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field. URLEncoder turns a space into '+'. Fields go
            // in the map's iteration order.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // The bytes are built before the connection is opened, so their exact length is known for
        // fixed-length streaming.
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends Content-Length and streams without buffering. The number of bytes written must
            // equal body.length exactly, or the request fails.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // The body is read only after the output stream is closed, which completes the
            // request.
            return readBody(conn);
        } finally {
            // In finally, so the connection is released even when writing or reading throws.
            conn.disconnect();
        }
    }

    /**
     * Posts the params and the files as multipart/form-data, each file as a part named "file", and
     * returns the response body. A status other than 2xx throws.
     */
    public static String postFile(String url, Map<String, String> params, List<String> filePaths) throws IOException {
        // A random boundary, so it is unlikely to occur inside a file's bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunked streaming sends files of any size without knowing the total length or
            // holding them in memory. Chunks are 64 KiB.
            conn.setChunkedStreamingMode(64 * 1024);
            try (OutputStream out = conn.getOutputStream()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each part is: delimiter line, headers, blank line, value, CRLF.
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
                for (String filePath : filePaths) {
                    File file = new File(filePath);
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n");
                    // A missing or unreadable file throws here, partway through the request, and
                    // the request is abandoned.
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                    // The CRLF ends the file's bytes before the next delimiter.
                    write(out, "\r\n");
                }
                // The delimiter with a trailing "--" closes the multipart body.
                write(out, "--" + boundary + "--\r\n");
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Saves the body of a GET on url to localPath, making its parent directories. Returns false
     * when the status is not 200; a failed transfer removes the partial file and throws.
     */
    public static boolean downloadFile(String url, String localPath) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            // Only 200 counts. Any other status, including other 2xx codes, returns false before
            // any file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File file = new File(localPath);
            File parent = file.getParentFile();
            // exists() is checked first because mkdirs() returns false when the directory is
            // already there.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            } catch (IOException e) {
                // The partial file is removed so that a truncated file is never left at localPath.
                file.delete();
                throw e;
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        // Every request goes through encodeUrl, so raw spaces and non-ASCII characters in url are
        // allowed.
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // Caches are off, so every call reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Percent-encodes spaces and non-ASCII characters (as UTF-8), e.g. in a file name taken into a
     * download path; everything else is left as given.
     */
    private static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // A negative byte has its high bit set, which marks part of a multi-byte UTF-8
            // sequence. "é" is C3 A9 and becomes "%C3%A9", and a space becomes "%20". An existing
            // '%' is left as it is.
            if (b < 0 || b == ' ') {
                // "& 0xff" stops sign extension: the byte 0xC3 is -61 and would otherwise format
                // as FFFFFFC3.
                sb.append('%').append(String.format("%02X", b & 0xff));
            } else {
                // Only bytes 0 to 127 reach this line, so the cast maps each one to the same ASCII
                // character.
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Any 2xx passes, for example 200 or 204. getResponseCode returns -1 for an unparseable
        // reply, and -1 / 100 is 0, so that throws too.
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " from " + conn.getURL());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here. Callers close them with try-with-resources.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
