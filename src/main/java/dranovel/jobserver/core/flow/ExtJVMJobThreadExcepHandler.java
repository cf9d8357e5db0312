/*
 * Uncaught-exception handler that does nothing with the thread or the throwable it receives.
 */
package dranovel.jobserver.core.flow;

public class ExtJVMJobThreadExcepHandler implements Thread.UncaughtExceptionHandler {

    public void uncaughtException(Thread t, Throwable th) {
    }
}
