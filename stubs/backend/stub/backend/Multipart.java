// Part of the back end stand-in (see BackendServer): a multipart/form-data parser for the app's
// uploads (HttpClient MultipartEntity: file parts, then text parts).
package stub.backend;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Splits a multipart/form-data body at the boundary named in the content type, putting each part
 * that has both a name and a filename into files and each other named part into fields, decoded in
 * its charset or UTF-8. Without a boundary both maps stay untouched, and a repeated part name
 * keeps only its last part.
 */
public class Multipart {

    public static class Part {
        public final String filename;
        public final String type;
        public final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    static void parse(String contentType, byte[] body, Map<String, String> fields, Map<String, Part> files)
            throws UnsupportedEncodingException {
        String boundary = attr(contentType, "boundary");
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, "UTF-8");
                byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String name = null, filename = null, type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                if (name != null && filename != null) {
                    files.put(name, new Part(filename, type, data));
                } else if (name != null) {
                    String charset = attr(type, "charset");
                    fields.put(name, new String(data, charset == null ? "UTF-8" : charset));
                }
            }
            pos = next;
        }
    }

    /** The value of attribute key in a header value: key=value or key="value". */
    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
