/*
 * Checked exception that carries a message and an optional cause for a failed TaskBean load.
 */
package dranovel.jobserver.webapp.common;

public class TaskBeanLoadException extends Exception
{
    public TaskBeanLoadException(String msg)
    {
    	super(msg);
    }
    
    public TaskBeanLoadException(String msg, Throwable cause)
    {
    	super(msg, cause);
    }
}
