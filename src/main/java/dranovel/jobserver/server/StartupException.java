/*
 * Checked exception for startup failures. Its constructors pass a message, a cause or both to
 * Exception, and the no-argument form uses an empty message.
 */
package dranovel.jobserver.server;

/**
 * Standard exception during server startup.
 */
public class StartupException extends Exception{
  public StartupException() { super(""); }
  public StartupException(String msg) { super(msg); }
  public StartupException(Throwable e) { super(e); }
  public StartupException(String msg, Throwable e) { super(msg, e); }
}
