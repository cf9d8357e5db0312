package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Logs certain operations performed by a user account.
 */
public class AuditAction
{
   public static final String _stAuditTableName = Schema.ATRAIL;

   private AuditAction() {}

   /**
    * Logs the action of a user at the time the call to this method is made;
    * The key parameter will hold a job's internal job id or some other unambiguous information.
    * The detail parameter gives more pertinant information concerning the action such as "Renamed
    * job x as y".
    * @param dbcon an existing db connection
    * @param userName the name of the user
    * @param actionName the constant identifer value for this action
    * @param stKey a unique identifer for the action; can be null
    * @param stDetail pertinant point or two of information concerning the action; can be null
    */
   public static void logAction(DbConnection dbcon, String userName, int actionName, String stKey, String stDetail) throws SQLException
   {
      // The column order is username, action time, action code, detail, key, matching setter
      // positions 1 to 5.
      String insert = "INSERT INTO "+ _stAuditTableName +"(stusername,dtaction,taction,stdetail,stkey) values (?,?,?,?,?)";
      // The time comes from this JVM's clock at call time, not from the database.
      java.sql.Timestamp sdd = new java.sql.Timestamp(System.currentTimeMillis());
      PreparedStatement st = null;
      try {
         st = dbcon.getJdbcConnection().prepareStatement(insert);
         st.setString(1,userName);
         st.setTimestamp(2, sdd);
         st.setInt(3, actionName);
         // A null detail or key is stored as an SQL NULL of type VARCHAR.
         if (stDetail == null) st.setNull(4, java.sql.Types.VARCHAR);
         else st.setString(4,stDetail);
         if (stKey == null) st.setNull(5, java.sql.Types.VARCHAR);
         else st.setString(5,stKey);
         st.execute();
      } finally {
         // The statement is closed even when execute throws. The connection belongs to the caller
         // and stays open.
         if (st != null) st.close();
      }
   }
}
