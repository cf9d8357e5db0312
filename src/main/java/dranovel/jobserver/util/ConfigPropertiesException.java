/*
 * Checked exception with a message and an optional cause; it adds no fields or behaviour of its
 * own.
 */
package dranovel.jobserver.util;

public class ConfigPropertiesException extends Exception {
    public ConfigPropertiesException(String msg) {
        super(msg);
    }

    public ConfigPropertiesException(String msg, Throwable t) {
        super(msg, t);
    }
}
