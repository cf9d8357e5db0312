// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.html;

/** HTML encoding of text. */
public class Html {

    private Html() {
    }

    /** Escapes &amp;, &lt;, &gt; and double quotes. */
    public static String encode(String s) {
        return encode(s, 0);
    }

    /** As encode(s); flag 1 also escapes single quotes and line breaks, for attribute values. */
    public static String encode(String s, int flags) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append((flags & 1) != 0 ? "&#39;" : "'"); break;
                case '\n': sb.append((flags & 1) != 0 ? "&#10;" : "\n"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
