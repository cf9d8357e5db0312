package dranovel.jobserver.core.flow.dba;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.jobserver.util.Schema;

/**
 * Object for holding static methods for generic TaskUtil specific operations
 * mostly to lock tables across multiple database interactions
 */
public class TaskUtilSql {

   private TaskUtilSql() {
   }

   /**
    * Helper method for any SQL locking statements
    * 
    * Locks(for update) all records in the database associated to a wb for the
    * current transaction. The tables locked are the TaskBean table, the
    * dependency dag table, and the inter-tasklet IO stash table for the given
    * jobId
    */
   public static void lockAllWbRecs( Statement stmt,
                                     long wbId )
            throws SQLException {

      StringBuffer stSql = new StringBuffer();

      // This no-op update (column set to itself) takes row locks on every task of the wb. The
      // locks last only until the enclosing transaction ends. Use this table order in every
      // caller, so that two callers never wait on each other in opposite orders.
      stSql.append( "UPDATE " + Schema.TASKBEAN + " SET bEnabled=bEnabled " );
      stSql.append( "WHERE idJob=" + wbId );
      stmt.execute( stSql.toString() );
      // Clears the buffer so it can be reused for the next statement.
      stSql.setLength( 0 );

      stSql.append( "UPDATE " + Schema.TASKBEAN_REL + " SET dep=dep " );
      stSql.append( "WHERE idwb=" + wbId );
      stmt.execute( stSql.toString() );
      stSql.setLength( 0 );

      stSql.append( "UPDATE " + Schema.TB_PROP_REL + " SET inname=inname " );
      stSql.append( "WHERE idwb=" + wbId );
      stmt.execute( stSql.toString() );
   }

   /**
    * Helper method for any SQL locking statements
    * 
    * Locks(for update) the TaskBean record in db for the given jobId and taskId
    */
   public static void lockTask( Statement stmt,
                                long jobId,
                                long taskId )
            throws SQLException {

      StringBuffer stSql = new StringBuffer();
      // Locks only the single task row. The dependency and IO tables are left unlocked.
      stSql.append( "UPDATE " + Schema.TASKBEAN + " SET bEnabled=bEnabled " );
      stSql.append( "WHERE idJob=" + jobId + " AND " );
      stSql.append( "id=" + taskId );
      stmt.execute( stSql.toString() );
   }

   /**
    * Helper method for any SQL update/insert/delete statements which might be
    * part of TaskUtil method.
    * 
    * Deletes a complete (one-one) output-input task return and all
    * inter-tasklet input connections for the given output taskId in the given
    * jobId. The 'already locked' database should be passed in as the runtime
    * parameter
    */
   public static void clearOutputBeans( Statement stmt,
                                        long wbId,
                                        long opInId )
            throws SQLException {

      /* delete the IO relationship entries */
      StringBuffer stSql = new StringBuffer();

      stSql.setLength( 0 );
      // Both relation tables are cleared for the same input id. The caller is expected to hold the
      // locks from lockAllWbRecs.
      stSql.append( "DELETE FROM " + Schema.TASKBEAN_REL );
      stSql.append( " WHERE idwb=" + wbId );
      stSql.append( " AND idopin=" + opInId );
      stmt.execute( stSql.toString() );

      stSql.setLength( 0 );
      stSql.append( "DELETE FROM " + Schema.TB_PROP_REL );
      stSql.append( " WHERE idwb=" + wbId );
      stSql.append( " AND idopin=" + opInId );
      stmt.execute( stSql.toString() );
   }

   /**
    * Helper method for any SQL update/insert/delete statements which might be
    * part of TaskUtil method.
    * 
    * Deletes a range of input returns for an output in a wb. all inter-tasklet
    * input connections for the given output taskId in the given jobId. The
    * 'already locked' database should be passed in as the runtime parameter
    */
   public static void clearRangeOutputBeans( Statement stmt,
                                             long wbId,
                                             long opInId,
                                             ArrayList outputIds )
            throws SQLException {

      /* delete the IO relationship entries */
      StringBuffer stSql = new StringBuffer();

      StringBuffer stIdRange = null;

      // Each element's toString() is appended as a comma-separated list for the SQL IN clause, so
      // the ids must render as plain numbers. Example: [3, 7, 12] gives "3,7,12".
      boolean bFirst = true;
      Iterator i = outputIds.iterator();
      while ( i.hasNext() ) {
         if ( bFirst == false ) {
            stIdRange.append( "," );
         } else {
            bFirst = false;
            stIdRange = new StringBuffer();
         }
         stIdRange.append( i.next().toString() );
      }
      // An empty list leaves stIdRange null and nothing is deleted. This also avoids the invalid
      // clause "IN ()".
      if ( stIdRange == null ) {
         return;
      }

      stSql.setLength( 0 );
      stSql.append( "DELETE FROM " + Schema.TASKBEAN_REL );
      stSql.append( " WHERE idwb=" + wbId );
      stSql.append( " AND idopin=" + opInId );
      stSql.append( " AND idopout IN (" + stIdRange + ")" );
      stmt.execute( stSql.toString() );

      stSql.setLength( 0 );
      stSql.append( "DELETE FROM " + Schema.TB_PROP_REL );
      stSql.append( " WHERE idwb=" + wbId );
      stSql.append( " AND idopin=" + opInId );
      stSql.append( " AND idopout IN (" + stIdRange + ")" );
      stmt.execute( stSql.toString() );
   }

   /**
    * Uses Java Xml encoder to turn java beans to Xml data
    */
   public static byte[] ObjectToBytesXML( Object o ) {

      ByteArrayOutputStream oStream = new ByteArrayOutputStream();
      XMLEncoder encoder = new XMLEncoder( oStream );
      encoder.writeObject( o );
      // close() finishes and flushes the XML document. The bytes are read only after it, so they
      // are complete.
      encoder.close();
      return ( oStream.toByteArray() );
   }
}
