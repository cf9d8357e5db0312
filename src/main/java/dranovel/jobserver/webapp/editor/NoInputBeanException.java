package dranovel.jobserver.webapp.editor;

/**
 * This exception signals that the selected task has no input bean.
 */
public class NoInputBeanException extends Exception {
   public NoInputBeanException() {
	  // The message is empty; the exception type itself is the signal.
	  super("");
   }
}
