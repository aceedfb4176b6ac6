package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request's parameters, from the query, a form body or a multipart body alike. A name sent
 * twice keeps its first value; file parts are kept as bytes with their file names.
 */
public class Request {

    /** An uploaded file part. */
    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** The name of the path string the request came in on, e.g. "get_sessionid_url". */
    public final String name;
    /** The request's path, without the leading "/". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

    private Request(String name, String path) {
        this.name = name;
        this.path = path;
    }

    static Request parse(String name, String path, HttpExchange ex) throws IOException {
        Request r = new Request(name, path);
        r.addForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            r.addMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            r.addForm(new String(body, StandardCharsets.ISO_8859_1));
        }
        return r;
    }

    /** The value sent for name, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** Whether a value that means something was sent: not empty and not the text "null". */
    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty() && !v.equals("null");
    }

    public long getLong(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The first file part, or null. */
    public Upload file() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    private void addForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty() && !params.containsKey(key)) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private void addMultipart(byte[] body, byte[] boundary) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            byte[] part = Arrays.copyOfRange(body, start, next - 2);
            int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headEnd >= 0) {
                String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(part, headEnd + 4, part.length);
                Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (n.find()) {
                    if (f.find()) {
                        files.put(n.group(1), new Upload(f.group(1), data));
                    } else if (!params.containsKey(n.group(1))) {
                        params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
