/*
 * Plain class, not a ThreadGroup, whose uncaughtException method ignores both of its arguments.
 */
package dranovel.jobserver.core.flow;

public class ExtJVMThreadGroup {

    public void uncaughtException(final Thread t, final Throwable e) {
    }
}
