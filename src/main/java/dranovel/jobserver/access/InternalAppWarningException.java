/*
 * Checked exception that carries a message only, with no cause.
 */
package dranovel.jobserver.access;

public class InternalAppWarningException extends Exception
{
    public InternalAppWarningException(String sMsg)
            
    {
        super(sMsg);
    }
}
