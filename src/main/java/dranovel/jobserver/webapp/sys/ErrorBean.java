package dranovel.jobserver.webapp.sys;

/**
 * Message shown by html/simpleError.jsp, passed in request attribute simple_jsp_error_bean.
 */
public class ErrorBean {

	private String errorMsg = null;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
