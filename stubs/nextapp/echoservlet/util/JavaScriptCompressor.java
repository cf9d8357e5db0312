// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.util;

/** Shrinks JavaScript: drops comments and collapses white space outside string literals. */
public class JavaScriptCompressor {

    private JavaScriptCompressor() {
    }

    public static String compress(String js) {
        StringBuilder sb = new StringBuilder(js.length());
        int n = js.length();
        char pending = 0;
        for (int i = 0; i < n; i++) {
            char c = js.charAt(i);
            char next = i + 1 < n ? js.charAt(i + 1) : 0;
            if (Character.isWhitespace(c)) {
                pending = c == '\n' || pending == '\n' ? '\n' : ' ';
                continue;
            }
            if (c == '/' && next == '/') {
                int end = js.indexOf('\n', i);
                i = (end < 0 ? n : end) - 1;
                continue;
            }
            if (c == '/' && next == '*') {
                int end = js.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 1;
                pending = pending == 0 ? ' ' : pending;
                continue;
            }
            if (pending != 0 && sb.length() > 0) {
                sb.append(pending);
            }
            pending = 0;
            if (c == '\'' || c == '"') {
                int j = i + 1;
                while (j < n && js.charAt(j) != c) {
                    j += js.charAt(j) == '\\' ? 2 : 1;
                }
                sb.append(js, i, Math.min(j + 1, n));
                i = j;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
