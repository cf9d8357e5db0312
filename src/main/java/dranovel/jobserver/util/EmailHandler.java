package dranovel.jobserver.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Base of the handlers that mail log records (SysLog calls publish(Level, String, Throwable)
 * directly). Subclasses decide in publish(LogRecord) what is mailed.
 */
public abstract class EmailHandler extends Handler {

    /**
     * Passes the message on as a LogRecord.
     */
    public void publish(Level level, String stMsg, Throwable t) {
        LogRecord oRecord = new LogRecord(level, stMsg);
        oRecord.setThrown(t);
        publish(oRecord);
    }

    public void flush() {
    }

    public void close() {
    }
}
