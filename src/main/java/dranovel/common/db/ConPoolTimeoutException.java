/*
 * Unchecked exception with an optional reason message, so it can be thrown without being declared.
 */
package dranovel.common.db;

public class ConPoolTimeoutException extends RuntimeException
{
    public ConPoolTimeoutException(String i_stReason)
    {
        super(i_stReason);
    }
    
    public ConPoolTimeoutException() {}
}
