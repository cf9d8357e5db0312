/*
 * Checked exception for import failures, built from a message, a cause, or both.
 */
package dranovel.jobserver.access;

public class JobImportException extends Exception
{

    public JobImportException(String sMsg, Throwable oCause)
    {
        super(sMsg,oCause);
    }
    
    public JobImportException(String sMsg)
    {
        super(sMsg);
    }
    
    public JobImportException(Throwable oCause)
    {
        super(oCause);
    }
}
