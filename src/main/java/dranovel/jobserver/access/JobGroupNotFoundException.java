/*
 * Checked exception with a single message constructor and no cause.
 */
package dranovel.jobserver.access;

public class JobGroupNotFoundException extends Exception
{
    public JobGroupNotFoundException(String sMsg)
    {
        super(sMsg);
    }
}
