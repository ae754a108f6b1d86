// Stand-in for a server's multipart/form-data parsing: the part of StandInServer that reads the
// app's file uploads (OkHttp MultipartBody) into named parts.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Minimal, binary-safe multipart/form-data parser. */
final class Multipart {

    /** One part; filename is null for plain fields. */
    record Part(String name, String filename, String contentType, byte[] data) {}

    private static final byte[] CRLFCRLF = {'\r', '\n', '\r', '\n'};

    private Multipart() {}

    /** Splits body on "--boundary"; returns no parts when the boundary is missing. */
    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null || boundary.isEmpty()) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, CRLFCRLF, start);
            if (headerEnd >= 0 && headerEnd < next) {
                String disposition = null, type = null;
                // Only Content-Disposition and Content-Type are kept; other part headers, such as
                // Content-Transfer-Encoding, are read past and have no effect on the data.
                for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    String value = line.substring(colon + 1).trim();
                    if (name.equals("content-disposition")) disposition = value;
                    else if (name.equals("content-type")) type = value;
                }
                int dataStart = headerEnd + 4, dataEnd = next;
                if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
                parts.add(new Part(param(disposition, "name"), param(disposition, "filename"), type,
                        Arrays.copyOfRange(body, dataStart, dataEnd)));
            }
            pos = next;
        }
        return parts;
    }

    /** Value of a header parameter such as boundary=... or filename="...", or null. */
    static String param(String header, String key) {
        if (header == null) return null;
        // Quoted values end at the first double quote, so backslash escapes inside quotes and the
        // filename* form of the standard are not handled.
        Matcher m = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(key) + "\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))",
                Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2).trim()) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
