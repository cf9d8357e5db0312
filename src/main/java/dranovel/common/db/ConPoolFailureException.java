/*
 * SQLException subtype with an optional reason message, so callers handle it as a checked SQL
 * error.
 */
package dranovel.common.db;

import java.sql.SQLException;

public class ConPoolFailureException extends SQLException
{
    public ConPoolFailureException(String i_stReason)
    {
        super(i_stReason);
    }
    
    public ConPoolFailureException() {}
}
