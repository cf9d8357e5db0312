// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint.util;

/** Quoting of text for script string literals. */
public class QuoterKit {

    private QuoterKit() {
    }

    /** Escapes s for a JavaScript string literal delimited by quote. */
    public static String quoteJ(String s, char quote) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == quote) {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
