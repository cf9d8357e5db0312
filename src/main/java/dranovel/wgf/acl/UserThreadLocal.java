/*
 * Static per-thread holder for the current username and servlet request. The holders are
 * inheritable, so a thread started from a request thread copies both values when it is created.
 */
package dranovel.wgf.acl;

import javax.servlet.http.HttpServletRequest;

public class UserThreadLocal {

	private static InheritableThreadLocal tLocalUserContext = 
        new InheritableThreadLocal();

	private static InheritableThreadLocal tLocalRequest = 
        new InheritableThreadLocal();

	public static String getUsername() {
	    return (String) tLocalUserContext.get();
	}

	public static void setUsername(String username) {
	    tLocalUserContext.set(username);
	}

	public static HttpServletRequest getRequest() {
        return (HttpServletRequest) tLocalRequest.get();
	}

	public static void setRequest(HttpServletRequest request) {
        tLocalRequest.set(request);
	}

    /**
     * Sets both values to null so the thread no longer holds the previous user and request.
     */
    public static void clear() {
        setRequest(null);
        setUsername(null);
    }

}
