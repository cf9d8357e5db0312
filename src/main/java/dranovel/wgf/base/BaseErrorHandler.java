/*
 * Writes a self-contained HTML error page in place of whatever the response held. Its script
 * alerts a fixed message plus up to two extra lines. It then calls top.E_shutdown with the error
 * URI when the top frame defines it, and otherwise sends the window to that URI. The body repeats
 * the message with a close button and a home link.
 */
package dranovel.wgf.base;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class BaseErrorHandler {

    private static final String PRE_ERROR_TEXT =
        "An application error occurred - Contact administrator for assistance. ";

    private static final String POST_ERROR_TEXT = "The error has been logged.";

    private static final String HTML_1 =
        "<html>\n"
            + "<head>\n"
            + "<title>Error</title>\n"
            + "<script language=\"JavaScript\">\n"
            + "alert(\"";

    private static final String HTML_2 =
        "\");\n"
            + "if (top.E_shutdown) {\n"
            + "    top.E_shutdown(\"";

    private static final String HTML_3_1 =
        "\");\n" + "}\n" + "else {\n" + "window.location=\"";

    private static final String HTML_3_2 = "\"}\n" + "</script>\n" + "</head>\n" + "<body>\n";

    private static final String HTML_4 = "\n</body>\n" + "</html>";

    static void process(
        HttpServletRequest oRequest, HttpServletResponse oResponse,
        String stErrorURI, String stAlertMsg1, String stAlertMsg2)
        throws ServletException, IOException {

        // reset discards buffered output and headers, and throws IllegalStateException once the
        // response is committed.
        oResponse.reset();

        PrintWriter oWriter = oResponse.getWriter();

        oWriter.print(HTML_1);

        oWriter.print(
            "An application error occurred - Contact administrator for assistance. ");

        // Prints a backslash and n, which the JavaScript string turns into a line break; with
        // stAlertMsg1 "Disk full" the alert reads the fixed text, a break, "Disk full" and a
        // break.
        oWriter.print("\\n");

        if (stAlertMsg1 != null) {

            oWriter.print(stAlertMsg1);
            oWriter.print("\\n");
        }

        if (stAlertMsg2 != null) {

            oWriter.print(stAlertMsg2);
            oWriter.print("\\n");
        }

        oWriter.print(HTML_2);
        oWriter.print(stErrorURI);
        oWriter.print(HTML_3_1);
        oWriter.print(stErrorURI);
        oWriter.print(HTML_3_2);
        oWriter.print(
            "An application error occurred - Contact administrator for assistance. ");
        oWriter.print("<br>\n");
        oWriter.print(POST_ERROR_TEXT);
        oWriter.print("<br/><input type=\"button\" value=\"Close\" onclick=\"window.close()\"/><br/>");
        oWriter.print("<a href=\"html/home.jsp\">Go Home</a>");
        oWriter.print(HTML_4);

        oWriter.close();

    }
}
