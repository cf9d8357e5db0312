// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** One request being served: request, response and servlet. */
public class Connection {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final HttpServlet server;

    Connection(HttpServletRequest request, HttpServletResponse response, HttpServlet server) {
        this.request = request;
        this.response = response;
        this.server = server;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpServlet getServer() {
        return server;
    }
}
