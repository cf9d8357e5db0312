/*
 * Mutable bean carrying the logon form's username, password and error message to the page. Each
 * property starts null, and each getter returns whatever the last setter stored, with nothing
 * checked or trimmed.
 */
package dranovel.wgf.acl;

/**
 * Values handed to the logon JSP in request attribute AUTH_LOGON_BEAN.
 */
public class LogonBean {

    private String username = null;

    private String password = null;

    private String errorMsg = null;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
