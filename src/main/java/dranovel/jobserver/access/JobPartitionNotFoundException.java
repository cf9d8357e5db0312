/*
 * Checked exception with a single message constructor and no cause.
 */
package dranovel.jobserver.access;

public class JobPartitionNotFoundException extends Exception
{
    public JobPartitionNotFoundException(String sMsg)
    {
        super(sMsg);
    }
}
