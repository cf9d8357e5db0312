/*
 * Checked exception with a single message constructor and no cause.
 */
package dranovel.jobserver.access;

public class JobNotFoundException extends Exception
{
    public JobNotFoundException(String sMsg)
    {
        super(sMsg);
    }
}
