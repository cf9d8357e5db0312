// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.html;

import java.io.PrintWriter;

/** A piece of HTML output. */
public abstract class ElementContent {

    /** Writes this content at the given indent level; traceIds asks for debugging ids. */
    public abstract void render(PrintWriter out, int indentLevel, boolean traceIds);
}
